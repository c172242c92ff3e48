/*
 * Builds four lookup tables, one each for PlayOrder, PlaylistStatus, PlaybackState and RepeatMode,
 * when the class is first loaded. Each table maps a constant's ordinal to a small case number: the
 * listed constants get 1, 2, 3 and so on, in the order written.
 */
package com.CyleRia.SaberRubai;

// Ordinal lookup tables for switches over these enums.
final class EnumSwitchMaps7 {
  /**
   * Each table is sized by its enum's values(), so any ordinal of that enum is a valid index.
   * Slots for constants not listed keep Java's default of 0.
   */
  static final int[] $SwitchMap$com$CyleRia$SaberRubai$PlayOrder = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$com$CyleRia$SaberRubai$FileError;
  static final int[] $SwitchMap$com$CyleRia$SaberRubai$PlaybackState;
  static final int[] $SwitchMap$com$CyleRia$SaberRubai$RepeatMode;

  static {
    // Each store sits in its own try. If a NoSuchFieldError is thrown for one constant, only that
    // slot stays 0 and the remaining stores still run.
    try {
      $SwitchMap$com$CyleRia$SaberRubai$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$CyleRia$SaberRubai$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {
    }
    // This table is named FileError but is sized and indexed by PlaylistStatus. ERROR_SAVING maps
    // to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3.
    $SwitchMap$com$CyleRia$SaberRubai$FileError = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$com$CyleRia$SaberRubai$FileError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$CyleRia$SaberRubai$FileError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$CyleRia$SaberRubai$FileError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {
    }
    // PlaybackState maps Preparing to 1, Stopped to 2, Playing to 3 and Paused to 4.
    $SwitchMap$com$CyleRia$SaberRubai$PlaybackState = new int[PlaybackState.values().length];
    try {
      $SwitchMap$com$CyleRia$SaberRubai$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$CyleRia$SaberRubai$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$CyleRia$SaberRubai$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$CyleRia$SaberRubai$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e) {
    }
    $SwitchMap$com$CyleRia$SaberRubai$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$CyleRia$SaberRubai$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$CyleRia$SaberRubai$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$CyleRia$SaberRubai$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {
    }
  }
}
