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
 * <p/>
 */
public class Audio146429_PlaylistManager extends IntentService {

    // Preferences key under which the status of the service is stored.
    private static final String PREFS_KEY = "com.CyleRia.SaberRubai.Audio146429.PlaylistManager";

    // Action constants. The "action" option specifies the type of
    // processing that the service will carry out.
    // Loads a playlist from the specified file.
    public static final String ACTION_LOAD =
            "com.CyleRia.SaberRubai.Audio146429.PlaylistManager.action.LOAD";
    // Saves the currently-loaded playlist to the specified file.
    public static final String ACTION_SAVE =
            "com.CyleRia.SaberRubai.Audio146429.PlaylistManager.action.SAVE";
    // Expands the currently-loaded playlist with tracks from the tracks data, and optionally saves it.
    public static final String ACTION_EXPAND =
            "com.CyleRia.SaberRubai.Audio146429.PlaylistManager.action.EXPAND";
    // Cancels file operations in progress.
    public static final String ACTION_CANCEL =
            "com.CyleRia.SaberRubai.Audio146429.PlaylistManager.action.CANCEL";

    // Broadcast actions
    // A playlist has been successfully loaded from the specified file.
    public static final String ACTION_PLAYLIST_LOADED =
            "com.CyleRia.SaberRubai.Audio146429.PlaylistManager.broadcast.PLAYLIST_LOADED";
    // No playlist was loaded from the specified file.
    public static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.CyleRia.SaberRubai.Audio146429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    // The currently-loaded playlist has been successfully saved to the specified file.
    public static final String ACTION_PLAYLIST_SAVED =
            "com.CyleRia.SaberRubai.Audio146429.PlaylistManager.broadcast.PLAYLIST_SAVED";
    // The currently-loaded playlist has been successfully expanded with tracks from the tracks
    // data.
    public static final String ACTION_PLAYLIST_EXPANDED =
            "com.CyleRia.SaberRubai.Audio146429.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    // An error has occurred.
    public static final String ACTION_ERROR =
            "com.CyleRia.SaberRubai.Audio146429.PlaylistManager.broadcast.ERROR";

    // Extra constants.
    // The name of the playlist file to be saved or loaded.
    public static final String EXTRA_FILENAME =
            "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME";
    // The ID of the playlist.
    public static final String EXTRA_PLAYLIST_ID =
            "com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID";
    // The status of the service.
    public static final String EXTRA_STATUS =
            "com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS";
    // The maximum age of the playlist file being loaded (thereafter
    // considered "stale" and not loaded).
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS";
    // The ID of the string array resource containing track file names.
    public static final String EXTRA_FILES_RES_ID =
            "com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID";
    // The ID of the string array resource containing track titles.
    public static final String EXTRA_TITLES_RES_ID =
            "com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID";
    // The ID of the string array resource containing track descriptions.
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    // The ID of the string array resource containing track types.
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    // Whether the playlist should be saved after it has been
    // expanded with tracks from the tracks data.
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // The currently-loaded playlist.
    static private Playlist currentPlaylist = null;

    // The current status of the PlaylistManagerService.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Reference to the playlist file currently being saved or loaded.
    private volatile PlaylistStorage playlistFile = null;
    // Reference to the playlist being expanded.
    private volatile PlaylistExpander expander = null;
    // Set to true when the service is cancelled.
    private volatile boolean cancelled = false;

    public Audio146429_PlaylistManager() {
        // The name is used for the worker thread that runs onHandleIntent.
        super("Audio146429_PlaylistManager");
    }

    // Getter for the stored playlist.
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // Setter for the stored playlist.
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // Reads the stored status from the shared preferences.
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus        value = PlaylistStatus.UNKNOWN;
        SharedPreferences     prefs = wrapper.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);

        if ((prefs != null) && (prefs.contains("STATUS"))) {
            String str = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored string is not the name of a
            // PlaylistStatus constant.
            value = PlaylistStatus.valueOf(str);
        }

        return value;
    }

    // Loads the specified playlist file. The specified playlist file is only
    // loaded if it is maximumAgeMillisecs old or less.
    private Playlist loadPlaylist(String filename, long maximumAgeMillisecs) {
        Playlist playlist = null;
        playlistFile = new PlaylistStorage();

        if (playlistFile != null) {
            try {
                // The time is taken before the file is read, so the age is measured from the start
                // of the request. A file timestamp later than this time gives a negative age and
                // is treated as STALE.
                long currentTime = System.currentTimeMillis();
                // Reads the playlist from the file.
                playlistFile.load(this, filename);

                // Do not load if it has been cancelled or has failed.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // If maximumAgeMillisecs isn't specified (i.e.,
                    // maximumAgeMillisecs <= 0) load the playlist file
                    // regardless of its age. If maximumAgeMillisecs is
                    // specified, load the playlist file only if it is
                    // no older (and not in the future) than maximumAgeMillisecs.
                    long ageInMilliseconds = currentTime - playlistFile.timestamp;
                    if ((maximumAgeMillisecs <= 0) || (ageInMilliseconds >= 0 && ageInMilliseconds <= maximumAgeMillisecs)) {
                        // Creates a new Playlist object using the file's
                        // stored data.
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!playlistFile.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    // Saves the specified playlist.
    private void savePlaylist(Playlist playlist, String filename) {
        // Do not save if there is no valid playlist, or
        // there is no valid filename.
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Stores the supplied playlist data in the PlaylistStorage object.
            playlistFile = new PlaylistStorage(playlist);

            if (playlistFile != null) {
                try {
                    // Stores playlistFile to the specified file.
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    // Sets the status of the service and stores it in the shared preferences.
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences prefs = getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit() writes synchronously, so the stored status is updated before the next
                // step on the worker thread.
                editor.commit();
            }
        }
    }

    // Broadcasts an error message.
    private void broadcastError(String filename, String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra holds whatever was last set, so callers must call setStatus before
        // broadcastError. Filename and playlist ID are added only when non-null.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These checks read the persisted status, not the in-memory field, so they work from any
     * ContextWrapper in the app.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus        currentStatus = readStatus(wrapper);
        return (currentStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus        currentStatus = readStatus(wrapper);
        return ((currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus        currentStatus = readStatus(wrapper);
        return ((currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // If a file operation is already in progress, changes its state to cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = JobState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Every intent specifies an operation to be carried out. This method checks for one of the
     * following values in the "action" field of the intent:
     * <p/>
     * <ul>
     * <li>
     * {@code ACTION_LOAD}: loads the playlist from the
     * specified playlist file.
     * </li>
     * <li>
     * {@code ACTION_SAVE}: saves the currently-loaded playlist in the
     * specified playlist file.
     * </li>
     * <li>
     * {@code ACTION_EXPAND}: expands the currently-loaded playlist with tracks from
     * the tracks data and, if requested, saves it in the specified playlist file.
     * </li>
     * <li>
     * {@code ACTION_CANCEL}: cancels any file operations in progress.
     * </li>
     * </ul>
     *
     * @param intent the intent to handle. May be null.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String extraFilename;
        // Intents arrive here one at a time in the order they were started. An unknown action or a
        // null intent does nothing.
        String extraCurrentPlaylistID;

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                extraFilename = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms. For example, a
                // file saved two hours earlier has an age of 7,200,000 ms and loads as FRESH. A
                // value of 0 or less disables the age check.
                long extraMaxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); //1 day
                Playlist playlistLoaded = null;
                if ((extraFilename != null) && (!"".equals(extraFilename))) {
                    playlistLoaded = loadPlaylist(extraFilename, extraMaxAge);
                    // Cancellation is recognised from the service flag, the storage job or the
                    // expander. Any one of them turns the result into CANCELLED_LOADING, even if a
                    // playlist was read.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(extraFilename, null);
                    } else {
                        if (playlistLoaded != null) {
                            if (playlistLoaded != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before the broadcast, so
                                // receivers reading getCurrentPlaylist() see the new one.
                                setCurrentPlaylist(playlistLoaded);
                                broadcastIntent.putExtra(EXTRA_FILENAME, extraFilename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status extra tells receivers why nothing was loaded: STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, extraFilename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(extraFilename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist currentPlaylist = getCurrentPlaylist();
                Playlist playlistExpanded = null;
                if (currentPlaylist != null) {
                    extraCurrentPlaylistID = currentPlaylist.getId();
                    // The resource IDs default to 0, which names no resource, so getStringArray
                    // throws Resources.NotFoundException if the caller omits one of these extras.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    extraFilename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean extraSaveAfterExpanding;
                    // Only an empty filename turns off saving after expansion. If the extra is
                    // absent (null) and saving is requested, savePlaylist gets null and reports
                    // ERROR_SAVING after the EXPANDED broadcast.
                    if ("".equals(extraFilename)) {
                        extraSaveAfterExpanding = false;
                    } else {
                        extraSaveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel received before expansion starts skips the work entirely and
                    // reports CANCELLED_EXPANDING with the current playlist's ID.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                            if (expander != null) {
                                String[] filesData = resources.getStringArray(filesResId);
                                String[] titlesData = resources.getStringArray(titlesResId);
                                String[] descriptionsData = resources.getStringArray(descriptionsResId);
                                String[] trackTypesData = resources.getStringArray(trackTypesResId);
                                playlistExpanded = expander
                                        .setSource(currentPlaylist.getSource())
                                        .setPlayOrder(currentPlaylist.getPlayOrder())
                                        .setRepeatMode(currentPlaylist.getRepeatMode())
                                        .addTracks(filesData, titlesData, descriptionsData, trackTypesData)
                                        .build();
                            }
                        }
                    }
                    // Cancellation of the expander is checked first, so it takes precedence even
                    // when build() returned a playlist. In that case the expanded playlist is
                    // discarded and the stored one is left as it was.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, extraCurrentPlaylistID);
                    } else if (playlistExpanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlistExpanded != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // As with loading, the expanded playlist becomes the shared one before
                            // receivers are notified. If a save follows, EXPANDED is later
                            // overwritten by SAVING and then SAVED or ERROR_SAVING.
                            setCurrentPlaylist(playlistExpanded);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistExpanded.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (extraSaveAfterExpanding) {
                            savePlaylist(playlistExpanded, extraFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, extraCurrentPlaylistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before savePlaylist, which sets it again on its valid path. The
                // invalid path moves straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * A cancel request is handled here rather than in onHandleIntent because IntentService runs
     * intents one at a time on a worker thread, and this method runs on the main thread. That lets
     * a cancel take effect while an earlier load or expand is still running. The flags it touches
     * are volatile so the worker thread sees the change.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If an intent for cancellation comes in.
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            // Sets the cancelled flag to true, which is checked by the
            // operations handled in onHandleIntent.
            cancelled = true;
            // Cancels any file operations in progress, and stops the service
            if (playlistFile != null) {
                playlistFile.state = JobState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still passed on and queued, but onHandleIntent ignores it. The
        // cancelled flag is never cleared in this class, so it stays set for the rest of this
        // service instance.
        return super.onStartCommand(intent, flags, startId);
    }
}
