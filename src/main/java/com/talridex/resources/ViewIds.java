/*
 * Holds three resource identifier constants with consecutive integer values.
 */
package com.talridex.resources;

public final class ViewIds {
	public static final int firstId = 0x7f070000;
	public static final int secondId = 0x7f070001;
	public static final int thirdId = 0x7f070002;
}
