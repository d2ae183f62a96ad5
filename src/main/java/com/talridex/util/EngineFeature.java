package com.talridex.util;

/**
 * Marker for the classes that the engine calls as features; it declares no members.
 */
public interface EngineFeature {
}
