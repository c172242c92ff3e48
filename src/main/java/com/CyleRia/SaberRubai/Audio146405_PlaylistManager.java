/*
 * Takes playlist LOAD, SAVE and EXPAND intents on the IntentService worker thread, handling them
 * in order, and reports each result by broadcast. Every step goes through setStatus, which updates
 * the status field and also commits it to a preferences file separate from Audio146404's, so the
 * static readStatus helpers show this service's progress. The static currentPlaylist carries data
 * between actions: LOAD and a successful EXPAND replace it, while SAVE and EXPAND read it.
 * onStartCommand and onDestroy run on the main thread and cancel the storage and expander jobs
 * held in the volatile fields that the worker also uses.
 */
package com.CyleRia.SaberRubai;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 * So far, this is a copy of Audio146404_PlaylistManager.
 */
public class Audio146405_PlaylistManager extends IntentService
{
	/**
	 * Storage job of the latest load or save; each call replaces it, and the main thread reads it
	 * to cancel.
	 */
	private volatile PlaylistStorage store;
	private volatile PlaylistExpander expander;
	/**
	 * Last status set; it supplies the STATUS extra of every broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only a CANCEL intent sets this, and nothing here resets it, so later LOAD and EXPAND
	 * requests on this instance also end as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it is shared with callers through the accessors and outlives any single service
	 * instance.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist aPlaylist)
	{
		currentPlaylist = aPlaylist;
	}
	
	/**
	 * Gives UNKNOWN until some status has been stored. A stored name that matches no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.SaberRubai.Audio146405.PlaylistManager", ContextWrapper.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains("STATUS"))
			{
				String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(statusName);			
			}
		}
		return result;
	}

	static boolean isExpanding (ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding (ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding (ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	public Audio146405_PlaylistManager() 
	{
        super("Audio146405_PlaylistManager");
    }

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Cancels a pending or running store job unless a save is in progress, and cancels any active
	 * expander.
	 */
	@Override
	public void onDestroy()
	{
		/**
		 * We don't want to cancel the saving of a playlist.
		 */
		if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning()))
		{
			store.state = JobState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread ahead of the work queue, so CANCEL can interrupt a request the
	 * worker is still handling. The CANCEL intent is passed on to super, and onHandleIntent then
	 * does nothing with it because no action branch matches.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (store != null)
				{
					store.state = JobState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Intents are handled one at a time in arrival order. This means a queued SAVE writes whatever
	 * currentPlaylist the earlier requests left behind.
	 */
	@Override
    protected void onHandleIntent(Intent intent) 
    {
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
	            final String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
	            // The default maximum age is 86400000 ms, or 24 hours.
	            final long maxAge = intent.getLongExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if ((filename != null) && (!"".equals(filename)))
				{
		            Playlist aPlaylist = loadPlaylist(filename, maxAge);
		            // An expander left over from an earlier EXPAND on this instance can still
		            // match here, so a cancelled expansion also marks this load as cancelled.
		            if (cancelled || 
		            		((store != null) && (store.isCancelled())) || 
		            		((expander != null) && (expander.isCancelled())))
		            {
		            	setStatus(PlaylistStatus.CANCELLED_LOADING);
		            	broadcastError(filename, null);
		            }
		            else if (aPlaylist != null)
		            {
		            	// broadcast that the playlist is loaded
		                Intent newIntent = new Intent();
		                newIntent.setAction("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.broadcast.PLAYLIST_LOADED");
		                newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                if (aPlaylist != null)
		                {
		                	// Only a successful load replaces currentPlaylist, so after a failure
		                	// or a stale file the previous playlist stays.
		                	currentPlaylist = aPlaylist;
			                newIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
			                sendBroadcast(newIntent);
		                }
		            }
		            else
		            {
		                // broadcast that the playlist wasn't loaded
		                Intent newIntent = new Intent();
		                newIntent.setAction("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		                newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                // Receivers see NOT_FOUND, STALE or ERROR_LOADING here. The status is
		                // FRESH if getPlaylist returned null.
		                newIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
		                newIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
		                sendBroadcast(newIntent);
		            }
				}
				else
				{
	            	// A null or empty filename is reported as an error without touching storage.
	            	setStatus(PlaylistStatus.ERROR_LOADING);
	            	broadcastError(filename, null);				
				}
			}
			else if ("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// We just save the current, which is a static at the top of the object.
	            final String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
	            savePlaylist(currentPlaylist, filename);
			}
			else if ("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Takes a local copy, so a setCurrentPlaylist call during expansion cannot change
				// the source partway through.
				final Playlist aPlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				String playlistId = null;
				if (aPlaylist != null)
				{
					playlistId = aPlaylist.getId();
		            // A missing extra gives resource id 0.
		            final int filesResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 0);
		            final int titlesResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", 0);
		            final int descriptionsResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		            final int trackTypesResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		            final String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
		            // A null filename passes the empty-string test. With the flag set,
		            // savePlaylist then fails it with ERROR_SAVING after the expansion has been
		            // broadcast.
		            boolean saveAfterExpanding = (!"".equals(filename) &&
		            		intent.getBooleanExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
		            if (cancelled)
		            {
			        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			        	broadcastError(null, aPlaylist.getId());		            	
			        	return;
		            }
		            else if (aPlaylist != null)
		            {
			            final Resources res = getResources();
			            if (res != null)
			            {
			            	// Kept in the field so that CANCEL or onDestroy can cancel the build
			            	// while it runs.
			            	expander = new PlaylistExpander(aPlaylist.getId(), aPlaylist.getName());
				            if (expander != null)
				            {
				            	final String[] files = res.getStringArray(filesResId);
				            	final String[] titles = res.getStringArray(titlesResId);
				            	final String[] descriptions = res.getStringArray(descriptionsResId);
				            	final String[] trackTypeNames = res.getStringArray(trackTypesResId);
				            	expandedPlaylist = expander
				            			.setSource(aPlaylist.getSource())
				            			.setPlayOrder(aPlaylist.getPlayOrder())
				            			.setRepeatMode(aPlaylist.getRepeatMode())
				            			.addTracks(files, titles, descriptions, trackTypeNames)
				            			.build();
				            }
			            }
		            }
		            // Cancellation is tested first, so a cancelled expander reports
		            // CANCELLED_EXPANDING even when build still returned a playlist.
		            if ((expander != null) && (expander.isCancelled()))
		            {
		            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	broadcastError(null, playlistId);
		            }
		            else if (expandedPlaylist != null)
		            {
		            	setStatus(PlaylistStatus.EXPANDED);
		            	// broadcast that the playlist is expanded
		                Intent newIntent = new Intent();
		                newIntent.setAction("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		                newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                if (expandedPlaylist != null)
		                {
		                	currentPlaylist = expandedPlaylist;
		                    newIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", 
		                    		expandedPlaylist.getId());
			                sendBroadcast(newIntent);
		                }
		            	// The save follows the EXPANDED broadcast, so status then moves to SAVING
		            	// and on to SAVED or ERROR_SAVING.
		            	if (saveAfterExpanding)
		            	{
		            		savePlaylist(expandedPlaylist, filename);
		            	}
		            }
					else
					{
		            	setStatus(PlaylistStatus.ERROR_EXPANDING);
		            	broadcastError(null, playlistId);				
					}
				}
				else
				{
	            	// Reached when no playlist has been loaded or set, so the error has neither a
	            	// filename nor an id.
	            	setStatus(PlaylistStatus.ERROR_EXPANDING);
	            	broadcastError(null, null);				
				}
			}
		}
    }

	/**
	 * commit is synchronous, so readStatus sees the new value as soon as this returns.
	 */
	private void setStatus (PlaylistStatus newStatus)
	{
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.Audio146405.PlaylistManager", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING before any storage job
	 * exists.
	 */
	private void savePlaylist(Playlist aPlaylist, String filename)
	{
    	if ((aPlaylist == null) || (filename == null) || "".equals(filename))
    	{
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);				
    		return;
    	}
    	
		// Setting SAVING here also covers saves that follow EXPAND, so onDestroy does not cancel
		// this store.
		setStatus(PlaylistStatus.SAVING);
		store = new PlaylistStorage(aPlaylist);
		if (store == null)
		{
			return;
		}
		try
		{
			store.save(this, filename);

			// broadcast that the playlist is saved
			setStatus(PlaylistStatus.SAVED);
	        Intent newIntent = new Intent();
	        newIntent.setAction("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        newIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
	        sendBroadcast(newIntent);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
		}
	}

	/**
	 * Returns a playlist only when the file loads and is fresh, and records the outcome in status.
	 * When the store is cancelled, the status is left at LOADING for onHandleIntent to replace.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist aPlaylist = null;
		store = new PlaylistStorage();
		if (store != null)
		{
			try
			{
				// Now is taken before load, so opening time is not added to the age.
				long earliestAcceptableMS = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.hasFailed())
				{
					// The stored timestamp is subtracted from currentTimeMillis, so it is treated
					// as epoch milliseconds.
					long ageMS = earliestAcceptableMS - store.timestamp;
					// A maxAge of 0 or less accepts any age. Example: with maxAge 86400000, an age
					// of 60000 is FRESH and 100000000 is STALE. A timestamp in the future gives a
					// negative age and is also STALE.
					if ((maxAge <= 0) ||
							((ageMS >= 0) && (ageMS <= maxAge)))
					{
						aPlaylist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else // hasExpired
					{		
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (!store.isCancelled())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException ex)
			{
				// Caught ahead of IOException, its superclass, so a missing file is reported as
				// NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return aPlaylist;
	}

	/**
	 * The STATUS extra is read from the status field, so each caller sets the status before
	 * calling this.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		// broadcast there was an Error
		Intent newIntent = new Intent();
		newIntent.setAction("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.broadcast.ERROR");
		newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		newIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			newIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null)
		{
			newIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
        sendBroadcast(newIntent);
	}

}
