/*
 * Runs playlist jobs on an IntentService worker thread: LOAD reads a file through PlaylistStorage,
 * EXPAND rebuilds the current playlist with tracks from four string-array resources, and SAVE
 * writes it back to a file. Each job stores its progress as a status name in SharedPreferences and
 * announces its outcome by broadcast. The static loadedPlaylist connects the jobs, so EXPAND and
 * SAVE only act on what an earlier LOAD or EXPAND left there. CANCEL is acted on in onStartCommand
 * on the main thread, by setting a flag and the job objects' cancel states, which the worker
 * checks between steps.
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
 * Intents reach onHandleIntent one after another on a single worker thread, in the order they were
 * sent.
 */
public class Audio146414_PlaylistManager extends IntentService {

    /**
     * Shared by all instances of the service, so the result of one job survives for the next. Only
     * successful loads and expands write it.
     */
    private static Playlist loadedPlaylist = null;

    /**
     * Mirrors the last status stored by setStatus. Error and NOT_LOADED broadcasts send this
     * value, and onDestroy reads it from the main thread, hence volatile.
     */
    private volatile PlaylistStatus status          = PlaylistStatus.UNKNOWN;
    /**
     * Each load or save creates a new one here; onStartCommand and onDestroy may mark it CANCELLED
     * from the main thread.
     */
    private volatile PlaylistStorage playlistStorage;
    /**
     * Holds the most recent builder from an EXPAND, and stays null until one gets past the
     * resource check.
     */
    private volatile PlaylistExpander expander;
    /**
     * Becomes true when a CANCEL arrives and is not reset anywhere in this class, so every later
     * job of this instance sees it.
     */
    private volatile boolean cancelled;

    public Audio146414_PlaylistManager()
    {
        super("Audio146414_PlaylistManager");
    }

    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    /**
     * Returns null unless the file was read and is fresh. The status is then STALE, NOT_FOUND or
     * ERROR_LOADING, or stays LOADING when the storage was cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAge)
    {
        Playlist result = null;

        playlistStorage = new PlaylistStorage();
        if(playlistStorage != null)
        {
            try{
                // Read before calling load, so the age is computed against the moment the read
                // began.
                long now = System.currentTimeMillis();

                // A FileNotFoundException here ends up as NOT_FOUND; other IOExceptions end up as
                // ERROR_LOADING.
                playlistStorage.load(this, filename);

                if(playlistStorage.isCancelled() || playlistStorage.hasFailed())
                {
                    // cancelled or failed: nothing to return
                    if(playlistStorage.hasFailed())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                }
                else
                {
                    long age = now - playlistStorage.timestamp;
                    // The freshness test applies only when the limit is positive. For example,
                    // with a limit of 86,400,000 and a timestamp 100,000,000 ms ago, the age of
                    // 100,000,000 is too old and gives STALE. A timestamp in the future makes the
                    // age negative and also gives STALE.
                    if(maxPlaylistAge > 0 && (age < 0 || age > maxPlaylistAge))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        result = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads back what setStatus stored, so other components can check progress without reaching
     * the service; it gives UNKNOWN if nothing is stored. An unrecognised stored name makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        if(prefs != null && prefs.contains("STATUS"))
        {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * Package-visible, letting code in this package set the playlist that later EXPAND and SAVE
     * jobs use.
     */
    static void setLoadedPlaylist(Playlist playlist)
    {
        loadedPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // When the playlist is null or the filename is null or empty, nothing is written, and the
        // method ends with ERROR_SAVING and an error broadcast.
        if(playlist != null && filename != null && !"".equals(filename))
        {
            // Stored ahead of the write because onDestroy leaves the storage uncancelled while the
            // status is SAVING.
            setStatus(PlaylistStatus.SAVING);

            playlistStorage = new PlaylistStorage(playlist);
            if(playlistStorage == null)
                return;

            try{
                playlistStorage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Sent only once SAVED is stored, so a receiver that calls readStatus finds the
                // finished state.
                Intent bInt = new Intent();
                bInt.setAction(Audio146414_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                bInt.addCategory(Intent.CATEGORY_DEFAULT);
                bInt.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(bInt);
                return;
            }
            catch (IOException e) {
                // After the stack trace is printed, execution falls through to the error report
                // below.
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);

        if(prefs != null)
        {
            SharedPreferences.Editor e = prefs.edit();
            if(e != null)
            {
                e.putString("STATUS", status.name());
                // commit stores the value synchronously, so it is persisted before any broadcast
                // sent afterwards.
                e.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId)
    {
        // Uses the status field as the error reason, so every caller sets the status just before
        // calling this. Filename and ID extras are included only when they are non-null.
        Intent bInt = new Intent();
        bInt.setAction(BROADCAST_ERROR);
        bInt.addCategory(Intent.CATEGORY_DEFAULT);
        bInt.putExtra(EXTRA_STATUS, status.name());
        if(filename != null)
            bInt.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null)
            bInt.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(bInt);
    }

    static boolean isExpanding(ContextWrapper ctx)
    {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * True during a LOAD and, because EXPANDING is included, during an EXPAND as well.
     */
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING is included, since an EXPAND can finish by saving.
     */
    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // a save that has already started is not cancelled
        if(status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning()))
        {
            // Marking the state is the way a load is cancelled; after load returns, onHandleIntent
            // sees isCancelled() and reports CANCELLED_LOADING.
            playlistStorage.state = JobState.CANCELLED;
        }
        if(expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Nothing happens for a null intent or an action not listed below.
        if(intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                // Written before the filename check, so a poller sees LOADING even when the
                // request fails straight away.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, one day is the limit; 0 or a negative value means any
                // age is accepted.
                final long maxPlaylistAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                if(filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxPlaylistAge);

                    // Tested only after loading, since a CANCEL processed on the main thread can
                    // land during the read. Any of the three flags turns even a successful read
                    // into CANCELLED_LOADING.
                    if(cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if(playlist != null)
                    {
                        Intent bInt = new Intent();
                        bInt.setAction(Audio146414_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                        bInt.addCategory(Intent.CATEGORY_DEFAULT);

                        // Stored before broadcasting so receivers can read it through
                        // getLoadedPlaylist.
                        setLoadedPlaylist(playlist);
                        bInt.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(bInt);
                    }
                    else
                    {
                        Intent bInt = new Intent();
                        bInt.setAction(Audio146414_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                        bInt.addCategory(Intent.CATEGORY_DEFAULT);

                        // Carries why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
                        bInt.putExtra(EXTRA_STATUS, status.name());
                        bInt.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(bInt);
                    }
                }
            }
            else if(ACTION_EXPAND.equals(action))
            {
                Playlist playlist = null;

                // Written first so that isLoading and isSaving stay true for the whole expand.
                setStatus(PlaylistStatus.EXPANDING);

                playlist = Audio146414_PlaylistManager.getLoadedPlaylist();

                // No playlist has been loaded, so the error has no filename or ID to report.
                if(playlist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else
                {
                    String playlistId = playlist.getId();

                    // All four extras must point to string-array resources. A missing extra
                    // defaults to 0, and getStringArray throws Resources.NotFoundException for
                    // that ID.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty string disables saving. A null filename together with the flag
                    // still leads to savePlaylist, which ends in ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        // Returning ends the job here, so the result check below never runs after
                        // this cancel and only one error broadcast goes out.
                        return;
                    }
                    else if(playlist != null)
                    {
                        Resources r = getResources();
                        if(r != null)
                        {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if(expander != null)
                            {
                                String[] fileNames = r.getStringArray(filesResId);
                                String[] trackTitles = r.getStringArray(titlesResId);
                                String[] trackDescriptions = r.getStringArray(descriptionsResId);
                                String[] trackTypes = r.getStringArray(trackTypesResId);

                                // The built playlist takes the source, play order and repeat mode
                                // of the loaded one plus tracks from the four arrays. If build
                                // returns null, ERROR_EXPANDING is reported below.
                                playlist = expander.setSource(playlist.getSource()).setPlayOrder(playlist.getPlayOrder()).setRepeatMode(playlist.getRepeatMode()).addTracks(fileNames, trackTitles, trackDescriptions, trackTypes).build();
                            }
                            else
                            {
                                playlist = null;
                            }
                        }
                        else
                        {
                            playlist = null;
                        }
                    }
                    else
                    {
                        playlist = null;
                    }

                    // Only the expander's own cancel state is tested here, because a CANCEL seen
                    // before the build has already returned above.
                    if(expander == null || !expander.isCancelled())
                    {
                        if(playlist == null)
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                        else
                        {
                            setStatus(PlaylistStatus.EXPANDED);
                            if(playlist != null)
                            {
                                Intent bInt = new Intent();
                                bInt.setAction(Audio146414_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                                bInt.addCategory(Intent.CATEGORY_DEFAULT);

                                // The loaded playlist is replaced by the expanded one, which later
                                // SAVE and EXPAND jobs then use.
                                setLoadedPlaylist(playlist);
                                bInt.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(bInt);
                            }

                            if(saveAfterExpanding)
                            {
                                // Saving carries the status on from EXPANDED through SAVING to
                                // SAVED or ERROR_SAVING, with its own broadcast.
                                savePlaylist(playlist, filename);
                            }
                        }
                    }
                    else
                    {
                        // Reached when the expander was cancelled while building, by
                        // onStartCommand or onDestroy.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            }
            else if(ACTION_SAVE.equals(action))
            {
                final Playlist playlist = Audio146414_PlaylistManager.getLoadedPlaylist();
                // Written before savePlaylist validates its arguments, so SAVING appears even for
                // a save that is then refused.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Executed on the main thread before queueing, so a CANCEL takes effect during the current
        // job rather than after it.
        if(intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;

            if(playlistStorage != null) // handle ACTION_LOAD
                playlistStorage.state = JobState.CANCELLED;
            if(expander != null)        // handle ACTION_EXPAND
                expander.cancel();
            stopSelf();
        }

        // The superclass still queues the CANCEL intent, which onHandleIntent then ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    ///////////////////////////////////////////// Start of constants
    private static final String PREFS_NAME = "com.CyleRia.SaberRubai.Audio146414.PlaylistManager";

    private static final String ACTION_LOAD = "com.CyleRia.SaberRubai.Audio146414.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.CyleRia.SaberRubai.Audio146414.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.CyleRia.SaberRubai.Audio146414.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.CyleRia.SaberRubai.Audio146414.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.SaberRubai.Audio146414.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.SaberRubai.Audio146414.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.SaberRubai.Audio146414.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.SaberRubai.Audio146414.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.CyleRia.SaberRubai.Audio146414.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * 24 hours in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
}
