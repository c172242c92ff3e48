/*
 * An empty final class with no fields or methods.
 */
package com.CyleRia.SaberRubai;

final class LegacySwitchMaps {
}
