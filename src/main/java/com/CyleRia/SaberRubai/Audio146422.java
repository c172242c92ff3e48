/*
 * Activity that shows a playlist of tracks with play, pause, previous and next buttons, shuffle
 * and repeat toggles, a seek bar, and a per-track context menu. That menu covers sounds, sharing,
 * cache downloads and track info. It binds AudioService and registers its three broadcast
 * receivers in onStart, and undoes both in onStop; the receivers call back into the
 * package-private fields and methods here. A fixed playlist is built directly from resource
 * arrays. An expandable one is loaded, expanded and saved through Audio146422_PlaylistManager,
 * which exchanges it via a static current playlist. Shuffle and repeat modes persist in named
 * shared preferences and are reread on every use. List scroll position and track-info dialog state
 * survive restarts and rotation.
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
 * Displays a playlist of music tracks and allows the user to play them.
 * 
 */
public class Audio146422 extends SherlockListActivity implements View.OnClickListener
{
   private static boolean initialized = true;
   /**
    * One static policy object is shared by every instance. onCreate asks it, with the key "list",
    * whether the action bar should use home-as-up.
    */
   private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

   /** The view inflated for the track info dialog. */
   View trackInfoView;
   
   /** The text currently shown as the track title. */
   String statusText;
   /** The audio service. */
   AudioService audioService;
   /** The audio service receiver. */
   private Audio146422$AudioServiceReceiver audioServiceReceiver;
   /** The audio cache service. */
   AudioCacheService audioCacheService;
   /** The flag indicating that the audio cache service connection exists. */
   boolean cacheBound;
   /** The set ringtone receiver. */
   private Audio146422$SetRingtoneReceiver setRingtoneReceiver;
   /** The current theme ID. */
   int themeId = -1;
   /** The player type. */
   private PlayerType streamType = PlayerType.STREAM;
   /** The toast. */
   private Toast toast = null;
   /** The service bound flag. */
   boolean serviceBound = false;
   /** The bind requested flag. */
   private boolean bindRequested = false;

   /** The TextView showing the seek position. */
   TextView currentTimeView;
   /** The TextView showing the track duration. */
   private TextView totalTimeView;
   /** The TextView showing the current track title. */
   private TextView trackTitleView;
   /** The play button. */
   private ImageButton playButton;
   /** The pause button. */
   private ImageButton pauseButton;
   /** The ringtone enabled flag. */
   private boolean ringtoneEnabled = true;
   /** The notification enabled flag. */
   private boolean notificationEnabled = true;
   /** The alarm enabled flag. */
   private boolean alarmEnabled = true;
   /** The share enabled flag. */
   private boolean shareEnabled = true;
   /** The share visible flag. */
   private boolean shareVisible = true;
   /** The dirty flag. */
   boolean dirty = false;
   /** The seek bar. */
   SeekBar seekBar;
   /** The playlist. */
   Playlist playlist;
   /** The UI handler. */
   private final Handler uiHandler = new Handler();
   /** The audio cache. */
   AudioCache metadataLoader;
   /** The ImageView that shows the background image. */
   private ImageView backgroundImage;
   /** The last screen rotation. */
   private int lastRotation = -1;
   /** The flag indicating the next onDestroy is because of a configuration
    *  change. */
   private boolean retainingConfig;
   /** The previous state of the list prior to the last rotation. */
   private Parcelable listState;
   /** The flag indicating that Track Info was visible before the last
    *  rotation. */
   boolean showingTrackInfo;
   /** The item whose track info is being fetched. */
   AudioItem pendingItem;
   /** The scroll position of the track info dialog. */
   int trackInfoScrollY;
   /**
    * The track-info strings are filled by setTrackInfo or restored in onCreate. onPrepareDialog
    * shows them in dialog 2, and onSaveInstanceState preserves them across rotation.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Declared volatile, so a read sees the latest write from any thread. isDifferentFromLast
    * compares it with a live stream's URI, and it is kept across rotation under the LastBad7Html
    * key.
    */
   volatile String lastHtml;
   /** The task fetching the track info. */
   MetadataTask currentTask;
   /** The flag indicating that the initial bind update needs to be done. */
   boolean needsInitialUpdate;
   /** The list offset for positioning the ListView rows before and
    *  after rotation. */
   private int listOffset;
   /**
    * onStop cancels this task and clears the reference.
    */
   private LegacyCacheRefreshTask metadataTask;
   /**
    * Registered in onStart and unregistered and nulled in onStop, so each start registers a new
    * one.
    */
   private Audio146422$PlaylistManagerReceiver playlistManagerReceiver;
   /**
    * True when the resource track types allow expansion. It decides the loading path in onCreate,
    * the reload in onRestart and the save in onStop.
    */
   private boolean playlistExpandable;
   /**
    * When false, onCreateOptionsMenu removes the refresh item and refreshItem stays null.
    */
   private boolean needRefreshAction;
   /**
    * Null until onCreateOptionsMenu keeps the refresh item, and after the item is removed. Null
    * means progress requests are deferred.
    */
   private MenuItem refreshItem;
   /**
    * Remembers a showRefreshProgress call made before the menu existed, so onCreateOptionsMenu can
    * replay it. It is saved in the instance state as StartProgressWhenActionReady.
    */
   private boolean progressPending;
   /** The audio service connection. */
   private ServiceConnection audioConnection = new AudioServiceConnection3(this);
   /** The audio cache service connection. */
   private ServiceConnection cacheConnection = new CacheServiceConnection13(this);
   /**
    * The Paused state starts this ticker and the other states stop it; see the audio service
    * receiver.
    */
   ProgressUpdater progressTicker =
      new ProgressUpdater(new TickerCallback(this));

   /**
    * Builds "title (album, artist, year)", leaving out empty parts and adding the URI when the
    * item asks for it. Untitled items fall back to their URI. The result is always passed through
    * the listening_to format. Example: title "Song", album "", artist "Band", year "1999" gives
    * "Song (Band, 1999)" inside that format.
    */
   private String buildNowPlayingText(final AudioItem item)
   {
      // Display the title and the album, artist and year of the audio item
      // if available.
      String nowPlaying = "";
      if (item != null)
      {
         final String title = item.getTitle();

         if ((title != null) && (title.length() > 0))
         {
            final String album = item.getAlbum();
            final String artist = item.getArtist();
            final String year = item.getYear();
            final boolean haveAlbum = (album != null) && (album.length() > 0);
            final boolean haveArtist = (artist != null) && (artist.length() > 0);
            final boolean haveYear = (year != null) && (year.length() > 0);

            nowPlaying = title;
            // The parentheses are added only when at least one of album, artist or year is
            // present, so a bare title stays bare.
            if (haveAlbum || haveArtist || haveYear)
            {
               nowPlaying += " (";
               if (haveAlbum)
               {
                  nowPlaying += album;
                  if (haveArtist)
                  {
                     nowPlaying += ", " + artist;
                  }
                  if (haveYear)
                  {
                     nowPlaying += ", " + year;
                  }
               }
               else if (haveArtist)
               {
                  nowPlaying += artist;
                  if (haveYear)
                  {
                     nowPlaying += ", " + year;
                  }
               }
               else if (haveYear)
               {
                  nowPlaying += year;
               }
               nowPlaying += ')';
            }

            // The URI is added after the title text here. The untitled branch below already uses
            // the URI as the whole text.
            if (item.shouldShareUri())
            {
               if (nowPlaying.length() > 0)
               {
                  nowPlaying += ' ';
               }
               nowPlaying += item.getUri();
            }
         }
         else
         {
            // Title is missing, so fall back to the URI.
            final String uri = item.getUri();
            if ((uri != null) && (uri.length() > 0))
            {
               nowPlaying = item.getUri();
            }
         }
      }
      
      // Even a null item or an item with neither title nor URI goes through the format, with an
      // empty argument.
      nowPlaying = getString(R.string.listening_to, nowPlaying);

      return nowPlaying;
   }

   /**
    * Sets the specified track as a notification sound, ringtone, or alarm
    * sound.
    *
    * @param position the index of the track in the playlist.
    * @param type the type of sound to set (ring, notification, or alarm).
    */
   private void setAsSound(final int position, final int type)
   {
      // Setting any sound needs mounted external storage; otherwise the user only gets a toast
      // naming the sound type.
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
      {
         if (playlist != null)
         {
            AudioItem item = null;

            // The position should be valid, but check to be sure.
            if (playlist.isValidIndex(position))
            {
               item = playlist.getItem(position);
            }

            if (item != null)
            {
               // Live streams cannot become sounds; the toast names the requested sound type.
               if (item.getTrackType().isLiveStream())
               {
                  // getSoundTypeLabel throws for anything but the three RingtoneManager types, so
                  // type must be one of those.
                  final String soundTypeText = getSoundTypeLabel(type);
                  
                  final String message =
                     getString(R.string.unable_to_set_live_stream,soundTypeText);
                  Toast.makeText(this, message, Toast.LENGTH_LONG).show();
               }
               else
               {
                  // Only ringtone requests are blocked, and only when hasCellularPhone is false.
                  // That method counts a missing telephony service as a phone, so only a device
                  // reporting PHONE_TYPE_NONE is refused.
                  final boolean ringtoneCancelled =
                     !hasCellularPhone() && type == RingtoneManager.TYPE_RINGTONE;
                  if (ringtoneCancelled)
                  {
                     // There is no cellular phone, so there is no ringtone.
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  }
                  else
                  {
                     // The work is delegated to SetRingtoneService with the item, the playlist
                     // folder and the type. The outcome comes back as RINGTONE_SET or ERROR
                     // broadcasts to the set-ringtone receiver.
                     final Intent intent =
                        new Intent(this, SetRingtoneService.class);
                     intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", item);
                     intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                     intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);
                     startService(intent);
                  }
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         }
         else
         {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else
      {
         // Either there is no external storage card, or it's not available.
         final String soundTypeText = getSoundTypeLabel(type);
         
         final String message =
            getString(R.string.unable_to_set_no_external_storage, soundTypeText);
         Toast.makeText(this, message, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager to load the saved playlist.
    *
    * @param gracePeriod the maximum age of the saved playlist in milliseconds.
    */
   private void loadPlaylist(final long gracePeriod)
   {
      // An asynchronous request to the playlist manager service. The playlist manager receiver
      // registered in onStart handles the loaded and not-loaded broadcasts.
      final Intent serviceIntent =
         new Intent("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.action.LOAD",
                    null, this,
                    Audio146422_PlaylistManager.class);
      // Loading, saving and expanding all use this one file name, so they read and write the same
      // stored playlist.
      serviceIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146422_playlist.json");
      // Callers pass 0 or 86400000, which is 24 hours in milliseconds.
      serviceIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", gracePeriod);
      startService(serviceIntent);
   }

   /**
    * Updates (or creates) the list adapter used for this ListView.
    *
    * @param listView the ListView with the list adapter to update.
    */
   void updateListAdapter(ListView listView)
   {
      // A null ListView skips everything, including the initial auto-play.
      if (listView != null)
      {
         // The first call creates the adapter. Later calls only swap in the current playlist,
         // which keeps the adapter instance the list is bound to.
         if (getListAdapter() == null)
         {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146422));
         }
         else
         {
            final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null)
            {
               adapter.setPlaylist(playlist);
            }
         }

         // Restore the scroll position
         final SharedPreferences preferences = getPreferences(0);
         if (preferences != null)
         {
            final int index = preferences.getInt("listIndex", 0);
            final int top = preferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
         }

         // needsInitialUpdate is true only after a launch without saved state, and it is cleared
         // once the check has run with a service bound. Without a service the flag stays set for a
         // later call.
         if ((needsInitialUpdate) && (playlist != null) && (audioService != null))
         {
            final boolean playlistsMatch = playlist.matches(audioService.getPlaylist());
            // Auto-plays the first track when the service is idle, or when it is active on a
            // different playlist. If it is already active on a matching playlist, it is left
            // alone.
            if ((audioService.isIdle()) ||
                (audioService.isActive() && !playlistsMatch))
            {
               playTrack(0);
            }

            needsInitialUpdate = false;
         }
      }
   }

   /**
    * Fills in the track info fields from the item and its stream metadata.
    *
    * @param item the item.
    * @param metadata the stream metadata, or null.
    */
   void setTrackInfo(final AudioItem item, final ShoutcastMetadata metadata)
   {
      // empty() is compared by identity, so only the shared empty instance or null counts as
      // having no stream metadata.
      if ((metadata != null) && (metadata != ShoutcastMetadata.empty()))
      {
         final String lineSeparator = System.getProperty("line.separator");
         // A non-empty stream song title is appended after a blank line. Example: item "Radio" and
         // song "Tune" give "Radio", an empty line, then "Tune".
         if (metadata.getSongTitle().length() > 0)
         {
            trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
         }
         else
         {
            trackInfoTitle = item.getTitle();
         }
         // Five lines of stream statistics, one per line separator. The status reads online for
         // any non-zero status value and offline for 0.
         trackInfoShoutcast = new StringBuilder()
            .append(metadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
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
      }
      else
      {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }
      // Artist, album and year are always cleared here, so onPrepareDialog hides those three
      // sections.
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   /**
    * Posts the fetched track info to the UI thread.
    *
    * @param item the item.
    * @param metadata the stream metadata.
    */
   void postMetadata(final AudioItem item, final ShoutcastMetadata metadata)
   {
      // The task and pending item are cleared before posting. A rotation after this point no
      // longer saves GettingTrackInfo, so no fetch restarts.
      currentTask = null;
      pendingItem = null;
      if (uiHandler != null)
      {
         // uiHandler was created with the activity on the main thread, so the runnable runs there
         // whatever thread calls this method.
         uiHandler.post(new MetadataPostRunnable(this, item, metadata));
      }
   }

   /**
    * Hands the new playlist to the audio service, keeping the current track
    * if the service is playing a matching list.
    *
    * @param newPlaylist the new playlist.
    */
   void updateServicePlaylist(final Playlist newPlaylist)
   {
      // Does nothing without a bound service or with a null playlist.
      if ((audioService != null) && (newPlaylist != null))
      {
         final Playlist oldPlaylist = audioService.getPlaylist();
         // A service with no playlist simply receives the new one with its own index and state.
         if (oldPlaylist != null)
         {
            Playlist.checkState();
            // This compares the service's list with the activity's playlist field. The receivers
            // assign that field to newPlaylist before calling, so there it compares with the new
            // list. If both are the same object, the index work is skipped.
            if (!oldPlaylist.isSame(playlist))
            {
               // A list that does not match the service's list is not handed over; the service
               // keeps playing its own list.
               if (!oldPlaylist.matches(newPlaylist))
               {
                  return;
               }
               // The service's index is kept when it still points at the playing item. Otherwise
               // the playing item is looked up in the new list, first by item and then by URI.
               // Example: the service is at index 3 playing X, and X is at 5 in the new list, so
               // the index becomes 5.
               int trackIndex = oldPlaylist.getCurrentIndex();
               if ((trackIndex == -1) ||
                   !AudioItem.areSame(oldPlaylist.getItem(trackIndex), audioService.getCurrentItem()))
               {
                  // Find the track that really is playing in the new list.
                  final AudioItem currentTrack = audioService.getCurrentItem();
                  if (currentTrack != null)
                  {
                     trackIndex = newPlaylist.indexOfItem(currentTrack);
                     if (trackIndex == -1)
                     {
                        trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
                     }
                  }
                  else
                  {
                     trackIndex = -1;
                  }
               }
               // An index of -1, or any index outside the new list, leaves the new list's own
               // current index unchanged.
               if (newPlaylist.isValidIndex(trackIndex))
               {
                  newPlaylist.setCurrentIndex(trackIndex);
               }
            }
            // The service's playback state is copied so the new list shows playing or paused
            // correctly.
            newPlaylist.setPlaybackState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }

   /**
    * Sets the specified shuffle mode.
    *
    * @param newMode the new shuffle mode.
    * @param message the toast to display to show the user the mode change or
    * null for no toast.
    */
   private void setShuffleMode(final PlayOrder newMode,
                               final String message)
   {
      // Set the new mode regardless
      if (playlist != null)
      {
         playlist.setPlayOrder(newMode);
         // Switching to SHUFFLE reshuffles the activity's list each time; SEQUENTIAL only changes
         // the play order setting.
         if (newMode == PlayOrder.SHUFFLE)
         {
            playlist.shuffle();
         }
      }
      final Playlist oldPlaylist;

      if (audioService != null)
      {
         oldPlaylist = audioService.getPlaylist();
      }
      else
      {
         oldPlaylist = null;
      }

      // The service's list gets the same order setting. It is reshuffled only when its order
      // differs from the activity's list, or when there is no activity list. If they already share
      // an order, shuffling the service list again is skipped.
      if (oldPlaylist != null)
      {
         oldPlaylist.setPlayOrder(newMode);
         if (newMode == PlayOrder.SHUFFLE &&
             (playlist == null || !oldPlaylist.hasSameOrder(playlist)))
         {
            oldPlaylist.shuffle();
         }
      }

      updateShuffleIndicator(newMode);
      // Save state.
      final SharedPreferences preferences =
            getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity",
                                 MODE_PRIVATE);
      if (preferences != null)
      {
         final SharedPreferences.Editor editor = preferences.edit();
         if (editor != null)
         {
            // Saved by constant name; getShuffleMode reads it back on every call, so the
            // preference is the source of truth.
            editor.putString("PLAYLIST_MODE", newMode.name());
            editor.commit();
         }
      }

      // Show the toast.
      if ((message != null) && (message.length() > 0))
      {
         showToast(message);
      }
   }

   /**
    * Updates the shuffle icon to indicate the current shuffle mode.
    *
    * @param newMode the current shuffle mode.
    */
   void updateShuffleIndicator(final PlayOrder newMode)
   {
      final ImageView shuffleIndicator =
         (ImageView)findViewById(R.id.indicator_shuffle);
      if (shuffleIndicator != null)
      {
         // Any mode other than SHUFFLE shows the shuffle-off icon.
         switch (newMode)
         {
            case SEQUENTIAL:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            case SHUFFLE:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;
            default:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
         }
      }
   }

   /**
    * Sets the specified repeat mode.
    *
    * @param newMode the new repeat mode.
    * @param message the toast to display to show the user the mode change or
    * null for no toast.
    */
   private void setRepeatMode(final RepeatMode newMode, final String message)
   {
      // The new repeat mode will be applied regardless
      if (audioService != null)
      {
         // The repeat mode goes straight to the service, and separately to the activity's playlist
         // below.
         audioService.setRepeatMode(newMode);
      }
      if (playlist != null)
      {
         playlist.setRepeatMode(newMode);
      }
      updateRepeatIndicator(newMode);
      // Save state.
      final SharedPreferences preferences =
            getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity",
                                 MODE_PRIVATE);
      if (preferences != null)
      {
         final SharedPreferences.Editor editor = preferences.edit();
         if (editor != null)
         {
            // Saved by constant name; getRepeatMode reads it back with valueOf.
            editor.putString("REPEAT_MODE", newMode.name());
            editor.commit();
         }
      }

      // Show the toast.
      if ((message != null) && (message.length() > 0))
      {
         showToast(message);
      }
   }

   /**
    * Updates the repeat icon to indicate the current repeat mode.
    *
    * @param newMode the current repeat mode.
    */
   void updateRepeatIndicator(RepeatMode newMode)
   {
      final ImageView repeatIndicator =
         (ImageView)findViewById(R.id.indicator_repeat);
      if (repeatIndicator != null)
      {
         switch (newMode)
         {
            case OFF:
               repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
            case ONE_TRACK:
               repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
               break;
            case ALL_TRACKS:
               repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
               break;
            default:
               repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
         }
      }
   }

   /**
    * Updates the visibility of the play and pause button.
    *
    * @param playing only show the pause button if playing is true and this
    *           playlist is active.
    */
   void updatePlayPauseButtons(boolean playing)
   {
      // The pause button is shown only when playing is true and the service plays this playlist.
      // In every case exactly one of the two buttons is visible when both exist.
      final boolean isRightPlaylist = playing && isPlayingThisPlaylist();
      // Button references are looked up lazily and cached; onStop does not clear them.
      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null)
      {
         if (isRightPlaylist)
         {
            playButton.setVisibility(View.GONE);
         }
         else
         {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         if (isRightPlaylist)
         {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else
         {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Checks whether the item with the given URI has a cached file.
    *
    * @param uri the URI of the item.
    * @return true, if the cached file exists.
    */
   boolean isCached(final String uri)
   {
      // Requires a bound cache service and a non-empty URI, then checks that the file at the
      // service's local path for that URI exists.
      return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
             && new File(audioCacheService.getLocalPath(uri)).exists();
   }

   /**
    * True only for a non-null value that differs from lastHtml. A null value always gives false.
    */
   boolean isDifferentFromLast(final String html)
   {
      return ((html != null) && (!html.equals(lastHtml)));
   }

   /**
    * Plays the specified track.
    *
    * @param position the track index.
    */
   private void playTrack(int position)
   {
      // The activity's list cursor moves first, so the list handed to the service already points
      // at the chosen track.
      if (playlist != null)
      {
         playlist.setCurrentIndex(position);
      }
      // The item is read through the adapter, so position must be an adapter position. Nothing
      // happens without a bound service.
      final AudioItem item = (AudioItem)getListAdapter().getItem(position);
      if (item != null)
      {
         if (audioService != null)
         {
            // The service receives this activity's playlist with auto-play off, then the play
            // action with TRACK_INDEX selects the track.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            final Intent serviceIntent =
               new Intent(audioService.getPlayAction(),
                          null, this,
                          audioService.getClass());

            serviceIntent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", position);
            startService(serviceIntent);
            // Clearing the title view reference makes the next refreshSeekBar reload the title
            // from the service.
            trackTitleView = null;

            // If the service is not bound yet, the same intent is used to bind it. bindRequested
            // stops onStart from binding a second time.
            if (!serviceBound)
            {
               bindRequested = true;
               bindService(serviceIntent, audioConnection,
                           Context.BIND_AUTO_CREATE);
            }
            else
            {
               // When already bound, the seek bar is refreshed at once.
               refreshSeekBar();
            }
         }
      }
   }


   /**
    * Shows the toast if the message is not empty.
    *
    * @param message the message in the toast.
    */
   private void showToast(String message)
   {
      // One Toast is reused, so quick successive messages replace its text instead of queueing
      // separate toasts.
      if ((message != null) && (message.length() > 0))
      {
         if (toast == null)
         {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null)
         {
            toast.setText(message);
            toast.show();
         }
      }
   }


   /**
    * Get the ringtone type name for a resource description.
    * @param type the ringtone type.
    * @return the ringtone type.
    */
   private String getSoundTypeLabel(final int type)
   {
      String sound = null;
      
      // Maps the three RingtoneManager types to display labels. Any other value throws
      // IllegalArgumentException.
      switch (type)
      {
         case RingtoneManager.TYPE_RINGTONE:
            sound = getString(R.string.ringtone);
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            sound = getString(R.string.notification_sound);
            break;
         case RingtoneManager.TYPE_ALARM:
            sound = getString(R.string.alarm_sound);
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + type);
      }
      
      return sound;
   }


   /**
    * Sets the (total) time in the time_total TextView.
    *
    * @param time the time (duration) to put in the TextView.
    */
   private void setTotalTime(String time)
   {
      // The total-time view is looked up lazily and cached; a missing view means the text is
      // silently dropped.
      if (totalTimeView == null)
      {
         totalTimeView = (TextView)findViewById(R.id.time_total);
      }
      if (totalTimeView != null)
      {
         totalTimeView.setText(time);
      }
   }

   /**
    * Sets the current time (position) in the time_current TextView.
    *
    * @param time the time (position) to put in the TextView.
    */
   final void setCurrentTime(String time)
   {
      // Looked up lazily like the total-time view. The receivers also read currentTimeView
      // directly, so it may still be null there.
      if (currentTimeView == null)
      {
         currentTimeView = (TextView)findViewById(R.id.time_current);
      }
      if (currentTimeView != null)
      {
         currentTimeView.setText(time);
      }
   }

   /**
    * Expands the playlist.
    */
   final void expandPlaylist()
   {
      // Built with the application context. The manager service does the expansion and later
      // broadcasts PLAYLIST_EXPANDED or an ERROR status.
      final Intent intent =
         new Intent("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.action.EXPAND",
                    null, getApplicationContext(),
                    Audio146422_PlaylistManager.class);
      // An empty automatic playlist with the same id as the fixed one and the current persisted
      // modes. The manager fills it from the four resource arrays.
      final Playlist autoPlaylist =
         new PlaylistBuilder(this).setId("Audio146422/playlist_610270_499528_146422")
         .setSource(PlaylistSource.AUTOMATIC)
         .setPlayOrder(getShuffleMode())
         .setRepeatMode(getRepeatMode())
         .setOwner(getClass().getName())
         .build();
      if (autoPlaylist != null)
      {
         // The list is passed through the manager's static current playlist; the intent itself
         // carries only resource ids and the file name.
         Audio146422_PlaylistManager.setCurrentPlaylist(autoPlaylist);
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146422_track_files);
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146422_track_titles);
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146422_track_descriptions);
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146422_track_types);
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146422_playlist.json");
         intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
         showRefreshProgress();
      }
      else
      {
         // Simply adapt the current list.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         // When the builder returns null, the existing list is shown again unchanged.
         updateListAdapter(getListView());
      }
   }

   /**
    * Sets the track title in the track_title TextView and saves it.
    *
    * @param title the title to put in the TextView.
    */
   final void setTrackTitle(String title)
   {
      // statusText is stored even when the view is missing. onSaveInstanceState keeps it, and the
      // receivers compare it with the no_track text.
      statusText = title;
      if (trackTitleView == null)
      {
         trackTitleView = (TextView)findViewById(R.id.track_title);
      }
      if (trackTitleView != null)
      {
         trackTitleView.setText(title);
      }
   }

   /**
    * Gets the repeat mode.
    *
    * @return the repeat mode.
    */
   final RepeatMode getRepeatMode()
   {
      // The preference wins whenever it can be read; an unset key gives OFF. valueOf throws on a
      // stored name that is not a RepeatMode constant.
      RepeatMode result = null;

      final SharedPreferences preferences =
            getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity",
                                 MODE_PRIVATE);
      if (preferences != null)
      {
         result = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
                                                           RepeatMode.OFF.name()));
      }

      // The playlist, service and OFF fallbacks are reached only if getSharedPreferences returned
      // null.
      if (result == null)
      {
         if (playlist != null)
         {
            result = playlist.getRepeatMode();
         }
         else if (audioService != null)
         {
            result = audioService.getRepeatMode();
         }
         else
         {
            result = RepeatMode.OFF;
         }
      }

      return result;
   }

   /**
    * Gets the shuffle mode.
    *
    * @return the shuffle mode.
    */
   final PlayOrder getShuffleMode()
   {
      // The same scheme as getRepeatMode: the stored name, defaulting to SEQUENTIAL.
      PlayOrder result = null;
      
      final SharedPreferences preferences =
            getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity",
                                 MODE_PRIVATE);
      if (preferences != null)
      {
         result = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE",
                                                          PlayOrder.SEQUENTIAL.name()));
      }
      
      // Reached only if no preferences object was returned.
      if (result == null)
      {
         if (playlist != null)
         {
            result = playlist.getPlayOrder();
         }
         else if (audioService != null)
         {
            result = audioService.getPlayOrder();
         }
         else
         {
            result = PlayOrder.SEQUENTIAL;
         }
      }

      return result;
   }

   /**
    * Saves the display position of the playlist.
    */
   private void saveListPosition()
   {
      // Save scroll position
      final int index = getListView().getFirstVisiblePosition();
      // The offset of the first visible row; an empty list gives 0, so the restore lands at the
      // top.
      final View topView = getListView().getChildAt(0);
      final int top = (topView == null) ? 0 : topView.getTop();
      
      // getPreferences(0) is the activity's private file, separate from the shared file that holds
      // the modes. updateListAdapter reads listIndex and listTop back from it.
      final SharedPreferences preferences = getPreferences(0);
      if (preferences != null)
      {
         final SharedPreferences.Editor editor = preferences.edit();
         if (editor != null)
         {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);            
            // The playback state and current index are stored by name and number only when a
            // playlist exists.
            if (playlist != null)
            {
               editor.putString("playerState", playlist.getPlaybackState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            
            editor.commit();
         }
      }
   }

   /**
    * Checks if the service is playing this playlist.
    *
    * @return true, if the service's playlist matches this playlist.
    */
   final boolean isPlayingThisPlaylist()
   {
      // Uses matches rather than identity, so an equal but distinct playlist object still counts
      // as this playlist.
      return (audioService != null) && (playlist != null)
             && (playlist.matches(audioService.getPlaylist()));
   }

   /**
    * Determines if this device has a cellular radio.
    *
    * @return true, if it is a cellular phone or the telephony service is
    * missing.
    */
   private boolean hasCellularPhone()
   {
      final TelephonyManager telephonyManager =
         (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

      // A null telephony manager counts as a phone; only PHONE_TYPE_NONE returns false.
      return (telephonyManager == null) ||
             (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
   }

   /**
    * Creates the intent to share the current track. If a track is loaded in
    * the service, that's what will be shared; otherwise the current item of
    * the playlist is used.
    *
    * @return the intent to share the current track.
    */
   private Intent createShareIntent()
   {
      // The priority order is: the service's loaded track, wrapped in listening_to and dropped if
      // it equals no_track, then the current item of the activity's list, then the app name.
      String sentText = "";
      final String temp;
      if (audioService != null)
      {
         if (audioService.hasTrack())
         {
            temp = audioService.getNowPlayingText();
            if ((temp != null) && (temp.length() > 0))
            {
               if (!(temp.equals(getString(R.string.no_track))))
               {
                  sentText = getString(R.string.listening_to, temp);
               }
            }

            final AudioItem item = audioService.getCurrentItem();
            if (item != null)
            {
               // The URI is appended with a separating space when the service's current item asks
               // to share it, even when the text is empty.
               if (item.shouldShareUri())
               {
                  if (sentText.length() > 0)
                  {
                     sentText += ' ';
                  }

                  sentText += item.getUri();
               }
            }
         }
         else if (playlist != null)
         {
            // An index of -1 means the list has no current item, so the text stays empty and falls
            // back to the app name.
            if (playlist.getCurrentIndex() != -1)
            {
               sentText = buildNowPlayingText(playlist.getCurrentItem());
            }
         }
      }
      else if (playlist != null)
      {
         if (playlist.getCurrentIndex() != -1)
         {
            sentText = buildNowPlayingText(playlist.getCurrentItem());
         }
      }

      // Only the service-track branch can leave an empty text, because buildNowPlayingText always
      // returns formatted text.
      if (sentText.length() == 0)
      {
         sentText = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
      }

      // Create an intent for sharing just this audio item.
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_TEXT, sentText);
      return sendIntent;
   }

   /**
    * Show a progress item in the action bar.
    */
   private void showRefreshProgress()
   {
      // With a menu item the spinner shows at once. Otherwise the request is remembered and
      // onCreateOptionsMenu replays it.
      if (refreshItem != null)
      {
         refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressPending = false;
      } else {
         progressPending = true;          
      }
   }

   /**
    * Dismiss the progress item in the action bar.
    */
   final void hideRefreshProgress()
   {
      // Clears the pending flag even without a menu item, so a deferred spinner is not shown
      // later.
      if (refreshItem != null)
      {
         refreshItem.setActionView(null);
      }
      progressPending = false;
   }

   /**
    * Refreshes the seek bar.
    */
   final void refreshSeekBar()
   {
      // Always looked up again, because onStop sets seekBar to null.
      seekBar = (SeekBar)findViewById(R.id.seekbar);
      if (seekBar != null)
      {
         // The bar is enabled only when the service plays this playlist; otherwise it stays
         // disabled and keeps its values.
         if ((audioService != null) && (isPlayingThisPlaylist()))
         {
            seekBar.setEnabled(true);
            if (audioService.hasTrack())
            {
               // The bar's maximum is the service's duration, so progress and position share the
               // service's unit.
               seekBar.setMax(audioService.getDuration());
               // The title is reloaded only when the view reference was reset, which playTrack and
               // onStop do.
               if (trackTitleView == null)
               {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               final int seekPosition = audioService.getPosition();
               // A position of -1 is shown as 0 and "0:00"; the same applies to the total time
               // below.
               if (seekPosition != -1)
               {
                  seekBar.setProgress(seekPosition);
                  setCurrentTime(TimeFormatter.format(seekPosition));
               }
               else
               {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
               final int duration = audioService.getDuration();
               if (duration != -1)
               {
                  setTotalTime(TimeFormatter.format(duration));
               }
               else
               {
                  setTotalTime("0:00");
               }
               // The position runnable is posted after 1000 ms only while playing.
               if (audioService.isPlaying())
               {
                  // Query the playback position
                  seekBar.postDelayed(positionUpdater, 1000);
               }               
            }
            else
            {
               seekBar.setProgress(0);
            }
            // A new listener is attached on every refresh, replacing the previous one.
            seekBar.setOnSeekBarChangeListener(new SeekBarListener6(this));
            // The button state follows the service's actual playing flag.
            updatePlayPauseButtons(audioService.isPlaying());
         }
         else
         {
            seekBar.setEnabled(false);
         }
      }
   }
   
   /**
    * Runnable to request the current playback position.
    */
   Runnable positionUpdater = new PositionUpdater(this);

   /**
    * Saves the playlist to a file.
    */
   final void savePlaylist()
   {
      // The playlist is published through the manager's static current playlist before the service
      // starts; the intent carries only the file name.
      final Intent intent =
         new Intent("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.action.SAVE",
                    null, this,
                    Audio146422_PlaylistManager.class);
      intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146422_playlist.json");
      Audio146422_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   /*
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onActivityResult(int, int,
    * android.content.Intent)
    */
   @Override
   protected void onActivityResult(final int requestCode,
                                   final int resultCode, final Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
   }

   /*
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onBackPressed()
    */
   @Override
   public void onBackPressed()
   {
      AdManager.onActivityBackPressed(this);
      super.onBackPressed();
   }

   /*
    * (non-Javadoc)
    * 
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
   @Override
   public void onClick(View view)
   {
      if (view != null)
      {
         int id = view.getId();
         // Play resumes at the activity list's current index, or 0 with no list, and player type
         // 0. The service is given this activity's playlist first.
         if (id == R.id.play)
         {
            if (audioService != null)
            {
               audioService.setPlaylist(playlist);
               audioService.refresh();
               final Intent serviceIntent =
                  new Intent(audioService.getPlayAction(),
                             null, this,
                             audioService.getClass());
               serviceIntent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX",
                                      playlist != null ? playlist.getCurrentIndex() : 0);
               serviceIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
               startService(serviceIntent);
            }
         }
         else if (id == R.id.pause)
         {
            if (audioService != null)
            {
               startService(new Intent(audioService.getPauseAction(),
                                       null,
                                       this,
                                       audioService.getClass()));
            }
         }
         else if (id == R.id.stop)
         {
            if (audioService != null)
            {
               startService(new Intent(audioService.getStopAction(),
                                       null,
                                       this,
                                       audioService.getClass()));
            }
         }
         else if (id == R.id.prev)
         {
            // If the service plays this list, it is asked to move. Otherwise only the local cursor
            // moves and the rows redraw, without starting playback.
            if (isPlayingThisPlaylist())
            {
               startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null)
            {
               playlist.previous();
               BaseAdapter adapter =
                  (BaseAdapter)getListAdapter();
               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.next)
         {
            // Same split as previous. AdvanceMode.MANUAL is passed when only the local list moves.
            if (isPlayingThisPlaylist())
            {
               startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null)
            {
               playlist.advance(AdvanceMode.MANUAL);
               BaseAdapter adapter =
                  (BaseAdapter)getListAdapter();
               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.indicator_shuffle_box)
         {
            // Toggle shuffle mode.
            if (getShuffleMode() == PlayOrder.SEQUENTIAL)
            {
               // Turn shuffle on.
               setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
               // Turn shuffle off.
               setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if (id == R.id.indicator_repeat_box)
         {
            // Cycle through repeat modes
            final RepeatMode originalRepeat = getRepeatMode();

            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
            switch (originalRepeat)
            {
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

   /*
    * (non-Javadoc)
    * 
    * @see
    * android.app.Activity#onContextItemSelected(android.view.MenuItem)
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item)
   {
      // onCreateContextMenu uses the raw list position as the item id and the action as the group
      // id. Adding listOffset turns that position into a playlist index.
      boolean handled = true;
      final int index = item.getItemId();
      if (index != -1)
      {
         final int adjustedIndex = listOffset + index;
         switch (item.getGroupId())
         {
            case 1: // Ringtone
               handled = true;
               if (ringtoneEnabled)
               {
                  setAsSound(adjustedIndex, RingtoneManager.TYPE_RINGTONE);
               }
               break;
            case 2:
               handled = true;
               if (notificationEnabled)
               {
                  setAsSound(adjustedIndex, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;
            case 3:
               handled = true;
               if (alarmEnabled)
               {
                  setAsSound(adjustedIndex, RingtoneManager.TYPE_ALARM);
               }
               break;
            case 4:
               handled = true;
               Intent sendIntent = null;
               if (shareEnabled)
               {
                  if (playlist != null)
                  {
                     final AudioItem audioItem =
                        playlist.getItem(adjustedIndex);
                     if (audioItem != null)
                     {
                        String sentText = buildNowPlayingText(audioItem);
                        // If the built text were empty, the listening_to text with the app name is
                        // appended instead.
                        if (sentText.length() == 0)
                        {
                           sentText += getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));                     
                        }
         
                        sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sentText);
                     }
                     else
                     {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     }               
                  }
                  else
                  {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
                  if (sendIntent != null)
                  {
                     startActivity(sendIntent);
                  }
               }
               break;
            case 6:
               handled = true;
               if (playlist != null)
               {
                  final AudioItem audioItem =
                     playlist.getItem(adjustedIndex);
                  if (audioItem != null)
                  {
                     audioItem.getTrackType().isLiveStream();
                     // The item is stored before dialog 3 opens; onPrepareDialog reads pendingItem
                     // to start the fetch.
                     pendingItem = audioItem;
                     // Show the "getting track info" progress dialog.
                     showDialog(3);
                  }
               }
               break;
            case 11:
               if (playlist != null)
               {
                  final AudioItem audioItem =
                     playlist.getItem(adjustedIndex);
                  if ((audioItem != null) && (audioItem.isDownloadable()))
                  {
                     if ((!audioItem.getTrackType().isLiveStream()))
                     {
                        // Non-live, downloadable items are downloaded through the bound cache
                        // service if there is one. Otherwise the service is started with a
                        // DOWNLOAD intent and AUTOPLAY true.
                        if (audioCacheService != null)
                        {
                           // Download and play (after the item is downloaded)
                           audioCacheService.download(audioItem.getUri(), false, true);
                        }
                        else
                        {
                           final Intent intent =
                              new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
                                         null, 
                                         getApplicationContext(), 
                                         AudioCacheService.class);
                           intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
                           intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
                           startService(intent);
                        }
                     }
                  }
               }
               break;
            case 12:
               if (playlist != null)
               {
                  final AudioItem audioItem =
                     playlist.getItem(adjustedIndex);
                  if ((audioItem != null) && (audioItem.isDownloadable()))
                  {
                     if ((!audioItem.getTrackType().isLiveStream()))
                     {
                        // The same path as the download-and-play group, with AUTOPLAY false and
                        // the last download argument false.
                        if (audioCacheService != null)
                        {
                           // Download
                           audioCacheService.download(audioItem.getUri(), false, false);
                        }
                        else
                        {
                           final Intent intent =
                              new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
                                         null, 
                                         getApplicationContext(), 
                                         AudioCacheService.class);
                           intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
                           intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
                           startService(intent);
                        }
                     }
                  }
               }
               break;
            case 13:
               // Cancelling needs a bound cache service; without one, nothing happens.
               if ((playlist != null) && (audioCacheService != null))
               {
                  final AudioItem audioItem = playlist.getItem(adjustedIndex);
                  if (audioItem != null)
                  {
                     audioCacheService.cancelDownload(audioItem.getUri());
                  }
               }
               break;
            case 14:
            case 15:
               // Groups 14 and 15 both play the selected row.
               playTrack(adjustedIndex);
               break;
            case 16:
               // Pause and stop act only when the service plays this playlist and the row is its
               // current track.
               if ((audioService != null) && (playlist != null) && 
                   ((playlist.matches(audioService.getPlaylist())) && playlist.isCurrentIndex(adjustedIndex)))
               {
                  audioService.refresh();
                  audioService.setAutoPlay(false);
                  startService(new Intent(audioService.getPauseAction(),
                                          null,
                                          this,
                                          audioService.getClass()));
               }
               break;
            case 17:
               if ((audioService != null) && (playlist != null) && 
                   ((playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(adjustedIndex))))
               {
                  audioService.refresh();
                  audioService.setAutoPlay(false);
                  startService(new Intent(audioService.getStopAction(),
                                          null,
                                          this,
                                          audioService.getClass()));
               }
               break;
            case 18:
               // For the playing track, this seeks to 0 and resets cached progress. For other
               // rows, only the cached progress is reset. The rows are redrawn only if one of
               // these happened.
               boolean refreshIt = false;
               if ((audioService != null) && (playlist != null))
               {
                  if ((playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(adjustedIndex)))
                  {
                     audioService.refresh();
                     audioService.setAutoPlay(false);
                     audioService.seekTo(0);                  
                     if (audioCacheService != null)
                     {
                        audioCacheService.setProgress(playlist.getUri(adjustedIndex), 0);
                     }
                     refreshIt = true;
                  }
                  else if (audioCacheService != null)
                  {
                     audioCacheService.setProgress(playlist.getUri(adjustedIndex), 0);
                     refreshIt = true;                     
                  }
               }
               if (refreshIt)
               {
                  final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                  if (adapter != null)
                  {
                     adapter.notifyDataSetChanged();
                  }
               }
               break;
            case 19:
               if (playlist != null)
               {
                  final AudioItem audioItem =
                     playlist.getItem(adjustedIndex);
                  if (audioItem != null)
                  {
                     // Delete the item from the cache.
                     if (audioCacheService != null)
                     {
                        // Deletes through the bound cache service, or starts the service with a
                        // DELETE intent when it is not bound.
                        audioCacheService.deleteFile(audioItem.getUri());
                     }
                     else
                     {
                        // Launch the service
                        final Intent intent =
                           new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE",
                              null, 
                              getApplicationContext(), 
                              AudioCacheService.class);
                        intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
                        startService(intent);
                     }
                  }
               }
               break;
            default:
               // Unknown groups and an item id of -1 go to the superclass.
               handled = super.onContextItemSelected(item);
               break;
         }
      }
      else
      {
         handled = super.onContextItemSelected(item);
      }

      return handled;
   }

   /*
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);

      ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
      View inflated;
      if (stub != null)
      {
         stub.setLayoutResource(R.layout.music_controls);
         // -1 is View.NO_ID, so the inflated controls keep their own root id.
         stub.setInflatedId(-1);
         inflated = stub.inflate();
         if (inflated == null)
         {
            stub.setVisibility(View.GONE);
         }
         else
         {
            TextView textView =
               (TextView)inflated.findViewById(R.id.track_title);
            if (textView != null)
            {
               try
               {
                  // If the color cannot be parsed, the title keeps its layout color.
                  textView.setTextColor(ColorParser.parseColor("#bebebe"));
               }
               catch (IllegalArgumentException exception)
               { }
            }
         }
      }

      // All transport and indicator views share this activity as their click listener; missing
      // views are skipped.
      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null)
      {
         playButton.setOnClickListener(this);
      }                             
      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         pauseButton.setOnClickListener(this);
      }
      final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
      if (prevButton != null)
      {
         prevButton.setOnClickListener(this);
      }
      final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
      if (nextButton != null)
      {
         nextButton.setOnClickListener(this);
      }
      View view = findViewById(R.id.indicator_shuffle_box);
      if (view != null)
      {
         view.setOnClickListener(this);
      }
      view = findViewById(R.id.indicator_repeat_box);
      if (view != null)
      {
         view.setOnClickListener(this);
      }

      // -1 marks the theme as not yet read.
      if (themeId == -1)
      {
         themeId = ActivityUtils.getThemeId(this);
      }
      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
      {
         ActivityUtils.setupActionBar(actionBar, false,
                                      homeAsUpPolicy.shouldUseHomeAsUp(this,
                                                               "list"));
         ActivityUtils.applyTheme(this, actionBar, themeId);
      }
      
      final ListView listView = getListView();
      // Rows get a context menu; see onCreateContextMenu for the groups added.
      registerForContextMenu(listView);
      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if (backgroundImage != null)
      {
         ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146422_background_image);
      }

      boolean openingTrackInfo = false;
      // Restores track-info state after rotation. openingTrackInfo is true while a fetch was
      // pending or the dialog was open.
      if (savedInstanceState != null)
      {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastHtml = savedInstanceState.getString("LastBad7Html");
         pendingItem =
            (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         openingTrackInfo = (pendingItem != null) || showingTrackInfo;

         trackInfoTitle =
            savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum =
            savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist =
            savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear =
            savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast =
            savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription =
            savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

         statusText =
            savedInstanceState.getString("StatusText");
         if (statusText != null)
         {
            setTrackTitle(statusText);
         }
         progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      // Auto-play of the first track happens only on a launch without saved state.
      needsInitialUpdate = (savedInstanceState == null);

      // If the manager holds no playlist yet, this decides between loading a stored expandable
      // list and building the fixed one.
      if (Audio146422_PlaylistManager.getCurrentPlaylist() == null)
      {
         playlistExpandable =
            Playlist.isExpandable(this, R.array.Audio146422_track_types,
                                  R.array.Audio146422_track_files);

         // The stored list is accepted up to 86400000 ms (24 hours) old. A reply may start an
         // expansion through PLAYLIST_NOT_LOADED.
         if (playlistExpandable)
         {
            needRefreshAction = true;
            // Load the saved playlist; the age limit is dropped while track
            // info is being shown.
            loadPlaylist((openingTrackInfo || showingTrackInfo) ? 0L : 86400000L);
         }
         else
         {
            // The playlist is fixed.
            playlist =
               new PlaylistBuilder(this)
               .setId("Audio146422/playlist_610270_499528_146422")
               .setTrackResources(this,
                          R.array.Audio146422_track_files,
                          R.array.Audio146422_track_titles,
                          R.array.Audio146422_track_descriptions,
                          R.array.Audio146422_track_types)
               .setSource(PlaylistSource.AUTOMATIC)
               .setPlayOrder(getShuffleMode())
               .setRepeatMode(getRepeatMode())
               .setOwner(getClass().getName())
               .build();
            // Only the fixed path fills the list right away; the expandable path waits for the
            // manager's broadcast.
            updateListAdapter(listView);
         }
      }
      else
      {
         // The flags are recomputed only on a fresh launch; after rotation the restored values
         // stand.
         if (savedInstanceState == null)
         {
            playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Audio146422_track_types, R.array.Audio146422_track_files);
         }

         // The saved playlist exists. Show a progress indicator if it's being
         // updated.
         if (Audio146422_PlaylistManager.isLoadingOrExpanding(this))
         {
            // A spinner is shown if the manager is still busy.
            showRefreshProgress();
         }
      }

      // Volume keys adjust the music stream while this activity is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
      AdManager.onActivityCreated(this);

      // The rotation is recorded at creation in lastRotation.
      final Display display =
         ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null)
      {
         // Store the current display rotation.
         lastRotation = display.getRotation();
      }      
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
    * android.view.View, android.view.ContextMenu.ContextMenuInfo)
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu,
                                   View snipView,
                                   ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, snipView, menuInfo);
      AdapterView.AdapterContextMenuInfo info =
         (AdapterView.AdapterContextMenuInfo)menuInfo;
      // The menu uses the same position plus listOffset mapping as onContextItemSelected, which
      // reverses it.
      final int index = info.position + listOffset;

      if (playlist != null)
      {
         if (playlist.isValidIndex(index))
         {
            AudioItem mediaItem =
               playlist.getItem(index);
            if (mediaItem != null)
            {
               menu.setHeaderTitle(mediaItem.getTitle());
               menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else
            {
               menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone is offered only on devices that hasCellularPhone accepts. Notification,
            // alarm and share depend only on their flags.
            if (ringtoneEnabled && hasCellularPhone())
            {
               menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
               menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
               menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled)
            {
               menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }               
         }
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onCreateDialog(int)
    */
   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog = null;

      switch (id)
      {
         // Dialog ids: 0 about, 2 track info, 3 the indeterminate fetch progress. onPrepareDialog
         // fills 2 and starts the work for 3.
         case 0: // About
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
         case 2: // Track info
            // The inflated view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its fields.
            trackInfoView =
               LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog =
               new AlertDialog
            .Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok,
                               new LegacyOkDismissListener(this))
                               .setOnCancelListener(new LegacyCancelDismissListener(this))
                               .create();
            break;
         case 3: // Getting track info
            final ProgressDialog progressDialog =
               new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog is handled by LegacyCancelLoadListener.
            progressDialog.setOnCancelListener(new LegacyCancelLoadListener(this));
            break;
         default:
            dialog = super.onCreateDialog(id);
            break;
      }

      return dialog;
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * android.app.Activity#onCreateOptionsMenu(android.view.Menu)
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if (shareVisible)
      {
         final MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null)
         {
            final ShareActionProvider shareActionProvider =
               (ShareActionProvider)shareItem.getActionProvider();
            if (shareActionProvider != null)
            {
               shareActionProvider.a("share_history.xml");
               // The share intent is built when the menu is created; onOptionsItemSelected builds
               // a new one when share is chosen.
               shareActionProvider.a(createShareIntent());
            }
         } 
      }
      else
      {
         menu.removeItem(R.id.share);         
      }

      inflater.inflate(R.menu.default_options_menu, menu);
      
      // The refresh item is kept only when a refresh is possible. A spinner requested earlier is
      // replayed now that the item exists.
      if (needRefreshAction)
      {
         refreshItem = menu.findItem(R.id.refresh);
         if (progressPending)
         {
            showRefreshProgress();
         }
      }
      else
      {
         // Clearing refreshItem makes later show calls defer instead of touching a removed item.
         refreshItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }

   /*
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onDestroy()
    */
   @Override
   protected void onDestroy()
   {
      AdManager.onActivityDestroyed(this);
      super.onDestroy();

      AudioService savedService = audioService;
      // Cancels any track-info fetch and drops the service reference. Unbinding is done in onStop.
      if (currentTask != null)
      {
         currentTask.cancel(true);
         currentTask = null;
      }
      pendingItem = null;
      audioService = null;

      // Release the background image.
      if (backgroundImage != null)
      {
         // Both drawables are released and the view reference dropped.
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }


   /*
    * (non-Javadoc)
    * 
    * @see
    * android.app.ListActivity#onListItemClick(android.widget.ListView,
    * android.view.View, int, long)
    */
   @Override
   protected void onListItemClick(final ListView l, final View v,
                            final int position, final long id)
   {
      // The tapped row maps to playlist index position plus listOffset; negative results are
      // ignored.
      final int adjustedIndex = listOffset + position;

      if (adjustedIndex >= 0)
      {
         playTrack(adjustedIndex);
      }

      super.onListItemClick(l, v, position, id);
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
    */
   @Override
   public boolean onOptionsItemSelected(final MenuItem item)
   {
      boolean handled = false;

      switch (item.getItemId())
      {
         case R.id.stop:
            handled = true;
            if (audioService != null)
            {
               startService(new Intent(audioService.getStopAction(),
                                       null,
                                       this,
                                       audioService.getClass()));
            }
            break;
         case R.id.refresh:
            handled = true;
            // The position is saved before expanding, so updateListAdapter restores it when
            // PLAYLIST_EXPANDED arrives.
            saveListPosition();
            expandPlaylist();
            break;
         case R.id.share:
            handled = true;
            startActivity(createShareIntent());
            break;
         case R.id.shuffle_mode_on:
            // handled stays false for the shuffle items, so the item is also offered to
            // ActivityUtils.handleOptionsItem and the superclass.
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;
         case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;
         case R.id.repeat_mode_off:
            // The repeat items act only when a playlist exists.
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
            }
            break;
         case R.id.repeat_mode_single:
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
            }
            break;
         case R.id.repeat_mode_all:
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
            }
            break;
         case R.id.goto_current_track:
            if (playlist != null)
            {
               final AudioService service = audioService;
            }
            // Go-to-current-track always shows the no_current_track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
         default:
            break;
      }

      // Items this method did not handle go first to ActivityUtils.handleOptionsItem, then to the
      // superclass.
      return handled ||
             ActivityUtils.handleOptionsItem(this, item) ||
             super.onOptionsItemSelected(item);
   }

   /*
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onPause()
    */
   @Override
   protected void onPause()
   {
      AdManager.onActivityPaused(this);
      super.onPause();    
      // The scroll position and playback state are saved on every pause. retainingConfig is reset
      // here.
      saveListPosition();
      retainingConfig = false;
   }

   /**
    * Adjusts dialog text before it is shown
    * @param id
    * @param dialog
    *
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);
      // Dialog 2 shows the title, or track_has_no_title when it is empty. Each other section's
      // heading, line and text are hidden when its string is null or empty.
      if (id == 2)
      {
         if (showingTrackInfo)
         {
            if (trackInfoView != null)
            {
               TextView textView =
                  (TextView)trackInfoView.findViewById(R.id.title_text);
               if (textView != null)
               {
                  if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0))
                  {
                     textView.setText(getString(R.string.track_has_no_title));
                  }
                  else
                  {
                     textView.setText(trackInfoTitle);
                  }
               }

               View headingView =
                  trackInfoView.findViewById(R.id.artist_heading);
               View lineView =
                  trackInfoView.findViewById(R.id.artist_line);
               textView =
                  (TextView)trackInfoView.findViewById(R.id.artist_text);
               if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0))
               {
                  if (headingView != null)
                  {
                     headingView.setVisibility(View.GONE);
                  }
                  if (lineView != null)
                  {
                     lineView.setVisibility(View.GONE);
                  }
                  if (textView != null)
                  {
                     textView.setVisibility(View.GONE);
                  }
               }
               else
               {
                  if (headingView != null)
                  {
                     headingView.setVisibility(View.VISIBLE);
                  }
                  if (lineView != null)
                  {
                     lineView.setVisibility(View.VISIBLE);
                  }
                  if (textView != null)
                  {
                     textView.setText(trackInfoArtist);
                     textView.setVisibility(View.VISIBLE);
                  }
               }

               headingView =
                  trackInfoView.findViewById(R.id.album_heading);
               lineView =
                  trackInfoView.findViewById(R.id.album_line);
               textView =
                  (TextView)trackInfoView.findViewById(R.id.album_text);
               if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0))
               {
                  if (headingView != null)
                  {
                     headingView.setVisibility(View.GONE);
                  }
                  if (lineView != null)
                  {
                     lineView.setVisibility(View.GONE);
                  }
                  if (textView != null)
                  {
                     textView.setVisibility(View.GONE);
                  }
               }
               else
               {
                  if (headingView != null)
                  {
                     headingView.setVisibility(View.VISIBLE);
                  }
                  if (lineView != null)
                  {
                     lineView.setVisibility(View.VISIBLE);
                  }
                  if (textView != null)
                  {
                     textView.setText(trackInfoAlbum);
                     textView.setVisibility(View.VISIBLE);
                  }
               }

               headingView =
                  trackInfoView.findViewById(R.id.year_heading);
               lineView =
                  trackInfoView.findViewById(R.id.year_line);
               textView =
                  (TextView)trackInfoView.findViewById(R.id.year_text);
               if ((trackInfoYear == null) || (trackInfoYear.length() <= 0))
               {
                  if (headingView != null)
                  {
                     headingView.setVisibility(View.GONE);
                  }
                  if (lineView != null)
                  {
                     lineView.setVisibility(View.GONE);
                  }
                  if (textView != null)
                  {
                     textView.setVisibility(View.GONE);
                  }
               }
               else
               {
                  if (headingView != null)
                  {
                     headingView.setVisibility(View.VISIBLE);
                  }
                  if (lineView != null)
                  {
                     lineView.setVisibility(View.VISIBLE);
                  }
                  if (textView != null)
                  {
                     textView.setText(trackInfoYear);
                     textView.setVisibility(View.VISIBLE);
                  }
               }

               headingView =
                  trackInfoView.findViewById(R.id.shoutcast_heading);
               lineView =
                  trackInfoView.findViewById(R.id.shoutcast_line);
               textView =
                  (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
               if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0))
               {
                  if (headingView != null)
                  {
                     headingView.setVisibility(View.GONE);
                  }
                  if (lineView != null)
                  {
                     lineView.setVisibility(View.GONE);
                  }
                  if (textView != null)
                  {
                     textView.setVisibility(View.GONE);
                  }
               }
               else
               {
                  if (headingView != null)
                  {
                     headingView.setVisibility(View.VISIBLE);
                  }
                  if (lineView != null)
                  {
                     lineView.setVisibility(View.VISIBLE);
                  }
                  if (textView != null)
                  {
                     textView.setText(trackInfoShoutcast);
                     textView.setVisibility(View.VISIBLE);
                  }
               }

               headingView =
                  trackInfoView.findViewById(R.id.description_heading);
               lineView =
                  trackInfoView.findViewById(R.id.description_line);
               textView =
                  (TextView)trackInfoView.findViewById(R.id.description_text);
               if ((trackInfoDescription == null) || (trackInfoDescription.length() <= 0))
               {
                  if (headingView != null)
                  {
                     headingView.setVisibility(View.GONE);
                  }
                  if (lineView != null)
                  {
                     lineView.setVisibility(View.GONE);
                  }
                  if (textView != null)
                  {
                     textView.setVisibility(View.GONE);
                  }
               }
               else
               {
                  if (headingView != null)
                  {
                     headingView.setVisibility(View.VISIBLE);
                  }
                  if (lineView != null)
                  {
                     lineView.setVisibility(View.VISIBLE);
                  }
                  if (textView != null)
                  {
                     textView.setText(trackInfoDescription);
                     textView.setVisibility(View.VISIBLE);

                     final ScrollView scrollView =
                        (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                     if (scrollView != null)
                     {
                        // Posted to the scroll view so it runs after the dialog's current layout
                        // pass.
                        scrollView.post(new LegacyScrollRunnable(this, scrollView));
                     }
                  }
               }
            }
         }
      }
      else if (id == 3)
      {
         // Dialog 3 starts the fetch for pendingItem. A null item posts the error runnable
         // instead.
         final AudioItem item = pendingItem;
         if (item != null)
         {
            if (item.getTrackType().isLiveStream())
            {
               // For a live stream whose URI equals lastHtml, empty metadata is posted without
               // fetching. Any other live URI starts a metadata fetch.
               if (isDifferentFromLast(item.getUri()))
               {
                  pendingItem = item;
                  LegacyTrackResolveHandler resolveHandler =
                     new LegacyTrackResolveHandler(this, item);
                  final MetadataFetchTask fetchTask = new MetadataFetchTask(resolveHandler);
                  currentTask = fetchTask;
                  fetchTask.execute(new String[] {item.getUri()});
               }
               else
               {
                  postMetadata(item, ShoutcastMetadata.empty());
               }
            }
            else
            {
               pendingItem = item;
               LegacyInfoLoadHandler infoHandler =
                  new LegacyInfoLoadHandler(this, item);
               // Asset items read their info from the packaged asset. Other non-live items fetch
               // their URI with HtmlTask.
               if (item.isAsset())
               {
                  final AssetFetchTask assetTask = new AssetFetchTask(infoHandler);
                  currentTask = assetTask;
                  try
                  {
                     String filename = item.getUri();
                     final String rootFolder = (playlist != null) ? playlist.getFolder() : null;
                     // A non-empty playlist folder is prefixed. Example: folder "tracks" and URI
                     // "a.mp3" open "tracks/a.mp3".
                     if ((rootFolder != null) && (!"".equals(rootFolder)))
                     {
                        filename = rootFolder + '/' + filename;
                     }
                     // Read the track info from the asset.
                     assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(filename)});
                  }
                  catch (IOException exception)
                  {
                     // If the asset cannot be opened, the task and pending item are cleared and
                     // LegacyStartTrackRunnable is posted for the item.
                     exception.printStackTrace();
                     currentTask = null;
                     pendingItem = null;
                     if (uiHandler != null)
                     {
                        uiHandler.post(new LegacyStartTrackRunnable(this, item));
                     }
                  }
               }
               else
               {
                  final HtmlTask htmlTask = new HtmlTask(infoHandler);
                  currentTask = htmlTask;
                  htmlTask.execute(new String[] {item.getUri()});
               }
            }
         }
         else
         {
            if (uiHandler != null)
            {
               uiHandler.post(new LegacyTrackErrorRunnable(this));
            }
         }
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
    */
   @Override
   public boolean onPrepareOptionsMenu(final Menu menu)
   {
      final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
      if (shuffleItem != null)
      {
         SubMenu subMenu = shuffleItem.getSubMenu();
         if (subMenu != null)
         {
            // The checked submenu entries follow the persisted modes each time the menu is
            // prepared.
            final PlayOrder shuffleMode = getShuffleMode();
            MenuItem mi =
               subMenu.findItem((shuffleMode == PlayOrder.SEQUENTIAL ?
                        R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on));
            if (mi != null)
            {
               mi.setChecked(true);
            }
         }
      }

      final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
      if (repeatItem != null)
      {
         SubMenu subMenu = repeatItem.getSubMenu();
         if (subMenu != null)
         {
            final RepeatMode repeatMode = getRepeatMode();
            int id;

            // Any repeat mode other than ONE_TRACK and ALL_TRACKS checks the off entry.
            switch (repeatMode)
            {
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

            MenuItem mi = subMenu.findItem(id);
            if (mi != null)
            {
               mi.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }

   /*
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onRestart()
    */
   @Override
   protected void onRestart()
   {
      super.onRestart();      

      // Only expandable playlists are refreshed. An EXPANDED status starts a new expansion, SAVED
      // reloads with the 24-hour limit, and any other status does nothing.
      if (playlistExpandable)
      {
         AdManager.isAdsEnabled();
         final PlaylistStatus playlistStatus =
            Audio146422_PlaylistManager.readStatus(this);
         if (playlistStatus == PlaylistStatus.EXPANDED)
         {
            expandPlaylist();
         }
         else if (playlistStatus == PlaylistStatus.SAVED)
         {
            loadPlaylist(86400000L);
         }
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * android.app.Activity#onRestoreInstanceState(android.os.Bundle)
    */
   @Override
   protected void onRestoreInstanceState(final Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);

      // Kept until onResume applies it to the list view.
      listState = savedInstanceState.getParcelable("listState");
   }

   /*
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onResume()
    */
   @Override
   protected void onResume()
   {
      super.onResume();
      if (listState != null)
      {
         // Applied once, then cleared so later resumes keep the user's scroll.
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      AdManager.onActivityResumed(this);
   }


   /*
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onRetainNonConfigurationInstance()
    */
   @Override
   public Object onRetainNonConfigurationInstance()
   {
      // Marks a teardown for a configuration change; onPause resets the flag.
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * android.app.Activity#onSaveInstanceState(android.os.Bundle)
    */
   @Override
   public void onSaveInstanceState(final Bundle savedInstanceState)
   {
      super.onSaveInstanceState(savedInstanceState);

      // The list state is stored here, and onRestoreInstanceState and onResume apply it again.
      listState = getListView().onSaveInstanceState();
      savedInstanceState.putParcelable("listState", listState);

      // GettingTrackInfo is written only while a fetch is pending. postMetadata clears
      // pendingItem, so a finished fetch is not restarted.
      if (pendingItem != null)
      {
         savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
      }
      savedInstanceState.putString("LastBad7Html", lastHtml);
      savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The dialog scroll offset is recorded only while track info is showing.
      if (showingTrackInfo && (trackInfoView != null))
      {
         final View scrollView =
            trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null)
         {
            trackInfoScrollY = scrollView.getScrollY();
            savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }

      savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
      savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
      savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
      savedInstanceState.putString("TrackInfoYear", trackInfoYear);
      savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
      savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
      savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
      savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      savedInstanceState.putString("StatusText", statusText);
   }

   /*
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onStart()
    */
   @Override
   protected void onStart()
   {
      super.onStart();
      AdManager.onActivityStarted(this);
      ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeId);
      streamType = PodcastPreferences.getPlayerType(this);
      // Binds at most once per start. bindRequested covers the time between the request and the
      // connection, and onStop resets both flags.
      if (!serviceBound)
      {
         if (!bindRequested)
         {
            bindRequested = true;
            final Intent serviceIntent =
               new Intent("com.CyleRia.SaberRubai.audio.action.START",
                          null, this,
                          AudioService.class);
            serviceIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioConnection,
                        Context.BIND_AUTO_CREATE);
         }
      }
      // Each receiver is registered only while its field is null. onStop unregisters and nulls
      // them, so every start registers them again.
      if (audioServiceReceiver == null)
      {
         IntentFilter filter =
            new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
         filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
         filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
         filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Audio146422$AudioServiceReceiver(this);
         if (audioServiceReceiver != null)
         {
            registerReceiver(audioServiceReceiver, filter);
         }
      }

      if (setRingtoneReceiver == null)
      {
         IntentFilter filter =
            new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         setRingtoneReceiver = new Audio146422$SetRingtoneReceiver(this);
         if (setRingtoneReceiver != null)
         {
            registerReceiver(setRingtoneReceiver, filter);
         }
      }

      if (playlistManagerReceiver == null)
      {
         IntentFilter filter =
            new IntentFilter("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.CyleRia.SaberRubai.Audio146422.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Audio146422$PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null)
         {
            registerReceiver(playlistManagerReceiver, filter);
         }
      }
      // Without a bound service or a matching playlist this leaves the seek bar disabled.
      refreshSeekBar();   
   }

   /*
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onStop()
    */
   @Override
   protected void onStop()
   {
      super.onStop();
      // An expandable playlist is saved on stop unless the manager is already saving or expanding.
      if (playlistExpandable)
      {
         if (!Audio146422_PlaylistManager.isSavingOrExpanding(this))
         {
            savePlaylist();
         }
      }
      if (metadataTask != null)
      {
         metadataTask.cancel(true);
         metadataTask = null;
      }
      // The service is unbound only if bound, and both bind flags are reset so onStart binds
      // again.
      if (serviceBound)
      {
         unbindService(audioConnection);
         serviceBound = false;
         bindRequested = false;
      }
      if (audioServiceReceiver != null)
      {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (setRingtoneReceiver != null)
      {
         unregisterReceiver(setRingtoneReceiver);
         setRingtoneReceiver = null;
      }
      if (playlistManagerReceiver != null)
      {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }
      // Clear the view references, then hide the refresh progress.
      trackTitleView = null;
      // Clearing seekBar and the title view forces refreshSeekBar to look them up again. Hiding
      // the progress also drops any pending spinner request.
      seekBar = null;
      hideRefreshProgress();
      AdManager.onActivityStopped(this);
   }

   /*
    * (non-Javadoc)
    * 
    * @see android.app.Activity#onUserLeaveHint()
    */
   @Override
   protected void onUserLeaveHint()
   {
      final AudioService service = audioService;
   }
}
