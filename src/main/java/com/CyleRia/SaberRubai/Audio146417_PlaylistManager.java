package com.CyleRia.SaberRubai;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The 146417 version of this application's PlaylistManager service, a
 * subclass of Android's IntentService.
 * <br><br>
 * This service manages two aspects of Playlists for this application. It
 * handles loading and storage of Playlists (using PlaylistStorage utility
 * methods) and the expansion of minimally-populated Playlists (using the
 * PlaylistExpander utility).
 * When a Playlist has been loaded or expanded its status is broadcast so
 * components in the UI thread can update themselves. Similarly, request to
 * load, expand or save a Playlist may be made using Intents.
 */
public class Audio146417_PlaylistManager extends IntentService
	{
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the IntentService worker thread. Keeping storage and expander in fields lets a
	 * cancel reach the job that is running.
	 */
	private volatile PlaylistStorage		storage;
	private volatile PlaylistExpander		expander;
	/**
	 * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this service
	 * instance.
	 */
	private volatile boolean				cancelled;
	/**
	 * Kept in memory as well as in SharedPreferences, so error broadcasts can report the latest
	 * status without reading it back.
	 */
	private volatile PlaylistStatus			status		= PlaylistStatus.UNKNOWN;
	/**
	 * Static so the UI and every instance of this service share one Playlist. It outlives the
	 * service for as long as the process lives.
	 */
	private static Playlist					currentPlaylist;

	/**
	 * Creates a PlaylistManager essential to manage Playlists in this
	 * Android App.
	 */
	public Audio146417_PlaylistManager()
		{
		// IntentService gives this name to its worker thread.
		super("Audio146417_PlaylistManager");
		}

	/**
	 * Gets the most recently used Playlist from this static field so the
	 * Playlist need not be implicitly passed between the UI and the Service
	 * which may be managing it.
	 * 
	 * @return the static Playlist instance used most recently by the
	 *         PlaylistManager
	 */
	static Playlist getCurrentPlaylist()
		{
		return currentPlaylist;
		}

	/**
	 * Load a Playlist from a file stored using the PlaylistStorage class.
	 * 
	 * @param filename
	 *            the name of the file to be loaded
	 * @param maxAgeMillis
	 *            the maximum age of the stored Playlist; 0 or less accepts
	 *            any age
	 * @return the Playlist so loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
		{
		Playlist pl = null;
		// Stored in the field before reading starts, so a CANCEL arriving on the main thread can
		// mark this job cancelled.
		storage = new PlaylistStorage();

		if (storage != null)
			{
			// The FileNotFoundException handler must stay ahead of the IOException one. A missing
			// file then reports NOT_FOUND, and any other read error reports ERROR_LOADING.
			try
				{
				// Taken before the header is read, so age is measured from the start of the
				// request. Example: a timestamp 3,600,000 ms old passes a maxAge of 86,400,000 ms.
				long nowMillis = System.currentTimeMillis();
				storage.load(this, filename);
				// On a cancelled header read no status is set here and null is returned,
				// so the caller's LOADING stays in place.
				if (!storage.isCancelled() && !storage.hasFailed())
					{
					long ageMillis = (nowMillis - storage.timestamp);
					if (maxAgeMillis > 0)
						{
						// Stale if too old or dated in the future, but never if maxAge <= 0
						if (ageMillis < 0 || ageMillis > maxAgeMillis)
							{
							setStatus(PlaylistStatus.STALE);
							return pl;
							}
						}
					pl = storage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					}
				else if (!storage.isCancelled())
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			catch (FileNotFoundException e)
				{
				setStatus(PlaylistStatus.NOT_FOUND);
				}
			catch (IOException e)
				{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		return pl;
		}

	/**
	 * Get status of current Playlist.
	 * 
	 * @return status
	 * @param contextWrapper
	 *            the Application, or other ContextWrapper, from which the
	 *            PlaylistStatus will be retrieved.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
		{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Mode 0 is MODE_PRIVATE. This file name must match the one in setStatus, or readers
		// always see UNKNOWN.
		SharedPreferences sp = contextWrapper.getSharedPreferences("com.CyleRia.SaberRubai.Audio146417.PlaylistManager", 0);

		// If no status has been stored yet, the result is UNKNOWN.
		if (sp != null && sp.contains("STATUS"))
			{
			String sn = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(sn);
			}
		return status;
		}

	/**
	 * Sets the static Playlist to be used by the PlaylistManager for
	 * subsequent load, expand and save operations. This value is also used in
	 * the UI as the current Playlist until a different Playlist is loaded or
	 * saved.
	 * 
	 * @param playlist
	 *            the Playlist to make current
	 */
	static void setCurrentPlaylist(Playlist playlist)
		{
		currentPlaylist = playlist;
		}

	/**
	 * Save a Playlist to a file using the PlaylistStorage methods, so that it
	 * can later be loaded by loadPlaylist.
	 * 
	 * @param pl
	 *            a Playlist to save
	 * @param filename
	 *            the name of a file to save the Playlist to.
	 */
	private void savePlaylist(Playlist pl, String filename)
		{
		// A null Playlist, or a null or empty file name, goes straight to the failure path below.
		if (pl != null && filename != null && !"".equals(filename))
			{
			setStatus(PlaylistStatus.SAVING);
			if (pl != null)
				{
				storage = new PlaylistStorage(pl);

				if (storage == null)
					return;
				try
					{
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					Intent intent = new Intent();
					intent.setAction("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					return;
					}
				catch (IOException e)
					{
					// A write error falls through to the failure path, which reports ERROR_SAVING.
					e.printStackTrace();
					}
				}
			}
		// Failure
		setStatus(PlaylistStatus.ERROR_SAVING);
		// filename may be null here, in which case broadcastError leaves out the FILENAME extra.
		broadcastError(filename, null);
		}

	/**
	 * Set status of PlaylistManager's current Playlist in SharedPreferences.
	 * 
	 * @param status
	 *            the new status
	 */
	private void setStatus(PlaylistStatus status)
		{
		// Assigned first because broadcastError and the PLAYLIST_NOT_LOADED broadcast send this
		// field.
		this.status = status;

		SharedPreferences sp = getSharedPreferences("com.CyleRia.SaberRubai.Audio146417.PlaylistManager", 0);
		if (sp != null)
			{
			SharedPreferences.Editor se = sp.edit();

			if (se != null)
				{
				se.putString("STATUS", status.name());
				// commit() writes synchronously, so a receiver of any broadcast sent after this
				// call sees the new status through getStatus.
				se.commit();
				}
			}
		}

	/**
	 * Broadcast an error indication with the current status.
	 * 
	 * @param filename
	 *            the file concerned, or null
	 * @param playlistID
	 *            the Playlist concerned, or null
	 */
	private void broadcastError(String filename, String playlistID)
		{
		Intent intent = new Intent();
		intent.setAction("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports whatever setStatus stored last, so callers set the status before calling this.
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
		if (playlistID != null)
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		sendBroadcast(intent);
		}

	/**
	 * Checks whether the PlaylistManager is expanding the current Playlist.
	 * 
	 * @param contextWrapper
	 *            the Application, or other ContextWrapper, from which the
	 *            PlaylistStatus will be retrieved.
	 * @return true if current status is EXPANDING
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
		{
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
		}

	/**
	 * Check whether the PlaylistManager is loading or expanding the Playlist.
	 * 
	 * @param contextWrapper
	 *            the Application, or other ContextWrapper, from which the
	 *            PlaylistStatus will be retrieved.
	 * @return true if current status is LOADING or EXPANDING
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
		{
		PlaylistStatus test = getStatus(contextWrapper);
		return test == PlaylistStatus.LOADING || test == PlaylistStatus.EXPANDING;
		}

	/**
	 * Check whether the PlaylistManager is saving or expanding the Playlist.
	 * 
	 * @param contexWrapper
	 *            the Application, or other ContextWrapper, from which the
	 *            PlaylistStatus will be retrieved.
	 * @return true if current status is SAVING or EXPANDING
	 */
	static boolean isSavingOrExpanding(ContextWrapper contexWrapper)
		{
		PlaylistStatus test = getStatus(contexWrapper);
		return test == PlaylistStatus.SAVING || test == PlaylistStatus.EXPANDING;
		}

	@Override
	public void onCreate()
		{
		super.onCreate();
		}

	@Override
	public void onDestroy()
		{
		// A save in progress is left to finish. Only other storage jobs are marked cancelled when
		// the service is destroyed.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending()))
			storage.state = JobState.CANCELLED;

		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();

		super.onDestroy();
		}

	@Override
	protected void onHandleIntent(Intent intent)
		{
		if (intent != null)
			{
			final String action = intent.getAction();

			if ("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.action.LOAD".equals(action))
				{
				setStatus(PlaylistStatus.LOADING);

				String plFileName = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
				// Default maximum age is one day
				long maxAgeMillis = intent.getLongExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (plFileName == null || "".equals(plFileName))
					{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(plFileName, null);
					}
				else
					{
					Playlist pl = loadPlaylist(plFileName, maxAgeMillis);
					// Cancellation wins over a result. A Playlist read before CANCEL arrived is
					// dropped, and currentPlaylist keeps its old value.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled()))
						{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(plFileName, null);
						return;
						}
					if (pl != null)
						{
						if (pl != null)
							{
							Intent pIntent = new Intent();
							pIntent.setAction("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.broadcast.PLAYLIST_LOADED");
							pIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist changes only on a successful load, and before the
							// broadcast, so receivers can fetch it through getCurrentPlaylist.
							currentPlaylist = pl;
							pIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", plFileName);
							sendBroadcast(pIntent);
							}
						}
					else
						{
						Intent pIntent = new Intent();
						pIntent.setAction("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						pIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The STATUS extra separates STALE, NOT_FOUND and ERROR_LOADING.
						pIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
						pIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", plFileName);
						sendBroadcast(pIntent);
						}
					}
				}
			else if ("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.action.EXPAND".equals(action))
				{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist pl = null, current = null;
				if ((current = currentPlaylist) == null)
					{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					}
				else
					{
					// Captured up front so later error broadcasts name the Playlist whose
					// expansion was requested.
					String currentPL_ID = current.getId();
					int filesResID = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 0), titlesResID = intent
							.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", 0), descriptionsResID = intent.getIntExtra(
							"com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0), durationsResID = intent.getIntExtra(
							"com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					boolean save = false;
					String plFileName = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
					// An empty file name turns off saving after expansion, whatever the Intent
					// asks.
					if (!"".equals(plFileName))
						save = intent.getBooleanExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// A CANCEL that arrived earlier stops expansion before any resources are read.
					if (cancelled)
						{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.getId());
						}
					else
						{
						// Expand the current Playlist from the string-array
						// resources named in the Intent
						Resources r = getResources();
						if (r != null)
							{
							if ((expander = new PlaylistExpander(current.getId(), current.getName())) != null)
								{
								String[] files = r.getStringArray(filesResID), titles = r.getStringArray(titlesResID), descriptions = r
										.getStringArray(descriptionsResID), durations = r.getStringArray(durationsResID);
								pl = expander.setSource(current.getSource()).setPlayOrder(current.getPlayOrder()).setRepeatMode(current.getRepeatMode())
										.addTracks(files, titles, descriptions, durations).build();
								}
							}
						}
					// Reached after a cancellation too, as well as after an expansion
					if (expander != null && expander.isCancelled())
						{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPL_ID);
						}
					else if (pl != null)
						{
						setStatus(PlaylistStatus.EXPANDED);
						if (pl != null)
							{
							Intent pIntent = new Intent();
							pIntent.setAction("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							pIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers can fetch the expanded
							// Playlist through getCurrentPlaylist. PLAYLIST_EXPANDED is always
							// sent before any PLAYLIST_SAVED.
							currentPlaylist = pl;
							pIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
							sendBroadcast(pIntent);
							}
						// What gets saved is the expanded Playlist, not the one that was current
						// before.
						if (save)
							savePlaylist(pl, plFileName);
						}
					else if (!cancelled)
						{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPL_ID);
						}
					}
				}
			else if ("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.action.SAVE".equals(action))
				{
				// Marked SAVING before savePlaylist runs, so onDestroy does not cancel the write.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
					intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME"));
				}
			else if ("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.action.CANCEL".equals(action))
				{
				// Nothing just now - cancellation is handled in
				// onStartCommand()
				}
			}
		}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
		{
		if (intent != null)
			{
			final String action = intent.getAction();

			// Handled here on the main thread, because onHandleIntent would only see CANCEL after
			// the running job had finished.
			if ("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.action.CANCEL".equals(action))
				{
				cancelled = true;
				if (storage != null)
					storage.state = JobState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// Stopping the service quits the worker looper, so intents still queued behind the
				// current job are never handled.
				stopSelf();
				}
			}
		// The super call queues every intent, CANCEL included, for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
		}

	}
