/*
 * Enum naming three scroll directions: none, down and up.
 */
package com.CyleRia.SaberRubai;

public enum ScrollDirection {NONE, DOWN, UP}
