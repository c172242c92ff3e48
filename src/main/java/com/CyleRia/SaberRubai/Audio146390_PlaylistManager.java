/*
 * Loads, expands and saves a single playlist in response to LOAD, EXPAND and SAVE intents. An
 * IntentService processes them in turn on its worker thread. A static field holds the working
 * playlist for the whole process: LOAD sets it, EXPAND reads and replaces it, and SAVE persists
 * it. Every step stores a PlaylistStatus both in a field and in a private preferences file, which
 * the static helpers read. Results leave as broadcasts. CANCEL is intercepted in onStartCommand,
 * so it can reach a job that is already running.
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

public class Audio146390_PlaylistManager extends IntentService {

    /**
     * Gives the playlist most recently set by LOAD, EXPAND or setCurrentPlaylist, or null before
     * any of them has run; EXPAND uses it as input.
     */
    static Playlist getCurrentPlaylist() {
        return Audio146390_PlaylistManager.currentPlaylist;
    }
    /**
     * Static, so it survives the service instance and is visible to all static callers in the
     * process.
     */
    private static Playlist currentPlaylist = null;

    /**
     * The storage job of the current load or save, kept here so onStartCommand and onDestroy can
     * cancel it from outside the worker thread.
     */
    private volatile PlaylistStorage playlistStore = null;
    /**
     * The expander of the running EXPAND, kept so a cancel from onStartCommand or onDestroy can
     * reach it.
     */
    private volatile PlaylistExpander playlistExpander = null;
    /**
     * Mirrors the last setStatus call; broadcastError reports it and onDestroy reads it to spare a
     * save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Raised by CANCEL and never lowered in this instance, so each later check in onHandleIntent
     * sees it.
     */
    private volatile boolean cancelled = false;

    /**
     * Returns the stored playlist only when it exists and is no older than maxAgeMillis; otherwise
     * returns null and records the reason in status. A cancelled load sets no status
     * here, so the caller's status stays in place.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // Time is captured before the load, so reading the file does not make the playlist
                // appear older.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // When the store reports cancellation, nothing is returned and no status is set;
                // the caller turns this into CANCELLED_LOADING.
                if (!playlistStore.isCancelled()) {
                    if (!playlistStore.hasFailed()) {
                        // Milliseconds since the data was stored, measured from when loading
                        // began; a future timestamp yields a negative value.
                        long storeAge = now - playlistStore.timestamp;
                        // Zero or a negative maxAgeMillis disables the check. Example: a limit of
                        // 86400000 against data stored 90000000 ms ago fails, giving STALE and
                        // null; a negative age fails too.
                        if (maxAgeMillis <= 0
                                || (storeAge >= 0 && storeAge <= maxAgeMillis)) {
                            result = playlistStore.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException f) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Gives the status setStatus last saved in the shared preferences file, without binding to the
     * service. It yields UNKNOWN if the key is absent; otherwise the saved name is converted back
     * to the enum.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context
                .getSharedPreferences(
                        "com.CyleRia.SaberRubai.Audio146390.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (settings != null) {
                final String statusKey = "STATUS";
                if (settings.contains(statusKey)) {
                    status = PlaylistStatus
                            .valueOf(
                                    settings.getString(
                                            statusKey,
                                            PlaylistStatus.UNKNOWN.name()
                                    )
                            );
                }

        }
        return status;
    }

    /**
     * Lets other code provide the playlist a later EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio146390_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Sets the field and saves the enum name with commit, which is synchronous, so readStatus sees
     * it as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = getSharedPreferences(
                "com.CyleRia.SaberRubai.Audio146390.PlaylistManager",
                Context.MODE_PRIVATE
        );
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                final String statusKey = "STATUS";
                editor.putString(statusKey, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts ERROR with the current status name, so each caller first sets the status that
     * explains the failure. Filename and playlist id are attached only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.CyleRia.SaberRubai.Audio146390.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
                "com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS",
                this.status.name()
        );
        if (filename != null) {
            intent.putExtra(
                    "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
                    filename
            );
        }
        if (playlistId != null) {
            intent.putExtra(
                    "com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId
            );
        }
        sendBroadcast(intent);
    }

    /**
     * True only if the persisted status is EXPANDING.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * A single read of the persisted status, matching LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * A single read of the persisted status, matching SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    public Audio146390_PlaylistManager() {
        // IntentService gives its worker thread this name.
        super("Audio146390_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Stops unfinished work when the service is destroyed. A storage job is left alone while
     * status is SAVING so a write in progress can finish; a load is cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && playlistStore != null) {
            if (playlistStore.isRunning() || playlistStore.isPending()) {
                // Cancelling a storage job means setting its state; loadPlaylist reads isCancelled
                // once load returns.
                playlistStore.state = JobState.CANCELLED;
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isRunning() ||
                    playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Called on one worker thread for each queued intent, in order. Every branch begins by setting
     * an in-progress status that readStatus can report during the work.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.SaberRubai.Audio146390.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                // With no extra, the limit is 86400000 ms, one day; zero or less means any age is
                // accepted.
                final long maxAge =
                        intent.getLongExtra(
                                "com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L
                        );
                // A missing or empty filename is an immediate ERROR_LOADING, with no storage
                // access.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist result = loadPlaylist(filename, maxAge);
                    // Checked ahead of result, so a load that completes just as CANCEL arrives is
                    // discarded rather than broadcast as loaded.
                    if (cancelled ||
                            (playlistStore != null && playlistStore.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())
                            ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (result == null) {
                        // The status extra tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CyleRia.SaberRubai.Audio146390.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    } else if (result != null){
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CyleRia.SaberRubai.Audio146390.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = result;
                        broadcastIntent.putExtra(
                                "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
                                filename
                        );
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("com.CyleRia.SaberRubai.Audio146390.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a playlist in currentPlaylist; if there is none, it reports
                // ERROR_EXPANDING with neither filename nor id.
                Playlist wild = getCurrentPlaylist();
                if (wild == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // Saved in a local so the outcome broadcasts after the build can carry the
                    // playlist id.
                    String wildId = wild.getId();
                    Playlist result = null;
                    // Absent extras leave the id at 0; each of the four must refer to a
                    // string-array resource for the build to run.
                    int filesResId = intent.getIntExtra(
                            "com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID",
                            0
                    );
                    int titlesResId = intent.getIntExtra(
                            "com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID",
                            0
                    );
                    int descriptionsResId = intent.getIntExtra(
                            "com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0
                    );
                    int trackTypesResId = intent.getIntExtra(
                            "com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0
                    );
                    String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                    // Requires the SAVE_AFTER_EXPANDING flag and a filename other than empty. A
                    // null filename still yields true here, because "".equals(null) is false, and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean callSave = (
                            !"".equals(filename) &&
                            intent.getBooleanExtra(
                                    "com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false
                            )
                    );
                    // If CANCEL has already arrived, no expander is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, wild.getId());
                    } else if (wild != null) {
                        Resources resources =
                                getResources();
                        if (resources != null) {
                            // Each request gets a fresh expander in the field so a cancel targets
                            // this build.
                            playlistExpander = new PlaylistExpander(
                                    wild.getId(),
                                    wild.getName()
                            );
                            if (playlistExpander != null) {
                                String[] files =
                                        resources.getStringArray(
                                                filesResId
                                        );
                                String[] titles =
                                        resources.getStringArray(
                                                titlesResId
                                        );
                                String[] descriptions =
                                        resources.getStringArray(
                                                descriptionsResId
                                        );
                                String[] trackTypes =
                                        resources.getStringArray(
                                                trackTypesResId
                                        );
                                // The current playlist's source, play order and repeat mode carry
                                // over, and the four arrays add the tracks; whatever build returns
                                // is the expanded playlist.
                                result = playlistExpander
                                        .setSource(wild.getSource())
                                        .setPlayOrder(wild.getPlayOrder())
                                        .setRepeatMode(wild.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel inside the expander comes first. A null result becomes
                    // ERROR_EXPANDING only when the service flag is clear, since the flagged case
                    // was already broadcast as CANCELLED_EXPANDING.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, wildId);
                    } else if (result == null && !cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, wildId);
                    } else if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (result != null ) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.SaberRubai.Audio146390.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces currentPlaylist, so a later SAVE or EXPAND sees the
                            // expanded playlist.
                            currentPlaylist = result;
                            broadcastIntent.putExtra(
                                    "com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID",
                                    result.getId()
                            );
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs inside this same intent: status moves from EXPANDED to
                        // SAVING and then SAVED or ERROR_SAVING, and its broadcast comes after
                        // PLAYLIST_EXPANDED.
                        if (callSave) {
                            savePlaylist(result, filename);
                        }
                    }
                }
            } else if ("com.CyleRia.SaberRubai.Audio146390.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename =
                        intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                // Uses whatever currentPlaylist holds when this intent is processed, which may
                // differ from when it was sent.
                Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);
            } else if ("com.CyleRia.SaberRubai.Audio146390.PlaylistManager.action.CANCEL".equals(action)) {
                /*
                 * nothing to do when the onStartCommand receives this
                 * intent.  See the comment in that method.
                 */
            }
        }
    }

    /**
     * Persists the playlist through a new storage job and broadcasts the result. A null playlist
     * or a null or empty filename gives ERROR_SAVING before any job is created.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null ||
                filename == null ||
                "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Held in the field with status SAVING, which onDestroy uses to keep this job alive.
            playlistStore = new PlaylistStorage(playlist);
            if (playlistStore == null) {
                return;
            } else {
                try {
                    playlistStore.save(
                            this,
                            filename
                    );
                    // Only reached if save completes without an IOException.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.CyleRia.SaberRubai.Audio146390.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(
                            "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
                            filename
                    );
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.SaberRubai.Audio146390.PlaylistManager.action.CANCEL".equals(action)) {
                /*
                 * This action cannot be handled from onHandleIntent because
                 * onHandleIntent processes actions one at a time and
                 * therefore we cannot interrupt to cancel a load, expand
                 * or save action.
                 */
                cancelled = true;
                // Cancels the held storage job whether it loads or saves; no SAVING check applies
                // here.
                if (playlistStore != null) {
                    playlistStore.state = JobState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf triggers onDestroy, which then cancels any job still running or
                // pending.
                stopSelf();
            }
        }
        // The superclass still queues CANCEL, and onHandleIntent passes over it.
        return super.onStartCommand(intent, flags, startId);
    }
}
