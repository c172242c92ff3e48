/*
 * Processes queued playlist requests on an IntentService worker thread. A LOAD intent reads a
 * stored playlist and accepts it only when it is recent enough, EXPAND appends tracks from
 * string-array resources to the playlist currently held, and SAVE writes that held playlist out.
 * The held playlist is a static field, so EXPAND and SAVE work on whatever an earlier LOAD, EXPAND
 * or setPlaylist call put there. Each status change is kept in a field and in SharedPreferences,
 * which the static readStatus helpers query. Outcomes are reported by broadcasts, with one ERROR
 * action shared by failures and cancellations, and CANCEL takes effect in onStartCommand before it
 * reaches the queue.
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
 * onHandleIntent runs on one worker thread in arrival order, whereas onStartCommand and onDestroy
 * run on the main thread; the volatile fields are the ones both sides touch.
 */
public class Audio146392_PlaylistManager extends IntentService {
    /**
     * Static, so it survives the service instance and is visible through getPlaylist and
     * setPlaylist; null until a successful load or expand, or until setPlaylist is called.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Copy of the latest setStatus value, read when building ERROR and PLAYLIST_NOT_LOADED
     * intents, so setStatus must precede those broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only CANCEL sets it and nothing resets it, so each LOAD or EXPAND this instance handles
     * afterwards is reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Refers to the latest load or save job; each loadPlaylist or savePlaylist call replaces it,
     * and CANCEL and onDestroy cancel it by writing its state field.
     */
    private volatile PlaylistStorage playlistFile;
    private volatile PlaylistExpander playlistExpander;

    public Audio146392_PlaylistManager() {
        super("Audio146392_PlaylistManager");
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * The helpers query the persisted status, not the field, so callers need only a ContextWrapper
     * and no running service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN if the preferences are unavailable or have no STATUS entry yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences settings =
                context.getSharedPreferences("com.CyleRia.SaberRubai.Audio146392.PlaylistManager", Context.MODE_PRIVATE);
        // valueOf is applied to the stored text, so text naming no PlaylistStatus constant throws
        // IllegalArgumentException instead of producing UNKNOWN.
        if (settings != null && settings.contains("STATUS"))
            result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return result;
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // During teardown a pending or running file job is cancelled only when the status is not
        // SAVING, so a save underway is not marked cancelled.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
            playlistFile.state = JobState.CANCELLED;

        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD moves the status to LOADING, runs loadPlaylist and ends with one broadcast:
            // PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR.
            if ("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                // Defaults to one day
                final long maxAgeMillisecs = intent.getLongExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // With a null or empty filename no file job is created and the request ends as
                // ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // A CANCEL, a cancelled file job or an expander cancelled earlier in this
                    // instance all lead to CANCELLED_LOADING, reported through the ERROR broadcast,
                    // not PLAYLIST_NOT_LOADED.
                    if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {

                        // A non-null playlist only comes from the FRESH path of loadPlaylist; it
                        // becomes the held playlist before PLAYLIST_LOADED is sent, so getPlaylist
                        // already returns it to receivers.
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent localIntent = new Intent();
                                localIntent.setAction("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setPlaylist(playlist);
                                localIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(localIntent);
                            }
                        } else {
                            final Intent localIntent = new Intent();
                            localIntent.setAction("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status left by loadPlaylist (STALE, NOT_FOUND or ERROR_LOADING)
                            // tells receivers why nothing was loaded.
                            localIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
                            localIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(localIntent);
                        }

                    } else {
                        // Because the check follows the load, a cancelled load returns normally
                        // with LOADING still set, and that status becomes CANCELLED_LOADING here.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else {
                // EXPAND combines the held playlist with tracks from four string-array resources
                // into a new playlist, announces it with PLAYLIST_EXPANDED and optionally saves
                // it.
                if ("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.action.EXPAND".equals(action)) {
                    setStatus(PlaylistStatus.EXPANDING);
                    Playlist basePlaylist = getPlaylist();
                    if (basePlaylist != null) {
                        // Taken early so that the error and cancellation broadcasts later on can
                        // carry the playlist id.
                        String playlistId = basePlaylist.getId();
                        // If an extra is absent the id is 0, which is not a valid resource id;
                        // Resources.getStringArray throws Resources.NotFoundException for ids that
                        // do not exist.
                        final int filesResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 0);
                        final int titlesResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", 0);
                        final int descriptionsResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                        final int trackTypesResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                        final String filename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
                        // "".equals(null) is false, so a null filename with the flag set still
                        // leads to savePlaylist, which turns it into ERROR_SAVING.
                        final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                        Playlist expandedPlaylist = null;
                        // If CANCEL came in before this intent was dequeued, expansion stops here
                        // and no resource is read.
                        if (cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, basePlaylist.getId());
                            return;

                        } else if (basePlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Assigned to the field before build runs, so a CANCEL or
                                // onDestroy on the main thread can cancel it mid-build.
                                playlistExpander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
                                if (playlistExpander != null) {
                                    // Resource arrays are read before the expander is configured
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    expandedPlaylist = playlistExpander
                                            .setSource(basePlaylist.getSource())
                                            .setPlayOrder(basePlaylist.getPlayOrder())
                                            .setRepeatMode(basePlaylist.getRepeatMode())
                                            .addTracks(
                                                    files,
                                                    titles,
                                                    descriptions,
                                                    trackTypes)
                                            .build();
                                }
                            }
                        }

                        // The cancelled test comes first, so a cancelled expander is reported as
                        // cancelled even if build still produced a playlist.
                        if (playlistExpander != null && playlistExpander.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistId);

                        } else if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                final Intent localIntent = new Intent();
                                localIntent.setAction("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setPlaylist(expandedPlaylist);
                                localIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                sendBroadcast(localIntent);
                            }

                            // Saving happens after the PLAYLIST_EXPANDED broadcast and advances
                            // the status through SAVING to SAVED or ERROR_SAVING, each sending its
                            // own broadcast.
                            if (saveAfterExpanding)
                                savePlaylist(expandedPlaylist, filename);
                        } else {
                            // Covers a null Resources object and a null result from build.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        // Nothing is held yet, for instance when EXPAND comes before any
                        // successful LOAD, so the ERROR broadcast has no filename or id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    }
                } else {
                    // SAVE stores the currently held playlist; when none is held, savePlaylist
                    // ends with ERROR_SAVING.
                    if ("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.action.SAVE".equals(action)) {
                        setStatus(PlaylistStatus.SAVING);
                        savePlaylist(getPlaylist(), intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME"));
                    } else {
                        // onStartCommand has already handled CANCEL by the time it is dequeued, so
                        // this branch has no work.
                        if ("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.action.CANCEL".equals(action)) {
                            // Cancellation is handled in onStartCommand
                        }
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        // Called on the main thread for each start request before the intent is queued, which is
        // how CANCEL can reach a job still running on the worker thread.
        if (intent != null && "com.CyleRia.SaberRubai.Audio146392.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null)
                playlistFile.state = JobState.CANCELLED;

            if (playlistExpander != null)
                playlistExpander.cancel();

            stopSelf();
        }

        // The CANCEL intent is queued by super as usual, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist result = null;

        playlistFile = new PlaylistStorage();
        if (playlistFile != null) {
            try {
                // Sampling the time before load makes the age relative to the start of loading.
                long currentMillisecs = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A cancelled load leaves the status at LOADING and returns null.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long ageMS = currentMillisecs - playlistFile.timestamp;
                    // A maxAge of zero or below disables the check; otherwise negative ages
                    // (timestamp ahead of the clock) and ages above the limit are STALE. With the
                    // default of 86400000 ms, a 90000000 ms old file is stale and a 3600000 ms old
                    // one is fresh.
                    if (maxAgeMillisecs > 0 && (ageMS < 0 || ageMS > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);

                    } else {
                        result = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!playlistFile.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Placed ahead of the IOException clause because it is a subclass, so a missing
                // file reports NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    private void savePlaylist(Playlist playlist, final String filename) {
        // No playlist, or a null or empty filename, fails immediately with ERROR_SAVING;
        // playlistFile is left pointing at its previous job.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

        } else {
            setStatus(PlaylistStatus.SAVING);
            // After this assignment a CANCEL or onDestroy acts on the save job; onDestroy leaves
            // it unmarked while the status is SAVING.
            playlistFile = new PlaylistStorage(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    final Intent localIntent = new Intent();
                    localIntent.setAction("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(localIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * The field is set before the preferences are written, and broadcasts built afterwards take
     * their STATUS from the field.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences settings =
                getSharedPreferences("com.CyleRia.SaberRubai.Audio146392.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit is synchronous, so once it returns readStatus from any component reports
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * Serves every failure and cancellation, which receivers distinguish by the STATUS extra; the
     * filename and id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Constructs the error Intent
        Intent localIntent = new Intent();
        localIntent.setAction("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            localIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            localIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        // Broadcasts the Intent
        sendBroadcast(localIntent);
    }
}
