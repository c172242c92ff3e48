/*
 * A thin wrapper over Color.parseColor with no caching and no fallback colour.
 */
package com.CyleRia.SaberRubai;

import android.graphics.Color;

/**
 * Colours written as text.
 */
final class ColorParser {
	/**
	 * "#rrggbb" or "#aarrggbb" (or a colour name) as a colour int; IllegalArgumentException for
	 * text that is none of these.
	 */
	static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
