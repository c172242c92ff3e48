/*
 * Shows the tracks of one playlist in a list and drives their playback through a bound audio
 * service. The screen offers play, pause, previous, next, shuffle and repeat controls, a seek bar,
 * and per-track context actions for ringtones, sharing, track info and the download cache.
 * onCreate either builds the playlist directly from resource arrays or, when the tracks are
 * expandable, asks a playlist manager service to load or expand it; the answer arrives later
 * through a receiver that installs the playlist and calls updateList. onStart binds the audio
 * service and registers three receivers, and onStop undoes both, so broadcasts reach the activity
 * only between them. Shuffle and repeat modes are kept in shared preferences and copied into both
 * the activity's and the service's playlist.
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
import android.widget.ListAdapter;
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
 * Lists the tracks of a playlist and controls their playback.
 */
public class Audio146398 extends SherlockListActivity implements View.OnClickListener {
	static boolean firstLaunch = true;

	/** Decides whether the action bar shows the home-as-up indicator. */
	private static HomeAsUpPolicy helper = new HomeAsUpPolicy();

	/** Handles broadcasts from the playlist manager. */
	private Audio146398$PlaylistManagerReceiver playlistManagerReceiver;

	private android.os.AsyncTask loadTask;

	/** Used to show Track info. */
	private View trackInfoView;

	/** Saves scroll position of track info. */
	int trackInfoScrollY;

	/** Saves track info title. */
	String trackInfoTitle;

	/** Saves track info album name. */
	String trackInfoAlbum;

	/** Saves track info artist name. */
	String trackInfoArtist;

	/** Saves track info year. */
	String trackInfoYear;

	/** Saves track info shoutcast information. */
	String trackInfoShoutcast;

	/** Saves track info description. */
	String trackInfoDescription;

	/** The item that we are trying to get track info for. */
	AudioItem pendingItem;

	/** Used to get track info. */
	MetadataTask infoTask;

	/** The last page of HTML where we were unable to get metadata. */
	volatile String lastBad7Html;

	/** Set when the playlist can be expanded. */
	private boolean playlistExpandable;

	/**
	 * Set when the activity has just started. Used to start playing
	 * automatically if necessary.
	 */
	boolean initialLoad;

	/** Set when configuration is changing. */
	private boolean configChanging;

	/** The saved state of the playback list. */
	private Parcelable listState;

	/** The action bar Refresh button. */
	private MenuItem refreshMenuItem;

	/** Set when the refresh progress should be shown once the action is ready. */
	private boolean progressRequested;

	/** Whether to show the Refresh action. */
	private boolean needRefreshAction;

	/** Set when showing Track info. */
	boolean showingTrackInfo;

	/** Offset added to list positions to get playlist indexes. */
	private int listOffset;

	/** The playlist. */
	Playlist playlist;

	AudioCache pendingAction;

	/** Used to set position as we drag the cursor across the seek bar. */
	SeekBar seekBar;

	/** Shows the current playback time. */
	TextView currentTimeView;

	/** Shows the overall duration. */
	private TextView totalTimeView;

	/** Shows the current track title. */
	private TextView trackTitleView;

	/** The background image. */
	private ImageView backgroundImage;

	/** The play button. */
	private ImageButton playButton;

	/** The pause button. */
	private ImageButton pauseButton;

	/** The text to display in trackTitleView. */
	String statusText;

	/** The audio service. */
	AudioService audioService;

	/** Handles broadcasts from the audio service. */
	private Audio146398$AudioServiceReceiver audioServiceReceiver;

	boolean cacheServiceBound;

	/** Keeps track of downloads. */
	AudioCacheService cacheService;

	/** Handles broadcasts when ringtone is set in background. */
	private Audio146398$SetRingtoneReceiver ringtoneReceiver;

	/** The ID of the theme to apply. */
	int themeId = -1;

	/** The type of player to use. */
	private PlayerType playerType = PlayerType.STREAM;

	/** Used to show short status messages to the user. */
	private Toast toast = null;

	/** Set when audio service is bound. */
	boolean serviceBound = false;

	/** Set when audio service bind requested. */
	private boolean serviceBindRequested = false;

	/** Whether to show the Set As Ringtone menu option. */
	private boolean ringtoneEnabled = true;

	/** Whether to show the Set As Notification Sound menu option. */
	private boolean notificationEnabled = true;

	/** Whether to show the Set As Alarm Sound menu option. */
	private boolean alarmEnabled = true;

	/** Whether to show the share context menu option. */
	private boolean shareEnabled = true;

	/** Whether to show the share action. */
	private boolean shareActionEnabled = true;

	boolean hasPendingSeek = false;

	/** Used to post work to the UI thread. */
	private final Handler handler = new Handler();

	/** The rotation of the display when the activity was created. */
	private int displayRotation = -1;

	/** Connection to the audio service. */
	private ServiceConnection playbackConnection = new Audio146398ServiceConnection(this);

	/** Connection to the audio cache service. */
	private ServiceConnection cacheConnection = new Audio146398CacheServiceConnection(this);

	/** Makes the current time pulse while playback is paused. */
	ProgressUpdater progressPulser = new ProgressUpdater(new ProgressPulseListener(this));

	/** Runs in background to update progress bar and current time. */
	Runnable progressUpdater = new ProgressUpdateRunnable146398(this);

	/**
	 * Returns user friendly text about the given track.
	 *
	 * @param item
	 *            The track to get the text for.
	 * @return The text.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		// The text comes from the title, or from the URI when the title is empty. Artist, album
		// and year are appended only when there is a title: for example, title "Song" with artist
		// "A" and album "B" gives "Song (A, B)", and with only an album it gives "Song (B)". The
		// URI follows after a space when the item asks to share it.
		String title = "";
		if (item != null)
		{
			title = item.getTitle();
			if (title == null || title.length() <= 0)
			{
				title = item.getUri();
				if (title == null || title.length() <= 0)
				{
					title = "";
				}
				else
				{
					title = item.getUri();
				}
			}
			else
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear)
				{
					title += " (";
					if (hasArtist)
					{
						title += artist;
						if (hasAlbum)
						{
							title += ", " + album;
						}
						if (hasYear)
						{
							title += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						title += album;
						if (hasYear)
						{
							title += ", " + year;
						}
					}
					else if (hasYear)
					{
						title += year;
					}
					title += ")";
				}
				if (item.shouldShareUri())
				{
					if (title.length() > 0)
					{
						title += " ";
					}
					title += item.getUri();
				}
			}
		}
		// A null item, or one with neither title nor URI, still passes an empty title into the
		// listening_to format.
		title = getString(R.string.listening_to, title);
		return title;
	}

	/** Starts the service that sets the given track as ringtone, notification or alarm sound. */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		// The checks run in this order: external storage must be mounted, a playlist must exist,
		// the index must be valid, and the track must not be a live stream. A ringtone, but not a
		// notification or alarm sound, also requires a phone. Each failure shows a long toast, and
		// the service is started only when every check passes.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			Playlist playlist = this.playlist;
			AudioItem infoItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(trackIndex)) {
					infoItem = playlist.getItem(trackIndex);
				}
				if (infoItem != null) {
					if (infoItem.getTrackType().isLiveStream()) {
						CharSequence toastText = getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType));
						Toast.makeText(Audio146398.this, toastText, Toast.LENGTH_LONG).show();
					} else if (!isPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(Audio146398.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Context context = Audio146398.this;
						Intent intent = new Intent(context, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", infoItem);
						intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						context.startService(intent);
					}
				} else {
					Toast.makeText(Audio146398.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio146398.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			CharSequence toastText = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
		}
	}

	/** Asks the playlist manager to load the saved playlist. */
	private void loadPlaylist(long maxAgeMillis) {
		// Nothing is returned here. The outcome arrives as one of the PLAYLIST_ broadcasts that
		// the playlist manager receiver listens for while it is registered.
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146398.PlaylistManager.action.LOAD", null, this,
				Audio146398_PlaylistManager.class);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146398_playlist.json");
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Connects list to playlist data and restores the list position. Starts
	 * playback on the first load if needed.
	 */
	void updateList(ListView lv) {
		// A null list view makes the whole call a no-op, including the auto-play check below, so
		// initialLoad stays set.
		if (lv == null) {
			return;
		}
		// The first call creates the adapter, and later calls only swap the playlist into the
		// existing one. The cast therefore relies on this method being the only place that sets
		// the adapter.
		ListAdapter adapter = getListAdapter();
		if (adapter == null) {
			final PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_audio146398);
			setListAdapter(playlistAdapter);
		} else {
			PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
			if (playlistAdapter != null) {
				playlistAdapter.setPlaylist(playlist);
			}
		}

		// Restores the row and pixel offset that savePosition stored in the activity's private
		// preferences. With nothing saved, the list scrolls to row 0 at offset 0.
		SharedPreferences settings = this.getPreferences(0);
		if (settings != null) {
			int listIndex = settings.getInt("listIndex", 0);
			int listTop = settings.getInt("listTop", 0);
			ListView listView = getListView();
			listView.setSelectionFromTop(listIndex, listTop);
		}

		// Auto-play runs once per fresh creation, and only after both the playlist and the service
		// exist. Until then initialLoad stays set for a later call. Track 0 starts when the
		// service is idle, or when it is busy with a different playlist.
		if (initialLoad && playlist != null && audioService != null) {
			boolean playerTrackIsInPlaylist = playlist.matches(audioService.getPlaylist());
			// Example: when the service plays another playlist, isActive is true and
			// playerTrackIsInPlaylist is false, so track 0 of this playlist starts. When it
			// already plays this playlist, nothing restarts.
			if (audioService.isIdle()
					|| (audioService.isActive() && !playerTrackIsInPlaylist)) {
				playTrack(0);
			}
			initialLoad = false;
		}
	}

	/** Copies the track info of the given item and its metadata into the track info fields. */
	void setTrackInfo(AudioItem item, ShoutcastMetadata info) {
		// ShoutcastMetadata.empty() is compared by identity, as a sentinel for "no metadata". The item
		// must be non-null.
		if (info != null && info != ShoutcastMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With Shoutcast metadata, the stream's current song title is added below the item
			// title after a blank line. The Shoutcast block then lists online status, current and
			// unique listeners, peak, maximum and bitrate, one per line.
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared for every item set through here, so onPrepareDialog
		// hides those three sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending request and shows the track info on the UI thread.
	 *
	 * @param item
	 *            The track.
	 * @param info
	 *            Track info to show.
	 */
	void postTrackInfo(AudioItem item, ShoutcastMetadata info) {
		// Clearing these first means a later onSaveInstanceState stores no GettingTrackInfo item.
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			// The handler was created with the activity, so the runnable runs on the activity's
			// thread whatever thread calls this method.
			handler.post(new ShowTrackInfoRunnable146398(this, item, info));
		}
	}

	/** Updates the shuffle indicator widget. */
	private void updateShuffleIndicator(PlayOrder mode) {
		// Any mode other than SHUFFLE shows the shuffle-off drawable, and a missing indicator view
		// is skipped.
		ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			switch (mode) {
			case SEQUENTIAL: {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
			case SHUFFLE: {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			}
			default: {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
			}
		}
	}

	/** Sets the shuffle mode. */
	private void setPlaylistMode(PlayOrder mode, String message) {
		// The activity's playlist is reshuffled every time SHUFFLE is chosen, even when it was
		// already shuffled.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// This local shadows the field. The unqualified name below is the service's playlist, and
		// this.playlist is the activity's.
		Playlist playlist = audioService != null ? audioService.getPlaylist() : null;
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service's playlist is reshuffled only when there is no activity playlist or
				// hasSameOrder reports a different order than the activity's.
				if (this.playlist == null || !playlist.hasSameOrder(this.playlist)) {
					playlist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// The mode is stored by enum name under PLAYLIST_MODE, which getPlaylistMode reads back
		// with valueOf.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity", 0);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// Menu-driven changes pass null and show no toast; the indicator taps in onClick pass a
		// message.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/** Updates the repeat indicator widget. */
	private void updateRepeatIndicator(RepeatMode mode) {
		// A missing indicator view is skipped, and an unlisted mode shows the repeat-off drawable.
		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (mode) {
				case OFF: {
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
				case ONE_TRACK: {
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				}
				case ALL_TRACKS: {
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				}
				default: {
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
			}
		}
	}

	/** Sets the repeat mode. */
	private void setRepeatMode(RepeatMode mode, String message) {
		// Unlike shuffle, the mode is set on the service itself rather than on the service's
		// playlist. The preference written below is the one getRepeatMode reads.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity", 0);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Updates the play and pause buttons. At most one of them is visible.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only when playing is true and the service plays this playlist,
		// and play shows otherwise, so exactly one is visible whenever both views exist.
		boolean showPauseButton = playing && isPlayingThisPlaylist();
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

	/** @return True if the given HTML differs from the last page without metadata. */
	boolean isNewHtml(String html) {
		// lastBad7Html survives recreation through the saved state. A null html is never new, so a
		// live stream with a null URI falls back to posting empty metadata.
		return html != null && !html.equals(lastBad7Html);
	}

	/** Plays the track at the given position. */
	void playTrack(int position) {
		// The same index selects the playlist item, the adapter row, and the TRACK_INDEX sent to
		// the service, so callers pass playlist indexes.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// getListAdapter must already be set; updateList creates it.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-play is turned off before the explicit play request, which names the track by
			// TRACK_INDEX.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes updateSeekBar set the title again from the
			// service's now-playing text.
			trackTitleView = null;
			// When the service is not bound yet, the same intent is used to bind it and the seek
			// bar is left alone here. Otherwise the seek bar is updated at once.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/** Keeps the audio service's playlist in step with the given playlist. */
	void syncServicePlaylist(Playlist playlist) {
		// When the service holds a different playlist object with matching content, the new
		// playlist takes over the service's position. The service's index is used if it still
		// points at the current item; otherwise the item is searched by identity, then by URI. An
		// index of -1, or one outside the new playlist, leaves its index unchanged.
		if (audioService != null && playlist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.checkState();
				// isSame compares with the field, while matches compares with the argument. A
				// service playlist that does not match the argument returns early and keeps its
				// own playlist.
				if (!audioPlaylist.isSame(this.playlist)) {
					if (!audioPlaylist.matches(playlist)) {
						return;
					}
					int index = audioPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(audioPlaylist.getItem(index), audioService.getCurrentItem())) {
						// Find the current item in the new playlist.
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOfItem(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The playback state is copied from the service whenever the service has a
				// playlist, including when that playlist is the field's own object.
				playlist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service has no playlist, so a fresh service receives this one.
			audioService.setPlaylist(playlist);
			audioService.refresh();
		}
	}

	/** @return True if the given track is in the download cache. */
	boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty, and the cache's local
		// path for it names an existing file.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getLocalPath(uri)).exists();
	}

	/** Used to show short status messages to the user. */
	private void showToast(String message) {
		// Null or empty messages are ignored. One Toast is reused, so rapid taps replace its text
		// instead of queueing several toasts.
		if (message == null || message.length() <= 0) {
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}

	/** Utility method to look up name of ringtone type. */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = "";
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException, and so does the caller's toast text.
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE: {
					ringtoneTypeName = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
					ringtoneTypeName = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
					ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			}
			default: {
					throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}
		}
		return ringtoneTypeName;
	}

	/** Sets the total time text. */
	private void setTotalTime(String totalTime) {
		// The view is looked up on first use and cached in totalTimeView.
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Sets the current time text.
	 *
	 * @param currentTime
	 *            The text to show.
	 */
	final void setCurrentTime(String currentTime) {
		// currentTimeView is also read by stopProgressPulse, which does nothing until this lookup
		// has filled it.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Starts background service to expand the playlist, which broadcasts when
	 * done.
	 */
	final void expandPlaylist() {
		// Builds an empty automatic playlist with the stored modes and registers it as the
		// manager's current playlist before starting the EXPAND request. The request names the
		// four track resource arrays and the JSON file, and sets SAVE_AFTER_EXPANDING.
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146398.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio146398_PlaylistManager.class);
		Playlist playlistLocal = new PlaylistBuilder(this)
				.setId("Audio146398/playlist_610270_499528_146398")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
				.build();

		if (playlistLocal != null) {
			Audio146398_PlaylistManager.setCurrentPlaylist(playlistLocal);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio146398_track_files);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio146398_track_titles);
			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio146398_track_descriptions);
			intent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio146398_track_types);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
					"Audio146398_playlist.json");
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// Shows the spinner now, or marks it pending when the options menu has not been built
			// yet.
			showRefreshProgress();
		} else {
			// When no playlist could be built, the list is redrawn with the existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Sets the track title text.
	 *
	 * @param title
	 *            The text to show.
	 */
	final void setTrackTitle(String title) {
		// statusText keeps the last title even when the view is missing. The service receiver
		// compares it with no_track, and onSaveInstanceState stores it.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/** Gets the appropriate repeat mode. */
	final RepeatMode getRepeatMode() {
		// The preference always yields a mode, defaulting to OFF, so the playlist and service
		// fallbacks run only when getSharedPreferences returns null. valueOf throws if the stored
		// name is not a RepeatMode constant.
		SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 0);
		RepeatMode mode = null;
		if (sharedPreferences != null) {
			mode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	/** Gets the appropriate shuffle mode. */
	final PlayOrder getPlaylistMode() {
		// Same lookup as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the default.
		SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 0);
		PlayOrder mode = null;
		if (sharedPreferences != null) {
			mode = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	/** Saves current position in list. */
	private void savePosition() {
		// Stores the first visible row and that row's pixel offset, which updateList feeds back to
		// setSelectionFromTop. An empty list stores an offset of 0.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// The playback state name and current index are added only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/** @return True if the audio service is playing this activity's playlist. */
	final boolean isPlayingThisPlaylist() {
		// False when either side is missing. The service's playlist may be null here and is passed
		// to matches as is.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/** Stops the time pulse and makes the current time visible. */
	void stopProgressPulse() {
		if (progressPulser != null && currentTimeView != null) {
			progressPulser.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/** Returns true if device is a phone (not Wifi). */
	private boolean isPhone() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE marks a device
		// without telephony, which hides the ringtone entry in the context menu and blocks
		// ringtones in setAsRingtone.
		return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Creates an intent for the share action from the track that is playing
	 * or selected.
	 */
	private Intent buildShareIntent() {
		// The service's track is preferred: its now-playing text is wrapped in listening_to unless
		// it is empty or the no_track string, and the URI is added when the item allows sharing.
		// Otherwise the activity's current playlist item is used; if both give nothing,
		// listening_to with the app name is shared.
		String nowPlayingText = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return i;
	}

	/**
	 * Shows a progress indicator to let user know that playlist is being
	 * refreshed.
	 */
	private void showRefreshProgress() {
		// The refresh item exists only after onCreateOptionsMenu. Until then progressRequested
		// remembers the request, and onCreateOptionsMenu calls back here when it finds the flag
		// set.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRequested = false;
		} else {
			progressRequested = true;
		}
	}

	/** Resets the seek bar and the current time. */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/** Hides refresh progress animation in the ActionBar. */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// The pending flag is cleared even without a menu item, so a later menu build shows no
		// spinner.
		progressRequested = false;
	}

	/** Updates the seek bar and times from the audio service's state. */
	final void updateSeekBar() {
		// The seek bar is looked up on every call, because onStop clears the cached one.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null) {
			return;
		}
		// The bar is disabled while the service is unbound or plays another playlist, so dragging
		// cannot seek that other playlist's track.
		if (audioService == null || !isPlayingThisPlaylist()) {
			seekBar.setEnabled(false);
		} else {
			seekBar.setEnabled(true);
			if (audioService.hasTrack()) {
				seekBar.setMax(audioService.getDuration());
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getPosition();
				// A value of -1 from getPosition or getDuration means unknown and is shown as
				// 0:00.
				if (currentPosition != -1) {
					seekBar.setProgress(currentPosition);
					String currentTime = TimeFormatter.format(currentPosition);
					setCurrentTime(currentTime);
				} else {
					seekBar.setProgress(0);
					String currentTime = "0:00";
					setCurrentTime(currentTime);
				}
				int duration = audioService.getDuration();
				if (duration != -1) {
					String totalTime = TimeFormatter.format(duration);
					setTotalTime(totalTime);
				} else {
					String totalTime = "0:00";
					setTotalTime(totalTime);
				}
				// The first progress tick is posted on the seek bar one second ahead, and only
				// while the service is playing.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			} else {
				seekBar.setProgress(0);
			}
			// A new listener is attached each time the bar is enabled for this playlist.
			seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener146398(this));
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/** Starts background service to save the playlist. */
	final void savePlaylist() {
		// Hands the activity's playlist to the manager as its current playlist, then asks for a
		// save to the same JSON file that loadPlaylist reads.
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146398.PlaylistManager.action.SAVE", null, this,
				Audio146398_PlaylistManager.class);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146398_playlist.json");
		Audio146398_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/** Starts the time pulse shown while playback is paused. */
	void startProgressPulse() {
		if (progressPulser != null) {
			progressPulser.start();
		}
	}

	/** Updates the shuffle and repeat indicators from the saved modes. */
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/********************************* Overrides **********************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	} // onActivityResult

	@Override
	public void onBackPressed() {
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	} // onBackPressed

	/**
	 * Handles the music control buttons and the shuffle and repeat indicators.
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play always sends the activity's playlist to the service first, so pressing play can
			// switch the service from another playlist to this one. Playback then starts at the
			// playlist's current index, or at 0 without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service plays another playlist, previous and next only move this
				// playlist's cursor and redraw the list, without touching playback.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					final ListAdapter adapter = getListAdapter();
					final BaseAdapter tAdapter = (BaseAdapter) adapter;
					if (tAdapter != null) {
						tAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio146398.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
					final ListAdapter adapter = getListAdapter();
					final BaseAdapter tAdapter = (BaseAdapter) adapter;
					if (tAdapter != null) {
						tAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio146398.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two orders. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS
				// and back to OFF, with a toast for each step.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF: {
							setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
							setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
							setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	/**
	 * Handles the context menu actions for a track. The menu group selects
	 * the action and the item ID is the list position of the track.
	 *
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean success = true;
		int playlistIndex = item.getItemId();
		if (playlistIndex != -1) {
			// Item IDs hold list positions, so listOffset turns them back into playlist indexes,
			// matching onCreateContextMenu. With listOffset 0, row 2 acts on playlist item 2.
			playlistIndex += listOffset;
			switch (item.getGroupId()) {
			// The ringtone, notification and alarm groups check their enable flags again before
			// acting.
			case 1: {
					if (ringtoneEnabled) {
						setAsRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
			}
			case 2: {
					if (notificationEnabled) {
						setAsRingtone(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
			}
			case 3: {
					if (alarmEnabled) {
						setAsRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
			}
			case 4: {
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							// getItem is called without an isValidIndex check; a null item shows a
							// toast instead of sharing.
							AudioItem infoItem = playlist.getItem(playlistIndex);
							if (infoItem != null) {
								String nowPlayingText = buildNowPlayingText(infoItem);
								if (nowPlayingText.length() == 0) {
									nowPlayingText = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							} else {
								Toast.makeText(Audio146398.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(Audio146398.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
			}
			case 6: {
					if (playlist != null) {
						AudioItem infoItem = playlist.getItem(playlistIndex);
						if (infoItem != null) {
							infoItem.getTrackType().isLiveStream();
							// pendingItem is set before showDialog, because onPrepareDialog for
							// dialog 3 reads it to choose and start the fetch.
							pendingItem = infoItem;
							// Shows the "getting track info" dialog.
							showDialog(3);
						}
					}
					break;
			}
			case 11: {
					if (playlist != null) {
						AudioItem infoItem = playlist.getItem(playlistIndex);
						// Groups 11 and 12 differ only in the autoplay choice. With a bound cache
						// service the call is direct; otherwise an intent starts the cache service
						// with the same choice in its AUTOPLAY extra. Live streams and items that
						// are not downloadable are skipped.
						if (infoItem != null && infoItem.isDownloadable() && !infoItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(infoItem.getUri(), false, true);
							} else {
								Intent intent = new Intent(
										"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.CyleRia.SaberRubai.extra.FROM_URI",
										infoItem.getUri());
								intent.putExtra(
										"com.CyleRia.SaberRubai.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
					break;
			}
			case 12: {
					if (playlist != null) {
						AudioItem infoItem = playlist.getItem(playlistIndex);
						if (infoItem != null && infoItem.isDownloadable()
								&& !infoItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(infoItem.getUri(), false, false);
							} else {
								Intent intent = new Intent(
										"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.CyleRia.SaberRubai.extra.FROM_URI",
										infoItem.getUri());
								intent.putExtra(
										"com.CyleRia.SaberRubai.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
					break;
			}
			case 13: {
					if (playlist != null) {
						// Cancelling needs a bound cache service; without one, nothing happens.
						if (cacheService != null) {
							AudioItem infoItem = playlist.getItem(playlistIndex);
							if (infoItem != null) {
								cacheService.cancelDownload(infoItem.getUri());
							}
						}
					}
					break;
			}
			case 14: {
					// Groups 14 and 15 both play the chosen track through playTrack.
					playTrack(playlistIndex);
					break;
			}
			case 15: {
					playTrack(playlistIndex);
					break;
			}
			case 16: {
					// Pause and stop act only when the service plays this playlist and the chosen
					// row is its current track.
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(playlistIndex)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;
			}
			case 17: {
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(playlistIndex)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;
			}
			case 18: {
					// Rewinding seeks the service to 0 only for the current track of this
					// playlist. Any other track only has its saved cache progress reset, which
					// needs a bound cache service. The list is redrawn only after one of these
					// happened.
					boolean successLocal = false;
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(playlistIndex), 0);
							}
							successLocal = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(playlistIndex), 0);
							successLocal = true;
						}
						if (successLocal) {
							ListAdapter adapter = getListAdapter();
							BaseAdapter tAdapter = (BaseAdapter) adapter;
							if (tAdapter != null) {
								tAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
			}
			case 19: {
					if (playlist != null) {
						AudioItem infoItem = playlist.getItem(playlistIndex);
						if (infoItem != null) {
							if (cacheService != null) {
								cacheService.deleteFile(infoItem.getUri());
							} else {
								// Without a bound cache service, the delete is sent as an intent
								// naming the item's URI.
								Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", infoItem.getUri());
								startService(intent);
							}
						}
					}
					break;
			}
			default: {
					// Unknown groups go to the superclass, as do items whose ID is -1.
					success = super.onContextItemSelected(item);
					break;
			}
			}
		} else {
			success = super.onContextItemSelected(item);
		}
		return success;
	}

	/**
	 * This method is called when the activity is first created.
	 *
	 * @param savedInstanceState
	 *            The saved state, or null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The music controls are inflated from their stub. When inflation returns null the stub is
		// hidden, and the title color is left at its default.
		ViewStub vs = (ViewStub)findViewById(R.id.music_controls);
		if (vs != null) {
			vs.setLayoutResource(R.layout.music_controls);
			vs.setInflatedId(-1);
			View v = vs.inflate();
			if (v == null) {
				vs.setVisibility(View.GONE);
			} else {
				TextView songName = (TextView)v.findViewById(R.id.track_title);
				if (songName != null) {
					try {
						songName.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color.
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

		ImageButton v = (ImageButton) findViewById(R.id.prev);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = (ImageButton) findViewById(R.id.next);
		if (v != null) {
			v.setOnClickListener(this);
		}

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		// themeId starts at -1, so the theme is read once per instance.
		if (themeId == -1) {
			themeId = ActivityUtils.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeId);
		}

		final ListView audioList = getListView();
		// Registering the list makes a long press build the per-track context menu.
		registerForContextMenu(audioList);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, this.getResources(), R.drawable.audio146398_background_image);
		}
		boolean savedProgress = false;
		// Restores the track info state and flags saved by onSaveInstanceState. savedProgress is
		// set when a track info request or dialog was in progress.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String logText = "got mLastBad7Html: " + lastBad7Html;
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			savedProgress = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Auto-play in updateList happens only on a fresh start, never after recreation.
		initialLoad = savedInstanceState == null;
		// If the playlist manager is already loading or expanding, don't start it again.
		if (Audio146398_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				// Computed only on a fresh start, because a recreated activity already restored
				// both flags from the bundle.
				playlistExpandable = needRefreshAction = Playlist.isExpandable(this,
						R.array.Audio146398_track_types,
						R.array.Audio146398_track_files);
			}
			// Reattaches the spinner to an expansion that is already running.
			if (Audio146398_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio146398_track_types,
					R.array.Audio146398_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A maximum age of 0 is passed when track info was showing or pending, otherwise
				// one day.
				long maxAgeMillis = showingTrackInfo || savedProgress ? 0L : 86400000L; // 1 day in milliseconds
				loadPlaylist(maxAgeMillis);
			} else {
				// Tracks that are not expandable are built synchronously from the four resource
				// arrays, so updateList runs now instead of waiting for a broadcast.
				playlist = new PlaylistBuilder(this)
						.setId("Audio146398/playlist_610270_499528_146398")
						.setTrackResources(
								this,
								R.array.Audio146398_track_files,
								R.array.Audio146398_track_titles,
								R.array.Audio146398_track_descriptions,
								R.array.Audio146398_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				updateList(audioList);
			}
		}
		// The volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		AdManager.onActivityCreated(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// displayRotation stays -1 when no display is returned.
			displayRotation = display.getRotation();
		}
	} // onCreate

	/**
	 * Builds the context menu for a track of the list.
	 *
	 * @see android.app.Activity#onCreateContextMenu(ContextMenu, View, ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Each item carries the list position as its ID and the action as its group, and
		// onContextItemSelected adds listOffset back. A row outside the playlist gets a menu with
		// no header and no items.
		int playlistIndex = info.position + listOffset;
		String title = "";
		if (playlist != null && playlist.isValidIndex(playlistIndex)) {
			AudioItem playListItem = playlist.getItem(playlistIndex);
			if (playListItem != null) {
				title = playListItem.getTitle();
				menu.setHeaderTitle(title);
				// Track info is offered only when the row has an item, and the ringtone entry also
				// needs a phone.
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				title = getString(R.string.audio_context_menu_title);
				menu.setHeaderTitle(title);
			}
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

	/** Creates the about (0), track info (2) and "getting track info" (3) dialogs. */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialogLocal;
		switch (id) {
		case 0: {
			dialogLocal = AboutDialogHelper.createAboutDialog(this);
			break;
		}
		case 2: {
				// The inflated view is kept in trackInfoView, so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(
						R.layout.audio_track_info, null);
				dialogLocal = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new TrackInfoOkListener146398(this))
						.setOnCancelListener(new TrackInfoCancelListener146398(this)).create();
				break;
		}
		case 3: {
				// Dialog 3 only shows an indeterminate spinner; the fetch itself starts in
				// onPrepareDialog.
				ProgressDialog pd = new ProgressDialog(this);
				dialogLocal = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new GettingTrackInfoCancelListener146398(this));
				break;
		}
		default: {
				dialogLocal = super.onCreateDialog(id);
				break;
		}
		}
		return dialogLocal;
	}

	/**
	 * Sets up the share and refresh actions of the options menu.
	 *
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider sp = (ShareActionProvider) shareItem
						.getActionProvider();
				if (sp != null) {
					sp.a("share_history.xml");
					sp.a(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		mi.inflate(R.menu.default_options_menu, menu);
		// refreshMenuItem is kept only when the refresh action is wanted, and a pending progress
		// request is applied now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressRequested) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called when the Activity is destroyed.
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = audioService;
		// Cancels a running metadata fetch, then drops the pending item and the service reference.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		// Clears both drawables so the destroyed view no longer references the background image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	} // onDestroy

	/**
	 * Plays the track that the user selected.
	 *
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
	 *      android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int playlistIndex = position + listOffset;
		// listOffset is added to the row position, and a negative result is ignored.
		if (playlistIndex >= 0) {
			playTrack(playlistIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles the options menu items.
	 *
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 * @param item
	 *            The menu item that was selected.
	 *
	 * @return boolean Return false to allow normal menu processing to proceed,
	 *         true to consume it here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shuffle items leave success false, so they are also passed to
		// ActivityUtils.handleOptionsItem and then to the superclass. Repeat items are consumed only
		// when a playlist exists.
		boolean success = false;
		switch (item.getItemId()) {
		// Stop is sent to whatever the service is playing, even another playlist.
		case R.id.stop: {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				success = true;
				break;
		}
		case R.id.refresh: {
				// The scroll position is saved before expanding, so updateList can restore it when
				// the refreshed playlist arrives.
				savePosition();
				expandPlaylist();
				success = true;
				break;
		}
		case R.id.share: {
				Intent intent = buildShareIntent();
				startActivity(intent);
				success = true;
				break;
		}
		case R.id.shuffle_mode_on: {
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
		}
		case R.id.shuffle_mode_off: {
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
		}
		case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					success = true;
				}
				break;
		}
		case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					success = true;
				}
				break;
		}
		case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					success = true;
				}
				break;
		}
		case R.id.goto_current_track: {
				// goto_current_track always shows the no_current_track toast and reports the item
				// as handled.
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				success = true;
				break;
		}
		default: {
				break;
		}
		}
		// Items not consumed above go to ActivityUtils.handleOptionsItem first, then to the
		// superclass.
		if (success) {
			success = true;
		} else {
			success = ActivityUtils.handleOptionsItem(this, item);
			if (success) {
				success = true;
			} else {
				success = super.onOptionsItemSelected(item);
			}
		}
		return success;
	}

	/**
	 * Saves the list position.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// savePosition runs on every pause, so the stored list position and current track stay
		// fresh for the next updateList.
		savePosition();
		// configChanging is set in onRetainNonConfigurationInstance and cleared on every pause.
		configChanging = false;
	}

	/**
	 * Fills in the track info dialog (2), or starts getting the track info
	 * for the "getting track info" dialog (3).
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		TextView descriptionText;
		super.onPrepareDialog(id, dialog);
		// Each info section (artist, album, year, Shoutcast and description) shows its heading,
		// line and text only when its string is non-empty, and hides all three otherwise.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						// An empty or missing title shows the track_has_no_title string.
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						// The scroll view is found and its restore is posted only when there is a
						// description to show.
						if (scrollView != null) {
							// Restores the scroll position once the layout is done.
							scrollView.post(new ScrollRestoreRunnable146398(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch for pendingItem. A live stream fetches metadata unless its
			// URI equals lastBad7Html, in which case empty metadata is posted at once. An asset
			// opens a file descriptor, and any other track fetches HTML from its URI. Each task is
			// kept in infoTask so onDestroy can cancel it.
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						LiveStreamInfoListener client = new LiveStreamInfoListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(client);
						infoTask = task;
						task.execute(item.getUri());
					} else {
						postTrackInfo(item, ShoutcastMetadata.empty());
					}
				} else {
					pendingItem = item;
					final TrackInfoListener146398 client = new TrackInfoListener146398(this, item);
					if (item.isAsset()) {
						final AssetFetchTask task = new AssetFetchTask(client);
						infoTask = task;
						try {
							String fromUri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "audio" and URI "a.mp3" give "audio/a.mp3"; a null
							// or empty folder leaves the URI as is.
							String path = folder != null && !"".equals(folder) ? folder + "/" + fromUri : fromUri;
							task.execute(getAssets().openFd(path));
						} catch (IOException e2) {
							e2.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new AssetInfoErrorRunnable(this, item));
							}
						}
					} else {
						final HtmlTask task = new HtmlTask(client);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				// With no pending item, a DismissWaitDialogRunnable is posted instead of starting
				// a fetch.
				handler.post(new DismissWaitDialogRunnable(this));
			}
		}
	}

	/**
	 * Checks the current shuffle and repeat modes in the menu.
	 *
	 * @param menu
	 *            The menu to make changes to.
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
		if (shuffle != null) {
			SubMenu sub = shuffle.getSubMenu();
			if (sub != null) {
				// Checks the submenu entry that matches the stored mode; a repeat mode outside the
				// three known ones checks the off entry.
				MenuItem checked = sub.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checked != null) {
					checked.setChecked(true);
				}
			}
		}
		MenuItem repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null) {
			SubMenu sub = repeat.getSubMenu();
			if (sub != null) {
				RepeatMode mode = getRepeatMode();
				int code;
				switch (mode) {
					case OFF: {
							code = R.id.repeat_mode_off;
						break;
					}
					case ONE_TRACK: {
							code = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS: {
							code = R.id.repeat_mode_all;
						break;
					}
					default: {
							code = R.id.repeat_mode_off;
						break;
					}
				}
				MenuItem checked = sub.findItem(code);
				if (checked != null) {
					checked.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Expands or reloads an expandable playlist depending on the playlist
	 * manager's status.
	 *
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed. An EXPANDED status starts a new expansion,
		// SAVED reloads with a one-day maximum age, and any other status leaves the playlist as it
		// is.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio146398_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 86400000L; // 1 day in milliseconds
				loadPlaylist(maxAgeMillis);
			}
		}
	}

	/**
	 * Restores listState.
	 *
	 * @see android.app.Activity#onRestoreInstanceState(Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is applied, then cleared, in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Restores the list state saved before.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView list = getListView();
			list.onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	} // onResume

	/**
	 * Notes that the configuration is changing.
	 *
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list and track info state.
	 *
	 * @param outState
	 *            The Bundle object passed into onSaveInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is also kept in listState. When pendingItem is null, GettingTrackInfo is
		// left out, so onCreate restores null.
		outState.putParcelable("listState", listState = getListView().onSaveInstanceState());
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is read only while the track info dialog shows. Otherwise
		// TrackInfoScrollY is left out, and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", progressRequested);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	} // onSaveInstanceState

	/** Called when Activity is about to be visible. */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), this.themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		// serviceBindRequested prevents a second bind between the request and the connection.
		// onStop clears both flags when it unbinds.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent serviceIntent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created only when null, and onStop sets it back to null, so each start
		// registers one of each.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio146398$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Audio146398$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.Audio146398.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146398.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146398.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146398.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146398.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Audio146398$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Uses whatever service state is known now. Before binding completes audioService is null,
		// so the bar is disabled.
		updateSeekBar();
	}

	/** This method is called just before leaving the visible user interface. */
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio146398_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds only when bound. The receivers are then unregistered, so no broadcast reaches
		// the stopped activity.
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Dropping the cached title view and seek bar makes the next updates look them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	} // onStop

	/**
	 * Called when the home button is pressed.
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
