/*
 * A list screen for a fixed set of audio tracks defined in resource arrays, driving a bound
 * playback service and offering per-track actions such as setting a ringtone, sharing, downloading
 * and showing track info. onCreate either builds the playlist straight from the arrays or, when
 * the tracks are expandable, asks Audio146417_PlaylistManager to load a saved file, whose
 * broadcasts arrive at Audio146417$PlaylistManagerReceiver. onStart binds the playback service and
 * registers three receivers, and onStop unbinds and unregisters them, so service updates reach the
 * screen only between those calls. Many fields are package-visible because the receivers and the
 * V2 helper classes read and write them directly. Shuffle and repeat choices live in shared
 * preferences and are reapplied to every playlist the activity builds or receives.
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

public class Audio146417 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so it outlives each activity instance; nothing in this class assigns it.
	 */
	private static boolean launchFlag = true;
	/**
	 * Decides in onCreate whether the action bar shows home-as-up for the "list" screen.
	 */
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

	/**
	 * The launch flag that the service connections hand to the service as its auto-play setting.
	 */
	boolean getCurrentPosition() {
		return launchFlag;
	}

	private ImageView backgroundImage;
	private final Handler handler = new Handler();
	/**
	 * The same id goes to the playlist built in onCreate and to the empty one built in
	 * expandPlaylist.
	 */
	private static final String PLAYLIST_ID = "Audio146417/playlist_610270_499528_146417";
	/**
	 * Keys in the shared "AudioActivity" preferences file; values are enum names read back with
	 * valueOf.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * The one file name sent with the LOAD, EXPAND and SAVE requests to the playlist manager.
	 */
	private static final String PLAYLIST_FILENAME = "Audio146417_playlist.json";
	/**
	 * -1 means the theme index has not been read yet; onCreate fills it from
	 * ActivityUtils.getThemeId.
	 */
	private int currentIndex = -1;
	/**
	 * When null, the download and delete actions fall back to starting AudioCacheService with an
	 * intent.
	 */
	AudioCacheService cacheService;
	private Audio146417$PlaylistManagerReceiver playlistReceiver;
	/**
	 * True only for a fresh launch without saved state; refreshList consumes it once, after both
	 * playlist and service exist.
	 */
	boolean needsInitialSync;
	private boolean retainingConfig;
	/**
	 * Whether the track resources are expandable; saved across recreation and checked in onRestart
	 * and onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Feature switches, each checked both when the context menu is built and when its item is
	 * handled.
	 */
	private boolean alarmEnabled = true;
	private boolean notificationEnabled = true;
	private boolean ringtoneEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Controls whether the options menu keeps the share item with its provider.
	 */
	private boolean shareMenuEnabled = true;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions to get playlist indices; nothing here changes it, so positions
	 * and indices are equal.
	 */
	private int listOffset;
	/**
	 * Reread from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Constructs a readable and human-understandable string. Tries to use the
	 * title, artist, album and year to construct the string.
	 * 
	 * @param item the audio item to describe.
	 * @return a string describing the current thing to play.
	 */
	private String describeItem(AudioItem item) {
		// Example: title "T", artist "A", no album and year "Y" give "T (A, Y)", then " " plus the
		// uri when shouldShareUri holds, all wrapped by the listening_to format.
		String text = "";

		if (item != null) {
			text = item.getTitle();

			// With no title only the uri is used, with no artist, album or year; a missing uri
			// leaves an empty string.
			if (text == null || text.length() <= 0) {
				text = item.getUri();

				if (text == null || text.length() <= 0) {
					text = "";
				} else {
					text = item.getUri();
				}
			} else {
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();

				final boolean hasArtist = (artist != null && artist.length() > 0);
				final boolean hasAlbum = (album != null && album.length() > 0);
				final boolean hasYear = (year != null && year.length() > 0);

				if (hasArtist || hasAlbum || hasYear) {
					text += " (";

					if (hasArtist) {
						text += artist;

						if (hasAlbum) {
							text += ", " + album;
						}

						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasAlbum) {
						text += album;

						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear) {
						text += year;
					}

					text += ")";
				}

				if (item.shouldShareUri()) {
					if (text.length() > 0) {
						text += " ";
					}

					text += item.getUri();
				}
			}
		}

		// A null item is formatted too, giving listening_to with an empty argument.
		text = getString(R.string.listening_to, text);
		return text;
	}

	/**
	 * Sets the list item referenced by the index to be used as the selected
	 * ringtone, notification or alarm sound by starting the
	 * SetRingtoneService. External storage must be mounted.
	 * 
	 * @param index the index of the selected list item.
	 * @param type the type of new ringtone: Notification, Ringtone, Alarm.
	 */
	private void setAsSound(final int index, final int type) {
		final String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;

				// An out-of-range index leaves item null, which leads to the could-not-get-item
				// toast.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}

				if (item != null) {
					// Live streams are refused; the toast names the sound through
					// ringtoneTypeName, which throws for a type other than alarm, notification or
					// ringtone.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
								Toast.LENGTH_LONG)
								.show();
					} else {
						// A device without a phone radio may still set notification and alarm
						// sounds, only not the ringtone.
						if (!isVoiceCapable()
								&& type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG)
									.show();

						} else {
							// The service gets the item, the playlist folder and the
							// RingtoneManager type; its result is broadcast back to
							// Audio146417$SetRingtoneReceiver.
							final Intent intent = new Intent(this,
									SetRingtoneService.class);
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
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file.
	 * 
	 * @param maxAgeMillisecs the maximum age of the saved file.
	 */
	private void loadPlaylistFile(long maxAgeMillisecs) {
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; onCreate passes one
		// day, or 0 when track info must be fetched again.
		final Intent intent = new Intent(
				"com.CyleRia.SaberRubai.Audio146417.PlaylistManager.action.LOAD",
				null,
				this,
				Audio146417_PlaylistManager.class);
		intent.putExtra(
				"com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra(
				"com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Refreshes the list adapter using the current playlist and the list view
	 * argument.
	 * 
	 * @param listView the list view.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls swap the playlist into the same
			// adapter.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_audio146417);
				setListAdapter(adapter);
			}

			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll spot written by savePlaybackPosition; with nothing saved it goes
			// to the top, index 0 at offset 0.
			final SharedPreferences settings = getPreferences(MODE_PRIVATE);

			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// If the service is not bound yet the flag stays set, so a later call with the service
			// present still does the sync.
			if (needsInitialSync && playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());

				// On a fresh launch, playback restarts at track 0 when the service is idle,
				// or when it is paused on a different playlist.
				if (audioService.isIdle() || (audioService.isPaused() && !isSamePlaylist)) {
					playTrack(0);
				}

				needsInitialSync = false;
			}
		}
	}

	/**
	 * Fills the trackInfo fields that onPrepareDialog shows for DIALOG_TRACK_INFO. With metadata,
	 * the title gains the stream's song title after a blank line, and the shoutcast text lists
	 * status, listeners, peak, maximum and bitrate on separate lines; artist, album and year are
	 * always cleared.
	 */
	void showMetadata(final AudioItem item, final ShoutcastMetadata metadata) {
		final String newline = System.getProperty("line.separator");

		// Identity with the shared ShoutcastMetadata.empty() instance counts as no metadata.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Any non-zero status reads as online, zero as offline.
			trackInfoShoutcast = (metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
					+ newline
					+ getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(),
							metadata.getUniqueListeners()) + newline
					+ getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners()) + newline
					+ getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()) + newline
					+ getString(R.string.metadata_bitrate, metadata.getBitrate());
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
	 * Clearing the task and pending item first means onSaveInstanceState no longer stores a fetch
	 * in progress; the dialog itself is shown later through the handler.
	 */
	void postTrackInfo(final AudioItem item, final ShoutcastMetadata metadata) {
		metadataTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new ShowTrackDialogTaskV2(this, item, metadata));
		}
	}

	/**
	 * Only SHUFFLE shows the on icon; SEQUENTIAL and any other value show off.
	 */
	void updateShuffleIndicator(PlayOrder order) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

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
	 * Applies the order to the activity's playlist and separately to the service's playlist, then
	 * stores it and shows the message when one is given.
	 */
	private void setShuffleMode(PlayOrder order, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);

			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist playbackPlaylist = null;

		if (audioService != null) {
			playbackPlaylist = audioService.getPlaylist();
		}

		if (playbackPlaylist != null) {
			playbackPlaylist.setPlayOrder(order);

			if (order == PlayOrder.SHUFFLE) {
				// The service's playlist is reshuffled only when its order differs from the
				// freshly shuffled activity playlist, so a playlist already in that order is not
				// given a second, different shuffle.
				boolean shouldShuffle = (playlist == null);

				if (!shouldShuffle) {
					shouldShuffle = (!playbackPlaylist.hasSameOrder(playlist));
				}

				if (shouldShuffle) {
					playbackPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(order);
		final SharedPreferences settings = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putString(PLAYLIST_MODE, order.name());
				// commit writes synchronously; getPlaylistMode reads this value back.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

		if (indicator != null) {
			switch (mode) {
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;

			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * The service and the activity playlist each get the mode, even when the service is playing
	 * another playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);
		final SharedPreferences settings = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Exactly one of play and pause is visible: pause only while playing our own playlist, so
	 * playback of another playlist shows play here.
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {
		boolean switchButtons = (isPlaying && isPlayingOurPlaylist());

		// Each button is looked up again whenever its field is still null.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (switchButtons) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (switchButtons) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true if the cache service has a local file for the given URI.
	 */
	boolean isCached(String uri) {
		// A null cache service or a null or empty uri gives false without touching the file
		// system.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Returns true if the HTML argument differs from the last bad HTML.
	 */
	boolean isDifferentHtml(String html) {
		// onPrepareDialog passes a stream's uri; null gives false, and a uri equal to lastBadHtml
		// leads to empty metadata instead of a fetch.
		boolean isDifferent = (html != null && !html.equals(lastBadHtml));
		return isDifferent;
	}

	/**
	 * Marks the index current, hands the playlist to the service and starts the service's play
	 * action with TRACK_INDEX. Bound: the seek bar refreshes now; unbound: a bind is started as
	 * well.
	 */
	void playTrack(int selectedIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(selectedIndex);
		}

		// The adapter must already exist, which refreshList ensures, and the index must be valid
		// for it.
		final AudioItem item = (AudioItem) getListAdapter().getItem(selectedIndex);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent trackIntent = new Intent(
					audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());
			trackIntent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", selectedIndex);
			startService(trackIntent);
			// Dropping the view makes refreshSeekBar set the title again, since it does so only
			// while trackTitleView is null.
			trackTitleView = null;

			// serviceBindRequested marks the bind in flight so onStart does not bind a second
			// time.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(trackIntent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	/**
	 * One Toast object is reused with its text replaced; null or empty messages show nothing.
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
	 * Any type other than the three RingtoneManager constants throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		String name = "";

		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	/**
	 * The view is looked up again while the field is null; a missing view ignores the text.
	 */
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
	 * Asks the playlist manager service to expand the playlist from the track
	 * resources and to save it afterwards.
	 */
	final void expandPlaylist() {
		// The empty playlist built here becomes the manager's current playlist, which the manager
		// fills from the four resource arrays and then saves. The outcome arrives as
		// PLAYLIST_EXPANDED, and the refresh action spins until hideProgress.
		Intent intent = new Intent(
				"com.CyleRia.SaberRubai.Audio146417.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio146417_PlaylistManager.class);
		Playlist expandablePlaylist = new PlaylistBuilder(this)
				.setId(PLAYLIST_ID)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();

		// If the builder gives null, the list is redrawn and no spinner starts.
		if (expandablePlaylist != null) {
			Audio146417_PlaylistManager.setCurrentPlaylist(expandablePlaylist);
			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio146417_track_files);
			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio146417_track_titles);
			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio146417_track_descriptions);
			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio146417_track_types);
			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * statusText keeps the text even without a view, so onSaveInstanceState preserves it and the
	 * receivers can compare it with no_track.
	 */
	final void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		// use the user's preferred mode
		final SharedPreferences settings = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);

		if (settings != null) {
			// With nothing stored the default is OFF; a stored string that is no RepeatMode name
			// makes valueOf throw IllegalArgumentException.
			repeatMode = RepeatMode.valueOf(settings.getString(REPEAT_MODE, RepeatMode.OFF.name()));
		}

		// no saved preference: take the playlist's mode, else the service's,
		// else no repeat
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

	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		final SharedPreferences settings = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);

		if (settings != null) {
			// Same pattern as getRepeatMode: stored name first with SEQUENTIAL as default, and an
			// unknown name throws.
			playOrder = PlayOrder.valueOf(settings.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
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
	 * Save the current position in the list, as well as the playback state
	 * and current track of the playlist.
	 */
	private void savePlaybackPosition() {
		// listTop is the pixel offset of the first visible row, e.g. row 5 scrolled 20 px up
		// stores 5 and -20 for refreshList's setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View top = getListView().getChildAt(0);
		int topOfList = (top == null ? 0 : top.getTop());

		// getPreferences is the activity's own file, unlike the mode keys in the shared
		// "AudioActivity" file.
		final SharedPreferences settings = getPreferences(MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", topOfList);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * False whenever no service or no playlist exists; otherwise Playlist.matches decides.
	 */
	final boolean isPlayingOurPlaylist() {
		boolean isTheSame = (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
		return isTheSame;
	}

	private boolean isVoiceCapable() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as capable; only PHONE_TYPE_NONE counts as no phone
		// radio.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Prefers what the service is playing: its now-playing text unless empty or no_track, plus the
	 * uri when the item allows sharing. Without a service track it describes the playlist's
	 * current item, and with no text at all it shares listening_to with the app name.
	 */
	private Intent createShareIntent() {
		String message;
		String item = "";

		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();

			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				item = getString(R.string.listening_to, title);
			}

			final AudioItem current = audioService.getCurrentItem();

			if (current != null && current.shouldShareUri()) {
				if (item.length() > 0) {
					item += " ";
				}

				item += current.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem current = playlist.getCurrentItem();
			item = describeItem(current);
		}

		if (item.length() == 0) {
			message = getString(R.string.listening_to, ActivityUtils.getAppName(this, currentIndex));
		} else {
			message = item;
		}

		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		return sendIntent;
	}

	/**
	 * Before the options menu exists only refreshSpinning is set; onCreateOptionsMenu calls this
	 * again once it finds the refresh item.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}

	/**
	 * Clears the flag as well, so a later onCreateOptionsMenu does not restart the spinner.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		refreshSpinning = false;
	}

	/**
	 * Sets the seek bar and the text views for the current and total time. If
	 * the service is not playing our playlist, the seek bar is disabled.
	 */
	final void refreshSeekBar() {
		// Looked up on every call because onStop nulls the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isPlayingOurPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					// The max is the duration, in the unit that getPosition and POSITION_CHANGED
					// also use.
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPosition = audioService.getPosition();

					// -1 from getPosition means unknown and shows 0:00; getDuration's -1 below
					// does the same for the total.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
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
						// progressRunnable runs one second later, only while the service is
						// playing.
						seekBar.postDelayed(progressRunnable, 1000l);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerV2(this));
				// The buttons follow the service's real playing state each time the bar is
				// refreshed.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The intent carries only the file name, so the playlist to save is first made the manager's
	 * current one.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.CyleRia.SaberRubai.Audio146417.PlaylistManager.action.SAVE",
				null,
				this,
				Audio146417_PlaylistManager.class);
		intent.putExtra(
				"com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		Audio146417_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Hands the given playlist to the playback service. If the service's
	 * playlist holds the same tracks, its current track is carried over, as
	 * well as its playback state.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist playbackPlaylist = audioService.getPlaylist();

			if (playbackPlaylist != null) {
				// With a service playlist present, its state is copied to newPlaylist, and its
				// current track too when it is a different object holding matching tracks.
				Playlist.checkState();

				// When the service's playlist is the same object as the activity's playlist, no
				// index is carried over, only the state.
				if (!playbackPlaylist.isSame(playlist)) {
					// A service playlist that does not match returns here, leaving the service
					// without newPlaylist.
					if (!playbackPlaylist.matches(newPlaylist)) {
						return;
					}

					int playbackServiceIndex = playbackPlaylist.getCurrentIndex();

					// The service's index is trusted only if the item there is the service's
					// current item; otherwise that item is searched in newPlaylist by item, then
					// by uri, and -1 results when neither finds it.
					if (playbackServiceIndex == -1 || !AudioItem.areSame(playbackPlaylist.getItem(playbackServiceIndex),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();

						if (item != null) {
							playbackServiceIndex = newPlaylist.indexOfItem(item);

							if (playbackServiceIndex == -1) {
								playbackServiceIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							playbackServiceIndex = -1;
						}
					}

					// An invalid index such as -1 leaves newPlaylist's own current index as it
					// was.
					if (newPlaylist.isValidIndex(playbackServiceIndex)) {
						newPlaylist.setCurrentIndex(playbackServiceIndex);
					}
				}

				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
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
			final int id = view.getId();

			// Play hands the activity playlist to the service and starts at its current index, or
			// at 0 with no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent startIntent = new Intent(
							audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());
					startIntent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					startIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
					startService(startIntent);
				}
			} else {
				if (id == R.id.pause) {
					if (audioService != null) {
						Intent intent = new Intent(
								audioService.getPauseAction(),
								null,
								this,
								audioService.getClass());
						startService(intent);
					}
				} else {
					if (id == R.id.stop) {
						if (audioService != null) {
							Intent intent = new Intent(
									audioService.getStopAction(),
									null,
									this,
									audioService.getClass());
							startService(intent);
						}
					} else {
						// When the service plays another playlist, prev and next only move the
						// activity playlist's current index and redraw; nothing starts playing.
						if (id == R.id.prev) {
							if (isPlayingOurPlaylist()) {
								Intent intent = new Intent(
										audioService.getPreviousAction(),
										null,
										this,
										audioService.getClass());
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
						} else {
							if (id == R.id.next) {
								if (isPlayingOurPlaylist()) {
									Intent intent = new Intent(
											audioService.getNextAction(),
											null,
											this,
											audioService.getClass());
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
							} else {
								// Shuffle toggles between SEQUENTIAL and SHUFFLE according to the
								// stored order.
								if (id == R.id.indicator_shuffle_box) {
									if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
										setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
									} else {
										setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
									}

								} else {
									if (id == R.id.indicator_repeat_box) {
										RepeatMode repeatMode = getRepeatMode();

										// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to
										// OFF, each step with its own toast.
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
						}
					}
				}
			}
		}
	}

	/**
	 * The item id is the adapter position and the group id picks the action; groups 1 to 4 and 6
	 * come from onCreateContextMenu, and groups 11 to 19 are handled here too. Unknown groups and
	 * an id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed;
		final int index = item.getItemId();

		if (index != -1) {
			// listOffset turns the position into a playlist index; it stays 0, so both are equal.
			int offsetIndex = index + listOffset;
			int groupId = item.getGroupId();

			switch (groupId) {
			// set as ringtone
			case 1:
				if (ringtoneEnabled) {
					setAsSound(offsetIndex, RingtoneManager.TYPE_RINGTONE);
				}

				break;

			// set as notification sound
			case 2:
				if (notificationEnabled) {
					setAsSound(offsetIndex, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;

			// set as alarm sound
			case 3:
				if (alarmEnabled) {
					setAsSound(offsetIndex, RingtoneManager.TYPE_ALARM);
				}

				break;

			// share
			case 4:
				if (shareEnabled) {
					Intent sendIntent = null;

					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(offsetIndex);

						if (selectedItem != null) {
							String message = describeItem(selectedItem);

							if (message.length() == 0) {
								message = getString(
										R.string.listening_to,
										ActivityUtils.getAppName(this, currentIndex));
							}

							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG)
								.show();
					}

					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}

				break;

			// track info
			case 6:
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(offsetIndex);

					if (item2 != null) {
						boolean isStream = item2.getTrackType().isLiveStream();
						// pendingItem hands the item to onPrepareDialog, which starts the fetch
						// for DIALOG_GETTING_TRACK_INFO.
						pendingItem = item2;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}

				break;

			// download and play
			case 11:
				if (playlist != null) {
					final AudioItem item3 = playlist.getItem(offsetIndex);

					// Only downloadable, non-stream items; a present cache service is called
					// directly, otherwise an intent with FROM_URI and AUTOPLAY starts it, true for
					// group 11 and false for group 12.
					if (item3 != null && item3.isDownloadable() && !item3.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(item3.getUri(), false, true);
						} else {
							final Intent intent1 = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent1.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", item3.getUri());
							intent1.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
							startService(intent1);
						}
					}
				}

				break;

			// download
			case 12:
				if (playlist != null) {
					final AudioItem item4 = playlist.getItem(offsetIndex);

					if (item4 != null && item4.isDownloadable() && !item4.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(item4.getUri(), false, false);
						} else {
							final Intent intent2 = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent2.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", item4.getUri());
							intent2.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
							startService(intent2);
						}
					}
				}

				break;

			// cancel download
			case 13:
				// Cancelling needs the cache service itself; without it nothing happens.
				if (playlist != null && cacheService != null) {
					final AudioItem item5 = playlist.getItem(offsetIndex);

					if (item5 != null) {
						cacheService.cancelDownload(item5.getUri());
					}
				}

				break;

			// play
			case 14:
				playTrack(offsetIndex);
				break;

			// play
			case 15:
				playTrack(offsetIndex);
				break;

			// pause
			case 16:
				// Pause and stop act only on the track the service is currently on within our
				// playlist.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offsetIndex)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent intent3 = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());
					startService(intent3);
				}

				break;

			// stop
			case 17:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offsetIndex)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent intent4 = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
					startService(intent4);
				}

				break;

			// start from beginning
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed;

					// The current track is rewound in the service and its cached progress reset;
					// any other track only gets its cached progress reset, which needs the cache
					// service.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(offsetIndex)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(offsetIndex), 0);
						}

						changed = true;
					} else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(offsetIndex), 0);
							changed = true;
						} else {
							changed = false;
						}
					}

					// The list is redrawn only when something changed.
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;

			// delete
			case 19:
				// Deleting goes through the cache service when present, else through a DELETE
				// intent with FROM_URI.
				if (playlist != null) {
					final AudioItem item6 = playlist.getItem(offsetIndex);

					if (item6 != null) {
						if (cacheService != null) {
							cacheService.deleteFile(item6.getUri());
						} else {
							final Intent intent5 = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent5.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", item6.getUri());
							startService(intent5);
						}
					}
				}

				break;

			default:
				return super.onContextItemSelected(item);
			}

			processed = true;
		} else {
			processed = super.onContextItemSelected(item);
		}

		return processed;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls are inflated into the stub; setInflatedId(NO_ID) leaves the inflated view's
		// own id unchanged.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);

		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(View.NO_ID);
			View controls = viewStub.inflate();

			if (controls == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);

				if (trackTitle != null) {
					try {
						// If parsing fails, the layout's own color stays.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// ignore the color parse exception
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

		ImageButton prev = (ImageButton) findViewById(R.id.prev);

		if (prev != null) {
			prev.setOnClickListener(this);
		}

		ImageButton next = (ImageButton) findViewById(R.id.next);

		if (next != null) {
			next.setOnClickListener(this);
		}

		View indicatorShuffle = (View) findViewById(R.id.indicator_shuffle_box);

		if (indicatorShuffle != null) {
			indicatorShuffle.setOnClickListener(this);
		}

		View indicatorRepeat = (View) findViewById(R.id.indicator_repeat_box);

		if (indicatorRepeat != null) {
			indicatorRepeat.setOnClickListener(this);
		}

		// restore theme settings
		if (currentIndex == -1) {
			this.currentIndex = ActivityUtils.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, currentIndex);
		}
		

		final ListView list = getListView();
		registerForContextMenu(list);
		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146417_background_image);
		}

		// True when a track-info fetch was pending at recreation, which forces a fresh file load
		// below.
		boolean isLoadRequested = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			isLoadRequested = (pendingItem != null);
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

			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh launch may auto-play through refreshList.
		needsInitialSync = (savedInstanceState == null);
		// While the manager is already loading or expanding, no new request is sent; its broadcast
		// delivers the playlist.
		boolean isLoaded = (Audio146417_PlaylistManager.isLoadingOrExpanding(this));

		if (!isLoaded) {
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audio146417_track_types,
					R.array.Audio146417_track_files);

			// Non-expandable tracks are built into the playlist right here; expandable ones come
			// from the saved file, and the refresh action is offered.
			if (!playlistExpandable) {
				playlist = new PlaylistBuilder(this)
						.setId(PLAYLIST_ID)
						.setTrackResources(
								this,
								R.array.Audio146417_track_files,
								R.array.Audio146417_track_titles,
								R.array.Audio146417_track_descriptions,
								R.array.Audio146417_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();

				refreshList(list);
			} else {
				needRefreshAction = true;
				// one day
				long maxAge = 86400000L;

				// Showing or awaiting track info reloads the file whatever its age.
				if (showingTrackInfo || isLoadRequested) {
					maxAge = 0l;
				}

				loadPlaylistFile(maxAge);
			}
		} else {
			// Only a fresh launch recomputes expandability; after recreation the restored flags
			// stay.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Audio146417_track_types,
						R.array.Audio146417_track_files);
				needRefreshAction = playlistExpandable;
			}

			// An expansion still running shows the spinner again.
			if (Audio146417_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

		AdManager.onActivityCreated(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Each item uses the group id as the action and the adapter position as the item id, which
	 * onContextItemSelected turns back into a playlist index. An invalid index adds nothing, track
	 * info appears only for a non-null item, and the ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int listIndex = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(listIndex)) {
			final AudioItem selectedItem = playlist.getItem(listIndex);

			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isVoiceCapable()) {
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

	/**
	 * DIALOG_TRACK_INFO keeps its inflated view in trackInfoView for onPrepareDialog to fill;
	 * DIALOG_GETTING_TRACK_INFO is an indeterminate progress dialog with its own cancel listener.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			final LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetFlagOnClickV2(this))
					.setOnCancelListener(new ResetFlagOnCancelV2(this))
					.create();
			break;

		case DIALOG_GETTING_TRACK_INFO:
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancelV2(this));
			break;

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

		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				// The provider gets the share intent as it stands when the menu is created.
				final ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();

				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// only keep the refresh action when it is needed
		if (needRefreshAction) {

			refreshMenuItem = menu.findItem(R.id.refresh);

			if (refreshSpinning) {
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
		final AudioService player = audioService;

		// cancel(true) allows the task's thread to be interrupted; the field is cleared so nothing
		// else uses it.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		pendingItem = null;
		audioService = null;

		// Clearing both drawables drops the activity's references to the loaded background image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// A tap plays the tapped track, using the same position-to-index rule as the context menu.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean processed = false;

		switch (id) {
		case R.id.stop: {
			processed = true;
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		}
		case R.id.refresh:
			// Saving the scroll spot first lets refreshList restore it once the expansion redraws
			// the list.
			savePlaybackPosition();
			processed = true;
			expandPlaylist();
			break;
		case R.id.share:
			processed = true;
			startActivity(createShareIntent());
			break;
		// The shuffle items leave processed false, so they also reach
		// ActivityUtils.handleOptionsItem and, if still unhandled, the superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only with a playlist; without one nothing changes and
			// the item goes on to ActivityUtils.
			if (playlist != null) {
				processed = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				processed = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}

			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				processed = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}

			break;
		case R.id.goto_current_track: {
			// This item always reports that there is no current track.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			processed = true;
			break;
		}

		}

		if (!processed) {
			processed = ActivityUtils.handleOptionsItem(this, item);
		}

		if (!processed) {
			return super.onOptionsItemSelected(item);
		}

		return processed;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saved on every pause so refreshList can restore the scroll spot after a reload.
		savePlaybackPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each optional section (artist, album, year, shoutcast, description) shows heading,
		// divider and text only when its field is non-empty, else hides all three; the title falls
		// back to track_has_no_title.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistDivider = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistDivider != null) {
						artistDivider.setVisibility(View.VISIBLE);
					}

					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if (artistDivider != null) {
						artistDivider.setVisibility(View.GONE);
					}

					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumDivider = trackInfoView.findViewById(R.id.album_line);
				final TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}

					if (albumDivider != null) {
						albumDivider.setVisibility(View.VISIBLE);
					}

					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}

					if (albumDivider != null) {
						albumDivider.setVisibility(View.GONE);
					}

					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearDivider = trackInfoView.findViewById(R.id.year_line);
				final TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}

					if (yearDivider != null) {
						yearDivider.setVisibility(View.VISIBLE);
					}

					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}

					if (yearDivider != null) {
						yearDivider.setVisibility(View.GONE);
					}

					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}

					if (shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.VISIBLE);
					}

					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}

					if (shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.GONE);
					}

					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.VISIBLE);
					}

					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// The scroll task is posted to the scroll view's queue instead of
							// running now.
							scrollView.post(new ScrollToPositionTaskV2(this, scrollView));
						}
					}

				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}

					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.GONE);
					}

					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}

			}
		} else {
			// The fetch starts each time this dialog is prepared: streams fetch stream metadata
			// unless the uri equals lastBadHtml, assets are read through an AssetFileDescriptor,
			// and other items go through HtmlTask. metadataTask keeps the running task so
			// onDestroy can cancel it.
			if (id == DIALOG_GETTING_TRACK_INFO) {
				final AudioItem item = pendingItem;

				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						boolean isDifferent = isDifferentHtml(item.getUri());

						if (isDifferent) {
							pendingItem = item;
							final TrackErrorCallbackV2 callback = new TrackErrorCallbackV2(this, item);
							final MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
							metadataTask = fetchTask;
							fetchTask.execute(new String[] { item.getUri() });
						} else {
							postTrackInfo(item, ShoutcastMetadata.empty());
						}
					} else {
						pendingItem = item;
						final TrackInfoCallbackV2 callback = new TrackInfoCallbackV2(this, item);

						if (item.isAsset()) {
							final AssetFetchTask assetTask = new AssetFetchTask(callback);
							metadataTask = assetTask;

							try {
								String filename = item.getUri();
								String folder = (playlist != null ? playlist.getFolder() : null);

								// Asset names are relative to the playlist folder when one is set,
								// e.g. folder "a" and uri "b.mp3" open "a/b.mp3".
								if (folder != null && !"".equals(folder)) {
									filename = folder + "/" + filename;
								}

								AssetManager assets = getAssets();
								AssetFileDescriptor fileDescriptor = assets.openFd(filename);
								assetTask.execute(new AssetFileDescriptor[] { fileDescriptor });
							} catch (IOException e1) {
								e1.printStackTrace();
								metadataTask = null;
								pendingItem = null;

								if (handler != null) {
									handler.post(new ShowTrackInfoTaskV2(this, item));
								}
							}
						} else {
							final HtmlTask htmlTask = new HtmlTask(callback);
							metadataTask = htmlTask;
							htmlTask.execute(new String[] { item.getUri() });
						}
					}
				} else {
					// With no pending item only an error toast task is posted.
					if (handler != null) {
						handler.post(new TrackInfoErrorToastTask(this));
					}
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

		if (shuffleItem != null) {
			SubMenu shuffleMain = shuffleItem.getSubMenu();

			if (shuffleMain != null) {
				int shuffleSubItemId = (getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				MenuItem shuffleSubItem = shuffleMain.findItem(shuffleSubItemId);

				if (shuffleSubItem != null) {
					shuffleSubItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

		if (repeatItem != null) {
			SubMenu repeatMain = repeatItem.getSubMenu();

			if (repeatMain != null) {
				int repeatSubItemId = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();

				switch (mode) {
				case OFF:
					repeatSubItemId = R.id.repeat_mode_off;
					break;

				case ALL_TRACKS:
					repeatSubItemId = R.id.repeat_mode_all;
					break;

				case ONE_TRACK:
					repeatSubItemId = R.id.repeat_mode_single;
					break;

				default:
					repeatSubItemId = R.id.repeat_mode_off;
					break;
				}

				MenuItem repeatSubItem = repeatMain.findItem(repeatSubItemId);

				if (repeatSubItem != null) {
					repeatSubItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Back from the background with expandable tracks: status EXPANDED runs the expansion
		// again, SAVED reloads a file up to one day old, and other statuses do nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio146417_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else {
				if (status == PlaylistStatus.SAVED) {
					loadPlaylistFile(86400000L);
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume rather than here.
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
		// onPause sets this back to false.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Every key written here is read back in onCreate, or in onRestoreInstanceState for
		// listState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The track info scroll offset is captured only while that dialog is showing.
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
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), currentIndex);
		playerType = PodcastPreferences.getPlayerType(this);

		// bind to the playback service unless already bound or binding
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent playbackServiceIntent = new Intent(
					"com.CyleRia.SaberRubai.audio.action.START",
					null,
					this,
					AudioService.class);
			playbackServiceIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			bindService(playbackServiceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null; onStop unregisters
		// and nulls all three, so each start registers fresh ones.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter();
			audioServiceFilter.addAction("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio146417$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter();
			ringtoneFilter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio146417$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146417.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio146417$PlaylistManagerReceiver(this);

			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// refreshSeekBar disables the seek bar whenever audioService is null or plays another
		// playlist.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio146417_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Unbinding clears both flags so the next onStart binds again.
		if (serviceBound) {
			unbindService(playbackConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// View references are dropped so later calls look them up again.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService player = audioService;
	}

	/**
	 * True when a spinner is wanted but the refresh menu item is not available yet; saved across
	 * recreation.
	 */
	private boolean refreshSpinning;
	/**
	 * The running track-info fetch; cleared by postTrackInfo and cancelled in onDestroy.
	 */
	MetadataTask metadataTask;
	private MenuItem refreshMenuItem;
	private int rotation = -1;

	private TextView trackTitleView;

	private TextView totalTimeView;
	TextView currentTimeView;

	/**
	 * Started while paused and stopped on the other playback states.
	 */
	ProgressUpdater progressController = new ProgressUpdater(new BlinkIndicatorTaskV2(this));

	/**
	 * The last title text set, compared with no_track by the receivers and saved across
	 * recreation.
	 */
	String statusText;
	/**
	 * Checked before binding and reset to false in onStop.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * Nothing in this class sets it except to null in onDestroy; every use checks it for null.
	 */
	AudioService audioService;
	boolean isStarted;
	private Audio146417$AudioServiceReceiver audioServiceReceiver;
	private Audio146417$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * The activity's playlist, replaced whole by the playlist receiver and handed to the service.
	 */
	Playlist playlist;
	AudioCache playlistLoadTask;
	/**
	 * Compared in isDifferentHtml and saved and restored with the instance state.
	 */
	volatile String lastBadHtml;
	private boolean needRefreshAction;
	private ImageButton playButton, pauseButton;
	SeekBar seekBar;
	/**
	 * The item whose info is being fetched; saved in the instance state so a recreation starts the
	 * fetch again.
	 */
	AudioItem pendingItem;
	/**
	 * Saved across recreation; gates both the dialog fill and the scroll capture.
	 */
	boolean showingTrackInfo;
	private CacheRefreshTaskV2 cacheRefreshTask;

	int trackInfoScrollY;
	/**
	 * Filled by showMetadata, read by onPrepareDialog and saved across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Used by both bindService calls and by unbindService in onStop.
	 */
	private ServiceConnection playbackConnection = new PlaybackServiceConnectionV2(this);
	/**
	 * Posted by refreshSeekBar one second later while playing.
	 */
	final Runnable progressRunnable = new ProgressUpdateTaskV2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionV2(this);
	private View trackInfoView;
	private Toast toast = null;
	boolean infoEnabled = false;
}
