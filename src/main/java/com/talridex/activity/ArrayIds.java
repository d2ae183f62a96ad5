/*
 * Groups four int constants with numbered names in a final class that has no other members.
 */
package com.talridex.activity;

public final class ArrayIds {
    public static final int ARRAY_1 = 0x7f030000;
    public static final int ARRAY_2 = 0x7f030001;
    public static final int ARRAY_3 = 0x7f030002;
    public static final int ARRAY_4 = 0x7f030003;
}
