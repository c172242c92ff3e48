/*
 * Runs playlist loading, expanding and saving for requests sent as Intents, processing them in
 * turn on the IntentService worker thread and announcing every result with a broadcast. The static
 * currentPlaylist carries data between requests: LOAD and EXPAND fill it on success, EXPAND reads
 * it as its base and SAVE writes it out, so it must be filled before EXPAND or SAVE. setStatus
 * records each state in a field and in a SharedPreferences file, which the static query methods
 * read without needing a service instance. CANCEL is handled on the main thread in onStartCommand,
 * which raises a flag and cancels whichever storage or expander job is active.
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

public class Audio146421_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives a single request and is shared by every instance; getCurrentPlaylist
     * and setCurrentPlaylist give callers direct access.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread updates it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only onStartCommand sets this, to true, and nothing resets it, so once it is set this
     * instance reports every later LOAD or EXPAND as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStorage storage;
    /**
     * The most recent expander, kept so that CANCEL and onDestroy can stop its build from the main
     * thread.
     */
    private volatile PlaylistExpander expander;

    public Audio146421_PlaylistManager() {
        super("Audio146421_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus _status = getStatus(context);
        // EXPANDING also counts as loading, and isSaving counts it as saving, because an expand
        // can finish with a save.
        return _status == PlaylistStatus.LOADING || _status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus _status = getStatus(context);
        return _status == PlaylistStatus.SAVING || _status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns a playlist only when it is fresh. Otherwise the result is null, with status STALE,
     * NOT_FOUND or ERROR_LOADING, or LOADING left unchanged when storage was cancelled.
     */
    private Playlist loadPlaylist(String playlistId, @SuppressWarnings("SameParameterValue") long maxAgeMillisecs) {
        long time, age;
        Playlist playlist = null;
        try {
            storage = new PlaylistStorage();
            if (storage != null) {
                // The time is taken before load runs, so a slow read does not make the data look
                // older.
                time = System.currentTimeMillis();
                storage.load(this, playlistId);
                if (!storage.isCancelled()) {
                    if (!storage.hasFailed()) {
                        // Worked example with the one-day default of 86,400,000 ms: a timestamp
                        // three hours old gives an age of 10,800,000 and loads as FRESH, while one
                        // two days old gives 172,800,000 and is STALE. A future timestamp makes
                        // the age negative and also gives STALE. A limit of 0 or below loads
                        // regardless of age.
                        age = time - storage.timestamp;
                        if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                            playlist = storage.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        } else {
                            // stale
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    static PlaylistStatus getStatus(ContextWrapper context) {
        // Stays UNKNOWN when no request has stored a status yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        String statusKey = "STATUS";
        // This file name must match the one setStatus writes to.
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.CyleRia.SaberRubai.Audio146421.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(statusKey)) {
                String statusName = sharedPreferences.getString(statusKey, PlaylistStatus.UNKNOWN.name());
                // The stored string is parsed back with valueOf, so it has to match a current
                // constant name.
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String playlistId) {
        // A missing playlist or a null or empty id fails with ERROR_SAVING and no storage is
        // created.
        if (playlist == null || playlistId == null || "".equals(playlistId)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistId, null);
            return;
        }
        // Set here as well because the EXPAND branch calls this method directly; while the status
        // is SAVING, onDestroy leaves the storage job running.
        setStatus(PlaylistStatus.SAVING);
        // Storing the job in the field lets a CANCEL or onDestroy reach this save.
        storage = new PlaylistStorage(playlist);
        if (storage == null) {
            return;
        }
        try {
            storage.save(this, playlistId);
            setStatus(PlaylistStatus.SAVED);

            Intent result = new Intent();
            result.setAction("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.broadcast.PLAYLIST_SAVED");
            result.addCategory(Intent.CATEGORY_DEFAULT);
            result.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", playlistId);
            sendBroadcast(result);

        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistId, null);
        }
    }

    /**
     * The field is updated before the preferences; commit writes synchronously, so static readers
     * see the new status as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        String statusKey = "STATUS";
        SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.SaberRubai.Audio146421.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(statusKey, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from the status field, so setStatus must be called before this.
     * Null arguments are left out, and playlistName is sent under the PLAYLIST_ID key.
     */
    private void broadcastError(String playlistId, String playlistName) {
        Intent result = new Intent();
        result.setAction("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.broadcast.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
        if (playlistId != null) {
            result.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", playlistId);
        }
        if (playlistName != null) {
            result.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playlistName);
        }
        sendBroadcast(result);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running save is not cancelled: storage is marked cancelled only outside SAVING and
        // only if its job is pending or running, while the expander is cancelled in either case.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null) {
                if (storage.isPending() || storage.isRunning()) {
                    storage.state = JobState.CANCELLED;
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
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Called on the worker thread for each queued intent in turn; an action that matches
            // no branch is ignored.
            final String action = intent.getAction();
            if ("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored at once, before the filename is validated.
                setStatus(PlaylistStatus.LOADING);
                final String playlistId = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                // One day, 24 × 60 × 60 × 1000 = 86,400,000 ms, when the extra is absent.
                final long maxAgeMillisecs = intent.getLongExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) 24 * 60 * 60 * 1000);
                if (playlistId == null || "".equals(playlistId)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistId, null);
                } else {
                    Playlist playlist = loadPlaylist(playlistId, maxAgeMillisecs);
                    // All three must be uncancelled: the instance flag, this load's storage and
                    // any expander from an earlier EXPAND in the same instance. If a CANCEL
                    // arrives after a fresh load, the playlist is dropped and CANCELLED_LOADING is
                    // reported.
                    if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent result = new Intent();
                                result.setAction("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                result.addCategory(Intent.CATEGORY_DEFAULT);
                                // A fresh playlist becomes currentPlaylist; receivers only get the
                                // filename and must read the playlist through getCurrentPlaylist.
                                currentPlaylist = playlist;
                                result.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", playlistId);
                                sendBroadcast(result);
                            }
                        } else {
                            // The STATUS extra tells receivers the reason nothing was loaded, such
                            // as STALE, NOT_FOUND or ERROR_LOADING.
                            Intent result = new Intent();
                            result.setAction("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            result.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
                            result.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", playlistId);
                            sendBroadcast(result);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistId, null);
                    }
                }
            } else if ("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Taken once into a local, so the whole build uses the same base even if the
                // static field changes meanwhile.
                final Playlist basePlaylist = currentPlaylist;
                String playlistName = null;
                Playlist playlist = null;
                if (basePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistName);
                    return;
                }
                // The base id goes to broadcastError as playlistName and ends up under the
                // PLAYLIST_ID key.
                playlistName = basePlaylist.getId();
                int filesResourceId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResourceId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResourceId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int typesResourceId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                // Saving needs the flag and a filename that is not empty; a null filename passes
                // this test, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                // Handles a CANCEL that came in before building starts.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistName);
                    return;
                } else if (basePlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
                        if (expander != null) {
                            // Missing resource extras leave id 0; getStringArray throws
                            // Resources.NotFoundException when an id does not name a string array,
                            // and the exception leaves onHandleIntent.
                            String[] audioTrackFileNames = resources.getStringArray(filesResourceId);
                            String[] playlistTitles = resources.getStringArray(titlesResourceId);
                            String[] defaultCaptionsParagraphs = resources.getStringArray(descriptionsResourceId);
                            String[] trackTypes = resources.getStringArray(typesResourceId);
                            // The expanded playlist takes its id and name from the constructor and
                            // its source, play order and repeat mode from the base, then adds
                            // tracks from the four arrays.
                            playlist = expander
                                    .setSource(basePlaylist.getSource())
                                    .setPlayOrder(basePlaylist.getPlayOrder())
                                    .setRepeatMode(basePlaylist.getRepeatMode())
                                    .addTracks(audioTrackFileNames, playlistTitles, defaultCaptionsParagraphs, trackTypes)
                                    .build();
                        }
                    }
                }
                if (expander != null) {
                    // Even a finished build is discarded when the expander was cancelled;
                    // currentPlaylist keeps the base.
                    if (expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistName);
                        return;
                    }
                }
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    if (playlist != null) {
                        Intent result = new Intent();
                        result.setAction("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before sendBroadcast, so receivers reading getCurrentPlaylist
                        // get the expanded playlist.
                        currentPlaylist = playlist;
                        result.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(result);
                    }

                    // The save begins only after PLAYLIST_EXPANDED has been sent.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    // A null playlist means no build ran, for example because getResources
                    // returned null, or build returned null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistName);
                }
            } else if ("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.action.SAVE".equals(action)) {
                // Writes the current shared playlist; when none has been set, savePlaylist reports
                // ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                String playlistId = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(playlist, playlistId);
            } else if ("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, @SuppressWarnings("SameParameterValue") int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Runs on the main thread when the intent arrives, ahead of the queue, so it can reach
            // a job the worker is still running.
            if ("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (storage != null) {
                    // Unlike onDestroy, this marks the storage cancelled even during a save.
                    storage.state = JobState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is passed to the superclass and queued; the queued CANCEL
        // does nothing in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
