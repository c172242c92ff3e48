/*
 * Shows a fixed set of audio tracks as a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives playback by sending intents to a bound AudioService. On start it binds the
 * service and registers three broadcast receivers. Their callbacks update the activity's fields
 * and views: playback state, position, now-playing text and errors come from the service, and
 * loaded, expanded and error results come from the playlist manager. The playlist is either built
 * directly from resource arrays in onCreate or, when expandable, loaded or expanded by
 * Audio146404_PlaylistManager and picked up from that class's static current playlist when a
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast arrives. Shuffle and repeat modes are kept in
 * shared preferences and copied onto both the activity's playlist and the service's, while track
 * info is fetched by a background task behind a progress dialog and then shown in a second dialog
 * whose text survives recreation through the saved instance state.
 */
package com.CyleRia.SaberRubai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/** Displays a list of audio tracks. */
public class Audio146404 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Group ids of context menu entries. onContextItemSelected switches on the group and reads the
	 * row position from the item id; onCreateContextMenu adds entries in the ringtone,
	 * notification, alarm, share and track info groups.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD = 11;
	private static final int MENU_GROUP_DOWNLOAD_AND_START = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_START_TRACK = 14;
	private static final int MENU_GROUP_RESET_TRACK = 15;
	private static final int MENU_GROUP_PAUSE_TRACK = 16;
	private static final int MENU_GROUP_STOP_TRACK = 17;	
	private static final int MENU_GROUP_SET_PROGRESS_TO_START = 18;
	private static final int MENU_GROUP_DELETE_FILE = 19;

	/**
	 * Dialog ids passed to showDialog and switched on in both onCreateDialog and onPrepareDialog;
	 * DIALOG_METADATA is the spinner shown while info is fetched, DIALOG_TRACK_INFO the dialog
	 * that shows the result.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_METADATA = 3;
	
	/**
	 * Static, so every instance shares it; onCreate asks it whether the action bar home button
	 * should act as up for the "list" screen.
	 */
	private static HomeAsUpPolicy artFactory = new HomeAsUpPolicy();
	private static boolean enabled = true;

	/**
	 * Returns the private static flag, which nothing in this class assigns after its initializer.
	 */
	static boolean currentPlaylistKey() {
		return enabled;
	}

	private PlaylistManagerReceiver playlistManagerReceiver;
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track info dialog, read from the live scroll view in
	 * onSaveInstanceState and restored from the bundle in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo text fields hold what the track info dialog shows; setStreamTrackInfo fills
	 * them for streams, onPrepareDialog reads them, and each null or empty one hides its section
	 * of the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; set before the metadata dialog is shown and cleared by
	 * postPlayDialog or on a failed asset open. While non-null it is saved under GettingTrackInfo.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running info task, kept so onDestroy can cancel it; set to null when the request ends.
	 */
	MetadataTask infoTask;

	/**
	 * URL last recorded for metadata; hasNewHtml compares against it. Being volatile, a write on
	 * one thread becomes visible to reads on another. It is saved and restored under the
	 * LastBad7Html key.
	 */
	volatile String lastHtml;
	
	/**
	 * File name passed to the playlist manager for every load, save and expand request, so all
	 * three work on the same saved playlist.
	 */
	private static final String SAVED_FILENAME = "Audio146404_playlist.json";
	
	/**
	 * -1 means the theme has not been read yet; onCreate fills it once from ActivityUtils.
	 */
	int themeId = -1;
    Playlist playlist;
	private ImageView backgroundImage;
 
	/**
	 * Bound audio service; stays null until the connection supplies it and is set back to null in
	 * onDestroy. Code here checks it before each use.
	 */
	AudioService audioService;
	AudioCache audioObserver;
	AudioCacheService cacheService;
	private PlayerCacheRefreshTask loadTask;
	
	/**
	 * bindingRequested stops onStart from calling bindService a second time between the bind
	 * request and the connection callback; onStop resets both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindingRequested = false;
	boolean playbackReady;
	/**
	 * True when the track resources need expanding by the playlist manager; then onStop saves the
	 * playlist and onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	
	private final Handler handler = new Handler();
	boolean showingTrackInfo;

	/**
	 * True only after onCreate with no saved state; updateListAdapter uses it to start track 0
	 * once and then clears it.
	 */
	boolean needsRefresh;
	
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
	
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * List scroll state taken from the bundle in onRestoreInstanceState and applied, then cleared,
	 * in the next onResume.
	 */
	private Parcelable listState;
	
    /**
     * Added to a list position to get a playlist index. It is private and never assigned, so it
     * keeps its default 0 and position equals index.
     */
    private int offset;
    /**
     * One Toast is reused so a new message replaces the text of the one already created instead of
     * building another.
     */
    private Toast toast = null;
    /**
     * These feature flags are never changed in this class, so all stay true; they gate both the
     * context menu entries and the matching actions.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;
    boolean dialogShown = false;
    boolean blinkVisible;
    boolean serviceStarted;
    
    private MenuItem refreshItem;
    
	/**
	 * needRefreshAction decides whether onCreateOptionsMenu keeps the refresh item;
	 * progressPending records a request for refresh progress made before that item existed.
	 */
	private boolean needRefreshAction;
    private boolean progressPending;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean changingConfiguration;
    /**
     * Player type read from the preferences on every onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM; 

	/**
	 * True only when both the service and the playlist exist and the service's playlist matches
	 * this one; prev, next, the seek bar, the play and pause buttons and all service broadcasts
	 * depend on it.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * Connections for the audio and cache services; each is handed this activity.
	 */
	private ServiceConnection audioConnection = new SecondPlaybackServiceConnection(this);

	private ServiceConnection cacheConnection = new SecondCacheServiceConnection(this);
	
	/**
	 * progressHandler is started by AudioServiceReceiver on Paused and stopped on the other
	 * handled states; positionUpdater is posted by updateSeekBar one second later while the
	 * service is playing.
	 */
	ProgressUpdater progressHandler = new ProgressUpdater(new SecondBlinkRunnable(this));
	Runnable positionUpdater = new SecondProgressUpdateRunnable(this);

    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Text last passed to setTrackTitle; saved and restored with the instance state and compared
     * against the no_track string by the receiver.
     */
    String statusText;
    
    /**
     * Plays the specified track.
     * @param trackIndex the 0-based index of the track.
     */
	private void playTrack(final int trackIndex) {
        // The index is stored on the playlist first, so the playlist handed to the service below
        // already points at the chosen track.
        if (playlist != null) {
        	playlist.setCurrentIndex(trackIndex);
        }
        // The row is looked up in the adapter, so a position with no item ends the call here
        // before anything is sent to the service.
        AudioItem currentItem = ((AudioItem)getListAdapter().getItem(trackIndex));
        if (currentItem == null) {
        	return;
        }
        // Without a service nothing plays; the index chosen above stays set on the playlist.
        if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

	        // The play intent goes through startService, so the service is started as well as
	        // bound; the track index travels in the TRACK_INDEX extra.
	        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	        intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", trackIndex);
	        startService(intent);	
	        // Dropping the cached title view makes the next updateSeekBar set the title again from
	        // the service's now-playing text.
	        trackTitleView = null;
	        // When not yet bound, the same intent is used to bind; when bound, the seek bar is
	        // refreshed at once.
	        if (!serviceBound) {
	        	bindingRequested = true;
	            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	        }
	        else {
	            updateSeekBar();
	        }
        }
    }

    void updateListAdapter(ListView list) {
		// A null list view leaves both the adapter and the playlist untouched.
		if (list != null) {
			// The first call creates the adapter with the row layout; later calls hand the current
			// playlist to the existing adapter instead of replacing it.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146404);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the first visible row and its pixel offset written by saveListPosition;
			// with nothing saved both default to 0 and the list shows its top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// needsRefresh is true only after a fresh onCreate. Track 0 is started when the
			// service is idle, or when it is active with another playlist. The flag is cleared
			// either way once both playlist and service exist.
			if (needsRefresh && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
            	if (audioService.isIdle() || (audioService.isActive() && !samePlaylist)) {
                    playTrack(0);
                }
            	needsRefresh = false;
			}
		}
    }

    /** Fills in the track info fields of a stream from its server metadata. */
	void setStreamTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		// The metadata is compared by identity with the object empty() returns, and that object
		// counts as no metadata.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// A non-empty song title is added after a blank line: an item titled "Radio" with song
			// "Song" gives "Radio", two line separators, then "Song".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// Builds five lines: online or offline from a non-zero status, current and unique
			// listeners, peak listeners, maximum listeners and bitrate, with no separator after
			// the last.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(newline)
				.append(getString(R.string.metadata_current_listeners,
					metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
				.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(newline)
				.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(newline)
				.append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Streams carry no artist, album or year here; the empty strings make onPrepareDialog hide
		// those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/** Tells whether the file for the given URL is in the audio cache. */
	boolean isCached(String url) {
		// True only when the cache service is bound, the URL is non-empty and the local path file
		// exists on disk; while the cache service is not connected the answer is false even if the
		// file exists.
		return cacheService != null && url != null && url.length() > 0
			&& new File(cacheService.getLocalPath(url)).exists();
	}

	/** Hands the new playlist to the audio service, keeping the position of the track it is playing. */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a service or a new playlist; when the service holds no playlist
		// yet, the new one is handed over without index matching.
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.checkState();
				// When the service's playlist is not the same as the activity's current one, the
				// new list must match it; a non-matching list returns here and the service keeps
				// what it plays.
				if (!currentPlaylist.isSame(playlist)) {
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					// Finds where the playing track sits in the new list: the service list's index
					// is used if it still points at the service's current item, otherwise the item
					// is searched by identity and then by URI. If the service plays an item that
					// the new list holds at 5, the new list's current index becomes 5.
					int currentIndex = currentPlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.areSame(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOfItem(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							currentIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's own current index
					// in place.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The service's playback state is copied so the new list reports the same state as
				// the service.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Runs in every case that does not return early, including when the service had no
			// playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

    /** Clears the pending metadata request and posts the result to the UI thread. */
	void postPlayDialog(final AudioItem item, final ShoutcastMetadata metadata) {
		// Clearing both fields ends the request, so onSaveInstanceState stops saving
		// GettingTrackInfo and onDestroy finds no task to cancel.
		infoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			// The Handler was created with the activity, so the runnable runs on the thread that
			// created the activity.
			handler.post(new ShowPlayDialogRunnable(this, item, metadata));
		}
	}

	/** Updates the indicator that shows the shuffle mode. */ 
	void updateShuffleIndicator(PlayOrder mode) {
		// The view is looked up on every call; without it nothing changes. SEQUENTIAL and any mode
		// other than SHUFFLE show the off icon.
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	private void setShuffleMode(PlayOrder mode, String toastMessage) {
		// The activity's list is reshuffled on every switch to SHUFFLE, so choosing shuffle again
		// gives a new order.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// The service's list gets the same mode; it is shuffled only when its order differs from
		// the activity's list or there is no activity list, so two lists already in the same order
		// are not shuffled twice.
		Playlist activePlaylist = null;
		if (audioService != null) {
			activePlaylist = audioService.getPlaylist();
		}
		if (activePlaylist != null) {
			activePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE && (playlist == null || !activePlaylist.hasSameOrder(playlist))) {
				activePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		// The mode name goes into the shared preferences file that getShuffleMode reads; commit
		// writes it synchronously.
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// The options menu passes null, so switching from there shows no toast, while the
		// indicator box passes a message.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/** Updates the indicator that shows the repeat mode. */ 
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// Unlike shuffle, the repeat mode is set on the service itself rather than on its
		// playlist.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		// Stored under REPEAT_MODE in the same preferences file that getRepeatMode reads.
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	void updatePlayPauseButtons(boolean isPlaying) {
		// A playing service counts only when it plays this activity's playlist; otherwise play is
		// shown. Exactly one of the two buttons is visible after the call.
		isPlaying = isPlaying && isPlayingThisPlaylist();
		// Each button is looked up once and cached; a layout without it is skipped.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

    private boolean hasNewHtml(String urlString) {
    	// A null URL never starts a fetch; a URL equal to lastHtml returns false, and
    	// onPrepareDialog then posts empty metadata instead of fetching.
    	if (urlString == null) {
    		return false;
    	}
    	else if (!urlString.equals(lastHtml)) {
            return true;
    	}
    	else {
    		return false;
    	}
    }

    private void showToast(String message) {
    	if (message != null && message.length() > 0) {
    		// The Toast is created once with empty text and its text is replaced on each call;
    		// null or empty messages show nothing.
    		if (toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
    			toast.setText(message);
    			toast.show();
    		}
    	}
    }

	/** Creates the about, track info and metadata progress dialogs. */
    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog;
        switch(id) {
	        case DIALOG_ABOUT: {
	        	// The about dialog comes from a helper and bypasses the shared return at the end.
	        	return AboutDialogHelper.createAboutDialog(this);
	        }
	        case DIALOG_TRACK_INFO: {
            	// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
            	// onSaveInstanceState can read its scroll offset.
            	trackInfoView = LayoutInflater.from(this).
               		inflate(R.layout.audio_track_info, null);
        		dialog = new AlertDialog.Builder(this)
        		.setTitle(R.string.track_info_dialog_title)
        		.setView(trackInfoView)
        		.setPositiveButton(android.R.string.ok, new PlayerClickResetListener(this))
        		.setOnCancelListener(new PlayerCancelResetListener(this))
        		.create();
        		break;
        	}
        	case DIALOG_METADATA: {
        	    // Indeterminate spinner shown while metadata is fetched; its cancel listener is
        	    // handed this activity.
        	    ProgressDialog p = new ProgressDialog(this);
        	    dialog = p;
        	    p.setMessage(getString(R.string.getting_track_info));
        	    p.setIndeterminate(true);
        	    p.setOnCancelListener(new PlayerCancelTaskListener(this));
        	    break;
        	}
       	    default: {
        		// Ids this class does not know are passed to the superclass.
        		dialog = super.onCreateDialog(id);
        	    break;
        	}
        }
        return dialog;
    }

    /** Fired when the user picks an entry of a row's context menu. */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean isSet = true;
        // The item id carries the row position set in onCreateContextMenu; -1 skips the switch and
        // goes to the superclass.
        int itemIndex = item.getItemId();
        if (itemIndex != -1) {
	        // Turns the row position into a playlist index; with offset 0 they are equal.
	        itemIndex = offset + itemIndex;
	        switch (item.getGroupId()) {
	        case MENU_GROUP_RINGTONE:
	        	// Each sound group maps to its RingtoneManager type and acts only while its flag
	        	// is set.
	        	if (ringtoneEnabled) {
		        	startSetRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
	        	}
	        	break;
	        case MENU_GROUP_ALARM:
	        	if (alarmEnabled) {
		        	startSetRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
	        	}
	        	break;
	        case MENU_GROUP_NOTIFICATION:
	        	if (notificationEnabled) {
	        		startSetRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
	        	}
	        	break;
	        case MENU_GROUP_SHARE:
	        	if (shareEnabled) {
		        	Intent shareIntent = null;
		            if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(itemIndex);
		            	if (audioItem != null) {
		                    String textToShare = describeItem(audioItem);
		                    // An empty description falls back to the listening_to text built from
		                    // the app name.
		                    if (textToShare.length() == 0)
		                    {
		                        textToShare = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
		                    }
		                    shareIntent = new Intent(Intent.ACTION_SEND);
		                    shareIntent.setType("text/plain");
		                    shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
		            	}
		                else {
		                	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		                }
		            }
		            else {
		            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		            }
		            if (shareIntent != null) {
		            	startActivity(shareIntent);
		            }
	        	}
	        	break;
        	// trackInfoItem must be set before showDialog, because onPrepareDialog for
        	// DIALOG_METADATA reads it to choose and start the fetch.
        	case MENU_GROUP_TRACK_INFO:
        		if (playlist != null) {
        			final AudioItem audioItem = playlist.getItem(itemIndex);
					if (audioItem != null) {
	    				final boolean isStream = audioItem.getTrackType().isLiveStream();
	        			trackInfoItem = audioItem;
	        			showDialog(DIALOG_METADATA);
					}
        		}
        		break;
	        // Starting and resetting a track both replay it from the given index through
	        // playTrack.
	        case MENU_GROUP_START_TRACK:
	    		playTrack(itemIndex);
	    		break;
	        case MENU_GROUP_RESET_TRACK:
	    		playTrack(itemIndex);
	    		break;
	        // Pause acts only on the row that is the current track of the playlist the service
	        // plays; any other row is ignored.
	        case MENU_GROUP_PAUSE_TRACK:
	    		if (audioService != null && playlist != null) {
	    			boolean samePlaylist = playlist.matches(audioService.getPlaylist());
					boolean samePosition = (samePlaylist && playlist.isCurrentIndex(itemIndex)); 
	    			if (samePosition) {
		        		audioService.refresh();
		        		audioService.setAutoPlay(false);
		                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		                startService(intent);
	    			}
	    		}
	    		break;
	        case MENU_GROUP_STOP_TRACK:
	    		if (audioService != null && playlist != null) {
	    			boolean samePlaylist = playlist.matches(audioService.getPlaylist());
					boolean samePosition = (samePlaylist && playlist.isCurrentIndex(itemIndex)); 
	    			if (samePosition) {
		        		audioService.refresh();
		        		audioService.setAutoPlay(false);
		                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		                startService(intent);
	    			}
	    		}
	    		break;
	        // For the current track the service seeks to 0 and the cached progress is zeroed; for
	        // other rows only the cached progress is zeroed, and only when the cache service is
	        // bound. The adapter is notified only when something changed.
	        case MENU_GROUP_SET_PROGRESS_TO_START:
	    		if (audioService != null && playlist != null) {
	    			boolean changed;
	    			boolean samePlaylist = playlist.matches(audioService.getPlaylist());
					boolean samePosition = (samePlaylist && playlist.isCurrentIndex(itemIndex));
					if (samePosition) {
        		        audioService.refresh();
        		        audioService.setAutoPlay(false);
        		        audioService.seekTo(0);
        		        if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(itemIndex), 0);
						}
        		        changed = true;
	    			}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(itemIndex), 0);
						changed = true;
					}
					else {
						changed = false;
					}
					if (changed) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
	    		}
	        	break;
	        // Only downloadable items that are not live streams are fetched; a bound cache service
	        // is called directly, otherwise an intent starts it with the URI. In this case the
	        // third download argument and the AUTOPLAY extra are both true, and in the next case
	        // both are false.
	        case MENU_GROUP_DOWNLOAD:
        		Intent downloadIntent;
	    		if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(itemIndex); 
	    			if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
	    				if (cacheService != null) {
            				cacheService.download(audioItem.getUri(), false, true);
	    				}
	    				else {
	    		            downloadIntent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    					downloadIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
	    					downloadIntent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
	    					startService(downloadIntent);
	    				}
	    			}
	    		}
	    		break;
	        case MENU_GROUP_DOWNLOAD_AND_START:
        		Intent downloadAndStartIntent;
	    		if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(itemIndex); 
	    			if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
	    				if (cacheService != null) {
            				cacheService.download(audioItem.getUri(), false, false);
	    				}
	    				else {
		    				downloadAndStartIntent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    				downloadAndStartIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
		    				downloadAndStartIntent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
		    				startService(downloadAndStartIntent);
	    				}
	    			}
	    		}
	    		break;
	        // Deletion works with or without a bound cache service, falling back to a DELETE
	        // intent.
	        case MENU_GROUP_DELETE_FILE:
	    		if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(itemIndex); 
	    			if (audioItem != null) {
	    				if (cacheService != null) {
    						cacheService.deleteFile(audioItem.getUri());
	    				}
	    				else {
		            		Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		            		intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
		            		startService(intent);
	    				}
	    			}
	    		}
	    		break;    		
	        // Cancelling needs a bound cache service; there is no intent fallback.
	        case MENU_GROUP_CANCEL_DOWNLOAD:
	    		if (playlist != null && cacheService != null) {
	    			AudioItem audioItem = playlist.getItem(itemIndex);
	    			if (audioItem != null) {
    					cacheService.cancelDownload(audioItem.getUri());
	    			}
	    		}
	    		break;
	        default:
	        	isSet = false;
	        	break;
	        }
        }
        else {
        	isSet = false;
        }
        // Only an id of -1 and unknown groups reach the superclass; a group whose flag is off
        // still counts as handled.
        if (!isSet) {
	        isSet = super.onContextItemSelected(item);
        }
        return isSet;
    }    

	private void startSetRingtone(int itemIndex, int ringtoneType) {
        String ringtoneText;
		// External storage must be mounted before anything else is checked; the message names the
		// sound type through getTypeName.
		String sdStatus = android.os.Environment.getExternalStorageState();
		if (!android.os.Environment.MEDIA_MOUNTED.equals(sdStatus)) {
			ringtoneText = getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType));
			Toast.makeText(this, ringtoneText, Toast.LENGTH_LONG).show();
		}
        else if (playlist != null) {
        	AudioItem audioItem = null;
            // An invalid index leaves audioItem null, which leads to the could-not-get-item toast.
            if (playlist.isValidIndex(itemIndex)) {
                audioItem = playlist.getItem(itemIndex);
            }

            if (audioItem != null) {
            	// Live streams can never become sounds. A ringtone is refused on a device without
            	// a phone radio, while notification and alarm sounds are still allowed there.
            	if (audioItem.getTrackType().isLiveStream()) {
            		ringtoneText = getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType));
        			Toast.makeText(this, ringtoneText, Toast.LENGTH_LONG).show();
            	}
            	else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            		ringtoneText = getString(R.string.unable_to_set_ringtone_on_wifi);
        			Toast.makeText(this, ringtoneText, Toast.LENGTH_LONG).show();
            	}
            	else {        	
		            // The service receives the item, the playlist folder and the type; its outcome
		            // comes back as a RINGTONE_SET or ERROR broadcast caught by
		            // SetRingtoneReceiver.
		            Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
		            ringtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", audioItem);
			        ringtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		            ringtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		            startService(ringtoneIntent);
            	}
            }
            else {
	        	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else {
        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
	}

	private boolean hasTelephony() {
		// Defaults to true, also when there is no TelephonyManager; only PHONE_TYPE_NONE gives
		// false.
		boolean telephony = true;
		TelephonyManager manager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			// Wi-Fi only device
			telephony = false;
		}
		return telephony;
	}
	
    /**
     * Gets the display name of the specified ringtone type.
     * @param ringtoneType The type of sound, such as {@link RingtoneManager#TYPE_RINGTONE}.
     * @return The title for that sound type.
     */
    private String getTypeName(int ringtoneType) {
    	String ringtoneTypeName;
	    switch (ringtoneType)
	    {
	        case RingtoneManager.TYPE_RINGTONE:
	        	ringtoneTypeName = getString(R.string.ringtone);
	        	break;
	        case RingtoneManager.TYPE_NOTIFICATION:
	        	ringtoneTypeName = getString(R.string.notification_sound);
	        	break;
	        case RingtoneManager.TYPE_ALARM:
	        	ringtoneTypeName = getString(R.string.alarm_sound); 
	            break;
	        default:
	            // Any other type throws; the callers in this class pass only the three
	            // RingtoneManager constants.
	            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	    }
	    return ringtoneTypeName;
    }
	
    private void setTimeTotal(String time) {
        // The view is looked up once and cached; without it the text is dropped.
        if (totalTimeView == null) {
        	totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
        	totalTimeView.setText(time);
        }
    }
    
    final void setTimeCurrent(String time) {
        // Package-visible so AudioServiceReceiver can reset the time; looks the view up once and
        // caches it.
        if (currentTimeView == null) {
        	currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
        	currentTimeView.setText(time);
        }    	
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The ad manager sees the back press before the superclass handles it.
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Hands the activity's playlist to the service and plays from its current index, or
			// from 0 when there is no playlist.
			if (id == R.id.play) {
	    		if (audioService != null) {
					audioService.setPlaylist(playlist);
		        	audioService.refresh();
	                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	                intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	                intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
	                startService(intent);
	    		}
			}
			else if (id == R.id.pause) {
	    		// Pause and stop are sent whatever playlist the service is playing.
	    		if (audioService != null) {
	                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	                startService(intent);
	    		}
			}
			else if (id == R.id.stop) {
	    		if (audioService != null) {
	                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	                startService(intent);
	    		}
			}
			else if (id == R.id.prev) {
	    		// When the service plays this list it steps itself; otherwise only the activity's
	    		// playlist index moves back and the rows redraw, with no playback.
	    		if (isPlayingThisPlaylist()) {
	                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	                startService(intent);
	    		}
	    		else if (playlist != null) {
		        	playlist.previous();
	    			BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
	    			if (listAdapter != null) {
	    				listAdapter.notifyDataSetChanged();
	    			}
	    		} else {
        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}
			}
			else if (id == R.id.next) {
	    		// Same split as prev, with a manual advance of the activity's playlist when the
	    		// service is not on this list.
	    		if (isPlayingThisPlaylist()) {
	                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	                startService(intent);
	    		}
	    		else if (playlist != null) {
		        	playlist.advance(AdvanceMode.MANUAL);
	    			BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
	    			if (listAdapter != null) {
	    				listAdapter.notifyDataSetChanged();
	    			}
	    		} else {
        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two modes; any mode other than SEQUENTIAL turns shuffle off.
				PlayOrder mode = getShuffleMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
				// step.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/** Plays the track when the user clicks on it. */
    @Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
        // Negative indexes are skipped; the superclass is told about the click either way.
        int index = offset + position;
        if (index >= 0) {
			playTrack(index);
		}
        super.onListItemClick(lv, v, position, id);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
		switch (item.getItemId()) {
		// Stop is handled even when no service is bound.
		case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
        	break;
		// Saves the scroll position, then asks the manager to re-expand the playlist; refresh
		// progress shows until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			// The share intent is built at the moment of the click, so it describes the current
			// track.
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			// handled stays false, so the item also reaches ActivityUtils and then the
			// superclass.
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items are handled here only with a playlist; without one they go on to
			// ActivityUtils and the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			    handled = true;
			}
			else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);	
			    handled = true;
			}
			else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService playlistService = audioService;
			}
			// This item always ends with the no_current_track toast and counts as handled.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
        }
        // Unhandled items go first to ActivityUtils and then to the superclass.
        if (!handled) {
        	handled = ActivityUtils.handleOptionsItem(this, item);
        	if (!handled) {
        		handled = super.onOptionsItemSelected(item);
        	}
        }
        return handled;
    }

	private void saveListPosition() {
		// Stores the first visible row and the top pixel offset of its view, which is negative
		// when the row is partly scrolled off; an empty list stores 0.
		int firstVisiblePos = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		// These keys go into the activity's own preferences, separate from the shared file that
		// holds the shuffle and repeat modes.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePos);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// With a playlist, its playback state name and current index are saved as
					// well.
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/** Saves the list position. */
    @Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Runs after the superclass pause; the flag reset marks that no configuration change is
		// under way.
		saveListPosition();
		changingConfiguration = false;    	
	}
	
    /** Fills in the dialogs before they are shown. */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
			case DIALOG_TRACK_INFO:
				// The fields are filled only while showingTrackInfo is set and the view was
				// created in onCreateDialog.
				if (showingTrackInfo && trackInfoView != null) {
		    		TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
		    		if (textView != null) {
			    		// An empty or missing title shows the track_has_no_title text instead.
			    		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
				    		textView.setText(trackInfoTitle);
				    	}
				    	else {
				    		textView.setText(getString(R.string.track_has_no_title));
				    	}
				    }
			    	// Each optional section (artist, album, year, shoutcast, description) shows
			    	// its heading, line and text together, or hides all three when its string is
			    	// null or empty.
			    	View heading = trackInfoView.findViewById(R.id.artist_heading);
			    	View border = trackInfoView.findViewById(R.id.artist_line);
		        	textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
		        	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
		        		if (heading != null) heading.setVisibility(View.VISIBLE);
		        		if (border != null) border.setVisibility(View.VISIBLE);
		        		if (textView != null) {
			        		textView.setText(trackInfoArtist);
			        		textView.setVisibility(View.VISIBLE);
			    		}
			    	}
			    	else {
		        		if (heading != null) heading.setVisibility(View.GONE);
		        		if (border != null) border.setVisibility(View.GONE);
		        		if (textView != null) textView.setVisibility(View.GONE);
			    	}
			    	heading = trackInfoView.findViewById(R.id.album_heading);
			    	border = trackInfoView.findViewById(R.id.album_line);
		        	textView = (TextView)trackInfoView.findViewById(R.id.album_text);
		        	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
		        		if (heading != null) heading.setVisibility(View.VISIBLE);
		        		if (border != null) border.setVisibility(View.VISIBLE);
		        		if (textView != null) {
			        		textView.setText(trackInfoAlbum);
			        		textView.setVisibility(View.VISIBLE);
			    		}
			    	}
			    	else {
		        		if (heading != null) heading.setVisibility(View.GONE);
		        		if (border != null) border.setVisibility(View.GONE);
		        		if (textView != null) textView.setVisibility(View.GONE);
			    	}
			    	heading = trackInfoView.findViewById(R.id.year_heading);
			    	border = trackInfoView.findViewById(R.id.year_line);
		        	textView = (TextView)trackInfoView.findViewById(R.id.year_text);
		        	if (trackInfoYear != null && trackInfoYear.length() > 0) {
		        		if (heading != null) heading.setVisibility(View.VISIBLE);
		        		if (border != null) border.setVisibility(View.VISIBLE);
		        		if (textView != null) {
			        		textView.setText(trackInfoYear);
			        		textView.setVisibility(View.VISIBLE);
			    		}
			    	}
			    	else {
		        		if (heading != null) heading.setVisibility(View.GONE);
		        		if (border != null) border.setVisibility(View.GONE);
		        		if (textView != null) textView.setVisibility(View.GONE);
			    	}
			    	heading = trackInfoView.findViewById(R.id.shoutcast_heading);
			    	border = trackInfoView.findViewById(R.id.shoutcast_line);
		        	textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
		        	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
		        		if (heading != null) heading.setVisibility(View.VISIBLE);
		        		if (border != null) border.setVisibility(View.VISIBLE);
		        		if (textView != null) {
			        		textView.setText(trackInfoShoutcast);
			        		textView.setVisibility(View.VISIBLE);
			    		}
			    	}
			    	else {
		        		if (heading != null) heading.setVisibility(View.GONE);
		        		if (border != null) border.setVisibility(View.GONE);
		        		if (textView != null) textView.setVisibility(View.GONE);
			    	}
			    	heading = trackInfoView.findViewById(R.id.description_heading);
			    	border = trackInfoView.findViewById(R.id.description_line);
		        	textView = (TextView)trackInfoView.findViewById(R.id.description_text);
		        	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
		        		if (heading != null) heading.setVisibility(View.VISIBLE);
		        		if (border != null) border.setVisibility(View.VISIBLE);
		        		if (textView != null) {
			        		textView.setText(trackInfoDescription);
			        		textView.setVisibility(View.VISIBLE);
			        		// Posting runs the scroll runnable later on the UI thread instead of
			        		// during this preparation.
			        		final ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
			        		if (scroll != null) {
			        		    scroll.post(new PlayerScrollRunnable(this, scroll));
			        		}
			        	}
			    	}
			    	else {
		        		if (heading != null) heading.setVisibility(View.GONE);
		        		if (border != null) border.setVisibility(View.GONE);
		        		if (textView != null) textView.setVisibility(View.GONE);
			    	}
				}

				break;
			case DIALOG_METADATA:
				// Local copy of the field, read once for the whole case.
				final AudioItem trackInfoItem = this.trackInfoItem; 
				if (trackInfoItem != null) {
					// Stream metadata is fetched only when the URL differs from lastHtml;
					// otherwise empty metadata is posted at once.
					if (trackInfoItem.getTrackType().isLiveStream()) {
						String metadataUrl = trackInfoItem.getUri();
						if (hasNewHtml(metadataUrl)) {
							this.trackInfoItem = trackInfoItem;
							// The callback gets this activity and the item; the task receives the
							// stream URL.
							SecondAudioItemCallback callback = new SecondAudioItemCallback(Audio146404.this, trackInfoItem);
							MetadataFetchTask loader = new MetadataFetchTask(callback);
							infoTask = loader;
							loader.execute(metadataUrl);
						}
						else {
							postPlayDialog(trackInfoItem, ShoutcastMetadata.empty());
						}
					}
					else {
						this.trackInfoItem = trackInfoItem;
						final SecondTrackInfoCallback callback = new SecondTrackInfoCallback(Audio146404.this, trackInfoItem);
						// Asset tracks are opened as file descriptors from the app's assets and
						// read by AssetFetchTask; other tracks go to HtmlTask with their URI.
						if (trackInfoItem.isAsset()) {
							final AssetFetchTask loader = new AssetFetchTask(callback);
							infoTask = loader;
							try {
								String trackFilename = trackInfoItem.getUri();
								// Without a playlist the folder is unknown. Asset tracks sit under the
								// playlist folder: folder "a" and file "b.mp3" open "a/b.mp3".
								String assetFolder = Audio146404.this.playlist != null ? Audio146404.this.playlist.getFolder() : null;
								if (assetFolder != null && !"".equals(assetFolder)) {
									trackFilename = assetFolder + "/" + trackFilename;
								}
								AssetFileDescriptor afd = Audio146404.this.getAssets().openFd(trackFilename);
								loader.execute(afd);
							}
							catch (IOException ex) {
								// A failed open clears the task and the item, then posts
								// SecondShowTrackRunnable with the item.
								ex.printStackTrace();
								infoTask = null;
								Audio146404.this.trackInfoItem = null;
								if (handler != null) {
									handler.post(new SecondShowTrackRunnable(this, trackInfoItem));
								}
							}
						}
						else {
							final HtmlTask loader = new HtmlTask(callback);
							infoTask = loader;
							loader.execute(trackInfoItem.getUri());
						}
					}
				}
				else if (handler != null) {
					// With no item to look up, TrackInfoFailureRunnable is posted instead of
					// starting a load.
					handler.post(new TrackInfoFailureRunnable(this));
				}
				break;
		}
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entry that matches the stored shuffle mode; any mode other than
		// SEQUENTIAL checks the on entry.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleGroup = shuffleItem.getSubMenu();
			if (shuffleGroup != null) {
				MenuItem selected = shuffleGroup.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (selected != null) {
					selected.setChecked(true);
				}
			}			
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatGroup = repeatItem.getSubMenu();
			if (repeatGroup != null) {
		    	// OFF and any mode not listed check the off entry.
		    	int selectId;
	    		RepeatMode mode = getRepeatMode();
				switch (mode) {
					case ONE_TRACK:
						selectId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						selectId = R.id.repeat_mode_all;
						break;
					default:
					case OFF:
						selectId = R.id.repeat_mode_off;
						break;
				}
				MenuItem selected = repeatGroup.findItem(selectId);
				if (selected != null) {
					selected.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
    @Override
    protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed here. An EXPANDED status re-expands from
		// resources, SAVED reloads the file with the same age value onCreate uses, and other
		// statuses do nothing.
		if (playlistExpandable) {
            AdManager.isAdsEnabled();
			PlaylistStatus status = Audio146404_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume, when the list applies it.
        listState = savedInstanceState.getParcelable("listState");
    }
  
	/** Restores the scroll state of the list. */
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes keep the user's own scroll position.
		if (listState != null) {
	        getListView().onRestoreInstanceState(listState);
	        this.listState = null;
		}
		AdManager.onActivityResumed(this);
    }
    
    /** Marks that the activity is being recreated for a configuration change. */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // The flag is set before delegating; the superclass result is returned unchanged.
        changingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /** Saves the list position and the track info state. */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // The list state is kept in the field as well as in the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
		// GettingTrackInfo is saved only while a request is pending; onCreate reads its presence
		// to load the playlist with an age value of 0.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the track info dialog is
		// showing.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
        // The refresh flags are saved so a recreated activity can show the refresh item and its
        // progress again.
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
	}

	/** Binds to the audio service and registers the broadcast receivers. */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);    	               
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeId);
		// Read on every start, so a change made while the activity was stopped takes effect.
		streamMode = PodcastPreferences.getPlayerType(this);
		// Binds once per start; BIND_AUTO_CREATE creates the service if it is not running, and
		// PLAYER_TYPE is 0.
		if (!serviceBound && !bindingRequested) {
			bindingRequested = true;
            Intent intent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null; onStop unregisters it and sets
		// the field back to null, so registrations stay paired with the start and stop calls.
		if (audioServiceReceiver == null) {
	        IntentFilter serviceFilter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
	        serviceFilter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        serviceFilter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
	        serviceFilter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
	        serviceFilter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
	        serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, serviceFilter);
			}
		}
		if (ringtoneReceiver == null) {
	        IntentFilter ringtoneFilter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
	        ringtoneFilter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
	        ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
	        // Playlist manager results: loaded, not loaded, saved, expanded and error.
	        IntentFilter serviceFilter = new IntentFilter("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        serviceFilter.addAction("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        serviceFilter.addAction("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        serviceFilter.addAction("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        serviceFilter.addAction("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.broadcast.ERROR");
	        serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, serviceFilter);
			}
		}
        // Until the service is bound and playing this list, this leaves the seek bar disabled.
        updateSeekBar();
	}
	
	private void loadPlaylist(long minCreateTime) {
        // Asks the manager to read the saved playlist file; the argument is sent as the maximum
        // age in milliseconds.
        Intent playlistIntent = new Intent("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.action.LOAD", null, this, Audio146404_PlaylistManager.class);
        playlistIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", SAVED_FILENAME);
        playlistIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", minCreateTime);
        startService(playlistIntent);		
	}
	
	final void savePlaylist() {
        Intent playlistIntent = new Intent("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.action.SAVE", null, this, Audio146404_PlaylistManager.class);
        playlistIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", SAVED_FILENAME);
        // The manager takes the playlist from its static setter, so it is set before the service
        // is started.
        Audio146404_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
	}
	
	final void expandPlaylist() {
        // Builds an empty playlist carrying only id, source, modes and owner, and hands it to the
        // manager together with the resource array ids to fill it from. The local playlist shadows
        // the field, which stays unchanged until PLAYLIST_EXPANDED arrives.
        Intent playlistIntent = new Intent("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio146404_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this)
			.setId("Audio146404/playlist_610270_499528_146404")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(this.getClass().getName())
			.build();
		if (playlist != null) {
			Audio146404_PlaylistManager.setCurrentPlaylist(playlist);
			playlistIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146404_track_files);
			playlistIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146404_track_titles);
			playlistIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146404_track_descriptions);
			playlistIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146404_track_types);
			playlistIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", SAVED_FILENAME);
			// SAVE_AFTER_EXPANDING asks the manager to write the expanded list to the same file
			// loadPlaylist reads.
			playlistIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshProgress();
		} 
		else {
			// A null build shows an error and refreshes the adapter with the existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView list = getListView();
			updateListAdapter(list);
		}
	}
	
	private Intent buildShareIntent() {
        String textToShare = "";
        String title = "";
        // With a playing track, the now-playing text is used unless it is empty or the no_track
        // string, and the item's URI is appended after a space when the item allows sharing it. A
        // title "Song" with a shareable URI gives the listening_to text for "Song", a space, then
        // the URI.
        if (audioService != null && audioService.hasTrack()) {
        	title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
            	textToShare = getString(R.string.listening_to, title);
            }
        	AudioItem item = audioService.getCurrentItem();
        	if (item != null && item.shouldShareUri()) {
        		if (textToShare.length() > 0) textToShare = textToShare + " ";
        		textToShare = textToShare + item.getUri();
        	}
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
        	AudioItem item = playlist.getCurrentItem();
            textToShare = describeItem(item);
        }
        // Nothing found falls back to the listening_to text with the app name.
        if (textToShare.length() == 0) {
            textToShare = getString(R.string.listening_to, ActivityUtils.getAppName(Audio146404.this, themeId));
        }
        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, textToShare);
		return result;
	}
	
	private String describeItem(AudioItem item) {
		String result = "";
		if (item != null) {
			String title = item.getTitle();
			// With a title the result is "Title (Artist, Album, Year)", skipping missing parts:
			// title "T" with only album "A" and year "Y" gives "T (A, Y)"; no artist, album or
			// year gives just "T".
			int i = title != null ? title.length() : 0;
			if (i > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				result = title;
				if (hasArtist || hasAlbum || hasYear) {
					result += " (";
					if (hasArtist) {
						result += artist;
						if (hasAlbum) {
			                result += ", " + album;
						}
						if (hasYear) {
		                	result += ", " + year;
						}
					}
					else if (hasAlbum) {
						result += album;
						if (hasYear) {
		                	result += ", " + year;
						}						
					}
					else if (hasYear) {
						result += year;
					}
	                result += ")";
				}
    			// A shareable URI is appended after a space.
    			if (item.shouldShareUri()) {
	        		if (result.length() > 0) result += " ";
	        		result += item.getUri();
        		}
			}
			else {
				// Without a title, the URI alone is used, or an empty string.
				String itemUrl = item.getUri();
				if (itemUrl != null && itemUrl.length() > 0) {
					result = item.getUri();
				}
			}
		}
		// The result, empty or not, is always passed through the listening_to format.
		return getString(R.string.listening_to, result);
	}
	
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// The stored name, OFF by default, goes through valueOf, which throws for an unknown
			// name and never yields null. The playlist, service and OFF fallbacks are reached only
			// when there are no preferences.
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// valueOf throws IllegalArgumentException if the stored name is not a PlayOrder.
			// The fallbacks below run only when there are no preferences.
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				mode = audioService.getPlayOrder();
			}
			else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}
		
	private void showRefreshProgress() {
		// With the refresh item present the spinner replaces it now; otherwise the request is
		// remembered and onCreateOptionsMenu applies it.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Clears the pending flag in both cases, so a later menu creation does not show the
		// spinner.
		progressPending = false;
	}

	final void updateSeekBar() {
		// The seek bar is looked up on every call, replacing the field that the receiver reads.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Enabled only while the service plays this list; otherwise it is disabled and its
			// listener and progress are left alone.
			if (audioService != null && isPlayingThisPlaylist()) {
	        	seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
		        	// The bar's maximum and progress use the service's duration and position
		        	// values directly, and TimeFormatter turns the same values into text.
		        	seekBar.setMax(audioService.getDuration());
		        	// The title is set only when the cached view is null, as after playTrack or
		        	// onStop.
		        	if (trackTitleView == null) {
		        		setTrackTitle(audioService.getNowPlayingText());
		        	}
		        	int position = audioService.getPosition();
		        	// -1 means the position is unknown and shows as 0:00, as does a duration of
		        	// -1.
		        	if (position != -1) {
			        	seekBar.setProgress(position);
			        	setTimeCurrent(TimeFormatter.format(position));
		        	}
		        	else {
			        	seekBar.setProgress(0);
			        	setTimeCurrent("0:00");
		        	}
		        	int duration = audioService.getDuration();
		        	if (duration != -1) {
			        	setTimeTotal(TimeFormatter.format(duration));
		        	}
		        	else {
		        		setTimeTotal("0:00");
		        	}
		            AudioService service = audioService;
		            // Position updates start one second later and only while the service is
		            // playing.
		            if (service != null && service.isPlaying()) {
		                seekBar.postDelayed(positionUpdater, 1000L);
		            }
				}
				else {
					seekBar.setProgress(0);
				}
				// A new SeekListener is attached on each refresh.
				seekBar.setOnSeekBarChangeListener(new SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
	    	}
	        else {
	        	seekBar.setEnabled(false);
	        }			
		}
	}
	
	final void setTrackTitle(String title) {
		// statusText changes even when the view is missing, so the saved state keeps the latest
		// text.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}	

	/** Saves an expandable playlist, unbinds from the audio service and unregisters the receivers. */
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio146404_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// A running refresh task is cancelled and dropped.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds only when bound and resets both flags so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindingRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The cached views are dropped and refresh progress is hidden, which also clears any
		// pending request.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/** Called when an activity is created including after a configuration change. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The stub is swapped for the music controls layout; with NO_ID the inflated view keeps
		// its own id. If nothing is inflated the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View trackView = stub.inflate();
			if (trackView == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				// The title text color is parsed from a string; a parse failure is swallowed and
				// the layout's color stays.
				trackView = (TextView) trackView.findViewById(R.id.track_title);
				if (trackView != null) {
					try {
						((TextView)trackView).setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException ex) {					
					}
				}
			}
		}
		
		// Play, pause, prev, next and the two indicator boxes all report to onClick.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}		
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}		
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		// The theme is read only once, while themeId is still -1.
		if (this.themeId == -1) {
			this.themeId = ActivityUtils.getThemeId(this);
		}		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, artFactory.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeId); 
		}

      	ListView list = getListView();
		// Long presses on rows open the menu built by onCreateContextMenu.
		registerForContextMenu(list);
		if (backgroundImage == null) {
			backgroundImage = (ImageView) findViewById(R.id.background_image);
		}
		if (backgroundImage != null) {
   			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146404_background_image);
		}
		boolean gettingTrackInfo = false;
		// Restores the track info fields, status text and refresh flags; a non-null
		// GettingTrackInfo item marks a fetch that was still pending.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) gettingTrackInfo = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// True only on a fresh start, which lets updateListAdapter start track 0 later.
		needsRefresh = (savedInstanceState == null);
        // When the manager is idle, an expandable playlist is loaded from the saved file; the age
        // value becomes 0 when track info was showing or pending. A non-expandable playlist is
        // built directly from the resource arrays.
        if (!Audio146404_PlaylistManager.isLoadingOrExpanding(this)) {
	        playlistExpandable = Playlist.isExpandable(this, R.array.Audio146404_track_types, R.array.Audio146404_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long minCreateTime = 86400000L;
				if (showingTrackInfo || gettingTrackInfo) {
	        		minCreateTime = 0;
				}
		        loadPlaylist(minCreateTime);
			}
			else {
				playlist = new PlaylistBuilder(this)
					.setId("Audio146404/playlist_610270_499528_146404")
					.setTrackResources(this, R.array.Audio146404_track_files, R.array.Audio146404_track_titles, R.array.Audio146404_track_descriptions, R.array.Audio146404_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(this.getClass().getName())
					.build();
    			updateListAdapter(list);
			}
        }
        else {
        	// While the manager is busy, only a fresh start recomputes the expandable flag, the
        	// refresh spinner shows during an expansion, and the playlist arrives later by
        	// broadcast.
        	if (savedInstanceState == null) {
		        playlistExpandable = Playlist.isExpandable(this, R.array.Audio146404_track_types, R.array.Audio146404_track_files);
		        needRefreshAction = playlistExpandable;
        	}
        	if (Audio146404_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }
        // Volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout content = (LinearLayout) this.findViewById(R.id.contentLayout);
        AdManager.showBanner(this, content);
        AdManager.onActivityCreated(this);
        // Reads the current display rotation into the rotation field.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
        	rotation = display.getRotation();
        }
    }
	
    /**
     * Creates the context menu. This references parameters from the selected item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {    
       super.onCreateContextMenu(menu, view, menuInfo);
        // The position from the menu info plus offset gives the playlist index; an invalid index
        // adds no entries.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = offset + info.position;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem trackItem = playlist.getItem(index);
            if (trackItem != null) {
            	menu.setHeaderTitle(trackItem.getTitle());
                // The item id is the row position rather than the index, because
                // onContextItemSelected adds offset itself.
                menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
        	// The ringtone entry appears only on devices with a phone radio, matching the check in
        	// startSetRingtone.
        	if (ringtoneEnabled && hasTelephony()) {
            	menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
        	}
        	if (notificationEnabled) {
            	menu.add(MENU_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
        	}
        	if (alarmEnabled) {
            	menu.add(MENU_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
        	}
        	if (shareEnabled) {
            	menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
        	}
        }
    }
    
    /** Creates the menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is kept, with an intent built now, only while shareProviderEnabled is
        // set; otherwise it is removed.
        if (shareProviderEnabled) {
			MenuItem item2 = menu.findItem(R.id.share);
	       	if (item2 != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)item2.getActionProvider();
        		if (shareProvider != null) {
        			shareProvider.a("share_history.xml");
        			Intent shareIntent = buildShareIntent();
        			shareProvider.a(shareIntent);
        		}
        	}        	
        }
		else
        {
			menu.removeItem(R.id.share);
        }    	
        // The default menu is added after the list menu.
        inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a pending spinner
		// request is applied to it at once.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
	        menu.removeItem(R.id.refresh);
		}
        return super.onCreateOptionsMenu(menu);
    }		
	

    /**
     * Called to destroy the activity. Cancels a running track info request and releases the background image.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
		AudioService service = audioService;
		// A running info task is cancelled so its result is not delivered after destruction.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		// The service reference and track info item are dropped, and the background drawables are
		// released.
		audioService = null;
		if (backgroundImage != null) {
		    backgroundImage.setImageDrawable(null);
		    backgroundImage.setBackgroundDrawable(null);
		    backgroundImage = null;
		}
    }

	public static class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Audio146404 activity;
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Audio146404 current = activity;
		}
	}

	/** Updates the player controls from the broadcasts of the audio service. */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * The activity this receiver updates; it is registered in onStart and unregistered in
		 * onStop.
		 */
		final Audio146404 activity;

		public AudioServiceReceiver(final Audio146404 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
	    	// Every broadcast is ignored unless the service is playing this activity's playlist.
	    	if (activity.isPlayingThisPlaylist()) {
	    		if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
	        	    String stateField = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
	        		int playerTypeOrdinal = intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
	        		// valueOf throws on a missing or unknown state string, so the service must
	        		// send a PlaybackState name.
	        		PlaybackState state = PlaybackState.valueOf(stateField);
	        		switch (state)
	        		{
	        		// Stopped resets the bar and time, shows play and stops the blink. The title
	        		// is cleared unless it is already the no_track text.
	        		case Stopped:
	        			if (activity.seekBar == null)
	        			{
	        				activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
	        			}
	        			if (activity.seekBar != null)
	        			{
	        				activity.seekBar.setProgress(0);
	        			}
						activity.setTimeCurrent("0:00");
	        			activity.updatePlayPauseButtons(false);
						if (activity.progressHandler != null && activity.currentTimeView != null) {
							activity.progressHandler.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
	        			if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	        				activity.setTrackTitle("");
	        			}
	        			break;
	        		// Preparing shows the now-playing text and the pause button and resets the bar
	        		// to 0.
	        		case Preparing:
	        			if (activity.audioService != null) {
	        				activity.setTrackTitle(activity.audioService.getNowPlayingText());
	        			}
	        			activity.updatePlayPauseButtons(true);
	    				if (activity.progressHandler != null && activity.currentTimeView != null) {
	    					activity.progressHandler.stop();
	    					activity.currentTimeView.setVisibility(View.VISIBLE);
	    				}
	    	        	if (activity.seekBar != null) {
	    	        		activity.seekBar.setProgress(0);
	    	        	}
	    				activity.setTimeCurrent("0:00");
	        			break;
	        		case Playing:
	        			// updateSeekBar restarts the timed position updates while playing.
	        			activity.updateSeekBar();
	        			activity.updatePlayPauseButtons(true);
	    				if (activity.progressHandler != null && activity.currentTimeView != null) {
	    					activity.progressHandler.stop();
	    					activity.currentTimeView.setVisibility(View.VISIBLE);
	    				}
	        			break;
	        		case Paused:
	            		activity.updatePlayPauseButtons(false);
	            		// Paused starts the blinking handler.
	            		if (activity.progressHandler != null) {
	                		activity.progressHandler.start();
	            		}
	        			break;
	        		default:
	        			break;
	        		}
	        		BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
	        		if (listAdapter != null) {
	        			listAdapter.notifyDataSetChanged();
	        		}
	        	}
	        	else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
	        		// The position moves the bar only when a seek bar is cached.
	        		if (activity.seekBar != null) {
	        			int seekPosition = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
	        			activity.seekBar.setProgress(seekPosition);
	        			activity.setTimeCurrent(TimeFormatter.format(seekPosition));
	        		}
	        	}
	        	else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        		String newText = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
	        		// Empty text becomes no_track. Non-empty text while the service is stopped,
	        		// and the title is not already no_track, becomes empty.
	        		if (newText == null || newText.length() == 0) {
	        			newText = activity.getString(R.string.no_track);
	        		}
	        		else if (activity.audioService != null 
	        				&& activity.audioService.getState() == PlaybackState.Stopped 
	        				&& activity.statusText != null
	        				&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
	        			newText = "";
	        		}
	        		activity.setTrackTitle(newText);
	        	}
	        	else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
	        		// An error message replaces the title; a missing message leaves it alone.
	        		String message = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
	        		if (message != null) {
						activity.setTrackTitle(message);
	        		}
	        	}
	    	}
		}
	}

	/** Takes over playlists that the playlist manager has loaded or expanded. */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
	    /**
	     * The activity to update; registered in onStart and unregistered in onStop.
	     */
	    final Audio146404 activity;

	    public PlaylistManagerReceiver(Audio146404 audio) {
	    	super();
	        this.activity = audio;
	    }

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	        	boolean samePlaylist;
				RepeatMode repeatMode;
				PlayOrder shuffleMode;
	        	// Read before the field is replaced: true when the service holds no playlist or
	        	// one matching the old list.
	        	samePlaylist = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
	        		|| activity.audioService.getPlaylist().matches(activity.playlist));
				// The stored modes are read and applied because the loaded list may carry other
				// ones.
				repeatMode = activity.getRepeatMode();
				shuffleMode = activity.getShuffleMode();
				Playlist newList = Audio146404_PlaylistManager.getCurrentPlaylist();
				if (newList != null) {
					activity.playlist = newList;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleMode);
					// The service is synced before the adapter redraws, so the rows reflect the
					// matched index.
					activity.syncServicePlaylist(activity.playlist);
	                activity.updateListAdapter(activity.getListView());
	                activity.updateShuffleIndicator(activity.getShuffleMode());
	    			activity.updateRepeatIndicator(activity.getRepeatMode());
					// The loaded list is saved again through the manager.
					activity.savePlaylist();
	                // When the service held no playlist or a matching one, it gets the new list
	                // outright.
	                if (samePlaylist && activity.audioService != null) {
	            		activity.audioService.setPlaylist(activity.playlist);
	            		activity.audioService.refresh();
	                }
	                activity.updateSeekBar();
	                // updateSeekBar does not start the blinking, so it is started here when
	                // the service is paused on this list.
	                if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
	                	if (activity.audioService.getState() == PlaybackState.Paused) {
	                		if (activity.progressHandler != null) {
	    		    			activity.progressHandler.start();
	                		}
	                	}
	                }
	            }
			}
			else if ("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A failed load falls back to expanding from resources.
				activity.expandPlaylist();
			}
	        else if ("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	        	boolean samePlaylist;
				RepeatMode repeatMode;
				PlayOrder shuffleMode;
	        	samePlaylist = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
	        		|| activity.audioService.getPlaylist().matches(activity.playlist));
				repeatMode = activity.getRepeatMode();
				shuffleMode = activity.getShuffleMode();
				// Same hand-over as for a load, without saving here; the progress is hidden even
				// when no list came back.
				Playlist newList = Audio146404_PlaylistManager.getCurrentPlaylist();
				if (newList != null) {
					activity.playlist = newList;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleMode);
					activity.syncServicePlaylist(activity.playlist);
	                activity.updateListAdapter(activity.getListView());
	                activity.updateShuffleIndicator(activity.getShuffleMode());
	    			activity.updateRepeatIndicator(activity.getRepeatMode());
	                if (samePlaylist && activity.audioService != null) {
	            		activity.audioService.setPlaylist(activity.playlist);
	            		activity.audioService.refresh();
	                }
				}
				activity.hideRefreshProgress();
			}
	        else if ("com.CyleRia.SaberRubai.Audio146404.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status name goes through valueOf; only ERROR_EXPANDING hides the progress.
				String statusText = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
	    		if (statusText != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status) {
						case ERROR_EXPANDING:
	            			activity.hideRefreshProgress();
							break;
						default:
							break;
					}
	    		}
			}
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {
	    /**
	     * The activity this receiver was created for; registered in onStart and unregistered in
	     * onStop.
	     */
	    final Audio146404 activity;

	    public SetRingtoneReceiver(final Audio146404 activity) {
	        this.activity = activity;
	    }

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // Both results are received, but neither needs handling here.
	        if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
	        }
	        else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action)) {
	        }
	    }
	}
}
