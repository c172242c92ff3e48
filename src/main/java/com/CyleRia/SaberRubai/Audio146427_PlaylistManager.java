/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * The working playlist is kept in a static field, and each load, expand and save outcome is
 * reported as a broadcast. A load reads a stored file through PlaylistStorage and rejects it when
 * it is older than a maximum age. An expand rebuilds the current playlist's tracks from four
 * string-array resources through PlaylistExpander, and can then save the result. Each status is
 * written both to a field and to private SharedPreferences, so other components can poll it
 * through the static helpers. Cancel requests act in onStartCommand, outside the queue, by setting
 * a flag and stopping any live storage or expander job.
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

public class Audio146427_PlaylistManager extends IntentService
{

	/**
	 * LOAD, EXPAND and SAVE are queued and handled in onHandleIntent, while CANCEL takes effect in
	 * onStartCommand before it is queued.
	 */
	public static final String  ACTION_LOAD			 	= "com.CyleRia.SaberRubai.Audio146427.PlaylistManager.action.LOAD";
	public static final String  ACTION_EXPAND	 	        = "com.CyleRia.SaberRubai.Audio146427.PlaylistManager.action.EXPAND";
	public static final String  ACTION_SAVE 				= "com.CyleRia.SaberRubai.Audio146427.PlaylistManager.action.SAVE";
	public static final String  ACTION_CANCEL 			    = "com.CyleRia.SaberRubai.Audio146427.PlaylistManager.action.CANCEL";

	
	/**
	 * Each of these is sent with the default category and names the file or playlist id it
	 * concerns through the extras below; NOT_LOADED and ERROR also carry the status name.
	 */
	public static final String	PLAYLIST_LOADED_BCAST       = "com.CyleRia.SaberRubai.Audio146427.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String	PLAYLIST_EXPANDED_BCAST     = "com.CyleRia.SaberRubai.Audio146427.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String	PLAYLIST_SAVED_BCAST        = "com.CyleRia.SaberRubai.Audio146427.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String	PLAYLIST_NOTLOADED_BCAST    = "com.CyleRia.SaberRubai.Audio146427.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String	PLAYLIST_ERROR_BCAST        = "com.CyleRia.SaberRubai.Audio146427.PlaylistManager.broadcast.ERROR";

	public static final String  EXTRA_PLAYLIST_ID           = "com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID";
	public static final String  EXTRA_STATUS  			    = "com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS";
 	public static final String  EXTRA_FILENAME  			= "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME";
 	/**
 	 * Maximum file age in milliseconds for a load; when absent it defaults to 24*60*60*1000 =
 	 * 86,400,000, one day.
 	 */
 	public static final String  EXTRA_MAX_AGE_MILLISECS     = "com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS";
 	/**
 	 * These four ids name string-array resources that are read during an expand and passed
 	 * together to addTracks.
 	 */
 	public static final String  EXTRA_FILES_RES_ID  		= "com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID";
 	public static final String  EXTRA_DESCRIPTIONS_RES_ID	= "com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
 	public static final String  EXTRA_TITLES_RES_ID		    = "com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID";
 	public static final String  EXTRA_TRACK_TYPES_RES_ID	= "com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID";
 	/**
 	 * Only acted on when the expand request does not carry an empty file name; see autoSave.
 	 */
 	public static final String  EXTRA_SAVE_AFTER_EXPANDING  = "com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Preferences file that holds the persisted status under the key STATUS.
	 */
	private static final String PREFS_NAME                  = "com.CyleRia.SaberRubai.Audio146427.PlaylistManager";
 	
	/**
	 * Working playlist shared by every request to this class: a successful load or expand replaces
	 * it, and expand and save read it. Because it is static it survives between service instances
	 * in the same process.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Written on the worker thread and read by onStartCommand and onDestroy on the main thread, so
	 * volatile lets a cancel see the job that is currently live.
	 */
	private volatile PlaylistStorage playlistFile = null;
	private volatile PlaylistExpander playlistExpander = null;
	/**
	 * Set to true only in onStartCommand and never cleared here, so it holds for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled = false;
	/**
	 * In-memory copy of the last status passed to setStatus; broadcasts and onDestroy read this
	 * field rather than the preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	static boolean isExpanding(ContextWrapper ctx)
	{
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN until setStatus has stored a value. A stored string that is not a
	 * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	/**
	 * Installs the playlist that the next expand or save request will use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	public Audio146427_PlaylistManager()
	{
		// The name passed to super is used for the worker thread.
		super("Audio146427_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish writing. A load job is marked cancelled, and the
		// expander is told to stop, only while either is still pending or running.
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
				playlistFile.state = JobState.CANCELLED;
		}

		if (playlistExpander != null && (playlistExpander.isPending() == true || playlistExpander.isRunning() == true))
			playlistExpander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is persisted before the file-name check, so pollers see it for the whole
				// request.
				setStatus(PlaylistStatus.LOADING);
				final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
				final long expiryMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if (playlistFileName == null || "".equals(playlistFileName))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFileName, null);
				}
				else
				{
					final Playlist playlist = loadPlaylist(playlistFileName, expiryMillis);
					// A cancel can arrive on the main thread while loadPlaylist runs. Any of these
					// signals outranks a returned playlist, and CANCELLED_LOADING then rides on
					// the error broadcast.
					if (cancelled|| (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFileName, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(PLAYLIST_LOADED_BCAST);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status stays FRESH, as set in loadPlaylist. The playlist becomes
							// current before the broadcast is sent, so receivers can fetch it
							// through getCurrentPlaylist.
							currentPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, playlistFileName);
							sendBroadcast(loadedIntent);
						}
					}
					else
					{
						// Reached for STALE, NOT_FOUND and ERROR_LOADING.
						Intent notloadedIntent = new Intent();
						notloadedIntent.setAction(PLAYLIST_NOTLOADED_BCAST);
						notloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever status loadPlaylist left behind, which tells receivers
						// why nothing was loaded.
						notloadedIntent.putExtra(EXTRA_STATUS, status.name());
						notloadedIntent.putExtra(EXTRA_FILENAME, playlistFileName);
						sendBroadcast(notloadedIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// The current playlist is captured once, so a replacement installed by
				// setCurrentPlaylist mid-request does not change which playlist is rebuilt.
				final Playlist playlistToExpand = currentPlaylist;
				String expandPlaylistId = null;
				if (playlistToExpand != null)
				{
					expandPlaylistId = playlistToExpand.getId();
					// Each id defaults to 0 when its extra is absent, and 0 is not a valid
					// resource id, so callers must supply all four.
					final int filesResId = intent.getIntExtra(Audio146427_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(Audio146427_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(Audio146427_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(Audio146427_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					final String playlistFileName = intent.getStringExtra(Audio146427_PlaylistManager.EXTRA_FILENAME);
					// A null file name passes the empty-string test, so autoSave can still be true
					// and savePlaylist then reports ERROR_SAVING. An empty name turns autoSave
					// off.
					boolean autoSave = !"".equals(playlistFileName) && intent.getBooleanExtra(Audio146427_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel received before the rebuild starts ends the request without reading
					// any resources.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
					}
					else
					if (playlistToExpand != null)
					{
						final Resources resources = this.getResources();
						if (resources != null)
						{
							// The expanded playlist keeps the current one's id, name, source, play
							// order and repeat mode. Only its tracks come from the
							// four arrays.
							playlistExpander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
							if (playlistExpander != null)
							{
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlist	= playlistExpander.setSource(playlistToExpand.getSource())
											.setPlayOrder(playlistToExpand.getPlayOrder())
											.setRepeatMode(playlistToExpand.getRepeatMode())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
							}
						}
					}

					// The expander may be cancelled from the main thread during build, and that
					// outranks any playlist it returned.
					if (playlistExpander != null && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandPlaylistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null)
						{
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(PLAYLIST_EXPANDED_BCAST);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The rebuilt playlist replaces the current one and keeps its id,
							// which is the id sent in the broadcast.
							currentPlaylist = playlist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(expandedIntent);
						}
						// Saving runs after the expanded broadcast. It moves the status through
						// SAVING to SAVED or ERROR_SAVING and sends its own broadcast.
						if (autoSave) savePlaylist(playlist, playlistFileName);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, expandPlaylistId);
					}
				}
				else
				{
					// There is no current playlist to expand, so the error broadcast carries
					// neither an id nor a file name.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, expandPlaylistId);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final String playlistFileName = intent.getStringExtra(Audio146427_PlaylistManager.EXTRA_FILENAME);
				// Saves whichever playlist is current when this request is handled, not the one
				// that was current when it was queued.
				final Playlist playlistToSave = currentPlaylist;
				savePlaylist(playlistToSave, playlistFileName);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns the stored playlist only when the read succeeds and the file is fresh. Otherwise it
	 * returns null and leaves the reason in status as STALE, NOT_FOUND or ERROR_LOADING. A
	 * cancelled read returns null without changing the status.
	 */
	private Playlist loadPlaylist(final String playlistFileName, final long expiryMillis)
	{
		Playlist playlist = null;
		playlistFile = new PlaylistStorage();
		if (playlistFile != null)
		{
			try
			{
				// The time is taken before the read, so the age is measured from when loading
				// began.
				final long currentTime = System.currentTimeMillis();
				playlistFile.load(this, playlistFileName);
				// A cancelled or failed read returns null; a failed one sets ERROR_LOADING.
				if (playlistFile.hasFailed() == true)
					setStatus(PlaylistStatus.ERROR_LOADING);
				if (playlistFile.isCancelled() || playlistFile.hasFailed() == true)
					return playlist;
				// With the default limit of 86,400,000 ms, a file stamped 90,000,000 ms before
				// currentTime is STALE, and one stamped 3,600,000 ms before it is loaded. A
				// timestamp later than currentTime gives a negative age and also counts as stale.
				final long fileAge = currentTime - playlistFile.timestamp;
				// A non-positive maximum age means the saved file never goes stale
				if (expiryMillis > 0 && (fileAge < 0 || fileAge > expiryMillis))
				{
					setStatus(PlaylistStatus.STALE);
				}
				else
				{
					playlist = playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
			catch (FileNotFoundException ex) {
				//Playlist not saved yet...
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				// Any other I/O failure is logged and reported as ERROR_LOADING.
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return(playlist);
	}

	/**
	 * Writes the playlist through a new PlaylistStorage and sends PLAYLIST_SAVED on success. A
	 * null playlist or a null or empty name fails at once with ERROR_SAVING, and an IOException
	 * also ends in ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(final Playlist playlistToSave, final String playlistFileName)
	{
		if (playlistToSave == null || playlistFileName == null || "".equals(playlistFileName))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFileName, null);
		}
		else
		{
			// The status is set again because the expand path calls this method directly. While
			// the status is SAVING, onDestroy does not cancel this write.
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStorage(playlistToSave);
			if (playlistFile != null)
			{
				try {
					playlistFile.save(this, playlistFileName);
					setStatus(PlaylistStatus.SAVED);
					Intent savedIntent = new Intent();
					savedIntent.setAction(PLAYLIST_SAVED_BCAST);
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra(EXTRA_FILENAME, playlistFileName);
					sendBroadcast(savedIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(playlistFileName, null);
				}
			}
		}
	}
	
	/**
	 * Updates the field, then persists the name with commit, which writes synchronously. A
	 * readStatus call therefore sees the new value by the time the next broadcast goes out.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the status field, so callers must set the failure status first. A null file name or id
	 * is left out of the extras.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction(PLAYLIST_ERROR_BCAST);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) errorIntent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null) errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(errorIntent);
	}
	
	/**
	 * Runs on the main thread as each start request arrives, before the request is queued, which
	 * lets a cancel reach a load or expand already under way on the worker thread. The intent
	 * still goes to super and is queued like any other.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null)
					playlistFile.state = JobState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
