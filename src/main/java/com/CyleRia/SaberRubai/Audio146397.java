/*
 * Drives a list screen whose playlist is either built directly from bundled track resources or,
 * when expandable, loaded, expanded and saved by Audio146397_PlaylistManager. Those manager
 * requests go out as start intents and come back as broadcasts. Playback lives in AudioService:
 * the screen binds in onStart, unbinds in onStop, and sends play, pause, stop, previous and next
 * as start intents. The service connection and broadcast receivers call back into package-private
 * fields and methods to keep the seek bar, buttons and title in step. Shuffle and repeat are
 * stored in shared preferences and pushed to both this screen's playlist and the service's. Track
 * info takes two dialogs: a progress dialog whose preparation starts a fetch task, then the info
 * dialog filled from the trackInfo fields.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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

import java.io.IOException;

/**
 * One playlist screen: its tracks in a list, played through the bound AudioService, with track
 * info, sounds and sharing per row.
 */
public class Audio146397 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The one file name passed to the manager for load, expand and save, so all three work on the
	 * same stored list.
	 */
	private static final String PLAYLIST_FILENAME = "Audio146397_playlist.json";
	/**
	 * This id is given to both the resource-built and the expanded playlist.
	 */
	private static final String PLAYLIST_ID = "Audio146397/playlist_610270_499528_146397";
	
	/**
	 * Shuffle and repeat are kept in these named preferences, apart from getPreferences, which
	 * holds the list position and track.
	 */
	private static final String SHARED_PREFS_NAME = "com.CyleRia.SaberRubai.AudioActivity";
	private static final String PREFKEY_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFKEY_REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000 = 86400000). onCreate passes it as the load age
	 * unless track info is shown or pending, in which case it passes 0; onRestart always passes
	 * it.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	
	/**
	 * These ids are passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * Context-menu group ids; the group selects the action, while each entry's item id carries the
	 * row position.
	 */
	private static final int MENU_ID_SET_RINGTONE = 1;
	private static final int MENU_ID_SET_NOTIFICATION_SOUND = 2;
	private static final int MENU_ID_SET_ALARM_SOUND = 3;
	private static final int MENU_ID_SHARE = 4;
	private static final int MENU_ID_TRACK_INFO = 6;
	
	// Handed to the audio service as its auto-play flag when it takes this screen's playlist.
	private static boolean sPlayMode = true;
	/**
	 * A static instance consulted in onCreate to decide home-as-up for the action bar.
	 */
	private static HomeAsUpPolicy helper = new HomeAsUpPolicy();
	
	/**
	 * sPlayMode is private and never reassigned in this class, so this always returns true.
	 */
	static boolean getPlayMode() {
		return sPlayMode;
	}
	
	private Audio146397$PlaylistManagerReceiver mPlaylistManagerReceiver;
	private View mTrackInfoView;
	/**
	 * The info dialog's vertical scroll, read from its scroll view in onSaveInstanceState and
	 * restored through the bundle.
	 */
	int trackInfoScrollY;
	/**
	 * These fields hold the text for the info dialog's sections. A null or empty value hides that
	 * section, along with its heading and divider, in onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDetail;
	/**
	 * The item whose info is being fetched. It is set from the context menu, saved under
	 * GettingTrackInfo while non-null, and cleared by showMetadata, a failed asset open and
	 * onDestroy.
	 */
	AudioItem pendingItem;
	/**
	 * The running fetch task, kept so onDestroy can cancel it.
	 */
	MetadataTask metadataTask;
	/**
	 * isNewHtml compares a live stream's URI with this value, and an equal URI skips the fetch. It
	 * is saved and restored under LastBad7Html.
	 */
	volatile String lastErrorHtml;
	/**
	 * True when the track resources call for expansion. In that case onStop saves the list and
	 * onRestart re-reads it.
	 */
	private boolean mPlaylistExpandable;
	/**
	 * True only when onCreate ran without saved state. The first updateListAdapter call that has
	 * both a playlist and a service may start track 0 and then clears it.
	 */
	boolean refreshOnStart;
	/**
	 * List scroll state captured when state is saved, applied once in onResume and then dropped.
	 */
	private Parcelable mListState;
	/**
	 * This stays null until the options menu exists. Until then showProgress only sets
	 * mProgressPending, and onCreateOptionsMenu shows the spinner later.
	 */
	private MenuItem mRefreshItem;
	private boolean mProgressPending;
	/**
	 * Keeps the refresh action in the menu; it is set for expandable playlists and saved across
	 * recreation.
	 */
	private boolean mNeedRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices. It is private and never assigned here, so
	 * it stays 0 and a row position equals its playlist index.
	 */
	private int mListOffset;
	Playlist playlist;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView mTotalTimeView;
	private TextView mTrackTitleView;
	private ImageView mBackground;
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	/**
	 * The last text given to setTrackTitle. The receivers compare it with the no-track string, and
	 * it is saved as StatusText.
	 */
	String statusText;
	AudioService audioService;
	private Audio146397$AudioServiceReceiver mReceiver;
	AudioCacheService audioCacheService;
	boolean serviceBound;
	private Audio146397$SetRingtoneReceiver mSetRingtoneReceiver;
	/**
	 * -1 means the theme hasn't been read yet; onCreate fills it in from ActivityUtils.
	 */
	int mThemeId = -1;
	/**
	 * One toast is reused, so each new message replaces the text of the one on screen.
	 */
	private Toast mToast = null;
	/**
	 * Cleared in onStop after unbinding, and read by playTrack and onStart before binding.
	 */
	boolean isServiceBound = false;
	/**
	 * Stops onStart from binding again while a bind is still waiting for its connection; onStop
	 * resets it.
	 */
	private boolean mServiceBindRequested = false;
	/**
	 * Feature switches for the context menu and the share action. They start true and nothing in
	 * this class changes them.
	 */
	private boolean mRingtoneEnabled = true;
	private boolean mNotificationSoundEnabled = true;
	private boolean mAlarmSoundEnabled = true;
	private boolean mShareEnabled = true;
	private boolean mShowShareAction = true;
	// The blink task's visibility toggle.
	boolean hasPendingRefresh = false;
	/**
	 * Built during construction on the activity's thread, so runnables posted from fetch callbacks
	 * run there.
	 */
	private final Handler mUiHandler = new Handler();
	private ServiceConnection audioServiceConnection = new Audio146397ServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Audio146397CacheConnection(this);
	
	/**
	 * Drives the blink task that toggles the current time's visibility; startBlinking and
	 * stopBlinking start and stop it.
	 */
	ProgressUpdater progressTicker = new ProgressUpdater(new Audio146397BlinkTask(this));
	/**
	 * updateSeekBar posts this on the seek bar one second ahead whenever the service is playing.
	 */
	Runnable positionUpdater = new Audio146397ProgressUpdater(this);
	
	/**
	 * Builds share text for an item: "Title (artist, album, year)" with only the non-empty parts,
	 * followed by the URI when the item asks for it to be shared. Example: title "Song", empty
	 * artist, album "A", year "1999" gives "Song (A, 1999)". With no title, the bare URI is used
	 * whatever shouldShareUri says. A null item leaves an empty description. The result is always
	 * wrapped in the listening_to string.
	 */
	private String buildTrackDescription(AudioItem item) {
		String trackDescription;
		if (item != null) {
			trackDescription = item.getTitle();
			if (trackDescription != null && trackDescription.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String description = trackDescription + " (";
					if (hasArtist) {
						description = description + artist;
						if (hasAlbum) {
							description = description + ", " + album;
						}
						if (hasYear) {
							description = description + ", " + year;
						}
					} else if (hasAlbum) {
						description = description + album;
						if (hasYear) {
							description = description + ", " + year;
						}
					} else if (hasYear) {
						description = description + year;
					}
					trackDescription = description + ")";
				}
				if (item.shouldShareUri()) {
					if (trackDescription.length() > 0) {
						trackDescription = trackDescription + " ";
					}
					trackDescription = trackDescription + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					trackDescription = item.getUri();
				} else {
					trackDescription = "";
				}
			}
		} else {
			trackDescription = "";
		}
		return getString(R.string.listening_to, trackDescription);
	}
	
	/**
	 * Hands a track to SetRingtoneService as ringtone, notification or alarm sound. It refuses
	 * with a toast when external storage isn't mounted, there is no playlist or item, the track is
	 * a live stream, or a ringtone is requested on a device without a phone radio. The service's
	 * outcome comes back as a broadcast to the ringtone receiver.
	 */
	private void setAsSound(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// An out-of-range index gives null and the could-not-get toast rather than an
				// exception.
				AudioItem item = (playlist.isValidIndex(index) ? playlist.getItem(index) : null);
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent svc = new Intent(this, SetRingtoneService.class);
						svc.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", item);
						// The playlist folder goes with the item so the service can locate the
						// track's file.
						svc.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						svc.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);
						startService(svc);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the stored file, passing the caller's max age. The answer
	 * arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver expand.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent svc = new Intent("com.CyleRia.SaberRubai.Audio146397.PlaylistManager.action.LOAD",
				null, this, Audio146397_PlaylistManager.class);
		svc.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		svc.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(svc);
	}

	/**
	 * Creates the adapter on first use, or otherwise points the existing one at the current
	 * playlist. It then restores the scroll position saved by saveListPosition and, on a fresh
	 * launch, may start playback.
	 */
	void updateListAdapter(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146397));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// This restores the first visible row and its pixel offset exactly as
				// saveListPosition recorded them.
				getListView().setSelectionFromTop(index, top);
			}
			
			// This needs both a playlist and a service. If either is missing, refreshOnStart stays
			// set for a later call.
			if (refreshOnStart && playlist != null && audioService != null) {
				boolean isPlaylistAudioServicePlaylist = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||, so this reads as: idle, or active on a different
				// playlist. A service already active on this same list keeps playing undisturbed.
				if (audioService.isIdle() || audioService.isActive() && !isPlaylistAudioServicePlaylist) {
					playTrack(0);
				}
				refreshOnStart = false;
			}
		}
	}

	/**
	 * Fills the info dialog fields for one track. With real stream metadata, the title gains the
	 * current song below a blank line, and the Shoutcast text lists status, listeners, peak, max
	 * and bitrate on separate lines. Otherwise the title is the item's title alone and the
	 * Shoutcast text is empty. Artist, album and year are always blanked, so those sections stay
	 * hidden.
	 */
	void updateTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		// The comparison with ShoutcastMetadata.empty() is by reference, matching the value
		// onPrepareDialog passes when it skips the fetch.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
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
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDetail = item.getDescription();
	}
	
	/**
	 * Receives fetch results. It clears the task and the pending item first, so a state save from
	 * then on won't record a fetch as still pending. It then posts an Audio146397PlaylistRunnable
	 * with the item and metadata to the UI handler.
	 */
	static void showMetadata(Audio146397 activity, AudioItem item, ShoutcastMetadata metadata) {
		activity.metadataTask = null;
		activity.pendingItem = null;
		if (activity.mUiHandler != null) {
			activity.mUiHandler.post(new Audio146397PlaylistRunnable(activity, item, metadata));
		}
	}
	
	void resetTrackInfo() {
		metadataTask = null;
	}
	
	void updateTrackInfoDialog() {
		pendingItem = null;
	}
	
	void prepareTrackInfoFields() {
		trackInfoScrollY = 0;
	}
	
	/**
	 * Order values other than the two known ones fall back to the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the order on this screen's playlist and on the service's, stores it in preferences, and
	 * shows a toast when a message is given. The screen's list is reshuffled whenever SHUFFLE is
	 * chosen. The service's list is reshuffled only when there is no screen list or hasSameOrder
	 * reports the two unlike, so a list already sharing the new order keeps it.
	 */
	private void setShuffleMode(PlayOrder mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioPlaylist;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		} else {
			audioPlaylist = null;
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE && (playlist != null ? !audioPlaylist.hasSameOrder(playlist) : true)) {
				audioPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(PREFKEY_PLAYLIST_MODE, mode.name());
				ed.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Mode values other than the three known ones show the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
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
				break;
			}
		}
	}
	
	/**
	 * Repeat goes through the service's own setter, then onto this screen's list, and is stored in
	 * preferences under PREFKEY_REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(PREFKEY_REPEAT_MODE, mode.name());
				ed.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Exactly one of play and pause is visible. Pause shows only while playing on this screen's
	 * playlist, so playback started from another screen shows play here. Both buttons are looked
	 * up lazily and cached.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingCurrentPlaylist();
		if (mPlayButton == null) {
			mPlayButton = (ImageButton) findViewById(R.id.play);
		}
		if (mPlayButton != null) {
			if (showPause) {
				mPlayButton.setVisibility(View.GONE);
			} else {
				mPlayButton.setVisibility(View.VISIBLE);
			}
		}
		if (mPauseButton == null) {
			mPauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (mPauseButton != null) {
			if (showPause) {
				mPauseButton.setVisibility(View.VISIBLE);
			} else {
				mPauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * False for null, so a live stream with no URI goes to the empty-metadata path.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastErrorHtml);
	}
	
	/**
	 * Makes pos current, hands the playlist to the service with auto-play off, and starts the
	 * service's play action for that index. If the screen isn't bound yet it binds so the
	 * connection can sync the controls; otherwise it refreshes the seek bar directly.
	 */
	void playTrack(int pos) {
		if (playlist != null) {
			playlist.setCurrentIndex(pos);
		}
		// This requires an adapter, since getItem is called on it before the service check.
		if ((AudioItem) getListAdapter().getItem(pos) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			svc.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", pos);
			startService(svc);
			// Dropping the cached title view makes the next updateSeekBar set the title from the
			// service's now-playing text.
			mTrackTitleView = null;
			if (!isServiceBound) {
				mServiceBindRequested = true;
				bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Hands newPlaylist to the service while keeping it on the same track. Callers assign the
	 * playlist field first, so the isSame test usually compares with newPlaylist itself. When the
	 * service's list differs from it but matches, the service's current index is carried over. If
	 * that index is -1 or doesn't hold the service's current item, the item is searched for in the
	 * new list, first as an item and then by URI. Example: the service at index 3 on its current
	 * item sets the new list's index to 3. A service list matching neither returns early and
	 * leaves the service untouched.
	 */
	void adoptPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.checkState();
				if (!audioPlaylist.isSame(playlist)) {
					if (!audioPlaylist.matches(newPlaylist)) {
						return;
					}
					int index = audioPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(audioPlaylist.getItem(index), audioService.getCurrentItem())) {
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
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's playback state whenever the service already has
				// a list.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (mToast == null) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (mToast != null) {
				mToast.setText(message);
				mToast.show();
			}
		}
	}
	
	/**
	 * Throws IllegalArgumentException for any type other than the three RingtoneManager types that
	 * setAsSound receives from the context menu.
	 */
	private String getSoundTypeLabel(int type) {
		String format;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			format = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			format = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			format = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return format;
	}
	
	/**
	 * Looked up once and cached; the other cached views follow the same pattern.
	 */
	private void setTotalTime(String value) {
		if (mTotalTimeView == null) {
			mTotalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (mTotalTimeView != null) {
			mTotalTimeView.setText(value);
		}
	}
	
	final void setTimeCurrent(String value) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(value);
		}
	}

	/**
	 * Builds an automatic playlist carrying the current shuffle and repeat but no track resources,
	 * and makes it the manager's current list. It then asks the manager to fill it from the four
	 * track arrays and save it afterwards. The spinner stays until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status. If the builder returns null, a toast is shown and the list is
	 * redrawn with whatever playlist is held.
	 */
	final void expandPlaylist() {
		Intent svc = new Intent("com.CyleRia.SaberRubai.Audio146397.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio146397_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setId(PLAYLIST_ID)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio146397_PlaylistManager.setCurrentPlaylist(newPlaylist);
			svc.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio146397_track_files);
			svc.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio146397_track_titles);
			svc.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio146397_track_descriptions);
			svc.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio146397_track_types);
			svc.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			svc.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(svc);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * statusText is kept even when the view isn't found, so the text still reaches the saved
	 * state.
	 */
	final void setTrackTitle(String value) {
		statusText = value;
		if (mTrackTitleView == null) {
			mTrackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (mTrackTitleView != null) {
			mTrackTitleView.setText(value);
		}
	}
	
	/**
	 * Preferences come first, with OFF as the stored default. valueOf never returns null, so the
	 * playlist, service and OFF fallbacks run only if getSharedPreferences returned null. A stored
	 * name matching no constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString(PREFKEY_REPEAT_MODE, RepeatMode.OFF.name()));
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
	 * The same order as getRepeatMode, with SEQUENTIAL as the stored default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString(PREFKEY_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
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
	
	/**
	 * Records the first visible row and its child's top offset so setSelectionFromTop can restore
	 * the exact scroll. Example: row 7 scrolled up 20 px stores listIndex 7 and listTop -20. An
	 * empty list stores top 0. The playlist's playback state and current index are stored
	 * alongside.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlaybackState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	
	/**
	 * True when the service holds a playlist matching this screen's, whether or not it is playing.
	 * Most control updates depend on this so that playback from another screen doesn't drive these
	 * views.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * The time is left visible, since the blink may stop while it is hidden. Nothing happens if
	 * the time view was never looked up.
	 */
	void stopBlinking() {
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means no phone.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Prefers the service's now-playing text when it has a track, skipping the no-track string,
	 * and adds the URI if the current item shares it. Without a service track, it describes this
	 * screen's current item. If nothing is found, it shares "listening to" with the app name.
	 */
	private Intent createShareIntent() {
		String desc = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				desc = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (desc.length() > 0) {
					desc = desc + " ";
				}
				desc = desc + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			desc = buildTrackDescription(playlist.getCurrentItem());
		}
		String text = desc.length() == 0
				? getString(R.string.listening_to, ActivityUtils.getAppName(this, mThemeId))
				: desc;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
	
	/**
	 * Without the menu item, the request is remembered and replayed by onCreateOptionsMenu.
	 */
	private void showProgress() {
		if (mRefreshItem != null) {
			mRefreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			mProgressPending = false;
		} else {
			mProgressPending = true;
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
	
	final void hideProgress() {
		if (mRefreshItem != null) {
			mRefreshItem.setActionView(null);
		}
		mProgressPending = false;
	}

	/**
	 * Re-finds the seek bar on every call, because onStop drops the reference. The bar is enabled
	 * only while the service holds this playlist. Then max is the duration, the position and total
	 * are shown with -1 read as unknown and shown as 0:00, and while playing the position updater
	 * is posted one second ahead. A new seek listener is attached on each call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (mTrackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int progress = audioService.getPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						setTimeCurrent(formatTime(progress));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(formatTime(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new Audio146397SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist reaches the manager through its static setter, not the intent, so it is set
	 * before the SAVE request starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146397.PlaylistManager.action.SAVE",
				null, this, Audio146397_PlaylistManager.class);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio146397_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	void startBlinking() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}
	
	void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}
	
	/**
	 * Assumes audioService is non-null.
	 */
	void updateProgressTimer() {
		updatePlayPauseButtons(audioService.isPlaying());
	}
	
	// The service connection calls this when it finds playback paused: nothing is resumed, the
	// current time blinks as it does during any pause.
	static void resumePlayback(Audio146397 activity) {
		activity.startBlinking();
	}
	
	static void startRefresh(Audio146397 activity) {
		activity.updateListAdapter(activity.getListView());
	}
	
	static void updateRefreshButtons(Audio146397 activity) {
		activity.refreshOnStart = false;
	}
	
	static void updateConnectionUi(Audio146397 activity) {
		activity.updateIndicators();
	}
	
	void handleServiceLost() {
		audioCacheService = null;
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands this screen's playlist back to the service and plays its current index, so
	 * pressing play after another screen played switches the service here. Prev and next go to the
	 * service only while it holds this playlist; otherwise they move the screen's current index
	 * and redraw the list. The shuffle box toggles, and the repeat box cycles OFF, ONE_TRACK,
	 * ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// With no playlist, index 0 is sent; otherwise the current index is sent as it
					// is, which may be -1.
					svc.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					svc.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
					startService(svc);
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
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeat = getRepeatMode();
				switch (repeat) {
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
	 * The group id selects the action and the item id is the row position. Unknown groups are
	 * passed to the superclass. Disabled features still consume the click without acting.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean foundItem;
		if (itemId != -1) {
			int position = mListOffset + itemId;
			switch (item.getGroupId()) {
			case MENU_ID_SET_RINGTONE:
				if (mRingtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_ID_SET_NOTIFICATION_SOUND:
				if (mNotificationSoundEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_ID_SET_ALARM_SOUND:
				if (mAlarmSoundEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_ID_SHARE:
				if (mShareEnabled) {
					Intent intent;
					if (playlist != null) {
						// Share text is built per row from that track, unlike the menu share,
						// which follows playback.
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String desc = buildTrackDescription(audioItem);
							String text = desc.length() == 0
									? getString(R.string.listening_to, ActivityUtils.getAppName(this, mThemeId))
									: desc;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case MENU_ID_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// The item is stored before showDialog so that preparing the progress
						// dialog can start the fetch for it.
						pendingItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			foundItem = true;
		} else {
			foundItem = super.onContextItemSelected(item);
		}
		return foundItem;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.audio_list);
		
		// The controls come from a ViewStub inflated in place. If inflation yields no view, the
		// stub is hidden.
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			musicControls.setInflatedId(View.NO_ID);
			View v = musicControls.inflate();
			if (v == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView track = (TextView) v.findViewById(R.id.track_title);
				if (track != null) {
					try {
						// If parsing fails, the title keeps its default colour.
						track.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		
		if (mPlayButton == null) {
			mPlayButton = (ImageButton) findViewById(R.id.play);
		}
		if (mPlayButton != null) {
			mPlayButton.setOnClickListener(this);
		}
		if (mPauseButton == null) {
			mPauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		
		if (mThemeId == -1) {
			mThemeId = ActivityUtils.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActivityUtils.setupActionBar(bar, false, helper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, bar, mThemeId);
		}
		
		ListView lv = getListView();
		registerForContextMenu(lv);
		
		mBackground = (ImageView) findViewById(R.id.background_image);
		if (mBackground != null) {
			ImageLoader.load(mBackground, getResources(), R.drawable.audio146397_background_image);
		}

		boolean gettingTrackInfo;
		// Restores the track-info and menu state written by onSaveInstanceState. gettingTrackInfo
		// is true when a fetch was pending or the info dialog was open.
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			lastErrorHtml = icicle.getString("LastBad7Html");
			pendingItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
			gettingTrackInfo = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDetail = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			mProgressPending = icicle.getBoolean("StartProgressWhenActionReady");
			mNeedRefreshAction = icicle.getBoolean("NeedRefreshAction");
			mPlaylistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		} else {
			gettingTrackInfo = false;
		}
		
		// Only a launch without saved state auto-plays; recreation leaves current playback alone.
		refreshOnStart = (icicle == null);
		// When the manager holds no playlist, an expandable set is loaded from file and any other
		// set is built directly from the four resource arrays. When it already holds one, no
		// playlist is built here: the expandable flags are recomputed only on a fresh launch, and
		// the spinner shows if an expansion is running.
		if (Audio146397_PlaylistManager.getCurrentPlaylist() == null) {
			mPlaylistExpandable = Playlist.isExpandable(this,
					R.array.Audio146397_track_types,
					R.array.Audio146397_track_files);
			if (mPlaylistExpandable) {
				mNeedRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? DEFAULT_MAX_AGE_MILLISECS : 0L);
			} else {
				playlist = new PlaylistBuilder(this)
						.setId(PLAYLIST_ID)
						.setTrackResources(this,
								R.array.Audio146397_track_files,
								R.array.Audio146397_track_titles,
								R.array.Audio146397_track_descriptions,
								R.array.Audio146397_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updateListAdapter(lv);
			}
		} else {
			if (icicle == null) {
				mNeedRefreshAction = mPlaylistExpandable = Playlist.isExpandable(this,
						R.array.Audio146397_track_types,
						R.array.Audio146397_track_files);
			}
			if (Audio146397_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		
		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		AdManager.onActivityCreated(this);
	}
	
	/**
	 * Every entry carries the row position as its item id, which onContextItemSelected reads back.
	 * Track info is offered only for a non-null item, the ringtone only on devices with telephony,
	 * and rows outside the playlist get no menu entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + mListOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_ID_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (mRingtoneEnabled && hasTelephony()) {
				menu.add(MENU_ID_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (mNotificationSoundEnabled) {
				menu.add(MENU_ID_SET_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (mAlarmSoundEnabled) {
				menu.add(MENU_ID_SET_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (mShareEnabled) {
				menu.add(MENU_ID_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * The info dialog keeps its inflated view in mTrackInfoView, which onPrepareDialog fills and
	 * onSaveInstanceState reads for scroll. Its OK and cancel listeners, and the progress dialog's
	 * cancel listener, are package helpers.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			mTrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(mTrackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio146397ClickListener(this))
					.setOnCancelListener(new Audio146397CancelListener(this))
					.create();
			break;
		case DIALOG_GETTING_TRACK_INFO: {
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new Audio146397CancelTaskListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * The share provider gets a history file name and then the share intent built at menu
	 * creation, so the shared text reflects playback at that moment.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (mShowShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needed, and a spinner requested before the menu
		// existed is shown now.
		if (mNeedRefreshAction) {
			mRefreshItem = menu.findItem(R.id.refresh);
			if (mProgressPending) {
				showProgress();
			}
		} else {
			mRefreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any fetch still running and drops the pending item, the service reference and the
	 * background image.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (mBackground != null) {
			mBackground.setImageDrawable(null);
			mBackground.setBackgroundDrawable(null);
			mBackground = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative index is ignored; any other tapped row is played.
		int index = mListOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle choices return false, so handling continues into ActivityUtils and the
	 * superclass. The repeat choices do the same when there is no playlist, and then the mode
	 * stays unchanged.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			itemSelected = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so the rebuilt list returns to it.
			saveListPosition();
			expandPlaylist();
			itemSelected = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			itemSelected = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			itemSelected = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			itemSelected = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				itemSelected = true;
			} else {
				itemSelected = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				itemSelected = true;
			} else {
				itemSelected = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				itemSelected = true;
			} else {
				itemSelected = false;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			itemSelected = true;
			break;
		default:
			itemSelected = false;
			break;
		}
		return itemSelected || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// The position is saved on every pause so updateListAdapter can restore it later.
		saveListPosition();
	}
	
	/**
	 * For the info dialog, each section shows with its heading and divider only when its text is
	 * non-empty, and an empty title falls back to a no-title string. For the progress dialog, this
	 * starts the fetch. A live stream fetches metadata unless isNewHtml rejects its URI, in which
	 * case empty metadata is shown at once. An asset is read through a file descriptor opened in
	 * assets. Anything else runs an HtmlTask on its URI. With no pending item, an error toast is
	 * posted.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// The info dialog's views are filled only while showingTrackInfo is set and the view
			// exists.
			if (showingTrackInfo && mTrackInfoView != null) {
				TextView title = (TextView) mTrackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHead = mTrackInfoView.findViewById(R.id.artist_heading);
				View artistLine = mTrackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHead != null) {
						artistHead.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHead != null) {
						artistHead.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}
				
				View albumHead = mTrackInfoView.findViewById(R.id.album_heading);
				View albumLine = mTrackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) mTrackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHead != null) {
						albumHead.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHead != null) {
						albumHead.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}
				
				View yearHead = mTrackInfoView.findViewById(R.id.year_heading);
				View yearLine = mTrackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) mTrackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHead != null) {
						yearHead.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHead != null) {
						yearHead.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHead = mTrackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = mTrackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHead != null) {
						shoutcastHead.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHead != null) {
						shoutcastHead.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}
				
				View descriptionHead = mTrackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = mTrackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) mTrackInfoView.findViewById(R.id.description_text);
				if (trackInfoDetail != null && trackInfoDetail.length() > 0) {
					if (descriptionHead != null) {
						descriptionHead.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDetail);
						description.setVisibility(View.VISIBLE);
						ScrollView scroll = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
						if (scroll != null) {
							// Posted so the saved scroll is applied after the text has been laid
							// out.
							scroll.post(new Audio146397ScrollTask(this, scroll));
						}
					}
				} else {
					if (descriptionHead != null) {
						descriptionHead.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						Audio146397ItemListener listener = new Audio146397ItemListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						metadataTask = task;
						task.execute(new String[]{item.getUri()});
					} else {
						showMetadata(this, item, ShoutcastMetadata.empty());
					}
				} else {
					pendingItem = item;
					Audio146397TrackInfoListener listener = new Audio146397TrackInfoListener(this, item);
					if (item.isAsset()) {
						AssetFetchTask task = new AssetFetchTask(listener);
						metadataTask = task;
						try {
							String assetFileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "sfx" and file "a.mp3" open "sfx/a.mp3"; a null or
							// empty folder opens "a.mp3".
							String path = folder != null && !"".equals(folder)
									? folder + "/" + assetFileName
									: assetFileName;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if (mUiHandler != null) {
								mUiHandler.post(new Audio146397TrackInfoRunnable(this, item));
							}
						}
					} else {
						HtmlTask task = new HtmlTask(listener);
						metadataTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else if (mUiHandler != null) {
				mUiHandler.post(new Audio146397ErrorToast(this));
			}
		}
	}
	
	/**
	 * Checks the shuffle and repeat submenu items that match the stored preferences, with unknown
	 * repeat values shown as off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeat = getRepeatMode();
				int checkedId;
				switch (repeat) {
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;
				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// On coming back from stopped, an expandable list is re-read: an EXPANDED status expands
		// again and a SAVED status reloads with the one-day age. Other statuses change nothing.
		if (mPlaylistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus playlistStatus = Audio146397_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DEFAULT_MAX_AGE_MILLISECS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The state is held until onResume applies it to the list.
		mListState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mListState != null) {
			getListView().onRestoreInstanceState(mListState);
			mListState = null;
		}
		AdManager.onActivityResumed(this);
	}
	
	/**
	 * The scroll offset is taken from the live dialog only while it is showing, and the pending
	 * item is written only when non-null. Every other field is written on each save.
	 */
	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		mListState = getListView().onSaveInstanceState();
		icicle.putParcelable("listState", mListState);
		if (pendingItem != null) {
			icicle.putParcelable("GettingTrackInfo", pendingItem);
		}
		icicle.putString("LastBad7Html", lastErrorHtml);
		icicle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && mTrackInfoView != null) {
			View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				icicle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		icicle.putString("TrackInfoTitle", trackInfoTitle);
		icicle.putString("TrackInfoAlbum", trackInfoAlbum);
		icicle.putString("TrackInfoArtist", trackInfoArtist);
		icicle.putString("TrackInfoYear", trackInfoYear);
		icicle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		icicle.putString("TrackInfoDescription", trackInfoDetail);
		icicle.putBoolean("StartProgressWhenActionReady", mProgressPending);
		icicle.putBoolean("NeedRefreshAction", mNeedRefreshAction);
		icicle.putBoolean("PlaylistIsExpandable", mPlaylistExpandable);
		icicle.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), mThemeId);
		
		// Binds once per start. mServiceBindRequested blocks repeat binds until onStop resets it.
		if (!isServiceBound && !mServiceBindRequested) {
			mServiceBindRequested = true;
			Intent svc = new Intent("com.CyleRia.SaberRubai.audio.action.START", null,
					this, AudioService.class);
			svc.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only when absent, and onStop unregisters it and nulls it, so
		// registration and removal always come in pairs.
		if (mReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mReceiver = new Audio146397$AudioServiceReceiver(this);
			if (mReceiver != null) {
				registerReceiver(mReceiver, filter);
			}
		}
		
		if (mSetRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mSetRingtoneReceiver = new Audio146397$SetRingtoneReceiver(this);
			if (mSetRingtoneReceiver != null) {
				registerReceiver(mSetRingtoneReceiver, filter);
			}
		}
		
		if (mPlaylistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.Audio146397.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146397.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146397.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146397.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146397.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mPlaylistManagerReceiver = new Audio146397$PlaylistManagerReceiver(this);
			if (mPlaylistManagerReceiver != null) {
				registerReceiver(mPlaylistManagerReceiver, filter);
			}
		}
		
		// Syncs the seek bar now; it stays disabled until a service holding this playlist is
		// available.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable list is saved unless the manager is already saving or expanding.
		if (mPlaylistExpandable && !Audio146397_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// Both bind flags are reset so the next onStart binds again.
		if (isServiceBound) {
			unbindService(audioServiceConnection);
			isServiceBound = false;
			mServiceBindRequested = false;
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if (mSetRingtoneReceiver != null) {
			unregisterReceiver(mSetRingtoneReceiver);
			mSetRingtoneReceiver = null;
		}
		if (mPlaylistManagerReceiver != null) {
			unregisterReceiver(mPlaylistManagerReceiver);
			mPlaylistManagerReceiver = null;
		}
		// The cached title view and seek bar are dropped, which makes the next updateSeekBar look
		// them up again and reset the title.
		mTrackTitleView = null;
		seekBar = null;
		hideProgress();
		AdManager.onActivityStopped(this);
	}
}
