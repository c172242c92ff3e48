/*
 * Runs playlist jobs on the IntentService worker thread. LOAD reads a stored playlist and accepts
 * it only within a maximum age, EXPAND rebuilds the current playlist from four string-array
 * resources, and SAVE writes the current playlist to a file. Every step goes through setStatus,
 * which sets a field and commits the same value to this class's own preference file; the static
 * readStatus, isLoading, isSaving and isExpanding read that file from any context. Outcomes go out
 * as broadcasts tagged with this class's action prefix, and successful loads and expansions
 * replace the static current playlist that EXPAND and SAVE use. CANCEL is handled on the main
 * thread in onStartCommand through volatile fields the worker checks when its read or build
 * returns.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio146388_PlaylistManager extends IntentService
{
	/**
	 * Static, so it outlives any single service run while the process lives; it is replaced only
	 * by a successful load or expansion or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	
/* Additional headers for this class */
	
	private volatile PlaylistStorage storage;
	/**
	 * Kept after each EXPAND request, so onStartCommand, onDestroy and the cancel test in a later
	 * LOAD all see the last expander; the storage field above is kept the same way by load and
	 * save.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set on the main thread by onStartCommand and read on the worker thread; nothing in this
	 * class resets it, so later LOAD or EXPAND requests to the same instance end as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
	 * broadcast read it, and onDestroy checks it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
/* Constructors and initializers */
	
	/**
     * Initializes this intent service and passes a name for the sake of debugging.
     */
	public Audio146388_PlaylistManager() 
	{
		// The superclass uses this name for its worker thread.
		super("Audio146388_PlaylistManager");
	}
	
/* Accessors and mutators */

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

/* Other methods */

    /**
     * Load fully expanded playlist from local storage if it is no older than
     * the specified age, if any.
     * @param maxAgeMillis maximum tolerated age in milliseconds
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;

        // Stored in the field before the read so that a CANCEL on the main thread can mark this
        // very read cancelled.
        storage = new PlaylistStorage();

        if (storage != null)
        {
            try
            {
                // Taken before the read, so a slow read does not make the file look older.
                long now = System.currentTimeMillis();

                // Runs on the worker thread; FileNotFoundException becomes NOT_FOUND and other
                // IOExceptions become ERROR_LOADING below.
                storage.load(this, filename);

                // A cancelled read leaves the status at LOADING and returns null.
                if (!storage.isCancelled() && !storage.hasFailed())
                {
                    long age = now - storage.timestamp;

                    // Zero or less disables the age limit. With the default 86400000, a timestamp
                    // 7200000 ms before now gives age 7200000, within the limit, so FRESH; a
                    // timestamp ahead of now gives a negative age and ends as STALE.
                    if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis))
                    {
                        // The only place a playlist is produced; every other outcome returns null
                        // with the reason left in status.
                        playlist = storage.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                        setStatus(PlaylistStatus.STALE);
                }
                else if (!storage.isCancelled())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            }
            catch (FileNotFoundException exc)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException exc)
            {
                exc.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Read current state from shared preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        // Returned when no status has been committed yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The file setStatus writes, so the last committed status is readable from any context
        // even with no instance running.
        SharedPreferences properties = context.getSharedPreferences(
                "com.CyleRia.SaberRubai.Audio146388.PlaylistManager",
                Context.MODE_PRIVATE);

        if (properties != null && properties.contains("STATUS"))
        {
            // valueOf throws IllegalArgumentException for a name that matches no constant; values
            // written by setStatus come from status.name() and always match.
            status = PlaylistStatus.valueOf(
                    properties.getString("STATUS",
                            status.name()));
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        // Sends no broadcast; this class calls it just before PLAYLIST_LOADED and
        // PLAYLIST_EXPANDED are sent.
        currentPlaylist = playlist;
    }

    /**
     * Save fully expanded content to file in local storage.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // Null or empty input skips the write and goes to the ERROR_SAVING tail.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            // Kept in the field during the write; onDestroy does not cancel it while status is
            // SAVING.
            storage = new PlaylistStorage(playlist);

            if (storage == null)
                return;

            try
            {
                storage.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);

                // Skips the error tail, which is meant only for rejected input or a failed write.
                return;
            }
            catch (IOException exc)
            {
                // Only printed; the failure reaches callers as ERROR_SAVING and an error
                // broadcast.
                exc.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        // No filename extra is added when filename is null.
        broadcastError(filename, null);
    }

    /**
     * Record current state in shared preferences.
     */
    private void setStatus(PlaylistStatus status)
    {
        // Assigned before the preference write because broadcastError reads the field, so
        // setStatus must come before broadcastError.
        this.status = status;

        SharedPreferences properties = getSharedPreferences(
                "com.CyleRia.SaberRubai.Audio146388.PlaylistManager",
                Context.MODE_PRIVATE);

        if (properties != null)
        {
            SharedPreferences.Editor editor = properties.edit();

            if (editor != null)
            {
                editor.putString("STATUS",
                        status.name());
                // commit writes synchronously, so readStatus after this call returns the new
                // value.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast detailed error information.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the field, so the broadcast carries whatever setStatus stored last.
        intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
        // Extras are added only for non-null arguments, so either may be missing at the receiver.
        if (filename != null)
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        // EXPANDING is counted here and in isSaving, so both return true during an expansion.
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        // SAVE commits SAVING before it checks its inputs, so this can be true for a save that
        // then fails.
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A save in progress keeps running; otherwise a pending or running storage job is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING)
        {
            if (storage != null && (storage.isPending() || storage.isRunning()))
                storage.state = JobState.CANCELLED;
        }

        // An unfinished expansion is cancelled regardless of status.
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.action.LOAD".equals(action))
            {
                // Committed first, so isLoading reports true throughout the read.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");

                // 86400000 ms, 24 hours, when the extra is missing; zero or less disables the age
                // check.
                long maxAgeMillis = intent.getLongExtra(
                        "com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // Null or empty filename fails without touching storage; the error broadcast
                // carries the filename only when it is empty.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Evaluated once the read returns: the service flag, a cancelled read, or an
                    // expander cancelled by an earlier EXPAND make this CANCELLED_LOADING and drop
                    // any playlist that was read.
                    if (cancelled
                            || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            // Successfully loaded the playlist associated with this filename:
                            if (playlist == null)
                                /* do nothing */;
                            else
                            {
                                Intent declaration = new Intent();
                                declaration.setAction("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                declaration.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast so receivers reading getCurrentPlaylist
                                // get the loaded playlist.
                                setCurrentPlaylist(playlist);
                                declaration.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(declaration);
                            }
                        }
                        else
                        {
                            // Loading failed to yield a playlist for this filename:
                            Intent declaration = new Intent();
                            declaration.setAction("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            declaration.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status from loadPlaylist: STALE, NOT_FOUND,
                            // or ERROR_LOADING.
                            declaration.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
                            declaration.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(declaration);
                        }
                    }
                }
            }
            else if ("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.action.EXPAND".equals(action))
            {
                // Committed first; the three status queries report true until a final status
                // replaces it.
                setStatus(PlaylistStatus.EXPANDING);

                // Needs a current playlist; without one the request fails with ERROR_EXPANDING and
                // an error broadcast without id.
                Playlist playlist = getCurrentPlaylist();

                String playlistId = null;

                if (playlist != null)
                {
                    playlistId = playlist.getId();

                    // Get identifiers of the string-array resources holding
                    // the expanded fields of playlist entries:
                    int filesResource = intent.getIntExtra(
                            "com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 0);
                    // A missing extra leaves 0, which is no valid resource id, so getStringArray
                    // below would throw Resources.NotFoundException.
                    int titlesResource = intent.getIntExtra(
                            "com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResource = intent.getIntExtra(
                            "com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResource = intent.getIntExtra(
                            "com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, so with SAVE_AFTER_EXPANDING set,
                    // savePlaylist is reached and rejects it with ERROR_SAVING; an empty one skips
                    // the save.
                    boolean saveAfterExpand = !("".equals(filename));

                    saveAfterExpand = saveAfterExpand && intent.getBooleanExtra(
                            "com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL received before this point stops the request before any resources
                    // are read.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        // Returning here ends the request with only the cancel broadcast; without
                        // it, the null playlist would fall through to the ERROR_EXPANDING branch
                        // below.
                        return;
                    }
                    else if (playlist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // Stored in the field before the build so onStartCommand on the main
                            // thread can cancel it mid-build.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null)
                            {
                                String[] files = resources.getStringArray(filesResource);
                                String[] titles = resources.getStringArray(titlesResource);
                                String[] descriptions = resources.getStringArray(descsResource);
                                String[] trackTypes = resources.getStringArray(trackTypesResource);

                                // The result takes its id and name from the expander's constructor
                                // and the source, play order and repeat mode from the current
                                // playlist; the four arrays supply the tracks unchanged.
                                playlist = expander
                                        .setSource(playlist.getSource())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            }
                            else
                                playlist = null;
                        }
                        else
                            playlist = null;
                    }
                    else
                        playlist = null;

                    // The early cancel returns, so only a cancel that reached the expander during
                    // the build ends up here, and it takes precedence even over a built playlist,
                    // leaving the current playlist unchanged.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist == null)
                            /* do nothing */;
                        else
                        {
                            Intent declaration = new Intent();
                            declaration.setAction("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            declaration.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting, so receivers and the save below work
                            // with the expanded playlist.
                            setCurrentPlaylist(playlist);
                            declaration.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(declaration);
                        }

                        // Runs on this worker thread after the broadcast, moving status from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpand)
                            savePlaylist(playlist, filename);
                    }
                    else
                    {
                        // Reached when resources or the expander were unavailable or build
                        // returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.action.SAVE".equals(action))
            {
                // Set before inputs are checked, so onDestroy spares the storage job for the whole
                // request.
                setStatus(PlaylistStatus.SAVING);

                // Saves the shared playlist; a null one leads to ERROR_SAVING.
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist, filename);
            }
            else if ("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();

            // Handled here on the main thread when the intent arrives, rather than in
            // onHandleIntent, which would see it only after the current job finishes.
            if ("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.action.CANCEL".equals(action))
            {
                // The worker notices this flag and the cancelled job states after its read or
                // build returns.
                cancelled = true;

                if (storage != null)
                    storage.state = JobState.CANCELLED;
                if (expander != null)
                    expander.cancel();

                // Asks the system to destroy the service, which leads to onDestroy.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued by the superclass; onHandleIntent takes no action on
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
