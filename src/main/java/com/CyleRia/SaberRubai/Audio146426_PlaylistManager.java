/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread.
 * Each outcome is announced by broadcast and recorded as a PlaylistStatus in private shared
 * preferences, which readStatus and the is-helpers poll. onHandleIntent dispatches by action:
 * loading goes through loadPlaylist, expansion rebuilds the static current playlist from four
 * string-array resources and may chain into savePlaylist, and saving writes that playlist. Cancel
 * is caught in onStartCommand on the main thread, which sets a volatile flag and cancels the live
 * storage job or expander for the worker to notice. The status is set before any broadcast that
 * copies its name.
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

/**
 * An {@link IntentService} subclass for managing persistence of playlists.
 */
public class Audio146426_PlaylistManager extends IntentService {

    /**
     * Name of the private preferences file holding the single "STATUS" entry that setStatus writes
     * and readStatus reads.
     */
    public static final String sPreferencesKey = "com.CyleRia.SaberRubai.Audio146426.PlaylistManager";
    public static final String sBroadcastPrefix = "com.CyleRia.SaberRubai.Audio146426.PlaylistManager.broadcast";

    /**
     * Actions are matched exactly with equals in onStartCommand and onHandleIntent; an intent with
     * any other action does nothing.
     */
    public static final String ACTION_LOAD = "com.CyleRia.SaberRubai.Audio146426.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.CyleRia.SaberRubai.Audio146426.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.CyleRia.SaberRubai.Audio146426.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.CyleRia.SaberRubai.Audio146426.PlaylistManager.action.CANCEL";

    public static final String EXTRA_FILENAME = "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_STATUS = "com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_FILES_RES_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Read with getLongExtra; when absent the load uses 24 * 60 * 60 * 1000, computed in int as
     * 86,400,000 ms (one day) and widened to long.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Honoured only by ACTION_EXPAND, which takes the target file from EXTRA_FILENAME of the same
     * intent.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Every broadcast carries CATEGORY_DEFAULT; error and not-loaded broadcasts add EXTRA_STATUS,
     * plus EXTRA_FILENAME or EXTRA_PLAYLIST_ID when known.
     */
    public static final String sBroadcastPlaylistLoaded = sBroadcastPrefix + ".PLAYLIST_LOADED";
    public static final String sBroadcastPlaylistNotLoaded = sBroadcastPrefix + ".PLAYLIST_NOT_LOADED";
    public static final String sBroadcastPlaylistExpanded = sBroadcastPrefix + ".PLAYLIST_EXPANDED";
    public static final String sBroadcastPlaylistSaved = sBroadcastPrefix + ".PLAYLIST_SAVED";
    public static final String sBroadcastError = sBroadcastPrefix + ".ERROR";

    /**
     * Returns the last status setStatus committed, or UNKNOWN when none is stored; the text goes
     * back through valueOf, which throws if it names no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        SharedPreferences preferences;
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        preferences = context.getSharedPreferences(sPreferencesKey, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS"))
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as both loading and saving, so a caller polling either helper sees the
     * service busy during an expansion, which may end in a save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * currentPlaylist is static, so it outlives each service instance; successful loads and
     * expansions replace it, and expand and save read it.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
     * them on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status;
    /**
     * Each load or save replaces fileStore and each expansion replaces expander, so cancellation
     * reaches only the most recent job.
     */
    private volatile PlaylistStorage fileStore;
    private volatile PlaylistExpander expander;

    public Audio146426_PlaylistManager() {
        super("Audio146426_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the storage job is left alone, so a save in progress is not
        // flagged; otherwise a pending or running storage job is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null) {
                if (fileStore.isPending() || fileStore.isRunning()) {
                    fileStore.state = JobState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Caught here because IntentService queues intents and handles them serially, so
            // waiting for onHandleIntent would let the running job finish first. The intent still
            // goes to super and later reaches onHandleIntent, which ignores it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = JobState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles the following:
     * <p/>
     * ACTION_LOAD from the given file name.
     * ACTION_SAVE to the given file name.
     * ACTION_EXPAND using the given resource ids, parameters come from the current playlist.
     * ACTION_CANCEL is handled in onStartCommand.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Playlist playlist;
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                // A null or empty filename skips the load; the error broadcast then leaves out
                // EXTRA_FILENAME when it is null.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Checked after the load returns: the service flag, a cancelled storage job or
                    // a cancelled expander discards even a playlist that loaded.
                    if (!cancelled && (fileStore == null || !fileStore.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(sBroadcastPlaylistLoaded);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before sending so receivers that call getPlaylist in
                                // response already see the new playlist.
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // Null here means stale, not found, an I/O error, or a failed load
                            // that threw nothing. The
                            // status extra tells receivers which case it was.
                            Intent broadcast = new Intent();
                            broadcast.setAction(sBroadcastPlaylistNotLoaded);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        // Overwrites whatever loadPlaylist set, so receivers see CANCELLED_LOADING
                        // even for a stale or missing file.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                playlist = getPlaylist();
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    // A missing resource extra stays 0, which is no valid resource id, so
                    // getStringArray below throws Resources.NotFoundException rather than
                    // returning an empty array.
                    int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int artistsResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test: with filename null and the
                    // flag true, persistAfter is true and savePlaylist then reports ERROR_SAVING.
                    boolean persistAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, getPlaylist().getId());
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The replacement playlist keeps the current id and name and copies
                            // source, play order and repeat mode; only the tracks come from the
                            // four arrays.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResourceId);
                                String[] titles = resources.getStringArray(artistsResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                playlist = expander.
                                        setSource(playlist.getSource()).
                                        setPlayOrder(playlist.getPlayOrder()).
                                        setRepeatMode(playlist.getRepeatMode()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }

                    // Tested before success, so an expander cancelled from onStartCommand or
                    // onDestroy during build reports CANCELLED_EXPANDING even if build returned a
                    // playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(sBroadcastPlaylistExpanded);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(broadcast);
                            }
                            // Runs after the expanded broadcast and moves the status on from
                            // EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                            if (persistAfter) savePlaylist(playlist, filename);
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // Expansion needs a playlist already held from a prior load or setPlaylist;
                    // without one the error carries neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                playlist = getPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Should be handled in onStartCommand.
            }
        }
    }

    /**
     * Loads the playlist from the given file name, or returns null if it cannot be loaded
     * or is older than the given maximum age.
     *
     * @param filename the file name to load
     * @param maxAge   maximum age in milliseconds; zero or less accepts any age
     * @return Playlist
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        fileStore = new PlaylistStorage();
        if (fileStore != null) {
            try {
                // Taken before load, so the age is measured from the request rather than from the
                // end of a slow read.
                long mark = System.currentTimeMillis();
                fileStore.load(this, filename);
                // A cancelled load that throws nothing returns null and leaves status at
                // LOADING.
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    long age = mark - fileStore.timestamp;
                    // Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before mark,
                    // age exceeds maxAge, so the result is STALE with no playlist; a timestamp
                    // after mark gives a negative age and is also stale.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a fresh file becomes a Playlist; stale and failed loads return
                        // null.
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!fileStore.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException notfound) {
                // FileNotFoundException must be caught before its superclass IOException, or this
                // catch would be unreachable and fail to compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Set again because the expand path arrives with status EXPANDED; onDestroy spares the
            // new fileStore only while status is SAVING, while a cancel action still marks it.
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistStorage(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, filename);
                    // Reached only if save returns without throwing; an IOException goes straight
                    // to ERROR_SAVING and the error broadcast.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction(sBroadcastPlaylistSaved);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates both the field that broadcasts copy and the preference readStatus reads; commit
     * writes synchronously, so the status is readable as soon as this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences preferences =
                getSharedPreferences(sPreferencesKey, Context.MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the status now held in the field, so callers set the failure status first; a null
     * filename or id leaves that extra out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(sBroadcastError);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }

}
