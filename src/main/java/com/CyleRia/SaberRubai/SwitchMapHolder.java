package com.CyleRia.SaberRubai;

// Lookup tables for switch statements over the player enums.
final class SwitchMapHolder {
   /**
    * Each table maps an enum constant's ordinal to a case number starting at 1. A slot left at 0
    * matches no case, so the switch falls to its default.
    */
   static final int[] $SwitchMap$com$CyleRia$SaberRubai$ShuffleMode = new int[ShuffleMode.values().length];
   static final int[] $SwitchMap$com$CyleRia$SaberRubai$PlaylistError;
   static final int[] $SwitchMap$com$CyleRia$SaberRubai$PlayerState;
   static final int[] $SwitchMap$com$CyleRia$SaberRubai$RepeatMode;

   static {
      // Catching NoSuchFieldError lets a constant that no longer exists leave its slot at 0
      // instead of failing class initialization.
      try {
         $SwitchMap$com$CyleRia$SaberRubai$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$CyleRia$SaberRubai$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      // Tables are sized from values(), so a new constant never overflows them. Its slot stays 0
      // until it is given a number here.
      $SwitchMap$com$CyleRia$SaberRubai$PlaylistError = new int[PlaylistError.values().length];
      try {
         $SwitchMap$com$CyleRia$SaberRubai$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$CyleRia$SaberRubai$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$CyleRia$SaberRubai$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$com$CyleRia$SaberRubai$PlayerState = new int[PlayerState.values().length];
      try {
         $SwitchMap$com$CyleRia$SaberRubai$PlayerState[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$CyleRia$SaberRubai$PlayerState[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$CyleRia$SaberRubai$PlayerState[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$CyleRia$SaberRubai$PlayerState[PlayerState.Paused.ordinal()] = 4;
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
