package com.CyleRia.SaberRubai;

/**
 * Maps enum ordinals to switch case indices.
 */
final class AudioSwitchMapsAlt2 {
    /**
     * A separate table sized from PlayOrder.values(), so its length always equals the number of
     * PlayOrder constants.
     */
    static final int[] $SwitchMap$com$CyleRia$SaberRubai$PlaybackOrder = new int[PlayOrder.values().length];
    /**
     * Assigned once each in the static block below rather than here, which Java permits for static
     * final fields.
     */
    static final int[] $SwitchMap$com$CyleRia$SaberRubai$PlaylistError;
    static final int[] $SwitchMap$com$CyleRia$SaberRubai$PlaybackState;
    static final int[] $SwitchMap$com$CyleRia$SaberRubai$RepeatMode;

    static {
        // Wrapping each store in its own try means a constant that is absent at run time costs
        // only its own entry, not the rest of the initializer.
        try {
            $SwitchMap$com$CyleRia$SaberRubai$PlaybackOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$SaberRubai$PlaybackOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // The table is created just before its entries are stored, so it is never read unsized
        // within this block.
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
        $SwitchMap$com$CyleRia$SaberRubai$PlaybackState = new int[PlaybackState.values().length];
        // Example: if Preparing had ordinal 0, index 0 would hold 1.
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
        // RepeatMode constants not listed below read as 0.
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
