/*
 * Builds four tables once, when the class loads, for PlayOrder, PlaylistStatus, PlaybackState and
 * RepeatMode. Each table maps an enum constant's ordinal to a small case number starting at 1; for
 * example, PlaybackState.Paused maps to 4. Each table is sized to its enum's constant count, so
 * every ordinal indexes within range. An unassigned entry stays 0. Each assignment is guarded on
 * its own, so one failing constant leaves the rest of its table filled.
 */
package com.CyleRia.SaberRubai;

/** Ordinal lookup tables used when switching over the enums. */
final class EnumSwitchMaps9
{
	/**
	 * Unlike the other three tables, this one is allocated in its declaration, before the static
	 * block runs.
	 */
	static final int[] shuffleStateMap = new int[PlayOrder.values().length];
	static final int[] playlistErrorMap;
	static final int[] playbackStateMap;
	static final int[] repeatStateMap;
	
	static
	{
		// A constant missing at runtime is simply left unmapped.
		try
		{
			shuffleStateMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) { }
		
		try
		{
			shuffleStateMap[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) { }
		
		playlistErrorMap = new int[PlaylistStatus.values().length];
		
		try
		{
			playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) { }
		
		try
		{
			playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) { }
		
		try
		{
			playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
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
		
		repeatStateMap = new int[RepeatMode.values().length];
		
		try
		{
			repeatStateMap[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) { }
		
		try
		{
			repeatStateMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) { }
		
		try
		{
			repeatStateMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) { }
	}
}
