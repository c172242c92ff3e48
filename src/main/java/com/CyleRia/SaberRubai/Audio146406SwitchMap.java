/*
 * Turns enum constants into small fixed integers for switch dispatch: each array has one slot per
 * constant of its enum, indexed by ordinal(), and the listed constants get 1 to 4 in order.
 * Unlisted constants stay 0, and because each store catches NoSuchFieldError, a constant missing
 * at run time also leaves 0 instead of failing class initialisation.
 */
package com.CyleRia.SaberRubai;

final class Audio146406SwitchMap {
    static final int[]
    iPlayOrder = new int[PlayOrder.values().length];
    static final int[] iStorageError;
    static final int[] iPlayerState;
    static final int[] iRepeatMode;
    static {
        try { iPlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;}catch (NoSuchFieldError ignored){}
        try { iPlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;}catch (NoSuchFieldError ignored){}
        iStorageError = new int[PlaylistStatus.values().length];
        try { iStorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;}catch (NoSuchFieldError ignored){}
        try { iStorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;}catch (NoSuchFieldError ignored){}
        try { iStorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;}catch (NoSuchFieldError ignored){}
        iPlayerState = new int[PlaybackState.values().length];
        // Example: Paused maps to 4 whatever its ordinal, so reordering PlaybackState does not
        // change the case numbers.
        try { iPlayerState[PlaybackState.Preparing.ordinal()] = 1;}catch (NoSuchFieldError ignored){}
        try { iPlayerState[PlaybackState.Stopped.ordinal()] = 2;}catch (NoSuchFieldError ignored){}
        try { iPlayerState[PlaybackState.Playing.ordinal()] = 3;}catch (NoSuchFieldError ignored){}
        try { iPlayerState[PlaybackState.Paused.ordinal()] = 4;}catch (NoSuchFieldError ignored){}
        iRepeatMode = new int[RepeatMode.values().length];
        try { iRepeatMode[RepeatMode.OFF.ordinal()] = 1;}catch (NoSuchFieldError ignored){}
        try { iRepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;}catch (NoSuchFieldError ignored){}
        try { iRepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;}catch (NoSuchFieldError ignored){}
    }
}
