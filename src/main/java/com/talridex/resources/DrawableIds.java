/*
 * Holds one public integer resource identifier constant, named id.
 */
package com.talridex.resources;

public final class DrawableIds {
	public static final int id = 0x7f020000;

}
