/*
 * Runs a single playlist screen: a track list, a seek bar and transport buttons bound to the
 * player service, exchanging intents and broadcasts with the playlist manager, cache service and
 * ringtone service. The playlist is either built at once from the track resource arrays or, when
 * expandable, loaded from or expanded into a JSON file by the playlist manager, whose results come
 * back through the receiver registered in onStart. onStart binds the player service and registers
 * three receivers. onStop saves the playlist, unbinds, unregisters and drops cached views so they
 * are looked up again. Repeat and shuffle choices persist in shared preferences and are reapplied
 * to every new playlist. Track information dialogs fetch details through background tasks and
 * survive recreation through the saved-instance bundle.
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
 * The activity is its own click listener, so every transport and indicator button shares onClick
 * and is told apart there by view id.
 */
public class Audio146419 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog id of the about dialog.
     */
    final static private int INFO_DLG = 0;
    /**
     * Dialog id of the track information dialog.
     */
    final static private int TRACK_INFO_DLG = 2;
    /**
     * Dialog id shown while retrieving metadata for an audio item.
     */
    final static private int INFO_GETTING_TRACK_INFO_DLG = 3;
    /**
     * Seek bar time text shown when no time is known.
     */
    final static String TIME_NOTSET = "0:00";

    private static boolean firstRun = true;

    static boolean getPlaybackMode() {
        return firstRun;
    }
    /**
     * Static, so one instance serves every instance of the activity; onCreate asks it whether the
     * action bar's home button acts as up.
     */
    private static HomeAsUpPolicy factory = new HomeAsUpPolicy();
    /**
     * <code>Audio146419_PlaylistManager</code> broadcast receiver instance.
     */
    private Audio146419$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled with interruption and cleared in onStop whenever set.
     */
    private BackgroundTask backgroundTask;
    /**
     * Content view of the track information dialog.
     */
    private View trackInfoView;
    /**
     * Last known scroll position of the track information dialog.
     */
    int trackInfoScrollY;
    /**
     * Title for the info screen.
     */
    String trackInfoTitle;
    /**
     * Album for the info screen.
     */
    String trackInfoAlbum;
    /**
     * Artist for the info screen.
     */
    String trackInfoArtist;
    /**
     * Year the track was published for the info screen.
     */
    String trackInfoYear;
    /**
     * Shoutcast status for the info screen.
     */
    String trackInfoShoutcast;
    /**
     * Description for the info screen.
     */
    String trackInfoDescription;
    /**
     * The audio item that information is being retrieved for.
     */
    AudioItem pendingItem;
    /**
     * Task used to get the track information.
     */
    MetadataTask infoTask;
    /**
     * Location of the stream whose metadata was last retrieved.
     */
    volatile String lastHtml;
    /**
     * Whether the playlist can be expanded.
     */
    private boolean playlistExpandable;
    /**
     * Whether this is the initial load of the list.
     */
    boolean initialLoad;
    /**
     * Set true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean configChanging;
    /**
     * Saved list view state, or <code>null</code> when there is nothing to
     * restore.
     */
    private Parcelable listState;
    /**
     * Options menu refresh button.
     */
    private MenuItem refreshItem;
    /**
     * Start refresh progress bar when the refresh action becomes available.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu shows a refresh action.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track information screen is displayed.
     */
    boolean showingTrackInfo;
    /**
     * Offset added to list positions to get playlist indexes.
     */
    private int listOffset;
    /**
     * The tracks in the audio list.
     */
    Playlist playlist;
    private AudioCache pendingRequest;
    /**
     * Seek bar control.
     */
    SeekBar seekBar;
    /**
     * Seek bar current time.
     */
    TextView timeCurrentView;
    boolean blinkVisible;
    /**
     * Seek bar total time.
     */
    private TextView timeTotalView;
    /**
     * Track title text.
     */
    private TextView trackTitleView;
    /**
     * Loaded in onCreate from a drawable resource and released in onDestroy by clearing both its
     * image and background drawables.
     */
    private ImageView backgroundImage;
    /**
     * Play button.
     */
    private ImageButton playButton;
    /**
     * Pause button (visible instead of <code>playButton</code>) when a track
     * is playing.
     */
    private ImageButton pauseButton;
    /**
     * Most recently set track title text.
     */
    String statusText;
    /**
     * <code>AudioService</code> player service instance.
     */
    AudioService audioService;
    /**
     * <code>AudioService</code> broadcast receiver instance.
     */
    private Audio146419$AudioServiceReceiver audioReceiver;
    boolean cacheServiceBound;
    /**
     * <code>AudioCacheService</code> downloader service instance.
     */
    AudioCacheService audioCacheService;
    /**
     * <code>SetRingtoneService</code> broadcast receiver instance.
     */
    private Audio146419$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means not resolved yet; onCreate fills it from ActivityUtils.getThemeId. It selects
     * the theme and the app name used in share text.
     */
    int playIndex = -1;
    /**
     * Replaced in onStart from PodcastPreferences each time the activity becomes visible.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on the first showToast and reused, so a new message replaces the one on screen
     * instead of queueing behind it.
     */
    private Toast toast = null;
    /**
     * Whether <code>AudioService</code> is bound to this activity.
     */
    boolean serviceBound = false;
    /**
     * Whether a request has been made to bind to the <code>AudioService</code>.
     */
    private boolean bindRequested = false;
    /**
     * Show the ringtone context menu option.
     */
    private boolean ringtoneEnabled = true;
    /**
     * Show the notification sound context menu option.
     */
    private boolean notificationEnabled = true;
    /**
     * Show the alarm sound context menu option.
     */
    private boolean alarmEnabled = true;
    /**
     * Show the share context menu option.
     */
    private boolean shareEnabled = true;
    /**
     * Show the share menu option in the action bar.
     */
    private boolean shareMenuVisible = true;
    boolean orientationChanged = false;
    /**
     * Bound to the thread that creates the activity, so runnables posted to it from task callbacks
     * run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the display when the activity was created.
     */
    private int displayRotation = -1;
    /**
     * Service connection for the player service.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection5(this);
    /**
     * Service connection for the cache service.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection11(this);
    /**
     * Blinks the current time while playback is paused.
     */
    ProgressUpdater progressUpdater = new ProgressUpdater(new BlinkRunnable7(this));

    /**
     * Periodically updates the seek bar.
     */
    Runnable progressRunnable = new ProgressUpdaterB(this);

    /**
     * Build the text for the given audio item, or the placeholder if none.
     */
    private String buildListeningToText(AudioItem audioItem) {
        // The title comes first, then artist, album and year in parentheses, joined by commas and
        // skipping empty ones. For example, title "Song", artist "A", no album and year "2001"
        // give "Song (A, 2001)". A shareable item then gets its URI after a space. With no title
        // the URI alone is used, with no usable URI or no item the text is empty. Every path ends
        // in the listening_to format string.
        String text;
        if (audioItem != null) {
            text = audioItem.getTitle();
            if (text != null && text.length() > 0) {
                String origText = audioItem.getArtist();
                String version = audioItem.getAlbum();
                String remix = audioItem.getYear();
                boolean hasOrig = origText != null && origText.length() > 0;
                boolean hasVersion = version != null && version.length() > 0;
                boolean hasRemix = remix != null && remix.length() > 0;

                if (hasOrig || hasVersion || hasRemix) {
                    text += " (";
                    if (hasOrig) {
                        text += origText;
                        if (hasVersion) {
                            text += ", " + version;
                        }
                        if (hasRemix) {
                            text += ", " + remix;
                        }
                    } else if (hasVersion) {
                        text += version;
                        if (hasRemix) {
                            text += ", " + remix;
                        }
                    } else if (hasRemix) {
                        text += remix;
                    }
                    text += ")";
                }

                // Append the location when it is meant to be shared
                if (audioItem.shouldShareUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += audioItem.getUri();
                }
            } else {
                String location = audioItem.getUri();
                if (location != null && location.length() > 0) {
                    text = audioItem.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Set the given audio track as the ringtone, notification sound or alarm
     * sound.
     *
     * @param index Index to the audio track.
     * @param type One of <code>RingtoneManager</code>'s type constants.
     */
    private void setAsRingtone(int index, int type) {
        // Needs mounted external storage, a playlist and a valid index, and each failure shows its
        // own long toast. Live streams are refused for every type, and the ringtone type is also
        // refused on a device without a phone. Otherwise the item, the playlist folder and the
        // type go to SetRingtoneService. getTypeName throws for a type other than the three
        // RingtoneManager constants, but here it is only called while building an error message.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audio = null;
                if (playlist.isValidIndex(index)) {
                    audio = playlist.getItem(index);
                }
                if (audio != null) {
                    // Live streams cannot be set
                    if (audio.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!canSetRingtone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent service = new Intent(this, SetRingtoneService.class);
                        service.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", audio);
                        service.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        service.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(service);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Load (or reload) the playlist.
     *
     * @param maxAge Maximum age in milliseconds to reuse the existing playlist.
     */
    private void loadPlaylist(long maxAge) {
        // The filename is the same one expandPlaylist and savePlaylist pass, so loading, expanding
        // and saving all work on one JSON file. maxAge travels as milliseconds.
        Intent loadPlaylist = new Intent("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.action.LOAD",
                null, this, Audio146419_PlaylistManager.class);
        loadPlaylist.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146419_playlist.json");
        loadPlaylist.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadPlaylist);
    }

    /**
     * Update the list adapter with the current playlist contents, and restore
     * the list position from the last saved location.
     *
     * @param list Current list view.
     */
    void updateListAdapter(ListView list) {
        // Does nothing without a list view. The first call creates the adapter with the row
        // layout; later calls hand the current playlist to the existing adapter so its rows follow
        // the new list.
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio146419));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore list position
            SharedPreferences p = getPreferences(MODE_PRIVATE);
            if (p != null) {
                int index = p.getInt("listIndex", 0);
                int top = p.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // On the initial load, see whether playback needs to start
            if (initialLoad && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (!audioService.isActive() && !samePlaylist)) {
                    playTrack(0);
                }
                initialLoad = false;
            }
        }
    }

    /**
     * Fill the track information fields from the audio item and any stream
     * metadata.
     */
    void setTrackInfo(AudioItem audioItem, ShoutcastMetadata metadata) {
        // The identity comparison with ShoutcastMetadata.empty() treats that shared instance as no
        // metadata. With a song title, the item title and song title are separated by a blank
        // line. The shoutcast text lists online status, current and unique listeners, peak,
        // maximum and bitrate, one per line, where a non-zero status counts as online.
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those three sections
        // for every item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Clear the pending retrieval and post the track information to the UI.
     *
     * @param audioItem AudioItem for the track being retrieved.
     * @param metadata Stream metadata, if any.
     */
    void loadTrackInfo(AudioItem audioItem, ShoutcastMetadata metadata) {
        // Clearing infoTask and pendingItem first marks the retrieval as finished. After that,
        // onSaveInstanceState stores no pending item and onDestroy has no task to cancel. The
        // runnable then shows the result on the handler's thread.
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new ShowTrackRunnableB(this, audioItem, metadata));
        }
    }

    /**
     * Update the shuffle indicator to reflect whether shuffle is on or off.
     */
    private void updateShuffleIndicator(PlayOrder playlistMode) {
        // Any order other than SHUFFLE shows the off icon. A layout without the indicator view is
        // skipped.
        ImageView bitmap = (ImageView) findViewById(R.id.indicator_shuffle);
        if (bitmap != null) {
            switch (playlistMode) {
            case SEQUENTIAL:
                bitmap.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                bitmap.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                bitmap.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Set the current shuffle mode. This is not thread safe.
     *
     * @param playlistMode Shuffle mode: <code>SEQUENTIAL</code> or
     * <code>SHUFFLE</code>.
     * @param notify Toast message to indicate status change, or a
     * <code>null</code> or empty string to not display a toast.
     */
    private void setShuffleMode(PlayOrder playlistMode, String notify) {
        // The activity's playlist is reordered first so the service playlist can be compared
        // against its new order.
        if (playlist != null) {
            playlist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playlistMode);
            // If the service list already has the same order as ours, it is left alone, so both
            // lists keep a single order. With no activity playlist the service list is always
            // reshuffled.
            if (playlistMode == PlayOrder.SHUFFLE) {
                // Shuffle unless the service playlist already has our order
                if (playlist != null) {
                    if (!servicePlaylist.hasSameOrder(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playlistMode);
        // Stored by enum name under PLAYLIST_MODE and read back with valueOf in getShuffleMode, so
        // renaming a PlayOrder constant makes stored values unreadable.
        SharedPreferences p = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (notify != null && notify.length() > 0) {
            showToast(notify);
        }
    }

    /**
     * Update the repeat indicator to reflect the repeat mode.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        // OFF and any unlisted mode show the off icon. A missing indicator view is skipped.
        ImageView bitmap = (ImageView) findViewById(R.id.indicator_repeat);
        if (bitmap != null) {
            switch (repeatMode) {
            case OFF:
                bitmap.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                bitmap.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                bitmap.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                bitmap.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Set the current repeat mode. This is not thread safe.
     *
     * @param repeatMode Repeat mode: <code>OFF</code>,
     * <code>ONE_TRACK</code> or <code>ALL_TRACKS</code>.
     * @param notify Toast message to indicate status change, or a
     * <code>null</code> or empty string to not display a toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String notify) {
        // The mode goes to the service and the activity playlist alike, then to preferences under
        // REPEAT_MODE, where getRepeatMode reads it first.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences p = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (notify != null && notify.length() > 0) {
            showToast(notify);
        }
    }

    /**
     * Update whether the play or pause button is shown.
     *
     * @param playing <code>true</code> if track is playing, otherwise stopped
     * or paused.
     */
    void updatePlayPauseButtons(boolean playing) {
        // Only show as playing if it is our playlist that plays
        boolean isPlaying = playing && isPlayingOurPlaylist();

        // Buttons are looked up lazily and cached. Exactly one of play and pause is visible after
        // each call, and a missing button is skipped.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Determine whether the given location has been cached.
     */
    boolean isCached(String location) {
        // False when the cache service is unbound or the location is null or empty. Otherwise it
        // checks whether a file exists at the path the cache service maps the location to.
        return audioCacheService != null && location != null && location.length() > 0
                && new File(audioCacheService.getLocalPath(location)).exists();
    }

    /**
     * Determine if <code>html</code> is different from <code>lastHtml</code>.
     *
     * @param html New value to compare.
     * @return <code>true</code> if new and <code>html</code> not
     * <code>null</code>, otherwise <code>false</code>.
     */
    boolean isNewHtml(String html) {
        // A null html is never new. Any other value that differs from lastHtml is new, including
        // when lastHtml is still null.
        boolean isNew = false;
        if (html != null && !html.equals(lastHtml)) {
            isNew = true;
        }
        return isNew;
    }

    /**
     * Play the track for the selected track index.
     *
     * @param index Selected list index.
     */
    void playTrack(int index) {
        // The list adapter must already be set, since the item is read from it by position. The
        // service is given our playlist with autoplay off, then a play intent carrying the index.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem audio = (AudioItem) getListAdapter().getItem(index);
        if (audio != null && audioService != null) {
            // Set the playlist in the service
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent i = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            i.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", index);
            startService(i);

            // Dropping the cached title view makes the next updateSeekBar look it up again and
            // fill it from the service's now-playing text.
            trackTitleView = null;
            // Binds at most once per bind cycle. When already bound, the seek bar is refreshed
            // directly instead of waiting for the connection.
            if (!serviceBound) {
                bindRequested = true;
                bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Make the service play the given playlist, keeping the service's current
     * track where the playlists match.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist. When the service holds a playlist that
        // is neither the same object as ours nor a match for the new one, the method returns and
        // hands nothing over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.isSame(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is trusted only when it points at the item the
                    // service is really playing. Otherwise that item is looked up in the new
                    // playlist, first as an item and then by URI, and -1 means not found.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        // Find the service's track in the new playlist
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
                    // An index that is not valid in the new playlist leaves the new playlist's
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied whenever the service has a playlist,
                // including when it is the same object as ours.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Show non-modal advice to user.
     *
     * @param msg Information to show.
     */
    private void showToast(String msg) {
        // Null or empty messages show nothing.
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Get name of the type.
     *
     * @param type Type of ringtone.
     * @return Name of the ringtone type.
     */
    private String getTypeName(int type) {
        String name;
        // Only the three RingtoneManager type constants map to a name; any other value throws
        // IllegalArgumentException.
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

    /**
     * Show the total time of the playing audio track.
     *
     * @param text Text to set.
     */
    private void setTimeTotal(String text) {
        // Looked up lazily and cached; a layout without the view drops the text.
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * Show the current time in the seek bar.
     *
     * @param text Text to set.
     */
    final void setTimeCurrent(String text) {
        // Looked up lazily and cached, which lets stopTimeBlink and the receivers use the field
        // once it is set.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Ask the playlist manager to expand the playlist.
     */
    final void expandPlaylist() {
        // Builds a playlist that holds only its id, source, modes and owner, and publishes it as
        // the manager's current playlist. The resource array ids tell the manager where the tracks
        // come from, and SAVE_AFTER_EXPANDING asks for the result to be saved. The local variable
        // shadows the field, so the activity's list is unchanged until the expanded broadcast
        // installs the new one.
        Intent expandPlaylist = new Intent("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio146419_PlaylistManager.class);

        Playlist playlist = new PlaylistBuilder(this)
                .setId("Audio146419/playlist_610270_499528_146419")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            Audio146419_PlaylistManager.setCurrentPlaylist(playlist);
            expandPlaylist.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio146419_track_files);
            expandPlaylist.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio146419_track_titles);
            expandPlaylist.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio146419_track_descriptions);
            expandPlaylist.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio146419_track_types);
            expandPlaylist.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
                    "Audio146419_playlist.json");
            expandPlaylist.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(expandPlaylist);

            // Shows the spinner now, or on menu creation if the refresh item does not exist yet.
            showRefreshProgress();
        } else {
            // If the builder returns null, the toast reports it and the list is rebuilt from
            // whatever playlist the activity already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Set the track title.
     *
     * @param text Text to set (or empty string for no text).
     */
    final void setTrackTitle(String text) {
        // Save most recently set text
        statusText = text;

        // statusText is kept even when the view is missing, because the receivers compare it with
        // the no-track text and onSaveInstanceState stores it.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Get the repeat mode last set by the user from the
     * <code>REPEAT_MODE</code> preference, or otherwise from the playlist or
     * service.
     */
    final RepeatMode getRepeatMode() {
        // The preference wins whenever shared preferences exist, and it defaults to OFF when
        // nothing is stored. valueOf throws IllegalArgumentException if the stored string names no
        // RepeatMode constant. The playlist, then the service, then OFF are consulted only when no
        // preferences object is returned.
        RepeatMode playMode = null;
        SharedPreferences p = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
        if (p != null) {
            playMode = RepeatMode.valueOf(p.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }
        if (playMode == null) {
            if (playlist != null) {
                playMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                playMode = audioService.getRepeatMode();
            } else {
                playMode = RepeatMode.OFF;
            }
        }
        return playMode;
    }

    /**
     * Get the shuffle mode last set by the user from the
     * <code>PLAYLIST_MODE</code> preference, or otherwise from the playlist or
     * service.
     */
    final PlayOrder getShuffleMode() {
        // Same order as getRepeatMode: the PLAYLIST_MODE preference, defaulting to SEQUENTIAL,
        // then playlist, service and SEQUENTIAL. valueOf throws for a stored name that matches no
        // PlayOrder constant.
        PlayOrder playMode = null;
        SharedPreferences p = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
        if (p != null) {
            String mode = p.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name());
            playMode = PlayOrder.valueOf(mode);
        }
        if (playMode == null) {
            if (playlist != null) {
                playMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                playMode = audioService.getPlayOrder();
            } else {
                playMode = PlayOrder.SEQUENTIAL;
            }
        }
        return playMode;
    }

    /**
     * Save list position and playlist state.
     */
    private void savePosition() {
        // Stores the first visible row and its top pixel offset. For example, row 12 scrolled 30
        // pixels up gives listIndex 12 and listTop -30, which updateListAdapter passes to
        // setSelectionFromTop. An empty list stores offset 0.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop(); // Offset from top
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // playerState and currentTrack are written only when a playlist exists; the list
                // position is written either way.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Determine if the player service is playing the current playlist.
     *
     * @return <code>true</code> if the player service is playing the same
     * playlist, otherwise <code>false</code>.
     */
    final boolean isPlayingOurPlaylist() {
        // False when either side is missing; otherwise matches decides whether the service's
        // playlist counts as ours.
        return audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Determine if the device can have a ringtone set, which requires a phone.
     *
     * @return <code>false</code> if the device has no phone, otherwise
     * <code>true</code>.
     */
    private boolean canSetRingtone() {
        // A device whose TelephonyManager reports PHONE_TYPE_NONE cannot. A missing
        // TelephonyManager still allows it.
        boolean doSet = true;
        TelephonyManager t = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (t != null) {
            if (t.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                doSet = false;
            }
        }
        return doSet;
    }

    /**
     * Build a share <code>Intent</code> with the audio title the user is
     * currently listening to.
     *
     * @return Share intent.
     */
    private Intent buildShareIntent() {
        // First choice is the service's now-playing text plus a shareable URI, then the playlist's
        // current item, then the app name looked up by playIndex. The no-track placeholder counts
        // as no text. The result is sent as plain text.
        String listeningToText = "";
        if (audioService != null && audioService.hasTrack()) {
            // Track the player service is playing
            String now = audioService.getNowPlayingText();
            if (now != null && now.length() > 0
                    && !now.equals(getString(R.string.no_track))) {
                listeningToText = getString(R.string.listening_to, now);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (listeningToText.length() > 0) {
                    listeningToText += " ";
                }
                listeningToText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Track the playlist is set to play
            listeningToText = buildListeningToText(playlist.getCurrentItem());
        }

        // Use the default text if nothing was found
        if (listeningToText.length() == 0) {
            listeningToText = getString(R.string.listening_to,
                    ActivityUtils.getAppName(this, playIndex));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningToText);
        return shareIntent;
    }

    /**
     * Show the refresh progress in the action bar, or remember to do so once
     * the refresh action is available.
     */
    private void showRefreshProgress() {
        // Before onCreateOptionsMenu has found the refresh item, the request is held in
        // startProgressWhenReady and carried out there.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Hide the refresh progress in the action bar.
     */
    final void hideRefreshProgress() {
        // Clearing the flag also cancels a request still waiting for the menu.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Stop blinking the current time and make it visible.
     */
    void stopTimeBlink() {
        // The time text is made visible because blinking may have left it hidden. Nothing happens
        // until timeCurrentView has been looked up.
        if (progressUpdater != null && timeCurrentView != null) {
            progressUpdater.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reset the seek bar and current time.
     */
    void resetSeekBar() {
        // Looked up only if not cached; the time goes back to TIME_NOTSET either way.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent(TIME_NOTSET);
    }

    /**
     * Start blinking the current time.
     */
    void startTimeBlink() {
        if (progressUpdater != null) {
            progressUpdater.start();
        }
    }

    /**
     * Refresh both the shuffle and repeat indicators.
     */
    void updateIndicators() {
        // Both indicators follow the stored preferences rather than the playlist's own modes.
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Update the seek bar, times and play/pause buttons.
     */
    final void updateSeekBar() {
        // The seek bar is looked up on every call because onStop drops the cached reference. It is
        // disabled unless the service is playing our playlist.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingOurPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The bar's maximum is the track duration, so progress values and the service
                    // position share units.
                    seekBar.setMax(audioService.getDuration());

                    // Track title
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // Current position in seek bar
                    int currentPos = audioService.getPosition();
                    // The service reports -1 when no position is known, which shows an empty bar
                    // and TIME_NOTSET.
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        setTimeCurrent(TimeFormatter.format(currentPos));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent(TIME_NOTSET);
                    }

                    // Total time
                    int time = audioService.getDuration();
                    // -1 marks an unknown duration, shown as TIME_NOTSET.
                    if (time != -1) {
                        setTimeTotal(TimeFormatter.format(time));
                    } else {
                        setTimeTotal(TIME_NOTSET);
                    }

                    // Keep updating the seek bar while playing
                    if (audioService.isPlaying()) {
                        // progressRunnable is scheduled one second later only while playing, so a
                        // paused or stopped track gets no further ticks from here.
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is attached on each call while the service plays our list.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Ask the playlist manager to save the playlist.
     */
    final void savePlaylist() {
        // The playlist goes through the manager's static current playlist before the intent is
        // sent, since the intent carries only the filename.
        Intent savePlaylist = new Intent("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.action.SAVE",
                null, this, Audio146419_PlaylistManager.class);
        savePlaylist.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146419_playlist.json");
        Audio146419_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylist);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Ads are told first, then the default back handling runs.
        AdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Respond to play, pause, stop, skip, shuffle and repeat button clicks.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands our playlist to the service, then asks it to play the playlist's
                // current index, or 0 with no playlist. Nothing happens before the service is
                // bound.
                if (audioService != null) {
                    // Set the playlist in the service
                    audioService.setPlaylist(this.playlist);
                    audioService.refresh();

                    Intent startService = new Intent(
                            audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    startService.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    startService.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
                    startService(startService);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop send the service's own action to it and need a bound service.
                    Intent i = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.prev) {
                // When the service plays our list, prev and next go to the service. Otherwise only
                // the local cursor moves and the list redraws to show it.
                if (isPlayingOurPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(i);
                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingOurPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(i);
                } else if (playlist != null) {
                    playlist.advance(AdvanceMode.MANUAL);

                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two orders based on the stored mode, with a toast naming the
                // new one.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Each click steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // for each.
                switch (repeatMode) {
                case OFF:
                    // Repeat song
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    // Repeat all
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    // Off
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean status;

        // Item ids are list positions set in onCreateContextMenu, and group ids pick the action.
        // listOffset turns a position into a playlist index, so position 3 with offset 0 is index
        // 3. An id of -1 and unknown groups go to the superclass.
        int id = item.getItemId();
        if (id != -1) {
            int index = id + listOffset;
            switch (item.getGroupId()) {
            case 1: // Ringtone
                if (ringtoneEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2: // Notification sound
                if (notificationEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3: // Alarm sound
                if (alarmEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4: // Share
                if (shareEnabled) {
                    Intent shareContextIntent;
                    // Shares the pressed item's text rather than the playing track, with the app
                    // name as the fallback text.
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(index);
                        if (audio != null) {
                            String listeningToText = buildListeningToText(audio);
                            if (listeningToText.length() == 0) {
                                listeningToText = getString(R.string.listening_to,
                                        ActivityUtils.getAppName(this, playIndex));
                            }

                            shareContextIntent = new Intent(Intent.ACTION_SEND);
                            shareContextIntent.setType("text/plain");
                            shareContextIntent.putExtra(Intent.EXTRA_TEXT, listeningToText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            shareContextIntent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        shareContextIntent = null;
                    }

                    if (shareContextIntent != null) {
                        startActivity(shareContextIntent);
                    }
                }
                break;

            case 6: // Track information
                if (playlist != null) {
                    AudioItem audio = playlist.getItem(index);
                    if (audio != null) {
                        audio.getTrackType().isLiveStream();
                        // The item is parked in pendingItem. Showing the progress dialog then
                        // starts retrieval in onPrepareDialog.
                        pendingItem = audio;
                        showDialog(INFO_GETTING_TRACK_INFO_DLG);
                    }
                }
                break;

            case 11: // Download and play
                if (playlist != null) {
                    AudioItem audio = playlist.getItem(index);
                    // Downloadable, non-live items go to the bound cache service with autoplay on.
                    // Without a bound service, a DOWNLOAD intent with the URI and autoplay flag
                    // starts it.
                    if (audio != null && audio.isDownloadable() && !audio.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audio.getUri(), false, true);
                        } else {
                            Intent cacheIntent = new Intent(
                                    "com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audio.getUri());
                            cacheIntent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
                            startService(cacheIntent);
                        }
                    }
                }
                break;

            case 12: // Download only
                if (playlist != null) {
                    AudioItem audio = playlist.getItem(index);
                    // Same as group 11 but with autoplay off.
                    if (audio != null && audio.isDownloadable() && !audio.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audio.getUri(), false, false);
                        } else {
                            Intent cacheIntent = new Intent(
                                    "com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audio.getUri());
                            cacheIntent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;

            case 13: // Cancel download
                // Cancelling needs a bound cache service; without one the choice is ignored.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audio = playlist.getItem(index);
                    if (audio != null) {
                        audioCacheService.cancelDownload(audio.getUri());
                    }
                }
                break;

            case 14:
                // Groups 14 and 15 both play the pressed item.
                playTrack(index);
                break;

            case 15:
                playTrack(index);
                break;

            case 16: // Pause
                // Pause and stop act only when the service plays our playlist and the pressed item
                // is its current track.
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
                break;

            case 17: // Stop
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                break;

            case 18: // Refresh
                if (audioService != null && playlist != null) {
                    boolean doneOurThing;
                    // For the current track of our playlist, playback seeks to 0. In either case
                    // the cache service's stored progress for the item is reset to 0 when it is
                    // bound. The list redraws only if something was reset.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        doneOurThing = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        doneOurThing = true;
                    } else {
                        doneOurThing = false;
                    }
                    if (doneOurThing) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19: // Delete cached file
                if (playlist != null) {
                    AudioItem audio = playlist.getItem(index);
                    if (audio != null) {
                        // Deletes through the bound cache service, or through a DELETE intent when
                        // it is not bound.
                        if (audioCacheService != null) {
                            audioCacheService.deleteFile(audio.getUri());
                        } else {
                            Intent cacheIntent = new Intent(
                                    "com.CyleRia.SaberRubai.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audio.getUri());
                            startService(cacheIntent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
            }
            // Every handled group reports the event consumed, even when its guard skipped the
            // action.
            status = true;
        } else {
            status = super.onContextItemSelected(item);
        }

        return status;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Load the music buttons
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root's id as the layout defines it.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // A color the parser rejects leaves the title's default color.
                        title.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default color
                    }
                }
            }
        }

        // The transport buttons and both indicator boxes all route to onClick; any that the layout
        // lacks are skipped.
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleIndicatorButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorButton != null) {
            shuffleIndicatorButton.setOnClickListener(this);
        }
        View repeatIndicatorButton = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorButton != null) {
            repeatIndicatorButton.setOnClickListener(this);
        }

        // Resolved once, then used to theme the action bar here and in onStart and to name the app
        // in share text.
        if (playIndex == -1) {
            playIndex = ActivityUtils.getThemeId((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.setupActionBar(actionBar, false,
                    factory.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, actionBar, playIndex);
        }

        ListView listView = getListView();
        // The long-press menu itself is built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.audio146419_background_image);
        }

        // Restore the track information state
        boolean showTrackInfo;
        // Restores the dialog, title and refresh state that onSaveInstanceState stored.
        // showTrackInfo is true when a retrieval was pending or the info dialog was open.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            showTrackInfo = pendingItem != null || showingTrackInfo;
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
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showTrackInfo = false;
        }
        // Only a fresh creation, not a recreation, lets updateListAdapter start playback.
        initialLoad = savedInstanceState == null;

        // If the manager is not already loading, expandable playlists are requested from it and
        // all others are built at once from the track resource arrays.
        if (!Audio146419_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio146419_track_types,
                    R.array.Audio146419_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Reuse a playlist up to a day old unless track info is shown
                loadPlaylist(!showingTrackInfo && !showTrackInfo ? 86400000L : 0L);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setId("Audio146419/playlist_610270_499528_146419")
                        .setTrackResources(this, R.array.Audio146419_track_files,
                                R.array.Audio146419_track_titles,
                                R.array.Audio146419_track_descriptions,
                                R.array.Audio146419_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // While the manager is busy no new request is made. A fresh start still works out
            // expandability, and an expansion already running gets its spinner.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio146419_track_types,
                        R.array.Audio146419_track_files);
            }
            if (Audio146419_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

        AdManager.onActivityCreated(this);

        // The rotation at creation is kept in displayRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Entries are added only for a valid playlist index. Each uses the list position as item
        // id and a group number that onContextItemSelected dispatches on. The track info entry
        // needs an item, and the ringtone entry also needs a phone.
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audio = playlist.getItem(index);
            if (audio != null) {
                menu.setHeaderTitle(audio.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && canSetRingtone()) {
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
    protected Dialog onCreateDialog(int msgId) {
        Dialog dialog;

        // TRACK_INFO_DLG inflates a fresh view and keeps it in trackInfoView for onPrepareDialog
        // to fill and onSaveInstanceState to read. The progress dialog's cancel listener and the
        // info dialog's buttons are helpers that take this activity.
        switch (msgId) {
        case INFO_DLG:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
        case TRACK_INFO_DLG:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ResetOnClickListenerB(this))
                    .setOnCancelListener(new CancelResetListenerB(this))
                    .create();
            break;
        case INFO_GETTING_TRACK_INFO_DLG:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(
                    getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskListenerB(this));
            break;
        default:
            dialog = super.onCreateDialog(msgId);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.a("share_history.xml");
                    shareProvider.a(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only when needRefreshAction is set. Finding it here also runs
        // any spinner request that showRefreshProgress queued before the menu existed.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Any running info task is cancelled with interruption, and the pending item and service
        // references are cleared.
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        // Ensure no track information is being retrieved
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;

        // Both drawables are dropped before the reference, so the image is no longer held by the
        // view.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes are ignored, and the default click handling still runs either way.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = false;

        // The shuffle items leave status false, so they are also offered to
        // ActivityUtils.handleOptionsItem and the superclass. The repeat items are consumed only
        // when a playlist exists.
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            status = true;
            break;
        case R.id.refresh:
            // The scroll position is saved first so the rebuilt list reopens at the same row
            // through updateListAdapter.
            savePosition();
            expandPlaylist();
            status = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            status = true;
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
                status = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                status = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                status = true;
            }
            break;
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            status = true;
            break;
        default:
            break;
        }

        return status || ActivityUtils.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();

        // Save list position
        savePosition();

        // Clears the flag set in onRetainNonConfigurationInstance.
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int msgId, Dialog dialog) {
        super.onPrepareDialog(msgId, dialog);
        // The title falls back to a no-title string. Artist, album, year, shoutcast and
        // description each show their heading, line and text only when their value is non-empty,
        // and hide all three otherwise.
        if (msgId == TRACK_INFO_DLG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)
                        trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(
                                getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)
                        trackInfoView.findViewById(R.id.artist_text);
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
                TextView albumText = (TextView)
                        trackInfoView.findViewById(R.id.album_text);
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
                TextView yearText = (TextView)
                        trackInfoView.findViewById(R.id.year_text);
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
                TextView shoutcastText = (TextView)
                        trackInfoView.findViewById(R.id.shoutcast_text);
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
                TextView descriptionText = (TextView)
                        trackInfoView.findViewById(R.id.description_text);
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

                        // Restore the scroll position once laid out
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The description scroll is applied through a posted runnable so it
                            // runs after layout.
                            scrollView.post(new ScrollToBottomRunnableB(this, scrollView));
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
        } else if (msgId == INFO_GETTING_TRACK_INFO_DLG) {
            // Retrieval starts here rather than in onCreateDialog, so it runs each time the dialog
            // is shown, including after recreation with a restored pendingItem.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // Get the stream metadata unless it was retrieved already
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;
                        PlaybackListenerB callback = new PlaybackListenerB(this, item);
                        MetadataFetchTask metadataTask = new MetadataFetchTask(callback);
                        infoTask = metadataTask;
                        metadataTask.execute(item.getUri());
                    } else {
                        loadTrackInfo(item, ShoutcastMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    InfoCallbackB callback = new InfoCallbackB(this, item);
                    if (item.isAsset()) {
                        AssetFetchTask assetsTask = new AssetFetchTask(callback);
                        infoTask = assetsTask;
                        try {
                            String file = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The asset path is the playlist folder and file joined by a slash, so
                            // folder music and file a.mp3 give music/a.mp3. With no folder or an
                            // empty one, the file name is used alone.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + file : file;
                            assetsTask.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            // A missing asset clears the pending retrieval and posts
                            // ShowTrackRunnableC for the item.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackRunnableC(this, item));
                            }
                        }
                    } else {
                        // Items that are neither live streams nor assets are fetched by URI
                        // through HtmlTask.
                        HtmlTask htmlTask = new HtmlTask(callback);
                        infoTask = htmlTask;
                        htmlTask.execute(item.getUri());
                    }
                }
            } else if (handler != null) {
                // With no pending item, an error runnable is posted instead.
                handler.post(new TrackInfoErrorRunnableB(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu opens, it checks the submenu items that match the stored modes, so
        // the checks follow preference changes.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem item = shuffleMenu.findItem(
                        (getShuffleMode() == PlayOrder.SEQUENTIAL) ?
                                R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode repeat = getRepeatMode();
                int resId;
                switch (repeat) {
                case OFF:
                    resId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    resId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    resId = R.id.repeat_mode_all;
                    break;
                default:
                    resId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem item = repeatMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed. An EXPANDED status triggers a new expansion,
        // SAVED reloads with a one-day maximum age, and other statuses do nothing.
        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus playlistStatus =
                    Audio146419_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                // Reuse a playlist up to a day old
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is applied in onResume and then cleared, so it is used once.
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
        // Marks a configuration change; onPause resets it.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Kept in the field as well as the bundle.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // pendingItem is saved only while a retrieval is pending, which lets onCreate reopen the
        // info dialog and restart retrieval.
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The info dialog's scroll offset is read only while it is showing. Otherwise the key is
        // absent and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Bind to the <code>AudioService</code> and register the broadcast
     * receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);

        ActivityUtils.applyActionBarTheme(getSupportActionBar(), playIndex);

        playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested stops a second bind while one is pending. onStop clears both flags after
        // unbinding.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent i = new Intent("com.CyleRia.SaberRubai.audio.action.START",
                    null, this, AudioService.class);
            i.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
            bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Subscribe to messages from the player service
        if (audioReceiver == null) {
            // Each receiver is registered only while its field is null, and onStop unregisters it
            // and sets the field back to null. Registrations therefore pair one to one across
            // start and stop.
            IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio146419$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        // Subscribe to messages from the ringtone service
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio146419$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Subscribe to messages from the playlist manager
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.SaberRubai.Audio146419.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio146419$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the seek bar up to date straight away with the current service state.
        updateSeekBar();
    }

    /**
     * Save the playlist, unbind and unregister the receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Expandable playlists are saved unless the manager is already saving.
        if (playlistExpandable && !Audio146419_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        // Unbinding resets both binding flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped so updateSeekBar and setTrackTitle look them up afresh after
        // the next start.
        trackTitleView = null;
        seekBar = null;

        // Any refresh spinner is hidden and its queued request cancelled.
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        // Intentionally does nothing
    }
}
