/*
 * Holds a single int constant, ICON, in a final class.
 */
package com.talridex.activity;

public final class DrawableIds {
    public static final int ICON = 0x7f020000;
}
