/*
 * Groups eight numbered int constants whose values rise by one in step with the number in each
 * name.
 */
package com.talridex.activity;

public final class StringIds {
    public static final int STRING_1 = 0x7f050000;
    public static final int STRING_2 = 0x7f050001;
    public static final int STRING_3 = 0x7f050002;
    public static final int STRING_4 = 0x7f050003;
    public static final int STRING_5 = 0x7f050004;
    public static final int STRING_6 = 0x7f050005;
    public static final int STRING_7 = 0x7f050006;
    public static final int STRING_8 = 0x7f050007;
}
