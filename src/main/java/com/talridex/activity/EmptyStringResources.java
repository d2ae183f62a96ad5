/*
 * Declares an empty final class with no members at all.
 */
package com.talridex.activity;

public final class EmptyStringResources {
}
