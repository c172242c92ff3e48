package com.CyleRia.SaberRubai;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class manages playlists as follows:
 * - load from file storage via PlaylistStorage
 * - expand from track data in resources and track properties
 * - save to file storage via PlaylistStorage
 */
public class Audio146406_PlaylistManager extends IntentService
{
    // Defaults
    private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = (long)(24) * 60 * 60 * 1000; // 24 hours

    // Actions
    private static final String ACTION_PREFIX = "com.CyleRia.SaberRubai.Audio146406.PlaylistManager.action.";
    private static final String ACTION_LOAD =  ACTION_PREFIX + "LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    private static final String ACTION_SAVE =  ACTION_PREFIX + "SAVE";
    private static final String ACTION_CANCEL =  ACTION_PREFIX + "CANCEL";

    // Extras for actions
    private static final String EXTRA_PREFIX = "com.CyleRia.SaberRubai.PlaylistManager.extra.";
    /**
     * Unlike the action and broadcast prefixes, the extra prefix has no Audio146406 part, so
     * senders use these keys as they stand.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // Extras for broadcasts
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    // Broadcast actions
    private static final String BROADCAST_PREFIX = "com.CyleRia.SaberRubai.Audio146406.PlaylistManager.broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    // Shared preferences
    private static final String PREFERENCES_PACKAGE = "com.CyleRia.SaberRubai.Audio146406";
    /**
     * The preferences name contains Audio146406, so this manager keeps its status apart from other
     * managers.
     */
    private static final String PREFERENCES_NAME = PREFERENCES_PACKAGE + ".PlaylistManager";
    private static final String PREFERENCES_STATUS = "STATUS";

    // The playlist currently managed.
    private static Playlist currentPlaylist = null;
    /**
     * @return the playlist currently managed, or null if no playlist is managed presently
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    // Helpers for loading, expanding and saving the playlist
    private volatile PlaylistStorage playlistFile;
    /**
     * Both helpers are written on the worker thread and read on the main thread by onStartCommand
     * and onDestroy, hence volatile.
     */
    private volatile PlaylistExpander expander;

    // Whether there is a request to cancel loading, saving and/or expanding the playlist
    private volatile boolean cancelled;

    // The status of loading, expanding and saving the playlist
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Loads the specified playlist file, if possible
     * @param filename the path name of the playlist file
     * @param maxPlaylistAgeMilliseconds if positive, then the playlist is not loaded if older than this number of milliseconds
     * @return the loaded playlist, or null if no relevant playlist could be loaded
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAgeMilliseconds)
    {
        // Each load replaces playlistFile, so cancellation in onStartCommand and onDestroy acts on
        // the most recent job.
        playlistFile = new PlaylistStorage();
        if (playlistFile == null)
        {
            return null;
        }
        Playlist loadedPlaylist = null;
        try
        {
            long currentTimeMilliseconds = System.currentTimeMillis();  
            // Open the playlist file for reading
            playlistFile.load(this, filename);
            // Stop if reading was cancelled or failed
            if (playlistFile.isCancelled() || playlistFile.hasFailed())
            {
                // A cancel returns without setting a status, so the status stays LOADING from
                // onHandleIntent. A failure sets ERROR_LOADING, and the caller then broadcasts
                // PLAYLIST_NOT_LOADED with that status.
                if (playlistFile.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            // Example: with the default maximum of 86,400,000 ms, a file created 25 hours ago has
            // an age of 90,000,000 ms. It is STALE and null is returned. A creation time in the
            // future gives a negative age, which is also STALE.
            long playlistAgeMilliseconds = currentTimeMilliseconds - playlistFile.timestamp;
            // A maximum of zero or less turns the age check off, so any readable file is loaded.
            if (maxPlaylistAgeMilliseconds <= 0 || (playlistAgeMilliseconds >= 0 && playlistAgeMilliseconds <= maxPlaylistAgeMilliseconds))
            {
                loadedPlaylist = playlistFile.getPlaylist(this);
                // FRESH is set only after getPlaylist returns. If it throws, the handler below
                // records ERROR_LOADING instead.
                setStatus(PlaylistStatus.FRESH);
            }
            else
            {
                setStatus(PlaylistStatus.STALE);
            }
        }
        catch (FileNotFoundException e)
        {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return loadedPlaylist;
    }

    /**
     * @param context the ContextWrapper used to read the shared preferences
     * @return the status of loading, expansion or saving of the playlist
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences == null)
        {
            return status;
        }
        if (sharedPreferences.contains(PREFERENCES_STATUS))
        {
            String statusString = sharedPreferences.getString(PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name());
            // The stored name must match a PlaylistStatus constant, because Enum.valueOf throws
            // IllegalArgumentException otherwise.
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * @param newPlaylist the playlist to make current
     */
    static void setCurrentPlaylist(Playlist newPlaylist)
    {
        currentPlaylist = newPlaylist;
    }
    
    /**
     * Saves the specified playlist to the specified filename, if possible.
     * @param playlist the playlist to save, if not null
     * @param filename the fully qualified path name for the playlist file
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist, or a null or empty filename, skips the write and ends in ERROR_SAVING
        // with an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStorage(playlist);
            if (playlistFile == null)
            {
                return;
            }
            try
            {
                // Keeps the IOException handler valid for the compiler
                if (false)
                {
                    throw (IOException) null;
                }
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Broadcast that we saved the playlist
                Intent saveSuccessfulIntent = new Intent();
                saveSuccessfulIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                saveSuccessfulIntent.addCategory(Intent.CATEGORY_DEFAULT);
                saveSuccessfulIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(saveSuccessfulIntent);
                return;
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Sets the current status of loading, saving or expansion operations.
     * @param status the new status
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        // Persist the status in a shared preference, so that it can be read via readStatus
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString(PREFERENCES_STATUS, status.name());
                // commit writes synchronously, so readStatus in another component sees the new
                // value as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts that there was an error in loading, saving or expanding the playlist.
     * @param filename a filename to include, if not null
     * @param playlistId a playlist id to include, if not null
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This carries the status set just before the call, so callers must call setStatus first.
        // Receivers use it to tell load, expand, save and cancel failures apart.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * @param context the ContextWrapper used to read the shared preferences
     * @return true if and only if the playlist is being expanded
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * @param context the ContextWrapper used to read the shared preferences
     * @return true if and only if the playlist is being loaded or expanded
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * @param context the ContextWrapper used to read the shared preferences
     * @return true if and only if the playlist is being saved or expanded
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * @see android.app.IntentService#onCreate()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
    
    /**
     * @see android.app.IntentService#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        // A save in progress is left to finish; only a loading job is cancelled.
        if (status != PlaylistStatus.SAVING)
        {
            // If on shutdown we are not saving a playlist, cancel its loading
            if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending()))
            {
                playlistFile.state = JobState.CANCELLED;
            }
        }
        // If on shutdown we are expanding a playlist, cancel its expansion
        if (expander != null && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * @see android.app.IntentService#onHandleIntent(Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // The status is persisted so that isLoadingOrExpanding reports true from other
                // components while loading.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means 24 hours (86,400,000 ms). Zero or a negative value
                // disables the age check.
                final long maxPlaylistAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    // Load the playlist
                    Playlist loadedPlaylist = loadPlaylist(filename, maxPlaylistAgeMilliseconds);
                    // Once set, cancelled stays true for this service instance, so every later
                    // load it handles also ends as CANCELLED_LOADING. An expander left cancelled
                    // by an earlier expansion has the same effect.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (loadedPlaylist != null)
                    {
                        // Broadcast that the loaded playlist is ready to be received by listeners
                        if (loadedPlaylist != null)
                        {
                            Intent loadSuccessfulIntent = new Intent();
                            loadSuccessfulIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadSuccessfulIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is static and outlives this service instance. It is
                            // set before the broadcast so that receivers calling
                            // getCurrentPlaylist find the new playlist.
                            currentPlaylist = loadedPlaylist;
                            loadSuccessfulIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadSuccessfulIntent);
                        }
                    }
                    else
                    {
                        // Broadcast that no playlist was loaded from the file
                        Intent loadFailedIntent = new Intent();
                        loadFailedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        loadFailedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here can be NOT_FOUND, STALE, or ERROR_LOADING. It is FRESH
                        // when getPlaylist returned null.
                        loadFailedIntent.putExtra(EXTRA_STATUS, status.name());
                        loadFailedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(loadFailedIntent);
                   }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // The status is persisted at once, so isExpanding and isSavingOrExpanding report
                // true from other components during the whole expansion.
                setStatus(PlaylistStatus.EXPANDING);
                // The current playlist is expanded using the values in the parameters
                Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null)
                {
                    // Save the id of the current playlist
                    String playlistId = playlistToExpand.getId();
                    Playlist expandedPlaylist = null;
                    // Read from extras the parameters
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. With the flag set, the save still runs and
                    // savePlaylist reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    }
                    else if (playlistToExpand != null)
                    {
                        // Read the track data arrays from resources
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            String[] files = null;
                            String[] titles = null;
                            String[] descriptions = null;
                            String[] trackTypes = null;
                            expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
                            if (expander != null)
                            {
                                // Each id must name a string-array resource. The default 0 names
                                // none, and getStringArray throws Resources.NotFoundException for
                                // an id that does not exist.
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);
                                expandedPlaylist = expander
                                    .setSource(playlistToExpand.getSource())
                                    .setPlayOrder(playlistToExpand.getPlayOrder())
                                    .setRepeatMode(playlistToExpand.getRepeatMode())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }
                    // This is checked after build, so a cancel arriving during expansion discards
                    // the result even when build returned a playlist.
                    if (expander != null && expander.isCancelled() )
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // The id was kept before expansion, so error broadcasts name the playlist
                        // that was to be expanded.
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Broadcast that expanded playlist is ready, so it may be saved
                        if (expandedPlaylist != null)
                        {
                            Intent expandSuccessfulIntent = new Intent();
                            expandSuccessfulIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandSuccessfulIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before broadcasting,
                            // so a later ACTION_SAVE writes the expanded one.
                            currentPlaylist = expandedPlaylist;
                            expandSuccessfulIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(expandSuccessfulIntent);
                        }
                        // Did the user request to have the expanded playlist saved to a file?
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // No playlist has been loaded or set, so there is nothing to expand and no id
                    // to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // This is set before savePlaylist so that onDestroy, which checks for SAVING, does
                // not cancel the storage job.
                setStatus(PlaylistStatus.SAVING);
                // The current playlist is saved, to the specified filename
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Handled in onStartCommand
            }
        }
    }
    
    /**
     * @see android.app.Service#onStartCommand(Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A cancel must act here, because onStartCommand runs on the main thread as soon as the
        // intent arrives. onHandleIntent would only see the intent after the current work ends on
        // the worker thread.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            // Cancel whatever is being done
            cancelled = true;
            if (playlistFile != null)
            {
                playlistFile.state = JobState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }
            // stopSelf ends the service, which brings onDestroy and cancels again any job still
            // running or pending.
            stopSelf();
        }
        // The superclass still queues the intent, and onHandleIntent then ignores ACTION_CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Sets the name of the worker thread.
     */
    public Audio146406_PlaylistManager()
    {
        // All intents are handled one at a time on a worker thread with this name.
        super("Audio146406_PlaylistManager");
    }    
}
