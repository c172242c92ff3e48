/*
 * A list screen for a fixed set of audio tracks: it builds or loads a playlist, shows it in a list
 * and drives playback by starting and binding an AudioService. Loading, expanding and saving the
 * playlist run in Audio146383_PlaylistManager, which is started with intents and answers with
 * broadcasts; the list itself passes between them through the manager's static current playlist.
 * Shuffle and repeat settings are kept in a SharedPreferences file and pushed to both the
 * activity's playlist and the service's. The service binding and all three receivers are set up in
 * onStart and released in onStop, so broadcasts reach the screen only while it is started. Track
 * info runs as a progress dialog, a background fetch, then an info dialog.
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

public class Audio146383 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Id given to every playlist this activity builds, in onCreate and in expandPlaylist.
	 */
	private static final String PLAYLIST_KEY = "Audio146383/playlist_610270_499528_146383";
	private static boolean enabled = true;
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

	static boolean getSavedMode() {
		return enabled;
	}
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChanging;
	/**
	 * True only on a fresh creation; refreshList uses it to autoplay the first track once and then
	 * clears it.
	 */
	boolean firstLoad;
	/**
	 * Added to list positions to turn them into playlist indices, in clicks and context menus.
	 */
	private int listOffset;
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	private ImageButton pauseButton;
	private ImageButton playButton;
	/**
	 * Stays -1 until onCreate reads the display rotation.
	 */
	private int rotation = -1;
	private ImageView backgroundImage;
	private Toast toast = null;
	/**
	 * Saved in instance state; when true onPrepareDialog fills the info dialog and
	 * onSaveInstanceState records its scroll offset.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Set when progress is requested before the refresh menu item exists; onCreateOptionsMenu
	 * shows the progress once the item has been created.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track resources need the playlist manager to expand them; then the list comes
	 * from the manager rather than being built locally.
	 */
	private boolean playlistExpandable;
	/**
	 * Mirror of the title line kept by setTrackTitle, so the text survives a restart through
	 * instance state.
	 */
	String statusText;
	/**
	 * Item whose info is being fetched; saved in instance state so a recreated activity starts the
	 * fetch again.
	 */
	AudioItem pendingTrackInfoItem;
	MetadataTask metadataTask;
	/**
	 * Last URL whose live-stream metadata was fetched; hasNewHtml compares against it to skip a
	 * second fetch of the same stream.
	 */
	volatile String lastHtml;
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it once.
	 */
	int themeId = -1;
	private Audio146383$AudioServiceReceiver audioReceiver;
	private Audio146383$SetRingtoneReceiver setRingtoneReceiver;
	Playlist playlist;
	private Audio146383$PlaylistManagerReceiver playlistReceiver;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * serviceBound is cleared in onStop; bindRequested stops onStart from calling bindService
	 * again while an earlier bind is still pending.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	SeekBar seekBar;
	AudioService audioService;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	AudioCache audioCache;
	private CacheRefreshTask cacheRefreshTask;

	private boolean canSetRingtone = true;
	private boolean canSetNotificationSound = true;
	private boolean canSetAlarmSound = true;
	private boolean canShare = true;
	private boolean showShareAction = true;
	boolean autoPlayEnabled = false;
	/**
	 * Created with the activity, so runnables posted from the fetch callbacks run on the thread
	 * that created it.
	 */
	private final Handler mainHandler = new Handler();

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			// The playlist is handed to the service first so that TRACK_INDEX refers to this list;
			// without a playlist index 0 is sent.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent i = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());

					int index;
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					} else {
						index = 0;
					}

					i.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", index);
					i.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);

					startService(i);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.prev) {
				// When the service plays this list the service moves; otherwise only the local
				// cursor moves and the rows are redrawn, with no sound.
				if (isPlayingHere()) {
					Intent i = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(i);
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
				if (isPlayingHere()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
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
				// Shuffle toggles between the two orders, and the new state is shown in a toast.
				PlayOrder playOrder = getPlaylistMode();
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF on each press.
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

	/**
	 * Keeps exactly one of play and pause visible; pause shows only when the caller reports
	 * activity and the service is on this playlist. Buttons are looked up lazily and cached.
	 */
	void updatePlayPauseButtons(final boolean bActive) {
		boolean bPlaying = bActive && isPlayingHere();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (bPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (bPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	boolean hasNewHtml(final String strUrl) {
		// A null URL gives false, so no fetch is started; for example, with lastHtml equal to the
		// same stream URL the result is false and the cached metadata path is taken.
		return strUrl != null && !strUrl.equals(lastHtml);
	}

	// Whether the given URL has already been downloaded to the audio cache
	boolean isCached(final String url) {
		// False when the cache service is not bound or the URL is empty; otherwise the file path
		// comes from the cache service and is checked on disk.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getLocalPath(url)).exists();
	}

	void applyTrackInfo(final AudioItem item,
			final ShoutcastMetadata aoMeta) {
		// The task and pending item are cleared before posting, so onSaveInstanceState no longer
		// saves the item and a recreation will not fetch it again.
		metadataTask = null;
		pendingTrackInfoItem = null;

		if (mainHandler != null)
			mainHandler.post(new ShowLoadedTrackRunnable(this, item, aoMeta));
	}

	/**
	 * Fills the fields that onPrepareDialog shows for dialog 2. Metadata is compared by reference
	 * with ShoutcastMetadata.empty(), so only that shared instance counts as no metadata.
	 */
	void showTrackInfo(final AudioItem item, final ShoutcastMetadata metadata) {
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With a song title the dialog title becomes the item title, two line breaks, then the
			// song, for example "Station", blank line, "Song".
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
		// Artist, album and year are always blanked here, so onPrepareDialog hides those three
		// rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Any value other than ONE_TRACK or ALL_TRACKS shows the repeat-off icon.
	 */
	private void updateRepeatIndicator(final RepeatMode repeatMode) {
		ImageView button = (ImageView) findViewById(R.id.indicator_repeat);
		if (button != null) {
			switch (repeatMode) {
			case OFF:
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * The mode goes to the service, to the activity's playlist, to the icon and to the preferences
	 * file, which getRepeatMode reads back as its main source. commit writes synchronously before
	 * the toast is shown.
	 */
	private void setRepeatMode(final RepeatMode repeatMode,
			final String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences settings = getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity", 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView button = (ImageView) findViewById(R.id.indicator_shuffle);
		if (button != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Sets the order on the activity's playlist and, when shuffling, reshuffles it. The service's
	 * own list is reshuffled only when it does not already have the same order as the activity's
	 * list; with no activity list it is reshuffled every time shuffle is chosen.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String toastText) {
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
					&& (playlist != null ? !servicePlaylist
							.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(playOrder);

		SharedPreferences settings = getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity", 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * One Toast instance is reused, so quick repeated toggles replace its text instead of queueing
	 * new toasts.
	 */
	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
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

	/**
	 * Item ids are list positions set by onCreateContextMenu, and listOffset turns them into
	 * playlist indices; the group id picks the action. onCreateContextMenu adds groups 1 to 4 and
	 * 6.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		// An id of -1 goes straight to the superclass.
		if (itemId != -1) {
			int position = itemId + listOffset;
			switch (item.getGroupId()) {
			case 1: // set as ringtone
				if (canSetRingtone) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				// The item counts as handled even when the matching permission flag is off, so it
				// is not passed to the superclass.
				handled = true;
				break;
			case 2: // set as notification sound
				if (canSetNotificationSound) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3: // set as alarm sound
				if (canSetAlarmSound) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4: // share track
				if (canShare) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String nowPlayingText = buildNowPlayingText(audioItem);
							// An empty share text falls back to the listening-to string built
							// around the app name.
							if (nowPlayingText.length() == 0) {
								nowPlayingText = getString(
										R.string.listening_to,
										ActivityUtils.getAppName(this,
												themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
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
				handled = true;
				break;
			// Only downloadable tracks that are not live streams are cached. A bound cache service
			// gets the request directly; otherwise the cache service is started with the URI and
			// the AUTOPLAY flag. Groups 11 and 12 differ only in that flag and in the last
			// argument of download.
			case 11: // cache now and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false,
									true);
						} else {
							Intent i = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							i.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
							i.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
							startService(i);
						}
					}
				}
				handled = true;
				break;
			case 12: // cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false,
									false);
						} else {
							Intent i = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							i.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
							i.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
							startService(i);
						}
					}
				}
				handled = true;
				break;
			case 13: // cancel download
				// Cancelling needs a bound cache service; unlike caching and deleting, there is no
				// intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;
			case 19: // delete cached file
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteFile(audioItem.getUri());
						} else {
							Intent i = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							i.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
							startService(i);
						}
					}
				}
				handled = true;
				break;
			case 6: // track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// showDialog(3) opens the progress dialog, and onPrepareDialog for id 3
						// starts the fetch from this pending item.
						pendingTrackInfoItem = audioItem;

						showDialog(3);
					}
				}
				handled = true;
				break;
			case 16: // pause
				// Pause and stop act only when the service holds this playlist and the chosen row
				// is its current track.
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent i = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(i);
					}
				}
				handled = true;
				break;
			case 17: // stop
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent i = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(i);
					}
				}
				handled = true;
				break;
			case 18: // back to beginning
				// For the current track the service seeks to 0 and the cached progress is reset.
				// For any other row only the cached progress is reset, and only with a bound cache
				// service. The rows are redrawn only when something changed.
				if (audioService != null && playlist != null) {
					boolean bChanged = false;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService
									.setProgress(playlist.getUri(position), 0);
						}
						bChanged = true;
					} else if (audioCacheService != null) {
						audioCacheService
								.setProgress(playlist.getUri(position), 0);
						bChanged = true;
					}

					if (bChanged) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 14: // play
				playTrack(position);
				handled = true;
				break;
			case 15: // play next
				// Play next starts the chosen track at once, the same as play.
				playTrack(position);
				handled = true;
				break;
			default:
				break;
			}
		}

		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; passing -1, View.NO_ID, lets the inflated
		// root keep its own id. If inflation yields nothing the stub is hidden.
		ViewStub stubControls = (ViewStub) findViewById(R.id.music_controls);
		if (stubControls != null) {
			stubControls.setLayoutResource(R.layout.music_controls);
			stubControls.setInflatedId(-1);
			View controls = stubControls.inflate();
			if (controls == null) {
				stubControls.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controls
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A colour string that does not parse throws IllegalArgumentException,
						// which is ignored and leaves the layout's colour.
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

		ImageButton rewButton = (ImageButton) findViewById(R.id.prev);
		if (rewButton != null) {
			rewButton.setOnClickListener(this);
		}

		ImageButton fwdButton = (ImageButton) findViewById(R.id.next);
		if (fwdButton != null) {
			fwdButton.setOnClickListener(this);
		}

		View indicatorShuffle = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffle != null) {
			indicatorShuffle.setOnClickListener(this);
		}

		View indicatorRepeat = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeat != null) {
			indicatorRepeat.setOnClickListener(this);
		}

		// The theme is resolved once, and later code reuses themeId.
		if (themeId == -1) {
			themeId = ActivityUtils.getThemeId(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActivityUtils.setupActionBar(ab, false,
					homeAsUpPolicy.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, ab, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio146383_background_image);
		}

		boolean bStartFetch = false;

		// State restored after a recreation. bStartFetch becomes true when a fetch was pending or
		// the info dialog was open, and it later stops the network age check.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;

			pendingTrackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				bStartFetch = true;
			} else {
				bStartFetch = showingTrackInfo;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// The saved title is put back at once, before the service connects.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh start may autoplay, so rotating the screen does not restart the first
		// track.
		firstLoad = savedInstanceState == null;

		// While the manager is still loading or expanding, its broadcast will supply the list. On
		// a fresh start the expandable flags are recomputed; the progress indicator is shown only
		// while expanding.
		if (Audio146383_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio146383_track_types,
						R.array.Audio146383_track_files);

				needRefreshAction = playlistExpandable;
			}

			if (Audio146383_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio146383_track_types,
					R.array.Audio146383_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// bCheckNetwork is false while a track-info dialog or fetch is being restored, and
				// then 0 is passed as the maximum age instead of a day.
				boolean bCheckNetwork = ((!showingTrackInfo && !bStartFetch));

				// Reload from the network when the saved playlist is older than a day
				loadPlaylist(bCheckNetwork ? 86400000L : 0L);
			} else {
				// A list that needs no expansion is built at once from the resource arrays with
				// the stored modes and shown without a round trip to the manager.
				playlist = new PlaylistBuilder(this)
						.setId(PLAYLIST_KEY)
						.setTrackResources(this, R.array.Audio146383_track_files,
								R.array.Audio146383_track_titles,
								R.array.Audio146383_track_descriptions,
								R.array.Audio146383_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();

				refreshList(listView);
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		AdManager.onActivityCreated(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * The preferences file is the main source, and a missing key gives SEQUENTIAL, so the playlist
	 * and service fallbacks run only when the preferences object is null. A stored name that is
	 * not a PlayOrder makes valueOf throw. Example: a stored "SHUFFLE" returns SHUFFLE.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences settings = getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity", 0);
		if (settings != null) {
			playOrder = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					playOrder = audioService.getPlayOrder();
				} else {
					playOrder = PlayOrder.SEQUENTIAL;
				}
			}
		}

		return playOrder;
	}

	/**
	 * Works like getPlaylistMode, with OFF as the default for a missing key.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity", 0);
		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}

		return repeatMode;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Menu item ids carry the raw list position; onContextItemSelected adds listOffset back.
		AdapterView.AdapterContextMenuInfo adInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = adInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			// The track-info entry is offered only when the row has an item; ringtone is offered
			// only on devices with a phone radio.
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, adInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (canSetRingtone && hasPhoneService()) {
				menu.add(1, adInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (canSetNotificationSound) {
				menu.add(2, adInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (canSetAlarmSound) {
				menu.add(3, adInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (canShare) {
				menu.add(4, adInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Ids: 0 about, 2 track info, 3 progress while the info is fetched. The info view is kept
		// in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its children.
		switch (id) {
		case 0: // about
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case 2: // track info
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new PrimaryDismissOnClick(this))
					.setOnCancelListener(new PrimaryDismissOnCancel(this))
					.create();
			break;
		case 3: // getting track info
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new PrimaryCancelTaskListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.a("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareProvider.a(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated after the audio menu, so its items follow the audio ones.
		menuInflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists, and a progress request that came
		// before the menu existed is honoured now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressWhenReady) {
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

		AudioService audioServiceTemp = audioService;

		// The running fetch is cancelled with interruption, and the pending item is dropped so
		// nothing reopens the info flow.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingTrackInfoItem = null;

		audioService = null;

		// Drawables are cleared from the background view so its image is no longer held by the
		// view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		int _pos = pos + listOffset;

		// A negative playlist index is not played, though the superclass is still told about the
		// click.
		if (_pos >= 0) {
			playTrack(_pos);
		}

		super.onListItemClick(l, v, pos, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent i = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(i);
			}
			handled = true;
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists.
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
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			// Shuffle items stay unhandled after the change, so they also reach
			// ActivityUtils.handleOptionsItem and the superclass.
			handled = false;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			handled = false;
			break;
		case R.id.refresh:
			// The scroll position is saved first so refreshList can restore it once the expanded
			// list arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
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

		if (!handled) {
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
		// The scroll position and playback cursor are written on each pause, so refreshList finds
		// them on the next load.
		saveListPosition();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each of the artist, album, year, shoutcast and description sections shows its heading,
		// divider and text only when its string is non-empty; otherwise all three are hidden.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleText != null) {
						// An empty or null title shows the no-title string instead.
						if (trackInfoTitle != null
								&& trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}

					View heading = trackInfoView
							.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					TextView text = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackInfoArtist != null
							&& trackInfoArtist.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (text != null)
							text.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					text = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (text != null)
							text.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					text = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (text != null)
							text.setVisibility(View.GONE);
					}

					heading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (text != null)
							text.setVisibility(View.GONE);
					}

					heading = trackInfoView
							.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					text = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);
							// The scroll runnable is posted so it runs after the dialog has been
							// laid out.
							ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView
										.post(new PrimaryScrollRunnable(this,
												scrollView));
							}
						}
					} else {
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (text != null)
							text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Start a task to load the chosen track's metadata
			AudioItem item = pendingTrackInfoItem;

			if (item != null) {
				boolean bNewHtml = true;

				// Live streams skip the fetch when the URL equals lastHtml and go straight to
				// applyTrackInfo with empty metadata; other tracks always fetch.
				if (item.getTrackType().isLiveStream()) {
					if (hasNewHtml(item.getUri())) {
						bNewHtml = true;
					} else {
						bNewHtml = false;
					}
				}

				if (bNewHtml) {
					pendingTrackInfoItem = item;
					// Three sources: live streams use MetadataFetchTask on the URI, assets use
					// AssetFetchTask on a file descriptor, anything else uses HtmlTask on the URL.
					// Each task is stored in metadataTask so onDestroy can cancel it.
					if (item.getTrackType().isLiveStream()) {
						PrimaryItemLoadListener listener = new PrimaryItemLoadListener(
								this, item);

						MetadataFetchTask task = new MetadataFetchTask(listener);
						metadataTask = task;

						task.execute(item.getUri());
					} else {
						PrimaryTrackInfoCallback trackInfoCallback = new PrimaryTrackInfoCallback(
								this, item);

						if (item.isAsset()) {
							AssetFetchTask task = new AssetFetchTask(
									trackInfoCallback);
							metadataTask = task;
							try {
								String url = item.getUri();
								// Asset paths get the playlist folder as a prefix when one is set.
								String folder = playlist != null ? playlist.getFolder() : null;

								// Example: folder "audio" and URI "a.mp3" open "audio/a.mp3".
								if (folder != null && !"".equals(folder)) {
									url = folder + "/" + url;
								}

								AssetFileDescriptor afd = getAssets().openFd(
										url);

								task.execute(afd);
							} catch (IOException e) {
								e.printStackTrace();

								// When the asset cannot be opened the pending state is cleared and
								// a fallback runnable is posted instead of a task.
								metadataTask = null;
								pendingTrackInfoItem = null;

								if (mainHandler != null)
									mainHandler.post(new PrimaryFallbackRunnable(
											this, item));
							}
						} else {
							HtmlTask task = new HtmlTask(trackInfoCallback);
							metadataTask = task;
							String url = item.getUri();

							task.execute(url);
						}
					}
				} else {
					applyTrackInfo(item, ShoutcastMetadata.empty());
				}
			} else {
				// Without a pending item an error runnable is posted and no task is started.
				if (mainHandler != null)
					mainHandler.post(new PrimaryErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu items that match the stored shuffle and repeat modes each time the
		// menu is shown.
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder playOrder = getPlaylistMode();
				MenuItem subMenuItem = subMenu
						.findItem(playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (subMenuItem != null)
					subMenuItem.setChecked(true);
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int id;
				RepeatMode repeatMode = getRepeatMode();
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
				MenuItem subMenuItem = subMenu.findItem(id);
				if (subMenuItem != null)
					subMenuItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed: EXPANDED expands again, SAVED reloads with a
		// one-day maximum age, and other statuses do nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio146383_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Kept until onResume, where it is applied to the list and cleared.
		listState = bundle.getParcelable("listState");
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
		Object result;

		// Marks that the activity is being recreated for a configuration change.
		configChanging = true;
		result = super.onRetainNonConfigurationInstance();

		return (result);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// The pending item is saved only when present; onCreate uses its presence to decide
		// whether to fetch.
		if (pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo",
					pendingTrackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The info dialog's scroll offset is read only while that dialog is showing.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY",
							trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				progressWhenReady);

		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);

		savedInstanceState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// Binds once per start; the START intent also creates the service if needed.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			Intent i = new Intent("com.CyleRia.SaberRubai.audio.action.START",
					null, this, AudioService.class);
			i.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only if absent, and onStop unregisters and
		// clears it, so registrations are never doubled.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Audio146383$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio146383$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.Audio146383.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146383.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146383.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146383.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146383.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio146383$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		// Brings the seek bar up to date for a service that may already be bound.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved unless the manager is already saving or expanding, in which case
		// the manager writes the file itself.
		if (playlistExpandable && !Audio146383_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Unbinding also resets bindRequested, so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are dropped so setTrackTitle and updateSeekBar look them up again; a null
		// trackTitleView also makes updateSeekBar refresh the title.
		trackTitleView = null;
		seekBar = null;

		hideProgress();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService _service = audioService;
	}

	private ServiceConnection audioServiceConnection = new Audio146383ServiceConnection(
			this);

	private ServiceConnection cacheServiceConnection = new Audio146383CacheServiceConnection(
			this);

	// Hands this activity's playlist to the service, keeping the service's current track
	void syncServicePlaylist(Playlist list) {
		// If the service holds no playlist the list is handed over directly. If it holds the
		// activity's current list, only the playback state is copied. If it holds a different list
		// that does not match, nothing is handed over.
		if (audioService != null && list != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.isSame(playlist)) {
					if (!servicePlaylist.matches(list)) {
						return;
					}
					// The service's index is kept when its item equals the service's current item;
					// otherwise the new list is searched by item and then by URI. Example: index 3
					// with the current item found at 5 in the new list gives 5.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.areSame(servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = list.indexOfItem(item);
							if (index == -1) {
								index = list.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's own current index.
					if (list.isValidIndex(index)) {
						list.setCurrentIndex(index);
					}
				}
				list.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(list);
			audioService.refresh();
		}
	}

	final void setTrackTitle(String status) {
		// The text is stored even when the view cannot be found, so it can be restored through
		// instance state.
		statusText = status;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	final void setTimeCurrent(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	private void setTimeTotal(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * Drives the blinking of the elapsed time while paused.
	 */
	ProgressUpdater progressTracker = new ProgressUpdater(
			new BlinkRunnable146383(this));

	/**
	 * Posted by updateSeekBar one second ahead while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater146383(this);

	void stopBlinking() {
		// Stops only when the time view has been looked up, and makes it visible in case a blink
		// left it hidden.
		if (progressTracker != null && timeCurrentView != null) {
			progressTracker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (progressTracker != null) {
			progressTracker.start();
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	final void updateSeekBar() {
		// The seek bar is looked up again on every call because onStop drops it; it is enabled
		// only while the service plays this playlist.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingHere()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int seekPosition = audioService.getPosition();
					// A position or duration of -1 shows 0:00 instead of a formatted time.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeCurrent(TimeFormatter.format(seekPosition));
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

					// The next progress update is scheduled only while audio is playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(
						this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	private void setAsSound(final int position, final int ringtoneType) {
		String state = Environment.getExternalStorageState();
		// Needs mounted external storage, a valid index and a track that is not a live stream.
		// Ringtones also need a phone radio, while notification and alarm sounds do not.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem rss = null;
				if (playlist.isValidIndex(position)) {
					rss = playlist.getItem(position);
				}
				if (rss != null) {
					if (!rss.getTrackType().isLiveStream()) {
						if (hasPhoneService()
								|| ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent i = new Intent(this, SetRingtoneService.class);
							i.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", rss);
							i.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							i.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(i);
						} else {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					} else {
						String str = getString(R.string.unable_to_set_live_stream,
								getSoundTypeName(ringtoneType));
						Toast.makeText(this, str, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			String str = getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeName(ringtoneType));
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		}
	}

	private String getSoundTypeName(final int ringtoneType) {
		String type = "";
		// Throws for any type other than ringtone, notification or alarm; the shown callers pass
		// only those three.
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

	private boolean hasPhoneService() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service counts as having a phone.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	final boolean isPlayingHere() {
		// True only when both exist and the service's playlist matches the activity's, which gates
		// most playback actions on this screen.
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	private void loadPlaylist(long maxAgeMillis) {
		// The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to the
		// playlist receiver.
		Intent i = new Intent(
				"com.CyleRia.SaberRubai.Audio146383.PlaylistManager.action.LOAD",
				null, this, Audio146383_PlaylistManager.class);
		i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
				"Audio146383_playlist.json");
		i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(i);
	}

	final void expandPlaylist() {
		Intent i = new Intent(
				"com.CyleRia.SaberRubai.Audio146383.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio146383_PlaylistManager.class);

		// An empty list with this screen's id and modes is placed in the manager's static slot
		// before the manager starts; the manager fills it from the resource arrays, saves it and
		// answers with PLAYLIST_EXPANDED.
		Playlist list = new PlaylistBuilder(this).setId(PLAYLIST_KEY)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (list != null) {
			Audio146383_PlaylistManager.setCurrentPlaylist(list);

			i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio146383_track_files);

			i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio146383_track_titles);

			i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio146383_track_descriptions);

			i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio146383_track_types);

			i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
					"Audio146383_playlist.json");

			i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(i);

			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The adapter is created once and afterwards only given the new playlist. The scroll position
	 * comes from preferences. On the first load, track 0 autoplays when the service is idle, or
	 * when it is paused on another playlist. firstLoad stays set until both a playlist and a
	 * service exist.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio146383));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Scroll position comes from the activity-private preferences that saveListPosition
			// writes, which is a different file from the mode settings.
			SharedPreferences settings = getPreferences(0);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			if (firstLoad && playlist != null && audioService != null) {
				if (audioService.isIdle()
						|| (audioService.isPaused() && !playlist
								.matches(audioService.getPlaylist()))) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}

	void playTrack(final int index) {
		if (playlist != null) {
			// The cursor is set before the item lookup. getListAdapter() has to be set already,
			// since it is read without a null check.
			playlist.setCurrentIndex(index);
		}

		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);

				Intent i = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				i.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", index);
				startService(i);

				// Clearing the title view makes the next updateSeekBar refresh the title from the
				// service.
				trackTitleView = null;

				// If the service is not bound yet, the same play intent is used to bind; otherwise
				// the seek bar updates at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(i, audioServiceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	final void savePlaylist() {
		Intent i = new Intent(
				"com.CyleRia.SaberRubai.Audio146383.PlaylistManager.action.SAVE",
				null, this, Audio146383_PlaylistManager.class);
		i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
				"Audio146383_playlist.json");

		// The playlist is put in the manager's static slot before the SAVE intent, which has no
		// playlist extra of its own.
		Audio146383_PlaylistManager.setCurrentPlaylist(playlist);

		startService(i);
	}

	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// The top is the first visible row's pixel offset, for example -20 when it is scrolled 20
		// pixels up; 0 when the list has no children.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// The playback state and current index are saved only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	private String buildNowPlayingText(AudioItem audioItem) {
		String title = "";
		String trackinfo = "";
		if (audioItem != null) {
			title = audioItem.getTitle();
			// With no title the URI is used, or an empty string when there is none either.
			if (title == null || title.length() <= 0) {
				String url = audioItem.getUri();
				if (url != null && url.length() > 0) {
					trackinfo = audioItem.getUri();
				} else {
					trackinfo = "";
				}
			} else {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean bHaveAlbum = album != null && album.length() > 0;
				boolean bHaveArtist = artist != null && artist.length() > 0;
				boolean bHaveYear = year != null && year.length() > 0;
				// Album, artist and year that are present are joined in that order. Example: title
				// "Song", album "Live", artist "Band" gives "Song (Live, Band)"; only artist
				// "Band" gives "Song (Band)".
				if (bHaveAlbum || bHaveArtist || bHaveYear) {
					trackinfo = title + " (";
					if (bHaveAlbum) {
						trackinfo += album;
						if (bHaveArtist) {
							trackinfo += ", " + artist;
						}
						if (bHaveYear) {
							trackinfo += ", " + year;
						}
					} else if (bHaveArtist) {
						trackinfo += artist;
						if (bHaveYear) {
							trackinfo += ", " + year;
						}
					} else if (bHaveYear) {
						trackinfo += year;
					}
					trackinfo += ")";
				} else {
					trackinfo = title;
				}

				if (audioItem.shouldShareUri()) {
					if (trackinfo.length() > 0) {
						trackinfo += " ";
					}
					trackinfo += audioItem.getUri();
				}
			}
		}
		// The result is always wrapped in the listening-to string, even when the track info is
		// empty.
		return getString(R.string.listening_to, trackinfo);
	}

	private Intent createShareIntent() {
		String trackinfo = "";
		// The service's now-playing text is preferred unless it is the no-track string; otherwise
		// the current playlist item is described. The app name is the last fallback.
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				trackinfo = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.shouldShareUri()) {
					if (trackinfo.length() > 0) {
						trackinfo += " ";
					}
					trackinfo += audioItem.getUri();
				}
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem audioItem = playlist.getCurrentItem();

				trackinfo = buildNowPlayingText(audioItem);
			}
		}

		if (trackinfo.length() == 0) {
			String themeName = ActivityUtils.getAppName(this, themeId);
			trackinfo = getString(R.string.listening_to, themeName);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackinfo);
		return intent;
	}

	private void showProgress() {
		// Without a refresh item the request is only recorded in progressWhenReady, and
		// onCreateOptionsMenu shows it later.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	final void hideProgress() {
		// Also clears a progress request that was still waiting for the menu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}
}
