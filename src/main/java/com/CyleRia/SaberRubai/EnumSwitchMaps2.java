/*
 * Builds four static lookup tables, one per enum (PlayOrder, PlaylistStatus, PlaybackState,
 * RepeatMode), indexed by ordinal and holding a 1-based number for each listed constant; for
 * example, playerState[PlaybackState.Paused.ordinal()] is 4. Each array is sized to its enum's
 * values().length, so any constant not listed reads as 0.
 */
package com.CyleRia.SaberRubai;

final class EnumSwitchMaps2 {
  static final int[] playOrder = new int[PlayOrder.values().length];
  static final int[] playlistError;
  static final int[] playerState;
  static final int[] repeatMode;

  static {
    // Each store sits in its own try, so a NoSuchFieldError for a constant the enum lacks at class
    // initialization skips only that entry and leaves it 0, while the rest of the table still
    // fills.
    try {
      playOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }

    try {
      playOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }

    playlistError = new int[PlaylistStatus.values().length];

    try {
      playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }

    try {
      playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }

    try {
      playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }

    playerState = new int[PlaybackState.values().length];

    try {
      playerState[PlaybackState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }

    try {
      playerState[PlaybackState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }

    try {
      playerState[PlaybackState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }

    try {
      playerState[PlaybackState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }

    repeatMode = new int[RepeatMode.values().length];

    try {
      repeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }

    try {
      repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }

    try {
      repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }

  }
}
