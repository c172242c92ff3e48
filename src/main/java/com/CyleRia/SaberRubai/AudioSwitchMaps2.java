/*
 * Builds four static lookup tables, one per enum, that turn a constant's ordinal into a case
 * number starting at 1. They are filled once, in the static initializer, when the class is first
 * used. Any ordinal left unassigned keeps Java's default of 0.
 */
package com.CyleRia.SaberRubai;

/**
 * Maps enum ordinals to switch case indices.
 */
final class AudioSwitchMaps2 {
    /**
     * Sized by PlayOrder.values().length, so every PlayOrder ordinal is a valid index, though only
     * SEQUENTIAL and SHUFFLE get a nonzero entry.
     */
    static final int[] $SwitchMap$com$CyleRia$SaberRubai$PlaybackOrder = new int[PlayOrder.values().length];
    /**
     * These three are final but are assigned in the static block below, which Java allows as long
     * as each is set exactly once there.
     */
    static final int[] $SwitchMap$com$CyleRia$SaberRubai$PlaylistError;
    static final int[] $SwitchMap$com$CyleRia$SaberRubai$PlaybackState;
    static final int[] $SwitchMap$com$CyleRia$SaberRubai$RepeatMode;

    static {
        // Each store has its own try, so a NoSuchFieldError for one missing constant skips only
        // that entry and the remaining entries and tables are still filled.
        try {
            $SwitchMap$com$CyleRia$SaberRubai$PlaybackOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // Example: if SHUFFLE had ordinal 1, index 1 would hold 2, and a switch on SHUFFLE
            // would look up 2.
            $SwitchMap$com$CyleRia$SaberRubai$PlaybackOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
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
        // A PlaybackState constant other than these four keeps 0, which is none of the assigned
        // case numbers.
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
