/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread,
 * dispatching on the intent action and answering each with a broadcast. Every step goes through
 * setStatus, which updates the status field and also writes it to this class's own preferences
 * file, so the static readStatus helpers can report progress to other components. The static
 * currentPlaylist links the actions: LOAD and a successful EXPAND replace it, while SAVE and
 * EXPAND read it. onStartCommand and onDestroy run on the main thread and cancel the storage and
 * expander jobs held in the volatile fields that the worker also uses.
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
 */
public class Audio146404_PlaylistManager extends IntentService
{
	/**
	 * Storage job of the latest load or save; each call replaces it, and the main thread reads it
	 * to cancel.
	 */
	private volatile PlaylistStorage store;
	private volatile PlaylistExpander expander;
	/**
	 * Last status set; broadcasts copy its name into the STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never cleared here, so every later LOAD or EXPAND on this
	 * instance reports as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives any single service instance and is shared with callers through the
	 * accessors below.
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
	 * Returns UNKNOWN when no status has been stored yet. A stored name that is not a
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.SaberRubai.Audio146404.PlaylistManager", ContextWrapper.MODE_PRIVATE);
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

	public Audio146404_PlaylistManager() 
	{
        super("Audio146404_PlaylistManager");
    }

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Cancels a store job that is pending or running, unless a save is under way, and cancels any
	 * active expander.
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
	 * This runs on the main thread before the intent is queued, so CANCEL takes effect while the
	 * worker is still busy with an earlier request. The CANCEL intent still goes to super, and
	 * onHandleIntent then ignores it because no branch matches its action.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.action.CANCEL".equals(action))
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
	 * Only one intent is handled at a time, in arrival order. This means a queued SAVE sees
	 * whatever currentPlaylist an earlier LOAD or EXPAND left behind.
	 */
	@Override
    protected void onHandleIntent(Intent intent) 
    {
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
	            final String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
	            // The default maximum age is 86400000 ms, which is 24 hours.
	            final long maxAge = intent.getLongExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if ((filename != null) && (!"".equals(filename)))
				{
		            Playlist aPlaylist = loadPlaylist(filename, maxAge);
		            // The expander test can match an expander left over from an earlier EXPAND on
		            // this instance, so a cancelled expansion also marks this load as cancelled.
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
		                newIntent.setAction("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.broadcast.PLAYLIST_LOADED");
		                newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                if (aPlaylist != null)
		                {
		                	// currentPlaylist is replaced only on success, so a failed or stale
		                	// load keeps the previous playlist.
		                	currentPlaylist = aPlaylist;
			                newIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
			                sendBroadcast(newIntent);
		                }
		            }
		            else
		            {
		                // broadcast that the playlist wasn't loaded
		                Intent newIntent = new Intent();
		                newIntent.setAction("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		                newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                // The status is NOT_FOUND, STALE or ERROR_LOADING. It is FRESH when
		                // getPlaylist returned null.
		                newIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
		                newIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
		                sendBroadcast(newIntent);
		            }
				}
				else
				{
	            	// A missing or empty filename never reaches storage.
	            	setStatus(PlaylistStatus.ERROR_LOADING);
	            	broadcastError(filename, null);				
				}
			}
			else if ("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// We just save the current, which is a static at the top of the object.
	            final String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
	            savePlaylist(currentPlaylist, filename);
			}
			else if ("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Takes a local copy of the static field, so a setCurrentPlaylist call during
				// expansion cannot swap the source halfway through.
				final Playlist aPlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				String playlistId = null;
				if (aPlaylist != null)
				{
					playlistId = aPlaylist.getId();
		            // An extra that is missing gives resource id 0.
		            final int filesResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 0);
		            final int titlesResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", 0);
		            final int descriptionsResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		            final int trackTypesResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		            final String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
		            // A missing filename is null, which passes the empty-string test. If the flag
		            // is set, savePlaylist then rejects it with ERROR_SAVING after the expansion
		            // has already been broadcast.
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
			            	// Stored in the field so that CANCEL or onDestroy can reach the build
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
		            // Cancellation is checked before the result, so a cancelled expander is
		            // reported as CANCELLED_EXPANDING even if build returned a playlist.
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
		                newIntent.setAction("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		                newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                if (expandedPlaylist != null)
		                {
		                	currentPlaylist = expandedPlaylist;
		                    newIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", 
		                    		expandedPlaylist.getId());
			                sendBroadcast(newIntent);
		                }
		            	// The save happens after the EXPANDED broadcast. As a result, status moves
		            	// on to SAVING and then to SAVED or ERROR_SAVING.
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
	            	// Reached when no playlist has been loaded or set, so the error carries
	            	// neither a filename nor an id.
	            	setStatus(PlaylistStatus.ERROR_EXPANDING);
	            	broadcastError(null, null);				
				}
			}
		}
    }

	/**
	 * commit writes synchronously, so a readStatus call right after this returns already sees the
	 * new value.
	 */
	private void setStatus (PlaylistStatus newStatus)
	{
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.Audio146404.PlaylistManager", MODE_PRIVATE);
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
	 * Rejects a null playlist and a null or empty filename with ERROR_SAVING before any storage
	 * job is created.
	 */
	private void savePlaylist(Playlist aPlaylist, String filename)
	{
    	if ((aPlaylist == null) || (filename == null) || "".equals(filename))
    	{
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);				
    		return;
    	}
    	
		// Setting SAVING here also covers the save that follows EXPAND, so that onDestroy leaves
		// this store running.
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
	        newIntent.setAction("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * When the store is cancelled, the status stays LOADING and onHandleIntent replaces it.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist aPlaylist = null;
		store = new PlaylistStorage();
		if (store != null)
		{
			try
			{
				// Now is sampled before load, so time spent opening does not count toward the age.
				long earliestAcceptableMS = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.hasFailed())
				{
					// The stored timestamp is compared against currentTimeMillis, so it is read as
					// epoch milliseconds.
					long ageMS = earliestAcceptableMS - store.timestamp;
					// A maxAge of 0 or less accepts any age. Example: with maxAge 86400000 and an
					// age of 3600000 the file is FRESH, and an age of 90000000 makes it STALE. A
					// timestamp later than now gives a negative age, which is also STALE.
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
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report NOT_FOUND instead of ERROR_LOADING.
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
	 * The STATUS extra comes from the status field, so callers set the status before calling this.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		// broadcast there was an Error
		Intent newIntent = new Intent();
		newIntent.setAction("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.broadcast.ERROR");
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
