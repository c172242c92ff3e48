/*
 * Lists the tracks of one fixed playlist and drives an AudioService that plays them. The playlist
 * is built straight from resource arrays, or, when expandable, is loaded or expanded in the
 * background by Audio146395_PlaylistManager and delivered through PlaylistManagerReceiver. The
 * activity binds to AudioService in onStart, follows its broadcasts through AudioServiceReceiver,
 * and sends play, pause, stop, next and previous as startService intents. Repeat and shuffle modes
 * are stored in a shared preferences file and applied to both the local playlist and the
 * service's. Track info is fetched by background tasks behind a progress dialog, and the dialog's
 * content is carried across recreation in the saved instance state.
 */
package com.CyleRia.SaberRubai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio146395 extends SherlockListActivity
   implements View.OnClickListener {
   private static boolean loggingEnabled = true;
   /**
    * Decides in onCreate whether the action bar shows home-as-up for the "list" screen.
    */
   private static HomeAsUpPolicy styler = new HomeAsUpPolicy();
   /**
    * The activity's own playlist. It is compared with the service's playlist through matches() to
    * decide whether this screen controls the current playback.
    */
   Playlist playlist;
   /**
    * Null until the service connection supplies it, and cleared again in onDestroy, so nearly
    * every use checks for null first.
    */
   AudioService audioService;
   private ServiceConnection playbackConnection;
   AudioCacheService audioCacheService;
   private ServiceConnection cacheConnection;
   AudioCache metadataLoader;
   private CacheRefreshTaskB metadataTask;
   private Audio146395$AudioServiceReceiver audioServiceReceiver;
   private Audio146395$SetRingtoneReceiver setRingtoneReceiver;
   private Audio146395$PlaylistManagerReceiver playlistReceiver;
   private TextView trackTitleView;
   SeekBar seekBar;
   TextView timeCurrentView;
   private TextView timeTotalView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private MenuItem refreshItem;
   private ImageView backgroundImage;
   int themeId;
   private Parcelable listState;
   private boolean retainingConfig;
   private PlayerType playerType;
   private Toast toast;
   /**
    * isNewTrack compares a stream URI with this value to decide whether metadata must be fetched
    * again, and the value is kept in the saved instance state.
    */
   volatile String lastBad7Html;
   /**
    * serviceConnected and bindRequested together prevent a second bind. onStart binds only when
    * both are false, and onStop clears both after unbinding.
    */
   boolean serviceConnected;
   private boolean bindRequested;
   boolean cacheServiceBound;
   /**
    * Whether the options menu keeps its refresh item. It is tied to the playlist being expandable
    * and is saved with the instance state.
    */
   private boolean needRefreshAction;
   private boolean playlistExpandable;
   private boolean ringtoneEnabled;
   private boolean notificationEnabled;
   private boolean alarmEnabled;
   private boolean shareEnabled;
   private boolean shareMenuEnabled;
   /**
    * True while the track info dialog is showing; it decides in onSaveInstanceState whether the
    * dialog's scroll position is saved.
    */
   boolean showingTrackInfo;
   /**
    * The trackInfo fields hold the text of track info dialog 2. fillTrackInfo fills them,
    * onPrepareDialog shows them, and the saved instance state keeps them.
    */
   String trackInfoTitle;
   String trackInfoArtist;
   String trackInfoAlbum;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   int trackInfoScrollY;
   private View trackInfoView;
   /**
    * Item whose info dialog 3 is loading; non-null marks a fetch in flight, and it is saved so a
    * recreated activity can continue.
    */
   AudioItem pendingTrackInfoItem;
   MetadataTask pendingTask;
   boolean exitRequested;
   private final Handler handler;
   /**
    * Added to list positions to get playlist indexes in item clicks and context menus.
    */
   private int listOffset;

   private int rotation;
   String statusText;
   /**
    * Set when the refresh spinner is requested before the options menu exists; onCreateOptionsMenu
    * shows the spinner once the refresh item is available.
    */
   private boolean progressPending;
   /**
    * True only when the activity starts without saved state; populateList may then start track 0
    * once.
    */
   boolean firstLoad;
   /**
    * Blinks the current-time view while playback is paused; startTimeBlink and stopTimeBlink
    * control it.
    */
   ProgressUpdater controlsHelper;
   /**
    * Posted on the seek bar one second later by refreshSeekBar while the service is playing.
    */
   Runnable progressRunnable;

   /**
    * themeId and rotation start at -1 to mean "not read yet", and onCreate fills them. The two
    * connection objects are created once so the same instance is used to bind and to unbind.
    */
   public Audio146395() {
      themeId = -1;
      playerType = PlayerType.STREAM;
      toast = null;
      handler = new Handler();
      rotation = -1;
      serviceConnected = false;
      bindRequested = false;
      playbackConnection = new AudioServiceConnection2(this);
      cacheConnection = new CacheServiceConnection5(this);
      ringtoneEnabled = true;
      notificationEnabled = true;
      alarmEnabled = true;
      shareEnabled = true;
      shareMenuEnabled = true;
      exitRequested = false;
      controlsHelper = new ProgressUpdater(new BlinkVisibilityRunnable(this));
      progressRunnable = new ProgressUpdateRunnable4(this);
   }

   static String formatTime(final int time) {
      return TimeFormatter.format(time);
   }

   static boolean isLoggingEnabled() {
      return loggingEnabled;
   }

   /**
    * Builds a share line for a list item. With a title, any non-empty artist, album and year are
    * appended in brackets, and the URI is appended when the item asks for it to be shared.
    * Example: title "Intro", artist "A", album "B" gives "Intro (A, B)". A null item produces the
    * listening_to text with an empty label.
    */
   private String buildTrackLabel(AudioItem i) {
      String s = "";
      if (i != null) {
         String s2 = i.getTitle();
         // Without a title the label is just the URI, or empty, and the shared-URI suffix below is
         // not added.
         if (s2 == null || s2.length() <= 0) {
            s2 = i.getUri();
            if (s2 != null && s2.length() > 0) {
               s2 = i.getUri();
            } else {
               s2 = "";
            }
            s = s2;
         } else {
            String s3 = i.getArtist();
            String s4 = i.getAlbum();
            String s5 = i.getYear();
            boolean r = s3 != null && s3.length() > 0;
            boolean r2 = s4 != null && s4.length() > 0;
            boolean r3 = s5 != null && s5.length() > 0;
            // The commas are only placed between fields that are present: with only album "B" the
            // result is "Intro (B)".
            if (r || r2 || r3) {
               s2 += " (";
               if (r) {
                  s2 += s3;
                  if (r2) {
                     s2 = s2 + ", " + s4;
                  }
                  if (r3) {
                     s2 = s2 + ", " + s5;
                  }
               } else if (r2) {
                  s2 += s4;
                  if (r3) {
                     s2 = s2 + ", " + s5;
                  }
               } else if (r3) {
                  s2 += s5;
               }
               s2 += ")";
            }
            s = s2;
            if (i.shouldShareUri()) {
               if (s.length() > 0) {
                  s += " ";
               }
               s += i.getUri();
            }
         }
      }
      // The label is always wrapped in the listening_to format string, even when it is empty.
      return this.getString(R.string.listening_to, new Object[] { s });
   }

   /**
    * n is a playlist index and n2 a ringtone type: 1, 2 or 4, the values of RingtoneManager's
    * TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM. The checks run in order and the first
    * failure shows a long toast and returns. ringtoneTypeName throws for any other type, so the
    * messages that use it need one of these three.
    */
   private void setAsRingtone(int n, final int n2) {
      // "mounted" is the value of Environment.MEDIA_MOUNTED, so this check needs the external
      // storage to be mounted.
      if (!"mounted".equals(Environment.getExternalStorageState())) {
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.ringtoneTypeName(n2) }), Toast.LENGTH_LONG).show();
         return;
      }
      if (this.playlist == null) {
         Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         return;
      }
      AudioItem b = null;
      if (this.playlist.isValidIndex(n)) {
         b = this.playlist.getItem(n);
      }
      if (b == null) {
         Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
         return;
      }
      if (b.getTrackType().isLiveStream()) {
         Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.ringtoneTypeName(n2) }), Toast.LENGTH_LONG).show();
         return;
      }
      // The ringtone type alone is refused when isPhoneIdle is false, that is, when the device
      // reports phone type 0.
      if (!this.isPhoneIdle() && n2 == 1) {
         Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
         return;
      }
      // The item, the playlist folder and the type go to SetRingtoneService; its outcome
      // broadcasts go to SetRingtoneReceiver.
      final Intent intent = new Intent(this, SetRingtoneService.class);
      intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", (Parcelable)b);
      intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
      intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", n2);
      this.startService(intent);
   }

   /**
    * n is the maximum age, in milliseconds, of a saved playlist file that the manager may accept.
    * The outcome is handled by PlaylistManagerReceiver, whose PLAYLIST_NOT_LOADED branch falls
    * back to expandPlaylist.
    */
   private void loadPlaylist(final long n) {
      final Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.action.LOAD", null, this, Audio146395_PlaylistManager.class);
      intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146395_playlist.json");
      intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", n);
      this.startService(intent);
   }

   /**
    * The adapter is created on the first call; later calls give the existing adapter the current
    * playlist. A null list view does nothing.
    */
   private void populateList(final ListView obj) {
      if (obj == null) {
         return;
      }
      if (this.getListAdapter() == null) {
         this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio146395));
      }
      else {
         final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
         if (playlistAdapter != null) {
            playlistAdapter.setPlaylist(this.playlist);
         }
      }
      final SharedPreferences preferences = this.getPreferences(0);
      if (preferences != null) {
         // The scroll position comes from the per-activity preferences that saveListPosition
         // writes, as the first visible row plus its pixel offset.
         this.getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
      }
      // Auto-play runs only on a fresh start, after the service is bound. If the service is not
      // bound yet, firstLoad stays true, so a later call can still start track 0.
      if (this.firstLoad && this.playlist != null && this.audioService != null) {
         final boolean b = this.playlist.matches(this.audioService.getPlaylist());
         if (this.audioService.isIdle() || (this.audioService.isIdle() && !b)) {
            this.playTrack(0);
         }
         this.firstLoad = false;
      }
   }

   /**
    * Package-level access point that lets the receivers refresh the list.
    */
   static void showList(final Audio146395 activity, final ListView view) {
      activity.populateList(view);
   }

   /**
    * With metadata that is not the ShoutcastMetadata.empty() instance (compared by reference), the
    * title gets the stream's song title appended after two line separators. The stream text has
    * five lines: online or offline (status 0 means offline), current and unique listeners, peak
    * listeners, maximum listeners, and bitrate. Artist, album and year are always cleared here,
    * and the description comes from the item.
    */
   static void fillTrackInfo(final Audio146395 activity, final AudioItem item, final ShoutcastMetadata metadata) {
      if (metadata != null && metadata != ShoutcastMetadata.empty()) {
         final String property = System.getProperty("line.separator");
         if (metadata.getSongTitle().length() > 0) {
            activity.trackInfoTitle = item.getTitle() + property + property + metadata.getSongTitle();
         }
         else {
            activity.trackInfoTitle = item.getTitle();
         }
         activity.trackInfoShoutcast = new StringBuilder()
               .append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
               : activity.getString(R.string.metadata_status_offline)).append(property)
               .append(activity.getString(R.string.metadata_current_listeners,
               metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(property)
               .append(activity.getString(R.string.metadata_peak_listeners,
               metadata.getPeakListeners())).append(property)
               .append(activity.getString(R.string.metadata_max_listeners,
               metadata.getMaxListeners())).append(property)
               .append(activity.getString(R.string.metadata_bitrate,
               metadata.getBitrate())).toString();
      }
      else {
         activity.trackInfoTitle = item.getTitle();
         activity.trackInfoShoutcast = "";
      }
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoDescription = item.getDescription();
   }

   /**
    * Clears the pending fetch state first, so a new request can start, then posts the display step
    * to the handler created with the activity.
    */
   private void showTrackInfo(final AudioItem pendingTrackInfoItem, final ShoutcastMetadata shoutcastMetadata) {
      this.pendingTask = null;
      this.pendingTrackInfoItem = null;
      if (this.handler != null) {
         this.handler.post(new PlayTrackRunnable2(this, pendingTrackInfoItem, shoutcastMetadata));
      }
   }

   /**
    * Any play order other than SHUFFLE shows the shuffle-off icon.
    */
   private void updateShuffleIndicator(final PlayOrder playOrder) {
      final ImageView view = (ImageView)this.findViewById(R.id.indicator_shuffle);
      if (view != null) {
         switch (playOrder) {
            case SEQUENTIAL:
               view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            case SHUFFLE:
               view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;
            default:
               view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
         }
      }
   }

   /**
    * Applies the order to the local playlist and to the service's playlist, and reshuffles each
    * one when the order is SHUFFLE. The service's list is reshuffled only when there is no local
    * playlist or its order differs from the local one. The mode is stored under PLAYLIST_MODE for
    * getShuffleMode, and a toast appears only for a non-empty message; the menu passes null to
    * stay silent.
    */
   private void setShuffleMode(final PlayOrder playOrder, final String s) {
      final PlayOrder shuffle = PlayOrder.SHUFFLE;
      if (this.playlist != null) {
         this.playlist.setPlayOrder(playOrder);
         if (playOrder == shuffle) {
            this.playlist.shuffle();
         }
      }
      Playlist playlist = null;
      if (this.audioService != null) {
         playlist = this.audioService.getPlaylist();
      }
      if (playlist != null) {
         playlist.setPlayOrder(playOrder);
         if (playOrder == shuffle && (this.playlist == null || !playlist.hasSameOrder(this.playlist))) {
            playlist.shuffle();
         }
      }
      this.updateShuffleIndicator(playOrder);
      final SharedPreferences sharedPreferences = this.getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 0);
      if (sharedPreferences != null) {
         final SharedPreferences.Editor edit = sharedPreferences.edit();
         if (edit != null) {
            edit.putString("PLAYLIST_MODE", playOrder.name());
            edit.commit();
         }
      }
      if (s != null && s.length() > 0) {
         this.showToast(s);
      }
   }

   private void updateRepeatIndicator(final RepeatMode repeatMode) {
      final ImageView view = (ImageView)this.findViewById(R.id.indicator_repeat);
      if (view != null) {
         switch (repeatMode) {
            case OFF:
               view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
            case ONE_TRACK:
               view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
               break;
            case ALL_TRACKS:
               view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
               break;
            default:
               view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
         }
      }
   }

   /**
    * Repeat mode goes to the service directly and to the local playlist, then the indicator icon
    * is updated. The enum name is stored under REPEAT_MODE, which getRepeatMode reads back. A null
    * or empty message means no toast.
    */
   private void setRepeatMode(final RepeatMode repeatMode, final String s) {
      if (this.audioService != null) {
         this.audioService.setRepeatMode(repeatMode);
      }
      if (this.playlist != null) {
         this.playlist.setRepeatMode(repeatMode);
      }
      this.updateRepeatIndicator(repeatMode);
      final SharedPreferences sharedPreferences = this.getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 0);
      if (sharedPreferences != null) {
         final SharedPreferences.Editor edit = sharedPreferences.edit();
         if (edit != null) {
            edit.putString("REPEAT_MODE", repeatMode.name());
            edit.commit();
         }
      }
      if (s != null && s.length() > 0) {
         this.showToast(s);
      }
   }

   /**
    * Exactly one of play and pause is visible: pause is shown only when b is true and the service
    * holds this playlist. Visibility 8 is View.GONE and 0 is View.VISIBLE. The buttons are looked
    * up on first use and then cached.
    */
   private void updatePlayPauseButtons(final boolean b) {
      final boolean b2 = b && this.isServicePlayingPlaylist();
      if (this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }
      if (this.playButton != null) {
         if (b2) {
            this.playButton.setVisibility(8);
         }
         else {
            this.playButton.setVisibility(0);
         }
      }
      if (this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }
      if (this.pauseButton != null) {
         if (b2) {
            this.pauseButton.setVisibility(0);
         }
         else {
            this.pauseButton.setVisibility(8);
         }
      }
   }

   /**
    * True only with a bound cache service, a non-empty URI, and an existing file at the cache
    * service's local path for that URI.
    */
   static boolean isCached(final Audio146395 activity, final String uri) {
      return activity.audioCacheService != null && uri != null && uri.length() > 0
            && new File(activity.audioCacheService.getLocalPath(uri)).exists();
   }

   /**
    * Null never counts as new; any other string is new when it differs from lastBad7Html.
    */
   private boolean isNewTrack(final String s) {
      boolean b = false;
      if (s != null && !s.equals(this.lastBad7Html)) {
         b = true;
      }
      return b;
   }

   /**
    * The index is stored on the local playlist before the checks, so the selection moves even when
    * nothing can play yet. The service receives this playlist with auto-play off, and a play
    * intent carries the track index.
    */
   private void playTrack(final int position) {
      if (this.playlist != null) {
         this.playlist.setCurrentIndex(position);
      }
      if ((AudioItem)this.getListAdapter().getItem(position) == null) {
         return;
      }
      if (this.audioService == null) {
         return;
      }
      this.audioService.setPlaylist(this.playlist);
      this.audioService.refresh();
      this.audioService.setAutoPlay(false);
      final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", position);
      this.startService(intent);
      // Dropping the cached title view makes refreshSeekBar reload the title from the service,
      // because it sets the title only when this view is null.
      this.trackTitleView = null;
      // While the service is not yet connected, the play intent is also used to bind it with flag
      // 1 (BIND_AUTO_CREATE), and the seek bar refresh is skipped.
      if (!this.serviceConnected) {
         this.bindRequested = true;
         this.bindService(intent, this.playbackConnection, 1);
         return;
      }
      this.refreshSeekBar();
   }

   static void postTrackInfo(final Audio146395 activity, final AudioItem item, final ShoutcastMetadata metadata) {
      activity.showTrackInfo(item, metadata);
   }

   /**
    * Carries the service's playback position into a newly delivered playlist. If the service holds
    * a different playlist object that does not match the new one, the method returns without
    * handing anything over. Otherwise the new list takes the service's playback state, and the
    * service is given the new list whenever the service is bound and the list is non-null.
    */
   static void syncServicePlaylist(final Audio146395 activity, final Playlist playlist) {
      if (activity.audioService != null && playlist != null) {
         final Playlist servicePlaylist = activity.audioService.getPlaylist();
         if (servicePlaylist != null) {
            Playlist.checkState();
            if (!servicePlaylist.isSame(activity.playlist)) {
               if (!servicePlaylist.matches(playlist)) {
                  return;
               }
               // The service's own index is kept when it points at the item the service is
               // playing. Otherwise that item is looked up in the new list, first by item and then
               // by URI. Example: the service list says index 3, but the playing item sits at
               // index 5 of the new list, so the index becomes 5. An index of -1 or one out of
               // range is not applied.
               int index = servicePlaylist.getCurrentIndex();
               if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())) {
                  final AudioItem item = activity.audioService.getCurrentItem();
                  if (item != null) {
                     index = playlist.indexOfItem(item);
                     if (index == -1) {
                        index = playlist.indexOfUri(item.getUri());
                     }
                  }
                  else {
                     index = -1;
                  }
               }
               if (playlist.isValidIndex(index)) {
                  playlist.setCurrentIndex(index);
               }
            }
            playlist.setPlaybackState(activity.audioService.getState());
         }
         activity.audioService.setPlaylist(playlist);
         activity.audioService.refresh();
      }
   }

   static void setPlaying(final Audio146395 activity, final boolean playing) {
      activity.updatePlayPauseButtons(playing);
   }

   /**
    * One Toast instance is reused and only its text is replaced, so a new message takes the place
    * of the previous one. Null or empty text shows nothing.
    */
   private void showToast(final String s) {
      if (s == null || s.length() <= 0) {
         return;
      }
      if (this.toast == null) {
         this.toast = Toast.makeText(this, "", 0);
      }
      if (this.toast != null) {
         this.toast.setText(s);
         this.toast.show();
      }
   }

   static boolean checkNewTrack(final Audio146395 activity, final String s) {
      return activity.isNewTrack(s);
   }

   /**
    * Maps RingtoneManager types 1, 2 and 4 to display names; any other value throws
    * IllegalArgumentException.
    */
   private String ringtoneTypeName(final int n) {
      String s = null;
      switch (n) {
         default: {
            throw new IllegalArgumentException("Invalid type: " + n);
         }
         case 1: {
            s = this.getString(R.string.ringtone);
            break;
         }
         case 2: {
            s = this.getString(R.string.notification_sound);
            break;
         }
         case 4: {
            s = this.getString(R.string.alarm_sound);
            break;
         }
      }
      return s;
   }

   private void setTotalTime(final String text) {
      if (this.timeTotalView == null) {
         this.timeTotalView = (TextView)this.findViewById(R.id.time_total);
      }
      if (this.timeTotalView != null) {
         this.timeTotalView.setText(text);
      }
   }

   /**
    * Also fills the cached timeCurrentView that the blink helpers make visible and hidden.
    */
   final void setCurrentTime(final String text) {
      if (this.timeCurrentView == null) {
         this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
      }
      if (this.timeCurrentView != null) {
         this.timeCurrentView.setText(text);
      }
   }

   /**
    * Builds an empty playlist with this screen's id, owner and stored modes, and stores it as the
    * manager's current playlist before starting the EXPAND request. The request carries the
    * resource arrays for files, titles, descriptions and track types. The manager is asked to save
    * after expanding, and the refresh spinner runs until PlaylistManagerReceiver hides it. If the
    * builder returns null, a toast appears and the existing list is shown.
    */
   final void expandPlaylist() {
      final Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio146395_PlaylistManager.class);
      final Playlist playlist = new PlaylistBuilder(this).setId("Audio146395/playlist_610270_499528_146395").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
      if (playlist != null) {
         Audio146395_PlaylistManager.setCurrentPlaylist(playlist);
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146395_track_files);
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146395_track_titles);
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146395_track_descriptions);
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146395_track_types);
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146395_playlist.json");
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         this.startService(intent);
         this.showRefreshProgress();
         return;
      }
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      this.populateList(this.getListView());
   }

   /**
    * statusText is kept even when the view is missing, because it is saved with the instance state
    * and the receivers compare it with the no-track text.
    */
   final void setTrackTitle(final String s) {
      this.statusText = s;
      if (this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }
      if (this.trackTitleView != null) {
         this.trackTitleView.setText(s);
      }
   }

   /**
    * The stored name, defaulting to OFF, is parsed with valueOf, which throws for an unknown name.
    * The fallback chain of local playlist, then service, then OFF runs only when the preferences
    * object is null.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode repeatMode = null;
      final SharedPreferences sharedPreferences = this.getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 0);
      if (sharedPreferences != null) {
         repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }
      if (repeatMode == null) {
         if (this.playlist != null) {
            repeatMode = this.playlist.getRepeatMode();
         }
         else if (this.audioService != null) {
            repeatMode = this.audioService.getRepeatMode();
         }
         else {
            repeatMode = RepeatMode.OFF;
         }
      }
      return repeatMode;
   }

   /**
    * Same lookup as getRepeatMode, for the PLAYLIST_MODE key, defaulting to SEQUENTIAL.
    */
   final PlayOrder getShuffleMode() {
      PlayOrder playOrder = null;
      final SharedPreferences sharedPreferences = this.getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 0);
      if (sharedPreferences != null) {
         playOrder = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
      }
      if (playOrder == null) {
         if (this.playlist != null) {
            playOrder = this.playlist.getPlayOrder();
         }
         else if (this.audioService != null) {
            playOrder = this.audioService.getPlayOrder();
         }
         else {
            playOrder = PlayOrder.SEQUENTIAL;
         }
      }
      return playOrder;
   }

   /**
    * Saves the first visible row and the pixel offset of its top, which populateList passes to
    * setSelectionFromTop. Example: row 7 first with top -20 is restored as row 7 shifted up by 20
    * pixels. The playlist's playback state and current index are saved alongside.
    */
   private void saveListPosition() {
      final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
      final View child = this.getListView().getChildAt(0);
      int top = 0;
      if (child != null) {
         top = child.getTop();
      }
      final int n = top;
      final SharedPreferences preferences = this.getPreferences(0);
      if (preferences != null) {
         final SharedPreferences.Editor edit = preferences.edit();
         if (edit != null) {
            edit.putInt("listIndex", firstVisiblePosition);
            edit.putInt("listTop", n);
            if (this.playlist != null) {
               edit.putString("playerState", this.playlist.getPlaybackState().name());
               edit.putInt("currentTrack", this.playlist.getCurrentIndex());
            }
            edit.commit();
         }
      }
   }

   /**
    * Only compares playlists: the result is true even when the service is paused or stopped on
    * this playlist.
    */
   final boolean isServicePlayingPlaylist() {
      boolean b = true;
      if (this.audioService == null || this.playlist == null || !this.playlist.matches(this.audioService.getPlaylist())) {
         b = false;
      }
      return b;
   }

   /**
    * The view is made visible after stopping, so blinking cannot leave it hidden. Without a found
    * time view the helper is not stopped.
    */
   static void stopTimeBlink(final Audio146395 activity) {
      if (activity.controlsHelper != null && activity.timeCurrentView != null) {
         activity.controlsHelper.stop();
         activity.timeCurrentView.setVisibility(0);
      }
   }

   /**
    * True when no TelephonyManager is available or the phone type is not 0 (PHONE_TYPE_NONE).
    */
   private boolean isPhoneIdle() {
      final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
      return telephonyManager == null || telephonyManager.getPhoneType() != 0;
   }

   /**
    * The share text is picked in order. First comes the service's now-playing text, unless it is
    * the no-track placeholder, plus the URI when the item asks for it. Next is the label of the
    * local playlist's current item. Last is a listening_to line with the app name, used whenever
    * the text is still empty.
    */
   private Intent buildShareIntent() {
      String s = "";
      if (this.audioService != null && this.audioService.hasTrack()) {
         final String x = this.audioService.getNowPlayingText();
         if (x != null && x.length() > 0 && !x.equals(this.getString(R.string.no_track))) {
            s = this.getString(R.string.listening_to, new Object[] { x });
         }
         final AudioItem z = this.audioService.getCurrentItem();
         if (z != null && z.shouldShareUri()) {
            if (s.length() > 0) {
               s += " ";
            }
            s += z.getUri();
         }
      }
      else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
         s = this.buildTrackLabel(this.playlist.getCurrentItem());
      }
      String s2 = s;
      if (s.length() == 0) {
         s2 = this.getString(R.string.listening_to, new Object[] { ActivityUtils.getAppName(this, this.themeId) });
      }
      final Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", s2);
      return intent;
   }

   private void showRefreshProgress() {
      if (this.refreshItem != null) {
         // The refresh item's view is replaced with an indeterminate progress layout until
         // hideRefreshProgress clears it.
         this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
         this.progressPending = false;
         return;
      }
      // The menu is not created yet; show the progress once it is.
      this.progressPending = true;
   }

   /**
    * Sets the seek bar to 0 and the time text to 0:00, looking up the seek bar if it is not
    * cached.
    */
   static void resetProgress(final Audio146395 activity) {
      if (activity.seekBar == null) {
         activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
      }
      if (activity.seekBar != null) {
         activity.seekBar.setProgress(0);
      }
      activity.setCurrentTime("0:00");
   }

   /**
    * Also clears progressPending, so a menu created later does not bring the spinner back.
    */
   final void hideRefreshProgress() {
      if (this.refreshItem != null) {
         this.refreshItem.setActionView(null);
      }
      this.progressPending = false;
   }

   /**
    * The seek bar is looked up again on every call. It is enabled only while the service holds
    * this playlist. A position or duration of -1 shows 0:00. The progress runnable is posted after
    * 1000 ms only while the service is playing. A new seek listener is attached on each call, and
    * the play/pause buttons follow the service's playing flag.
    */
   final void refreshSeekBar() {
      this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
      if (this.seekBar != null) {
         if (this.audioService != null && this.isServicePlayingPlaylist()) {
            this.seekBar.setEnabled(true);
            if (this.audioService.hasTrack()) {
               this.seekBar.setMax(this.audioService.getDuration());
               if (this.trackTitleView == null) {
                  this.setTrackTitle(this.audioService.getNowPlayingText());
               }
               final int position = this.audioService.getPosition();
               if (position != -1) {
                  this.seekBar.setProgress(position);
                  this.setCurrentTime(TimeFormatter.format(position));
               }
               else {
                  this.seekBar.setProgress(0);
                  this.setCurrentTime("0:00");
               }
               final int duration = this.audioService.getDuration();
               if (duration != -1) {
                  this.setTotalTime(TimeFormatter.format(duration));
               }
               else {
                  this.setTotalTime("0:00");
               }
               if (this.audioService.isPlaying()) {
                  this.seekBar.postDelayed(this.progressRunnable, 1000L);
               }
            }
            else {
               this.seekBar.setProgress(0);
            }
            this.seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener2(this));
            this.updatePlayPauseButtons(this.audioService.isPlaying());
         }
         else {
            this.seekBar.setEnabled(false);
         }
      }
   }

   /**
    * The playlist goes to the manager through its static current-playlist slot before the SAVE
    * request starts, so the manager can read it when it handles the request.
    */
   final void savePlaylist() {
      final Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.action.SAVE", null, this, Audio146395_PlaylistManager.class);
      intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146395_playlist.json");
      Audio146395_PlaylistManager.setCurrentPlaylist(this.playlist);
      this.startService(intent);
   }

   static void startTimeBlink(final Audio146395 activity) {
      if (activity.controlsHelper != null) {
         activity.controlsHelper.start();
      }
   }

   /**
    * Both icons are set from the stored preferences, not from the playlist objects.
    */
   static void updateIndicators(final Audio146395 activity) {
      activity.updateShuffleIndicator(activity.getShuffleMode());
      activity.updateRepeatIndicator(activity.getRepeatMode());
   }

   static void playFirstTrack(final Audio146395 activity) {
      activity.playTrack(0);
   }

   @Override
   protected void onActivityResult(final int n, final int n2, final Intent intent) {
      super.onActivityResult(n, n2, intent);
   }

   @Override
   public void onBackPressed() {
      // The ad manager is notified before the default back handling finishes the activity.
      AdManager.onActivityBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(final View view) {
      if (view != null) {
         switch (view.getId()) {
            case R.id.play: {
               // Play hands this playlist to the service and starts the current index, or 0 when
               // there is no playlist, with player type 0.
               if (this.audioService != null) {
                  this.audioService.setPlaylist(this.playlist);
                  this.audioService.refresh();
                  final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                  intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
                  intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
                  this.startService(intent);
               }
               break;
            }
            case R.id.pause: {
               if (this.audioService != null) {
                  this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
               }
               break;
            }
            case R.id.stop: {
               if (this.audioService != null) {
                  this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
               }
               break;
            }
            // When the service holds this playlist, previous and next go to the service. Otherwise
            // only the local selection moves and the list is redrawn, and without a playlist a
            // toast appears.
            case R.id.prev: {
               if (this.isServicePlayingPlaylist()) {
                  this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                  return;
               }
               if (this.playlist != null) {
                  this.playlist.previous();
                  final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                  if (baseAdapter != null) {
                     baseAdapter.notifyDataSetChanged();
                  }
                  return;
               }
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               return;
            }
            case R.id.next: {
               if (this.isServicePlayingPlaylist()) {
                  this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                  return;
               }
               if (this.playlist != null) {
                  this.playlist.advance(AdvanceMode.MANUAL);
                  final BaseAdapter baseAdapter2 = (BaseAdapter)this.getListAdapter();
                  if (baseAdapter2 != null) {
                     baseAdapter2.notifyDataSetChanged();
                  }
                  return;
               }
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               return;
            }
            // Toggles between sequential and shuffle according to the stored mode, with a toast
            // for the new state.
            case R.id.indicator_shuffle_box: {
               if (this.getShuffleMode() == PlayOrder.SEQUENTIAL) {
                  this.setShuffleMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                  return;
               }
               this.setShuffleMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
               return;
            }
            case R.id.indicator_repeat_box: {
               // Each tap cycles the mode OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast for the
               // new mode.
               final RepeatMode repeatMode = this.getRepeatMode();
               switch (repeatMode) {
                  case OFF: {
                     this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                     return;
                  }
                  case ONE_TRACK: {
                     this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                     return;
                  }
                  case ALL_TRACKS: {
                     this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                     return;
                  }
                  default:
                     break;
               }
               break;
            }
         }
      }
   }

   @Override
   public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
      final int itemId = menuItem.getItemId();
      if (itemId != -1) {
         // Menu item ids are list positions (see onCreateContextMenu), so adding listOffset gives
         // the playlist index. An item id of -1 goes to the default handling.
         final int n = itemId + this.listOffset;
         switch (menuItem.getGroupId()) {
            default:
               return super.onContextItemSelected(menuItem);
            // Pause (16) and stop (17) apply only when the chosen row is the current item of the
            // playlist the service holds; otherwise they do nothing but still count as handled.
            case 16: {
               if (this.audioService != null && this.playlist != null
                     && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                  this.audioService.refresh();
                  this.audioService.setAutoPlay(false);
                  this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
               }
               return true;
            }
            case 17: {
               if (this.audioService != null && this.playlist != null
                     && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                  this.audioService.refresh();
                  this.audioService.setAutoPlay(false);
                  this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
               }
               return true;
            }
            // Resets a track's progress. For the current playing item the service seeks to 0 and
            // the cache progress is reset. For other items only the cache progress is reset, which
            // needs a bound cache service. The list is redrawn only if something was reset.
            case 18: {
               if (this.audioService == null || this.playlist == null) {
                  return true;
               }
               boolean b = false;
               if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                  this.audioService.refresh();
                  this.audioService.setAutoPlay(false);
                  this.audioService.seekTo(0);
                  if (this.audioCacheService != null) {
                     this.audioCacheService.setProgress(this.playlist.getUri(n), 0);
                  }
                  b = true;
               }
               else if (this.audioCacheService != null) {
                  this.audioCacheService.setProgress(this.playlist.getUri(n), 0);
                  b = true;
               }
               if (b) {
                  final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                  if (baseAdapter != null) {
                     baseAdapter.notifyDataSetChanged();
                  }
               }
               return true;
            }
            case 13: {
               if (this.playlist != null && this.audioCacheService != null) {
                  final AudioItem b2 = this.playlist.getItem(n);
                  if (b2 != null) {
                     this.audioCacheService.cancelDownload(b2.getUri());
                  }
               }
               return true;
            }
            // Groups 1, 2 and 3 map to ringtone types 1, 2 and 4, and each one works only while
            // its feature flag is on.
            case 1: {
               if (this.ringtoneEnabled) {
                  this.setAsRingtone(n, 1);
               }
               return true;
            }
            case 2: {
               if (this.notificationEnabled) {
                  this.setAsRingtone(n, 2);
               }
               return true;
            }
            case 3: {
               if (this.alarmEnabled) {
                  this.setAsRingtone(n, 4);
               }
               return true;
            }
            case 4: {
               if (this.shareEnabled) {
                  Intent intent3 = null;
                  if (this.playlist != null) {
                     final AudioItem b3 = this.playlist.getItem(n);
                     if (b3 != null) {
                        String s = this.buildTrackLabel(b3);
                        String s2 = s;
                        if (s.length() == 0) {
                           s2 = this.getString(R.string.listening_to, new Object[] { ActivityUtils.getAppName(this, this.themeId) });
                        }
                        intent3 = new Intent("android.intent.action.SEND");
                        intent3.setType("text/plain");
                        intent3.putExtra("android.intent.extra.TEXT", s2);
                     }
                     else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     }
                  }
                  else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
                  if (intent3 != null) {
                     this.startActivity(intent3);
                  }
               }
               return true;
            }
            case 6: {
               if (this.playlist != null) {
                  final AudioItem b4 = this.playlist.getItem(n);
                  if (b4 != null) {
                     b4.getTrackType().isLiveStream();
                     // The item is stored before showDialog(3), because onPrepareDialog for dialog
                     // 3 reads it to start the fetch.
                     this.pendingTrackInfoItem = b4;
                     this.showDialog(3);
                  }
               }
               return true;
            }
            // Downloads work only for downloadable, non-live items. With a bound cache service the
            // call is direct; otherwise the same request goes to AudioCacheService as a DOWNLOAD
            // intent. Group 12 passes auto-play false and group 11 passes true.
            case 12: {
               if (this.playlist != null) {
                  final AudioItem b5 = this.playlist.getItem(n);
                  if (b5 != null && b5.isDownloadable() && !b5.getTrackType().isLiveStream()) {
                     if (this.audioCacheService != null) {
                        this.audioCacheService.download(b5.getUri(), false, false);
                     }
                     else {
                        final Intent intent4 = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        intent4.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", b5.getUri());
                        intent4.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
                        this.startService(intent4);
                     }
                  }
               }
               return true;
            }
            case 11: {
               if (this.playlist != null) {
                  final AudioItem b6 = this.playlist.getItem(n);
                  if (b6 != null && b6.isDownloadable() && !b6.getTrackType().isLiveStream()) {
                     if (this.audioCacheService != null) {
                        this.audioCacheService.download(b6.getUri(), false, true);
                     }
                     else {
                        final Intent intent5 = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        intent5.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", b6.getUri());
                        intent5.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
                        this.startService(intent5);
                     }
                  }
               }
               return true;
            }
            // Deletes the cached file directly through the bound service, or sends a DELETE intent
            // when the service is not bound.
            case 19: {
               if (this.playlist != null) {
                  final AudioItem b7 = this.playlist.getItem(n);
                  if (b7 != null) {
                     if (this.audioCacheService != null) {
                        this.audioCacheService.deleteFile(b7.getUri());
                     }
                     else {
                        final Intent intent6 = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                        intent6.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", b7.getUri());
                        this.startService(intent6);
                     }
                  }
               }
               return true;
            }
            // Groups 14 and 15 both just play the chosen track.
            case 14: {
               this.playTrack(n);
               return true;
            }
            case 15: {
               this.playTrack(n);
               return true;
            }
         }
      }
      else {
         return super.onContextItemSelected(menuItem);
      }
   }

   @Override
   public void onCreate(final Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.audio_list);
      final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
      if (viewStub != null) {
         viewStub.setLayoutResource(R.layout.music_controls);
         // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
         viewStub.setInflatedId(-1);
         final View inflate = viewStub.inflate();
         if (inflate == null) {
            viewStub.setVisibility(8);
         }
         else {
            final TextView textView = (TextView)inflate.findViewById(R.id.track_title);
            if (textView != null) {
               try {
                  // A parse failure is caught, and the title keeps its default color.
                  textView.setTextColor(ColorParser.parseColor("#bebebe"));
               }
               catch (IllegalArgumentException ex) {}
            }
         }
      }
      if (this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }
      if (this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }
      if (this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }
      if (this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }
      final ImageButton imageButton = (ImageButton)this.findViewById(R.id.prev);
      if (imageButton != null) {
         imageButton.setOnClickListener(this);
      }
      final ImageButton imageButton2 = (ImageButton)this.findViewById(R.id.next);
      if (imageButton2 != null) {
         imageButton2.setOnClickListener(this);
      }
      final View viewById = this.findViewById(R.id.indicator_shuffle_box);
      if (viewById != null) {
         viewById.setOnClickListener(this);
      }
      final View viewById2 = this.findViewById(R.id.indicator_repeat_box);
      if (viewById2 != null) {
         viewById2.setOnClickListener(this);
      }
      // The theme is resolved once; -1 comes from the constructor.
      if (this.themeId == -1) {
         this.themeId = ActivityUtils.getThemeId(this);
      }
      final ActionBar supportActionBar = this.getSupportActionBar();
      if (supportActionBar != null) {
         ActivityUtils.setupActionBar(supportActionBar, false, Audio146395.styler.shouldUseHomeAsUp(this, "list"));
         ActivityUtils.applyTheme(this, supportActionBar, this.themeId);
      }
      final ListView listView = this.getListView();
      this.registerForContextMenu(listView);
      this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
      if (this.backgroundImage != null) {
         ImageLoader.load(this.backgroundImage, this.getResources(), R.drawable.audio146395_background_image);
      }
      boolean showingTrackInfo = false;
      // Restores the track info and title state written by onSaveInstanceState. The local
      // showingTrackInfo is true when either a fetch was pending or the dialog was open.
      if (bundle != null) {
         this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
         this.lastBad7Html = bundle.getString("LastBad7Html");
         new StringBuilder("got mLastBad7Html: ").append(this.lastBad7Html);
         this.pendingTrackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
         showingTrackInfo = (this.pendingTrackInfoItem != null || this.showingTrackInfo);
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
         this.progressPending = bundle.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
         this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
      }
      // Only a fresh start (no bundle) may auto-play the first track in populateList.
      this.firstLoad = (bundle == null);
      // When the manager is idle, an expandable playlist is loaded in the background and the
      // refresh item is enabled; otherwise the playlist is built from resource arrays at once and
      // shown.
      if (!Audio146395_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio146395_track_types, R.array.Audio146395_track_files);
         if (this.playlistExpandable) {
            this.needRefreshAction = true;
            // A saved playlist up to one day old is accepted, unless track info is being restored.
            this.loadPlaylist(!this.showingTrackInfo && !showingTrackInfo ? 86400000L : 0L);
         }
         else {
            this.playlist = new PlaylistBuilder(this).setId("Audio146395/playlist_610270_499528_146395")
                  .setTrackResources(this, R.array.Audio146395_track_files, R.array.Audio146395_track_titles,
                  R.array.Audio146395_track_descriptions, R.array.Audio146395_track_types)
                  .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(this.getShuffleMode()).setRepeatMode(this.getRepeatMode())
                  .setOwner(this.getClass().getName()).build();
            this.populateList(listView);
         }
      }
      else {
         // While the manager is still busy, no new request is made. A fresh start only recomputes
         // the expandable flag, and a running expansion shows the spinner.
         if (bundle == null) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio146395_track_types, R.array.Audio146395_track_files);
            this.needRefreshAction = this.playlistExpandable;
         }
         if (Audio146395_PlaylistManager.isExpanding(this)) {
            this.showRefreshProgress();
         }
      }
      // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust music volume on this
      // screen.
      this.setVolumeControlStream(3);
      AdManager.showBanner(this, (LinearLayout)this.findViewById(R.id.contentLayout));
      AdManager.onActivityCreated(this);
      final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
      if (defaultDisplay != null) {
         this.rotation = defaultDisplay.getRotation();
      }
   }

   /**
    * Entries are added only for a valid playlist index. Each entry's item id is the list position,
    * which onContextItemSelected turns back into a playlist index. The ringtone entry also needs
    * isPhoneIdle, and the track info entry needs a non-null item.
    */
   @Override
   public void onCreateContextMenu(ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
      super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
      final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
      final int n = adapterContextMenuInfo.position + this.listOffset;
      if (this.playlist != null && this.playlist.isValidIndex(n)) {
         final AudioItem b = this.playlist.getItem(n);
         if (b != null) {
            contextMenu.setHeaderTitle(b.getTitle());
            contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
         }
         else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         if (this.ringtoneEnabled && this.isPhoneIdle()) {
            contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (this.notificationEnabled) {
            contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (this.alarmEnabled) {
            contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (this.shareEnabled) {
            contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * Dialog 0 is About. Dialog 2 shows track info, and its view is kept in trackInfoView for
    * onPrepareDialog. Dialog 3 is the indeterminate "getting track info" progress dialog with a
    * cancel listener.
    */
   @Override
   protected Dialog onCreateDialog(final int n) {
      switch (n) {
         default: {
            return super.onCreateDialog(n);
         }
         case 0: {
            return AboutDialogHelper.createAboutDialog(this);
         }
         case 2: {
            this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DismissDialogClickListener(this)).setOnCancelListener(new DismissDialogCancelListener(this)).create();
         }
         case 3: {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(this.getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
            return progressDialog;
         }
      }
   }

   @Override
   public boolean onCreateOptionsMenu(final Menu menu) {
      final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
      supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
      // The share provider gets its history file and an intent built now, so the shared text
      // reflects the track at the time the menu was created.
      if (this.shareMenuEnabled) {
         final MenuItem item = menu.findItem(R.id.share);
         if (item != null) {
            final ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
            if (actionProvider != null) {
               actionProvider.a("share_history.xml");
               actionProvider.a(this.buildShareIntent());
            }
         }
      }
      else {
         menu.removeItem(R.id.share);
      }
      supportMenuInflater.inflate(R.menu.default_options_menu, menu);
      // The refresh item is kept only when the playlist can be refreshed, and a spinner requested
      // earlier is shown on it now.
      if (this.needRefreshAction) {
         this.refreshItem = menu.findItem(R.id.refresh);
         if (this.progressPending) {
            this.showRefreshProgress();
         }
      }
      else {
         this.refreshItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      AdManager.onActivityDestroyed(this);
      super.onDestroy();
      // A running track info task is cancelled and its item dropped, so no result reaches the
      // destroyed activity through them.
      if (this.pendingTask != null) {
         this.pendingTask.cancel(true);
         this.pendingTask = null;
      }
      this.pendingTrackInfoItem = null;
      this.audioService = null;
      if (this.backgroundImage != null) {
         // The background image's drawables are cleared so the destroyed activity no longer holds
         // them.
         this.backgroundImage.setImageDrawable(null);
         this.backgroundImage.setBackgroundDrawable(null);
         this.backgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick(final ListView listView, final View view, final int n, final long n2) {
      // Negative playlist indexes are ignored; the default click handling still runs.
      final int n3 = n + this.listOffset;
      if (n3 >= 0) {
         this.playTrack(n3);
      }
      super.onListItemClick(listView, view, n, n2);
   }

   @Override
   public boolean onOptionsItemSelected(final MenuItem menuItem) {
      final int itemId = menuItem.getItemId();
      // n = 1 marks the item as handled here. The shuffle items leave it at 0, so they are also
      // passed to ActivityUtils and the superclass, and the repeat items count as handled only
      // when a playlist exists.
      int n = 0;
      switch (itemId) {
         default: {
            n = 0;
            break;
         }
         case R.id.goto_current_track: {
            // This screen always answers "go to current track" with the no-current-track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            n = 1;
            break;
         }
         case R.id.stop: {
            if (this.audioService != null) {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            n = 1;
            break;
         }
         case R.id.refresh:
            // The scroll position is saved before expanding, so populateList can restore it when
            // the new list arrives.
            this.saveListPosition();
            this.expandPlaylist();
            n = 1;
            break;
         case R.id.share:
            this.startActivity(this.buildShareIntent());
            n = 1;
            break;
         case R.id.shuffle_mode_on:
            this.setShuffleMode(PlayOrder.SHUFFLE, null);
            n = 0;
            break;
         case R.id.shuffle_mode_off:
            this.setShuffleMode(PlayOrder.SEQUENTIAL, null);
            n = 0;
            break;
         case R.id.repeat_mode_off:
            n = 0;
            if (this.playlist != null) {
               this.setRepeatMode(RepeatMode.OFF, null);
               n = 1;
               break;
            }
            break;
         case R.id.repeat_mode_single:
            n = 0;
            if (this.playlist != null) {
               this.setRepeatMode(RepeatMode.ONE_TRACK, null);
               n = 1;
               break;
            }
            break;
         case R.id.repeat_mode_all:
            n = 0;
            if (this.playlist != null) {
               this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
               n = 1;
               break;
            }
            break;
      }
      if (n == 0 && !ActivityUtils.handleOptionsItem(this, menuItem) && !super.onOptionsItemSelected(menuItem)) {
         return false;
      }
      return true;
   }

   @Override
   protected void onPause() {
      AdManager.onActivityPaused(this);
      super.onPause();
      // The scroll position and playback index are saved every time the activity leaves the
      // foreground.
      this.saveListPosition();
      this.retainingConfig = false;
   }

   @Override
   protected void onPrepareDialog(final int n, final Dialog dialog) {
      super.onPrepareDialog(n, dialog);
      // Each section of dialog 2 (artist, album, year, stream info, description) shows its
      // heading, line and text only when its value is non-empty, and hides them with GONE
      // otherwise. A missing title shows the track_has_no_title text.
      if (n == 2) {
         if (!this.showingTrackInfo || this.trackInfoView == null) {
            return;
         }
         final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
         if (textView != null) {
            if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
               textView.setText(this.trackInfoTitle);
            }
            else {
               textView.setText(this.getString(R.string.track_has_no_title));
            }
         }
         final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
         final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
         final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
         if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
            if (viewById != null) {
               viewById.setVisibility(0);
            }
            if (viewById2 != null) {
               viewById2.setVisibility(0);
            }
            if (textView2 != null) {
               textView2.setText(this.trackInfoArtist);
               textView2.setVisibility(0);
            }
         }
         else {
            if (viewById != null) {
               viewById.setVisibility(8);
            }
            if (viewById2 != null) {
               viewById2.setVisibility(8);
            }
            if (textView2 != null) {
               textView2.setVisibility(8);
            }
         }
         final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
         final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
         final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
         if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
            if (viewById3 != null) {
               viewById3.setVisibility(0);
            }
            if (viewById4 != null) {
               viewById4.setVisibility(0);
            }
            if (textView3 != null) {
               textView3.setText(this.trackInfoAlbum);
               textView3.setVisibility(0);
            }
         }
         else {
            if (viewById3 != null) {
               viewById3.setVisibility(8);
            }
            if (viewById4 != null) {
               viewById4.setVisibility(8);
            }
            if (textView3 != null) {
               textView3.setVisibility(8);
            }
         }
         final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
         final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
         final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
         if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
            if (viewById5 != null) {
               viewById5.setVisibility(0);
            }
            if (viewById6 != null) {
               viewById6.setVisibility(0);
            }
            if (textView4 != null) {
               textView4.setText(this.trackInfoYear);
               textView4.setVisibility(0);
            }
         }
         else {
            if (viewById5 != null) {
               viewById5.setVisibility(8);
            }
            if (viewById6 != null) {
               viewById6.setVisibility(8);
            }
            if (textView4 != null) {
               textView4.setVisibility(8);
            }
         }
         final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
         final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
         final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
         if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
            if (viewById7 != null) {
               viewById7.setVisibility(0);
            }
            if (viewById8 != null) {
               viewById8.setVisibility(0);
            }
            if (textView5 != null) {
               textView5.setText(this.trackInfoShoutcast);
               textView5.setVisibility(0);
            }
         }
         else {
            if (viewById7 != null) {
               viewById7.setVisibility(8);
            }
            if (viewById8 != null) {
               viewById8.setVisibility(8);
            }
            if (textView5 != null) {
               textView5.setVisibility(8);
            }
         }
         final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
         final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
         final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
         if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
            if (viewById9 != null) {
               viewById9.setVisibility(0);
            }
            if (viewById10 != null) {
               viewById10.setVisibility(0);
            }
            if (textView6 != null) {
               textView6.setText(this.trackInfoDescription);
               textView6.setVisibility(0);
               final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
               if (scrollView != null) {
                  // After the description is set, a runnable is posted to the scroll view so it
                  // runs after layout.
                  scrollView.post(new ScrollToEndRunnableB(this, scrollView));
               }
            }
         }
         else {
            if (viewById9 != null) {
               viewById9.setVisibility(8);
            }
            if (viewById10 != null) {
               viewById10.setVisibility(8);
            }
            if (textView6 != null) {
               textView6.setVisibility(8);
            }
         }
      }
      else {
         if (n == 3) {
            final AudioItem pendingTrackInfoItem = this.pendingTrackInfoItem;
            // Without an item, the error display is posted instead of starting any task.
            if (pendingTrackInfoItem == null) {
               if (this.handler != null) {
                  this.handler.post(new ShowTrackInfoErrorRunnable(this));
               }
            }
            else if (pendingTrackInfoItem.getTrackType().isLiveStream()) {
               // Stream metadata is fetched only for a URI different from lastBad7Html; otherwise
               // the dialog shows the stream with empty metadata at once.
               if (this.isNewTrack(pendingTrackInfoItem.getUri())) {
                  this.pendingTrackInfoItem = pendingTrackInfoItem;
                  final MetadataFetchTask metadataFetchTask = new MetadataFetchTask(new TrackErrorListener(this, pendingTrackInfoItem));
                  this.pendingTask = metadataFetchTask;
                  metadataFetchTask.execute(new String[] { pendingTrackInfoItem.getUri() });
               }
               else {
                  this.showTrackInfo(pendingTrackInfoItem, ShoutcastMetadata.empty());
               }
            }
            else {
               this.pendingTrackInfoItem = pendingTrackInfoItem;
               final TrackLoadCallback2 trackLoadCallback2 = new TrackLoadCallback2(this, pendingTrackInfoItem);
               // Asset tracks are read from the APK assets at folder + "/" + URI, or at the URI
               // alone when the folder is null or empty. Example: folder "audio" and URI "a.mp3"
               // give "audio/a.mp3". Any other non-stream item is fetched by URI with HtmlTask.
               if (pendingTrackInfoItem.isAsset()) {
                  final AssetFetchTask assetFetchTask = new AssetFetchTask(trackLoadCallback2);
                  this.pendingTask = assetFetchTask;
                  try {
                     final String uri = pendingTrackInfoItem.getUri();
                     final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                     final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                     assetFetchTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                  }
                  catch (IOException ex2) {
                     // If the asset cannot be opened, the pending state is cleared and a fallback
                     // display for the item is posted.
                     ex2.printStackTrace();
                     this.pendingTask = null;
                     this.pendingTrackInfoItem = null;
                     if (this.handler != null) {
                        this.handler.post(new LoadTrackInfoRunnable(this, pendingTrackInfoItem));
                     }
                  }
               }
               else {
                  final HtmlTask htmlTask = new HtmlTask(trackLoadCallback2);
                  this.pendingTask = htmlTask;
                  htmlTask.execute(new String[] { pendingTrackInfoItem.getUri() });
               }
            }
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(final Menu menu) {
      final MenuItem item = menu.findItem(R.id.shuffle_mode);
      if (item != null) {
         final SubMenu subMenu = item.getSubMenu();
         if (subMenu != null) {
            // Checks the submenu entries that match the stored shuffle and repeat modes; an
            // unknown repeat mode checks the off entry.
            final MenuItem item2 = subMenu.findItem((this.getShuffleMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if (item2 != null) {
               item2.setChecked(true);
            }
         }
      }
      final MenuItem item3 = menu.findItem(R.id.repeat_mode);
      if (item3 != null) {
         final SubMenu subMenu2 = item3.getSubMenu();
         if (subMenu2 != null) {
            int n;
            switch (this.getRepeatMode()) {
               case OFF: {
                  n = R.id.repeat_mode_off;
                  break;
               }
               case ONE_TRACK: {
                  n = R.id.repeat_mode_single;
                  break;
               }
               case ALL_TRACKS: {
                  n = R.id.repeat_mode_all;
                  break;
               }
               default: {
                  n = R.id.repeat_mode_off;
                  break;
               }
            }
            final MenuItem item4 = subMenu2.findItem(n);
            if (item4 != null) {
               item4.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // For an expandable playlist, the manager's stored status is read again: EXPANDED triggers a
      // new expansion, and SAVED reloads the file with a one-day age limit.
      if (this.playlistExpandable) {
         AdManager.isAdsEnabled();
         final PlaylistStatus status = Audio146395_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(final Bundle bundle) {
      super.onRestoreInstanceState(bundle);
      // The list scroll state is held here and applied in onResume, after onCreate has set the
      // adapter.
      this.listState = bundle.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (this.listState != null) {
         this.getListView().onRestoreInstanceState(this.listState);
         // Cleared once applied, so later resumes do not jump back to the old scroll state.
         this.listState = null;
      }
      AdManager.onActivityResumed(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks that the activity is being recreated for a configuration change; onPause resets the
      // flag.
      this.retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(final Bundle bundle) {
      super.onSaveInstanceState(bundle);
      this.listState = this.getListView().onSaveInstanceState();
      bundle.putParcelable("listState", this.listState);
      if (this.pendingTrackInfoItem != null) {
         bundle.putParcelable("GettingTrackInfo", (Parcelable)this.pendingTrackInfoItem);
      }
      bundle.putString("LastBad7Html", this.lastBad7Html);
      bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      // The dialog's scroll position is saved only while the track info dialog is showing and its
      // view exists.
      if (this.showingTrackInfo && this.trackInfoView != null) {
         final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
         if (viewById != null) {
            this.trackInfoScrollY = viewById.getScrollY();
            bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }
      // These keys mirror the ones onCreate reads back.
      bundle.putString("TrackInfoTitle", this.trackInfoTitle);
      bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
      bundle.putString("TrackInfoArtist", this.trackInfoArtist);
      bundle.putString("TrackInfoYear", this.trackInfoYear);
      bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      bundle.putString("TrackInfoDescription", this.trackInfoDescription);
      bundle.putBoolean("StartProgressWhenActionReady", this.progressPending);
      bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
      bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      bundle.putString("StatusText", this.statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();
      AdManager.onActivityStarted(this);
      ActivityUtils.applyActionBarTheme(this.getSupportActionBar(), this.themeId);
      this.playerType = PodcastPreferences.getPlayerType(this);
      // Binds with the START action and player type 0, unless a connection exists or a bind is
      // already pending.
      if (!this.serviceConnected && !this.bindRequested) {
         this.bindRequested = true;
         final Intent intent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
         this.bindService(intent, this.playbackConnection, 1);
      }
      // onStop unregisters the receivers and nulls them, so each start registers a fresh set
      // exactly once.
      if (this.audioServiceReceiver == null) {
         final IntentFilter intentFilter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
         intentFilter.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new Audio146395$AudioServiceReceiver(this);
         if (this.audioServiceReceiver != null) {
            this.registerReceiver(this.audioServiceReceiver, intentFilter);
         }
      }
      if (this.setRingtoneReceiver == null) {
         final IntentFilter intentFilter2 = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
         intentFilter2.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
         intentFilter2.addCategory("android.intent.category.DEFAULT");
         this.setRingtoneReceiver = new Audio146395$SetRingtoneReceiver(this);
         if (this.setRingtoneReceiver != null) {
            this.registerReceiver(this.setRingtoneReceiver, intentFilter2);
         }
      }
      if (this.playlistReceiver == null) {
         final IntentFilter intentFilter3 = new IntentFilter("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter3.addAction("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter3.addAction("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter3.addAction("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter3.addAction("com.CyleRia.SaberRubai.Audio146395.PlaylistManager.broadcast.ERROR");
         intentFilter3.addCategory("android.intent.category.DEFAULT");
         this.playlistReceiver = new Audio146395$PlaylistManagerReceiver(this);
         if (this.playlistReceiver != null) {
            this.registerReceiver(this.playlistReceiver, intentFilter3);
         }
      }
      // The seek bar is brought up to date each time the activity becomes visible.
      this.refreshSeekBar();
   }

   @Override
   protected void onStop() {
      super.onStop();
      // An expandable playlist is saved on stop unless the manager is already saving or expanding.
      if (this.playlistExpandable && !Audio146395_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }
      if (this.metadataTask != null) {
         this.metadataTask.cancel(true);
         this.metadataTask = null;
      }
      if (this.serviceConnected) {
         // After unbinding, both flags are cleared so the next onStart binds again.
         this.unbindService(this.playbackConnection);
         this.serviceConnected = false;
         this.bindRequested = false;
      }
      if (this.audioServiceReceiver != null) {
         this.unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }
      if (this.setRingtoneReceiver != null) {
         this.unregisterReceiver(this.setRingtoneReceiver);
         this.setRingtoneReceiver = null;
      }
      if (this.playlistReceiver != null) {
         this.unregisterReceiver(this.playlistReceiver);
         this.playlistReceiver = null;
      }
      // The cached views are dropped, so they are looked up again after the activity returns; the
      // spinner is cleared with them.
      this.trackTitleView = null;
      this.seekBar = null;
      this.hideRefreshProgress();
      AdManager.onActivityStopped(this);
   }

   @Override
   protected void onUserLeaveHint() {
   }
}
