/*
 * A list activity that shows a track playlist and drives a bound playback service from it. It
 * keeps the play and pause buttons, seek bar, times, title and shuffle and repeat indicators in
 * step with service broadcasts. On create, the playlist is either built straight from resource
 * arrays or requested from a playlist manager service, and load and expand results come back
 * through the manager receiver registered in onStart. Shuffle and repeat choices live in shared
 * preferences and are read back whenever needed. Context menu actions go to the ringtone service,
 * share intents, cache downloads and a track info dialog filled by background fetch tasks.
 * Receivers and the player binding are set up in onStart and released in onStop.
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

public class Audio146421
extends SherlockListActivity
implements View.OnClickListener {
    private static boolean debugMode = true;
    /**
     * Decides in onCreate whether the action bar shows home-as-up for the "list" screen.
     */
    private static HomeAsUpPolicy themer = new HomeAsUpPolicy();
    private Audio146421$PlaylistManagerReceiver playlistManagerReceiver;
    private BackgroundTask2 backgroundTask;
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog, saved and restored with the instance state.
     */
    int trackInfoScrollY;
    /**
     * The track info fields feed the sections of dialog 2 in onPrepareDialog. An empty or null
     * field hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched for dialog 3. It is saved under "GettingTrackInfo" so a
     * fetch in progress can be resumed after re-creation.
     */
    AudioItem pendingItem;
    /**
     * The fetch task that is running, if any. It is cancelled in onDestroy and cleared when a
     * result is posted.
     */
    MetadataTask currentTask;
    /**
     * Compared with a live stream's URI in isDifferentHtml. When equal, the metadata fetch is
     * skipped and empty metadata is shown.
     */
    volatile String lastMetadataHtml;
    /**
     * Whether the track resources need expanding through the playlist manager. It decides between
     * the load and build paths in onCreate and the save in onStop.
     */
    private boolean playlistIsExpandable;
    /**
     * True only for a fresh create with no bundle. setupList uses it once to start track 0 and
     * then clears it.
     */
    boolean initialSyncPending;
    private boolean retainingInstance;
    /**
     * List view state carried from onRestoreInstanceState to onResume, then cleared.
     */
    private Parcelable listState;
    /**
     * The refresh action item, or null when the menu was built without it. showProgress and
     * hideProgress swap its action view.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a progress request made before the refresh item existed, so onCreateOptionsMenu
     * can apply it.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item. Set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to turn them into playlist indexes.
     */
    private int listOffset;
    /**
     * Local playlist shown in the list. It is replaced when the manager receiver gets a loaded or
     * expanded playlist.
     */
    Playlist playlist;
    AudioCache pendingLoad;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle. The receivers compare it with the no-track string, and it
     * is saved with the instance state.
     */
    String statusText;
    /**
     * Playback service reference, nulled in onDestroy. Most methods check it for null before use.
     */
    AudioService audioService;
    private Audio146421$AudioServiceReceiver audioServiceReceiver;
    boolean cacheBound;
    AudioCacheService cacheService;
    private Audio146421$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means not yet resolved; onCreate fills it from ActivityUtils.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Together with bindRequested, this keeps onStart from binding twice. onStop resets both after
     * unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate which context menu items are added and whether their handlers act.
     */
    private boolean allowRingtone = true;
    private boolean allowNotification = true;
    private boolean allowAlarm = true;
    private boolean allowShare = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a share provider.
     */
    private boolean showShareAction = true;
    boolean blinkOn = false;
    /**
     * Created when the activity is constructed, so it posts to that thread's looper. Fetch results
     * are handed back through it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int displayRotation = -1;
    private ServiceConnection playerConnection = new PlayerServiceConnection6(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection12(this);
    /**
     * Started for the paused time blink and stopped by stopTimeBlink.
     */
    ProgressUpdater progressUpdater = new ProgressUpdater(new ProgressCallback(this));
    /**
     * Posted on the seek bar one second after a playing refresh.
     */
    Runnable progressRunnable = new ProgressRunnable(this);

    /**
     * Formats a seek bar position for the clock. The position receiver uses it for each tick.
     */
    static String formatPosition(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds the share text for one item. A titled item gets "title (artist, album, year)" using
     * only the parts that are present. For example, title "Song", artist "A", no album and year
     * "1999" give "Song (A, 1999)". A shareable URI is appended after a space. An untitled item
     * falls back to its URI or "". The result is always wrapped in the listening_to string, even
     * when the label is empty.
     */
    private String buildTrackLabel(AudioItem audioItem) {
        String label;
        if (audioItem != null) {
            label = audioItem.getTitle();
            if (label != null && label.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = label + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    label = details + ")";
                }
                if (audioItem.shouldShareUri()) {
                    if (label.length() > 0) {
                        label = label + " ";
                    }
                    label = label + audioItem.getUri();
                }
            } else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    label = audioItem.getUri();
                } else {
                    label = "";
                }
            }
        } else {
            label = "";
        }
        return this.getString(R.string.listening_to, label);
    }

    /**
     * Checks each precondition in order and toasts on the first one that fails: external storage
     * mounted, a playlist, a valid index, not a live stream, and, for type 1, a phone with a
     * cellular radio. Only then does it start SetRingtoneService with the item, the playlist
     * folder and the type. Type codes 1, 2 and 4 match getTypeLabel's ringtone, notification and
     * alarm labels. Toast duration 1 is the long duration.
     */
    private void setRingtoneOrSound(int position, int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem audioItem;
                if (this.playlist.isValidIndex(position)) {
                    audioItem = this.playlist.getItem(position);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getTypeLabel(ringtoneType)), 1).show();
                    } else if (!this.hasCellularPhone() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getTypeLabel(ringtoneType)), 1).show();
        }
    }

    /**
     * Asks the playlist manager to LOAD the stored JSON playlist, passing maxAgeMillis as the
     * allowed age. onCreate passes 86400000 (24 hours), or 0 when track info is being restored.
     * The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to the manager
     * receiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.action.LOAD", null, this, Audio146421_PlaylistManager.class);
        intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146421_playlist.json");
        intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Creates the adapter on the first call and only swaps its playlist later, so the list keeps
     * its adapter across reloads. It then restores the scroll index and top offset that
     * saveScrollPosition wrote to the activity's private preferences, and on a fresh create it may
     * start playback once.
     */
    private void setupList(ListView listView) {
        if (listView == null) {
            return;
        }
        if (this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio146421));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            // Both values default to 0 when nothing was saved, which scrolls to the top.
            int index = preferences.getInt("listIndex", 0);
            int top = preferences.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(index, top);
        }
        // Runs only when the service is already bound when the list is first set up.
        // initialSyncPending is cleared even when no track starts, so this happens at most once
        // per fresh create.
        if (this.initialSyncPending && this.playlist != null && this.audioService != null) {
            boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
            // && binds tighter than ||. Playback starts when the service is idle, or when it is
            // busy with some other playlist.
            if (this.audioService.isIdle() || this.audioService.isActive() && !samePlaylist) {
                this.playTrack(0);
            }
            this.initialSyncPending = false;
        }
    }

    static void refreshList(Audio146421 audio, ListView listView) {
        audio.setupList(listView);
    }

    // Fills the track info fields, adding the stream status lines when metadata is present.
    static void fillTrackInfo(Audio146421 audio, AudioItem audioItem, ShoutcastMetadata metadata) {
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = audioItem.getTitle();
            }
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            audio.trackInfoTitle = audioItem.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Clears the running task and pending item before posting. This means onSaveInstanceState no
     * longer saves a fetch in progress, and a later fetch can start. The result is applied on the
     * handler's thread through MetadataRunnable.
     */
    private void postTrackInfo(AudioItem audioItem, ShoutcastMetadata shoutcastMetadata) {
        this.currentTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new MetadataRunnable(this, audioItem, shoutcastMetadata));
        }
    }

    /**
     * Only SHUFFLE shows the "on" icon. SEQUENTIAL and any other order show "off". Java matches
     * the case labels whatever their order, so the default listed first is used only for orders
     * with no label.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView imageView = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (playOrder) {
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                case SEQUENTIAL: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                }
            }
        }
    }

    /**
     * Applies the order to both the local playlist and the service's copy. The local playlist is
     * reshuffled every time SHUFFLE is chosen. The order is then stored under PLAYLIST_MODE, where
     * getPlaylistMode reads it. A null or empty message, as passed from the options menu, sets the
     * mode without a toast.
     */
    private void setPlaylistMode(PlayOrder playOrder, String string) {
        if (this.playlist != null) {
            this.playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist playlist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            // The service copy is reshuffled only when hasSameOrder reports that it does not
            // already match the local order.
            if (playOrder == PlayOrder.SHUFFLE && !(this.playlist != null && playlist.hasSameOrder(this.playlist))) {
                playlist.shuffle();
            }
        }
        this.updateShuffleIndicator(playOrder);
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        if (string != null && string.length() > 0) {
            this.showToast(string);
        }
    }

    /**
     * ONE_TRACK and ALL_TRACKS get their own icons; OFF and anything else show "off".
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView imageView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                case OFF: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                }
            }
        }
    }

    /**
     * Pushes the mode to the service and the local playlist, updates the icon and stores the name
     * under REPEAT_MODE for getRepeatMode. A null or empty message skips the toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String string) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        this.updateRepeatIndicator(repeatMode);
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (string != null && string.length() > 0) {
            this.showToast(string);
        }
    }

    /**
     * The pause button shows only when playing and the service holds this playlist; otherwise the
     * play button shows. 8 is GONE and 0 is VISIBLE. Both buttons are looked up lazily because
     * onCreate may not have found them.
     */
    private void updatePlayPauseButtons(boolean playing) {
        int showPause = playing && this.isPlayingPlaylist() ? 1 : 0;
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause != 0) {
                this.playButton.setVisibility(8);
            } else {
                this.playButton.setVisibility(0);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause != 0) {
                this.pauseButton.setVisibility(0);
            } else {
                this.pauseButton.setVisibility(8);
            }
        }
    }

    // Constant trace switches queried by the receivers.
    static boolean isStateTracingOn() {
        return true;
    }

    /**
     * True only when a cache service is present, the URI is non-empty and the local file the
     * service maps it to exists.
     */
    static boolean isCached(Audio146421 audio, String uri) {
        return audio.cacheService != null && uri != null && uri.length() > 0 && new File(audio.cacheService.getLocalPath(uri)).exists();
    }

    /**
     * A null string gives false, so a live stream with no URI goes straight to the empty-metadata
     * result in onPrepareDialog.
     */
    private boolean isDifferentHtml(String string) {
        if (string != null && !string.equals(this.lastMetadataHtml)) {
            return true;
        }
        return false;
    }

    /**
     * Sets the local current index first, so the playlist handed to the service already points at
     * the chosen track. The service gets the playlist, is refreshed and has auto-play turned off,
     * then receives a play command with TRACK_INDEX. If not bound yet, the same intent is used to
     * bind; otherwise the UI is refreshed at once.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        if ((AudioItem) this.getListAdapter().getItem(index) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", index);
            this.startService(intent);
            // refreshPlaybackUi sets the title only while this view is null. Dropping it makes the
            // next refresh read the service's now-playing text again.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.playerConnection, 1);
            } else {
                this.refreshPlaybackUi();
            }
        }
    }

    static void deliverTrackInfo(Audio146421 audio, AudioItem audioItem, ShoutcastMetadata metadata) {
        audio.postTrackInfo(audioItem, metadata);
    }

    // Hands a freshly loaded playlist to the service, carrying over its current track and state.
    static void syncServicePlaylist(Audio146421 audio, Playlist playlist) {
        if (audio.audioService != null && playlist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service already holds the activity's playlist object, the index
                // transfer is skipped and only the state is copied.
                if (!servicePlaylist.isSame(audio.playlist)) {
                    // A playlist with different content is left out of the service entirely; the
                    // method returns before setPlaylist.
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    // The service's index is kept when it still points at the item the service is
                    // playing. For example, index 3 holding the current item makes 3 the new
                    // current index. Otherwise the current item is searched for in the new
                    // playlist, first as an item and then by URI, and -1 means not found.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem audioItem = audio.audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = playlist.indexOfItem(audioItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's current index
                    // unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.setPlaybackState(audio.audioService.getState());
            }
            audio.audioService.setPlaylist(playlist);
            audio.audioService.refresh();
        }
    }

    static void showPlaying(Audio146421 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    /**
     * Reuses one Toast, created lazily with duration 0 (short). Each call sets its text and shows
     * it again.
     */
    private void showToast(String string) {
        if (string != null && string.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }
            if (this.toast != null) {
                this.toast.setText(string);
                this.toast.show();
            }
        }
    }

    static boolean isPositionTracingOn() {
        return false;
    }

    static boolean isNewHtml(Audio146421 audio, String html) {
        return audio.isDifferentHtml(html);
    }

    /**
     * 1 gives the ringtone label and 2 the notification label. 4 has no body, so it leaves the
     * switch and returns the alarm label. Any other type throws IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        switch (type) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
            case 1: {
                return this.getString(R.string.ringtone);
            }
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: 
        }
        return this.getString(R.string.alarm_sound);
    }

    private void setTotalTime(String string) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(string);
        }
    }

    static boolean isTextTracingOn() {
        return true;
    }

    /**
     * Resets the saved dialog scroll to the top and returns the new value.
     */
    static int resetScrollY(Audio146421 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Looks the view up lazily because onStop drops references to views.
     */
    final void setCurrentTime(String string) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(string);
        }
    }

    static boolean isCacheTracingOn() {
        return false;
    }

    static AudioItem clearPendingItem(Audio146421 audio) {
        audio.pendingItem = null;
        return null;
    }

    /**
     * Builds an empty playlist with the fixed id, automatic source, current modes and this class
     * as owner, and places it in the manager's shared slot. It then asks the manager to EXPAND the
     * track resource arrays into it and save the JSON afterwards. Progress stays up until the
     * manager receiver gets PLAYLIST_EXPANDED or an expand error. If the build returns null, the
     * list is set up again with whatever playlist is already held.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio146421_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setId("Audio146421/playlist_610270_499528_146421").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (playlist != null) {
            Audio146421_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146421_track_files);
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146421_track_titles);
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146421_track_descriptions);
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146421_track_types);
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146421_playlist.json");
            intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            this.setupList(this.getListView());
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so the receivers' comparisons and
     * the saved state still see the new text.
     */
    final void setTrackTitle(String string) {
        this.statusText = string;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(string);
        }
    }

    static MetadataTask clearCurrentTask(Audio146421 audio) {
        audio.currentTask = null;
        return null;
    }

    /**
     * The stored name wins, with OFF as the default for a missing key. An unknown stored name
     * makes valueOf throw. valueOf never returns null, so the playlist and service fallbacks apply
     * only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 0);
        if (sharedPreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : (this.audioService != null ? this.audioService.getRepeatMode() : RepeatMode.OFF);
        }
        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode, with SEQUENTIAL as the default and the playlist or service
     * order as fallbacks when there are no preferences.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 0);
        if (sharedPreferences != null) {
            playOrder = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            playOrder = this.playlist != null ? this.playlist.getPlayOrder() : (this.audioService != null ? this.audioService.getPlayOrder() : PlayOrder.SEQUENTIAL);
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and that row's top offset in pixels, so setupList can restore
     * the scroll exactly. For example, row 12 first and 30 px scrolled off gives listIndex 12 and
     * listTop -30. An empty list stores top 0. The playback state name and current track are
     * stored as well.
     */
    private void saveScrollPosition() {
        int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        View view = this.getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        SharedPreferences sharedPreferences = this.getPreferences(0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The gate for most service-driven UI: true only when the service is bound and holds a
     * playlist that matches the local one.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Acts only when both the updater and the time view exist. It stops the blink and leaves the
     * time visible (0 is VISIBLE).
     */
    static void stopTimeBlink(Audio146421 audio) {
        if (audio.progressUpdater != null && audio.currentTimeView != null) {
            audio.progressUpdater.stop();
            audio.currentTimeView.setVisibility(0);
        }
    }

    /**
     * Asks the "phone" system service for the phone type; 0 is the no-radio type. A missing
     * telephony manager is treated as having a phone.
     */
    private boolean hasCellularPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Share text is chosen in order. First, when the service has a track: listening_to around the
     * now-playing text, unless that text is empty or the no-track string, plus a shareable URI.
     * Otherwise, the label of the local playlist's current item. If the text is still empty,
     * listening_to around the app name. The result is a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String string = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                string = this.getString(R.string.listening_to, nowPlaying);
            }
            AudioItem audioItem = this.audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                if (string.length() > 0) {
                    string = string + " ";
                }
                string = string + audioItem.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            string = this.buildTrackLabel(this.playlist.getCurrentItem());
        }
        String text = string.length() == 0 ? this.getString(R.string.listening_to, ActivityUtils.getAppName(this, this.themeId)) : string;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    /**
     * With no refresh item yet, the request is remembered and onCreateOptionsMenu applies it once
     * the menu exists.
     */
    private void showProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Looks up the seek bar if needed, then zeroes it and the clock.
     */
    static void resetProgress(Audio146421 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    /**
     * Also clears any deferred request, so a later menu build does not show stale progress.
     */
    final void hideProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Looks up the seek bar every time, because onStop nulls it. Seeking is enabled only while the
     * service holds this playlist. With a track loaded, the seek bar max comes from the duration,
     * and a position or duration of -1 shows as 0:00. The progress runnable is posted after 1000
     * ms only while playing. The seek listener is installed again on each call.
     */
    final void refreshPlaybackUi() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar == null) {
            return;
        }
        if (this.audioService != null && this.isPlayingPlaylist()) {
            this.seekBar.setEnabled(true);
            if (this.audioService.hasTrack()) {
                this.seekBar.setMax(this.audioService.getDuration());
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                if (position != -1) {
                    this.seekBar.setProgress(position);
                    this.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.seekBar.setProgress(0);
                    this.setCurrentTime("0:00");
                }
                int duration = this.audioService.getDuration();
                if (duration != -1) {
                    this.setTotalTime(TimeFormatter.format(duration));
                } else {
                    this.setTotalTime("0:00");
                }
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.progressRunnable, 1000L);
                }
            } else {
                this.seekBar.setProgress(0);
            }
            this.seekBar.setOnSeekBarChangeListener(new SeekListener2(this));
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        } else {
            this.seekBar.setEnabled(false);
        }
    }

    /**
     * The playlist must be placed in the manager's shared slot before the SAVE request starts. The
     * PLAYLIST_SAVED broadcast that follows is not acted on by the receiver.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.action.SAVE", null, this, Audio146421_PlaylistManager.class);
        intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146421_playlist.json");
        Audio146421_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Starts the time blink used while paused; stopTimeBlink ends it.
     */
    static void startTimeBlink(Audio146421 audio) {
        if (audio.progressUpdater != null) {
            audio.progressUpdater.start();
        }
    }

    /**
     * Reads both modes back from preferences, so the icons match what was last stored.
     */
    static void updateModeIndicators(Audio146421 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio146421 audio) {
        audio.playTrack(0);
    }

    static boolean clearInitialSync(Audio146421 audio) {
        audio.initialSyncPending = false;
        return false;
    }

    static AudioCache clearPendingLoad(Audio146421 audio) {
        audio.pendingLoad = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Lets AdManager act before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        AdManager.onActivitySaveInstanceState(this);
        super.onBackPressed();
    }

    /**
     * Play sends the local playlist to the service and starts it at the local current index, or at
     * 0 with no playlist. Pause and stop go straight to the service.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.refresh();
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
                this.startService(intent);
            }
        } else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // When the service holds this playlist, the service moves. Otherwise only the local
            // cursor moves and the rows are redrawn; with no playlist a toast is shown instead.
            if (this.isPlayingPlaylist()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.previous();
                BaseAdapter baseAdapter = (BaseAdapter) this.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else if (id == R.id.next) {
            if (this.isPlayingPlaylist()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.advance(AdvanceMode.MANUAL);
                BaseAdapter baseAdapter = (BaseAdapter) this.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // The shuffle box flips between SEQUENTIAL and SHUFFLE based on the stored mode.
            if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
                this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
            // for each step.
            switch (this.getRepeatMode()) {
                case ONE_TRACK: {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
                }
                case OFF: {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                }
            }
        }
    }

    /**
     * Context items carry the adapter position as their id and the action as their group, so
     * listOffset is added back to get the playlist index. Groups 1 to 3 set ringtone, notification
     * and alarm sounds (types 1, 2 and 4), each only when its allow flag is set. Unknown groups
     * and id -1 go to the superclass. Every handled group returns true, even when nothing was
     * done.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        boolean handled;
        if (itemId != -1) {
            int position = this.listOffset + itemId;
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (this.allowRingtone) {
                        this.setRingtoneOrSound(position, 1);
                    }
                    break;
                }
                case 2: {
                    if (this.allowNotification) {
                        this.setRingtoneOrSound(position, 2);
                    }
                    break;
                }
                case 3: {
                    if (this.allowAlarm) {
                        this.setRingtoneOrSound(position, 4);
                    }
                    break;
                }
                case 4: {
                    if (this.allowShare) {
                        Intent intent;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(position);
                            if (audioItem != null) {
                                String label = this.buildTrackLabel(audioItem);
                                String text = label.length() == 0
                                        ? this.getString(R.string.listening_to, ActivityUtils.getAppName(this, this.themeId))
                                        : label;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                            intent = null;
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                // Shows the progress dialog. Its onPrepareDialog picks up pendingItem and starts
                // the fetch.
                case 6: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            this.pendingItem = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                // Downloads a downloadable, non-live item and then plays it. A bound cache service
                // is called directly with the same flag as the AUTOPLAY extra. Otherwise a
                // DOWNLOAD intent starts the cache service. Group 12 is the same path with
                // auto-play off.
                case 11: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.download(audioItem.getUri(), false, true);
                                break;
                            }
                            Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
                            this.startService(intent);
                        }
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.download(audioItem.getUri(), false, false);
                                break;
                            }
                            Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                    break;
                }
                // Cancel needs a bound cache service; without one, nothing happens.
                case 13: {
                    if (this.playlist != null && this.cacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            this.cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                case 14: {
                    this.playTrack(position);
                    break;
                }
                case 15: {
                    this.playTrack(position);
                    break;
                }
                // Pause (16) and stop (17) act only when the selected row is the current track of
                // the playlist the service holds.
                case 16: {
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                // For the service's current track, this seeks to 0 and clears the cached progress.
                // For any other row it only clears cached progress, which needs the cache service.
                // The rows are redrawn only when something was reset.
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed;
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getUri(position), 0);
                            }
                            changed = true;
                        } else if (this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getUri(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter baseAdapter = (BaseAdapter) this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the cached file through the bound cache service, or with a DELETE intent
                // when it is not bound.
                case 19: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            if (this.cacheService != null) {
                                this.cacheService.deleteFile(audioItem.getUri());
                                break;
                            }
                            Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
                            this.startService(intent);
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(menuItem);
                }
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Inflates the music controls into their stub, wires the buttons and theme, restores saved
     * fields, then chooses how to get the playlist. When the manager is idle, an expandable
     * playlist is loaded and any other is built directly from the resource arrays. While the
     * manager is busy, progress is shown if it is expanding, and the manager receiver delivers the
     * result later.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        ViewStub viewStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // -1 is the no-id value, so the inflated view keeps the id from its own layout.
            viewStub.setInflatedId(-1);
            View view = viewStub.inflate();
            if (view != null) {
                TextView textView = (TextView) view.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // A colour string that fails to parse is ignored, and the title keeps its
                        // layout colour.
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException illegalArgumentException) {
                    }
                }
            } else {
                viewStub.setVisibility(8);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = this.findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        if (this.themeId == -1) {
            this.themeId = ActivityUtils.getThemeId((Context) this);
        }
        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActivityUtils.setupActionBar(supportActionBar, false, themer.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, supportActionBar, this.themeId);
        }
        ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.load(this.backgroundImage, this.getResources(), R.drawable.audio146421_background_image);
        }
        boolean restoreTrackInfo;
        if (bundle != null) {
            boolean showing = this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastMetadataHtml = bundle.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + this.lastMetadataHtml;
            this.pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // Track info counts as being restored when a fetch was in progress or the dialog was
            // showing. In that case the playlist is loaded with a max age of 0 below.
            restoreTrackInfo = this.pendingItem != null ? true : showing;
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoreTrackInfo = false;
        }
        // Only a fresh create may auto-start track 0 in setupList.
        this.initialSyncPending = bundle == null;
        if (!Audio146421_PlaylistManager.isLoading(this)) {
            this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio146421_track_types, R.array.Audio146421_track_files);
            if (this.playlistIsExpandable) {
                this.needRefreshAction = true;
                this.loadPlaylist(!this.showingTrackInfo && !restoreTrackInfo ? 86400000L : 0L);
            } else {
                this.playlist = new PlaylistBuilder(this).setId("Audio146421/playlist_610270_499528_146421")
                        .setTrackResources(this, R.array.Audio146421_track_files, R.array.Audio146421_track_titles,
                        R.array.Audio146421_track_descriptions, R.array.Audio146421_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode())
                        .setOwner(this.getClass().getName()).build();
                this.setupList(listView);
            }
        } else {
            if (bundle == null) {
                // On a fresh create while the manager is busy, one chained assignment sets both
                // expandability and the refresh-action flag.
                this.needRefreshAction = this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio146421_track_types, R.array.Audio146421_track_files);
            }
            if (Audio146421_PlaylistManager.isExpanding(this)) {
                this.showProgress();
            }
        }
        // Stream 3 is the music stream, so the volume keys control playback volume on this screen.
        this.setVolumeControlStream(3);
        AdManager.showBanner(this, (LinearLayout) this.findViewById(R.id.contentLayout));
        AdManager.onActivityCreated(this);
        // "window" is the window service. The rotation is read from its default display.
        Display defaultDisplay = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Items are added only for a valid playlist index, and each item's id is the adapter position,
     * not the playlist index. onContextItemSelected adds listOffset again. The ringtone item also
     * needs a cellular phone, matching the check in setRingtoneOrSound.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        int position = adapterContextMenuInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.allowRingtone && this.hasCellularPhone()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.allowNotification) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.allowAlarm) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.allowShare) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * 0 is the about dialog. 2 is the track info dialog, whose view is kept for onPrepareDialog
     * and onSaveInstanceState. 3 is the indeterminate "getting track info" dialog that triggers
     * the fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0: {
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new InfoOkListener(this)).setOnCancelListener(new InfoCancelListener(this)).create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * The share provider gets its history file and an intent built now, so it shares the state at
     * menu creation. The refresh item is kept only when needRefreshAction is set, and a progress
     * request made earlier is applied once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.showShareAction) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.a("share_history.xml");
                    shareActionProvider.a(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running fetch, allowing interruption, and drops the service reference and
     * background drawables so they are not held after destruction.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (this.currentTask != null) {
            this.currentTask.cancel(true);
            this.currentTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * Negative indexes are ignored. The superclass still gets the click.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = this.listOffset + position;
        if (index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * The shuffle items set the mode but report false, so ActivityUtils and the superclass still
     * see them. The repeat items act and report true only when a playlist exists.
     * goto_current_track always shows the no-current-track toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                this.saveScrollPosition();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                handled = false;
                if (this.playlist == null) break;
                this.setRepeatMode(RepeatMode.OFF, null);
                handled = true;
                break;
            }
            case R.id.repeat_mode_single: {
                handled = false;
                if (this.playlist == null) break;
                this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                handled = false;
                if (this.playlist == null) break;
                this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, 1).show();
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        if (handled || ActivityUtils.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem)) {
            return true;
        }
        return false;
    }

    /**
     * Saves the scroll position on every pause, so setupList can restore it later.
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        this.saveScrollPosition();
        this.retainingInstance = false;
    }

    /**
     * Dialog 2 fills the title, using a fallback when it is empty. Each other section shows its
     * heading, rule line and text (0 is VISIBLE) when its field is non-empty, and hides them (8 is
     * GONE) otherwise. Dialog 3 starts the fetch for pendingItem, and every result or failure is
     * posted back through the handler.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(0);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(0);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(0);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(8);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(8);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(8);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(0);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(0);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(0);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(8);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(8);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(8);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(0);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(0);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(0);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(8);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(8);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(8);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(0);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(0);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(0);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(8);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(8);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(8);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(0);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(0);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(0);
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the new text has been laid out.
                            scrollView.post(new ScrollToEndRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(8);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(8);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(8);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = this.pendingItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    // A stream URI equal to lastMetadataHtml skips the network fetch and shows
                    // empty metadata straight away.
                    if (this.isDifferentHtml(audioItem.getUri())) {
                        this.pendingItem = audioItem;
                        LoadCallback loadCallback = new LoadCallback(this, audioItem);
                        MetadataFetchTask metadataFetchTask = new MetadataFetchTask(loadCallback);
                        this.currentTask = metadataFetchTask;
                        metadataFetchTask.execute(new String[]{audioItem.getUri()});
                    } else {
                        this.postTrackInfo(audioItem, ShoutcastMetadata.empty());
                    }
                } else {
                    this.pendingItem = audioItem;
                    TrackCallback trackCallback = new TrackCallback(this, audioItem);
                    // Asset paths are folder plus "/" plus file name. For example, folder "audio"
                    // and file "a.mp3" give "audio/a.mp3"; a null or empty folder uses the file
                    // name alone.
                    if (audioItem.isAsset()) {
                        AssetFetchTask assetFetchTask = new AssetFetchTask(trackCallback);
                        this.currentTask = assetFetchTask;
                        try {
                            String fileName = audioItem.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            assetFetchTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        }
                        catch (IOException iOException) {
                            iOException.printStackTrace();
                            this.currentTask = null;
                            this.pendingItem = null;
                            if (this.handler != null) {
                                this.handler.post(new DownloadErrorRunnable(this, audioItem));
                            }
                        }
                    } else {
                        HtmlTask htmlTask = new HtmlTask(trackCallback);
                        this.currentTask = htmlTask;
                        htmlTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else if (this.handler != null) {
                this.handler.post(new NoItemRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu items that match the stored modes each time the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(this.getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                int itemId;
                switch (this.getRepeatMode()) {
                    default: {
                        itemId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        itemId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        itemId = R.id.repeat_mode_all;
                        break;
                    }
                    case OFF: {
                        itemId = R.id.repeat_mode_off;
                    }
                }
                MenuItem checkedItem = subMenu.findItem(itemId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, this follows the manager's status: EXPANDED expands again, and
     * SAVED loads with a 24-hour max age. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistIsExpandable) {
            AdManager.isAdsEnabled();
            PlaylistStatus playlistStatus = Audio146421_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The state is applied to the list in onResume and then cleared.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    /**
     * Set here and cleared in onPause.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Every key written here is read back in onCreate or onRestoreInstanceState, so the names must
     * stay in step. GettingTrackInfo is written only while a fetch is pending, and the dialog
     * scroll only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        bundle.putString("LastBad7Html", this.lastMetadataHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds with the START action unless already bound or a bind is pending; flag 1 auto-creates
     * the service. Each receiver is registered only when its field is null, and onStop nulls it
     * after unregistering. The final refresh brings the controls up to date with whatever service
     * is bound.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        ActivityUtils.applyActionBarTheme(this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.playerConnection, 1);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio146421$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audio146421$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.CyleRia.SaberRubai.Audio146421.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio146421$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        this.refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving. It then unbinds and
     * unregisters everything, nulling each field so onStart sets them up again. The title and seek
     * bar references are dropped so they are looked up fresh, and progress is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistIsExpandable && !Audio146421_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }
        if (this.backgroundTask != null) {
            this.backgroundTask.cancel(true);
            this.backgroundTask = null;
        }
        if (this.serviceBound) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
