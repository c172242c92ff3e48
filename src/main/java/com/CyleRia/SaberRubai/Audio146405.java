/*
 * Shows a resource-defined audio playlist in a list and drives the bound AudioService from it.
 * onCreate builds the playlist straight from resource arrays or asks Audio146405_PlaylistManager
 * to load or expand it; the manager and the service answer with broadcasts that the receiver
 * classes turn into calls back into this activity, mostly through its static bridge methods.
 * onStart binds the service and registers the receivers, and onStop saves, unbinds and
 * unregisters, so these callbacks only arrive between the two. Shuffle and repeat modes live in a
 * named preference file and are copied to the activity's playlist and the service. Track info
 * loads when dialog 3 is prepared and finishes through posted runnables.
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
 * This activity shows a list of audio tracks and controls their playback through the audio service.
 */
public class Audio146405 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * This is an instance of HomeAsUpPolicy that decides whether the action bar shows home as up.
	 */
	private static HomeAsUpPolicy s_themeHelper = new HomeAsUpPolicy();
	/**
	 * Returned by getTrackNumber; no code in this class changes it from true.
	 */
	private static boolean s_defaultEnabled = true;

	// PlayerAudioServiceConnection hands this flag to the audio service as its auto-play setting.
	static boolean getTrackNumber() {
		return s_defaultEnabled;
	}

	/**
	 * This is the index of the theme used by this activity, or -1 if it isn't known yet.
	 */
	int themeIndex = -1;
	/**
	 * This view is the view of the track info dialog.
	 */
	private View trackInfoView;
	/**
	 * This text view displays the current time.
	 */
	TextView currentTimeView;
	// Set while the blinker shows the current time; PlayerBlinkRunnable flips it on each run.
	boolean ready;
	/**
	 * This text view displays the total time.
	 */
	private TextView totalTimeView;
	/**
	 * This text view displays the status of playing audio.
	 */
	private TextView trackTitleView;
	/**
	 * This is the scroll position for the dialog of track info.
	 */
	int trackInfoScrollY;
	/**
	 * This is the track title for the dialog of track info.
	 */
	String trackInfoTitle;
	/**
	 * This is the album title for the dialog of track info.
	 */
	String trackInfoAlbum;
	/**
	 * This is the artist for the dialog of track info.
	 */
	String trackInfoArtist;
	/**
	 * This is the year for the dialog of track info.
	 */
	String trackInfoYear;
	/**
	 * This is the Shoutcast info for the dialog of track info.
	 */
	String trackInfoShoutcast;
	/**
	 * This is the description for the dialog of track info.
	 */
	String trackInfoDescription;
	/**
	 * This is the background image shown on the audio list.
	 */
	private ImageView backgroundImage;
	/**
	 * These buttons are for playing/resuming and pausing the player.
	 */
	private ImageButton playButton, pauseButton;
	/**
	 * This is the source type read from the podcast preferences.
	 */
	private PlayerType sourceType = PlayerType.STREAM;
	/**
	 * This is the progress bar that shows the position in an audio file.
	 */
	SeekBar seekBar;
	/**
	 * This is the list of audio to play.
	 */
	Playlist playlist;
	AudioCache metadataLoader;
	/**
	 * This service plays audio files while this activity isn't on the screen.
	 */
	AudioService audioService;
	/**
	 * This is the toast object that temporarily shows messages on the screen.
	 */
	private android.widget.Toast statusToast = null;
	/**
	 * This receiver waits for messages from the audio service.
	 */
	private Audio146405$AudioServiceReceiver audioServiceReceiver;
	/**
	 * This receiver waits for messages from the ringtone setter.
	 */
	private Audio146405$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * This receiver waits for messages from the playlist manager.
	 */
	private Audio146405$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * This is the task that is cancelled when the activity stops.
	 */
	private PlayerRefreshTask refreshTask;
	/**
	 * This flag is true when the activity was created without a saved state and the first
	 * playlist shown may start playing.
	 */
	boolean initialLoadPending;
	/**
	 * This flag is true if this activity is connected to the audio service.
	 */
	boolean serviceConnected = false;
	/**
	 * This flag is true if this activity is waiting for a confirmation that a service it requested
	 * is connected.
	 */
	private boolean bindingInProgress = false;
	/**
	 * This flag is true when ringtones can be set.
	 */
	private boolean ringtoneEnabled = true;
	/**
	 * This flag is true when notification sounds can be set.
	 */
	private boolean notificationEnabled = true;
	/**
	 * This flag is true when alarm sounds can be set.
	 */
	private boolean alarmEnabled = true;
	/**
	 * This flag is true when the share item appears in the context menu.
	 */
	private boolean shareEnabled = true;
	/**
	 * This flag is true when the share action appears in the action bar.
	 */
	private boolean shareActionEnabled = true;
	boolean seeking = false;
	/**
	 * This flag is true when the refresh action is shown in the action bar.
	 */
	private boolean needRefreshAction;
	/**
	 * This flag is true when the audio list can be expanded.
	 */
	private boolean playlistExpandable;
	/**
	 * This is the action to refresh the list.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * This flag indicates that the refresh progress should be shown when the refresh menu item
	 * is added to the action bar.
	 */
	private boolean progressWhenReady;
	/**
	 * This is a handler that is used to run code on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * This is compared with a stream URL to decide whether its track info is downloaded again.
	 */
	volatile String lastBadHtml;
	/**
	 * This is the display's latest rotation known by this activity.
	 */
	private int rotation = -1;
	/**
	 * This is the state of the audio list showing in the audio list activity.
	 */
	private Parcelable listState;
	/**
	 * This flag is true while the activity is being replaced after a configuration change.
	 */
	private boolean retainingConfig;
	/**
	 * The same connection object is passed to bindService in onStart and playTrackAt and to
	 * unbindService in onStop, so binding and unbinding pair up.
	 */
	private ServiceConnection audioConnection = new PlayerAudioServiceConnection(this);

	boolean cacheServiceConnected;
	/**
	 * This service stores downloaded audio in a cache.
	 */
	AudioCacheService cacheService;
	/**
	 * cacheService stays null until this connection reports it; while it is null the context menu
	 * download and delete items fall back to intents sent to AudioCacheService.
	 */
	private ServiceConnection cacheConnection = new PlayerCacheServiceConnection(this);
	/**
	 * This blinks the current time while playback is paused.
	 */
	ProgressUpdater updateTimer = new ProgressUpdater(new PlayerBlinkRunnable(this));
	/**
	 * This is the runnable that keeps the progress bar moving.
	 */
	Runnable positionUpdater = new PlayerProgressRunnable(this);
	/**
	 * This is the status text last shown on the player.
	 */
	String statusText;
	/**
	 * This specifies the audio item whose info is being downloaded.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * This is the asynchronous task that is getting an audio item's info.
	 */
	MetadataTask trackInfoTask;
	/**
	 * This flag is true only if the track info dialog is being shown.
	 */
	boolean showingTrackInfo;

	/**
	 * Static wrapper so the receivers format positions the same way refreshPlaybackUi does,
	 * through TimeFormatter.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * This method returns a string that describes an audio entry.
	 */
	private String describeItem(AudioItem item) {
		// Builds the text put into the listening_to string: the title, then the non-empty artist,
		// album and year in parentheses joined by ", ", then the URI when the item allows sharing
		// it. A title "Intro" with artist "Band" and album "Demo" gives "Intro (Band, Demo)".
		// Without a title only the URI is used, or "" when it is empty; a null item also yields
		// "".
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtistInfo = artist != null && artist.length() > 0;
				boolean hasAlbumInfo = album != null && album.length() > 0;
				boolean hasYearInfo = year != null && year.length() > 0;
				if (hasArtistInfo || hasAlbumInfo || hasYearInfo) {
					description += " (";
					if (hasArtistInfo) {
						description += artist;
						if (hasAlbumInfo) {
							description += ", " + album;
						}
						if (hasYearInfo) {
							description += ", " + year;
						}
					} else if (hasAlbumInfo) {
						description += album;
						if (hasYearInfo) {
							description += ", " + year;
						}
					} else if (hasYearInfo) {
						description += year;
					}
					description += ")";
				}
				// The URI is appended only in the titled branch, separated from the title part by
				// a space.
				if (item.shouldShareUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				description = item.getUri();
				if (description == null || description.length() <= 0) {
					description = "";
				} else {
					description = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * This is a command-method that sets a track as a ringtone, notification sound or alarm sound.
	 */
	private void setTrackAs(int position, int type) {
		// The checks run in order: external storage mounted, a playlist, a valid position, not a
		// live stream, and a phone for ringtones. Each failure shows its own long toast instead of
		// starting SetRingtoneService.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), android.widget.Toast.LENGTH_LONG).show();
					} else {
						// type 1 is RingtoneManager.TYPE_RINGTONE, so only ringtones need
						// telephony; notification and alarm sounds can be set on devices without a
						// phone.
						if (hasTelephony() || type != 1) {
							// The item, the playlist folder and the type go to SetRingtoneService;
							// its outcome comes back as a broadcast to
							// Audio146405$SetRingtoneReceiver.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, android.widget.Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, android.widget.Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), android.widget.Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxTrackAgeMillisecs) {
		// The manager reads the saved JSON playlist and gets maxTrackAgeMillisecs as
		// MAX_AGE_MILLISECS. The answer reaches Audio146405$PlaylistManagerReceiver as
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second one falls back to expandPlaylist.
		Intent loadIntent = new Intent("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.action.LOAD", null, this, Audio146405_PlaylistManager.class);
		loadIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146405_playlist.json");
		loadIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxTrackAgeMillisecs);
		startService(loadIntent);
	}

	/**
	 * A null list view makes the whole method do nothing, including the first-launch playback
	 * below. The first call creates the PlaylistAdapter; later calls give the current playlist to
	 * the existing adapter.
	 */
	private void updateList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146405));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Restores the position written by saveListPosition: listIndex is the first
				// visible row and listTop its pixel offset from the top, both 0 when nothing is
				// stored yet.
				int pos = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(pos, top);
			}
			// Runs once per fresh launch: the flag is cleared whether or not playback starts, so
			// later playlist updates never restart playback here. With no playlist or no service
			// yet, the flag stays set for the next call.
			if (initialLoadPending && playlist != null && audioService != null) {
				boolean playlistOwnsPlayer = playlist.matches(audioService.getPlaylist());
				// This reads idle || (active && !owns). Playback starts from track 0 when the
				// player is idle, or active on a different playlist. A player active on this
				// playlist is left alone.
				if (audioService.isIdle() || audioService.isActive() && !playlistOwnsPlayer) {
					playTrackAt(0);
				}
				initialLoadPending = false;
			}
		}
	}

	/**
	 * Static bridge so the playlist manager receiver can reach the private updateList.
	 */
	static void showPlaylist(Audio146405 activity, ListView list) {
		activity.updateList(list);
	}

	/**
	 * This fills the track info fields from an audio item and the metadata of its stream.
	 */
	static void setTrackInfo(Audio146405 activity, AudioItem item, ShoutcastMetadata metadata) {
		// ShoutcastMetadata.empty() is compared by reference as the no-metadata value. With it the
		// Shoutcast section stays empty.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			// For a stream item titled "Radio" whose song title is "Tune", trackInfoTitle becomes
			// "Radio", two line separators, then "Tune"; an empty song title leaves just the item
			// title.
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// Five lines joined by the platform line separator: online or offline, where any
			// non-zero status counts as online, then current and unique listeners, peak listeners,
			// maximum listeners and bitrate.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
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
		// Artist, album and year are blanked here, so onPrepareDialog hides those three sections
		// for info set by this method; only title, Shoutcast and description can appear.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * This is the callback that is invoked after the track info is downloaded.
	 */
	private void onTrackInfoLoaded(AudioItem finishedItem, ShoutcastMetadata metadata) {
		// The pending task and item are cleared first so the next request starts clean. The result
		// goes to PlayerStartRunnable through the handler, which runs it on the thread that
		// created the activity after the current message finishes.
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new PlayerStartRunnable(this, finishedItem, metadata));
		}
	}

	private void updateShuffleIndicator(PlayOrder mode) {
		// Only SHUFFLE shows the on image; SEQUENTIAL and any other order show the off image.
		ImageView shuffleImage = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null) {
			switch (mode) {
				case SHUFFLE:
					shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				case SEQUENTIAL:
					shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				default:
					shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	private void setShuffleMode(PlayOrder mode, String status) {
		// The mode goes to the activity's playlist first, which is shuffled anew each time SHUFFLE
		// is chosen, then to the service's playlist, the indicator and the stored preference. The
		// status text is shown as a toast only when it is non-empty.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service's list is reshuffled only when hasSameOrder reports a difference
				// from the activity's list, or when the activity has no playlist.
				boolean listMismatch = playlist != null ? !serviceList.hasSameOrder(playlist) : true;
				if (listMismatch) {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// Modes live in the named file com.CyleRia.SaberRubai.AudioActivity, apart from the
		// getPreferences file that holds the list position.
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored by enum name, and getShuffleMode reads it back with valueOf. Renaming a
				// PlayOrder constant therefore makes stored values throw.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (status != null && status.length() > 0) {
			showToast(status);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		// OFF, ONE_TRACK and ALL_TRACKS each have an image; any other value shows the off image.
		ImageView repeatImage = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatImage != null) {
			switch (mode) {
				case OFF:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * @param mode is the new repeat mode.
	 */
	private void setRepeatMode(RepeatMode mode, String status) {
		// Unlike setShuffleMode, the mode goes to the service itself rather than to its playlist,
		// then to the local playlist, the indicator and the REPEAT_MODE preference that
		// getRepeatMode reads.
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
		if (status != null && status.length() > 0) {
			showToast(status);
		}
	}

	/**
	 * If the audio service is playing this playlist, only the pause button is shown. Otherwise, only
	 * the play button is shown.
	 */
	private void updatePlayPauseButtons(boolean beginPlaying) {
		// When both buttons exist exactly one is visible: pause only if beginPlaying is true and
		// the service plays this playlist, play in every other case. Each button is looked up on
		// first use and cached.
		boolean showPauseButton = beginPlaying && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Fixed flag read by the receivers.
	static boolean playingStateFlag() {
		return true;
	}

	/**
	 * This returns true if the given URI has a file in the audio cache.
	 */
	static boolean isCached(Audio146405 activity, String uri) {
		// True only when the cache service is connected, uri is non-empty and a file exists at the
		// cache service's local path for it; with no cache service every URI counts as not cached.
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getLocalPath(uri)).exists();
	}

	private boolean hasNewHtml(String url) {
		// True for any non-null URL except lastBadHtml, which survives recreation through saved
		// state; onPrepareDialog skips the metadata download for that one stream URL and shows
		// empty Shoutcast info.
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * This is a command-method that begins the player for the given position in the audio list.
	 */
	private void playTrackAt(int position) {
		if (playlist != null) {
			// The index is set even without a service, so a later press of the play button in
			// onClick starts at this track.
			playlist.setCurrentIndex(position);
		}
		// Nothing is sent unless the adapter has an item at this position and the service is
		// connected. The service then gets the playlist with auto-play off and a play intent that
		// carries TRACK_INDEX.
		if ((AudioItem)getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached title view makes refreshPlaybackUi read the now-playing text
			// from the service again instead of keeping the old title.
			trackTitleView = null;
			// While the flag is false the activity binds now with the same intent and leaves the
			// UI refresh to the connection callback; bindingInProgress keeps onStart from binding
			// a second time.
			if (!serviceConnected) {
				bindingInProgress = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Static bridge for the track info callbacks to reach the private onTrackInfoLoaded.
	 */
	static void postTrackInfo(Audio146405 activity, AudioItem item, ShoutcastMetadata metadata) {
		activity.onTrackInfoLoaded(item, metadata);
	}

	/**
	 * This hands a newly loaded playlist to the audio service, keeping the current track of the
	 * service when the playlist is the one the service is playing.
	 */
	static void syncServicePlaylist(Audio146405 activity, Playlist newPlaylist) {
		// A null service or null playlist does nothing. When the service has no playlist, the new
		// list is handed over as it is, with no track index or playback state copied into it.
		if (activity.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// The playlist manager receiver assigns newPlaylist to activity.playlist before
				// calling here, so this compares the service's list with the new list itself. If
				// they differ and matches also fails, the service keeps its own playlist and
				// nothing is handed over.
				if (!servicePlaylist.isSame(activity.playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept when its item is still the service's current
					// item. Otherwise the current item is looked up in the new list, first as an
					// item and then by URI. A miss in both lookups, or no current item, gives -1,
					// which fails isValidIndex and leaves the new list's index as it was.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), activity.audioService.getCurrentItem())) {
						// Find the playing track in the new list by its item, then by its URI.
						AudioItem currentItem = activity.audioService.getCurrentItem();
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
				// The new list takes the service's playback state whenever the service had a
				// playlist, including when it is the same list.
				newPlaylist.setPlaybackState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}

	static void showPlayPauseButtons(Audio146405 activity, boolean beginPlaying) {
		activity.updatePlayPauseButtons(beginPlaying);
	}

	/**
	 * This is a command-method that shows a short status message on the screen.
	 */
	private void showToast(String s) {
		// One Toast is created on first use and then reused, so each message replaces the text of
		// that toast; null or empty text shows nothing.
		if (s != null && s.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", android.widget.Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(s);
				statusToast.show();
			}
		}
	}

	// Fixed flag read by the receivers.
	static boolean positionFlag() {
		return false;
	}

	static boolean isNewHtml(Audio146405 activity, String url) {
		return activity.hasNewHtml(url);
	}

	/**
	 * This method returns the name of a ringtone type.
	 */
	private String getTypeLabel(int type) {
		// 1, 2 and 4 are the values of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and
		// TYPE_ALARM that onContextItemSelected passes. Any other type throws
		// IllegalArgumentException, which would surface from setTrackAs while it builds a toast.
		switch (type) {
			case 1:
				return getString(R.string.ringtone);
			case 2:
				return getString(R.string.notification_sound);
			case 4:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * This is a command-method that only displays the total time on the time view.
	 */
	private void setTotalTime(String s) {
		// The view is looked up once and cached; a layout without time_total makes this do
		// nothing.
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(s);
		}
	}

	// Fixed flag read by the receivers.
	static boolean nowPlayingFlag() {
		return true;
	}

	static int resetTrackInfoScroll(Audio146405 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * This is a command-method that only displays the current time on the time view.
	 */
	final void setCurrentTime(String s) {
		// currentTimeView is cached after the first lookup and, unlike trackTitleView and seekBar,
		// isn't cleared in onStop.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
	}

	// Fixed flag read by the receivers.
	static boolean cacheFlag() {
		return false;
	}

	static AudioItem clearGettingTrackInfo(Audio146405 activity) {
		activity.gettingTrackInfoItem = null;
		return null;
	}

	/**
	 * This method asks the playlist manager to expand the audio list and save it afterwards.
	 */
	final void expandPlaylist() {
		// An empty playlist is built without track resources, with the fixed id, automatic source,
		// the stored modes and this class as owner, and becomes the manager's current playlist.
		// The EXPAND intent then gives the manager the resource arrays to fill it from and asks it
		// to save the result to the same JSON file that loadPlaylist reads.
		Intent expandIntent = new Intent("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio146405_PlaylistManager.class);
		Playlist addedList = new PlaylistBuilder(this).setId("Audio146405/playlist_610270_499528_146405").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (addedList != null) {
			Audio146405_PlaylistManager.setCurrentPlaylist(addedList);
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146405_track_files);
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146405_track_titles);
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146405_track_descriptions);
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146405_track_types);
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146405_playlist.json");
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The refresh wheel stays until PLAYLIST_EXPANDED, or an ERROR carrying
			// ERROR_EXPANDING, reaches the playlist manager receiver; both call
			// hideRefreshProgress.
			showRefreshProgress();
		} else {
			// Without a built playlist no request is sent and the current list is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, android.widget.Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * This is a command-method that only displays the track title/status text on the player
	 * and remembers the title text for later re-displaying.
	 */
	final void setTrackTitle(String s) {
		// statusText keeps the text even when the view is missing. The receivers compare it with
		// the no_track string, and onSaveInstanceState stores it so onCreate can show it again.
		statusText = s;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
	}

	static MetadataTask clearTrackInfoTask(Audio146405 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	/**
	 * The stored name decides, and a file with no REPEAT_MODE entry gives OFF. Because valueOf
	 * never returns null, the fallback to the playlist's or the service's mode runs only when
	 * getSharedPreferences returns null. A stored name that isn't a RepeatMode constant throws
	 * IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			repeatMode = playlist != null ? playlist.getRepeatMode() : (audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF);
		}
		return repeatMode;
	}

	/**
	 * Same scheme as getRepeatMode, with key PLAYLIST_MODE and default SEQUENTIAL.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			shuffleMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			shuffleMode = playlist != null ? playlist.getPlayOrder() : (audioService != null ? audioService.getPlayOrder() : PlayOrder.SEQUENTIAL);
		}
		return shuffleMode;
	}

	/**
	 * This method stores the audio list's scroll position, the player state and the current track's index
	 * in the activity's preferences.
	 */
	private void saveListPosition() {
		// The row index plus the pixel offset of the first child's top edge lets updateList
		// restore a partly scrolled row; with no child views the offset is 0. The values go to
		// getPreferences, the file private to this activity.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor settingsEditor = settings.edit();
			if (settingsEditor != null) {
				settingsEditor.putInt("listIndex", listIndex);
				settingsEditor.putInt("listTop", listTop);
				// Player state and current track are written only when a playlist exists.
				if (playlist != null) {
					settingsEditor.putString("playerState", playlist.getPlaybackState().name());
					settingsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				settingsEditor.commit();
			}
		}
	}

	/**
	 * This method returns true if the audio service plays this activity's audio playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		// Gate used by the receivers and the controls: false whenever the service or the playlist
		// is null, otherwise whatever Playlist.matches reports for the service's playlist.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * This stops the blinking of the current time and shows the time.
	 */
	static void stopBlinking(Audio146405 activity) {
		// Nothing happens before the time view has been looked up, so a blink started earlier
		// keeps running until the view exists.
		if (activity.updateTimer != null && activity.currentTimeView != null) {
			activity.updateTimer.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This method returns true unless the device reports that it has no phone.
	 */
	private boolean hasTelephony() {
		// Counts as true when the telephony service is unavailable; only PHONE_TYPE_NONE means no
		// phone.
		boolean result = true;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			result = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return result;
	}

	/**
	 * This method creates an intent that tells what audio the user is listening to.
	 */
	private Intent createShareIntent() {
		// The text comes from the service when it has a track: its now-playing text unless that is
		// empty or the no_track string, plus the item URI when shouldShareUri allows it. Without a
		// service track the playlist's current item is described instead. If both give nothing,
		// the text names the app through the theme index.
		String trackTitleDetails = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				trackTitleDetails = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (trackTitleDetails.length() > 0) {
					trackTitleDetails += " ";
				}
				trackTitleDetails += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				trackTitleDetails = describeItem(playlist.getCurrentItem());
			}
		}
		if (trackTitleDetails.length() == 0) {
			trackTitleDetails = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
		}
		// onCreateOptionsMenu gives this plain-text ACTION_SEND intent to the share provider, and
		// the share item starts it directly.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, trackTitleDetails);
		return share;
	}

	/**
	 * This method starts the refresh progress wheel on the refresh action in the action bar.
	 */
	private void showRefreshProgress() {
		// Before onCreateOptionsMenu has found the refresh item, the request is only remembered in
		// progressWhenReady and replayed there; the flag is also saved across recreation.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * This resets the seek bar and the current time.
	 */
	static void resetSeekBar(Audio146405 activity) {
		// Looks the seek bar up again when onStop has cleared it, then sets it and the time text
		// to zero.
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	/**
	 * This method stops the refresh progress wheel on the refresh action in the
	 * action bar, if the progress wheel is showing.
	 */
	final void hideRefreshProgress() {
		// progressWhenReady is cleared even without a menu item, so a request made before the menu
		// existed is dropped.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	final void refreshPlaybackUi() {
		// The seek bar is looked up again on every call. It is enabled only while the service
		// plays this playlist; otherwise it is disabled and nothing else changes.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			boolean playerOnSelectedTrack = audioService != null && isPlayingThisPlaylist();
			if (playerOnSelectedTrack) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is read from the service only when trackTitleView is null, as it
					// is after onStop or playTrackAt; otherwise the title set by the receivers
					// stays.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();
					// -1 from getPosition or getDuration means no value and shows as 0:00.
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
						// While the service plays, positionUpdater is posted to run 1000 ms later;
						// each call of this method posts one more run.
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener replaces the previous one on every refresh.
				seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent saveIntent = new Intent("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.action.SAVE", null, this, Audio146405_PlaylistManager.class);
		saveIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146405_playlist.json");
		// The manager takes the list to save from its static current playlist, so that is set
		// before the SAVE intent goes out; the file name is the one loadPlaylist and
		// expandPlaylist use.
		Audio146405_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * This starts the blinking of the current time.
	 */
	static void startBlinking(Audio146405 activity) {
		// Starts the ProgressUpdater wrapping PlayerBlinkRunnable, which flips ready on each run;
		// stopBlinking ends it.
		if (activity.updateTimer != null) {
			activity.updateTimer.start();
		}
	}

	static void updateModeIndicators(Audio146405 activity) {
		// Both modes are read from preferences, not from the playlist, so the indicators show the
		// stored settings.
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio146405 activity) {
		activity.playTrackAt(0);
	}

	static boolean clearInitialLoadPending(Audio146405 activity) {
		activity.initialLoadPending = false;
		return false;
	}

	static AudioCache clearPlaylistLoader(Audio146405 activity) {
		activity.metadataLoader = null;
		return null;
	}

	/*
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// AdManager is told before the superclass handles the back press.
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands the playlist to the service again and starts the playlist's current
			// index, or 0 when there is no playlist; without a service the press does nothing.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service only when it plays this playlist. Otherwise
				// they just move the playlist's current index and redraw the list, so the choice
				// takes effect on the next play.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE; any order other than SEQUENTIAL counts
				// as on.
				PlayOrder shuffleMode = getShuffleMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
				// step.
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
		boolean result = false;
		{
			int id = item.getItemId();
			// Items with id -1 go to the superclass. Other ids are list positions set by
			// onCreateContextMenu, turned into playlist indexes by adding listOffset. Each listed
			// group returns true even when a feature flag or a null check skips the work, and
			// unknown groups go to the superclass.
			if (id == -1) {
				result = super.onContextItemSelected(item);
			} else {
				int position = listOffset + id;
				switch (item.getGroupId()) {
					// Groups 1 to 3 pass the RingtoneManager type constants to setTrackAs.
					case 1:
						if (ringtoneEnabled) {
							setTrackAs(position, RingtoneManager.TYPE_RINGTONE);
						}
						break;
					case 2:
						if (notificationEnabled) {
							setTrackAs(position, RingtoneManager.TYPE_NOTIFICATION);
						}
						break;
					case 3:
						if (alarmEnabled) {
							setTrackAs(position, RingtoneManager.TYPE_ALARM);
						}
						break;
					case 4:
						// Share describes the item of the chosen row rather than whatever is
						// playing.
						if (shareEnabled) {
							Intent share = null;
							if (playlist != null) {
								AudioItem audioItem = playlist.getItem(position);
								if (audioItem != null) {
									String trackTitleDetails = describeItem(audioItem);
									if (trackTitleDetails.length() == 0) {
										trackTitleDetails = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
									}
									share = new Intent(Intent.ACTION_SEND);
									share.setType("text/plain");
									share.putExtra(Intent.EXTRA_TEXT, trackTitleDetails);
								} else {
									Toast.makeText(this, R.string.error_could_not_get_selected_item, android.widget.Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
							}
							if (share != null) {
								startActivity(share);
							}
						}
						break;
					// Track info remembers the item and opens dialog 3, whose onPrepareDialog
					// starts the download for gettingTrackInfoItem.
					case 6:
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								audioItem.getTrackType().isLiveStream();
								gettingTrackInfoItem = audioItem;
								showDialog(3);
							}
						}
						break;
					// Groups 11 and 12 download a downloadable, non-live track and differ only in
					// the auto-play flag; without a connected cache service the request goes to
					// AudioCacheService as a DOWNLOAD intent.
					case 11:
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(audioItem.getUri(), false, true);
								} else {
									Intent downloadIntent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
									downloadIntent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
									startService(downloadIntent);
								}
							}
						}
						break;
					case 12:
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(audioItem.getUri(), false, false);
								} else {
									Intent downloadIntent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
									downloadIntent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
									startService(downloadIntent);
								}
							}
						}
						break;
					// Cancelling needs the connected cache service; this group has no intent
					// fallback.
					case 13:
						if (playlist != null && cacheService != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								cacheService.cancelDownload(audioItem.getUri());
							}
						}
						break;
					case 14:
						playTrackAt(position);
						break;
					case 15:
						playTrackAt(position);
						break;
					// Pause and stop act only when the row is the current track of the playlist
					// the service is playing.
					case 16:
						// pause
						if (audioService != null && playlist != null) {
							boolean resume = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
							if (resume) {
								audioService.refresh();
								audioService.setAutoPlay(false);
								Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								startService(intent);
							}
						}
						break;
					case 17:
						// stop
						if (audioService != null && playlist != null) {
							boolean resume = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
							if (resume) {
								audioService.refresh();
								audioService.setAutoPlay(false);
								Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								startService(intent);
							}
						}
						break;
					// Restart from zero: for the service's current track it seeks to 0 and resets
					// the cached progress; for other rows only the cached progress is reset.
					// Without a cache service a row that isn't playing is left alone and the list
					// isn't redrawn.
					case 18:
						if (audioService != null && playlist != null) {
							boolean listUpdated = true;
							if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
								audioService.refresh();
								audioService.setAutoPlay(false);
								audioService.seekTo(0);
								if (cacheService != null) {
									cacheService.setProgress(playlist.getUri(position), 0);
								}
							} else if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(position), 0);
							} else
								listUpdated = false;
							if (listUpdated) {
								BaseAdapter adapter = (BaseAdapter)getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
						break;
					// Deletes the cached file through the connected service, or with a DELETE
					// intent otherwise.
					case 19:
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								if (cacheService != null) {
									cacheService.deleteFile(audioItem.getUri());
								} else {
									Intent deleteIntent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
									deleteIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
									startService(deleteIntent);
								}
							}
						}
						break;
					default:
						return super.onContextItemSelected(item);
				}
				result = true;
			}
		}
		return result;
	}

	/*
	 * @see com.actionbarsherlock.app.SherlockListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub playerStub = (ViewStub)findViewById(R.id.music_controls);
		if (playerStub != null) {
			playerStub.setLayoutResource(R.layout.music_controls);
			playerStub.setInflatedId(-1);
			final View playerView = playerStub.inflate();
			if (playerView == null) {
				playerStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView)playerView.findViewById(R.id.track_title);
				if (titleView != null) {
					// The colour is parsed inside a try, so an unparsable value keeps the layout's
					// own colour.
					try {
						int color = ColorParser.parseColor("#bebebe");
						titleView.setTextColor(color);
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// Buttons and indicator boxes all route to onClick; any view missing from the layout is
		// skipped.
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
		View container = findViewById(R.id.indicator_shuffle_box);
		if (container != null) {
			container.setOnClickListener(this);
		}
		container = findViewById(R.id.indicator_repeat_box);
		if (container != null) {
			container.setOnClickListener(this);
		}
		if (themeIndex == -1) {
			themeIndex = ActivityUtils.getThemeId((Context)this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, s_themeHelper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146405_background_image);
		}
		boolean savedTrackInfo = false;
		// Restores the track info fields, the last bad stream URL, the status text (shown at once)
		// and the refresh flags. A saved gettingTrackInfoItem marks that a track info load was
		// interrupted.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBadHtml;
			gettingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackInfoItem != null) {
				savedTrackInfo = true;
			}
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
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start may begin playback through updateList; a recreated activity leaves
		// the service as it is.
		initialLoadPending = savedInstanceState == null;
		// With the manager idle, an expandable playlist is loaded from its saved file, and any
		// other playlist is built straight from the resource arrays. With the manager busy nothing
		// is requested, and its pending broadcast supplies the playlist.
		boolean managerBusy = Audio146405_PlaylistManager.isLoadingOrExpanding(this);
		if (!managerBusy) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio146405_track_types, R.array.Audio146405_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is 0 when track info was showing or loading before recreation, and
				// 86400000 ms, one day, otherwise.
				loadPlaylist(showingTrackInfo || savedTrackInfo ? 0L : 86400000L);
			} else {
				playlist = new PlaylistBuilder(this).setId("Audio146405/playlist_610270_499528_146405").setTrackResources(this, R.array.Audio146405_track_files, R.array.Audio146405_track_titles, R.array.Audio146405_track_descriptions, R.array.Audio146405_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateList(listView);
			}
		} else {
			// Expandability is recomputed only on a fresh start; after recreation the saved flags
			// are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio146405_track_types, R.array.Audio146405_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio146405_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		AdManager.onActivityCreated(this);
		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Added to list and context menu positions to turn them into playlist indexes.
	 */
	private int listOffset;

	/*
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View,
	 * android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids carry info.position, the list position, and onContextItemSelected adds
		// listOffset to it. Nothing is added for an invalid index or when there is no playlist.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Track info is offered only when the row has an item, and the ringtone item needs
				// both its flag and a phone.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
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

	/*
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		// Dialog ids: 0 comes from AboutDialogHelper, 2 is track info, 3 is the progress shown while
		// track info loads.
		switch (id) {
			case 0:
				result = AboutDialogHelper.createAboutDialog(this);
				break;
			case 2:
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				result = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new PlayerClickFlagListener(this)).setOnCancelListener(new PlayerCancelFlagListener(this)).create();
				break;
			case 3:
				// An indeterminate progress dialog; cancelling it goes to
				// PlayerCancelLoadListener.
				result = new ProgressDialog(this);
				ProgressDialog progressDialog = (ProgressDialog)result;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				((ProgressDialog)result).setOnCancelListener(new PlayerCancelLoadListener(this));
				break;
			default:
				result = super.onCreateDialog(id);
		}
		return result;
	}

	/*
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share provider gets its history file name and a share intent built from the playback
		// state at the time the menu is created.
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareActionItem = menu.findItem(R.id.share);
			if (shareActionItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareActionItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.a("share_history.xml");
					shareActionProvider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a progress request made
		// before the menu existed is replayed now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Cancels a running track info task with interruption and drops the service reference and
		// the background drawables; unbinding is left to onStop.
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService ungettingService = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/*
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView listView, View targetView, int position, long id) {
		// A tap plays the row, and a negative index is ignored.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
		}
		super.onListItemClick(listView, targetView, position, id);
	}

	/*
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		{
			switch (item.getItemId()) {
				case R.id.stop:
					if (audioService != null) {
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					result = true;
					break;
				// Shuffle items leave result false, so the item is also passed to ActivityUtils
				// and the superclass.
				case R.id.shuffle_mode_on:
					setShuffleMode(PlayOrder.SHUFFLE, null);
					break;
				case R.id.shuffle_mode_off:
					setShuffleMode(PlayOrder.SEQUENTIAL, null);
					break;
				// Repeat items count as handled only when a playlist exists; without one nothing
				// changes.
				case R.id.repeat_mode_off:
					if (playlist != null) {
						setRepeatMode(RepeatMode.OFF, null);
						result = true;
					}
					break;
				case R.id.repeat_mode_single:
					if (playlist != null) {
						setRepeatMode(RepeatMode.ONE_TRACK, null);
						result = true;
					}
					break;
				case R.id.repeat_mode_all:
					if (playlist != null) {
						setRepeatMode(RepeatMode.ALL_TRACKS, null);
						result = true;
					}
					break;
				case R.id.goto_current_track:
					if (playlist != null) {
						AudioService audioService = this.audioService;
					}
					Toast.makeText(this, R.string.no_current_track, android.widget.Toast.LENGTH_LONG).show();
					result = true;
					break;
				case R.id.refresh:
					// The scroll position is saved first so updateList can restore it once the
					// expanded list arrives.
					saveListPosition();
					expandPlaylist();
					result = true;
					break;
				case R.id.share:
					startActivity(createShareIntent());
					result = true;
					break;
			}
		}
		// Unhandled items are offered to ActivityUtils before the superclass.
		return result || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/*
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// The list position is saved on every pause, and retainingConfig, set in
		// onRetainNonConfigurationInstance, is cleared.
		AdManager.onActivityPaused(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

	/*
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 fills five sections from the trackInfo fields, and only while showingTrackInfo
		// is set. Each section's heading, divider and text are visible only when its text is
		// non-empty.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						// An empty or null title shows the track_has_no_title string instead of a
						// blank line.
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted to the scroll view's queue rather than run at
							// once, so it runs after the current layout pass.
							scrollView.post(new PlayerScrollToRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts a load for gettingTrackInfoItem each time it is prepared and keeps
			// the task in trackInfoTask so onDestroy can cancel it.
			AudioItem finalItem = gettingTrackInfoItem;
			if (finalItem != null) {
				// A live stream fetches Shoutcast metadata by URI unless the URI equals
				// lastBadHtml, which gets empty metadata at once.
				if (finalItem.getTrackType().isLiveStream()) {
					if (hasNewHtml(finalItem.getUri())) {
						gettingTrackInfoItem = finalItem;
						TrackLoadCallback3 downloadCallback = new TrackLoadCallback3(this, finalItem);
						MetadataFetchTask downloadTask = new MetadataFetchTask(downloadCallback);
						trackInfoTask = downloadTask;
						downloadTask.execute(finalItem.getUri());
					} else {
						onTrackInfoLoaded(finalItem, ShoutcastMetadata.empty());
					}
				} else {
					gettingTrackInfoItem = finalItem;
					TrackInfoLoadCallback infoCallback = new TrackInfoLoadCallback(this, finalItem);
					// An asset track is opened from the APK assets with the playlist folder as
					// prefix: folder "tracks" and URI "a.mp3" open "tracks/a.mp3". Other tracks go
					// to HtmlTask by URI.
					boolean isAsset = finalItem.isAsset();
					if (isAsset) {
						AssetFetchTask assetLoader = new AssetFetchTask(infoCallback);
						trackInfoTask = assetLoader;
						try {
							String assetPath = finalItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								assetPath = folder + "/" + assetPath;
							}
							assetLoader.execute(getAssets().openFd(assetPath));
						}
						catch (IOException ex) {
							// When the asset can't be opened, the pending state is cleared and
							// PlayerPrepareRunnable is posted with the item instead of a loaded
							// result.
							ex.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new PlayerPrepareRunnable(this, finalItem));
							}
						}
					} else {
						HtmlTask audioLoader = new HtmlTask(infoCallback);
						trackInfoTask = audioLoader;
						audioLoader.execute(finalItem.getUri());
					}
				}
			} else {
				// Without an item nothing is loaded, and TrackInfoErrorRunnable5 is posted
				// instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable5(this));
				}
			}
		}
	}

	/*
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu is shown, the submenu items matching the stored shuffle and repeat
		// modes are checked; an unknown repeat mode checks the off item.
		MenuItem shuffleOptionsItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleOptionsItem != null) {
			SubMenu shuffleOptionsMenu = shuffleOptionsItem.getSubMenu();
			if (shuffleOptionsMenu != null) {
				PlayOrder shuffleMode = getShuffleMode();
				MenuItem item = shuffleOptionsMenu.findItem(shuffleMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatOptionsItem = menu.findItem(R.id.repeat_mode);
		if (repeatOptionsItem != null) {
			SubMenu repeatOptionsMenu = repeatOptionsItem.getSubMenu();
			if (repeatOptionsMenu != null) {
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
				}
				MenuItem item = repeatOptionsMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// When the activity comes back from stop, an expandable playlist follows the manager's
		// stored status: EXPANDED expands again, SAVED loads the file with a one-day max age, and
		// other statuses request nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio146405_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/*
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The state is applied to the list in onResume and then cleared, so it is used once.
		listState = savedInstanceState.getParcelable("listState");
	}

	/*
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	/*
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks recreation for a configuration change; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/*
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The keys match those read in onCreate and onRestoreInstanceState. The dialog's scroll
		// offset is written only while track info is showing, so onCreate otherwise reads its
		// default of 0.
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (gettingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/*
	 * @see com.actionbarsherlock.app.SherlockListActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeIndex);
		sourceType = PodcastPreferences.getPlayerType(this);
		// bindingInProgress is set before bindService, so a second start before the connection
		// callback doesn't bind twice.
		if (!serviceConnected && !bindingInProgress) {
			bindingInProgress = true;
			Intent intent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, and onStop nulls the field
		// after unregistering, so each start registers one of each.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio146405$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio146405$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146405.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio146405$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Finally the controls are synced with what the service reports.
		refreshPlaybackUi();
	}

	/*
	 * @see com.actionbarsherlock.app.SherlockListActivity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable) {
			if (!Audio146405_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		// Unbinding happens only when connected, and bindingInProgress is reset with it so the
		// next onStart binds again.
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindingInProgress = false;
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
		// The views are dropped so refreshPlaybackUi and setTrackTitle look them up again, and the
		// title is read from the service after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	/*
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService ungettingService = audioService;
	}
}
