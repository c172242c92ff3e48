/*
 * Runs playlist jobs in the background: LOAD reads a saved playlist and checks its age, EXPAND
 * builds a fuller playlist from the current one plus four string-array resources, and SAVE writes
 * the current playlist to a file. Every job reads or replaces one static current playlist. Each
 * step is reported twice: by writing a status name to private SharedPreferences, which the static
 * checks can read from any context, and by broadcasts for loaded, not loaded, expanded, saved and
 * error outcomes. A CANCEL intent is caught in onStartCommand on the main thread; it sets a
 * volatile flag and cancels the live store or expander, and the handler thread checks these once a
 * load or expansion returns.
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
 * As an IntentService, queued intents are handled one at a time on a worker thread, while
 * onStartCommand and onDestroy run on the main thread.
 */
public class Audio146415_PlaylistManager extends IntentService {
    /**
     * Shared by every caller in the process. A successful LOAD or EXPAND replaces it, EXPAND and
     * SAVE read it, and setCurrentPlaylist lets other code seed it first.
     */
    private static Playlist currentPlaylist;

    /**
     * The next four fields are volatile because onHandleIntent writes them on the worker thread
     * while onStartCommand and onDestroy read or change them on the main thread.
     */
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared in this class, so after it is set every later
     * LOAD or EXPAND handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status; setStatus keeps it equal to the persisted value, and
     * broadcastError reads it for the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public Audio146415_PlaylistManager() {
        super("Audio146415_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when the load neither failed nor was cancelled and the file
     * is young enough, otherwise null. A store that reports cancel or failure without throwing
     * leaves status as the caller set it, LOADING, for onHandleIntent to resolve.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;

        // Kept in the field, not a local, so a CANCEL arriving on the main thread during the load
        // can mark this very store cancelled.
        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // The clock is read before load starts, so the age is measured at that moment and
                // time spent loading is not added to it.
                long timeStamp = System.currentTimeMillis();
                playlistStore.load(this, fileName);
                if (!(playlistStore.isCancelled() || playlistStore.hasFailed())) {
                    long fileAge = timeStamp - playlistStore.timestamp;
                    // A maxAgeMillisecs of zero or less turns the age check off. Otherwise the age
                    // must lie in 0..maxAgeMillisecs: with the 86400000 default, a stamp 90000000
                    // ms old gives STALE, and a stamp later than now gives a negative age, also
                    // STALE.
                    if (!(maxAgeMillisecs > 0) || ((fileAge >= 0) && (fileAge <= maxAgeMillisecs))) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is kept apart from other read errors, so a PLAYLIST_NOT_LOADED
                // receiver can see NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the value setStatus persisted, so it works from any context even when the service is
     * not running, and reports the last status written, possibly by a finished run. With no STATUS
     * key it returns UNKNOWN; a stored string that names no PlaylistStatus constant makes valueOf
     * throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPrefs =
                contextWrapper.getSharedPreferences("com.CyleRia.SaberRubai.Audio146415.PlaylistManager",
                              Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            if (sharedPrefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Sets the playlist a later EXPAND or SAVE works on; no status is written and nothing is
     * broadcast.
     */
    static void setCurrentPlaylist(Playlist playList) {
        Audio146415_PlaylistManager.currentPlaylist = playList;
    }

    /**
     * A null playlist, a null or empty file name, or an IOException from save all end in
     * ERROR_SAVING plus an ERROR broadcast with the file name. SAVING is written only when both
     * inputs are present.
     */
    private void savePlaylist(Playlist playList, String fileName) {
        boolean saveOK = false;

        if (playList != null) {
            if ((fileName != null) && (!"".equals(fileName))) {
                setStatus(PlaylistStatus.SAVING);

                // Kept in the field so onDestroy sees it; onDestroy leaves the store alone while
                // status is SAVING.
                playlistStore = new PlaylistStorage(playList);
                if (playlistStore != null) {
                    try {
                        playlistStore.save(this, fileName);
                        // Set only after save returns, so an exception from save skips it and
                        // falls through to the error report below.
                        saveOK = true;

                        setStatus(PlaylistStatus.SAVED);

                        // Broadcast playlist saved message
                        Intent intent = new Intent();
                        intent.setAction("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                } else {
                    return;
                }
            }
        }

        if (!saveOK) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Updates the field and persists the enum name with commit, which writes synchronously on the
     * calling thread, so a readStatus made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences sharedPrefs =
                getSharedPreferences("com.CyleRia.SaberRubai.Audio146415.PlaylistManager",
                        MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so callers must set the failure status before
     * calling this; a null file name or ID leaves that extra out.
     */
    private void broadcastError(String filename, String playListID) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errorIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
        }
        if (playListID != null) {
            errorIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playListID);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * This and the next two checks read only the persisted status, so they describe the last state
     * written, not whether a job is really running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While SAVING, the store is not marked cancelled, so a save under way is left to finish;
        // a store still loading is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((playlistStore != null) && (playlistStore.isRunning() || playlistStore.isPending())) {
                playlistStore.state = JobState.CANCELLED;
            }
        }
        if (expander != null) {
            if ((expander.isRunning() || expander.isPending())) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is written first so the null-result branch below can tell whether
                // loadPlaylist set a more specific status.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                // A missing extra defaults to 86400000 ms, one day; a value of 0 or less accepts a
                // file of any age.
                final long filenameMaxAgeMillisecs = intent.getLongExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                                       86400000L);
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist playListToLoad = loadPlaylist(filename, filenameMaxAgeMillisecs);

                    // Three sources count as cancelled: the CANCEL flag, the store's own state,
                    // and an expander left cancelled by an earlier EXPAND in this instance.
                    if (!cancelled && (playlistStore == null || !playlistStore.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (playListToLoad != null) {
                            if (playListToLoad != null) {
                                // Broadcast playlist loaded message
                                Intent intent2 = new Intent();
                                intent2.setAction("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent2.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced only on this path; a failed,
                                // stale or cancelled load keeps the previous one.
                                currentPlaylist = playListToLoad;
                                intent2.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(intent2);
                            }
                        } else {
                            // Broadcast playlist not loaded message
                            Intent intent2 = new Intent();
                            intent2.setAction("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            if (status == PlaylistStatus.LOADING) {
                                setStatus(PlaylistStatus.ERROR_LOADING);
                            }
                            // Carries the status loadPlaylist left, or ERROR_LOADING if it left
                            // none, telling receivers whether the file was stale, missing or
                            // unreadable.
                            intent2.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
                            intent2.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intent2);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty file name ends here with no load tried; the error omits the
                    // file name only when it is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                boolean shouldSavePlaylist = false;
                Playlist playlistToCreate = null;
                // A local copy that shadows the static field, so a setCurrentPlaylist call from
                // another thread during expansion cannot change which playlist is read.
                final Playlist currentPlaylist = Audio146415_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    final String playlistID = currentPlaylist.getId();
                    // A missing ID extra defaults to 0. Resources.getStringArray throws
                    // Resources.NotFoundException for an ID that does not exist, so each of the
                    // four extras must name a string-array resource.
                    final int playlistFilesResID = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int playlistTitlesResID = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int playlistDescriptionsResID = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int playlistTrackTypesResID = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                    // Only an empty name blocks saving. A null name still reads
                    // SAVE_AFTER_EXPANDING, and if that is true the later save ends in
                    // ERROR_SAVING.
                    if (!("".equals(filename))) {
                        shouldSavePlaylist = intent.getBooleanExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A CANCEL handled before this point stops the job before any expander is
                    // made, and the return skips the outcome checks below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so onStartCommand and onDestroy can cancel it
                            // while build runs.
                            expander = new PlaylistExpander(currentPlaylist.getId(),
                                    currentPlaylist.getName());

                            if (expander != null) {
                                String[] filesStringArray = resources.getStringArray(playlistFilesResID);
                                String[] titlesStringArray = resources.getStringArray(playlistTitlesResID);
                                String[] descriptionsStringArray = resources.getStringArray(playlistDescriptionsResID);
                                String[] trackTypesStringArray = resources.getStringArray(playlistTrackTypesResID);

                                // Source, play order and repeat mode are copied from the current
                                // playlist, and the four arrays are handed to addTracks before
                                // build produces the new playlist.
                                playlistToCreate = expander.setSource(currentPlaylist.getSource())
                                    .setPlayOrder(currentPlaylist.getPlayOrder())
                                    .setRepeatMode(currentPlaylist.getRepeatMode())
                                    .addTracks(filesStringArray, titlesStringArray,
                                       descriptionsStringArray, trackTypesStringArray)
                                    .build();
                            }
                        }
                    }

                    // A cancelled expander is tested before a null result, so a cancel during
                    // build is reported as CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (playlistToCreate == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlistToCreate != null) {
                            // Broadcast playlist expanded message
                            Intent intent2 = new Intent();
                            intent2.setAction("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast is sent, so
                            // receivers calling getCurrentPlaylist get the expanded one.
                            Audio146415_PlaylistManager.currentPlaylist = playlistToCreate;
                            intent2.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playlistToCreate.getId());
                            sendBroadcast(intent2);
                        }

                        // Runs after PLAYLIST_EXPANDED is sent and moves status on from EXPANDED
                        // to SAVED or ERROR_SAVING.
                        if (shouldSavePlaylist) {
                            savePlaylist(playlistToCreate, filename);
                        }
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the error carries
                    // neither file name nor ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is written even when savePlaylist then finds nothing to save, so with no
                // current playlist the status goes SAVING then ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String fileName = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");

                savePlaylist(Audio146415_PlaylistManager.currentPlaylist, fileName);
            } else if ("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled in method onStartCommand below.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as each intent arrives, before it is queued, so CANCEL acts
        // while an earlier job is still inside onHandleIntent. stopSelf asks for the service to
        // stop, and onDestroy then runs its own cancel checks.
        if ((intent != null) && "com.CyleRia.SaberRubai.Audio146415.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = JobState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }
        // Every intent, CANCEL included, is still passed to super for queueing; onHandleIntent
        // then does nothing with a CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}
