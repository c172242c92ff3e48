/*
 * A list screen for one fixed playlist of audio tracks, with play, pause, seek, shuffle and repeat
 * controls that drive a bound playback service through start intents. The playlist is either built
 * straight from resource arrays or, when expandable, loaded, expanded and saved in the background
 * by Audio146418_PlaylistManager. The manager's broadcasts and the playback service's broadcasts
 * come back through three receivers registered in onStart and removed in onStop. The manager's
 * static current playlist is the hand-off point: savePlaylist and expandPlaylist set it before
 * starting the service, and the receiver reads it back. Shuffle and repeat choices live in a
 * shared preferences file and are copied to both the activity's and the service's playlist.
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

/**
 * As a list activity it gets getListView and getListAdapter from the superclass, and it handles
 * clicks on the transport buttons and indicator boxes itself.
 */
public class Audio146418 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Keys inside the shared file com.CyleRia.SaberRubai.AudioActivity. Each key holds an enum
	 * name, PlayOrder here and RepeatMode below, which getPlayOrder and getRepeatMode turn back
	 * into values with valueOf.
	 */
	static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Keys in the activity's own private preferences from getPreferences. savePosition writes them
	 * together and updateList reads them back to restore the list's scroll position.
	 */
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	/**
	 * Also written by savePosition, from the activity playlist's current index and playback state
	 * name, whenever a playlist exists.
	 */
	static final String CURRENT_TRACK = "currentTrack";
	private static final String PLAYER_STATE = "playerState";
	
	/**
	 * Static, so one value is shared by every instance in the process; it starts true and no code
	 * in this class assigns it.
	 */
	private static boolean flagEnabled = true;
	
	// The service connections read the flag through this; the service takes it as its auto-play.
	boolean getCurrentPosition() {
		return flagEnabled;
	}
	
	/**
	 * Shared by all instances; onCreate asks it, with the key "list", whether the action bar shows
	 * home-as-up navigation.
	 */
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();
	
	/**
	 * The activity's playlist: null until onCreate builds it from resources or a playlist manager
	 * broadcast supplies it. Most checks compare it with the service's playlist through matches()
	 * rather than by identity.
	 */
	Playlist playlist;
	private CacheRefreshTask10 cacheRefreshTask;
	MetadataTask pendingTask;
	
	// Set while the activity is being recreated for a configuration change.
	private boolean retainingConfig;
	
	private Parcelable listState;

	/**
	 * Holds the theme id that onCreate resolves from ActivityUtils.getThemeId. The value -1 means
	 * not yet resolved, so the lookup runs once per instance; the id is also passed to getAppName
	 * for share text.
	 */
	int activity = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	
	/**
	 * Null until a service is assigned and again after onDestroy; every use in this class checks
	 * it first, directly or through isPlayingThisPlaylist.
	 */
	AudioService audioService;
	/**
	 * When this is null, the context actions for download and delete fall back to start intents
	 * for the cache service.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * True only when onCreate ran without saved state. updateList consumes it once, after both the
	 * playlist and the service exist, to start the first track.
	 */
	boolean needsListRestore;
	boolean cacheBound;
	
	private ImageView backgroundImage;
	
	/**
	 * bindingInProgress marks a bindService call already issued, so onStart does not issue a
	 * second one. No code in this class sets serviceBound to true; onStop clears both only when it
	 * is true.
	 */
	boolean serviceBound = false;
	private boolean bindingInProgress = false;
	
	/**
	 * Feature switches for the context and options menus. All start true and nothing here changes
	 * them, so the ringtone, notification, alarm and share entries are all offered; the ringtone
	 * entry also needs telephony.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareEnabled = true;
	
	/**
	 * State of the track info dialog (id 2). setTrackInfo fills these strings, onSaveInstanceState
	 * writes them to the bundle and onCreate reads them back, so an open dialog shows the same
	 * text after recreation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the dialog's scroll view, captured in onSaveInstanceState only while the
	 * dialog is showing.
	 */
	int trackInfoScrollY;
	
	private boolean playlistExpandable;
	boolean blinkVisible = false;
	
	/**
	 * View references found lazily by id and then cached; onStop clears seekBar and
	 * trackTitleView, so both are looked up again after the next start.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	/**
	 * Last text given to setTrackTitle. The receivers compare it with the no_track string to
	 * decide whether a stopped player should blank the title, and it is saved across recreation.
	 */
	String statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Remembers a showProgressAction request made before onCreateOptionsMenu has produced
	 * refreshItem. The menu code applies it once the item exists, and it is saved across
	 * recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item; onCreate sets it true only for an
	 * expandable playlist.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	/**
	 * Added to adapter positions to get playlist indices. It is never assigned, so it stays 0 and
	 * a row's position equals its playlist index.
	 */
	private int listOffset;
	
	/**
	 * Background fetch started by onPrepareDialog for dialog 3; applyMetadata clears it and
	 * onDestroy cancels it.
	 */
	MetadataTask metadataTask;
	/**
	 * Compared by isNewBadHtml: a live stream whose URI equals this value gets empty metadata
	 * instead of a new fetch. volatile makes a write on one thread visible to reads on others.
	 */
	volatile String lastBadHtml;
	/**
	 * Item whose info dialog 3 is being fetched. It is saved in the instance state, and a non-null
	 * value on recreation makes onCreate load the playlist with a zero age limit.
	 */
	AudioItem gettingTrackInfoItem;
	
	/**
	 * Created and registered in onStart, then unregistered and nulled in onStop, so each receiver
	 * is registered at most once while the activity is started.
	 */
	private Audio146418$AudioServiceReceiver audioServiceReceiver;
	private Audio146418$SetRingtoneReceiver setRingtoneReceiver;
	private Audio146418$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Created with no looper argument while the activity is constructed, so it posts to the main
	 * thread. applyMetadata and onPrepareDialog use it to run dialog updates there.
	 */
	private final Handler handler = new Handler();
	// Screen rotation at creation time.
	private int rotation = -1;

	/**
	 * Created once per activity, so bindService in onStart and playTrackAt and unbindService in
	 * onStop use the same instance, which unbindService requires.
	 */
	private ServiceConnection playbackConnection = new PlaybackServiceConnectionV3(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnectionV3(this);
	
	/**
	 * progressUpdater drives the blinking elapsed time while paused. refreshSeekBar posts
	 * progressRunnable one second ahead while the service is playing.
	 */
	ProgressUpdater progressUpdater = new ProgressUpdater(new BlinkIndicatorTaskV3(this));
	Runnable progressRunnable = new ProgressUpdater3(this);	
	
	/**
	 * Builds share text for one item in the localized listening_to format. With a title the text
	 * is "title (album, year, artist)" with empty parts left out, and the third part comes from
	 * getArtist. Without a title it falls back to the URI, or to an empty string; a null item
	 * formats an empty string.
	 */
	private String getListeningText(AudioItem audioItem) {
		String text = "";
		if (audioItem != null) {
			String who = audioItem.getTitle();
			if (who != null && who.length() > 0) {
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				String genre = audioItem.getArtist();
				boolean useAlbum = (album != null) && (album.length() > 0);
				boolean useYear = (year != null) && (year.length() > 0);
				boolean useGenre = (genre != null) && (genre.length() > 0);
				// Parentheses are added only when at least one part is present. Example: title
				// "Song", no album, year "1999" and artist "Band" give "Song (1999, Band)"; with
				// all three empty the text stays "Song".
				if (useAlbum || useYear || useGenre) {
					StringBuilder listeningTo = new StringBuilder(who);
					listeningTo.append(" (");
					if (useAlbum) {
						listeningTo.append(album);
						if (useYear) {
							listeningTo.append(", " + year);
							if (useGenre) {
								listeningTo.append(", " + genre);
							}
						} else if (useGenre) {
							listeningTo.append(", " + genre);
						}
					} else if (useYear) {
						listeningTo.append(year);
						if (useGenre) {
							listeningTo.append(", " + genre);
						}
					} else if (useGenre) {
						listeningTo.append(genre);
					}
					listeningTo.append(")");
					who = listeningTo.toString();
				}
				// Items marked for URI sharing get the URI appended after a space, e.g. "Song
				// (1999) " followed by the URI.
				if (audioItem.shouldShareUri()) {
					if (who.length() > 0) {
						who += " ";
					}
					who += audioItem.getUri();
				}
			} else {
				// Untitled item: the URI alone becomes the text, and the shouldShareUri step does
				// not apply in this branch.
				String item = audioItem.getUri();
				if (item != null && item.length() > 0) {
					who = audioItem.getUri();
				} else {
					who = "";
				}
			}
			text = who;
		}
		// localized string: Listening to *item*
		String listeningToText = getString(R.string.listening_to, text);
		
		return listeningToText;
    }
	
    /**
     * Asks SetRingtoneService to install the track at position as a ringtone, notification or
     * alarm sound. It refuses with a toast when external storage is not mounted, there is no
     * playlist, the index is invalid, the track is a live stream, or a phone ringtone is requested
     * without telephony. The ringtone receiver registered in onStart listens for that service's
     * RINGTONE_SET and ERROR actions.
     */
    private void setRingtone(int position, int type) {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	if (playlist != null) {
        		AudioItem audioItem = null;
        		if (playlist.isValidIndex(position)) {
        			audioItem = playlist.getItem(position);
        		}
        		if (audioItem != null) {
        			// Checked before the telephony test, so a live stream gets the stream message
        			// even on a device without telephony.
        			if (audioItem.getTrackType().isLiveStream()) {
        				// Can't set an online stream as ringtone
        				Toast.makeText(this, getString(R.string.unable_to_set_live_stream,ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        			} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
        				// Tell user they cannot set a phone ringtone on WIFI-only device
        				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        			} else {
        				// The item, the playlist folder and the RingtoneManager type are the only
        				// inputs sent to the service.
        				Intent intent = new Intent(this, SetRingtoneService.class);
        				intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", audioItem);
        				intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        				intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);
            			startService(intent);
        			}
        		} else {
        			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        		}
        	} else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
    	} else {
    		// No SD card...
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
    	}
    }

	/**
	 * Asks the playlist manager service to load the saved Audio146418_playlist.json, with maxAgeMS
	 * as the age limit; callers pass 0 or 86400000 ms, which is 24 hours. The playlist manager
	 * receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts, and on NOT_LOADED
	 * it falls back to expandPlaylist.
	 */
	private void requestLoadPlaylist(long maxAgeMS) {
    	Intent loadIntent = new Intent("com.CyleRia.SaberRubai.Audio146418.PlaylistManager.action.LOAD", null, this, Audio146418_PlaylistManager.class);
    	loadIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146418_playlist.json");
    	loadIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
    	startService(loadIntent);
	}
    
	/**
	 * Sets the list adapter, or hands the current playlist to the existing one, 
	 * and restores the saved list position.
	 */
    void updateList(final ListView view) {
    	if (view != null) {
    		// The first call creates the adapter; later calls only give the existing adapter the
    		// current playlist, so the list keeps its adapter instance.
    		if (getListAdapter() == null) {
    	    	setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146418));
	    	} else {
	    		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	    		if (adapter != null) {
	    			adapter.setPlaylist(playlist);
	    		}
	    	}
			// Restores the position stored by savePosition. With nothing saved, both values
			// default to 0, which scrolls to the first row with no offset; this runs on every
			// call, including after a load or an expansion.
			SharedPreferences savedPosition = getPreferences(MODE_PRIVATE);
			if (savedPosition != null) {
				final int index = savedPosition.getInt(LIST_INDEX, 0);
				final int top = savedPosition.getInt(LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// On a fresh start, begin playing when the service is idle, or busy 
			// with another playlist.
			if (needsListRestore && playlist != null && audioService != null) {
				// Example: on a fresh start with the service idle, track 0 plays. A service active
				// on another playlist also switches to track 0, while a service already on this
				// playlist keeps playing what it plays.
				boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !isSamePlaylist)) {
					playTrackAt(0);
				}
				// Cleared only inside this branch, so if the playlist or service was still
				// missing, a later updateList call can still auto-play.
				needsListRestore = false;
			}
		}
    }
    
    /**
     * Apply a newly retrieved playlist to the audio service, keeping the 
     * service's current track selected when it was playing the same playlist.
     */
    void applyPlaylist(Playlist updatedPlaylist) {
    	// Nothing happens without both a service and a new playlist. A service with no playlist
    	// just receives the new one.
    	if (audioService != null && updatedPlaylist != null) {
    		Playlist audioServicePlaylist = audioService.getPlaylist();
	    	if (audioServicePlaylist != null) {
    			Playlist.checkState();
    			// Reached when the service playlist is not the very object (isSame) of the activity's
    			// playlist. If it does not match() the update either, the service is left alone.
    			if (!audioServicePlaylist.isSame(playlist)) {
    				if (!audioServicePlaylist.matches(updatedPlaylist)) {
    					// Service is playing a different playlist; leave it alone.
    					return;
    				}
	    			// The service playlist's index is trusted only when the item at that index is
	    			// the one the service is playing, and a trusted index is reused unchanged in
	    			// updatedPlaylist. Otherwise the service's current item is searched for in the
	    			// new playlist, first as the same item and then by URI.
	    			int index = audioServicePlaylist.getCurrentIndex();
	    			if (index == -1 || !AudioItem.areSame(audioServicePlaylist.getItem(index), audioService.getCurrentItem())) {
	    				AudioItem serviceAudioItem = audioService.getCurrentItem();
	    				if (serviceAudioItem != null) {
	    					index = updatedPlaylist.indexOfItem(serviceAudioItem);
	    					if (index == -1) {
	    						index = updatedPlaylist.indexOfUri(serviceAudioItem.getUri());
	    					}
	    				} else {
	    					index = -1;
	    				}
	    			}
	    			// An index of -1 or one out of range leaves the new playlist's current index
	    			// as the manager delivered it.
	    			if (updatedPlaylist.isValidIndex(index)) {
	    				updatedPlaylist.setCurrentIndex(index);
	    			}
    			}
		    	// Runs whenever the service has a playlist, including when it is the activity's
		    	// own object, so the new playlist carries the service's playback state.
		    	updatedPlaylist.setPlaybackState(audioService.getState());
	    	}
	    	// As everywhere else in this class, setPlaylist is followed by refresh.
	    	audioService.setPlaylist(updatedPlaylist);
	    	audioService.refresh();
    	}
    }

    /**
     * Applies a play order to the activity's playlist and the service's playlist, persists it and
     * updates the shuffle indicator. SHUFFLE reshuffles the activity playlist on every call. The
     * service playlist is reshuffled only when its order differs from the activity playlist's, or
     * when the activity has no playlist. A non-empty message is shown as a toast; menu selections
     * pass null.
     */
    private void setPlayOrder(PlayOrder order, String message) {
    	if (playlist != null) {
    		playlist.setPlayOrder(order);
    		if (order == PlayOrder.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}
		
    	Playlist servicePlaylist = null;
    	if (audioService != null) {
    		servicePlaylist = audioService.getPlaylist();
    	}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
    		if (order == PlayOrder.SHUFFLE) {
    			// use the same random mapping if playing same songs in shuffle mode
    			if (playlist != null) {
        			if (!servicePlaylist.hasSameOrder(playlist)) {
        				servicePlaylist.shuffle();
        			}
    			} else {
    				servicePlaylist.shuffle();
    			}
    		}
		}
		
		updatePlayOrderIndicator(order);
		// Stored under PLAYLIST_MODE, so getPlayOrder, which reads preferences first, returns this
		// value from now on; commit writes synchronously before returning.
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(PLAYLIST_MODE, order.name());
				prefsEditor.commit();
			}
		}
		
    	if (message != null && message.length() > 0) {
    		showToast(message);
    	}
    }
    
    /**
     * Shows the shuffle-on icon only for SHUFFLE and the off icon for any other order; does
     * nothing when the layout has no indicator view.
     */
    void updatePlayOrderIndicator(PlayOrder order) {
		ImageView playOrderIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
    	if (playOrderIndicator != null) {
        	switch (order) {
    		case SEQUENTIAL:
    			playOrderIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
    			break;
    		case SHUFFLE:
    			playOrderIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
    			break;
    		default:
    			playOrderIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
    			break;
    		}
    	}
    }
    
    /**
     * Repeat mode goes to the service through its own setter and to the activity playlist
     * directly. It is persisted under REPEAT_MODE so getRepeatMode returns it, and the toast
     * appears only for a non-empty message.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(REPEAT_MODE, mode.name());
				prefsEditor.commit();
			}
		}
    	if (message != null && message.length() > 0) {
			showToast(message);
    	}
    }
    
	/**
	 * One icon for each of the three modes; any other value falls back to the off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatModeIndicator = (ImageView)findViewById(R.id.indicator_repeat);
    	if (repeatModeIndicator != null) {
        	switch (mode) {
    		case OFF:
    			repeatModeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
    			break;
    		case ONE_TRACK:
    			repeatModeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
    			break;
    		case ALL_TRACKS:
    			repeatModeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
    			break;
    		default:
    			repeatModeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
    			break;
    		}
    	}
	}
    
	/**
	 * Exactly one of play and pause ends up visible. Example: a caller passing true while the
	 * service plays another playlist still gets the play button, because isPlayingThisPlaylist is
	 * false.
	 */
	void updatePlayButtons(boolean playing) {
		// Show pause while this playlist is playing, play otherwise.
		playing = playing && isPlayingThisPlaylist();
		
		// The buttons are looked up once and cached; unlike seekBar and trackTitleView, onStop
		// does not clear them.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
	    if (playButton != null) {
	    	if (playing) {
	    		playButton.setVisibility(View.GONE);
	    	} else {
	    		playButton.setVisibility(View.VISIBLE);
	    	}
		}
	    if (pauseButton == null) {
	    	pauseButton = (ImageButton)findViewById(R.id.pause);
	    }
	    if (pauseButton != null) {
	    	if (playing) {
	    		pauseButton.setVisibility(View.VISIBLE);
	    	} else {
	    		pauseButton.setVisibility(View.GONE);
	    	}
		}
	}
	
	/**
	 * Fills the track info fields for one item. audioItem must be non-null, since its title and
	 * description are read on every path. Artist, album and year are always cleared, which hides
	 * those sections in onPrepareDialog.
	 */
	void setTrackInfo(AudioItem audioItem, ShoutcastMetadata metadata) {
		// ShoutcastMetadata.empty() is compared by reference, so only that shared instance or null
		// counts as no metadata.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty song title goes below the item title after a blank line made of two line
			// separators.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// Five lines: online when the status is non-zero and offline otherwise; current and
			// unique listeners; peak listeners; maximum listeners; bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							metadata.getBitrate())).toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}
	
	/**
	 * Marks a metadata fetch as done by clearing metadataTask and gettingTrackInfoItem, then posts
	 * ShowTrackDialogTaskV3 to the main-thread handler instead of touching dialogs directly.
	 * onPrepareDialog also calls it directly with empty metadata.
	 */
	void applyMetadata(AudioItem audioItem, ShoutcastMetadata metadata) {
		metadataTask = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new ShowTrackDialogTaskV3(this, audioItem, metadata));
		}
	}
	
	/**
	 * True only when the cache service is present, the URI is non-empty, and the local path the
	 * service gives for it exists on disk.
	 */
	boolean isCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}
	
	/**
	 * True for a non-null value that differs from lastBadHtml; null gives false. Example: with
	 * lastBadHtml "x", "y" is new and "x" is not.
	 */
	boolean isNewBadHtml(String html) {
		boolean isNewBad = false;
		if (html != null && !html.equals(lastBadHtml)) {
			isNewBad = true;
		}
		return isNewBad;
	}
	
	/**
	 * Starts playback of the track at index through the service. The list adapter must already be
	 * set, because the item is read from it before any null check. The service gets the playlist
	 * with its new current index and setAutoPlay(false), then a play intent carrying TRACK_INDEX.
	 */
	void playTrackAt(int index) {
		// The playlist's cursor moves even when the later checks fail.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio146418.this, audioService.getClass());
			intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached title view makes the next refreshSeekBar reload the title from
			// the service, since it sets the title only when trackTitleView is null.
			trackTitleView = null;
			// When not yet bound, it binds with the same play intent and sets bindingInProgress so
			// onStart does not bind again. When already bound, the seek bar is refreshed at once.
			if (!serviceBound) {
				bindingInProgress = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the text of the one on screen instead of
	 * queuing another; null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its localized name. Any other value throws
	 * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
	 * TYPE_ALARM.
	 */
	private String ringtoneTypeName(int type) {
		String name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
	/**
	 * Like setTimeCurrent, it finds the view on first use and does nothing if the layout lacks it.
	 */
	private void setTimeTotal(String text) {
		if (timeTotalView == null) {
	    	timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
	    }
	}
	
	final void setTimeCurrent(String text) {
		if (timeCurrentView == null) {
	    	timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
	    }
	}
	
	/**
	 * Asks the playlist manager to rebuild this playlist from the resource arrays of track files,
	 * titles, descriptions and types, then save the result. The track-less playlist built here
	 * only carries id, source, order, repeat mode and owner. It reaches the manager through the
	 * static current playlist, which is set before the service starts. The receiver hides the
	 * progress shown here on PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146418.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio146418_PlaylistManager.class);
		
		// Build a playlist without tracks that describes this playlist, 
		// so the playlist manager can expand it.
		PlaylistBuilder builder = new PlaylistBuilder(this);
		// This local variable shadows the field, so the activity's own playlist stays unchanged
		// until the expanded one arrives.
		Playlist playlist = builder.setId("Audio146418/playlist_610270_499528_146418")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlayOrder())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		
		if (playlist != null) {
			Audio146418_PlaylistManager.setCurrentPlaylist(playlist);
			
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146418_track_files);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146418_track_titles);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146418_track_descriptions);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146418_track_types);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146418_playlist.json");
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		} else {
			// If building fails, the current playlist stays in place and the list is refreshed
			// with it.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}
	
	/**
	 * statusText keeps the text even when the view is missing, so it is saved in the instance
	 * state and compared by the receivers.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Preferences win, and a missing key gives OFF. The playlist, service and OFF fallbacks are
	 * reached only if getSharedPreferences returns null. A stored name that is not a RepeatMode
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String sMode = prefs.getString(REPEAT_MODE, RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(sMode);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	/**
	 * Same order of sources as getRepeatMode, with SEQUENTIAL as the default and as the final
	 * fallback.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder order = null;

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String sOrder = prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
			order = PlayOrder.valueOf(sOrder);
		}
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}
	
	/**
	 * Records the first visible row and its top offset in pixels, plus the playlist's state and
	 * current index. The offset is negative when that row is partly scrolled off; an empty list
	 * has no child 0 and saves 0. Example: row 5 scrolled up by 20 pixels saves index 5 and top
	 * -20, which updateList passes to setSelectionFromTop.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());
		SharedPreferences savedPosition = getPreferences(MODE_PRIVATE);
		if (savedPosition != null) {
			SharedPreferences.Editor savedPositionEditor = savedPosition.edit();
			if (savedPositionEditor != null) {
				savedPositionEditor.putInt(LIST_INDEX, index);
				savedPositionEditor.putInt(LIST_TOP, top);
				if (playlist != null) {
					savedPositionEditor.putString(PLAYER_STATE, playlist.getPlaybackState().name());
					savedPositionEditor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				savedPositionEditor.commit();
			}
		}
	}
	
	/**
	 * Compares with matches. Returns false when either the service or the playlist is missing.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean isPlaying = false;
		if (audioService != null && playlist != null) {
			isPlaying =	playlist.matches(audioService.getPlaylist());
		}
		return isPlaying;
	}
	
	/**
	 * Stops the blinking updater and forces the time view visible. Nothing happens until
	 * setTimeCurrent has looked up timeCurrentView.
	 */
	void stopTimeBlinking() {
		if (progressUpdater != null && timeCurrentView != null) {
			progressUpdater.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	private boolean hasTelephony() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			// We don't know for sure (tm == null),
			// or we know for sure this phone is not the WIFI-only kind
			return true;
		} else {
			// We know for sure this is the WIFI only kind
			return false;
		}
	}
	
	/**
	 * Builds a plain text ACTION_SEND intent. When the service holds a track, the text is its
	 * now-playing text in listening_to form, unless that is the no_track placeholder, plus the
	 * item's URI when it should be shared. Otherwise getListeningText describes the activity
	 * playlist's current item.
	 */
	private Intent buildShareIntent() {
    	String itemName = "";
		if (audioService != null && audioService.hasTrack()) {
			final String frontendTitle = audioService.getNowPlayingText();
			if (frontendTitle != null && frontendTitle.length() > 0 && !frontendTitle.equals(getString(R.string.no_track))) {
				itemName = getString(R.string.listening_to, frontendTitle);
			}
			final AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri()) {
				if (itemName.length() > 0) {
					itemName += " ";
				}
				itemName += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			itemName = getListeningText(playlist.getCurrentItem());
		}
    	
    	// Example: a service track whose now-playing text is the no_track placeholder and whose
    	// URI is not shared leaves itemName empty, so listening_to is filled with the app name.
    	if (itemName.length() == 0) {
    		// localized string: Listening to *app title*
			itemName = getString(R.string.listening_to, 
					ActivityUtils.getAppName(this, activity));
    	}
    	
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, itemName);
		return shareIntent;
	}

	/**
	 * Puts the indeterminate progress view on the refresh item. If the options menu has not
	 * produced that item yet, the request waits in startProgressWhenReady for onCreateOptionsMenu.
	 */
	private void showProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}
	
	/**
	 * Also drops any deferred request, so a menu created later shows no progress.
	 */
	final void hideProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	/**
	 * Syncs the seek bar and time labels with the service. The bar is looked up on every call
	 * because onStop clears it. It is enabled only while the service plays this playlist; its
	 * maximum is the service duration, and a position or duration of -1 shows as 0:00.
	 */
	final void refreshSeekBar() {
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
        	if (audioService != null && isPlayingThisPlaylist()) {
	    		seekBar.setEnabled(true);
	    		if (audioService.hasTrack()) {
			        seekBar.setMax(audioService.getDuration());
			        // The title is reloaded from the service only when the title view was dropped,
			        // by playTrackAt or onStop.
			        if (trackTitleView == null) {
			        	setTrackTitle(audioService.getNowPlayingText());
			        }
			        int position = audioService.getPosition();
			        if (position != -1) {
				        seekBar.setProgress(position);
				        setTimeCurrent(TimeFormatter.format(position));
			        } else {
				        seekBar.setProgress(0);
				        setTimeCurrent("0:00");
			        }
			        int duration = audioService.getDuration();
			        if (duration != -1) {
			        	setTimeTotal(TimeFormatter.format(duration));
			        } else {
			        	setTimeTotal("0:00");
			        }
			        if (audioService.isPlaying()) {
			        	// While playing, progressRunnable is posted through the seek bar to run
			        	// one second later on the main thread.
			        	seekBar.postDelayed(progressRunnable, 1000);
			        }
	    		} else {
	    			seekBar.setProgress(0);
	    		}
		        // A new seek listener is attached on every refresh and replaces the previous one.
		        seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerV3(this));
		        updatePlayButtons(audioService.isPlaying());
        	} else {
        		// Disabled while the service is missing or on another playlist; the progress value
        		// is left as it was.
        		seekBar.setEnabled(false);
        	}
		}
	}
	
	/**
	 * The intent carries only the file name, so the playlist goes to the manager through its
	 * static current playlist, which is set before the service starts.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.CyleRia.SaberRubai.Audio146418.PlaylistManager.action.SAVE", null, this, Audio146418_PlaylistManager.class);
		saveIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146418_playlist.json");
		Audio146418_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	void startTimeBlinking() {
		if (progressUpdater != null) {
			progressUpdater.start();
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
	
	/**
	 * Play, pause and stop go to the service as start intents with the service's own action
	 * strings, and each does nothing while there is no service.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist first, so play always applies to this
					// screen's playlist, at its current index, or at 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio146418.this, audioService.getClass());
					intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, 
							Audio146418.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, 
							Audio146418.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is on this playlist, previous and next go to the service.
				// Otherwise only the activity playlist's cursor moves and the list redraws, with
				// no playback started.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, 
							Audio146418.this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, 
							Audio146418.this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two orders, reading the current one from preferences.
				if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with its own toast at each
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
	
	/**
	 * Menu item ids carry the adapter position, and group ids choose the action. Every known group
	 * marks the item handled, even when its feature switch is off, so only unknown groups or an id
	 * of -1 reach the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
		int which = item.getItemId();
		if (which != -1) {
			// Turns the adapter position into a playlist index; with listOffset at 0 they are
			// equal.
			which += listOffset;
			switch (item.getGroupId()) {
			case 1:	
				if (ringtoneAllowed) {
					setRingtone(which, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (notificationAllowed) {
					setRingtone(which, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmAllowed) {
					setRingtone(which, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				if (shareAllowed) {
					Intent intent = null;
		        	// Shares the chosen row's item, not the playing track that buildShareIntent
		        	// describes.
		        	if (playlist != null) {
			        	AudioItem audioItem = playlist.getItem(which);
			        	if (audioItem != null) {
			        		String text = getListeningText(audioItem);
			    	    	if (text.length() == 0) {
			    	    		// localized string: Listening to *app title*
			    				text = getString(R.string.listening_to, 
			    						ActivityUtils.getAppName(this, activity));
			    	    	}
			    	    	
					    	intent = new Intent(Intent.ACTION_SEND);		        	
					    	intent.setType("text/plain");
					    	intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			        	} else {
			    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			        	}
		        	} else {
		    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        	}
		        	if (intent != null) {
		        		startActivity(intent);
		        	}
				}
				handled = true;
				break;
			case 6:
	        	if (playlist != null) {
		        	AudioItem audioItem = playlist.getItem(which);
		        	if (audioItem != null) {
		            	audioItem.getTrackType().isLiveStream();
	            		// Stores the item and shows progress dialog 3; onPrepareDialog then reads
	            		// gettingTrackInfoItem and starts the fetch.
	            		gettingTrackInfoItem = audioItem;
	            		showDialog(3);
		            }
	            }
				handled = true;
				break;
			case 11:
				if (playlist != null) {
		        	AudioItem audioItem = playlist.getItem(which);
		        	// Download applies only to downloadable, non-live items. A present cache
		        	// service is called directly, otherwise a DOWNLOAD intent starts it; the third
		        	// argument and the AUTOPLAY extra are true here and false in group 12.
		        	if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
		        		if (audioCacheService != null) {
		        			audioCacheService.download(audioItem.getUri(), false, true);
		        		} else {
		        			Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        			intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
		        			intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
		        			startService(intent);
		        		}
		        	}
	            }
				handled = true;
				break;
			case 12:
				if (playlist != null) {
		        	AudioItem audioItem = playlist.getItem(which);
		        	if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
		        		if (audioCacheService != null) {
		        			audioCacheService.download(audioItem.getUri(), false, false);
		        		} else {
		        			Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        			intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
		        			intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
		        			startService(intent);
		        		}
		        	}
	            }
				handled = true;
				break;
			case 13:
				// Cancel needs a present cache service; without one nothing is sent.
				if (playlist != null && audioCacheService != null) {
		        	AudioItem audioItem = playlist.getItem(which);
		        	if (audioItem != null) {
		        		audioCacheService.cancelDownload(audioItem.getUri());
		        	}
	            }
				handled = true;
				break;
			case 14: 
				playTrackAt(which);
				handled = true;
				break;
			case 15: 
				playTrackAt(which);
				handled = true;
				break;
			case 16: // pause
				if (audioService != null && playlist != null) {
					boolean isCurrentItem = false;
					// Pause and stop act only when the service plays this playlist and the chosen
					// row is its current index; other rows are ignored.
					if (playlist.matches(audioService.getPlaylist())) {
						isCurrentItem = playlist.isCurrentIndex(which);
					}
					if (isCurrentItem) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, 
								Audio146418.this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case 17: // stop
				if (audioService != null && playlist != null) {
					boolean canStop = false;
					if (playlist.matches(audioService.getPlaylist())) {
						canStop = playlist.isCurrentIndex(which);
					}
					if (canStop) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, 
								Audio146418.this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case 18: // reset
				if (audioService != null && playlist != null) {
					boolean updateList = false;
					boolean isCurrentItem = false;
					// Reset seeks the service to 0 for the current track. For any row, when the
					// cache service is present, its stored progress for that URI is set to 0 and
					// the list redraws.
					if (playlist.matches(audioService.getPlaylist())) {
						isCurrentItem = playlist.isCurrentIndex(which);
					}
					if (isCurrentItem) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(which), 0);
						}
						updateList = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(which), 0);
						updateList = true;
					}
					if (updateList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19: // delete
				if (playlist != null) {
		        	AudioItem audioItem = playlist.getItem(which);
		        	if (audioItem != null) {
		        		// Delete goes straight to a present cache service, or else as a DELETE
		        		// intent that starts it.
		        		if (audioCacheService != null) {
		        			audioCacheService.deleteFile(audioItem.getUri());
		        		} else {
		        			Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		        			intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
		        			startService(intent);
		        		}
		        	}
	            }
				handled = true;
				break;
			}
		}
		
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	/**
	 * Builds the screen, restores saved dialog and title state, and starts getting the playlist;
	 * binding and receivers wait for onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			// Inflates the music controls into the stub. An inflated id of -1, View.NO_ID, lets
			// the inflated layout keep its own root id.
			viewStub.setLayoutResource(R.layout.music_controls);
			int stubId = -1;
			viewStub.setInflatedId(stubId);
			View inflatedView = viewStub.inflate();
			if (inflatedView == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)inflatedView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// Force the default title color
			        try {
			        	// If parseColor throws IllegalArgumentException, the layout's own color
			        	// stays.
			        	trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
	        		} catch (IllegalArgumentException e) {
	        		}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
	    if (playButton != null) {
			playButton.setOnClickListener(this);
		}
	    if (pauseButton == null) {
	    	pauseButton = (ImageButton)findViewById(R.id.pause);
	    }
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View playOrderView = findViewById(R.id.indicator_shuffle_box);
		if (playOrderView != null) {
			playOrderView.setOnClickListener(this);
		}
		View repeatView = findViewById(R.id.indicator_repeat_box);
		if (repeatView != null) {
			repeatView.setOnClickListener(this);
		}

		// The theme id is resolved once per instance and applied to the action bar together with
		// the home-as-up choice.
		if (activity == -1) {
			activity = ActivityUtils.getThemeId(this);
		}
		ActionBar mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			ActivityUtils.setupActionBar(mActionBar, false, homeAsUpPolicy.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, mActionBar, activity);
		}
		ListView listView = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146418_background_image);
		}

		boolean startDownloading = false;
		// Reads back what onSaveInstanceState wrote. A pending track-info item means its fetch has
		// to restart, which startDownloading records.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String which = "got mLastBad7Html: " + lastBadHtml;
			
			gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackInfoItem != null) {
				startDownloading = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",0);
			statusText = savedInstanceState.getString("StatusText");
			// A restored title is put in the view at once, before any service broadcast arrives.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
	        // used later, when the menus are inflated, to set up the progress indicator
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Only a fresh start, with no saved state, lets updateList auto-play.
		needsListRestore = savedInstanceState == null;
		
		// While the manager is already loading or expanding, no new request is made here, and the
		// pending operation's broadcast is left to the playlist manager receiver.
		if (!Audio146418_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandable playlists come through the manager: a saved copy is loaded, and the
			// receiver expands when none loads. Other playlists are built synchronously from the
			// resource arrays and shown right away.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio146418_track_types, R.array.Audio146418_track_files);
	    	if (playlistExpandable) {
	    		needRefreshAction = true;
	    		// Load the saved playlist if it is less than a day old; load it 
	    		// right away when track info is being shown or fetched.
	    		requestLoadPlaylist(
	    			(showingTrackInfo || startDownloading) ? 0 : 86400000L);
	    	} else {
				PlaylistBuilder builder = new PlaylistBuilder(this);
	        	playlist = builder.setId("Audio146418/playlist_610270_499528_146418")
	    				.setTrackResources(this, R.array.Audio146418_track_files,
	    						R.array.Audio146418_track_titles,
	    						R.array.Audio146418_track_descriptions,
	    						R.array.Audio146418_track_types)
	    				.setSource(PlaylistSource.AUTOMATIC)
	    				.setPlayOrder(getPlayOrder())
	    				.setRepeatMode(getRepeatMode())
	    				.setOwner(getClass().getName())
	    				.build();
	        	updateList(listView);
	        }
		} else {
			// While the manager is busy, expandability is recomputed only on a fresh start; after
			// recreation the restored values stand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio146418_track_types, R.array.Audio146418_track_files);
				needRefreshAction = playlistExpandable; 
			}
	    	// An expansion already running shows progress, deferred if the menu does not exist
	    	// yet.
	    	if (Audio146418_PlaylistManager.isExpanding(this)) {
	        	showProgressAction();
	        }
		}
		
		// The hardware volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		AdManager.onActivityCreated(this);

		// store the screen rotation at create
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // rotation stays -1 when no display is returned.
        if (display != null)
            rotation = display.getRotation();
	}
	
	/**
	 * Builds the long-press menu for a row. Item ids are the raw adapter position, and
	 * onContextItemSelected adds listOffset to them. Nothing is added when there is no playlist or
	 * the index is invalid.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int which = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(which)) {
	            AudioItem item = playlist.getItem(which);
	            if (item != null) {
		            menu.setHeaderTitle(item.getTitle());
					// Group ids match the cases in onContextItemSelected: 6 info, 1 ringtone, 2
					// notification, 3 alarm, 4 share.
					menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry also needs telephony, matching the check in setRingtone.
				if (ringtoneAllowed && hasTelephony()) {
					menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
				}
				if (notificationAllowed) {
					menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
				}
			}
        }
    }

	/**
	 * Dialog 2 shows track info and dialog 3 is the indeterminate wait while it is fetched; other
	 * ids go to the superclass. onPrepareDialog fills them each time they are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0: // about
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case 2: // track info
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll position.
			trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ResetOnClickListenerA(this))
				.setOnCancelListener(new CancelResetListenerA(this))
				.create();
			break;
		case 3: // getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListenerA(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
    /**
     * The provider's two a calls receive a history file name and a share intent built from the
     * state at menu creation time.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater mi = getSupportMenuInflater();
	    mi.inflate(R.menu.audio_list_options_menu, menu);
	    
	    if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					Intent shareIntent = buildShareIntent();
					provider.a(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
	    
		mi.inflate(R.menu.default_options_menu, menu);
		
	    // refreshItem is kept only when a refresh action is needed, and a progress request made
	    // earlier is applied now that the item exists.
	    if (needRefreshAction) {
			MenuItem item = menu.findItem(R.id.refresh);
			refreshItem = item;
			if (startProgressWhenReady) {
				showProgressAction();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
	    
		return super.onCreateOptionsMenu(menu);
    }
    
	/**
	 * Cancels a pending metadata fetch with interruption, clears the service reference and the
	 * pending item, and releases the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		AudioService localService = audioService;
		
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		gettingTrackInfoItem = null;
		
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Tapping a row plays that track; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Items not marked handled here are offered to ActivityUtils.handleOptionsItem and then to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
	    switch (item.getItemId()) {
	    case R.id.stop:
	    	if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, 
						Audio146418.this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
	    case R.id.refresh:
		  // Saving the position first lets updateList restore it when the expanded playlist is
		  // shown.
		  savePosition();
		  expandPlaylist();
	      handled = true;
	      break;
	    case R.id.share:
	    	Intent shareIntent = buildShareIntent(); 
	    	startActivity(shareIntent);
	    	handled = true;
	    	break;

	    case R.id.shuffle_mode_on:
	    	setPlayOrder(PlayOrder.SHUFFLE, null);
	    	break;
	    case R.id.shuffle_mode_off:
	    	setPlayOrder(PlayOrder.SEQUENTIAL, null);
	    	break;
			
	    // The repeat items count as handled only when a playlist exists.
	    case R.id.repeat_mode_off:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.OFF, null);
				handled = true;
	    	}
	    	break;
	    case R.id.repeat_mode_single:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
	    	}
	    	break;
	    case R.id.repeat_mode_all:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
	    	}
	    	break;

	    case R.id.goto_current_track:
	    	if (playlist != null) {
	    		AudioService localService = audioService;
	    	}
	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	handled = true;
	    	break;
	    }
	    
	    if (!handled) {
	    	handled = ActivityUtils.handleOptionsItem(this, item);
	    }
	    if (!handled) {
	    	handled = super.onOptionsItemSelected(item);
	    }
	   
	    return handled;
	}
	
	/**
	 * Saves the list position each time the activity leaves the foreground and clears
	 * retainingConfig, which onRetainNonConfigurationInstance sets.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		
		super.onPause();
		savePosition();
		
		retainingConfig = false;
	}

	/**
	 * For dialog 2, fills the content from the track info fields; for dialog 3, starts the fetch
	 * chosen by track type. This runs on every showing, so each showing of dialog 3 starts a new
	 * fetch.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				TextView tv;
				int visibility;
				
				// Each section below is shown with its heading and separator only when its text is
				// non-empty and hidden entirely otherwise; only the title falls back to
				// track_has_no_title.
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() >	0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistSeparator = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					visibility = View.VISIBLE;
					if (artistHeading != null) {
						artistHeading.setVisibility(visibility);
					}
					if (artistSeparator != null) {
						artistSeparator.setVisibility(visibility);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(visibility);
					}
				} else {
					visibility = View.GONE;
					if (artistHeading != null) {
						artistHeading.setVisibility(visibility);
					}
					if (artistSeparator != null) {
						artistSeparator.setVisibility(visibility);
					}
					if (textView != null) {
						textView.setVisibility(visibility);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumSeparator = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					visibility = View.VISIBLE;
					if (albumHeading != null) {
						albumHeading.setVisibility(visibility);
					}
					if (albumSeparator != null) {
						albumSeparator.setVisibility(visibility);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(visibility);
					}
				} else {
					visibility = View.GONE;
					if (albumHeading != null) {
						albumHeading.setVisibility(visibility);
					}
					if (albumSeparator != null) {
						albumSeparator.setVisibility(visibility);
					}
					if (textView != null) {
						textView.setVisibility(visibility);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearSeparator = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					visibility = View.VISIBLE;
					if (yearHeading != null) {
						yearHeading.setVisibility(visibility);
					}
					if (yearSeparator != null) {
						yearSeparator.setVisibility(visibility);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(visibility);
					}
				} else {
					visibility = View.GONE;
					if (yearHeading != null) {
						yearHeading.setVisibility(visibility);
					}
					if (yearSeparator != null) {
						yearSeparator.setVisibility(visibility);
					}
					if (textView != null) {
						textView.setVisibility(visibility);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					visibility = View.VISIBLE;
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(visibility);
					}
					if (shoutcastSeparator != null) {
						shoutcastSeparator .setVisibility(visibility);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(visibility);
					}
				} else {
					visibility = View.GONE;
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(visibility);
					}
					if (shoutcastSeparator != null) {
						shoutcastSeparator .setVisibility(visibility);
					}
					if (textView != null) {
						textView.setVisibility(visibility);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionSeparator = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					visibility = View.VISIBLE;
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(visibility);
					}
					if (descriptionSeparator != null) {
						descriptionSeparator .setVisibility(visibility);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(visibility);
						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
			    			sv.post(new ScrollToBottomRunnableA(this, sv));
						}
					}
				} else {
					visibility = View.GONE;
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(visibility);
					}
					if (descriptionSeparator != null) {
						descriptionSeparator .setVisibility(visibility);
					}
					if (tv != null) {
						tv.setVisibility(visibility);
					}
				}
			}
		} else if (id == 3) {
			AudioItem audioItem = gettingTrackInfoItem;
			if (audioItem != null) {
				// Live streams fetch metadata from the stream URI, unless that URI equals
				// lastBadHtml, in which case empty metadata is applied at once.
				if (audioItem.getTrackType().isLiveStream()) {
					String currentHTML = audioItem.getUri();
					if (isNewBadHtml(currentHTML)) {
						gettingTrackInfoItem = audioItem;
			    		PlaybackListenerA cl = new PlaybackListenerA(this, audioItem);
			    		MetadataFetchTask fetchTask = new MetadataFetchTask(cl);
						metadataTask = fetchTask;
						fetchTask.execute(new String[] { audioItem.getUri() });
					} else {
						applyMetadata(audioItem, ShoutcastMetadata.empty());
					}
				} else {
					gettingTrackInfoItem = audioItem;
		    		InfoCallbackA infoCallback = new InfoCallbackA(this, audioItem);
					// Asset items are read from the app's assets at the playlist folder plus the
					// URI. Example: folder "a" and URI "b.mp3" give "a/b.mp3", while a null or
					// empty folder leaves "b.mp3".
					if (audioItem.isAsset()) {
						AssetFetchTask assetTask = new AssetFetchTask(infoCallback);
		    			metadataTask = assetTask;
						try {
							String relativeFilePath = audioItem.getUri();
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							String playlistPath = audioFolder != null && !"".equals(audioFolder)
									? audioFolder + "/" + relativeFilePath : relativeFilePath;
							AssetFileDescriptor afd = getAssets().openFd(playlistPath);
	    					assetTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and
							// ShowTrackRunnableA is posted in place of a task.
							e.printStackTrace();
							metadataTask = null;
							gettingTrackInfoItem = null;
						    if (handler != null) {
						        handler.post(new ShowTrackRunnableA(this, audioItem));
						    }
						}
					} else {
						// Other items go to HtmlTask with their URI.
						HtmlTask htmlTask = new HtmlTask(infoCallback);
		    			metadataTask = htmlTask;
	    				htmlTask.execute(new String[] { audioItem.getUri() });
					}
				}
			} else {
				// With no item to fetch, the error runnable is posted.
				if (handler != null) {
			        handler.post(new TrackInfoErrorRunnableA(this));
			    }
			}
		}
	}

	/**
	 * Checks the shuffle and repeat submenu entries that match the stored preferences each time
	 * the menu is about to show, so they follow changes made through the indicator boxes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu shuffleSubmenu = shuffleMenu.getSubMenu();
			if (shuffleSubmenu != null) {
				PlayOrder playOrder = getPlayOrder();
				boolean sequential = playOrder == PlayOrder.SEQUENTIAL;
				MenuItem subMenuItem = shuffleSubmenu.findItem(sequential ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}

		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatSubmenu = repeatMenu.getSubMenu();
			if (repeatSubmenu != null) {
				int menuItemResourceId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					menuItemResourceId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuItemResourceId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuItemResourceId = R.id.repeat_mode_all;
					break;
				default:
					menuItemResourceId = R.id.repeat_mode_off;
					break;
				}
				MenuItem subMenuItem = repeatSubmenu.findItem(menuItemResourceId);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, acts on the manager's status: EXPANDED starts a new expansion,
	 * and SAVED loads the saved copy if it is under 24 hours old. Other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
	       	PlaylistStatus status = Audio146418_PlaylistManager.getStatus(this);
	       	if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
	       	} else if (status == PlaylistStatus.SAVED){
				requestLoadPlaylist(86400000L);
	       	}
		}
	}
	

	/**
	 * listState is kept here and applied in onResume, which clears it so it applies only once.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	    // Restore state members from saved instance
        listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes everything onCreate reads back, under the same keys, plus the list's own state for
	 * onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
	    // Save the user's current list state
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
		
		if (gettingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is captured only while the info dialog is showing; otherwise the key
		// is left out and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}
	
	/**
	 * Runs on each start: applies the theme, reads the player type, binds the playback service
	 * unless it is bound or binding, registers the three receivers and syncs the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), activity);
		playerType = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound && !bindingInProgress) {
			bindingInProgress = true;
			// The START intent carries player type 0.
			Intent i = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, Audio146418.this, AudioService.class);
			i.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
	        bindService(i, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio146418$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
		        registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio146418$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		// Playlist manager broadcasts for load, load failure, save, expansion and error.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.Audio146418.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146418.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146418.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146418.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146418.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio146418$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
				
		// With no service yet, this only disables the bar until a later refresh.
		refreshSeekBar();
	}

	/**
	 * Undoes onStart and persists the playlist.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio146418_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		
		// Unbinds only when serviceBound is true.
		if (serviceBound) {
			unbindService(playbackConnection);
			serviceBound = false;
			bindingInProgress = false;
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
		
		// Dropped so the next refreshSeekBar looks them up again and reloads the title from the
		// service.
		trackTitleView = null;
		seekBar = null;
		
		// Removes the progress view and any deferred request for it.
		hideProgressAction();
		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService localService = audioService;
	}
}
