/*
 * Builds four int lookup tables, one for each enum type, that turn a constant's ordinal into a
 * small case number counted from 1. Each table is sized by the number of constants in its enum and
 * is filled once, in the static initializer, when the class is first used. Constants that are not
 * listed, and entries whose write fails, keep the int default of 0.
 */
package com.CyleRia.SaberRubai;

// Lookup tables mapping enum ordinals to switch case indices.
final class SwitchMapHolder2 {

    static final int[] $SwitchMap$com$CyleRia$SaberRubai$PlayMode = new int[PlayOrder.values().length];
    /**
     * This table is indexed by PlaylistStatus ordinals, whatever its name says. It is created and
     * filled in the static block below.
     */
    static final int[] $SwitchMap$com$CyleRia$SaberRubai$FileOperationError;
    static final int[] $SwitchMap$com$CyleRia$SaberRubai$PlaybackState;
    static final int[] $SwitchMap$com$CyleRia$SaberRubai$RepeatMode;

    static {
        // Each write is wrapped on its own, so a NoSuchFieldError for one constant leaves only
        // that entry at 0 while the rest are still filled.
        try {
            $SwitchMap$com$CyleRia$SaberRubai$PlayMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$SaberRubai$PlayMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$CyleRia$SaberRubai$FileOperationError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$CyleRia$SaberRubai$FileOperationError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$SaberRubai$FileOperationError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$SaberRubai$FileOperationError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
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
            // For example, reading this table at PlaybackState.Paused.ordinal() returns 4,
            // whatever that ordinal is.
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
