/*
 * Shows one fixed playlist as a list screen with play, pause, previous and next controls, shuffle
 * and repeat toggles, a seek bar and a track-info dialog. Playback runs in a bound AudioService,
 * and the screen follows it through broadcast receivers registered in onStart and removed in
 * onStop. Those receivers act only while the service plays a playlist that matches this screen's
 * own list. When the track resources can be expanded, the playlist is loaded, expanded and saved
 * by the Audio146392_PlaylistManager service, which returns its result through a static slot plus
 * a broadcast; otherwise it is built directly from resource arrays. Shuffle and repeat choices
 * persist in a shared preferences file, while list position and dialog contents persist in
 * activity preferences and in the instance state bundle.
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
 * Clicks on the play, pause, previous and next buttons and on the two indicator boxes all arrive
 * at onClick, because onCreate registers this activity as their listener.
 */
public class Audio146392 extends SherlockListActivity implements View.OnClickListener {
    
    /**
     * Never reassigned in this class, so it stays true; getListState is the only reader shown and
     * exposes it within the package.
     */
    private static boolean trackInfoEnabled = true;
    /**
     * Consulted once in onCreate to decide whether the action bar shows the home-as-up affordance
     * for the "list" screen.
     */
    private static HomeAsUpPolicy listHelper = new HomeAsUpPolicy();

    /**
     * Package-level accessor for trackInfoEnabled, so other classes can ask for it without an
     * instance of this activity.
     */
    static boolean getListState() {
        return trackInfoEnabled;
    }

    /**
     * -1 marks "not resolved yet"; onCreate resolves it once through ActivityUtils, and the same
     * value later themes the action bar in onStart and picks the app name used in share text.
     */
    int themeId = -1;
    /**
     * Re-read from PodcastPreferences at every onStart, so a preference change takes effect the
     * next time the screen becomes visible.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * Created lazily by showToast and then reused, so repeated taps on the shuffle or repeat
     * toggles replace the message on screen instead of queueing one toast per tap.
     */
    private Toast toast = null;
    
    /**
     * Null whenever no service object is held, and set back to null in onDestroy; code here checks
     * it for null, or relies on isPlayingThisPlaylist, before each use.
     */
    AudioService audioService;
    /**
     * True while audioConnection is bound. onStop unbinds only when this is true, and playTrack
     * binds only when it is false.
     */
    boolean serviceBound = false;
    /**
     * Set just before bindService is called, so onStart does not issue a second bind while the
     * first is still pending; onStop resets it together with serviceBound.
     */
    private boolean serviceBinding = false;
    
    /**
     * These three flags gate the ringtone, notification and alarm entries, both when the context
     * menu is built and when an entry is chosen. Nothing in this class changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    
    /**
     * shareEnabled gates the per-row share entry of the context menu; shareMenuEnabled decides
     * whether the action-bar share item is kept or removed in onCreateOptionsMenu.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * The list shown on screen. In onCreate it is built directly from resource arrays when nothing
     * is expandable; otherwise it is replaced whenever the playlist manager broadcasts a loaded or
     * expanded list.
     */
    Playlist playlist;
    /**
     * Not read or written anywhere in this class.
     */
    AudioCache audioRequest;
    
    /**
     * Held only while the options menu includes the refresh item, so the spinner can be swapped in
     * and out of its action view; it is null whenever the item was removed.
     */
    private MenuItem refreshItem;

    // Dialog construction parameters
    private View trackInfoView;
    /**
     * The item whose track info is being fetched. It is saved under GETTING_TRACKINFO across
     * rotation, and a non-null value after restore makes onCreate treat the info dialog as
     * pending.
     */
    AudioItem pendingItem;
    /**
     * Vertical scroll of the track-info dialog, captured in onSaveInstanceState only while the
     * dialog is showing and restored with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * These strings hold the track-info dialog contents between setTrackInfo and onPrepareDialog.
     * An empty or null value hides the matching heading, divider and text section of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /**
     * True from onRetainNonConfigurationInstance until the next onPause, which resets it.
     */
    private boolean retainingConfig;
    
    /**
     * Kept so onDestroy can drop its drawables and release the memory that the large background
     * image holds.
     */
    private ImageView backgroundImage;

    /**
     * volatile because it may be written from a thread other than the UI thread. isNewHtml
     * compares a track URI against it so that a stream known to have failed is not fetched again,
     * and it is carried across rotation.
     */
    volatile String lastBadHtml;

    /**
     * Whether the track resources contain entries the playlist manager can expand. It decides
     * whether the list is loaded through the manager, whether onStop saves the list, and whether
     * onRestart reloads it.
     */
    private boolean playlistIsExpandable;
    
    // Set true in onCreate() for a fresh start; prevents a play operation from happening on screen rotation.
    boolean autoPlayPending;

    /**
     * Both connection objects receive this activity so their callbacks can reach its fields.
     * audioConnection is the one bound in onStart and playTrack and unbound in onStop.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
    /**
     * Null when not held. Context-menu download and delete actions fall back to starting
     * AudioCacheService with an intent whenever it is null.
     */
    AudioCacheService audioCacheService;
    boolean cacheBound;

    /**
     * Cancelled and dropped in onStop if set.
     */
    private CacheStateRefreshTask infoTask;

    // Receivers
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver field is non-null only between onStart and onStop; the null check in onStart
     * keeps a receiver from being registered twice.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    
    
    /**
     * AudioService listener for playback change events.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Back-reference to the owning activity; onReceive reads and writes its fields directly,
         * which works because receivers registered with registerReceiver are called on the main
         * thread.
         */
        final Audio146392 audio;
        
        public AudioServiceReceiver(Audio146392 audio) {
            this.audio = audio;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action is ignored unless isPlayingThisPlaylist holds, so playback of a list
            // that belongs to another screen never moves this screen's seek bar, title or buttons.
            String action = intent.getAction();
            if (audio.isPlayingThisPlaylist()) {
                if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
                    String value = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
                    // Read here but not used by any case below.
                    int type = intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
                    // PlaybackState.valueOf throws when the extra is missing or is not the name of
                    // a constant, so any sender of STATE_CHANGED must include a valid state name.
                    switch (PlaybackState.valueOf(value)) {
                    case Preparing:
                        // Show title and pause icon
                        if (audio.audioService != null) {
                            audio.setTrackTitle(audio.audioService.getNowPlayingText());
                        }
                        audio.updatePlayPauseButtons(true);
                        // The progress updater runs only while paused. Stopping it and forcing the
                        // time view visible leaves the time shown whatever visibility the updater
                        // last set.
                        if (audio.progressUpdater != null && audio.currentTimeView != null) {
                            audio.progressUpdater.stop();
                            audio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        audio.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // onStop sets seekBar to null, so a Stopped broadcast that arrives after a
                        // restart looks the view up again before resetting it.
                        if (audio.seekBar == null) { 
                            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
                        }
                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        // Reset time, show play icon; hide pause icon
                        audio.setCurrentTime("0:00");
                        audio.updatePlayPauseButtons(false);
                        if (audio.progressUpdater != null && audio.currentTimeView != null) {
                            audio.progressUpdater.stop();
                            audio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // Blanks the title after a stop, but leaves the "no track" placeholder
                        // alone so that text stays visible.
                        if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                            audio.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Re-reads duration and position from the service and starts the
                        // one-second seekUpdater; the play/pause update right after repeats what
                        // updatePlaybackUi already set.
                        audio.updatePlaybackUi();
                        audio.updatePlayPauseButtons(true);
                        if (audio.progressUpdater != null && audio.currentTimeView != null) {
                            audio.progressUpdater.stop();
                            audio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Show play icon; hide pause icon
                        audio.updatePlayPauseButtons(false);
                        // Pausing is the only state that starts the updater; Preparing, Stopped
                        // and Playing each stop it.
                        if (audio.progressUpdater != null) {
                            audio.progressUpdater.start();
                        }
                        break;
                    default:
                        break;
                    }
                    // Update list adapter
                    BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates are dropped while there is no seek bar reference;
                    // updatePlaybackUi restores the position from the service on the next onStart.
                    if (audio.seekBar != null) {
                        int seekPos = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);
                        audio.seekBar.setProgress(seekPos);
                        audio.setCurrentTime(TimeFormatter.format(seekPos));
                    }
                }
                else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Show now playing text
                    String title = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");
                    // An empty or null text falls back to the "no track" string. A real title is
                    // blanked when the service is already stopped and the screen shows something
                    // other than the placeholder, which matches what the Stopped case does.
                    if (title        == null 
                     || title.length() == 0) {
                        title = audio.getString(R.string.no_track);
                    } else {
                        if (audio.audioService != null
                         && audio.audioService.getState() == PlaybackState.Stopped
                         && audio.statusText != null
                         && !audio.statusText.equals(audio.getString(R.string.no_track))) {
                            title = "";
                        }
                    }
                    audio.setTrackTitle(title);
                }
                else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)) {
                    // nothing to do
                }
                else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
                    // Shows the error text in the title area; a broadcast without a message leaves
                    // the current title unchanged.
                    String msg = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");
                    if (msg != null) {
                        audio.setTrackTitle(msg);
                    }
                }
            }
        }
    }


    /**
     * Receives progress notifications from the audio cache service; currently ignored.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * Never assigned in this class, and onReceive does nothing, so the field stays null here.
         */
        Audio146392 audio;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Mirrors the last value passed to setTrackTitle, even when no title view exists yet.
     * onSaveInstanceState stores it so onCreate can put the same text back after rotation.
     */
    String statusText;
    
    
    /**
     * Receives notifications when set as ringtone completes.
     * @see com.CyleRia.SaberRubai.SetRingtoneService
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        /**
         * Back-reference kept by the constructor; onReceive does not read it.
         */
        final Audio146392 audio;
        
        public SetRingtoneReceiver(Audio146392 audio) {
            this.audio = audio;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered in onStart for exactly these two actions, so no other
            // action reaches this method.
            String action = intent.getAction();
            // Neither result is acted upon here.
            if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
    

    /**
     * Receives notifications when playlist has been loaded, expanded or saved.
     * @see com.CyleRia.SaberRubai.Audio146392_PlaylistManager
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Back-reference used to replace the activity's playlist and refresh its UI when the
         * manager reports a result.
         */
        final Audio146392 audio;
        
        public PlaylistManagerReceiver(Audio146392 audio) {
            this.audio = audio;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Loaded and expanded results take the same path: the new list comes from the
            // manager's static getPlaylist slot, not from the intent, and it gets the user's
            // current shuffle and repeat choices.
            if ("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before audio.playlist is replaced, so it compares the service's list
                // with the old on-screen list. It is true when the service has no list at all or
                // is playing the same list, which are the cases where the service should take the
                // new copy.
                boolean syncPlayer = audio.audioService != null 
                                  && (   audio.audioService.getPlaylist() == null 
                                      || audio.audioService.getPlaylist().matches(audio.playlist)); 
                // The modes come from preferences, not from the loaded file, so a toggle the user
                // changed after the file was last saved is still honoured.
                RepeatMode repeatMode = audio.getRepeatMode();
                PlayOrder order = audio.getShuffleMode();
                Playlist playlist = Audio146392_PlaylistManager.getPlaylist();
                if (playlist != null) {
                    audio.playlist = playlist;
                    audio.playlist.setRepeatMode(repeatMode);
                    audio.playlist.setPlayOrder(order);
                    // Done before setupList so the service's current index and playback state are
                    // copied into the new list before the adapter draws it.
                    audio.applyPlaylistToService(audio.playlist);
                    audio.setupList(audio.getListView());
                    audio.updateShuffleIndicator(audio.getShuffleMode());
                    audio.updateRepeatIndicator(audio.getRepeatMode());
                    // Writes the list back to the playlist file right after loading it, with the
                    // current modes applied.
                    audio.savePlaylist();
                    if (syncPlayer) {
                        audio.audioService.setPlaylist(audio.playlist);
                        audio.audioService.refresh();
                    }
                    
                    // Set position and duration information for the UI.
                    audio.updatePlaybackUi();
                    
                    // When paused, the updater is started, just as the Paused broadcast does. This
                    // is needed because updatePlaybackUi above can run while the service is
                    // paused.
                    if (   audio.audioService != null 
                        && audio.isPlayingThisPlaylist()
                        && audio.audioService.getState() == PlaybackState.Paused) {
                        if (audio.progressUpdater != null) {
                            audio.progressUpdater.start();
                        }
                    }
                }
            }
            else if ("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file exists, so the list is rebuilt from the resource arrays; a
                // PLAYLIST_EXPANDED broadcast follows when that succeeds.
                audio.expandPlaylist();
            }
            else if ("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same reasoning as the loaded case: decided against the old on-screen list before
                // it is replaced.
                boolean syncPlayer = audio.audioService != null 
                                  && (   audio.audioService.getPlaylist() == null 
                                      || audio.audioService.getPlaylist().matches(audio.playlist)); 
                RepeatMode repeatMode = audio.getRepeatMode();
                PlayOrder order = audio.getShuffleMode();
                Playlist playlist = Audio146392_PlaylistManager.getPlaylist();
                if (playlist != null) {
                    audio.playlist = playlist;
                    audio.playlist.setRepeatMode(repeatMode);
                    audio.playlist.setPlayOrder(order);
                    audio.applyPlaylistToService(audio.playlist);
                    audio.setupList(audio.getListView());
                    audio.updateShuffleIndicator(audio.getShuffleMode());
                    audio.updateRepeatIndicator(audio.getRepeatMode());
                    if (syncPlayer) {
                        audio.audioService.setPlaylist(audio.playlist);
                        audio.audioService.refresh();
                    }
                }
                // Runs even when the manager's slot is empty, so the refresh spinner never stays
                // up after an expansion finishes.
                audio.hideRefreshProgress();
            }
            else if ("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status name travels as a string extra; PlaylistStatus.valueOf throws for a
                // name that is not a constant. ERROR_EXPANDING is the only status that changes
                // anything, and it removes the spinner started by expandPlaylist.
                String status = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus stat = PlaylistStatus.valueOf(status);
                    switch (stat) {
                    case ERROR_EXPANDING:
                        audio.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }
    
    
    /**
     * Posted by updatePlaybackUi one second after each refresh while the service is playing; it
     * receives this activity so it can read the service and seek bar.
     */
    Runnable seekUpdater = new ProgressUpdateRunnable3(this);
    /**
     * Looked up again in updatePlaybackUi and the Stopped handler, and set to null in onStop, so
     * any holder of it must tolerate null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Whether the options menu keeps its refresh item. It is true only when the playlist is
     * expandable, and it is saved across rotation because onCreate recomputes it only on a fresh
     * start.
     */
    private boolean needRefreshAction;
    
    /**
     * Looked up lazily by setTrackTitle. playTrack and onStop set it to null, which makes
     * updatePlaybackUi reload the title from the service the next time it runs.
     */
    private TextView trackTitleView;

    /**
     * Returns name of specified ringtone type.
     * @param type one of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION, TYPE_ALARM
     * @throws IllegalArgumentException if type not supported
     */
    private String getRingtoneTypeName(int type) {
        // Only the three RingtoneManager types used by the context menu have names. Any other
        // value, RingtoneManager.TYPE_ALL for example, throws IllegalArgumentException, so
        // setAsSound must only be given one of the three.
        String typeName;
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
    }


    /**
     * Saves index and top of the list view, plus playlist state, so it can be restored later.
     */
    private void saveListState() {
        // Records the first visible row and how far that row is scrolled. If row 12 is the first
        // visible row and it starts 30 pixels above the list top, this saves index 12 and top -30,
        // and setupList later calls setSelectionFromTop(12, -30) to land on exactly the same spot.
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list has no child at index 0, so the offset falls back to 0.
        int top = (view == null) ? 0 : view.getTop();
        
        // Save position & selection to preferences.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);    // local to this activity 
	    if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // Playback state and current track are written only when a playlist exists;
                    // the list position is written either way.
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the position is on disk before onPause returns
                // or before expandPlaylist starts the manager.
                editor.commit();
            }
        }
    }
    
    
    /**
     * Added to every adapter position to get a playlist index. Nothing in this class assigns it,
     * so it stays 0 and list positions equal playlist indices.
     */
    private int listOffset;
    
    /**
     * Holds the ListView's own saved state from onRestoreInstanceState until onResume applies it,
     * then goes back to null so later resumes do not jump the list.
     */
    private Parcelable listState;
    
    private static final String SHOW_REFRESH_PROGRESS = "StartProgressWhenActionReady";
    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * applies it once the item is found. It is saved across rotation.
     */
    private boolean showRefreshProgress;
    
    private static final String SHOWING_TRACKINFO = "ShowingTrackInfo";
    /**
     * Saved across rotation. While it is true, onPrepareDialog fills the info dialog and
     * onSaveInstanceState records the dialog's scroll position.
     */
    boolean showingTrackInfo;
    

/**
 * The gate for all broadcast handling and for controls that act on the service: true only when
 * both service and playlist exist and the on-screen list matches the service's list.
 */
final boolean isPlayingThisPlaylist() {
	if (   audioService != null 
		&& playlist     != null
		&&  playlist.matches(audioService.getPlaylist())) {
		return true;
	} else {
		return false;
	}
}


/**
 * Returns true unless the device reports that it has no phone radio.
 */
private boolean hasPhoneService() {
    TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if (telephony != null) {
        return telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    return true;
}


/**
 * Text source order: the service's current track, else the on-screen current item, else a message
 * built from the app name. For a service title plus a URI that should be shared, the result is the
 * listening_to text, a space, then the URI. A title equal to the "no track" string is skipped, so
 * only the URI would remain.
 */
private Intent createShareIntent() {
    String text = "";
    if (audioService != null && audioService.hasTrack()) {
        String title = audioService.getNowPlayingText();
        if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
            text = getString(R.string.listening_to, title);
        }
        AudioItem item = audioService.getCurrentItem();
        if (item != null && item.shouldShareUri()) {
            text += text.length() > 0 ? " " : "";
            text += item.getUri();
        }
    }
    else if (playlist != null && playlist.getCurrentIndex() != -1) {
        // buildTrackLabel already wraps its result in listening_to, so this branch does not need
        // the app-name fallback below.
        text = buildTrackLabel(playlist.getCurrentItem());
    } 
    if (text.length() == 0) {
        text = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
    }
    
    // Plain-text ACTION_SEND intent, used both by the share action provider and by the share menu
    // item.
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
    return shareIntent;    
}


// Show the progress view for the refresh action, or remember to show it once the action item exists.
private void showRefreshProgress() {
    // When the refresh item exists, the indeterminate progress view replaces its icon at once and
    // the deferred flag is cleared; otherwise the flag waits for onCreateOptionsMenu.
    if (refreshItem != null) {
        refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        showRefreshProgress = false;
    } 
    else {
        showRefreshProgress = true;
    }
}


/**
 * Restores the refresh icon and clears any pending spinner request, so a spinner that was deferred
 * is not shown later.
 */
final void hideRefreshProgress() {
    if (refreshItem != null) {
        refreshItem.setActionView(null);
    }
    showRefreshProgress = false;
}


/**
 * Called from onStart, from the Playing broadcast, after a playlist loads and from playTrack. It
 * looks the seek bar up each time because onStop clears the reference.
 */
final void updatePlaybackUi() {
    // Set time indicators, show or hide pause icon.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
        // The seek bar is disabled while the service plays another list or is absent, so dragging
        // cannot seek a track this screen does not own.
        if (audioService == null || !isPlayingThisPlaylist()) {
            seekBar.setEnabled(false);
        } else {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                // Seek bar units are whatever the service reports for duration and position; the
                // two use the same scale, so progress equals position.
                seekBar.setMax(audioService.getDuration());
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // Show time only if it's valid
                int pos = audioService.getPosition();
                // -1 means the service has no valid position yet, for example while preparing; the
                // bar and label then show the start instead.
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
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
                // Starts the periodic refresh only while playing; the Paused and Stopped handlers
                // rely on the seekUpdater not being re-posted.
                if (audioService.isPlaying()) {
                    // Update the playback position until playback is stopped.
                    seekBar.postDelayed(seekUpdater, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }
            // The listener gets a fresh instance on every call; it receives this activity so a
            // drag can reach the service.
            seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener2(this));
            // Play/pause icons follow the service's actual playing flag even when the state
            // broadcast was missed.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
}


/**
 * Lazily finds the current-time label; when the control bar has no such view the text is silently
 * dropped.
 */
final void setCurrentTime(String s) {
    if (currentTimeView == null) { 
        currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
        currentTimeView.setText(s);
    }
}


/**
 * Same lazy lookup for the total-time label, which updatePlaybackUi fills with the track duration.
 */
private void setTotalTime(String s) {
    if (totalTimeView == null) { 
        totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
        totalTimeView.setText(s);
    }
}


/**
 * Builds "title (album, artist, year)" with only the parts that are present. Title "A" with no
 * album, artist "B" and year "Y" gives "A (B, Y)"; with none of the three it gives just "A". The
 * URI is appended after a space when the item allows sharing it.
 */
private String buildTrackLabel(AudioItem item) {
    String trackLabel = "";
    if (item != null) {
        trackLabel = item.getTitle();
        if (trackLabel != null && trackLabel.length() > 0) {
			String album  = item.getAlbum();
			String artist = item.getArtist();
			String year   = item.getYear();
			
			boolean hasAlbum  = album  != null && album .length() > 0;
			boolean hasArtist = artist != null && artist.length() > 0;
			boolean hasYear   = year   != null && year  .length() > 0;
			
			if (   hasAlbum 
				|| hasArtist 
				|| hasYear) {
				trackLabel += " (";
				if (hasAlbum) {
					trackLabel += album;
					if (hasArtist) {
						trackLabel += ", " + artist;
					}
					if (hasYear) {
						trackLabel += ", " + year;
					}
				}
				else if (hasArtist) {
					trackLabel += artist;
					if (hasYear) {
						trackLabel += ", " + year;
					}
				}
				else if (hasYear) {
					trackLabel += year;
				}
				trackLabel += ")";
			}
			if (item.shouldShareUri()) {
				trackLabel += trackLabel.length() > 0 ? " " : "";
				trackLabel += item.getUri();
			}
        } else {
            String url = item.getUri();
            if (url != null && url.length() > 0) {
                trackLabel = item.getUri();
            } else {
                trackLabel = "";
            }
        }
    }
    // The label is always wrapped in the listening_to format, so the returned text is never empty.
    return getString(R.string.listening_to, trackLabel);
}


/**
 * Gets shuffle status from preferences.
 */
final PlayOrder getShuffleMode() {
    PlayOrder order = null;
    SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
        String name = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
        order = PlayOrder.valueOf(name);
    }
    if (order == null) {
        if (playlist    != null) {
            order = playlist.getPlayOrder();
        }
        else if (audioService != null) {
            order = audioService.getPlayOrder();
        }
        else {
            order = PlayOrder.SEQUENTIAL;
        }
    }
    return order;
}


/**
 * Records statusText first so the text is kept for saved state even when the title view is not
 * inflated yet.
 */
final void setTrackTitle(String title) {
    statusText = title;
    if (trackTitleView == null) {
		trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
		trackTitleView.setText(title);
    }
}


/**
 * This is started on Paused, and stopped on Preparing, Stopped and Playing.
 */
ProgressUpdater progressUpdater = new ProgressUpdater(new BlinkIndicatorRunnable(this));


/**
 * Updates the playlist when the refresh action is selected.
 */
final void expandPlaylist()
{
    Intent request = new Intent("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio146392_PlaylistManager.class);
    
    // The name and tag match the playlist built in onCreate, so matches can match the
    // expanded list with the old one.
    Playlist playlist = new PlaylistBuilder(this)
                    .setId("Audio146392/playlist_610270_499528_146392")
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
    if (playlist != null) {
        Audio146392_PlaylistManager.setPlaylist(playlist);
        request.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146392_track_files);

        // Titles, descriptions and types describe the individual tracks.
        request.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID",       R.array.Audio146392_track_titles);
        request.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146392_track_descriptions);
        request.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",  R.array.Audio146392_track_types);
        // SAVE_AFTER_EXPANDING makes the manager write the expanded list to the same JSON file
        // that loadPlaylist reads.
        request.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146392_playlist.json");
        request.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(request);
        // The spinner is shown only after the request has actually been sent; the expanded or
        // error broadcast removes it.
        showRefreshProgress();
    }
    else {
        // When the builder returns nothing, the current list is re-attached so the screen and the
        // autoplay check still run.
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        setupList(getListView());
    }
    
}


/**
 * The list travels through the manager's static slot, not the intent, so setPlaylist has to come
 * before startService; the file name matches the one used by load and expand.
 */
final void savePlaylist() {
    Intent request = new Intent("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.action.SAVE", null, this, Audio146392_PlaylistManager.class);
    request.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146392_playlist.json");
    Audio146392_PlaylistManager.setPlaylist(playlist);
    startService(request);    
}


/**
* Gets repeat status from preferences.
*/
final RepeatMode getRepeatMode() {
    RepeatMode mode = null;
    SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
        String name = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
        mode = RepeatMode.valueOf(name);
    }
    if (mode == null) {
        if (playlist    != null) {
            mode = playlist.getRepeatMode();
        }
        else if (audioService != null) {
            mode = audioService.getRepeatMode();
        }
        else {
            mode = RepeatMode.OFF;
        }
    }
    return mode;
}


/**
 * Starts playlist loading in the playlist manager service.
 * @param maxAgeMillsecs 
 */
private void loadPlaylist(long maxAgeMillsecs) {
    Intent request = new Intent("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.action.LOAD", null, this, Audio146392_PlaylistManager.class);
    request.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146392_playlist.json");
    request.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillsecs);
    startService(request);
}
    
    
boolean loadingPlaylist = false;


/**
* Main thread's handler, used to show track info dialogs from other threads.
*/
private final Handler handler = new Handler();


/**
 * Attaches the playlist to the list view, creating the adapter on first use and swapping the
 * playlist in afterwards. The cast assumes the only adapter ever set is a PlaylistAdapter.
 */
void setupList(ListView listView) {
    if (listView != null) {
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146392));
		} else {
			PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
			if (playlistAdapter != null) {
				playlistAdapter.setPlaylist(playlist);
			}
		}
		// Restore list position.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);    // local to this activity 
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            int top   = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
        }
        
        // Start playlist on a fresh start.
        if (   autoPlayPending
		    && playlist != null
			&& audioService != null) {
			boolean sameList = playlist.matches(audioService.getPlaylist());
            // Starts the first track when the service is idle, or when it is paused on a different
            // list; a paused playback of this same list is left alone.
            if (   audioService.isIdle()
				|| (   audioService.isPaused()
				    && !sameList)) {
                playTrack(0);
            }
            autoPlayPending = false;
        }
    }
}


/**
 * Copies the track info of the item and its metadata into the dialog fields.
 */
void setTrackInfo(AudioItem item, ShoutcastMetadata meta) {
    if (meta != null && meta != ShoutcastMetadata.empty()) {
        String newline = System.getProperty("line.separator");
        // A stream song title is placed below the item title with a blank line between them.
        if (meta.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + newline + newline + meta.getSongTitle();
        } else {
            trackInfoTitle = item.getTitle();
        }
        // Five lines in a fixed order: online/offline (any non-zero status counts as online),
        // current with unique listeners, peak listeners, maximum listeners and bitrate.
        trackInfoShoutcast = new StringBuilder()
                .append(meta.getStatus() != 0 ? getString(R.string.metadata_status_online)
                        : getString(R.string.metadata_status_offline)).append(newline)
                .append(getString(R.string.metadata_current_listeners,
                        Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners()))).append(newline)
                .append(getString(R.string.metadata_peak_listeners,
                        Integer.valueOf(meta.getPeakListeners()))).append(newline)
                .append(getString(R.string.metadata_max_listeners,
                        Integer.valueOf(meta.getMaxListeners()))).append(newline)
                .append(getString(R.string.metadata_bitrate,
                        Integer.valueOf(meta.getBitrate()))).toString();
    } else {
        trackInfoTitle = item.getTitle();
        trackInfoShoutcast = "";
    }
    // Artist, album and year are always cleared here, so onPrepareDialog hides those three
    // sections for every item shown through this path.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
}


/**
 * The fetch started by onPrepareDialog for dialog 3. It is cancelled in onDestroy and cleared by
 * showTrackInfo once a result arrives.
 */
MetadataTask infoLoadTask;

/**
 * Uses the repeat indicator image both as status and as toggle; any value not listed falls back to
 * the "off" icon.
 */
void updateRepeatIndicator(RepeatMode mode) {
    // Set icons in indicator view, which also serves as toggle button.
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
 * Clears the pending request and posts display of the track info.
 */
void showTrackInfo(AudioItem item, ShoutcastMetadata meta) {
    infoLoadTask = null;
    pendingItem = null;
    if (handler != null) {
        handler.post(new PlayTrackRunnable(this, item, meta));
    }
}


/**
 * Applies the mode to the service and to the on-screen list, updates the icon and saves the name
 * under REPEAT_MODE, where getRepeatMode reads it. Menu choices pass null and therefore show no
 * toast; indicator taps pass a message.
 */
private void setRepeatMode(RepeatMode mode, String message) {
    if (audioService != null) {
        audioService.setRepeatMode(mode);
    }
    if (playlist    != null) {
        playlist.setRepeatMode(mode);
    }
    updateRepeatIndicator(mode);                    
    
    // Save this setting in local preferences.
    SharedPreferences shufPrefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
    if (shufPrefs != null) {
        SharedPreferences.Editor editor = shufPrefs.edit();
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
 * Same icon logic for shuffle; anything other than SHUFFLE shows the "off" icon.
 */
void updateShuffleIndicator(PlayOrder order) {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
    if (indicator != null) {
        // Set proper icon in indicator image view, which also serves as toggle button.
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
 * Updates the on-screen list, then the service's list, and saves the choice under PLAYLIST_MODE.
 * Each list receives the new order before any shuffle.
 */
private void setShuffleMode(PlayOrder order, String message) {
    if (playlist     != null) {
        playlist.setPlayOrder(order);
        // Shuffling happens after setPlayOrder so that the list reorders under the new mode.
        if (order == PlayOrder.SHUFFLE) {
            playlist.shuffle();
        }
    }
    // The service list is changed in place through getPlaylist, without handing a new list to the
    // service.
    Playlist serviceList = null;
    if (audioService != null) {
        serviceList = audioService.getPlaylist();
    }
    if (serviceList != null) {
        serviceList.setPlayOrder(order);
        if (order == PlayOrder.SHUFFLE) {
            // Shuffle service list unless it's already a subset of the UI list.
            if (   playlist     == null 
                || !serviceList.hasSameOrder(playlist)) {
                serviceList.shuffle();
            }
        }
    }
    updateShuffleIndicator(order);
    
    // Save this setting in local preferences.
    SharedPreferences shufPrefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
    if (shufPrefs != null) {
        SharedPreferences.Editor editor = shufPrefs.edit();
        if (editor != null) {
            editor.putString("PLAYLIST_MODE", order.name());
            editor.commit();
        }
    }
    if (message != null && message.length() > 0) {
        showToast(message);
    }
}


/**
 * Shows a short toast, reusing the same toast instance.
 */
private void showToast(String message) {
    if (message != null && message.length() > 0) {
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }
}


/**
 * Returns true if the url is not the one that last failed.
 */
private boolean isNewHtml(String html) {
    return html != null && !html.equals(lastBadHtml);
}


/**
 * Returns true if the cache service holds a file for the url.
 */
boolean isCached(String url) {
    return audioCacheService != null && url != null && url.length() > 0
            && new File(audioCacheService.getLocalPath(url)).exists();
}

/**
 * Exactly one of the two buttons is visible. Pause shows only when playback is active and the
 * service is playing this screen's list; in every other case play shows.
 */
void updatePlayPauseButtons(boolean playing) {
    // Show or hide pause icon.
    boolean showPauseButton = playing && isPlayingThisPlaylist();
    
    if (playButton == null) {
        playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
        if (showPauseButton) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }
    }
    if (pauseButton == null) {
        pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
        if (showPauseButton) {
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            pauseButton.setVisibility(View.GONE);
        }
    }
}


private ImageButton playButton;
private ImageButton pauseButton;


/**
 * Starts playing the track at the given index of the UI playlist.
 * @param index
 */
private void playTrack(int index) {
    if (playlist != null) {
        playlist.setCurrentIndex(index);
    }
    AudioItem item = (AudioItem) getListAdapter().getItem(index);
    if (   item           != null 
        && audioService   != null) {            
        audioService.setPlaylist(playlist);
        audioService.refresh();
        // Autoplay is switched off because the explicit play request below chooses the track.
        audioService.setAutoPlay(false);
        Intent request = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        request.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", index);
        startService(request);
        // Clearing the title view reference makes updatePlaybackUi reload the title from the
        // service.
        trackTitleView = null;
        if (!serviceBound) {
            serviceBinding = true;
            // The same intent is used to bind when the service is not bound yet; updatePlaybackUi
            // is not called in that branch.
            bindService(request, audioConnection, BIND_AUTO_CREATE);
        } else {
            updatePlaybackUi();
        }
    }
}


/**
 * Hands the playlist to the service, keeping the current track where the service plays the same list.
 */
private void applyPlaylistToService(Playlist list) {
    if (audioService != null && list != null) {
        Playlist serviceList = audioService.getPlaylist();
        if (serviceList != null) {
            Playlist.checkState();
            // When the service's list is not the same list object as the on-screen list, the
            // playing position is carried over. The service's index is kept while that slot still
            // holds the playing item; otherwise the playing item is searched in the new list by
            // identity and then by URI. For example, if index 3 no longer holds the playing item
            // but the new list has that item at index 5, the new list's current index becomes 5.
            if (!serviceList.isSame(playlist)) {
                if (!serviceList.matches(list)) {
                    return;
                }
                // Find current track in new list, keeping old if not found.
                int index = serviceList.getCurrentIndex();
                if (   index == -1 
                    || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
                    AudioItem item = audioService.getCurrentItem();
                    if (item != null) {
                        index = list.indexOfItem(item);
                        if (index == -1) {
                            index = list.indexOfUri(item.getUri());
                        }
                    }
                    else {
                        index = -1;
                    }
                }
                // A -1 or out-of-range result leaves the new list's current index unchanged.
                if (list.isValidIndex(index)) {
                    list.setCurrentIndex(index);
                }
            }
            // The new list takes the service's live state, so the rows and controls show playing
            // or paused correctly.
            list.setPlaybackState(audioService.getState());
        }
        audioService.setPlaylist(list);
        audioService.refresh();
    }
}


/**
 * No activity is started for a result here; the override only defers to the superclass.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
}


/**
 * Builds the screen, wires the controls, restores saved state, and then either asks the playlist
 * manager for the list or builds the list directly. Service binding and receiver registration
 * happen later, in onStart.
 */
@Override
public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.audio_list);

	// The stub swaps in the music control bar. NO_ID lets the inflated view keep the id defined in
	// its own layout.
	ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
	if (stub != null) {
		// Specify the layout to inflate
		stub.setLayoutResource(R.layout.music_controls);
		stub.setInflatedId(View.NO_ID);
		View inflated = stub.inflate();
        if (inflated == null) {
            stub.setVisibility(View.GONE);
        }
        else {
            // Customize music controls.
            TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
            if (titleView != null) {
                try {
                    // A color string that cannot be parsed throws IllegalArgumentException;
                    // catching it leaves the title in its default color.
                    titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                } catch (IllegalArgumentException e) {
                    // leaves default color unchanged
                }                                    
            }
        }
	}
    
    // Set listeners for button clicks.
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
    
    // Set listeners for status clicks.
    View indicatorView = findViewById(R.id.indicator_shuffle_box);
    if (indicatorView != null) {
        indicatorView.setOnClickListener(this);
    }
    indicatorView = findViewById(R.id.indicator_repeat_box);
    if (indicatorView != null) {
        indicatorView.setOnClickListener(this);
    }
    
    // Set up the action bar.
    if (themeId == -1) {
        themeId = ActivityUtils.getThemeId(this);
    }
    ActionBar bar = getSupportActionBar();
    if (bar != null) {
        ActivityUtils.setupActionBar(bar, false, listHelper.shouldUseHomeAsUp(this, "list"));
        ActivityUtils.applyTheme(this, bar, themeId);
    }
    
    ListView list = getListView();
    // Long presses on rows now build their menu in onCreateContextMenu.
    registerForContextMenu(list);
	
    // Initialize background image.
    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
        ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146392_background_image);
    }
    
    // Restore saved instance state, if any.
    boolean dialogPending = false;
    // Restores the dialog contents, the pending info request, the last failed stream URI, the
    // title text and the refresh flags that onSaveInstanceState wrote.
    if (savedInstanceState != null) {
        showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACKINFO);
        lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);
        String info = "got mLastBad7Html: " + lastBadHtml;
        pendingItem = savedInstanceState.getParcelable(GETTING_TRACKINFO);
        if (pendingItem != null) {
            dialogPending = true;
        }
        trackInfoTitle = savedInstanceState.getString(TRACKINFO_TITLE);
        trackInfoAlbum = savedInstanceState.getString(TRACKINFO_ALBUM);
        trackInfoArtist = savedInstanceState.getString(TRACKINFO_ARTIST);
        trackInfoYear = savedInstanceState.getString(TRACKINFO_YEAR);
        trackInfoShoutcast = savedInstanceState.getString(TRACKINFO_SHOUTCAST);
        trackInfoDescription = savedInstanceState.getString(TRACKINFO_DESCRIPTION);
        trackInfoScrollY = savedInstanceState.getInt(TRACKINFO_SCROLLY, 0);
        statusText = savedInstanceState.getString(STATUS_TEXT);
        // Restores the title text right away, since the control bar is already inflated.
        if (statusText != null) 
            setTrackTitle(statusText);
        showRefreshProgress = savedInstanceState.getBoolean(SHOW_REFRESH_PROGRESS);
        needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
        playlistIsExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
    }

    // Orientation change requires suppressing what is normally a fresh start action.  
    autoPlayPending = savedInstanceState == null;

    // While the manager is already loading or expanding, no new request is sent; its broadcast
    // will bring the list. The expandable flags are computed only on a fresh start because after
    // rotation they come from the bundle, and only an expansion in progress shows the spinner.
    if (Audio146392_PlaylistManager.isLoadingOrExpanding(this)) {
        if (savedInstanceState == null) {
            // Determine if playlist has resources that could be expanded.
            needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio146392_track_types, R.array.Audio146392_track_files);
        }
        if (Audio146392_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
        }
    } else {
        // Determine if playlist has resources that could be expanded.
        playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio146392_track_types, R.array.Audio146392_track_files);
        if (playlistIsExpandable) {
            needRefreshAction = true;
            // skip age check if track info will be shown
            loadPlaylist(   showingTrackInfo 
                         || dialogPending ? 0L : 86400000L);
        } else {
            // Resource has no tracks that can be expanded; use it as-is.
            playlist = new PlaylistBuilder(this)
                    .setId("Audio146392/playlist_610270_499528_146392")
                    .setTrackResources(this, 
                                    R.array.Audio146392_track_files, 
                                    R.array.Audio146392_track_titles, 
                                    R.array.Audio146392_track_descriptions,
                                    R.array.Audio146392_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
            // The service may not be bound yet; the autoplay flag keeps the first-track start
            // pending until it is.
            setupList(list);
        }
    }
    
    // Hardware volume keys adjust music volume while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
    AdManager.onActivityCreated(this);
    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    Display d = wm.getDefaultDisplay();
    if (d != null) {
        displayRotation = d.getRotation();
    }
}

private int displayRotation = -1;


@Override
public void onBackPressed()
{
    AdManager.onActivityBackPressed(this);
	super.onBackPressed();
}


/**
 * Play re-sends the on-screen list to the service and asks it to play the list's current index (0
 * when there is no list). Pause sends the pause action. Previous and next go to the service only
 * while it plays this list; otherwise they only move the list's own cursor.
 */
@Override
public void onClick(View v)
{
    if (v != null) {
        switch (v.getId()) {
        case R.id.play:
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                Intent request = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                request.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                request.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
                startService(request);
            }
            break;
        case R.id.pause:
            // Pause playback via the AudioService.
            if (audioService != null) {
                Intent request = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(request);
            }
            break;
        case R.id.stop:
            // Stop playback via the AudioService.
            if (audioService != null) {
                Intent request = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(request);
            }
            break;
        // The isPlayingThisPlaylist check also guarantees that audioService is non-null for the
        // request below.
        case R.id.prev:
            if (isPlayingThisPlaylist()) {
                Intent request = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(request);
            }  
            else if (playlist != null) {
                // Only move to the previous track in the playlist when the service is not playing it.
                playlist.previous();
                // Update current track cue in playlist view.
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.next:
            if (isPlayingThisPlaylist()) {
                Intent request = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(request);
            }  
            else if (playlist != null) {
                // Only move to the next track in the playlist when the service is not playing it.
                playlist.advance(AdvanceMode.MANUAL);
                // Update current track cue in playlist view.
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;
        // Any mode other than SEQUENTIAL counts as on, so a tap always switches between the two
        // modes.
        case R.id.indicator_shuffle_box:
            if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            break;
        // Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF.
        case R.id.indicator_repeat_box:
            RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
            case OFF:    // repeat one
                setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                break;
            case ONE_TRACK:    // repeat all
                setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                break;
            case ALL_TRACKS:
                setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                break;
            default:
                break;
            }            
            break;
        }
    }
}


/**
 * The menu item id carries the adapter row position, added in onCreateContextMenu, and the group
 * id selects the action. Item id -1 and unknown groups go to the superclass.
 */
@Override
public boolean onContextItemSelected(android.view.MenuItem item) 
{
	boolean handled = false;
    int listIndex = item.getItemId();
    if (listIndex == -1) {
        return super.onContextItemSelected(item);
    }
    // Turns the row position back into a playlist index; listOffset stays 0 here, so the two are
    // equal.
    listIndex += listOffset;
    switch (item.getGroupId()) {
    // Groups 1 to 3 report the click as handled even when the sound type is disabled, so the menu
    // simply closes.
    case 1: 
        if (ringtoneEnabled) 
            setAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
        handled = true; 
        break;
    case 2:
        if (notificationSoundEnabled) 
            setAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
        handled = true;
        break;
    case 3:
        if (alarmSoundEnabled) 
            setAsSound(listIndex, RingtoneManager.TYPE_ALARM);
        handled = true;
        break;
    // Builds the same text as buildTrackLabel for the chosen row; a missing item or a missing list
    // gives a toast and no share sheet.
    case 4:
        if (shareEnabled) {
            Intent shareIntent = null;
            if (playlist != null) {
                AudioItem clip = playlist.getItem(listIndex);
                if (clip != null) {
                    String text = buildTrackLabel(clip);
                    if (text.length() == 0) {
                        text = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
                    }
                    
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (shareIntent != null) {
                startActivity(shareIntent);
            }
        }
        handled = true;
        break;
    // Stores the chosen item and opens the progress dialog; onPrepareDialog for id 3 then starts
    // the metadata fetch for pendingItem.
    case 6:    // Track Info menu group
        if (playlist != null) {
            AudioItem clip = playlist.getItem(listIndex);
            if (clip != null) {
                clip.getTrackType().isLiveStream();
                pendingItem = clip;
                showDialog(3);
            }
        }
        handled = true;
        break;
    // Downloads the track and plays it afterwards. Live streams and items that are not
    // downloadable are skipped. A bound cache service is called directly; otherwise the request
    // goes out as an intent with AUTOPLAY set to true.
    case 11:
        // Download track and play it.
        if (playlist != null) {
            AudioItem clip = playlist.getItem(listIndex);
            if (clip != null) {
                if (clip.isDownloadable() && !clip.getTrackType().isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.download(clip.getUri(), false, true);
                    } else {
                        Intent request = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, 
														getApplicationContext(), 
														AudioCacheService.class);
                        request.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", clip.getUri());
                        request.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
                        startService(request);
                    }
                }
            }
        }
        handled = true;
        break;
    // Same as the previous group, but the track is only downloaded: the direct call passes false
    // for the last argument and the intent sets AUTOPLAY to false.
    case 12:
        // Download track.
        if (playlist != null) {
            AudioItem clip = playlist.getItem(listIndex);
            if (clip != null) {
                if (clip.isDownloadable() && !clip.getTrackType().isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.download(clip.getUri(), false, false);
                    } else {
                        Intent request = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, 
														getApplicationContext(), 
														AudioCacheService.class);
                        request.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", clip.getUri());
                        request.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
                        startService(request);
                    }
                }
            }
        }
        handled = true;
        break;
    // Cancelling needs the bound cache service; there is no intent fallback here.
    case 13:
        if (playlist != null && audioCacheService != null) {
            AudioItem clip = playlist.getItem(listIndex);
            if (clip != null) {
                audioCacheService.cancelDownload(clip.getUri());
            }
        }
        handled = true;
        break;
    case 14: 
        playTrack(listIndex); 
        handled = true; 
        break;
    case 15: 
        playTrack(listIndex); 
        handled = true; 
        break;
    // Pause (group 16) and stop (group 17) act only when the chosen row is the current track of
    // the list the service is playing.
    case 16: 
        if (   audioService != null 
            && playlist     != null
            && playlist.matches(audioService.getPlaylist())
            && playlist.isCurrentIndex(listIndex)) {    
            // only for the current track
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent request = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(request);
        }
        handled = true; 
        break;
    case 17: 
        if (   audioService != null 
            && playlist     != null
            && playlist.matches(audioService.getPlaylist())
            && playlist.isCurrentIndex(listIndex)) {    
            // only for the current track
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent request = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(request);
        }
        handled = true; 
        break;
    case 18: 
        // Clear playback progress for the item.
        if (audioService != null && playlist != null) {
			boolean cleared = false;
            if (   playlist.matches(audioService.getPlaylist())
                && playlist.isCurrentIndex(listIndex)) {    // clicked the current track
                audioService.refresh();
                audioService.setAutoPlay(false);
                audioService.seekTo(0);
                if (audioCacheService != null) {
                    audioCacheService.setProgress(playlist.getUri(listIndex), 0);
                }
                cleared = true;
            } else if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getUri(listIndex), 0);
                cleared = true;
            }
            // Rows are redrawn only when something was actually reset.
            if (cleared) {
                // Update current track cue in playlist UI.
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        handled = true;
        break;
    // Deletes the cached file of the chosen track, directly through the bound cache service or
    // through a DELETE intent otherwise.
    case 19:
        // Delete track.
        if (playlist != null) {
            AudioItem clip = playlist.getItem(listIndex);
            if (clip != null) {
                if (audioCacheService != null) {
                    audioCacheService.deleteFile(clip.getUri());
                } else {
                    Intent request = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE", null, 
														getApplicationContext(), 
														AudioCacheService.class);
                    request.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", clip.getUri());
                    startService(request);
                }
            }
        }
        handled = true;
        break;
    default: 
        return super.onContextItemSelected(item); 
    }
    return handled;
}


/**
 * Sets specified item as the ringtone, notification sound or alarm sound.
 * @param type one of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION, TYPE_ALARM
 */
private void setAsSound(int listIndex, int type) {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        if (playlist != null) {
            // isValidIndex guards against a stale row index.
            AudioItem clip = playlist.isValidIndex(listIndex) ? playlist.getItem(listIndex) : null;
            if (clip != null) {
                if (clip.getTrackType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                } else {
                    // A ringtone can only be set on a device with a phone.
                    if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
                        // The item, the playlist folder and the sound type go to
                        // SetRingtoneService, which reports back through the actions that
                        // SetRingtoneReceiver listens for.
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", clip);
                        ringtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        ringtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(ringtoneIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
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
}


/**
 * Builds the long-press menu only for a valid row. Each entry's item id is the row position, which
 * onContextItemSelected turns back into a playlist index.
 */
@Override
public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int listIndex = info.position + listOffset;
    if (playlist != null && playlist.isValidIndex(listIndex)) {
        AudioItem clip = playlist.getItem(listIndex);
        // A row without an item gets a generic header and no track-info entry, but still gets the
        // sound and share entries.
        if (clip != null) {
            menu.setHeaderTitle(clip.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry is hidden on devices without a phone, matching the check in
        // setAsSound.
        if (ringtoneEnabled && hasPhoneService()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationSoundEnabled) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmSoundEnabled) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }
}


/**
 * Called once for each dialog id; onPrepareDialog fills the contents each time the dialog is
 * shown. Id 0 is the about box, 2 is the track-info view and 3 is the progress dialog shown while
 * metadata loads.
 */
@Override
protected Dialog onCreateDialog(int id) {
	Dialog dialog;
    switch (id) {
    case DIALOG_ABOUT:
        dialog = AboutDialogHelper.createAboutDialog(this);
        break;
    case 2:
        LayoutInflater factory = LayoutInflater.from(this);
        // The inflated view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
        // can reach its text fields and scroll view.
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClearFlagClickListener(this))
						.setOnCancelListener(new ClearFlagCancelListener(this))
                        .create();
        break;
    case 3:
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        // Cancelling the progress dialog hands control to CancelPlaybackLoadListener, which
        // receives this activity.
        progressDialog.setOnCancelListener(new CancelPlaybackLoadListener(this));
        break;
    default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
}


/**
 * Inflates the screen menu and then the default menu. The share provider receives its intent when
 * the menu is created. The refresh item stays only for expandable playlists, and a spinner
 * requested before the menu existed is applied here.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu)
{
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    if (shareMenuEnabled) {
        MenuItem shareMenuItem = menu.findItem(R.id.share);
        if (shareMenuItem != null) {
            ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
            if (shareProvider != null) {
                shareProvider.a("share_history.xml");
                shareProvider.a(createShareIntent());
            }
        }
    } else {
        menu.removeItem(R.id.share);
    }
    
    inflater.inflate(R.menu.default_options_menu, menu);
    
    if (needRefreshAction) {
        refreshItem = menu.findItem(R.id.refresh);
        if (showRefreshProgress) {
            showRefreshProgress();
        }
    } else {
        refreshItem = null;
        menu.removeItem(R.id.refresh);
    }
    
    return super.onCreateOptionsMenu(menu);
}


/**
 * Cancels any running metadata fetch and drops the service and item references.
 */
@Override
protected void onDestroy()
{
	AdManager.onActivityDestroyed(this);
	super.onDestroy();
	
	AudioService audioServiceSnapshot = audioService;
	
    if (infoLoadTask != null) {
        infoLoadTask.cancel(true);
        infoLoadTask = null;
    }
    pendingItem = null;
    audioService = null;
    
	// Release resource references that increase activity's memory footprint.
    if (backgroundImage != null) { 
        backgroundImage.setImageDrawable(null);
        backgroundImage.setBackgroundDrawable(null);
        backgroundImage = null;
    }
}


/**
 * Only non-negative indices reach playTrack; the superclass runs either way.
 */
@Override
protected void onListItemClick(ListView listView, View view, int listIndex, long id)
{
    if ((listOffset + listIndex) >= 0) {
        playTrack(listOffset + listIndex);
    }
    super.onListItemClick(listView, view, listIndex, id);
}


/**
 * Stop, refresh, share and goto_current_track are always reported as handled. The shuffle items
 * are not, so they also pass to ActivityUtils and the superclass. The repeat items count as
 * handled only when a playlist exists.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    Intent request;
    switch (item.getItemId()) {
    case R.id.stop:
        // Stop playback via the AudioService.
        if (this.audioService != null) {
            request = new Intent(this.audioService.getStopAction(), 
                                                    null, 
                                                    this, 
                                                    this.audioService.getClass());
            startService(request);
        }
        handled = true;
        break;
    case R.id.refresh:
        // Sync playlist.
        saveListState();
        expandPlaylist();
        handled = true;
        break;
    case R.id.share:
        startActivity(createShareIntent());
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
            handled = true;    // do not propagate
        }
        break;
    case R.id.repeat_mode_single:
        if (playlist != null) {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            handled = true;    // do not propagate
        }
        break;
    case R.id.repeat_mode_all:
        if (playlist != null) {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            handled = true;    // do not propagate
        }
        break;
    case R.id.goto_current_track:
        if (playlist != null) {
            AudioService service = this.audioService;
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
    default:
        break;
    }
    return handled || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
}


/**
 * Writes the list position every time the screen leaves the foreground, which is what setupList
 * restores later.
 */
@Override
protected void onPause()
{
    AdManager.onActivityPaused(this);
	super.onPause();
    saveListState();
    retainingConfig = false;
}

/**
 * Dialog id of the about box, handled by onCreateDialog.
 */
private static final int DIALOG_ABOUT = 0;

/**
 * Bundle keys shared by onSaveInstanceState and onCreate; changing any of them drops that value
 * from existing saved state.
 */
private static final String GETTING_TRACKINFO = "GettingTrackInfo";
private static final String LAST_BAD_HTML = "LastBad7Html";
private static final String TRACKINFO_TITLE = "TrackInfoTitle";
private static final String TRACKINFO_ALBUM = "TrackInfoAlbum";
private static final String TRACKINFO_ARTIST = "TrackInfoArtist";
private static final String TRACKINFO_YEAR = "TrackInfoYear";
private static final String TRACKINFO_SHOUTCAST = "TrackInfoShoutcast";
private static final String TRACKINFO_SCROLLY = "TrackInfoScrollY";
private static final String TRACKINFO_DESCRIPTION = "TrackInfoDescription";
private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
private static final String STATUS_TEXT = "StatusText";


/**
 * For id 2, copies the stored track-info strings into the dialog, showing each heading, divider
 * and text group only when its string is non-empty. For id 3, starts the background fetch that
 * later fills those strings.
 */
@Override
protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
        // Nothing is filled while showingTrackInfo is false, so the dialog keeps whatever its
        // views held before.
        if (showingTrackInfo && trackInfoView != null) {
            TextView dialogTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (dialogTextView != null) {
				if (   trackInfoTitle != null
					&& trackInfoTitle.length() > 0) {
					dialogTextView.setText(trackInfoTitle);
				} else {
					dialogTextView.setText(getString(R.string.track_has_no_title));
				}
            }
            
            View artistHeadingTextView = trackInfoView.findViewById(R.id.artist_heading);
            View artistLineView        = trackInfoView.findViewById(R.id.artist_line);
            TextView artistTextView    = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (   trackInfoArtist != null
                && trackInfoArtist.length() > 0) {
                if (artistHeadingTextView != null) {
                    artistHeadingTextView.setVisibility(View.VISIBLE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.VISIBLE);
                }
                if (artistTextView != null) {
                    artistTextView.setText(trackInfoArtist);
                    artistTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeadingTextView != null) {
                    artistHeadingTextView.setVisibility(View.GONE);
                }
                if (artistLineView != null) {
                    artistLineView.setVisibility(View.GONE);
                }
                if (artistTextView != null) {
                    artistTextView.setVisibility(View.GONE);
                }
            }
    
            View albumHeadingTextView = trackInfoView.findViewById(R.id.album_heading);
            View albumLineView        = trackInfoView.findViewById(R.id.album_line);
            TextView albumTextView    = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (   trackInfoAlbum != null
                && trackInfoAlbum.length() > 0) {
                if (albumHeadingTextView != null) {
                    albumHeadingTextView.setVisibility(View.VISIBLE);
                }
                if (albumLineView != null) {
                    albumLineView.setVisibility(View.VISIBLE);
                }
                if (albumTextView != null) {
                    albumTextView.setText(trackInfoAlbum);
                    albumTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (albumHeadingTextView != null) {
                    albumHeadingTextView.setVisibility(View.GONE);
                }
                if (albumLineView != null) {
                    albumLineView.setVisibility(View.GONE);
                }
                if (albumTextView != null) {
                    albumTextView.setVisibility(View.GONE);
                }
            }
    
            View yearHeadingTextView = trackInfoView.findViewById(R.id.year_heading);
            View yearLineView        = trackInfoView.findViewById(R.id.year_line);
            TextView yearTextView    = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (   trackInfoYear != null
                && trackInfoYear.length() > 0) {
                if (yearHeadingTextView != null) {
                    yearHeadingTextView.setVisibility(View.VISIBLE);
                }
                if (yearLineView != null) {
                    yearLineView.setVisibility(View.VISIBLE);
                }
                if (yearTextView != null) {
                    yearTextView.setText(trackInfoYear);
                    yearTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (yearHeadingTextView != null) {
                    yearHeadingTextView.setVisibility(View.GONE);
                }
                if (yearLineView != null) {
                    yearLineView.setVisibility(View.GONE);
                }
                if (yearTextView != null) {
                    yearTextView.setVisibility(View.GONE);
                }
            }
    
            View shoutcastHeadingTextView = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLineView        = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastTextView    = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (   trackInfoShoutcast != null
                && trackInfoShoutcast.length() > 0) {
                if (shoutcastHeadingTextView != null) {
                    shoutcastHeadingTextView.setVisibility(View.VISIBLE);
                }
                if (shoutcastLineView != null) {
                    shoutcastLineView.setVisibility(View.VISIBLE);
                }
                if (shoutcastTextView != null) {
                    shoutcastTextView.setText(trackInfoShoutcast);
                    shoutcastTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (shoutcastHeadingTextView != null) {
                    shoutcastHeadingTextView.setVisibility(View.GONE);
                }
                if (shoutcastLineView != null) {
                    shoutcastLineView.setVisibility(View.GONE);
                }
                if (shoutcastTextView != null) {
                    shoutcastTextView.setVisibility(View.GONE);
                }
            }
            
            View descriptionHeadingTextView = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLineView        = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionTextView    = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (   trackInfoDescription != null
                && trackInfoDescription.length() > 0) {
                if (descriptionHeadingTextView != null) {
                    descriptionHeadingTextView.setVisibility(View.VISIBLE);
                }
                if (descriptionLineView != null) {
                    descriptionLineView.setVisibility(View.VISIBLE);
                }
                if (descriptionTextView != null) {
                    descriptionTextView.setText(trackInfoDescription);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Runs after layout, so the scroll view has its final height when
                        // ScrollToPositionRunnable2 scrolls to the saved position.
                        scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                    }
                }
            } else {
                if (descriptionHeadingTextView != null) {
                    descriptionHeadingTextView.setVisibility(View.GONE);
                }
                if (descriptionLineView != null) {
                    descriptionLineView.setVisibility(View.GONE);
                }
                if (descriptionTextView != null) {
                    descriptionTextView.setVisibility(View.GONE);
                }
            }
        }
    }
    else if (id == 3) {
        // Start loading track metadata for the pending item.
        AudioItem clip = pendingItem;
        if (clip != null) {
            // Live streams fetch stream metadata unless their URI is the one recorded as bad; in
            // that case the dialog is shown at once with empty metadata.
            if (clip.getTrackType().isLiveStream()) {
                if (isNewHtml(clip.getUri())) {
                    pendingItem = clip;
                    PlayerCallback callback = new PlayerCallback(this, clip);
                    MetadataFetchTask streamTask = new MetadataFetchTask(callback);
                    infoLoadTask = streamTask;
                    streamTask.execute(clip.getUri());
                }
                else {
                    showTrackInfo(clip, ShoutcastMetadata.empty());
                }
            } else {
                pendingItem = clip;
                TrackInfoCallback4 callback = new TrackInfoCallback4(this, clip);
                // Bundled assets are read from an asset file descriptor, while other tracks are
                // fetched by URI. Both paths share one TrackInfoCallback4.
                if (clip.isAsset()) {
                    AssetFetchTask assetTask = new AssetFetchTask(callback);
                    infoLoadTask = assetTask;
                    try {
						String filePath = clip.getUri();
						// A non-empty playlist folder is put in front of the asset name: folder
						// "audio" and URI "a.mp3" open "audio/a.mp3".
						String folder = playlist != null ? playlist.getFolder() : null;
						if (folder != null && !"".equals(folder)) {
							filePath = folder + "/" + filePath;
						}
                        assetTask.execute(getAssets().openFd(filePath));
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoLoadTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new ShowTrackDialogRunnable(this, clip));
                        }
                    }
                } else {
                    HtmlTask htmlTask = new HtmlTask(callback);
                    infoLoadTask = htmlTask;
                    htmlTask.execute(clip.getUri());
                }
            }
        }
        else {
            // With no pending item there is nothing to fetch, so an error notice is posted
            // instead.
            if (handler != null) {
                handler.post(new TrackInfoErrorNotifyRunnable(this));
            }
        }
    }
}


/**
 * Checks the submenu items that match the saved shuffle and repeat modes each time the menu is
 * about to be shown, so they follow toggles made with the indicator boxes.
 */
@Override
public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem shufItem = menu.findItem(R.id.shuffle_mode);
    if (shufItem != null) {
        SubMenu subMenu = shufItem.getSubMenu();
        if (subMenu != null) {
            MenuItem subItem = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                    : R.id.shuffle_mode_on);
            if (subItem != null) {
                subItem.setChecked(true);
            }
        }
    }
    MenuItem repMenuItem = menu.findItem(R.id.repeat_mode);
    if (repMenuItem != null) {
        SubMenu subMenu = repMenuItem.getSubMenu();
        if (subMenu != null) {
            int id;
            RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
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
            MenuItem subItem = subMenu.findItem(id);
            if (subItem != null) {
                subItem.setChecked(true);
            }
        }
    }
    return super.onPrepareOptionsMenu(menu);
}


/**
 * When an expandable screen returns from being stopped, the manager's stored status decides what
 * to do. EXPANDED triggers a new expansion, SAVED loads the file with a 24-hour age limit, and any
 * other status does nothing.
 */
@Override
protected void onRestart() {
    super.onRestart();
    if (playlistIsExpandable) {
        AdManager.isAdsEnabled();
        PlaylistStatus status = Audio146392_PlaylistManager.readStatus(this);
        if (   status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
        } 
        else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(86400000L);
        }
    }
}


/**
 * Keeps the ListView's state until onResume, since the adapter may not hold its rows yet at this
 * point.
 */
@Override
protected void onRestoreInstanceState(Bundle savedInstanceState)
{
	super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
}


/**
 * Applies the saved list state once and then drops it.
 */
@Override
protected void onResume()
{
	super.onResume();
	
	if (listState != null) {
		getListView().onRestoreInstanceState(listState);
		listState = null;
	}
	
	AdManager.onActivityResumed(this);
}

/**
 * Marks a configuration change such as rotation; onPause clears the flag.
 */
@Override
public Object onRetainNonConfigurationInstance() {
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
}


/**
 * Saves list state, the dialog contents and the flags that onCreate reads back. The pending item
 * is written only when it exists, so after restore a missing key means no dialog is pending.
 */
@Override
public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    listState = getListView().onSaveInstanceState();
    state.putParcelable("listState", listState);
    if (pendingItem != null) {
        state.putParcelable(GETTING_TRACKINFO, pendingItem);
    }
    state.putString(LAST_BAD_HTML, lastBadHtml);
    state.putBoolean(SHOWING_TRACKINFO, showingTrackInfo);

    // Get position of dialog scrollview so it can be restored after screen rotation.
    if (showingTrackInfo && trackInfoView != null) {
        View scrollPosition = trackInfoView.findViewById(R.id.scrollview);
        if (scrollPosition != null) {
            trackInfoScrollY = scrollPosition.getScrollY();
            state.putInt(TRACKINFO_SCROLLY, trackInfoScrollY);
        }
    }
    state.putString(TRACKINFO_TITLE, trackInfoTitle);
    state.putString(TRACKINFO_ALBUM, trackInfoAlbum);
    state.putString(TRACKINFO_ARTIST, trackInfoArtist);
    state.putString(TRACKINFO_YEAR, trackInfoYear);
    state.putString(TRACKINFO_SHOUTCAST, trackInfoShoutcast);
    state.putString(TRACKINFO_DESCRIPTION, trackInfoDescription);
    state.putBoolean(SHOW_REFRESH_PROGRESS,showRefreshProgress);
    state.putBoolean(NEED_REFRESH_ACTION,needRefreshAction);
    state.putBoolean(PLAYLIST_IS_EXPANDABLE,playlistIsExpandable);
    state.putString(STATUS_TEXT,statusText);
}


/**
 * Each visible period binds to the service and registers the three receivers, and onStop undoes
 * each of these. The null checks on the fields keep a receiver from being registered twice.
 */
@Override
protected void onStart()
{
	super.onStart();
    AdManager.onActivityStarted(this);
    
    ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeId);

    streamType = PodcastPreferences.getPlayerType(this);
        
	// Binds unless a bind is already held or in progress. START is the action, and PLAYER_TYPE 0
	// matches the value that the play button sends.
	if (!serviceBound && !serviceBinding) {
        serviceBinding = true;
        Intent playIntent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this, AudioService.class);
        playIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
		bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
	}

	if (audioServiceReceiver == null) {
	    IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
	    filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
	    filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
	    filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
	    audioServiceReceiver = new AudioServiceReceiver(this);
	    if (audioServiceReceiver != null) {
	        registerReceiver(audioServiceReceiver, filter);
	    }
	}

	if (setRingtoneReceiver == null) {
	    IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
	    filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
	    setRingtoneReceiver = new SetRingtoneReceiver(this);
	    if (setRingtoneReceiver != null) {
	        registerReceiver(setRingtoneReceiver, filter);
	    }
	}

	if (playlistManagerReceiver == null) {
	    IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    filter.addAction("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    filter.addAction("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    filter.addAction("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    filter.addAction("com.CyleRia.SaberRubai.Audio146392.PlaylistManager.broadcast.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
	    playlistManagerReceiver = new PlaylistManagerReceiver(this);
	    if (playlistManagerReceiver != null) {
	        registerReceiver(playlistManagerReceiver, filter);
	    }
	}

    // Set time indicators and play/pause icons.
    updatePlaybackUi();
}

/**
 * Saves the list unless the manager is already saving or expanding it, then releases what onStart
 * acquired: the info task, the service binding and all three receivers.
 */
@Override
protected void onStop()
{
	super.onStop();
    
	// Save playlist unless the playlist manager is already saving or expanding it.
	if (   playlistIsExpandable 
		&& !Audio146392_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
    }
    	
    if (infoTask != null) {
        infoTask.cancel(true);
        infoTask = null;
    }
    
	if (serviceBound) {
		// detach service so it can be reattached in onStart()
	    unbindService(audioConnection);
	    serviceBound  = false;
	    serviceBinding = false;
	}

	// Unregister receivers when leaving this activity.  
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

	// Remove view references that are looked up again when needed.
    trackTitleView = null;
    seekBar = null;
    
    // Also clears any pending spinner request, so a spinner is not brought back after the screen
    // returns.
    hideRefreshProgress();
    AdManager.onActivityStopped(this);
}

@Override
protected void onUserLeaveHint() {
    AudioService service = this.audioService;
}

}
