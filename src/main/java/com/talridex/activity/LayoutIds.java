package com.talridex.activity;

/**
 * Holds a single int constant.
 */
public final class LayoutIds {
    public static final int MAIN_LAYOUT = 0x7f040000;
}
