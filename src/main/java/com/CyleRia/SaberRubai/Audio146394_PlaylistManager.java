/*
 * Carries out LOAD, EXPAND and SAVE requests in turn on an IntentService worker thread and reports
 * each result by broadcast. LOAD decides whether a stored playlist is fresh enough, EXPAND builds
 * a new playlist from the current one plus string-array resources, and SAVE writes the current
 * playlist to a file. Status is kept both in a volatile field and in a private preferences file,
 * so the static status checks work from any context. A static field carries the current playlist
 * between requests. CANCEL is handled on the main thread in onStartCommand, which flags the
 * instance and cancels whatever storage or expander job it holds.
 */
package com.CyleRia.SaberRubai;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.IOException;

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

public class Audio146394_PlaylistManager extends IntentService {

    /**
     * Preferences file holding this manager's "STATUS" entry; setStatus and readStatus must both
     * open this same name.
     */
    private static final String SETTINGS_ID =
            "com.CyleRia.SaberRubai.Audio146394.PlaylistManager";


    /**
     * Status of the current job on this instance, copied into error and not-loaded broadcasts and
     * checked by onDestroy. It is volatile because main-thread callbacks read what the worker
     * thread writes.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it stays set across requests and instances while the process lives; LOAD and
     * EXPAND replace it, EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;


    /**
     * The storage and expander fields hold the latest job the worker created, so onStartCommand
     * and onDestroy can cancel it from the main thread; this class never clears them.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistExpander expander;


    /**
     * Raised only by a CANCEL in onStartCommand and never lowered here, so every later LOAD or
     * EXPAND on this instance is reported as cancelled.
     */
    private volatile boolean cancelled = false;


    /**
     * Null until a load, an expansion or setCurrentPlaylist stores a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return Audio146394_PlaylistManager.currentPlaylist;
    }


    /**
     * Returns the stored playlist only when it is fresh, and null when it is stale, missing or
     * unreadable, or when the storage job was cancelled or failed. A cancelled job sets
     * no status, so LOADING remains.
     */
    private Playlist loadPlaylist(final String i_filename,
                                  final long i_nMaxPlaylistAgeMillisecs) {

        Playlist playlist = null;

        // The new job goes into the field before load starts, so a CANCEL arriving mid-load marks
        // this job.
        storage = new PlaylistStorage();

        if (storage != null) {

            try {

                // Taken before load, so time spent reading does not count toward the age.
                long nCurrentDate = System.currentTimeMillis();

                storage.load(this, i_filename);

                if (storage.isCancelled() == false &&
                        storage.hasFailed() == false) {
                    // Under the default one-day limit (86,400,000 ms), a timestamp 3,600,000 ms
                    // old is FRESH and one 90,000,000 ms old is STALE; a future timestamp makes
                    // the age negative, which is also STALE.
                    long nEllapsedMillisecs =
                            nCurrentDate - storage.timestamp;

                    // A non-positive maximum age means the stored playlist never goes stale.
                    if (i_nMaxPlaylistAgeMillisecs <= 0 ||
                            (nEllapsedMillisecs >= 0 &&
                                    nEllapsedMillisecs <=
                                            i_nMaxPlaylistAgeMillisecs)) {

                        // Only the fresh path calls getPlaylist, so a stale playlist comes back as
                        // null.
                        playlist = storage.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (storage.isCancelled() == false) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (java.io.FileNotFoundException fnfe) {
                // FileNotFoundException extends IOException, so this catch must precede the
                // general one or Java rejects it as already covered.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();

                // Other I/O errors are printed to standard error and end as ERROR_LOADING with a
                // null result.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }


    /**
     * Reads the preferences, not an instance, so any component with a ContextWrapper can ask even
     * when no service instance exists.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings =
                context.getSharedPreferences(
                        Audio146394_PlaylistManager.SETTINGS_ID, 0);

        // With no entry written yet, the result stays UNKNOWN.
        if (settings != null && settings.contains("STATUS")) {
            String statusName =
                    settings.getString(
                            "STATUS", PlaylistStatus.UNKNOWN.name());

            // valueOf throws IllegalArgumentException if the stored text matches no PlaylistStatus
            // constant; the exception is not caught here.
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /**
     * Setting null makes a later SAVE end in ERROR_SAVING and a later EXPAND in ERROR_EXPANDING.
     */
    static void setCurrentPlaylist(
            final Playlist i_currentPlaylist) {

        Audio146394_PlaylistManager.currentPlaylist = i_currentPlaylist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException ends in ERROR_SAVING plus an
     * error broadcast; success sends PLAYLIST_SAVED carrying the filename.
     */
    private void savePlaylist(final Playlist i_playlist,
                              final String i_filename) {

        // "".equals(null) is false, so without the null test first a null name would pass the
        // emptiness test.
        if (i_playlist != null && i_filename != null &&
                !"".equals(i_filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Pointing the field at the save job lets a CANCEL from onStartCommand mark it, while
            // onDestroy leaves the storage job alone during SAVING.
            storage = new PlaylistStorage(i_playlist);

            if (storage != null) {

                try {
                    storage.save(this, i_filename);

                    // SAVED is stored before PLAYLIST_SAVED is sent.
                    setStatus(PlaylistStatus.SAVED);

                    Intent intent =
                            new Intent();

                    intent.setAction(
                            "com.CyleRia.SaberRubai." +
                                    "Audio146394.PlaylistManager." +
                                    "broadcast.PLAYLIST_SAVED");

                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    intent.putExtra(
                            "com.CyleRia.SaberRubai." +
                                    "PlaylistManager.extra.FILENAME",
                            i_filename);

                    sendBroadcast(intent);

                    // Returning here skips the ERROR_SAVING code that follows.
                    return;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        // Reached for rejected input and after a caught IOException; the status must be set first
        // because broadcastError copies the status field into its STATUS extra.
        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(i_filename, null);
    }

    private void setStatus(final PlaylistStatus i_status) {
        // The field serves this instance and the preferences serve the static readers, so both are
        // updated on every call.
        status = i_status;

        SharedPreferences settings =
                getSharedPreferences(
                        Audio146394_PlaylistManager.SETTINGS_ID, 0);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString("STATUS", status.name());

                // commit stores the value on the calling thread before returning, so the status is
                // saved before any broadcast that follows.
                editor.commit();
            }
        }
    }


    /**
     * FILENAME and PLAYLIST_ID are included only when non-null, so receivers cannot rely on either
     * being present.
     */
    private void broadcastError(final String i_filename,
                                final String i_playlistId) {

        Intent intent =
                new Intent();

        intent.setAction(
                "com.CyleRia.SaberRubai." +
                        "Audio146394.PlaylistManager." +
                        "broadcast.ERROR");

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.CyleRia.SaberRubai." +
                        "PlaylistManager.extra.STATUS",
                status.name());

        if (i_filename != null) {
            intent.putExtra(
                    "com.CyleRia.SaberRubai." +
                            "PlaylistManager.extra.FILENAME",
                    i_filename);
        }

        if (i_playlistId != null) {
            intent.putExtra(
                    "com.CyleRia.SaberRubai." +
                            "PlaylistManager.extra.PLAYLIST_ID",
                    i_playlistId);
        }

        sendBroadcast(intent);
    }


    /**
     * Like isLoading and isSaving, it reads the preferences file and so reflects the last status
     * written by any instance of this class.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }


    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status =
                readStatus(context);

        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }


    /**
     * EXPANDING also counts as saving, so during an expansion this and isLoading both return true.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status =
                readStatus(context);

        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Creates the service with the name of its worker thread.
     */

    public Audio146394_PlaylistManager() {
        super("Audio146394_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {

        // During SAVING the storage job is not marked cancelled on teardown; a pending or running
        // expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null &&
                    (storage.isPending() || storage.isRunning())) {
                storage.state = JobState.CANCELLED;
            }
        }

        if (expander != null && 
                (expander.isPending() || 
                expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            if (("com.CyleRia.SaberRubai." +
                    "Audio146394.PlaylistManager.action.LOAD").equals(action)) {
                // Stored before the filename check, so a request without a filename reads as
                // loading until ERROR_LOADING replaces it.
                setStatus(PlaylistStatus.LOADING);

                final String fileName =
                        intent.getStringExtra(
                                "com.CyleRia.SaberRubai." +
                                        "PlaylistManager.extra.FILENAME");

                // Zero or a negative value accepts a playlist of any age.
                final long maxPlaylistAgeMillisecs =
                        intent.getLongExtra(
                                "com.CyleRia.SaberRubai." +
                                        "PlaylistManager.extra." +
                                        "MAX_AGE_MILLISECS",
                                DateUtils.DAY_IN_MILLIS);

                if (fileName != null && !"".equals(fileName)) {
                    final Playlist playlist =
                            loadPlaylist(fileName, maxPlaylistAgeMillisecs);

                    // Any sign of cancellation beats a loaded result: the CANCEL flag, a cancelled
                    // storage job, or a cancelled expander left from an earlier EXPAND all lead to
                    // CANCELLED_LOADING.
                    if (cancelled || (storage != null &&
                            storage.isCancelled()) ||
                            (expander != null &&
                                    expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent =
                                    new Intent();

                            broadcastIntent.setAction(
                                    "com.CyleRia.SaberRubai." +
                                            "Audio146394.PlaylistManager." +
                                            "broadcast.PLAYLIST_LOADED");

                            broadcastIntent.addCategory(
                                    Intent.CATEGORY_DEFAULT);

                            // Replaced before sending, so a receiver calling getCurrentPlaylist
                            // finds the newly loaded playlist.
                            Audio146394_PlaylistManager.currentPlaylist =
                                    playlist;

                            broadcastIntent.putExtra(
                                    "com.CyleRia.SaberRubai." +
                                            "PlaylistManager.extra.FILENAME",
                                    fileName);

                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The STATUS extra holds whatever loadPlaylist left: STALE, NOT_FOUND,
                        // or ERROR_LOADING.
                        Intent broadcastIntent =
                                new Intent();

                        broadcastIntent.setAction(
                                "com.CyleRia.SaberRubai." +
                                        "Audio146394.PlaylistManager." +
                                        "broadcast.PLAYLIST_NOT_LOADED");

                        broadcastIntent.addCategory(
                                Intent.CATEGORY_DEFAULT);

                        broadcastIntent.putExtra(
                                "com.CyleRia.SaberRubai." +
                                        "PlaylistManager.extra.STATUS",
                                status.name());

                        broadcastIntent.putExtra(
                                "com.CyleRia.SaberRubai." +
                                        "PlaylistManager.extra.FILENAME",
                                fileName);

                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // A null name yields an error broadcast without a FILENAME extra, while an
                    // empty name is still included.
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(fileName, null);
                }
            } else if (("com.CyleRia.SaberRubai." +
                    "Audio146394.PlaylistManager.action.EXPAND").
                            equals(action)) {
                // While EXPANDING is stored, isLoading, isSaving and isExpanding all return true.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist =
                        Audio146394_PlaylistManager.currentPlaylist;

                if (playlist != null) {
                    // Saved before expansion so the error broadcasts below can name the playlist
                    // being expanded.
                    String playlistId = playlist.getId();

                    // The resource ids fall back to 0, which names no resource, so a missing extra
                    // makes getStringArray throw Resources.NotFoundException, which this method
                    // does not catch.
                    int filesId =
                            intent.getIntExtra(
                                    "com.CyleRia.SaberRubai." +
                                            "PlaylistManager.extra.FILES_RES_ID",
                                    0);

                    int titlesId =
                            intent.getIntExtra(
                                    "com.CyleRia.SaberRubai." +
                                            "PlaylistManager.extra.TITLES_RES_ID",
                                    0);

                    int descriptionsId =
                            intent.getIntExtra(
                                    "com.CyleRia.SaberRubai." +
                                            "PlaylistManager.extra." +
                                            "DESCRIPTIONS_RES_ID",
                                    0);

                    int trackTypesId =
                            intent.getIntExtra(
                                    "com.CyleRia.SaberRubai." +
                                            "PlaylistManager.extra." +
                                            "TRACK_TYPES_RES_ID",
                                    0);

                    String fileName =
                            intent.getStringExtra(
                                    "com.CyleRia.SaberRubai." +
                                            "PlaylistManager.extra.FILENAME");

                    // With the flag set and no FILENAME extra, "".equals(null) is false, so
                    // savePlaylist is still called and ends in ERROR_SAVING.
                    boolean saveAfterExpanding =
                            (!"".equals(fileName) &&
                                    intent.getBooleanExtra(
                                            "com.CyleRia.SaberRubai." +
                                                    "PlaylistManager.extra." +
                                                    "SAVE_AFTER_EXPANDING",
                                            false));

                    // A CANCEL that arrived before this point ends the request with
                    // CANCELLED_EXPANDING and leaves playlist null.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlist.getId());

                        playlist = null;
                    } else if (playlist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // The expander begins with the current id and name and carries over
                            // the source, play order and repeat mode before addTracks
                            // receives the resource arrays.
                            expander =
                                    new PlaylistExpander(playlist.getId(),
                                            playlist.getName());

                            if (expander != null) {
                                String[] fileNames =
                                        resources.getStringArray(filesId);

                                String[] titles =
                                        resources.getStringArray(titlesId);

                                String[] descriptions =
                                        resources.getStringArray(descriptionsId);

                                String[] trackTypes =
                                        resources.getStringArray(trackTypesId);

                                // currentPlaylist keeps the old playlist until the EXPANDED branch
                                // replaces it, so a failed or cancelled expansion leaves it
                                // unchanged.
                                playlist =
                                        expander.setSource(playlist.getSource()).
                                                setPlayOrder(playlist.getPlayOrder()).
                                                setRepeatMode(playlist.getRepeatMode()).
                                                addTracks(fileNames, titles, descriptions,
                                                        trackTypes).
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

                    // Only the expander is tested here, not the status, so when the cancelled
                    // branch above has already broadcast and the expander field holds a cancelled
                    // job, even one kept from an earlier EXPAND, another CANCELLED_EXPANDING error
                    // broadcast follows.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent broadcastIntent =
                                    new Intent();

                            broadcastIntent.setAction(
                                    "com.CyleRia.SaberRubai." +
                                            "Audio146394.PlaylistManager." +
                                            "broadcast.PLAYLIST_EXPANDED");

                            broadcastIntent.addCategory(
                                    Intent.CATEGORY_DEFAULT);

                            Audio146394_PlaylistManager.currentPlaylist =
                                    playlist;

                            broadcastIntent.putExtra(
                                    "com.CyleRia.SaberRubai." +
                                            "PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());

                            sendBroadcast(broadcastIntent);
                        }

                        // The save starts only after PLAYLIST_EXPANDED is sent, and its SAVED or
                        // ERROR_SAVING then replaces EXPANDED as the stored status.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, fileName);
                        }
                    } else if (!cancelled) {
                        // Runs when no playlist came out and no CANCEL was flagged, for example
                        // when getResources returned null, so a flagged cancellation keeps its
                        // CANCELLED_EXPANDING status.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            } else if (("com.CyleRia.SaberRubai." +
                    "Audio146394.PlaylistManager.action.SAVE").
                            equals(action)) {
                // savePlaylist stores SAVING again only for valid input, so a missing playlist or
                // filename goes from SAVING straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(Audio146394_PlaylistManager.currentPlaylist,
                        intent.getStringExtra(
                                "com.CyleRia.SaberRubai." +
                                        "PlaylistManager.extra.FILENAME"));
            } else if (("com.CyleRia.SaberRubai." +
                    "Audio146394.PlaylistManager.action.CANCEL").
                            equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Process new intents sent to startService(Intent), if non-null.
     *
     * @param intent An Intent describing the service job.
     * @param flags Additional data about this start request.
     *
     * @param startId A unique integer representing this specific request to
     * start. Use with stopSelfResult(int).
     *
     * @return The return value indicates what semantics the system should use
     * for the service's current started state. It may be one of the constants
     * associated with the START_CONTINUATION_MASK bits.
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();

            if (("com.CyleRia.SaberRubai." +
                    "Audio146394.PlaylistManager.action.CANCEL").
                            equals(action)) {
                // Runs on the main thread for each startService call before the intent is queued,
                // so a CANCEL reaches a job the worker is still running.
                cancelled = true;

                if (storage != null) {
                    // Marked cancelled even during a save, which onDestroy does not do.
                    storage.state = JobState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // With no start id, stopSelf requests a stop without waiting for the other queued
                // intents, which leads to onDestroy.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued by the superclass, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
