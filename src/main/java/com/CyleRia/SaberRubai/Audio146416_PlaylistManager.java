/*
 * Runs playlist jobs in the background: LOAD reads a saved playlist and checks its age, EXPAND
 * builds a fuller playlist from the current one plus four string-array resources, and SAVE writes
 * the current playlist to a file. Every job works on one static current playlist, and each status
 * change is committed to private SharedPreferences for the static checks and reported by
 * broadcasts. CANCEL is seen in onStartCommand on the main thread, where it sets a volatile flag
 * and cancels the live store or expander. The handler thread checks that flag before expanding and
 * checks all three once a load returns.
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
 * As an IntentService, intents are handled one at a time on a worker thread, while onStartCommand
 * and onDestroy run on the main thread.
 */
public class Audio146416_PlaylistManager extends IntentService {
    /**
     * Shared process-wide. Successful LOAD and EXPAND replace it, EXPAND and SAVE read it, and
     * other code can seed it through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * The next four fields are volatile because the worker thread writes them while the main
     * thread reads them in onStartCommand and onDestroy.
     */
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * Only CANCEL sets this, and nothing here clears it, so every later LOAD or EXPAND handled by
     * this instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the persisted status. broadcastError and the PLAYLIST_NOT_LOADED intent read it for
     * their STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public Audio146416_PlaylistManager() {
        super("Audio146416_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null unless the file loads uncancelled, without error and within maxAgeMillisecs.
     * Status ends as FRESH, STALE, NOT_FOUND or ERROR_LOADING. It stays unchanged if the store
     * reports cancellation without throwing.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;

        // The store lives in the field so a CANCEL handled on the main thread mid-load can set its
        // state to CANCELLED.
        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // Read before load, so the age is measured at the start of loading.
                long timeStamp = System.currentTimeMillis();
                playlistStore.load(this, fileName);
                if (!(playlistStore.isCancelled() || playlistStore.hasFailed())) {
                    long fileAge = timeStamp - playlistStore.timestamp;
                    // maxAgeMillisecs of 0 or less skips the age test. With 3600000, a file
                    // stamped 3000000 ms before the start is FRESH, one stamped 4000000 ms before
                    // is STALE, and a stamp in the future gives a negative age, also STALE.
                    if (!(maxAgeMillisecs > 0) || ((fileAge >= 0) && (fileAge <= maxAgeMillisecs))) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!playlistStore.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Kept apart from other IO errors so receivers can tell a missing file from an
                // unreadable one.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads only what setStatus committed, so it answers from any context and may report a run
     * that has ended. It returns UNKNOWN when no STATUS key exists, and valueOf throws
     * IllegalArgumentException if the stored name matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPrefs =
                contextWrapper.getSharedPreferences("com.CyleRia.SaberRubai.Audio146416.PlaylistManager",
                              Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            if (sharedPrefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Seeds the playlist for a later EXPAND or SAVE without touching status or sending broadcasts.
     */
    static void setCurrentPlaylist(Playlist playList) {
        Audio146416_PlaylistManager.currentPlaylist = playList;
    }

    /**
     * Any failure, whether null playlist, null or empty name, or IOException from save, leaves
     * saveOK false and ends in ERROR_SAVING with an ERROR broadcast naming the file.
     */
    private void savePlaylist(Playlist playList, String fileName) {
        boolean saveOK = false;

        if (playList != null) {
            if ((fileName != null) && (!"".equals(fileName))) {
                setStatus(PlaylistStatus.SAVING);

                // Assigned to the field so onDestroy sees it and, while status is SAVING, leaves
                // it uncancelled.
                playlistStore = new PlaylistStorage(playList);
                if (playlistStore != null) {
                    try {
                        playlistStore.save(this, fileName);
                        // Reached only if save did not throw; an IOException jumps past it to the
                        // failure report.
                        saveOK = true;

                        setStatus(PlaylistStatus.SAVED);

                        // Broadcast playlist saved message
                        Intent intent = new Intent();
                        intent.setAction("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * Writes the field, then commits the name synchronously so any readStatus after this call sees
     * it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences sharedPrefs =
                getSharedPreferences("com.CyleRia.SaberRubai.Audio146416.PlaylistManager",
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
     * Takes the STATUS extra from the field, so the failure status must be set before this is
     * called; null file name or ID extras are omitted.
     */
    private void broadcastError(String filename, String playListID) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.broadcast.ERROR");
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
     * These checks go by the persisted status alone, not by whether a job is running now.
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
        // No cancel is sent to the store while SAVING, letting an unfinished save complete; the
        // expander is cancelled if it is running or pending.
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
            if ("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.action.LOAD".equals(action)) {
                // Written first so a store cancelled without throwing still leaves a status the
                // cancel check below can replace.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, one day, when the extra is absent; 0 or less disables
                // the age limit.
                final long filenameMaxAgeMillisecs = intent.getLongExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                                       86400000L);
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist playListToLoad = loadPlaylist(filename, filenameMaxAgeMillisecs);

                    // A load counts as cancelled if CANCEL was received, the store was cancelled,
                    // or an expander from an earlier EXPAND in this instance is cancelled.
                    if (!cancelled && (playlistStore == null || !playlistStore.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (playListToLoad != null) {
                            if (playListToLoad != null) {
                                // Broadcast playlist loaded message
                                Intent intent2 = new Intent();
                                intent2.setAction("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent2.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a successful, uncancelled load replaces the static
                                // playlist.
                                currentPlaylist = playListToLoad;
                                intent2.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(intent2);
                            }
                        } else {
                            // Broadcast playlist not loaded message
                            Intent intent2 = new Intent();
                            intent2.setAction("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
                            // ERROR_LOADING, so receivers learn why nothing loaded.
                            intent2.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
                            intent2.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intent2);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty name skips loading entirely.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                boolean shouldSavePlaylist = false;
                Playlist playlistToCreate = null;
                // Local snapshot shadowing the static field, so another thread's
                // setCurrentPlaylist does not alter the playlist mid-expansion.
                final Playlist currentPlaylist = Audio146416_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    final String playlistID = currentPlaylist.getId();
                    // Missing IDs default to 0, and getStringArray throws
                    // Resources.NotFoundException for an ID that does not exist, so all four must
                    // name string-array resources.
                    final int playlistFilesResID = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int playlistTitlesResID = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int playlistDescriptionsResID = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int playlistTrackTypesResID = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                    // An empty name disables saving, but a null name still reads the flag and
                    // leads to ERROR_SAVING if saving was asked for.
                    if (!("".equals(filename))) {
                        shouldSavePlaylist = intent.getBooleanExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // There is no return here: the cancelled path falls through to the outcome
                    // checks, where the first test matches and nothing more is sent.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field so a CANCEL or onDestroy can cancel it during
                            // build.
                            expander = new PlaylistExpander(currentPlaylist.getId(),
                                    currentPlaylist.getName());

                            if (expander != null) {
                                // All four arrays are read before the builder chain, which copies
                                // source, play order and repeat mode from the current playlist.
                                String[] filesStringArray = resources.getStringArray(playlistFilesResID);
                                String[] titlesStringArray = resources.getStringArray(playlistTitlesResID);
                                String[] descriptionsStringArray = resources.getStringArray(playlistDescriptionsResID);
                                String[] trackTypesStringArray = resources.getStringArray(playlistTrackTypesResID);

                                playlistToCreate = expander.setSource(currentPlaylist.getSource())
                                    .setPlayOrder(currentPlaylist.getPlayOrder())
                                    .setRepeatMode(currentPlaylist.getRepeatMode())
                                    .addTracks(filesStringArray, titlesStringArray,
                                       descriptionsStringArray, trackTypesStringArray)
                                    .build();
                            }
                        }
                    }

                    // This test must come first, because playlistToCreate is still null after an
                    // early cancel and the later branches would overwrite the status with
                    // ERROR_EXPANDING and send a second error.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported before expanding.
                    } else if ((expander != null) && expander.isCancelled()) {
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
                            intent2.setAction("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so receivers calling
                            // getCurrentPlaylist see the expanded playlist.
                            Audio146416_PlaylistManager.currentPlaylist = playlistToCreate;
                            intent2.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playlistToCreate.getId());
                            sendBroadcast(intent2);
                        }

                        // Saving follows the expanded broadcast and moves status from EXPANDED to
                        // SAVED or ERROR_SAVING.
                        if (shouldSavePlaylist) {
                            savePlaylist(playlistToCreate, filename);
                        }
                    }
                } else {
                    // No current playlist means nothing to expand, and the error carries neither
                    // file name nor ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is written before checking inputs, so a null current playlist produces
                // SAVING then ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String fileName = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");

                savePlaylist(Audio146416_PlaylistManager.currentPlaylist, fileName);
            } else if ("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled in method onStartCommand below.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before queueing, so CANCEL reaches a job still running in
        // onHandleIntent. stopSelf requests a stop, after which onDestroy repeats its cancel
        // checks, and super still queues the CANCEL for a no-op in onHandleIntent.
        if ((intent != null) && "com.CyleRia.SaberRubai.Audio146416.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = JobState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
