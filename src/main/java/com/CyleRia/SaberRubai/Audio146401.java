/*
 * Shows one fixed playlist of tracks and controls their playback through AudioService, which it
 * binds to in onStart (or on the first play) and unbinds from in onStop. The playlist is either
 * built directly from resource arrays or, when expandable, loaded or expanded by
 * Audio146401_PlaylistManager. The nested receivers apply the manager's broadcasts back onto this
 * activity's package-visible fields. Playback commands go to the service as intents, while its
 * state, position and title broadcasts drive the seek bar, time labels and play/pause buttons.
 * Shuffle and repeat choices persist in shared preferences and are applied to both the local and
 * the service playlist. A per-track context menu sets sounds, shares, shows track info through a
 * progress dialog and an info dialog, and manages cached downloads.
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
 * Lists the tracks of a playlist and controls their playback through AudioService.
 */
@SuppressWarnings("deprecation")
public class Audio146401 extends SherlockListActivity implements View.OnClickListener {
	private static boolean playMode = true;

	/**
	 * Shared by all instances; onCreate passes its shouldUseHomeAsUp answer for "list" to the
	 * action bar setup.
	 */
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();
	
	/**
	 * Reads the static flag, which nothing in this class changes from true.
	 */
	boolean getPlayMode() {
		return playMode;
	}
	
	/**
	 * Builds the share text for one item. With no title the URI alone is used. Otherwise the title
	 * is followed by whichever of artist, album and year are non-empty, in parentheses and joined
	 * by commas; for example, title "Song", artist "A" and album "B" give "Song (A, B)". A null
	 * item still goes through the listening_to format, with an empty name.
	 */
	private String buildNowPlayingText(AudioItem item) {
		StringBuilder builder = new StringBuilder();
		
		if (item != null) {
			String title = item.getTitle();
			if (title == null || title.length() <= 0) {
				String name = item.getUri();
				
				if (name != null && name.length() > 0) {
					builder.append(item.getUri());
				}
			}
			else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				
				// Parentheses appear only when at least one detail exists, so a bare title never
				// gets an empty "()".
				if (haveArtist || haveAlbum || haveYear) {
					builder.append(title);
					builder.append(" (");

					if (haveArtist) {
						builder.append(artist);
						if (haveAlbum) {
							builder.append(", ");
							builder.append(album);
						}
						if (haveYear) {
							builder.append(", ");
							builder.append(year);
						}
					}
					else if (haveAlbum) {
						builder.append(album);
						if (haveYear) {
							builder.append(", ");
							builder.append(year);
						}
					}
					else if (haveYear) {
						builder.append(year);
					}

					builder.append(")");
				}
				else {
					builder.append(title);
				}
				
				// When the item asks for its URI to be shared, the URI is appended after a space.
				// The untitled branch skips this because the URI is already the whole text.
				if (item.shouldShareUri()) {
					if (builder.length() > 0) {
						builder.append(" ");
					}
					builder.append(item.getUri());
				}
			}
		}
		
		return getString(R.string.listening_to, builder.toString());
	}
	
	/**
	 * Sets a ringtone (the ringtone, notification sound, or alarm sound, based on the type).
	 * @param position the index of the item to use as a ringtone
	 * @param type the type of sound (must be RingtoneManager.TYPE_RINGTONE or
	 * RingtoneManager.TYPE_NOTIFICATION or RingtoneManager.TYPE_ALARM)
	 */
	private void setRingtone(int position, int type) {
        // Setting any sound requires mounted external storage; otherwise a toast names the sound
        // type that could not be set.
        String state = Environment.getExternalStorageState();
        
        if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item;
				
				// An out-of-range position yields no item and the could-not-get-item toast rather
				// than an exception.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				else {
					item = null;
				}
				
				if (item != null) {
					// Live streams are refused for every sound type, with a toast naming the type.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSetTypeLabel(type)), 
								Toast.LENGTH_LONG).show();
					}
					else if (isTelephonyAvailable() || type != RingtoneManager.TYPE_RINGTONE) {
						// The work goes to SetRingtoneService along with the item, the playlist
						// folder and the type. The service's RINGTONE_SET and ERROR broadcasts are
						// filtered for in onStart.
						Intent intent = new Intent(this, SetRingtoneService.class);
						
						intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);
						
						startService(intent);
					}
					else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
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
        else {
        	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSetTypeLabel(type)), Toast.LENGTH_LONG)
        			.show();
        }
    }

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing matchIfAge as the maximum
	 * age in milliseconds. PlaylistManagerReceiver's LOADED and NOT_LOADED branches handle the
	 * replies. onCreate passes 0 while track info is being restored, and a day's worth of
	 * milliseconds otherwise.
	 */
	private void loadPlaylist(long matchIfAge) {
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146401.PlaylistManager.action.LOAD", null, this, Audio146401_PlaylistManager.class);

		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146401_playlist.json");
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", matchIfAge);

		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, so the same
	 * adapter object is reused across reloads. Then it restores the saved scroll position and, on
	 * a fresh start, may start playback.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146401));
			} 
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			
			if (prefs != null) {
				// Scroll position written by saveListPosition; the defaults of 0 show the top of
				// the list.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(listIndex, listTop);
			}
            // The automatic start is attempted once per fresh creation and needs both the playlist
            // and the bound service. firstStart is cleared only after such an attempt, so a call
            // made before the service is bound leaves it pending for a later call.
            if (firstStart && playlist != null && audioService != null) {
            	boolean matchingPlaylist = playlist.matches(audioService.getPlaylist());
                
                // Starts track 0 when the service is idle, or when it is paused on a different
                // playlist. A paused matching playlist is left for the user to resume.
                if (audioService.isIdle()
                			|| (audioService.isPaused() && !matchingPlaylist)) {
                	playTrack(0);
                }
                
                firstStart = false;
			}
		}
	}

	/**
	 * Copies the track and stream details into the fields shown by the track info dialog.
	 */
	void setTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		// Only non-empty stream metadata adds the song title under the track title and builds the
		// status, listener and bitrate block. The empty check compares by identity with the shared
		// empty instance.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			
			// A non-zero status reads as online. Each statistic goes on its own line using the
			// platform line separator.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
		// items filled through this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Hands the given playlist to AudioService, keeping the position of the track it is playing.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing until both the service and the new list exist.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			
			if (serviceList != null) {
				Playlist.checkState();
				
				// When the service list isSame as the activity's current playlist, no index
				// carry-over is needed. Otherwise, a service list that does not match the new one
				// means the service is playing something else, and the method returns without
				// touching the service.
				if (!serviceList.isSame(playlist)) {
					if (!serviceList.matches(newPlaylist)) {
						return;
					}
					
					int index = serviceList.getCurrentIndex();
					
					// A position of -1, or one that no longer points at the track the service is
					// playing, is stale. The current item is then looked up in the new list, first
					// with indexOfItem and then by URI.
					if (index == -1 || !AudioItem.areSame(serviceList.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem newlyPlaying = audioService.getCurrentItem();
						
						if (newlyPlaying != null) {
							index = newPlaylist.indexOfItem(newlyPlaying);
							
							if (index == -1) {
								index = newPlaylist.indexOfUri(newlyPlaying.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					
					// An index of -1, or one outside the new list, leaves the new list's own
					// current index in place.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				
				// Copies the service's playback state onto the new list even when no index was
				// carried over.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			
			// Also reached when the service had no playlist, in which case the new list is simply
			// installed.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Clears the running info task and the pending item, so a later onSaveInstanceState no longer
	 * stores GettingTrackInfo. The display work is then posted to the UI handler with the given
	 * item and metadata. onPrepareDialog also calls this directly with empty metadata.
	 */
	void updateTrackInfo(AudioItem audioItem, ShoutcastMetadata metadata) {
		infoTask = null; 
		trackInfoItem = null;
		
		if (handler != null) {
			handler.post(new PlayItemTask(this, audioItem, metadata));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder order) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		
		if (indicator != null) {
			switch (order) {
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
	 * Applies the play order to both the screen's list and the service's list, reshuffling each
	 * for SHUFFLE. It then updates the icon, stores the choice and shows the optional message.
	 */
	private void setPlaylistMode(PlayOrder order, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist serviceList;
		
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		else {
			serviceList = null;
		}
		
		if (serviceList != null) {
			serviceList.setPlayOrder(order);
			
			// The service list is reshuffled unless hasSameOrder reports that it already agrees
			// with the freshly shuffled local list, for example when the service holds this very
			// object. With no local list, it is always reshuffled.
			if (order == PlayOrder.SHUFFLE && (playlist != null ? !serviceList.hasSameOrder(playlist) : true)) {
				serviceList.shuffle();
			}
		}
		
		updateShuffleIndicator(order);
		
		// Stored under PLAYLIST_MODE in the AudioActivity preferences file, which getPlaylistMode
		// reads back; repeat mode lives in the same file.
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showStatusToast(message);
		}
	}

	/**
	 * Any mode outside the three known values shows the repeat-off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		
		if (indicator != null) {
			switch (mode) {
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
	 * Unlike play order, repeat mode is set on the service itself and on the local list, not on
	 * the service's playlist object.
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
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showStatusToast(message);
		}
	}

	/**
	 * Reads both modes from preferences rather than from the playlist, so the icons follow the
	 * user's last choice.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Returns true if the given URI has a downloaded file in the audio cache.
	 */
	boolean isCached(String uri) {
		// A URI counts as cached only when the cache service is bound and the local path it maps
		// to exists on disk. With no service the answer is false.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * True for any non-null URL that differs from lastBad7Html; a null URL gives false.
	 * onPrepareDialog uses this to decide whether to fetch stream metadata.
	 */
	boolean isDifferentFromLast(String currentUrl) {
		return currentUrl != null && !currentUrl.equals(lastBad7Html);
	}

	/**
	 * Reuses one Toast instance and changes its text each time, instead of creating a new toast
	 * per message.
	 */
	private void showStatusToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Does nothing unless both the updater and the time view exist. After stopping, it forces the
	 * elapsed time back to visible.
	 */
	void stopTimeBlinking() {
		if (progressUpdater != null && timeCurrent != null) {
			progressUpdater.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The progress updater drives VisibilityBlinkTask146401, which the receivers start on pause.
	 */
	void startTimeBlinking() {
		if (progressUpdater != null) {
			progressUpdater.start();
		}
	}

	/**
	 * Looks the seek bar up again when onStop has cleared the cached reference.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		
		setTimeCurrent("0:00");
	}

	/** Service for playing audio */
	AudioService audioService;

	/** Service for caching audio files */
	AudioCacheService audioCacheService;

	MetadataFetchTask metadataFactory;

	private ImageView backgroundImage;
	
	/** True if created first time for instance */
	boolean firstStart;

	/** Saved state of the ListView */
	private Parcelable listState;

	/** Progress action for the ActionBar */
	private MenuItem refreshItem;

	/** Offset added to list positions to get playlist indexes */
	private int listOffset;

	/** Title of the current track */
	private TextView trackTitle;

	/** Total time for current track (if any) */
	private TextView timeTotal;

	/** Current time for current track (if any) */
	TextView timeCurrent;
	
	/** Control for displaying playback position and seeking */
	SeekBar seekBar;

	/** Button to start playback */
	private ImageButton playButton;
	
	/** Button to pause playback */
	private ImageButton pauseButton;

	/** Saved text describing current playing item */
	String statusText;
	
	/** True when binding to AudioService in effect */
	boolean serviceBound = false;

	/** True when AudioService binding requested */
	private boolean bindRequested = false;

	/**
	 * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection146401(this);

	/** Connection to AudioCacheService */
	private ServiceConnection cacheConnection = new CacheServiceConnection146401(this);

	/** Handles updating progress indicators */
	ProgressUpdater progressUpdater = new ProgressUpdater(new VisibilityBlinkTask146401(this));

	/** The playlist shown in the list */
	Playlist playlist;
	/**
	 * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateTask146401(this);

	/** Player type read from the podcast preferences */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Whether the options menu keeps its refresh item. It is set in onCreate when the playlist is
	 * expandable and saved across recreation.
	 */
	private boolean needRefreshAction;
	/** True if progress action is pending i.e., can't be run yet due to being called earlier
	 * than the call to onCreateOptionsMenu that creates the ActionBar */
	private boolean progressPending;
	
	/** True if should expand and save playlist after loading it */
	private boolean playlistIsExpandable;

	/** Index of the theme in use */
	int themeIndex = -1;

	/** Handler for posting work to the UI thread */
	private final Handler handler = new Handler();

    /** Toast object for use in showing short messages */
	private Toast statusToast = null;

	/**
	 * Feature switches read by the context menu and options menu. All are on by default, and this
	 * class never turns them off.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;

	boolean trackInfoFlag = false;

	/**
	 * Display rotation captured at the end of onCreate, or -1 when no display was available.
	 */
	private int lastRotation = -1;
	
	/**
	 * Each receiver exists only between onStart and onStop; null means it is not registered.
	 */
	private Audio146401$PlaylistManagerReceiver playlistReceiver;
	private Audio146401$AudioServiceReceiver audioServiceReceiver;
	private Audio146401$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Read by onPrepareDialog before it fills the info dialog, and saved across recreation as
	 * ShowingTrackInfo.
	 */
	boolean showingTrackInfo;

	boolean cacheFlag;

	/**
	 * Set when the framework asks for a retained instance, and cleared in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Saved and restored under LastBad7Html; isDifferentFromLast compares stream URLs against it.
	 */
	volatile String lastBad7Html;

	/**
	 * Marks position as current, hands the whole playlist to the service and sends its play action
	 * with that index. The position is a playlist index that is also used directly as an adapter
	 * position.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false); 
	                                    
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            
            intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", position);
            
            startService(intent);
            
            // Clearing trackTitle makes the next updateSeekBar look the view up again and re-read
            // the now-playing text from the service.
            trackTitle = null;
            
            // If no binding is up yet, the play intent is used to bind as well. Once bound, the
            // seek bar is refreshed immediately.
            if (!serviceBound) {
            	bindRequested = true;
            	bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } 
            else {
            	updateSeekBar();
            }
        }
	}

	/**
	 * Label based on which type of sound was set
	 */
	private String getSetTypeLabel(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			// Any other type throws, so callers must pass one of the three RingtoneManager
			// constants.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Sets text for the total time control
	 * @param text
	 */
	private void setTimeTotal(String text) {
		// Looked up on first use and cached. A missing view skips the update without error.
		if (timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		
		if (timeTotal != null) {
			timeTotal.setText(text);
		}
	}

	/**
	 * Sets text for the current time control
	 * @param text
	 */
	final void setTimeCurrent(String text) {
		// Looked up on first use and cached, because the receivers and updateSeekBar may call this
		// before the view was ever fetched.
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	/**
	 * Starts service to expand current playlist
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146401.PlaylistManager.action.EXPAND", null,  getApplicationContext(), Audio146401_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this); 
		// The builder sets identity, source, modes and owner but no tracks. The manager receives
		// the track file, title, description and type arrays as resource ids in the extras.
		Playlist currentPlaylist = builder.setId("Audio146401/playlist_610270_499528_146401").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		
		if (currentPlaylist != null) {
			// Handed to the manager through its static setter before the service starts, since the
			// intent carries only resource ids and names.
			Audio146401_PlaylistManager.setCurrentPlaylist(currentPlaylist);

			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146401_track_files);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146401_track_titles);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146401_track_descriptions);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146401_track_types);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146401_playlist.json");
			// Asks the manager to save the expanded result to the same JSON file that loadPlaylist
			// reads.
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			
			// The spinner stays until PlaylistManagerReceiver hides it on PLAYLIST_EXPANDED or on
			// an expansion error.
			showRefreshProgress();
		}
		else {
			// If the builder returns nothing, whatever playlist the activity already has is bound
			// instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			bindListAdapter(getListView());
		}
	}

	/**
	 * Sets the text for the name of the current track
	 * @param title
	 */
	final void setTrackTitle(String title) {
		// statusText mirrors the label, so the receivers can compare it against the no-track
		// string and onSaveInstanceState can store it.
		statusText = title;
		
		if (trackTitle == null) {
			trackTitle = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(title);
		}
	}

	/**
	 * Gets the mode to use for repeating
	 * @return the mode specified by the user on a previous run
	 */
	final RepeatMode getRepeatMode() {
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		RepeatMode mode = null;
		
		if (prefs != null) {
			// A missing preference reads as OFF. A stored name that is not a RepeatMode makes
			// valueOf throw rather than fall back.
			String repeatOption = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			
			mode = RepeatMode.valueOf(repeatOption);
		}
		
		// valueOf never returns null, so the playlist and service fallbacks apply only when no
		// preferences object was returned.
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

	/**
	 * Gets the order to play the tracks in
	 * @return the order specified by the user on a previous run
	 */
	final PlayOrder getPlaylistMode() {
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		PlayOrder mode = null;
		
		if (prefs != null) {
			// A missing preference reads as SEQUENTIAL, and an unknown stored name throws, as in
			// getRepeatMode.
			String option = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			
			mode = PlayOrder.valueOf(option);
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

	/**
	 * Stores the first visible row and its pixel offset so bindListAdapter can restore the scroll
	 * with setSelectionFromTop. For example, row 12 scrolled 30px above the top saves 12 and -30.
	 * It also records the playlist's state and current index.
	 */
	private void saveListPosition() {
		int firstIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0); 
		int top = topView == null ? 0 : topView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", firstIndex);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	/**
	 * Determines whether the current playlist is playing
	 * @return true if the current playlist is playing
	 */
	final boolean isPlayingThisPlaylist() {
		// Checks only that the service holds a matching playlist, not that it is playing, so a
		// paused or stopped matching list also gives true. It is false while the service is
		// unbound or no playlist exists.
		boolean result = audioService != null && playlist != null &&
				this.playlist.matches(audioService.getPlaylist());
		
		return result;
	}


	private boolean isTelephonyAvailable() {
		TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		
		// A missing TelephonyManager counts as available. Only a reported PHONE_TYPE_NONE, as on
		// devices without a phone radio, makes this false.
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text (unless it is the no-track string), plus the URI when
	 * the item allows sharing it. Without a service track it uses the playlist's current item
	 * through buildNowPlayingText. Failing both, it falls back to "listening to" followed by the
	 * app name.
	 */
	private Intent buildShareIntent() {
		String title = "";
		
		if (audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();
			
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, trackName);
			}
		
			AudioItem currentItem = audioService.getCurrentItem();
			
			if (currentItem != null && currentItem.shouldShareUri()) {
				if (title.length() > 0) {
					title += " ";
				}
				title += currentItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem currentItem = playlist.getCurrentItem();
			
			title = buildNowPlayingText(currentItem);
		}
		
		if (title.length() == 0) {
			title = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, title);
		
		return intent;
	}

	/**
	 * Before onCreateOptionsMenu has created refreshItem, the request is remembered in
	 * progressPending and replayed there.
	 */
	private void showRefreshProgress() {
        if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
        else {
        	progressPending = true;
        }
	}

	/**
	 * Clears the pending flag even without a menu item, so a spinner requested earlier does not
	 * appear when the menu is built later.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		
		progressPending = false;
	}

	/**
	 * Always finds the seek bar again, since onStop nulls the field.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			// Disabled while the service is unbound or holds another playlist, so the user cannot
			// seek another list's track from here.
			if (audioService == null || !isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);
			}
			else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The maximum is the service's duration, and POSITION_CHANGED broadcasts later
					// set progress on the same scale.
					seekBar.setMax(audioService.getDuration());
					if (trackTitle == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int seekPosition = audioService.getPosition();
					
					// A position of -1 is treated as unknown and shows 0:00; a duration of -1
					// below is handled the same way.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeCurrent(TimeFormatter.format(seekPosition));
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
                        
					// While playing, progressRunnable is posted once to run one second later.
					if (audioService.isPlaying()) {
						final int MILLISECS_PER_SECOND = 1000;
						
						seekBar.postDelayed(progressRunnable, MILLISECS_PER_SECOND);
					}
				} 
				else {
					seekBar.setProgress(0);
				}
				// Attaching a new listener on each call replaces the previous one on the seek bar.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
	                                    
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Shows the pause button while this playlist is playing and the play button otherwise
	 * @param show
	 */
	void updatePlayPauseButtons(boolean show) {
		// A show request is ignored for other playlists, so while the service plays elsewhere this
		// screen keeps showing play.
		boolean showPause = show && isPlayingThisPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
                playButton.setVisibility(View.GONE);
            }
			else {
                playButton.setVisibility(View.VISIBLE);
            }
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
            if (showPause) {
            	pauseButton.setVisibility(View.VISIBLE);
            }
            else {
            	pauseButton.setVisibility(View.GONE);
            }
		}
	}

	/**
	 * Publishes this playlist through the manager's static setter before starting the service, so
	 * the manager finds it when the SAVE intent, which carries only the file name, is handled.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146401.PlaylistManager.action.SAVE", null,  this, Audio146401_PlaylistManager.class);
		
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146401_playlist.json");

		Audio146401_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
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

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			
			if (viewId == R.id.play) {
				if (audioService != null) {
					// Play hands the current list to the service and starts at this playlist's
					// current index, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh(); 
                                                
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					
					intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", playlist == null ? 0 : playlist.getCurrentIndex());
					intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
					startService(intent);
                }
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
			}
			else if (viewId == R.id.prev) {
                // Prev goes through the service only when the service holds this playlist.
                // Otherwise only the local current index moves and the rows are redrawn, without
                // starting playback.
                if (isPlayingThisPlaylist()) {
                   	startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                    	adapter.notifyDataSetChanged();
                    }
                }
                else {
                	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next) {
                // Next mirrors prev: the service action when it holds this playlist, otherwise a
                // manual local advance and a redraw.
                if (isPlayingThisPlaylist()) {
                   	startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.advance(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                    	adapter.notifyDataSetChanged();
                    }
                }
                else {
                	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between the two orders; any order other than SEQUENTIAL switches to
				// SEQUENTIAL.
				PlayOrder order = getPlaylistMode();
				
				if (order == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for
				// each step.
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int menuItem = item.getItemId();

		// Items with id -1 are not row actions and go straight to the superclass.
		if (menuItem != -1) {
			// Menu items carry the raw list row as their id, as built in onCreateContextMenu, so
			// adding listOffset turns it into a playlist index; with offset 0, row 3 is index 3.
			// The group id selects the action.
			int position = menuItem + listOffset;
			
			switch (item.getGroupId()) {
			case 1: // set ringtone
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // set notification sound
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // set alarm sound
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareEnabled) {
					Intent intent = null;
						
					if (playlist == null) {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					else {
						AudioItem audioItem = playlist.getItem(position);
						
						if (audioItem != null) {
							// Uses the row's own item text rather than the service's now-playing
							// text, so any row can be shared.
							String title = buildNowPlayingText(audioItem);
							
							if (title.length() == 0) {
								title = getString(R.string.listening_to, ActivityUtils.getAppName(Audio146401.this, themeIndex));
							}
										
							intent = new Intent(Intent.ACTION_SEND);
							
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, title);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6: // track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						// Dialog 3 is the progress dialog; its onPrepareDialog starts the info
						// fetch for trackInfoItem.
						showDialog(3);
					}
				}
				break;
            case 11: // download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					
					// Downloads require a downloadable, non-live item. With the cache service
					// bound it is called directly; otherwise a DOWNLOAD intent carries the URI and
					// the autoplay flag.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						}
		                else {
			                Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			                
			                intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
			                intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
			                
			                startService(intent);
		                }
					}
				}
                
				break;
			case 12: // download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						}
		                else {
			                Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			                
			                intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
			                intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
			                
			                startService(intent);
		                }
					}
				}
                
				break;
            case 13: // cancel download
				// Cancelling needs the bound cache service; there is no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
			case 15: // play
				playTrack(position);
				break;
			case 16: // pause
				if (audioService != null && playlist != null) {
					// Pause and stop act only when this row is the current track of a playlist the
					// service matches. Other rows are ignored.
					boolean matchingTrack = playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					
					if (matchingTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false); 
										
						startService(new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass()));
					}
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null) {
					boolean matchingTrack = playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					
					if (matchingTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false); 
										
						startService(new Intent(audioService.getStopAction(),
								null, this, audioService.getClass()));
					}
				}
				break;
			case 18: // reset position
                if (audioService != null && playlist != null) {
					boolean matchingTrack = playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position);
	                boolean result = false;
					
					// Rewinds the service when the row is the current one. In either case, a bound
					// cache service has its stored progress for that URI reset to 0. The rows are
					// redrawn only if something was reset.
					if (matchingTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
										
						audioService.seekTo(0);
						
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
				        }
						
				        result = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(position), 0);
			            result = true;
					}
	                
	                if (result) {
	                	BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                	
	                	if (adapter != null) {
	                		adapter.notifyDataSetChanged();
	                	}
	                }
                }
                
				break;
			case 19: // delete cached file
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					
					if (audioItem != null) {
						// Deleting falls back to a DELETE intent when the cache service is not
						// bound.
						if (audioCacheService != null) {
							audioCacheService.deleteFile(audioItem.getUri());
						}
						else {
							Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			                
			                intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
			                
							startService(intent);
						}
					}
				}
                
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// The controls stub is inflated in place with NO_ID, so the inflated layout keeps its own
		// root id.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        
        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	stub.setInflatedId(ViewStub.NO_ID);
            
            View inflated = stub.inflate(); 
            
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                // The track title in the inflated controls gets a fixed text color; a color that
                // fails to parse leaves the default.
                TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
                
                if (trackTitle != null) {
                	try {
                		trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                	}
                	catch (IllegalArgumentException ex) {
                		// keep the default text color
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
		
		View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}
		
		View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}

		// -1 means the theme has not been read yet, so a value already set is kept.
		if (themeIndex == -1) {
			themeIndex = ActivityUtils.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));

			ActivityUtils.applyTheme(this, actionBar, themeIndex);
		}
		
		ListView listView = getListView();
		
		// Long presses on rows open the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146401_background_image);
		}
		
		boolean gettingInfoAgain = false;
		
		// Restores the track info dialog content, the status text and the pending menu flags.
		// gettingInfoAgain becomes true if a fetch was in progress or the info dialog was showing.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			
			gettingInfoAgain = trackInfoItem != null ? true : showingTrackInfo;
			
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
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// A fresh launch allows the one-time automatic start in bindListAdapter; a recreation does
		// not.
		firstStart = savedInstanceState == null;
		
		// If the manager is already loading, its broadcast will deliver the playlist, so no new
		// load starts here.
		if (!Audio146401_PlaylistManager.isLoading(this)) {
			// Expandable playlists arrive from the manager asynchronously. Others are built
			// synchronously from the resource arrays and bound at once.
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio146401_track_types, R.array.Audio146401_track_files);
			
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// reload at most a day old playlist unless track info is being restored
				loadPlaylist(!showingTrackInfo && !gettingInfoAgain ? 86400000L : 0L);
			}
			else {
				playlist = new PlaylistBuilder(this).setId("Audio146401/playlist_610270_499528_146401").setTrackResources(this, R.array.Audio146401_track_files, R.array.Audio146401_track_titles, R.array.Audio146401_track_descriptions, R.array.Audio146401_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				bindListAdapter(listView);
			}
		}
		else {
			// After recreation the flags were restored from the bundle, so they are recomputed
			// only on a fresh start.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio146401_track_types, R.array.Audio146401_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			
			// A running expansion shows the spinner again, deferred until the menu exists if
			// needed.
			if (Audio146401_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		AdManager.onActivityCreated(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null) {
			// The starting rotation is stored in lastRotation.
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The row position plus listOffset gives the playlist index used for validation. The menu
		// items keep the raw row as their id, and onContextItemSelected adds the offset again.
		int position = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(position)) {	
			AudioItem audioItem = playlist.getItem(position);
			
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 
						0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also requires telephony, matching the check setRingtone makes.
			if (ringtoneEnabled && isTelephonyAvailable()) {
				menu.add(1, info.position, 
						0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 
						0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 
						0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 
						0, R.string.audio_context_menu_share);
			}
		}
	}

	private MetadataTask trackInfoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoDescription;
	String trackInfoShoutcast;
	/**
	 * Item whose info is being fetched. Non-null means a fetch is pending, and onSaveInstanceState
	 * stores it as GettingTrackInfo.
	 */
	AudioItem trackInfoItem;
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog's description, saved and restored so the dialog reopens at
	 * the same place.
	 */
	int trackInfoScrollY;
	/**
	 * Running fetch task, cancelled in onDestroy and cleared when updateTrackInfo runs or when the
	 * asset cannot be opened.
	 */
	MetadataTask infoTask;

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
        case 0: // about
        	dialog = AboutDialogHelper.createAboutDialog(this);
        	break;
        case 2: // track info
    		LayoutInflater factory = LayoutInflater.from(this);
    		
    		// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
    		// text fields and scroll position.
    		trackInfoView = factory.inflate(R.layout.audio_track_info, null);
    		
    		dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener146401(this))
					.setOnCancelListener(new TrackInfoCancelListener146401(this))
					.create();		
			
			break;
		case 3: // fetching track info
			{
				// Indeterminate progress dialog shown while the info is fetched; cancelling goes
				// to TrackInfoProgressCancelListener146401.
				ProgressDialog progressDialog = new ProgressDialog(this);
				
				dialog = progressDialog;
				
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				
				progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener146401(this));
				
				break;
			}
		default:
			dialog = super.onCreateDialog(id);
			break;
        }
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
		// The share intent is built here from the playback state at the time the menu is created.
		if (shareProviderEnabled) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        
	        if (shareItem != null) {
		        ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
		        
		        if (actionProvider != null) {
		            actionProvider.a("share_history.xml");
		        	actionProvider.a(buildShareIntent());
		        }
	        }
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
        // Only expandable playlists keep the refresh item. This is also where a spinner requested
        // before the menu existed is finally shown.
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

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		// Cancels any outstanding metadata fetch and drops the references to the pending item and
		// the service.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		trackInfoItem = null;
		
		audioService = null;
		
        // Drops the background drawables together with the view reference.
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int playPosition = position + listOffset; 

		// A negative sum, possible only with a negative listOffset, is ignored.
		if (playPosition >= 0) {
			playTrack(playPosition);
		}
		
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// Saves the scroll first so the rebuilt list can return to the same place once
			// bindListAdapter runs after expansion.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		// Shuffle choices leave handled false, so after being applied they still pass on to
		// ActivityUtils and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
        case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat choices apply only when a playlist exists; otherwise they fall through to the
			// other handlers.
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
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}

		// Unhandled items go to ActivityUtils first, then to the superclass.
		return handled || ActivityUtils.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Writing the scroll position here keeps it even if the activity is not resumed again.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Dialog 2 is refilled from the stored track info strings each time it is shown. Each
		// section's heading, line and text views are shown only when its string is non-empty.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					
					if (titleText != null) {
						// A missing title shows the no-title string instead of hiding the row.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						}
						else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					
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
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					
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
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					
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
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					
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
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					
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
							
							// The scroll restore is posted to the ScrollView so it runs later on
							// the UI thread, after the new text is in place.
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							
							if (scrollView != null) {
								scrollView.post(new TrackInfoScrollTask(this, scrollView));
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
		}
		else if (id == 3) {
			// Dialog 3 starts the fetch. A live stream fetches stream metadata from its URI,
			// unless the URI equals lastBad7Html, in which case empty metadata is shown at once.
			// Other items use AssetFetchTask on the asset file or HtmlTask on the URI.
			AudioItem audioItem = trackInfoItem;
			
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					String metadataUrl = audioItem.getUri();
					
					if (isDifferentFromLast(metadataUrl)) {
						trackInfoItem = audioItem;
						
						ItemLoadCallbackHandler146401 callbackHandler = new ItemLoadCallbackHandler146401(this, audioItem);
						MetadataFetchTask task = new MetadataFetchTask(callbackHandler);
						
						infoTask = task;
						task.execute(metadataUrl);
					}
					else {
						updateTrackInfo(audioItem, ShoutcastMetadata.empty());
					}
				}
				else {
					trackInfoItem = audioItem;
					
					TrackInfoCallbackHandler146401 callbackHandler = new TrackInfoCallbackHandler146401(this, audioItem);
					
					if (audioItem.isAsset()) {
						AssetFetchTask task = new AssetFetchTask(callbackHandler);
						infoTask = task;
						
						try {
							String file = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							
							// Assets under a playlist folder are opened as folder/file; for
							// example, folder "audio" and file "a.mp3" give "audio/a.mp3".
							if (folder != null && !"".equals(folder)) {
								file = folder + "/" + file;
							}
							
							AssetFileDescriptor descriptor = getAssets().openFd(file);
							
							task.execute(descriptor);
						} 
						catch (IOException e) {
							e.printStackTrace();
							
							infoTask = null;
							trackInfoItem = null;
							
							if (handler != null) {
								handler.post(new TrackInfoDisplayTask146401(this, audioItem));
							}
						}
					}
					else {
						HtmlTask task = new HtmlTask(callbackHandler);
						
						infoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			}
			else {
				// With no item nothing can be fetched, so ItemMissingTask is posted to the UI
				// handler.
				if (handler != null) {
					handler.post(new ItemMissingTask(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu opens, the submenu entries matching the stored order and repeat mode
		// are checked.
		MenuItem item1 = menu.findItem(R.id.shuffle_mode);
		
		if (item1 != null) {
			SubMenu shuffleSub = item1.getSubMenu();

			if (shuffleSub != null) {
				item1 = shuffleSub.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL
								? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				
				if (item1 != null) {
					item1.setChecked(true);
				}
			}
		}
		
		item1 = menu.findItem(R.id.repeat_mode);
		
		if (item1 != null) {
			SubMenu repeatSub = item1.getSubMenu();
			
			if (repeatSub != null) {
				RepeatMode repeatMode = getRepeatMode();
				int id;
				
				switch (repeatMode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
					break;
				}
				
				MenuItem repeatItem = repeatSub.findItem(id);
				
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// When returning to an expandable playlist, it is re-expanded if the manager last expanded
		// it, or a saved copy up to a day old is reloaded.
		if (playlistIsExpandable) {
			AdManager.isAdsEnabled();
			
			PlaylistStatus status = Audio146401_PlaylistManager.getStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
				
		// The list's own state is held until onResume applies it, after the adapter may have been
		// bound again.
		listState = state.getParcelable("listState");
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
		
		retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		
		savedInstanceState.putParcelable("listState", listState);
		
		// A pending fetch item is saved so onCreate can resume the info flow after recreation.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		savedInstanceState.putString("LastBad7Html", lastBad7Html);

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is taken from the live dialog view, so the description reopens at the
		// same place.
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

		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);
		
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeIndex);
		
		// The player type is re-read from the podcast preferences on every start.
		playerType = PodcastPreferences.getPlayerType(this);
		
		// bindRequested prevents a second bind while the first is still connecting. onStop resets
		// both flags only once the binding is in effect.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			
	        Intent intent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this, AudioService.class);

	        intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
	        
	        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered once per start and removed in onStop, which nulls the field
		// again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			
			filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio146401$AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			
			filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio146401$SetRingtoneReceiver(this);
			
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.Audio146401.PlaylistManager.broadcast.PLAYLIST_LOADED");
			
			filter.addAction("com.CyleRia.SaberRubai.Audio146401.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146401.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146401.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146401.PlaylistManager.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio146401$PlaylistManagerReceiver(this);
			
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Refreshes the seek bar at once; while the service is not yet bound it stays disabled.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		 
		// Expandable playlists are saved on the way out, unless a save is already running.
		if (playlistIsExpandable) {
			if (!Audio146401_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Unbinds only when bound and resets both flags, so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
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

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached view references are dropped; the lazy setters and updateSeekBar look them up
		// again.
		trackTitle = null;
		seekBar = null;
        
        // Also clears progressPending, so the spinner is not replayed when the menu is rebuilt.
        hideRefreshProgress();
        
        AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
