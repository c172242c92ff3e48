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
import android.graphics.drawable.Drawable;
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

public class Audio146402 extends SherlockListActivity implements View.OnClickListener {

	static boolean playMode = true;

	/**
	 * Decides in onCreate whether the action bar shows the home-as-up arrow.
	 */
	private static HomeAsUpPolicy actionBarHelper = new HomeAsUpPolicy();

	private Audio146402$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop; nothing else in this class assigns it.
	 */
	private BackgroundTask146402 metadataTask;

	// track info stuff
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog, taken from its scroll view in onSaveInstanceState
	 * and read back from the bundle in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * These strings are filled by setTrackInfo, drawn by onPrepareDialog for dialog 2, and carried
	 * across recreation through the bundle; an empty or null one hides its row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched. It is set before showDialog(3), read by
	 * onPrepareDialog, cleared by postTrackInfo or a failed asset open, and saved as
	 * GettingTrackInfo so onCreate can restore it.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Fetch started by onPrepareDialog; cancelled in onDestroy.
	 */
	MetadataTask trackInfoTask;
	/**
	 * A live-stream URL equal to this value is not fetched again; onPrepareDialog posts empty
	 * metadata instead. It is kept across recreation through the bundle.
	 */
	volatile String lastBad7Html;
	/**
	 * True when the resource arrays must be turned into a playlist by the playlist manager. It
	 * gates loading in onCreate, reloading or re-expanding in onRestart, and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * True only after a create without saved state; refreshList consumes it once.
	 */
	boolean needsSync;
	private boolean retainingConfig;
	/**
	 * List scroll state taken in onSaveInstanceState and applied once in onResume, then cleared.
	 */
	private Parcelable listState;

	// action bar stuff
	private MenuItem refreshMenuItem;
	/**
	 * Set when showProgress runs before the refresh menu item exists; onCreateOptionsMenu then
	 * shows the spinner and clears it.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps the refresh item; true only for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * While true, onPrepareDialog fills dialog 2 and onCreate asks for a playlist with a max age
	 * of 0 instead of a day.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices in clicks and context menus; no code in this
	 * class assigns it, so it stays 0.
	 */
	private int listOffset;
	/**
	 * Replaced by Audio146402$PlaylistManagerReceiver when a load or expansion finishes; for
	 * expandable playlists it stays null until then.
	 */
	Playlist playlist;
	AudioCache playlistLoader;

	// some important members
	SeekBar seekBar;
	/**
	 * Looked up lazily by setCurrentTime; stopBlinking does nothing while it is still null.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text given to setTrackTitle; the receivers compare it with the no-track string before
	 * blanking the title.
	 */
	String statusText;
	/**
	 * Checked for null before nearly every use; onDestroy sets it to null.
	 */
	AudioService audioService;
	private Audio146402$AudioServiceReceiver audioServiceReceiver;
	boolean cacheBound;
	/**
	 * When null, the context menu falls back to start-service intents to AudioCacheService for
	 * downloads and deletes.
	 */
	AudioCacheService audioCacheService;
	private Audio146402$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means the theme has not been read yet; onCreate fills it from ActivityUtils.
	 */
	int themeIndex = -1;
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * One toast reused by showToast, so a new message replaces the shown one instead of queueing
	 * behind it.
	 */
	private Toast toast = null;
	/**
	 * serviceBound and serviceBinding together keep onStart and playItem from binding twice;
	 * onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * These flags gate which context menu entries are added and which selections are acted on.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean autoPlay = false;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;

	private ServiceConnection audioConnection = new Audio146402ServiceConnection(this);

	private ServiceConnection cacheConnection = new Audio146402CacheServiceConnection(this);

	/**
	 * Drives the time blink: startBlinking starts it and stopBlinking stops it.
	 */
	ProgressUpdater progressTimer = new ProgressUpdater(new ProgressTimerListener(this));

	/**
	 * Posted by updateSeekBar one second ahead while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable146402(this);

	/**
	 * Builds the share text for an item. Example: title Song, artist empty, album A and year 1999
	 * give Song (A, 1999), and with shouldShareUri the URI follows after a space. An item with no
	 * title uses its URI alone and a null item gives an empty name; every case is wrapped by the
	 * listening_to string.
	 */
	private String describeItem(AudioItem item) {
		String name = "";
		if (item != null) {
			name = item.getTitle();
			if (name != null && name.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// Parentheses appear only when at least one of artist, album and year is
				// non-empty, and commas go only between present parts.
				if (haveArtist || haveAlbum || haveYear) {
					name = name + " (";
					if (haveArtist) {
						name = name + artist;
						if (haveAlbum) {
							name = name + ", " + album;
						}
						if (haveYear) {
							name = name + ", " + year;
						}
					} else if (haveAlbum) {
						name = name + album;
						if (haveYear) {
							name = name + ", " + year;
						}
					} else if (haveYear) {
						name = name + year;
					}
					name = name + ")";
				}
				// Only titled items get the URI appended; untitled ones already show it.
				if (item.shouldShareUri()) {
					if (name.length() > 0) {
						name = name + " ";
					}
					name = name + item.getUri();
				}
			} else {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					name = item.getUri();
				} else {
					name = "";
				}
			}
		}
		String text = getString(R.string.listening_to, name);
		return text;
	}

	/**
	 * Validates before starting SetRingtoneService: external storage must be mounted, the playlist
	 * and the item at the index must exist, live streams are refused, and ringtones need a phone.
	 * Each failure shows a long toast; the service reports back by broadcast to
	 * Audio146402$SetRingtoneReceiver.
	 */
	private void setAsSound(int position, final int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// Carries the item, the playlist folder and the ringtone type constant.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", item);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON file no older than maxAge. The answer
	 * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146402.PlaylistManager.action.LOAD", null, this, Audio146402_PlaylistManager.class);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146402_playlist.json");
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	void refreshList(ListView list) {
		if (list != null) {
			// The first call creates the adapter; later calls only hand the existing adapter the
			// current playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146402));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// listIndex and listTop are written by savePosition, so the list returns to where it
			// was.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int pos = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(pos, top);
			}
			
			// needsSync is true only after a fresh create with no saved state, so this runs at
			// most once. It starts index 0 when the service is idle, or when it is busy with a
			// playlist that does not match this one.
			if (needsSync && playlist != null && audioService != null) {
				boolean playlistMatch = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !playlistMatch)) {
					playItem(0);
				}
				needsSync = false;
			}
		}
	}

	// fills the track info fields from the item and its stream metadata
	void setTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		// The metadata is compared by identity with the empty() instance. With a song title, the
		// dialog title is the item title, a blank line, then the song title.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online; the following lines give current and unique
			// listeners, peak, max and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those rows after
		// this call.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	void postTrackInfo(final AudioItem item, final ShoutcastMetadata tags) {
		// Both fields are cleared before posting, so a new fetch can start and onSaveInstanceState
		// no longer saves the item; the dialog is updated later on the handler's thread.
		trackInfoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new TrackInfoReadyRunnable146402(this, item, tags));
		}
	}

	private void updateShuffleIndicator(final PlayOrder playOrder) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		Drawable drawable;
		if (indicator != null) {
			// Any order other than SHUFFLE shows the off icon.
			switch (playOrder) {
			case SEQUENTIAL:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
				indicator.setImageDrawable(drawable);
				break;
			case SHUFFLE:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
				indicator.setImageDrawable(drawable);
				break;
			default:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
				indicator.setImageDrawable(drawable);
				break;
			}
		}
	}

	private void setShuffleMode(final PlayOrder playOrder, final String message) {
		// The activity playlist is reordered first. The service playlist is then shuffled only
		// when hasSameOrder reports a different order or there is no activity playlist, so a
		// service list already sharing the new order is left alone.
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE
					&& (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playOrder);
		// Stored by name under PLAYLIST_MODE, which getShuffleMode reads back; commit writes
		// synchronously.
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", playOrder.name());
				prefsEditor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(final RepeatMode repeatMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		Drawable drawable;
		if (indicator != null) {
			switch (repeatMode) {
			case OFF:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
				indicator.setImageDrawable(drawable);
				break;
			case ONE_TRACK:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
				indicator.setImageDrawable(drawable);
				break;
			case ALL_TRACKS:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
				indicator.setImageDrawable(drawable);
				break;
			default:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
				indicator.setImageDrawable(drawable);
				break;
			}
		}
	}

	private void setRepeatMode(final RepeatMode repeatMode, final String message) {
		// The service, the playlist, the indicator and the REPEAT_MODE preference all receive the
		// same mode, in that order.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Pause shows only when the service is playing and its playlist matches this one; otherwise
	 * play shows, even while another playlist plays. Both buttons are looked up lazily.
	 */
	void updatePlayButtons(final boolean isPlaying) {
		// toggle play/pause button
		boolean showPause = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound and the file at its local path for the URL exists.
	 */
	boolean isCached(String url) {
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getLocalPath(url)).exists();
	}

	/**
	 * Null counts as not new, and so does a string equal to lastBad7Html.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBad7Html);
	}

	/**
	 * The adapter must already be set, since the item is read from it at mediaIndex; refreshList
	 * creates it. The playlist is handed to the service with auto-play off, and the index goes in
	 * TRACK_INDEX.
	 */
	void playItem(int mediaIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(mediaIndex);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(mediaIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", mediaIndex);
				startService(playIntent);
				// Clearing the cached title view makes updateSeekBar set the title from the
				// service again.
				trackTitleView = null; // we need to update
				// The service is bound on first use; once bound, only the seek bar needs
				// refreshing.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	// brings the given playlist into the service, keeping the current track where possible
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// The receivers set the playlist field to newPlaylist before calling, so this asks
				// whether the service holds a different object. A different playlist that does not
				// match ends the call without pushing anything.
				if (!servicePlaylist.isSame(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service index is trusted only when its item is the one the service is
					// playing; otherwise the current item is searched for, first as an item, then
					// by URI. Example: service index 3 plays X and newPlaylist holds X at 5, so 5
					// becomes current.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOfItem(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves newPlaylist's own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist, which then simply receives
			// newPlaylist.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// The toast is created once with empty text and then given each new message.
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
	 * Only the three RingtoneManager types have names; any other throws IllegalArgumentException.
	 */
	private String getTypeName(int type) {
		String name = null;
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

	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	final void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.CyleRia.SaberRubai.Audio146402.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio146402_PlaylistManager.class);
		// Builds an empty playlist with the fixed id and the current modes and registers it with
		// the manager, while the intent carries only resource array ids. The receiver reads the
		// result back through getCurrentPlaylist when PLAYLIST_EXPANDED arrives, which also hides
		// the spinner started here.
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setId("Audio146402/playlist_610270_499528_146402")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null) {
			Audio146402_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146402_track_files);
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146402_track_titles);
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146402_track_descriptions);
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146402_track_types);
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146402_playlist.json");
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showProgress();
		} else {
			// Without a built playlist, the list is shown with the current one.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final void setTrackTitle(String title) {
		// statusText is kept even when the view cannot be found yet.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final RepeatMode getRepeatMode() {
		// The preference wins and defaults to OFF; the playlist and service fallback only runs
		// when getSharedPreferences returns null. A stored name that is not a RepeatMode makes
		// valueOf throw.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	final PlayOrder getShuffleMode() {
		// Same rule as getRepeatMode, with PLAYLIST_MODE as the key and SEQUENTIAL as the default.
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder
					.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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

	private void savePosition() {
		// Saves the first visible row and its pixel offset from the top so refreshList can restore
		// the exact scroll; the playback state and current track are stored too when a playlist
		// exists.
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = topView == null ? 0 : topView.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// The test used throughout to decide whether service events and transport buttons concern
		// this screen.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Ends the blink and shows the time again. Nothing happens until currentTimeView has been
	 * looked up, because it is the view the blink acts on.
	 */
	void stopBlinking() {
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPhone() {
		// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE means no phone.
		TelephonyManager phoneService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return phoneService == null || phoneService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent() {
		// When the service has a track, the text comes from its now-playing text (skipping the
		// no-track string) plus the item URI if it should be shared. Otherwise it comes from the
		// playlist's current item via describeItem, and failing that from the app name. Example:
		// service text Song and a shared URI u give listening_to(Song), a space, then u.
		String name = "";
		if (audioService != null && audioService.hasTrack()) {
			String serviceName = audioService.getNowPlayingText();
			if (serviceName != null && serviceName.length() > 0 && !serviceName.equals(getString(R.string.no_track))) {
				name = getString(R.string.listening_to, serviceName);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (name.length() > 0) {
					name = name + " ";
				}
				name = name + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			name = describeItem(item);
		}
		if (name.length() == 0) {
			name = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, name);
		return shareIntent;
	}

	private void showProgress() {
		// Before the options menu exists, the request is only remembered; onCreateOptionsMenu
		// calls this again.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	void resetSeekBar() {
		// Finds the bar lazily, then zeroes it and the clock.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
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

	final void updateSeekBar() {
		// The bar is looked up on every call because onStop clears the field. It is enabled only
		// for this screen's playlist, and a position or duration of -1 shows 0:00.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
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
					// progressRunnable is queued one second ahead only while playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, DateUtils.SECOND_IN_MILLIS);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each call.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener146402(this));
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		// The manager learns which playlist to save through setCurrentPlaylist, since the intent
		// only names the file.
		Intent saveIntent = new Intent("com.CyleRia.SaberRubai.Audio146402.PlaylistManager.action.SAVE", null, this, Audio146402_PlaylistManager.class);
		saveIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146402_playlist.json");
		Audio146402_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	void startBlinking() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	void updateIndicators() {
		// Both indicators follow the stored preferences rather than the playlist.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// AdManager is told before the default back handling runs.
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		if (view != null) {
			int viewId = view.getId();
			// Play pushes this playlist into the service first and starts at the playlist's
			// current index, or at 0 without a playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent resumeIntent = new Intent(
							audioService.getPlayAction(), null, this, audioService.getClass());
					// restart from current track
					resumeIntent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					resumeIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
					startService(resumeIntent);
				}

			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (viewId == R.id.prev) {
				// When the service plays this playlist, it changes tracks itself. Otherwise only
				// the playlist cursor moves and the rows redraw, without starting playback.
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(
							audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				PlayOrder shuffleMode = getShuffleMode();
				// Shuffle toggles between the two orders; repeat cycles OFF, ONE_TRACK, ALL_TRACKS
				// and back to OFF.
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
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
		boolean processed = true;
		// The item id holds the list position and the group id the action, as set in
		// onCreateContextMenu; adding listOffset turns the position into a playlist index.
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			// group ids of the context menu items
			int type = item.getGroupId();
			switch (type) {
			case 1:
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				// Shares describeItem's text for the chosen row rather than the service's current
				// track.
				if (shareEnabled) {
					Intent shareIntent;
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null) {
							String text = describeItem(item1);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			// The item is remembered and dialog 3 is shown; onPrepareDialog starts the fetch from
			// pendingTrackItem.
			case 6:
				if (playlist != null) {
					final AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						item1.getTrackType().isLiveStream();
						pendingTrackItem = item1;
						showDialog(3);
					}
				}
				break;

			// Groups 11 and 12 download a downloadable item that is not a live stream, with
			// auto-play on and off respectively. Without a bound cache service, the request goes
			// to AudioCacheService as an intent.
			case 11:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null && item1.isDownloadable()) {
						if (!item1.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item1.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", item1.getUri());
								downloadIntent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
				}
				break;

			case 12:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null && item1.isDownloadable()) {
						if (!item1.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item1.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", item1.getUri());
								downloadIntent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
				}
				break;

			// Cancelling needs the bound cache service; without it nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						audioCacheService.cancelDownload(item1.getUri());
					}
				}
				break;

			case 14:
				playItem(index);
				break;

			case 15:
				playItem(index);
				break;

			// Pause (16) and stop (17) act only when the row is the current track of the playlist
			// the service is playing.
			case 16:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent stopIntent = new Intent(audioService
							.getPauseAction(), null, this, audioService
							.getClass());
					startService(stopIntent);
				}
				break;

			case 17:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent stopIntent = new Intent(audioService
							.getStopAction(), null, this, audioService
							.getClass());
					startService(stopIntent);
				}
				break;

			// On the current track, the service seeks to 0 and the stored cache progress is reset;
			// on any other row, only the cache progress is reset. The rows redraw when either
			// happened.
			case 18:
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist
									.getUri(index), 0);
						}
						refresh = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist
								.getUri(index), 0);
						refresh = true;
					}
					if (refresh) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Deletes the cached file, either directly or through an intent when the cache service
			// is not bound.
			case 19:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteFile(item1.getUri());
						} else {
							Intent deleteIntent = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI",
									item1.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;

			default:
				// Unknown groups, and item ids of -1, go to the default handler.
				processed = super.onContextItemSelected(item);
				break;
			}
		} else { // no index specified
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; if inflation returns no view, the stub is
		// hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView text1 = (TextView)view.findViewById(R.id.track_title);
				if (text1 != null) {
					try {
						// A color string that fails to parse is ignored and the default color
						// kept.
						text1.setTextColor(ColorParser.parseColor("#bebebe"));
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

		ImageButton button1;
		button1 = (ImageButton)findViewById(R.id.prev);
		if (button1 != null) {
			button1.setOnClickListener(this);
		}
		button1 = (ImageButton)findViewById(R.id.next);
		if (button1 != null) {
			button1.setOnClickListener(this);
		}
		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		// The theme is read once; the same index is used again for sharing and in onStart.
		if (themeIndex == -1) {
			themeIndex = ActivityUtils.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean up = actionBarHelper.shouldUseHomeAsUp(this, "list");
			ActivityUtils.setupActionBar(actionBar, false, up);
			ActivityUtils.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader
				.load(backgroundImage, 
						this.getResources(), 
						R.drawable.audio146402_background_image);
		}
		boolean isGettingMetadata = false;
		// A saved bundle restores the track info dialog state, the title and the progress flags.
		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			lastBad7Html = bundle.getString("LastBad7Html");
			String lastHtmlMessage = "got mLastBad7Html: " + lastBad7Html;
			AudioItem mediaItem = bundle.getParcelable("GettingTrackInfo");
			pendingTrackItem = mediaItem;
			// Metadata counts as in progress when an item was being fetched or the info dialog was
			// open.
			if (mediaItem != null) {
				isGettingMetadata = true;
			} else if (showingTrackInfo) {
				isGettingMetadata = true;
			}
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh create lets refreshList start playback.
		needsSync = bundle == null;

		// If the manager is already loading or expanding, its broadcast will supply the playlist,
		// so no new request is made.
		if (!Audio146402_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio146402_track_types, R.array.Audio146402_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Normally a saved playlist up to one day old is accepted; with the info dialog
				// open or its data being fetched, 0 is passed instead.
				long maxAge = 0L;
				if (!showingTrackInfo && !isGettingMetadata) {
					maxAge = 1 * DateUtils.DAY_IN_MILLIS;
				}
				loadPlaylist(maxAge);
			} else {
				// A playlist that is not expandable is built at once from the resource arrays,
				// with modes from preferences.
				playlist = new PlaylistBuilder(this)
					.setId("Audio146402/playlist_610270_499528_146402")
					.setTrackResources(this, R.array.Audio146402_track_files, R.array.Audio146402_track_titles, R.array.Audio146402_track_descriptions, R.array.Audio146402_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				refreshList(listView);
			}
		} else {
			// On a fresh create the expandable flag is recomputed; on recreation it came from the
			// bundle. The spinner shows only while expanding, not while loading.
			if (bundle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio146402_track_types, R.array.Audio146402_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio146402_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout container = (LinearLayout)findViewById(R.id.contentLayout);
		AdManager.showBanner(this, container);
		AdManager.onActivityCreated(this);

		WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Entries keep the raw list position as their id, and onContextItemSelected adds
		// listOffset again. The header shows the title when the item exists, and only then is the
		// track info entry added.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs a phone as well as the flag.
			if (ringtoneEnabled && isPhone()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int i) {
		Dialog dialog1;

		// Dialog 0 is the about dialog, 3 the indeterminate progress shown while track info loads,
		// and 2 the track info view, whose inflated view is kept for onPrepareDialog and
		// onSaveInstanceState.
		switch (i) {
		case 0:
			dialog1 = AboutDialogHelper
					.createAboutDialog(this);
			break;

		case 3:
			dialog1 = new ProgressDialog(this);
			((ProgressDialog)dialog1).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog)dialog1).setIndeterminate(true);
			((ProgressDialog)dialog1).setOnCancelListener(new GettingTrackInfoCancelListener146402(this));
			break;

		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog1 = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new TrackInfoDismissListener(this))
					.setOnCancelListener(new TrackInfoCancelListener146402(this)).create();
			break;

		default:
			dialog1 = super.onCreateDialog(i);
			break;
		}
		return dialog1;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets its history file and an intent built now, so its text reflects
		// the state when the menu is created.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.a("share_history.xml");
					shareProvider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needed; a spinner requested earlier is applied now
		// that the item exists.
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
		// Cancels any track info fetch and drops references; the service binding and the receivers
		// are released in onStop.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored; otherwise the row plays.
		int index = listOffset + position;
		if (index >= 0) {
			playItem(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean handled = false;
		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService
						.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;

		// The list position is saved before re-expanding so refreshList can restore it.
		case R.id.refresh:
			savePosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;

		// Shuffle items leave handled false, so ActivityUtils and the superclass also see them.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		// Repeat items count as handled only when a playlist exists.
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
				AudioService service = audioService;
			}
			// The current-track item always shows the no-current-track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		// Short-circuit evaluation means later handlers run only if earlier ones declined.
		handled = handled || ActivityUtils.handleOptionsItem(this, item);
		handled = handled || super.onOptionsItemSelected(item);
		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Storing the list position here lets refreshList restore it after a restart.
		savePosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int i, Dialog dialog) {
		super.onPrepareDialog(i, dialog);
		// For dialog 2, each of the artist, album, year, stream and description rows shows its
		// heading, line and text only when the text is non-empty, and hides all three otherwise.
		if (i == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView label = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (label != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						label.setText(trackInfoTitle);
					} else {
						label.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				label = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (label != null) {
						label.setText(trackInfoArtist);
						label.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (label != null) {
						label.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				label = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (label != null) {
						label.setText(trackInfoAlbum);
						label.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (label != null) {
						label.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				label = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (label != null) {
						label.setText(trackInfoYear);
						label.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (label != null) {
						label.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				label = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (label != null) {
						label.setText(trackInfoShoutcast);
						label.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (label != null) {
						label.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				label = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (label != null) {
						label.setText(trackInfoDescription);
						label.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll restore is posted so it runs after the dialog lays out
							// the text.
							scrollView.post(new ScrollRestoreRunnable146402(this,scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (label != null) {
						label.setVisibility(View.GONE);
					}
				}
			}
		} else if (i == 3) {
			// For dialog 3 the fetch starts here: live streams through MetadataFetchTask, assets
			// through an opened file descriptor, and other items by URI through HtmlTask, each
			// reporting to a callback.
			final AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					String url = item.getUri();
					// A URL equal to lastBad7Html skips the fetch and posts empty metadata at
					// once.
					if (isNewHtml(url)) {
						pendingTrackItem = item;
						ShoutcastInfoCallback146402 callback = new ShoutcastInfoCallback146402(this, item);
						MetadataFetchTask metadataTask = new MetadataFetchTask(
								callback);
						trackInfoTask = metadataTask;
						metadataTask.execute(new String[] { url });
					} else {
						postTrackInfo(item, ShoutcastMetadata.empty());
					}
				} else {
					pendingTrackItem = item;
					TrackInfoCallback146402 callback = new TrackInfoCallback146402(this, item);
					if (item.isAsset()) {
						AssetFetchTask assetTask = new AssetFetchTask(callback);
						trackInfoTask = assetTask;
						AssetFileDescriptor afd = null;
						try {
							String url = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are prefixed by the playlist folder: folder music and
							// URI a.mp3 open music/a.mp3.
							if (folder != null && !"".equals(folder)) {
								url = folder + "/" + url;
							}
							afd = getAssets().openFd(url);
							assetTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// A failed open clears the fetch state and posts an error runnable for
							// the item.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable146402(this, item));
							}
						}
					} else {
						HtmlTask htmlTask = new HtmlTask(callback);
						trackInfoTask = htmlTask;
						htmlTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// Without a pending item, a missing-info runnable is posted instead.
				if (handler != null) {
					handler.post(new MissingTrackInfoRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Radio items are checked from the stored preferences on each menu preparation.
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu shuffleMenu = menuItem.getSubMenu();
			if (shuffleMenu != null) {
				PlayOrder shuffleMode = getShuffleMode();
				menuItem = shuffleMenu.findItem(shuffleMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu repeatMenu = menuItem.getSubMenu();
			if (repeatMenu != null) {
				int radio;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					radio = R.id.repeat_mode_off;
					break;
					
				case ONE_TRACK:
					radio = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					radio = R.id.repeat_mode_all;
					break;
					
				default:
					radio = R.id.repeat_mode_off;
					break;
				}
				menuItem = repeatMenu.findItem(radio);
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
		// After a restart, an expandable playlist is refreshed according to the manager's stored
		// status: EXPANDED re-expands, SAVED reloads with a one-day max age, and any other status
		// does nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio146402_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 1 * DateUtils.DAY_IN_MILLIS;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Kept until onResume applies it to the list.
		listState = inState.getParcelable("listState");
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys written here match those read in onCreate; the scroll offset is captured only when
		// the info dialog is showing with its view inflated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeIndex);
		playerMode = PodcastPreferences.getPlayerType(this);
		// Binds with the START action unless a bind is done or pending; serviceBinding is cleared
		// only in onStop after an unbind.
		if (!serviceBound && !serviceBinding) {
			// bind to the audio service
			serviceBinding = true;
			Intent playIntent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this,
					AudioService.class);
			playIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Receivers are created and registered on each start because onStop unregisters and clears
		// them.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio146402$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio146402$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.Audio146402.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146402.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146402.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146402.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146402.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio146402$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Brings the seek bar up to date with the service once the receivers are in place.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the playlist unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio146402_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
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
		// Cached views are dropped so the next lookups find them again.
		trackTitleView = null;
		seekBar = null;
		// The spinner is cleared because the manager's broadcasts no longer reach this screen
		// after unregistering.
		hideProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
