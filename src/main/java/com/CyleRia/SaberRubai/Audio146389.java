/*
 * Plays a fixed audio playlist, built from resource arrays, in a list screen with transport
 * controls, a seek bar and track info dialogs. onCreate either builds the playlist directly or,
 * when it is expandable, has the playlist manager service load, expand and save it. The manager
 * hands the playlist over through a static current-playlist slot and answers with broadcasts.
 * Playback runs in AudioService, bound in onStart and unbound in onStop; the activity gives it the
 * playlist and sends play, pause, stop, next and previous intents. The audio service and playlist
 * manager receivers registered in onStart push state back into shared fields such as playlist,
 * audioService, seekBar and statusText. Repeat mode and play order live in shared preferences,
 * scroll position and track state in the activity's own preferences, and dialog state in the saved
 * instance bundle.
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
import android.text.format.DateUtils;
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
 * Handles clicks of the play, pause, stop, prev, next, shuffle and repeat controls through
 * onClick.
 */
public class Audio146389 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * One file name is used for loading, saving and expanding, so all three manager requests act
	 * on the same stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio146389_playlist.json";
	/**
	 * Repeat mode and play order are kept in this named preferences file, while list position and
	 * track state go to getPreferences, the activity's own file.
	 */
	private static final String PREFS_NAME = "com.CyleRia.SaberRubai.AudioActivity";
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_CURRENT_TRACK = "currentTrack";
	private static final String PREF_PLAYER_STATE = "playerState";
	/**
	 * The same id is given to the playlist built in onCreate and to the one built in
	 * expandPlaylist.
	 */
	private static final String PLAYLIST_ID = "Audio146389/playlist_610270_499528_146389";
	
	/**
	 * Keys for the instance-state bundle written in onSaveInstanceState and read back in onCreate
	 * and onRestoreInstanceState.
	 */
	private static final String LIST_STATE = "listState";
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_STATUS_TEXT = "StatusText";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";
	
	/**
	 * Context menu group ids: onContextItemSelected switches on the group id, while the item id
	 * carries the list position.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_SHOW_CURRENT_TRACK = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_SEEK_RESET = 18;
	private static final int CONTEXT_MENU_DELETE_FROM_CACHE = 19;
	private static final int CONTEXT_MENU_PLAY_FROM_CACHE = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	
	/**
	 * Ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Static, so one policy object is shared by every instance of the activity.
	 */
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();
	private Audio146389$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTask22 cacheRefreshTask;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	MetadataTask infoTask;
	/**
	 * Compared by hasChangedHtml against a live stream's URI; volatile, so a write from any thread
	 * is visible to the others.
	 */
	volatile String lastHtml;
	private boolean playlistExpandable;
	/**
	 * True only for a fresh creation; bindList uses it once to decide on auto-play and then clears
	 * it.
	 */
	boolean initialLoad;
	/**
	 * Set when the instance is retained across a configuration change and reset in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List scroll state stored by onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * shows the spinner then.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it from whether the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices in the click and context menu handlers.
	 */
	private int positionOffset;
	/**
	 * The activity's playlist, replaced by the playlist manager receiver and compared against the
	 * service's playlist with matches.
	 */
	Playlist playlist;
	AudioCache cacheMutationTask;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing and saved across
	 * recreation.
	 */
	String statusText;
	AudioService audioService;
	private Audio146389$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService cacheService;
	private Audio146389$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means not yet resolved. onCreate fills it from ActivityUtils.getThemeId on the first
	 * creation of this instance.
	 */
	int themeId = -1;
	private PlayerType streamType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * serviceConnected and bindRequested together keep onStart and playItem from binding twice;
	 * onStop resets both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * Feature switches checked when building and when handling the context and options menus.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;
	private final Handler handler = new Handler();
	/**
	 * Screen rotation captured at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	/**
	 * Connection to AudioService, used by bindService in onStart and playItem and by unbindService
	 * in onStop.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnection2(this);
	private ServiceConnection otherServiceConnection = new CacheServiceConnection3(this);
	/**
	 * Drives the blinking current-time display. start() starts it on pause; after cancel the
	 * time view is made visible again, as in stopBlinking.
	 */
	ProgressUpdater progressIndicator = new ProgressUpdater(new BlinkRunnable2(this));
	boolean optionEnabled;
	/**
	 * Updates seekBar's progress while a track is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable2(this);

	/**
	 * Formats a time value with TimeFormatter, the same formatter the seek bar and time texts use.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Makes Now Playing text from item info and R.string.listening_to.
	 */
	private String buildNowPlayingText(AudioItem item) {
		// Builds the text from the title, then optional details in parentheses, then an optional
		// URI; an item without a title falls back to its URI alone.
		String nowPlayingText;
		if (item != null) {
			nowPlayingText = item.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Example: title Song, artist A, no album and year 1999 give Song (A, 1999); with
				// only an album present the result is Song (Album).
				if (hasArtist || hasAlbum || hasYear) {
					String details = nowPlayingText + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					nowPlayingText = details + ")";
				}
				// The URI is appended after a space only on the titled branch, and only when the
				// item allows sharing it.
				if (item.shouldShareUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText = nowPlayingText + " ";
					}
					nowPlayingText = nowPlayingText + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlayingText = item.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		} else {
			// A null item still returns the listening_to text, formatted with an empty string.
			nowPlayingText = "";
		}
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Sets item as an Android sound.
	 *
	 * @param position track index
	 * @param ringtoneType RingtoneManager sound type
	 */
	private void setAsSound(int position, int ringtoneType) {
		// Sounds are set from external storage, so nothing is attempted unless it is mounted.
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				// An out-of-range position becomes null and ends in the could-not-get-item toast
				// instead of an exception.
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					// Live streams cannot become sounds of any type.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// Only the ringtone type needs telephony; notification and alarm sounds
						// are allowed on devices without it.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// SetRingtoneService does the work; its outcome returns as a broadcast to
						// SetRingtoneReceiver.
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getRingtoneTypeName throws for types other than ringtone, notification and alarm, so
			// callers must pass one of those.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. onCreate
		// passes a max age of 0 while track info is pending or showing, otherwise
		// DateUtils.DAY_IN_MILLIS, which is 86,400,000 ms.
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146389.PlaylistManager.action.LOAD", null, this,
								   Audio146389_PlaylistManager.class);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Binds playlist to ListView via adapter. If necessary constructs adapter. If
	 * position has been saved from a previous session of activity, scroll ListView
	 * to position. On the first load, may start playing the first track.
	 * @param lv - ListView
	 */
	private void bindList(ListView lv) {
		if (null != lv) {
			// The adapter is created on the first call and afterwards only given the new playlist.
			if (null == getListAdapter()) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio146389));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (null != adapter) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll position that saveListState wrote to the same activity
			// preferences; with nothing saved it scrolls to row 0 at offset 0.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				final int listIndex = settings.getInt(PREF_LIST_INDEX, 0);
				final int listTop = settings.getInt(PREF_LIST_TOP, 0);
				ListView lv2 = getListView();
				lv2.setSelectionFromTop(listIndex, listTop);
			}
			// Auto-play decision: track 0 plays when the service is stopped, or when it is active
			// and holding a different playlist.
			if (initialLoad && playlist != null && audioService != null) {
				// && binds tighter than ||, so the first track plays when the service is idle, or
				// when it is active with a playlist that does not match this one.
				boolean playThisList = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isActive() && !playThisList) {
					playItem(0);
				}
				// Cleared only once both playlist and service were present, so a later bindList
				// can still make the decision.
				initialLoad = false;
			}
		}
	}

	/**
	 * Static bridges such as this one let the receiver classes call private members of the
	 * activity.
	 */
	static void bindListView(Audio146389 activity, ListView listView) {
		activity.bindList(listView);
	}

	/**
	 * Fills the track info fields from the item and its Shoutcast metadata.
	 */
	static void setTrackInfo(Audio146389 activity, AudioItem item, ShoutcastMetadata metadata) {
		// The comparison with what empty() returns is by reference.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With a song title, the dialog title becomes the item title, a blank line, then the
			// song title.
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// Builds five lines: online or offline by a nonzero status, current and unique
			// listeners, peak listeners, maximum listeners and bitrate.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blank here, so onPrepareDialog hides those sections.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending track info request and posts the track info to be shown.
	 */
	private void showTrackInfo(AudioItem item, ShoutcastMetadata shoutcastMetadata) {
		// Clearing both fields first keeps onSaveInstanceState from storing a finished request
		// that onCreate would pick up again.
		infoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			// The dialog change is posted instead of done inline, so it runs later on the main
			// thread, where the handler was created.
			handler.post(new PrepareTrackRunnable(this, item, shoutcastMetadata));
		}
	}

	/**
	 * Updates whether shuffle is on or off.
	 */
	private void updatePlaylistModeIcon(PlayOrder playlistMode) {
		// Any order other than SHUFFLE shows the shuffle-off icon.
		ImageView playlistModeView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (playlistModeView != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				playlistModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				playlistModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				playlistModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets whether to play tracks in sequence or in random order.
	 *
	 * @param playlistMode
	 * @param message toast text, may be null
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String message) {
		if (playlist != null) {
			// The activity's playlist is shuffled whenever SHUFFLE is chosen, even if it was
			// already shuffled.
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// The service's playlist is reshuffled only if its order differs from the
				// activity's; when both share one order the shuffle above already applies. With no
				// activity playlist it is always shuffled.
				boolean shouldShuffle = playlist != null ? !currentPlaylist.hasSameOrder(playlist) : true;
				if (shouldShuffle) {
					currentPlaylist.shuffle();
				}
			}
		}
		updatePlaylistModeIcon(playlistMode);
		// The choice is persisted with a synchronous commit under PREFS_NAME, where
		// getPlaylistMode reads it.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, playlistMode.name());
				editor.commit();
			}
		}
		// Menu choices pass null and show no toast; the shuffle box passes a message.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Updates whether repeat is on or off.
	 */
	private void updateRepeatIcon(RepeatMode repeatMode) {
		final ImageView repeatModeView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatModeView != null) {
			switch (repeatMode) {
			case OFF:
				repeatModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the repeat mode.
	 *
	 * @param message toast text, may be null
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Repeat mode goes to the service directly and to the activity's playlist, then is
		// persisted like the play order.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Updates which of the Play and Pause buttons is visible.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		// Pause is shown only when playing and the service holds this activity's playlist;
		// otherwise Play stays visible.
		isPlaying = isPlaying && isPlayingPlaylist();
		// The buttons are looked up on first use and cached.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean hasCachedFile(Audio146389 activity, String uri) {
		// False when the cache service is not bound or the URI is null or empty; otherwise checks
		// that the cached file exists on disk.
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Returns whether html differs from the last html that could not be read.
	 *
	 * @return true if html is not null and differs from lastHtml
	 */
	private boolean hasChangedHtml(String html) {
		// A null value never counts as changed.
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Plays the item at the specified index of the ListAdapter.
	 */
	private void playItem(int position) {
		if (playlist != null) {
			// The index is set before the service gets the playlist, so the service sees the
			// chosen track as current.
			playlist.setCurrentIndex(position);
		}
		// Needs an adapter, so it must not be called before bindList has set one.
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-play is turned off, and the track is then started explicitly by a play intent
			// carrying its index.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes the next updateSeekBar fetch the new title from
			// the service.
			trackTitleView = null;
			// Without a connection the service is bound here; with one, the progress controls are
			// refreshed at once.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	static void postTrackInfo(Audio146389 activity, AudioItem item, ShoutcastMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}

	/**
	 * Hands the activity's playlist to the audio service, keeping the current
	 * track and state if the service is playing the same list.
	 */
	static void syncServicePlaylist(Audio146389 activity, Playlist playlist) {
		// Does nothing unless both the service and the playlist exist.
		if (activity.audioService != null && playlist != null) {
			Playlist currentlyPlayingList = activity.audioService.getPlaylist();
			if (currentlyPlayingList != null) {
				Playlist.checkState();
				// When the service already holds the activity's playlist, the index step is
				// skipped and only the state is copied.
				if (!currentlyPlayingList.isSame(activity.playlist)) {
					// A service playing a different list keeps it: the method returns without
					// handing this playlist over.
					if (!currentlyPlayingList.matches(playlist)) {
						return;
					}
					// Takes the service's current index. If it is -1 or no longer points at the
					// item the service is playing, that item is looked up in the new playlist,
					// first as an item and then by URI.
					int currentTrack = currentlyPlayingList.getCurrentIndex();
					if (currentTrack == -1 ||
						!AudioItem.areSame(currentlyPlayingList.getItem(currentTrack), activity.audioService.getCurrentItem())) {
						final AudioItem aItem = activity.audioService.getCurrentItem();
						if (aItem != null) {
							currentTrack = playlist.indexOfItem(aItem);
							if (currentTrack == -1) {
								currentTrack = playlist.indexOfUri(aItem.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					// Example: the service is on index 3 and that index still holds its current
					// item, so the new playlist's current index becomes 3. A result of -1 leaves
					// the index unchanged.
					if (playlist.isValidIndex(currentTrack)) {
						playlist.setCurrentIndex(currentTrack);
					}
				}
				// The service's playback state is copied onto the playlist whenever the service
				// holds some playlist.
				playlist.setPlaybackState(activity.audioService.getState());
			}
			// The service ends up holding this playlist, refreshed, whenever it had none or its
			// list matched.
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	static void setPlayingButtons(Audio146389 activity, boolean isPlaying) {
		activity.updatePlayPauseButtons(isPlaying);
	}

	/**
	 * Simple one-line-operation to show a toast
	 *
	 * @param message to show in toast box
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One toast is created and reused, so each new message replaces the one on screen
			// instead of queueing behind it.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	static boolean isHtmlChanged(Audio146389 activity, String html) {
		return activity.hasChangedHtml(html);
	}

	/**
	 * Returns the long name of a ringtone type.
	 *
	 * @param ringtoneType - RingtoneManager sound type
	 * @return long name intended for display
	 * @throws IllegalArgumentException
	 */
	private String getRingtoneTypeName(int ringtoneType) throws IllegalArgumentException {
		String type = null;
		// Maps the three RingtoneManager types to display names; any other value throws.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			type = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			type = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			type = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return type;
	}

	/**
	 * Sets the total time TextView's text.
	 */
	private void setTotalTime(String totalTimeText) {
		// Views are looked up on first use and cached, as in setCurrentTime and setTrackTitle.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTimeText);
		}
	}

	/**
	 * These static helpers clear a field and return the cleared value, so callers can use them
	 * inside an expression.
	 */
	static int resetTrackInfoScrollY(Audio146389 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Sets the current time TextView's text.
	 */
	final void setCurrentTime(String currentTimeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTimeText);
		}
	}

	static AudioItem clearTrackInfoItem(Audio146389 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	/**
	 * Asks the playlist manager service to expand the playlist from the
	 * track resources.
	 */
	final void expandPlaylist() {
		// Uses the application context; the result arrives as PLAYLIST_EXPANDED, or as an ERROR
		// broadcast carrying a status.
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146389.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio146389_PlaylistManager.class);
		// Builds an empty playlist carrying only the id, current modes and owner; the manager
		// fills it from the resource arrays.
		Playlist playlist = new PlaylistBuilder(this)
				.setId(PLAYLIST_ID)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();
		if (playlist != null) {
			// The playlist is passed through the manager's static slot, not in the intent.
			Audio146389_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146389_track_files);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146389_track_titles);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146389_track_descriptions);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146389_track_types);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			// The manager saves after expanding, which is why the PLAYLIST_EXPANDED handler does
			// not call savePlaylist.
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The receiver hides the spinner on PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// When no playlist could be built, the current playlist, which may be null, is bound
			// as it is.
			bindList(getListView());
		}
	}

	/**
	 * Sets the current track's title Now Playing text.
	 */
	final void setTrackTitle(String text) {
		// statusText is updated even when the view is missing, so the saved title survives
		// recreation.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	static MetadataTask clearInfoTask(Audio146389 activity) {
		activity.infoTask = null;
		return null;
	}

	/**
	 * @return the saved repeat mode
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			// Reads the stored name, defaulting to OFF; valueOf throws IllegalArgumentException
			// for a stored name that is not a constant.
			repeatMode = RepeatMode.valueOf(settings.getString(PREF_REPEAT_MODE,
				RepeatMode.OFF.name()));
		}
		// The playlist, service and OFF fallbacks run only when no preferences object was
		// returned.
		if (repeatMode == null) {
			if (playlist != null) {	repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * @return SHUFFLE or SEQUENTIAL
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			// Same scheme as getRepeatMode, with SEQUENTIAL as the default.
			playlistMode = PlayOrder.valueOf(settings.getString(PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	private void saveListState() {
		// Records the first visible row and its top offset in pixels. Example: row 12 first with
		// 30 pixels scrolled off the top stores 12 and -30, which bindList passes to
		// setSelectionFromTop.
		int firstVisiblePos = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt(PREF_LIST_INDEX, firstVisiblePos);
				editor.putInt(PREF_LIST_TOP, top);
				// Playback state and current index are stored too, but only when a playlist
				// exists.
				if (playlist != null) {
					editor.putString(PREF_PLAYER_STATE,
						playlist.getPlaybackState().name());
					editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// True only when the service exists and holds a playlist that matches this activity's; the
		// receivers and updateSeekBar use it as their gate.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	static void stopBlinking(Audio146389 activity) {
		// Stops the blinking and leaves the current time visible.
		if (activity.progressIndicator != null && activity.currentTimeView != null) {
			activity.progressIndicator.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTelephony() {
		final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
		// none.
		return telephonyManager == null ||
			   telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Creates the share intent with the Now Playing text.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";
		// Prefers the service's now-playing text, skipping the no-track placeholder, and appends
		// the item's URI when it may be shared.
		if (audioService != null && audioService.hasTrack()) {
			final String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText = nowPlayingText + " ";
				}
				nowPlayingText = nowPlayingText + audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Without a service track, the activity's current item is described instead.
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
		}
		// With nothing to describe, the share text names the app.
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent;
	}

	private void showRefreshProgress() {
		// Before onCreateOptionsMenu has found the refresh item, the request is only remembered.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	static void resetSeekBar(Audio146389 activity) {
		// Resets progress and time to zero, looking the seek bar up again if onStop cleared it.
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also drops any remembered request, so a later menu creation does not show a stale
		// spinner.
		startProgressWhenReady = false;
	}

	/**
	 * Sets the progress controls according to the current track and seek
	 * position. If the service is not playing this list, disables the seek bar.
	 * <p>
	 * Otherwise sets seekBar's max and progress values and the time texts,
	 * posts the progress update Runnable while playing, sets the
	 * OnSeekBarChangeListener, and sets the Play and Pause button visibility.
	 */
	final void updateSeekBar() {
		// The seek bar is looked up on every call rather than reused.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled while the service is absent or playing another list.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// Max is the duration and progress is the position, both in the service's own
					// units, so the filled fraction is position over duration.
					seekBar.setMax(audioService.getDuration());
					// The title is set only when the view is not cached, which happens after
					// playItem or onStop cleared it.
					if (trackTitleView == null) {
						final String trackTitle = audioService.getNowPlayingText();
						setTrackTitle(trackTitle);
					}
					int currentPos = audioService.getPosition();
					// A position or duration of -1 is shown as 0:00.
					if (currentPos != -1) {
						seekBar.setProgress(currentPos);
						setCurrentTime(TimeFormatter.format(currentPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// seekUpdater is posted once here; it keeps running only if
						// ProgressUpdateRunnable2 reposts itself.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					// With no track loaded, progress goes back to the start.
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Asks the playlist manager service to save the playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146389.PlaylistManager.action.SAVE", null,
								   this, Audio146389_PlaylistManager.class);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The playlist is placed in the manager's static slot before the save request starts, so
		// the manager finds it there.
		Audio146389_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void showPaused(Audio146389 activity) {
		if (activity.progressIndicator != null) {
			activity.progressIndicator.start();
		}
	}

	static void updateModeIcons(Audio146389 activity) {
		activity.updatePlaylistModeIcon(activity.getPlaylistMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}

	static void playFirstItem(Audio146389 activity) {
		activity.playItem(0);
	}

	static boolean clearInitialLoad(Audio146389 activity) {
		activity.initialLoad = false;
		return false;
	}

	static AudioCache clearCacheMutationTask(Audio146389 activity) {
		activity.cacheMutationTask = null;
		return null;
	}


	// OVERRIDDEN METHODS
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// AdManager is notified before the default back handling.
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				// Play hands the playlist to the service and starts the current index, or index 0
				// when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", playlist != null ?
						playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service plays this list, previous and next go through the service;
				// otherwise only the playlist's current index moves and the rows are redrawn.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				final PlayOrder currentPlaylistMode = getPlaylistMode();
				// Toggles between the two orders and shows a toast.
				if (currentPlaylistMode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				final RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean rval = false;
		Intent shareIntent = null;
		// The item id is the list position set in onCreateContextMenu; an id of -1 goes to the
		// superclass.
		final int selectedIndex = item.getItemId();
		if (selectedIndex != -1) {
			// Adds positionOffset back, because onCreateContextMenu stored the position without
			// it.
			final int trackIndex = positionOffset + selectedIndex;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_RINGTONE:
				if (ringtoneEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_ALARM_SOUND:
				if (alarmEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_SHARE:
				if (shareEnabled) {
					if (playlist != null) {
						// onCreateContextMenu offers this entry only for positions that passed
						// isValidIndex.
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							String nowPlayingText = buildNowPlayingText(audioItem);
							if (nowPlayingText.length() == 0) {
								nowPlayingText = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case CONTEXT_MENU_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// trackInfoItem must be set before showDialog, because onPrepareDialog
						// reads it to choose how to fetch the info.
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case CONTEXT_MENU_PLAY_FROM_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					// Only downloadable, non-live items are fetched. The bound cache service is
					// called directly; otherwise a DOWNLOAD intent with AUTOPLAY true starts it.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, true);
						} else {
							final Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_MENU_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					// Same as above, but the intent carries AUTOPLAY false.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
						} else {
							final Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_MENU_CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service; there is no intent path.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case CONTEXT_MENU_PLAY:
				playItem(trackIndex);
				break;
			case CONTEXT_MENU_SHOW_CURRENT_TRACK:
				playItem(trackIndex);
				break;
			case CONTEXT_MENU_PAUSE:
				// Pause and stop act only when the row is the current track of the list the
				// service is playing.
				if (audioService != null && playlist != null &&
					playlist.matches(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(trackIndex)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
				break;
			case CONTEXT_MENU_STOP:
				if (audioService != null && playlist != null &&
					playlist.matches(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(trackIndex)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				break;
			case CONTEXT_MENU_SEEK_RESET:
				// For the playing track, the service seeks to 0 and any cached progress is
				// cleared. For another track only cached progress is cleared, which needs the
				// cache service.
				if (audioService != null && playlist != null) {
					boolean resetNow;
					if (playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(trackIndex)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(trackIndex), 0);
						}
						resetNow = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(trackIndex), 0);
						resetNow = true;
					} else {
						resetNow = false;
					}
					// Rows are redrawn only when something was reset.
					if (resetNow) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CONTEXT_MENU_DELETE_FROM_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteFile(audioItem.getUri());
						} else {
							final Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups return the superclass result directly, skipping rval = true.
				return super.onContextItemSelected(item);
			}
			rval = true;
		} else {
			rval = super.onContextItemSelected(item);
		}
		return rval;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The music controls come from a ViewStub; setInflatedId(-1), which is View.NO_ID, keeps
		// the inflated layout's own id.
		ViewStub musicControlsHolder = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsHolder != null) {
			musicControlsHolder.setLayoutResource(R.layout.music_controls);
			musicControlsHolder.setInflatedId(-1);
			View musicControls = musicControlsHolder.inflate();
			if (musicControls == null) {
				musicControlsHolder.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)musicControls.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// A color the parser rejects is ignored, and the title keeps its default
						// color.
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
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
		View playlistModeBox = findViewById(R.id.indicator_shuffle_box);
		if (playlistModeBox != null) {
			playlistModeBox.setOnClickListener(this);
		}
		View repeatModeBox = findViewById(R.id.indicator_repeat_box);
		if (repeatModeBox != null) {
			repeatModeBox.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActivityUtils.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false,
					homeAsUpPolicy.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		// List rows get the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146389_background_image);
		}
		boolean loadingList = false;
		// Restores the dialog and title state saved by onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			lastHtml = savedInstanceState.getString(KEY_LAST_BAD7_HTML);
			String trackInfo = "got mLastBad7Html: " + lastHtml;
			// A pending track info item means a playlist requested below is loaded with max age 0.
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			if (trackInfoItem != null) {
				loadingList = true;
			}
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		}
		// Only a fresh creation may auto-play the first track in bindList.
		initialLoad = savedInstanceState == null;
		// With the manager idle, an expandable playlist is requested from it; any other playlist
		// is built here from the resource arrays and bound at once.
		if (!Audio146389_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio146389_track_types,
					R.array.Audio146389_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || loadingList ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				playlist = new PlaylistBuilder(this)
					.setId(PLAYLIST_ID)
					.setTrackResources(this,
					   R.array.Audio146389_track_files,
					   R.array.Audio146389_track_titles,
					   R.array.Audio146389_track_descriptions,
					   R.array.Audio146389_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(this.getClass().getName())
					.build();
				bindList(listView);
			}
		} else {
			// While the manager is busy, its broadcast will deliver the playlist; the spinner is
			// shown again if it is expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio146389_track_types,
						R.array.Audio146389_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio146389_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys adjust the music stream on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		AdManager.onActivityCreated(this);
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).
							getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Adds positionOffset to the adapter position to get the track index.
		final int position = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Item ids hold the position without the offset; onContextItemSelected adds it
				// back.
				menu.add(CONTEXT_MENU_TRACK_INFO, info.position,
						 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				// The ringtone entry appears only on devices with telephony, matching the check in
				// setAsSound.
				if (hasTelephony()) {
					menu.add(CONTEXT_MENU_RINGTONE, info.position,
							 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, info.position,
						 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_ALARM_SOUND, info.position,
						 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_SHARE, info.position,
						 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater factory = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			factory = LayoutInflater.from(this);
			// The view is kept in a field so onPrepareDialog can fill it and onSaveInstanceState
			// can read its scroll position.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).
				setTitle(R.string.track_info_dialog_title).
				setView(trackInfoView).
				setPositiveButton(android.R.string.ok,	new DialogClickListener2(this)).
				setOnCancelListener(new DialogCancelListener2(this)).
				create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// Cancelling this progress dialog goes to CancelTaskListener3.
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setOnCancelListener(new CancelTaskListener3(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share action is removed entirely when the share provider is turned off.
		if (shareProviderEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.a("share_history.xml");
					shareActionProvider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The default menu is inflated after the audio menu, so its items follow.
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when a refresh is needed; a spinner requested earlier is
		// shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		// A running metadata task is cancelled and the pending request cleared.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		// Both the image and the background drawable are removed from the view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are ignored; the superclass still gets the click.
		final int trackIndex = position + positionOffset;
		if (trackIndex >= 0) {
			playItem(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
			}
			itemSelected = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so bindList can restore it after expansion.
			saveListState();
			expandPlaylist();
			itemSelected = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			itemSelected = true;
			break;
		case R.id.shuffle_mode_on:
			// Shuffle choices leave itemSelected false, so the item is also passed to
			// ActivityUtils.handleOptionsItem and the superclass.
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat choices apply only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				itemSelected = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				itemSelected = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				itemSelected = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
			// This item shows the no-current-track toast in every case.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			itemSelected = true;
			break;
		default:
			break;
		}
		// Unhandled items go to ActivityUtils first, then to the superclass.
		return itemSelected || ActivityUtils.handleOptionsItem(this, item) ||
			   super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Scroll position and track state are saved on every pause.
		saveListState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Sections are filled only while the info is being shown; each section's heading, line
			// and text are hidden together when its text is empty.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						// With a description shown, a ScrollRunnable is posted to the scroll
						// view's queue, so it runs after this method returns.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Chooses how to fetch info for trackInfoItem: live streams by metadata, assets from
			// the APK, anything else by HTML. With no item, the unknown-track info is posted.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					// A live stream whose URI equals lastHtml gets empty metadata at once instead
					// of a new fetch.
					if (hasChangedHtml(audioItem.getUri())) {
						trackInfoItem = audioItem;
						TrackLoadCallback trackLoadCallback = new TrackLoadCallback(this, audioItem);
						MetadataFetchTask metadataTask = new MetadataFetchTask(trackLoadCallback);
						infoTask = metadataTask;
						metadataTask.execute(audioItem.getUri());
					} else {
						showTrackInfo(audioItem, ShoutcastMetadata.empty());
					}
				} else {
					trackInfoItem = audioItem;
					TrackInfoCallback3 trackInfoCallback = new TrackInfoCallback3(this, audioItem);
					if (audioItem.isAsset()) {
						AssetFetchTask assetInfoTask = new AssetFetchTask(trackInfoCallback);
						infoTask = assetInfoTask;
						try {
							String fileName = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder audio and file a.mp3 give audio/a.mp3; a null or
							// empty folder uses the file name alone.
							String assetName = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							AssetFileDescriptor afd = getAssets().openFd(assetName);
							assetInfoTask.execute(afd);
						} catch (IOException e) {
							// The asset could not be opened, so the request is cleared and
							// TrackInfoRunnable is posted instead.
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable(this, audioItem));
							}
						}
					} else {
						HtmlTask htmlTask = new HtmlTask(trackInfoCallback);
						infoTask = htmlTask;
						htmlTask.execute(audioItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new UnknownTrackInfoRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem playlistModeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (playlistModeMenuItem != null) {
			SubMenu playlistModeSubMenu = playlistModeMenuItem.getSubMenu();
			if (playlistModeSubMenu != null) {
				PlayOrder currentPlaylistMode = getPlaylistMode();
				// Checks the submenu item that matches the stored order, and below the stored
				// repeat mode.
				int modeId = (currentPlaylistMode == PlayOrder.SEQUENTIAL) ?
								R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem playlistModeItem = playlistModeSubMenu.findItem(modeId);
				if (playlistModeItem != null) {
					playlistModeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenuItem != null) {
			SubMenu repeatModeSubMenu = repeatModeMenuItem.getSubMenu();
			if (repeatModeSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int modeId = -1;
				switch (repeatMode) {
				case OFF:
					modeId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					modeId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					modeId = R.id.repeat_mode_all;
					break;
				default:
					modeId = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatModeItem = repeatModeSubMenu.findItem(modeId);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// An expandable playlist is refreshed from the manager on return: expanded again if the
		// last status was EXPANDED, or reloaded with a one-day max age if it was SAVED.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			final PlaylistStatus status = Audio146389_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The state is only stored here; onResume applies it.
		listState = savedInstanceState.getParcelable(LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once, then cleared.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	/**
	 * Saves a flag indicating that the activity is being retained across a
	 * configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is taken from the view and also kept in the field.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);
		if (trackInfoItem != null) {
			// A pending track info item is saved so onCreate can pick the request up again.
			outState.putParcelable(KEY_GETTING_TRACK_INFO, trackInfoItem);
		}
		outState.putString(KEY_LAST_BAD7_HTML, lastHtml);
		outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is read from the live dialog view only while the info is
				// showing.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
		outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		// The title text is saved so onCreate can show it again before any broadcast arrives.
		outState.putString(KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getPlayerType(this);
		// The service is bound at most once per start; bindRequested holds off a second bind until
		// onStop resets it.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered once per start, then unregistered and nulled in onStop.
		if (audioServiceReceiver == null) {
			final IntentFilter audioServiceIntentFilter = new IntentFilter(
					"com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			audioServiceIntentFilter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceIntentFilter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			audioServiceIntentFilter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			audioServiceIntentFilter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio146389$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter setRingtoneIntentFilter = new IntentFilter(
				"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			setRingtoneIntentFilter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio146389$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, setRingtoneIntentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			final IntentFilter playlistManagerIntentFilter = new IntentFilter(
				"com.CyleRia.SaberRubai.Audio146389.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerIntentFilter.addAction("com.CyleRia.SaberRubai.Audio146389.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerIntentFilter.addAction("com.CyleRia.SaberRubai.Audio146389.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerIntentFilter.addAction("com.CyleRia.SaberRubai.Audio146389.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerIntentFilter.addAction("com.CyleRia.SaberRubai.Audio146389.PlaylistManager.broadcast.ERROR");
			playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio146389$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
			}
		}
		// Brings the progress controls in line with the service once the receivers are in place.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable) {
			if (!Audio146389_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		// A running cache refresh task is cancelled.
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Unbinds only when connected; both binding flags are reset so onStart binds again.
		if (serviceConnected) {
			unbindService(serviceConnection);
			serviceConnected = false;
			bindRequested = false;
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
		// Cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		// Also clears any remembered spinner request.
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
