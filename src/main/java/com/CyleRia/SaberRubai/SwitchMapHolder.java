/*
 * Four lookup tables map enum ordinals to small fixed case numbers, filled once when the class
 * loads. PlayOrder, PlaylistStatus, PlaybackState and RepeatMode constants get 1, 2, 3 or 4 in the
 * order listed below. Each table is sized to its enum's values() count, so a constant that is not
 * listed keeps 0.
 */
package com.CyleRia.SaberRubai;

// Lookup tables for switch statements over the player enums.
final class SwitchMapHolder {
   /**
    * Indexed by PlayOrder ordinal despite its name: SEQUENTIAL gives 1, SHUFFLE gives 2.
    */
   static final int[] $SwitchMap$com$CyleRia$SaberRubai$ShuffleMode = new int[PlayOrder.values().length];
   /**
    * The other three tables are created inside the static block, each just before its entries are
    * stored.
    */
   static final int[] $SwitchMap$com$CyleRia$SaberRubai$PlaylistError;
   static final int[] $SwitchMap$com$CyleRia$SaberRubai$PlayerState;
   static final int[] $SwitchMap$com$CyleRia$SaberRubai$RepeatMode;

   static {
      // Each store has its own try, so a constant missing at run time throws NoSuchFieldError and
      // is skipped, leaving its slot 0 while the rest still fill.
      try {
         $SwitchMap$com$CyleRia$SaberRubai$ShuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$CyleRia$SaberRubai$ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$com$CyleRia$SaberRubai$PlaylistError = new int[PlaylistStatus.values().length];
      try {
         $SwitchMap$com$CyleRia$SaberRubai$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$CyleRia$SaberRubai$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$CyleRia$SaberRubai$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$com$CyleRia$SaberRubai$PlayerState = new int[PlaybackState.values().length];
      try {
         $SwitchMap$com$CyleRia$SaberRubai$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$CyleRia$SaberRubai$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$CyleRia$SaberRubai$PlayerState[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$CyleRia$SaberRubai$PlayerState[PlaybackState.Paused.ordinal()] = 4;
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
