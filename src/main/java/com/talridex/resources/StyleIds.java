/*
 * Holds one resource identifier constant; instances carry no state.
 */
package com.talridex.resources;

public final class StyleIds {
	public static final int id = 0x7f080000;
	
	public StyleIds(){
	}
}
