/*
 * Shows a fixed set of audio tracks in a list with play, pause, seek, shuffle and repeat controls,
 * and acts as the front end of a separately running playback service. When the playlist is not
 * expandable it is built straight from resource arrays; otherwise Audio146423_PlaylistManager
 * loads, expands and saves it and answers through broadcasts, which PlaylistManagerReceiver turns
 * into calls back into this activity. The activity binds to the playback service in onStart and
 * drives it with start-service intents, while AudioServiceReceiver updates the title, buttons and
 * seek bar from the service's broadcasts. Shuffle and repeat choices persist in the PREFS_NAME
 * preferences and the list scroll position in the activity's own preferences. Background tasks
 * fill the trackInfo fields that the track info dialog shows.
 */
package com.CyleRia.SaberRubai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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
 * Package-private fields such as playlist, audioService, seekBar, currentTimeView, statusText and
 * progressUpdater are read and written directly by the receiver classes. They are therefore state
 * shared across those types, touched from broadcast callbacks that run on the main thread.
 */
public class Audio146423 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * Being private, only this class could change this flag, and it does so nowhere after this
	 * initializer, so getListPosition reports true.
	 */
	private static boolean firstRun = true;
	/**
	 * Consulted in onCreate, with the "list" key, to decide whether the action bar home icon acts
	 * as up.
	 */
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

	static boolean getListPosition() {
		return firstRun;
	}

	/**
	 * Names the shared preferences file that holds REPEAT_MODE and PLAYLIST_MODE. setPlayOrder,
	 * setRepeatMode and loadPlayOrder spell the same string out literally, so changing it here
	 * alone would split where the modes are written and read.
	 */
	public static final String PREFS_NAME = "com.CyleRia.SaberRubai.AudioActivity";
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop so that no task outlives the visible activity.
	 */
	private TrackInfoFetchTask cacheRefreshTask;
	/**
	 * Content view of the track info dialog (id 2), inflated in onCreateDialog. onPrepareDialog
	 * fills it and onSaveInstanceState reads its scroll offset from it.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog. It is saved in onSaveInstanceState and reapplied to
	 * the dialog by ScrollRunnable4.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are the texts the track info dialog shows. setTrackInfo fills them,
	 * onSaveInstanceState and onCreate carry them across recreation, and onPrepareDialog hides
	 * every section whose text is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched behind progress dialog 3. It is saved as a parcelable, so
	 * after recreation onCreate can tell that a fetch was under way; postTrackInfo and the
	 * asset-open failure path clear it.
	 */
	AudioItem gettingTrackItem;
	/**
	 * Fetch started in onPrepareDialog; onDestroy cancels it with interruption and drops the
	 * reference.
	 */
	MetadataTask metadataTask;
	/**
	 * Compared against an item's URI in isDifferentHtml to skip a metadata fetch. Being volatile,
	 * a write from any thread is visible to the main thread that reads it.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the resource arrays describe a playlist that the manager must expand. It decides
	 * in onCreate, onRestart and onStop whether Audio146423_PlaylistManager is involved at all.
	 */
	private boolean playlistExpandable;
	/**
	 * True only when onCreate ran without saved state. refreshListAdapter uses it once to
	 * auto-start track 0 and then clears it.
	 */
	boolean firstLaunch;
	/**
	 * Whether dialog 2 is on screen. It gates filling the dialog in onPrepareDialog and saving its
	 * scroll offset, and it forces a playlist load with zero max age in onCreate.
	 */
	boolean showingTrackInfo;
	private boolean retainingInstance;
	/**
	 * List view state captured in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume, after which it is nulled so it is not reapplied.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item. It stays null until onCreateOptionsMenu runs with needRefreshAction
	 * set, which is why showProgressIndicator sometimes has to defer.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a progress request made before refreshItem existed, so that onCreateOptionsMenu can
	 * start the spinner once the item is available.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh action in the menu; onCreate sets it when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Added to list row positions to turn them into playlist indexes in click and context menu
	 * handling; it starts at zero.
	 */
	private int listOffset;
	Playlist playlist;
	AudioCache audioCache;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle. It is saved so the title survives recreation, and
	 * AudioServiceReceiver compares it with the no_track string.
	 */
	String statusText;
	/**
	 * -1 means the theme has not been resolved yet; onCreate looks it up only in that case.
	 */
	int themeId;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created lazily by showToast and then reused, so each new message updates the same Toast
	 * instead of creating another.
	 */
	private Toast toast;	
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	boolean serviceBound;
	boolean serviceConnected;
	/**
	 * Keeps onStart from issuing a second bindService while one is already pending; onStop clears
	 * it together with serviceConnected after unbinding.
	 */
	private boolean serviceBinding;
	/**
	 * The allow flags gate the context menu entries and their handlers. All of them start true in
	 * the constructor, and this class changes them nowhere else.
	 */
	private boolean allowRingtone;
	private boolean allowNotification;
	private boolean allowAlarm;
	private boolean allowShare;
	private boolean showShareAction;
	boolean blinkState;
	AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Created in the constructor, which runs on the main thread for an activity, so runnables
	 * posted through it run on the main thread.
	 */
	private final Handler mainHandler;
	/**
	 * Stays -1 until onCreate reads the display rotation.
	 */
	private int lastRotation = -1;
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	/**
	 * Built around BlinkRunnable8. AudioServiceReceiver starts it when playback pauses and stops
	 * it on other states.
	 */
	ProgressUpdater progressUpdater;
	/**
	 * Posted on the seek bar by refreshSeekBar one second after a refresh while the service is
	 * playing.
	 */
	Runnable progressRunnable;

	/**
	 * The constructor sets only field defaults and helper objects; views, services and receivers
	 * are set up later, in onCreate and onStart.
	 */
	public Audio146423() {
		themeId = -1;
		toast = null;
		serviceConnected = false;
		serviceBinding = false;
		allowRingtone = true;
		allowNotification = true;
		allowAlarm = true;
		allowShare = true;
		showShareAction = true;
		blinkState = false;
		mainHandler = new Handler();
		audioConnection = new PlaybackServiceConnection7(this);
		cacheConnection = new CacheServiceConnection14(this);
		progressUpdater = new ProgressUpdater(new BlinkRunnable8(this));
		progressRunnable = new ProgressUpdateRunnable9(this);
	}

	/**
	 * Builds the share text for one item. The title comes first, followed by whichever of artist,
	 * album and year are non-empty, comma-separated in parentheses; the URI is appended only when
	 * the item asks for it. Example: title "T", artist "A" and album "B" give "T (A, B)", which is
	 * then wrapped in the listening_to format. An item with no title contributes just its URI, and
	 * a null item contributes nothing.
	 */
	private String buildNowPlayingText(AudioItem item) {
		StringBuilder sb = new StringBuilder();
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				sb.append(title);
				if (hasArtist || hasAlbum || hasYear) {
					sb.append(" (");
					if (hasArtist) {
						sb.append(artist);
						if (hasAlbum) {
							sb.append(", ").append(album);
						}
						if (hasYear) {
							sb.append(", ").append(year);
						}
					} else if (hasAlbum) {
						sb.append(album);
						if (hasYear) {
							sb.append(", ").append(year);
						}
					} else if (hasYear) {
						sb.append(year);
					}
					sb.append(")");
				}
				if (item.shouldShareUri()) {
					if (sb.length() > 0) {
						sb.append(" ");
					}
					sb.append(item.getUri());
				}
			} else {
				String name = item.getUri();
				if (name != null && name.length() > 0) {
					sb.append(item.getUri());
				}
			}
		}
		// The assembled text is always passed through the listening_to resource, so the result is
		// never the bare builder contents.
		return getString(R.string.listening_to, new Object[] { sb.toString() });
	}

	/**
	 * Asks SetRingtoneService to install the item at a playlist index as a ringtone, notification
	 * or alarm sound, using the type codes from getTypeName. Each refusal (no external storage, no
	 * playlist, bad index, live stream, or ringtone without a phone radio) ends in a long toast
	 * instead of the service call.
	 */
	private void setAsSound(int index, int type) {
		String state = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state refuses the
		// request.
		if (!"mounted".equals(state)) {
			String msg = getString(R.string.unable_to_set_no_external_storage,
					getTypeName(type));
			// Duration 1 is Toast.LENGTH_LONG, which is used for all the error toasts in this
			// class.
			Toast.makeText(this, msg, 1).show();
			return;
		}
		if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(index)) {
				item = playlist.getItem(index);
			}
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					String msg = getString(R.string.unable_to_set_live_stream,
							getTypeName(type));
					Toast.makeText(this, msg, 1).show();
				} else if (!isCellular() && type == 1) {
					String msg = getString(R.string.unable_to_set_ringtone_on_wifi);
					Toast.makeText(this, msg, 1).show();
				} else {
					// The item, the playlist folder and the type travel as extras. The service's
					// RINGTONE_SET and ERROR broadcasts go to SetRingtoneReceiver, which onStart
					// registers.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra(
							"com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM",
							item);
					intent.putExtra(
							"com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
					intent.putExtra(
							"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE",
							type);
					startService(intent);
				}
			} else {
				String msg = getString(R.string.error_could_not_get_selected_item);
				Toast.makeText(this, msg, 1).show();
			}
		} else {
			String msg = getString(R.string.error_no_playlist);
			Toast.makeText(this, msg, 1).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing an age limit in
	 * milliseconds. The reply comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
	 * and the second of these makes PlaylistManagerReceiver call expandPlaylist.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.CyleRia.SaberRubai.Audio146423.PlaylistManager.action.LOAD",
				null, this, Audio146423_PlaylistManager.class);
		intent.putExtra(
				"com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
				"Audio146423_playlist.json");
		intent.putExtra(
				"com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Installs or updates the list adapter for the current playlist and restores the scroll
	 * position that saveListPosition stored. On the first launch it may also start playback. It
	 * does nothing when listView is null.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = null;
				adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio146423);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// getPreferences(0) is the activity-private preferences file that saveListPosition
			// writes, so listIndex and listTop come back as saved, or as 0 and 0 on a first run.
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Runs only once per fresh launch and only after both the playlist and the service are
			// available. A later call, such as one from PlaylistManagerReceiver after a load, can
			// therefore trigger it if the service connected first.
			if (firstLaunch && playlist != null && audioService != null) {
				boolean same = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||. Track 0 starts if the service is idle, or if it
				// is paused on a playlist of another source.
				if (audioService.isIdle() || audioService.isPaused() && !same) {
					playTrack(0);
				}
				firstLaunch = false;
			}
		}
	}

	/**
	 * Fills the dialog fields for an item. When metadata is present the title gets the stream's
	 * current song appended after a blank line, and the Shoutcast section lists status, listener
	 * counts and bitrate, one per line. Example: title "T" and song "S" give "T", two line
	 * separators, then "S". Artist, album and year are always cleared, so those dialog sections
	 * are hidden.
	 */
	void setTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		// The empty metadata is identified by reference against ShoutcastMetadata.empty(), so only
		// that exact object counts as no metadata.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Completion path for a track info fetch. It clears the in-flight task and item so that
	 * onSaveInstanceState no longer records a pending fetch, then hands the result to the main
	 * thread.
	 */
	void postTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		metadataTask = null;
		gettingTrackItem = null;
		if (mainHandler != null) {
			mainHandler.post(new TrackStartAndShowRunnable(this, item, metadata));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon; nothing happens when the indicator view is
	 * absent.
	 */
	void updateShuffleIndicator(PlayOrder order) {
		ImageView v = (ImageView) findViewById(R.id.indicator_shuffle);
		if (v != null) {
			switch (order) {
			case SEQUENTIAL:
				v.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				v.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				v.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies a play order to both the activity's playlist and the service's, updates the
	 * indicator, stores the choice and shows the message when it is non-empty. Shuffling reorders
	 * the activity playlist every time.
	 */
	private void setPlayOrder(PlayOrder order, String msg) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			boolean changed = false;
			currentPlaylist.setPlayOrder(order);
			// The service's playlist is reshuffled only when its order differs from the activity's
			// freshly shuffled one, or when the activity has no playlist, so a shared order is not
			// shuffled twice.
			if (order == PlayOrder.SHUFFLE) {
				changed = playlist == null ? true : !currentPlaylist
						.hasSameOrder(playlist);
				if (changed) {
					currentPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(order);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				// Stored as the enum name, which loadPlayOrder turns back into a value with
				// PlayOrder.valueOf.
				edit.putString("PLAYLIST_MODE", order.name());
				edit.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView v = (ImageView) findViewById(R.id.indicator_repeat);
		if (v != null) {
			switch (mode) {
			case OFF:
				v.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				v.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				v.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				v.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Same pattern as setPlayOrder for repeat mode: service, then playlist, then indicator, then
	 * the REPEAT_MODE preference, then the optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Shows exactly one of play and pause. Pause is visible only when playback is running and the
	 * service is playing this activity's playlist; otherwise play is visible. The buttons are
	 * looked up lazily and skipped when absent.
	 */
	void setPlaybackButtons(boolean playing) {
		boolean isPlayingPlaylist = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
				// 8 is View.GONE and 0 is View.VISIBLE, here and in the dialog code below.
				playButton.setVisibility(8);
			} else {
				playButton.setVisibility(0);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(0);
			} else {
				pauseButton.setVisibility(8);
			}
		}
	}

	/**
	 * A URL counts as cached only when the cache service is bound and the file at the local path
	 * it maps the URL to exists; null or empty URLs are never cached.
	 */
	boolean isFileCached(String url) {
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getLocalPath(url)).exists();
	}
	
	/**
	 * True for any non-null text other than the last one recorded as bad. onPrepareDialog uses it
	 * to skip refetching metadata for a URI that already failed; null is never different.
	 */
	boolean isDifferentHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Starts the track at a list index. It makes the index current in the activity playlist, hands
	 * that playlist to the service and sends the play action with the index. If the service is not
	 * yet connected it also binds; if it is connected, the seek bar and buttons are refreshed at
	 * once.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item is looked up through the list adapter, so this needs the adapter to be
		// installed; playback is skipped when the item or the service is null.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra(
					"com.CyleRia.SaberRubai.extra.TRACK_INDEX",
					index);
			startService(intent);
			// Clearing the cached title view makes refreshSeekBar reset the title from the
			// service's now-playing text.
			titleView = null;
			if (!serviceConnected) {
				serviceBinding = true;
				// Flag 1 is Context.BIND_AUTO_CREATE; serviceBinding keeps onStart from binding
				// again while this bind is pending.
				bindService(intent, audioConnection, 1);
			} else {
				refreshSeekBar();
			}
		}
	}

	// Hands the loaded playlist to the service, keeping the track it is currently on.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentTrackPlaylist = audioService.getPlaylist();
			if (currentTrackPlaylist != null) {
				Playlist.checkState();
				// Nothing is carried over when the service already plays the activity's playlist
				// field; callers in PlaylistManagerReceiver have replaced that field with
				// newPlaylist before calling.
				if (!currentTrackPlaylist.isSame(playlist)) {
					// A service playlist from another source is left alone: the method returns
					// without handing over newPlaylist.
					if (!currentTrackPlaylist.matches(newPlaylist)) {
						return;
					}
					// The service playlist's index is kept only when it still points at the item
					// the service reports as current. Otherwise the current item is searched in
					// newPlaylist, first as an item and then by URI, and -1 results when it cannot
					// be found.
					int currentTrackIndex = currentTrackPlaylist.getCurrentIndex();
					if (currentTrackIndex == -1 || !AudioItem.areSame(
							currentTrackPlaylist.getItem(currentTrackIndex),
							audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							currentTrackIndex = newPlaylist.indexOfItem(currentTrack);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					// An index of -1 or one out of range leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// The playback state is copied whenever the service had a playlist, so list rows
				// can show it.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Null or empty messages are ignored. Duration 0 is Toast.LENGTH_SHORT.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", 0);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Maps the sound type codes used by setAsSound and the context menu (1 ringtone, 2
	 * notification, 4 alarm) to display names; any other code throws IllegalArgumentException.
	 */
	private String getTypeName(int type) {
		String typeName;
		switch (type) {
		case 2:
			typeName = getString(R.string.notification_sound);
			break;
		case 4:
			typeName = getString(R.string.alarm_sound);
			break;
		case 1:
			typeName = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Asks the playlist manager to build the full playlist from the track resource arrays and save
	 * it afterwards, then shows the refresh spinner. The PLAYLIST_EXPANDED broadcast swaps in the
	 * result and hides the spinner, and an ERROR_EXPANDING status also hides it. If no empty
	 * playlist can be built, a toast appears and the list is redrawn with what it has.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CyleRia.SaberRubai.Audio146423.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio146423_PlaylistManager.class);			
		PlaylistBuilder builder = new PlaylistBuilder(this);
		// The builder gets only identity, order, repeat mode and owner, no tracks; the tracks come
		// from the resource ids the manager receives.
		Playlist currentPlaylist = builder
				.setId("Audio146423/playlist_610270_499528_146423")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(loadPlayOrder()).setRepeatMode(loadRepeatMode())
				.setOwner(getClass().getName()).build();
		if (currentPlaylist != null) {
			// The playlist reaches the manager through this static slot rather than the intent, so
			// it has to be set before startService.
			Audio146423_PlaylistManager.setCurrentPlaylist(currentPlaylist);
			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio146423_track_files);
			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio146423_track_titles);
			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio146423_track_descriptions);
			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio146423_track_types);
			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
					"Audio146423_playlist.json");
			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showProgressIndicator();
		} else {
			String msg = getString(R.string.unable_to_expand_playlist);
			Toast.makeText(this, msg, 1).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Records the text in statusText before touching the view, so the value is saved even when the
	 * title view is missing.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Reads the stored repeat mode, defaulting to OFF when nothing was stored. A stored name that
	 * is not a RepeatMode constant makes valueOf throw. The playlist, service or OFF fallback
	 * applies only when no value was obtained.
	 */
	final RepeatMode loadRepeatMode() {
		RepeatMode playMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			playMode = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (playMode == null) {
			if (playlist != null) {
				playMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				playMode = audioService.getRepeatMode();
			} else {
				playMode = RepeatMode.OFF;
			}
		}
		return playMode;
	}

	/**
	 * Same scheme as loadRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default.
	 */
	final PlayOrder loadPlayOrder() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity", 0);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString(
					"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null)
				playOrder = playlist.getPlayOrder();
			else if (audioService != null)
				playOrder = audioService.getPlayOrder();
			else
				playOrder = PlayOrder.SEQUENTIAL;
		}
		return playOrder;
	}

	/**
	 * Stores the first visible row and its top offset so refreshListAdapter can put the list back
	 * with setSelectionFromTop. Example: row 5 scrolled 20 px above the top is saved as listIndex
	 * 5, listTop -20. The playback state and current track are stored too when there is a
	 * playlist.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View item = getListView().getChildAt(0);
		// With no child views, as in an empty list, the offset is 0.
		int listTop = item == null ? 0 : item.getTop();
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlaybackState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and its playlist matches the activity's. The receivers
	 * ignore service broadcasts unless this holds, and the prev and next buttons choose between
	 * local and service navigation by it.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Assumes a phone radio unless TelephonyManager reports phone type 0, which is
	 * PHONE_TYPE_NONE. Without a TelephonyManager the result stays true.
	 */
	private boolean isCellular() {
		boolean isCellular = true;
		TelephonyManager tm = (TelephonyManager) getSystemService("phone");
		if (tm != null) {
			isCellular = tm.getPhoneType() != 0;
		}
		return isCellular;
	}
	
	/**
	 * Builds a plain-text ACTION_SEND intent. The service's now-playing text comes first when it
	 * has a track and that text is not the no_track string, followed by the item URI when the item
	 * asks for sharing. Without a service track, the playlist's current item is described instead.
	 * If all of this yields nothing, the text names the app.
	 */
	private Intent createShareIntent() {
		StringBuilder sb = new StringBuilder();
		if (audioService != null && audioService.hasTrack()) {
			String name = audioService.getNowPlayingText();
			if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
				sb.append(getString(R.string.listening_to, new Object[] {name}));
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(item.getUri());
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			sb.append(buildNowPlayingText(item));
		}
		if (sb.length() == 0) {
			sb.append(getString(R.string.listening_to,
					new Object[] { ActivityUtils.getAppName(this, themeId) }));
		}
		Intent share = new Intent("android.intent.action.SEND");
		share.setType("text/plain");
		share.putExtra("android.intent.extra.TEXT", sb.toString());
		return share;
	}

	/**
	 * Swaps the refresh item for the indeterminate progress layout. When the menu is not created
	 * yet, the request is kept in startProgressWhenReady for onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
		if (refreshItem != null) {
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears any deferred request, so a spinner asked for before the menu existed does not
	 * appear later.
	 */
	final void hideProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Brings the seek bar, time labels, title and buttons in line with the service. Everything is
	 * live only while the service plays this playlist; otherwise the bar is disabled. A position
	 * or duration of -1 is shown as 0:00.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (titleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int i = audioService.getPosition();
					if (i != -1) {
						seekBar.setProgress(i);
						setCurrentTime(TimeFormatter.format(i));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int j = audioService.getDuration();
					if (j != -1) {
						setTotalTime(TimeFormatter.format(j));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Schedules progressRunnable one second ahead only while playing; paused
						// or stopped playback posts nothing.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is attached on every refresh, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener7(
						this));
				setPlaybackButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Hands the playlist to the manager through its static slot, then asks it to write the JSON
	 * file that requestPlaylistLoad later reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.CyleRia.SaberRubai.Audio146423.PlaylistManager.action.SAVE",
				null, this, Audio146423_PlaylistManager.class);
		intent.putExtra(
				"com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
				"Audio146423_playlist.json");
		Audio146423_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The ad manager is told before super, which finishes the activity.
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the transport and mode controls by view id. Play, pause and stop always go
	 * through the service. Prev and next change only the activity playlist's cursor when the
	 * service is playing something else. Shuffle toggles and repeat cycles OFF, ONE_TRACK,
	 * ALL_TRACKS, then back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The activity's playlist is pushed to the service first, so play resumes this
					// list at its current index, or at 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra(
							"com.CyleRia.SaberRubai.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.CyleRia.SaberRubai.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Without service playback of this list, the local cursor moves and the adapter is
				// notified so the highlighted row follows it.
				if (!isPlayingPlaylist()) {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						String msg = getString(R.string.error_no_playlist);
						Toast.makeText(this, msg, 1).show();
					}
				} else {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.next) {
				if (!isPlayingPlaylist()) {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						String msg = getString(R.string.error_no_playlist);
						Toast.makeText(this, msg, 1).show();
					}
				} else {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The toggle reads the stored order, not the playlist, so it flips whatever was
				// last persisted.
				PlayOrder playOrder = loadPlayOrder();
				if (playOrder == PlayOrder.SEQUENTIAL) {
					String msg = getString(R.string.audio_shuffle_is_on);
					setPlayOrder(PlayOrder.SHUFFLE, msg);
				} else {
					String msg = getString(R.string.audio_shuffle_is_off);
					setPlayOrder(PlayOrder.SEQUENTIAL, msg);
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = loadRepeatMode();
				switch (repeatMode) {
				case OFF:
					String msg = getString(R.string.repeating_current_song);
					setRepeatMode(RepeatMode.ONE_TRACK, msg);
					break;
				case ONE_TRACK:
					msg = getString(R.string.repeating_all_songs);
					setRepeatMode(RepeatMode.ALL_TRACKS, msg);
					break;
				case ALL_TRACKS:
					msg = getString(R.string.repeat_is_off);
					setRepeatMode(RepeatMode.OFF, msg);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Handles context menu choices. The item id is the list row, to which listOffset is added to
	 * get the playlist index, and the group id selects the action. An id of -1 and unknown groups
	 * go to the superclass. Every known group reports the item as handled, even when a guard skips
	 * the work.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			index = listOffset + index;
			switch (item.getGroupId()) {
			default:
				handled = super.onContextItemSelected(item);
				break;
			
			case 1:
				if (allowRingtone) {
					setAsSound(index, 1);
				}
				handled = true;
				break;

			case 2:
				if (allowNotification) {
					setAsSound(index, 2);
				}
				handled = true;
				break;

			case 3:
				if (allowAlarm) {
					// Group 3 maps to sound type 4, the alarm code in getTypeName.
					setAsSound(index, 4);
				}
				handled = true;
				break;

			case 4:
				if (allowShare) {
					Intent sendIntent = null;
					AudioItem item1 = null;
					if (playlist != null) {
						item1 = playlist.getItem(index);
						if (item1 != null) {
							String nowPlaying = buildNowPlayingText(item1);
							// Falls back to an app-name text when the built description is empty.
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(
										R.string.listening_to,
										new Object[] { ActivityUtils
												.getAppName(this, themeId) });
							}
							sendIntent = new Intent("android.intent.action.SEND");
							sendIntent.setType("text/plain");
							sendIntent.putExtra("android.intent.extra.TEXT",
									nowPlaying);
						} else {
							String msg = getString(R.string.error_could_not_get_selected_item);
							Toast.makeText(this, msg, 1).show();
						}
					} else {
						String msg = getString(R.string.error_no_playlist);
						Toast.makeText(this, msg, 1).show();
					}

					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				handled = true;
				break;

			// Remembers the item and opens progress dialog 3; onPrepareDialog then starts the
			// fetch for gettingTrackItem.
			case 6:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						item2.getTrackType().isLiveStream();
						gettingTrackItem = item2;
						showDialog(3);
					}
				}
				handled = true;
				break;
				
			// Groups 11 and 12 download a downloadable non-live item and differ only in the final
			// flag or AUTOPLAY extra. The bound cache service is called directly; without it, the
			// cache service is started with an intent.
			case 11:
				if (playlist != null) {
					AudioItem item6 = playlist.getItem(index);
					if (item6 != null && item6.isDownloadable()
							&& !item6.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService
									.download(item6.getUri(), false, true);
						} else {
							Intent downloadIntent = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							downloadIntent
									.putExtra(
											"com.CyleRia.SaberRubai.extra.FROM_URI",
											item6.getUri());
							downloadIntent
									.putExtra(
											"com.CyleRia.SaberRubai.extra.AUTOPLAY",
											true);
							startService(downloadIntent);
						}
					}
				}

				handled = true;
				break;

			case 12:
				if (playlist != null) {
					AudioItem item5 = playlist.getItem(index);
					if (item5 != null && item5.isDownloadable()
							&& !item5.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService
									.download(item5.getUri(), false, false);
						} else {
							Intent downloadIntent = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							downloadIntent
									.putExtra(
											"com.CyleRia.SaberRubai.extra.FROM_URI",
											item5.getUri());
							downloadIntent
									.putExtra(
											"com.CyleRia.SaberRubai.extra.AUTOPLAY",
											false);
							startService(downloadIntent);
						}
					}
				}

				handled = true;
				break;

			// Cancelling needs the bound cache service; without it, nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem item4 = playlist.getItem(index);
					if (item4 != null) {
						audioCacheService.cancelDownload(item4.getUri());
					}
				}
				handled = true;
				break;
				
			case 14:
				playTrack(index);
				handled = true;
				break;
				
			case 15:
				playTrack(index);
				handled = true;
				break;
				
			// Groups 16 and 17 pause or stop only when the chosen row is the service's current
			// track in this playlist; other rows are ignored.
			case 16:
				if (audioService != null) {
					if (playlist != null) {
						boolean isPlayingTrack = playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index);
						if (isPlayingTrack) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent2 = new Intent(
									audioService.getPauseAction(), null, this,
									audioService.getClass());
							startService(intent2);
						}
					}
				}
				handled = true;
				break;

			case 17:
				if (audioService != null) {
					if (playlist != null) {
						boolean isPlayingTrack2 = playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index);
						if (isPlayingTrack2) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent2 = new Intent(
									audioService.getStopAction(), null, this,
									audioService.getClass());
							startService(intent2);
						}
					}
				}
				handled = true;
				break;

			// Restarts a track from the beginning. The playing track is sought to 0, and the cache
			// service's stored progress for the URI is reset in either case. The list is redrawn
			// when anything changed.
			case 18:
				if (audioService != null) {
					if (playlist != null) {
						boolean playlistChanged = false;
						boolean isPlayingTrack2 = playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index);
						if (isPlayingTrack2) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							playlistChanged = true;
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist
										.getUri(index), 0);
								playlistChanged = true;
							}
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
							playlistChanged = true;
						}
						if (playlistChanged) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				handled = true;
				break;

			// Deletes the cached file, directly through the bound cache service or by starting it
			// with the DELETE action.
			case 19:
				if (playlist != null) {
					AudioItem item3 = playlist.getItem(index);
					if (item3 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteFile(item3.getUri());
						} else {
							Intent deleteIntent = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							deleteIntent
									.putExtra(
											"com.CyleRia.SaberRubai.extra.FROM_URI",
											item3.getUri());
							startService(deleteIntent);
						}
					}
				}
				handled = true;
				break;

			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the controls and list, restores saved state, then either builds the playlist directly
	 * or asks the manager to load it. A load is skipped when the manager is already busy, because
	 * its broadcast will deliver the playlist.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.audio_list);
		ViewStub stub = null;
		View v = null;
		stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			v = stub.inflate();
			if (v == null) {
				stub.setVisibility(8);
			} else {
				TextView trackTitleView = (TextView) v
						.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// A parse failure is ignored and the layout's own text color stays.
						trackTitleView
								.setTextColor(ColorParser
										.parseColor("#bebebe"));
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
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActivityUtils.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActivityUtils.setupActionBar(ab, false, homeAsUpPolicy
					.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, ab, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundView = (ImageView) findViewById(R.id.background_image);
		if (backgroundView != null) {
			ImageLoader.load(backgroundView, getResources(),
					R.drawable.audio146423_background_image);
		}
		boolean gettingTrackInfo = false;
		// The keys read here mirror those written in onSaveInstanceState.
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			lastBadHtml = icicle.getString("LastBad7Html");
			String logString = "got mLastBad7Html: " + lastBadHtml;
			gettingTrackItem = (AudioItem) icicle
					.getParcelable("GettingTrackInfo");
			if (gettingTrackItem != null) {
				gettingTrackInfo = true;
			} else {
				// A visible track info dialog also counts as a pending fetch, so the load below
				// uses a max age of 0.
				gettingTrackInfo = showingTrackInfo;
			}
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = icicle
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start, without saved state, may auto-play in refreshListAdapter.
		firstLaunch = icicle == null;
		if (!Audio146423_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio146423_track_types,
					R.array.Audio146423_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				if (!showingTrackInfo && !gettingTrackInfo) {
					// 86400000 ms is 24 hours, the maximum age of the saved playlist used on a
					// plain start.
					requestPlaylistLoad(86400000L);
				} else {
					requestPlaylistLoad(0L);
				}
			} else {
				// A non-expandable playlist is built synchronously from the resource arrays, using
				// the stored order and repeat mode, and shown at once.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder
						.setId("Audio146423/playlist_610270_499528_146423")
						.setTrackResources(
								this,
								R.array.Audio146423_track_files,
								R.array.Audio146423_track_titles,
								R.array.Audio146423_track_descriptions,
								R.array.Audio146423_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(loadPlayOrder())
						.setRepeatMode(loadRepeatMode())
						.setOwner(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		} else {
			// While the manager is still busy, only a fresh start recomputes the expandable flags;
			// after recreation they come from the saved state. The spinner is shown again if an
			// expansion is running.
			if (icicle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio146423_track_types,
						R.array.Audio146423_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio146423_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		// 3 is AudioManager.STREAM_MUSIC, so the volume keys control media volume here.
		setVolumeControlStream(3);
		AdManager.showBanner(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		AdManager.onActivityCreated(this);
		Display display = ((WindowManager) getSystemService("window"))
				.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuinfo) {
		super.onCreateContextMenu(menu, v, menuinfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuinfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, getString(R.string.audio_context_menu_track_info));
			} else {
				menu.setHeaderTitle(getString(R.string.audio_context_menu_title));
			}
			if (allowRingtone && isCellular()) {
				menu.add(1, info.position, 0, getString(R.string.audio_context_menu_ringtone));
			}
			if (allowNotification) {
				menu.add(2, info.position, 0, getString(R.string.audio_context_menu_notification_sound));
			}
			if (allowAlarm) {
				menu.add(3, info.position, 0, getString(R.string.audio_context_menu_alarm_sound));
			}
			if (allowShare) {
				menu.add(4, info.position, 0, getString(R.string.audio_context_menu_share));
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		default:
			dialog = super.onCreateDialog(id);
			break;
		case 0:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case 3:
			dialog = new ProgressDialog(this);			
			final ProgressDialog progressDialog = (ProgressDialog) dialog;
			String msg = getString(R.string.getting_track_info);
			progressDialog.setMessage(msg);
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new CancelLoadListener(this));
			break;

		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info,
					null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new OkDismissListener(this))
					.setOnCancelListener(new CancelDismissListener(this))
					.create();
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.a("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareActionProvider.a(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgressIndicator();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService audioSvc = audioService;
		// Cancelling with interruption stops a fetch that would otherwise post results to a
		// destroyed activity.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		gettingTrackItem = null;
		audioService = null;
		if (backgroundView != null) {
			// Both drawables are cleared so the view stops holding the background image.
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		// Negative indexes are ignored; otherwise a tap plays the row's track.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		// multipane marks the item as handled here. Otherwise ActivityUtils.handleOptionsItem gets a
		// chance before the superclass.
		boolean multipane = false;
		switch (id) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			multipane = true;
			break;

		case R.id.refresh:
			// The scroll position is saved before expanding so refreshListAdapter can restore it
			// when the expanded list arrives.
			saveListPosition();
			expandPlaylist();
			multipane = true;
			break;

		case R.id.share:
			Intent share = createShareIntent();
			startActivity(share);
			multipane = true;
			break;

		case R.id.shuffle_mode_on:
			setPlayOrder(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// The repeat items take effect only with a playlist; without one they fall through to
			// the other handlers.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				multipane = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				multipane = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				multipane = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService currAudioSvc = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, 1).show();
			multipane = true;
			break;
		}
		if (!multipane && !ActivityUtils.handleOptionsItem(this, item))
			handled = super.onOptionsItemSelected(item);
		else
			handled = true;
		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saves the list position on every pause, so refreshListAdapter can restore it on the next
		// load.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText
								.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				// Each section's heading, divider and text are shown together when its text is
				// non-empty, and hidden together otherwise.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(0);
					if (artistLine != null)
						artistLine.setVisibility(0);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(0);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(8);
					if (artistLine != null)
						artistLine.setVisibility(8);
					if (artistText != null)
						artistText.setVisibility(8);
				}
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(0);
					if (albumLine != null)
						albumLine.setVisibility(0);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(0);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(8);
					if (albumLine != null)
						albumLine.setVisibility(8);
					if (albumText != null)
						albumText.setVisibility(8);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(0);
					if (yearLine != null)
						yearLine.setVisibility(0);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(0);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(8);
					if (yearLine != null)
						yearLine.setVisibility(8);
					if (yearText != null)
						yearText.setVisibility(8);
				}
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(0);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(0);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(0);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(8);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(8);
					if (shoutcastText != null)
						shoutcastText.setVisibility(8);
				}
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(0);
					if (descriptionLine != null)
						descriptionLine.setVisibility(0);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(0);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved offset is applied to the scroll view after
							// layout; ScrollRunnable4 receives the view to scroll.
							scrollView.post(new ScrollRunnable4(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(8);
					if (descriptionLine != null)
						descriptionLine.setVisibility(8);
					if (descriptionText != null)
						descriptionText.setVisibility(8);
				}
			}
		} else if (id == 3) {
			AudioItem item = gettingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// A URI that matches lastBadHtml is not fetched again; empty metadata is
					// posted so the dialog still completes.
					if (isDifferentHtml(item.getUri())) {
						gettingTrackItem = item;
						TrackResolveHandler trackResolveHandler = null;
						trackResolveHandler = new TrackResolveHandler(this, item);
						MetadataFetchTask task = new MetadataFetchTask(trackResolveHandler);
						metadataTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						postTrackInfo(item, ShoutcastMetadata.empty());
					}
				} else {
					gettingTrackItem = item;
					InfoLoadHandler hndlr = null;
					hndlr = new InfoLoadHandler(this, item);
					if (item.isAsset()) {
						AssetFetchTask task = new AssetFetchTask(hndlr);
						metadataTask = task;
						try {
							String name = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// An empty or missing folder uses the name alone; folder "audio" and
							// name "x.mp3" open "audio/x.mp3".
							String fileName = (folder == null || "".equals(folder)) ? name
									: folder + "/" + name;
							task.execute(new AssetFileDescriptor[] { getAssets()
									.openFd(fileName) });
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared as in
							// postTrackInfo and a runnable for the item is posted instead.
							e.printStackTrace();
							metadataTask = null;
							gettingTrackItem = null;
							if (mainHandler != null) {
								mainHandler.post(new TrackStartRunnable(this, item));
							}
						}
					} else {
						HtmlTask hmtlTask = new HtmlTask(hndlr);
						metadataTask = hmtlTask;
						hmtlTask.execute(new String[] { item.getUri() });
					}
				}
			} else if (mainHandler != null) {
				mainHandler.post(new TrackErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu subMenu = shuffleModeItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder savedPlaylistMode = loadPlayOrder();
				MenuItem shuffleItem = subMenu
						.findItem(savedPlaylistMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu subMenu = repeatModeItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = loadRepeatMode();
				int repeatModeItemId = 0;
				switch (repeatMode) {
				case OFF:
					repeatModeItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatModeItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatModeItemId = R.id.repeat_mode_all;
					break;
				default:
					repeatModeItemId = R.id.repeat_mode_off;
				}
				MenuItem repeatModeSubItem = subMenu.findItem(repeatModeItemId);
				if (repeatModeSubItem != null) {
					repeatModeSubItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// After coming back from the stopped state, an expandable playlist is re-expanded or
		// reloaded according to the manager's last status; other statuses trigger nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio146423_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied after onCreate has had a chance to install the adapter, then dropped so later
		// resumes do not jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Flags a configuration change in progress; onPause resets it.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while it is shown and its view exists;
		// otherwise the last value is not saved.
		if (showingTrackInfo && trackInfoView != null) {
			View sv;
			sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent(
					"com.CyleRia.SaberRubai.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra(
					"com.CyleRia.SaberRubai.extra.PLAYER_TYPE",
					0);
			bindService(intent, audioConnection, 1);
		}
		// The null checks prevent double registration; onStop unregisters and nulls each receiver.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.Audio146423.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146423.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146423.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146423.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146423.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// The seek bar refresh only enables it when the service is already connected and playing
		// this playlist.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable
				&& !Audio146423_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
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
		// Cached views are dropped so the next refresh looks them up again.
		titleView = null;
		seekBar = null;
		hideProgressIndicator();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioSvc = audioService;
	}
}
