/*
 * Holds two numbered int constants, ID_1 and ID_2, in a final class.
 */
package com.talridex.activity;

public final class IdIds {
    public static final int ID_1 = 0x7f080001;
    public static final int ID_2 = 0x7f080000;
}
