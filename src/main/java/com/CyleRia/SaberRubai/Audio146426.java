/*
 * Hosts a list of audio tracks with play, pause, previous and next buttons, a seek bar, shuffle
 * and repeat indicators and per-track context actions. The playlist is either built directly from
 * resource arrays or obtained through Audio146426_PlaylistManager, a service whose load, expand
 * and save results come back as broadcasts handled by PlaylistManagerReceiver; that receiver and
 * AudioServiceReceiver use the same package-private fields and methods as the activity. onStart
 * binds AudioService and registers the three receivers, and onStop reverses both, so the receivers
 * act only while the activity is started. Shuffle and repeat modes are persisted in shared
 * preferences and copied into both the activity's playlist and the service's playlist. Track info
 * is fetched by async tasks started from onPrepareDialog and delivered back through the handler.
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
 * Audio Activity for displaying a list of and playing back audio tracks
 */
public class Audio146426 extends SherlockListActivity implements View.OnClickListener {

/**
 * Dialog ids handled by onCreateDialog; DIALOG_ABOUT builds the about dialog through
 * AboutDialogHelper.
 */
protected static final int DIALOG_ABOUT = 0;

/**
    * Dialog showing the collected track info.
    */
protected static final int DIALOG_TRACK_INFO = 2;

/**
    * Progress dialog shown while track info is being fetched.
    */
protected static final int DIALOG_CONNECTING = 3;

/**
 * Passed as the FILENAME extra on every load, expand and save request to the playlist manager, so
 * all three work on the same saved file.
 */
protected static final String MUSIC_FILENAME = "Audio146426_playlist.json";
/**
 * Id given to every playlist this activity builds, both in onCreate and in expandPlaylist.
 */
protected static final String PLAYLIST_NAME = "Audio146426/playlist_610270_499528_146426";

/**
 * -1 marks the theme as unresolved; onCreate fills it from ActivityUtils.getThemeId only in that
 * case, and the value feeds the action bar theming and getAppName when a share text falls back to
 * the app name.
 */
int themeId = -1;

/**
 * Static, so all instances share it; getCurrentPlayMode returns it.
 */
private static boolean allowTrackInfo = true;

static boolean getCurrentPlayMode() {
    return allowTrackInfo;
}

/**
 * Bound audio service, or null before binding and after onDestroy; nearly every caller checks it
 * for null, since broadcasts and clicks can arrive while it is not set.
 */
AudioService audioService;

/**
    * The current selected playlist. Saved as field so existing playlist can be re-used when changing repeat
    * mode or shuffle mode.
    */
Playlist playlist;

/**
 * Refreshed from PodcastPreferences on each onStart.
 */
private PlayerType playerType = PlayerType.STREAM;

/**
	* Toast messages
	*/
private Toast toast = null;

/**
 * Cleared by onStop after unbinding; playTrack binds again while it is false and otherwise just
 * refreshes the seek bar.
 */
boolean serviceBound = false;
/**
 * Keeps a second bindService from starting while one is pending: onStart and playTrack set it
 * before binding, onStart skips binding while it is true, and onStop clears it together with
 * serviceBound.
 */
private boolean bindRequested = false;

boolean playerReady;
/**
 * Cached seek bar view; updateSeekBar looks it up again on every call and onStop clears it, so the
 * receivers null-check it before use.
 */
SeekBar seekBar;
/**
 * Found lazily by setCurrentTime; stopBlinking does nothing until it has been found.
 */
TextView currentTimeView;
/*
	* Backdrop image
	*/
private ImageView backgroundImage;
/**
 * Last text handed to setTrackTitle, kept even when the title view is missing; saved as StatusText
 * and compared by the receivers against the no-track string.
 */
String statusText;

/**
	* Display rotation
	*/
private int displayRotation = -1;

/**
 * The same connection object must go to bindService in onStart and playTrack and to unbindService
 * in onStop, so it is created once per instance.
 */
private ServiceConnection audioConnection =
    new AudioServiceConnectionAlt(this);
private ServiceConnection cacheConnection =
    new CacheServiceConnectionAlt(this);
/**
    * Ticker started while playback is paused.
    */
ProgressUpdater progressHelper =
    new ProgressUpdater(new BlinkRunnableAlt2(this));
/**
    * Posted to the seek bar while a track is playing.
    */
Runnable progressUpdater = new ProgressUpdateRunnableAlt(this);

/**
    * Build a "listening to" description of an item from its title, artist, album and year.
    * @param item The AudioItem to return a description for
    * @return The description for the AudioItem
    */
private String describeItem(AudioItem item) {
    // A null item, or one with neither title nor URI, leaves the description empty, but it is
    // still passed through the listening_to format at the end.
    String description = "";
    if (item != null) {
        String title = item.getTitle();
        // With a title, the present details follow in parentheses in the order artist, album,
        // year, separated by commas.
        if (title != null && title.length() > 0) {
            description = title;
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = (artist != null && artist.length() > 0)
                    ? true : false;
            boolean hasAlbum = (album != null && album.length() > 0)
                    ? true : false;
            boolean hasYear = (year != null && year.length() > 0)
                    ? true : false;
            // Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)";
            // with only album "B" it gives "Song (B)"; a title alone stays "Song".
            if (hasArtist || hasAlbum || hasYear) {
                StringBuilder sb = new StringBuilder(description);
                sb.append(" (");
                if (hasArtist) {
                    sb.append(artist);
                    if (hasAlbum) {
                        sb.append(", ");
                        sb.append(album);
                    }
                    if (hasYear) {
                        sb.append(", ");
                        sb.append(year);
                    }
                } else if (hasAlbum) {
                    sb.append(album);
                    if (hasYear) {
                        sb.append(", ");
                        sb.append(year);
                    }
                } else if (hasYear) {
                    sb.append(year);
                }
                sb.append(")");
                description = sb.toString();
            }
            // When the item allows sharing its URI, the URI is appended after one space.
            if (item.shouldShareUri()) {
                if (description.length() > 0) {
                    description += " ";
                }
                description += item.getUri();
            }
        } else {
            String uri = item.getUri();
            if (uri != null && uri.length() > 0) {
                description = item.getUri();
            }
        }
    }
    String querying = getString(R.string.listening_to, description);
    return querying;

}

/**
 * Feature switches checked both when the context menu is built and when its items run;
 * shareMenuEnabled decides whether the options menu keeps its share action.
 */
private boolean ringtoneEnabled = true;
private boolean notificationEnabled = true;
private boolean alarmEnabled = true;
private boolean shareEnabled = true;
private boolean shareMenuEnabled = true;

boolean nowPlayingHidden = false;

// Handler for making changes in the UI thread
private final Handler handler = new Handler();

/**
 * Inflated by onCreateDialog for DIALOG_TRACK_INFO; onPrepareDialog fills it and
 * onSaveInstanceState reads its scroll position.
 */
private View trackInfoView;
/**
 * True while the track info dialog is up; it is saved with the trackInfo fields below so the
 * dialog text survives recreation, and on restore it makes onCreate request the playlist with a
 * max age of 0.
 */
boolean showingTrackInfo;
/**
 * Scroll offset of the dialog's scroll view, saved only while the dialog shows.
 */
int trackInfoScrollY;
String trackInfoTitle;
String trackInfoAlbum;
String trackInfoArtist;
String trackInfoYear;
String trackInfoShoutcast;
String trackInfoDescription;
/**
 * Item whose info is being fetched: set by the track-info context action, consumed by
 * onPrepareDialog for DIALOG_CONNECTING, cleared by applyTrackInfo, the asset failure path and
 * onDestroy, and saved as GettingTrackInfo.
 */
AudioItem getting_mLastItem;
/**
	* Task fetching track info
	*/
MetadataTask mPending;
/**
 * Compared by isNewHtml, so a stream whose URI equals it gets empty metadata instead of a new
 * fetch; saved and restored as LastBad7Html.
 */
volatile String mLastBad7Html;

/**
 * Checks run in order: external storage mounted, a playlist present, a valid index with an item,
 * not a live stream, and telephony when the type is a ringtone. The first failing check shows a
 * long toast and stops; only when all pass is SetRingtoneService started with the item, the
 * playlist folder and the type.
 */
private void setAsRingtone(int index, int type) {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
        if (playlist != null) {
            // An invalid index yields a null item and the could-not-get-item toast rather than an
            // exception.
            AudioItem item = playlist.isValidIndex(index)
                    ? playlist.getItem(index) : null;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    String msg = getString(R.string.unable_to_set_live_stream,
                            getTypeLabel(type));
                    Toast.makeText(Audio146426.this, msg, Toast.LENGTH_LONG)
                            .show();
                } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(Audio146426.this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG)
                            .show();
                } else {
                    Intent intent = new Intent(Audio146426.this,
                            SetRingtoneService.class);
                    intent.putExtra(
                        "com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM",
                        item);
                    intent
                            .putExtra(
                                "com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                    intent
                            .putExtra(
                                "com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE",
                                type);
                    startService(intent);
                }
            } else {
                Toast
                        .makeText(
                            Audio146426.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Audio146426.this,
                    R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    } else {
        Toast.makeText(
            Audio146426.this,
            getString(R.string.unable_to_set_no_external_storage,
                    getTypeLabel(type)), Toast.LENGTH_LONG).show();
    }
}

/**
 * Parcelled list state: written in onSaveInstanceState, read back in onRestoreInstanceState,
 * applied once in onResume and then cleared.
 */
private Parcelable listState;

/**
 * Static and shared by all instances; onCreate asks it whether the action bar uses home-as-up for
 * this screen.
 */
private static HomeAsUpPolicy actionBarHelper = new HomeAsUpPolicy();

/**
    * Menu item for the refresh action; shows the indeterminate progress while the playlist is expanded.
    */
private MenuItem refreshMenuItem;

/**
 * Set by showProgress when no refresh menu item exists yet; onCreateOptionsMenu replays
 * showProgress once the item exists, and the flag is saved as StartProgressWhenActionReady.
 */
private boolean progressPending;

/**
 * Keeps the refresh item in the options menu; set whenever the playlist turns out to be expandable
 * and restored as NeedRefreshAction.
 */
private boolean needRefreshAction;

/**
 * Whether the track resources go through the playlist manager; onStop saves and onRestart reloads
 * or re-expands only when it is true.
 */
private boolean playlistExpandable;

/**
 * True only for a fresh onCreate with no saved state; updateListView consumes it once to start
 * track 0.
 */
boolean pendingSync;

/**
 * Set by onRetainNonConfigurationInstance and cleared by onPause.
 */
private boolean retainingInstance;

/**
 * Added to adapter positions by the list click and context menu handlers to turn a row into a
 * playlist index.
 */
private int listOffset;

AudioCache pendingOperation;

/**
 * Asks the playlist manager to load the saved file, passing updateWindow as the MAX_AGE_MILLISECS
 * extra; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, the latter leading to
 * expandPlaylist. onCreate passes 0 while restoring track info and 86400000 (24 hours) otherwise,
 * and onRestart passes 86400000.
 */
private void loadPlaylist(long updateWindow) {
    Intent intent = new Intent(
        "com.CyleRia.SaberRubai.Audio146426.PlaylistManager.action.LOAD",
        null, Audio146426.this, Audio146426_PlaylistManager.class);
    intent.putExtra(
        "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
        MUSIC_FILENAME);
    intent.putExtra(
        "com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS",
        updateWindow);
    startService(intent);
}

/**
 * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist, then
 * scrolls to the row and pixel offset saveListPosition stored (row 0, offset 0 if none). The cast
 * requires any existing list adapter to be a PlaylistAdapter.
 */
final void updateListView(ListView list) {
    if (list != null) {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter == null) {
            adapter = new PlaylistAdapter(this, playlist,
                    R.layout.audio_list_row_audio146426);
            setListAdapter(adapter);
        } else if (adapter != null) {
            adapter.setPlaylist(playlist);
        }
        SharedPreferences store = getPreferences(MODE_PRIVATE);
        if (store != null) {
            int index = store.getInt("listIndex", 0);
            int top = store.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
        }
        // On a fresh start, playback restarts at track 0 if the service is idle, or active on an
        // incompatible playlist. The flag is then cleared so this happens at most once.
        if (pendingSync && playlist != null && audioService != null) {
            boolean isCompatiblePlaylist = playlist
                    .matches(audioService.getPlaylist());
            if (audioService.isIdle()
                    || (audioService.isActive() && !isCompatiblePlaylist)) {
                playTrack(0);
            }
            pendingSync = false;
        }
    }
}

/**
	* Carry over the current track and playback state from the service's playlist,
	* then hand the new playlist to the service.
	* 
	* @param newPlaylist The playlist to use for this activity; must be compatible
	*            with the current playlist or must be the same list
	*/
void syncPlaylist(Playlist newPlaylist) {
    // Nothing happens without a bound service and a new playlist; if the service holds no playlist
    // yet, the new one is simply handed over and refreshed.
    if (audioService != null && newPlaylist != null) {
        Playlist oldPlaylist = audioService.getPlaylist();
        if (oldPlaylist != null) {
            Playlist.checkState();
            // isSame is checked against the playlist field, which both receivers set to
            // newPlaylist before calling, so a service already holding that list keeps its index
            // and only gets the state copied. A different list that does not match makes the
            // method return before the service is touched.
            if (!oldPlaylist.isSame(playlist)) {
                if (!oldPlaylist.matches(newPlaylist)) {
                    return;
                }
                // The old current index is reused if it still points at the service's current
                // item; otherwise the item is searched in the new list, first as an item and then
                // by URI. Example: old index 4 holds the playing item, so 4 is kept; after a
                // reorder indexOfItem finds its new row; if both searches fail the index is -1 and
                // isValidIndex skips setCurrentIndex.
                int trackIndex = oldPlaylist.getCurrentIndex();
                // get the track index for the track currently playing
                // in the playlist based on search parameters from
                // the current track
                if (trackIndex == -1
                        || !AudioItem.areSame(
                            oldPlaylist.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                    AudioItem oldItem = audioService.getCurrentItem();
                    if (oldItem != null) {
                        trackIndex = newPlaylist.indexOfItem(oldItem);
                        if (trackIndex == -1) {
                            trackIndex = newPlaylist.indexOfUri(oldItem
                                    .getUri());
                        }
                    } else {
                        trackIndex = -1;
                    }
                }
                if (newPlaylist.isValidIndex(trackIndex)) {
                    newPlaylist.setCurrentIndex(trackIndex);
                }
            }
            // synchronize play states
            newPlaylist.setPlaybackState(audioService
                    .getState());
        }
        // Both the matching and the same-list paths end by handing newPlaylist to the service and
        // refreshing it.
        audioService.setPlaylist(newPlaylist);
        audioService.refresh();
    }
}

/**
	* Fill the track info fields from a stream item and its Shoutcast metadata.
	* 
	* @param item
	* @param metadata
	*/
void setStreamTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
    // Null metadata or the shared empty instance gives the bare item title and no Shoutcast text.
    // Otherwise a non-empty song title goes two line separators below the item title, so the
    // dialog shows the item title, a blank line, then the song.
    if (metadata != null && metadata != ShoutcastMetadata.empty()) {
        String lineSeparator = System.getProperty("line.separator");
        if (metadata.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                    + metadata.getSongTitle();
        } else {
            trackInfoTitle = item.getTitle();
        }
        // Status, current and unique listeners, peak, maximum and bitrate each take their own
        // line; a non-zero status reads as online and zero as offline.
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
    // Artist, album and year are emptied so onPrepareDialog hides those sections; the description
    // still comes from the item.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
}

/**
	* Apply the loaded track info to the controller
	* 
	* @param item
	* @param md
	*/
void applyTrackInfo(AudioItem item, ShoutcastMetadata md) {
    // Clearing the pending task and item first means a later onSaveInstanceState no longer stores
    // GettingTrackInfo, so a recreation will not restart the fetch. The view work is posted to the
    // handler as LoadSuccessRunnableAlt so it runs on the UI thread's queue.
    mPending = null;
    getting_mLastItem = null;
    if (handler != null) {
        handler.post(new LoadSuccessRunnableAlt(this, item, md));
    }
}

/**
	* Shuffle indicator
	* 
	* @param order
	*/
private void updateShuffleIndicator(PlayOrder order) {
    // A missing indicator view means nothing to update; any order other than SHUFFLE shows the off
    // drawable.
    ImageView imageview = (ImageView) findViewById(R.id.indicator_shuffle);
    if (imageview != null) {
        switch (order) {
        case SEQUENTIAL:
            imageview.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_indicator_shuffle_off));
            break;
        case SHUFFLE:
            imageview.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_indicator_shuffle_on));
            break;
        default:
            imageview.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_indicator_shuffle_off));
        }
    }
}

/**
	* Set the order in which audio tracks will be played
	* 
	* @param order
	* @param msg
	*/
private void setShuffleMode(PlayOrder order, String msg) {
    // The activity's playlist is reordered first. The service's playlist then gets the same order
    // and, for SHUFFLE, is shuffled on its own only when no activity playlist exists or its order
    // differs from the activity's.
    if (playlist != null) {
        playlist.setPlayOrder(order);
        if (order == PlayOrder.SHUFFLE) {
            playlist.shuffle();
        }
    }
    Playlist currentPlaylist = null;
    if (audioService != null) {
        currentPlaylist = audioService.getPlaylist();
    }
    if (currentPlaylist != null) {
        currentPlaylist.setPlayOrder(order);
        if (order == PlayOrder.SHUFFLE) {
            if (playlist == null) {
                currentPlaylist.shuffle();
            } else if (!currentPlaylist.hasSameOrder(playlist)) {
                currentPlaylist.shuffle();
            }
        }
    }
    updateShuffleIndicator(order);
    // The order's enum name is stored under PLAYLIST_MODE, which getShuffleMode reads back; commit
    // writes it synchronously.
    SharedPreferences preferences = getSharedPreferences(
        "com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
    if (preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.putString("PLAYLIST_MODE", order
                    .name());
            editor.commit();
        }
    }
    // Menu actions pass null, so only the indicator taps in onClick show a toast.
    if (msg != null && msg.length() > 0) {
        showToast(msg);
    }
}

/**
	* Show the repeat mode indicator
	* 
	* @param repeat
	*/
private void updateRepeatIndicator(RepeatMode repeat) {
    // Each RepeatMode picks its own drawable; an unlisted value shows repeat off.
    ImageView imageview = (ImageView) findViewById(R.id.indicator_repeat);
    if (imageview != null) {
        switch (repeat) {
        case OFF:
            imageview.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_indicator_repeat_off));
            break;
        case ONE_TRACK:
            imageview.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_indicator_repeat_one));
            break;
        case ALL_TRACKS:
            imageview.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_indicator_repeat_all));
            break;
        default:
            imageview.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_indicator_repeat_off));
        }
    }
}

/**
    * Set the repeat mode
    * 
    * @param repeat
    * @param msg
    */
private void setRepeatMode(RepeatMode repeat, String msg) {
    // The service's mode is set directly and the activity playlist's separately, then the name is
    // stored under REPEAT_MODE for getRepeatMode; as with shuffle, only indicator taps pass a
    // toast message.
    if (audioService != null) {
        audioService.setRepeatMode(repeat);
    }
    if (playlist != null) {
        playlist.setRepeatMode(repeat);
    }
    updateRepeatIndicator(repeat);
    SharedPreferences preferences = getSharedPreferences(
        "com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
    if (preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.putString("REPEAT_MODE", repeat
                    .name());
            editor.commit();
        }
    }
    if (msg != null && msg.length() > 0) {
        showToast(msg);
    }
}

/**
     * Show the pause button while this playlist is playing, the play button otherwise.
     */
void updatePlayPauseButtons(boolean isStreaming) {
    // Pause shows only when the caller reports playing and the service is on this playlist;
    // otherwise play shows. Example: the service plays another playlist and the caller passes
    // true, yet play stays visible. When both views exist, exactly one is visible after the call.
    boolean isPlaying = isStreaming && isPlayingPlaylist();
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
    * Compare a string with the last bad HTML.
    * 
    * @param html The string to compare<br>
    * @return true if the string is not null and differs from the last bad HTML.
    */
boolean isNewHtml(String html) {
    // Null counts as not new, so a stream with no URI gets empty metadata instead of a fetch.
    boolean newHtml;
    if (html != null) {
        newHtml = !html.equals(mLastBad7Html);
    } else {
        newHtml = false;
    }
    return newHtml;
}

/**
    * Check whether the cached file for a URI exists.
    * 
    * @param uri
    * @return true if the audio cache service has a file for the URI.
    */
boolean isCached(String uri) {
    // False without the cache service or with an empty URI; otherwise true only if the local path
    // the service reports exists on disk.
    return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getLocalPath(uri)).exists();
}

/**
    * Media controller toasts
    * 
    * @param message
    */
private void showToast(String message) {
    // One Toast object is created on first use and reused with new text for each message; null or
    // empty messages are ignored.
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
     * Play or resume playing an audio track.
     * 
     * @param pos The index of the list item to play.
     */
void playTrack(int pos) {
    // The playlist cursor is moved before the item is read, and the list adapter must already be
    // set, since its getItem is called directly.
    if (playlist != null) {
        playlist.setCurrentIndex(pos);
    }
    AudioItem item = (AudioItem) getListAdapter().getItem(pos);
    if (item != null && audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setAutoPlay(false);
        // The play intent names the track by index, so the service must hold this same list, which
        // the setPlaylist call just before ensures.
        Intent intent = new Intent(audioService.getPlayAction(),
                null, this, audioService.getClass());
        intent.putExtra(
            "com.CyleRia.SaberRubai.extra.TRACK_INDEX", pos);
        startService(intent);
        // Clearing the cached title view makes updateSeekBar set the title again from the
        // service's now-playing text, since it does so only while this field is null.
        trackTitleView = null;
        // When unbound, the same intent is used to bind and the request is marked so onStart does
        // not bind again; when bound, the seek bar is refreshed at once.
        if (!serviceBound) {
            bindRequested = true;
            bindService(intent, audioConnection,
                Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }
}

/**
	* Get type name for ringtone label
	* 
	* @param type
	* @return
	*/
private String getTypeLabel(int type) {
    // Only the three RingtoneManager types have labels and any other value throws
    // IllegalArgumentException; callers in this class pass only TYPE_RINGTONE, TYPE_NOTIFICATION
    // or TYPE_ALARM.
    String label;
    switch (type) {
    case RingtoneManager.TYPE_ALARM:
        label = getString(R.string.alarm_sound);
        break;
    case RingtoneManager.TYPE_NOTIFICATION:
        label = getString(R.string.notification_sound);
        break;
    case RingtoneManager.TYPE_RINGTONE:
        label = getString(R.string.ringtone);
        break;
    default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return label;
}

/**
	* Time Display
	*/
private TextView totalTimeView;

/**
	* Set the view text for the total play time.
	* 
	* @param time
	*/
private void setTotalTime(String time) {
    // Looks the view up only once and ignores the call while the layout has no such view.
    if (totalTimeView == null) {
        totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
        totalTimeView.setText(time);
    }
}

/**
	* Set the view text for the current play time.
	* 
	* @param time
	*/
final void setCurrentTime(String time) {
    if (currentTimeView == null) {
        currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
        currentTimeView.setText(time);
    }
}

/**
    * Start an intent to expand the datasource for the playlist in the background
    */
final void expandPlaylist() {
    // The playlist is built with the current modes but no track resources and placed in the
    // manager's static slot; the EXPAND intent carries only the resource array ids and the
    // filename, with SAVE_AFTER_EXPANDING set. The local variable shadows the field, so the
    // activity's playlist changes only when PlaylistManagerReceiver handles PLAYLIST_EXPANDED, and
    // progress stays on until that broadcast or an ERROR_EXPANDING status.
    Intent intent = new Intent(
        "com.CyleRia.SaberRubai.Audio146426.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Audio146426_PlaylistManager.class);
    Playlist playlist = new PlaylistBuilder(this)
            .setId(PLAYLIST_NAME)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
    if (playlist != null) {
        Audio146426_PlaylistManager.setPlaylist(playlist);
        intent.putExtra(
            "com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audio146426_track_files);
        intent.putExtra(
            "com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audio146426_track_titles);
        intent
                .putExtra(
                    "com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio146426_track_descriptions);
        intent
                .putExtra(
                    "com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio146426_track_types);
        intent.putExtra(
            "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
            MUSIC_FILENAME);
        intent
                .putExtra(
                    "com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
        startService(intent);
        showProgress();
    } else {
        // A null build shows an error and redraws the list with the existing playlist.
        Toast.makeText(this, R.string.unable_to_expand_playlist,
            Toast.LENGTH_LONG).show();
        updateListView(getListView());
    }
}

/**
	* Music controls and title display
	*/
private TextView trackTitleView;

/**
	* Set the view text for the track title.
	* 
	* @param title
	*/
final void setTrackTitle(String title) {
    // statusText is updated before the view lookup, so the text is saved even when the title view
    // is not in the layout.
    statusText = title;
    if (trackTitleView == null) {
        trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
        trackTitleView.setText(title);
    }
}

/**
	* Return the persisted repeat mode for playlist-based playback
	* 
	* @return
	*/
final RepeatMode getRepeatMode() {
    // The stored name wins, defaulting to OFF, and Enum.valueOf throws for a stored name with no
    // constant. The fallback to the playlist, the service or OFF runs only when
    // getSharedPreferences returns null, because valueOf never returns null.
    RepeatMode repeat = null;
    SharedPreferences preferences = getSharedPreferences(
        "com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
    if (preferences != null) {
        repeat = RepeatMode.valueOf(preferences.getString(
            "REPEAT_MODE", RepeatMode.OFF.name()));
    }
    if (repeat == null) {
        if (playlist != null) {
            repeat = playlist.getRepeatMode();
        } else if (audioService != null) {
            repeat = audioService.getRepeatMode();
        } else {
            repeat = RepeatMode.OFF;
        }
    }
    return repeat;
}

/**
	* Return the order in which tracks are currently being played
	* 
	* @return
	*/
final PlayOrder getShuffleMode() {
    // Same lookup as getRepeatMode, using PLAYLIST_MODE with a SEQUENTIAL default.
    PlayOrder order = null;
    SharedPreferences preferences = getSharedPreferences(
        "com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
    if (preferences != null) {
        order = PlayOrder.valueOf(preferences.getString(
            "PLAYLIST_MODE",
            PlayOrder.SEQUENTIAL.name()));
    }
    if (order == null) {
        if (playlist != null) {
            order = playlist.getPlayOrder();
        } else if (audioService != null) {
            order = audioService.getPlayOrder();
        } else {
            order = PlayOrder.SEQUENTIAL;
        }
    }
    return order;
}

/**
	* Save the list position and the playlist state.
	*/
private void saveListPosition() {
    // Stores the first visible row and its top pixel offset; for example row 7 scrolled 20 pixels
    // up gives listIndex 7 and listTop -20, which updateListView feeds to setSelectionFromTop. An
    // empty list stores top 0, and the playback state name and current index go into the same
    // preferences when a playlist exists.
    int index = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    int top = (view == null) ? 0 : view.getTop();
    SharedPreferences store = getPreferences(MODE_PRIVATE);
    if (store != null) {
        SharedPreferences.Editor editor = store.edit();
        if (editor != null) {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);
            if (playlist != null) {
                editor.putString("playerState",
                    playlist.getPlaybackState().name());
                editor.putInt("currentTrack",
                    playlist.getCurrentIndex());
            }
            editor.commit();
        }
    }
}

/**
    * Return the status of the underlying service vs player reference.
    * 
    * @return true if the service is playing this activity's playlist.
    */
final boolean isPlayingPlaylist() {
    // Needs a bound service, a playlist and Playlist.matches against the service's playlist; most
    // receiver and button paths branch on this result.
    boolean isPlayingPlaylist = audioService != null
            && playlist != null
            && playlist.matches(audioService.getPlaylist());
    return isPlayingPlaylist;
}

/**
    * Stop the paused-state ticker and show the current time again.
    */
void stopBlinking() {
    // Does nothing until the current time view has been found, and then forces that view visible
    // after stopping the ticker.
    if (progressHelper != null && currentTimeView != null) {
        progressHelper.stop();
        currentTimeView.setVisibility(View.VISIBLE);
    }
}

/**
    * Determine if the device has telephone support.
    * 
    * @return true if there is a telephone.
    */
private boolean hasTelephony() {
    // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports false,
    // which hides the ringtone action and blocks setting a ringtone.
    boolean hasTelephony;
    TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    if (manager == null) {
        hasTelephony = true;
    } else {
        hasTelephony = (manager
                .getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    return hasTelephony;
}

/**
    * Build a share intent whose text describes the current track.
    * 
    * @return An intent with the text to share.
    */
private Intent buildShareIntent() {
    // Text source by priority: the service's now-playing text, unless it equals the no-track
    // string, plus the URI when the item allows sharing; else the activity playlist's current item
    // through describeItem; else "listening to" the app name. The result is a plain-text
    // ACTION_SEND intent.
    String topic = "";
    if (audioService != null && audioService.hasTrack()) {
        String trackName = audioService.getNowPlayingText();
        if (trackName != null && trackName.length() > 0
                && !trackName.equals(getString(R.string.no_track))) {
            topic = getString(R.string.listening_to, trackName);
        }
        AudioItem item = audioService.getCurrentItem();
        if (item != null && item.shouldShareUri()) {
            if (topic.length() > 0) {
                topic += " ";
            }
            topic += item.getUri();
        }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
        AudioItem item = playlist.getCurrentItem();
        topic = describeItem(item);
    }
    if (topic.length() == 0) {
        topic = getString(R.string.listening_to,
            ActivityUtils.getAppName(this, themeId));
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, topic);
    return intent;
}

/**
	* Show the indeterminate progress action view, or defer it until the menu exists.
	*/
private void showProgress() {
    // progressPending is the flag onCreateOptionsMenu checks once it has found the refresh item.
    if (refreshMenuItem != null) {
        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        progressPending = false;
    } else {
        progressPending = true;
    }
}

/**
    * Reset the seek bar to zero.
    */
void resetSeekBar() {
    // Finds the seek bar only if missing, then zeroes it; the time still reads 0:00 even when no
    // seek bar exists.
    if (seekBar == null) {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
        seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
}

/**
	* Remove the indeterminate progress action view.
	*/
final void hideProgress() {
    // Clears the deferred flag even without a menu item, so a later onCreateOptionsMenu will not
    // show progress.
    if (refreshMenuItem != null) {
        refreshMenuItem.setActionView(null);
    }
    progressPending = false;
}

/**
	* SeekBar progress updater
	*/
final void updateSeekBar() {
    // The seek bar is looked up on every call because onStop clears the field, and it is enabled
    // only while the service plays this playlist. With a track, the maximum becomes the duration
    // and a position or duration of -1 shows 0:00; progressUpdater is posted 1000 ms later only
    // while playing, and a new seek listener is attached on each call.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
        if (audioService != null && isPlayingPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int totalDuration = audioService.getDuration();
                if (totalDuration != -1) {
                    setTotalTime(TimeFormatter.format(totalDuration));
                } else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt(this));
            updatePlayPauseButtons(audioService.isPlaying());
        } else {
            seekBar.setEnabled(false);
        }
    }
}


/**
    * Save the playlist to build next time
    */
final void savePlaylist() {
    // The intent carries only the filename; the playlist itself travels through the manager's
    // static slot, which is filled before startService.
    Intent intent = new Intent(
        "com.CyleRia.SaberRubai.Audio146426.PlaylistManager.action.SAVE",
        null, this, Audio146426_PlaylistManager.class);
    intent.putExtra(
        "com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
        MUSIC_FILENAME);
    Audio146426_PlaylistManager.setPlaylist(playlist);
    startService(intent);
}

/**
    * Start the paused-state ticker.
    */
void startBlinking() {
    // This starts the paused-state ticker; PlaylistManagerReceiver and the
    // Paused broadcast call it.
    if (progressHelper != null) {
        progressHelper.start();
    }
}

/**
    * Update the shuffle and repeat mode indicators.
    */
void updateIndicators() {
    // Both modes come through getShuffleMode and getRepeatMode, so the indicators follow the
    // stored preferences.
    updateShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
}

@Override
public void onBackPressed() {
    // The ad manager is told before super handles the back press.
    AdManager.onActivitySaveInstanceState(this);
    super.onBackPressed();
}

@Override
public void onClick(View view) {
    // Play hands the activity playlist to the service and starts it at the current index, or 0
    // with no playlist, with player type 0. Previous and next go through the service only while it
    // plays this playlist; otherwise they only move the activity playlist's cursor and redraw the
    // list, without starting playback.
    if (view != null) {
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                Intent intent = new Intent(audioService
                        .getPlayAction(), null, this, audioService
                        .getClass());
                intent
                        .putExtra(
                            "com.CyleRia.SaberRubai.extra.TRACK_INDEX",
                            playlist != null ? playlist
                                    .getCurrentIndex() : 0);
                intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE",
                    0);
                startService(intent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService
                        .getPauseAction(), null, this, audioService
                        .getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService
                        .getStopAction(), null, this, audioService
                        .getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService
                        .getPreviousAction(), null, this, audioService
                        .getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(Audio146426.this,
                    R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
                Intent intent = new Intent(audioService
                        .getNextAction(), null, this, audioService
                        .getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.advance(AdvanceMode.MANUAL);
                BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(Audio146426.this,
                    R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK,
            // ALL_TRACKS and back to OFF, each step with its toast.
            if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                setShuffleMode(PlayOrder.SHUFFLE,
                    getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(PlayOrder.SEQUENTIAL,
                    getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            RepeatMode repeat = getRepeatMode();
            switch (repeat) {
            case OFF:
                setRepeatMode(RepeatMode.ONE_TRACK,
                    getString(R.string.repeating_current_song));
                break;
            case ONE_TRACK:
                setRepeatMode(RepeatMode.ALL_TRACKS,
                    getString(R.string.repeating_all_songs));
                break;
            case ALL_TRACKS:
                setRepeatMode(RepeatMode.OFF,
                    getString(R.string.repeat_is_off));
                break;
            }
        }
    }
}

@Override
public boolean onContextItemSelected(android.view.MenuItem item) {
    // Menu items carry the list position as their item id and the action as their group id;
    // listOffset is added here rather than when the menu is built, and an id of -1 goes straight
    // to super.
    boolean handled = false;
    int pos = item.getItemId();
    if (pos != -1) {
        pos += listOffset;
        switch (item.getGroupId()) {
        case 1:
            if (ringtoneEnabled) {
                setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
            }
            handled = true;
            break;
        case 2:
            if (notificationEnabled) {
                setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
            }
            handled = true;
            break;
        case 3:
            if (alarmEnabled) {
                setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
            }
            handled = true;
            break;
        // The share text for the chosen item comes from describeItem, with the app name used if it
        // is empty.
        case 4:
            if (shareEnabled) {
                Intent intent = null;
                if (playlist != null) {
                    AudioItem aItem = playlist.getItem(pos);
                    if (aItem != null) {
                        String topic = describeItem(aItem);
                        if (topic.length() == 0) {
                            topic = getString(R.string.listening_to,
                                ActivityUtils.getAppName(this,
                                    themeId));
                        }
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, topic);
                    } else {
                        Toast
                                .makeText(
                                    Audio146426.this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(Audio146426.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
            handled = true;
            break;
        // Remembers the item and opens the connecting dialog; onPrepareDialog then starts the
        // fetch for that item.
        case 6:
            if (playlist != null) {
                AudioItem item2 = playlist.getItem(pos);
                if (item2 != null) {
                    item2.getTrackType().isLiveStream();
                    getting_mLastItem = item2;
                    showDialog(DIALOG_CONNECTING);
                }
            }
            handled = true;
            break;
        // Downloads a downloadable non-stream item, directly when the cache service is bound and
        // otherwise through a DOWNLOAD intent to AudioCacheService; case 11 asks for autoplay and
        // case 12 does not.
        case 11:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(pos);
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.download(audioItem.getUri(),
                            false, true);
                    } else {
                        Intent intent = new Intent(
                            "com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(),
                            AudioCacheService.class);
                        intent.putExtra(
                            "com.CyleRia.SaberRubai.extra.FROM_URI",
                            audioItem.getUri());
                        intent.putExtra(
                            "com.CyleRia.SaberRubai.extra.AUTOPLAY",
                            true);
                        startService(intent);
                    }
                }
            }
            handled = true;
            break;
        case 12:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(pos);
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.download(audioItem.getUri(),
                            false, false);
                    } else {
                        Intent intent = new Intent(
                            "com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(),
                            AudioCacheService.class);
                        intent.putExtra(
                            "com.CyleRia.SaberRubai.extra.FROM_URI",
                            audioItem.getUri());
                        intent
                                .putExtra(
                                    "com.CyleRia.SaberRubai.extra.AUTOPLAY",
                                    false);
                        startService(intent);
                    }
                }
            }
            handled = true;
            break;
        // Cancelling needs the bound cache service; without it nothing happens.
        case 13:
            if (playlist != null && audioCacheService != null) {
                AudioItem audioItem = playlist.getItem(pos);
                if (audioItem != null) {
                    audioCacheService.cancelDownload(audioItem.getUri());
                }
            }
            handled = true;
            break;
        case 14:
            playTrack(pos);
            handled = true;
            break;
        case 15:
            playTrack(pos);
            handled = true;
            break;
        // Pause and stop (16 and 17) act only when the service plays a matching playlist and the
        // chosen row is its current item.
        case 16:
            boolean isPlaying = false;
            if (audioService != null && playlist != null
                    && playlist.matches(audioService
                            .getPlaylist())) {
                isPlaying = playlist.isCurrentIndex(pos);
                if (isPlaying) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent intent2 = new Intent(
                        audioService.getPauseAction(), null, this,
                        audioService.getClass());
                    startService(intent2);
                }
            }
            handled = true;
            break;
        case 17:
            isPlaying = false;
            if (audioService != null && playlist != null
                    && playlist.matches(audioService
                            .getPlaylist())) {
                isPlaying = playlist.isCurrentIndex(pos);
                if (isPlaying) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    Intent intent2 = new Intent(
                        audioService.getStopAction(), null, this,
                        audioService.getClass());
                    startService(intent2);
                }
            }
            handled = true;
            break;
        // Resets saved progress for the item to 0, and if it is the playing item the service also
        // seeks to 0; the list is redrawn only when a reset took place.
        case 18:
            if (audioService != null && playlist != null) {
                isPlaying = false;
                boolean isCached = false;
                isPlaying = playlist.matches(audioService
                        .getPlaylist())
                        && playlist.isCurrentIndex(pos);
                if (isPlaying) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist
                                .getUri(pos), 0);
                    }
                    isCached = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setProgress(playlist.getUri(pos),
                        0);
                    isCached = true;
                }
                if (isCached) {
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
            handled = true;
            break;
        // Deletes the cached file, directly or through a DELETE intent when the cache service is
        // not bound.
        case 19:
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(pos);
                if (audioItem != null) {
                    if (audioCacheService != null) {
                        audioCacheService.deleteFile(audioItem.getUri());
                    } else {
                        Intent intent = new Intent(
                            "com.CyleRia.SaberRubai.AudioCache.action.DELETE",
                            null, getApplicationContext(),
                            AudioCacheService.class);
                        intent.putExtra(
                            "com.CyleRia.SaberRubai.extra.FROM_URI",
                            audioItem.getUri());
                        startService(intent);
                    }
                }
            }
            handled = true;
            break;
        default:
            handled = super.onContextItemSelected(item);
        }
    } else {
        handled = super.onContextItemSelected(item);
    }
    return handled;
}

@Override
public void onCreate(Bundle savedInstanceState) {
    // The layout and controls are set up first, saved state is restored next, and the playlist
    // decision comes last, because it depends on showingTrackInfo and the restored
    // GettingTrackInfo item.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    // The music controls stub is inflated in place; if inflation yields no view the stub is
    // hidden.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    View root;
    if (stub != null) {
        stub.setLayoutResource(R.layout.music_controls);
        stub.setInflatedId(View.NO_ID);
        /* Inflate the stub layout into the root view. */
        root = stub.inflate();
        if (root == null) {
            stub.setVisibility(View.GONE);
        } else {
            TextView title = (TextView) root
                    .findViewById(R.id.track_title);
            if (title != null) {
                // An unparsable colour leaves the title's default colour.
                try {
                    title.setTextColor(ColorParser.parseColor(
                        "#bebebe"));
                } catch (IllegalArgumentException e) {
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
    ImageButton iButton = (ImageButton) findViewById(R.id.prev);
    if (iButton != null) {
        iButton.setOnClickListener(this);
    }
    iButton = (ImageButton) findViewById(R.id.next);
    if (iButton != null) {
        iButton.setOnClickListener(this);
    }
    View indicator = findViewById(R.id.indicator_shuffle_box);
    if (indicator != null) {
        indicator.setOnClickListener(this);
    }
    indicator = findViewById(R.id.indicator_repeat_box);
    if (indicator != null) {
        indicator.setOnClickListener(this);
    }
    if (themeId == -1) {
        themeId = ActivityUtils.getThemeId((Context) this);
    }
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
        ActivityUtils.setupActionBar(supportActionBar, false,
            actionBarHelper.shouldUseHomeAsUp(
                this, "list"));
        ActivityUtils.applyTheme(this, supportActionBar, themeId);
    }
    Audio146426 activity = this;
    ListView lv = activity.getListView();
    // A long press on a row opens the menu built in onCreateContextMenu.
    registerForContextMenu(lv);
    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
        ImageLoader.load(backgroundImage, getResources(),
            R.drawable.audio146426_background_image);
    }
    boolean stopLoadingIfCached = false;
    if (savedInstanceState != null) {
        showingTrackInfo = savedInstanceState
                .getBoolean("ShowingTrackInfo");
        mLastBad7Html = savedInstanceState
                .getString("LastBad7Html");
        String lastBadHtmlMessage = "got mLastBad7Html: " + mLastBad7Html;

        getting_mLastItem = savedInstanceState
                .getParcelable("GettingTrackInfo");
        if (getting_mLastItem != null) {
            stopLoadingIfCached = true;
        }
        // A fetch in progress or an open track info dialog both force a playlist load with max age
        // 0.
        stopLoadingIfCached = showingTrackInfo ? true
                : stopLoadingIfCached;
        trackInfoTitle = savedInstanceState
                .getString("TrackInfoTitle");
        trackInfoAlbum = savedInstanceState
                .getString("TrackInfoAlbum");
        trackInfoArtist = savedInstanceState
                .getString("TrackInfoArtist");
        trackInfoYear = savedInstanceState
                .getString("TrackInfoYear");
        trackInfoShoutcast = savedInstanceState
                .getString("TrackInfoShoutcast");
        trackInfoDescription = savedInstanceState
                .getString("TrackInfoDescription");
        trackInfoScrollY = savedInstanceState.getInt(
            "TrackInfoScrollY", 0);
        statusText = savedInstanceState.getString("StatusText");
        if (statusText != null) {
            setTrackTitle(statusText);
        }
        progressPending = savedInstanceState
                .getBoolean("StartProgressWhenActionReady");
        needRefreshAction = savedInstanceState
                .getBoolean("NeedRefreshAction");
        playlistExpandable = savedInstanceState
                .getBoolean("PlaylistIsExpandable");
    }
    // A fresh launch with no saved state lets updateListView start track 0 once the playlist
    // appears.
    pendingSync = savedInstanceState == null;
    // If the manager is not loading, an expandable playlist is requested from it while a plain one
    // is built from the resource arrays and shown at once. If it is already loading, the result
    // arrives through PlaylistManagerReceiver once onStart registers it, so only the menu flags
    // and progress are set here.
    if (!Audio146426_PlaylistManager.isLoading(this)) {
        playlistExpandable = Playlist.isExpandable(
            Audio146426.this,
            R.array.Audio146426_track_types,
            R.array.Audio146426_track_files);
        if (playlistExpandable) {
            needRefreshAction = true;
            // Example: a restored track info dialog gives 0 ms; a normal start gives 86400000 ms,
            // which is 24 hours.
            long updateWindow = stopLoadingIfCached
                    || showingTrackInfo ? 0L
                    : 86400000L;
            loadPlaylist(updateWindow);
        } else {
            // Define a new playlist from the values defined in resources
            playlist = new PlaylistBuilder(Audio146426.this)
                    .setId(PLAYLIST_NAME)
                    .setTrackResources(
                        Audio146426.this,
                        R.array.Audio146426_track_files,
                        R.array.Audio146426_track_titles,
                        R.array.Audio146426_track_descriptions,
                        R.array.Audio146426_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
            updateListView(lv);
        }
    } else {
        if (savedInstanceState == null) {
            /*
             * Determine if it needs a refresh.
             */
            playlistExpandable = Playlist.isExpandable(
                Audio146426.this,
                R.array.Audio146426_track_types,
                R.array.Audio146426_track_files);
            needRefreshAction = playlistExpandable;
        }
        if (Audio146426_PlaylistManager
                .isExpanding(this)) {
            showProgress();
        }
    }
    // The hardware volume keys control the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
    AdManager.onActivityCreated(this);
    // The current display rotation is stored in displayRotation.
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display!=null) {
        int rotation = display.getRotation();
        displayRotation = rotation;
    }
   
}

@Override
public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
    // The playlist lookup uses the position plus listOffset, but the items store the raw position
    // because onContextItemSelected adds the offset itself. Track info is offered only for a real
    // item and the ringtone entry only with telephony; nothing is added for an invalid index.
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int pos = info.position + listOffset;
    if (playlist != null && playlist.isValidIndex(pos)) {
        AudioItem item = playlist.getItem(pos);
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, 0,
                R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (ringtoneEnabled && hasTelephony()) {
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
protected Dialog onCreateDialog(int id) {
    // The track info dialog is inflated without content and filled by onPrepareDialog each time it
    // shows; the connecting dialog is an indeterminate progress whose cancel goes to
    // CancelCacheDialogListener.
    Dialog dialog;
    switch (id) {
    case DIALOG_ABOUT:
        dialog = AboutDialogHelper.createAboutDialog(this);
        break;
    case DIALOG_TRACK_INFO:
        LayoutInflater factory = LayoutInflater.from(this);
        trackInfoView = factory.inflate(
            R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(Audio146426.this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok,
                    new DismissClickListener(this))
                .setOnCancelListener(new CancelLoadListener2(this))
                .create();
        break;
    case DIALOG_CONNECTING:
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new CancelCacheDialogListener(this));
        break;
    default:
         dialog = super.onCreateDialog(id);
         break;
    }
    return dialog;
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // The share provider gets a history file and a share intent built now, so its text reflects
    // the track at menu creation. The refresh item is kept only when needRefreshAction is set, and
    // a progress request deferred by showProgress is replayed once the item exists.
    MenuInflater mi = getSupportMenuInflater();
    mi.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabled) {
        MenuItem shareItem = menu.findItem(R.id.share);
        if (shareItem != null) {
            ShareActionProvider sap = (ShareActionProvider) shareItem
                    .getActionProvider();
            if (sap != null) {
                sap.a("share_history.xml");
                Intent intent = buildShareIntent();
                sap.a(intent);
            }
        }
    } else {
        menu.removeItem(R.id.share);
    }
    mi.inflate(R.menu.default_options_menu, menu);
    if (needRefreshAction) {
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (progressPending) {
            showProgress();
        }
    } else {
        refreshMenuItem = null;
        menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
}

@Override
protected void onDestroy() {
    // After super, any running info fetch is cancelled, the service reference dropped and the
    // background drawables released.
    AdManager.onActivityDestroyed(this);
    super.onDestroy();
    AudioService service = audioService;
    if (mPending != null) {
        mPending.cancel(true);
        mPending = null;
    }
    getting_mLastItem = null;
    audioService = null;
    if (backgroundImage != null) {
        backgroundImage.setImageDrawable(null);
        backgroundImage.setBackgroundDrawable(null);
        backgroundImage = null;
    }
}

@Override
protected void onListItemClick(ListView l, View v, int pos, long id) {
    // A tap plays the row's playlist index; a negative index after the offset is ignored.
    int index = pos + listOffset;
    if (index >= 0) {
        playTrack(index);
    }
    super.onListItemClick(l, v, pos, id);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // Repeat items count as handled only with a playlist, otherwise they fall through to
    // ActivityUtils and super; go-to-current-track shows the no-current-track toast in every case.
    boolean handled = false;
    switch (item.getItemId()) {
    case R.id.stop:
        if (audioService != null) {
            Intent intent = new Intent(audioService.getStopAction(),
                null, Audio146426.this, audioService.getClass());
            startService(intent);
        }
        handled = true;
        break;
    case R.id.refresh:
        saveListPosition();
        expandPlaylist();
        handled = true;
        break;
    case R.id.share:
        startActivity(buildShareIntent());
        handled = true;
        break;
    // Shuffle cases leave handled false, so ActivityUtils.handleOptionsItem and super still see the
    // item.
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
            AudioService service = audioService;
        }
        Toast.makeText(Audio146426.this, R.string.no_current_track,
            Toast.LENGTH_LONG).show();
        handled = true;
        break;
    }
    return handled
            || ActivityUtils.handleOptionsItem(this, item)
            || super.onOptionsItemSelected(item);
}

@Override
protected void onPause() {
    // The list position is saved on each pause so updateListView can restore it.
    AdManager.onActivityPaused(this);
    super.onPause();
    saveListPosition();
    retainingInstance = false;
}

@Override
protected void onPrepareDialog(int id, Dialog dialog) {
    // Each track info section (artist, album, year, Shoutcast, description) shows its heading,
    // divider and text only when its string is non-empty, and a missing title shows the no-title
    // string. Nothing is filled unless showingTrackInfo is set and the view exists.
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO) {
        if (showingTrackInfo && trackInfoView != null) {
            TextView tView = (TextView) trackInfoView
                    .findViewById(R.id.title_text);
            if (tView != null) {
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    tView.setText(trackInfoTitle);
                } else {
                    tView.setText(getString(R.string.track_has_no_title));
                }
            }
            View heading = trackInfoView
                    .findViewById(R.id.artist_heading);
            View line = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView
                    .findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText(trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (artistText != null) {
                    artistText.setVisibility(View.GONE);
                }
            }
            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) trackInfoView
                    .findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (albumText != null) {
                    albumText.setText(trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (albumText != null) {
                    albumText.setVisibility(View.GONE);
                }
            }
            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) trackInfoView
                    .findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (yearText != null) {
                    yearText.setText(trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (yearText != null) {
                    yearText.setVisibility(View.GONE);
                }
            }
            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView) trackInfoView
                    .findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(trackInfoShoutcast);
                    shoutcastText.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setVisibility(View.GONE);
                }
            }
            heading = trackInfoView
                    .findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) trackInfoView
                    .findViewById(R.id.description_text);
            if (trackInfoDescription != null
                    && trackInfoDescription.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    // The scroll task is posted to the scroll view, so it runs after the current
                    // message, once the description text has been set.
                    ScrollView scroller = (ScrollView) trackInfoView
                            .findViewById(R.id.scrollview);
                    if (scroller != null) {
                        scroller.post(new ScrollToPositionTask4(this, scroller));
                    }
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (descriptionText != null) {
                    descriptionText.setVisibility(View.GONE);
                }
            }
        }
    } else if (id == DIALOG_CONNECTING) {
        // For the connecting dialog the fetch depends on the item: streams fetch Shoutcast
        // metadata only when the URI differs from mLastBad7Html, assets are opened through the
        // AssetManager, and other items go through HtmlTask. Each task reports to a listener that
        // holds the item.
        AudioItem item = getting_mLastItem;
        if (item != null) {
            boolean isStream = item.getTrackType().isLiveStream();
            if (isStream) {
                boolean stopLoadingIfCached = isNewHtml(item
                        .getUri());
                if (stopLoadingIfCached) {
                    getting_mLastItem = item;
                    AudioLoadListener2 listener2 = new AudioLoadListener2(this, item);
                    MetadataFetchTask task = new MetadataFetchTask(listener2);
                    mPending = task;
                    task
                            .execute(item.getUri());
                } else {
                    applyTrackInfo(item, ShoutcastMetadata
                            .empty());
                }
            } else {
                getting_mLastItem = item;
                TrackInfoListener3 listener3 = new TrackInfoListener3(this, item);
                if (item.isAsset()) {
                    AssetFetchTask task2 = new AssetFetchTask(
                        listener3);
                    mPending = task2;
                    try {
                        String path = item.getUri();
                        // An asset path is prefixed with the playlist folder, so folder music and
                        // URI a.mp3 give music/a.mp3; a null or empty folder leaves the URI as is.
                        String folderName = playlist != null ? playlist
                                .getFolder() : null;
                        if (folderName != null && !"".equals(folderName)) {
                            path = folderName + "/"
                                    + path;
                        }
                        AssetFileDescriptor aFile = getAssets()
                                .openFd(path);
                        task2.execute(aFile);
                    } catch (IOException e) {
                        // A missing asset clears the pending task and item and posts
                        // ShowTrackInfoTask4 for the item instead.
                        e.printStackTrace();
                        mPending = null;
                        getting_mLastItem = null;
                        if (handler != null) {
                            handler.post(new ShowTrackInfoTask4(this, item));
                        }
                    }
                } else {
                    HtmlTask task = new HtmlTask(listener3);
                    mPending = task;
                    task.execute(item.getUri());
                }
            }
        } else if (handler != null) {
            // With no item there is nothing to fetch, so the error task is posted.
            handler.post(new ShowTrackInfoErrorTask3(this));
        }
    }
}

@Override
public boolean onPrepareOptionsMenu(Menu menu) {
    // Checks the submenu items matching the stored shuffle and repeat modes each time the menu is
    // prepared.
    MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
    if (menuItem != null) {
        SubMenu subMenu = menuItem.getSubMenu();
        if (subMenu != null) {
            int mode = getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                    : R.id.shuffle_mode_on;
            menuItem = subMenu.findItem(mode);
            if (menuItem != null) {
                menuItem.setChecked(true);
            }
        }
    }
    menuItem = menu.findItem(R.id.repeat_mode);
    if (menuItem != null) {
        SubMenu subMenu = menuItem.getSubMenu();
        if (subMenu != null) {
            RepeatMode mode = getRepeatMode();
            int menuId;
            switch (mode) {
            case OFF:
                menuId = R.id.repeat_mode_off;
                break;
            case ONE_TRACK:
                menuId = R.id.repeat_mode_single;
                break;
            case ALL_TRACKS:
                menuId = R.id.repeat_mode_all;
                break;
            default:
                menuId = R.id.repeat_mode_off;
            }
            menuItem = subMenu.findItem(menuId);
            if (menuItem != null) {
                menuItem.setChecked(true);
            }
        }
    }
    return super.onPrepareOptionsMenu(menu);
}

@Override
protected void onRestart() {
    // For an expandable playlist the manager's saved status decides: EXPANDED re-runs expansion,
    // SAVED reloads with a 24-hour max age, and any other status does nothing.
    super.onRestart();
    if (playlistExpandable) {
        AdManager.isAdsEnabled();
        PlaylistStatus status = Audio146426_PlaylistManager.readStatus(this);
        if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
        } else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(86400000L);
        }
    }
}

@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Only the list state is restored here; the other saved values are read in onCreate.
    listState = savedInstanceState.getParcelable("listState");
}

@Override
protected void onResume() {
    super.onResume();
    // Applies the saved list state once, then drops it so a later resume does not jump back.
    if (listState != null) {
        ListView list = getListView();
        list.onRestoreInstanceState(listState);
        listState = null;
    }
    AdManager.onActivityResumed(this);
}

@Override
public Object onRetainNonConfigurationInstance() {
    // Marks a configuration-change retention; onPause clears the flag.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
}

@Override
public void onSaveInstanceState(Bundle savedInstanceState) {
    // Keys mirror those read in onCreate. GettingTrackInfo is written only while a fetch item is
    // pending, and the scroll offset only while the dialog shows and its scroll view exists.
    super.onSaveInstanceState(savedInstanceState);
    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);
    if (getting_mLastItem != null) {
        savedInstanceState.putParcelable("GettingTrackInfo",
            getting_mLastItem);
    }
    savedInstanceState.putString("LastBad7Html", mLastBad7Html);
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo) {
        if (trackInfoView != null) {
            View widget = trackInfoView.findViewById(R.id.scrollview);
            if (widget != null) {
                trackInfoScrollY = widget.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY",
                    trackInfoScrollY);
            }
        }
    }
    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription",
        trackInfoDescription);
    savedInstanceState
            .putBoolean("StartProgressWhenActionReady", progressPending);
    savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
    savedInstanceState
            .putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
}

@Override
protected void onStart() {
    // Binding starts only when neither bound nor already requested, using a START intent with
    // player type 0. Each receiver is created and registered only while its field is null, pairing
    // with onStop, which unregisters and clears it; updateSeekBar runs last so the seek bar
    // reflects a service that is already bound.
    super.onStart();
    AdManager.onActivityStarted(this);
    ActionBar supportActionBar = getSupportActionBar();
    ActivityUtils.applyActionBarTheme(
        supportActionBar, themeId);
    playerType = PodcastPreferences.getPlayerType(this);
    if (!serviceBound && !bindRequested) {
        bindRequested = true;
        Intent intent = new Intent(
            "com.CyleRia.SaberRubai.audio.action.START", null, this,
            AudioService.class);
        intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE",
            0);
        bindService(intent, audioConnection,
            Context.BIND_AUTO_CREATE);
    }
    if (audioServiceReceiver == null) {
        IntentFilter filter = new IntentFilter(
            "com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
        filter
                .addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
        filter
                .addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
        filter
                .addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
        filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        audioServiceReceiver = new Audio146426$AudioServiceReceiver(
                this);
        if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
        }
    }
    if (setRingtoneReceiver == null) {
        IntentFilter filter = new IntentFilter(
                "com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
        filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        setRingtoneReceiver = new Audio146426$SetRingtoneReceiver(this);
        if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, filter);
        }
    }
    if (playlistManagerReceiver == null) {
        IntentFilter filter = new IntentFilter(
            "com.CyleRia.SaberRubai.Audio146426.PlaylistManager.broadcast.PLAYLIST_LOADED");
        filter
                .addAction("com.CyleRia.SaberRubai.Audio146426.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        filter
                .addAction("com.CyleRia.SaberRubai.Audio146426.PlaylistManager.broadcast.PLAYLIST_SAVED");
        filter
                .addAction("com.CyleRia.SaberRubai.Audio146426.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        filter
                .addAction("com.CyleRia.SaberRubai.Audio146426.PlaylistManager.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        playlistManagerReceiver = new Audio146426$PlaylistManagerReceiver(
            this);
        if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, filter);
        }
    }
    updateSeekBar();
}

@Override
protected void onStop() {
    super.onStop();
    // An expandable playlist is saved unless the manager is already saving. After unbinding and
    // unregistering, the cached title and seek bar views are cleared so they are looked up again,
    // and progress is hidden.
    if (playlistExpandable
            && !Audio146426_PlaylistManager
                    .isSaving(this)) {
        savePlaylist();
    }
    if (infoTask != null) {
        infoTask.cancel(true);
        infoTask = null;
    }
    if (serviceBound) {
        unbindService(audioConnection);
        serviceBound = false;
        bindRequested = false;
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
    trackTitleView = null;
    seekBar = null;
    hideProgress();
    AdManager.onActivityStopped(this);
}

@Override
protected void onUserLeaveHint() {
    AudioService service = audioService;
}

/**
 * Receiver fields are non-null only between onStart and onStop.
 */
private Audio146426$PlaylistManagerReceiver playlistManagerReceiver;

/**
 * Found lazily by onCreate and updatePlayPauseButtons.
 */
private ImageButton playButton;

private ImageButton pauseButton;

private Audio146426$AudioServiceReceiver audioServiceReceiver;

private Audio146426$SetRingtoneReceiver setRingtoneReceiver;

/**
 * Cancelled and cleared in onStop.
 */
private RefreshCacheStatusTask infoTask;

/**
 * Used directly when non-null; otherwise the download and delete actions send intents to
 * AudioCacheService, and cancelling a download does nothing.
 */
AudioCacheService audioCacheService;

}
