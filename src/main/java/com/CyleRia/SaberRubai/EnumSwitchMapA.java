/*
 * Four static lookup tables, each sized by its enum's values() count and indexed by ordinal, that
 * map the listed constants to case numbers counted from 1. Slots for unlisted constants stay 0.
 * Each store has its own try/catch for NoSuchFieldError, so a constant missing at run time leaves
 * its slot 0 while the class still loads and the other stores still run.
 */
package com.CyleRia.SaberRubai;

final class EnumSwitchMapA {
  /**
   * This table is indexed by PlayOrder ordinals, and the ErrorType table by PlaylistStatus
   * ordinals.
   */
  static final int[] $SwitchMap$com$CyleRia$SaberRubai$PlaybackOrder = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$com$CyleRia$SaberRubai$ErrorType;
  static final int[] $SwitchMap$com$CyleRia$SaberRubai$PlaybackState;
  static final int[] $SwitchMap$com$CyleRia$SaberRubai$RepeatMode;

  static {
    try {
      // Example: SEQUENTIAL maps to 1 and SHUFFLE to 2, whatever ordinals the enum assigns them.
      $SwitchMap$com$CyleRia$SaberRubai$PlaybackOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$CyleRia$SaberRubai$PlaybackOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    // This table is created inside the static block, before its stores, since it has no field
    // initializer.
    $SwitchMap$com$CyleRia$SaberRubai$ErrorType = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$com$CyleRia$SaberRubai$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$CyleRia$SaberRubai$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$CyleRia$SaberRubai$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$com$CyleRia$SaberRubai$PlaybackState = new int[PlaybackState.values().length];
    try {
      $SwitchMap$com$CyleRia$SaberRubai$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$CyleRia$SaberRubai$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$CyleRia$SaberRubai$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$CyleRia$SaberRubai$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$com$CyleRia$SaberRubai$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$CyleRia$SaberRubai$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$CyleRia$SaberRubai$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$CyleRia$SaberRubai$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }
}
