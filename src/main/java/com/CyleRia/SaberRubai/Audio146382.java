/*
 * Shows a fixed list of audio tracks, defined by resource arrays, as a playlist and controls a
 * bound AudioService that plays it. The playlist is either built directly from those arrays or,
 * when it is expandable, loaded or expanded by the Audio146382_PlaylistManager service. That
 * service returns the result through a static field and a broadcast, and the playlist manager
 * receiver installs it with adoptPlaylist and updateListAdapter. Playback state, position and
 * title arrive as broadcasts at the audio service receiver, which drives the seek bar, the
 * play/pause buttons and the blinking time label. onStart binds the service and registers three
 * receivers, onStop undoes both, and shuffle and repeat modes persist in named shared preferences.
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
 * Audio list activity.
 * 
 * An activity designed to show a list of audio tracks.
 */
public class Audio146382 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * File name sent to the playlist manager with every LOAD, EXPAND and SAVE request, so all
	 * three act on the same stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio146382_playlist.json";
	/**
	 * Id set on both playlists this activity builds, in expandPlaylist and in onCreate.
	 */
	private static final String PLAYLIST_ID = "Audio146382/playlist_610270_499528_146382";
	
	/**
	 * Named preferences shared by the repeat and shuffle getters and setters. These are separate
	 * from getPreferences, which holds the list position.
	 */
	private static final String SHARED_PREFS_NAME = "com.CyleRia.SaberRubai.AudioActivity";
	private static final String PREFKEY_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFKEY_REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * Maximum playlist age for the manager's LOAD action: 86,400,000 ms is 24 hours. onCreate
	 * passes 0 instead when a track info dialog is being restored.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	
	/**
	 * Ids for showDialog; onCreateDialog builds the dialog for each id once, and onPrepareDialog
	 * refreshes it on every show.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	// Context menu group ids.
	private static final int MENU_ID_SET_RINGTONE = 1;
	/**
	 * The group id selects the action, while the item id carries the list position set in
	 * onCreateContextMenu.
	 */
	private static final int MENU_ID_SET_NOTIFICATION_SOUND = 2;
	private static final int MENU_ID_SET_ALARM_SOUND = 3;
	private static final int MENU_ID_SHARE = 4;
	private static final int MENU_ID_TRACK_INFO = 6;
	/**
	 * onCreateContextMenu adds only the track info, sound and share groups; these higher ids are
	 * still dispatched by onContextItemSelected.
	 */
	private static final int MENU_ID_AUTOPLAY = 11;
	private static final int MENU_ID_DOWNLOAD = 12;
	private static final int MENU_ID_REMOVE_FROM_CACHE = 13;
	private static final int MENU_ID_PLAY = 14;
	private static final int MENU_ID_PLAY_PODCAST = 15;
	private static final int MENU_ID_PAUSE = 16;
	private static final int MENU_ID_STOP = 17;
	private static final int MENU_ID_RESET_POSITION = 18;
	private static final int MENU_ID_DELETE_FROM_DEVICE = 19;
	
	/**
	 * Returned by getSavedMode; nothing in this class assigns it, so it stays true here.
	 */
	private static boolean sFlagEnabled = true;
	/**
	 * Decides in onCreate whether the action bar shows home-as-up for the "list" screen.
	 */
	private static HomeAsUpPolicy helper = new HomeAsUpPolicy();
	
	static boolean getSavedMode() {
		return sFlagEnabled;
	}
	
	/**
	 * Created and registered in onStart only when null, and unregistered and nulled in onStop, so
	 * it is never registered twice.
	 */
	private Audio146382$PlaylistManagerReceiver mPlaylistManagerReceiver;
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheSyncTask2 mTask;
	/**
	 * Track info dialog body, inflated in onCreateDialog; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset from it.
	 */
	private View mTrackInfoView;
	/**
	 * Vertical scroll of the track info dialog, saved under "TrackInfoScrollY" and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * The six trackInfo fields are filled by setTrackInfo, kept across recreation through the
	 * instance state bundle and shown by onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. The context menu sets it, and postTrackInfo, fetch
	 * failures and onDestroy clear it; while set it is saved as "GettingTrackInfo".
	 */
	AudioItem pendingItem;
	/**
	 * Fetch task currently running for pendingItem, cancelled in onDestroy.
	 */
	MetadataTask mMetadataTask;
	/**
	 * Compared by isNewHtml; a live stream whose URI equals it gets empty metadata without a
	 * fetch. It is volatile because it is read and written from more than one thread.
	 */
	volatile String mLastBadHtml;
	/**
	 * True when the track resources can be expanded by the playlist manager. It gates the save in
	 * onStop and the reload in onRestart.
	 */
	private boolean mPlaylistExpandable;
	/**
	 * True only after a fresh create with no saved state. updateListAdapter clears it once it has
	 * decided whether to auto-play the first track.
	 */
	boolean pendingInitialScroll;
	private boolean mRetainingConfig;
	private Parcelable mListState;
	/**
	 * Refresh item from the options menu, or null until the menu exists or when the menu has no
	 * refresh item.
	 */
	private MenuItem mRefreshItem;
	/**
	 * Set when showProgress runs before the menu exists, so onCreateOptionsMenu starts the spinner
	 * later. It is also saved so a recreated activity resumes it.
	 */
	private boolean mProgressPending;
	/**
	 * Keeps the refresh item in the options menu; otherwise the item is removed.
	 */
	private boolean mNeedRefreshAction;
	boolean mShowingTrackInfo;
	/**
	 * Added to list positions to get playlist indices. Nothing in this class assigns it, so it
	 * stays 0.
	 */
	private int mListOffset;
	Playlist mPlaylist;
	AudioCache mTask2;
	/**
	 * Looked up lazily by several methods and nulled in onStop; updateSeekBar looks it up again on
	 * every call.
	 */
	SeekBar seekBar;
	TextView mCurrentTimeView;
	private TextView mTotalTimeView;
	/**
	 * Cached title view. Setting it to null makes the next updateSeekBar pull the title from the
	 * service, which is why playTrack and onStop clear it.
	 */
	private TextView mTrackTitleView;
	private ImageView mBackground;
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	/**
	 * Last text given to setTrackTitle. The receivers compare it with the no_track string, and it
	 * is saved as "StatusText".
	 */
	String statusText;
	/**
	 * The bound audio service, or null before the connection supplies it and after onDestroy;
	 * callers here test for null before use.
	 */
	AudioService mAudioService;
	private Audio146382$AudioServiceReceiver mReceiver;
	boolean mAutoPlayPending;
	/**
	 * Bound cache service. When it is null, downloads and deletes go out as startService intents
	 * instead.
	 */
	AudioCacheService mCacheService;
	private Audio146382$SetRingtoneReceiver mSetRingtoneReceiver;
	/**
	 * -1 means the theme has not been resolved yet; onCreate looks it up only then, so an earlier
	 * value is kept.
	 */
	int mThemeId = -1;
	private PlayerType mPlayerType = PlayerType.STREAM;
	/**
	 * One reused toast, so quick shuffle or repeat taps replace the text instead of queueing
	 * several toasts.
	 */
	private Toast mToast = null;
	/**
	 * Together with mServiceBindRequested, this stops onStart and playTrack from binding twice.
	 * onStop clears both flags only when the connection is up.
	 */
	boolean mServiceConnected = false;
	private boolean mServiceBindRequested = false;
	/**
	 * Feature switches for the context menu entries and the share action. Each is checked both
	 * when the menu is built and when an item is handled.
	 */
	private boolean mRingtoneEnabled = true;
	private boolean mNotificationSoundEnabled = true;
	private boolean mAlarmSoundEnabled = true;
	private boolean mShareEnabled = true;
	private boolean mShowShareAction = true;
	boolean mAutoPlayEnabled = false;
	/**
	 * Created with the activity, so posted runnables run on the thread that created it; fetch
	 * results reach the UI this way.
	 */
	private final Handler mUiHandler = new Handler();
	private int mDisplayRotation = -1;
	private ServiceConnection audioServiceConnection = new Audio146382ServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Audio146382CacheServiceConnection(this);
	
	/**
	 * Makes the current time blink while playback is paused.
	 */
	ProgressUpdater progressTicker = new ProgressUpdater(new BlinkRunnable146382(this));
	/**
	 * Posted on the seek bar with a 1000 ms delay by updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater146382(this);
	
	/**
	 * Builds the share text for one item. For title "Song", artist "A" and year "2000" the result
	 * is "Song (A, 2000)", with a space and the URI added when shouldShareUri is set. All of it is
	 * then wrapped in the listening_to format.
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
				// The parentheses appear only when at least one of artist, album or year is
				// non-empty, and present parts are joined by ", " in that order.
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
				// With no title, the bare URI is used and shouldShareUri is not consulted. With
				// neither title nor URI, an empty description is wrapped.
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
	 * Asks the ringtone service to set one of the sounds from this track.
	 * 
	 * @param index   The zero-based index of the track.
	 * @param type   Indicates ringtone, notification sound or alarm sound.
	 */
	private void setAsSound(int index, int type) {
		// Refuses when external storage is not mounted, when the index is invalid, when the item
		// is a live stream, or when a ringtone is requested on a device without telephony. Each
		// refusal shows a long toast. The outcome of the service request arrives later as a
		// broadcast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (mPlaylist != null) {
				AudioItem item = (mPlaylist.isValidIndex(index) ? mPlaylist.getItem(index) : null);
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent svc = new Intent(this, SetRingtoneService.class);
						svc.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", item);
						svc.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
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
	 * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
	 * receiver fall back to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent svc = new Intent("com.CyleRia.SaberRubai.Audio146382.PlaylistManager.action.LOAD",
				null, this, Audio146382_PlaylistManager.class);
		svc.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		svc.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(svc);
	}

	/**
	 * Creates the adapter on the first call and only swaps its playlist afterwards. It then
	 * restores the scroll position that saveListPosition stored in the activity preferences.
	 */
	void updateListAdapter(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_audio146382));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(mPlaylist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// On first start, play the first track unless the service is busy with this playlist.
			if (pendingInitialScroll && mPlaylist != null && mAudioService != null) {
				boolean isPlaylistAudioServicePlaylist = mPlaylist.matches(mAudioService.getPlaylist());
				// Evaluates as isIdle() || (isActive() && !matches): play track 0 when the service
				// is idle, or busy with a different playlist, but never interrupt it on this one.
				if (mAudioService.isIdle() || mAudioService.isActive() && !isPlaylistAudioServicePlaylist) {
					playTrack(0);
				}
				pendingInitialScroll = false;
			}
		}
	}

	/**
	 * item must not be null. Metadata is compared by identity with ShoutcastMetadata.empty(). A
	 * song title is added below the item title after two line separators, and the Shoutcast text
	 * has five lines: status, listeners, peak, maximum and bitrate.
	 */
	void setTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status shows the online text and zero shows the offline text.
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
		// Artist, album and year are always cleared here, so onPrepareDialog hides those sections
		// after any call to this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	void postTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		// Cleared before posting, so a save in between no longer records the item as still being
		// fetched.
		mMetadataTask = null;
		pendingItem = null;
		if (mUiHandler != null) {
			mUiHandler.post(new TrackInfoRunnable146382(this, item, metadata));
		}
	}
	
	/**
	 * Any order other than SHUFFLE, including an unknown one, shows the shuffle-off icon.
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
	 * Sets the play order on both playlists, updates the shuffle indicator and stores the mode.
	 * 
	 * @param toastMessage  If not null or empty, shows the
	 *  specified message in a pop-up toast.
	 */
	private void setShuffleMode(PlayOrder mode, String toastMessage) {
		// The activity playlist is reshuffled every time SHUFFLE is chosen. The service playlist
		// is reshuffled only when hasSameOrder reports a difference from the activity playlist, or
		// when there is no activity playlist.
		if (mPlaylist != null) {
			mPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				mPlaylist.shuffle();
			}
		}
		Playlist audioPlaylist;
		if (mAudioService != null) {
			audioPlaylist = mAudioService.getPlaylist();
		} else {
			audioPlaylist = null;
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE && (mPlaylist != null ? !audioPlaylist.hasSameOrder(mPlaylist) : true)) {
				audioPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(PREFKEY_PLAYLIST_MODE, mode.name());
				// commit writes synchronously, so getShuffleMode sees the new value at once.
				ed.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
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
	 * Sets the repeat mode on the service and the playlist, updates the repeat indicator and stores the mode.
	 * 
	 * @param toastMessage  If not null or empty, shows the
	 *  specified message in a pop-up toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// The mode reaches the service directly and the activity playlist separately, then is
		// stored for getRepeatMode, which prefers the stored value.
		if (mAudioService != null) {
			mAudioService.setRepeatMode(mode);
		}
		if (mPlaylist != null) {
			mPlaylist.setRepeatMode(mode);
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
	 * The pause button shows only when playing is true and the service holds this activity's
	 * playlist; otherwise the play button shows. Exactly one of the two is visible whenever both
	 * views exist.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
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
	 * False without a bound cache service or with an empty URI; otherwise true when a file exists
	 * at the service's local path for the URI.
	 */
	boolean isCached(String uri) {
		return mCacheService != null && uri != null && uri.length() > 0
				&& new File(mCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * False for null and for the URI last recorded in mLastBadHtml; onPrepareDialog uses the
	 * result to decide whether to start a metadata fetch.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(mLastBadHtml);
	}
	
	/**
	 * Requires the list adapter to exist and pos to be a position it can return. The service gets
	 * the playlist with auto-play off and a play action carrying the track index.
	 */
	void playTrack(int pos) {
		if (mPlaylist != null) {
			mPlaylist.setCurrentIndex(pos);
		}
		if ((AudioItem) getListAdapter().getItem(pos) != null && mAudioService != null) {
			mAudioService.setPlaylist(mPlaylist);
			mAudioService.refresh();
			mAudioService.setAutoPlay(false);
			Intent svc = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
			svc.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", pos);
			startService(svc);
			// Dropping the cached title view makes updateSeekBar fetch the new title from the
			// service.
			mTrackTitleView = null;
			if (!mServiceConnected) {
				mServiceBindRequested = true;
				bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Hands the playlist to the audio service. If the service plays other tracks,
	 * the playlist keeps the service's current track.
	 */
	void adoptPlaylist(Playlist playlist) {
		// If the service has no playlist, the new one is handed over as it is. If the service
		// plays a different playlist that does not match, it keeps its own. If the two match, the
		// new playlist's current index follows the service's current item, for example an item at
		// index 3 of the service's copy becomes index 3 here.
		if (mAudioService != null && playlist != null) {
			Playlist audioPlaylist = mAudioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.checkState();
				if (!audioPlaylist.isSame(mPlaylist)) {
					if (!audioPlaylist.matches(playlist)) {
						return;
					}
					int index = audioPlaylist.getCurrentIndex();
					// The service playlist's own index is trusted only if its item is the one the
					// service reports as current. Otherwise the item is searched for, first as an
					// item and then by URI.
					if (index == -1 || !AudioItem.areSame(audioPlaylist.getItem(index), mAudioService.getCurrentItem())) {
						AudioItem currentItem = mAudioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOfItem(currentItem);
							if (index == -1) {
								index = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The playlist is always given the service's playback state, even when it is the
				// same playlist already.
				playlist.setPlaybackState(mAudioService.getState());
			}
			mAudioService.setPlaylist(playlist);
			mAudioService.refresh();
		}
	}
	
	/**
	 * Null or empty messages are ignored.
	 */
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
			// Only the three RingtoneManager types have labels; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return format;
	}
	
	private void setTotalTime(String value) {
		if (mTotalTimeView == null) {
			mTotalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (mTotalTimeView != null) {
			mTotalTimeView.setText(value);
		}
	}
	
	final void setCurrentTime(String value) {
		if (mCurrentTimeView == null) {
			mCurrentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (mCurrentTimeView != null) {
			mCurrentTimeView.setText(value);
		}
	}

	/**
	 * Puts an empty playlist built with the current modes into the manager's static slot, then
	 * asks the manager to fill it from the four resource arrays and save it. Completion arrives as
	 * PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING; both stop the progress indicator.
	 */
	final void expandPlaylist() {
		Intent svc = new Intent("com.CyleRia.SaberRubai.Audio146382.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio146382_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setId(PLAYLIST_ID)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio146382_PlaylistManager.setPlaylist(newPlaylist);
			svc.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio146382_track_files);
			svc.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio146382_track_titles);
			svc.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio146382_track_descriptions);
			svc.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio146382_track_types);
			svc.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			svc.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(svc);
			showProgress();
		} else {
			// If the builder gives no playlist, the list is rebuilt from the existing mPlaylist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final void setTrackTitle(String value) {
		// Recorded even when the view is missing, so the receivers and saved state still see the
		// latest title.
		statusText = value;
		if (mTrackTitleView == null) {
			mTrackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (mTrackTitleView != null) {
			mTrackTitleView.setText(value);
		}
	}
	
	/**
	 * The stored value wins, and its default is OFF, so the playlist and service fallbacks are
	 * reached only when the preferences object is null. A stored name that is not a RepeatMode
	 * constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString(PREFKEY_REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (mPlaylist != null) {
				mode = mPlaylist.getRepeatMode();
			} else if (mAudioService != null) {
				mode = mAudioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	/**
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the default and the same valueOf
	 * rule.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString(PREFKEY_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (mPlaylist != null) {
				mode = mPlaylist.getPlayOrder();
			} else if (mAudioService != null) {
				mode = mAudioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	private void saveListPosition() {
		// Saves the first visible row and its pixel offset: row 5 scrolled 20 px out of view is
		// stored as index 5, top -20. An empty list stores top 0.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				// Playback state and current index are stored only when a playlist exists.
				if (mPlaylist != null) {
					edit.putString("playerState", mPlaylist.getPlaybackState().name());
					edit.putInt("currentTrack", mPlaylist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	
	/**
	 * @return true if the audio service is playing this activity's playlist.
	 */
	final boolean isPlayingPlaylist() {
		return mAudioService != null && mPlaylist != null && mPlaylist.matches(mAudioService.getPlaylist());
	}
	
	/**
	 * Does nothing until the time view has been looked up. Making the view visible again means the
	 * label does not stay in a hidden blink phase.
	 */
	void stopBlinking() {
		if (progressTicker != null && mCurrentTimeView != null) {
			progressTicker.stop();
			mCurrentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony being present, so only a reported
		// PHONE_TYPE_NONE disables ringtones.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Uses the service's now-playing text, ignoring the no_track text, plus the URI when the item
	 * allows sharing it. Without a service track it uses the playlist's current item. With
	 * neither, it falls back to the app name.
	 */
	private Intent createShareIntent() {
		String desc = "";
		if (mAudioService != null && mAudioService.hasTrack()) {
			String nowPlaying = mAudioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				desc = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = mAudioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (desc.length() > 0) {
					desc = desc + " ";
				}
				desc = desc + item.getUri();
			}
		} else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
			desc = buildTrackDescription(mPlaylist.getCurrentItem());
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
	 * Without a refresh item the request is only flagged, and onCreateOptionsMenu replays it.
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
		setCurrentTime("0:00");
	}
	
	/**
	 * Clears the pending flag as well, so a spinner requested before the menu existed is not
	 * started later.
	 */
	final void hideProgress() {
		if (mRefreshItem != null) {
			mRefreshItem.setActionView(null);
		}
		mProgressPending = false;
	}

	final void updateSeekBar() {
		// Looked up again on every call because onStop nulls the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only for this activity's playlist. A position or duration of -1
			// shows "0:00", and the updater is rescheduled only while playing.
			if (mAudioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (mAudioService.hasTrack()) {
					seekBar.setMax(mAudioService.getDuration());
					if (mTrackTitleView == null) {
						setTrackTitle(mAudioService.getNowPlayingText());
					}
					int progress = mAudioService.getPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = mAudioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (mAudioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is set on each call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener146382(this));
				updatePlayPauseButtons(mAudioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager reads the playlist from its static slot, so the slot must be set before the SAVE
	 * intent goes out.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146382.PlaylistManager.action.SAVE",
				null, this, Audio146382_PlaylistManager.class);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio146382_PlaylistManager.setPlaylist(mPlaylist);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Ads are notified before the default back handling finishes the activity.
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (mAudioService != null) {
					mAudioService.setPlaylist(mPlaylist);
					mAudioService.refresh();
					// Plays the playlist's current index, or 0 when there is no playlist, with
					// player type 0.
					Intent svc = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
					svc.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX",
							(mPlaylist != null ? mPlaylist.getCurrentIndex() : 0));
					svc.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
					startService(svc);
				}
			} else if (id == R.id.pause) {
				if (mAudioService != null) {
					startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (mAudioService != null) {
					startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist it moves the track; otherwise only the
				// playlist's selection moves and the list redraws, without starting playback.
				if (isPlayingPlaylist()) {
					startService(new Intent(mAudioService.getPreviousAction(), null, this, mAudioService.getClass()));
				} else if (mPlaylist != null) {
					mPlaylist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(mAudioService.getNextAction(), null, this, mAudioService.getClass()));
				} else if (mPlaylist != null) {
					mPlaylist.advance(AdvanceMode.MANUAL);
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
				// Each tap steps the mode OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast for the
				// new mode.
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
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean foundItem;
		// Items with id -1 go straight to the default handling. Unknown group ids return the
		// default result directly, and every handled group reports true.
		if (itemId != -1) {
			// Menu item ids are list positions; add the list offset.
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
					if (mPlaylist != null) {
						AudioItem audioItem = mPlaylist.getItem(position);
						if (audioItem != null) {
							String desc = buildTrackDescription(audioItem);
							// Builds the same plain-text share intent as createShareIntent, but
							// for the long-pressed row rather than the playing track.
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
				if (mPlaylist != null) {
					AudioItem audioItem = mPlaylist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Only records the item and shows the progress dialog. The fetch itself
						// starts in onPrepareDialog for that dialog.
						pendingItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case MENU_ID_AUTOPLAY:
				if (mPlaylist != null) {
					AudioItem trackInfo = mPlaylist.getItem(position);
					// Only downloadable, non-live items are fetched. The third argument to the
					// bound service mirrors the AUTOPLAY extra of the intent fallback.
					if (trackInfo != null && trackInfo.isDownloadable() && !trackInfo.getTrackType().isLiveStream()) {
						if (mCacheService != null) {
							mCacheService.download(trackInfo.getUri(), false, true);
						} else {
							Intent svc = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							svc.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", trackInfo.getUri());
							svc.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
							startService(svc);
						}
					}
				}
				break;
			case MENU_ID_DOWNLOAD:
				if (mPlaylist != null) {
					AudioItem trackInfo = mPlaylist.getItem(position);
					if (trackInfo != null && trackInfo.isDownloadable() && !trackInfo.getTrackType().isLiveStream()) {
						if (mCacheService != null) {
							mCacheService.download(trackInfo.getUri(), false, false);
						} else {
							Intent svc = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							svc.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", trackInfo.getUri());
							svc.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
							startService(svc);
						}
					}
				}
				break;
			case MENU_ID_REMOVE_FROM_CACHE:
				if (mPlaylist != null && mCacheService != null) {
					AudioItem trackInfo = mPlaylist.getItem(position);
					if (trackInfo != null) {
						mCacheService.deleteFile(trackInfo.getUri());
					}
				}
				break;
			case MENU_ID_PLAY:
				playTrack(position);
				break;
			case MENU_ID_PLAY_PODCAST:
				playTrack(position);
				break;
			case MENU_ID_PAUSE:
				// Pause and stop act only when the row is the current track of the playlist the
				// service is playing; other rows are ignored.
				if (mAudioService != null && mPlaylist != null
						&& mPlaylist.matches(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(position)) {
					mAudioService.refresh();
					mAudioService.setAutoPlay(false);
					startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
				}
				break;
			case MENU_ID_STOP:
				if (mAudioService != null && mPlaylist != null
						&& mPlaylist.matches(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(position)) {
					mAudioService.refresh();
					mAudioService.setAutoPlay(false);
					startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
				}
				break;
			case MENU_ID_RESET_POSITION:
				if (mAudioService != null && mPlaylist != null) {
					boolean changed;
					// For the playing row this seeks to 0 and clears the stored progress; for
					// other rows it clears only the stored progress, which needs the cache
					// service. The list redraws only when something changed.
					if (mPlaylist.matches(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(position)) {
						mAudioService.refresh();
						mAudioService.setAutoPlay(false);
						mAudioService.seekTo(0);
						if (mCacheService != null) {
							mCacheService.setProgress(mPlaylist.getUri(position), 0);
						}
						changed = true;
					} else if (mCacheService != null) {
						mCacheService.setProgress(mPlaylist.getUri(position), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case MENU_ID_DELETE_FROM_DEVICE:
				if (mPlaylist != null) {
					AudioItem trackInfo = mPlaylist.getItem(position);
					if (trackInfo != null) {
						if (mCacheService != null) {
							mCacheService.deleteFile(trackInfo.getUri());
						} else {
							Intent svc = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							svc.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", trackInfo.getUri());
							startService(svc);
						}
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
		
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id instead of replacing it.
			musicControls.setInflatedId(View.NO_ID);
			View v = musicControls.inflate();
			if (v == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView track = (TextView) v.findViewById(R.id.track_title);
				if (track != null) {
					try {
						// If the color cannot be parsed, the exception is ignored and the layout's
						// default color stays.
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
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		
		mBackground = (ImageView) findViewById(R.id.background_image);
		if (mBackground != null) {
			ImageLoader.load(mBackground, getResources(), R.drawable.audio146382_background_image);
		}

		// Restore state.
		boolean gettingTrackInfo;
		if (icicle != null) {
			boolean showingTrackInfo = mShowingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			mLastBadHtml = icicle.getString("LastBad7Html");
			String logMessage = "got mLastBad7Html: " + mLastBadHtml;
			pendingItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
			// A track info dialog is being restored if a fetch was pending or the dialog was
			// showing.
			gettingTrackInfo = pendingItem != null ? true : showingTrackInfo;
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
			mProgressPending = icicle.getBoolean("StartProgressWhenActionReady");
			mNeedRefreshAction = icicle.getBoolean("NeedRefreshAction");
			mPlaylistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		} else {
			gettingTrackInfo = false;
		}
		
		// Only a fresh start, with no saved state, may auto-play the first track.
		pendingInitialScroll = (icicle == null);
		// If the manager holds no playlist, this creates one: an expandable set is loaded through
		// the manager, and any other set is built at once from the resource arrays. Passing 0
		// instead of a day as the maximum age when restoring a track info dialog changes what the
		// manager accepts.
		if (Audio146382_PlaylistManager.getPlaylist() == null) {
			mPlaylistExpandable = Playlist.isExpandable(this,
					R.array.Audio146382_track_types,
					R.array.Audio146382_track_files);
			if (mPlaylistExpandable) {
				mNeedRefreshAction = true;
				loadPlaylist(!mShowingTrackInfo && !gettingTrackInfo ? DEFAULT_MAX_AGE_MILLISECS : 0L);
			} else {
				mPlaylist = new PlaylistBuilder(this)
						.setId(PLAYLIST_ID)
						.setTrackResources(this,
								R.array.Audio146382_track_files,
								R.array.Audio146382_track_titles,
								R.array.Audio146382_track_descriptions,
								R.array.Audio146382_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updateListAdapter(lv);
			}
		} else {
			if (icicle == null) {
				// With the manager already holding a playlist, expandability is recomputed only on
				// a fresh start; after recreation it comes from the saved state.
				mNeedRefreshAction = mPlaylistExpandable = Playlist.isExpandable(this,
						R.array.Audio146382_track_types,
						R.array.Audio146382_track_files);
			}
			if (Audio146382_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		
		// Let the volume keys control the media stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		AdManager.onActivityCreated(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// The rotation is recorded once at creation.
			mDisplayRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Item ids hold the raw list position; onContextItemSelected adds mListOffset again when
		// it handles the choice.
		int position = info.position + mListOffset;
		if (mPlaylist != null && mPlaylist.isValidIndex(position)) {
			AudioItem item = mPlaylist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_ID_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is offered only on devices with telephony.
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
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			// The view is kept in a field because onPrepareDialog and onSaveInstanceState read it
			// after creation.
			mTrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(mTrackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogOkListener(this))
					.setOnCancelListener(new DialogDismissListener(this))
					.create();
			break;
		case DIALOG_GETTING_TRACK_INFO: {
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CacheTaskCancelListener(this));
			break;
		}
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
		// The share action's provider is set up only when mShowShareAction is true; otherwise the
		// item is removed from the menu.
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
		// Keeps the refresh item only for expandable playlists and starts any spinner requested
		// before the menu existed.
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
	
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService audioService = mAudioService;
		// The running fetch is cancelled with interruption, and pendingItem is cleared so no
		// result is applied.
		if (mMetadataTask != null) {
			mMetadataTask.cancel(true);
			mMetadataTask = null;
		}
		pendingItem = null;
		mAudioService = null;
		// Drops both drawables so the view stops referring to the background image.
		if (mBackground != null) {
			mBackground.setImageDrawable(null);
			mBackground.setBackgroundDrawable(null);
			mBackground = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = mListOffset + position;
		// Negative indices are skipped; with mListOffset at 0 every row position is at least 0.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected;
		switch (item.getItemId()) {
		case R.id.stop:
			if (mAudioService != null) {
				startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
			}
			itemSelected = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			itemSelected = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			itemSelected = true;
			break;
		// The shuffle items return false, so the handling still reaches ActivityUtils and the
		// superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			itemSelected = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			itemSelected = false;
			break;
		case R.id.repeat_mode_off:
			if (mPlaylist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				itemSelected = true;
			} else {
				itemSelected = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (mPlaylist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				itemSelected = true;
			} else {
				itemSelected = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (mPlaylist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				itemSelected = true;
			} else {
				itemSelected = false;
			}
			break;
		case R.id.goto_current_track:
			// Always shows the no-current-track toast and reports the item as handled.
			if (mPlaylist != null) {
				AudioService audioService = mAudioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			itemSelected = true;
			break;
		default:
			itemSelected = false;
			break;
		}
		// Returns true at the first handler that accepts the item.
		return itemSelected || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saving on every pause lets updateListAdapter restore the scroll position after
		// recreation or a reload.
		saveListPosition();
		mRetainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each section, with its heading and divider, is shown only when its text is
			// non-empty, and hidden together otherwise. The title falls back to the no-title text.
			if (mShowingTrackInfo && mTrackInfoView != null) {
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
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHead != null) {
						descriptionHead.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						ScrollView scroll = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
						if (scroll != null) {
							// Scrolling is posted so it runs after the new text is laid out.
							scroll.post(new ScrollToPositionRunnable(this, scroll));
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
					// For live streams, a URI that matches the last bad one gets empty metadata
					// posted immediately, without a network fetch.
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						AudioLoadListener listener = new AudioLoadListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						mMetadataTask = task;
						task.execute(new String[]{item.getUri()});
					} else {
						postTrackInfo(item, ShoutcastMetadata.empty());
					}
				} else {
					pendingItem = item;
					AudioInfoListener listener = new AudioInfoListener(this, item);
					if (item.isAsset()) {
						AssetFetchTask task = new AssetFetchTask(listener);
						mMetadataTask = task;
						try {
							String assetFileName = item.getUri();
							// Prepend the audio folder name.
							String folder = mPlaylist != null ? mPlaylist.getFolder() : null;
							// Assets are opened under the playlist folder when it is set: folder
							// "audio" and URI "a.mp3" give "audio/a.mp3". Otherwise the URI is
							// used as it is.
							String path = folder != null && !"".equals(folder)
									? folder + "/" + assetFileName
									: assetFileName;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							// When the asset cannot be opened, the fetch state is cleared and the
							// item's info is still shown, without metadata.
							e.printStackTrace();
							mMetadataTask = null;
							pendingItem = null;
							if (mUiHandler != null) {
								mUiHandler.post(new ShowTrackInfoRunnable(this, item));
							}
						}
					} else {
						HtmlTask task = new HtmlTask(listener);
						mMetadataTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else if (mUiHandler != null) {
				// A prepare with no pending item posts an error runnable instead of fetching.
				mUiHandler.post(new TrackInfoErrorRunnable(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entry that matches the stored mode each time the menu opens; any
		// repeat mode outside the three known ones checks "off".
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
		// After a restart, an expandable playlist is expanded again if the manager reports
		// EXPANDED, or reloaded with a one-day maximum age if it reports SAVED.
		if (mPlaylistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus playlistStatus = Audio146382_PlaylistManager.getStatus(this);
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
		// Held until onResume, when the list view itself restores it.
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
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag stays true only until the next onPause.
		mRetainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		mListState = getListView().onSaveInstanceState();
		icicle.putParcelable("listState", mListState);
		if (pendingItem != null) {
			icicle.putParcelable("GettingTrackInfo", pendingItem);
		}
		// The "LastBad7Html" key must match the one read in onCreate.
		icicle.putString("LastBad7Html", mLastBadHtml);
		icicle.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
		// The scroll offset is read only while the dialog is showing; otherwise the last stored
		// value is saved.
		if (mShowingTrackInfo && mTrackInfoView != null) {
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
		icicle.putString("TrackInfoDescription", trackInfoDescription);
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
		mPlayerType = PodcastPreferences.getPlayerType(this);
		
		// Binding with BIND_AUTO_CREATE creates the service if needed. The request flag stops a
		// second bind while the first is still pending.
		if (!mServiceConnected && !mServiceBindRequested) {
			mServiceBindRequested = true;
			Intent svc = new Intent("com.CyleRia.SaberRubai.audio.action.START", null,
					this, AudioService.class);
			svc.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only when its field is null, and onStop nulls it, so every
		// start registers each receiver once.
		if (mReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mReceiver = new Audio146382$AudioServiceReceiver(this);
			if (mReceiver != null) {
				registerReceiver(mReceiver, filter);
			}
		}
		
		if (mSetRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mSetRingtoneReceiver = new Audio146382$SetRingtoneReceiver(this);
			if (mSetRingtoneReceiver != null) {
				registerReceiver(mSetRingtoneReceiver, filter);
			}
		}
		
		if (mPlaylistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.SaberRubai.Audio146382.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146382.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146382.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146382.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146382.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mPlaylistManagerReceiver = new Audio146382$PlaylistManagerReceiver(this);
			if (mPlaylistManagerReceiver != null) {
				registerReceiver(mPlaylistManagerReceiver, filter);
			}
		}
		
		// Runs last so the bar reflects the service state if it is already bound.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved unless the manager is already saving it.
		if (mPlaylistExpandable && !Audio146382_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		// Unbinds only a live connection; a bind still pending keeps mServiceBindRequested set.
		if (mServiceConnected) {
			unbindService(audioServiceConnection);
			mServiceConnected = false;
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
		// Nulling the cached views makes the next start look them up again and refresh the title
		// from the service.
		mTrackTitleView = null;
		seekBar = null;
		hideProgress();
		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = mAudioService;
	}
}
