/*
 * Runs a list screen for one playlist of audio tracks, identified by a fixed id. It plays tracks
 * through a bound AudioService and offers per-track actions such as ringtone, share, track info,
 * caching, pause, stop and restart. When the track resources are not expandable, the playlist is
 * built directly from resource arrays. Otherwise Audio146384_PlaylistManager loads or expands it,
 * and the nested receiver classes write the results back into this class's package-private fields.
 * onStart binds the service and registers the three receivers, and onStop saves the playlist,
 * unbinds the service if bound and unregisters them, so broadcast-driven updates only happen
 * between those calls. Shuffle and repeat choices live in a named SharedPreferences file and are
 * read again whenever needed, so they win over the values held by the playlist and the service.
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

public class Audio146384 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Keys in this activity's private preferences for the first visible row and its pixel offset.
	 * saveListPosition writes them and updateListAdapter reads them back.
	 */
	private static final String SELECTED_LIST_INDEX_KEY = "listIndex";
	private static final String SELECTED_LIST_TOP_KEY = "listTop";

	/**
	 * Ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog fills
	 * it again every time it is shown.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;

	// Context menu group ids
	private static final int RINGTONE_GROUP_ID = 1;
	/**
	 * Each group id selects a branch in onContextItemSelected, and the item id carries the list
	 * row. onCreateContextMenu adds only the track-info, ringtone, notification, alarm and share
	 * groups.
	 */
	private static final int NOTIFICATION_GROUP_ID = 2;
	private static final int ALARM_GROUP_ID = 3;
	private static final int SHARE_GROUP_ID = 4;
	private static final int TRACK_INFO_GROUP_ID = 6;
	private static final int CACHE_PLAY_GROUP_ID = 11;
	private static final int CACHE_LOAD_GROUP_ID = 12;
	private static final int CLEAR_CACHE_GROUP_ID = 13;
	private static final int PLAY_GROUP_ID = 14;
	private static final int START_GROUP_ID = 15;
	private static final int PAUSE_GROUP_ID = 16;
	private static final int STOP_GROUP_ID = 17;
	private static final int RESTART_GROUP_ID = 18;
	private static final int DELETE_CACHE_GROUP_ID = 19;

	private static boolean sFirstRun = true;
	/**
	 * Used once in onCreate to decide whether the action bar shows home-as-up for the "list"
	 * screen.
	 */
	private static HomeAsUpPolicy sHelper = new HomeAsUpPolicy();

	static boolean getSavedTrackIndex() {
		return sFirstRun;
	}

	private Audio146384$PlaylistManagerReceiver playlistManagerReceiver;
	private android.os.AsyncTask infoTask;
	private View trackInfoView;
	/**
	 * Contents of the track-info dialog. fillTrackInfo writes them, onPrepareDialog displays them,
	 * and they are saved in the instance state so that a recreated dialog shows the same text and
	 * scroll position.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. A non-null value at creation makes onCreate request
	 * the playlist load with a max age of 0 instead of one day.
	 */
	AudioItem pendingItem;
	/**
	 * The running info fetch. It is cleared when results arrive through showTrackInfo, and
	 * cancelled in onDestroy.
	 */
	MetadataTask metadataTask;
	/**
	 * URI of the last failed metadata fetch, saved under the key "LastBad7Html". isNewMetadata
	 * uses it so the same stream is not fetched again.
	 */
	volatile String lastBadHtml;

	/**
	 * Set in onCreate, or restored from saved state. It decides between loading and building the
	 * playlist, whether onStop saves it, and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	/**
	 * True only on a fresh creation. updateListAdapter uses it once to auto-start track 0 and then
	 * clears it.
	 */
	boolean firstLoad;
	private boolean retainingConfig;

	/**
	 * List scroll state kept from onRestoreInstanceState until onResume applies it, after which it
	 * is cleared.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when progress is requested before the refresh menu item exists. onCreateOptionsMenu
	 * replays the request once the item is there.
	 */
	private boolean progressPending;
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to adapter positions to get playlist indices. It is not assigned anywhere in this
	 * class, so it stays 0 and list positions equal playlist indices.
	 */
	private int listOffset;
	Playlist playlist;
	AudioCache backgroundJob;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;
	AudioService audioService;
	private Audio146384$AudioServiceReceiver audioServiceReceiver;
	boolean serviceBound;
	AudioCacheService cacheService;
	private Audio146384$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Holds the value from ActivityUtils.getThemeId, fetched once while it is -1. It is passed to
	 * the theme and app-name helpers.
	 */
	int lastPosition = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	boolean serviceStarted = false;
	/**
	 * Set when a bind is requested, so onStart does not bind twice. onStop clears it only when
	 * serviceStarted is true.
	 */
	private boolean bindPending = false;
	/**
	 * These flags gate the matching context-menu and share-menu entries. All of them start true
	 * and nothing in this class changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean playlistLoaded = false;

	/**
	 * Created on the thread that constructs the activity, which is the main thread. Posted
	 * runnables therefore touch views on that thread.
	 */
	private final Handler uiHandler = new Handler();
	private int rotation = -1;
	private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	/**
	 * Drives the blinking of the current-time label. startBlinking and stopBlinking start and stop
	 * it.
	 */
	ProgressUpdater listRefresher = new ProgressUpdater(new BlinkRunnable(this));
	Runnable progressRunnable = new ProgressUpdateRunnable(this);

	// Builds the share text for an AudioItem: the track name, followed by
	// artist, album and year when they are known.
	private String buildNowPlayingText(AudioItem item) {
		// The result is always passed through the listening_to format, even for a null item.
		// Example: title "Song", artist "Ann", album "Best" gives "Song (Ann, Best)". A title with
		// only an album gives "Song (Best)". Artist, album and year are added only when the title
		// is non-empty.
		String result = "";

		if (item != null) {
			result = item.getTitle();

			if (result != null && result.length() > 0) {
				String artistName = item.getArtist();
				String albumName = item.getAlbum();
				String year = item.getYear();

				boolean hasArtistName = (artistName != null && artistName
						.length() > 0);

				boolean hasAlbumName = (albumName != null && albumName.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				if (hasArtistName || hasAlbumName || hasYear) {
					result += " (";

					if (hasArtistName) {
						result += artistName;

						if (hasAlbumName) {
							result += ", " + albumName;
						}

						if (hasYear) {
							result += ", " + year;
						}
					} else if (hasAlbumName) {
						result += albumName;

						if (hasYear) {
							result += ", " + year;
						}
					} else if (hasYear) {
						result += year;
					}

					result += ")";
				}

				// Append the item's URI when the item asks for it.
				if (item.shouldShareUri()) {
					// The space is added only when there is text to separate, so a URI alone has
					// no leading space.
					if (result.length() > 0) {
						result = result + " ";
					}

					result += item.getUri();
				}
			} else {
				// Without a track name, fall back to the item's URI.
				String uriString = item.getUri();

				if (uriString != null && uriString.length() > 0) {
					result = item.getUri();
				} else {
					result = "";
				}
			}
		}

		return getString(R.string.listening_to, result);
	}

	private void setRingtone(int index, int type) {
		// Checks run in order: storage mounted, playlist present, item at the index, not a live
		// stream, and telephony present for the ringtone type. Each failure shows its own long
		// toast. On success, SetRingtoneService gets the item, the playlist folder and the type,
		// and reports back by broadcast to SetRingtoneReceiver.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// Use the item from the playlist, not the item in the list view
			// adapter.
			AudioItem item = null;

			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}

				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getMediaTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						boolean hasTelephony = hasTelephony();

						// Only the ringtone type needs a phone radio. Notification and alarm
						// sounds can still be set on a device without telephony.
						if (!hasTelephony && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this,
									SetRingtoneService.class);

							intent.putExtra(
									"com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", item);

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
					Toast.makeText(
							this,
							getString(R.string.error_could_not_get_selected_item),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getMediaTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private void requestPlaylistLoad(long maxAgeMilliseconds) {
		// The manager loads the saved JSON playlist if it is no older than maxAgeMilliseconds. It
		// replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which the playlist-manager receiver
		// handles.
		Intent intent = new Intent(
				"com.CyleRia.SaberRubai.Audio146384.PlaylistManager.action.LOAD",
				null, this, Audio146384_PlaylistManager.class);

		intent.putExtra(
				"com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
				"Audio146384_playlist.json");

		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMilliseconds);

		startService(intent);
	}

	void updateListAdapter(ListView listView) {
		// The adapter is created on the first call and only re-pointed at the current playlist
		// afterwards. The list then scrolls back to the saved row and offset, which default to the
		// top (0, 0).
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio146384));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt(SELECTED_LIST_INDEX_KEY, 0);
				int listTop = prefs.getInt(SELECTED_LIST_TOP_KEY, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// If the service is not bound yet, firstLoad stays true, so a later call, for example
			// one made after a playlist broadcast, can still auto-start.
			if (firstLoad && playlist != null && audioService != null) {
				// check whether the service is playing this playlist
				boolean isCurrentPlaylist = playlist
						.matches(audioService.getPlaylist());

				// isIdle starts track 0 even when the service is already on this playlist.
				// isActive starts it only when the service is on a different playlist.
				if (audioService.isIdle()) {
					playTrack(0);
				} else {
					if (audioService.isActive()) {
						if (!isCurrentPlaylist) {
							playTrack(0);
						}
					}
				}

				// Cleared after one check, so later adapter refreshes never start playback again.
				firstLoad = false;
			}
		}
	}

	// Fills the track info fields from an item and its Shoutcast metadata.
	void fillTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		// The metadata is compared by reference with the shared empty instance. Example: title
		// "Radio" with stream song "Tune" gives "Radio", a blank line, then "Tune". The Shoutcast
		// block holds five lines: online or offline (status non-zero means online), current and
		// unique listeners, peak, max and bitrate.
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
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							metadata.getBitrate())).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are always cleared, so onPrepareDialog hides those sections. item
		// must be non-null here.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	void showTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		// Clearing these first means a later save of the instance state holds no pending item, so
		// a recreated activity does not start the fetch again.
		metadataTask = null;
		pendingItem = null;

		if (uiHandler != null) {
			// PlayItemRunnable runs later, on the handler's thread.
			uiHandler.post(new PlayItemRunnable(this, item, metadata));
		}
	}

	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);

		if (iv != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));

				break;

			case SHUFFLE:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));

				break;

			default:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));

				break;
			}
		}
	}

	/**
	 * The play order is set on both the activity playlist and the service's playlist, and each is
	 * reshuffled when SHUFFLE is chosen. The choice is stored under PLAYLIST_MODE and toasted only
	 * when a message is given: indicator taps pass one, menu items pass null.
	 */
	private void setShuffleMode(PlayOrder playOrder, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist playerPlaylist = null;

		if (audioService != null) {
			playerPlaylist = audioService.getPlaylist();
		}

		if (playerPlaylist != null) {
			playerPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {

				// With no activity playlist, the service's playlist is always reshuffled.
				// Otherwise it is reshuffled only when hasSameOrder(playlist) is false.
				boolean isCurrentPlaylist = true;

				if (playlist != null) {
					// The variable name is inverted: it is true when the two playlists' orders
					// differ, and that is the case that triggers a reshuffle.
					isCurrentPlaylist = !playerPlaylist.hasSameOrder(playlist);
				}

				if (isCurrentPlaylist) {
					playerPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(playOrder);
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				String name = playOrder.name();
				editor.putString("PLAYLIST_MODE", name);
				// commit writes synchronously, so getPlaylistMode, which reads back from
				// preferences, sees the new value straight away.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeat) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);

		if (iv != null) {
			switch (repeat) {
			case OFF:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));

				break;

			case ONE_TRACK:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));

				break;

			case ALL_TRACKS:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));

				break;

			default:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));

				break;
			}
		}
	}

	/**
	 * The repeat mode is applied to the service and to the activity playlist, stored under
	 * REPEAT_MODE, and the indicator is updated. As with shuffle, a toast appears only when a
	 * message is given.
	 */
	private void setRepeatMode(RepeatMode repeat, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeat);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeat);
		}

		updateRepeatIndicator(repeat);
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				String name = repeat.name();
				editor.putString("REPEAT_MODE", name);
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// Exactly one of play or pause is visible. Pause shows only when playback is running and
		// the service holds this screen's playlist, so playback of another playlist leaves the
		// play button showing.
		boolean playingPlaylist = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}

	}

	// True when the cache service holds a downloaded file for the URI.
	boolean isCached(String uri) {
		// A file-existence check runs on every call. The result is false when the cache service is
		// not bound or the URI is empty.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getLocalPath(uri)).exists();
	}

	boolean isNewMetadata(String s) {
		boolean result = false;

		// Any non-null URI that differs from the last failed one counts as new. Null always
		// returns false.
		if (s != null && !s.equals(lastBadHtml)) {
			result = true;
		}

		return result;
	}

	void playTrack(int index) {
		Playlist currentPlaylist = playlist;

		if (currentPlaylist != null) {
			// The current index moves before the item check, so a null item still leaves the
			// playlist pointing at the new index.
			currentPlaylist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item == null) {
			return;
		}

		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-play is turned off before sending the play intent. The explicit TRACK_INDEX
			// extra chooses the track.
			audioService.setAutoPlay(false);
			String action = audioService.getPlayAction();
			Intent intent = new Intent(action, null, this,
					audioService.getClass());

			intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", index);

			startService(intent);
			// Cleared so that refreshSeekBar, which sets the title only when this view is null,
			// reads the new now-playing text.
			trackTitleView = null;

			if (!serviceStarted) {

				// If the service is not bound yet, the same play intent is used to bind. Once
				// connected, the connection callback takes over the UI refresh.
				bindPending = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	// Hands a freshly loaded playlist to the audio service, keeping the
	// service's current track selected when it is the same playlist.
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service is on some other playlist that does not match the new one, this returns
		// without handing it over, so unrelated playback is left alone. Otherwise the new playlist
		// gets the service's current track position and playback state, and then replaces the
		// service's playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				// Comparison state is reset before the isSame and matches checks below.
				Playlist.checkState();

				// When the service already holds the old activity playlist, the index is not
				// carried over; only the playback state is copied to the new one.
				if (!servicePlaylist.isSame(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}

					int trackIndex = servicePlaylist.getCurrentIndex();

					// The service's own index is trusted only when it points at the service's
					// current item. Otherwise the item is searched for in the new playlist, first
					// as an item and then by URI. Example: service index -1, current item URI
					// found at row 2, so the new playlist's current index becomes 2. When nothing
					// is found, the index stays -1 and no index is set.
					if (trackIndex == -1
							|| !AudioItem.areSame(servicePlaylist.getItem(trackIndex),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null) {
							trackIndex = newPlaylist.indexOfItem(currentItem);

							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}

				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so repeated mode taps replace its text instead of queuing
			// several toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	// Used to display message on context menu when setting ringtone,
	// notification, or alarm
	private String getMediaTypeName(int type) {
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
			// Only the three RingtoneManager types are accepted. Any other type throws, including
			// from setRingtone's toast messages.
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	private void setTotalTime(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * An empty playlist shell is built with the fixed id, the current modes and this class as
	 * owner, and stored in the manager's static slot. The manager fills it from the four resource
	 * arrays, saves it, and broadcasts PLAYLIST_EXPANDED. The spinner shown here stays until that
	 * broadcast, or an ERROR_EXPANDING status, arrives.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CyleRia.SaberRubai.Audio146384.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio146384_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistBuilder(this)
				.setId("Audio146384/playlist_610270_499528_146384")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();

		if (newPlaylist != null) {
			Audio146384_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio146384_track_files);

			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio146384_track_titles);

			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio146384_track_descriptions);

			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio146384_track_types);

			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
					"Audio146384_playlist.json");

			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();

			// When the shell cannot be built, the list is refreshed with whatever playlist is
			// already present.
			updateListAdapter(getListView());
		}
	}

	final void setTrackTitle(String text) {
		// statusText is stored even when the view is missing. The receivers compare it against the
		// no-track text, and onSaveInstanceState saves it.
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode currentRepeatMode = null;
		SharedPreferences prefs = this.getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			// A stored value, or the default OFF, always comes from preferences when they exist,
			// so the fallback below runs only when prefs is null. valueOf throws if the stored
			// name is not a RepeatMode constant.
			String name = prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name());

			currentRepeatMode = RepeatMode.valueOf(name);
		}

		// If prefs didn't find it, try to get from playlist or audio service
		if (currentRepeatMode == null) {
			if (playlist != null) {
				currentRepeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				currentRepeatMode = audioService.getRepeatMode();
			} else {
				currentRepeatMode = RepeatMode.OFF;
			}
		}

		return currentRepeatMode;
	}

	final PlayOrder getPlaylistMode() {
		PlayOrder currentPlaylistMode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			// The same rule as getRepeatMode: preferences win, and SEQUENTIAL is the default. The
			// playlist and service are only consulted when prefs is null.
			String name = prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name());

			currentPlaylistMode = PlayOrder.valueOf(name);
		}

		// If prefs didn't find it, try to get from playlist or audio service
		if (currentPlaylistMode == null) {
			if (playlist != null) {
				currentPlaylistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				currentPlaylistMode = audioService.getPlayOrder();
			} else {
				currentPlaylistMode = PlayOrder.SEQUENTIAL;
			}
		}

		return currentPlaylistMode;
	}

	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();

		View view = getListView().getChildAt(0);
		// A row partly scrolled off the top has a negative top, so the restore lands at the same
		// pixel offset. An empty list stores 0.
		int top = view == null ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt(SELECTED_LIST_INDEX_KEY, index);
				editor.putInt(SELECTED_LIST_TOP_KEY, top);
				if (playlist != null) {
					editor.putString("playerState",
							playlist.getPlaybackState().name());

					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// True only when the service is bound and holds a playlist that matches this activity's
		// playlist.
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		boolean hasTelephony = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		if (tm != null) {
			// PHONE_TYPE_NONE means no phone radio. A missing TelephonyManager is treated as
			// having telephony.
			hasTelephony = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}

		return hasTelephony;
	}

	// Build a share Intent describing what is currently playing.
	private Intent createShareIntent() {
		String text = "";

		// Priority order: the service's now-playing text (ignored when it is the no-track text)
		// plus the URI when the item asks for it; then the activity playlist's current item; then
		// the app name.
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();

			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackTitle);
			}

			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (currentItem.shouldShareUri()) {
					if (text.length() > 0) {
						text += " ";
					}

					text += currentItem.getUri();
				}
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				text = buildNowPlayingText(playlist.getCurrentItem());
			}
		}

		if (text.length() == 0) {
			String appName = ActivityUtils.getAppName(Audio146384.this, lastPosition);
			text = getString(R.string.listening_to, appName);
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		return sendIntent;
	}

	private void showProgress() {
		// If the menu has not been created yet, the request is recorded, and onCreateOptionsMenu
		// shows the spinner once the refresh item exists.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);

			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	// Stops blinking the current time and shows it again.
	void stopBlinking() {
		if (listRefresher != null && timeCurrentView != null) {
			listRefresher.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressPending = false;
	}

	final void refreshSeekBar() {
		// The seek bar is looked up on every call because onStop clears the cached reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			// The bar is enabled only when the service is playing this screen's playlist.
			// Otherwise it is disabled and left as it is.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int seekPosition = audioService.getPosition();
					// A position of -1 means unknown and is shown as 0:00. A duration of -1 is
					// handled the same way for the total time.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						String time = TimeFormatter.format(seekPosition);
						setCurrentTime(time);
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();

					if (duration != -1) {
						String text = TimeFormatter.format(duration);
						setTotalTime(text);
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// Progress polling is scheduled one second out, and only while audio is
						// actually playing.
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is installed on every refresh and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent(
				"com.CyleRia.SaberRubai.Audio146384.PlaylistManager.action.SAVE",
				null, this, Audio146384_PlaylistManager.class);

		intent.putExtra(
				"com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
				"Audio146384_playlist.json");

		// The manager reads the static current playlist, so it must be set before the save request
		// is sent.
		Audio146384_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Starts blinking the current time.
	void startBlinking() {
		if (listRefresher != null) {
			listRefresher.start();
		}
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// AdManager gets its save hook before super, because super may finish the activity.
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					// Play pushes this playlist to the service and resends its current index, or 0
					// when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());

					intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);

					intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());

					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());

					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service holds this playlist, previous and next go to the service.
				// Otherwise only the local current index moves and the rows redraw; no playback
				// starts.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass());

					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getNextAction(), null, this,
							audioService.getClass());

					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();

				// Each tap cycles the repeat mode: OFF, then ONE_TRACK, then ALL_TRACKS, then back
				// to OFF.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));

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
		// The item id is the list row set by onCreateContextMenu. -1 marks items that do not come
		// from this menu, and those go to super.
		int itemId = item.getItemId();

		if (itemId != -1) {
			int menuId = item.getGroupId();
			int listItemIndex = listOffset + itemId;
			Intent intent = null;

			switch (menuId) {
			case RINGTONE_GROUP_ID:
				if (ringtoneEnabled) {
					setRingtone(listItemIndex, RingtoneManager.TYPE_RINGTONE);
				}

				break;

			case NOTIFICATION_GROUP_ID:
				if (notificationEnabled) {
					setRingtone(listItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;

			case ALARM_GROUP_ID:
				if (alarmEnabled) {
					setRingtone(listItemIndex, RingtoneManager.TYPE_ALARM);
				}

				break;

			case SHARE_GROUP_ID:
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(listItemIndex);

						if (selectedItem != null) {
							String text = buildNowPlayingText(selectedItem);
							if (text.length() == 0) {
								String appName = ActivityUtils.getAppName(Audio146384.this,
										lastPosition);

								text = getString(R.string.listening_to, appName);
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

			case TRACK_INFO_GROUP_ID:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(listItemIndex);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						// The item is stored before showDialog, because onPrepareDialog for the
						// progress dialog starts the fetch from pendingItem.
						pendingItem = selectedItem;
						showDialog(DIALOG_GETTING_TRACK_INFO_ID);
					}
				}

				break;

			// Cache-play and cache-load differ only in the auto-play flag. Without a bound cache
			// service, a DOWNLOAD intent starts it instead. Live streams and non-downloadable
			// items are skipped without a message.
			case CACHE_PLAY_GROUP_ID:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(listItemIndex);
					if (selectedItem != null
							&& selectedItem.isDownloadable()
							&& !(selectedItem.getTrackType()
									.isLiveStream())) {
						if (cacheService != null) {
							cacheService.download(
									selectedItem.getUri(), false,
									true);
						} else {
							Intent cacheIntent = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);

							cacheIntent.putExtra(
									"com.CyleRia.SaberRubai.extra.FROM_URI",
									selectedItem.getUri());

							cacheIntent
									.putExtra(
											"com.CyleRia.SaberRubai.extra.AUTOPLAY",
											true);

							startService(cacheIntent);
						}
					}
				}

				break;

			case CACHE_LOAD_GROUP_ID:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(listItemIndex);
					if (selectedItem != null
							&& selectedItem.isDownloadable()
							&& !(selectedItem.getTrackType()
									.isLiveStream())) {
						if (cacheService != null) {
							cacheService.download(
									selectedItem.getUri(), false,
									false);
						} else {
							Intent cacheIntent = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);

							cacheIntent.putExtra(
									"com.CyleRia.SaberRubai.extra.FROM_URI",
									selectedItem.getUri());

							cacheIntent
									.putExtra(
											"com.CyleRia.SaberRubai.extra.AUTOPLAY",
											false);

							startService(cacheIntent);
						}
					}
				}

				break;

			case CLEAR_CACHE_GROUP_ID: {
				// This only works while the cache service is bound. DELETE_CACHE_GROUP_ID falls
				// back to an intent when it is not.
				if (playlist != null && cacheService != null) {
					AudioItem selectedItem = playlist.getItem(listItemIndex);
					if (selectedItem != null) {
						cacheService.deleteFile(selectedItem.getUri());
					}
				}
			}

				break;

			case PLAY_GROUP_ID:
				playTrack(listItemIndex);
				break;

			case START_GROUP_ID:
				playTrack(listItemIndex);
				break;

			case PAUSE_GROUP_ID:
				// Pause and stop act only on the row that is the current track of the playlist the
				// service is playing.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(listItemIndex)) {
					audioService.refresh();
					audioService.setAutoPlay(false);

					Intent localIntent = new Intent(
							audioService.getPauseAction(),
							null, this, audioService.getClass());

					startService(localIntent);
				}
				break;

			case STOP_GROUP_ID:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(listItemIndex)) {
					audioService.refresh();
					audioService.setAutoPlay(false);

					Intent localIntent = new Intent(
							audioService.getStopAction(),
							null, this, audioService.getClass());

					startService(localIntent);
				}

				break;

			case RESTART_GROUP_ID:
				if (audioService != null && playlist != null) {
					boolean updateList;

					// On the playing track, restart seeks to 0 and resets the saved cache
					// progress. On any other row, only the saved progress is reset, and only when
					// the cache service is bound. Rows redraw afterwards so the progress display
					// updates.
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listItemIndex)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(listItemIndex), 0);
						}

						updateList = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(listItemIndex), 0);
						updateList = true;
					} else {
						updateList = false;
					}

					if (updateList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;

			case DELETE_CACHE_GROUP_ID:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(listItemIndex);
					if (selectedItem != null) {
						if (cacheService != null) {

							cacheService.deleteFile(selectedItem.getUri());
						} else {
							Intent cacheIntent = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);

							cacheIntent.putExtra(
									"com.CyleRia.SaberRubai.extra.FROM_URI",
									selectedItem.getUri());

							startService(cacheIntent);
						}
					}
				}

				break;

			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	// Build the interface for the activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub musicControlStub = (ViewStub) findViewById(R.id.music_controls);

		if (musicControlStub != null) {
			musicControlStub.setLayoutResource(R.layout.music_controls);
			// With -1 as the inflated id, the inflated controls keep the id from their own layout.
			musicControlStub.setInflatedId(-1);
			View musicControlInflated = musicControlStub.inflate();

			if (musicControlInflated == null) {
				musicControlStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) musicControlInflated
						.findViewById(R.id.track_title);

				if (trackTitleView != null) {
					try {
						// A parse failure is ignored, and the title keeps the layout's default
						// color.
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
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

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);

		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}

		View repeatBox = findViewById(R.id.indicator_repeat_box);

		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (lastPosition == -1) {
			lastPosition = ActivityUtils.getThemeId(this);
		}

		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			boolean displayHomeAsUp = sHelper.shouldUseHomeAsUp(this, "list");
			ActivityUtils.setupActionBar(ab, false, displayHomeAsUp);
			ActivityUtils.applyTheme(this, ab, lastPosition);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146384_background_image);
		}

		// These keys must match the ones written in onSaveInstanceState. Restoring the pending
		// item and the dialog flag here makes the playlist request below use a max age of 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");

			lastBadHtml = savedInstanceState
					.getString("LastBad7Html");

			pendingItem = savedInstanceState
					.getParcelable("GettingTrackInfo");

			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");

			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");

			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");

			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");

			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");

			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");

		}

		// Only a fresh start, with no saved state, may auto-start playback in updateListAdapter.
		firstLoad = savedInstanceState == null;

		// Load or build the playlist, then fill the list.
		if (!(Audio146384_PlaylistManager.isLoadingOrExpanding(this))) {
			// If the manager is already busy, for example after a rotation, no new request is
			// made. The playlist stays null until the manager's broadcast arrives.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio146384_track_types, R.array.Audio146384_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = DateUtils.DAY_IN_MILLIS;

				if (showingTrackInfo) {
					maxAge = 0;
				} else if (pendingItem != null) {
					maxAge = 0;
				}

				requestPlaylistLoad(maxAge);
			} else {
				// Non-expandable tracks are built synchronously from the resource arrays, and the
				// list is filled at once.
				playlist = new PlaylistBuilder(this)
						.setId("Audio146384/playlist_610270_499528_146384")
						.setTrackResources(this, R.array.Audio146384_track_files,
								R.array.Audio146384_track_titles,
								R.array.Audio146384_track_descriptions,
								R.array.Audio146384_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();

				updateListAdapter(listView);
			}
		} else {
			// Playlist is loading or being expanded. With the information that
			// the playlist can expand, we can provide feedback to the user
			// that something is happening.
			if (savedInstanceState == null) {
				// The expandable flag is computed only on a fresh start; otherwise it came from
				// saved state.
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio146384_track_types, R.array.Audio146384_track_files);

				needRefreshAction = playlistExpandable;
			}

			if (Audio146384_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		AdManager.onActivityCreated(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();

		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu item id is the raw list position, not the playlist index, so
		// onContextItemSelected adds listOffset back.
		int index = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				menu.add(TRACK_INFO_GROUP_ID, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is offered only when ringtones are enabled and the device has
			// telephony, matching the check in setRingtone.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(RINGTONE_GROUP_ID, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(NOTIFICATION_GROUP_ID, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(ALARM_GROUP_ID, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(SHARE_GROUP_ID, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		if (id == DIALOG_GETTING_TRACK_INFO_ID) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog is handled by SecondaryCancelTaskListener.
			progressDialog
					.setOnCancelListener(new SecondaryCancelTaskListener(this));
		} else if (id == DIALOG_TRACK_INFO_ID) {
			// The inflated view is kept because onPrepareDialog fills it and onSaveInstanceState
			// reads its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
					null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new SecondaryDismissOnClick(this))
					.setOnCancelListener(new SecondaryDismissOnCancel(this))
					.create();
		} else if (id == DIALOG_ABOUT_ID) {
			dialog = AboutDialogHelper.createAboutDialog(this);
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				// The share intent is built when the menu is created, so it reflects what was
				// playing at that moment.
				ShareActionProvider sp = (ShareActionProvider) menuItem
						.getActionProvider();

				if (sp != null) {
					sp.a("share_history.xml");
					Intent shareIntent = createShareIntent();
					sp.a(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists. A progress request that came
		// earlier is replayed now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showProgress();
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

		AudioService service = audioService;

		// The running fetch is cancelled so its callback does not reach a destroyed activity. The
		// background drawable is dropped together with the view reference.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		pendingItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int mPosition = listOffset + position;

		if (mPosition >= 0) {
			playTrack(mPosition);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
		} break;

		case R.id.refresh:
			// The scroll position is saved first so it can be restored after the expanded playlist
			// refills the list.
			saveListPosition();
			expandPlaylist();
			break;

		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			break;

			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				// The mode is applied, but the result reports unhandled, so ActivityUtils and
				// super also see the item.
				handled = false;
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				handled = false;
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					handled = false;
				}

				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					handled = false;
				}

				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					handled = false;
				}

				break;

			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService audioService2 = audioService;
				}
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();

				break;

			default:
				handled = false;
				break;
		}

		if (!handled) {
			// Anything not handled here goes first to ActivityUtils and then to super.
			handled = ActivityUtils.handleOptionsItem(this, item);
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
		// The list position is saved on every pause so it survives the process being killed.
		saveListPosition();
		retainingConfig = false;

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO_ID) {
			// Each section, artist, album, year, Shoutcast and description, shows its heading,
			// divider and text only when its text is non-empty; otherwise all three are hidden. A
			// missing title shows the track_has_no_title string instead.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView
						.findViewById(R.id.title_text);

				String str;

				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						str = trackInfoTitle;
						titleView.setText(str);
					} else {
						str = getString(R.string.track_has_no_title);
						titleView.setText(str);
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				TextView itemView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (itemView != null) {
						itemView.setText(trackInfoArtist);
						itemView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (itemView != null) {
						itemView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);

				lineView = trackInfoView.findViewById(R.id.album_line);
				itemView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (itemView != null) {
						itemView.setText(trackInfoAlbum);
						itemView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (itemView != null) {
						itemView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);

				lineView = trackInfoView.findViewById(R.id.year_line);
				itemView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (itemView != null) {
						itemView.setText(trackInfoYear);
						itemView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (itemView != null) {
						itemView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);

				lineView = trackInfoView.findViewById(R.id.shoutcast_line);

				itemView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (itemView != null) {
						itemView.setText(trackInfoShoutcast);
						itemView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (itemView != null) {
						itemView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);

				lineView = trackInfoView.findViewById(R.id.description_line);

				itemView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (itemView != null) {
						itemView.setText(trackInfoDescription);
						itemView.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);

						if (scroller != null) {
							// Posted so the saved scroll position is applied after the dialog has
							// laid out the description.
							scroller.post(new SecondaryScrollRunnable(this, scroller));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (itemView != null) {
						itemView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
			AudioItem item = pendingItem;

			if (item != null) {
				// Live streams fetch stream metadata from the URI, unless that URI failed last
				// time, in which case the dialog opens at once with empty metadata.
				if (item.getTrackType().isLiveStream()) {
					String html = item.getUri();

					if (isNewMetadata(html)) {
						pendingItem = item;
						SecondaryItemLoadListener listener = new SecondaryItemLoadListener(
								this, item);

						MetadataFetchTask task = new MetadataFetchTask(
								listener);

						metadataTask = task;
						task.execute(new String[]{html});
					} else {
						showTrackInfo(item, ShoutcastMetadata.empty());
					}
				} else {
					pendingItem = item;
					SecondaryTrackInfoCallback callback = new SecondaryTrackInfoCallback(this, item);

					// Assets are opened under the playlist folder, for example folder "audio" and
					// URI "t1.mp3" open "audio/t1.mp3". Other tracks are fetched with an HtmlTask
					// on the URI.
					if (item.isAsset()) {
						AssetFetchTask assetTask = new AssetFetchTask(callback);
						metadataTask = assetTask;

						try {
							String path = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;

							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}

							AssetFileDescriptor fd = getAssets().openFd(path);
							assetTask.execute(new AssetFileDescriptor[]{fd});
						} catch (IOException ioe) {
							ioe.printStackTrace();
							// If the asset will not open, the fetch state is cleared and
							// SecondaryFallbackRunnable is posted for the item.
							metadataTask = null;
							pendingItem = null;

							if (uiHandler != null) {
								uiHandler.post(new SecondaryFallbackRunnable(this, item));
							}
						}
					} else {
						HtmlTask htmlTask = new HtmlTask(callback);
						metadataTask = htmlTask;
						htmlTask.execute(new String[]{item.getUri()});
					}
				}
			} else if (uiHandler != null) {
				// With no pending item, for example after recreation without one,
				// SecondaryErrorRunnable is posted.
				uiHandler.post(new SecondaryErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);

		if (item != null) {
			SubMenu subMenu = item.getSubMenu();

			if (subMenu != null) {
				// The checked entries are taken from preferences each time the menu is prepared.
				// repeat_mode_off is used for any unknown mode.
				PlayOrder playMode = getPlaylistMode();

				MenuItem selectedItem;

				if (playMode == PlayOrder.SEQUENTIAL) {
					selectedItem = subMenu.findItem(R.id.shuffle_mode_off);
				} else {
					selectedItem = subMenu.findItem(R.id.shuffle_mode_on);
				}

				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();

			if (subMenu != null) {
				int itemID = R.id.repeat_mode_off;

				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode) {
				case OFF:
					itemID = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					itemID = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					itemID = R.id.repeat_mode_all;
					break;

				default:
					break;
				}

				MenuItem selectedItem = subMenu.findItem(itemID);

				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.isAdsEnabled();

			// For expandable playlists, the manager's saved status is read again. EXPANDED expands
			// again, SAVED reloads with a one-day max age, and any other status does nothing.
			PlaylistStatus playlistStatus = Audio146384_PlaylistManager
					.readStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The state is held until onResume, when the list has its adapter.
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	// Save track info
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// The keys written here must match the ones onCreate and onRestoreInstanceState read.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);

		if (pendingItem != null) {
			state.putParcelable("GettingTrackInfo", pendingItem);
		}

		state.putString("LastBad7Html", lastBadHtml);

		state.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is read only while the dialog is showing. Otherwise the last
		// known value is not saved.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);

			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);

		state.putString("TrackInfoShoutcast",
				trackInfoShoutcast);

		state.putString("TrackInfoDescription",
				trackInfoDescription);

		state.putBoolean("StartProgressWhenActionReady",
				progressPending);

		state.putBoolean("NeedRefreshAction",
				needRefreshAction);

		state.putBoolean("PlaylistIsExpandable",
				playlistExpandable);

		state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), lastPosition);
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the audio service if not already bound.
		if (!serviceStarted && !bindPending) {
			bindPending = true;
			Intent serviceIntent = new Intent("com.CyleRia.SaberRubai.audio.action.START",
					null, this, AudioService.class);

			serviceIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);

			bindService(serviceIntent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Register to receive status updates from the audio service.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");

			filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio146384$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Register to receive notification from the ringtone-setting service.
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");

			filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio146384$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		// Register to receive notification from the playlist manager.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.Audio146384.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("com.CyleRia.SaberRubai.Audio146384.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146384.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146384.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146384.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio146384$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// The seek bar is refreshed last, so it shows the service state even when the service was
		// already bound.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// The playlist is saved only when the manager is not already saving or expanding, so
			// two writes do not overlap.
			if (!(Audio146384_PlaylistManager.isSavingOrExpanding(this))) {
				savePlaylist();
			}
		}

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		// The service is unbound only when the connection has reported started. A bind still
		// pending stays pending.
		if (serviceStarted) {
			unbindService(audioConnection);
			serviceStarted = false;
			bindPending = false;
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

		// Cached views are dropped so that the next refreshSeekBar and setTrackTitle look them up
		// again.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
