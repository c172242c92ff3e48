/*
 * Runs LOAD, EXPAND and SAVE requests in sequence on the IntentService worker thread, and
 * announces each result with a broadcast named by a BROADCAST_ constant. Loading goes through
 * PlaylistStorage with a freshness limit. Expanding feeds the shared playlist and four resource
 * string arrays into PlaylistExpander and may chain into savePlaylist. The playlist in use lives
 * in a static field that getPlaylist and setPlaylist expose to other code. Each status is written
 * by setStatus both to a field and to private SharedPreferences, which is where the static status
 * helpers read it. A CANCEL request is handled in onStartCommand, where it sets the cancelled flag
 * and cancels the active storage job and expander.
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
public class Audio146386_PlaylistManager extends IntentService {

    // Actions this IntentService can perform.
    public static final String ACTION_LOAD = "com.CyleRia.SaberRubai.Audio146386.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.CyleRia.SaberRubai.Audio146386.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.CyleRia.SaberRubai.Audio146386.PlaylistManager.action.SAVE";
    /**
     * Handled in onStartCommand rather than queued work, so a CANCEL takes effect while an earlier
     * LOAD or EXPAND is still on the worker thread.
     */
    public static final String ACTION_CANCEL = "com.CyleRia.SaberRubai.Audio146386.PlaylistManager.action.CANCEL";

    // Broadcast action Strings for the Intents broadcasted.
    public static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.SaberRubai.Audio146386.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.SaberRubai.Audio146386.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.SaberRubai.Audio146386.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.SaberRubai.Audio146386.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Sent after any failed or cancelled request, with EXTRA_STATUS holding the status set just
     * before it.
     */
    public static final String BROADCAST_ERROR = "com.CyleRia.SaberRubai.Audio146386.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILENAME = "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME";
    /**
     * Zero or a negative value disables the age limit in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * The four *_RES_ID extras name string-array resources that addTracks receives together, in
     * the order files, titles, descriptions, types.
     */
    public static final String EXTRA_FILES_RES_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Static, so it survives this service instance and is read by getPlaylist anywhere in the
     * process.
     */
    private static Playlist currentPlaylist;
    /**
     * The main thread writes these in onStartCommand and onDestroy while the worker reads them in
     * onHandleIntent, and volatile keeps those writes visible across threads.
     */
    private volatile PlaylistStorage playlistFile;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistExpander expander;
    /**
     * Never reset once set, so every later LOAD or EXPAND this instance handles is reported as
     * cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Returns the Playlist object, containing the details of the most
     * recently loaded or expanded Playlist.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * A method to load a Playlist, if there is one saved to a file.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Only a fresh load returns a playlist; in every other outcome the method returns null,
        // with a status that names the reason, except on cancellation, which leaves LOADING in
        // place.
        Playlist playlist = null;
        playlistFile = new PlaylistStorage();
        if (playlistFile != null) {
            try {
                // Measured before the read, so slow file access does not add to the file's age.
                long loadStart = System.currentTimeMillis(), timeDiff;

                // Load the Playlist file
                playlistFile.load(this, filename);

                // A cancelled load is left unreported here, and onHandleIntent turns it into
                // CANCELLED_LOADING.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    timeDiff = loadStart - playlistFile.timestamp;
                    // For a one-day limit of 86400000, a file written 100000000 ms before
                    // loadStart gives timeDiff 100000000, which is over the limit, so the result
                    // is STALE; a timestamp in the future makes timeDiff negative, which is also
                    // STALE.
                    if (maxAgeMillis > 0 && (
                            timeDiff < 0 || timeDiff > maxAgeMillis
                    )) {
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Success in loading an up-to-date Playlist from a file.
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!playlistFile.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // This catch must precede the IOException one, its superclass, or a missing file
                // would be reported as ERROR_LOADING instead of NOT_FOUND.
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ie) {
                ie.printStackTrace();
                playlist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns, if available, the current status of the PlaylistManager,
     * for the given Context.
     */
    static PlaylistStatus getStatus(ContextWrapper ctxtWrap) {
        // UNKNOWN is the answer until setStatus has first written to this preference file.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = ctxtWrap.getSharedPreferences(
                "com.CyleRia.SaberRubai.Audio146386.PlaylistManager", MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            // Only names produced by status.name() are stored, so valueOf finds a matching
            // constant.
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Replaces the current Playlist.
     */
    static void setPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * Shared by ACTION_SAVE and the save after expansion; a null playlist or a null or empty
     * filename stops here with ERROR_SAVING.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (
                pl == null || filename == null || "".equals(filename)
        ) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // onDestroy reads this SAVING status and then does not cancel the storage job mid-write.
        setStatus(PlaylistStatus.SAVING);
        // Save the Playlist to the given file
        playlistFile = new PlaylistStorage(pl);
        if (playlistFile == null) {
            return;
        }
        try {
            playlistFile.save(this, filename);
            // The status is updated before the broadcast, so receivers querying getStatus see
            // SAVED.
            setStatus(PlaylistStatus.SAVED);
            Intent saveIntent = new Intent();
            saveIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
            saveIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(saveIntent);
        } catch (IOException ie) {
            ie.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit() completes the write before returning, so the persisted status is current by the
     * time any later broadcast goes out.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings =
                getSharedPreferences("com.CyleRia.SaberRubai.Audio146386.PlaylistManager", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor settingsEditor = settings.edit();
            if (settingsEditor != null) {
                settingsEditor.putString("STATUS", status.name());
                settingsEditor.commit();
            }
        }
    }

    /**
     * The status comes from the field, so it must be set first; null filename or id values are
     * omitted from the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    static boolean isExpanding(ContextWrapper ctxWrp) {
        return getStatus(ctxWrp) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper ctxWrp) {
        PlaylistStatus status = getStatus(ctxWrp);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper ctxWrp) {
        PlaylistStatus status = getStatus(ctxWrp);
        // Also true while EXPANDING, because an expansion may finish with a save when
        // EXTRA_SAVE_AFTER_EXPANDING is set.
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    public Audio146386_PlaylistManager() {
        // The name is passed to IntentService for its worker thread.
        super(Audio146386_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Pending or running loads are marked cancelled unless a save is in progress, which is
        // allowed to complete.
        if (status != PlaylistStatus.SAVING && playlistFile != null
                && (playlistFile.isPending() || playlistFile.isRunning())
                ) {
            playlistFile.state = JobState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread for one queued intent at a time; each branch sets a status on
     * entry and finishes with a broadcast of its result.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOAD. Send an intent with the filename.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age: one day
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist pl = null;
                if (filename != null && !"".equals(filename)) {
                    pl = loadPlaylist(filename, maxAgeMillis);
                    // Any one of the flag, a cancelled storage job or a cancelled expander makes
                    // the request CANCELLED_LOADING, even when a playlist was read.
                    if (
                            !cancelled
                            && (playlistFile == null || !playlistFile.isCancelled())
                            && (expander == null || !expander.isCancelled())
                    ) {
                        if (pl == null) {
                            // Broadcast that no Playlist was loaded.
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries whichever status loadPlaylist left: STALE, NOT_FOUND,
                            // or ERROR_LOADING.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(notLoadedIntent);
                        } else {
                            // Successful loading ! Broadcast an Intent stating so!
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful load replaces the shared playlist; stale or failed
                            // loads keep the old one.
                            currentPlaylist = pl; // Save Playlist as class variable.
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadedIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // An empty or absent filename is rejected without touching storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND. Save the expanded Playlist, if requested!
                setStatus(PlaylistStatus.EXPANDING);
                // The playlist to expand is the shared one, so it must be set by a prior LOAD or
                // setPlaylist.
                Playlist pl = currentPlaylist;
                String playlistId = null, filename;
                if (pl != null) {
                    playlistId = pl.getId();
                    // Absent extras default to 0, not a valid resource id, so getStringArray below
                    // throws Resources.NotFoundException unless all four are supplied.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only "" makes this false; a null filename passes and savePlaylist later
                    // rejects it with ERROR_SAVING.
                    final boolean saveAfterExp = (
                            !"".equals(filename)
                                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, Boolean.FALSE)
                    );
                    Playlist expPl = null;
                    if (cancelled) {
                        // Abort expansion: we will NOT save the expanded file!
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.getId());
                        // Returning here skips the outcome checks below, which would otherwise
                        // reach ERROR_EXPANDING because expPl is still null.
                        return;
                    } else if (pl != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(pl.getId(), pl.getName());
                            if (expander != null) {
                                // All four arrays are loaded before building, and the expander
                                // also receives the source, play order and repeat mode of the
                                // shared playlist.
                                String[] allFiles = resources.getStringArray(filesResId);
                                String[] allTitles = resources.getStringArray(titlesResId);
                                String[] allDescrs = resources.getStringArray(descrResId);
                                String[] allTypes = resources.getStringArray(typesResId);
                                // Build the new Playlist, expanded to the complete list of Tracks.
                                expPl = expander.setSource(pl.getSource())
                                        .setPlayOrder(pl.getPlayOrder())
                                        .setRepeatMode(pl.getRepeatMode())
                                        .addTracks(allFiles, allTitles, allDescrs, allTypes)
                                        .build();
                            }
                        }
                    }
                    // A CANCEL during build is caught here first, so a playlist built after it is
                    // dropped and the shared playlist stays as it was.
                    if (expander != null && expander.isCancelled()) {
                        // Cancellation of the playlist expansion process
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expPl != null) {
                        // The shared playlist is replaced before any save, so getPlaylist returns
                        // the expanded one even when the save fails.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expPl != null) {
                            // Broadcast the successful expansion.
                            Intent expIntent = new Intent();
                            expIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Change the class-level Playlist variable.
                            currentPlaylist = expPl;
                            expIntent.putExtra(EXTRA_PLAYLIST_ID, expPl.getId());
                            sendBroadcast(expIntent);
                        }
                        // Saving on the same thread moves the status from EXPANDED through SAVING
                        // to SAVED or ERROR_SAVING, each end with its own broadcast.
                        if (saveAfterExp) {
                            savePlaylist(expPl, filename);
                        }
                    } else {
                        // Reached when getResources returned null or build gave no playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No shared playlist exists, so the error has no filename or id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist resets SAVING itself, or reports ERROR_SAVING if the playlist or
                // filename is missing.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if(ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Called on the main thread for each start request before super queues it, which lets CANCEL
     * act on work already running on the worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Cancel the Playlist loading or expanding process.
                cancelled = true;
                // Neither job exists until a load or expansion has started in this instance, hence
                // the null checks.
                if (playlistFile != null) {
                    playlistFile.state = JobState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() requests shutdown, and onDestroy then cancels any job still pending
                // or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
