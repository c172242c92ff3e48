/*
 * Shows one fixed playlist of audio tracks in a list with playback controls, and drives playback
 * through a bound AudioService. The playlist is either built straight from resource arrays or,
 * when those arrays mark it as expandable, loaded or expanded by the Audio146416_PlaylistManager
 * service. That service reports back through broadcasts and hands the resulting playlist over
 * through its static current-playlist accessor. onStart binds the audio service and registers
 * three receivers, which onStop unregisters, so broadcasts only update the UI while the activity
 * is started. Shuffle and repeat modes are persisted in a shared preferences file and read back on
 * every query, while list scroll position lives in the activity's private preferences.
 */
package com.CyleRia.SaberRubai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * Control buttons and the shuffle and repeat boxes all share this activity as their click
 * listener, and onClick tells them apart by view id. List rows play on tap and offer ringtone,
 * share and track-info actions on long press.
 */
public class Audio146416 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Private and never reassigned in this class, so getPlaybackMode returns true.
     */
    private static boolean defaultEnabled = true;
    /**
     * Shared by every instance; onCreate asks it whether the action bar should show home-as-up for
     * the "list" screen.
     */
    private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

    static boolean getPlaybackMode() {
        return defaultEnabled;
    }

    /**
     * Holds the activity it was created for and reacts to the playlist manager's results.
     * Registered in onStart and unregistered in onStop, so it never runs while the activity is
     * stopped.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {

        final Audio146416 activity;

        public PlaylistManagerReceiver(Audio146416 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // LOADED and EXPANDED carry no playlist in the intent; both branches read it from
            // Audio146416_PlaylistManager.getCurrentPlaylist instead.
            if ("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before activity.playlist is replaced, because matches must compare
                // against the playlist the activity showed until now. The service takes the new
                // list only if it has no playlist or is playing this one.
                boolean needSetPlaylist =
                        activity.audioService != null &&
                                (activity.audioService.getPlaylist() == null ||
                                        activity.audioService.getPlaylist().matches(activity.playlist));

                // The user's current modes are captured before the swap and applied to the new
                // playlist, so a freshly loaded list does not override the shuffle and repeat
                // choices shown on screen.
                RepeatMode oldRepeatMode = activity.getRepeatMode();
                PlayOrder oldShuffleMode = activity.getShuffleMode();
                Playlist updatedPlaylist = Audio146416_PlaylistManager.getCurrentPlaylist();

                // A null result leaves the old playlist, list and indicators exactly as they were.
                if (updatedPlaylist != null) {
                    activity.playlist = updatedPlaylist;
                    activity.playlist.setRepeatMode(oldRepeatMode);
                    activity.playlist.setPlayOrder(oldShuffleMode);

                    // The service hand-over runs before the adapter is rebound, so the service's
                    // current track is carried into the new list first.
                    activity.attachPlaylistToService(activity.playlist);

                    activity.bindListAdapter(activity.getListView());
                    activity.updateShuffleIndicator(activity.getShuffleMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    // Writes the loaded list back through the manager, which also makes it the
                    // manager's current playlist again.
                    activity.savePlaylist();

                    if (needSetPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }

                    // Reloads duration and position, since the list behind the seek bar has just
                    // been replaced.
                    activity.updateSeekBar();

                    // A paused service on this playlist restarts fadeHelper, matching what
                    // AudioServiceReceiver does on a Paused broadcast.
                    if (activity.audioService != null && activity.isPlayingThisPlaylist()
                            && activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.fadeHelper != null) {
                            activity.fadeHelper.start();
                        }
                    }
                }
            } else if ("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved copy was found, so the playlist is rebuilt from the resource
                // arrays; the manager then answers with PLAYLIST_EXPANDED or ERROR.
                activity.expandPlaylist();
            } else if ("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same hand-over as the LOADED branch, minus savePlaylist, because expandPlaylist
                // already asked the manager to save after expanding.
                boolean needSetPlaylist =
                        activity.audioService != null &&
                                (activity.audioService.getPlaylist() == null ||
                                        activity.audioService.getPlaylist().matches(activity.playlist));

                RepeatMode oldRepeatMode = activity.getRepeatMode();
                PlayOrder oldShuffleMode = activity.getShuffleMode();
                Playlist updatedPlaylist = Audio146416_PlaylistManager.getCurrentPlaylist();

                if (updatedPlaylist != null) {
                    activity.playlist = updatedPlaylist;
                    activity.playlist.setRepeatMode(oldRepeatMode);
                    activity.playlist.setPlayOrder(oldShuffleMode);

                    activity.attachPlaylistToService(activity.playlist);

                    activity.bindListAdapter(activity.getListView());
                    activity.updateShuffleIndicator(activity.getShuffleMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());

                    if (needSetPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }

                // Runs whether or not a playlist came back, so the refresh spinner stops after
                // every expansion result.
                activity.hideProgress();
            } else if ("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING stops the spinner; other statuses leave it running. A
                // status string with no matching enum constant makes valueOf throw
                // IllegalArgumentException.
                String statusStr = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");

                if (statusStr != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);

                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Every branch is gated by isPlayingThisPlaylist, so broadcasts about a playlist other than
     * the one shown here leave this screen untouched.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {

        final Audio146416 activity;

        public AudioServiceReceiver(Audio146416 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (activity.isPlayingThisPlaylist()) {
                if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
                    // A missing STATE extra gives a null name, and Enum.valueOf throws
                    // NullPointerException on null; the player type is read but not used.
                    String stateStr = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
                    intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
                    PlaybackState state = PlaybackState.valueOf(stateStr);

                    switch (state) {
                        case Playing:
                            // updateSeekBar resets the maximum and, while playing, schedules
                            // progressUpdater one second ahead.
                            activity.updateSeekBar();
                            activity.updatePlayPauseButtons(true);

                            // fadeHelper is stopped only when the time view exists, and the view
                            // is then forced visible so the current time is shown steadily during
                            // playback.
                            if (activity.fadeHelper != null) {
                                if (activity.currentTimeView != null) {
                                    activity.fadeHelper.stop();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }

                            break;

                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            if (activity.fadeHelper != null) {
                                activity.fadeHelper.start();
                            }
                            break;

                        case Stopped:
                            // seekBar is nulled in onStop, so it is looked up again before being
                            // reset to zero.
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            activity.updatePlayPauseButtons(false);

                            if (activity.fadeHelper != null) {
                                if (activity.currentTimeView != null) {
                                    activity.fadeHelper.stop();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }

                            // The title is cleared to blank only when it shows something other
                            // than the no-track text; a title already equal to that text is left
                            // alone.
                            if (activity.statusText != null) {
                                String nowPlayingText = activity.getString(R.string.no_track);

                                if (!activity.statusText.equals(nowPlayingText)) {
                                    activity.setTrackTitle("");
                                }
                            }
                            break;

                        // Preparing shows the pause button right away and resets the time to 0:00
                        // before the track actually starts.
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }

                            activity.updatePlayPauseButtons(true);

                            if (activity.fadeHelper != null) {
                                if (activity.currentTimeView != null) {
                                    activity.fadeHelper.stop();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }

                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }

                            activity.setCurrentTime("0:00");
                            break;

                        default:
                            break;
                    }

                    // Whatever the new state, the rows are redrawn so the list reflects it.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // The position uses the same units as the duration given to
                        // seekBar.setMax, and the same value is formatted for the time label.
                        int seekPosition = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);

                        activity.seekBar.setProgress(seekPosition);
                        activity.setCurrentTime(TimeFormatter.format(seekPosition));
                    }

                } else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");

                    // An empty or missing text becomes the no-track string. Otherwise a stopped
                    // service blanks the title unless it already shows no-track; for example
                    // "Song" while Stopped with statusText "Song" gives "".
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null &&
                            activity.audioService.getState() == PlaybackState.Stopped &&
                            activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }

                    activity.setTrackTitle(nowPlayingText);

                } else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)) {

                } else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");

                    // A null message leaves the current title unchanged.
                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's success and error actions; both branches
     * are empty, so neither result changes the UI.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {

        final Audio146416 activity;

        public SetRingtoneReceiver(Audio146416 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        Audio146416 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Each receiver field doubles as a flag: it is non-null only while registered, so onStart
     * registers once and onStop unregisters once.
     */
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTaskV1 metadataTask;
    /**
     * Inflated once by onCreateDialog for dialog 2, refilled by onPrepareDialog each time it is
     * shown, and read in onSaveInstanceState for its scroll offset.
     */
    private View trackInfoView;
    /**
     * The track-info fields below are saved in onSaveInstanceState and restored in onCreate, so an
     * open info dialog keeps its text and scroll across a restart.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched; if it is still set when state is saved, onCreate
     * treats a track-info request as pending.
     */
    AudioItem pendingTrack;
    /**
     * The running info fetch, cancelled in onDestroy and cleared by showMetadata.
     */
    MetadataTask infoTask;
    /**
     * Marked volatile, so a write made on one thread is seen on the others; hasNewHtml compares
     * against it.
     */
    volatile String lastHtml;
    /**
     * True when the resource arrays say the manager must expand this playlist; that decides
     * between building the list directly and loading it, and gates reloading in onRestart and
     * saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * True only for a create without saved state; bindListAdapter uses it to start track 0 once.
     */
    boolean firstStart;
    private boolean retainingConfig;
    /**
     * Scroll state handed from onRestoreInstanceState to onResume, then cleared once applied.
     */
    private Parcelable listState;
    /**
     * The refresh menu item; null until onCreateOptionsMenu runs, and also null when refresh was
     * removed from the menu.
     */
    private MenuItem refreshItem;
    /**
     * Records a showProgress request made before refreshItem existed; onCreateOptionsMenu replays
     * it.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indexes; nothing in this class assigns it, so it
     * stays 0 and positions equal indexes.
     */
    private int listOffset;
    /**
     * The playlist shown here; it can differ from the service's playlist, and matches decides
     * whether the two are the same list.
     */
    Playlist playlist;
    AudioCache loadTask;
    /**
     * These view references are looked up lazily; seekBar and titleView are nulled in onStop so
     * the next use finds the current views.
     */
    SeekBar seekBar = null;
    TextView currentTimeView = null;
    private TextView totalTimeView = null;
    private TextView titleView = null;
    private ImageView backgroundImage;
    private ImageButton playButton = null;
    private ImageButton pauseButton = null;
    /**
     * Last text passed to setTrackTitle, saved and restored so the title survives a restart.
     */
    String statusText;
    /**
     * Null-checked before each use and cleared in onDestroy.
     */
    AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    boolean cacheBound;
    /**
     * Used directly for downloads, cancels and deletes when set; when null, the same requests go
     * to AudioCacheService as intents.
     */
    AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means not yet resolved; onCreate fills it from ActivityUtils.
     */
    int themeId = -1;
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * One toast is reused, so a new message replaces the one on screen instead of queuing behind
     * it.
     */
    private Toast toast = null;
    /**
     * serviceBound is cleared in onStop after unbinding. bindRequested stops onStart or playTrack
     * from issuing a second bindService while one is pending, and onStop resets it too.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate the context-menu actions and the share menu; nothing in this class changes
     * them from true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean pendingRestore = false;
    /**
     * Created on the thread that constructs the activity, the main thread, so runnables posted to
     * it run there.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;
    /**
     * Both connections and both runnables receive this activity so they can reach its fields.
     */
    private ServiceConnection audioConnection = new PlayerListServiceConnection(this);
    private ServiceConnection cacheConnection = new ListCacheServiceConnection(this);
    ProgressUpdater fadeHelper = new ProgressUpdater(new PlayerListBlinkRunnable(this));
    Runnable progressUpdater = new ListProgressUpdateRunnable(this);

    /**
     * Checks run in order: external storage mounted, a playlist present, a valid index, not a live
     * stream, and telephony present for TYPE_RINGTONE. Only then is SetRingtoneService started
     * with the item, the playlist folder and the type. type must be one of the three
     * RingtoneManager constants, or getRingtoneTypeName throws on the error paths.
     */
    private void startSetRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        String message =
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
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
            String message =
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The answer comes back to PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     * Callers pass 0 or one day, 24*60*60*1000 = 86,400,000 ms, as the maximum age of the saved
     * file.
     */
    private void loadPlaylist(long maxAgeMs) {
        Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.action.LOAD", null, this,
                Audio146416_PlaylistManager.class);
        intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146416_playlist.json");
        intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(intent);
    }

    /**
     * The adapter is created once and later just given the new playlist, which keeps the same
     * ListView adapter across reloads. Scroll position comes from the activity-private preferences
     * written by saveListPosition.
     */
    void bindListAdapter(ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146416));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);

            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int offset = preferences.getInt("listTop", 0);

                // A stored index 4 with top -20 scrolls row 4 to 20 pixels above the list's top
                // edge, as it was when saved.
                getListView().setSelectionFromTop(index, offset);
            }

            // Auto-play runs at most once per fresh create and only when the service reports idle,
            // so a service already playing or paused is not interrupted.
            if (firstStart) {
                if (playlist != null && audioService != null) {

                    boolean maybeRestored = playlist.matches(audioService.getPlaylist());
                    boolean autoStart = audioService.isIdle();

                    if (autoStart || (audioService.isIdle() && !maybeRestored)) {
                        playTrack(0);
                    }

                    // Cleared only when both playlist and service exist, so a call made before the
                    // service is bound leaves the check for a later call.
                    firstStart = false;
                }
            }
        }
    }

    // Fills the track info fields from the item and, when available, its Shoutcast metadata
    void setTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
        // Metadata equal to the shared empty instance is treated like null, giving just the item
        // title and no stream section.
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");

            // With a song title, the title reads the item title, a blank line, then the song, for
            // example "Radio", blank line, "Song".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }

            // Five lines are built: online or offline, chosen by a non-zero status, then current
            // and unique listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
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

        // Artist, album and year are always blank here, so onPrepareDialog hides those sections of
        // the dialog.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * An empty or null uri, or no bound cache service, counts as not cached; otherwise the file at
     * the service's local path for the uri must exist.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getLocalPath(uri)).exists();
    }

    // Hands the refreshed playlist to the service, keeping the service's current track and state
    void attachPlaylistToService(Playlist updatedPlaylist) {
        // When the service holds no playlist, the new one is set as is, with no current index or
        // state copied.
        if (audioService != null && updatedPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();

            if (oldPlaylist != null) {
                Playlist.checkState();

                // When the service's list differs from the one the activity holds, the new list is
                // adopted only if it matches the service's list; otherwise the service keeps its
                // own and nothing is set.
                if (!oldPlaylist.isSame(playlist)) {
                    if (!oldPlaylist.matches(updatedPlaylist)) {
                        return;
                    }

                    // The old index is trusted only while it still points at the service's current
                    // item. Otherwise the item is searched for in the new list, first by identity
                    // and then by uri: a track at old index 3 that sits at 5 in the new list gives
                    // j = 5.
                    int j = oldPlaylist.getCurrentIndex();

                    if (j == -1 || !AudioItem.areSame(oldPlaylist.getItem(j), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            j = updatedPlaylist.indexOfItem(currentItem);

                            if (j == -1) {
                                j = updatedPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            j = -1;
                        }
                    }

                    // An index not found, -1, leaves the new list's current index unchanged.
                    if (updatedPlaylist.isValidIndex(j)) {
                        updatedPlaylist.setCurrentIndex(j);
                    }
                }

                // Copies the service's playback state so the new list reports playing or paused
                // like the one it replaces.
                updatedPlaylist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(updatedPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Builds title plus an optional parenthesised part from getArtist, getAlbum and getYear,
     * joined by commas in that order. Title "Song", artist "A", album empty and year "1999" give
     * "Song (A, 1999)". A shareable uri is appended after a space; an item with no title uses its
     * uri. The result is always wrapped in the listening_to string, even when it is empty.
     */
    private String getNowPlayingText(AudioItem item) {
        String result = "";

        if (item != null) {
            String title = item.getTitle();

            if (title != null && title.length() > 0) {
                result = title;

                final String albumName = item.getArtist();
                final String trackNumber = item.getAlbum();
                final String year = item.getYear();
                final boolean hasAlbumName = albumName != null && albumName.length() > 0;
                final boolean hasTrackNumber = trackNumber != null && trackNumber.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;

                if (hasAlbumName || hasTrackNumber || hasYear) {
                    result += " (";

                    if (hasAlbumName) {
                        result += albumName;

                        if (hasTrackNumber) {
                            result += ", " + trackNumber;
                        }

                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasTrackNumber) {
                        result += trackNumber;

                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasYear) {
                        result += year;
                    }

                    result += ")";
                }

                if (item.shouldShareUri()) {
                    if (result.length() > 0) {
                        result += " ";
                    }

                    result += item.getUri();
                }
            } else {
                title = item.getUri();

                if (title != null && title.length() > 0) {
                    result = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, result);
    }

    /**
     * The seek bar is looked up on every call, because onStop clears the cached one. It is enabled
     * only while the service plays this playlist and disabled otherwise.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is filled from the service only when no title view is cached;
                    // playTrack clears that cache so a newly started track updates the title here.
                    if (titleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();

                    // -1 from the service means no position, shown as 0 and 0:00; the duration's
                    // -1 likewise shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int total = audioService.getDuration();

                    if (total != -1) {
                        setTotalTime(TimeFormatter.format(total));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // While playing, progressUpdater is scheduled one second later on the seek
                        // bar's queue.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A fresh listener replaces any earlier one on each call.
                seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Clears the fetch bookkeeping first, so the fetch counts as finished, then defers the dialog
     * work to the handler's thread through the posted runnable.
     */
    void showMetadata(AudioItem item, ShoutcastMetadata metadata) {
        infoTask = null;
        pendingTrack = null;

        if (handler != null) {
            handler.post(new PlayerTrackLoadRunnable(this, item, metadata));
        }
    }

    /**
     * Only SHUFFLE shows the "on" icon; SEQUENTIAL and any other value show "off".
     */
    void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

        if (indicator != null) {
            switch (mode) {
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
     * The activity's list is reordered first. The service's list is reshuffled only when
     * hasSameOrder says its order differs from the activity list, or when the activity has no
     * list. That stops a list already reordered above from being shuffled again.
     */
    private void setShuffleMode(PlayOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);

            if (mode == PlayOrder.SHUFFLE) {
                if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // Stored by enum name under PLAYLIST_MODE; getShuffleMode reads it back, so preferences
        // and not the playlist are the source of truth. commit writes synchronously.
        SharedPreferences preferences = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // A null or empty message means no toast; the options-menu path passes null.
        if (message != null) {
            if (message.length() > 0) {
                showToast(message);
            }
        }
    }

    /**
     * Maps each repeat mode to its icon, with "off" used for OFF and for anything unexpected.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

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
    }

    /**
     * The same mode goes to the service, the activity's list, the indicator and the REPEAT_MODE
     * preference, keeping all four in step.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences preferences = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null) {
            if (message.length() > 0) {
                showToast(message);
            }
        }
    }

    /**
     * The stored preference wins; with no stored value the OFF default is used. mode stays null
     * only when no preferences object is returned, and then falls back to the playlist, the
     * service and finally OFF. A stored string that is not a constant name makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences preferences = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity",
                MODE_PRIVATE);

        if (preferences != null) {
            mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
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
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the default and the final fallback.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder mode = null;
        SharedPreferences preferences = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity",
                MODE_PRIVATE);

        if (preferences != null) {
            mode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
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
     * Exactly one of the two buttons is visible: pause only when playing and the service is on
     * this playlist, play in every other case.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean shouldPause = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (shouldPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (shouldPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null input gives false; otherwise true when the value differs from lastHtml. onPrepareDialog
     * passes an item uri here.
     */
    boolean hasNewHtml(String html) {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Builds an empty playlist with this screen's fixed id and the current modes and makes it the
     * manager's current playlist. It then asks the manager to fill it from the track resource
     * arrays and save it afterwards; the outcome arrives as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio146416_PlaylistManager.class);
        Playlist updatedPlaylist =
                new PlaylistBuilder(this)
                        .setId("Audio146416/playlist_610270_499528_146416")
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();

        if (updatedPlaylist != null) {
            Audio146416_PlaylistManager.setCurrentPlaylist(updatedPlaylist);

            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio146416_track_files);
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio146416_track_titles);
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio146416_track_descriptions);
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio146416_track_types);
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146416_playlist.json");
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // Shows the spinner now, or on menu creation if the refresh item does not exist yet.
            showProgress();
        } else {
            // If no playlist could be built, the existing one stays bound to the list.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * statusText is updated even when no title view exists yet, so the text can still be saved and
     * shown later.
     */
    final void setTrackTitle(String text) {
        statusText = text;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(text);
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    final void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Used only for user messages; any type other than the three RingtoneManager types throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String name;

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
     * index is used both as a playlist index and as an adapter position, which coincide while
     * listOffset is 0. The service gets this playlist with auto-play off and is then started with
     * a play intent naming the track.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", index);
                startService(intent);

                // Clearing the cached title view makes updateSeekBar fill the title from the
                // service.
                titleView = null;

                // If not yet bound, the same play intent is used to bind. Once bound, the seek bar
                // is refreshed at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * The intent carries only the file name; the playlist itself goes through setCurrentPlaylist,
     * set just before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.action.SAVE", null, this,
                Audio146416_PlaylistManager.class);
        intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146416_playlist.json");
        Audio146416_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Text comes first from the service's now-playing text, skipped when it equals the no-track
     * string, plus the item uri when shareable. Without a service track, the activity's current
     * item is used. If both give nothing, the text is "listening to" plus the app name.
     */
    private Intent buildShareIntent() {
        String nowPlayingText = "";

        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();

            if (trackTitle != null && trackTitle.length() > 0) {
                String stopText = getString(R.string.no_track);

                if (!trackTitle.equals(stopText)) {
                    nowPlayingText = getString(R.string.listening_to, trackTitle);
                }
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null) {
                if (item.shouldShareUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            }

        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                nowPlayingText = getNowPlayingText(item);
            }
        }

        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return intent;
    }

    /**
     * A missing telephony manager counts as available; only PHONE_TYPE_NONE reports false, and
     * that blocks the ringtone option.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Null or empty messages are dropped; otherwise the reused toast's text is replaced and shown
     * again.
     */
    private void showToast(String message) {
        if (message != null) {
            if (message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Replaces the refresh icon with an indeterminate progress view; with no refresh item yet, the
     * request is remembered for onCreateOptionsMenu.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears the pending flag even when no refresh item exists, so a cancelled spinner is not
     * replayed later.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        startProgressWhenReady = false;
    }

    /**
     * False when either side is missing; otherwise matches decides whether the service's playlist
     * is the one shown here.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist());
    }

    /**
     * Records the first visible row and its pixel offset from the top, for example row 4 at -20,
     * along with the playlist's state and current index. These go into the activity-private
     * preferences that bindListAdapter reads back.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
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

    /**
     * With no service, play, pause and stop do nothing. prev and next go through the service when
     * it is playing this playlist; otherwise they move only this list's cursor and redraw the
     * rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The play intent starts from the list's current index, or 0 with no playlist.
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
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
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
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
                // Shuffle toggles between its two modes, and repeat cycles OFF, ONE_TRACK,
                // ALL_TRACKS, then back to OFF, each with a toast.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }

            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode oldMode = getRepeatMode();

                switch (oldMode) {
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
     * The item id holds the list position given to menu.add, and listOffset turns it into a
     * playlist index; the group id picks the action. Handled groups return true even when their
     * feature flag is off, and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int index = item.getItemId();

        if (index != -1) {
            index += listOffset;

            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        startSetRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }

                    result = true;
                    break;

                case 2:
                    if (notificationEnabled) {
                        startSetRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    result = true;
                    break;

                case 3:
                    if (alarmEnabled) {
                        startSetRingtone(index, RingtoneManager.TYPE_ALARM);
                    }

                    result = true;
                    break;

                case 4:
                    if (shareEnabled) {
                        Intent mostRecentIntent = null;

                        // The share text is built for the long-pressed row rather than the playing
                        // track, with the app-name fallback when it comes out empty.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);

                            if (audioItem != null) {
                                String nowPlayingText = getNowPlayingText(audioItem);

                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText =
                                            getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
                                }

                                mostRecentIntent = new Intent(Intent.ACTION_SEND);
                                mostRecentIntent.setType("text/plain");
                                mostRecentIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (mostRecentIntent != null) {
                            startActivity(mostRecentIntent);
                        }
                    }

                    result = true;
                    break;

                // Remembers the row and opens the progress dialog; onPrepareDialog for id 3 then
                // starts the matching fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem trackInfoItem = playlist.getItem(index);

                        if (trackInfoItem != null) {
                            trackInfoItem.getTrackType().isLiveStream();
                            pendingTrack = trackInfoItem;
                            showDialog(3);
                        }
                    }

                    result = true;
                    break;

                // Groups 11 and 12 differ only in the autoplay flag passed on. Non-downloadable
                // items and live streams are skipped, and without a bound cache service the
                // request goes out as an intent.
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);

                        if (selectedItem != null) {
                            if (selectedItem.isDownloadable()) {
                                if (!selectedItem.getTrackType().isLiveStream()) {
                                    if (cacheService != null) {
                                        cacheService.download(selectedItem.getUri(), false, true);
                                    } else {
                                        Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", selectedItem.getUri());
                                        intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }

                    result = true;
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);

                        if (selectedItem != null) {
                            if (selectedItem.isDownloadable()) {
                                if (!selectedItem.getTrackType().isLiveStream()) {
                                    if (cacheService != null) {
                                        cacheService.download(selectedItem.getUri(), false, false);
                                    } else {
                                        Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", selectedItem.getUri());
                                        intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }

                    result = true;
                    break;

                // Cancelling needs the bound cache service; without it the request is dropped.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(index);

                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.getUri());
                        }
                    }

                    result = true;
                    break;

                case 14:
                case 15:
                    playTrack(index);
                    result = true;
                    break;

                // Pause, and stop below, act only when the row is the current track of the
                // playlist the service is playing.
                case 16:
                    if (audioService != null) {
                        if (playlist != null) {
                            if (isPlayingThisPlaylist() && playlist.isCurrentIndex(index)) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);

                                Intent intent = new Intent(audioService.getPauseAction(),
                                        null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }

                    result = true;
                    break;

                case 17:
                    if (audioService != null) {
                        if (playlist != null) {
                            if (isPlayingThisPlaylist() && playlist.isCurrentIndex(index)) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);

                                Intent intent = new Intent(audioService.getStopAction(),
                                        null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }

                    result = true;
                    break;

                // Resets a track's saved progress to 0. The playing current track is also seeked
                // to the start; other rows just have their stored progress cleared when the cache
                // service is bound. The list is redrawn only when something changed.
                case 18:
                    boolean cacheUpdated = false;

                    if (audioService != null) {
                        if (playlist != null) {
                            if (isPlayingThisPlaylist() && playlist.isCurrentIndex(index)) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);

                                if (cacheService != null) {
                                    cacheService.setProgress(playlist.getUri(index), 0);
                                }

                                cacheUpdated = true;
                            } else if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(index), 0);
                                cacheUpdated = true;
                            }

                            if (cacheUpdated) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    result = true;
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);

                        if (selectedItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteFile(selectedItem.getUri());
                            } else {
                                Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }

                    result = true;
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls are inflated from a stub. NO_ID lets the inflated root keep the id from its
        // own layout, so lookups by control id still work.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();

            if (inflated != null) {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A colour that fails to parse is ignored, and the layout's default colour
                        // stays.
                        int titleColor = ColorParser.parseColor("#bebebe");

                        titleView.setTextColor(titleColor);
                    } catch (IllegalArgumentException e) {
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }

        // Each control is wired only if the layout contains it; all clicks reach onClick.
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

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);

        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);

        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        boolean pendingShowTrackInfo = false;

        if (themeId == -1) {
            themeId = ActivityUtils.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActivityUtils.setupActionBar(actionBar, false,
                    themeHelper.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, actionBar,
                    themeId);
        }

        ListView listView = getListView();

        // Long presses on rows now call onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.audio146416_background_image);
        }

        // Restores the track-info dialog state and flags. A pending info fetch makes the playlist
        // load below use a maximum age of 0 instead of one day.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String logMessage = "got mLastBad7Html: " + lastHtml;
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                pendingShowTrackInfo = true;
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

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        firstStart = savedInstanceState == null;

        // With the manager idle, an expandable playlist is requested from the manager and a plain
        // one is built here and bound at once. With the manager busy, its broadcast will supply
        // the playlist. Expandability is then recomputed only on a fresh create, and the spinner
        // is shown if an expansion is running.
        if (!Audio146416_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio146416_track_types,
                    R.array.Audio146416_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 0;

                if (!showingTrackInfo && pendingShowTrackInfo == false) {
                    maxAge = 24 * 60 * 60 * 1000;
                }

                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setId("Audio146416/playlist_610270_499528_146416")
                        .setTrackResources(this,
                                R.array.Audio146416_track_files,
                                R.array.Audio146416_track_titles,
                                R.array.Audio146416_track_descriptions,
                                R.array.Audio146416_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                bindListAdapter(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio146416_track_types,
                        R.array.Audio146416_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio146416_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

        AdManager.onActivityCreated(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * The row position is stored as each item id, so onContextItemSelected can rebuild the
     * playlist index by adding listOffset. Invalid indexes get no menu items; the ringtone entry
     * also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                if (isTelephonyAvailable()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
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
     * These are managed dialogs: each id is created once and then reused, with onPrepareDialog
     * refilling it before every showing. Dialog 3 is the cancelable wait shown while track info is
     * fetched, and dialog 2 shows the result.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelV1(this));
                break;

            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ResetFlagOnClickV1(this))
                        .setOnCancelListener(new ResetFlagOnCancelV1(this))
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share provider gets its history file and an intent built now, so its text reflects the
     * playing track at menu creation. Refresh stays only when needRefreshAction is set, and a
     * spinner requested earlier is applied once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem mostRecentItem = menu.findItem(R.id.share);

            if (mostRecentItem != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) mostRecentItem.getActionProvider();

                if (shareProvider != null) {
                    shareProvider.a("share_history.xml");
                    Intent intent = buildShareIntent();
                    shareProvider.a(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info fetch and drops the service and image references, so the background
     * drawable is not held after destruction.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        AudioService service = audioService;

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingTrack = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Position plus listOffset gives the playlist index; negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int i = position + listOffset;

        if (i >= 0) {
            playTrack(i);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();

        // Items not marked handled here, the shuffle items among them, still pass to ActivityUtils
        // and then the superclass.
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                result = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, so bindListAdapter can restore it
                // when the new list arrives.
                saveListPosition();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                Intent intent = buildShareIntent();
                startActivity(intent);
                result = true;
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
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;

            default:
                break;
        }

        result =
                result ||
                        ActivityUtils.handleOptionsItem(this, item) ||
                        super.onOptionsItemSelected(item);

        return result;
    }


    /**
     * Saves scroll position and playback state each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Each section of the info dialog is shown only when its text is non-empty;
                // otherwise its heading, divider and text are all hidden. A missing title shows
                // the no-title string.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);

                        if (title != null) {
                            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                                title.setText(trackInfoTitle);
                            } else {
                                title.setText(getString(R.string.track_has_no_title));
                            }
                        }

                        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                        View artistLine = trackInfoView.findViewById(R.id.artist_line);
                        TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);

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
                        TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);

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
                        TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);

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
                        TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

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
                        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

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

                                ScrollView scrollView =
                                        (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                                if (scrollView != null) {
                                    // Posted so the scroll runs after the new text has been laid
                                    // out.
                                    scrollView.post(new ScrollToPositionTaskV1(this, scrollView));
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
                }

                break;

            case 3:
                if (pendingTrack != null) {
                    AudioItem item = pendingTrack;

                    // For live streams, a fetch starts only when hasNewHtml reports a uri
                    // different from lastHtml; otherwise empty metadata is shown at once.
                    if (item.getTrackType().isLiveStream()) {
                        boolean hasHtml = hasNewHtml(item.getUri());

                        if (hasHtml) {
                            pendingTrack = item;
                            ListErrorListener callback = new ListErrorListener(this, item);
                            MetadataFetchTask task = new MetadataFetchTask(callback);
                            infoTask = task;
                            task.execute(item.getUri());
                        } else {
                            showMetadata(item, ShoutcastMetadata.empty());
                        }
                    } else {
                        pendingTrack = item;
                        ListTrackInfoCallback callback = new ListTrackInfoCallback(this, item);

                        if (item.isAsset()) {
                            boolean error = false;
                            AssetFileDescriptor afd = null;

                            AssetFetchTask task = new AssetFetchTask(callback);
                            infoTask = task;

                            try {
                                String filename = item.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                String fullFilename = filename;

                                // Assets are opened relative to the playlist folder, for example
                                // folder "audio" and file "a.mp3" give "audio/a.mp3".
                                if (folder != null && !"".equals(folder)) {
                                    fullFilename = folder + "/" + filename;
                                }

                                afd = getAssets().openFd(fullFilename);
                            } catch (IOException e) {
                                e.printStackTrace();
                                error = true;
                            }

                            // On an open failure the fetch state is cleared and a runnable is
                            // posted instead of running a task.
                            if (error) {
                                infoTask = null;
                                pendingTrack = null;

                                if (handler != null) {
                                    handler.post(new ListTrackInfoRunnable(this, item));
                                }
                            } else {
                                task.execute(afd);
                            }

                        } else {
                            HtmlTask task = new HtmlTask(callback);
                            infoTask = task;
                            task.execute(item.getUri());
                        }
                    }
                } else {
                    // With no pending item, an error runnable is posted instead of starting a
                    // fetch.
                    if (handler != null) {
                        handler.post(new ListInfoErrorRunnable(this));
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Checks the submenu entries that match the persisted shuffle and repeat modes each time the
     * menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMode =
                menu.findItem(R.id.shuffle_mode);

        if (shuffleMode != null) {
            SubMenu shuffleModeMenu = shuffleMode.getSubMenu();

            if (shuffleModeMenu != null) {
                MenuItem checkMode =
                        shuffleModeMenu.findItem(
                                getShuffleMode() == PlayOrder.SEQUENTIAL ?
                                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);

                if (checkMode != null) {
                    checkMode.setChecked(true);
                }
            }
        }
        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);

        if (repeatMode != null) {
            SubMenu repeatModeMenu = repeatMode.getSubMenu();

            if (repeatModeMenu != null) {
                int checkItemId;
                RepeatMode mode = getRepeatMode();

                switch (mode) {
                    case OFF:
                        checkItemId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        checkItemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        checkItemId = R.id.repeat_mode_all;
                        break;

                    default:
                        checkItemId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem checkItem = repeatModeMenu.findItem(checkItemId);

                if (checkItem != null) {
                    checkItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed: a status of EXPANDED expands again, SAVED reloads
     * with a one-day maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus status = Audio146416_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume, which applies it to the list once and clears it.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the restart as a configuration change; onPause clears it again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored both in the bundle and in the field.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }

        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is captured only while track info is showing and its view
        // exists.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);

            if (view != null) {
                trackInfoScrollY = view.getScrollY();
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
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);

        ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeId);
        streamType = PodcastPreferences.getPlayerType(this);

        // Binds at most once per start cycle; onStop resets both flags after unbinding.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null, and onStop nulls all three, so
        // each start registers exactly once.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver(this);

            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.SaberRubai.Audio146416.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver(this);

            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Brings the seek bar up to date when returning to the screen.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist on stop unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Audio146416_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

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

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped and the spinner cleared, so the next start looks everything up
        // fresh.
        titleView = null;
        seekBar = null;
        hideProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
