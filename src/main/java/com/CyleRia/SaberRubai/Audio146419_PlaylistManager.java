/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, chosen by the Intent action, and reports each outcome as a broadcast. A static
 * currentPlaylist links the steps: a successful LOAD or EXPAND stores its result there, EXPAND
 * builds on it and SAVE writes it, so a LOAD or setCurrentPlaylist must come first. Every state
 * change goes through setStatus, which keeps it in a field and in SharedPreferences so the static
 * queries can read it from any context. A CANCEL intent takes effect in onStartCommand on the main
 * thread, which flags the instance and cancels the active storage or expander job.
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

public class Audio146419_PlaylistManager extends IntentService {
    /**
     * Shared by all instances of the class: written by a fresh LOAD, a successful EXPAND and
     * setCurrentPlaylist, and read as the base for EXPAND and the input for SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the persisted status; volatile because the worker thread writes it while
     * onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL in onStartCommand and cleared nowhere in this class, so every later LOAD or
     * EXPAND handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * The storage job of the latest load or save, kept so that onStartCommand and onDestroy can
     * mark it cancelled from the main thread.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistExpander expander;

    public Audio146419_PlaylistManager() {
        // The name passed to the superclass labels the worker thread.
        super("Audio146419_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        // EXPANDING counts as loading here and as saving in isSaving, so a caller polling either
        // one sees the service busy during an expand, which may end with a save.
        PlaylistStatus _status = getStatus(context);
        return _status == PlaylistStatus.LOADING || _status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus _status = getStatus(context);
        return _status == PlaylistStatus.SAVING || _status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns null on every path except a fresh load. Status ends as FRESH, STALE, NOT_FOUND or
     * ERROR_LOADING. It stays LOADING when storage reports cancelled.
     */
    private Playlist loadPlaylist(String playlistId, @SuppressWarnings("SameParameterValue") long maxAgeMillisecs) {
        long time, age;
        Playlist playlist = null;
        try {
            storage = new PlaylistStorage();
            if (storage != null) {
                // The clock is read before load, so the time spent loading does not add to the
                // age.
                time = System.currentTimeMillis();
                storage.load(this, playlistId);
                // When storage reports cancelled, no status is set here and the caller's
                // cancellation check decides the outcome.
                if (!storage.isCancelled()) {
                    if (!storage.hasFailed()) {
                        // Example with the default limit of 86,400,000 ms: data stamped two hours
                        // ago gives an age of 7,200,000 and is FRESH, and data stamped 25 hours
                        // ago gives 90,000,000 and is STALE. A timestamp ahead of the clock gives
                        // a negative age and is STALE. A limit of zero or less skips the age
                        // check.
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
        // Without a stored STATUS key, for example before any request has run, the result is
        // UNKNOWN.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        String statusKey = "STATUS";
        // The preference file name must match the one in setStatus, or reads here would never see
        // the writes.
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.CyleRia.SaberRubai.Audio146419.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(statusKey)) {
                String statusName = sharedPreferences.getString(statusKey, PlaylistStatus.UNKNOWN.name());
                // valueOf turns the stored name back into the enum, so the stored text must be the
                // name of an existing constant.
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String playlistId) {
        // A null playlist or a null or empty id is rejected with ERROR_SAVING before any storage
        // is created.
        if (playlist == null || playlistId == null || "".equals(playlistId)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistId, null);
            return;
        }
        // SAVING is set again here because EXPAND calls this method directly, without the SAVE
        // branch; onDestroy checks this status so that it does not interrupt the write.
        setStatus(PlaylistStatus.SAVING);
        // Replacing the storage field makes this save the job that CANCEL and onDestroy act on.
        storage = new PlaylistStorage(playlist);
        if (storage == null) {
            return;
        }
        try {
            storage.save(this, playlistId);
            setStatus(PlaylistStatus.SAVED);

            Intent result = new Intent();
            result.setAction("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * The field is written first, then the preferences through commit, which returns only after
     * the write, so a static query made right afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        String statusKey = "STATUS";
        SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.SaberRubai.Audio146419.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(statusKey, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so callers must call setStatus first. Each of
     * the other two extras is left out when its argument is null; playlistName goes under the
     * PLAYLIST_ID key.
     */
    private void broadcastError(String playlistId, String playlistName) {
        Intent result = new Intent();
        result.setAction("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.broadcast.ERROR");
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
        // A save in progress is left to finish: storage is marked cancelled only when the status
        // is not SAVING and its job is pending or running. The expander is cancelled whatever the
        // status.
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
            // Runs on the worker thread for one queued intent at a time; a missing or unknown
            // action matches no branch and does nothing.
            final String action = intent.getAction();
            if ("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before the extras are checked, so status queries report
                // activity at once.
                setStatus(PlaylistStatus.LOADING);
                final String playlistId = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                // The default maximum age is 24 hours, which is 86,400,000 ms.
                final long maxAgeMillisecs = intent.getLongExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) 24 * 60 * 60 * 1000);
                if (playlistId == null || "".equals(playlistId)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistId, null);
                } else {
                    Playlist playlist = loadPlaylist(playlistId, maxAgeMillisecs);
                    // The load counts only if no cancel is seen: the instance flag, this load's
                    // storage job and any expander left from an earlier EXPAND in this instance
                    // must all be uncancelled. A CANCEL that arrives after loading finishes still
                    // discards a fresh playlist and reports CANCELLED_LOADING.
                    if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent result = new Intent();
                                result.setAction("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                result.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a fresh playlist becomes currentPlaylist; the broadcast
                                // carries just the filename, so receivers fetch the playlist
                                // through getCurrentPlaylist.
                                currentPlaylist = playlist;
                                result.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", playlistId);
                                sendBroadcast(result);
                            }
                        } else {
                            // STATUS tells receivers why nothing was loaded, for example STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            Intent result = new Intent();
                            result.setAction("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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
            } else if ("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so the rest of the branch works from one base even if
                // currentPlaylist is replaced meanwhile.
                final Playlist basePlaylist = currentPlaylist;
                String playlistName = null;
                Playlist playlist = null;
                if (basePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistName);
                    return;
                }
                // playlistName holds the base playlist's id, which broadcastError sends under the
                // PLAYLIST_ID key.
                playlistName = basePlaylist.getId();
                int filesResourceId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResourceId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResourceId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int typesResourceId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                // A null filename passes the empty-string test, so with the flag set the save
                // still runs and savePlaylist ends with ERROR_SAVING. An empty filename turns
                // saving off.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                // Catches a CANCEL that arrived before the build starts.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistName);
                    return;
                } else if (basePlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
                        if (expander != null) {
                            // Each resource id is 0 when its extra is missing; getStringArray
                            // throws Resources.NotFoundException for an id that does not name a
                            // string array, and the exception leaves onHandleIntent.
                            String[] audioTrackFileNames = resources.getStringArray(filesResourceId);
                            String[] playlistTitles = resources.getStringArray(titlesResourceId);
                            String[] defaultCaptionsParagraphs = resources.getStringArray(descriptionsResourceId);
                            String[] trackTypes = resources.getStringArray(typesResourceId);
                            // The result keeps the base's id, name, source, play order and repeat
                            // mode, and gets tracks from the four arrays passed as files, titles,
                            // descriptions, types.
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
                    // A cancel during the build wins over a built playlist: only the cancellation
                    // error is broadcast and currentPlaylist keeps the base.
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
                        result.setAction("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced before the broadcast is sent, so a receiver
                        // calling getCurrentPlaylist gets the expanded playlist.
                        currentPlaylist = playlist;
                        result.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(result);
                    }

                    // The save starts after PLAYLIST_EXPANDED is sent, so that broadcast goes out
                    // before PLAYLIST_SAVED or the save error.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    // Reached when no build ran, for example when getResources returned null, or
                    // when build returned null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistName);
                }
            } else if ("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever currentPlaylist holds when this intent is handled; if nothing has
                // been loaded or set, savePlaylist reports ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                String playlistId = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(playlist, playlistId);
            } else if ("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, @SuppressWarnings("SameParameterValue") int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Runs on the main thread as each intent arrives, before it is queued, so a CANCEL
            // reaches a job the worker is still running.
            if ("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (storage != null) {
                    // The state is set directly, and unlike in onDestroy it also applies while a
                    // save is running.
                    storage.state = JobState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The CANCEL intent still goes to the superclass below and is queued, where
                // onHandleIntent ignores it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
