/*
 * Runs playlist jobs one at a time on the IntentService worker thread. A LOAD intent reads a saved
 * playlist and checks its age. EXPAND rebuilds the shared playlist with tracks from four
 * string-array resources and can then save it, and SAVE writes the shared playlist to a file. Each
 * outcome goes out as a broadcast and is also recorded by setStatus in both the status field and
 * SharedPreferences, so the static helpers can query it without a service instance. The static
 * sharedPlaylist carries a playlist between jobs, so EXPAND and SAVE need an earlier successful
 * LOAD or a call to setSharedPlaylist, while CANCEL is acted on in onStartCommand.
 */
package com.CyleRia.SaberRubai;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio146408_PlaylistManager extends IntentService 
{
	/**
	 * These fields are volatile because onStartCommand and onDestroy write or read them on the
	 * main thread while onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistStorage store;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status;
	private volatile boolean cancelled;
	
	/**
	 * This field is static, so it outlives each service instance and holds the last playlist that
	 * was loaded, expanded or set from outside.
	 */
	private static Playlist sharedPlaylist;

	public Audio146408_PlaylistManager() 
	{
		super("Audio146408_PlaylistManager");
		// Only the in-memory status starts as UNKNOWN. The stored value is left alone until the
		// first setStatus, so readStatus can still report the last run's status.
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * This returns null until a LOAD or EXPAND succeeds or setSharedPlaylist is called.
	 */
	static Playlist getSharedPlaylist()
	{
		return sharedPlaylist;
	}

	/**
	 * Returns null unless the header reads without error and the saved copy is no older than
	 * max_age_millisecs. The status ends as FRESH, STALE, NOT_FOUND or ERROR_LOADING, or stays
	 * unchanged when the store reports cancel.
	 */
	private Playlist loadPlaylist(String filename, long max_age_millisecs)
	{		
		Playlist playlist = null;
		long age_ms;
		
		// Each load gets a fresh store, so a CANCEL from onStartCommand or onDestroy reaches the
		// job that is running now.
		store = new PlaylistStorage();
		if ( store != null )
		{
			try
			{
				// The time is read before the load, so the time spent loading does not add to the
				// age.
				long current_time_ms = System.currentTimeMillis();	
				
		    	store.load( this, filename );
		    	
		    	// a cancelled or failed job leaves the playlist unloaded
		    	if ( store.isCancelled() ) { }
		    	else if ( store.hasFailed() ) { setStatus( PlaylistStatus.ERROR_LOADING ); }
		    	else
		    	{
		    		// For example, with now at 10,000 and a timestamp of 4,000, the age is 6,000.
		    		// A max of 5,000 gives STALE, while a max of 0 gives FRESH. A timestamp of
		    		// 12,000 gives an age of -2,000, which is STALE unless the max is 0 or less.
		    		age_ms = current_time_ms - store.timestamp;
		    		// a max age of zero or less accepts a saved playlist of any age
		    		if ( ( max_age_millisecs <= 0 ) || 
		    			 ( ( age_ms >= 0 ) && ( age_ms <= max_age_millisecs ) ) ) 
		    		{
		    			playlist = store.getPlaylist( this );
		    			setStatus( PlaylistStatus.FRESH );
		    		}
		    		else
		    		{
						setStatus( PlaylistStatus.STALE );		    			
		    		}
		    	}
		    } 
		    catch( FileNotFoundException fnf )
			{
		    	// This catch must stay ahead of the IOException one because FileNotFoundException
		    	// is a subclass of it. In the other order, a missing file would be reported as
		    	// ERROR_LOADING.
		    	setStatus( PlaylistStatus.NOT_FOUND );
			} 
		    catch( IOException io )
		    {
		    	io.printStackTrace();
		    	setStatus( PlaylistStatus.ERROR_LOADING );
		    }
		}

		return playlist;
	}
	
	static PlaylistStatus readStatus( ContextWrapper context_wrapper )
	{
		PlaylistStatus stored_status = PlaylistStatus.UNKNOWN;
		// This uses the same preferences name and key as setStatus, so it sees that method's
		// committed writes.
		SharedPreferences settings = context_wrapper.getSharedPreferences( "com.CyleRia.SaberRubai.Audio146408.PlaylistManager", Context.MODE_PRIVATE );
		if ( ( settings != null ) && settings.contains( "STATUS" ) ) 
		{
			// If the stored name matches no PlaylistStatus constant, valueOf throws
			// IllegalArgumentException.
			stored_status = PlaylistStatus.valueOf( settings.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
		}
		return stored_status;
	}

	/**
	 * Callers can seed the playlist here before sending EXPAND or SAVE.
	 */
	static void setSharedPlaylist( Playlist p )
	{
		sharedPlaylist = p;
	}
	
	private void savePlaylist( Playlist playlist, String filename )
	{
		// A null playlist or a null or empty filename skips the save and ends in ERROR_SAVING with
		// an error broadcast.
		if ( ( playlist != null ) && ( filename != null ) && ! "".equals( filename ) )
		{
			// SAVING is set here as well because EXPAND calls this method directly. onDestroy then
			// leaves the new store alone.
			setStatus( PlaylistStatus.SAVING );
			
		    store = new PlaylistStorage( playlist );
		    if ( store == null ) { return; }
		    
		    try 
		    {
		    	store.save( this, filename );
				setStatus( PlaylistStatus.SAVED );
				
				Intent playlist_intent = new Intent();  
				playlist_intent.setAction( "com.CyleRia.SaberRubai.Audio146408.PlaylistManager.broadcast.PLAYLIST_SAVED" );
				playlist_intent.addCategory( Intent.CATEGORY_DEFAULT );
				playlist_intent.putExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename );
				sendBroadcast( playlist_intent );
				
				// Returning here keeps a successful save from reaching the error path below.
				return;
			} 
		    catch( IOException io ) 
		    {
		    	io.printStackTrace();
			}
		}
		
		// This is reached on bad input or when save throws IOException.
		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );
	}
		
	/**
	 * commit() writes to disk before it returns, so a readStatus in another component sees the new
	 * value once this method is done.
	 */
	private void setStatus( PlaylistStatus new_status )
	{
		status = new_status;
		
	    SharedPreferences settings = getSharedPreferences( "com.CyleRia.SaberRubai.Audio146408.PlaylistManager", Context.MODE_PRIVATE );
	    if ( settings != null )
	    {
	        SharedPreferences.Editor editor = settings.edit();
	        if ( editor != null )
	        {
	        	editor.putString( "STATUS", new_status.name() );
				editor.commit();
	        }
	    } 
	}

	/**
	 * The STATUS extra is taken from the field, so callers must call setStatus before this method.
	 */
	private void broadcastError( String filename, String playlist_id )
	{
		Intent playlist_intent = new Intent();  
		playlist_intent.setAction( "com.CyleRia.SaberRubai.Audio146408.PlaylistManager.broadcast.ERROR" );
		playlist_intent.addCategory( Intent.CATEGORY_DEFAULT );
		playlist_intent.putExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name() );
		if ( filename != null )    playlist_intent.putExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename );
		if ( playlist_id != null ) playlist_intent.putExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playlist_id );
		sendBroadcast( playlist_intent );
	}
	
	/**
	 * These helpers read only the persisted status, so they work from a ContextWrapper without a
	 * service instance.
	 */
	static boolean isExpanding( ContextWrapper context_wrapper ) 
	{
		return readStatus( context_wrapper ) == PlaylistStatus.EXPANDING;
    }
	
	static boolean isLoadingOrExpanding( ContextWrapper context_wrapper )
	{
		PlaylistStatus status = readStatus( context_wrapper );
	    return ( ( status == PlaylistStatus.LOADING ) || 
	    		 ( status == PlaylistStatus.EXPANDING ) );
	}

	static boolean isSavingOrExpanding( ContextWrapper context_wrapper )
	{
		PlaylistStatus status = readStatus( context_wrapper );
	    return ( ( status == PlaylistStatus.SAVING ) || 
	    		 ( status == PlaylistStatus.EXPANDING ) );
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

	@Override
	public void onDestroy() 
	{
		// While the status is SAVING, the store is not marked cancelled.
		if ( status != PlaylistStatus.SAVING )
		{
			if ( ( store != null ) && ( store.isPending() || store.isRunning() ) )   store.state = JobState.CANCELLED;
		}
		
		if ( ( expander != null ) && ( expander.isPending() || expander.isRunning() ) ) expander.cancel();
		super.onDestroy();
	}

	/**
	 * IntentService runs this on its worker thread for each queued intent in turn.
	 */
	@Override
	protected void onHandleIntent( Intent intent ) 
	{
		if ( intent != null )
		{
			final String action = intent.getAction();
			if ( "com.CyleRia.SaberRubai.Audio146408.PlaylistManager.action.LOAD".equals( action ) )
			{
				setStatus( PlaylistStatus.LOADING );
				
				final String filename = intent.getStringExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME" ); 
				// The default max age is 86,400,000 ms, which is 24 hours.
				final long max_age_ms = intent.getLongExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L );
	            if ( ( filename != null ) && ! "".equals( filename ) )
	            {
	    			Playlist playlist = loadPlaylist( filename, max_age_ms );

	    			// This catches a CANCEL that arrives during the load. Because cancelled is
	    			// never cleared, every later LOAD in this instance also reports
	    			// CANCELLED_LOADING.
	    			if ( cancelled || ( ( store != null ) && store.isCancelled() ) || ( ( expander != null ) && expander.isCancelled() ) )
    				{
	    				setStatus( PlaylistStatus.CANCELLED_LOADING );
	    				broadcastError( filename, null );    				
    				}
	    			else if ( playlist != null )
	    			{			
	    				if ( playlist != null )
	    				{
	    					Intent playlist_intent = new Intent();  
	    					playlist_intent.setAction( "com.CyleRia.SaberRubai.Audio146408.PlaylistManager.broadcast.PLAYLIST_LOADED" );
	    					playlist_intent.addCategory( Intent.CATEGORY_DEFAULT );
	    					// The shared playlist is set before the broadcast, so receivers can
	    					// fetch it with getSharedPlaylist.
	    					sharedPlaylist = playlist;
	    					playlist_intent.putExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename );
	    					sendBroadcast( playlist_intent );
	    				}
	    			}
	    			else // playlist == null
	    			{
						Intent playlist_intent = new Intent();  
						playlist_intent.setAction( "com.CyleRia.SaberRubai.Audio146408.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
						playlist_intent.addCategory( Intent.CATEGORY_DEFAULT );
						// The status tells why: STALE, NOT_FOUND or ERROR_LOADING.
						playlist_intent.putExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name() );
						playlist_intent.putExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename );
						sendBroadcast( playlist_intent );
	    			}
	            }
	            else
	            {
    				// A null or empty filename reports an error without touching storage.
    				setStatus( PlaylistStatus.ERROR_LOADING );
    				broadcastError( filename, null );    				
	            }
	   		}
			else if ( "com.CyleRia.SaberRubai.Audio146408.PlaylistManager.action.EXPAND".equals( action ) )
			{
				setStatus( PlaylistStatus.EXPANDING );
	
				Playlist playlist = null;
				// A local copy keeps this job on one playlist even if setSharedPlaylist replaces
				// the static field meanwhile.
				Playlist basic_playlist = sharedPlaylist;
				// The id is read up front so every error broadcast below can carry it.
				String basic_playlist_id = basic_playlist != null ? basic_playlist.getId() : null;  
				if ( basic_playlist != null )
				{
					// A missing resource id extra reads as 0.
					final int files_res_id = intent.getIntExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 0 );
					final int titles_res_id = intent.getIntExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", 0 );
					final int descriptions_res_id = intent.getIntExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );				
					final int track_types_res_id = intent.getIntExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
					final String filename = intent.getStringExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME" );
					// A null filename still passes the empty test. The later savePlaylist then
					// reports ERROR_SAVING.
					final boolean save_after_expanding = ! "".equals( filename ) && intent.getBooleanExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false );
				
					// A CANCEL that arrived before this point skips reading resources and ends the
					// job.
					if ( cancelled ) 
					{
	    				setStatus( PlaylistStatus.CANCELLED_EXPANDING );
	    				broadcastError( null, basic_playlist.getId() );
	    				return;
					}
					else if ( basic_playlist != null )
					{	
						Resources resources = getResources();
						if ( resources != null )
						{
				    		// The expanded playlist keeps the id, name, source, play order and
				    		// repeat mode of the basic one. Only the tracks come
				    		// from the four string arrays.
				    		expander = new PlaylistExpander( basic_playlist.getId(), basic_playlist.getName() );
							if ( expander != null )
							{
								String[] files             = resources.getStringArray( files_res_id );
								String[] titles            = resources.getStringArray( titles_res_id );
								String[] descriptions      = resources.getStringArray( descriptions_res_id );
								String[] track_type_list   = resources.getStringArray( track_types_res_id );
									
								playlist = expander.setSource( basic_playlist.getSource() ).
										              setPlayOrder( basic_playlist.getPlayOrder() ).
										              setRepeatMode( basic_playlist.getRepeatMode() ).
										              addTracks( files, titles, descriptions, track_type_list ).
										              build();	
							}
						}
					}
					
					// onStartCommand can cancel the expander while build runs. That case is
					// reported before a built playlist would be used.
					if ( ( expander != null ) && expander.isCancelled() )
					{
	    				setStatus( PlaylistStatus.CANCELLED_EXPANDING );
	    				broadcastError( null, basic_playlist_id );    				
					}
					else if ( playlist != null )
					{	
						setStatus( PlaylistStatus.EXPANDED );
						
						if ( playlist != null )
						{
							Intent playlist_intent = new Intent();  
							playlist_intent.setAction( "com.CyleRia.SaberRubai.Audio146408.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
							playlist_intent.addCategory( Intent.CATEGORY_DEFAULT );
							// The shared playlist is replaced before the broadcast, so receivers
							// see the expanded one.
							sharedPlaylist = playlist;
							playlist_intent.putExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playlist.getId() );
							sendBroadcast( playlist_intent );
						}
						
						// The save runs after the EXPANDED broadcast, so the status moves on to
						// SAVING and then to SAVED or ERROR_SAVING.
						if ( save_after_expanding )   savePlaylist( playlist, filename );
					}
					else
					{
	    				setStatus( PlaylistStatus.ERROR_EXPANDING );
	    				broadcastError( null, basic_playlist_id );    				
					}
		    	}
				else
				{
    				setStatus( PlaylistStatus.ERROR_EXPANDING );
    				broadcastError( null, basic_playlist_id );    				
				}
			}
	        else if ( "com.CyleRia.SaberRubai.Audio146408.PlaylistManager.action.SAVE".equals( action ) )
	        {
				// SAVING is set before the filename is checked, so onDestroy spares the store even
				// when savePlaylist later rejects the input.
				setStatus( PlaylistStatus.SAVING );
				final String filename = intent.getStringExtra( "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME" );
	        	savePlaylist( sharedPlaylist, filename );
	        }
	        else if ( "com.CyleRia.SaberRubai.Audio146408.PlaylistManager.action.CANCEL".equals( action ) )
	        {
	        }
		}
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int start_id ) 
	{
		// onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
		// effect while a job is running. The intent still goes to super and later reaches the
		// empty CANCEL branch in onHandleIntent.
		if ( ( intent != null ) && "com.CyleRia.SaberRubai.Audio146408.PlaylistManager.action.CANCEL".equals( intent.getAction() ) ) 
		{
			cancelled = true;
			// The store's state is set directly, whereas the expander is told through cancel().
			if ( store != null )    store.state = JobState.CANCELLED;
			if ( expander != null ) expander.cancel();
			stopSelf();
		}
	    return super.onStartCommand( intent, flags, start_id );
	}
}
