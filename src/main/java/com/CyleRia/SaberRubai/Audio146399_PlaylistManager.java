/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread and reports each
 * outcome as a broadcast. ACTION_LOAD reads a stored playlist and, if it is recent enough,
 * publishes it as the static current playlist. ACTION_EXPAND builds a larger playlist from that
 * one plus four string-array resources and can then save it, and ACTION_SAVE writes the current
 * playlist to a file. Each step records a PlaylistStatus both in a field and in shared
 * preferences, so the static status queries work from any context. ACTION_CANCEL is acted on in
 * onStartCommand on the main thread.
 */
package com.CyleRia.SaberRubai;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio146399_PlaylistManager extends IntentService {

	public static final String ACTION_EXPAND =
	"com.CyleRia.SaberRubai.Audio146399.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL =
	"com.CyleRia.SaberRubai.Audio146399.PlaylistManager.action.CANCEL";
	public static final String ACTION_LOAD =
	"com.CyleRia.SaberRubai.Audio146399.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE =
	"com.CyleRia.SaberRubai.Audio146399.PlaylistManager.action.SAVE";

    /**
     * LOAD, EXPAND and SAVE report through these broadcasts. An expand with save-after sends
     * PLAYLIST_EXPANDED and then the save's own PLAYLIST_SAVED or ERROR.
     */
    public static final String PLAYLIST_LOADED =
    "com.CyleRia.SaberRubai.Audio146399.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED =
    "com.CyleRia.SaberRubai.Audio146399.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_EXPANDED =
    "com.CyleRia.SaberRubai.Audio146399.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_SAVED =
    "com.CyleRia.SaberRubai.Audio146399.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * ERROR carries EXTRA_STATUS holding the status set just before it, such as ERROR_SAVING or
     * CANCELLED_LOADING, plus the filename or playlist id when known.
     */
    public static final String ERROR =
    "com.CyleRia.SaberRubai.Audio146399.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILENAME =
    "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS =
    "com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
    "com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID";

	public static final String EXTRA_MAX_AGE_MILLISECS =
	"com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID =
	"com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
	"com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
	"com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
	"com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
	"com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Holds the last status under the STATUS key. The name includes this class's Audio146399
	 * segment, so this manager's status is kept apart.
	 */
	private static final String SHARED_PREFS
	= "com.CyleRia.SaberRubai.Audio146399.PlaylistManager";
	private static final String STATUS = "STATUS";

	/**
	 * Volatile because onStartCommand writes these fields on the main thread while onHandleIntent
	 * reads them on the worker thread. Nothing in this class clears cancelled, so once set it
	 * stays set for the rest of this instance.
	 */
	private volatile boolean cancelled;
    /**
     * Static, so the playlist outlives this service instance and is what a later EXPAND or SAVE
     * works on. It is null until a load succeeds or setCurrentPlaylist is called.
     */
    private static Playlist currentPlaylist;
	private volatile PlaylistStorage store;
	private volatile PlaylistExpander expander;

	/**
	 * broadcastError and the PLAYLIST_NOT_LOADED broadcast read this field, so setStatus must run
	 * before they are sent.
	 */
	private volatile
	PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio146399_PlaylistManager() {
		super("Audio146399_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist; // currentPlaylist = null at first 
	}

	/**
	 * Returns the playlist only if the load is neither cancelled nor failed and its age is within
	 * maxAgeMillis. Otherwise it returns null, after setting ERROR_LOADING, STALE or NOT_FOUND to
	 * say why.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		long t = 0;
		long age = 0;

		store = new PlaylistStorage();
		if (store == null) return playlist;

		try {
			// The clock is read before load(), so age is measured from the moment loading started.
			t = System.currentTimeMillis();
			store.load(this, filename);
			// On cancel the status is left as the caller set it, normally LOADING.
			if (store.isCancelled()) return playlist;
			if (store.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				return playlist;
			}
			// Example: t = 1,000,000 and timestamp = 940,000 give an age of 60,000, which passes a
			// maximum of 86,400,000. A timestamp later than t gives a negative age, which counts
			// as stale. A maximum of zero or less switches the check off.
			age = t - store.timestamp;
			if (maxAgeMillis > 0) {
				if ((age < 0) || (age > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
			}
			playlist = store.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
		} catch(FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch(IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Reads the persisted status, so the answer survives the service instance and is UNKNOWN when
	 * nothing was stored. valueOf needs the stored text to be a PlaylistStatus name, which is what
	 * setStatus writes.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = cw.getSharedPreferences(SHARED_PREFS, 0);
		if (sp == null) return status;
		if (sp.contains(STATUS))
			status = PlaylistStatus.valueOf(sp.getString(
				STATUS, PlaylistStatus.UNKNOWN.name()
				));
		return status;
	}

    static void setCurrentPlaylist(Playlist playlist) {
	 	Audio146399_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Sets ERROR_SAVING and broadcasts ERROR when the playlist or filename is missing or the write
     * throws IOException. Otherwise it broadcasts PLAYLIST_SAVED. It is called by ACTION_SAVE and
     * after a successful expand.
     */
    private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) ||
		(filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);

        // Replacing store makes a later cancel in onStartCommand target this save. onDestroy, by
        // contrast, leaves it alone while the status is SAVING.
        store = new PlaylistStorage(playlist);
		if (store == null) return;

        try {
            store.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
        } catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
        }
    }

	/**
	 * The field is set first, then commit() writes synchronously, so getStatus from another
	 * component sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences(SHARED_PREFS, 0);
		if (sp == null) return;
		SharedPreferences.Editor ed = sp.edit();
		if (ed == null) return;
		ed.putString(STATUS, status.name());
		ed.commit();
	}

	/**
	 * Extras for a null filename or id are left out rather than put as null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper cw) {
		if (getStatus(cw) == PlaylistStatus.EXPANDING) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Also true while EXPANDING, so this reports either job as in progress.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus s = getStatus(cw);
		if ((s == PlaylistStatus.LOADING) ||
		(s == PlaylistStatus.EXPANDING)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Also true while EXPANDING, because a save-after-expand runs inside that same intent.
	 */
	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus s = getStatus(cw);
		if ((s == PlaylistStatus.SAVING) ||
		(s == PlaylistStatus.EXPANDING)) {
			return true;
		} else {
			return false;
		}
	}

	/* Android Service life-cycle methods ***********************************/

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A pending or running storage job is cancelled unless the status is SAVING, so a save under
	 * way is not cut off. A pending or running expander is cancelled in every case.
	 */
	@Override
	public void onDestroy() {
		if ((status != PlaylistStatus.SAVING) &&
		(store != null)) {
			if ((store.isPending()) ||
			(store.isRunning()))
				store.state = JobState.CANCELLED;
		}
		if (expander != null) {
			if ((expander.isPending()) ||
			(expander.isRunning()))
				expander.cancel();
		}
		super.onDestroy();
	} // onDestroy

    /**
     * Intents arrive here one at a time, so the three actions never overlap within this service.
     * The status set at the start of each branch is what the static queries report while it runs.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
		boolean saveAfterLoadOrExpand = false;
        if (intent != null) {
            final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
                final String filename    =
				intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent the maximum age is 86,400,000 ms, that is 24 hours.
				long maxAgeInMilliseconds =
				intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
				if ((filename == null)
				|| ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist =
				loadPlaylist(filename, maxAgeInMilliseconds);
				// Checked after loadPlaylist returns, so a cancel that arrived during the load is
				// reported as CANCELLED_LOADING instead of as not loaded.
				if ((cancelled)
				|| ((store != null) && (store.isCancelled()))
				|| ((expander != null) && (expander.isCancelled()))) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// currentPlaylist is left untouched here, so a failed load keeps any earlier
				// playlist.
				if (playlist == null) { // playlist == null if it was not loaded
					Intent i = new Intent();
					i.setAction(PLAYLIST_NOT_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra(EXTRA_STATUS, status.name()); // e.g. stale or not found
					i.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(i);
				} else {
		            if (playlist != null) {
					    Intent i = new Intent();
					    i.setAction(PLAYLIST_LOADED);
					    i.addCategory(Intent.CATEGORY_DEFAULT);
		                // Set before the broadcast, so receivers that call getCurrentPlaylist see
		                // the new playlist.
		                Audio146399_PlaylistManager.currentPlaylist = playlist;
						i.putExtra(EXTRA_FILENAME, filename);
					    sendBroadcast(i);
		            }
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expansion starts from the static current playlist, so a LOAD or
				// setCurrentPlaylist must have supplied one first.
				setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist =
				Audio146399_PlaylistManager.getCurrentPlaylist();
		        if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
		        }
                // Taken before expansion, so every later broadcast in this branch names the source
                // playlist.
                final String playlistId = playlist.getId();
                // Each id must name a string-array resource of this app, because all four are read
                // with getStringArray below.
                final int filesResId    =
				intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId   =
				intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descrisResId  =
				intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId =
				intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);		
				final String filename    =
				intent.getStringExtra(EXTRA_FILENAME);
				// A null filename also passes this test. The flag can then be set with no
				// filename, and savePlaylist later rejects it with ERROR_SAVING.
				if (!"".equals(filename)) {
					if (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
						saveAfterLoadOrExpand = true;
					}
				}
				Playlist playlistExpanded = playlist;
				// A cancel that arrived before expansion begins ends the branch here, with the
				// original id and nothing built.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					playlistExpanded = null;
					return;
			    } else if (playlist != null) {
	                // try to expand playlist
					final Resources res = getResources();
					if (res == null) {
						playlistExpanded = null;
					} else {
	                    expander =
		                new PlaylistExpander(playlist.getId(), playlist.getName());
						if (expander == null) {
							playlistExpanded = null;
						} else {
		                    // create String arrays and expand according to .xml resources
			                final String[] files    = res.getStringArray(filesResId);
				            final String[] titles   = res.getStringArray(titlesResId);
					        final String[] descrs   = res.getStringArray(descrisResId);
					        final String[] trkTypes = res.getStringArray(trackTypesResId);
						    // The source, play order and repeat mode are copied from the current
						    // playlist, and the four arrays are passed together to addTracks.
						    // build() then returns the expanded playlist, which is null on
						    // failure.
						    playlistExpanded = expander
				        		.setSource(playlist.getSource())
				        		.setPlayOrder(playlist.getPlayOrder())
				        		.setRepeatMode(playlist.getRepeatMode())
				        		.addTracks(files, titles, descrs, trkTypes)
				        		.build(); 
						}
					}
				}
				// Checked before the null result, so a cancel during build() is reported as
				// cancelled rather than as an error.
				if ((expander != null) && (expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlistExpanded == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					setStatus(PlaylistStatus.EXPANDED);
					if (playlistExpanded != null) {
						Intent i = new Intent();
						i.setAction(PLAYLIST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						Audio146399_PlaylistManager.currentPlaylist = playlistExpanded;
						i.putExtra(EXTRA_PLAYLIST_ID, playlistExpanded.getId());
						sendBroadcast(i);
					}
					// Saving runs only after currentPlaylist is updated and PLAYLIST_EXPANDED is
					// sent, so the file gets the playlist just published.
					if (saveAfterLoadOrExpand)
						savePlaylist(playlistExpanded, filename);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds at this moment. An empty holder leads to
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(Audio146399_PlaylistManager.currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
            }
        }
    }

	/**
	 * Runs on the main thread before the intent is queued, which lets a cancel reach a job already
	 * running on the worker thread. The cancel intent is still passed to super and later reaches
	 * onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null) &&
		(ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			if (store != null) {
				store.state = JobState.CANCELLED;
			}
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	} // onStartCommand
}
