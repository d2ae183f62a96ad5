/*
 * Holds one public integer resource identifier constant, named id.
 */
package com.talridex.resources;

public final class LayoutIds {
	public static final int id = 0x7f030002;
}
