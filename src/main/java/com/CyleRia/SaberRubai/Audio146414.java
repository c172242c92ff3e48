/*
 * Shows a fixed audio playlist as an Android list screen and lets the user play, pause, skip,
 * shuffle, repeat, share tracks, set them as ringtone, notification or alarm sounds, manage cached
 * downloads and view track info. Playback is driven by sending action intents to the bound
 * AudioService. Results come back as broadcasts to three nested receivers, which are registered in
 * onStart and unregistered in onStop. An expandable playlist is loaded or expanded by
 * Audio146414_PlaylistManager, which hands the result back through its static loaded-playlist slot
 * plus a broadcast; otherwise the list is built straight from resource arrays. Shuffle and repeat
 * modes are stored in shared preferences and applied to both the activity's playlist and the
 * service's. Track info is fetched by a task started from onPrepareDialog, and its fields survive
 * recreation through the saved instance state.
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
 * Shared state lives in fields. playlist is the activity's own list, and audioService and
 * audioCacheService are the bound services. audioService is only ever cleared here, in onDestroy,
 * and its uses are guarded by null checks or isPlayingThisPlaylist. Most views are looked up
 * lazily and cached, and some caches are dropped in onStop so the next refresh looks them up
 * again.
 */
public class Audio146414 extends SherlockListActivity implements View.OnClickListener {

   /**
    * Dialog ids for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
    * updates it on every show; that is where the GET_TRACK_INFO_DIALOG progress dialog starts its
    * metadata fetch.
    */
   private static final int ABOUT_DIALOG = 0;
   private static final int TRACK_INFO_DIALOG = 2;
   private static final int GET_TRACK_INFO_DIALOG = 3;

   /**
    * Context menu group ids. Each menu item id carries the list row position, so
    * onContextItemSelected tells actions apart by group and adds listOffset to the id to reach the
    * playlist index. onCreateContextMenu only adds the ringtone, notification, alarm, share and
    * track info groups, but every group listed here is still handled when selected.
    */
   private static final int RINGTONE_CONTEXT_MENU_GROUP = 1;
   private static final int NOTIFICATION_SOUND_CONTEXT_MENU_GROUP = 2;
   private static final int ALARM_SOUND_CONTEXT_MENU_GROUP = 3;
   private static final int SHARE_CONTEXT_MENU_GROUP = 4;
   private static final int TRACK_INFO_CONTEXT_MENU_GROUP = 6;

   private static final int PLAY_CONTEXT_MENU_GROUP = 14;
   private static final int PLAY_ONE_CONTEXT_MENU_GROUP = 15;

   private static final int PAUSE_CONTEXT_MENU_GROUP = 16;
   private static final int STOP_CONTEXT_MENU_GROUP = 17;
   private static final int RESET_CONTEXT_MENU_GROUP = 18;

   /**
    * Cache groups call the bound AudioCacheService directly when it is present and otherwise start
    * that service with an action intent.
    */
   private static final int CACHE_CONTEXT_MENU_GROUP = 11;
   private static final int STREAM_CONTEXT_MENU_GROUP = 12;
   private static final int CANCEL_DOWNLOADS_CONTEXT_MENU_GROUP = 13;
   private static final int DELETE_FROM_CACHE_CONTEXT_MENU_GROUP = 19;

   private static boolean enabled = true;

   static boolean getPlaylistName() {
      return enabled;
   }

   /**
    * Shared by all instances; onCreate asks it, with the key "list", whether the action bar home
    * icon should act as up.
    */
   private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();

   /**
    * -1 means no theme has been resolved yet; onCreate fills it from ActivityUtils.getThemeId, and
    * later calls pass it to theming and app-name lookups.
    */
   int theme = -1;

   /**
    * Replaced in onStart from PodcastPreferences each time the activity becomes visible.
    */
   private PlayerType playerType = PlayerType.STREAM;

   /**
    * Each of the three receivers is created and registered in onStart only when null, then
    * unregistered and nulled in onStop, so each is registered at most once per start.
    */
   private PlaylistManagerReceiver playlistReceiver;

   private Toast toast = null;

   /**
    * bindRequested stops onStart from issuing a second bindService while a bind is pending; onStop
    * resets both flags after unbinding, so the next start binds again.
    */
   boolean serviceConnected = false;
   private boolean bindRequested = false;

   /**
    * Each flag gates both adding its context menu entry and acting on it when selected; all start
    * true and no method here changes them.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean showShareAction = true;

   boolean loadingInfo = false;

   /**
    * Inflated once by onCreateDialog for TRACK_INFO_DIALOG; onPrepareDialog fills it and
    * onSaveInstanceState reads its scroll offset.
    */
   private View trackInfoView;
   /**
    * The trackInfo strings are what the track info dialog displays; setTrackInfo fills them, and
    * they travel through the saved instance state so a recreated activity shows the same content.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;

   /**
    * Compared against a live stream's URI in isNewBadHtml; when they are equal the fetch is
    * skipped and empty metadata is shown. Being volatile, a value written on another thread is
    * visible to the UI thread.
    */
   volatile String lastBadHtml;

   // Item whose track info is being fetched.
   AudioItem pendingItem;

   boolean cacheBound = false;
   /**
    * The running fetch task, kept so onDestroy can cancel it; applyTrackInfo and a failed asset
    * open clear it.
    */
   MetadataTask metadataTask;
   /**
    * Created together with the activity on the main thread, so runnables posted to it from
    * applyTrackInfo and onPrepareDialog run on that thread.
    */
   private final Handler handler = new Handler();

   /**
    * Cancelled and cleared in onStop.
    */
   private CacheSyncTask22 syncTask;

   /**
    * Display rotation recorded at the end of onCreate.
    */
   private int rotation = -1;

   /**
    * playlistExpandable chooses between loading or expanding through the playlist manager and
    * building the list straight from resource arrays, and it is saved across recreation.
    * initialLoad is true only for a fresh create and lets refreshList start the first track once.
    */
   private boolean playlistExpandable;
   boolean initialLoad;
   /**
    * Set when the system retains state for a configuration change; onPause clears it.
    */
   private boolean retainingConfig;
   /**
    * List scroll state taken in onRestoreInstanceState, then applied and dropped in onResume.
    */
   private Parcelable listState;
   /**
    * refreshMenuItem exists only after onCreateOptionsMenu has kept the refresh item.
    * refreshPending records a spinner request made before then, which onCreateOptionsMenu replays.
    * needRefreshAction decides whether the refresh item is kept at all.
    */
   private MenuItem refreshMenuItem;
   private boolean refreshPending;
   private boolean needRefreshAction;

   /**
    * Restored from saved state; when true on create, the cached playlist is reloaded at once, and
    * onPrepareDialog fills the track info views only while it is set.
    */
   boolean showingTrackInfo;

   /**
    * Added to list row positions to get playlist indices in onListItemClick, onCreateContextMenu
    * and onContextItemSelected.
    */
   private int listOffset;

   /**
    * The activity's own playlist. It may be a different object from audioService.getPlaylist();
    * the two are compared with matches(), and mode changes are applied to both.
    */
   Playlist playlist;
   AudioCache audioCache;

   AudioService audioService;
   AudioCacheService audioCacheService;

   private AudioServiceReceiver audioReceiver;
   private SetRingtoneReceiver ringtoneReceiver;

   /**
    * Looked up again by refreshPlayerState on every call and nulled in onStop.
    */
   SeekBar seekBar;

   TextView timeCurrentView;
   private TextView timeTotalView;
   private TextView trackTitleView;
   private ImageView backgroundImage;
   private ImageButton playButton;
   private ImageButton pauseButton;

   /**
    * Last text passed to setTrackTitle. It is kept even when the title view is missing, so it can
    * be saved and restored; the receivers compare it with the no_track string.
    */
   String statusText;

   /**
    * Both connection objects are built with this activity; audioConnection is the one passed to
    * bindService in onStart and playItem and to unbindService in onStop.
    */
   private ServiceConnection audioConnection = new PlaybackServiceConnection6(this);
   private ServiceConnection cacheConnection = new CacheServiceConnection9(this);

   /**
    * Started by startProgressController when playback pauses, and stopped on the Preparing,
    * Playing and Stopped states.
    */
   ProgressUpdater progressController = new ProgressUpdater(new BlinkRunnable6(this));

   /**
    * Posted on the seek bar one second after refreshPlayerState finds playback running.
    */
   Runnable progressRunnable = new ProgressUpdateRunnable7(this);

   /**
    * Creates a user-friendly description of the item, used when sharing it.
    */
   private String describeItem(AudioItem item) {
      // The result is the listening_to string wrapped around "title (album, artist, year)", with
      // only the non-empty parts kept. A null item still goes through listening_to, formatted with
      // an empty argument.
      String msg = "";

      if (item != null) {
         String title = item.getTitle();

         if (title != null && title.length() > 0) {
            msg = title;

            // Try to add album, artist, and year to trackTitle.
            String album = item.getAlbum();
            String artist = item.getArtist();
            String year = item.getYear();
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasYear = year != null && year.length() > 0;

            // Example: album "A", no artist and year "1999" give "Title (A, 1999)"; artist "B"
            // with year "1999" gives "Title (B, 1999)"; with no album, artist or year, just
            // "Title" stays, with no brackets.
            if (hasAlbum || hasArtist || hasYear) {
               msg += " (";

               if (hasAlbum) {
                  // If we got an album, show that first.
                  msg += album;

                  if (hasArtist) {
                     msg += ", " + artist;
                  }

                  if (hasYear) {
                     msg += ", " + year;
                  }
               }
               else if (hasArtist) {
                  // If we don't have an album but we got an artist,
                  // show the artist first.
                  msg += artist;

                  if (hasYear) {
                     msg += ", " + year;
                  }
               }
               else if (hasYear) {
                  // Last resort, we have only year, so show it.
                  msg += year;
               }

               msg += ")";
            }

            // Only titled items append the URI, after a space, and only when shouldShareUri is
            // true.
            if (item.shouldShareUri()) {
               if (msg.length() > 0) {
                  msg += " ";
               }

               msg += item.getUri();
            }
         }
         else {
            // An untitled item is described by its URI alone, whether or not shouldShareUri is
            // set; an untitled item with no URI leaves msg empty.
            String url = item.getUri();

            if (url != null && url.length() > 0) {
               msg = item.getUri();
            }
         }
      }

      msg = getString(R.string.listening_to, msg);

      return msg;
   }

   private void setAsSound(int position, int type) {
      // Checks run in order: external storage mounted, a playlist present, an item at a valid
      // position, not a live stream, and for ringtones a telephony radio. Each failure shows a
      // long toast. Success hands the work to SetRingtoneService, whose answer arrives as a
      // broadcast to SetRingtoneReceiver.
      String state = Environment.getExternalStorageState();

      if (!Environment.MEDIA_MOUNTED.equals(state)) {
         String message = getString(R.string.unable_to_set_no_external_storage, typeName(type));

         Toast.makeText(this, message, Toast.LENGTH_LONG).show();
      }
      else {
         if (playlist != null) {
            // isValidIndex keeps an out-of-range position from reaching getItem; the resulting
            // null then takes the could-not-get-item branch.
            AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

            if (audioItem != null) {
               if (audioItem.getTrackType().isLiveStream()) {
                  // A live stream has no file that could be set as a sound.
                  String message = getString(R.string.unable_to_set_live_stream, typeName(type));
                  Toast.makeText(this, message, Toast.LENGTH_LONG).show();
               }
               else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                  // Can't use this phone as a ringtone because it lacks a phone!
                  String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                  Toast.makeText(this, message, Toast.LENGTH_LONG).show();
               }
               else {
                  // Not a live stream - set the file on disk as the sound.
                  Intent intent = new Intent(this, SetRingtoneService.class);

                  // The item, the playlist folder and the RingtoneManager type travel as extras;
                  // the type is TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM, as passed in by
                  // onContextItemSelected.
                  intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", audioItem);
                  intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);

                  startService(intent);
               }
            }
            else {
               String message = getString(R.string.error_could_not_get_selected_item);
               Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
         }
         else {
            String message = getString(R.string.error_no_playlist);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
         }
      }
   }

   private void loadPlaylist(long maxAgeMillis) {
      // Asks Audio146414_PlaylistManager to load the saved JSON playlist within maxAgeMillis. The
      // answer comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver
      // call expandPlaylist. onCreate passes 0 after track info was pending, and one day
      // otherwise.
      Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146414.PlaylistManager.action.LOAD", null, this,
            Audio146414_PlaylistManager.class);
      intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146414_playlist.json");
      intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      startService(intent);
   }

   void refreshList(ListView listView) {
      // Does nothing when listView is null. The adapter is created once and afterwards only has
      // its playlist replaced.
      if (listView != null) {
         if (getListAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146414);
            setListAdapter(adapter);
         }
         else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }

         // getPreferences is this activity's private file, separate from the
         // "com.CyleRia.SaberRubai.AudioActivity" file that holds the play modes. saveListPosition
         // writes these two keys; for example, index 12 and top -30 reopen the list with row 12
         // scrolled 30 pixels above the top.
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
         }

         // initialLoad is cleared only once both a playlist and a bound service are present, so a
         // later refresh can still start the first track if the service connects after the list
         // loads.
         if (initialLoad && playlist != null && audioService != null) {
            boolean sameAsPlayer = playlist.matches(audioService.getPlaylist());

            // Playback of the first item starts when the service is idle, or when it is active
            // on a different playlist.
            if (audioService.isIdle() || (audioService.isActive() && !sameAsPlayer)) {
               playItem(0);
            }

            initialLoad = false;
         }
      }
   }

   /**
    * Fills the track info fields from the item and the stream metadata.
    */
   void setTrackInfo(AudioItem item, ShoutcastMetadata meta) {
      // An identity test: the shared empty() instance counts as no metadata. With metadata, song
      // title "Tune" under item title "Radio" gives "Radio", two line separators, then "Tune"; an
      // empty song title keeps just the item title.
      if (meta != null && meta != ShoutcastMetadata.empty()) {
         String newline = System.getProperty("line.separator");

         if (meta.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + newline + newline + meta.getSongTitle();
         }
         else {
            trackInfoTitle = item.getTitle();
         }

         // Five lines: online when the status is non-zero, current and unique listeners, peak
         // listeners, maximum listeners, and bitrate.
         trackInfoShoutcast = new StringBuilder()
               .append(meta.getStatus() != 0 ? getString(R.string.metadata_status_online)
                     : getString(R.string.metadata_status_offline)).append(newline)
               .append(getString(R.string.metadata_current_listeners,
                     Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())))
               .append(newline)
               .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(meta.getPeakListeners())))
               .append(newline)
               .append(getString(R.string.metadata_max_listeners, Integer.valueOf(meta.getMaxListeners())))
               .append(newline)
               .append(getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate()))).toString();
      }
      else {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }

      // Artist, album and year are always blanked, so onPrepareDialog hides those three sections;
      // only the title, stream info and description can show.
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   void applyTrackInfo(AudioItem item, ShoutcastMetadata meta) {
      // Clearing the task and pending item first stops onSaveInstanceState from saving a finished
      // request; a saved request would make the next onCreate treat track info as pending and
      // reload the playlist with age 0.
      metadataTask = null;
      pendingItem = null;

      // Update the UI on the UI thread.
      if (handler != null) {
         // The runnable receives the item and the metadata; posting it through the handler moves
         // the UI work onto the main thread.
         handler.post(new PlayTrackRunnable3(this, item, meta));
      }
   }

   void updateShuffleIndicator(PlayOrder mode) {
      ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

      if (indicator != null) {
         // default shares the SEQUENTIAL case, so any value other than SHUFFLE shows the off icon.
         switch ( mode ) {
            default:
            case SEQUENTIAL:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;

            case SHUFFLE:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;
         }
      }
   }

   private void setPlaylistMode(PlayOrder mode, String msg) {
      // The activity playlist is reordered first, so the service playlist check below compares
      // against the new order.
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
            // With no activity playlist, the service list always shuffles. Otherwise it shuffles
            // only when hasSameOrder says its order differs, so a service list already in the
            // activity's order is not reshuffled away from it.
            boolean shouldShuffle = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true;

            if (shouldShuffle) {
               servicePlaylist.shuffle();
            }
         }
      }

      updateShuffleIndicator(mode);

      // Persist the mode.
      SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);

      if (prefs != null) {
         SharedPreferences.Editor edit = prefs.edit();

         if (edit != null) {
            edit.putString("PLAYLIST_MODE", mode.name());
            edit.commit();
         }
      }

      // Menu selections pass null, so only a tap on the shuffle indicator shows a toast.
      if (msg != null && msg.length() > 0) {
         showToast(msg);
      }
   }

   void updateRepeatIndicator(RepeatMode mode) {
      ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

      if (indicator != null) {
         switch ( mode ) {
            default:
            case OFF:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;

            case ONE_TRACK:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
               break;

            case ALL_TRACKS:
               indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
               break;
         }
      }
   }

   private void setRepeatMode(RepeatMode mode, String msg) {
      // The service first, then the activity playlist; unlike shuffle there is no reordering, so
      // both just take the mode.
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }

      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }

      updateRepeatIndicator(mode);

      // Persist the mode.
      SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);

      if (prefs != null) {
         SharedPreferences.Editor edit = prefs.edit();

         if (edit != null) {
            edit.putString("REPEAT_MODE", mode.name());
            edit.commit();
         }
      }

      if (msg != null && msg.length() > 0) {
         showToast(msg);
      }
   }

   void updatePlayPause(boolean playing) {
      // Pause is shown only while playing and while the service holds a playlist matching this
      // one; otherwise play is shown. When both buttons exist they are always set opposite to each
      // other.
      boolean showPause = playing && isPlayingThisPlaylist();

      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }

      if (playButton != null) {
         if (showPause) {
            playButton.setVisibility(View.GONE);
         }
         else {
            playButton.setVisibility(View.VISIBLE);
         }
      }

      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }

      if (pauseButton != null) {
         if (showPause) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   boolean isCached(String url) {
      // False when the cache service is unbound, when the URL is null or empty, or when no file
      // exists at its local path.
      return audioCacheService != null && url != null && url.length() > 0
         && new File(audioCacheService.getLocalPath(url)).exists();
   }

   private boolean isNewBadHtml(String html) {
      // null counts as not new, and a URI equal to the last bad one is not new either.
      return (html != null && !html.equals(lastBadHtml));
   }

   private void playItem(final int index) {
      // Sets the activity playlist's cursor first, then reads the row through the adapter, so
      // refreshList must have set an adapter before this runs.
      if (playlist != null) {
         playlist.setCurrentIndex(index);
      }

      AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);

      if (audioItem != null) {
         if (audioService != null) {
            // The service is handed this playlist and told not to autoplay; the play intent then
            // names the track index explicitly.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", index);

            startService(intent);

            // Nulling the cached title view makes refreshPlayerState look it up again and copy the
            // service's now-playing text into it.
            trackTitleView = null;

            if (serviceConnected) {
               refreshPlayerState();
            }
            else {
               // Before the connection exists, the same play intent is used to bind, and
               // bindRequested stops onStart from binding again.
               bindRequested = true;
               bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
         }
      }
   }

   /**
    * Makes the service play the given playlist, keeping the current track if the
    * service already plays the same tracks.
    */
   private void syncServicePlaylist(Playlist newPlaylist) {
      // Skipped when either the service or the new playlist is missing. When the service has no
      // playlist, the new one is handed over directly.
      if (audioService != null && newPlaylist != null) {
         Playlist currentPlaylist = audioService.getPlaylist();

         if (currentPlaylist != null) {
            Playlist.checkState();

            // When the service already holds the same playlist as the activity, no index search is
            // needed and only the playback state is copied.
            if (!currentPlaylist.isSame(playlist)) {
               // A different service playlist that does not match the new one is left alone: the
               // method returns before setPlaylist, so the service keeps its own list.
               if (!currentPlaylist.matches(newPlaylist)) {
                  return;
               }

               int currentIndex = currentPlaylist.getCurrentIndex();

               // The service playlist's index is trusted only if the item there is the service's
               // current item. Otherwise the current item is searched for in the new playlist,
               // first by item and then by URI. Example: a service index of -1 while its current
               // item sits at index 5 of the new playlist gives 5.
               if (currentIndex == -1
                  || !AudioItem.areSame(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                  AudioItem currentItem = audioService.getCurrentItem();

                  if (currentItem != null) {
                     currentIndex = newPlaylist.indexOfItem(currentItem);

                     if (currentIndex == -1) {
                        // Fall back to looking the item up by its URL.
                        currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                     }
                  }
                  else {
                     currentIndex = -1;
                  }
               }

               // Set the playlist currentIndex, if the found index is valid.
               if (newPlaylist.isValidIndex(currentIndex)) {
                  newPlaylist.setCurrentIndex(currentIndex);
               }
            }

            // The new playlist takes the service's playback state, so both report the same state.
            newPlaylist.setPlaybackState(audioService.getState());
         }

         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }

   private void showToast(String msg) {
      // One Toast is created lazily and reused for each message, instead of making a new toast
      // each time.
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

   private String typeName(int type) {
      String name;

      // Only the three RingtoneManager sound types have names; any other value throws
      // IllegalArgumentException. setAsSound, the only caller, passes one of the three.
      switch ( type ) {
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

   private void setTotalTime(String timeText) {
      // Looked up on first use and cached.
      if (timeTotalView == null) {
         timeTotalView = (TextView) findViewById(R.id.time_total);
      }

      if (timeTotalView != null) {
         timeTotalView.setText(timeText);
      }
   }

   /**
    * Sets the text of the current time indicator to timeText.
    * 
    * @param timeText Some text a-la "3:23" or something.
    */
   final void setCurrentTime(String timeText) {
      // Same lazy lookup as the total time; refreshPlayerState, resetProgress and the receivers
      // write through here.
      if (timeCurrentView == null) {
         timeCurrentView = (TextView) findViewById(R.id.time_current);
      }

      if (timeCurrentView != null) {
         timeCurrentView.setText(timeText);
      }
   }

   final void expandPlaylist() {
      // Expansion is a handoff. A playlist shell with this id, the saved modes and the owner, but
      // no track resources, is published through setLoadedPlaylist. The manager service is then
      // started with the resource array ids to fill it and save it. The refresh spinner shows
      // until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
      Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146414.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio146414_PlaylistManager.class);

      PlaylistBuilder builder = new PlaylistBuilder(this);

      Playlist expanded = builder.setId("Audio146414/playlist_610270_499528_146414").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(playlistMode())
            .setRepeatMode(repeatMode()).setOwner(getClass().getName()).build();

      // If the builder returns null, a toast reports that expansion failed and the current list is
      // redrawn.
      if (expanded != null) {
         Audio146414_PlaylistManager.setLoadedPlaylist(expanded);

         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146414_track_files);
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146414_track_titles);
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Audio146414_track_descriptions);
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Audio146414_track_types);
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146414_playlist.json");
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

         startService(intent);
         showProgress();
      }
      else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         refreshList(getListView());
      }
   }

   final void setTrackTitle(String title) {
      // statusText is set before the view check, so it is recorded even when the layout has no
      // title view.
      statusText = title;

      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }

      if (trackTitleView != null) {
         trackTitleView.setText(title);
      }
   }

   final RepeatMode repeatMode() {
      // The stored enum name wins, with OFF as the default when unset; for example, a stored
      // "ONE_TRACK" gives ONE_TRACK. valueOf throws IllegalArgumentException for an unknown name.
      // The playlist, service and OFF fallbacks are used only when the preferences object is null.
      RepeatMode mode = null;

      SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);

      if (prefs != null) {
         String state = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
         mode = RepeatMode.valueOf(state);
      }

      if (mode == null) {
         if (playlist != null) {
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

   final PlayOrder playlistMode() {
      // Mirrors repeatMode, with SEQUENTIAL as the default and PLAYLIST_MODE as the key written by
      // setPlaylistMode.
      PlayOrder mode = null;

      SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);

      if (prefs != null) {
         String state = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
         mode = PlayOrder.valueOf(state);
      }

      if (mode == null) {
         if (playlist != null) {
            mode = playlist.getPlayOrder();
         }
         else if (audioService != null) {
            mode = audioService.getPlayOrder();
         }
         else {
            mode = PlayOrder.SEQUENTIAL;
         }
      }

      return mode;
   }

   private void saveListPosition() {
      // Saves the first visible row and the pixel offset of its top edge, which refreshList feeds
      // back to setSelectionFromTop. An empty list has no child view, so top is 0.
      int index = getListView().getFirstVisiblePosition();

      View view = getListView().getChildAt(0);
      int top = view == null ? 0 : view.getTop();

      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor edit = prefs.edit();
         if (edit != null) {
            edit.putInt("listIndex", index);
            edit.putInt("listTop", top);

            // The playback state name and the current index are stored alongside, when a playlist
            // exists.
            if (playlist != null) {
               edit.putString("playerState", playlist.getPlaybackState().name());
               edit.putInt("currentTrack", playlist.getCurrentIndex());
            }

            edit.commit();
         }
      }
   }

   final boolean isPlayingThisPlaylist() {
      // Uses matches() rather than identity, so a separate Playlist object can still count as the
      // one being played.
      return audioService != null
         && playlist != null
         && playlist.matches(audioService.getPlaylist());
   }

   private void stopProgressController() {
      // Needs the current-time view to have been looked up already; the view is then set visible.
      if (progressController != null && timeCurrentView != null) {
         progressController.stop();
         timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   private boolean hasTelephony() {
      // Only PHONE_TYPE_NONE counts as no telephony; a null manager is treated as having a phone.
      TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
      return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   private Intent createShareIntent() {
      // The text is chosen in order: the service's now-playing text, unless it is empty or equals
      // no_track, plus the URI when shouldShareUri is set; then the activity playlist's current
      // item through describeItem; then the app name.
      String trackTitle = "";

      if (audioService != null && audioService.hasTrack()) {
         String serviceTitle = audioService.getNowPlayingText();

         if (serviceTitle != null
            && serviceTitle.length() > 0
            && !serviceTitle.equals(getString(R.string.no_track))) {
            // Good to go - got a track title from audioService
            trackTitle = getString(R.string.listening_to, serviceTitle);
         }

         AudioItem item = audioService.getCurrentItem();

         // The URI is still added when the now-playing text was unusable, giving the URI alone.
         if (item != null) {
            if (item.shouldShareUri()) {
               if (trackTitle.length() > 0) {
                  trackTitle = trackTitle + " ";
               }

               trackTitle = trackTitle + item.getUri();
            }
         }
      }
      else if (playlist != null && playlist.getCurrentIndex() != -1) {
         trackTitle = describeItem(playlist.getCurrentItem());
      }

      // Also covers a playing track with unusable text and no shareable URI.
      if (trackTitle.length() == 0) {
         // Fall back to the app name.
         trackTitle = getString(R.string.listening_to, ActivityUtils.getAppName(this, theme));
      }

      Intent intent = new Intent(android.content.Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);

      return intent;
   }

   private void showProgress() {
      // The spinner replaces the refresh item's action view. Before onCreateOptionsMenu has run
      // there is no item, so the request is kept in refreshPending and replayed when the menu is
      // built.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshPending = false;
      }
      else {
         refreshPending = true;
      }
   }

   private void resetProgress() {
      // Returns the seek bar to 0 and shows 0:00, without touching the total time.
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }

      if (seekBar != null) {
         seekBar.setProgress(0);
      }

      setCurrentTime("0:00");
   }

   final void hideProgress() {
      // Clears the pending flag even when there is no menu item, so a later menu build does not
      // show a stale spinner.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }

      refreshPending = false;
   }

   final void refreshPlayerState() {
      // The seek bar is looked up fresh on each call. It is enabled only while the service plays a
      // playlist matching this one; otherwise it is disabled and nothing else changes.
      seekBar = (SeekBar) findViewById(R.id.seekbar);

      if (seekBar != null) {
         if (audioService != null && isPlayingThisPlaylist()) {
            seekBar.setEnabled(true);

            if (audioService.hasTrack()) {
               seekBar.setMax(audioService.getDuration());

               // The title is copied only when the cached view was dropped, by playItem or onStop,
               // so a title already set by a broadcast is not overwritten.
               if (trackTitleView == null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }

               int seekPosition = audioService.getPosition();
               // A value of -1 from getPosition or getDuration means unknown and shows 0:00; a
               // known value goes through TimeFormatter.format for the text.
               if (seekPosition != -1) {
                  seekBar.setProgress(seekPosition);

                  String timeText = TimeFormatter.format(seekPosition);
                  setCurrentTime(timeText);
               }
               else {
                  seekBar.setProgress(0);

                  String timeText = "0:00";
                  setCurrentTime(timeText);
               }

               int duration = audioService.getDuration();

               if (duration != -1) {
                  String timeText = TimeFormatter.format(duration);
                  setTotalTime(timeText);
               }
               else {
                  String timeText = "0:00";
                  setTotalTime(timeText);
               }

               // The progress runnable is scheduled one second out, and only while playing.
               if (audioService.isPlaying()) {
                  seekBar.postDelayed(progressRunnable, 1000);
               }
            }
            else {
               seekBar.setProgress(0);
            }

            // A new seek listener is installed on each refresh, replacing the previous one.
            seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
            updatePlayPause(audioService.isPlaying());
         }
         else {
            seekBar.setEnabled(false);
         }
      }
   }

   final void savePlaylistToDisk() {
      // Publishes the current playlist through the static setLoadedPlaylist slot before starting
      // the SAVE action, since the intent carries only the file name.
      Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146414.PlaylistManager.action.SAVE", null, this,
            Audio146414_PlaylistManager.class);
      intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146414_playlist.json");

      Audio146414_PlaylistManager.setLoadedPlaylist(playlist);
      startService(intent);
   }

   void startProgressController() {
      if (progressController != null) {
         progressController.start();
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
      super.onActivityResult(requestCode, responseCode, intent);
   }

   @Override
   public void onBackPressed() {
      AdManager.onActivityBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(View v) {
      if (v != null) {
         int id = v.getId();

         if (id == R.id.play) {
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.refresh();

               Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               // Sends the current playlist index, or 0 when there is no playlist, with
               // PLAYER_TYPE 0.
               intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex()
                  : 0);
               intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
               startService(intent);
            }
         }
         else if (id == R.id.pause) {
            if (audioService != null) {
               Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
               startService(intent);
            }
         }
         else if (id == R.id.stop) {
            if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }
         }
         else if (id == R.id.prev) {
            // When the service plays this playlist, the step is delegated to it. Otherwise only
            // the activity playlist's cursor moves and the list is redrawn; nothing is played.
            if (isPlayingThisPlaylist()) {
               Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
               startService(intent);
            }
            else if (playlist != null) {
               playlist.previous();

               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }

            }
            else {
               String message = getString(R.string.error_no_playlist);
               Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
               Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
               startService(intent);
            }
            else if (playlist != null) {
               playlist.advance(AdvanceMode.MANUAL);

               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
            else {
               String message = getString(R.string.error_no_playlist);
               Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.indicator_shuffle_box) {
            PlayOrder playlistMode = playlistMode();

            // Toggles between the two orders and toasts the new state.
            if (playlistMode == PlayOrder.SEQUENTIAL) {
               setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
               setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if (id == R.id.indicator_repeat_box) {
            RepeatMode repeatMode = repeatMode();

            // Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
            switch ( repeatMode ) {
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
      // An item id of -1 is passed straight to the superclass. The id is the list row set in
      // onCreateContextMenu, so adding listOffset gives the playlist index.
      int itemId = item.getItemId();
      boolean bRet;

      if (itemId != -1) {
         int position = listOffset + itemId;

         // Every handled group returns true, even when its flag is off or nothing was found; only
         // unknown groups fall through to the superclass.
         switch ( item.getGroupId() ) {
            case RINGTONE_CONTEXT_MENU_GROUP:
               if (ringtoneEnabled) {
                  setAsSound(position, RingtoneManager.TYPE_RINGTONE);
               }
               break;

            case NOTIFICATION_SOUND_CONTEXT_MENU_GROUP:
               if (notificationEnabled) {
                  setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;

            case ALARM_SOUND_CONTEXT_MENU_GROUP:
               if (alarmEnabled) {
                  setAsSound(position, RingtoneManager.TYPE_ALARM);
               }
               break;

            case SHARE_CONTEXT_MENU_GROUP:
               if (shareEnabled) {
                  Intent intent = null;

                  if (playlist != null) {
                     AudioItem audioItem = playlist.getItem(position);
                     if (audioItem != null) {
                        // The share text comes from describeItem for the pressed row, not from
                        // what is playing.
                        String msg = describeItem(audioItem);

                        // If msg is blank, fall back to the app name.
                        if (msg.length() == 0) {
                           msg = getString(R.string.listening_to, ActivityUtils.getAppName(this, theme));
                        }

                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                     }
                     else {
                        String message = getString(R.string.error_could_not_get_selected_item);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                     }
                  }
                  else {
                     String message = getString(R.string.error_no_playlist);
                     Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                  }

                  // If intent is null, an appropriate error message is already shown,
                  // there is nothing more to do.
                  if (intent != null) {
                     startActivity(intent);
                  }
               }
               break;

            case TRACK_INFO_CONTEXT_MENU_GROUP:
               // Only records which item the fetch is for and shows the progress dialog;
               // onPrepareDialog starts the actual fetch for pendingItem.
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(position);

                  if (audioItem != null) {
                     audioItem.getTrackType().isLiveStream();

                     pendingItem = audioItem; // metadata is for this item
                     showDialog(GET_TRACK_INFO_DIALOG);
                  }
               }
               break;

            case PLAY_CONTEXT_MENU_GROUP:
               playItem(position);
               break;

            case PLAY_ONE_CONTEXT_MENU_GROUP:
               playItem(position);
               break;

            case PAUSE_CONTEXT_MENU_GROUP:
               // Pause and stop act only when the row is the current item of a playlist the
               // service is playing; other rows are ignored.
               if (audioService != null && playlist != null) {
                  boolean isPlaying = playlist.matches(audioService.getPlaylist())
                     && playlist.isCurrentIndex(position);

                  if (isPlaying) {
                     audioService.refresh();
                     audioService.setAutoPlay(false);

                     Intent intent = new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());
                     startService(intent);
                  }
               }

               break;

            case STOP_CONTEXT_MENU_GROUP:
               if (audioService != null && playlist != null) {
                  boolean isPlaying = playlist.matches(audioService.getPlaylist())
                     && playlist.isCurrentIndex(position);

                  if (isPlaying) {
                     audioService.refresh();
                     audioService.setAutoPlay(false);

                     Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                     startService(intent);
                  }
               }

               break;

            case RESET_CONTEXT_MENU_GROUP:
               if (audioService != null && playlist != null) {
                  // The current row is rewound to 0 and its cached progress cleared. Any other row
                  // only has its cached progress cleared, which needs the bound cache service. The
                  // list is redrawn when anything changed.
                  boolean needUpdate = false;
                  boolean isPlaying = playlist.matches(audioService.getPlaylist())
                     && playlist.isCurrentIndex(position);

                  if (isPlaying) {
                     audioService.refresh();
                     audioService.setAutoPlay(false);
                     audioService.seekTo(0);

                     if (audioCacheService != null) {
                        String trackUrl = playlist.getUri(position);
                        audioCacheService.setProgress(trackUrl, 0);
                     }

                     needUpdate = true;
                  }
                  else {
                     if (audioCacheService != null) {
                        String trackUrl = playlist.getUri(position);
                        audioCacheService.setProgress(trackUrl, 0);

                        needUpdate = true;
                     }
                  }

                  if (needUpdate) {
                     BaseAdapter adapter = (BaseAdapter) getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }

               break;

            case DELETE_FROM_CACHE_CONTEXT_MENU_GROUP:
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(position);

                  if (audioItem != null) {
                     // A bound cache service is called directly; otherwise AudioCacheService is
                     // started with a DELETE action that carries the URI.
                     if (audioCacheService != null) {
                        audioCacheService.deleteFile(audioItem.getUri());
                     }
                     else {
                        Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE", null,
                           getApplicationContext(), AudioCacheService.class);

                        intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());

                        startService(intent);
                     }
                  }
               }
               break;

            case CACHE_CONTEXT_MENU_GROUP:
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(position);

                  // Only downloadable items that are not live streams are handled. Caching passes
                  // true where streaming passes false, both as the third download argument and as
                  // the AUTOPLAY extra.
                  if (audioItem != null && audioItem.isDownloadable()) {
                     if (!audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                           audioCacheService.download(audioItem.getUri(), false, true);
                        }
                        else {
                           Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null,
                              getApplicationContext(), AudioCacheService.class);

                           intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
                           intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);

                           startService(intent);
                        }
                     }
                  }
               }
               break;

            case STREAM_CONTEXT_MENU_GROUP:
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(position);

                  if (audioItem != null && audioItem.isDownloadable()) {
                     if (!audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                           audioCacheService.download(audioItem.getUri(), false, false);
                        }
                        else {
                           Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null,
                              getApplicationContext(), AudioCacheService.class);

                           intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
                           intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);

                           startService(intent);
                        }
                     }
                  }
               }
               break;

            case CANCEL_DOWNLOADS_CONTEXT_MENU_GROUP:
               // Cancelling needs the bound cache service; this group has no intent fallback.
               if (playlist != null && audioCacheService != null) {
                  AudioItem audioItem = playlist.getItem(position);

                  if (audioItem != null) {
                     audioCacheService.cancelDownload(audioItem.getUri());
                  }
               }
               break;

            default:
               // Unknown context menu
               return super.onContextItemSelected(item);
         }

         bRet = true;
      }
      else {
         bRet = super.onContextItemSelected(item);
      }

      return bRet;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Order matters: the content view and the controls stub must exist before the buttons are
      // looked up and wired, and playlist loading needs the flags restored from the bundle.
      super.onCreate(savedInstanceState);

      setContentView(R.layout.audio_list);

      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         // -1 is View.NO_ID, so the inflated controls keep the ids from their own layout.
         stub.setInflatedId(-1);

         View controls = stub.inflate();

         if (controls == null) {
            stub.setVisibility(View.GONE);
         }
         else {
            TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);

            if (trackTitle != null) {
               // A bad color string is ignored and the default text color stays.
               try {
                  trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
               }
               catch (IllegalArgumentException e) {
                  // Ignore...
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

      if (theme == -1) {
         theme = ActivityUtils.getThemeId(this);
      }

      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         boolean hasTabs = false;

         ActivityUtils.setupActionBar(actionBar, hasTabs, themeHelper.shouldUseHomeAsUp(this, "list"));
         ActivityUtils.applyTheme(this, actionBar, theme);
      }

      ListView listView = getListView();
      // Long-pressing a row opens the menu built in onCreateContextMenu.
      registerForContextMenu(listView);

      // Start background image load task
      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146414_background_image);
      }

      boolean gotMetadataFromBundle = false;

      if (savedInstanceState != null) {
         // Restores the fields that onSaveInstanceState wrote; a restored pending item marks a
         // track info fetch as interrupted.
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

         lastBadHtml = savedInstanceState.getString("LastBad7Html");
         String popupText = "got mLastBad7Html: " + lastBadHtml;

         pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
         if (pendingItem != null) {
            gotMetadataFromBundle = true;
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

         refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      // Only a fresh create may auto-start the first track in refreshList.
      initialLoad = savedInstanceState == null;

      // A load already running in the manager is not started again.
      if (!Audio146414_PlaylistManager.isLoading(this)) {
         playlistExpandable = Playlist.isExpandable(this,
            R.array.Audio146414_track_types,
            R.array.Audio146414_track_files);

         if (playlistExpandable) {
            // Re-use the cache file if it is less than 1 day old
            long maxAgeMillis = 24 * 60 * 60 * 1000L;

            // Reload at once when track info was being shown or fetched
            if (showingTrackInfo || gotMetadataFromBundle) {
               maxAgeMillis = 0;
            }

            // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. needRefreshAction is set so the
            // options menu keeps the refresh item for expandable lists.
            needRefreshAction = true;
            loadPlaylist(maxAgeMillis);
         }
         else {
            // A non-expandable list is built straight from the four resource arrays with the saved
            // modes, then shown at once.
            PlaylistBuilder builder = new PlaylistBuilder(this);

            playlist = builder.setId("Audio146414/playlist_610270_499528_146414")
                  .setTrackResources(
                        this,
                        R.array.Audio146414_track_files,
                        R.array.Audio146414_track_titles,
                        R.array.Audio146414_track_descriptions,
                        R.array.Audio146414_track_types)
                  .setSource(PlaylistSource.AUTOMATIC)
                  .setPlayOrder(playlistMode())
                  .setRepeatMode(repeatMode())
                  .setOwner(getClass().getName())
                  .build();

            refreshList(listView);
         }
      }
      else {
         // While loading, the expandable flag is recomputed only on a fresh create; otherwise the
         // restored value stands. The spinner is shown if the manager is expanding.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this,
               R.array.Audio146414_track_types,
               R.array.Audio146414_track_files);

            needRefreshAction = playlistExpandable;
         }

         if (Audio146414_PlaylistManager.isExpanding(this)) {
            showProgress();
         }
      }

      // Volume control
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
      AdManager.showBanner(this, contentLayout);

      AdManager.onActivityCreated(this);

      WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      if (display != null) {
         rotation = display.getRotation();
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);

      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      // info.position is the row; listOffset turns it into a playlist index for lookups, while the
      // menu item ids keep the raw row.
      int position = info.position + listOffset;

      // Nothing is added when there is no playlist or the index is invalid.
      if (playlist != null && playlist.isValidIndex(position)) {
         AudioItem item = playlist.getItem(position);

         if (item != null) {
            menu.setHeaderTitle(item.getTitle());

            menu.add(TRACK_INFO_CONTEXT_MENU_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         // The ringtone entry is hidden on devices without telephony, matching the check in
         // setAsSound.
         if (ringtoneEnabled && hasTelephony()) {
            menu.add(RINGTONE_CONTEXT_MENU_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
         }

         if (notificationEnabled) {
            menu.add(NOTIFICATION_SOUND_CONTEXT_MENU_GROUP, info.position, 0,
               R.string.audio_context_menu_notification_sound);
         }

         if (alarmEnabled) {
            menu.add(ALARM_SOUND_CONTEXT_MENU_GROUP, info.position, 0,
               R.string.audio_context_menu_alarm_sound);
         }

         if (shareEnabled) {
            menu.add(SHARE_CONTEXT_MENU_GROUP, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;

      switch ( id ) {
         case ABOUT_DIALOG:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;

         case TRACK_INFO_DIALOG:
            LayoutInflater inflater = LayoutInflater.from(this);
            // The inflated view is kept so onPrepareDialog can fill it each time the dialog shows.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            // Both the OK button and cancelling go through listeners that are given this activity.
            dialog = new AlertDialog.Builder(this)
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok,
                     new ClearBusyOnClickListener2(this))
                  .setOnCancelListener(
                     new ClearBusyOnCancelListener2(this))
                  .create();

            break;

         case GET_TRACK_INFO_DIALOG:
            // Indeterminate progress shown while the fetch started in onPrepareDialog runs;
            // cancelling goes to CancelLoadOnCancelListener2 with this activity.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;

            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);

            progressDialog.setOnCancelListener(new CancelLoadOnCancelListener2(this));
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

      // The share item is kept only when showShareAction is set; createShareIntent runs once here,
      // when the menu is built.
      if (showShareAction) {
         MenuItem shareItem = menu.findItem(R.id.share);

         if (shareItem != null) {
            ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();

            if (shareProvider != null) {
               shareProvider.a("share_history.xml");
               shareProvider.a(createShareIntent());
            }
         }
      }
      else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);

      // The refresh item is kept only when needRefreshAction is set; a spinner requested earlier
      // is shown now that the item exists.
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);

         if (refreshPending) {
            showProgress();
         }
      }
      else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      // Any running fetch is cancelled and the pending item and service reference are dropped; the
      // background image drawables are released.
      AdManager.onActivityDestroyed(this);
      super.onDestroy();

      AudioService theService = audioService;

      if (metadataTask != null) {
         metadataTask.cancel(true);
         metadataTask = null;
      }

      pendingItem = null;
      audioService = null;

      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick(ListView listView, final View view, final int position, long id) {
      // Row positions are shifted by listOffset, and negative results are ignored.
      int posn = listOffset + position;

      if (posn >= 0) {
         playItem(posn);
      }

      super.onListItemClick(listView, view, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;

      // Shuffle items leave handled false, so they also pass to ActivityUtils.handleOptionsItem
      // and the superclass; repeat items count as handled only when there is a playlist.
      switch ( item.getItemId() ) {
         case R.id.stop: {
            if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }

            handled = true;
            break;
         }

         case R.id.refresh: {
            // The list position is saved before expansion, so refreshList can restore it when the
            // expanded list arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;

            break;
         }

         case R.id.share: {
            Intent intent = createShareIntent();
            startActivity(intent);
            handled = true;

            break;
         }

         case R.id.shuffle_mode_on: {
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
         }

         case R.id.shuffle_mode_off: {
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
         }

         case R.id.repeat_mode_off: {
            if (playlist != null) {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
            }

            break;
         }

         case R.id.repeat_mode_single: {
            if (playlist != null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
            }

            break;
         }

         case R.id.repeat_mode_all: {
            if (playlist != null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
            }

            break;
         }

         case R.id.goto_current_track: {
            if (playlist != null) {
               AudioService theService = audioService;
            }

            // This item always answers with the no-current-track toast.
            String message = getString(R.string.no_current_track);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            handled = true;

            break;
         }
      }

      // Short-circuits: later handlers run only if the earlier ones declined.
      handled = handled || ActivityUtils.handleOptionsItem(this, item);
      handled = handled || super.onOptionsItemSelected(item);

      return handled;
   }

   @Override
   protected void onPause() {
      AdManager.onActivityPaused(this);
      super.onPause();

      // Saves the list position and play state each time the activity leaves the foreground.
      saveListPosition();

      retainingConfig = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);

      // Fills the five sections only when showingTrackInfo is set and the view was inflated. Each
      // section's heading, divider line and text show together when its string is non-empty and
      // hide together otherwise; the title falls back to track_has_no_title.
      if (id == TRACK_INFO_DIALOG) {
         if (showingTrackInfo && trackInfoView != null) {
            TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

            if (titleText != null) {
               if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                  titleText.setText(trackInfoTitle);
               }
               else {
                  titleText.setText(getString(R.string.track_has_no_title));
               }
            }

            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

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
            }
            else {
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
            TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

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
            }
            else {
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
            TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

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
            }
            else {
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
            TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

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
            }
            else {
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

                  // Posted so that it runs after the new text is laid out.
                  ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                  if (scrollView != null) {
                     scrollView.post(new ScrollToBottomRunnable22(this, scrollView));
                  }
               }
            }
            else {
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
      else if (id == GET_TRACK_INFO_DIALOG) {
         // The item to fetch for comes from pendingItem, which is set by the track info menu
         // action or restored from saved state; with none, an error toast runnable is posted.
         AudioItem audioItem = pendingItem;

         if (audioItem != null) {
            if (audioItem.getTrackType().isLiveStream()) {
               // A live stream is fetched only if its URI differs from lastBadHtml; a repeated URI
               // goes straight to empty metadata, which setTrackInfo shows as the title alone.
               if (isNewBadHtml(audioItem.getUri())) {
                  pendingItem = audioItem;

                  PlaybackListener playbackListener = new PlaybackListener(this, audioItem);
                  MetadataFetchTask downloadTask = new MetadataFetchTask(playbackListener);
                  metadataTask = downloadTask;
                  downloadTask.execute(audioItem.getUri());
               }
               else {
                  applyTrackInfo(audioItem, ShoutcastMetadata.empty());
               }
            }
            else {
               pendingItem = audioItem;

               TrackInfoCallback7 taskCallback = new TrackInfoCallback7(this, audioItem);

               // Assets are opened under the playlist folder; for example, folder "music" and URI
               // "a.mp3" open "music/a.mp3". Other items are fetched by URI with HtmlTask.
               if (audioItem.isAsset()) {
                  // Read the info straight from the asset.
                  AssetFetchTask assetInfoLoader = new AssetFetchTask(taskCallback);
                  metadataTask = assetInfoLoader;

                  try {
                     String url = audioItem.getUri();
                     String path = playlist != null ? playlist.getFolder() : null;

                     if (path != null && !"".equals(path)) {
                        url = path + '/' + url;
                     }

                     AssetFileDescriptor assetFileDescriptor = getAssets().openFd(url);
                     assetInfoLoader.execute(assetFileDescriptor);
                  }
                  catch (IOException e) {
                     // If the asset cannot be opened, the task and pending item are cleared and
                     // PlayTrackInfoRunnable is posted for the item.
                     e.printStackTrace();

                     metadataTask = null;
                     pendingItem = null;

                     if (handler != null) {
                        handler.post(new PlayTrackInfoRunnable(this, audioItem));
                     }
                  }
               }
               else {
                  HtmlTask audioLoadTask = new HtmlTask(taskCallback);
                  metadataTask = audioLoadTask;
                  audioLoadTask.execute(audioItem.getUri());
               }
            }
         }
         else {
            if (handler != null) {
               handler.post(new TrackErrorToastRunnable2(this));
            }
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Checks the shuffle and repeat submenu entries that match the stored modes each time the
      // menu opens.
      MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);

      if (shuffleMenu != null) {
         SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();

         if (shuffleSubMenu != null) {
            PlayOrder mode = playlistMode();
            int modeId = mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
               : R.id.shuffle_mode_on;

            MenuItem selectedShuffleModeItem = shuffleSubMenu.findItem(modeId);

            if (selectedShuffleModeItem != null) {
               selectedShuffleModeItem.setChecked(true);
            }
         }
      }

      MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);

      if (repeatMenu != null) {
         SubMenu repeatSubMenu = repeatMenu.getSubMenu();

         if (repeatSubMenu != null) {
            RepeatMode repeatMode = repeatMode();
            int repeatItemId;

            // default shares OFF, so any unexpected value checks the off entry.
            switch ( repeatMode ) {
               default:
               case OFF:
                  repeatItemId = R.id.repeat_mode_off;
                  break;

               case ONE_TRACK:
                  repeatItemId = R.id.repeat_mode_single;
                  break;

               case ALL_TRACKS:
                  repeatItemId = R.id.repeat_mode_all;
                  break;
            }

            MenuItem selectedRepeatModeItem = repeatSubMenu.findItem(repeatItemId);

            if (selectedRepeatModeItem != null) {
               selectedRepeatModeItem.setChecked(true);
            }
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart() {
      super.onRestart();

      // On return from the background, an expandable list is brought up to date from the manager's
      // stored status. EXPANDED means expand again, SAVED means reload if under a day old, and any
      // other status does nothing.
      if (playlistExpandable) {
         AdManager.isAdsEnabled();

         PlaylistStatus status = Audio146414_PlaylistManager.readStatus(this);

         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(24 * 60 * 60 * 1000L);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);

      // Applied and cleared in onResume.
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
      // Marks that the instance is being retained; onPause clears the flag.
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      // The keys written here must match those read in onCreate and onRestoreInstanceState,
      // including "LastBad7Html" and "GettingTrackInfo".
      super.onSaveInstanceState(outState);

      listState = getListView().onSaveInstanceState();

      outState.putParcelable("listState", listState);

      // A pending item is stored only while a fetch is outstanding; its presence on restore makes
      // onCreate reload the playlist with age 0.
      if (pendingItem != null) {
         outState.putParcelable("GettingTrackInfo", pendingItem);
      }

      outState.putString("LastBad7Html", lastBadHtml);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

      // The dialog's scroll offset is saved only while track info is showing.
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

      outState.putBoolean("StartProgressWhenActionReady", refreshPending);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   @Override
   protected void onStart() {
      // Binds to AudioService once, registers the three receivers, then refreshes the player
      // views; onStop undoes each step.
      super.onStart();

      AdManager.onActivityStarted(this);

      ActivityUtils.applyActionBarTheme(getSupportActionBar(), theme);

      playerType = PodcastPreferences.getPlayerType(this);

      if (!serviceConnected && !bindRequested) {
         bindRequested = true;

         // The START intent binds with BIND_AUTO_CREATE, so the service is created if it is not
         // running.
         Intent intent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this,
            AudioService.class);

         intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);

         bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }

      if (audioReceiver == null) {
         // Playback state, now-playing text, position, track change and error broadcasts from the
         // audio service.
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
         // Success and error broadcasts from SetRingtoneService.
         IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         ringtoneReceiver = new SetRingtoneReceiver(this);
         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
         }
      }

      if (playlistReceiver == null) {
         // Loaded, not loaded, saved, expanded and error broadcasts from the playlist manager.
         IntentFilter filter = new IntentFilter(
            "com.CyleRia.SaberRubai.Audio146414.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.CyleRia.SaberRubai.Audio146414.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.CyleRia.SaberRubai.Audio146414.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.CyleRia.SaberRubai.Audio146414.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.CyleRia.SaberRubai.Audio146414.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         playlistReceiver = new PlaylistManagerReceiver(this);
         if (playlistReceiver != null) {
            registerReceiver(playlistReceiver, filter);
         }
      }

      // Runs even before the service is bound; in that case the seek bar is just disabled.
      refreshPlayerState();
   }

   @Override
   protected void onStop() {
      super.onStop();

      // An expandable playlist is saved unless a save is already running; then the task, the
      // binding and the receivers are released.
      if (playlistExpandable) {
         boolean isSaving = Audio146414_PlaylistManager.isSaving(this);

         if (!isSaving) {
            savePlaylistToDisk();
         }
      }

      if (syncTask != null) {
         syncTask.cancel(true);
         syncTask = null;
      }

      if (serviceConnected) {
         unbindService(audioConnection);
         serviceConnected = false;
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

      // Dropped so the next refresh looks up fresh views.
      trackTitleView = null;
      seekBar = null;

      // Also clears any pending spinner request.
      hideProgress();

      AdManager.onActivityStopped(this);
   }

   @Override
   protected void onUserLeaveHint() {
      AudioService theService = audioService;
   }

   public static class AudioCacheServiceReceiver extends BroadcastReceiver {

      Audio146414 activity;

      @Override
      public void onReceive(Context context, Intent intent) {
         // Cache service broadcasts are not acted upon.
      }
   }

   /**
    * Forwards audio service broadcasts to the activity's views; every broadcast is ignored unless
    * the service is playing a playlist that matches the activity's.
    */
   public static class AudioServiceReceiver extends BroadcastReceiver {

      final Audio146414 activity;

      public AudioServiceReceiver(Audio146414 activity) {
         super();

         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

         if (activity.isPlayingThisPlaylist()) {
            if ("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED".equals(action)) {
               String stateName = intent.getStringExtra("com.CyleRia.SaberRubai.extra.STATE");
               intent.getIntExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);

               // valueOf needs the exact enum name, so a missing or unknown state name throws.
               PlaybackState state = PlaybackState.valueOf(stateName);

               switch ( state ) {
               // Preparing shows the new title and the pause button and resets progress to 0:00.
               // Stopped resets progress and clears the title unless it already reads no_track.
               // Playing refreshes all player views. Paused starts the progress controller.
               case Preparing:
                  if (activity.audioService != null) {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }

                  activity.updatePlayPause(true);
                  activity.stopProgressController();

                  if (activity.seekBar != null) {
                     activity.seekBar.setProgress(0);
                  }

                  activity.setCurrentTime("0:00");
                  break;

               case Stopped:
                  activity.resetProgress();
                  activity.updatePlayPause(false);
                  activity.stopProgressController();

                  if (activity.statusText != null
                     && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                     activity.setTrackTitle("");
                  }
                  break;

               case Playing:
                  activity.refreshPlayerState();
                  activity.updatePlayPause(true);
                  activity.stopProgressController();
                  break;

               case Paused:
                  activity.updatePlayPause(false);
                  activity.startProgressController();
                  break;

               default:
                  break;
               }

               // After any state broadcast the list is redrawn, so the rows follow playback.
               BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }
            else if ("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED".equals(action)) {
               if (activity.seekBar != null) {
                  // The broadcast position is used unchanged as the bar progress and passed to
                  // TimeFormatter.format for the time text.
                  int seekPosition = intent.getIntExtra("com.CyleRia.SaberRubai.extra.SEEK_POSITION", 0);

                  activity.seekBar.setProgress(seekPosition);

                  String timeText = TimeFormatter.format(seekPosition);
                  activity.setCurrentTime(timeText);
               }
            }
            else if ("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
               String s = intent.getStringExtra("com.CyleRia.SaberRubai.extra.NOW_PLAYING_TEXT");

               // Empty text becomes no_track. While stopped, a title other than no_track is
               // blanked instead of replaced; for example, statusText "Song" with new text "Song"
               // gives "".
               if (s == null || s.length() == 0) {
                  s = activity.getString(R.string.no_track);
               }
               else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                  // Keep the title cleared while playback is stopped
                  if (activity.statusText != null
                     && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                     s = "";
                  }
               }

               activity.setTrackTitle(s);
            }
            else if ("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED".equals(action)) {
               // Nothing to do on a track change.
            }
            else if ("com.CyleRia.SaberRubai.broadcast.ERROR".equals(action)) {
               String errorMessage = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE");

               if (errorMessage != null) {
                  activity.setTrackTitle(errorMessage);
               }
            }
         }
      }
   }

   /**
    * Reacts to the playlist manager; loaded and expanded results are taken from the static
    * getLoadedPlaylist slot rather than from the intent.
    */
   public static class PlaylistManagerReceiver extends BroadcastReceiver {

      final Audio146414 activity;

      public PlaylistManagerReceiver(Audio146414 activity) {
         super();

         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

         if ("com.CyleRia.SaberRubai.Audio146414.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Measured before the swap, against the old activity playlist; a service with no
            // playlist counts as playing this one.
            boolean isPlayingThisPlaylist = activity.audioService != null
               && (activity.audioService.getPlaylist() == null
                  || activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode repeatMode = activity.repeatMode();
            PlayOrder playlistMode = activity.playlistMode();

            final Playlist nextPlaylist = Audio146414_PlaylistManager.getLoadedPlaylist();

            if (nextPlaylist != null) {
               // The loaded list takes the persisted modes, is reconciled with the service, is
               // shown, and is written back to disk.
               activity.playlist = nextPlaylist;
               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlayOrder(playlistMode);

               activity.syncServicePlaylist(activity.playlist);

               activity.refreshList(activity.getListView());
               activity.updateShuffleIndicator(activity.playlistMode());
               activity.updateRepeatIndicator(activity.repeatMode());
               activity.savePlaylistToDisk();

               // If the service was on the old list, it is moved onto the new one.
               if (isPlayingThisPlaylist) {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.refresh();
               }

               activity.refreshPlayerState();

               // Now update from the audio service state.
               if (activity.audioService != null && activity.isPlayingThisPlaylist()
                  && activity.audioService.getState() == PlaybackState.Paused) {
                  activity.startProgressController();
               }
            }
         }
         else if ("com.CyleRia.SaberRubai.Audio146414.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Cached or saved playlist either failed to load or doesn't exist - expand the playlist.
            activity.expandPlaylist();
         }
         else if ("com.CyleRia.SaberRubai.Audio146414.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The same steps as for a loaded list, but without saving here, since the expand
            // request asked the manager to save. The spinner is hidden even when no playlist came
            // back.
            boolean isPlayingThisPlaylist = activity.audioService != null
               && (activity.audioService.getPlaylist() == null
                  || activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode repeatMode = activity.repeatMode();
            PlayOrder playlistMode = activity.playlistMode();

            final Playlist nextPlaylist = Audio146414_PlaylistManager.getLoadedPlaylist();

            if (nextPlaylist != null) {
               activity.playlist = nextPlaylist;
               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlayOrder(playlistMode);

               activity.syncServicePlaylist(activity.playlist);

               activity.refreshList(activity.getListView());
               activity.updateShuffleIndicator(activity.playlistMode());
               activity.updateRepeatIndicator(activity.repeatMode());

               if (isPlayingThisPlaylist) {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.refresh();
               }
            }

            activity.hideProgress();
         }
         else if ("com.CyleRia.SaberRubai.Audio146414.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
         }
         else if ("com.CyleRia.SaberRubai.Audio146414.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR_EXPANDING reacts, by hiding the spinner; valueOf throws on an unknown
            // status name.
            String stateName = intent.getStringExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.STATUS");

            if (stateName != null) {
               PlaylistStatus status = PlaylistStatus.valueOf(stateName);

               switch ( status ) {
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

   public static class SetRingtoneReceiver extends BroadcastReceiver {

      final Audio146414 activity;

      public SetRingtoneReceiver(Audio146414 activity) {
         super();

         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

         // No feedback is shown for these broadcasts.
         if ("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET".equals(action)) {
         }
         else if ("com.CyleRia.SaberRubai.SetRingtoneService.ERROR".equals(action)) {
         }
      }
   }
}
