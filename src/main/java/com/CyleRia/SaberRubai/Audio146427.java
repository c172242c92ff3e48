/*
 * Shows a resource-defined audio playlist as a list screen with play, pause, previous, next,
 * shuffle and repeat controls, and drives playback through a bound AudioService. On create it
 * either builds the playlist directly from string-array resources or asks the playlist manager
 * service to load a saved copy or expand one. The three receivers registered in onStart feed
 * results back into the playlist, seek bar and title. Shuffle and repeat choices persist in a
 * shared-preferences file and are re-applied to each new playlist. The binding and receivers live
 * from onStart to onStop.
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
 * Implements OnClickListener so the transport buttons and mode indicators wired up in onCreate all
 * route into onClick.
 */
public class Audio146427 extends SherlockListActivity implements View.OnClickListener {

    /**
     * The bound playback service. This class never assigns it a live instance itself, onDestroy
     * sets it to null, and callers test it for null before use.
     */
    AudioService audioService;

    /**
     * audioConnection is the connection passed to every bindService and unbindService call in this
     * class.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection5(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection16(this);

    /**
     * Each receiver is created and registered in onStart only while its field is null, and onStop
     * unregisters it and nulls the field again.
     */
    private Audio146427$AudioServiceReceiver audioServiceReceiver;
    private Audio146427$SetRingtoneReceiver setRingtoneReceiver;
    private Audio146427$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Created on the thread that builds the activity; it is used to post track-info results and
     * errors back for dialog handling.
     */
    private final Handler handler = new Handler();

    TextView timeCurrentView;
    boolean blinkOn;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    SeekBar seekBar;
    /**
     * Held only while the refresh action is in the options menu. showProgressIndicator and
     * hideProgressIndicator swap its action view, and while it is null a spinner request is
     * deferred through progressPending.
     */
    private MenuItem refreshMenuItem;

    Playlist playlist;
    /**
     * True when the track resources describe a playlist that must go through the playlist manager.
     * Such playlists are loaded in onCreate, saved in onStop and reloaded in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch. refreshListAdapter consumes it once to start track 0 when the
     * service is idle or paused on another list.
     */
    boolean needsInitialSync;
    private ExpandTask expandTask;
    /**
     * List scroll state written in onSaveInstanceState or onRestoreInstanceState, applied once in
     * onResume, then cleared.
     */
    private Parcelable listState;

    AudioCacheService audioCacheService;
    boolean cacheBound;

    /**
     * Stays -1 until onCreate reads the display rotation, and keeps -1 if no display is returned.
     */
    private int rotation = -1;

    /**
     * Feature switches for the context menu and the share action. All start true and nothing in
     * this class changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    private boolean needRefreshAction;

    private static boolean defaultEnabled = true;

    static boolean getSavedIndex() {
        return defaultEnabled;
    }

    /**
     * Remembers a spinner request made before the menu existed. onCreateOptionsMenu replays it,
     * and it is saved across recreation.
     */
    private boolean progressPending;
    boolean loadingTrack = false;

    private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

    /**
     * Set true in onRetainNonConfigurationInstance and cleared again in the next onPause.
     */
    private boolean retainingConfig;

    /**
     * -1 means not yet resolved; onCreate looks the theme up only in that case.
     */
    int themeId = -1;

    boolean bound = false;

    /**
     * Stops onStart from issuing a second bindService while one has already been requested; onStop
     * resets it once the binding is released.
     */
    private boolean bindRequested = false;

    /**
     * Mirrors the title text so receivers can compare it with the no-track string, and so it can
     * be saved and restored across recreation.
     */
    String statusText;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A single Toast is reused, so quick mode changes replace the message on screen instead of
     * queueing new toasts.
     */
    private Toast toast = null;

    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * True while the track info dialog is meant to be showing; onPrepareDialog fills that dialog
     * only when it is set.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched. It is saved under GettingTrackInfo so that onCreate
     * can tell a fetch was in progress at save time.
     */
    AudioItem pendingItem;
    MetadataTask metadataTask;
    /**
     * Declared volatile so other threads see the latest value. isNewTrackUrl compares a stream URL
     * with it to skip repeated metadata fetches.
     */
    volatile String lastTrackHtml;
    AudioCache infoTask;
    /**
     * Ids for showDialog. onCreateDialog builds each dialog, and onPrepareDialog refreshes
     * TRACK_INFO_DIALOG and starts the fetch for GET_TRACK_INFO_DIALOG each time it is shown.
     */
    private static final int ABOUT_DIALOG = 0
            , TRACK_INFO_DIALOG = 2
            , GET_TRACK_INFO_DIALOG = 3
            ;

    /**
     * File name handed to the playlist manager for load, save and expand commands alike.
     */
    private static final String PLAYLIST_FILE = "Audio146427_playlist.json";
    /**
     * Preferences file holding REPEAT_MODE and PLAYLIST_MODE. It is separate from the activity's
     * own preferences, which hold the list position and playback state.
     */
    private static final String PREFS_PLAYER_STATE = "com.CyleRia.SaberRubai.AudioActivity";
    /**
     * Added to list positions to get playlist indexes. It is never assigned here, so it stays 0
     * and rows map straight onto indexes.
     */
    private int listOffset;
    boolean serviceReady;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. It is passed as the maximum age for a normal playlist
     * load.
     */
    static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

    /**
     * Posted with a 1000 ms delay by updateSeekBar, but only while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdateTask3(this);

    /**
     * Started by startBlinking and stopped by stopBlinking; stopBlinking also makes the
     * elapsed-time view visible again.
     */
    ProgressUpdater progressTimer = new ProgressUpdater(new BlinkTask(this));

    /**
     * Builds the "listening to" text for a track: its title with artist, album and year, if available, or its URL.
     */
    private String buildNowPlayingText(AudioItem track) {
        // Build status message, which is blank for no track
        String nowPlaying = "";
        // A null track still yields the listening_to string with an empty argument, so this method
        // never returns null.
        if (track != null) {
            String title = track.getTitle();
            if (title != null && title.length() > 0) {
                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Worked cases: title Song, artist A, year 1999 gives Song (A, 1999). Album Alb
                // alone gives Song (Alb). Year alone gives Song (1999). With none of the three,
                // the result is plain Song.
                if (hasArtist || hasAlbum || hasYear) { // Show track title, artist and album, if available
                    nowPlaying = title + " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                } else { // Show title only
                    nowPlaying = title;
                }
                // The item's URI is appended after a space when the item says its URI should be
                // shared.
                if (track.shouldShareUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += track.getUri();
                }
            } else {
                // An item without a title falls back to its URI, or to empty text when the URI is
                // null or blank too.
                String url = track.getUri();
                if (url != null && url.length() > 0) { // Show only URL
                    nowPlaying = track.getUri();
                } else { // If all else fails, show nothing
                    nowPlaying = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    } // end buildNowPlayingText(AudioItem)

    /**
     * Sets given item as a ringtone, notification sound or alarm sound, based on value of {@code type}.
     * @param type ringtone, notification sound, or alarm sound
     */
    private void setAsRingtoneOrSound(int position, int type) {

        // Check for external storage
        String state = Environment.getExternalStorageState();
        // Any storage state other than mounted, read-only included, aborts with a toast naming the
        // sound type.
        if ("mounted".equals(state)) {

            AudioItem item = null;
            if (playlist != null) {
                // An out-of-range position leaves item null, which ends in the
                // could-not-get-selected-item toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams are refused for every sound type, before any device check.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // On a device without telephony only the ringtone type is refused.
                        // Notification and alarm sounds still go to SetRingtoneService with the
                        // item, the playlist folder and the type.
                        if (!hasPhoneService()) { // Without a phone service, this is a wi-fi only device
                            if (type == RingtoneManager.TYPE_RINGTONE) {
                                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                            } else {
                                Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                                setRingtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", item);
                                setRingtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                                setRingtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);
                                startService(setRingtoneIntent);
                            }
                        } else {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    } // end setAsRingtoneOrSound(int, int)

    /**
     * Starts the playlist manager on the saved file. The receiver then handles PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED. A maxAge of 0 is passed from onCreate when track info is showing or
     * pending.
     */
    private void loadPlaylistWithMaxAge(long maxAge) {
        Intent startIntent = new Intent("com.CyleRia.SaberRubai.Audio146427.PlaylistManager.action.LOAD", null, Audio146427.this, Audio146427_PlaylistManager.class);
        startIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        startIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(startIntent);
    } // end loadPlaylistWithMaxAge(long)

    /**
     * Binds the current playlist to the list and restores the saved scroll position. On a fresh
     * launch only, it also starts playback when the service is idle. Nothing happens for a null
     * list view.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            // The adapter is created once and afterwards only given the new playlist, so reloads
            // keep the same adapter instance.
            if (getListAdapter() == null) { // First time through, create new list adapter
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146427));
            } else { // Refresh existing list adapter
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the position written by savePlaybackState through getListView, not the
            // argument. The defaults of 0 and 0 put the first row at the top.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Sync up if necessary
            if (needsInitialSync && playlist != null && audioService != null) {
                boolean inSync = playlist.matches(audioService.getPlaylist());
                // Plays track 0 when the service is idle, or paused on a different playlist. A
                // service that is playing, or paused on this list, is left alone. The flag is
                // cleared once this check has run, so it fires at most once.
                if (audioService.isIdle() || (audioService.isPaused() && !inSync)) {
                    playTrack(0);
                }
                needsInitialSync = false;
            }
        }
    } // end refreshListAdapter(ListView)

    /**
     * Updates the UI elements that indicate whether a playlist is played sequentially or shuffled.
     */
    private void updateShuffleIndicator(PlayOrder order) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            // Any order other than SHUFFLE shows the shuffle-off icon.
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
     * Sets whether a playlist is shuffled (PlayOrder.SHUFFLE) or played sequentially (PlayOrder.SEQUENTIAL).
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        if (playlist != null) {
            // The activity's playlist is reshuffled on every switch to SHUFFLE, even when it was
            // already shuffled.
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // Also set shuffle mode in audioService, if it exists
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service's playlist is shuffled only when isSame says it differs from the
                // activity's list, which was shuffled just above. A null activity playlist counts
                // as different.
                boolean differentPlaylist = (playlist != null) ? !servicePlaylist.isSame(playlist) : true;
                if (differentPlaylist) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // Stored by enum name so getPlaylistMode can read it back with valueOf. commit writes
        // synchronously before the toast.
        SharedPreferences playerState = getSharedPreferences(PREFS_PLAYER_STATE, MODE_PRIVATE);
        if (playerState != null) {
            SharedPreferences.Editor editor = playerState.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    } // end setPlaylistMode(PlayOrder, String)

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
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
    } // end updateRepeatIndicator(RepeatMode)

    private void setRepeatMode(RepeatMode mode, String message) {
        // Unlike the play order, the repeat mode is given to the service itself rather than to the
        // service's playlist.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences playerState = getSharedPreferences(PREFS_PLAYER_STATE, MODE_PRIVATE);
        if (playerState != null) {
            SharedPreferences.Editor editor = playerState.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    } // end setRepeatMode(RepeatMode, String)

    void updatePlayPauseButtons(boolean paused) {
        // Pause is shown and play hidden only when the argument is true and the service holds this
        // playlist; otherwise play is shown. Receivers pass true for Playing and Preparing. Both
        // buttons are looked up lazily and cached.
        boolean playingOrPaused = paused && isServicePlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingOrPaused) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingOrPaused) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    } // end updatePlayPauseButtons(boolean)

    /**
     * Fills the track info fields from a track and, for live streams, its Shoutcast metadata.
     */
    void setTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
        // The check against ShoutcastMetadata.empty() compares references, so only the object
        // returned by empty() is treated as no metadata.
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // With a song title, the dialog title becomes the item title, two line separators,
                // then the song, so Radio and Tune give Radio, a blank line, Tune.
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online or offline (any nonzero status counts as online), current
            // and unique listeners, peak listeners, max listeners, and bitrate.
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
        // Artist, album and year are always blanked here; onPrepareDialog hides each section whose
        // text is empty.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    } // end setTrackInfo(AudioItem, ShoutcastMetadata)

    void postShowTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
        // The fetch state is cleared first so a later onSaveInstanceState does not save a finished
        // request. The result then reaches the UI through the handler.
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new PlayTrackTask(this, item, metadata));
        }
    } // end postShowTrackInfo(AudioItem, ShoutcastMetadata)

    boolean isCached(String url) {
        // True only when the cache service is present, the URL is non-empty and the cache
        // service's local path for it exists on disk.
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getLocalPath(url)).exists();
    }

    boolean isNewTrackUrl(String url) {
        // A null URL never counts as new, so it skips the metadata fetch.
        return (url != null && !url.equals(lastTrackHtml));
    }

    void playTrack(int position) {
        if (playlist != null) {
            // The index is set on the playlist before the service is pointed at it, so the service
            // sees the chosen track.
            playlist.setCurrentIndex(position);
        }
        // The item is read through the adapter, so the list must already be bound by
        // refreshListAdapter before tracks can play.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {

                // Point service at this playlist (if different)
                audioService.setPlaylist(playlist);

                // Reset player, if playing
                audioService.refresh();

                // Tell AudioService not to autoplay
                audioService.setAutoPlay(false);

                // Start playback
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // The service receives the chosen index in TRACK_INDEX with the start command.
                playIntent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", position);
                startService(playIntent);

                // Force refresh of the track title view
                trackTitleView = null;
                // Perform initial synchronization with playback service
                if (!bound) { // bind to Service
                    // When not yet bound, binds with the same play intent and marks the request so
                    // onStart does not bind again. Once bound, only the seek bar is refreshed.
                    bindRequested = true;
                    bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    } // end playTrack(int)

    /**
     * Brings the service's playlist in line with {@code newPlaylist} and points the service at it.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When isSame says the service already holds this activity's playlist, no index is
                // remapped. When the service holds an unrelated list, the method returns without
                // repointing the service.
                if (!servicePlaylist.isSame(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's own index is used only when it points at the item the service
                    // reports as current. Otherwise that item is looked up in newPlaylist, first
                    // as an item and then by URI, with -1 meaning not found.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        // Find the index of the track specified in the service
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
                    // An index of -1 or out of range leaves newPlaylist's current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state into the new list. This is skipped when the
                // service has no playlist yet.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // The service is repointed and refreshed whenever it exists and newPlaylist is not
            // null, including when it had no playlist before.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    } // end syncServicePlaylist(Playlist)

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The toast is created once with empty text and later only given new text, so repeated
            // calls replace the message.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    } // end showToast(String)

    private String getRingtoneTypeName(int type) {
        String typeName;
        // Maps the three RingtoneManager types to labels and throws IllegalArgumentException for
        // any other value; every caller here passes one of those three.
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    } // end getRingtoneTypeName(int)

    private void setTimeTotal(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    } // end setTimeTotal(String)

    final void setTimeCurrent(String text) {
        // The view is looked up lazily and cached. stopBlinking only acts once this field is set.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    } // end setTimeCurrent(String)

    final void expandPlaylist() {
        // Expand playlist, if necessary
        Intent startIntent = new Intent("com.CyleRia.SaberRubai.Audio146427.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio146427_PlaylistManager.class);
        // Starts from a playlist built without tracks, carrying the persisted order and repeat
        // mode. It is published through setCurrentPlaylist before the start command, so the
        // manager and the receiver share it.
        Playlist newPlaylist = new PlaylistBuilder(this)
         .setId("Audio146427/playlist_610270_499528_146427")
         .setSource(PlaylistSource.AUTOMATIC)
         .setPlayOrder(getPlaylistMode())
         .setRepeatMode(getRepeatMode())
         .setOwner(getClass().getName())
         .build();
        if (newPlaylist != null) {
            Audio146427_PlaylistManager.setCurrentPlaylist(newPlaylist);
            // The four resource array ids tell the manager where the track files, titles,
            // descriptions and types live.
            startIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146427_track_files);
            startIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146427_track_titles);
            startIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146427_track_descriptions);
            startIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146427_track_types);
            startIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
            startIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(startIntent);
            // The spinner stays up until the receiver gets PLAYLIST_EXPANDED or an ERROR broadcast
            // with status ERROR_EXPANDING.
            showProgressIndicator();
        } else {
            // If the builder returns null, the current playlist is rebound to the list instead.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    } // end expandPlaylist()

    final void setTrackTitle(String text) {
        // statusText is updated even when the view cannot be found, so later comparisons and saved
        // state still see the text.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Gets the current repeat mode.
     * @return current repeat mode - RepeatMode.OFF, RepeatMode.ONE_TRACK, or RepeatMode.ALL_TRACKS
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences playerState = getSharedPreferences(PREFS_PLAYER_STATE, MODE_PRIVATE);
        if (playerState != null) {
            // Enum valueOf never returns null; it throws for a stored name outside RepeatMode. The
            // fallbacks below therefore run only when getSharedPreferences returns null, and an
            // unset key gives OFF.
            mode = RepeatMode.valueOf(playerState.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
    } // end getRepeatMode()

    /**
     * Gets the current play order.
     * @return PlayOrder.SEQUENTIAL or PlayOrder.SHUFFLE
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences playerState = getSharedPreferences(PREFS_PLAYER_STATE, MODE_PRIVATE);
        if (playerState != null) {
            // As with the repeat mode, valueOf never yields null, so the fallbacks run only
            // without a preferences object. An unset key gives SEQUENTIAL.
            mode = PlayOrder.valueOf(playerState.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
    } // end getPlaylistMode()

   private void savePlaybackState() {
       // Stores the first visible row and its pixel offset. For example, row 12 scrolled 30 px up
       // gives listIndex 12 and listTop -30, which refreshListAdapter passes to
       // setSelectionFromTop.
       int index = getListView().getFirstVisiblePosition();
       View v = getListView().getChildAt(0);
       int top = (v == null) ? 0 : v.getTop();
       SharedPreferences settings = getPreferences(MODE_PRIVATE);
       if (settings != null) {
           SharedPreferences.Editor editor = settings.edit();
           if (editor != null) {
               editor.putInt("listIndex", index);
               editor.putInt("listTop", top);
               // Playback state and current index are written only when a playlist exists; commit
               // writes them synchronously.
               if (playlist != null) {
                   editor.putString("playerState", playlist.getPlaybackState().name());
                   editor.putInt("currentTrack", playlist.getCurrentIndex());
               }
               editor.commit();
           }
       }
   }

    final boolean isServicePlayingPlaylist() {
        // True whenever the service's playlist matches this one, whatever the playback state,
        // stopped and paused included.
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    void stopBlinking() {
        // Does nothing until the elapsed-time view has been looked up, because it also restores
        // that view's visibility.
        if (progressTimer != null && timeCurrentView != null) {
            progressTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasPhoneService() {
        TelephonyManager telephonyService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager counts as having phone service; only PHONE_TYPE_NONE marks the
        // device as wi-fi only.
        return (telephonyService == null || telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private Intent createShareIntent() {
        String status = "";
        // The service's now-playing text is used when it has a track and the text is not the
        // no-track placeholder. The item's URI is appended when the item allows it.
        if (audioService != null && audioService.hasTrack()) {
            String track = audioService.getNowPlayingText();
            if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
                status = getString(R.string.listening_to, track);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (status.length() > 0) {
                    status += " ";
                }
                status += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            status = buildNowPlayingText(playlist.getCurrentItem());
        }
        // As a last resort the app name is shared, so the text is never empty.
        if (status.length() == 0) {
            status = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, status);
        return shareIntent;
    } // end createShareIntent()

    private void showProgressIndicator() {
        // Without the menu item, the request is remembered and onCreateOptionsMenu replays it.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    final void hideProgressIndicator() {
        // Also drops any deferred request, so the spinner cannot appear later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    final void updateSeekBar() {
        // Always looks the bar up again, because onStop nulls the cached reference.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean isPlayingTrack = (audioService != null && isServicePlayingPlaylist());
            if (isPlayingTrack) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The max is the track duration, so position values map straight onto
                    // progress. A position or duration of -1 shows 0:00 instead.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setTimeCurrent(TimeFormatter.format(currentPosition));
                    } else { // Reset to track beginning
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Schedules the first progress tick 1000 ms later, and only while the
                        // service is actually playing.
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else { // No track to play - reset progress bar
                    seekBar.setProgress(0);
                }
                // A new seek listener replaces the old one on every call.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener5(this));
                // Passes isPlaying, so a paused track shows the play button.
                updatePlayPauseButtons(audioService.isPlaying());
            } else { // Not playing - disable progress bar
                // With no service, or a service on another list, the bar is disabled and its
                // progress is left as it was.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Saves playlist in a JSON file.
     */
    final void savePlaylist() {
        Intent startIntent = new Intent("com.CyleRia.SaberRubai.Audio146427.PlaylistManager.action.SAVE", null, this, Audio146427_PlaylistManager.class);
        startIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        // The playlist is published through the manager's static before the SAVE command, since
        // the intent carries only the file name.
        Audio146427_PlaylistManager.setCurrentPlaylist(playlist);
        startService(startIntent);
    }

    void startBlinking() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    void updateIndicators() {
        // Reads the persisted settings rather than the playlist, so the icons always show the
        // stored choice.
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    } // end onActivityResult(int, int, Intent)

    @Override
    public void onBackPressed() {
        // The ad manager is told before the default back handling finishes the activity.
        AdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Called when a view is clicked.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play starts at the playlist's current index (0 with no playlist) and sends
                // player type 0. Nothing happens before the service is available.
                if (audioService != null) {
                    // Point service at this playlist (if different)
                    audioService.setPlaylist(playlist);
                    // Reset player, if playing
                    audioService.refresh();
                    // Play
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, Audio146427.this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Audio146427.this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Audio146427.this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // With the service on this playlist, previous and next go to the service.
                // Otherwise only the local cursor moves, and the list is redrawn to show it.
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, Audio146427.this, audioService.getClass()));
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
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, Audio146427.this, audioService.getClass()));
                } else if (playlist != null) {
                    // Steps with AdvanceMode.MANUAL, the mode used for a user-initiated move.
                    playlist.advance(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder order = getPlaylistMode();
                // Tapping the shuffle box toggles between the two orders and shows a toast.
                if (order == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Tapping the repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
                // with a toast for each step.
                switch (mode) {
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
    } // end onClick(View)

    /**
    * @return true if event is handled, false if further processing is required
    */
    @Override
   public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result = true;
        // Items carry the row position as their item id and the action as their group id. The
        // position is shifted by listOffset to get a playlist index.
        int pos = menuItem.getItemId();
        if (pos != AdapterView.INVALID_POSITION) {
            pos += listOffset;
            switch (menuItem.getGroupId()) {
                case 1: // Set as ringtone
                    // Each enable flag is checked again here, as when the menu was built.
                    if (ringtoneEnabled) {
                        setAsRingtoneOrSound(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // Set as notification sound
                    if (notificationEnabled) {
                        setAsRingtoneOrSound(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // Set as alarm sound
                    if (alarmEnabled) {
                        setAsRingtoneOrSound(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // Share
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            // Shares text built from the chosen row's item, not from what the
                            // service is playing.
                            AudioItem item = playlist.getItem(pos);
                            if (item != null) {
                                String text = buildNowPlayingText(item);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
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
                case 6: // Track info
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null) {
                            item.getTrackType().isLiveStream();
                            // Only stores the item and opens the progress dialog; onPrepareDialog
                            // starts the actual fetch.
                            pendingItem = item;
                            showDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                case 11: // Download and play
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        // Live streams and non-downloadable items are ignored. With the cache
                        // service, the download starts directly; otherwise a DOWNLOAD start
                        // command carries the URI and autoplay true.
                        if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, true);
                            } else {
                                Intent startIntent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", item.getUri());
                                startIntent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
                                startService(startIntent);
                            }
                        }
                    }
                    break;
                case 12: // Download in background
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        // Same as the previous case, but autoplay is false so the file is only
                        // downloaded.
                        if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                            } else {
                                Intent startIntent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", item.getUri());
                                startIntent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
                                startService(startIntent);
                            }
                        }
                    }
                    break;
                case 13: // Cancel download
                    // Cancelling needs the cache service; there is no start-command path for it.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                case 14: // Play
                    // Groups 14 and 15 both play the chosen row.
                    playTrack(pos);
                    break;
                case 15:
                    playTrack(pos);
                    break;
                case 16: // Pause
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the service holds this playlist and the row
                        // is its current track; other rows are ignored.
                        boolean pausePlaylisted = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
                        if (pausePlaylisted) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17: // Stop
                    if (audioService != null && playlist != null) {
                        boolean stopPlaylisted = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
                        if (stopPlaylisted) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18: // Reset
                    if (audioService != null && playlist != null) {
                        // For the current track, reset rewinds playback to 0 and clears the cached
                        // progress. For another row it only clears cached progress, which needs
                        // the cache service. The list is redrawn only when something changed.
                        boolean resetPlaylisted = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
                        boolean listChanged;
                        if (resetPlaylisted) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(pos), 0);
                            }
                            listChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(pos), 0);
                            listChanged = true;
                        } else {
                            listChanged = false;
                        }
                        if (listChanged) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // Delete from cache
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteFile(item.getUri());
                            } else {
                                Intent startIntent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", item.getUri());
                                startService(startIntent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups go to the superclass, as does an invalid position below.
                    result = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    } // end onContextItemSelected(MenuItem)

   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

       setContentView(R.layout.audio_list);

       ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
       if (musicControls != null) {
           musicControls.setLayoutResource(R.layout.music_controls);
           // NO_ID lets the inflated control bar keep the id from its own layout.
           musicControls.setInflatedId(View.NO_ID);
           View inflatedStub = musicControls.inflate();
           if (inflatedStub == null) {
               musicControls.setVisibility(View.GONE);
           } else {
               TextView trackTitle = (TextView)inflatedStub.findViewById(R.id.track_title);
               if (trackTitle != null) {
                   // A color the parser rejects leaves the default text color.
                   try {
                       trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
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

       ImageButton prev = (ImageButton)findViewById(R.id.prev);
       if (prev != null) {
           prev.setOnClickListener(this);
       }

       ImageButton next = (ImageButton)findViewById(R.id.next);
       if (next != null) {
           next.setOnClickListener(this);
       }

       View shuffle = findViewById(R.id.indicator_shuffle_box);
       if (shuffle != null) {
           shuffle.setOnClickListener(this);
       }

       View repeat = findViewById(R.id.indicator_repeat_box);
       if (repeat != null) {
           repeat.setOnClickListener(this);
       }

       if (themeId == -1) {
           // Resolved only once, since -1 marks it as unset.
           themeId = ActivityUtils.getThemeId(this);
       }

       // Set up an action bar
       ActionBar actionBar = getSupportActionBar();
       if (actionBar != null) {
           // The home-as-up decision comes from the shared policy for the list screen.
           ActivityUtils.setupActionBar(actionBar, false, homeAsUpPolicy.shouldUseHomeAsUp(this, "list"));
           ActivityUtils.applyTheme(this, actionBar, themeId);
       }

       // Set up context menus for ListActivities
       ListView listView = getListView();
       registerForContextMenu(listView);

       backgroundImage = (ImageView)findViewById(R.id.background_image);
       if (backgroundImage != null) {
           ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146427_background_image);
       }

       // True when a track info dialog was showing or a fetch was pending at save time. It makes
       // the playlist load use a max age of 0.
       boolean needsTrackInfo;
       if (savedInstanceState != null) {
           showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
           // Must use the same key that onSaveInstanceState writes.
           lastTrackHtml = savedInstanceState.getString("LastBad7Html");
           pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
           needsTrackInfo = pendingItem != null || showingTrackInfo;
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
       } else {
           needsTrackInfo = false;
       }

       // Only a fresh launch auto-syncs with the service; a recreated instance leaves whatever is
       // playing alone.
       needsInitialSync = savedInstanceState == null;
       // With no manager operation pending, an expandable playlist is loaded from the saved file,
       // and a plain one is built directly from the four resource arrays.
       if (!Audio146427_PlaylistManager.isLoadingOrExpanding(this)) { // No playlist load or expand operations are pending
           playlistExpandable = Playlist.isExpandable(this, R.array.Audio146427_track_types, R.array.Audio146427_track_files);
           if (playlistExpandable) {
               needRefreshAction = true;
               // Passes DAY_MILLIS (86,400,000 ms) normally, and 0 when a track info dialog is
               // showing or pending.
               loadPlaylistWithMaxAge(!showingTrackInfo && !needsTrackInfo ? DAY_MILLIS : 0L);
           } else {
               playlist = new PlaylistBuilder(this)
               .setId("Audio146427/playlist_610270_499528_146427")
               .setTrackResources(this, R.array.Audio146427_track_files, R.array.Audio146427_track_titles, R.array.Audio146427_track_descriptions, R.array.Audio146427_track_types)
               .setSource(PlaylistSource.AUTOMATIC)
               .setPlayOrder(getPlaylistMode())
               .setRepeatMode(getRepeatMode())
               .setOwner(getClass().getName())
               .build();
               refreshListAdapter(listView);
           }
       } else { // Playlist load or expanding operations are pending
           // With an operation already running, nothing new is started, and the receiver picks up
           // its result. Expandability is recomputed only on a fresh launch, since a recreated
           // instance restored it.
           if (savedInstanceState == null) {
               playlistExpandable = Playlist.isExpandable(this, R.array.Audio146427_track_types, R.array.Audio146427_track_files);
               needRefreshAction = playlistExpandable;
           }
           if (Audio146427_PlaylistManager.isExpanding(this)) {
               // Restores the spinner, deferred until the menu exists.
               showProgressIndicator();
           }
       }

       // Hardware volume keys adjust the music stream while this screen is in front.
       setVolumeControlStream(AudioManager.STREAM_MUSIC);

       AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

       AdManager.onActivityCreated(this);

       // Get screen rotation
       Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
       if (display != null) {
           rotation = display.getRotation();
       }
   } // end onCreate(Bundle)

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
       super.onCreateContextMenu(menu, view, info);

       AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)info;
       // Only groups 1 to 4 and 6 are added here. Items store the raw list position as their id,
       // and onContextItemSelected adds listOffset back.
       int pos = menuInfo.position + listOffset;

       if (playlist != null && playlist.isValidIndex(pos)) {
           AudioItem item = playlist.getItem(pos);
           if (item != null) {
               menu.setHeaderTitle(item.getTitle());
               menu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
           } else {
               menu.setHeaderTitle(R.string.audio_context_menu_title);
           }

           // The ringtone option is hidden on devices without telephony, while notification and
           // alarm sounds stay available.
           if (ringtoneEnabled && hasPhoneService()) { // SetRingtoneService will not work on wi-fi only device
               menu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
           }
           if (notificationEnabled) {
               menu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
           }
           if (alarmEnabled) {
               menu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
           }
           if (shareEnabled) {
               menu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
           }
       }
   } // end onCreateContextMenu(ContextMenu, View, ContextMenuInfo)

   @Override
   protected Dialog onCreateDialog(int id) {
       Dialog dialog;
       switch (id) {
       case ABOUT_DIALOG:
           dialog = AboutDialogHelper.createAboutDialog(this);
           break;
       case TRACK_INFO_DIALOG:
           {
               // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
               // its fields and scroll view.
               trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
               dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DismissClickListener2(this)).setOnCancelListener(new CancelLoadListener22(this)).create();
           }
           break;
       case GET_TRACK_INFO_DIALOG:
           {
               ProgressDialog progressDialog = new ProgressDialog(this);
               dialog = progressDialog;
               progressDialog.setMessage(getString(R.string.getting_track_info));
               progressDialog.setIndeterminate(true);
               // An indeterminate spinner shown while track info is fetched; cancelling it runs
               // CancelCacheDialogListener2.
               progressDialog.setOnCancelListener(new CancelCacheDialogListener2(this));
           }
           break;
       default:
           dialog = super.onCreateDialog(id);
           break;
       }

       return dialog;
   } // end onCreateDialog(int)

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater inflater = getSupportMenuInflater();

       inflater.inflate(R.menu.audio_list_options_menu, menu);

       // Set up sharing icon
       if (shareMenuEnabled) {
           MenuItem shareItem = menu.findItem(R.id.share);
           if (shareItem != null) {
               ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
               if (shareActionProvider != null) {
                   // The share intent is built once here, so it reflects the track playing when
                   // the menu was created.
                   shareActionProvider.a("share_history.xml");
                   Intent shareIntent = createShareIntent();
                   shareActionProvider.a(shareIntent);
               }
           }
       } else {
           menu.removeItem(R.id.share);
       }

       // Set up standard options menu
       inflater.inflate(R.menu.default_options_menu, menu);

       // Show refresh icon
       if (needRefreshAction) {
           // The refresh action exists only when needRefreshAction is set. Its item is kept for
           // the spinner, and a deferred spinner request is applied now.
           refreshMenuItem = menu.findItem(R.id.refresh);
           if (progressPending) {
               showProgressIndicator();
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
       // Cancels a running metadata fetch and drops the pending item, so a late result finds no
       // request.
       if (metadataTask != null) {
           metadataTask.cancel(true);
           metadataTask = null;
       }
       pendingItem = null;
       audioService = null;
       if (backgroundImage != null) {
           // Both the image and background drawables are cleared before the field is dropped.
           backgroundImage.setImageDrawable(null);
           backgroundImage.setBackgroundDrawable(null);
           backgroundImage = null;
       }
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
       // Tapping a row plays that track; listOffset maps rows to playlist indexes.
       int pos = position + listOffset;
       if (pos >= 0) {
           playTrack(pos);
       }

       super.onListItemClick(l, v, position, id);
   } // end onListItemClick(ListView, View, int, long)

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       boolean result = false;
       switch (item.getItemId()) {
       case R.id.stop:
           if (audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, Audio146427.this, audioService.getClass()));
           }
           result = true;
           break;
       case R.id.refresh:
           // Saves the scroll position first, then rebuilds the playlist from resources through
           // the manager.
           savePlaybackState();
           expandPlaylist();
           result = true;
           break;
       case R.id.share:
           Intent shareIntent = createShareIntent();
           startActivity(shareIntent);
           result = true;
           break;
       case R.id.shuffle_mode_on:
           // Shuffle items leave result false, so they also pass through
           // ActivityUtils.handleOptionsItem and then the superclass.
           setPlaylistMode(PlayOrder.SHUFFLE, null);
           break;
       case R.id.shuffle_mode_off:
           setPlaylistMode(PlayOrder.SEQUENTIAL, null);
           break;
       case R.id.repeat_mode_off:
           // Repeat items do nothing without a playlist and then fall through the same way.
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
               AudioService service = audioService;
           }
           // This item always ends with the no-current-track toast.
           Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
           result = true;
           break;
       default:
           break;
       }
       if (result || ActivityUtils.handleOptionsItem(this, item)) {
           return true;
       }
       return super.onOptionsItemSelected(item);
   } // end onOptionsItemSelected(MenuItem)

   @Override
   protected void onPause() {
       AdManager.onActivityPaused(this);
       super.onPause();
       // Saves the scroll position and playback state each time the screen leaves the foreground.
       savePlaybackState();
       retainingConfig = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
       super.onPrepareDialog(id, dialog);
       if (id == TRACK_INFO_DIALOG) {
           // Fills each section from the trackInfo fields. A section with empty text has its
           // heading, rule and text hidden, and an empty title shows the no-title string.
           if (showingTrackInfo && trackInfoView != null) {
               TextView titleText;
               titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
               if (titleText != null) {
                   if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                       titleText.setText(trackInfoTitle);
                   } else {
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
               TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
                       ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                       if (scrollview != null) {
                           // Posted to the scroll view so it runs after the pending layout pass.
                           scrollview.post(new ScrollToPositionTask22(this, scrollview));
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
       } else if (id == GET_TRACK_INFO_DIALOG) {
           AudioItem item = pendingItem;
           if (item != null) {
               // Live streams fetch Shoutcast metadata only for a URL different from
               // lastTrackHtml. A repeat URL shows the dialog at once with empty metadata.
               if (item.getTrackType().isLiveStream()) {
                   // Fetch Shoutcast metadata only when the stream URL has changed
                   if (isNewTrackUrl(item.getUri())) {
                       pendingItem = item;
                       AudioLoadListener22 listener = new AudioLoadListener22(this, item);
                       MetadataFetchTask task = new MetadataFetchTask(listener);
                       metadataTask = task;
                       task.execute(item.getUri());
                   } else {
                       postShowTrackInfo(item, ShoutcastMetadata.empty());
                   }
               } else {
                   // Read the track's info from the asset or URL
                   pendingItem = item;
                   TrackInfoListener22 listener = new TrackInfoListener22(this, item);
                   // Asset tracks are opened from the app's assets, prefixed with the playlist
                   // folder when one is set. For example, folder audio and file a.mp3 open
                   // audio/a.mp3. Other tracks are fetched from their URI.
                   if (item.isAsset()) {
                       AssetFetchTask task = new AssetFetchTask(listener);
                       metadataTask = task;
                       try {
                           String file = item.getUri();
                           String folder = playlist != null ? playlist.getFolder() : null;
                           if (folder != null && !"".equals(folder)) {
                               file = folder + "/" + file;
                           }
                           AssetFileDescriptor afd = getAssets().openFd(file);
                           task.execute(afd);
                       } catch (IOException e) {
                           // If the asset cannot be opened, the fetch state is cleared and
                           // PlayTrackTask2 is posted with the item.
                           e.printStackTrace();
                           metadataTask = null;
                           pendingItem = null;
                           if (handler != null) {
                               handler.post(new PlayTrackTask2(this, item));
                           }
                       }
                   } else {
                       HtmlTask task = new HtmlTask(listener);
                       metadataTask = task;
                       task.execute(item.getUri());
                   }
               }
           } else {
               if (handler != null) {
                   // With no pending item, the error task is posted instead of starting a fetch.
                   handler.post(new ShowTrackInfoErrorTask22(this));
               }
           }
       }
   } // end onPrepareDialog(int, Dialog)

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
       // Checks the submenu entries matching the persisted order and repeat mode each time the
       // menu is shown.
       MenuItem item = menu.findItem(R.id.shuffle_mode);
       if (item != null) {
           SubMenu submenu = item.getSubMenu();
           if (submenu != null) {
               PlayOrder mode = getPlaylistMode();
               item = submenu.findItem(mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
               if (item != null) {
                   item.setChecked(true);
               }
           }
       }
       item = menu.findItem(R.id.repeat_mode);
       if (item != null) {
           SubMenu submenu = item.getSubMenu();
           if (submenu != null) {
               RepeatMode mode = getRepeatMode();
               int modeId;
               switch (mode) {
               case OFF:
                   modeId = R.id.repeat_mode_off;
                   break;
               case ONE_TRACK:
                   modeId = R.id.repeat_mode_single;
                   break;
               case ALL_TRACKS:
                   modeId = R.id.repeat_mode_all;
                   break;
               default:
                   modeId = R.id.repeat_mode_off;
                   break;
               }
               item = submenu.findItem(modeId);
               if (item != null) {
                   item.setChecked(true);
               }
           }
       }
       return super.onPrepareOptionsMenu(menu);
   } // end onPrepareOptionsMenu(Menu)

   @Override
   protected void onRestart() {
       super.onRestart();
       if (playlistExpandable) {
           AdManager.isAdsEnabled();
           // On return from the background, an EXPANDED status triggers a new expansion, and a
           // SAVED status reloads the file with the one-day limit. Other statuses do nothing.
           PlaylistStatus status = Audio146427_PlaylistManager.readStatus(this);
           if (status == PlaylistStatus.EXPANDED) {
               expandPlaylist();
           } else if (status == PlaylistStatus.SAVED) {
               loadPlaylistWithMaxAge(DAY_MILLIS);
           }
       }
   } // end onRestart()

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
       super.onRestoreInstanceState(savedInstanceState);
       // Kept until onResume applies it to the list view.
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
       retainingConfig = true;
       return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       // Also left in the field, so onResume restores it if the activity resumes without being
       // recreated.
       listState = getListView().onSaveInstanceState();
       outState.putParcelable("listState", listState);
       // Written only while a fetch is in progress, so onCreate can tell from its presence that
       // track info was pending.
       if (pendingItem != null) {
           outState.putParcelable("GettingTrackInfo", pendingItem);
       }
       outState.putString("LastBad7Html", lastTrackHtml);
       outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
       if (showingTrackInfo && trackInfoView != null) {
           View scrollview = trackInfoView.findViewById(R.id.scrollview);
           if (scrollview != null) {
               // The live scroll offset is captured only while the dialog view exists; otherwise
               // no TrackInfoScrollY is written, and onCreate reads the default 0.
               trackInfoScrollY = scrollview.getScrollY();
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
   } // end onSaveInstanceState(Bundle)

   @Override
   protected void onStart() {
       super.onStart();
       AdManager.onActivityStarted(this);

       // Apply the current theme to the action bar
       ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeId);

       playerType = PodcastPreferences.getPlayerType(this);

       // Binds with a START intent so the service is created if needed. bindRequested blocks a
       // repeat bind until onStop releases it.
       if (!bound && !bindRequested) {
           bindRequested = true;
           Intent intent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, Audio146427.this, AudioService.class);
           intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
           bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
       }

       // Register for service broadcasts
       if (audioServiceReceiver == null) {
           // Each receiver is registered only when absent, so a repeated onStart cannot register
           // it twice.
           IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
           filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
           filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
           filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
           filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
           filter.addCategory(Intent.CATEGORY_DEFAULT);
           audioServiceReceiver = new Audio146427$AudioServiceReceiver(this);
           if (audioServiceReceiver != null) {
               registerReceiver(audioServiceReceiver, filter);
           }
       }
       if (setRingtoneReceiver == null) {
           IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
           filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
           filter.addCategory(Intent.CATEGORY_DEFAULT);
           setRingtoneReceiver = new Audio146427$SetRingtoneReceiver(this);
           if (setRingtoneReceiver != null) {
               registerReceiver(setRingtoneReceiver, filter);
           }
       }
       if (playlistManagerReceiver == null) {
           IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.Audio146427.PlaylistManager.broadcast.PLAYLIST_LOADED");
           filter.addAction("com.CyleRia.SaberRubai.Audio146427.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
           filter.addAction("com.CyleRia.SaberRubai.Audio146427.PlaylistManager.broadcast.PLAYLIST_SAVED");
           filter.addAction("com.CyleRia.SaberRubai.Audio146427.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
           filter.addAction("com.CyleRia.SaberRubai.Audio146427.PlaylistManager.broadcast.ERROR");
           filter.addCategory(Intent.CATEGORY_DEFAULT);
           playlistManagerReceiver = new Audio146427$PlaylistManagerReceiver(this);
           if (playlistManagerReceiver != null) {
               registerReceiver(playlistManagerReceiver, filter);
           }
       }

       // Brings the seek bar and buttons in line with whatever the service is doing.
       updateSeekBar();
   } // end onStart()

   @Override
   protected void onStop() {
       super.onStop();
       // Expandable playlists are saved on every stop, unless the manager is already saving or
       // expanding.
       if (playlistExpandable && !Audio146427_PlaylistManager.isSavingOrExpanding(this)) {
           savePlaylist();
       }
       if (expandTask != null) {
           expandTask.cancel(true);
           expandTask = null;
       }

       // Unbind from the service if it is being used
       if (bound) {
           // Unbinds and resets both flags, so the next onStart binds again.
           unbindService(audioConnection);
           bound = false;
           bindRequested = false;
       }

       if (audioServiceReceiver != null) {
           // Receivers are removed on stop, so the hidden screen gets no service broadcasts.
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

       // Invalidate UI elements
       trackTitleView = null;
       // Together with trackTitleView, forces fresh view lookups after the next onStart.
       seekBar = null;

       // Clears the spinner and any deferred spinner request while the screen is hidden.
       hideProgressIndicator();
       AdManager.onActivityStopped(this);
   } // end onStop()

   @Override
   protected void onUserLeaveHint() {
       AudioService service = audioService;
   }
} // end class Audio146427
