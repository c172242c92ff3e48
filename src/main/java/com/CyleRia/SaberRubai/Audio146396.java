/*
 * An Android list activity that shows a playlist of audio tracks and controls an audio service:
 * play, pause, stop, previous, next, seeking, shuffle, repeat, sharing, ringtones, downloads and a
 * track info dialog. The playlist is either built directly from resource arrays or loaded or
 * expanded by a playlist manager service, whose broadcasts come back through a receiver that
 * installs it. onStart binds the audio service and registers the three receivers; onStop unbinds,
 * unregisters them, saves the playlist and clears cached views. Shuffle and repeat modes live in a
 * shared preferences file, and list scroll position lives in the activity's own preferences. Many
 * fields are package-visible because the receivers and helper classes read and write them
 * directly.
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
 * Rows in the list map to playlist indexes through listOffset, and the context menu packs the
 * action into the group id and the row into the item id.
 */
public class Audio146396 extends SherlockListActivity implements View.OnClickListener {
	private static final int		DIALOG_ABOUT = 0;
	private static final int		DIALOG_TRACK_INFO = 2;
	private static final int		DIALOG_GETTING_TRACK_INFO = 3;

	private static final int		CONTEXT_MENU_RINGTONE = 1;
	private static final int		CONTEXT_MENU_NOTIFICATION_SOUND = 2;
	private static final int		CONTEXT_MENU_ALARM = 3;
	private static final int		CONTEXT_MENU_SHARE = 4;
	private static final int		CONTEXT_MENU_TRACK_INFO = 6;
	private static final int		CONTEXT_MENU_PLAY_CLOUD = 11;
	private static final int		CONTEXT_MENU_DOWNLOAD = 12;
	private static final int		CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int		CONTEXT_MENU_PLAY_TRACK = 14;
	private static final int		CONTEXT_MENU_RESUME = 15;
	private static final int		CONTEXT_MENU_PAUSE = 16;
	private static final int		CONTEXT_MENU_STOP = 17;
	private static final int		CONTEXT_MENU_RESUME_FROM_PREVIOUS_POSITION = 18;
	private static final int		CONTEXT_MENU_DELETE_FILE = 19;

	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean					retainingConfig;
	/**
	 * True only for a fresh launch, with no saved state. refreshListAdapter uses it to start track
	 * 0 once, then clears it.
	 */
	boolean							refreshOnStart;
	private boolean					playlistIsExpandable;

	/**
	 * These fields hold the track info dialog contents. They are written by setTrackInfo and the
	 * fetch listeners, read by onPrepareDialog, and carried across recreation under the TrackInfo*
	 * keys.
	 */
	int								trackInfoScrollY;
	String							trackInfoTitle;
	String							trackInfoAlbum;
	String							trackInfoArtist;
	String							trackInfoYear;
	String							trackInfoShoutcast;
	String							trackInfoDescription;
	/**
	 * The item whose info is being fetched. It is set before showing the progress dialog, cleared
	 * when a result is shown, and saved under GettingTrackInfo so a recreated activity sees that a
	 * fetch was in progress.
	 */
	AudioItem						pendingTrackItem;
	/**
	 * Compared with a stream URI by isDifferentFromLast to decide whether to fetch Shoutcast
	 * metadata again. It is saved and restored under the LastBad7Html key.
	 */
	volatile String					lastErrorHtml;
	boolean							showingTrackInfo;
	MetadataTask					metadataTask;

	private View					trackInfoView;
	private LoaderTask				loaderTask;

	private Parcelable				savedListState;
	/**
	 * Remembers that the refresh spinner was requested before the menu item existed, so
	 * onCreateOptionsMenu can start it later.
	 */
	private boolean					startProgressWhenReady;
	/**
	 * Controls whether the options menu keeps the refresh item. It is set only when the playlist
	 * is expandable.
	 */
	private boolean					needRefreshAction;
	private MenuItem				refreshMenuItem;
	/**
	 * Offset added to list row positions to get playlist indexes, in onListItemClick,
	 * onContextItemSelected and onCreateContextMenu.
	 */
	private int						listOffset;
	String							statusText;

	private PlayerType				sourceType = PlayerType.STREAM;
	private Toast					toast = null;

	/**
	 * isServiceBound and bindRequested together prevent a second bindService call: onStart binds
	 * only when both are false, and onStop clears both after unbinding.
	 */
	boolean							serviceBound, isServiceBound = false, hasPendingRefresh = false;
	private boolean					bindRequested = false;
	private boolean					allowRingtone = true;
	private boolean					allowNotificationSound = true;
	private boolean					allowAlarmSound = true;
	private boolean					allowShare = true;
	private boolean					showShareAction = true;
	Playlist 						playlist;
	AudioService 					audioService;
	AudioCacheService audioCacheService;
	AudioCache pendingInfoTask;
	int themeColor = -1;

	private static boolean sPendingReady = true;

	static boolean getPlayMode() {
		return sPendingReady;
	}

	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

	SeekBar							seekBar;
	TextView						timeCurrentView;
	private ImageView				backgroundImage;
	private ImageButton 			playButton, pauseButton;

	/**
	 * The connection objects get a reference to this activity, which lets them set audioService
	 * and audioCacheService once bound.
	 */
	private ServiceConnection		serviceConnection = new Audio146396ServiceConnection(this);
	private ServiceConnection		cacheConnection = new Audio146396CacheConnection(this);
	private final Handler			uiHandler = new Handler();
	private int						displayRotation = -1;
	private Audio146396$AudioServiceReceiver audioServiceReceiver;
	private Audio146396$SetRingtoneReceiver setRingtoneReceiver;
	private Audio146396$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * progressController drives the elapsed-time blink while paused; positionUpdater is posted
	 * from updateSeekBar every second while playing.
	 */
	ProgressUpdater progressController = new ProgressUpdater(new Audio146396BlinkTask(this));
	Runnable positionUpdater = new Audio146396ProgressUpdater(this);

	/**
	 * Builds the share text for one item. For example, title "Song", empty album, artist "Band"
	 * and year "1999" give "Song (Band, 1999)". If shouldShareUri is true, a space and the URI are
	 * added. The result is passed through the listening_to format string.
	 */
	private String buildTrackLabel(AudioItem audioItem) {
		String result = "";
		boolean hasAlbum = false, hasArtist = false, hasYear = false;
		String trackTitle;

		if(audioItem != null) {

			trackTitle = audioItem.getTitle();
			if((trackTitle != null) && (trackTitle.length() > 0)) {
				String album = audioItem.getAlbum(),
							 artist = audioItem.getArtist(),
							 year = audioItem.getYear();

				if((album != null) && (album.length() > 0)) {
					hasAlbum = true;
				}

				if((artist != null) && (artist.length() > 0)) {
					hasArtist = true;
				}

				if((year != null) && (year.length() > 0)) {
					hasYear = true;
				}

				if(hasAlbum || hasArtist || hasYear) {

					// Album, artist and year are joined with ", " in that fixed order, and only
					// the non-empty ones are included inside the brackets.
					result = trackTitle + " (";

					if(hasAlbum) {
						result += album;
						if(hasArtist) {
							result += ", " + artist;
						}
						if(hasYear) {
							result += ", " + year;
						}
					}
					else if(hasArtist) {
						result += artist;
						if(hasYear) {
							result += ", " + year;
						}
					}
					else if(hasYear) {
						result += year;
					}

					result += ")";
				}
				else {
					result = trackTitle;
				}

				if(audioItem.shouldShareUri()) {
					if(result.length() > 0) {
						result += " ";
					}
					result += audioItem.getUri();
				}
			}
			else {
				// With no title, the URI alone is used. With neither a title nor a URI, the result
				// stays "" and is still wrapped by listening_to.
				String trackFile = audioItem.getUri();
				if((trackFile != null) && (trackFile.length() > 0)) {
					result = audioItem.getUri();
				}
			}
		}

		return getString(R.string.listening_to, result);
	}

	/**
	 * Checks run in a fixed order, each failure showing its own toast: external storage mounted, a
	 * playlist present, a valid index, not a live stream, and for TYPE_RINGTONE a cellular radio.
	 * Only then is SetRingtoneService started with the item, the playlist folder and the type.
	 */
	private void setAsRingtone(int position, final int type) {
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if(playlist != null) {
				AudioItem audioItem = (playlist.isValidIndex(position)? playlist.getItem(position): null);

				if(audioItem != null) {
					if(audioItem.getTrackType().isLiveStream()) {
						// ringtoneTypeName throws for any type other than the three
						// RingtoneManager types, so callers must pass one of those.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if(!hasCellularRadio() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						final Intent intent = new Intent(this, SetRingtoneService.class);

						intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);

						startService(intent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist. maxAge is in milliseconds:
	 * onCreate passes 86,400,000 (one day), or 0 when track info is being shown or restored. The
	 * outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		final Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146396.PlaylistManager.action.LOAD", null, Audio146396.this, Audio146396_PlaylistManager.class);

		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146396_playlist.json");
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		startService(intent);
	}

	/**
	 * Creates the adapter on first use, otherwise swaps in the current playlist, then restores the
	 * saved scroll position. Nothing is done when list is null.
	 */
	void refreshListAdapter(ListView list) {
		if(list != null) {
			if(getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146396));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// listIndex and listTop are written by saveListPosition in the activity's own
			// preferences; both default to 0, which means the top of the list.
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);

			if(prefs != null) {
				int index, top;

				index = prefs.getInt("listIndex", 0);
				top = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

			// On a fresh start, track 0 is played if the service is idle, or if it is paused on
			// a playlist that does not match this one. The flag stays set until both the playlist
			// and the service exist.
			if(refreshOnStart && (playlist != null) && (audioService != null)) {
				// Example: a fresh launch with the service paused on another playlist plays track
				// 0 here, while a service already paused on this playlist is left alone.
				boolean matchesService = playlist.matches(audioService.getPlaylist());

				if(audioService.isIdle() || (audioService.isPaused() && !matchesService)) {
					playTrack(0);
				}
				refreshOnStart = false;
			}
		}
	}

	/**
	 * Any PlayOrder other than SHUFFLE shows the "shuffle off" icon. Nothing happens if the
	 * indicator view is missing from the layout.
	 */
	void updateShuffleIndicator(PlayOrder shuffleMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);

		if(indicator != null) {
			switch(shuffleMode) {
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
	 * Applies the mode to the activity playlist and the service playlist, updates the indicator
	 * and stores the mode name under PLAYLIST_MODE, where getShuffleMode reads it back. A null or
	 * empty toast string shows no toast, which the options menu relies on.
	 */
	private void setShuffleMode(PlayOrder shuffleMode, String toast) {
		if(playlist != null) {
			playlist.setPlayOrder(shuffleMode);

			if(shuffleMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = (audioService != null? audioService.getPlaylist(): null);

		if(servicePlaylist != null) {
			servicePlaylist.setPlayOrder(shuffleMode);

			// The service playlist is shuffled here only when there is no activity playlist or
			// isSame returns false for it; otherwise the shuffle of the activity playlist above is
			// kept.
			if((shuffleMode == PlayOrder.SHUFFLE) && ((playlist == null) || !servicePlaylist.isSame(playlist))) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(shuffleMode);

		final SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);

		if(prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();

			if(editor != null) {
				// commit writes synchronously, so getShuffleMode called right after this sees the
				// new value.
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if((toast != null) && (toast.length() > 0)) {
			showToast(toast);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);

		if(indicator != null) {
			switch(repeatMode) {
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
	 * Sets the repeat mode on the service and on the activity playlist, updates the indicator and
	 * stores the mode name under REPEAT_MODE for getRepeatMode. Like setShuffleMode, a null toast
	 * string suppresses the toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast) {
		if(audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if(playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		final SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);

		if(prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();

			if(editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if((toast != null) && (toast.length() > 0)) {
			showToast(toast);
		}
	}

	/**
	 * The pause button is shown only when playing is true and the service holds this playlist; in
	 * every other case the play button is shown. Both buttons are looked up lazily, since onCreate
	 * may run before the music controls are inflated.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean currentPlaylist = (playing && isPlayingCurrentPlaylist());

		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if(playButton != null) {
			if(currentPlaylist) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if(pauseButton != null) {
			if(currentPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the audio cache holds a downloaded copy of the given file
	boolean isFileCached(String fileName) {
		// The local path comes from the cache service, so this is false whenever the cache service
		// is not bound.
		return ((audioCacheService != null) && (fileName != null) && (fileName.length() > 0) &&
				new File(audioCacheService.getLocalPath(fileName)).exists());
	}

	/**
	 * False for a null URI. Otherwise true unless the URI equals lastErrorHtml, which decides
	 * between a new metadata fetch and showing empty metadata.
	 */
	boolean isDifferentFromLast(String locationUriString) {
		return ((locationUriString != null) && !locationUriString.equals(lastErrorHtml));
	}

	// Copies the fetched Shoutcast metadata (if any) into the track info fields
	void setTrackInfo(AudioItem audioItem, ShoutcastMetadata metadata) {
		// ShoutcastMetadata.empty() is compared by identity, so only that exact instance counts as
		// "no metadata".
		if((metadata != null) && (metadata != ShoutcastMetadata.empty())) {
			String lineSeparator = System.getProperty("line.separator");

			if(metadata.getSongTitle().length() > 0) {
				// Example: item title "Station" with song "Tune" gives "Station", a blank line,
				// then "Tune".
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = audioItem.getTitle();
			}

			// Status reads online whenever getStatus is non-zero, followed by current and unique
			// listeners, peak, maximum and bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0? getString(R.string.metadata_status_online): getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are always cleared, so the dialog hides those sections; the
		// description always comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Clears the task and the pending item before posting, so a new info request can start, and
	 * shows the result on the UI thread through the handler.
	 */
	void showMetadata(AudioItem audioItem, ShoutcastMetadata metadata) {
		metadataTask = null;
		pendingTrackItem = null;

		if(uiHandler != null) {
			uiHandler.post(new Audio146396MetadataRunnable(this, audioItem, metadata));
		}
	}

	// Hands a newly loaded playlist to the service, keeping the track the service is on
	void updateServicePlaylist(Playlist newPlaylist) {
		// Hands the new playlist to the service while keeping the track the service is on. If the
		// service playlist matches neither the old activity playlist nor the new one, the method
		// returns without touching the service.
		if((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if(servicePlaylist != null) {
				Playlist.checkState();

				// When the service was already on the old activity playlist, no index mapping is
				// needed and only the playback state is copied.
				if(!servicePlaylist.matches(playlist)) {
					if(!servicePlaylist.matches(newPlaylist)) {
						return;
					}

					// The service playlist's own index is trusted only if its item is the one the
					// service reports as current; otherwise the current item is looked up in the
					// new list, first as an item and then by URI.
					int index = servicePlaylist.getCurrentIndex();

					if((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();

						if(currentItem != null) {
							index = newPlaylist.indexOfItem(currentItem);

							if(index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}

					// An index of -1 or out of range leaves the new playlist's current index
					// unchanged.
					if(newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The service's playback state is copied so rows in the new list can show it.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Marks position as current, pushes this playlist to the service and starts playback of that
	 * index through an intent. If the service is not bound yet, the same intent is also used to
	 * bind.
	 */
	void playTrack(int position) {
		if(playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// getListAdapter must be set before this is called; a null adapter throws here.
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);

		if(audioItem != null) {
			if(audioService != null) {
				// Make sure the service has the current playlist
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);

				// Start service
				final Intent intent = new Intent(audioService.getPlayAction(), null, Audio146396.this, audioService.getClass());

				intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", position);
				startService(intent);
				// Clearing the cached title view makes the next updateSeekBar call fetch the
				// now-playing text from the service again.
				trackTitleView = null;

				// When already bound, the seek bar is refreshed right away; otherwise the refresh
				// happens once the connection completes.
				if(!isServiceBound) {
					bindRequested = true;
					bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * One Toast is created lazily and reused, so a quick series of messages replaces the text
	 * instead of stacking toasts.
	 */
	private void showToast(String message) {
		if((message != null) && (message.length() > 0)) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if(toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private TextView trackTitleView;

	/**
	 * Re-reads the seek bar view and syncs it with the service. It is enabled only when the
	 * service plays this playlist; then max, progress, elapsed and total time are set from the
	 * service, with -1 shown as "0:00".
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if(seekBar != null) {
			if((audioService != null) && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);

				if(audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// The title is taken from the service only when the title view has not been
					// looked up yet, which is after onStop or playTrack cleared it.
					if(trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position;

					position = audioService.getPosition();
					if(position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					int duration = audioService.getDuration();
					if(duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					}
					else {
						setTimeTotal("0:00");
					}

					// While playing, positionUpdater is posted after 1000 ms to keep the position
					// moving.
					if(audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on each refresh so seeking by the user reaches this
				// activity.
				seekBar.setOnSeekBarChangeListener(new Audio146396SeekBarListener(this));

				// Set play/pause icons
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	private TextView				timeTotalView;

	private void setTimeTotal(final String timeString) {
		if(timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}

		if(timeTotalView != null) {
			timeTotalView.setText(timeString);
		}
	}

	final void setTimeCurrent(final String timeString) {
		if(timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}

		if(timeCurrentView != null) {
			timeCurrentView.setText(timeString);
		}
	}

	/**
	 * Publishes an empty default playlist with the usual id and the stored modes as the manager's
	 * current playlist, then asks the manager to fill it from the four resource arrays and save
	 * it. The result returns as PLAYLIST_EXPANDED or ERROR, both of which hide the spinner started
	 * here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146396.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio146396_PlaylistManager.class);

		Playlist defaultPlaylist = new PlaylistBuilder(this)
				.setId("Audio146396/playlist_610270_499528_146396")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();

		if(defaultPlaylist != null) {
			Audio146396_PlaylistManager.setCurrentPlaylist(defaultPlaylist);

			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146396_track_files);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146396_track_titles);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146396_track_descriptions);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146396_track_types);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146396_playlist.json");
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showRefreshProgress();
		}
		else {
			// If the builder returns null, the list is refreshed with the existing playlist
			// instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * statusText mirrors the title shown. The service receiver compares it with no_track, and it
	 * is saved under StatusText.
	 */
	final void setTrackTitle(String title) {
		statusText = title;

		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String result;

		switch(ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return result;
	}

	/**
	 * Reads REPEAT_MODE from the shared preferences file, defaulting to OFF. The playlist, service
	 * and OFF fallbacks apply only if no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode playlistMode = null;
		final SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);

		if(prefs != null) {
			// valueOf throws IllegalArgumentException if the stored text is not a RepeatMode
			// constant name.
			playlistMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if(playlistMode == null) {
			if(playlist != null) {
				playlistMode = playlist.getRepeatMode();
			}
			else if(audioService != null) {
				playlistMode = audioService.getRepeatMode();
			}
			else {
				playlistMode = RepeatMode.OFF;
			}
		}

		return playlistMode;
	}

	/**
	 * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder playlistMode = null;
		final SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);

		if(prefs != null) {
			playlistMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if(playlistMode == null) {
			if(playlist != null) {
				playlistMode = playlist.getPlayOrder();
			}
			else if(audioService != null) {
				playlistMode = audioService.getPlayOrder();
			}
			else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset, which refreshListAdapter passes to
	 * setSelectionFromTop. It also stores the playlist's state and current index.
	 */
	private void saveListPosition() {
		int index, top;

		index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// top is the first child's offset from the list's top edge, often negative when that row
		// is partly scrolled off; an empty list gives 0.
		top = (view == null)? 0: view.getTop();

		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);

		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if(editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if(playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * The single test used throughout to decide whether service events and controls apply to this
	 * screen.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())));
	}

	/**
	 * Defaults to true when no TelephonyManager is available, so the ringtone option is not hidden
	 * on that account.
	 */
	private boolean hasCellularRadio() {
		boolean result = true;
		final TelephonyManager phoneMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		if(phoneMgr != null) {
			result = (phoneMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}

		return result;
	}

	/**
	 * The share text is chosen in this order: the service's now-playing text with the optional
	 * URI, then a label for the playlist's current item, then a "listening to" line with the app
	 * name.
	 */
	private Intent buildShareIntent() {
		String trackTitle = "";

		// If the audio service is running, get its current track
		if((audioService != null) && audioService.hasTrack()) {
			trackTitle = audioService.getNowPlayingText();

			// Empty text or the no_track string yields no title, so the URI alone or the app-name
			// fallback is used.
			if((trackTitle == null) || (trackTitle.length() == 0) || trackTitle.equals(getString(R.string.no_track))) {
				trackTitle = "";
			}
			else {
				trackTitle = getString(R.string.listening_to, trackTitle);
			}

			final AudioItem audioItem = audioService.getCurrentItem();

			if((audioItem != null) && audioItem.shouldShareUri()) {
				if(trackTitle.length() > 0) {
					trackTitle += " ";
				}
				trackTitle += audioItem.getUri();
			}
		}
		// Use the current track from the playlist
		else if((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			trackTitle = buildTrackLabel(playlist.getCurrentItem());
		}

		// If nothing gave any text, the app name is used as the shared text.
		if(trackTitle.length() == 0) {
			trackTitle = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeColor));
		}

		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);

		return intent;
	}

	/**
	 * If the refresh item does not exist yet, the flag defers the spinner until
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears the deferred flag, so a menu created later does not start a spinner that is no
	 * longer wanted.
	 */
	final void hideRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		startProgressWhenReady = false;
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
	 * Handles the music controls. Play, pause and stop go to the service as intents; previous and
	 * next go to the service only when it plays this playlist, otherwise they move the playlist
	 * cursor locally; the indicator boxes toggle shuffle and cycle through repeat modes.
	 */
	@Override
	public void onClick(View v) {
		if(v != null) {
			final int id = v.getId();

			if(id == R.id.play) {
				if(audioService != null) {
					// Make sure the service has the current playlist
					audioService.setPlaylist(playlist);
					audioService.refresh();

					// Start service
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					// Set the current index
					int audioIndex = (playlist != null? playlist.getCurrentIndex(): 0);

					// The index is the playlist's current one, or 0 without a playlist; player
					// type 0 matches what onStart binds with.
					intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", audioIndex);
					intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if(id == R.id.pause) {
				if(audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if(id == R.id.stop) {
				if(audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if(id == R.id.prev) {
				// When the service is on another playlist, only the local cursor moves, so the
				// highlighted row changes without affecting playback.
				if(isPlayingCurrentPlaylist()) {
					final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if(playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();

					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.next) {
				if(isPlayingCurrentPlaylist()) {
					final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if(playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();

					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a click turns shuffle off.
				if(getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if(id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each
				// step.
				RepeatMode repeatMode = getRepeatMode();

				switch(repeatMode) {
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

	/**
	 * The group id selects the action and the item id carries the list row, which listOffset turns
	 * into a playlist index. An item id of -1, or an unknown group, is passed to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int id = item.getItemId();
		boolean result = false;

		if(id != -1) {
			int position = id + listOffset;

			switch(item.getGroupId()) {
				case CONTEXT_MENU_RINGTONE:
					if(allowRingtone) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case CONTEXT_MENU_NOTIFICATION_SOUND:
					if(allowNotificationSound) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case CONTEXT_MENU_ALARM:
					if(allowAlarmSound) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;

				case CONTEXT_MENU_SHARE:
					if(allowShare) {
						Intent intent = null;

						if(playlist != null) {
							AudioItem audioItem = playlist.getItem(position);

							if(audioItem != null) {
								String trackLabel = buildTrackLabel(audioItem);

								if(trackLabel.length() == 0) {
									trackLabel = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeColor));
								}

								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, trackLabel);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if(intent != null) {
							startActivity(intent);
						}
					}
					break;

				// Only the pending item is set here; showing the progress dialog runs
				// onPrepareDialog, which starts the actual fetch.
				case CONTEXT_MENU_TRACK_INFO:
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						if(audioItem != null) {
							boolean playingIcy = audioItem.getTrackType().isLiveStream();

							pendingTrackItem = audioItem;
							showDialog(playingIcy? DIALOG_GETTING_TRACK_INFO: DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;

				// Cancelling needs a bound cache service; unlike download and delete, there is no
				// intent fallback.
				case CONTEXT_MENU_CANCEL_DOWNLOAD:
					if(playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);

						if(audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;

				// The cache service is called directly when bound; otherwise a DELETE intent
				// starts it with the URI.
				case CONTEXT_MENU_DELETE_FILE:
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						if(audioItem != null) {
							if(audioCacheService != null) {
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

				case CONTEXT_MENU_DOWNLOAD:
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						// Only downloadable items that are not live streams are fetched. This case
						// passes false as the last argument, and the intent fallback sets AUTOPLAY
						// false.
						if((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if(audioCacheService != null) {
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

				case CONTEXT_MENU_PLAY_CLOUD:
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						// The same as download, except the last argument and the AUTOPLAY extra
						// are true.
						if((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if(audioCacheService != null) {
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

				// Resets the stored progress of the track to 0. If that track is the one the
				// service is on, the service also seeks to 0. Rows are redrawn only when something
				// was changed.
				case CONTEXT_MENU_RESUME_FROM_PREVIOUS_POSITION: {
					boolean needsUpdate = false;

					if(audioService != null) {
						if(playlist != null) {
							if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
								audioService.refresh();
								audioService.setAutoPlay(false);
								audioService.seekTo(0);

								if(audioCacheService != null) {
									audioCacheService.setProgress(playlist.getUri(position), 0);
								}
								needsUpdate = true;
							}
							else {
								if(audioCacheService != null) {
									audioCacheService.setProgress(playlist.getUri(position), 0);
									needsUpdate = true;
								}
							}
						}
					}

					if(needsUpdate) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();

						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				}

				case CONTEXT_MENU_PAUSE:
					// Pause and stop act only on the row the service is currently on within this
					// playlist; other rows are ignored but the item still counts as handled.
					if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;

				case CONTEXT_MENU_STOP:
					if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;

				case CONTEXT_MENU_PLAY_TRACK:
					playTrack(position);
					break;

				case CONTEXT_MENU_RESUME:
					playTrack(position);
					break;

				default:
					// Unknown groups return super's answer directly and skip the result = true
					// below.
					return super.onContextItemSelected(item);
			}

			result = true;
		}
		else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Inflates the music controls, wires the click listeners, sets up the action bar and
	 * background, and restores dialog and title state. It then obtains the playlist: through the
	 * manager when the playlist is expandable, otherwise by building it from resource arrays at
	 * once.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		ViewStub musicControls;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		musicControls = (ViewStub)findViewById(R.id.music_controls);

		if(musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the ids from their own layout, which
			// the findViewById calls below rely on.
			musicControls.setInflatedId(-1);
			View view = musicControls.inflate();

			if(view == null) {
				musicControls.setVisibility(View.GONE);
			}
			else {
				TextView title = (TextView)view.findViewById(R.id.track_title);

				if(title != null) {
					// If the color string fails to parse, the exception is swallowed and the title
					// keeps its default color.
					try {
						title.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch(IllegalArgumentException e) {

					}
				}
			}
		}

		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if(playButton != null) {
			playButton.setOnClickListener(this);
		}

		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton imageButton;
		imageButton = (ImageButton)findViewById(R.id.prev);
		if(imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		imageButton = (ImageButton)findViewById(R.id.next);
		if(imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		View indicatorBox;
		indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if(indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if(indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		if(themeColor == -1) {
			themeColor = ActivityUtils.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if(actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, homeAsUpPolicy.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeColor);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146396_background_image);
		}

		boolean restoringTrackInfo = false;

		if(savedInstanceState != null) {
			// Restoring track info, whether the dialog was open or a fetch was pending, later
			// makes loadPlaylist use a max age of 0.
			restoringTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastErrorHtml = savedInstanceState.getString("LastBad7Html");

			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if(pendingTrackItem != null) {
				restoringTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Set before any playlist is built, because refreshListAdapter below reads it.
		refreshOnStart = (savedInstanceState == null);

		// When the manager is already loading or expanding, no new request is sent; the pending
		// broadcast will install the playlist.
		if(!Audio146396_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio146396_track_types, R.array.Audio146396_track_files);

			if(playlistIsExpandable) {
				needRefreshAction = true;
				// 1000 * 60 * 60 * 24 is 86,400,000 ms, one day, as the maximum age of the saved
				// playlist.
				loadPlaylist(((!showingTrackInfo && !restoringTrackInfo)? (1000 * 60 * 60 * 24): 0));
			}
			else {
				playlist = new PlaylistBuilder(this)
						.setId("Audio146396/playlist_610270_499528_146396")
						.setTrackResources(this, R.array.Audio146396_track_files, R.array.Audio146396_track_titles,
								R.array.Audio146396_track_descriptions, R.array.Audio146396_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName())
						.build();

				refreshListAdapter(listView);
			}
		}
		else {
			// On a fresh launch during a manager run, expandability is computed again because no
			// saved state supplies it.
			if(savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio146396_track_types, R.array.Audio146396_track_files);
				needRefreshAction = playlistIsExpandable;
			}

			if(Audio146396_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		AdManager.onActivityCreated(this);

		// The current display rotation is recorded once at creation.
		WindowManager windowManager = ((WindowManager)getSystemService(Context.WINDOW_SERVICE));
		Display display = (windowManager == null? null: windowManager.getDefaultDisplay());
		if(display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each item gets the raw list row as its item id and the action as its group id;
	 * onContextItemSelected adds listOffset back. Rows outside the playlist get no menu items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		final AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = contextMenuInfo.position + listOffset;

		if((playlist != null) && playlist.isValidIndex(position)) {
			final AudioItem audioItem = playlist.getItem(position);

			if(audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(CONTEXT_MENU_TRACK_INFO, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry appears only on devices with a cellular radio, the same rule
			// setAsRingtone enforces.
			if(allowRingtone && hasCellularRadio()) {
				menu.add(CONTEXT_MENU_RINGTONE, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}

			if(allowNotificationSound) {
				menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if(allowAlarmSound) {
				menu.add(CONTEXT_MENU_ALARM, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if(allowShare) {
				menu.add(CONTEXT_MENU_SHARE, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;

		switch(id) {
			case DIALOG_ABOUT:
				result = AboutDialogHelper.createAboutDialog(this);
				break;

			case DIALOG_TRACK_INFO: {
				LayoutInflater inflater = LayoutInflater.from(this);

				// The inflated view is kept in a field, because onPrepareDialog fills it and
				// onSaveInstanceState reads its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				result = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Audio146396ClickListener(this))
						.setOnCancelListener(new Audio146396DismissListener(this))
						.create();
				break;
			}

			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog pd = new ProgressDialog(this);
				result = pd;

				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new Audio146396CancelTaskListener(this));
				break;

			default:
				result = super.onCreateDialog(id);
				break;
		}

		return result;
	}

	/**
	 * Adds the share provider, unless showShareAction is false, then the default menu, and keeps
	 * the refresh item only when needRefreshAction is set. A spinner deferred by
	 * showRefreshProgress is started here once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if(showShareAction) {
			MenuItem item = menu.findItem(R.id.share);

			if(item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();

				if(actionProvider != null) {
					actionProvider.a("share_history.xml");

					// Set the share intent
					actionProvider.a(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if(needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if(startProgressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata fetch and drops references to the pending item, the service and the
	 * background drawable.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		final AudioService destroyingService = audioService;

		if(metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		pendingTrackItem = null;
		audioService = null;

		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative playlist positions are ignored; the click is still passed to super.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int selectedPosition = listOffset + position;

		if(selectedPosition >= 0) {
			playTrack(selectedPosition);
		}

		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Handled items set result to true. Anything left false is offered to
	 * ActivityUtils.handleOptionsItem and then to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch(item.getItemId()) {
			case R.id.stop:
				if(audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;

			case R.id.refresh:
				// The list position is saved first so refreshListAdapter can restore it after the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				result = true;
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				result = true;
				break;

			case R.id.shuffle_mode_on:
				// result stays false, so the item is also offered to ActivityUtils.handleOptionsItem
				// and super.
				setShuffleMode(PlayOrder.SHUFFLE, null);
				result = false;
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				result = false;
				break;

			// Repeat items are handled here only when a playlist exists. Otherwise they fall
			// through to ActivityUtils.handleOptionsItem.
			case R.id.repeat_mode_off:
				if(playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_single:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;

			case R.id.repeat_mode_all:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;

			// Whether or not a playlist exists, this item ends by showing the no_current_track
			// toast and is reported as handled.
			case R.id.goto_current_track:
				if(playlist != null) {
					final AudioService currentService = audioService;
				}
				Toast.makeText(Audio146396.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;

			default:
				break;
		}

		if(!result) {
			result = (ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
		}

		return result;
	}

	/**
	 * List position and playlist state are saved on every pause, so they survive even if the
	 * process is killed later.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();

		saveListPosition();

		retainingConfig = false;
	}

	/**
	 * Fills the track info dialog, hiding each of artist, album, year, Shoutcast and description
	 * together with its heading and divider when empty. For the progress dialog, it starts the
	 * fetch that suits the pending item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if(id == DIALOG_TRACK_INFO) {
			// The dialog is filled only while showingTrackInfo is set and the view was created by
			// onCreateDialog.
			if(showingTrackInfo && (trackInfoView != null)) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);

				if(titleView != null) {
					if((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleView.setText(trackInfoTitle);
					}
					else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

				if((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if(artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if(artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

				if((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}

					if(albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}

					if(albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}

					if(albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}

					if(albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

				if((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}

					if(yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}

					if(yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}

					if(yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}

					if(yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}

					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}

					if(shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}

					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}

					if(shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

				if((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if(descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// A runnable is posted to the scroll view, which gets this activity and
						// the scroll view.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							scrollView.post(new Audio146396ScrollRunnable(this, scrollView));
						}
					}
				}
				else {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}

					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}

					if(descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if(id == DIALOG_GETTING_TRACK_INFO) {
			// Without a pending item, there is nothing to fetch and an error toast is posted
			// instead.
			if(pendingTrackItem != null) {
				boolean playingIcy = pendingTrackItem.getTrackType().isLiveStream();

				// For live streams, metadata is fetched only when the URI differs from
				// lastErrorHtml; otherwise empty metadata is shown at once, which gives just the
				// title and description.
				if(playingIcy) {
					if(isDifferentFromLast(pendingTrackItem.getUri())) {
						final AudioItem item = pendingTrackItem;
						Audio146396ItemListener listener = new Audio146396ItemListener(this, item);

						pendingTrackItem = item;
						MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
						metadataTask = fetchTask;
						fetchTask.execute(item.getUri());
					}
					else {
						showMetadata(pendingTrackItem, ShoutcastMetadata.empty());
					}
				}
				else {
					AudioItem trackItem = pendingTrackItem;
					String urlString;

					pendingTrackItem = trackItem;

					Audio146396TrackInfoListener listener = new Audio146396TrackInfoListener(this, trackItem);

					// Assets are opened from the APK through an AssetFileDescriptor; other items
					// have their URI fetched by HtmlTask.
					if(trackItem.isAsset()) {
						AssetFetchTask assetTask = new AssetFetchTask(listener);
						metadataTask = assetTask;

						try {
							AssetFileDescriptor assetFileDescriptor;
							urlString = trackItem.getUri();
							// A non-empty folder is prefixed, so
							// folder "audio" and file "a.mp3" open "audio/a.mp3".
							String trackFolder = playlist != null ? playlist.getFolder() : null;

							if((trackFolder != null) && !("".equals(trackFolder))) {
								urlString = trackFolder + "/" + urlString;
							}

							assetFileDescriptor = getAssets().openFd(urlString);
							assetTask.execute(assetFileDescriptor);
						}
						catch(IOException ioe) {
							ioe.printStackTrace();

							metadataTask = null;
							pendingTrackItem = null;
							if(uiHandler != null) {
								uiHandler.post(new Audio146396TrackInfoRunnable(this, trackItem));
							}
						}
					}
					else {
						HtmlTask htmlTask = new HtmlTask(listener);
						metadataTask = htmlTask;
						htmlTask.execute(trackItem.getUri());
					}
				}
			}
			else {
				if(uiHandler != null) {
					uiHandler.post(new Audio146396ErrorToast(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Check shuffle mode
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);

		if(menuItem != null) {
			SubMenu shuffleMenu = menuItem.getSubMenu();

			if(shuffleMenu != null) {
				menuItem = shuffleMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL? R.id.shuffle_mode_off: R.id.shuffle_mode_on);

				if(menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		// Check repeat mode
		menuItem = menu.findItem(R.id.repeat_mode);

		if(menuItem != null) {
			SubMenu repeatMenu = menuItem.getSubMenu();

			if(repeatMenu != null) {
				int id;

				switch(getRepeatMode()) {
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

				menuItem = repeatMenu.findItem(id);

				if(menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * When coming back from the stopped state with an expandable playlist, the manager's stored
	 * status decides the action: EXPANDED expands again, SAVED reloads with a one-day max age, and
	 * any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if(playlistIsExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio146396_PlaylistManager.readStatus(this);

			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The list state is only stashed here; onResume applies it once the list is ready and then
		// clears it so it is applied a single time.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		AdManager.onActivityResumed(this);
	}

	/**
	 * Sets retainingConfig before delegating; onPause clears it again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		Object result;

		retainingConfig = true;
		result = super.onRetainNonConfigurationInstance();
		return result;
	}

	/**
	 * Saves the list state and every field that onCreate reads back, under the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ListView listView = getListView();

		savedListState = listView.onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if(pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		outState.putString("LastBad7Html", lastErrorHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog is showing; otherwise the
		// TrackInfoScrollY key is left out and onCreate reads 0.
		if(showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if(scrollView != null) {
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

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service when no bind is active or pending, registers the three receivers if
	 * they are not already registered, and syncs the seek bar with a service that may already be
	 * playing.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);

		final ActionBar actionBar = getSupportActionBar();
		ActivityUtils.applyActionBarTheme(actionBar, themeColor);

		sourceType = PodcastPreferences.getPlayerType(this);

		if(!isServiceBound && !bindRequested) {
			bindRequested = true;

			Intent intent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and resets the field, so every start registers exactly one instance.
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");

			filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio146396$AudioServiceReceiver(this);

			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if(setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");

			filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio146396$SetRingtoneReceiver(this);

			if(setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if(playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.Audio146396.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("com.CyleRia.SaberRubai.Audio146396.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146396.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146396.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146396.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio146396$PlaylistManagerReceiver(this);

			if(playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Check for running service
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is busy saving or expanding it, cancels the
	 * loader, unbinds the service and unregisters the receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if(playlistIsExpandable && !Audio146396_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if(loaderTask != null) {
			loaderTask.cancel(true);
			loaderTask = null;
		}

		if(isServiceBound) {
			unbindService(serviceConnection);
			isServiceBound = false;
			bindRequested = false;
		}

		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clear these so that they are refreshed when the activity is next started
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		AdManager.onActivityStopped(this);
	}

	/**
	 * Publishes the activity playlist as the manager's current playlist, then starts the SAVE
	 * request; the setCurrentPlaylist call must come first, because that static slot is where the
	 * manager's playlist is held.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146396.PlaylistManager.action.SAVE", null, this, Audio146396_PlaylistManager.class);

		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146396_playlist.json");
		Audio146396_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Reads the current service into a local and takes no further action.
	 */
	@Override
	protected void onUserLeaveHint() {
		final AudioService currentService = audioService;
	}
}
