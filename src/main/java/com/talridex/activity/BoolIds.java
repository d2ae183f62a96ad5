/*
 * Groups twelve int constants with numbered names; the numbers in the names do not follow the
 * order of the values, so each constant must be matched by name, not by position.
 */
package com.talridex.activity;

public final class BoolIds {
    public static final int BOOL_1 = 0x7f060009;
    public static final int BOOL_2 = 0x7f060000;
    public static final int BOOL_3 = 0x7f060001;
    public static final int BOOL_4 = 0x7f060002;
    public static final int BOOL_5 = 0x7f060003;
    public static final int BOOL_6 = 0x7f060006;
    public static final int BOOL_7 = 0x7f060004;
    public static final int BOOL_8 = 0x7f060005;
    public static final int BOOL_9 = 0x7f06000b;
    public static final int BOOL_10 = 0x7f060008;
    public static final int BOOL_11 = 0x7f060007;
    public static final int BOOL_12 = 0x7f06000a;
}
