/*
 * Groups four numbered int constants, declared in an order that differs from their values.
 */
package com.talridex.activity;

public final class DimenIds {
    public static final int DIMEN_1 = 0x7f070001;
    public static final int DIMEN_2 = 0x7f070000;
    public static final int DIMEN_3 = 0x7f070003;
    public static final int DIMEN_4 = 0x7f070002;
}
