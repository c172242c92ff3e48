/*
 * Shows a fixed list of audio tracks with transport controls and drives a bound AudioService. The
 * playlist is either built at once from resource arrays or, when expandable, loaded or expanded by
 * Audio146393_PlaylistManager, whose results return through PlaylistManagerReceiver. Commands go
 * to the service as startService intents, and its state comes back through AudioServiceReceiver,
 * which writes this activity's package-private fields. Shuffle and repeat modes live in the shared
 * preferences file read on every query, and the list scroll position lives in the activity's own
 * preferences. onStart binds and registers receivers; onStop saves, unbinds and unregisters.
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

public class Audio146393 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, passed to loadPlaylist as the maximum age.
	 */
	private static final long ONE_DAY = 86400000L;

	/**
	 * Dialog ids for showDialog; the context menu calls showDialog(3), which is
	 * LOAD_TRACK_INFO_DIALOG_ID.
	 */
	private static final int ABOUT_DIALOG_ID = 0;
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int LOAD_TRACK_INFO_DIALOG_ID = 3;

	/**
	 * Context menu group ids; each item's id carries the list row position, and
	 * onContextItemSelected switches on the group.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_RESUME = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_RESTART = 18;
	private static final int MENU_GROUP_DELETE_TRACK = 19;

	/**
	 * -1 means not yet resolved; onCreate fills it from ActivityUtils before the action bar is
	 * themed.
	 */
	int themeId = -1;
	
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

	Playlist playlist;
	/**
	 * True only when onCreate ran without saved state; restoreListState consumes it once to
	 * auto-start track 0.
	 */
	boolean needsPlaylistSync;
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	private PlayerType playbackMode = PlayerType.STREAM;

	/**
	 * Set through the service connection; onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	/**
	 * Stops onStart and playTrackAt from issuing a second bindService while one is still pending.
	 */
	private boolean serviceBindRequested = false;

	private Audio146393$AudioServiceReceiver audioServiceReceiver;
	private Audio146393$SetRingtoneReceiver ringtoneReceiver;
	private Audio146393$PlaylistManagerReceiver playlistReceiver;
	
	private CacheRefreshTask5 metadataTask;
	CacheRefreshTask5 backgroundTask;
	
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChanging;

	private ServiceConnection serviceConnection = new AudioServiceConnection146393(this);
	private ServiceConnection playbackConnection = new CacheServiceConnection146393(this);
	ProgressUpdater progressController = new ProgressUpdater(new BlinkTask146393(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar finds the service playing.
	 */
	Runnable progressRunnable = new ProgressUpdateTask146393(this);
	boolean pendingLoad = false;
	/**
	 * Decided in onCreate or restored from the bundle. It gates saving in onStop and reloading in
	 * onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh menu item; onCreateOptionsMenu removes it when false.
	 */
	private boolean needRefreshAction;

	/**
	 * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * applies it.
	 */
	private boolean progressPending;

	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	private MenuItem refreshMenuItem;
	private TextView totalTimeView;
	private TextView trackTitleView;

	/**
	 * Scroll state taken from the saved bundle and applied once in onResume, then cleared.
	 */
	private Parcelable listState;
	private Toast toast = null;
	SeekBar seekBar;
	TextView currentTimeView;

	String statusText;
	/**
	 * Track whose info is being fetched. It is saved as "GettingTrackInfo" so that a recreated
	 * activity reopens the loading dialog for it.
	 */
	AudioItem pendingTrack;
	/**
	 * The running info fetch; onDestroy cancels it.
	 */
	MetadataTask currentTask;
	/**
	 * Added to list row positions to get playlist indexes in click and context menu handling.
	 */
	private int listOffset;
	private final Handler handler = new Handler();
	
	/**
	 * A URI for which isNewHtml returns false, so that stream's info dialog shows empty metadata
	 * instead of fetching; persisted as "LastBad7Html".
	 */
	volatile String lastBadHtml;
	
	private static boolean enabled = true;
	
	/**
	 * Returns the static flag, which starts true, not a playlist.
	 */
	boolean getPlaylist() {
		return enabled;
	}
	
	/**
	 * Track info dialog contents. All of them are saved and restored with the instance state so
	 * the dialog can be rebuilt after recreation.
	 */
	boolean showingTrackInfo;
	private int displayRotation = -1;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * Builds share text as the title followed by whichever of album, artist and year are non-empty
	 * in parentheses, then the URI when the track allows sharing it. The result is wrapped in the
	 * listening_to string, so a null track still yields that string around "". For example, title
	 * "Song", empty album, artist "Band" and year "1999" give "Song (Band, 1999)".
	 */
	private String describeTrack(AudioItem track) {
		String result = "";
		
		if (track != null) {
			String title = track.getTitle();

			if (title != null && title.length() > 0) {
				String album = track.getAlbum();
				String artist = track.getArtist();
				String year = track.getYear();
				boolean showAlbum = album != null && album.length() > 0;
				boolean showArtist = artist != null && artist.length() > 0;
				boolean showYear = year != null && year.length() > 0;
				
				result = title;
				
				if (showAlbum || showArtist || showYear) {
					result += " (";
					
					// Album comes first, then artist, then year, each separated by ", ". Album
					// plus year alone gives "Album, 1999".
					if (showAlbum) {
						if (showArtist) {
							result += album + ", " + artist;
							
							if (showYear) {
								result += ", " + year;
							}
						} else if (showYear) {
							result += album + ", " + year;
						} else {
							result += album;
						}
					} else if (showArtist) {
						result += artist;
						
						if (showYear) {
							result += ", " + year;
						}
					} else if (showYear) {
						result += year;
					}
					
					result += ")";
				}
				
				// The URI follows the title part after a single space.
				if (track.shouldShareUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					
					result += track.getUri();
				}
			} else {
				// An untitled track falls back to its URI alone, without consulting
				// shouldShareUri.
				String location = track.getUri();
				
				if (location != null && location.length() > 0) {
					result = track.getUri();
				}
			}
		}
		
		return getString(R.string.listening_to, result);
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, not a
	 * live stream, and telephony present when a ringtone is requested. Only then does
	 * SetRingtoneService get the item, the playlist folder and the type; its result comes back as
	 * a broadcast to SetRingtoneReceiver.
	 */
	private void setRingtone(int index, int ringtoneType) {
		String ringtoneTypeName = null;
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem track = null;
				
				if (playlist.isValidIndex(index)) {
					track = playlist.getItem(index);
				}
				
				if (track != null) {
					if (track.getTrackType().isLiveStream()) {
						// getTypeLabel throws for any type other than the three RingtoneManager
						// constants, and the callers pass only those.
						ringtoneTypeName = getTypeLabel(ringtoneType);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);

						ringtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", track);
						ringtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(ringtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			ringtoneTypeName = getTypeLabel(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to read the saved JSON playlist, passing the maximum age in
	 * milliseconds. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent loadIntent = new Intent("com.CyleRia.SaberRubai.Audio146393.PlaylistManager.action.LOAD", null, this, Audio146393_PlaylistManager.class);

		loadIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146393_playlist.json");
		loadIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter on the first call and only repoints it afterwards. It then restores the
	 * scroll position that saveListPosition stored under "listIndex" and "listTop". On a fresh
	 * create, it starts track 0 when the service is idle, or paused on a different playlist.
	 */
	void restoreListState(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146393));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			
			if (settings != null) {
				int pos = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				
				// The restore uses getListView() rather than the parameter; the parameter only
				// gates the whole method.
				getListView().setSelectionFromTop(pos, top);
			}
			
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				
				// && binds tighter than ||, so this reads isIdle() || (isPaused() &&
				// !samePlaylist). A stopped service starts track 0 even when it holds this same
				// playlist.
				if (audioService.isIdle() || audioService.isPaused() && !samePlaylist) {
					playTrackAt(0);
				}

				// Cleared whether or not playback started, so the auto-start happens at most once.
				// It stays pending only while the playlist or the service is still null.
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Fills the dialog fields. Live stream metadata adds its song title under the track title,
	 * plus a status block of online state, listeners, peaks, maximum and bitrate. Artist, album
	 * and year are always blanked, so onPrepareDialog hides those sections.
	 */
	void fillTrackInfo(AudioItem track, ShoutcastMetadata metadata) {
		// Compared by identity, so the shared empty() instance is treated like null.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			
			if (metadata.getSongTitle().length() > 0) {
				// For example, track "Radio" with song "Tune" gives "Radio", two line separators,
				// then "Tune".
				trackInfoTitle = track.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = track.getTitle();
			}
			
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
		} else {
			trackInfoTitle = track.getTitle();
			trackInfoShoutcast = "";
		}
		
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = track.getDescription();
	}

	/**
	 * Clears the task and the pending track before posting, so state saved in the meantime does
	 * not restart the fetch; the dialog update runs later through the handler.
	 */
	void showTrackInfo(AudioItem track, ShoutcastMetadata metadata) {
		currentTask = null;
		pendingTrack = null;
		
		if (handler != null) {
			handler.post(new PlayTrackLoadedRunnable(this, track, metadata));
		}
	}

	/**
	 * True only when the cache service is bound, the location is non-empty and the cache's local
	 * file for it exists.
	 */
	boolean isCached(String location) {
		return audioCacheService != null && location != null && location.length() > 0
				&& new File(audioCacheService.getLocalPath(location)).exists();
	}

	/**
	 * False for null and for the URI last recorded in lastBadHtml.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Gives newPlaylist to the service while carrying over the service's current track. If the
	 * service's playlist is not the activity's current one but matches newPlaylist, the service's
	 * index is reused when it still points at the service's current item. Otherwise the item is
	 * looked up in newPlaylist, by item first and then by URI. For example, a track at index 2 of
	 * the old list and at 5 of the new one sets index 5. An index of -1 leaves newPlaylist's index
	 * alone.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			
			if (audioServicePlaylist != null) {
				Playlist.checkState();
				
				if (!audioServicePlaylist.isSame(playlist)) {
					if (!audioServicePlaylist.matches(newPlaylist)) {
						// A service playlist that matches neither the current one nor newPlaylist
						// is left in place; the service gets no new playlist.
						return;
					}
					
					int currentPlayerIndex = audioServicePlaylist.getCurrentIndex();
					
					if (currentPlayerIndex == -1 || !AudioItem.areSame(audioServicePlaylist.getItem(currentPlayerIndex), audioService.getCurrentItem())) {
						AudioItem track = audioService.getCurrentItem();
						
						if (track != null) {
							currentPlayerIndex = newPlaylist.indexOfItem(track);
							
							if (currentPlayerIndex == -1) {
								currentPlayerIndex = newPlaylist.indexOfUri(track.getUri());
							}
						} else {
							currentPlayerIndex = -1;
						}
					}
					
					if (newPlaylist.isValidIndex(currentPlayerIndex)) {
						newPlaylist.setCurrentIndex(currentPlayerIndex);
					}
				}
				
				// The playback state is copied whenever the service already has a playlist, even
				// when no index was carried over.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Applies the order to both the activity's playlist and the service's copy. The service's copy
	 * is reshuffled only when its order differs from the freshly shuffled activity list, so the
	 * two stay in the same order when they already agree. The mode is then persisted under
	 * "PLAYLIST_MODE", and a toast appears only for non-empty text.
	 */
	private void setShuffleMode(PlayOrder playOrder, String toastText) {
		Playlist audioServicePlaylist = null;
		
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlayOrder(playOrder);
			
			if (playOrder == PlayOrder.SHUFFLE) {
				boolean sameOrder = playlist != null ? audioServicePlaylist.hasSameOrder(playlist) : false;
				
				if (!sameOrder) {
					audioServicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(playOrder);

		SharedPreferences settings = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", Context.MODE_PRIVATE);
		
		if (settings != null) {
			SharedPreferences.Editor preferencesEditor = settings.edit();
			
			if (preferencesEditor != null) {
				preferencesEditor.putString("PLAYLIST_MODE", playOrder.name());
				preferencesEditor.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Any order other than SHUFFLE shows the off icon. The indicator is skipped when the layout
	 * has no such view.
	 */
	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleImage = (ImageView)findViewById(R.id.indicator_shuffle);
		
		if (shuffleImage != null) {
			switch (playOrder) {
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
	 * Sets the service first, then the activity's playlist and the indicator, and persists the
	 * mode under "REPEAT_MODE" so getRepeatMode returns it next time.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences settings = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", Context.MODE_PRIVATE);
		
		if (settings != null) {
			SharedPreferences.Editor preferencesEditor = settings.edit();
			
			if (preferencesEditor != null) {
				preferencesEditor.putString("REPEAT_MODE", repeatMode.name());
				preferencesEditor.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatImage = (ImageView)findViewById(R.id.indicator_repeat);
		
		if (repeatImage != null) {
			switch (repeatMode) {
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
	 * Exactly one of the two buttons is visible. Pause shows only when playing is true and the
	 * service holds this playlist, so playback of another playlist shows the play button.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPauseButton = playing && isPlayingPlaylist();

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

	/**
	 * Sets the current index, hands the playlist to the service and starts its play action with
	 * the track index. Autoplay is turned off first. trackTitleView is cleared so that the next
	 * title update looks the view up again. With no bound service the method does nothing; an
	 * unbound but requested service is bound again, and a bound one gets a seek bar refresh.
	 */
	private void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		// Needs the list adapter to be set, which restoreListState does; the item is read at the
		// same position used as the playlist index.
		AudioItem track = (AudioItem)getListAdapter().getItem(position);
		
		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);

				Intent playIntent =
					new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				playIntent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", position);
				startService(playIntent);
				trackTitleView = null;
				
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * A single Toast is reused, so rapid clicks replace its text instead of queueing several
	 * toasts.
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

	/**
	 * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
	 */
	private String getTypeLabel(int type) {
		String label = null;
		
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				label = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return label;
	}

	/**
	 * Caches the view on first use; a layout without it makes the call a no-op.
	 */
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

	/**
	 * Builds an empty playlist with this screen's id and current modes and makes it the manager's
	 * current playlist. It then asks the manager to fill it from the four resource arrays and save
	 * it to the JSON file, and shows the spinner. The result comes back as PLAYLIST_EXPANDED or
	 * ERROR. If the build fails, a toast is shown and the list is rebound to the existing
	 * playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent =
			new Intent("com.CyleRia.SaberRubai.Audio146393.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio146393_PlaylistManager.class);
		Playlist newExpandedPlaylist =
			new PlaylistBuilder(this).setId("Audio146393/playlist_610270_499528_146393").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

		if (newExpandedPlaylist != null) {
			Audio146393_PlaylistManager.setCurrentPlaylist(newExpandedPlaylist);
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146393_track_files);
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146393_track_titles);
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146393_track_descriptions);
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146393_track_types);
			
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146393_playlist.json");
			expandIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	/**
	 * statusText is kept even when the view is missing, because onSaveInstanceState saves it and
	 * onCreate restores it.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * The stored preference wins; when none is stored, the default name gives OFF. The fallbacks
	 * apply only if getSharedPreferences returns null. A stored name that is not a RepeatMode
	 * constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		
		SharedPreferences settings = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", Context.MODE_PRIVATE);
		
		if (settings != null) {
			String repeatModeName = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			
			repeatMode = RepeatMode.valueOf(repeatModeName);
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

	/**
	 * Same lookup as getRepeatMode under "PLAYLIST_MODE", defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		
		SharedPreferences settings = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", Context.MODE_PRIVATE);
		
		if (settings != null) {
			String playOrderName = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			
			playOrder = PlayOrder.valueOf(playOrderName);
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
	 * Stores the first visible row and the pixel offset of its top. For example, row 12 scrolled
	 * up by 30 pixels saves 12 and -30, which setSelectionFromTop in restoreListState puts back.
	 * The playback state name and current track index are stored alongside.
	 */
	private void saveListPosition() {
		int position = getListView().getFirstVisiblePosition();
		View childView = getListView().getChildAt(0);
		// An empty list has no child, so the offset is 0.
		int childTop = childView == null ? 0 : childView.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", childTop);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}

	/**
	 * True only when both objects exist and the service's playlist matches this one.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * Assumed true when no TelephonyManager is returned; a phone type of NONE means no telephony.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = true;
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		if (tm != null) {
			hasTelephony = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		
		return hasTelephony;
	}

	/**
	 * Prefers the service's now-playing text and shareable URI. With no track in the service, it
	 * falls back to describeTrack of the playlist's current item, and as a last resort to the app
	 * name.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			
			// The no-track placeholder is never shared as a title.
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem track = audioService.getCurrentItem();
			
			if (track != null && track.shouldShareUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				
				shareText += track.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				shareText = describeTrack(playlist.getCurrentItem());
			}
		}
		
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}
	
	/**
	 * Without a menu item yet, the request is remembered in progressPending for
	 * onCreateOptionsMenu.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Always clears the pending flag, so a hidden spinner is not re-shown when the menu is next
	 * built.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		progressPending = false;
	}
	
	/**
	 * Looks the seek bar up anew on every call. When this playlist is playing, it sets the maximum
	 * to the duration, the progress and both time labels, and installs the seek listener; a value
	 * of -1 shows "0:00". Otherwise the bar is disabled.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The service's title is applied only when no title view is cached, which is
					// the case after playTrackAt or onStop cleared it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int seekPosition = audioService.getPosition();
					
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					int totalTime = audioService.getDuration();
					
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}
					
					if (audioService.isPlaying()) {
						// 1000 ms delay: the progress task runs one second later, and only while
						// the service is playing.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager's current playlist must be set before the service starts, because the save
	 * intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.CyleRia.SaberRubai.Audio146393.PlaylistManager.action.SAVE", null, this, Audio146393_PlaylistManager.class);
		
		saveIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146393_playlist.json");
		Audio146393_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Ads are told first, then the default back handling runs.
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent playIntent =
						new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// The service resumes at the playlist's current index, or 0 when there is no
					// playlist.
					playIntent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
					startService(playIntent);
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
				// Previous and next go to the service while it plays this playlist. Otherwise they
				// move only the activity's own current index and redraw the rows.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter)getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);

					BaseAdapter adapter = (BaseAdapter)getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming the
				// new mode.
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
				}
			}
		}
	}

	/**
	 * The item id holds the row position set in onCreateContextMenu; adding listOffset gives the
	 * playlist index. An id of -1 or an unknown group goes to the superclass, and every known
	 * group counts as handled even when its action is skipped.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		
		int selectedIndex = item.getItemId();
		
		if (selectedIndex != -1) {
			selectedIndex += listOffset;
			
			switch (item.getGroupId()) {
				case MENU_GROUP_RINGTONE:
					if (ringtoneEnabled) {
						setRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case MENU_GROUP_NOTIFICATION_SOUND:
					if (notificationEnabled) {
						setRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case MENU_GROUP_ALARM_SOUND:
					if (alarmEnabled) {
						setRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case MENU_GROUP_SHARE:
					if (shareEnabled) {
						Intent intent = null;
						
						if (playlist != null) {
							AudioItem track = playlist.getItem(selectedIndex);

							if (track != null) {
								String shareText = describeTrack(track);

								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case MENU_GROUP_TRACK_INFO:
					if (playlist != null) {
						AudioItem track = playlist.getItem(selectedIndex);
						
						if (track != null) {
							track.getTrackType().isLiveStream();
							pendingTrack = track;
							// Only records the track; onPrepareDialog for the loading dialog
							// starts the fetch for pendingTrack.
							showDialog(3);
						}
					}
					break;
				case MENU_GROUP_DOWNLOAD_AND_PLAY:
					if (playlist != null) {
						AudioItem track = playlist.getItem(selectedIndex);
						
						// Download needs a downloadable, non-live track. The bound cache service
						// is called directly; otherwise the same request goes out as a
						// startService intent with AUTOPLAY true.
						if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, true);
							} else {
								Intent cacheIntent =
									new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

								cacheIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", track.getUri());
								cacheIntent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
						}
					}
					break;
				case MENU_GROUP_DOWNLOAD:
					if (playlist != null) {
						AudioItem track = playlist.getItem(selectedIndex);
						
						// Same as download-and-play but with autoplay false in both paths.
						if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, false);
							} else {
								Intent cacheIntent =
									new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

								cacheIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", track.getUri());
								cacheIntent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
					break;
				case MENU_GROUP_CANCEL_DOWNLOAD:
					if (playlist != null && audioCacheService != null) {
						AudioItem track = playlist.getItem(selectedIndex);
						
						if (track != null) {
							audioCacheService.cancelDownload(track.getUri());
						}
					}
					break;
				case MENU_GROUP_PLAY:
					playTrackAt(selectedIndex);
					break;
				case MENU_GROUP_RESUME:
					playTrackAt(selectedIndex);
					break;
				case MENU_GROUP_PAUSE:
					if (audioService != null && playlist != null) {
						// Pause and stop act only on the row that is current in the playlist the
						// service is playing.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;
				case MENU_GROUP_STOP:
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;
				case MENU_GROUP_RESTART:
					if (audioService != null && playlist != null) {
						boolean positionReset = false;
						
						// For the playing row this seeks to 0 and resets the cached progress. For
						// any other row, only the cached progress is reset, which needs the bound
						// cache service. Rows are redrawn only when a reset happened.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
							}
							
							positionReset = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
								positionReset = true;
							} else {
								positionReset = false;
							}
						}
						
						if (positionReset) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case MENU_GROUP_DELETE_TRACK:
					if (playlist != null) {
						AudioItem track = playlist.getItem(selectedIndex);
						
						if (track != null) {
							if (audioCacheService != null) {
								// Deletion goes to the bound cache service, or otherwise to a
								// DELETE intent for the same URI.
								audioCacheService.deleteFile(track.getUri());
							} else {
								Intent cacheIntent =
									new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

								cacheIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", track.getUri());
								startService(cacheIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	/**
	 * Inflates the controls, wires the click listeners, themes the action bar and restores state
	 * from the bundle before choosing how to get a playlist. If the manager is idle and the
	 * playlist is expandable, a load is started. If it is idle and the playlist is not expandable,
	 * the playlist is built from resources at once. If the manager is busy, only flags and the
	 * spinner are set, and the result arrives through the receiver registered in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated layout keep its own root id.
			stub.setInflatedId(View.NO_ID);

			View inflated = stub.inflate();

			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
				
				if (trackTitle != null) {
					try {
						// A parse failure leaves the layout's own text color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// ignore color parse errors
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

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		
		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}

		// Set up the action bar.

		if (themeId == -1) {
			themeId = ActivityUtils.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, homeAsUpPolicy.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();

		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146393_background_image);
		}

		boolean restoreShowingTrackInfo = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String lastBadHtmlMessage = "got mLastBad7Html: " + lastBadHtml;
			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
			// The info dialog should come back if it was showing or a fetch was pending when state
			// was saved.
			restoreShowingTrackInfo = pendingTrack != null || showingTrackInfo;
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
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Auto-start of track 0 in restoreListState applies only to a fresh create, not to a
		// recreation.
		needsPlaylistSync = savedInstanceState == null;
		
		if (!Audio146393_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio146393_track_types, R.array.Audio146393_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				// Passes a maximum age of 0 while the info dialog is being restored, and ONE_DAY
				// otherwise.
				loadPlaylist(!showingTrackInfo && !restoreShowingTrackInfo ? ONE_DAY : 0L);
			} else {
				playlist = new PlaylistBuilder(this).setId("Audio146393/playlist_610270_499528_146393")
											   .setTrackResources(this, R.array.Audio146393_track_files, R.array.Audio146393_track_titles, R.array.Audio146393_track_descriptions, R.array.Audio146393_track_types)
											   .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				restoreListState(listView);
			}
		} else {
			// On recreation the flags already came from the bundle, so they are recomputed only
			// for a fresh create.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio146393_track_types, R.array.Audio146393_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio146393_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		AdManager.onActivityCreated(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Row position plus listOffset gives the playlist index; an invalid index yields an empty
		// menu.
		int selectedIndex = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(selectedIndex)) {
			AudioItem track = playlist.getItem(selectedIndex);
			
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				// Each item's id is the row position, not the playlist index;
				// onContextItemSelected adds listOffset back.
				menu.add(MENU_GROUP_TRACK_INFO, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry needs telephony as well as being enabled.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(MENU_GROUP_RINGTONE, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				menu.add(MENU_GROUP_ALARM_SOUND, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
			case ABOUT_DIALOG_ID:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			case TRACK_INFO_DIALOG_ID:
				// The inflated view is kept so that onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogOkListener3(this)).setOnCancelListener(new LoadDialogCancelListener(this)).create();
				break;
			case LOAD_TRACK_INFO_DIALOG_ID:
				ProgressDialog waitDialog = new ProgressDialog(this);
				
				waitDialog.setMessage(getString(R.string.getting_track_info));
				waitDialog.setIndeterminate(true);
				waitDialog.setOnCancelListener(new TaskCancelDialogListener(this));
				dialog = waitDialog;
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
		
		// buildShareIntent runs once here, so the share item's text reflects playback state at the
		// moment the menu is created.
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item exists only for expandable playlists; a spinner requested earlier is
		// applied now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (progressPending) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info fetch and drops the service and background drawables so they are not held
	 * after destruction.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		AudioService tempService = audioService;

		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}

		pendingTrack = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative index is ignored; the click is still passed to the superclass.
		int index = position + listOffset;
		
		if (index >= 0) {
			playTrackAt(index);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle items leave handled false, so they also reach ActivityUtils and the superclass
	 * after the mode changes. The repeat items count as handled only when a playlist exists.
	 * goto_current_track always shows the no-current-track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}

				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before expanding, so restoreListState can return to
				// it when the expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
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
					AudioService tempService = audioService;
				}
				
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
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

		// The list position is saved on every pause, so restoreListState finds it even if the
		// activity is later destroyed.
		saveListPosition();
		configChanging = false;
	}
	
	/**
	 * For the info dialog, fills each section and hides its heading, line and text when empty. For
	 * the loading dialog, starts the fetch that suits the track. Live streams fetch metadata from
	 * their URI unless it equals lastBadHtml. Assets are opened as file descriptors, and other
	 * tracks are fetched by URI. With no pending track, an error task is posted instead.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == TRACK_INFO_DIALOG_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
				
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						
						if (scrollView != null) {
							// The scroll offset is applied in a posted task, so it runs after the
							// dialog has laid out its text.
							scrollView.post(new ScrollRestoreTask(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == LOAD_TRACK_INFO_DIALOG_ID) {
			AudioItem track = pendingTrack;
			
			if (track != null) {
				if (track.getTrackType().isLiveStream()) {
					String html = track.getUri();
					
					if (isNewHtml(html)) {
						pendingTrack = track;
						TrackLoadCallback146393 callback = new TrackLoadCallback146393(this, track);
						MetadataFetchTask task = new MetadataFetchTask(callback);

						currentTask = task;
						task.execute(html);
					} else {
						showTrackInfo(track, ShoutcastMetadata.empty());
					}
				} else {
					pendingTrack = track;
					TrackInfoCallback146393 callback = new TrackInfoCallback146393(this, track);
					
					if (track.isAsset()) {
						AssetFetchTask task = new AssetFetchTask(callback);
						
						currentTask = task;
						
						try {
							String filename = track.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							
							if (assetFolder != null && !"".equals(assetFolder)) {
								// A non-empty folder is prefixed, so folder "audio" and URI
								// "a.mp3" open "audio/a.mp3".
								filename = assetFolder + "/" + filename;
							}
							
							AssetFileDescriptor fd = getAssets().openFd(filename);
							
							task.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							currentTask = null;
							pendingTrack = null;
							
							if (handler != null) {
								handler.post(new TrackInfoUpdateTask146393(this, track));
							}
						}
					} else {
						HtmlTask task = new HtmlTask(callback);
						
						currentTask = task;
						task.execute(track.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new TrackInfoErrorTask2(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu items that match the stored modes; an order other than SEQUENTIAL checks
	 * shuffle on.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		
		if (shuffleMode != null) {
			SubMenu shuffleModeMenu = shuffleMode.getSubMenu();
			
			if (shuffleModeMenu != null) {
				PlayOrder playlistMode = getPlaylistMode();
				MenuItem modeItem = shuffleModeMenu.findItem(playlistMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		
		if (repeatMode != null) {
			SubMenu repeatModeMenu = repeatMode.getSubMenu();
			
			if (repeatModeMenu != null) {
				RepeatMode repeatModeValue = getRepeatMode();
				int modeId = R.id.repeat_mode_off;
				
				switch (repeatModeValue) {
					case ALL_TRACKS:
						modeId = R.id.repeat_mode_all;
						break;
					case ONE_TRACK:
						modeId = R.id.repeat_mode_single;
						break;
					case OFF:
						modeId = R.id.repeat_mode_off;
						break;
					default:
						modeId = R.id.repeat_mode_off;
						break;
				}
				
				MenuItem modeItem = repeatModeMenu.findItem(modeId);
				
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// For expandable playlists, the manager's stored status decides the next step. EXPANDED
		// runs the expansion again and SAVED reloads with a one-day maximum age; any other status
		// does nothing.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();

			PlaylistStatus playlistStatus = Audio146393_PlaylistManager.readStatus(this);
			
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume, after onCreate has set the adapter.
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
		// Marks a configuration change; onPause clears the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here are the ones onCreate reads back. The dialog's scroll offset is
	 * captured only while the track info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		
		outState.putString("LastBad7Html", lastBadHtml);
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
		
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeId);
		
		// The player type is re-read from the podcast preferences on each start.
		playbackMode = PodcastPreferences.getPlayerType(this);
		
		// Binds with the START action only when not bound and no bind is pending.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;

			Intent playIntent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this, AudioService.class);

			playIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when null, so a second onStart before
		// onStop does not register it twice.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");

			filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio146393$AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");

			filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio146393$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.Audio146393.PlaylistManager.broadcast.PLAYLIST_LOADED");
			
			filter.addAction("com.CyleRia.SaberRubai.Audio146393.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146393.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146393.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146393.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio146393$PlaylistManagerReceiver(this);
			
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Runs after the receivers are registered, so the display is current from the first
		// broadcast on.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Skips saving while the manager is already saving.
		if (playlistExpandable && !Audio146393_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		if (serviceBound) {
			unbindService(serviceConnection);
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
		
		// Cached views are dropped so the next use looks them up again; AudioServiceReceiver
		// re-finds the seek bar in its Stopped branch for the same reason.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService tempService = audioService;
	}
}
