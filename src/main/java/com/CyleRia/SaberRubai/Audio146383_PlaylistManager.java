package com.CyleRia.SaberRubai;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling LOAD|EXPAND|SAVE|CANCEL actions in a background thread.
 * 
 * The manager keeps the current playlist in a static field. It loads the playlist from a file, expands it from resource arrays and saves it
 * to a file, reporting the outcome of each operation via broadcasts and persisting its status in shared preferences.
 */
public class Audio146383_PlaylistManager extends IntentService {
  /**
   * Each action string carries the Audio146383 segment, so these intents are distinct from those
   * of the Audio146384 manager.
   */
  public static final String ACTION_LOAD = "com.CyleRia.SaberRubai.Audio146383.PlaylistManager.action.LOAD";
  public static final String ACTION_EXPAND = "com.CyleRia.SaberRubai.Audio146383.PlaylistManager.action.EXPAND";
  public static final String ACTION_SAVE = "com.CyleRia.SaberRubai.Audio146383.PlaylistManager.action.SAVE";
  public static final String ACTION_CANCEL = "com.CyleRia.SaberRubai.Audio146383.PlaylistManager.action.CANCEL";
  // Prefix for the preferences name and the broadcast actions
  private static final String L = "com.CyleRia.SaberRubai.Audio146383.";
  // Extra for intent: the playlist ID, reported when expanding a playlist
  private static final String EXTRA_PLAYLIST_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID";
  /**
   * Unlike the actions, the extra keys have no class-specific segment, so both managers use the
   * same keys.
   */
  private static final String EXTRA_FILENAME = "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_FILES_RES_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  // Maximum age of a loaded playlist; older ones are reported as stale.
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS = "com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  /**
   * This field is static, so the playlist outlives a service instance and is shared by every
   * instance of this class in the process.
   */
  private static Playlist currentPlaylist;
  private volatile PlaylistExpander expander;
  private volatile PlaylistStorage playlistStore;
  /**
   * Broadcasts read this field, not the preferences, so it must be current before any broadcast is
   * sent.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  // Set when a CANCEL action arrives
  private volatile boolean cancelled;

  public Audio146383_PlaylistManager() {
    // IntentService uses this name for its worker thread, and it handles intents there one at a
    // time.
    super("Audio146383_PlaylistManager");
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /*
   * A non-positive maximum age accepts the playlist whatever its timestamp. Otherwise the playlist is stale if its timestamp lies in the
   * future or is older than the maximum age.
   */

  private Playlist loadPlaylist(final String fileName, final long includeIfModifiedAfterMillis) {
    Playlist rv = null;
    playlistStore = new PlaylistStorage();
    if (playlistStore != null) {
      try {
        // The time is taken before loading, so a slow load does not add to the measured age.
        long nowMilliseconds = System.currentTimeMillis();
        playlistStore.load(this, fileName);
        // If the load is cancelled, no status is set here, so the caller's status
        // stays in place and null is returned.
        if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
          // Example: with a maximum age of 86,400,000 ms and a timestamp 25 hours old, the age is
          // 90,000,000 ms, which is over the limit, so the result is STALE and null.
          long ageMillis = nowMilliseconds - playlistStore.timestamp;
          if (includeIfModifiedAfterMillis > 0L && (ageMillis < 0 || ageMillis > includeIfModifiedAfterMillis)) {
           setStatus(PlaylistStatus.STALE);
          } else {
            rv = playlistStore.getPlaylist(this);
           setStatus(PlaylistStatus.FRESH);
          }
        } else if (!playlistStore.isCancelled()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException ex) {
       // A missing file is reported as NOT_FOUND, which is kept apart from ERROR_LOADING for other
       // I/O failures.
       setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ex) {
        ex.printStackTrace();
       setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return rv;
  }

  /**
   * Reads the last status persisted to shared preferences, so that callers can query it outside the service.
   */
  static PlaylistStatus readStatus(final ContextWrapper context) {
    PlaylistStatus rv = PlaylistStatus.UNKNOWN;
    // Mode 0 is MODE_PRIVATE. The preferences name must match the one setStatus writes.
    SharedPreferences settings = context.getSharedPreferences(L + "PlaylistManager", 0);
    if (settings != null) {
      if (settings.contains("STATUS")) {
        // This is reached only when the key exists. valueOf throws IllegalArgumentException if the
        // stored string is not a PlaylistStatus name.
        rv = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return rv;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  private void savePlaylist(final Playlist theList, final String fileName) {
    // If the playlist is null or the file name is null or empty, ERROR_SAVING is sent and no save
    // is attempted.
    if (theList != null && fileName != null && !"".equals(fileName)) {
      setStatus(PlaylistStatus.SAVING);
      playlistStore = new PlaylistStorage(theList);
      if (playlistStore != null) {
        try {
          playlistStore.save(this, fileName);
         setStatus(PlaylistStatus.SAVED);
          Intent playlistSavedIntent = new Intent();
          playlistSavedIntent.setAction(L + "PlaylistManager.broadcast.PLAYLIST_SAVED");
          playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
          playlistSavedIntent.putExtra(EXTRA_FILENAME, fileName);
          sendBroadcast(playlistSavedIntent);
        } catch (IOException ex) {
          ex.printStackTrace();
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(fileName, null);
        }
      }
    } else {
     setStatus(PlaylistStatus.ERROR_SAVING);
     broadcastError(fileName, null);
    }
  }

  /**
   * Records the status in memory and persists it to shared preferences.
   */
  private void setStatus(PlaylistStatus status) {
    // The field is set first because broadcastError reads it right after this call.
    this.status = status;
    SharedPreferences managerSettings = getSharedPreferences(L + "PlaylistManager", 0);
    if (managerSettings != null) {
      SharedPreferences.Editor editor = managerSettings.edit();
      if (editor != null) {
        editor.putString("STATUS", status.name());
        // commit() writes synchronously, so readStatus sees the new value as soon as this returns.
        editor.commit();
      }
    }
  }

  /**
   * Shared method to report errors to all interested parties (receivers)
   * 
   * @param fileName
   *          if non-null, contains the filename to which this error refers
   * @param processID
   *          if non-null, contains the playlist ID to which this error refers
   */
  private void broadcastError(String fileName, String processID) {
    Intent errorIntent = new Intent();
    errorIntent.setAction(L + "PlaylistManager.broadcast.ERROR");
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // The broadcast carries the current status, so setStatus must be called before this method.
    errorIntent.putExtra(EXTRA_STATUS, status.name());
    if (fileName != null) {
      errorIntent.putExtra(EXTRA_FILENAME, fileName);
    }
    if (processID != null) {
      errorIntent.putExtra(EXTRA_PLAYLIST_ID, processID);
    }
    sendBroadcast(errorIntent);
  }

  static boolean isExpanding(final ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(final ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(final ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // A store job is left alone while the status is SAVING, so shutdown does not cancel a save
    // that is under way.
    if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
      playlistStore.state = JobState.CANCELLED;
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String fileName = intent.getStringExtra(EXTRA_FILENAME);
        // The default maximum age is 86,400,000 ms. A value of 0 or less turns the stale check
        // off.
        final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L /* 24 hours */);
        if (fileName != null && !"".equals(fileName)) {
          Playlist thePlaylist = loadPlaylist(fileName, maxAgeMillis);
          // A cancel counts whether it comes from the onStartCommand flag, from the store job, or
          // from an expander left over from an earlier EXPAND on this instance.
          if (cancelled || playlistStore != null && (playlistStore.isCancelled()) || expander != null && (expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          } else {
            if (thePlaylist != null) {
              if (thePlaylist != null) {
                Intent playlistLoadedIntent = new Intent();
                playlistLoadedIntent.setAction(L + "PlaylistManager.broadcast.PLAYLIST_LOADED");
                playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The playlist is set before broadcasting, so receivers that call
                // getCurrentPlaylist see the loaded one.
                currentPlaylist = thePlaylist;
                playlistLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                sendBroadcast(playlistLoadedIntent);
              }
            } else {
              /*
               * A null playlist means loading did not succeed; the status sent along tells why
               */
              Intent notLoadedIntent = new Intent();
              notLoadedIntent.setAction(L + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The status here is STALE, NOT_FOUND or ERROR_LOADING.
              notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
              notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
              sendBroadcast(notLoadedIntent);
            }
          }
        } else {
         setStatus(PlaylistStatus.ERROR_LOADING);
         broadcastError(fileName, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
       setStatus(PlaylistStatus.EXPANDING);
        Playlist thePlaylist = null;
        if ((thePlaylist = currentPlaylist) != null) {
          // The ID is kept separately because thePlaylist may become null below, and the error
          // broadcasts still need it.
          final String playlistId = thePlaylist.getId();
          // A missing extra yields 0, which getStringArray rejects with
          // Resources.NotFoundException.
          final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String fileName = intent.getStringExtra(EXTRA_FILENAME);
          // An empty file name turns saving off. A null one leaves it on, and savePlaylist then
          // reports ERROR_SAVING.
          final boolean saveAfterExpanding = "".equals(fileName) ? false
              : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, thePlaylist.getId());
            thePlaylist = null;
            return;
          } else if (thePlaylist != null) {
            Resources resources = getResources();
            if (resources != null) {
              expander = new PlaylistExpander(thePlaylist.getId(), thePlaylist.getName());
              if (expander != null) {
                String[] files = resources.getStringArray(filesId);
                String[] titles = resources.getStringArray(titlesId);
                String[] descriptions = resources.getStringArray(descriptionsId);
                String[] trackTypes = resources.getStringArray(trackTypesId);
                thePlaylist = expander.setSource(thePlaylist.getSource()).setPlayOrder(thePlaylist.getPlayOrder())
                    .setRepeatMode(thePlaylist.getRepeatMode())
                    .addTracks(files, titles, descriptions, trackTypes).build();
              } else {
                thePlaylist = null;
              }
            } else {
              thePlaylist = null;
            }
          }
          // A cancelled expander takes precedence over a built result, so the current playlist is
          // not replaced.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (thePlaylist != null) {
           setStatus(PlaylistStatus.EXPANDED);
            if (thePlaylist != null) {
              Intent playlistExpandedIntent = new Intent();
              playlistExpandedIntent.setAction(L + "PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The playlist is replaced before broadcasting, so receivers see the expanded one.
              currentPlaylist = thePlaylist;
              playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, thePlaylist.getId());
              sendBroadcast(playlistExpandedIntent);
            }
            // Saving follows the EXPANDED broadcast, so receivers get PLAYLIST_EXPANDED first and
            // then PLAYLIST_SAVED or an error.
            if (saveAfterExpanding) {
              savePlaylist(thePlaylist, fileName);
            }
          } else {
           setStatus(PlaylistStatus.ERROR_EXPANDING);
           broadcastError(null, playlistId);
          }
        } else {
         setStatus(PlaylistStatus.ERROR_EXPANDING);
         broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
       setStatus(PlaylistStatus.SAVING);
        // This saves whatever playlist is current. With none, savePlaylist reports ERROR_SAVING.
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        /*
         * We'll handle the cancel action in onStartCommand
         */
      }
    }
  }

  /**
   * Handles a CANCEL action at once, before queued work reaches onHandleIntent: sets the cancel flag, cancels running jobs and stops the
   * service.
   * 
   * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        // This runs on the main thread before the intent is queued, so work on the worker thread
        // can see the flag. The flag is only set here, so it stays true for this instance.
        cancelled = true;
        if (playlistStore != null) {
          playlistStore.state = JobState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    // The CANCEL intent is still queued, and onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }
}
