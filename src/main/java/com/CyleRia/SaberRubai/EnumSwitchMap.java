/*
 * Holds four lookup tables, filled once at class load, that map an enum's ordinal to a fixed case
 * number starting at 1. A switch can index a table by ordinal and branch on that number, so the
 * numbers stay the same if the constants are reordered.
 */
package com.CyleRia.SaberRubai;

final class EnumSwitchMap {

    /**
     * The table names do not all match their enums. The PlayMode table is sized and indexed by
     * PlayOrder, PlaylistError by PlaylistStatus, and PlayerState by PlaybackState.
     */
    static final int $SwitchMap$com$CyleRia$SaberRubai$PlayMode[];
    static final int $SwitchMap$com$CyleRia$SaberRubai$PlaylistError[];
    static final int $SwitchMap$com$CyleRia$SaberRubai$PlayerState[];
    static final int $SwitchMap$com$CyleRia$SaberRubai$RepeatMode[];

    static {
        // Each table is as long as its enum's values(), so any ordinal of that enum is in range.
        // Constants that get no entry keep the value 0, which no case number uses.
        $SwitchMap$com$CyleRia$SaberRubai$PlayMode = new int[PlayOrder.values().length];
        // Each entry is guarded, so a constant missing at run time leaves its slot 0 instead of
        // failing class loading. For example, PlaybackState.Paused maps to 4 wherever it is
        // declared.
        try {
            $SwitchMap$com$CyleRia$SaberRubai$PlayMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$SaberRubai$PlayMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$CyleRia$SaberRubai$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            // The case numbers follow the order of the statements, not the ordinals. For example,
            // ERROR_SAVING is 1 even if it is declared last.
            $SwitchMap$com$CyleRia$SaberRubai$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$SaberRubai$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$SaberRubai$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Any PlaybackState constant other than the four listed maps to 0.
        $SwitchMap$com$CyleRia$SaberRubai$PlayerState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$CyleRia$SaberRubai$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$SaberRubai$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$SaberRubai$PlayerState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$SaberRubai$PlayerState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // RepeatMode gets the numbers 1 to 3 in the order OFF, ONE_TRACK, ALL_TRACKS.
        $SwitchMap$com$CyleRia$SaberRubai$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$CyleRia$SaberRubai$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$SaberRubai$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$CyleRia$SaberRubai$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
