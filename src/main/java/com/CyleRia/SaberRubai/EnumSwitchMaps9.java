package com.CyleRia.SaberRubai;

/** Ordinal lookup tables used when switching over the enums. */
final class EnumSwitchMaps9
{
	/**
	 * Values start at 1, so an entry left at 0 means the constant is unmapped. For example,
	 * shuffleStateMap[SHUFFLE.ordinal()] is 2.
	 */
	static final int[] shuffleStateMap = new int[ShuffleState.values().length];
	static final int[] playlistErrorMap;
	static final int[] playbackStateMap;
	static final int[] repeatStateMap;
	
	static
	{
		// A constant missing at runtime is simply left unmapped.
		try
		{
			// Each constant has its own try block, so one missing constant doesn't skip the
			// others.
			shuffleStateMap[ShuffleState.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) { }
		
		try
		{
			shuffleStateMap[ShuffleState.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) { }
		
		// The arrays are sized from values() at class load, so they always cover every ordinal
		// present at runtime.
		playlistErrorMap = new int[PlaylistError.values().length];
		
		try
		{
			playlistErrorMap[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) { }
		
		try
		{
			playlistErrorMap[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) { }
		
		try
		{
			playlistErrorMap[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) { }
		
		playbackStateMap = new int[PlaybackState.values().length];
		
		try
		{
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) { }
		
		try
		{
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) { }
		
		try
		{
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) { }
		
		try
		{
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e) { }
		
		repeatStateMap = new int[RepeatState.values().length];
		
		try
		{
			repeatStateMap[RepeatState.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) { }
		
		try
		{
			repeatStateMap[RepeatState.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) { }
		
		try
		{
			repeatStateMap[RepeatState.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) { }
	}
}
