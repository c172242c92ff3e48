/*
 * Activity that lists a fixed audio playlist, binds to AudioService to play it, and mirrors
 * service state through three broadcast receivers that are registered in onStart and unregistered
 * in onStop. The playlist is built straight from resource arrays, or, when it is expandable,
 * requested from Audio146415_PlaylistManager, which loads a saved JSON file or expands the arrays
 * and answers by broadcast; the receivers then install the result and hand it to the service.
 * Shuffle and repeat modes persist in shared preferences and are applied to both the local and the
 * service playlists. Context menu and option items drive the ringtone, cache and audio services
 * through intents, and background tasks started in onPrepareDialog fill the track info dialog.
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
import android.content.res.AssetManager;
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

public class Audio146415 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * Private and assigned only at its declaration, so getPlaybackMode returns true.
	 */
	private static boolean playMode = true;

	static boolean getPlaybackMode() {
		return playMode;
	}

	/**
	 * Consulted in onCreate to decide whether the action bar shows home-as-up for the "list"
	 * screen.
	 */
	private static HomeAsUpPolicy sAdHelper = new HomeAsUpPolicy();
	/**
	 * -1 means not yet resolved; onCreate fills it from ActivityUtils.getThemeId, and it is reused
	 * for the action bar theme and the app name in share text.
	 */
	int themeIndex = -1;
	private PlayerType streamType = PlayerType.STREAM;

	/**
	 * One Toast is created lazily and reused by showToast, so each new mode message replaces the
	 * text of the same toast.
	 */
	private Toast toast = null;
	private ImageButton pauseButton;
	private ImageButton playButton;

	/**
	 * Null until the service connection supplies it and again after onDestroy; almost every use
	 * checks for null first.
	 */
	AudioService audioService;
	/**
	 * When null, the download and delete actions fall back to starting AudioCacheService with
	 * intents.
	 */
	AudioCacheService cacheService;
	boolean bindingPending;
	Playlist playlist;
	CacheRefreshTask9 metadataTask;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageView backgroundImage;
	/**
	 * serviceBound records a live binding and bindRequested an outstanding bindService call;
	 * together they keep onStart from binding twice, and onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Item whose track info is being fetched; it is saved in instance state so a recreated
	 * activity can resume the fetch, and applyTrackInfo clears it.
	 */
	AudioItem pendingItem;
	SeekBar seekBar;
	private TextView trackTitleView;
	/**
	 * Last text given to setTrackTitle; it is saved across recreation and compared with the
	 * no-track string by the receivers.
	 */
	String statusText;
	/**
	 * These permission flags start true and gate both the context menu entries and their handling.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareMenuAllowed = true;
	boolean loadingInfo = false;
    private Audio146415$AudioServiceReceiver audioServiceReceiver;
    private Audio146415$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * True only when onCreate had no saved state; populateList uses it to auto-start the first
	 * track once.
	 */
	boolean initialLoad;
	private boolean retainingConfig;
	/**
	 * The list's scroll state is saved in onSaveInstanceState, read back in onRestoreInstanceState
	 * and applied once in onResume, then cleared.
	 */
	private Parcelable listState;
    /**
     * True when the resource arrays need expansion by the playlist manager; it selects the loading
     * path in onCreate, onRestart and onStop.
     */
    private boolean playlistExpandable;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show the refresh spinner made before the options menu existed;
     * onCreateOptionsMenu honours it once refreshMenuItem is found.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether the refresh item stays in the options menu.
     */
    private boolean needRefreshAction;
    private Audio146415$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Added to every list position to turn it into a playlist index, both in click handling and in
	 * the context menu.
	 */
	private int listOffset;
	private View trackInfoView;
	private CacheRefreshTask9 trackInfoTask;
	boolean showingTrackInfo;
	/**
	 * Keys for the instance-state bundle written in onSaveInstanceState and read in onCreate.
	 */
	private final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private final String LAST_HTML = "LastBad7Html";
    private final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private final String TRACK_INFO_YEAR = "TrackInfoYear";
    private final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATUS_TEXT = "StatusText";
    private final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	/**
	 * Created with the activity, so it posts the fetch results and error runnables onto the thread
	 * that built the activity.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * The running track info task; onDestroy cancels it.
	 */
	MetadataTask infoTask;
	/**
	 * Last URL compared by hasChangedHtml; volatile so a write made on another thread is seen by
	 * the UI thread.
	 */
	volatile String lastHtml;
	/**
	 * The track info fields are shown by onPrepareDialog and saved across recreation;
	 * trackInfoScrollY holds the dialog's scroll offset.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The display rotation captured in onCreate, -1 until then.
	 */
	private int displayRotation = -1;
	
	/**
	 * The connections and runnables are created with the activity; audioConnection is used for
	 * every bind and unbind of the audio service.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection4(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection10(this);
	ProgressUpdater progressHelper = new ProgressUpdater(new PlayerBlinkRunnable2(this));
	Runnable positionUpdater = new ProgressUpdateRunnable8(this);

	private static final String LIST_INDEX_KEY = "listIndex";
	private static final String LIST_TOP_KEY = "listTop";
    private static final String TRACK_INDEX_KEY = "currentTrack";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

	/**
	 * Builds "title (artist, album, year)" with only the parts that are present, and adds the URI
	 * when the item asks for it to be shared; an item without a title falls back to its URI, or to
	 * "". For example, title "Song", artist "A" and year "1999" with no album give "Song (A,
	 * 1999)". The result is always wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem currentItem) {
		String cat;
		if (currentItem != null) {
			cat = currentItem.getTitle();
			if (cat != null && cat.length() > 0) {
				String artist = currentItem.getArtist();
				String album = currentItem.getAlbum();
				String year = currentItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					cat += " (";
					if (hasArtist) {
						cat += artist;
						if (hasAlbum) {
							cat += ", " + album;
						}
						if (hasYear) {
							cat += ", " + year;
						}
					} else if (hasAlbum) {
						cat += album;
						if (hasYear) {
							cat += ", " + year;
						}
					} else if (hasYear) {
						cat += year;
					}
					cat += ")";
				}
				if (currentItem.shouldShareUri()) {
					if (cat.length() > 0) {
						cat += " ";
					}
					cat += currentItem.getUri();
				}
			} else {
				cat = currentItem.getUri();
				if (cat != null && cat.length() > 0) {
					cat = currentItem.getUri();
				} else {
					cat = "";
				}
			}
		} else {
			cat = "";
		}
		String no_track = this.getString(R.string.listening_to, cat);
		return no_track;
	}

	/**
	 * Runs its checks in order: external storage is mounted, a playlist exists, the index is
	 * valid, the item is not a live stream, and a phone is present for ringtone type. Each failure
	 * shows a toast and starts nothing. On success, SetRingtoneService receives the item, the
	 * playlist folder and the RingtoneManager type.
	 */
	private void setTrackAsRingtone(int position, int ringtoneType) {
		boolean ok = true;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								this.getString(R.string.unable_to_set_live_stream,
										getTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
						ok = false;
					} else {
						if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
							ok = false;
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
					ok = false;
				}
				if (ok) {
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM",
							audioItem);
					intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				}
			} else {
				Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds;
	 * the reply comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylistFile(long maxAge) {
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.action.LOAD",
				null, this, Audio146415_PlaylistManager.class);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146415_playlist.json");
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * The first call creates the adapter and later calls only swap its playlist. The scroll
	 * position stored by saveListPosition is then restored.
	 */
	void populateList(ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio146415));
			} else {
				PlaylistAdapter adapter = ((PlaylistAdapter) this.getListAdapter());
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt(LIST_INDEX_KEY, 0);
				int listTop = preferences.getInt(LIST_TOP_KEY, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Auto-play runs only once after a fresh create, and only after both the playlist and
			// the service exist; until then initialLoad stays true for a later call. The condition
			// reduces to the service being idle, in which case track 0 starts.
			if (initialLoad && playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isIdle() && !playingThisPlaylist)) {
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

	/**
	 * Clears the fetch state first, so a new request can start, then posts the dialog update to
	 * the UI thread with the item and its metadata.
	 */
	void applyTrackInfo(AudioItem item, final ShoutcastMetadata info) {
		infoTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new PlayTrackRunnable22(this, item, info));
		}
	}

	/**
	 * An order with no case of its own shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlayOrder order) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (order) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * The local playlist takes the order and is shuffled first. The service's playlist then takes
	 * the same order and is shuffled only when hasSameOrder says it differs from the local one, so
	 * a list already shuffled above is not shuffled again. The choice is stored under
	 * PLAYLIST_MODE, where getPlaylistMode reads it.
	 */
	private void setPlaylistMode(PlayOrder order, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist remotePlaylist = null;
		if (audioService != null)
			remotePlaylist = audioService.getPlaylist();
		if (remotePlaylist != null) {
			remotePlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE
					&& (playlist == null || !remotePlaylist.hasSameOrder(playlist))) {
				remotePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(order);
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
						order.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * A mode with no case of its own shows the repeat-off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the service and the local playlist independently, then stores it under
	 * REPEAT_MODE for getRepeatMode; an empty or null message skips the toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE",
						mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The pause button shows only while playing this activity's playlist, and the play button
	 * shows otherwise; the buttons are found lazily and each null view is skipped.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean playingThisPlaylist = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Empty or null messages are ignored.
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
	public void onClick(View v) {
		if (v != null) {
			//  A button or mode indicator was tapped
			int id = v.getId();
			if (id == R.id.play) {
				//  Play button tapped
				if (audioService != null) {
					// The service is given this playlist before playing, so a tap plays this
					// activity's current index even if the service held another list.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX",
							trackIndex);
					intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				//  Pause button tapped
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				//  Stop button tapped
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				//  Prev button tapped
				if (isPlayingThisPlaylist()) {
					Intent intent;
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				//  Next button tapped
				if (isPlayingThisPlaylist()) {
					Intent intent;
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				//  Shuffle mode indicator was tapped: toggle it
				PlayOrder order = this.getPlaylistMode();
				// Any order other than SEQUENTIAL counts as shuffle on, so the toggle switches it
				// off.
				if (order == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							this.getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							this.getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				//  Repeat mode indicator was tapped: cycle through repeat modes
				RepeatMode mode = this.getRepeatMode();
				// Each tap cycles the mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							this.getString(R.string.repeat_is_off));
					break;
				}
			}
		}

	}

	@Override
	public boolean onContextItemSelected(
			android.view.MenuItem menuItem) {
		boolean result = true;
		// The item id holds the row position given by onCreateContextMenu and the group id selects
		// the action; -1 means the item is not a row action and goes to the superclass. For
		// example, the ringtone entry on row 3 with listOffset 0 calls setTrackAsRingtone(3,
		// TYPE_RINGTONE).
		int position = menuItem.getItemId();
		if (position != -1) {
			//  A list row context menu item was tapped
			AudioItem audioItem;
			int adjustedPosition = position + listOffset;
			switch (menuItem.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					setTrackAsRingtone(adjustedPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed) {
					setTrackAsRingtone(adjustedPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed) {
					setTrackAsRingtone(adjustedPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareAllowed) {
					String currentText;
					Intent intent = null;
					if (playlist != null) {
						audioItem = playlist.getItem(adjustedPosition);
						if (audioItem != null) {
							currentText = buildNowPlayingText(audioItem);
							String str = currentText;
							if (str.length() == 0) {
								str = this.getString(
										R.string.listening_to,
										ActivityUtils.getAppName(this, themeIndex));
							}
							intent = new Intent(
									Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, str);
						} else {
							Toast.makeText(
									this,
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
			case 6:
				if (playlist != null) {
					AudioItem item = playlist.getItem(adjustedPosition);
					if (item != null) {
						item.getTrackType().isLiveStream();
						// Remembering the item and showing the progress dialog is enough:
						// onPrepareDialog for that dialog starts the actual fetch.
						pendingItem = item;
						this.showDialog(DIALOG_GETTING_METADATA);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem item = playlist.getItem(adjustedPosition);
					if (item != null) {
						// Only downloadable, non-live items are cached. Group 11 downloads with
						// autoplay and group 12 without it, either through the bound cache service
						// or, when unbound, through a DOWNLOAD intent carrying the same flag.
						if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item.getUri(), false, true);
							} else {
								Intent intent = new Intent(
										"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.CyleRia.SaberRubai.extra.FROM_URI",
										item.getUri());
								intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item = playlist.getItem(adjustedPosition);
					if (item != null) {
						if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item.getUri(), false, false);
							} else {
								Intent intent = new Intent(
										"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.CyleRia.SaberRubai.extra.FROM_URI",
										item.getUri());
								intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					if (cacheService != null) {
						AudioItem item = playlist.getItem(adjustedPosition);
						if (item != null) {
							// Cancelling needs the bound cache service; when unbound, this action
							// does nothing.
							cacheService.cancelDownload(item.getUri());
						}
					}
				}
				break;
			case 14:
				playTrack(adjustedPosition);
				break;
			case 15:
				playTrack(adjustedPosition);
				break;
			case 16:
				// Pause acts only when matches reports the service's list as this one and
				// the row is its current track.
				boolean pausing = false;
				if (audioService != null) {
					if (playlist != null) {
						boolean differentPlaylist = playlist
								.matches(audioService.getPlaylist());
						if (differentPlaylist) {
							pausing = playlist.isCurrentIndex(adjustedPosition);
						}
						if (pausing) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null,
									this, audioService.getClass()));
						}
					}
				}
				break;
			case 17:
				// Stop acts only when matches reports the service's list as this one and the row
				// is its current track.
				boolean stopping = false;
				if (audioService != null) {
					if (playlist != null) {
						boolean differentPlaylist = playlist
								.matches(audioService.getPlaylist());
						if (differentPlaylist) {
							stopping = playlist.isCurrentIndex(adjustedPosition);
						}
						if (stopping) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null,
									this, audioService.getClass()));
						}
					}
				}
				break;
			case 18:
				// Resets a track's saved position. For the service's current track it also seeks
				// to 0 and clears the cached progress when the cache service is bound. For other
				// rows the cached progress is cleared only when the cache service is bound. The
				// list is redrawn only when something was cleared.
				if (audioService != null && playlist != null) {
					boolean differentPlaylist = playlist.matches(audioService.getPlaylist());
					boolean playingItem = false;
					if (differentPlaylist) {
						playingItem = playlist.isCurrentIndex(adjustedPosition);
					}
					boolean cleared = false;
					if (playingItem) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						// clear position for current item in cache
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(adjustedPosition), 0);
						}
						cleared = true;
					} else {
						// clear position for item in cache
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(adjustedPosition), 0);
							cleared = true;
						}
					}
					if (cleared) {
						BaseAdapter adapter = (BaseAdapter) this
								.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// The cached file is deleted through the bound cache service, or through a DELETE
				// intent when it is not bound.
				if (playlist != null) {
					if (cacheService != null) {
						AudioItem item = playlist.getItem(adjustedPosition);
						if (item != null) {
							cacheService.deleteFile(item.getUri());
						}
					} else {
						AudioItem item = playlist.getItem(adjustedPosition);
						if (item != null) {
							Intent intent = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DELETE", null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI",
									item.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(menuItem);
				break;
			}
		} else {
			result = super.onContextItemSelected(menuItem);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the controls and wires their listeners, restores saved dialog and menu state,
		// then picks where the playlist comes from.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		
		boolean showingInfo = false;
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View mediaView = stub.inflate();
			if (mediaView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) mediaView
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A parse failure keeps the layout's own title color.
					try {
						int color = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(color);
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
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View mode = findViewById(R.id.indicator_shuffle_box);
		if (mode != null) {
			mode.setOnClickListener(this);
		}
		mode = findViewById(R.id.indicator_repeat_box);
		if (mode != null) {
			mode.setOnClickListener(this);
		}
		if (themeIndex == -1) {
			themeIndex = ActivityUtils.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, sAdHelper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, this.getResources(),
					R.drawable.audio146415_background_image);
		}
		
		// Restoring pendingItem marks a fetch in progress, which below forces a fresh playlist
		// load.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastHtml = savedInstanceState.getString(LAST_HTML);
			String str = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			if (pendingItem != null) {
				showingInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				this.setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		initialLoad = savedInstanceState == null;
		// While the manager is already loading or expanding, no new request is sent; the pending
		// broadcast installs the playlist, and only the flags and spinner are restored here.
		boolean currentManager = Audio146415_PlaylistManager.isLoadingOrExpanding(this);
		if (!currentManager) {
			playlistExpandable = Playlist.isExpandable(Audio146415.this,
					R.array.Audio146415_track_types,
					R.array.Audio146415_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours; it drops to 0 when the track info dialog was showing or
				// being fetched.
				long maxAge = 86400000; // 24 hours
				if (showingTrackInfo
						|| showingInfo) {
					maxAge = 0;
				}
				loadPlaylistFile(maxAge);
			} else {
				// A non-expandable playlist is built directly from the four resource arrays with
				// the stored modes and shown at once, without the manager.
				playlist = new PlaylistBuilder(
						this)
						.setId("Audio146415/playlist_610270_499528_146415")
						.setTrackResources(this,
								R.array.Audio146415_track_files,
								R.array.Audio146415_track_titles,
								R.array.Audio146415_track_descriptions,
								R.array.Audio146415_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(this.getPlaylistMode())
						.setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName())
						.build();
				populateList(listView);
			}
		} else {
			// After recreation these flags came from the bundle, so they are recomputed only on a
			// fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(Audio146415.this,
						R.array.Audio146415_track_types,
						R.array.Audio146415_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio146415_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// The hardware volume keys adjust the music stream while this screen is shown.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout contentLayout = (LinearLayout) this.findViewById(R.id.contentLayout);
		AdManager.showBanner(this, contentLayout);
		AdManager.onActivityCreated(this);
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The playlist lookup uses the shifted position, but each menu item stores the unshifted
		// info.position as its id, because onContextItemSelected adds listOffset itself.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only for an existing item, and the ringtone entry only
				// when hasPhone reports telephony.
				menu.add(6, info.position, 0, // groupId, itemId, order, title
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasPhone()) {
				menu.add(1, info.position, 0, // groupId, itemId, order, title
						R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, // groupId, itemId, order, title
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, // groupId, itemId, order, title
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, // groupId, itemId, order, title
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Id 0 shows the about dialog built by AboutDialogHelper.
		case DIALOG_LOADING_PLAYLIST: {
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		}
		case DIALOG_SHOW_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so onPrepareDialog and
			// onSaveInstanceState can reach its fields.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new PlayerDismissListener(this))
					.setOnCancelListener(new PlayerCancelListener2(this)).create();
			break;
		case DIALOG_GETTING_METADATA: {
			// An indeterminate spinner whose cancel listener is given the activity.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			String getting_track_info = this.getString(R.string.getting_track_info);
			progressDialog.setMessage(getting_track_info);
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new PlayerCancelTaskListener2(this));
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(
			Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is built when the menu is created, so it reflects the playback state at
		// that moment.
		if (shareMenuAllowed) {
			// Locate MenuItem with ShareActionProvider
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					// Share history file, then the intent for the share action
					shareActionProvider.a(SHARE_HISTORY_FILE_NAME);
					shareActionProvider.a(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// With the refresh item found, a spinner requested earlier through progressWhenReady is
		// shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onDestroy() {
		// Cancels any track info fetch, drops the service reference and releases the background
		// drawables.
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService stickyService = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int adjustedPosition = position + listOffset;
		// Negative adjusted positions are ignored.
		if (adjustedPosition >= 0) {
			playTrack(adjustedPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// The scroll position is saved first so the list can restore it when the expanded
			// playlist is shown.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;

		// The shuffle items leave handled false, so ActivityUtils and the superclass still
		// receive them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;

		// Repeat items count as handled only when a playlist exists. Without one they pass on to
		// ActivityUtils.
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
			// This item always shows the no_current_track toast and counts as handled.
			if (playlist != null) {
				AudioService currentService = audioService;
			}
			Toast.makeText(
					this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;

		}
		// Unhandled items go to ActivityUtils.handleOptionsItem first and then to the superclass.
		if (!handled) {
			if (ActivityUtils.handleOptionsItem(this, item)) {
				handled = true;
			}
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saves the scroll position with the playlist's playback state and index, and clears the
		// flag set by onRetainNonConfigurationInstance.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_SHOW_TRACK_INFO) {
			//  Title
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackTitle = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (trackTitle != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackTitle.setText(trackInfoTitle);
					} else {
						trackTitle.setText(this.getString(R.string.track_has_no_title));
					}
				}
				TextView fieldText;
				View labelView;
				View  textView;
				//  Artist
				labelView = trackInfoView.findViewById(R.id.artist_heading);
				textView = trackInfoView.findViewById(R.id.artist_line);
				fieldText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setVisibility(View.VISIBLE);
					}
					if (fieldText != null) {
						fieldText.setText(trackInfoArtist);
						fieldText.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
					if (fieldText != null) {
						fieldText.setVisibility(View.GONE);
					}
				}
				//  Album
				labelView = trackInfoView.findViewById(R.id.album_heading);
				textView = trackInfoView.findViewById(R.id.album_line);
				fieldText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setVisibility(View.VISIBLE);
					}
					if (fieldText != null) {
						fieldText.setText(trackInfoAlbum);
						fieldText.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
					if (fieldText != null) {
						fieldText.setVisibility(View.GONE);
					}
				}
				//  Year
				labelView = trackInfoView.findViewById(R.id.year_heading);
				textView = trackInfoView.findViewById(R.id.year_line);
				fieldText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setVisibility(View.VISIBLE);
					}
					if (fieldText != null) {
						fieldText.setText(trackInfoYear);
						fieldText.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
					if (fieldText != null) {
						fieldText.setVisibility(View.GONE);
					}
				}
				//  Shoutcast info
				labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
				textView = trackInfoView.findViewById(R.id.shoutcast_line);
				fieldText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setVisibility(View.VISIBLE);
					}
					if (fieldText != null) {
						fieldText.setText(trackInfoShoutcast);
						fieldText.setVisibility(View.VISIBLE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
					if (fieldText != null) {
						fieldText.setVisibility(View.GONE);
					}
				}
				//  Description
				labelView = trackInfoView
						.findViewById(R.id.description_heading);
				textView = trackInfoView.findViewById(R.id.description_line);
				fieldText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setVisibility(View.VISIBLE);
					}
					if (fieldText != null) {
						fieldText.setText(trackInfoDescription);
						fieldText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting to the scroll view runs the runnable on the UI thread after
							// the calls already queued, once the new text is set.
							scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
						}
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
					if (fieldText != null) {
						fieldText.setVisibility(View.GONE);
					}
				}
			}
		} else {
			if (id == DIALOG_GETTING_METADATA) {
				final AudioItem item = pendingItem;
				if (item != null) {
					// A live stream is queried only when hasChangedHtml reports a URL other than
					// lastHtml; otherwise empty metadata is applied at once. For example, when
					// lastHtml already equals the item's URI, applyTrackInfo runs with
					// ShoutcastMetadata.empty().
					if (item.getTrackType().isLiveStream()) {
						boolean html = hasChangedHtml(item.getUri());
						if (html) {
							pendingItem = item;
							PlayerErrorListener callback = new PlayerErrorListener(this, item);
							MetadataFetchTask task = new MetadataFetchTask(
									callback);
							infoTask = task;
							task.execute(new String[] {
									item.getUri()
							});
						} else {
							applyTrackInfo(item,
									ShoutcastMetadata.empty());
						}
					} else { // single file
						pendingItem = item;
						PlayerTrackInfoCallback2 callback = new PlayerTrackInfoCallback2(this, item);
						if (item.isAsset()) {
							AssetFetchTask task = new AssetFetchTask(callback);
							infoTask = task;
							AssetFileDescriptor afd;
							try {
								String filepath = item.getUri();
								// Assets are opened relative to the playlist folder when it is
								// set: folder "audio" and URI "a.mp3" open "audio/a.mp3".
								String assetFolder = playlist != null ? playlist.getFolder() : null;
								if (assetFolder != null && !"".equals(assetFolder)) {
									filepath = assetFolder + "/" + filepath;
								}
								AssetManager assets = getAssets();
								afd = assets.openFd(filepath);
								task.execute(new AssetFileDescriptor[] {
										afd
								});
							} catch (IOException e) {
								// When the asset cannot be opened, the fetch state is cleared and
								// a runnable for the item is posted in place of the task result.
								e.printStackTrace();
								infoTask = null;
								pendingItem = null;
								if (uiHandler != null) {
									uiHandler.post(new PlayerTrackInfoRunnable(this, item));
								}
							}
						} else {
							// Non-asset single files are handed to HtmlTask with their URI.
							HtmlTask task = new HtmlTask(
									callback);
							infoTask = task;
							task.execute(new String[] {
									item.getUri()
							});
						}
					}
				} else {
					// With no pending item there is nothing to fetch, so the error runnable is
					// posted.
					if (uiHandler != null) {
						uiHandler.post(new PlayerInfoErrorRunnable(this));
					}
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem playlistModeItem = menu.findItem(R.id.shuffle_mode);
		if (playlistModeItem != null) {
			SubMenu playlistModeMenu = playlistModeItem.getSubMenu();
			if (playlistModeMenu != null) {
				// Marks the submenu entries that match the stored shuffle and repeat modes; an
				// unknown repeat mode falls through to OFF.
				PlayOrder order = this.getPlaylistMode();
				if (order == PlayOrder.SEQUENTIAL) {
					playlistModeItem = playlistModeMenu.findItem(R.id.shuffle_mode_off);
				} else {
					playlistModeItem = playlistModeMenu.findItem(R.id.shuffle_mode_on);
				}
				if (playlistModeItem != null) {
					playlistModeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
			if (repeatModeMenu != null) {
				RepeatMode mode = this.getRepeatMode();
				switch (mode) {
				default:
				case OFF:
					repeatModeItem = repeatModeMenu.findItem(R.id.repeat_mode_off);
					break;
				case ONE_TRACK:
					repeatModeItem = repeatModeMenu.findItem(R.id.repeat_mode_single);
					break;
				case ALL_TRACKS:
					repeatModeItem = repeatModeMenu.findItem(R.id.repeat_mode_all);
					break;
				}
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on restart: an EXPANDED status expands again,
		// SAVED reloads the file with a 24-hour max age, and any other status does nothing.
		boolean needReloadPlaylist = playlistExpandable;
		if (needReloadPlaylist) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio146415_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFile(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The framework passes a non-null bundle here; the list state is applied in onResume.
		listState = savedInstanceState
				.getParcelable("listState");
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
		// Set just before a configuration change retains state; onPause resets it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(
				"listState", listState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable(GETTING_TRACK_INFO, pendingItem);
		}
		savedInstanceState.putString(LAST_HTML, lastHtml);
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The dialog's scroll offset is saved only while the track info dialog is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		savedInstanceState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeIndex);
		streamType = PodcastPreferences
				.getPlayerType(this);
		// The START intent is used only for binding; BIND_AUTO_CREATE creates the service if
		// needed.
		if (!serviceBound) {
			if (!bindRequested) {
				bindRequested = true;
				Intent stickyService = new Intent("com.CyleRia.SaberRubai.audio.action.START", null,
						this, AudioService.class);
				stickyService.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE",
						0);
				bindService(stickyService, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
		// Each receiver is created and registered only when absent, so repeated onStart calls
		// never register twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio146415$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio146415$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio146415$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved on stop unless the manager is already saving or expanding it.
		if (playlistExpandable) {
			boolean currentManager = Audio146415_PlaylistManager.isSavingOrExpanding(this);
			if (!currentManager) {
				savePlaylist();
			}
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if (serviceBound) {
			unbindService(this.audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			this.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so they are looked up again, and setTrackTitle and
		// updateSeekBar refresh them on the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService stickyService = audioService;
	}

	/**
	 * Requires an adapter, that is, populateList must have run. It sets the local current index,
	 * hands the playlist to the service and starts the play action for that index, binding with
	 * the same intent when no binding exists yet. Clearing trackTitleView lets updateSeekBar
	 * refill the title from the service.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio146415.this,
					audioService.getClass());
			intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", position);
			startService(intent);
	
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * The time views are found lazily and missing views are skipped.
	 */
	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	final void setTrackTitle(String title) {
		// The text is stored even when the view is missing, so it survives recreation.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The stored name defaults to OFF, and valueOf throws on a name that is not a RepeatMode. The
	 * playlist, then the service, then OFF are used only when preferences are null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences sharedPrefs = this.getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity",
				MODE_PRIVATE);
		if (sharedPrefs != null) {
			String repeatMode = sharedPrefs.getString(
					"REPEAT_MODE",
					RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(repeatMode);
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
	 * Same scheme as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder order = null;
		SharedPreferences sharedPrefs = this.getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity",
				MODE_PRIVATE);
		if (sharedPrefs != null) {
			String playlistMode = sharedPrefs.getString(
					"PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name());
			order = PlayOrder.valueOf(playlistMode);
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

	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist
				.matches(audioService.getPlaylist());
	}

	/**
	 * The seek bar is looked up on every call and enabled only while the service plays this
	 * playlist. With a track, the maximum is the duration and a position or duration of -1 shows
	 * 0:00. While playing, positionUpdater is scheduled after 1000 ms. Without a track, only the
	 * progress is reset.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				boolean chunked = audioService.hasTrack();
				if (chunked) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						String title = audioService.getNowPlayingText();
						setTrackTitle(title);
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int length = audioService.getDuration();
					if (length != -1) {
						setTotalTime(TimeFormatter.format(length));
					} else {
						setTotalTime("0:00");
					}
					boolean playing = audioService.isPlaying();
					if (playing) {
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener22(Audio146415.this));
				this.updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	private Intent buildShareIntent() {
		String shareText = "";
		// With a service track, the service's now-playing text is used unless it is the no-track
		// string, and the URI is added when the item asks for it; otherwise the local current item
		// is used. Empty text falls back to listening_to with the app name.
		if (audioService != null && audioService.hasTrack()) {
			String currentTitle = audioService.getNowPlayingText();
			if (currentTitle != null && currentTitle.length() > 0
					&& !currentTitle.equals(this
							.getString(R.string.no_track))) {
				shareText = this.getString(R.string.listening_to,
						currentTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += audioItem.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem currentItem = playlist.getCurrentItem();
				shareText = buildNowPlayingText(currentItem); 
			}
		}
		String txt = shareText;
		if (txt.length() == 0) {
			txt = this.getString(R.string.listening_to, ActivityUtils.getAppName(this, this.themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, txt);
		return intent;
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio146415_PlaylistManager.class);
		// The playlist handed to the manager carries only id, source and modes; the resource ids
		// in the intent give it the tracks to expand. The manager saves afterwards and replies
		// with PLAYLIST_EXPANDED.
		Playlist currentPlaylist = new PlaylistBuilder(this).setId("Audio146415/playlist_610270_499528_146415")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode())
		.setOwner(Audio146415.this.getClass().getName())
		.build();
		if (currentPlaylist != null) {
			Audio146415_PlaylistManager.setCurrentPlaylist(currentPlaylist);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio146415_track_files);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio146415_track_titles);
			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio146415_track_descriptions);
			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio146415_track_types);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146415_playlist.json");
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.populateList(Audio146415.this.getListView());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146415.PlaylistManager.action.SAVE",
				null, this, Audio146415_PlaylistManager.class);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
				"Audio146415_playlist.json");
		// The manager takes the playlist from its static current playlist, not from the intent, so
		// it must be set before the service starts.
		Audio146415_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void showRefreshProgress() {
		// Without the menu item yet, the request is remembered and onCreateOptionsMenu shows the
		// spinner later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			this.progressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		this.progressWhenReady = false;
	}

	private void saveListPosition() {
		// Stores the first visible row and its top offset so setSelectionFromTop can restore the
		// exact scroll, along with the playlist's state and index.
		int position = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);
		int scroll = (child == null) ? 0 : child.getTop();
		SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX_KEY, position);
				editor.putInt(LIST_TOP_KEY, scroll);
				if (playlist != null) {
					editor.putString(PLAYER_STATE_KEY, playlist.getPlaybackState().name());
					editor.putInt(TRACK_INDEX_KEY, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	boolean hasChangedHtml(String url) {
		boolean changed = false;
		// A null URL never counts as changed; any other URL counts as changed unless it equals
		// lastHtml.
		if (url != null && !url.equals(lastHtml)) {
			changed = true;
		}
		return changed;
	}

	boolean isCachedText(final String uri) {
		boolean ready = false;
		// True only when the cache service is bound and a file exists at its local path for the
		// URI.
		if (cacheService != null && uri != null && uri.length() > 0) {
			File cachedFile = new File(cacheService.getLocalPath(uri));
			ready = cachedFile.exists();
		}
		return ready;
	}

	private String getTypeLabel(int typeId) {
		String typeLabel;
		switch (typeId) {
			case RingtoneManager.TYPE_ALARM: {
				typeLabel = getString(R.string.alarm_sound);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				typeLabel = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_RINGTONE: {
				typeLabel = getString(R.string.ringtone);
				break;
			}
			default:
				// Only the three RingtoneManager types have labels, and any other value throws.
				throw new IllegalArgumentException("Invalid type: " + typeId);
		}
		return typeLabel;
	}

	private boolean hasPhone() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean ok = false;
		// A device with no TelephonyManager counts as having a phone; otherwise any phone type but
		// NONE counts.
		if (manager == null)
			ok = true;
		else
			ok = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return ok;
	}

	// Fills the track info fields from the item and, when present, the stream metadata
	void setTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		// Metadata is compared with ShoutcastMetadata.empty() by reference. A song title is added
		// below the item title after a blank line, for example "Radio\n\nTune".
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online, followed by lines for listeners, peak, maximum
			// and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	// Hands a freshly loaded playlist to the audio service, keeping the service's current track
	void syncServicePlaylist(Playlist remotePlaylist) {
		// Nothing is handed over without a service or a new playlist.
		if (audioService != null && remotePlaylist != null) {
			Playlist activePlaylist = audioService.getPlaylist();
			if (activePlaylist != null) {
				Playlist.checkState();
				// When the service holds another list that matches the new one, the service's
				// track is carried over. Its own index is used if it still points at the service's
				// current item; otherwise the item, then its URI, is looked up in the new list.
				// For example, an item at service index 4 found at index 6 makes 6 current. A
				// non-matching list returns without handing over.
				if (!activePlaylist.isSame(playlist)) {
					if (!activePlaylist.matches(remotePlaylist)) {
						return;
					}
					int activeIndex = activePlaylist.getCurrentIndex();
					if (activeIndex == -1 || !AudioItem.areSame(activePlaylist.getItem(activeIndex),
							audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							activeIndex = remotePlaylist.indexOfItem(serviceItem);
							if (activeIndex == -1) {
								activeIndex = remotePlaylist.indexOfUri(serviceItem.getUri());
							}
						} else {
							activeIndex = -1;
						}
					}
					if (remotePlaylist.isValidIndex(activeIndex)) {
						remotePlaylist.setCurrentIndex(activeIndex);
					}
				}
				// The new playlist takes the service's playback state before the service is given
				// it.
				remotePlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(remotePlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Dialog ids passed to showDialog, onCreateDialog and onPrepareDialog; they must stay
	 * distinct.
	 */
	private static final int DIALOG_LOADING_PLAYLIST = 0;
	private static final int DIALOG_SHOW_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_METADATA = 3;
}
