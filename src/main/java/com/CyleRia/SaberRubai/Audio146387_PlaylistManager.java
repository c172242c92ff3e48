/*
 * Runs playlist jobs on the IntentService worker thread. LOAD reads a saved playlist from local
 * storage and keeps it only if its timestamp is recent enough. EXPAND rebuilds the current
 * playlist with tracks taken from four string-array resources, and SAVE writes the current
 * playlist to a file. Each job records its progress through setStatus, which both sets a field and
 * commits the value to a private SharedPreferences file, so the static readStatus, isLoading,
 * isSaving and isExpanding can query it from any context. A successful load or expansion replaces
 * the static current playlist that EXPAND and SAVE work from, and broadcasts tagged with this
 * class's action prefix announce every outcome. CANCEL is acted on in onStartCommand on the main
 * thread, which sets volatile flags that the worker checks when its read or build returns.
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
public class Audio146387_PlaylistManager extends IntentService
{
	/**
	 * Shared by every instance of this class and kept for as long as the process lives, so a
	 * playlist loaded by one service run is still there for a later EXPAND or SAVE; only a
	 * successful load or expansion, or a direct setCurrentPlaylist call, replaces it.
	 */
	private static Playlist currentPlaylist = null;
	
/* Additional headers for this class */
	
	private volatile PlaylistStorage storage;
	/**
	 * Set by each EXPAND request and kept afterwards, so onStartCommand, onDestroy and the cancel
	 * test of a later LOAD still see the last expander; the storage field above is used the same
	 * way by load and save.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
	 * it is not cleared anywhere in this class, so any later LOAD or EXPAND handled by the same
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the value last committed to preferences; broadcastError and the PLAYLIST_NOT_LOADED
	 * broadcast read it, and onDestroy uses it to leave a running save alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
/* Constructors and initializers */
	
	/**
     * Initializes this intent service and passes a name for the sake of debugging.
     */
	public Audio146387_PlaylistManager() 
	{
		// The superclass uses this name for its worker thread.
		super("Audio146387_PlaylistManager");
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

        // A new storage object for each load, published through the field so a CANCEL arriving on
        // the main thread during the read can mark this one cancelled.
        storage = new PlaylistStorage();

        if (storage != null)
        {
            try
            {
                // Captured before the read, so the time the read takes is not counted in the age.
                long now = System.currentTimeMillis();

                // Blocks the worker thread; a FileNotFoundException ends as NOT_FOUND and any
                // other IOException as ERROR_LOADING in the catches below.
                storage.load(this, filename);

                // A cancelled read sets no status here, so the status stays LOADING and
                // null is returned.
                if (!storage.isCancelled() && !storage.hasFailed())
                {
                    long age = now - storage.timestamp;

                    // A maxAgeMillis of zero or less turns the age test off. With the default
                    // 86400000, a file stamped 3600000 ms before now has age 3600000 and is FRESH,
                    // while a timestamp later than now gives a negative age and counts as STALE.
                    if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis))
                    {
                        // Only a fresh read that was neither cancelled nor failed yields a
                        // playlist; every other path returns null and leaves the reason in status.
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
        // Returned unchanged when no status has been committed yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The same private preference file that setStatus writes, so any context can read this
        // service's last committed status, even when no instance is running.
        SharedPreferences properties = context.getSharedPreferences(
                "com.CyleRia.SaberRubai.Audio146387.PlaylistManager",
                Context.MODE_PRIVATE);

        if (properties != null && properties.contains("STATUS"))
        {
            // valueOf throws IllegalArgumentException for text that is not a PlaylistStatus
            // constant name; setStatus stores status.name(), which always matches.
            status = PlaylistStatus.valueOf(
                    properties.getString("STATUS",
                            status.name()));
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        // Replaces the shared playlist without any broadcast; in this class it is called just
        // before PLAYLIST_LOADED and PLAYLIST_EXPANDED go out.
        currentPlaylist = playlist;
    }

    /**
     * Save fully expanded content to file in local storage.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist, a null filename or an empty filename skips the write and falls through
        // to ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            // Published through the field while saving; onDestroy leaves it running as long as the
            // status is SAVING.
            storage = new PlaylistStorage(playlist);

            if (storage == null)
                return;

            try
            {
                storage.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction("com.CyleRia.SaberRubai.Audio146387.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);

                // Returning here means the error tail below runs only for rejected input or a
                // failed write.
                return;
            }
            catch (IOException exc)
            {
                // The exception is only printed; callers learn of the failure through ERROR_SAVING
                // and the error broadcast.
                exc.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        // The filename extra is left out of this broadcast when filename is null.
        broadcastError(filename, null);
    }

    /**
     * Record current state in shared preferences.
     */
    private void setStatus(PlaylistStatus status)
    {
        // Set before the preference write because broadcastError reads this field, so callers must
        // call setStatus before broadcastError.
        this.status = status;

        SharedPreferences properties = getSharedPreferences(
                "com.CyleRia.SaberRubai.Audio146387.PlaylistManager",
                Context.MODE_PRIVATE);

        if (properties != null)
        {
            SharedPreferences.Editor editor = properties.edit();

            if (editor != null)
            {
                editor.putString("STATUS",
                        status.name());
                // commit writes synchronously on the calling thread, so a readStatus made after
                // this returns sees the new value.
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
        intent.setAction("com.CyleRia.SaberRubai.Audio146387.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the status field rather than taking a parameter, so the broadcast reports whatever
        // setStatus stored last.
        intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
        // Each extra is added only for a non-null argument, so receivers must allow either to be
        // absent.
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

        // EXPANDING also counts here and in isSaving, so both report true while an expansion runs.
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);

        // SAVE commits SAVING before checking its inputs, so this is briefly true even for a save
        // that ends in ERROR_SAVING.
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
        // While a save is in progress its storage job is left to finish; otherwise a pending or
        // running load is marked cancelled.
        if (status != PlaylistStatus.SAVING)
        {
            if (storage != null && (storage.isPending() || storage.isRunning()))
                storage.state = JobState.CANCELLED;
        }

        // An unfinished expansion is cancelled whatever the status.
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
            if ("com.CyleRia.SaberRubai.Audio146387.PlaylistManager.action.LOAD".equals(action))
            {
                // Committed first so isLoading is true for the whole request, including the read.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");

                // Defaults to 86400000 ms, 24 hours, when the extra is absent; zero or a negative
                // value disables the age check in loadPlaylist.
                long maxAgeMillis = intent.getLongExtra(
                        "com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // A null or empty filename ends the request before any storage is touched; the
                // filename extra is present in the error broadcast only for the empty case.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Checked after the read returns: the service-wide flag, a cancel of this
                    // read, or an expander left cancelled by an earlier EXPAND all turn the result
                    // into CANCELLED_LOADING, and any playlist read is discarded.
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
                                declaration.setAction("com.CyleRia.SaberRubai.Audio146387.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                declaration.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before sending, so a receiver that calls getCurrentPlaylist
                                // sees the new playlist.
                                setCurrentPlaylist(playlist);
                                declaration.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(declaration);
                            }
                        }
                        else
                        {
                            // Loading failed to yield a playlist for this filename:
                            Intent declaration = new Intent();
                            declaration.setAction("com.CyleRia.SaberRubai.Audio146387.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            declaration.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is whatever loadPlaylist left: STALE, NOT_FOUND,
                            // or ERROR_LOADING.
                            declaration.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
                            declaration.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(declaration);
                        }
                    }
                }
            }
            else if ("com.CyleRia.SaberRubai.Audio146387.PlaylistManager.action.EXPAND".equals(action))
            {
                // Committed first; isLoading, isSaving and isExpanding all report true until a
                // final status replaces it.
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the shared current playlist; when none is set the request
                // ends with ERROR_EXPANDING and an error broadcast without id.
                Playlist playlist = getCurrentPlaylist();

                String playlistId = null;

                if (playlist != null)
                {
                    playlistId = playlist.getId();

                    // Get identifiers of the string-array resources holding
                    // the expanded fields of playlist entries:
                    int filesResource = intent.getIntExtra(
                            "com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 0);
                    // Each id defaults to 0 when its extra is missing, and 0 is not a valid
                    // resource id, so getStringArray below would then throw
                    // Resources.NotFoundException.
                    int titlesResource = intent.getIntExtra(
                            "com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResource = intent.getIntExtra(
                            "com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResource = intent.getIntExtra(
                            "com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, so with SAVE_AFTER_EXPANDING set
                    // savePlaylist is still called and rejects it with ERROR_SAVING; an empty one
                    // skips the save.
                    boolean saveAfterExpand = !("".equals(filename));

                    saveAfterExpand = saveAfterExpand && intent.getBooleanExtra(
                            "com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL that arrived before this point stops the request before any
                    // resources are read.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        // Clearing the playlist skips the build; the status test further down then
                        // keeps the error branch from also reporting ERROR_EXPANDING.
                        playlist = null;
                    }
                    else if (playlist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // Published through the field before building, so a CANCEL on the main
                            // thread can reach this expander while it works.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null)
                            {
                                String[] files = resources.getStringArray(filesResource);
                                String[] titles = resources.getStringArray(titlesResource);
                                String[] descriptions = resources.getStringArray(descsResource);
                                String[] trackTypes = resources.getStringArray(trackTypesResource);

                                // The rebuilt playlist takes its id and name from the expander's
                                // constructor and the source, play order and repeat mode from the
                                // current playlist, with the four arrays supplying the tracks as
                                // read.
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

                    // Status was set to EXPANDING at the start of this request, so it can equal
                    // CANCELLED_EXPANDING here only if the early-cancel branch ran.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING)
                        /* the cancel was already broadcast above */;
                    else if (expander != null && expander.isCancelled())
                    {
                        // A cancel that reached the expander during the build takes precedence
                        // even if build returned a playlist; the current playlist then stays
                        // unchanged.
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
                            declaration.setAction("com.CyleRia.SaberRubai.Audio146387.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            declaration.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast, so receivers and a following SAVE see the
                            // expanded playlist.
                            setCurrentPlaylist(playlist);
                            declaration.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(declaration);
                        }

                        // The save runs on this worker thread right after the broadcast, moving
                        // status from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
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
            else if ("com.CyleRia.SaberRubai.Audio146387.PlaylistManager.action.SAVE".equals(action))
            {
                // Committed before the inputs are checked, so onDestroy leaves the storage job
                // alone during this request.
                setStatus(PlaylistStatus.SAVING);

                // Saves the shared current playlist; a null one ends in ERROR_SAVING.
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist, filename);
            }
            else if ("com.CyleRia.SaberRubai.Audio146387.PlaylistManager.action.CANCEL".equals(action))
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

            // Handled here because onStartCommand runs on the main thread as soon as the intent
            // arrives, while onHandleIntent would see it only after the running job finishes.
            if ("com.CyleRia.SaberRubai.Audio146387.PlaylistManager.action.CANCEL".equals(action))
            {
                // The worker checks this flag and the job states after its read or build returns.
                cancelled = true;

                if (storage != null)
                    storage.state = JobState.CANCELLED;
                if (expander != null)
                    expander.cancel();

                // stopSelf asks the system to destroy the service, which leads to onDestroy.
                stopSelf();
            }
        }

        // The CANCEL intent is still passed on and queued like any other; onHandleIntent takes no
        // action on it.
        return super.onStartCommand(intent, flags, startId);
    }
}
