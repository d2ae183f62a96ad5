/*
 * An empty final class in the resources package that declares no members.
 */
package com.talridex.resources;

public final class StringIds {
}
