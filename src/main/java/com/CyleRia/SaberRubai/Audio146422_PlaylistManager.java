package com.CyleRia.SaberRubai;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A service for loading, expanding and saving {@link Playlist} objects.
 */
public class Audio146422_PlaylistManager extends IntentService {
    /**
     * The playlist is static, so every instance shares it and it outlives a single service run.
     * Only a successful LOAD or EXPAND replaces it. EXPAND and SAVE both start from it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * @return The {@link Playlist} object which is currently loaded in memory and referenced by the static field 
     * in this class.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * setStatus() mirrors this into shared preferences. broadcastError() and the
     * PLAYLIST_NOT_LOADED broadcast read this field, so the status must be set before those
     * broadcasts are built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * These are volatile because onStartCommand() and onDestroy() run on the main thread and touch
     * these objects while onHandleIntent() runs on the worker thread.
     */
    private volatile PlaylistStorage storage = null;
    private volatile PlaylistExpander expander = null;
    /* Set once a cancel request has been received. */
    private volatile boolean cancelled = false;

    /**
     * Creates a new {@link Audio146422_PlaylistManager} with the default name.
     */
    public Audio146422_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio146422_PlaylistManager");
    }

    /**
     * Load a saved playlist file.
     * @param filename The filename to load the {@link Playlist} from.
     * @param maxAge The maximum allowed age for the playlist file in milliseconds. A specified value less than 1 
     * is ignored.
     * @return A {@link Playlist} object representing the playlist file, or {@code null} if the playlist file has 
     * expired or the file cannot be found or an error occurred while loading the file.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Every failure returns null instead of throwing. The reason is left in the status field
        // for the caller to broadcast.
        Playlist newPlaylist = null;
        PlaylistStatus nstatus = PlaylistStatus.UNKNOWN;
        this.storage = new PlaylistStorage();
        if (this.storage != null) {
            // FileNotFoundException is a subclass of IOException, so its catch has to stay first
            // or the code does not compile.
            try {
                // The time is read before load(), so the time spent loading is not counted in the
                // age.
                long time = System.currentTimeMillis();
                this.storage.load(this, filename);
                // If load() ends cancelled without throwing, no status is set here and
                // null is returned. The status then stays as it was, which is LOADING when called
                // from onHandleIntent().
                if (!this.storage.isCancelled() && !this.storage.hasFailed()) {
                    long age = time - this.storage.timestamp;
                    // A negative age, from a timestamp after the current time, also counts as
                    // stale. Example: with maxAge 86400000, an age of 90000000 gives STALE and an
                    // age of 3600000 gives FRESH. A maxAge of 0 or less skips the check.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        nstatus = PlaylistStatus.STALE;
                        setStatus(nstatus);
                    } else {
                        newPlaylist = this.storage.getPlaylist(this);
                        nstatus = PlaylistStatus.FRESH;
                        setStatus(nstatus);
                    }
                } else if (this.storage.hasFailed()) {
                    nstatus = PlaylistStatus.ERROR_LOADING;
                    setStatus(nstatus);
                }
            } catch (FileNotFoundException ex) {
                nstatus = PlaylistStatus.NOT_FOUND;
                setStatus(nstatus);
            } catch (IOException ex) {
                ex.printStackTrace();
                nstatus = PlaylistStatus.ERROR_LOADING;
                setStatus(nstatus);
            }
        }
        return newPlaylist;
    }

    /**
     * Static method to read the status of the {@link Audio146422_PlaylistManager PlaylistManager} stored in the 
     * shared preferences.
     * @param context A {@link ContextWrapper} used to access the shared preferences.
     * @return One of the values of {@link PlaylistStatus}, or {@link PlaylistStatus#UNKNOWN} if none is stored.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // The preferences name must match the one in setStatus(). It differs per manager class, so
        // each class reads only its own status, which persists across service instances.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        //getSharedPreferences() can also be called on a context wrapper. We needn't restrict ourselves to a 
        //   Context object for the 'context' parameter
        SharedPreferences prefs = context.getSharedPreferences(
                "com.CyleRia.SaberRubai.Audio146422.PlaylistManager", 0);
        // A missing key gives UNKNOWN. A stored name that matches no PlaylistStatus constant makes
        // valueOf() throw IllegalArgumentException.
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Static method for setting the {@link Playlist} object referenced by the {@link #currentPlaylist} static 
     * field.
     * @param playlist A {@link Playlist} object representing the playlist data.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Save a {@link Playlist} using the provided filename.
     * @param playlist The {@link Playlist} to be saved.
     * @param filename The filename to save the {@link Playlist} to. If it is {@code null} or empty, an error is 
     * reported.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist arises when SAVE arrives before any LOAD or EXPAND has set the current
        // playlist. A null filename is left out of the error broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            //We need to notify the application if there was an error.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is set again because on the save-after-expand path the status is still
            // EXPANDED. While the status is SAVING, onDestroy() leaves the storage running.
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field lets a CANCEL reach this save through onStartCommand().
            storage = new PlaylistStorage(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    // SAVED is stored before the broadcast so that a receiver calling readStatus()
                    // sees it.
                    setStatus(PlaylistStatus.SAVED);
                    //Send the filename of the playlist file that has been saved.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(
                            "com.CyleRia.SaberRubai.Audio146422.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException ex) {
                    //We need to notify the application if there was an error.
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Set the status field and store it in the shared preferences, so that other components can read it with 
     * {@link #readStatus(ContextWrapper)}.
     * @param newStatus A status constant of the {@link PlaylistStatus} enum.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // commit() writes synchronously, so the stored status is in place before any broadcast
        // sent right after. Its boolean result is not checked.
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.Audio146422.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", newStatus.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Broadcasts an error along with the current status and any available information on what was being worked 
     * on.
     * @param filename The filename which was being worked on at the time the error occurred, or {@code null}.
     * @param playlistId The ID of the playlist which was being worked on, or {@code null}.
     */
    private void broadcastError(String filename, String playlistId) {
        // The status extra is taken from the field, so callers must call setStatus() first.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        //The status extra isn't optional. The status is needed to know the error.
        broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Static method to check if the stored status is expanding.
     * @param context A {@link ContextWrapper} used to access the shared preferences.
     * @return True if the stored status is {@link PlaylistStatus#EXPANDING}; false if not.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Static method to check if the stored status is either loading or expanding.
     * @param context A {@link ContextWrapper} used to access the shared preferences.
     * @return True if the stored status is {@link PlaylistStatus#LOADING} or {@link PlaylistStatus#EXPANDING}; 
     * false if not.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Static method to check if the stored status is either saving or expanding.
     * @param context A {@link ContextWrapper} used to access the shared preferences.
     * @return True if the stored status is {@link PlaylistStatus#SAVING} or {@link PlaylistStatus#EXPANDING}; 
     * false if not.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // On destroy a running load is cancelled, but a save is left to finish while the status is
        // SAVING.
        if (status != PlaylistStatus.SAVING 
                && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = JobState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handle playlist loading, expanding and saving as sent by the application in order, one at a time, in a 
     * separate thread.
     * @param intent The {@link Intent} to be handled; its action selects the task.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                // FILENAME is required. A null or empty name reports ERROR_LOADING before any
                // storage is created. The default maximum age of 86400000 ms is 24 × 60 × 60 ×
                // 1000, one day. A value of 0 or less turns the age check off.
                String filename = 
                        intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                //Defaults to one day.
                long maxAge = intent.getLongExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                        86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // The cancel check comes before the result check, so a playlist loaded after a
                // cancel is dropped and the current playlist is kept. The cancelled flag and the
                // expander are not reset between intents. After a CANCEL, or with an expander
                // cancelled by an earlier request, every later LOAD in this instance ends as
                // CANCELLED_LOADING.
                if (cancelled || (storage != null && storage.isCancelled()) 
                        || (expander != null && expander.isCancelled()))
                {
                    //Don't keep the playlist if a cancel was requested.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    //Signal to the application that the playlist has been loaded.
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                                "com.CyleRia.SaberRubai.Audio146422.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is replaced only by a successful, uncancelled load.
                        currentPlaylist = playlist;
                        //Send the filename of the Playlist file that was loaded.
                        broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    //The playlist is stale, missing or could not be read.
                    Intent broadcastIntent = new Intent();
                    // The status extra is whatever loadPlaylist() left. That is STALE, NOT_FOUND
                    // or ERROR_LOADING, or FRESH when no playlist came back without an
                    // exception.
                    broadcastIntent.setAction(
                            "com.CyleRia.SaberRubai.Audio146422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    //The status extra tells the receiver why the playlist was not loaded.
                    broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                }
            } else if ("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the playlist already in memory, so a LOAD or
                // setCurrentPlaylist() must come first. Otherwise ERROR_EXPANDING is broadcast
                // with no ID.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String id = playlist.getId();
                    Playlist newPlaylist;
                    //These are resource identifiers of string array resources.
                    int filesResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId 
                            = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId 
                            = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId 
                            = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename 
                            = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off. A null filename passes this test and is
                    // then rejected by savePlaylist() with ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename) 
                            && intent.getBooleanExtra(
                                    "com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // A CANCEL received before this point skips building, and newPlaylist stays
                    // null.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        newPlaylist = null;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Each request gets a new expander, stored in the field so that a
                            // CANCEL reaches this one.
                            this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                // Each resource ID extra defaults to 0, which names no resource.
                                // getStringArray() throws Resources.NotFoundException unless all
                                // four IDs are supplied.
                                String[] playlistFiles = res.getStringArray(filesResId);
                                String[] playlistTitles = res.getStringArray(titlesResId);
                                String[] playlistDescriptions = res.getStringArray(descriptionsResId);
                                String[] playlistTrackTypes = res.getStringArray(trackTypesResId);
                                // The result keeps the current playlist's id, name, source, play
                                // order and repeat mode, and takes the tracks built from the four
                                // arrays.
                                newPlaylist = this.expander.setSource(playlist.getSource())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .addTracks(playlistFiles, playlistTitles, 
                                                playlistDescriptions, playlistTrackTypes)
                                        .build();
                            } else {
                                newPlaylist = null;
                            }
                        } else {
                            newPlaylist = null;
                        }
                    } else {
                        newPlaylist = null;
                    }
                    // Cancellation wins over a built playlist: the result is dropped and the
                    // current playlist is kept.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.CyleRia.SaberRubai.Audio146422.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before saving, so a
                            // save-after-expand writes the expanded playlist.
                            currentPlaylist = newPlaylist;
                            //Send the ID of the {@link Playlist} that was expanded.
                            broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", 
                                    newPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Saving runs after the PLAYLIST_EXPANDED broadcast, so receivers get that
                        // broadcast first and the status then moves from EXPANDED to SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else if (!cancelled) {
                        //We need to notify the application if there was an error.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    //We need to notify the application if there was an error.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.action.SAVE".equals(action)) {
                //Saves the Playlist object which is already in memory.
                setStatus(PlaylistStatus.SAVING);
                String filename = 
                        intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                // This saves the current playlist as it stands when this intent is reached, that
                // is, after every LOAD or EXPAND queued before it.
                savePlaylist(currentPlaylist, filename);
            } else if ("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.action.CANCEL".equals(action)) {
                //Cancelling is handled in onStartCommand().
            }
        }
    }

    /**
     * Cancelling is done here because this runs on the main thread as each intent arrives.
     * onHandleIntent() handles intents one at a time and would reach the CANCEL only after the
     * running task.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.action.CANCEL".equals(action)) {
                //Flag the cancel so pending stages stop, and cancel any running storage or expander work.
                cancelled = true;
                // Unlike onDestroy(), this cancels the storage even during a save.
                if (storage != null) {
                    storage.state = JobState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Flags are set before stopping, because stopping leads to onDestroy().
                stopSelf();
            }
        }
        // The super call is what queues every intent, CANCEL included, for onHandleIntent().
        return super.onStartCommand(intent, flags, startId);
    }
}
