/*
 * Runs playlist jobs on a background worker, handling queued intents one by one. LOAD reads a
 * playlist file with PlaylistStorage and keeps it only when its timestamp is recent enough. EXPAND
 * rebuilds the current playlist from string-array resources with PlaylistExpander and may then
 * save it, and SAVE writes the current playlist out. A successful LOAD or EXPAND replaces the
 * static current playlist that later jobs read, and setStatus stores each step's status both in a
 * field and in shared preferences so the static query helpers can read it. CANCEL is handled in
 * onStartCommand on the main thread by flagging the running jobs, and onHandleIntent checks those
 * flags after its blocking calls return.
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

public class Audio146403_PlaylistManager extends IntentService {
	
	/**
	 * One playlist for all instances: written by a successful LOAD or EXPAND or by
	 * setCurrentPlaylist, read by EXPAND and SAVE, and null until then.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Storage job of the latest load or save; volatile because the main thread marks it cancelled
	 * in onStartCommand and onDestroy while the worker uses it.
	 */
	private volatile PlaylistStorage fileTask;
	/**
	 * Builder of the latest expansion, cancelled from the main thread like fileTask.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Raised by CANCEL and never reset in this class, so any LOAD or EXPAND the same instance
	 * handles afterwards ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last setStatus call; the broadcasts send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The superclass uses this name for its worker thread.
	 */
	public Audio146403_PlaylistManager() {
		super("Audio146403_PlaylistManager");
	}
	
	/**
	 * Null until a LOAD, an EXPAND or setCurrentPlaylist provides a playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns null unless the load succeeds and the file is fresh, and the status records why. A
	 * load that ends cancelled without an exception leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAge) {
		
		Playlist playlist = null;

		fileTask = new PlaylistStorage();
		if (fileTask != null) {
			
			try {
			
				// Read before loading, so the age counts from the start of the request rather than
				// from after the read.
				long startTime = System.currentTimeMillis();
				
				fileTask.load(this, playlistFilename);
				
				if (!(fileTask.isCancelled() || fileTask.hasFailed())) {
	
					long dateAsOf = fileTask.timestamp;
					// maxAge of zero or below disables the check; otherwise a negative age or one
					// above maxAge is stale. For example, with maxAge 86400000, startTime
					// 500000000 and a timestamp of 600000000, the age is -100000000, which is
					// negative, so the file counts as stale.
					boolean stale = (maxAge > 0L) && ((startTime - dateAsOf) < 0 || (startTime - dateAsOf) > maxAge);
					if (!stale) {
						// The playlist is built from the file only when it is fresh, so a stale
						// result stays null.
						playlist = fileTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
					
				} else if (!fileTask.isCancelled()) {
					// A failure that is not a cancel becomes ERROR_LOADING; a cancel leaves
					// LOADING in place for onHandleIntent to replace with CANCELLED_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException e) {
				// Must precede the IOException catch, since FileNotFoundException is a subclass,
				// and lets receivers tell a missing file from other read errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				e.printStackTrace();
			}

		}

		return playlist;
	}
	
	/**
	 * Reads the stored status instead of the field, so it needs no running service. It returns
	 * UNKNOWN when no status is stored, and valueOf throws IllegalArgumentException if the stored
	 * text is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper wrapper) {

		PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
		
		// This preferences name and the STATUS key must match those written in setStatus.
		SharedPreferences sharedPrefs = wrapper.getSharedPreferences("com.CyleRia.SaberRubai.Audio146403.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
			String storedStr = sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			storedStatus = PlaylistStatus.valueOf(storedStr);
		}
		
		return storedStatus;
	}
	
	/**
	 * Lets other code set the playlist that EXPAND and SAVE use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException from the write ends in
	 * ERROR_SAVING with an ERROR broadcast. A completed write ends in SAVED and a PLAYLIST_SAVED
	 * broadcast holding the filename.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename) {
		
		if (playlist != null && playlistFilename != null && !"".equals(playlistFilename)) {
			
			setStatus(PlaylistStatus.SAVING);
			
			// The new job replaces fileTask, so a CANCEL or onDestroy acts on this save; onDestroy
			// skips it while the status is SAVING.
			fileTask = new PlaylistStorage(playlist);
			if (fileTask != null) {

				try {

					fileTask.save(this, playlistFilename);

					setStatus(PlaylistStatus.SAVED);
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", playlistFilename);
					sendBroadcast(broadcastIntent);

					// This return keeps a successful save away from the error path below.
					return;
					
				} catch (IOException e) {
					e.printStackTrace();
					// Then fall through
				}
			}
		}

		// Reached for bad arguments and for a failed write; the filename is added to the broadcast
		// only when it is non-null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename, null);
	}
	
	/**
	 * Sets the field, then stores the name with commit, which writes synchronously, so the query
	 * helpers see it once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		SharedPreferences sharedPrefs = getSharedPreferences("com.CyleRia.SaberRubai.Audio146403.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * All failures and cancellations share the ERROR action and differ only in the status name.
	 * The name is taken from the field as the broadcast is built, so setStatus has to run first.
	 */
	private void broadcastError(String playlistFilename, String playlistId) {
		
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
		
		if (playlistFilename != null) {
			broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", playlistFilename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * This helper and the two after it read only the stored status, so they show the last
	 * setStatus of any instance of this class.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {

		PlaylistStatus storedStatus = getStoredStatus(wrapper);
		
		return (storedStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {

		PlaylistStatus storedStatus = getStoredStatus(wrapper);
		
		return (storedStatus == PlaylistStatus.LOADING) || (storedStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {

		PlaylistStatus storedStatus = getStoredStatus(wrapper);
		
		return (storedStatus == PlaylistStatus.SAVING) || (storedStatus == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		
		// Cancel any load or expansion still in progress; a running save is left to finish
		
		if (status != PlaylistStatus.SAVING && fileTask != null && (fileTask.isPending() || fileTask.isRunning())) {

			// Marked only while pending or running; a finished job's state is left as it is.
			fileTask.state = JobState.CANCELLED;
			
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {

			expander.cancel();
			
		}
		
		super.onDestroy();
	}

    /**
     * Called on the worker thread for each queued intent in turn; a null intent or an unrecognised
     * action is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
        	
            final String action = intent.getAction();
            
            if ("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.action.LOAD".equals(action)) {
                
            	// Load actions
            	setStatus(PlaylistStatus.LOADING);
            	
            	String playlistFilename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
            	// The default age limit is 86400000 ms, that is 24 × 60 × 60 × 1000, one day.
            	long maxAge = intent.getLongExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            	
            	// Without a filename the job fails before touching any file.
            	if (playlistFilename == null || "".equals(playlistFilename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(playlistFilename, null);
            		return; // NOTE EARLY RETURN
            	}
            	
            	Playlist loadedPlaylist = loadPlaylist(playlistFilename, maxAge);
            	
            	// Note onDestroy might have already been called!
            	if (cancelled || ((fileTask != null) && fileTask.isCancelled()) || ((expander != null) && expander.isCancelled())) {
            		// A cancel flag raised at any point, even after the load completed, drops the
            		// result and leaves currentPlaylist unchanged.
            		setStatus(PlaylistStatus.CANCELLED_LOADING);
            		broadcastError(playlistFilename, null);
            		return; // NOTE EARLY RETURN
            	}
            	
            	// A loaded playlist leaves the status at FRESH, as loadPlaylist set it.
            	if (loadedPlaylist != null) {

            		// Success!
            		
            		// Broadcast the loaded playlist information
            		if (loadedPlaylist != null) {
    					
    					Intent broadcastIntent = new Intent();
    					broadcastIntent.setAction("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.broadcast.PLAYLIST_LOADED");
    					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    					
    					// Set before the broadcast goes out, so a receiver calling
    					// getCurrentPlaylist gets the newly loaded playlist.
    					currentPlaylist = loadedPlaylist;

    					broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", playlistFilename);
    					
						sendBroadcast(broadcastIntent);
						
    				}
            		
            	} else {

        			// Receivers learn why the load failed from the STATUS extra, sent together
        			// with the filename.
        			Intent broadcastIntent = new Intent();
        			broadcastIntent.setAction("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        			// Here the status is STALE, NOT_FOUND or ERROR_LOADING.
        			broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS", status.name());
        			broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", playlistFilename);
					sendBroadcast(broadcastIntent);
					
            	}

            } else if ("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.action.EXPAND".equals(action)) {
            	
            	// Expand actions
            	setStatus(PlaylistStatus.EXPANDING);

            	// EXPAND needs a current playlist from an earlier LOAD or setCurrentPlaylist;
            	// without one it ends in ERROR_EXPANDING.
            	Playlist unexpandedPlaylist = getCurrentPlaylist();
            	if (unexpandedPlaylist == null) {

            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            		return; // NOTE EARLY RETURN
            	}
            	// Saved now so the cancel and error broadcasts below can carry the playlist id.
            	final String unexpandedPlaylistId = unexpandedPlaylist.getId();
            	
            	// getStringArray below throws Resources.NotFoundException for an ID that does not
            	// exist; each ID defaults to 0 when its extra is missing.
            	final int filesResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 0);
            	final int titlesResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", 0);
            	final int descriptionsResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            	final int trackTypesResId = intent.getIntExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

            	final String playlistFilename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
            	
            	final boolean saveAfterExpanding;
            	// An empty filename disables saving regardless of the extra. A null filename still
            	// reads it, and savePlaylist then fails with ERROR_SAVING.
            	if ("".equals(playlistFilename)) {
            		saveAfterExpanding = false;
            	} else {
            		saveAfterExpanding = intent.getBooleanExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            	}
            	
            	Playlist expandedPlaylist = null;
            	
            	// Note onDestroy might have already been called!
            	if (cancelled) {
            		// Checked before the resources are read, so an earlier cancel avoids the build
            		// altogether.
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null, unexpandedPlaylist.getId());
            		return; // NOTE EARLY RETURN
            	} else if (unexpandedPlaylist != null) {
            		
                	Resources resources = getResources();
                	if (resources != null) {

                		// Stored in the field first, so that a CANCEL or onDestroy arriving
                		// mid-build can cancel it.
                		expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
                        if (expander != null) {
                        	
                            // Only these arrays supply tracks; the source, play order and repeat
                            // mode are taken over from the current playlist.
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypeStrings = resources.getStringArray(trackTypesResId);
                            
                            
                            // Fill in the list
                            expandedPlaylist = expander
                            		.setSource(unexpandedPlaylist.getSource())
                            		.setPlayOrder(unexpandedPlaylist.getPlayOrder())
                            		.setRepeatMode(unexpandedPlaylist.getRepeatMode())
                            		.addTracks(files, titles, descriptions, trackTypeStrings)
                            		.build();
                            
                        }
                	}
            	}
            	
            	// Note onDestroy might have already been called!
            	if ((expander != null && expander.isCancelled())) {
            		// A cancel that arrived during the build discards whatever it returned.
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null, unexpandedPlaylistId);
            		return; // NOTE EARLY RETURN
            	}
            	
            	if (expandedPlaylist != null) {

            		// Success!
            		setStatus(PlaylistStatus.EXPANDED);
            		
            		// Broadcast the expanded playlist information
            		if (expandedPlaylist != null) {
    					
    					Intent broadcastIntent = new Intent();
    					broadcastIntent.setAction("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    					
    					// Replaced ahead of the broadcast, which identifies the playlist by id,
    					// not by filename.
    					currentPlaylist = expandedPlaylist;

    					broadcastIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
    					
						sendBroadcast(broadcastIntent);
						
    				}
            		
            		// The save happens within this same intent once EXPANDED is set, so the status
            		// then moves through SAVING to SAVED or ERROR_SAVING.
            		if (saveAfterExpanding) {
            			savePlaylist(expandedPlaylist, playlistFilename);
            		}
            		
            	} else {

            		// Reached when no playlist was built.
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, unexpandedPlaylistId);
            		
            	}

            } else if ("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.action.SAVE".equals(action)) {
            	
            	// Save actions
            	setStatus(PlaylistStatus.SAVING);

            	// The current playlist is what gets saved; if it is null, savePlaylist reports
            	// ERROR_SAVING.
            	Playlist playlistToSave = getCurrentPlaylist();
            	String playlistFilename = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME");
            	
            	savePlaylist(playlistToSave, playlistFilename);

            } else if ("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.action.CANCEL".equals(action)) {
            	
            	// Cancel actions 
            	// Not handled here but in onStartCommand
            }
        }
    }
    
    /**
     * Called on the main thread as each start request arrives, before the intent is queued, which
     * lets a CANCEL reach a job that onHandleIntent is still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

    	if (intent != null) {
            final String action = intent.getAction();
            
            if ("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.action.CANCEL".equals(action)) {
            	
            	// Cancel actions
            	
            	cancelled = true;
            	
            	if (fileTask != null) {
            		// The state is set on the job itself; onHandleIntent picks it up through
            		// isCancelled after its current call returns.
            		fileTask.state = JobState.CANCELLED;
            	}
            	
            	if (expander != null) {
            		expander.cancel();
            	}
            	
            	// Stopping the service triggers onDestroy, which repeats the cancellation for any
            	// job still pending or running.
            	stopSelf();
            }
    	}
    	
    	// The superclass queues every intent for the worker, CANCEL as well, and the worker does
    	// nothing with CANCEL.
    	return super.onStartCommand(intent, flags, startId);
    }

}
