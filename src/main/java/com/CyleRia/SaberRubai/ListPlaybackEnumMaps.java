/*
 * Lookup tables that turn the ordinals of PlayOrder, PlaylistStatus, PlaybackState and RepeatMode
 * into fixed case numbers starting at 1. Each array is sized to its enum's value count and filled
 * once in the static initializer, and a constant with no entry reads 0.
 */
package com.CyleRia.SaberRubai;

final class ListPlaybackEnumMaps
{
	static final int[] playOrders = new int[PlayOrder.values().length];
	static final int[] playlistErrors;
	static final int[] states;
	static final int[] repeatModes;
	static {
		// Each assignment sits in its own try so that a constant missing at run time, which raises
		// NoSuchFieldError, leaves only its own slot at 0 while the others still fill.
		try {
			playOrders[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch ( NoSuchFieldError e ) {}
		try {
			playOrders[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch ( NoSuchFieldError e ) {}
		playlistErrors = new int[PlaylistStatus.values().length];
		try {
			playlistErrors[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch ( NoSuchFieldError e ) {}
		try {
			playlistErrors[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch ( NoSuchFieldError e ) {}
		try {
			playlistErrors[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch ( NoSuchFieldError e ) {}
		states = new int[PlaybackState.values().length];
		try {
			// For example, if Preparing has ordinal 0, states[0] becomes 1, and any PlaybackState
			// not listed here reads 0.
			states[PlaybackState.Preparing.ordinal()] = 1;
		} catch ( NoSuchFieldError e ) {}
		try {
			states[PlaybackState.Stopped.ordinal()] = 2;
		} catch ( NoSuchFieldError e ) {}
		try {
			states[PlaybackState.Playing.ordinal()] = 3;
		} catch ( NoSuchFieldError e ) {}
		try {
			states[PlaybackState.Paused.ordinal()] = 4;
		} catch ( NoSuchFieldError e ) {}
		repeatModes = new int[RepeatMode.values().length];
		try {
			repeatModes[RepeatMode.OFF.ordinal()] = 1;
		} catch ( NoSuchFieldError e ) {}
		try {
			repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch ( NoSuchFieldError e ) {}
		try {
			repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch ( NoSuchFieldError e ) {}
	}
}
