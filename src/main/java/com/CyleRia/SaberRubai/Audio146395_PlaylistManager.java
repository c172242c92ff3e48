/*
 * Runs playlist jobs one at a time on the IntentService worker thread. A LOAD intent reads a
 * stored playlist and checks its age, an EXPAND intent rebuilds the current playlist with tracks
 * from four string-array resources, and a SAVE intent writes the current playlist to a file. LOAD
 * and EXPAND place their result in a static field that EXPAND and SAVE read, so a LOAD, an EXPAND
 * or a setCurrentPlaylist call must come before them. Each status change is committed to
 * SharedPreferences so the static is...() queries can answer from any context, and each outcome
 * goes out as a broadcast. A CANCEL intent is caught in onStartCommand on the main thread and sets
 * flags that the worker checks between steps.
 */
package com.CyleRia.SaberRubai;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio146395_PlaylistManager
    extends IntentService
{
    /**
     * Written on the main thread by a CANCEL and read by the worker, hence volatile; nothing
     * resets it, so every later LOAD or EXPAND in this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds the expander of the latest EXPAND after it ends, so onDestroy, onStartCommand and the
     * LOAD cancel check still see it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Mirrors the last setStatus value; broadcastError and the not-loaded broadcast copy it, and
     * onDestroy uses it to spare a running save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStorage storage;
    /**
     * Belongs to the class, not the instance, so a playlist from one service run remains for an
     * EXPAND or SAVE in a later run while the process lives.
     */
    private static Playlist currentPlaylist;
    
    public Audio146395_PlaylistManager() {
        super("Audio146395_PlaylistManager");
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Returns null unless the stored playlist is readable and young enough, and leaves the reason
     * in status. A cancelled read returns without touching status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        this.storage = new PlaylistStorage();
        if (this.storage == null) {
            return playlist;
        }
        try {
            // Taken before the read, so time spent loading does not add to the computed age.
            final long currentTimeMillis = System.currentTimeMillis();
            this.storage.load(this, filename);
            // A cancel is reported later by onHandleIntent as CANCELLED_LOADING; only a failure
            // that is not also a cancel is recorded as ERROR_LOADING here.
            if (this.storage.isCancelled() || this.storage.hasFailed()) {
                if (!this.storage.isCancelled()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }
            // With the default max age of 86,400,000 ms, a playlist stored 90,000,000 ms ago is
            // STALE and one stored 3,600,000 ms ago is FRESH; a timestamp ahead of the clock gives
            // a negative age, which is STALE unless the max age is non-positive.
            final long age = currentTimeMillis - this.storage.timestamp;
            // A non-positive max age accepts a stored playlist of any age
            if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
                playlist = this.storage.getPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
                return playlist;
            }
            this.setStatus(PlaylistStatus.STALE);
        }
        catch (FileNotFoundException ex) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }
    
    /**
     * Reports UNKNOWN until setStatus has written a first value; the stored value outlives the
     * service, so one stopped mid-job leaves its last status behind.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        final PlaylistStatus unknown = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.CyleRia.SaberRubai.Audio146395.PlaylistManager", 0);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            // setStatus stores enum names, which valueOf maps back; any other string would make
            // valueOf throw IllegalArgumentException.
            return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return unknown;
    }
    
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audio146395_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    
    /**
     * Every failing case leaves the labeled block and reaches ERROR_SAVING with an error
     * broadcast; success returns early after SAVED and a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        saveFailed: {
            // A null playlist or filename fails at once; broadcastError then omits the null
            // filename extra.
            if (playlist == null || filename == null) {
                break saveFailed;
            }
            if (!"".equals(filename)) {
                this.setStatus(PlaylistStatus.SAVING);
                this.storage = new PlaylistStorage(playlist);
                if (this.storage != null) {
                    int n = 0;
                    try {
                        this.storage.save(this, filename);
                        n = 1;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    // n stays 0 when save threw, which sends control to the error path; the
                    // exception is only printed.
                    if (n != 0) {
                        this.setStatus(PlaylistStatus.SAVED);
                        final Intent intent = new Intent();
                        intent.setAction("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                        this.sendBroadcast(intent);
                        return;
                    }
                    break saveFailed;
                }
                return;
            }
        }
        // Status is set first because broadcastError copies the current status into the intent.
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }
    
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.CyleRia.SaberRubai.Audio146395.PlaylistManager", 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("STATUS", status.name());
                // commit writes synchronously, so a receiver of the following broadcast that calls
                // readStatus already sees this value.
                edit.commit();
            }
        }
    }

    /**
     * Filename and playlist id extras are added only when non-null, so receivers must treat both
     * as optional.
     */
    private void broadcastError(final String dataString, final String s) {
        final Intent intent = new Intent();
        intent.setAction("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", this.status.name());
        if (dataString != null) {
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", dataString);
        }
        if (s != null) {
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", s);
        }
        this.sendBroadcast(intent);
    }
    
    /**
     * These queries read the stored status, so they reflect the last job of any instance, not only
     * a running one.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // Marks an unfinished storage job cancelled on shutdown, except while SAVING, so a running
        // save is not flagged; an unfinished expander is cancelled in every case.
        if (this.status != PlaylistStatus.SAVING && this.storage != null && (this.storage.isPending() || this.storage.isRunning())) {
            this.storage.state = JobState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        // Called on the worker thread one intent at a time in arrival order, so a queued LOAD,
        // EXPAND and SAVE run in that order.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String stringExtra = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                // Default is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; zero or a negative
                // value accepts any age.
                final long maxAgeMillis = intent.getLongExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * (60L * (60L * 1000L)));
                if (stringExtra == null || "".equals(stringExtra)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(stringExtra, null);
                    return;
                }
                final Playlist loadPlaylist = this.loadPlaylist(stringExtra, maxAgeMillis);
                // These checks override whatever status loadPlaylist left, so a cancel during the
                // read yields CANCELLED_LOADING even if data was read; the expander tested is the
                // one left by an earlier EXPAND.
                if (this.cancelled || (this.storage != null && this.storage.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(stringExtra, null);
                }
                else if (loadPlaylist != null) {
                    if (loadPlaylist != null) {
                        final Intent intent2 = new Intent();
                        intent2.setAction("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent2.addCategory("android.intent.category.DEFAULT");
                        // Published before the broadcast so a receiver calling getCurrentPlaylist
                        // sees the new playlist.
                        Audio146395_PlaylistManager.currentPlaylist = loadPlaylist;
                        intent2.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", stringExtra);
                        this.sendBroadcast(intent2);
                    }
                }
                else {
                    final Intent intent3 = new Intent();
                    intent3.setAction("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent3.addCategory("android.intent.category.DEFAULT");
                    // STATUS is STALE, NOT_FOUND or ERROR_LOADING.
                    intent3.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", this.status.name());
                    intent3.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", stringExtra);
                    this.sendBroadcast(intent3);
                }
            }
            else if ("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPlaylist = Audio146395_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.getId();
                    // Each id defaults to 0 when absent; all four must name string-array
                    // resources, since getStringArray is called on each.
                    final int intExtra = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int intExtra2 = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int intExtra3 = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int intExtra4 = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String stringExtra2 = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                    // Saving is considered only for a non-empty filename; a null filename still
                    // reads the flag, and savePlaylist then ends in ERROR_SAVING.
                    final boolean equals = "".equals(stringExtra2);
                    boolean booleanExtra = false;
                    if (!equals) {
                        booleanExtra = intent.getBooleanExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist expanded = null;
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, currentPlaylist.getId());
                        return;
                    }
                    else {
                        expanded = null;
                        if (currentPlaylist != null) {
                            final Resources resources = this.getResources();
                            expanded = null;
                            if (resources != null) {
                                // Stored in the field before building so a CANCEL or onDestroy
                                // arriving during the build can cancel it.
                                this.expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                                expanded = null;
                                if (this.expander != null) {
                                    final String[] stringArray = resources.getStringArray(intExtra);
                                    final String[] stringArray2 = resources.getStringArray(intExtra2);
                                    final String[] stringArray3 = resources.getStringArray(intExtra3);
                                    final String[] stringArray4 = resources.getStringArray(intExtra4);
                                    expanded = this.expander.setSource(currentPlaylist.getSource()).setPlayOrder(currentPlaylist.getPlayOrder()).setRepeatMode(currentPlaylist.getRepeatMode()).addTracks(stringArray, stringArray2, stringArray3, stringArray4).build();
                                }
                            }
                        }
                    }
                    // Cancellation takes precedence over a built result, so a cancelled build is
                    // never published or saved.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                    else if (expanded != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            final Intent intent4 = new Intent();
                            intent4.setAction("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent4.addCategory("android.intent.category.DEFAULT");
                            // The success broadcast carries the new playlist's id, while the error
                            // broadcasts use the id captured before expansion.
                            Audio146395_PlaylistManager.currentPlaylist = expanded;
                            intent4.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            this.sendBroadcast(intent4);
                        }
                        // Runs after the EXPANDED broadcast on the same thread, so status moves on
                        // to SAVING and then SAVED or ERROR_SAVING.
                        if (booleanExtra) {
                            this.savePlaylist(expanded, stringExtra2);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }
            else if ("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whichever playlist is current when this intent is handled, including one
                // set by an earlier queued LOAD or EXPAND.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Audio146395_PlaylistManager.currentPlaylist, intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int n, final int n2) {
        // Runs on the main thread before the intent is queued, so a CANCEL reaches a job already
        // running on the worker instead of waiting behind it; it is still handed to super and
        // queued.
        if (intent != null && "com.CyleRia.SaberRubai.Audio146395.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.storage != null) {
                this.storage.state = JobState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Asks the service to stop, which leads to onDestroy and its own cancel checks.
            this.stopSelf();
        }
        return super.onStartCommand(intent, n, n2);
    }
}
