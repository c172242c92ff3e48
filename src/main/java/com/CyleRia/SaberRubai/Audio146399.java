/*
 * A list screen that plays a fixed audio playlist through a bound AudioService and offers
 * per-track actions: set as ringtone, notification or alarm sound, share, download, delete and a
 * track info dialog. The playlist is either built at once from resource arrays or, when
 * expandable, obtained through the playlist manager service (load the saved file, otherwise
 * expand), and the results arrive at the nested receiver classes. onStart binds the service and
 * registers three broadcast receivers, and onStop unbinds and unregisters them. The receivers
 * update the controls through package-private methods such as setTrackTitle, updateSeekBar and
 * updatePlayPauseButtons. Shuffle and repeat modes are kept in a shared preferences file and
 * pushed to both the activity's playlist and the service's.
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
import android.content.res.Resources;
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

public class Audio146399 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The group ids tag context menu entries: onContextItemSelected switches on the group and
	 * reads the track position from the item id.
	 */
	private static final int GROUP_RINGTONE = 1;
	private static final int GROUP_NOTIFICATION = 2;
	private static final int GROUP_ALARM = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_PLAY_NOW = 11;
	private static final int GROUP_PLAY_LATER = 12;
	private static final int GROUP_CANCEL_PLAYLIST_DOWNLOAD = 13;
	private static final int GROUP_PLAY_TRACK = 14;
	private static final int GROUP_PLAYLIST_PLAY = 15;
	private static final int GROUP_PLAYLIST_PAUSE = 16;
	private static final int GROUP_PLAYLIST_STOP = 17;
	private static final int GROUP_PLAYLIST_MARK_PODCAST_UNREAD = 18;
	private static final int GROUP_DELETE = 19;

	/**
	 * Dialog ids for showDialog; onCreateDialog and onPrepareDialog switch on them, and id 0
	 * produces the about dialog.
	 */
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;

    private static boolean autoNavigate = true;
	/**
	 * Decides in onCreate whether the action bar shows home as up.
	 */
	private static HomeAsUpPolicy helper = new HomeAsUpPolicy();

	/**
	 * The service connections read the private autoNavigate flag through this.
	 */
	boolean getPlayMode() {
		return autoNavigate;
	}

	/**
	 * -1 means no theme index has been read yet; onCreate reads it once from
	 * ActivityUtils.getThemeId.
	 */
	int listeningIndex = -1;

    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
	private CacheRefreshTask7 playlistBuildTask;
	/**
	 * The activity's own playlist. It is compared with the service's list through matches to
	 * decide whether the controls reflect the service, and PlaylistManagerReceiver replaces it
	 * when a load or expansion finishes.
	 */
	Playlist playlist;
	AudioCache pendingRequest;
	/**
	 * Blinks the current time label while playback is paused: the receiver starts it on Paused and
	 * stopBlinking stops it.
	 */
	ProgressUpdater progressUpdater = new ProgressUpdater(new VisibilityBlinkTask(this));
	/**
	 * updateSeekBar posts this on the seek bar one second later while the service is playing.
	 */
	Runnable seekUpdateRunnable = new ProgressUpdateTask2(this);
	private TextView trackTitleView;
	SeekBar seekBar;
	/**
	 * Null whenever no service is bound, and onDestroy clears it; the code here checks it for null
	 * before using it.
	 */
	AudioService audioService;
	TextView currentTimeView;
	boolean blinkState;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundImage;
	AudioCacheService audioCacheService;
	private Toast toast = null;
	/**
	 * onStop unbinds only when serviceConnected is true, and then clears both flags.
	 * serviceStarted marks a bind that was already requested, so onStart and playTrackAt do not
	 * request a second one.
	 */
	boolean serviceConnected = false;
	private boolean serviceStarted = false;
    /**
     * These flags gate both which context menu entries are offered and whether their handlers act.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * True while the track info dialog is showing. It is saved across recreation, and when set,
	 * onCreate loads the playlist file with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	boolean trackInfoDialogShown = false;
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog's scroll view, captured in onSaveInstanceState and read
	 * back in onCreate.
	 */
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
			trackInfoShoutcast, trackInfoDescription;
	/**
	 * The track whose info is being fetched. It is set before the progress dialog appears and
	 * cleared once results are shown. While set it is saved as GettingTrackInfo, so a recreated
	 * activity knows a fetch was pending.
	 */
	AudioItem currentItem;
	MetadataTask metadataTask;
	/**
	 * Declared volatile so a write from another thread is visible to the UI thread. A live stream
	 * URL equal to this value skips the metadata fetch in onPrepareDialog.
	 */
	volatile String lastBad7Html;
	/**
	 * Chooses between the load-or-expand path and the static build, and decides whether onStop
	 * saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * True only for a fresh creation; restoreListPosition uses it once to auto-play the first
	 * track.
	 */
	boolean initialLoad;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable savedListState;
    /**
     * Null until the options menu holds a refresh item. refreshSpinning records a spinner request
     * made before that point, so onCreateOptionsMenu can apply it later.
     */
    private MenuItem refreshMenuItem;
	private boolean refreshSpinning;
	/**
	 * Whether the refresh item stays in the options menu; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	private final Handler handler = new Handler();
	private int listOffset;
	/**
	 * The last text passed to setTrackTitle. It is saved across recreation, and the receiver
	 * compares it with the no_track string.
	 */
	String statusText;
	/**
	 * Stays -1 unless onCreate can read the display rotation.
	 */
	private int displayRotation = -1;
	private boolean paused;
	boolean serviceBound;
    /**
     * Created and registered in onStart, then unregistered and set to null in onStop, so null
     * means not registered.
     */
    private Audio146399$AudioServiceReceiver audioServiceReceiver;
    private Audio146399$SetRingtoneReceiver setRingtoneReceiver;
    private Audio146399$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * The same connection object is used for every bind and unbind of the audio service.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);
    private ServiceConnection playlistConnection = new CacheServiceConnection6(this);

    private TextView totalTimeView;

	/**
	 * Builds share text for an item: the title, then any album, artist and year in parentheses,
	 * then the URI if the item allows sharing it. For title "Song", artist "Band", year "1999" and
	 * no album the label is "Song (Band, 1999)". With no title only the URI is used. The result is
	 * then wrapped in the listening_to string.
	 */
	private String buildTrackLabel(AudioItem item) {
		String trackLabel = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Parentheses appear only when at least one of album, artist or year is present;
				// otherwise the title stands alone.
				if (hasAlbum || hasArtist || hasYear) {
					trackLabel += title;
					trackLabel += " (";
					// put album, artist and/or year in parentheses, if any
					if (hasAlbum) {
						trackLabel += album;
						if (hasArtist) {
							trackLabel += ", " + artist;
						}
						if (hasYear) {
							trackLabel += ", " + year;
						}
					} else if (hasArtist) {
						trackLabel += artist;
						if (hasYear) {
							trackLabel += ", " + year;
						}
					} else if (hasYear) {
						trackLabel += year;
					}
					trackLabel += ")";
				} else {
					trackLabel = title;
				}
				// The URI follows after a space, for example "Song (Band) <uri>".
				if (item.shouldShareUri()) {
					if (trackLabel.length() > 0) {
						trackLabel += " ";
					}
					trackLabel += item.getUri();
				}
			} else {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					trackLabel = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, trackLabel);
	}

	/**
	 * Fills the track info fields from the item and, if available, its stream metadata.
	 */
	void setTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		// Compares by reference with the shared empty instance, so any other metadata object, even
		// one with no content, takes this branch.
		if (metadata != null && metadata != ShoutcastMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// The current song goes on its own paragraph below the item title: item title,
				// blank line, song title.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Status 0 reads as offline and any other value as online, followed by lines of
			// listener counts and the bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on every call, so onPrepareDialog hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	void showTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
		// The task and item are cleared first, so onSaveInstanceState no longer saves a pending
		// fetch. The display is then posted to the handler created with the activity, which
		// applies results from fetch tasks on the main thread.
		metadataTask = null;
		currentItem = null;
		if (handler != null) {
			handler.post(new TrackInfoReadyTask146399(this, item, metadata));
		}
	}

	boolean isCached(String url) {
		// True only when the cache service is bound, the URL is non-empty and a file exists at the
		// cache service's local path for that URL.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getLocalPath(url)).exists();
	}

	boolean isNewHtml(String html) {
		// A null URL counts as not new, so onPrepareDialog shows empty metadata for it.
		return html != null && !html.equals(lastBad7Html);
	}

	/**
	 * Hands the given playlist to the audio service, keeping the current track and state
	 * when the service already plays the same playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			// A service with no playlist receives the new one directly, without any index or state
			// copying.
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service's list is not the activity's current instance, it must match
				// the new one; otherwise the method returns and the service keeps its own list.
				if (!servicePlaylist.isSame(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is reused only if it still points at the service's
					// current item. Otherwise that item is searched for in the new list, first as
					// an item and then by URI, so a track that moved from index 4 to 2 is found at
					// 2. With no current item the index is -1.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOfItem(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that is not valid in the new list leaves the new list's own index
					// as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's playback state, so it reports the same state
				// after the swap.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Reached when the service had no list or when the lists matched; refresh follows so
			// the service picks up the new list.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	void stopBlinking() {
		// Besides stopping the blink, this forces the label visible, because a blink can stop
		// while the label is hidden. Until setCurrentTime has looked up the label, the method does
		// nothing.
		if (progressUpdater != null && currentTimeView != null) {
			progressUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (progressUpdater != null) {
			progressUpdater.start();
		}
	}

	void resetSeekBar() {
		// onStop clears seekBar, so it is looked up again here.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	final boolean isPlayingPlaylist() {
		// AudioServiceReceiver ignores every broadcast, and updatePlayPauseButtons never shows
		// playing, while this is false.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	private boolean isPhoneIdle() {
		TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// True when no TelephonyManager is available or the phone type is anything but
		// PHONE_TYPE_NONE. The ringtone context entry is offered, and setAsRingtone accepts the
		// ringtone type, only while this is true.
		return mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private void setAsRingtone(int position, int type) {
		// Checks run in order: external storage mounted, a playlist, a valid item, not a live
		// stream, ringtone type allowed. Each failure shows a long toast naming the problem.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				// An out-of-range position leaves item null and leads to the
				// could_not_get_selected_item toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						String typeStr = typeName(type);
						String msg = getString(R.string.unable_to_set_live_stream, typeStr);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The item, playlist folder and type go to SetRingtoneService, whose
						// result broadcasts reach SetRingtoneReceiver.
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
			String typeStr = typeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeStr), Toast.LENGTH_LONG).show();
		}
	}

	private String typeName(int type) {
		String typeStr;
		// Any type other than the three RingtoneManager constants throws; the callers here pass
		// only those three.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeStr = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeStr = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeStr = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeStr;
	}

	private Intent buildShareIntent() {
		String trackLabel = "";

        // Without a service track, the playlist's current item is used; a current index of -1
        // leaves the label empty.
        if (audioService == null || !audioService.hasTrack()) {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                trackLabel = buildTrackLabel(item);
            }
        } else {
            // Always start with track title, if any
            String title = audioService.getNowPlayingText();
            // The no_track placeholder is not shared as a title.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                trackLabel = getString(R.string.listening_to, title);
            }

            // The URI is appended after the title whenever the service's current item allows
            // sharing it, even when no title was found.
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (trackLabel.length() > 0) {
                    trackLabel += " ";
                }
                trackLabel += item.getUri();
            }
        }

		// If nothing else produced text, share the app name for the theme index.
		if (trackLabel.length() == 0) {
			trackLabel = getString(R.string.listening_to, ActivityUtils.getAppName(this, listeningIndex));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
		return intent;
	}

	private void showRefreshProgress() {
		// With the menu item available the spinner replaces the refresh icon at once. Otherwise
		// refreshSpinning defers it to onCreateOptionsMenu, and the flag also survives recreation.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}

	final void hideRefreshProgress() {
		// Clearing refreshSpinning also drops a request that was still waiting for the menu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshSpinning = false;
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			Intent intent;
			int id = v.getId();
			if (id == R.id.play) {
                // Play first hands the activity's playlist to the service so the play action
                // applies to it; TRACK_INDEX is 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
			} else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
			} else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
			} else if (id == R.id.prev) {
                // When the service plays this playlist, previous and next go to the service.
                // Otherwise only the local cursor moves and the list is redrawn, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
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
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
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
                // Shuffle toggles between the two orders and confirms the change with a toast.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
			} else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at
                // each step.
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

	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			// Any mode other than SHUFFLE shows the shuffle-off icon; the repeat indicator
			// likewise falls back to the off icon.
			switch (mode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
            default:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
			}

		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
            default:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
			}
		}
	}

    /**
     * Updates the display for play and pause buttons.
     * @param playing Display in the playing state if true.
     */
    void updatePlayPauseButtons(boolean playing) {
        // Playing is forced to false unless the service is on this playlist, so the play button
        // shows. Exactly one of the two buttons ends up visible when both are found.
        playing = playing && isPlayingPlaylist();
        // The buttons are looked up lazily, so they are found even if onCreate ran before the
        // controls were inflated.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

	final void updateSeekBar() {
		// The seek bar is looked up on every call because onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The seek bar is disabled unless the service is playing this playlist.
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// trackTitleView is null after playTrackAt or onStop, so the title is re-read
					// from the service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position of -1, and likewise a duration of -1, shows 0:00.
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
					// The update runnable is scheduled for 1000 ms later only while playing, so a
					// paused track does not keep polling.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdateRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener replaces the previous one on every call.
				seekBar.setOnSeekBarChangeListener(new SeekChangeListener146399(this));
				// The buttons follow the service's actual playing state, not the state the caller
				// assumed.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

    /**
     * Plays the track at the given index of the playlist.
     *
     * @param index The 0-based index of the track to play.
     */
    void playTrackAt(int index) {
        if (playlist != null) {
            // The playlist's index is set first, so the list handed to the service already points
            // at the chosen track.
            playlist.setCurrentIndex(index);
        }

        // The item comes from the list adapter; a null item, or no service, means nothing is sent.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();

                // Autoplay is turned off before the explicit play request; the track comes from
                // the TRACK_INDEX extra.
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", index);
                startService(intent);

                // trackTitleView is cleared so the next updateSeekBar reloads the title. If not
                // yet connected, the same play intent is used to bind, and serviceStarted blocks a
                // second bind from onStart.
                trackTitleView = null;
                if (!serviceConnected) {
                    serviceStarted = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Restore state information about the list by setting its index and offset.
     *
     * @param listView The list in question.
     */
	void restoreListPosition(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls point the existing adapter at the
			// current playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146399));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// The scroll position saved by saveListPosition is restored, defaulting to the top
			// (index 0, offset 0).
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (initialLoad && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				// Read as isIdle() or (isPaused() and not samePlaylist). An idle service starts
				// track 0, a service paused on another playlist switches to track 0, and a service
				// paused on this playlist keeps its pause.
				if (audioService.isIdle() || audioService.isPaused() && !samePlaylist) {
					playTrackAt(0);
				}
				// Cleared only when both a playlist and a service were present, so a call made
				// before the service connects leaves it set for a later call.
				initialLoad = false;
			}
		}
	}

    final void expandPlaylist() {
        // The manager fills an empty playlist with this id from the resource arrays and then
        // broadcasts PLAYLIST_EXPANDED or ERROR to PlaylistManagerReceiver; the spinner runs until
        // then.
        Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146399.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio146399_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setId("Audio146399/playlist_610270_499528_146399")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            // The empty playlist reaches the manager through its static current playlist; the
            // intent carries only resource ids and flags.
            Audio146399_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146399_track_files);
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146399_track_titles);
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146399_track_descriptions);
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146399_track_types);
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146399_playlist.json");
            // The manager is asked to save the playlist file once expanded, so the next launch can
            // load it.
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            // If no playlist could be built, the list is still redrawn with whatever playlist is
            // present.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListPosition(getListView());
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

	final void setTrackTitle(String label) {
		// statusText is set even when the view is missing, so the text is still saved and
		// restored.
		statusText = label;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(label);
		}
	}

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

    final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		// Uses the same preferences file that setRepeatMode writes. A missing key defaults to OFF,
		// and a stored name that is not a RepeatMode constant makes valueOf throw.
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// getPlaylistMode follows the same pattern with PLAYLIST_MODE and SEQUENTIAL as the
			// default.
			repeatMode = RepeatMode.valueOf(
					preferences.getString("REPEAT_MODE",
							RepeatMode.OFF.name()));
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

    final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences preferences = getSharedPreferences(
				"com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			playlistMode = PlayOrder.valueOf(preferences
					.getString("PLAYLIST_MODE",
							PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	private void setShuffleMode(PlayOrder playlistMode, String msg) {
		// The activity's playlist takes the new order and is reshuffled when switching to SHUFFLE.
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist aList = null;
		if (audioService != null) {
			aList = audioService.getPlaylist();
		}
		if (aList != null) {
			aList.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// The service's list is shuffled only when it is a different object, so a single
				// shared list is not shuffled twice.
				if (playlist == null || !aList.isSame(playlist)) {
					aList.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);
		// save for next time
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// commit writes synchronously, so getPlaylistMode sees the new value at once; the
			// optional message follows as a reused toast.
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		// Service and playlist both take the new mode, then the icon, the preference and the
		// optional toast follow, as for shuffle.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		// save for next time
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			// One Toast is created lazily and then reused, and each message replaces its text
			// instead of a new toast being made.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
        Intent sendIntent;
		// The item id holds the adapter position set in onCreateContextMenu; an id of -1 goes
		// straight to super.
		int menuItemIndex = item.getItemId();
		if (menuItemIndex != -1) {
			// The same listOffset is added as in onCreateContextMenu, so index refers to the same
			// playlist entry.
			int index = listOffset + menuItemIndex;
			switch (item.getGroupId()) {
			case GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case GROUP_NOTIFICATION:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case GROUP_ALARM:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case GROUP_PLAY_LATER:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					// Only downloadable tracks that are not live streams are fetched. A bound
					// cache service is called directly and the break skips the intent; otherwise
					// AudioCacheService is started with a DOWNLOAD intent and autoplay false.
					if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, false);
							break;
						}
						Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", track.getUri());
						intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
				break;
			case GROUP_PLAY_NOW:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					// Same as play later, except autoplay is true.
					if (track != null && track.isDownloadable() && !track.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, true);
							break;
						}
						Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", track.getUri());
						intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
				break;
			case GROUP_CANCEL_PLAYLIST_DOWNLOAD:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						audioCacheService.cancelDownload(track.getUri());
					}
				}
				break;
			case GROUP_DELETE:
				// Delete follows the same pattern: a direct call when the cache service is bound,
				// otherwise a DELETE intent.
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteFile(track.getUri());
							break;
						}
						Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE",
								null, getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", track.getUri());
						startService(intent);
					}
				}
				break;
			case GROUP_TRACK_INFO: {
				if (playlist != null) {
					// The track is stored in currentItem and the progress dialog is shown;
					// onPrepareDialog starts the fetch from currentItem.
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						track.getTrackType().isLiveStream();
						this.currentItem = track;
						showDialog(DIALOG_GETTING_TRACK_INFO_ID);
					}
				}
			}
			break;
			case GROUP_PLAY_TRACK:
				playTrackAt(index);
				break;
			case GROUP_PLAYLIST_PLAY: {
				playTrackAt(index);
			}
			break;
			case GROUP_PLAYLIST_PAUSE: {
				if (audioService != null && playlist != null) {
					// Pause and stop act only when this playlist is in the service and the chosen
					// row is its current track; autoplay is turned off before the request.
					boolean isRunning = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isRunning) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
			}
			break;
			case GROUP_PLAYLIST_STOP: {
				if (audioService != null && playlist != null) {
					boolean isRunning = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isRunning) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
			}
			break;
			case GROUP_PLAYLIST_MARK_PODCAST_UNREAD: {
				if (audioService != null && playlist != null) {
					boolean updateTracks;
					// Marking as unread resets the track's stored progress to 0 in the cache
					// service. For the current track the player also seeks to 0. The list is
					// redrawn only when something changed.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						updateTracks = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(index), 0);
						updateTracks = true;
					} else {
						updateTracks = false;
					}
					if (updateTracks) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;
			case GROUP_SHARE:
				if (shareEnabled) {
					sendIntent = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							// Shares one specific track using buildTrackLabel rather than the
							// now-playing text.
							String shareString = buildTrackLabel(track);
							if (shareString.length() == 0) {
								shareString = getString(R.string.listening_to, ActivityUtils.getAppName(this, listeningIndex));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			// Unknown groups return super's result directly instead of the handled flag.
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the music controls into the stub
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The music controls are inflated into the stub. With the inflated id set to NO_ID, the
		// inflated view keeps the ids from its own layout, so later findViewById calls find the
		// controls.
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// The title text is set to a fixed grey; a parse failure keeps the default
						// color.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// keep the default text color
					}
				}
			}
		}

		// Every control sends its clicks to onClick, which dispatches on the view id.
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
		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		View indicatorShuffle = (View) findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffle != null) {
			indicatorShuffle.setOnClickListener(this);
		}
		View indicatorRepeat = (View) findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeat != null) {
			indicatorRepeat.setOnClickListener(this);
		}

		if (listeningIndex == -1) {
			listeningIndex = ActivityUtils.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false,
					helper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, listeningIndex);
		}

        ListView listView = getListView();
        // Long presses on the list open the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			Resources res = getResources();
			ImageLoader.load(backgroundImage, res, R.drawable.audio146399_background_image);
		}

        // retrieve status information if available
		boolean trackInfoPending;
		// The keys read here mirror those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");

			currentItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch is pending when a track was saved as GettingTrackInfo or when the dialog was
			// showing.
			trackInfoPending = currentItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

        // Is this the initial load or is the activity being restored?
		initialLoad = savedInstanceState == null;

		// Load, expand or build the playlist
		if (Audio146399_PlaylistManager.isLoading(this)) {

			// When the manager is already loading, its broadcast will deliver the playlist. Only a
			// fresh start works out expandability, since a restored activity already has the saved
			// flag.
			if (savedInstanceState == null) {
				// if the activity is not being restored, and the playlist is loading, check to see if it's expandable
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio146399_track_types, R.array.Audio146399_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio146399_PlaylistManager.isExpanding(this)) {
				// show the refresh wheel if the playlist is being expanded
				showRefreshProgress();
			}
		} else {

			// Not loading: an expandable playlist is loaded from the saved file, and the LOADED or
			// NOT_LOADED reply drives the rest. A static playlist is built from the resource
			// arrays and shown at once.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio146399_track_types, R.array.Audio146399_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// accept a playlist file up to one day old unless track info is shown or pending
				loadPlaylistFile(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);

			} else {

				// build and restore the static playlist
				playlist = new PlaylistBuilder(this)
				.setId("Audio146399/playlist_610270_499528_146399")
				.setTrackResources(this, R.array.Audio146399_track_files, R.array.Audio146399_track_titles, R.array.Audio146399_track_descriptions, R.array.Audio146399_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				restoreListPosition(listView);
			}
		}

		// The hardware volume keys adjust the music stream while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

        AdManager.onActivityCreated(this);

		// The rotation is recorded only if a default display is returned.
		Display display = ((WindowManager) this.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Each entry's item id is the raw adapter position, which onContextItemSelected turns back
		// into a playlist index.
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = adapterMenuInfo.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(GROUP_TRACK_INFO,
							adapterMenuInfo.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled) {
					// The ringtone entry depends on isPhoneIdle in addition to its flag.
					if (isPhoneIdle()) {
						menu.add(GROUP_RINGTONE,
								adapterMenuInfo.position, 0,
								R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationEnabled) {
					menu.add(GROUP_NOTIFICATION,
							adapterMenuInfo.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(GROUP_ALARM,
							adapterMenuInfo.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(GROUP_SHARE,
							adapterMenuInfo.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
        // Cancels any running fetch and drops the references to the service and to the background
        // drawables.
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		currentItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO_ID:
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView, where onPrepareDialog fills it and
			// onSaveInstanceState reads its scroll position.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			// Both OK and cancel go to listener objects constructed with this activity.
			builder.setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this));
			builder.setOnCancelListener(new ResetFlagOnCancelListener(this));
			dialog = builder.create();
			break;
		case DIALOG_GETTING_TRACK_INFO_ID:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancelling the progress dialog is handled by a listener constructed with this
			// activity.
			progress.setOnCancelListener(new CancelTaskOnCancelListener(this));
			dialog = progress;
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

		// The share provider receives an intent built now, so it reflects the track at the time
		// the menu was created.
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		int index = listOffset + position;
		// Tapping a row starts playback at that index; a negative index is ignored and the tap
		// still goes to super.
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * The shuffle cases leave handled false, so ActivityUtils and super still see them. The
	 * repeat cases count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
			{
				if (audioService != null) {
					Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent2);
				}
				handled = true;
			}
			break;
			case R.id.refresh:
			{
				// The scroll position is saved before expanding, so the restoreListPosition call
				// after expansion returns to the same spot.
				saveListPosition();
				expandPlaylist();
				handled = true;
			}
			break;
			case R.id.share:
			{
				Intent sendIntent = buildShareIntent();
				startActivity(sendIntent);
				handled = true;
			}
			break;
			case R.id.shuffle_mode_on:
			{
				setShuffleMode(PlayOrder.SHUFFLE, null);
			}
			break;
			case R.id.shuffle_mode_off:
			{
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
			}
			break;
			case R.id.repeat_mode_off:
			{
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
			}
			break;
			case R.id.repeat_mode_single:
			{
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
			}
			break;
			case R.id.repeat_mode_all:
			{
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
			}
			break;
			case R.id.goto_current_track:
			{
				// Going to the current track only shows the no_current_track message.
				Toast.makeText(this,
						R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				handled = true;
			}
			break;
		}
		// Anything left unhandled goes to ActivityUtils, and then to super if ActivityUtils also
		// declines.
		if (!handled) {
			if (!ActivityUtils.handleOptionsItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			} else {
				handled = true;
			}
		}
		return handled;
	}

	private void saveListPosition() {
		// Saves the first visible row and the top edge of the first child: if row 5 is first and
		// sits 12 px above the list's top, listIndex is 5 and listTop is -12, which
		// setSelectionFromTop restores.
		int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
		int offset = view == null ? 0 : view.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					// The playback state and current track are written too, and commit makes all
					// of it synchronous.
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	@Override
	protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
		// save the scroll position
		saveListPosition();
		paused = false;
	}

	/**
	 * Fills the info dialog, hiding each row whose text is empty. For the progress dialog it
	 * starts the fetch. Live items use MetadataFetchTask unless the URL equals lastBad7Html. Local
	 * assets are opened from the playlist folder. Anything else goes to HtmlTask.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The dialog is filled only when showingTrackInfo is set, using the fields from
		// setTrackInfo or from the restored state.
		if (id == DIALOG_TRACK_INFO_ID) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						} else {
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Each section's heading, divider line and text are shown or hidden together,
					// depending on whether the text is non-empty.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (artistView != null) {
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.GONE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.GONE);
						}
						if (artistView != null) {
							artistView.setVisibility(View.GONE);
						}
					}
					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (albumView != null) {
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.GONE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.GONE);
						}
						if (albumView != null) {
							albumView.setVisibility(View.GONE);
						}
					}
					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (yearView != null) {
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.GONE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.GONE);
						}
						if (yearView != null) {
							yearView.setVisibility(View.GONE);
						}
					}
					View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastView != null) {
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.GONE);
						}
						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.GONE);
						}
						if (shoutcastView != null) {
							shoutcastView.setVisibility(View.GONE);
						}
					}
					View descriptionHeadingView = trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView
							.findViewById(R.id.description_line);
					TextView descriptionView = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
                                // The scroll is posted to the view, so it runs on a later pass of
                                // the UI thread rather than during preparation.
                                scroller.post(new ScrollToPositionTask3(this, scroller));
							}
						}
					} else {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.GONE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
			final AudioItem item = currentItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					final String url = item.getUri();
					// A live stream fetches its stream metadata unless the URL equals
					// lastBad7Html; in that case empty metadata is shown at once.
					if (isNewHtml(url)) {
						currentItem = item;
						ItemLoadCallbackHandler callback = new ItemLoadCallbackHandler(this,
								item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						this.metadataTask = task;
						task.execute(url);
					} else {
						showTrackInfo(item, ShoutcastMetadata.empty());
					}
				} else {
					currentItem = item;
					TrackInfoCallbackHandler callback = new TrackInfoCallbackHandler(this, item);
					if (item.isAsset()) {
						AssetFetchTask task = new AssetFetchTask(callback);
						metadataTask = task;
						try {
							String trackName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are prefixed with the playlist folder: folder "audio"
							// and URI "t.mp3" give "audio/t.mp3", and an empty folder uses the URI
							// alone.
							if (folder != null && !"".equals(folder)) {
								trackName = folder + "/" + trackName;
							}
							AssetFileDescriptor afd = getAssets().openFd(trackName);
							task.execute(afd);
						} catch (IOException ioe) {
							// If the asset cannot be opened, the fetch state is cleared and a
							// display task is posted for the item.
							ioe.printStackTrace();
							metadataTask = null;
							currentItem = null;
							if (handler != null) {
								handler.post(new TrackInfoDisplayTask(this, item));
							}
						}
					} else {
						// Any other non-live item is fetched from its URI by HtmlTask.
						HtmlTask task = new HtmlTask(callback);
						metadataTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without a current item, an error task is posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorTask3(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the saved shuffle and repeat modes; unknown repeat
		// modes check the off entry.
		MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
		if (subMenuItem != null) {
			SubMenu subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder savedMode = getPlaylistMode();
				MenuItem modeMenuItem = subMenu.findItem(
						savedMode == PlayOrder.SEQUENTIAL ?
								R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeMenuItem != null) {
					modeMenuItem.setChecked(true);
				}
			}
		}
		subMenuItem = menu.findItem(R.id.repeat_mode);
		MenuItem repeatSubMenuItem = subMenuItem;
		if (repeatSubMenuItem != null) {
			SubMenu subMenu = repeatSubMenuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode savedMode = getRepeatMode();
                int menuItemID;
                switch (savedMode) {
                case OFF:
                    menuItemID = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    menuItemID = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    menuItemID = R.id.repeat_mode_all;
                    break;
                default:
                    menuItemID = R.id.repeat_mode_off;
                    break;
                }
                subMenuItem = subMenu.findItem(menuItemID);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For an expandable playlist: status EXPANDED expands again, and SAVED loads the file if
		// it is at most 86,400,000 ms old (24 × 60 × 60 × 1000, one day). Any other status does
		// nothing.
		if (playlistExpandable) {
            AdManager.isAdsEnabled();
			PlaylistStatus status = Audio146399_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFile(86400000L);
			}
		}
	}

	private void loadPlaylistFile(long maxAge) {
		// maxAge is in milliseconds; the manager answers with PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146399.PlaylistManager.action.LOAD", null, this,
				Audio146399_PlaylistManager.class);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146399_playlist.json");
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held until onResume, which applies it once and clears it.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
        AdManager.onActivityResumed(this);
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		paused = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys written here are the ones onCreate and onRestoreInstanceState read back.
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		// save information about track info dialog, if any
		if (currentItem != null) {
			// The pending fetch item is saved, so onCreate treats the track info as pending.
			outState.putParcelable("GettingTrackInfo", currentItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll position is captured only while it is showing; otherwise the last
		// value is not written.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					trackInfoScrollY = view.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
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
        ActivityUtils.applyActionBarTheme(getSupportActionBar(), listeningIndex);

		// The player type is re-read on each start.
		playerType = PodcastPreferences.getPlayerType(this);
		// Bind to the audio service
		if (!serviceConnected && !serviceStarted) {
			// A bind is requested only if none is connected or pending; it binds with
			// BIND_AUTO_CREATE.
			serviceStarted = true;
			Intent intent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each of the three receivers is created and registered only when its field is null, which
		// onStop restores, so a start never registers one twice.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			audioServiceFilter
			.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio146399$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio146399$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.CyleRia.SaberRubai.Audio146399.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.CyleRia.SaberRubai.Audio146399.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.CyleRia.SaberRubai.Audio146399.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.CyleRia.SaberRubai.Audio146399.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.CyleRia.SaberRubai.Audio146399.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio146399$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}

		// This runs even before the service connects; with no service the seek bar is simply
		// disabled.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
        // save an expandable playlist to file unless it is already being saved
		if (playlistExpandable && !Audio146399_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		// Any running build task is cancelled with interruption allowed and then forgotten.
		if (playlistBuildTask != null) {
			playlistBuildTask.cancel(true);
			playlistBuildTask = null;
		}

		// Unbinding resets both flags, so the next onStart binds again.
		if (serviceConnected) {
            unbindService(audioConnection);
			serviceConnected = false;
			serviceStarted = false;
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
		// The cached views are dropped so that they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146399.PlaylistManager.action.SAVE", null, this,
				Audio146399_PlaylistManager.class);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146399_playlist.json");
		// The playlist reaches the manager through its static current playlist; the intent carries
		// only the filename.
		Audio146399_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
