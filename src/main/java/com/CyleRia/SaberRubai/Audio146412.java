/*
 * Runs a list screen that shows a bundled playlist and controls an AudioService that is bound in
 * onStart and unbound in onStop. Buttons, list taps and the context and options menus move the
 * playlist's current index or modes and send action intents to the service. Three receivers
 * registered in onStart feed service state, playlist-manager results and ringtone results back
 * into the views. An expandable playlist is loaded, expanded and saved by
 * Audio146412_PlaylistManager through a static shared playlist, and the refresh spinner tracks
 * that work. Repeat mode and play order persist in a named preferences file, the scroll position
 * persists in the activity's own preferences, and track-info data survives recreation in the saved
 * Bundle.
 */
package com.CyleRia.SaberRubai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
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

public class Audio146412 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Id set on every playlist this screen builds, both in onCreate and in expandPlaylist.
	 */
	private static final String PLAYLIST_PATH = "Audio146412/playlist_610270_499528_146412";
	/**
	 * File name passed to the playlist manager with every load, save and expand request.
	 */
	private static final String PLAYLIST_FILENAME = "Audio146412_playlist.json"; 
	/**
	 * Preferences file that holds the repeat mode and play order under the two keys declared
	 * below.
	 */
	private static final String AUDIO_CONTROLS_PREFS_NAME = "com.CyleRia.SaberRubai.AudioActivity";
	private static final long EXPANDED_PLAYLIST_MAX_AGE_MSECS = 86400000L; // 24 hours
	/**
	 * Colour applied to the track title in onCreate; if parsing throws IllegalArgumentException,
	 * the layout's own colour stays.
	 */
	private static final String TEXT_COLOR = "#bebebe";

	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();
	private static boolean enabled = true;
	
	/**
	 * -1 means no theme has been resolved yet; onCreate resolves it once through ActivityUtils and
	 * keeps it for the action bar and the share text.
	 */
	int themeId = -1;

	private PlayerType playerType = PlayerType.STREAM;
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private Toast toast = null;
	
	private static final String PLAYLIST_MODE_PREF_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_PREF_KEY = "REPEAT_MODE";

	AudioService audioService;
	/**
	 * Used to bind in onStart and playTrack; it is unbound in onStop only when serviceBound is
	 * true.
	 */
	private ServiceConnection serviceConnection = new PlayerThreeServiceConnection(this);
	boolean serviceBound = false;
	/**
	 * Blocks onStart from sending a second bind while serviceBound is still false; it is reset in
	 * onStop together with serviceBound.
	 */
	private boolean bindRequested = false;
	private Audio146412$AudioServiceReceiver audioServiceReceiver;
	boolean active = false;
	private Audio146412$SetRingtoneReceiver setRingtoneReceiver;
	private Audio146412$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Feature switches for the ringtone, notification, alarm and share context items and the share
	 * action; this class only reads them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	/**
	 * Playlist shown in the list. It is null until onCreate builds it or a manager broadcast
	 * supplies it, and the receiver replaces it wholesale.
	 */
	Playlist playlist;
	AudioCache audioCache; 
	AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection = new PlayerThreeCacheConnection(this);

	boolean blinkVisible;
	/**
	 * True only after a fresh start with no Bundle; populateList uses it to auto-play at most once
	 * and then clears it.
	 */
	boolean initialLoad;
	
	SeekBar seekBar;
	/**
	 * Drives the blinking current-time display while paused; startTimeBlinking and
	 * stopTimeBlinking start and stop it.
	 */
	ProgressUpdater progressUpdater = new ProgressUpdater(new PlayerThreeBlinkRunnable(this));
	private final Handler handler = new Handler();
	/**
	 * refreshSeekBar posts this on the seek bar one second later whenever the service is playing.
	 */
	Runnable progressRunnable = new PlayerThreeProgressRunnable(this);
	private boolean retainingInstance;
	/**
	 * Scroll state from the restored Bundle or from onSaveInstanceState; onResume applies it once
	 * and clears it.
	 */
	private Parcelable listState;
	/**
	 * Display rotation read at the end of onCreate; it stays -1 when no display was returned.
	 */
	private int lastRotation = -1;
	/**
	 * Added to a list row position to get a playlist index; this class never assigns it, so it
	 * keeps its default of 0 and rows map one to one.
	 */
	private int listOffset;
	
	/**
	 * Refresh item from the options menu; it is null while the menu has not been created or has no
	 * refresh action.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True for an expandable playlist; it keeps the refresh item in the options menu.
	 */
	private boolean needRefreshAction;
	private boolean playlistIsExpandable;
	/**
	 * Remembers a spinner request made before the refresh item existed, so onCreateOptionsMenu can
	 * replay it; it is also saved across recreation.
	 */
	private boolean refreshPending;

	// Show/hide track info dialog:
	private View trackInfoView;
	/**
	 * True while the track info dialog is up; it is saved so onPrepareDialog can refill the dialog
	 * after recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the info dialog, read from its scroll view in onSaveInstanceState and
	 * restored in onCreate.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched; it is non-null between the start of a fetch and
	 * postTrackInfo or a failure, and is saved in the Bundle.
	 */
	AudioItem trackInfoItem;
	MetadataTask metadataTask;
	/**
	 * Last URI checked by isNewHtml; volatile makes a write from any thread visible to later
	 * reads.
	 */
	volatile String lastHtml;
	/**
	 * Dialog ids for showDialog; onPrepareDialog refills DIALOG_TRACK_INFO and starts the fetch
	 * when DIALOG_GETTING_TRACK_INFO is shown.
	 */
	static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Last text given to setTrackTitle; it is saved for recreation and compared with the no-track
	 * string by the service receiver.
	 */
	String statusText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.audio_list);
        
        // With -1, which is View.NO_ID, the inflated root keeps the id given in its own layout
        // rather than the stub's.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(-1);
        	View v = musicControlsStub.inflate();
        	// If inflation yields nothing, the stub is hidden so it takes no space.
        	if (v == null) {
        		musicControlsStub.setVisibility(View.GONE);
        	}
        	else {
				TextView trackTitle = (TextView) v.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parseColor(TEXT_COLOR));
					}
					catch (IllegalArgumentException e) {
						// nothing to do
					}
        		}
        	}
        }

		// The fields may already be set, so each view is looked up only when missing;
		// updatePlayPauseButtons uses the same lazy lookup.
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		// Both indicator boxes share this activity's onClick, where shuffle toggles and repeat
		// cycles.
		View shuffleIndicator = (View) findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		View repeatIndicator = (View) findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}

		// The theme id is resolved once per instance, then applied to the action bar here and
		// again in onStart.
		if (themeId == -1) {
			themeId = ActivityUtils.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, homeAsUpPolicy.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();

		// Registering the list makes a long press open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146412_background_image);
		}

		// Set when the Bundle held a track whose info fetch was still running.
		boolean hasTrackInfo = false;
    	// Restores the dialog data, status text and refresh flags that onSaveInstanceState wrote;
    	// the keys must match that method exactly.
    	if (savedInstanceState != null) {
    		
    		// restore showingTrackInfo:
    		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		
    		lastHtml = savedInstanceState.getString("LastBad7Html");
    		String dbg_s = "got mLastBad7Html: " + lastHtml;
    		
    		// restore trackInfoItem
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			hasTrackInfo = trackInfoItem != null;
			
			// restore track info data
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");		
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");		
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");		
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");	
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
    		// restore statusText
			statusText = savedInstanceState.getString("StatusText");
    		if (statusText != null) {
    			// The restored title goes on screen at once, before any service broadcast arrives.
    			setTrackTitle(statusText);
    		}
    		
    		// restore refreshMenuItem state
    		refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		
    		// restore needRefreshAction
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			
    		// restore playlistIsExpandable
    		playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}
		
    	// Only a fresh start, with no Bundle, may auto-play in populateList.
    	initialLoad = savedInstanceState == null;

    	// load the playlist, unless the playlist manager is already working on it:
    	if (Audio146412_PlaylistManager.isLoadingOrExpanding(this)) {
    		// On a fresh start the flags are not in any Bundle, so they are computed here; after
    		// recreation the restored values stand.
    		if (savedInstanceState == null) {
    			needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, 
    					R.array.Audio146412_track_types, R.array.Audio146412_track_files);
    		}
    		// Only an expansion shows the spinner; if the refresh item does not exist yet, the
    		// request waits in refreshPending.
    		if (Audio146412_PlaylistManager.isExpanding(this)) {
    			showRefreshProgress();
    		}
    	}
    	else {
    		playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio146412_track_types,
    				R.array.Audio146412_track_files);
        	if (playlistIsExpandable) {
        		needRefreshAction = true;
            	// The condition groups as (showingTrackInfo || hasTrackInfo) ? 0 : 24 hours, so
            	// either flag makes the load request an age of 0. The list fills later, when the
            	// manager's broadcast reaches the receiver.
            	requestPlaylistLoad(showingTrackInfo || hasTrackInfo ? 0 : EXPANDED_PLAYLIST_MAX_AGE_MSECS);
        	}
        	else {
    			// initialize the play order and repeat mode as we read them from our own preferences:
    			playlist = new PlaylistBuilder(this)
						.setId(PLAYLIST_PATH)
						.setTrackResources(this, R.array.Audio146412_track_files, R.array.Audio146412_track_titles, 
								R.array.Audio146412_track_descriptions, R.array.Audio146412_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlayOrder())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
    			// A non-expandable playlist is built from the resource arrays right here, so the
    			// list can be filled at once.
    			populateList(listView);
        	}
    	}
       
		// volume keys control the music stream:
		setVolumeControlStream(AudioManager.STREAM_MUSIC);    
		
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		AdManager.onActivityCreated(this);
		
		// Initialize lastRotation value:
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
        AdManager.onActivityBackPressed(this);
        super.onBackPressed();
	}
	
	// implements OnClickListener:
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play gives this screen's playlist to the service before the play action, so the
			// service starts at the playlist's current index, or at 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// While the service holds this playlist, prev and next go to the service.
				// Otherwise only the local current index moves and the list is redrawn to show it.
				boolean playing = isPlayingPlaylist();
				if (playing) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
			        	playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
		            	if  (adapter != null) {
		            		adapter.notifyDataSetChanged();
		            	}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				boolean playing = isPlayingPlaylist();
				if (playing) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
		            	if  (adapter != null) {
		            		adapter.notifyDataSetChanged();
		            	}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box toggles: SEQUENTIAL becomes SHUFFLE, and any other order becomes
				// SEQUENTIAL. Each change shows a toast.
				PlayOrder playOrder = getPlayOrder();
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and then back to OFF, with a
				// toast at each step.
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retval = true;
		// Item ids carry the list row position set in onCreateContextMenu, and group ids choose
		// the action.
		int selectedIndex = item.getItemId();
		// An id of -1 carries no position, so the item goes to the superclass.
		if (selectedIndex != -1) {
			// Add the list offset:
			selectedIndex += listOffset;
			int groupId = item.getGroupId();
	    	switch (groupId) {
		    	// Groups 1 to 3 set the track as ringtone, notification or alarm sound through
		    	// setAsRingtone, each only while its switch is on.
		    	case 1:
					if (ringtoneEnabled) {
			    		setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
			    	}
			    	break;
		    	case 2:
					if (notificationEnabled) {
			    		setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
			    	}
			    	break;
		    	case 3:	
					if (alarmEnabled) {
			    		setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
			    	}
			    	break;
		    	case 4:
		    		if (shareEnabled) {
				    	Intent intent = null;
				        // Share sends a plain-text ACTION_SEND with the track's now-playing text.
				        // A missing playlist or item shows a toast and starts no activity.
				        if (playlist != null) {
				            AudioItem track = playlist.getItem(selectedIndex);
		    		    	if (track != null) {
				    		    String text = buildNowPlayingText(track);
				    		    if (text.length() == 0) {
				    		    	// 'Listening to'
				    		    	text = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
				    		    }
				    		    intent = new Intent(android.content.Intent.ACTION_SEND);
				    		    intent.setType("text/plain");
				    		    intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		    		    	}
		    		    	else {
		    		    		Toast.makeText(this, R.string.error_could_not_get_selected_item, 
		    		    				Toast.LENGTH_LONG).show();
		    		    	}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
				    	if (intent != null) {
				    		startActivity(intent);
				    	}
		    		}
					break;
		    	case 6: // track info
					if (playlist != null) {
			            AudioItem track = playlist.getItem(selectedIndex);
	    		    	if (track != null) {
	    		    		track.getTrackType().isLiveStream();
	    		    		
		    		    	// Ignore the cached value - always reload metadata:
	    		    		trackInfoItem = track;
	    		    		showDialog(DIALOG_GETTING_TRACK_INFO);
		    		    }
					}
			    	break;
				// Groups 11 and 12 differ only in the autoplay flag. The bound cache service is
				// called directly; otherwise a DOWNLOAD intent starts the service. Live streams
				// and tracks that are not downloadable are ignored.
				case 11: // download and play
					if (playlist != null) {
			            AudioItem track = playlist.getItem(selectedIndex);
	    		    	if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
	    		    		if (audioCacheService != null) {
	    		    			audioCacheService.download(track.getUri(), false, true);
	    		    		}
	    		    		else {
		    		    		Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
		    					intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", track.getUri());
		    					intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
		    					startService(intent);
	    		    		}
	    		    	}
					}
					break;
				case 12: // download
					if (playlist != null) {
			            AudioItem track = playlist.getItem(selectedIndex);
	    		    	if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
	    		    		if (audioCacheService != null) {
	    		    			audioCacheService.download(track.getUri(), false, false);
	    		    		}
	    		    		else {
		    		    		Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), AudioCacheService.class);
		    					intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", track.getUri());
		    					intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
		    					startService(intent);
	    		    		}
	    		    	}
					}
					break;
				case 13: // cancel 
					// Cancelling a download needs the bound cache service; without it nothing
					// happens.
					if (playlist != null && audioCacheService != null) {
			            AudioItem track = playlist.getItem(selectedIndex);
			            if (track != null) {
			            	audioCacheService.cancelDownload(track.getUri());
			            }
					}
					break;
				// Groups 14 and 15 both play the chosen row through playTrack.
				case 14: // play
					playTrack(selectedIndex);
					break;
				case 15: // play
					playTrack(selectedIndex);
					break;
				case 16: // pause
					// Pause, stop and reset act only when the service holds this playlist and the
					// chosen row is its current track. refresh and setAutoPlay(false) run before
					// the action is sent.
					if (audioService != null && playlist != null) {
				    	if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
				    		audioService.refresh();
				    		audioService.setAutoPlay(false);
				    		startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				    	}
					}
		    		break;
		    	case 17: // stop
					if (audioService != null && playlist != null) {
		    			if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
				    		audioService.refresh();
				    		audioService.setAutoPlay(false);
				    		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		    			}
	        		}
		        	break;
		    	case 18: // reset
					// Reset seeks the current track to 0 and clears its stored cache progress. For
					// any other row only the cache progress is cleared, which needs the bound
					// cache service, and the list is redrawn only when something changed.
					if (audioService != null && playlist != null) {
						boolean needNotifyDataSetChanged = false;
		    			if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
		    				audioService.refresh();
				    		audioService.setAutoPlay(false);
				    		audioService.seekTo(0);
				    		if (audioCacheService != null) {
			    				audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
			    			}
				    		needNotifyDataSetChanged = true;
		    			}
		    			else {
			    			if (audioCacheService != null) {
			    				audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
			    				needNotifyDataSetChanged = true;
			    			}
		    			}
		    			if (needNotifyDataSetChanged) {
		            		BaseAdapter adapter = (BaseAdapter) getListAdapter();
			            	if  (adapter != null) {
			            		adapter.notifyDataSetChanged();
			            	}
		    			}
	        		}
		        	break;
		    	case 19: // delete
					// Delete removes the cached file through the bound cache service, or through a
					// DELETE intent that starts the service.
					if (playlist != null) {
			            AudioItem track = playlist.getItem(selectedIndex);
	    		    	if (track != null) {
	    		    		if (audioCacheService != null) {
	    		    			audioCacheService.deleteFile(track.getUri());
	    		    		}
	    		    		else {
			    	    		Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE", null, 
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", track.getUri());
								startService(intent);
	    		    		}
	    		    	}
					}
		    		break;
		    	default:
		    		return super.onContextItemSelected(item);
	    	}
		}
		else {
			retval = super.onContextItemSelected(item);
		}
		return retval;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast relies on the menu coming from the list registered in onCreate, which supplies
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int selectedIndex = info.position;
		// Add the list offset:
		selectedIndex += listOffset;
		// A row outside the playlist gets only the superclass items.
		if (playlist != null && playlist.isValidIndex(selectedIndex)) {
			AudioItem track = playlist.getItem(selectedIndex);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				// The item id is the row position, not the playlist index; onContextItemSelected
				// adds listOffset to it.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item appears only on devices that report a phone radio.
			if (ringtoneEnabled && isPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch (id) {
    		case DIALOG_ABOUT:
    			dialog = AboutDialogHelper.createAboutDialog(this);
    			break;
    		// The inflated view is kept in trackInfoView so that onPrepareDialog and
    		// onSaveInstanceState can reach its children. OK and cancel are handled by listener
    		// objects that are given this activity.
    		case DIALOG_TRACK_INFO:
    			LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
    			dialog = (new AlertDialog.Builder(this))
	                .setTitle(R.string.track_info_dialog_title)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new ClearFlagClickListener2(this))
	                .setOnCancelListener(new DismissFlagListener(this))
	                .create();
    			break;
    		case DIALOG_GETTING_TRACK_INFO:
    			// Indeterminate progress shown while track info loads; cancelling it goes to
    			// CancelTaskListener5.
    			ProgressDialog gettingTrackInfoDialog = new ProgressDialog(this);
    			dialog = gettingTrackInfoDialog;
    			gettingTrackInfoDialog.setMessage(getString(R.string.getting_track_info));
    			gettingTrackInfoDialog.setIndeterminate(true);
    			gettingTrackInfoDialog.setOnCancelListener(new CancelTaskListener5(this));
    			break;
        	default:
        		dialog = super.onCreateDialog(id);
    	}
    	return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// populate the ShareActionProvider if share is enabled: 
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (actionProvider != null) {    
				    actionProvider.a("share_history.xml");
				    actionProvider.a(buildShareIntent());
				}   
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// Default items are added after this screen's own items.
		inflater.inflate(R.menu.default_options_menu, menu);
		// An expandable playlist keeps the refresh item, and a spinner requested before the menu
		// existed is shown now.
		if (needRefreshAction) {
			// keep a reference to the refresh item:
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		AudioService service = audioService;
        // The pending metadata fetch is cancelled with interruption; then the track, the service
        // reference and the background image drawables are released.
        if (metadataTask != null) {
        	metadataTask.cancel(true);
        	metadataTask = null;
        }
    	trackInfoItem = null;
    	audioService = null;
    	if (backgroundImage != null) {
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
        
		// Add the list offset:
		int index = position + listOffset;
	
		// A negative index is ignored; any other index goes to playTrack.
		if (index >= 0) {
			this.playTrack(index);
		}
		
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		// retval stays false for the shuffle items, so after changing the order they still pass
		// through ActivityUtils and the superclass.
		boolean retval = false;
		if (itemId == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			retval = true;
		}
		else if (itemId == R.id.refresh) {
			// The scroll position is saved first because populateList restores it when the
			// expanded playlist arrives.
			saveListState();
			expandPlaylist();
			retval = true;
		}
		else if (itemId == R.id.share) {
			startActivity(buildShareIntent());
			retval = true;
		}
		else if (itemId == R.id.shuffle_mode_on) {
			setPlayOrder(PlayOrder.SHUFFLE, null);
		}
		else if (itemId == R.id.shuffle_mode_off) {
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
		}
		else if (itemId == R.id.repeat_mode_off) {
			// A repeat change from the menu needs a playlist; without one the item falls through
			// to the other handlers.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				retval = true;
			}
		}
		else if (itemId == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				retval = true;
			}
		}
		else if (itemId == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				retval = true;
			}
		}
		else if (itemId == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService service = audioService;
            }
	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	retval = true;
		}
		// Items not handled here go to ActivityUtils first, then to the superclass.
		return retval || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();

		// The list position is saved on every pause, so populateList can restore it after a
		// reload.
		saveListState();
		
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
    	if (id == DIALOG_TRACK_INFO) {
    		// Runs on every show of the info dialog. Each field's heading, separator line and text
    		// are visible only when that string is non-empty, and are otherwise removed from the
    		// layout.
    		if (showingTrackInfo && trackInfoView != null) {
    			// Set dialog info strings (if any):
    			TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
    			if (titleText != null) {
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    					titleText.setText(trackInfoTitle);
    				}
    				else {
    					titleText.setText(getString(R.string.track_has_no_title));
    				}
    			}
    			
    			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    			View artistLine = trackInfoView.findViewById(R.id.artist_line);
    			TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
    			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
    				if (artistHeading != null) {
    					artistHeading.setVisibility(View.VISIBLE);
    				}
    				if (artistLine != null) {
    					artistLine.setVisibility(View.VISIBLE);
    				}
    				if (artistText != null) {
    					artistText.setText(trackInfoArtist);
        				artistText.setVisibility(View.VISIBLE);
    				}
    			}
    			else {
    				if (artistHeading != null) {
    					artistHeading.setVisibility(View.GONE);
    				}
    				if (artistLine != null) {
    					artistLine.setVisibility(View.GONE);
    				}
    				if (artistText != null) {
        				artistText.setVisibility(View.GONE);
    				}
    			}
    			
    			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
    			View albumLine = trackInfoView.findViewById(R.id.album_line);
    			TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);	
    			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
    				if (albumHeading != null) {
    					albumHeading.setVisibility(View.VISIBLE);
    				}
    				if (albumLine != null) {
    					albumLine.setVisibility(View.VISIBLE);
    				}
    				if (albumText != null) {
    					albumText.setText(trackInfoAlbum);
        				albumText.setVisibility(View.VISIBLE);
    				}
    			}
    			else {
    				if (albumHeading != null) {
    					albumHeading.setVisibility(View.GONE);
    				}
    				if (albumLine != null) {
    					albumLine.setVisibility(View.GONE);
    				}
    				if (albumText != null) {
        				albumText.setVisibility(View.GONE);
    				}
    			}	
    			
    			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
    			View yearLine = trackInfoView.findViewById(R.id.year_line);
    			TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
    			if (trackInfoYear != null && trackInfoYear.length() > 0) {
    				if (yearHeading != null) {
    					yearHeading.setVisibility(View.VISIBLE);
    				}
    				if (yearLine != null) {
    					yearLine.setVisibility(View.VISIBLE);
    				}
    				if (yearText != null) {
    					yearText.setText(trackInfoYear);
        				yearText.setVisibility(View.VISIBLE);
    				}
    			}
    			else {
    				if (yearHeading != null) {
    					yearHeading.setVisibility(View.GONE);
    				}
    				if (yearLine != null) {
    					yearLine.setVisibility(View.GONE);
    				}
    				if (yearText != null) {
        				yearText.setVisibility(View.GONE);
    				}
    			}	
    			
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);		
    			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
    				if (shoutcastHeading != null) {
    					shoutcastHeading.setVisibility(View.VISIBLE);
    				}
    				if (shoutcastLine != null) {
    					shoutcastLine.setVisibility(View.VISIBLE);
    				}
    				if (shoutcastText != null) {
    					shoutcastText.setText(trackInfoShoutcast);
        				shoutcastText.setVisibility(View.VISIBLE);
    				}
    			}
    			else {
    				if (shoutcastHeading != null) {
    					shoutcastHeading.setVisibility(View.GONE);
    				}
    				if (shoutcastLine != null) {
    					shoutcastLine.setVisibility(View.GONE);
    				}	
    				if (shoutcastText != null) {
       					shoutcastText.setVisibility(View.GONE);
    				}	
    			}
	
    			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
    			TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted rather than done now, so it runs after the new
							// text has been laid out.
							scrollView.post(new ScrollToRunnable(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				} 
    		}
    	}
    	else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Showing the progress dialog starts the fetch. Live streams use MetadataFetchTask,
			// assets use AssetFetchTask and other tracks use HtmlTask. The running task is kept in
			// metadataTask so that onDestroy can cancel it.
			AudioItem track = trackInfoItem;
    		if (track != null) {
		        if (track.getTrackType().isLiveStream()) {
		    		// A stream whose URI equals lastHtml is not fetched again; empty metadata is
		    		// posted instead.
		    		if (isNewHtml(track.getUri())) {
		    			trackInfoItem = track;
		        		final TrackCacheListener trackCacheListener = 
		        				new TrackCacheListener(this, track);

		    	    	final MetadataFetchTask metadataFetchTask2 = 
		    	    			new MetadataFetchTask(trackCacheListener);

		        		metadataTask = metadataFetchTask2;

		    		    metadataFetchTask2.execute(new String[] { track.getUri() });
		    		}
		    		else {
		    			postTrackInfo(track, ShoutcastMetadata.empty());
		    		}
		        }
		        else {
		    		trackInfoItem = track;
					TrackInfoCallback6 trackInfoCallback = new TrackInfoCallback6(this, track);
					if (track.isAsset()) {
						AssetFetchTask assetFetchTask = new AssetFetchTask(trackInfoCallback);
		    			metadataTask = assetFetchTask;
						try {
			    			String audioFile = track.getUri();
			    			// Asset paths are taken relative to a non-empty playlist folder; for
			    			// example, folder "music" and uri "a.mp3" open "music/a.mp3".
			    			String playlistFolder = playlist != null ? playlist.getFolder() : null;
			    			if (playlistFolder != null && !"".equals(playlistFolder)) {
			    				audioFile = playlistFolder + "/" + audioFile;
			    			}
					    	AssetFileDescriptor afd = getAssets().openFd(audioFile);
					    	assetFetchTask.execute(afd);
			    		}
						catch (IOException e) {
			    			// bad asset name
			    			e.printStackTrace();
			    			metadataTask = null;
			    			trackInfoItem = null;
			    			if (handler != null) {
			    				handler.post(new ShowTrackInfoTask3(this, track));
			    			}
			    		}
			    	}
			    	else {
		    	    	HtmlTask htmlTask = new HtmlTask(trackInfoCallback);
		    	    	metadataTask = htmlTask;
		    	    	htmlTask.execute(track.getUri());
			    	}
		        }
    		}
    		else {
    			// With no track to fetch, an error toast runnable is posted.
    			if (handler != null) {
    				handler.post(new TrackInfoErrorToast(this));
    			}
    		}
    	}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu is shown, it checks the submenu entries for the stored play order and
		// repeat mode; an unknown repeat mode checks the off entry.
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu shuffleMenuList = shuffleMenu.getSubMenu();
			if (shuffleMenuList != null) {
				PlayOrder playOrder = getPlayOrder();
				int itemId = playOrder == PlayOrder.SEQUENTIAL ? 
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem menuItem = shuffleMenuList.findItem(itemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatMenuList = repeatMenu.getSubMenu();
			if (repeatMenuList != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId;
				switch (repeatMode) {
					case OFF:
						itemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
					default:
						itemId = R.id.repeat_mode_off;
				}
				MenuItem menuItem = repeatMenuList.findItem(itemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu); 
	}

	@Override
	protected void onRestart() {
	    super.onRestart();
	    
		// When the screen returns, an expanded playlist is expanded again and a saved one is
		// reloaded with the 24-hour limit; other statuses change nothing.
		if (playlistIsExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio146412_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(EXPANDED_PLAYLIST_MAX_AGE_MSECS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only stored here; onResume applies it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			// It is applied once and then cleared, so a later resume keeps the user's current
			// scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The state is also kept in the field, so the next onResume reapplies it if the activity
		// survives.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// The pending track is written only while a fetch runs; onCreate turns its presence into
		// hasTrackInfo.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);		
		}
		
		outState.putString("LastBad7Html", lastHtml);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog is showing and its view exists;
		// otherwise no offset is written.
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

		// These keys must match the ones read in onCreate.
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);
		
		// The service is bound at most once per start; bindRequested prevents a second request
		// while serviceBound is still false.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			
			Intent intent = new Intent("com.CyleRia.SaberRubai.audio.action.START", 
					null, this, AudioService.class);

			intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only when its field is null, and onStop
		// unregisters it and nulls the field, so each registration is paired with one
		// unregistration.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio146412$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
	        }
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Audio146412$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
	        }
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.SaberRubai.Audio146412.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CyleRia.SaberRubai.Audio146412.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CyleRia.SaberRubai.Audio146412.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CyleRia.SaberRubai.Audio146412.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CyleRia.SaberRubai.Audio146412.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Audio146412$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
	        }
		}
		
		// The seek bar is refreshed on each start; while the service is not bound yet, it is only
		// disabled.
		refreshSeekBar();
	}

	@Override 
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding it.
		if (playlistIsExpandable && !Audio146412_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		// The cache sync task is cancelled with interruption and released.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		// Unbinding happens only when bound, and both flags are reset so the next onStart binds
		// again.
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// The cached views are dropped and looked up again on next use; a null trackTitleView also
		// makes refreshSeekBar reload the now-playing text.
		trackTitleView = null;
		seekBar = null;
		
		// This hides the spinner and clears refreshPending, so a remembered request is not
		// replayed after a stop.
		hideRefreshProgress();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	/**
	 * Formats a track as its title plus bracketed details and, if the track allows it, its URI,
	 * then wraps the result in the listening_to string. For example, title "Song", no artist,
	 * album "Live" and year "1999" give "Song (Live, 1999)". A track without a title falls back to
	 * its URI, and a null track gives empty text inside the wrapper.
	 */
	private String buildNowPlayingText(AudioItem track) {
		String text = "";
		if (track != null) {
			String title = track.getTitle();
			if (title != null && title.length() > 0) {
				
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();
				
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				if (hasArtist || hasAlbum || hasYear) {
					String details = "";
					if (hasArtist) {
						details += artist;
						if (hasAlbum) {
							details += ", " + album;
						}
						if (hasYear) {
							details += ", " + year;
						}
					}
					else if (hasAlbum) {
						details += album;
						if (hasYear) {
							details += ", " + year;
						}
					}
					else if (hasYear) {
						details += year;
					}
					text = title + " (" + details + ")"; 
				}
				else {
					text = title;
				}
				// The URI follows the text, separated by one space.
				if (track.shouldShareUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += track.getUri();
				}
			}
			else {
				String uri = track.getUri();
				if (uri != null && uri.length() > 0) {
					text = track.getUri();
				}
			}
		}
		
		return getString(R.string.listening_to, text);
	}
	
	/**
	 * True for a non-null string that differs from lastHtml; null never counts as new.
	 */
	boolean isNewHtml(String html) {
		boolean retval = false;
		if (html != null && !html.equals(lastHtml)) {
			retval = true;
		}
		return retval;
	}

	/**
	 * A track counts as cached when the bound cache service maps its URI to a local path that
	 * exists; this is false while the service is unbound or the URI is empty.
	 */
	boolean isCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Checks external storage, the playlist, the index and the track type in turn, and shows a
	 * toast at the first failure. When all pass, SetRingtoneService receives the item, the
	 * playlist folder and the ringtone type.
	 */
	private void setAsRingtone(int selectedIndex, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem track = playlist.isValidIndex(selectedIndex) ? playlist.getItem(selectedIndex) : null;
				if (track != null) {
					if (track.getTrackType().isLiveStream()) {
						// Live stream selected; unable to set ringtone:
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								getTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else {
						// A device without a phone radio can set notification and alarm sounds but
						// not a ringtone.
						if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
									Toast.LENGTH_LONG).show();
						}
						else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", track);
							intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage, 
					getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved playlist file, passing the age limit in milliseconds; the
	 * receiver handles whatever the manager broadcasts back.
	 */
	private void requestPlaylistLoad(long maxAgeMilliSecs) {
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146412.PlaylistManager.action.LOAD", 
				null, this, Audio146412_PlaylistManager.class);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);		
	}

	/**
	 * Fills the list from playlist and restores the saved scroll position. On the first load after
	 * a fresh start, it may also start playback.
	 */
	void populateList(ListView listView) {
		if (listView != null) {
       	
			// Custom adapter allows playlist to be changed in place:
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146412));
       		}
       		else {
       			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
       			if (adapter != null) {
       				adapter.setPlaylist(playlist);
       			}
       		}
		
       		// The position comes from saveListState; the defaults of 0 and 0 show the top of the
       		// list.
       		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// This needs the bound service; while it is missing, initialLoad stays true and the
			// check repeats on a later call.
			if (initialLoad && playlist != null && audioService != null) {
				boolean playingPlaylistNow = playlist.matches(audioService.getPlaylist());
				// Auto-plays track 0 if the service is idle, or if it is busy with
				// another playlist.
				if (audioService.isIdle() || 
						(audioService.isActive() && !playingPlaylistNow)) {
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

	/**
	 * Fills the dialog fields for a stream. With metadata, the song title goes two line breaks
	 * below the track title, and a status block lists online state, listeners, peak, maximum and
	 * bitrate. The empty metadata object is compared by identity and yields only the track title.
	 * Artist, album and year are always blanked, and the description comes from the track.
	 */
	void applyTrackInfo(AudioItem track, ShoutcastMetadata metadata) {
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = track.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = track.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 
							? getString(R.string.metadata_status_online) 
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners, 
							Integer.valueOf(metadata.getCurrentListeners()), 
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, 
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, 
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, 
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = track.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = track.getDescription();
	}

	/**
	 * Ends a fetch by clearing the pending task and track, then hands the track and metadata to
	 * PlayerThreeLoadRunnable on the main handler.
	 */
	void postTrackInfo(AudioItem track, ShoutcastMetadata metadata) {
		metadataTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new PlayerThreeLoadRunnable(this, track, metadata));
		}
	}

	// Hands the new playlist to the service, keeping the current track selected:
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// If the service holds a playlist that is not this screen's, the new one is handed
				// over only if it matches the service's; otherwise the method returns and leaves
				// the service untouched.
				if (!servicePlaylist.isSame(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is trusted only if it points at the item the service is
					// playing. Otherwise that item is searched in the new playlist, first as an
					// item and then by URI. For example, if the item is found at 5, index 5
					// becomes current.
					int selectedIndex = servicePlaylist.getCurrentIndex();
					if (selectedIndex == -1 || !AudioItem.areSame(
							servicePlaylist.getItem(selectedIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							selectedIndex = newPlaylist.indexOfItem(currentItem);
							if (selectedIndex == -1) {
								selectedIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							selectedIndex = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(selectedIndex)) {
						newPlaylist.setCurrentIndex(selectedIndex);
					}
				}
				// The service's playback state is copied whenever the service had a playlist,
				// including when it is this screen's own playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// This is reached both when the service had no playlist and after the matching above;
			// only the early return skips it.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playOrder) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Applies the order to the local playlist, shuffling it for SHUFFLE, and then to the service's
	 * playlist. It then updates the icon, stores the name in preferences and shows the toast if
	 * there is one.
	 */
	private void setPlayOrder(PlayOrder playOrder, String toastMsg) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);		
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			// reshuffle the service playlist but not the list adapter playlist 
			// if they are now out of sync:
			if (playOrder == PlayOrder.SHUFFLE) {
				// The service playlist is shuffled on its own only when its order differs from the
				// local one or there is no local playlist.
				boolean outOfSync = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true;
				if (outOfSync) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);
		SharedPreferences prefs = getSharedPreferences(AUDIO_CONTROLS_PREFS_NAME, 
				Context.MODE_PRIVATE);
		if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_PREF_KEY, playOrder.name());
				// commit writes the change before returning, so a following getPlayOrder reads the
				// new name.
				editor.commit();
			}
		}
		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * Sets the mode on the service and on the local playlist, then updates the icon, preferences
	 * and optional toast; unlike setPlayOrder, it goes through the service rather than the
	 * service's playlist.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences(AUDIO_CONTROLS_PREFS_NAME, 
				Context.MODE_PRIVATE);
		if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_PREF_KEY, repeatMode.name());
				editor.commit();
			}
		}
		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * The pause button shows only when the state is playing and the service holds this playlist;
	 * every other case shows play, so at most one of the two is visible.
	 */
	void updatePlayPauseButtons(boolean statePlaying) {
		boolean playingPlaylistNow = statePlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylistNow) {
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
			if (playingPlaylistNow) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Moves the playlist's current index. If the adapter has an item there and the service is
	 * bound, it hands over the playlist and sends the play action with that index.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The index above is set even when playback does not start here.
		if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
        	audioService.setPlaylist(playlist);
        	audioService.refresh();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Clearing the view makes the next refreshSeekBar reload the now-playing text.
			trackTitleView = null;
			// Without a bound connection, the same play intent is used to bind; once bound, the
			// seek bar is refreshed right away.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshSeekBar();
			}
		}
	}

	/**
	 * One Toast is created and reused, and only its text changes between messages; empty or null
	 * text shows nothing.
	 */
	private void showToast(String toastMsg) {
		if (toastMsg != null && toastMsg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastMsg);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display string; any other type throws
	 * IllegalArgumentException.
	 */
	private String getTypeName(int type) {
		String display;
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE:
				display = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				display = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				display = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return display;
	}

	/**
	 * A missing TelephonyManager counts as a phone, so only a reported PHONE_TYPE_NONE returns
	 * false.
	 */
	private boolean isPhone() {
		TelephonyManager telephonyManager =
			(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The view is looked up lazily, and the call does nothing if the layout has no such view.
	 */
	private void setTotalTimeText(String totalTimeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTimeText);
		}
	}
	
	final void setCurrentTimeText(String currentTimeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTimeText);
		}
	}
	
	/**
	 * Starts a background expansion of the playlist.
	 */
	final void expandPlaylist() {
		final Intent intent = 
				new Intent("com.CyleRia.SaberRubai.Audio146412.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio146412_PlaylistManager.class);
		
    	// A playlist with no tracks but this screen's id and stored modes is published as the
    	// shared playlist before the EXPAND intent passes the resource ids of the track arrays.
    	final Playlist currentPlaylist = new PlaylistBuilder(this)
			.setId(PLAYLIST_PATH)
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getPlayOrder())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (currentPlaylist != null) {
			Audio146412_PlaylistManager.setSharedPlaylist(currentPlaylist);
			// Start background expansion of generic playlist:
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio146412_track_files);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio146412_track_titles);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio146412_track_descriptions);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio146412_track_types);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			// onStop skips its own save while the manager is saving or expanding.
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner shows now, or, if there is no refresh item yet, when the menu is
			// created.
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			// When no playlist could be built, the list is refilled from the current playlist.
			populateList(this.getListView());
		}
	}

	final void setTrackTitle(String text) {
		// The text is recorded even when the view is missing, so it can still be saved and
		// compared.
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Reads the stored repeat mode, defaulting to OFF when nothing is stored. A stored name that
	 * is not a RepeatMode constant makes valueOf throw IllegalArgumentException. The fallbacks to
	 * the playlist, the service and then OFF apply only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		
		final SharedPreferences prefs = getSharedPreferences(AUDIO_CONTROLS_PREFS_NAME, 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_PREF_KEY, 
					RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Reads the stored play order, defaulting to SEQUENTIAL when nothing is stored. A stored name
	 * that is not a PlayOrder constant makes valueOf throw IllegalArgumentException. The fallbacks
	 * to the playlist, the service and then SEQUENTIAL apply only when no preferences object is
	 * returned.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder playOrder = null;
		
    	final SharedPreferences prefs = getSharedPreferences(AUDIO_CONTROLS_PREFS_NAME, 
    			Context.MODE_PRIVATE);
        if (prefs != null) {
        	playOrder = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE_PREF_KEY, 
        			PlayOrder.SEQUENTIAL.name()));
        }
    	
        if (playOrder == null) {
    		if (playlist != null) {
    			playOrder = playlist.getPlayOrder();
    		}
    		else if (audioService != null) {
    			playOrder = audioService.getPlayOrder();
    		}
			else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
        }
        return playOrder;
	}
	
	/**
	 * Saves the first visible row and its top offset, plus the playlist's state and current index.
	 * For example, row 4 scrolled 12 pixels up saves listIndex 4 and listTop -12, which
	 * populateList passes to setSelectionFromTop.
	 */
	private void saveListState() {
		// Save list state in private preferences:
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True while the service is bound and its playlist matches this screen's; the service receiver
	 * gates every broadcast on it.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null 
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Stops the blink and forces the time view visible, so it is not left hidden partway through a
	 * blink; before the view has been looked up, this does nothing.
	 */
	void stopTimeBlinking() {
		if (progressUpdater != null && currentTimeView != null) {
			progressUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlinking() {
		if (progressUpdater != null) {
			progressUpdater.start();
		}
	}

	/**
	 * Looks the seek bar up if needed and puts both the bar and the current time back at zero.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Prefers the service's now-playing text plus the current item's URI when sharing the URI is
	 * allowed. Otherwise it uses the playlist's current track, and with neither it uses the app
	 * name in the listening_to text.
	 */
	private Intent buildShareIntent() {
    	String text = "";
		if (audioService != null && audioService.hasTrack()) { 
			// get the track metadata text from the AudioService 
			String trackMetadata = audioService.getNowPlayingText();
			// The no-track placeholder is never shared as if it were a title.
			if (trackMetadata != null 
					&& trackMetadata.length() > 0 
					&& !trackMetadata.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackMetadata);
			}
			AudioItem targetItem = audioService.getCurrentItem();
			if (targetItem != null && targetItem.shouldShareUri()) {
		    	if (text.length() > 0) {
		    		text += " ";
		    	}
		    	text += targetItem.getUri();
			}
		}
		else if (playlist != null 
				&& playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			// 'Listening to'
			text = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
	}
	
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheSyncTask3 cacheSyncTask;
	
	private void showRefreshProgress() {
		// Check for cases where the refresh action is disabled 
		// for this menu item:
		if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	refreshPending = false;
		}
		else {
			// With no menu item yet, the request waits in refreshPending until onCreateOptionsMenu
			// replays it.
			refreshPending = true;
		}
	}

	/**
	 * Clears the spinner and any remembered request, whether or not the menu item exists.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	final void refreshSeekBar() {
		// The bar is looked up on every call, since onStop nulls the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled and filled only when the service holds this playlist; otherwise
			// it is disabled.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					// A position of -1 means there is none, so the bar and the text drop back to
					// zero; a duration of -1 likewise shows 0:00.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					}
					else {
						setTotalTimeText("0:00");
					}
					// While playing, progressRunnable is posted to run one second later.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// Each refresh installs a new seek listener and syncs the buttons with the
				// service's playing flag.
				seekBar.setOnSeekBarChangeListener(new PlayerThreeSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146412.PlaylistManager.action.SAVE", 
				null, this, Audio146412_PlaylistManager.class);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The shared playlist is set before the SAVE intent is sent, and a null playlist is
		// published as it is.
		Audio146412_PlaylistManager.setSharedPlaylist(playlist);
		startService(intent); 
	}
}
