/*
 * Activity that lists one fixed set of audio tracks with player controls, and drives playback
 * through the bound AudioService. onCreate either builds the playlist directly from array
 * resources or, when the tracks are expandable, asks the playlist manager service to load or
 * expand it; the result comes back as a broadcast to PlaylistManagerReceiver, which installs it
 * and syncs it into the service. onStart binds the service and registers three receivers, and
 * onStop undoes both, so broadcasts only reach this screen between those calls. Playback changes
 * arrive through AudioServiceReceiver, which calls the package-visible static helpers here to
 * update the seek bar, title and buttons. Shuffle and repeat modes persist in the PREFS_NAME
 * preferences and are re-read on every getPlaylistMode or getRepeatMode call.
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

public class Audio146391 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Given to ViewStub.setInflatedId in onCreate. As -1 it is View.NO_ID, so the inflated
	 * controls keep the id from their own layout.
	 */
	private static final int MUSIC_CONTROLS_INFLATED = -1;
	/**
	 * Context menu group ids. onContextItemSelected switches on the group, while the item id
	 * carries the list row position set in onCreateContextMenu.
	 */
	private static final int CONTEXT_MENU_SET_AS_GROUP = 0x01;
	private static final int CONTEXT_MENU_NOTIFICATION_SOUND_GROUP = 0x02;
	private static final int CONTEXT_MENU_ALARM_SOUND_GROUP = 0x03;
	private static final int CONTEXT_MENU_SHARE_GROUP = 0x04;
	private static final int CONTEXT_MENU_TRACK_INFO_GROUP = 0x06;
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP = 0x0B;
	private static final int CONTEXT_MENU_DOWNLOAD_GROUP = 0x0C;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP = 0x0D;
	private static final int CONTEXT_MENU_PLAY_TRACK_GROUP = 0x0E;
	private static final int CONTEXT_MENU_PLAY_TRACK_ALT_GROUP = 0x0F;
	private static final int CONTEXT_MENU_PAUSE_PLAYBACK_GROUP = 0x10;
	private static final int CONTEXT_MENU_STOP_PLAYBACK_GROUP = 0x11;
	private static final int CONTEXT_MENU_RESTART_PLAYBACK_GROUP = 0x12;
	private static final int CONTEXT_MENU_DELETE_CACHED_FILE_GROUP = 0x13;
	/**
	 * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;
	/**
	 * Preferences file holding PLAYLIST_MODE and REPEAT_MODE. List position and playback state go
	 * instead to the activity's own getPreferences store.
	 */
	private static final String PREFS_NAME = "com.CyleRia.SaberRubai.AudioActivity";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Keys for the saved-instance Bundle. The exceptions are CURRENT_INDEX, LIST_INDEX, LIST_TOP
	 * and STATE, which savePlaybackState writes to the activity preferences.
	 */
	private static final String STATUS_TEXT = "StatusText";
	private static final String STATE = "playerState";
	private static final String CURRENT_INDEX = "currentTrack";
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String LAST_BAD7_HTML = "LastBad7Html";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String LIST_STATE = "listState";
	/**
	 * Id given to every playlist built here, both in onCreate and in expandPlaylist.
	 */
	private static final String mPlaylistId = "Audio146391/playlist_610270_499528_146391";
	/**
	 * File name passed to the playlist manager for load, save and expand requests.
	 */
	private static final String mPlaylistFilename = "Audio146391_playlist.json";
	/**
	 * Decides in onCreate whether the action bar shows home-as-up for the list screen.
	 */
	private static HomeAsUpPolicy sHelper = new HomeAsUpPolicy();
	private static boolean sEnabled = true;
	/**
	 * Created with the activity, so its posts run on the thread that constructed the activity. The
	 * track-info results are delivered through it.
	 */
	private final Handler handler = new Handler();
	AudioCacheService audioCacheService;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Checked by onStart, onStop and playTrack to decide whether to bind. onStop clears it
	 * together with bindRequested.
	 */
	boolean serviceBound = false;
	/**
	 * Set before bindService so onStart does not bind a second time while a bind is still pending.
	 */
	private boolean bindRequested = false;
	/**
	 * The connection passed to both bindService and unbindService; the two calls must use the same
	 * instance.
	 */
	private ServiceConnection serviceConnection 
	= new PlayerServiceConnectionAlt(this);
	private ServiceConnection playlistConnection 
	= new PlayerCacheConnectionAlt(this);
	/**
	 * Feature switches that gate both the context menu entries and their handlers. All of them
	 * start true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;
	boolean stopRequested = false;
	/**
	 * -1 means not yet resolved; onCreate fills it from ActivityUtils before theming the action
	 * bar.
	 */
	int themeId = -1;
	private int displayRotation = -1;
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Package-visible so the receivers can move it. onStop nulls it, and updatePlayerUi or
	 * resetSeekBar look it up again.
	 */
	SeekBar seekBar;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	AudioService audioService;
	private Audio146391$AudioServiceReceiver audioReceiver;
	private Audio146391$SetRingtoneReceiver ringtoneReceiver;
	private Audio146391$PlaylistManagerReceiver playlistReceiver;
	private MenuItem refreshMenuItem;
	/**
	 * Started when playback pauses and stopped on every other state, through startBlinking and
	 * stopBlinking.
	 */
	ProgressUpdater progressUpdater 
	= new ProgressUpdater(new BlinkRunnableAlt(this));
	/**
	 * Posted on the seek bar one second after updatePlayerUi, and only while the service is
	 * playing.
	 */
	Runnable progressRunnable = new ProgressUpdaterAlt(this);
	/**
	 * Records a request to show the refresh spinner that arrived before refreshMenuItem existed.
	 * onCreateOptionsMenu replays it.
	 */
	private boolean progressShowing;
	/**
	 * Whether the options menu keeps the refresh item. It is true only for expandable playlists.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Last text passed to setTrackTitle. It is saved in the Bundle and compared with the no_track
	 * string by the receivers.
	 */
	String statusText;
	Playlist playlist;
	AudioCache pendingExpandTask;
	/**
	 * List view state restored in onRestoreInstanceState, applied once in onResume and then
	 * dropped.
	 */
	private Parcelable listState;
	private boolean retainingInstance;
	/**
	 * Added to list row positions to get playlist indexes. It stays at its default 0 here, so a
	 * row position equals a playlist index.
	 */
	private int listOffset;
	private View trackInfoView;
	/**
	 * Item whose track info is being fetched. It is saved in the Bundle so that onCreate sees it
	 * and loads the playlist with a max age of 0.
	 */
	AudioItem pendingTrackItem;
	boolean showingTrackInfo;
	/**
	 * The running info fetch. onDestroy cancels it, and applyTrackInfo clears it.
	 */
	MetadataTask trackInfoTask;
	/**
	 * Text shown by the track info dialog. fillTrackInfo fills it, onPrepareDialog displays it,
	 * and it survives recreation through the Bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * volatile, so a write on one thread is seen by reads on another. isNewLastHtml compares a
	 * stream URI against it.
	 */
	volatile String lastBad7Html;
	/**
	 * A single Toast that showToast reuses, changing only its text.
	 */
	private Toast toast = null;
	boolean hasPendingStart;
	/**
	 * True only on a fresh start with no saved Bundle. restoreListState uses it once to start
	 * playback and then clears it.
	 */
	boolean needsInitialSync;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheStateUpdateTask mInfoLoadTask;
	
	/**
	 * Formats a position in milliseconds for the time labels; AudioServiceReceiver uses it for
	 * POSITION_CHANGED.
	 */
	static String formatTime(int milliseconds) {
		return TimeFormatter.format(milliseconds);
	}
	
	/**
	 * Builds the share text from a title followed by the non-empty artist, album and year in
	 * parentheses. For example, title "Song", artist "A", no album and year "2001" gives "Song (A,
	 * 2001)". Without a title, the URI alone is used. The trailing URI is appended only in the
	 * titled branch when shouldShareUri is true. The result is always wrapped in the listening_to
	 * format string.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String text = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title == null || title.length() <= 0) {
				String url = audioItem.getUri();
				if (url != null && url.length() > 0) {
					text = audioItem.getUri();
				}
			} else {
				text = title;
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					text = text + " (";
					if (hasArtist) {
						text = text + artist;
						if (hasAlbum) {
							text = text + ", " + album;
						}
						if (hasYear) {
							text = text + ", " + year;
						}
					} else {
						if (hasAlbum) {
							text = text + album;
							if (hasYear) {
								text = text + ", " + year;
							}
						} else {
							if (hasYear) {
								text = text + year;
							}
						}
					}
					text = text + ")";
				}
				if (audioItem.shouldShareUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, text);
	}
	
	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * holds an item, and that the item is not a live stream; for TYPE_RINGTONE it also needs a
	 * phone radio. Each failed check shows a long toast. On success it starts SetRingtoneService
	 * with the item, the playlist folder and the type. getSetTypeLabel throws for any type other
	 * than the three RingtoneManager constants used by the callers.
	 */
	private void setAsSound(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem audioItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, 
										getSetTypeLabel(type)), 
								Toast.LENGTH_LONG).show();
					} else {
						if (!hasPhoneService()
								&& type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = 
									new Intent(this, SetRingtoneService.class);
							intent.putExtra(
									"com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", 
									audioItem);
							intent.putExtra(
									"com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", 
									playlist.getFolder());
							intent.putExtra(
									"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", 
									type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, 
						R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, 
							getSetTypeLabel(type)), 
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onBackPressed() {
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, accepting it only if it is no
	 * older than maxAge milliseconds. The outcome arrives as PLAYLIST_LOADED, or as
	 * PLAYLIST_NOT_LOADED, which triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.CyleRia.SaberRubai.Audio146391.PlaylistManager.action.LOAD", 
				null, this, Audio146391_PlaylistManager.class);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", 
				mPlaylistFilename);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				maxAge);
		startService(intent);
	}
	
	/**
	 * Static entry point for the receivers. It attaches the current playlist to the list adapter
	 * and restores the scroll position.
	 */
	static void showPlaylist(Audio146391 audio, ListView lv) {
		audio.restoreListState(lv);
	}
	
	// Fills the track info fields from the item and, for live streams, the station status.
	static void fillTrackInfo(Audio146391 audio, AudioItem item, 
			ShoutcastMetadata metadata) {
		// The empty metadata is recognised by identity with ShoutcastMetadata.empty(). A non-zero
		// status counts as online.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A title of "Station" with song "Tune" becomes "Station", a blank line, then "Tune".
			if (metadata.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + lineSeparator 
						+ lineSeparator + metadata.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			audio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 
							? audio.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), 
							metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_bitrate,
							metadata.getBitrate()))
					.toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so the dialog hides those sections.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}
	
	// Constant switches read by the receivers.
	static boolean logsPlayerUpdates() {
		return true;
	}
	
	/**
	 * True only when the cache service is bound, the URL is non-empty, and a file exists at the
	 * cache's local path for it.
	 */
	static boolean isCachedFile(Audio146391 audio, String url) {
		return audio.audioCacheService != null && url != null && url.length() > 0
				&& new File(audio.audioCacheService.getLocalPath(url)).exists();
	}
	
	/**
	 * Static wrapper for listeners. It clears the fetch state and posts the result through
	 * applyTrackInfo.
	 */
	static void postTrackInfo(Audio146391 audio, AudioItem item, 
			ShoutcastMetadata metadata) {
		audio.applyTrackInfo(item, metadata);
	}
	
	// Hands the loaded playlist to the service, keeping the current track if it is the same list.
	static void syncServicePlaylist(Audio146391 audio, Playlist playlist) {
		// Does nothing without a bound service or a playlist. Callers assign audio.playlist before
		// calling, so playlist and audio.playlist are the same object.
		if (audio.audioService != null && playlist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.isSame(audio.playlist)) {
					// A service busy with a different playlist is left untouched, because this
					// returns before setPlaylist.
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// When the service's own index does not point at the item it is playing, the
					// index is found in the new list by item first and then by URI. It is -1 when
					// nothing is playing.
					if (index == -1 || !AudioItem.areSame(
							servicePlaylist.getItem(index), 
							audio.audioService.getCurrentItem())) {
						AudioItem currentItem = audio.audioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOfItem(currentItem);
							if (index == -1) {
								index = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index not found in the new list leaves the list's own current index
					// unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				playlist.setPlaybackState(audio.audioService.getState());
			}
			// When the service held no playlist, the new one is installed without copying any
			// index or playback state.
			audio.audioService.setPlaylist(playlist);
			audio.audioService.refresh();
		}
	}
	
	static void showPlayingButtons(Audio146391 audio, boolean isPlaying) {
		audio.updatePlayPauseButtons(isPlaying);
	}
	
	static boolean logsPositionChanges() {
		return false;
	}
	
	static boolean isNewStatusPage(Audio146391 audio, String html) {
		return audio.isNewLastHtml(html);
	}
	
	static boolean logsNowPlayingText() {
		return true;
	}
	
	static int resetTrackInfoScroll(Audio146391 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}
	
	static boolean logsCacheChanges() {
		return false;
	}
	
	static AudioItem clearPendingTrackItem(Audio146391 audio) {
		audio.pendingTrackItem = null;
		return null;
	}
	
	static MetadataTask clearTrackInfoTask(Audio146391 audio) {
		audio.trackInfoTask = null;
		return null;
	}
	
	/**
	 * Acts only when both the updater and the time view exist. After stopping, it forces the
	 * current-time view visible.
	 */
	static void stopBlinking(Audio146391 audio) {
		if (audio.progressUpdater != null && audio.currentTimeView != null) {
			audio.progressUpdater.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Looks the seek bar up again because onStop nulls the field, then shows position zero.
	 */
	static void resetSeekBar(Audio146391 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}
	
	static void startBlinking(Audio146391 audio) {
		if (audio.progressUpdater != null) {
			audio.progressUpdater.start();
		}
	}
	
	/**
	 * Both indicators are redrawn from the stored preferences, not from the playlist object.
	 */
	static void updateModeIndicators(Audio146391 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}
	
	static void playFirstTrack(Audio146391 audio) {
		audio.playTrack(0);
	}
	
	/**
	 * Helpers that clear one field and return the cleared value.
	 */
	static boolean clearInitialSync(Audio146391 audio) {
		audio.needsInitialSync = false;
		return false;
	}
	
	static AudioCache clearPendingExpandTask(Audio146391 audio) {
		audio.pendingExpandTask = null;
		return null;
	}
	
	boolean getSavedPosition() {
		return sEnabled;
	}
	
	/**
	 * Play first installs this playlist in the service so the service plays this list, then sends
	 * the play action with the current index, or 0 when there is no playlist. Prev and next go to
	 * the service only while it plays this playlist; otherwise they just move the local cursor and
	 * redraw the list. Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF,
	 * ONE_TRACK, ALL_TRACKS, then OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), 
							null, this, audioService.getClass());
					intent.putExtra(
							"com.CyleRia.SaberRubai.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// isPlayingPlaylist is true only with a bound service, so audioService is non-null
				// inside this branch.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), 
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = 
								(BaseAdapter)this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, 
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), 
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter adapter = 
								(BaseAdapter)this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, 
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				PlayOrder playOrder = getPlaylistMode();
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, 
							this.getString(R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, 
							this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, 
							this.getString(R.string.repeating_all_songs));
				}
			}
		}
	}
	
	/**
	 * The item id is the list row set in onCreateContextMenu, shifted by listOffset to a playlist
	 * index. Items with id -1 and unknown groups fall through to super. Every handled group
	 * returns true, even when its guard skipped the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			itemId += listOffset;
			switch (item.getGroupId()) {
			
			case CONTEXT_MENU_SET_AS_GROUP:
				if (ringtoneEnabled) {
					setAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case CONTEXT_MENU_NOTIFICATION_SOUND_GROUP:
				if (notificationEnabled) {
					setAsSound(itemId, 
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				
			case CONTEXT_MENU_ALARM_SOUND_GROUP:
				if (alarmEnabled) {
					setAsSound(itemId,  RingtoneManager.TYPE_ALARM);
				}
				break;
				
			case CONTEXT_MENU_SHARE_GROUP:
				if (shareEnabled) {
					// The share text comes from buildNowPlayingText. When that is empty, the app
					// name is used in the listening_to format.
					Intent intent = null;
					if (playlist != null) {
						String text;
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null) {
							text = buildNowPlayingText(audioItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, 
										ActivityUtils.getAppName(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, 
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
				
			case CONTEXT_MENU_TRACK_INFO_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// The fetch itself starts in onPrepareDialog, which reads pendingTrackItem
						// once the progress dialog is shown.
						pendingTrackItem = audioItem;
						showDialog(GETTING_TRACK_INFO_DIALOG);
					}
				}
				break;
				
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						// With a bound cache service the download is requested directly; otherwise
						// AudioCacheService is started with a DOWNLOAD intent whose AUTOPLAY extra
						// is true here and false in the next group.
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), 
									false, true);
						} else {
							Intent intent = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", 
									null, getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", 
									audioItem.getUri());
							intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
				
			case CONTEXT_MENU_DOWNLOAD_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), 
									false, false);
						} else {
							Intent intent = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", 
									null, getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", 
									audioItem.getUri());
							intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
				
			case CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null) {
							audioCacheService.cancelDownload(
									audioItem.getUri());
						}
					}
				}
				break;
				
			case CONTEXT_MENU_PLAY_TRACK_GROUP:
				playTrack(itemId);
				break;
				
			case CONTEXT_MENU_PLAY_TRACK_ALT_GROUP:
				playTrack(itemId);
				break;
				
			case CONTEXT_MENU_PAUSE_PLAYBACK_GROUP:
				if (audioService != null) {
					if (playlist != null) {
						// Pause and stop act only when the chosen row is the current track of the
						// playlist the service is playing. setAutoPlay(false) is called before
						// the pause or stop intent is sent.
						boolean isPlayingItem = (playlist.matches(
								audioService.getPlaylist())
								&& playlist.isCurrentIndex(itemId));
						if (isPlayingItem) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = 
									new Intent(audioService.getPauseAction(),
										null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			
			case CONTEXT_MENU_STOP_PLAYBACK_GROUP:
				if (audioService != null) {
					if (playlist != null) {
						boolean isPlayingItem = (playlist.matches(
								audioService.getPlaylist())
								&& playlist.isCurrentIndex(itemId));
						if (isPlayingItem) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = 
									new Intent(audioService.getStopAction(), 
											null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
				
			case CONTEXT_MENU_RESTART_PLAYBACK_GROUP:
				if (audioService != null) {
					if (playlist != null) {
						boolean refresh = false;
						boolean isPlayingItem = (playlist.matches(
								audioService.getPlaylist())
								&& playlist.isCurrentIndex(itemId));
						// For the track being played, restart seeks the service to 0 and resets
						// the cached progress. For any other row it only resets the cached
						// progress, and only when the cache service is bound. The list is redrawn
						// only if something changed.
						if (isPlayingItem) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							refresh = true;
							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getUri(itemId), 0);
							}
						} else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getUri(itemId), 0);
								refresh = true;
							}
						}
						if (refresh) {
							BaseAdapter adapter = 
									(BaseAdapter)this.getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
				
			case CONTEXT_MENU_DELETE_CACHED_FILE_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteFile(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DELETE", 
									null, getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", 
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Steps run in order: content view and music controls, click listeners, theme and action bar,
	 * context menu, background, restoring the Bundle, and finally choosing how the playlist
	 * arrives. If the manager service is idle, an expandable playlist is requested asynchronously,
	 * and any other playlist is built at once from the array resources and shown. If the manager
	 * is busy, its broadcast will deliver the playlist, and the spinner is shown while it expands.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(Audio146391.MUSIC_CONTROLS_INFLATED);
			View mediaControls = stub.inflate();
			if (mediaControls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = 
						(TextView)mediaControls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A parse failure leaves the layout's own text colour.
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
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton)findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
			
		if (themeId == -1) {
			themeId = ActivityUtils.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(
					actionBar, false, sHelper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeId);
		}
		
		ListView lv = getListView();
		registerForContextMenu(lv);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), 
					R.drawable.audio146391_background_image);
		}
		
		boolean needGetInfo = false;
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean(SHOWING_TRACK_INFO);
			lastBad7Html = icicle.getString(LAST_BAD7_HTML);
			String xlastBad7Html = "got mLastBad7Html: " + lastBad7Html;
			pendingTrackItem = icicle.getParcelable(GETTING_TRACK_INFO);
			if (pendingTrackItem != null) {
				needGetInfo = true;
			}
			trackInfoTitle = icicle.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = icicle.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = icicle.getString(TRACK_INFO_ARTIST);
			trackInfoYear = icicle.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = icicle.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = icicle.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = icicle.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = icicle.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressShowing = icicle.getBoolean(
					START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = icicle.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = icicle.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		
		// Recreation after a configuration change has a Bundle, so restoreListState will not start
		// playback again.
		if (icicle == null) {
			needsInitialSync = true;
		} else {
			needsInitialSync = false;
		}
		if (!Audio146391_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio146391_track_types, 
					R.array.Audio146391_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A max age of 0 is passed when track info was showing or pending; otherwise
				// 86400000 ms, which is 24 hours.
				long maxage = showingTrackInfo
						|| needGetInfo ? 0L : 86400000L;
				loadPlaylist(maxage);
			} else {
				playlist = new PlaylistBuilder(this)
						.setId(mPlaylistId)
						.setTrackResources(this,
								R.array.Audio146391_track_files,
								R.array.Audio146391_track_titles,
								R.array.Audio146391_track_descriptions,
								R.array.Audio146391_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				restoreListState(lv);
			}
		} else {
			if (icicle == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio146391_track_types, 
						R.array.Audio146391_track_files);
				// During a recreation the flags from the Bundle are kept instead.
				needRefreshAction = playlistExpandable;
			}
			if (Audio146391_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout contentLayout = 
				(LinearLayout)findViewById(R.id.contentLayout);
		AdManager.showBanner(this, contentLayout);
		AdManager.onActivityCreated(this);
		Display display = ((WindowManager)getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Each entry's item id is the row position; onContextItemSelected adds listOffset to it again.
	 * The track-info entry needs a non-null item. The ringtone entry also needs a phone radio.
	 * Nothing is added when the index is outside the playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = 
				(AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_MENU_TRACK_INFO_GROUP, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(CONTEXT_MENU_SET_AS_GROUP, info.position, 0, 
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION_SOUND_GROUP, info.position,
						0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_ALARM_SOUND_GROUP, info.position, 0, 
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_SHARE_GROUP, info.position, 0, 
						R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Runs once per id under the managed dialog scheme. The track-info view is kept in
	 * trackInfoView so that onPrepareDialog can fill it each time the dialog is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, 
						new ResetFlagClickListener(this))
				.setOnCancelListener(new ResetFlagCancelListener(this))
				.create();
			break;
		case GETTING_TRACK_INFO_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTrackLoadListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * Inflates the audio menu and then the default menu. The share provider gets its intent only
	 * here, so its text reflects the player state at menu creation. refreshMenuItem is kept only
	 * when needRefreshAction is set, and a deferred spinner request is replayed now that the item
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem shareItem;
			shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider 
					= (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.a("share_history.xml");
					actionProvider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressShowing) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * With a service that has a track, the text is its now-playing text unless that is empty or
	 * equals no_track, plus the URI when the item allows sharing it. Without one, it uses the
	 * playlist's current item. If both give nothing, it falls back to the app name.
	 */
	private Intent createShareIntent() {
		String text = "";
		
		if (audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0
					&& !trackName.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackName);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.shouldShareUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + audioItem.getUri();
				}
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				text = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		
		if (text.length() == 0) {
			text = getString(R.string.listening_to, 
					ActivityUtils.getAppName(this, themeId));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
	
	/**
	 * Cancels any running info fetch and drops the service reference and the background drawables.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative positions are ignored; otherwise tapping a row plays that track.
		int playlistPosition = listOffset + position;
		if (playlistPosition >= 0) {
			playTrack(playlistPosition);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		RepeatMode repeatMode = null;
		
		// The shuffle entries leave handled false, so ActivityUtils.handleOptionsItem and super also
		// see them. The repeat entries count as handled only when a playlist exists.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), 
						null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		
		case R.id.share:
			Intent sendIntent = createShareIntent();
			startActivity(sendIntent);
			handled = true;
			break;
			
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
			
		case R.id.repeat_mode_off:
			if (playlist != null) {
				repeatMode = RepeatMode.OFF;
				setRepeatMode(repeatMode, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				repeatMode = RepeatMode.ONE_TRACK;
				setRepeatMode(repeatMode, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				repeatMode = RepeatMode.ALL_TRACKS;
				setRepeatMode(repeatMode, null);
				handled = true;
			}
			break;
			
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, 
					Toast.LENGTH_LONG).show();
			handled = true;
			break;	
		}
		if (handled) {
			return true;
		}
		handled = ActivityUtils.handleOptionsItem(this, item);
		if (handled) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Every pause saves the list scroll position and the playlist state to the activity
	 * preferences.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		savePlaybackState();
		retainingInstance = false;
	}
	
	/**
	 * For the info dialog, each of the artist, album, year, station and description sections shows
	 * its heading, line and text only when its string is non-empty, and hides all three otherwise.
	 * For the loading dialog, this starts the fetch chosen by the pending item's type. With no
	 * pending item, an error runnable is posted.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = 
						(TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View header = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = 
						(TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);	
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);	
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);	
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);	
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);	
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);	
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = 
						(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);	
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);	
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				header = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = 
						(TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null 
						&& trackInfoDescription.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);	
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// The scroll is posted so that it runs after layout of the newly filled
						// text.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(
								R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToBottomRunnable(
									this, 
									scrollView));
						}
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);	
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			AudioItem audioItem = pendingTrackItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					// A stream URI equal to lastBad7Html skips the network fetch and applies empty
					// metadata at once.
					if (isNewLastHtml(audioItem.getUri())) {
						pendingTrackItem = audioItem;
						TrackLoadListenerAlt listener = 
								new TrackLoadListenerAlt(this, audioItem);
						MetadataFetchTask task = 
								new MetadataFetchTask(listener);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					} else {
						applyTrackInfo(audioItem, ShoutcastMetadata.empty());
					}
				} else {
					pendingTrackItem = audioItem;
					TrackInfoListenerAlt2 listener = 
							new TrackInfoListenerAlt2(this, audioItem);
					if (audioItem.isAsset()) {
						AssetFileDescriptor pfd = null;
						AssetFetchTask task = new AssetFetchTask(listener);
						trackInfoTask = task;
						try {
							String filename = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// With folder "audio" and URI "a.mp3", the asset opened is
							// "audio/a.mp3". A null or empty folder uses the URI unchanged.
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							pfd = getAssets().openFd(filename);
							task.execute(pfd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable3(
										this, 
										audioItem));
							}
						}
					} else {
						HtmlTask task = new HtmlTask(listener);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable3(this));
				}
			}
		}
	}
	
	/**
	 * Checks the submenu entries that match the stored play order and repeat mode each time the
	 * menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu shuffleSubmenu = menuItem.getSubMenu();
			if (shuffleSubmenu != null) {
				PlayOrder playOrder = getPlaylistMode();
				int id = (playOrder == PlayOrder.SEQUENTIAL) ? 
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem subItem = shuffleSubmenu.findItem(id);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu shuffleSubmenu = menuItem.getSubMenu();
			if (shuffleSubmenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				// OFF is also the fallback if the switch matches no case.
				int repeatModeId = R.id.repeat_mode_off;
				switch (repeatMode) {
					
				case OFF:
					repeatModeId = R.id.repeat_mode_off;
					break;
					
				case ONE_TRACK:
					repeatModeId = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					repeatModeId = R.id.repeat_mode_all;
					break;
					
				}
				MenuItem repeatModeItem = shuffleSubmenu.findItem(repeatModeId);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleIndicator = 
				(ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
				
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
				
			default:
				shuffleIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}
	
	/**
	 * SHUFFLE reshuffles the local playlist. The service's playlist is reshuffled only when it has
	 * no local counterpart or its order differs from the local one, so a service list already
	 * sharing the local order keeps it. The mode is then written to preferences, and a toast
	 * appears only for a non-empty message.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String msg) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE
					&& (playlist != null
							? !servicePlaylist.hasSameOrder(playlist)
									: true)) {
				servicePlaylist.shuffle();
			}
		}
		
		updateShuffleIndicator(playOrder);
		
		SharedPreferences prefs = 
				getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, playOrder.name());
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = 
				(ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
				
			default:
				repeatIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}
	
	/**
	 * Applies the mode to the service and to the local playlist, redraws the indicator, stores the
	 * mode name, and shows a toast only for a non-empty message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = 
				getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/**
	 * Pause is shown only when isPlaying is true and the service is playing this playlist;
	 * otherwise Play is shown. When both buttons are found, exactly one of them is visible.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean hidePlay = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (hidePlay) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (hidePlay) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Only for expandable playlists: an EXPANDED status re-runs expansion, SAVED reloads with a
	 * 24-hour max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = 
					Audio146391_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else {
				if (status == PlaylistStatus.SAVED) {
					loadPlaylist(86400000L);
				}
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(LIST_STATE);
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
	
	/**
	 * Marks that a configuration change is retaining the instance; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * The track-info scroll offset is read only while the dialog is showing. pendingTrackItem is
	 * written only when non-null, so a recreated activity restarts only a fetch that was actually
	 * in progress.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);
		if (pendingTrackItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, pendingTrackItem);
		}
		outState.putString(LAST_BAD7_HTML, lastBad7Html);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// Save position of Track Info scrollview.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressShowing);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}
	
	/**
	 * Binding happens at most once, guarded by serviceBound and bindRequested. Each receiver is
	 * registered only if it is not already held, with the DEFAULT category on its filter. The UI
	 * is then refreshed from the service.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CyleRia.SaberRubai.audio.action.START", 
					null, this, AudioService.class);
			intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio146391$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio146391$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.Audio146391.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146391.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146391.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146391.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146391.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio146391$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		updatePlayerUi();
	}
	
	/**
	 * An expandable playlist is saved unless the manager is already saving or expanding. The view
	 * fields are nulled so that the setters look them up again after restart, and the spinner is
	 * hidden because the menu item may not survive.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Audio146391_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (mInfoLoadTask != null) {
			mInfoLoadTask.cancel(true);
			mInfoLoadTask = null;
		}
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
	
	/**
	 * The manager answers with PLAYLIST_SAVED, which the receiver does not act on.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.CyleRia.SaberRubai.Audio146391.PlaylistManager.action.SAVE", 
				null, this, Audio146391_PlaylistManager.class);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", 
				Audio146391.mPlaylistFilename);
		// Put playlist so service can access it.
		Audio146391_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	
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
	 * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
	 */
	private String getSetTypeLabel(int alertTypeId) {
		String alertTypeLabel = null;
		switch (alertTypeId) {
		case RingtoneManager.TYPE_RINGTONE:
			alertTypeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			alertTypeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			alertTypeLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + alertTypeId);
		}
		return alertTypeLabel;
	}
	
	/**
	 * A null argument gives false. Otherwise the result is true whenever it differs from
	 * lastBad7Html, including when that field is null.
	 */
	private boolean isNewLastHtml(String html) {
		return html != null ? !html.equals(lastBad7Html) : false;
	}
	
	/**
	 * Sets the local index and reads the row from the adapter, which assumes a row position equals
	 * a playlist index. It then hands the playlist to the service and starts playing that index.
	 * trackTitleView is nulled so that updatePlayerUi takes the title from the service. If not yet
	 * bound, it binds with the same intent; otherwise it refreshes the UI at once.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), 
						null, this, audioService.getClass());
				intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", index);
				startService(intent);
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, serviceConnection, 
							Context.BIND_AUTO_CREATE);
				} else {
					updatePlayerUi();
				}
			}
		}
	}
	
	private boolean hasPhoneService() {
		TelephonyManager mgr = 
				(TelephonyManager)getSystemService(
						Context.TELEPHONY_SERVICE);
		// A device without a TelephonyManager is treated as having a phone radio.
		return mgr == null ? true : 
			mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Stores the first visible row and its pixel offset; for example, row 5 scrolled up by 20 px
	 * stores 5 and -20. restoreListState feeds these to setSelectionFromTop. The playback state
	 * and index are stored only when a playlist exists.
	 */
	private void savePlaybackState() {
		
		// Remember list scroll position and playlist for restoring on resume.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop =  (v == null) ? 0 : v.getTop();
		// Remember scroll top.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX, listIndex);
				editor.putInt(LIST_TOP, listTop);
				// Remember where we are in playlist.
				if (playlist != null) {
					editor.putString(STATE, playlist.getPlaybackState().name());
					editor.putInt(CURRENT_INDEX, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Without a refresh item, the request is remembered in progressShowing for
	 * onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}
	}
	
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressShowing = false;
	}
	
	/**
	 * Hands the manager an empty playlist shell carrying the id and the current modes, plus the
	 * resource ids of the track arrays and the save file name. The manager expands it and saves it
	 * afterwards, then answers with PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CyleRia.SaberRubai.Audio146391.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), 
					Audio146391_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
				.setId(Audio146391.mPlaylistId)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (playlist != null) {
			Audio146391_PlaylistManager.setPlaylist(playlist);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio146391_track_files);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio146391_track_titles);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio146391_track_descriptions);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio146391_track_types);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", 
					Audio146391.mPlaylistFilename);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true);
			startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, 
					R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}
	
	/**
	 * The stored name defaults to OFF, and valueOf throws on a stored name that is not a
	 * RepeatMode. The fallback to the playlist, the service, then OFF is reached only when the
	 * preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = 
				getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(
					prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = 
				getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(
					prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}
	
	/**
	 * Clears the fetch state first, so a later showDialog does not reuse it. The result is applied
	 * on the handler's thread.
	 */
	private void applyTrackInfo(AudioItem audioItem, ShoutcastMetadata info) {
		trackInfoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new TrackLoadRunnable(this, audioItem, info));
		}
	}
	
	/**
	 * Looks up the seek bar on every call. The bar is enabled only while the service plays this
	 * playlist. A position or duration of -1 shows as "0:00". The one-second progress post is
	 * scheduled only while playing, and the seek listener is reinstalled on each call.
	 */
	final void updatePlayerUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * True only with a bound service and a local playlist that matches the service's playlist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null ?
				(playlist != null
				? playlist.matches(audioService.getPlaylist()) : false)
				: false;
	}
	
	final void setCurrentTime(String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}
	
	private void setTotalTime(String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}
	
	/**
	 * statusText is updated even when the view is missing, so the text survives into the saved
	 * Bundle.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist, then restores the
	 * scroll position saved by savePlaybackState.
	 */
	private void restoreListState(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this, playlist, R.layout.audio_list_row_audio146391));
			} else {
				PlaylistAdapter adapter =
						(PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt(LIST_INDEX, 0);
				int listTop = prefs.getInt(LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// On a fresh start, begin playback if the service is idle or busy with another playlist.
			if (needsInitialSync && playlist != null && audioService != null) {
				boolean isPlayingPlaylist = playlist.matches(
						audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isPaused() && !isPlayingPlaylist)) {
					playTrack(0);
				}
				// Cleared after the first check, so later list restores do not restart playback.
				needsInitialSync = false;
			}
		}
	}
}
