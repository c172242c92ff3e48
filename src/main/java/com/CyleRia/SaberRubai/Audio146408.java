/*
 * Lists a fixed set of audio tracks with play, pause, stop, previous, next, shuffle and repeat
 * controls, and drives playback through a bound AudioService. The playlist is built either
 * directly from resource arrays or, when it is expandable, by a playlist manager service. That
 * service loads, expands and saves the list through a shared static slot and answers by broadcast.
 * Three receivers, registered in onStart and removed in onStop, carry results back into the views.
 * Shuffle and repeat choices live in shared preferences and are read back on every query.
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
import android.content.res.AssetManager;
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

public class Audio146408 extends SherlockListActivity implements View.OnClickListener
{
  private static boolean firstRun = true; 
  private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy();
  /**
   * -1 means the theme has not been resolved yet; onCreate looks it up once and share texts reuse
   * it.
   */
  int themeResId = -1;
  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  TextView timeCurrentView;
  private TextView timeTotalView;
  /**
   * Last text passed to setTrackTitle. It is saved across recreation, and the receivers compare it
   * with the no-track placeholder.
   */
  String statusText;
  SeekBar seekBar;
  
  boolean serviceStarted = false;
  /**
   * Set while a bind is pending, so onStart does not request a second bind before the connection
   * reports. onStop clears it together with serviceStarted after unbinding.
   */
  private boolean bindRequested = false;
  Playlist playlist;
  /**
   * List scroll state carried from onRestoreInstanceState to onResume, then cleared so it is
   * applied only once.
   */
  private Parcelable listState;
  private MenuItem refreshMenuItem;
  /**
   * Records that a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
   * shows it once the item is created.
   */
  private boolean progressWhenReady;
  /**
   * Keeps the refresh item in the options menu. It is set when the playlist can be expanded and is
   * carried across recreation.
   */
  private boolean needRefreshAction;
  private boolean playlistExpandable;
  private Audio146408$AudioServiceReceiver audioServiceReceiver;
  private Audio146408$SetRingtoneReceiver ringtoneReceiver;
  private Audio146408$PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * True only for a launch without saved state. updateList uses it once to start the first track,
   * then clears it.
   */
  boolean freshStart;
  private boolean retainingConfig;
  
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareProviderEnabled = true;
  boolean metadataEnabled = false;
  private final Handler handler = new Handler();
  
  private android.os.AsyncTask loadTask;

  private int lastRotation = -1;
  
  private ImageView backgroundImage;
  
  AudioService audioService;
  private ServiceConnection audioConnection = new PlayerTwoServiceConnection(this);
  
  AudioCacheService audioCacheService;
  boolean cacheServiceBound;
  private ServiceConnection audioCacheConnection = new PlayerTwoCacheConnection(this);

  /**
   * Started when playback pauses and stopped on other states, through startTimeBlink and
   * stopTimeBlink.
   */
  ProgressUpdater controlsHider = new ProgressUpdater(new PlayerTwoBlinkRunnable(this));
  
  /**
   * Posted to the seek bar one second later by refreshSeekBar whenever the service is playing.
   */
  Runnable progressUpdater = new PlayerTwoProgressRunnable(this);
  
  /**
   * This field and the trackInfo strings below feed the track info dialog (id 2), and all of them
   * are saved in onSaveInstanceState.
   */
  boolean showingTrackInfo;
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  private View trackInfoView;
  
  /**
   * Item whose info is being fetched for dialog 3. It is saved across recreation, and postMetadata
   * or a failed asset open clear it.
   */
  AudioItem pendingItem;
  MetadataTask metadataTask;
  /**
   * Compared by hasNewMetadata to skip a repeat live-stream fetch. It is volatile, so a write from
   * any thread is visible to the next reader.
   */
  volatile String lastMetadataHtml;
  
  AudioCache sessionTracker;

  /**
   * Added to adapter positions to get playlist indices in the context menu and in item clicks.
   */
  private int listOffset;
  
  /**
   * Builds the shared listening-to line. It is the title plus a parenthesized list of whichever of
   * artist, album and year are present, and then the URI when the item asks for it to be shared.
   * Example: title "Song", artist "A", no album, year "2001" gives "Song (A, 2001)". Without a
   * title the URI is used alone, with no extras and no second URI. A null item, or one with
   * neither title nor URI, gives empty text, which is still passed through the listening_to
   * format.
   */
  private String buildNowPlayingText(AudioItem item)
  {
    String npText;
    if (item != null)
    {
      npText = item.getTitle();
      if (npText == null || npText.length() <= 0)
      {
        String uri = item.getUri();
        if (uri != null && uri.length() > 0)
          npText = item.getUri();
        else
          npText = "";
      }
      else
      {
        String artistName = item.getArtist();
        String albumTitle = item.getAlbum();
        String albumYear = item.getYear();
        boolean haveArtist = artistName != null && artistName.length() > 0;
        boolean haveAlbum = albumTitle != null && albumTitle.length() > 0;
        boolean haveYear = albumYear != null && albumYear.length() > 0;
        if (haveArtist || haveAlbum || haveYear)
        {
          npText = npText + " (";
          if (haveArtist)
          {
            npText = npText + artistName;
            if (haveAlbum)
              npText = npText + ", " + albumTitle;
            if (haveYear)
              npText = npText + ", " + albumYear;
          }
          else if (haveAlbum)
          {
            npText = npText + albumTitle;
            if (haveYear)
              npText = npText + ", " + albumYear;
          }
          else if (haveYear)
            npText = npText + albumYear;
          npText = npText + ")";
        }
        if (item.shouldShareUri())
        {
          if (npText.length() > 0)
            npText = npText + " ";
          npText = npText + item.getUri();
        }
      }
    }
    else
      npText = "";
    
    return getString(R.string.listening_to, npText);
  }
  
  /**
   * Needs mounted external storage, a playlist, a valid index and a non-live item; a ringtone also
   * needs telephony. The work goes to SetRingtoneService with the item, the playlist folder and
   * the sound type. getSoundTypeName throws for any type other than alarm, notification or
   * ringtone, so callers pass only those RingtoneManager constants.
   */
  private void setAsSound(int position, int type)
  {
    String storageState = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(storageState))
    {
      Playlist p = playlist;
      if (p != null)
      {
        // isValidIndex comes before getItem, so an out-of-range position takes the
        // could-not-get-item toast instead of reaching getItem.
        AudioItem item = p.isValidIndex(position) ? p.getItem(position) : null;
        if (item != null)
        {
          if (item.getTrackType().isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
            return;
          }
        }
        if (item == null)
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
          Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        else
        {
          Intent intent = new Intent(this, SetRingtoneService.class);
          intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", item);
          intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", p.getFolder());
          intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);
          startService(intent);
        }
      }
      else
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    AdManager.onActivitySaveInstanceState(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      int id = view.getId();
      if (id == R.id.play)
      {
        // Play first pushes this activity's playlist into the service, so the service switches to
        // this list even if it held another. It then plays the playlist's current index, or 0 when
        // there is no playlist.
        if (audioService != null)
        {
          audioService.setPlaylist(playlist);
          audioService.refresh();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", playlist == null ? 0 : playlist.getCurrentIndex());
          intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      }
      else if (id == R.id.pause)
      {
        if (audioService != null)
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      }
      else if (id == R.id.stop)
      {
        if (audioService != null)
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
      else if (id == R.id.prev)
      {
        // While the service plays this list, previous and next go through the service. Otherwise
        // only the local cursor moves, and the list redraws to mark the new current row without
        // starting playback.
        if (isPlayingCurrentPlaylist())
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        else if (playlist != null)
        {
          playlist.previous();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
        else
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      else if (id == R.id.next)
      {
        if (isPlayingCurrentPlaylist())
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        else if (playlist != null)
        {
          playlist.advance(AdvanceMode.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
        else
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      else if (id == R.id.indicator_shuffle_box)
      {
        // Shuffle toggles between the two orders; repeat cycles OFF, then ONE_TRACK, then
        // ALL_TRACKS, then back to OFF. Each step persists the new mode and shows a toast.
        PlayOrder playOrder = getPlaylistMode();
        if (playOrder == PlayOrder.SEQUENTIAL)
          setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        else
          setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
      else if (id == R.id.indicator_repeat_box)
      {
        RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode)
        {
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
        }
      }
    }
  }
  
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean result = false;
    int index = item.getItemId();
    // Item ids carry list positions set in onCreateContextMenu; an id of -1 goes to the
    // superclass. The other ids get listOffset added back. Handled groups consume the event, and
    // unknown groups go to the superclass.
    if (index != -1)
    {
      index += listOffset;
      switch (item.getGroupId())
      {
      case 1:  // Ringtone
        if (ringtoneEnabled)
          setAsSound(index, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:  // Notification
        if (notificationEnabled)
          setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:  // Alarm
        if (alarmEnabled)
          setAsSound(index, RingtoneManager.TYPE_ALARM);
        break;
      case 4:  // Share
        if (shareEnabled)
        {
          Intent intent = null;
          Playlist p = playlist;
          String toastMsg = null;
          if (p != null)
          {
            AudioItem audioItem = p.getItem(index);
            if (audioItem != null)
            {
              String nowPlaying = buildNowPlayingText(audioItem);
              if (nowPlaying.length() == 0)
                nowPlaying = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeResId));

              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
            }
            else
              toastMsg = getString(R.string.error_could_not_get_selected_item);
          }
          else
            toastMsg = getString(R.string.error_no_playlist);
          if (toastMsg != null)
            Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
          else if (intent != null)
          {
            startActivity(intent);
          }
        }
        break;
      case 6: // Track Info
      {
        AudioItem audioItem = null;
        Playlist p = playlist;
        if (p != null)
        {
          // The info dialog (id 3) shows a spinner, and its onPrepareDialog starts the fetch for
          // pendingItem, so pendingItem must be set before showDialog.
          audioItem = p.getItem(index);
          if (audioItem != null)
          {
            audioItem.getTrackType().isLiveStream();
            pendingItem = audioItem;
            showDialog(3);
          }
        }
        break;
      }
      case 11:  // Add to Audio Cache and Play
      {
        Playlist p = playlist;
        AudioItem audioItem;
        if (p != null)
        {
          audioItem = p.getItem(index);
          // Only downloadable, non-live items are cached. A bound cache service takes the request
          // directly. Otherwise a DOWNLOAD intent with the URI and an autoplay flag starts the
          // service, so the request works before binding.
          if (audioItem != null && audioItem.isDownloadable())
          {
            if (!audioItem.getTrackType().isLiveStream())
            {
              if (audioCacheService != null)
                audioCacheService.download(audioItem.getUri(), false, true);
              else
              {
                Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
        }
        break;
      }
      case 12:  // Add to Audio Cache
      {
        Playlist p = playlist;
        if (p != null)
        {
          AudioItem audioItem = p.getItem(index);
          // Same as group 11, except that autoplay is false in both paths.
          if (audioItem != null && audioItem.isDownloadable())
          {
            if (!audioItem.getTrackType().isLiveStream())
            {
              if (audioCacheService != null)
                audioCacheService.download(audioItem.getUri(), false, false);
              else
              {
                Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
        }
        break;
      }
      case 13:
        // Cancelling needs a bound cache service; without one the request is dropped.
        if (playlist != null && audioCacheService != null)
        {
          AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null)
            audioCacheService.cancelDownload(audioItem.getUri());
        }
        break;
      case 14:
        playTrack(index);
        break;
      case 15:
        playTrack(index);
        break;
      case 16:  // Pause
      {
        if (audioService != null && playlist != null)
        {
          // Pause applies only when the chosen row is the current track of the list the service
          // plays. Autoplay is switched off before the pause action is sent.
          if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
          {
            audioService.refresh();
            audioService.setAutoPlay(false);
            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
          }
        }
        break;
      }
      case 17:  // Stop
      {
        if (audioService != null && playlist != null)
        {
          // Stop follows the same rule as pause: the row must be the service's current track in a
          // matching list.
          if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
          {
            audioService.refresh();
            audioService.setAutoPlay(false);
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          }
        }
        break;
      }
      case 18:  // Reset progress
      {
        // For the service's current track, playback seeks to 0 and the cached progress is reset.
        // For any other row only the cached progress is reset, which needs the cache service. The
        // list redraws only if one of these happened.
        if (audioService != null && playlist != null)
        {
          boolean anythingChanged = false;
          if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
          {
            audioService.refresh();
            audioService.setAutoPlay(false);
            audioService.seekTo(0);
            if (audioCacheService != null)
              audioCacheService.setProgress(playlist.getUri(index), 0);
            anythingChanged = true;
          }
          else if (audioCacheService != null)
          {
            audioCacheService.setProgress(playlist.getUri(index), 0);
            anythingChanged = true;
          }
          if (anythingChanged)
          {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
        }
        break;
      }
      case 19:  // Remove from audio cache
      {
        if (playlist != null)
        {
          AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null)
          {
            // Delete uses the bound cache service when there is one, and otherwise starts it with
            // a DELETE intent for the URI.
            if (audioCacheService != null)
            {
              audioCacheService.deleteFile(audioItem.getUri());
            }
            else
            {
              Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE",
                  null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
              startService(intent);
            }
          }
        }
        break;
      }
      default:
        return super.onContextItemSelected(item);
      }
      result = true;
    }
    else
      result = super.onContextItemSelected(item);
    return result;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    // The control bar is inflated into the stub at runtime. Passing NO_ID (-1) as the inflated id
    // keeps the id the layout itself gives. If inflation returns nothing, the stub is hidden.
    ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
    if (controlsStub != null)
    {
      controlsStub.setLayoutResource(R.layout.music_controls);
      controlsStub.setInflatedId(-1);
      View inflatedMusicControls = controlsStub.inflate();
      if (inflatedMusicControls == null)
        controlsStub.setVisibility(View.GONE);
      else
      {
        TextView trackTitle = (TextView)inflatedMusicControls.findViewById(R.id.track_title);
        if (trackTitle != null)
        {
          try
          {
            trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException iae) { }             
        }
      }
    }
    
    // Buttons are cached in fields and wired to onClick. Each lookup tolerates a layout that lacks
    // the view.
    if (playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null)
      playButton.setOnClickListener(this);
    if (pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null)
      pauseButton.setOnClickListener(this);
    ImageButton previousButton = (ImageButton)findViewById(R.id.prev);
    if (previousButton != null)
      previousButton.setOnClickListener(this);
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null)
      nextButton.setOnClickListener(this);
    View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    if (null != shuffleBox)
      shuffleBox.setOnClickListener(this);
    View repeatBox = findViewById(R.id.indicator_repeat_box);
    if (null != repeatBox)
      repeatBox.setOnClickListener(this);

    if (themeResId == -1)
      themeResId = ActivityUtils.getThemeId((Context)this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActivityUtils.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
      ActivityUtils.applyTheme(this, actionBar, themeResId);
    }
    
    final ListView lv = getListView();
    registerForContextMenu(lv);

    backgroundImage = (ImageView)findViewById(R.id.background_image);
    if (backgroundImage != null)
      ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146408_background_image);
    
    // Restores the track info and UI flags that onSaveInstanceState wrote under the same keys. The
    // status text goes back into the title at once, before any service broadcast arrives.
    if (savedInstanceState != null)
    {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
      String msg = "got mLastBad7Html: " + lastMetadataHtml;

      pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null)
        setTrackTitle(statusText);
      progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    freshStart = savedInstanceState == null;
    
    // If the manager is already loading or expanding, its broadcast will deliver the playlist, so
    // nothing new is started. Otherwise an expandable playlist is requested from the saved file,
    // and a fixed one is built at once from the resource arrays and shown.
    if (!Audio146408_PlaylistManager.isLoadingOrExpanding(this))  // If the playlist manager is not already hard at work.
    {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio146408_track_types, R.array.Audio146408_track_files);
      if (playlistExpandable)
      {
        needRefreshAction = true;
        // A recreation with a visible or pending info dialog passes 0; any other start passes
        // 86400000 ms.
        long maxAge = (showingTrackInfo || pendingItem != null) ? 0L : 86400000L;  // 24 hours
        loadPlaylist(maxAge);
      }
      else
      {
        playlist = new PlaylistBuilder(this).setId("Audio146408/playlist_610270_499528_146408")
            .setTrackResources(this, R.array.Audio146408_track_files,
                R.array.Audio146408_track_titles,
                R.array.Audio146408_track_descriptions,
                R.array.Audio146408_track_types)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        updateList(lv);
      }
    }
    else
    {
      // Only a launch without saved state recomputes expandability here; after recreation the
      // restored flags stand. A running expansion gets its spinner back.
      if (savedInstanceState == null)
      {
        playlistExpandable = Playlist.isExpandable(this, R.array.Audio146408_track_types, R.array.Audio146408_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Audio146408_PlaylistManager.isExpanding(this))
        showProgressIndicator();
    }
    
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
    AdManager.onActivityCreated(this);
    
    // Records the display rotation at creation.
    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null)
      lastRotation = display.getRotation();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    // The menu uses the raw list position as the item id, and onContextItemSelected adds
    // listOffset back. Group numbers here must match the cases there. Track info needs a non-null
    // item, and the ringtone entry also needs telephony.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int realIndex = info.position + listOffset;
    Playlist p = playlist;
    if (p != null && p.isValidIndex(realIndex))
    {
      AudioItem audioItem = p.getItem(realIndex);
      if (audioItem != null)
      {
        menu.setHeaderTitle(audioItem.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      if (ringtoneEnabled && hasTelephony())
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      if (notificationEnabled)
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      if (alarmEnabled)
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      if (shareEnabled)
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    switch (id)
    {
      case 0:  // About
        dialog = AboutDialogHelper.createAboutDialog(this);
        break;
      case 2:  // Track info
        // The track info view is kept in a field so that onPrepareDialog and onSaveInstanceState
        // can fill it and read its scroll position.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new PlayerTwoDismissListener(this))
            .setOnCancelListener(new PlayerTwoCancelListener(this))
            .create();
        break;
      case 3:  // Getting track info
        ProgressDialog pd = new ProgressDialog(this);
        dialog = pd;
        pd.setMessage(getString(R.string.getting_track_info));
        pd.setIndeterminate(true);
        pd.setOnCancelListener(new PlayerTwoCancelTaskListener(this));
        break;
      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    // With the share provider on, the share item's provider is set up with the current share
    // intent; otherwise the item is removed.
    if (shareProviderEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
        if (provider != null)
        {
          provider.a("share_history.xml");
          provider.a(createShareIntent());
        }
      }
    }
    else
      menu.removeItem(R.id.share);
    inflater.inflate(R.menu.default_options_menu, menu);

    // The refresh item is kept only when needRefreshAction is set. A spinner requested earlier
    // through progressWhenReady is shown now that the item exists.
    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressWhenReady)
        showProgressIndicator();
    }
    else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy()
  {
    AdManager.onActivityDestroyed(this);

    super.onDestroy();
    
    AudioService service = audioService;
    
    // Cancels any running metadata fetch so its callback does not run against a destroyed
    // activity. It also releases the service reference and the background drawables.
    if (metadataTask != null)
    {
      metadataTask.cancel(true);
      metadataTask = null;
    }
    pendingItem = null;
    audioService = null;
    if (backgroundImage != null)
    {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    // listOffset maps the clicked row to its playlist index; negative results are ignored.
    int realIndex = position + listOffset;
    if (realIndex >= 0)
      playTrack(realIndex);
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = false;
    
    switch (item.getItemId())
    {
      case R.id.stop:
        if (audioService != null)
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        result = true;
        break;
      case R.id.refresh:
        // The scroll position is saved before expansion, so updateList can restore it when the new
        // list arrives.
        savePosition();
        expandPlaylist();
        result = true;
        break;
      case R.id.share:
        startActivity(createShareIntent());
        result = true;
        break;
      // The shuffle items leave result false, so the event still goes to ActivityUtils and the
      // superclass after the mode changes.
      case R.id.shuffle_mode_on:
        setShuffleMode(PlayOrder.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setShuffleMode(PlayOrder.SEQUENTIAL, null);
        break;
      case R.id.repeat_mode_off:
        // Repeat items take effect only when a playlist exists, and only then count as handled.
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.OFF, null);
          result = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          result = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          result = true;
        }
        break;
      case R.id.goto_current_track:
        if (playlist != null)
        {
          AudioService service = audioService;
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        
        result = true;
        break;
    }
    // Unhandled items go first to ActivityUtils and then to the superclass.
    return result || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause()
  {
    AdManager.onActivityPaused(this);
    super.onPause();
    // The scroll position and playback cursor are saved on every pause, so updateList can restore
    // them later.
    savePosition();
    retainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    
    if (id == 2)
    {
      // Each optional field shows its heading, divider and text only when the value is non-empty,
      // and hides all three otherwise. Values left from an earlier track therefore do not stay
      // visible. The title is always shown, with a placeholder when it is empty.
      if (showingTrackInfo && trackInfoView != null)
      {
        TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleView != null)
        {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0)
            titleView.setText(trackInfoTitle);
          else
            titleView.setText(getString(R.string.track_has_no_title));
        }
        
        View heading = trackInfoView.findViewById(R.id.artist_heading);
        View line = trackInfoView.findViewById(R.id.artist_line);
        TextView infoView = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0)
        {
          if (heading != null)
            heading.setVisibility(View.VISIBLE);
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (infoView != null)
          {
            infoView.setText(trackInfoArtist);
            infoView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (infoView != null)
            infoView.setVisibility(View.GONE);
        }
        
        heading = trackInfoView.findViewById(R.id.album_heading);
        line = trackInfoView.findViewById(R.id.album_line);
        infoView = (TextView)trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
        {
          if (heading != null)
            heading.setVisibility(View.VISIBLE);
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (infoView != null)
          {
            infoView.setText(trackInfoAlbum);
            infoView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (infoView != null)
            infoView.setVisibility(View.GONE);
        }
        
        heading = trackInfoView.findViewById(R.id.year_heading);
        line = trackInfoView.findViewById(R.id.year_line);
        infoView = (TextView)trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0)
        {
          if (heading != null)
            heading.setVisibility(View.VISIBLE);
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (infoView != null)
          {
            infoView.setText(trackInfoYear);
            infoView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (infoView != null)
            infoView.setVisibility(View.GONE);
        }
        
        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
        line = trackInfoView.findViewById(R.id.shoutcast_line);
        infoView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
        {
          if (heading != null)
            heading.setVisibility(View.VISIBLE);
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (infoView != null)
          {
            infoView.setText(trackInfoShoutcast);
            infoView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (infoView != null)
            infoView.setVisibility(View.GONE);
        }
        
        heading = trackInfoView.findViewById(R.id.description_heading);
        line = trackInfoView.findViewById(R.id.description_line);
        infoView = (TextView)trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0)
        {
          if (heading != null)
            heading.setVisibility(View.VISIBLE);
          if (line != null)
            line.setVisibility(View.VISIBLE);
          if (infoView != null)
          {
            infoView.setText(trackInfoDescription);
            infoView.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
              scrollView.post(new PlayerTwoScrollRunnable(this, scrollView));
          }
        }
        else
        {
          if (heading != null)
            heading.setVisibility(View.GONE);
          if (line != null)
            line.setVisibility(View.GONE);
          if (infoView != null)
            infoView.setVisibility(View.GONE);
        }

      }
    }
    else if (id == 3)
    {
      final AudioItem item = pendingItem;
      if (item != null)
      {
        // Non-live items fetch metadata in the background. Assets go through a file descriptor to
        // AssetFetchTask, and other URIs go to HtmlTask. The task is kept in metadataTask so
        // onDestroy can cancel it.
        if (!item.getTrackType().isLiveStream())
        {
          pendingItem = item;
          PlayerTwoMetadataCallback metadataCallback = new PlayerTwoMetadataCallback(this, item);
          if (item.isAsset())
          {
            AssetFetchTask task = new AssetFetchTask(metadataCallback);
            metadataTask = task;
            try
            {
              String file = item.getUri();
              String assetPath = playlist != null ? playlist.getFolder() : null;
              if (assetPath != null && !"".equals(assetPath))
                file = assetPath + "/" + file;
              AssetManager am = getAssets();
              AssetFileDescriptor fd = am.openFd(file);
              task.execute(fd);
            }
            catch (IOException e)
            {
              // On failure the fetch state is cleared and an info runnable is posted with the bare
              // item, so the dialog flow still goes on.
              e.printStackTrace();
              metadataTask = null;
              pendingItem = null;
              if (handler != null)
                handler.post(new PlayerTwoInfoRunnable(this, item));
            }
          }
          else
          {
            HtmlTask task = new HtmlTask(metadataCallback);
            metadataTask = task;
            task.execute(item.getUri());
          }
        }
        else
        {
          String html = item.getUri();
          // A live stream is fetched only when its URI differs from lastMetadataHtml. Otherwise
          // empty metadata is posted at once, and setTrackInfo falls back to the item's own title.
          if (hasNewMetadata(html))
          {
            pendingItem = item;
            PlayerTwoTrackCallback trackCallback = new PlayerTwoTrackCallback(this, item);
            MetadataFetchTask task = new MetadataFetchTask(trackCallback);
            metadataTask = task;
            task.execute(item.getUri());
          }
          else
            postMetadata(item, ShoutcastMetadata.empty());
        }
      }
      else if (handler != null)
      {
        handler.post(new PlayerTwoToastRunnable(this));
      }
    }
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) 
  {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null)
    {
      SubMenu shuffleMenu = shuffleItem.getSubMenu();
      if (shuffleMenu != null)
      {
        PlayOrder currentMode = getPlaylistMode();
        // The submenu entries are checked to match the modes stored in preferences; an unknown
        // repeat mode marks the off entry.
        MenuItem selectedItem = shuffleMenu.findItem(currentMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (selectedItem != null)
          selectedItem.setChecked(true);
      }
    }
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null)
    {
      SubMenu repeatMenu = repeatItem.getSubMenu();
      if (repeatMenu != null)
      {
        RepeatMode repeatMode = getRepeatMode();
        int repeatModeId;
        switch (repeatMode)
        {
        case OFF:
          repeatModeId = R.id.repeat_mode_off;
          break;
        case ONE_TRACK:
          repeatModeId = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          repeatModeId = R.id.repeat_mode_all;
          break;
        default:
          repeatModeId = R.id.repeat_mode_off;
          break;
        }
        MenuItem selectedItem = repeatMenu.findItem(repeatModeId);
        if (selectedItem != null)
          selectedItem.setChecked(true);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    // For an expandable playlist, the manager's saved status decides what happens. EXPANDED
    // triggers a new expansion, and SAVED reloads the file with a 24-hour maximum age. Any other
    // status changes nothing.
    if (playlistExpandable)
    {
      AdManager.isAdsEnabled();
      PlaylistStatus status = Audio146408_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (status == PlaylistStatus.SAVED)
        loadPlaylist(86400000L);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // The saved list state is applied once here, after the adapter has been set, and then cleared.
    if (listState != null)
    {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    AdManager.onActivityResumed(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    // Marks that the activity is being kept across a configuration change; onPause resets it.
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    
    // Keys written here must match the ones onCreate and onRestoreInstanceState read back. The
    // dialog's scroll offset is read from the live view only while track info is showing.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    
    if (pendingItem != null)
      outState.putParcelable("GettingTrackInfo", pendingItem);
    outState.putString("LastBad7Html", lastMetadataHtml);
    
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null)
    {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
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
    
    outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }
    
  @Override
  protected void onStart()
  {
    super.onStart();
    
    AdManager.onActivityStarted(this);

    ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeResId);
    
    playerType = PodcastPreferences.getPlayerType(this);

    // The START action and the player type travel in the bind intent. BIND_AUTO_CREATE creates the
    // service if it is not running, and bindRequested blocks repeat binds until onStop.
    if (!serviceStarted && !bindRequested)
    {
      bindRequested  = true;
      // Start and bind to the service
      Intent intent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    
    if (audioServiceReceiver == null)
    {
      // Each receiver is registered once and nulled in onStop, so every start registers exactly
      // one. The filter actions here must match the strings the receivers compare against.
      IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
      filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
      filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
      filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio146408$AudioServiceReceiver(this);
      if (audioServiceReceiver != null)
        registerReceiver(audioServiceReceiver, filter);
    }
    
    if (ringtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio146408$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null)
        registerReceiver(ringtoneReceiver, filter);
    }
    
    if (playlistManagerReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.Audio146408.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.CyleRia.SaberRubai.Audio146408.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.CyleRia.SaberRubai.Audio146408.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.CyleRia.SaberRubai.Audio146408.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.CyleRia.SaberRubai.Audio146408.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio146408$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null)
        registerReceiver(playlistManagerReceiver, filter);
    }
    
    // Brings the seek bar and time labels in line with the service state after returning to the
    // foreground.
    refreshSeekBar();
  }

  @Override
  protected void onStop()
  {
    super.onStop();

    // Save the playlist
    if (playlistExpandable)
    {
      // Saving is skipped while the manager is already saving or expanding, so two writes to the
      // same file do not overlap.
      if (!Audio146408_PlaylistManager.isSavingOrExpanding(this))  // If the playlist manager is not already hard at work.
        savePlaylist();
    }
    
    if (loadTask != null)
    {
      loadTask.cancel(true);
      loadTask = null;
    }
    
    if (serviceStarted)
    {
      // Unbinding resets both flags, so the next onStart binds again.
      unbindService(audioConnection);
      serviceStarted = false;
      bindRequested = false;
    }

    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    
    if (ringtoneReceiver != null)
    {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    
    if (playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    
    // Clearing trackTitleView makes refreshSeekBar put the now-playing text back into the title
    // after the next start. The seek bar is looked up again as well.
    trackTitleView = null;
    seekBar = null;

    hideProgressIndicator();

    AdManager.onActivityStopped(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
    AudioService service = audioService;
  }
  
  void updateList(ListView lv)
  {
    if (lv != null)
    {
      // The first call creates the adapter, and later calls swap the new playlist in.
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146408));
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(playlist);
      }

      // Restore the previously saved position.
      SharedPreferences lastPosition = getPreferences(MODE_PRIVATE);
      if (lastPosition != null)
      {
        // Restores the scroll position that savePosition stored in this activity's preferences,
        // defaulting to the top.
        int listIndex = lastPosition.getInt("listIndex", 0);
        int listTop = lastPosition.getInt("listTop", 0);
        ListView listView = getListView();
        listView.setSelectionFromTop(listIndex, listTop);
      }
      
      if (freshStart && playlist != null && audioService != null)
      {
        boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
        // Reads as idle, or active on another list. In either case a fresh launch starts track 0,
        // and freshStart is cleared so this happens at most once.
        if (audioService.isIdle() || audioService.isActive() && !playingThisPlaylist)
          playTrack(0);
        freshStart = false;
      }
    }
  }

  void setTrackInfo(AudioItem item, ShoutcastMetadata metadata)
  {
    // The empty metadata object is compared by identity with the shared ShoutcastMetadata.empty()
    // instance.
    if (metadata != null && metadata != ShoutcastMetadata.empty())
    {
      String lineSeparator = System.getProperty("line.separator");
      // Example: title "Radio" with song "Hit" becomes "Radio", two line separators, then "Hit". A
      // non-zero status reads as online, and the listener counts and bitrate follow on separate
      // lines.
      if (metadata.getSongTitle().length() > 0)
        trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
      else
        trackInfoTitle = item.getTitle();
      trackInfoShoutcast = new StringBuilder()
          .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
              : getString(R.string.metadata_status_offline))
          .append(lineSeparator)
          .append(getString(R.string.metadata_current_listeners,
              Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
          .toString();
    }
    else
    {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    // Artist, album and year are always cleared here, so the info dialog hides those rows for
    // every fetched track.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  void postMetadata(AudioItem item, ShoutcastMetadata metadata)
  {
    // Fetch state is cleared before posting, so another fetch can start. The handler was created
    // with the activity, so the runnable runs on that thread's looper.
    metadataTask = null;
    pendingItem = null;
    if (handler != null)
      handler.post(new PlayerTwoLoadRunnable(this, item, metadata));
  }

  private void loadPlaylist(long maxAge)
  {
    // Asks the manager to load the JSON playlist file if it is younger than maxAge milliseconds.
    // The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
    Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146408.PlaylistManager.action.LOAD", null, this, Audio146408_PlaylistManager.class);
    intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146408_playlist.json");
    intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  private void updateShuffleIcon(PlayOrder order)
  {
    ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator != null)
    {
      switch (order)
      {
      case SEQUENTIAL:
        shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE:
        shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;
      default:
        shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
      }
    }
  }
  
  private void setShuffleMode(PlayOrder order, String toastMsg)
  {
    Playlist p = playlist;
    if (p != null)
    {
      // The order is applied to both the local playlist and the service's playlist, and each is
      // shuffled when shuffle is chosen. The service copy is reshuffled only when there is no
      // local list, or when hasSameOrder reports a different order from the freshly shuffled local
      // one.
      p.setPlayOrder(order);
      if (order == PlayOrder.SHUFFLE)
        p.shuffle();
    }
    Playlist audioServicePlaylist = null;
    AudioService service = audioService;
    if (service != null)
      audioServicePlaylist = service.getPlaylist();
    if (audioServicePlaylist != null)
    {
      audioServicePlaylist.setPlayOrder(order);
      if (order == PlayOrder.SHUFFLE)
      {
        if (p == null || !audioServicePlaylist.hasSameOrder(p))
          audioServicePlaylist.shuffle();
      }
    }
    
    updateShuffleIcon(order);
    
    SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 0);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        // Stored under PLAYLIST_MODE, where getPlaylistMode reads it back. commit writes
        // synchronously before the toast.
        editor.putString("PLAYLIST_MODE", order.name());
        editor.commit();
      }
    }
    if (toastMsg != null && toastMsg.length() > 0)
      showToast(toastMsg);
  }
  
  private void updateRepeatIcon(RepeatMode mode)
  {
    ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatIndicator != null)
    {
      switch (mode)
      {
      case ALL_TRACKS:
        repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        break;
      case OFF:
        repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK:
        repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        break;
      default:
        repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
      }
    }
  }
  
  private void setRepeatMode(RepeatMode mode, String toastMsg)
  {
    // The mode goes to the service, the playlist and the preferences (REPEAT_MODE), so all three
    // agree on the next query.
    AudioService service = audioService;
    if (service != null)
      service.setRepeatMode(mode);
    Playlist p = playlist;
    if (p != null)
      p.setRepeatMode(mode);
    
    updateRepeatIcon(mode);
    
    SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 0);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if (toastMsg != null && toastMsg.length() > 0)
      showToast(toastMsg);
  }

  void updateIndicators()
  {
    updateShuffleIcon(getPlaylistMode());
    updateRepeatIcon(getRepeatMode());
  }
  
  void updatePlayPauseButtons(boolean playing)
  {
    // Pause is shown only while playing and while the service plays this list. Otherwise play is
    // shown, so exactly one of the two buttons is visible when both exist.
    boolean visible = playing && isPlayingCurrentPlaylist();

    if (playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null)
    {
      if (visible)
        playButton.setVisibility(View.GONE);
      else
        playButton.setVisibility(View.VISIBLE);
    }

    if (pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null)
    {
      if (visible)
        pauseButton.setVisibility(View.VISIBLE);
      else
        pauseButton.setVisibility(View.GONE);
    }
  }

  boolean isCached(String uri)
  {
    // True only with a bound cache service, a non-empty URI, and an existing file at the cache's
    // local path for that URI.
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getLocalPath(uri)).exists();
  }

  boolean hasNewMetadata(String html)
  {
    return html != null && !html.equals(lastMetadataHtml);
  }

  void playTrack(int index)
  {
    Playlist p = playlist;
    // Moves the local cursor first, then reads the item through the list adapter, so the index
    // must be valid for the adapter. Nothing plays unless the service is bound.
    if (p != null)
      p.setCurrentIndex(index);    
    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if (item != null)
    {
      if (audioService != null)
      {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setAutoPlay(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", index);
        startService(intent);

        // Clearing the cached title view makes the next refreshSeekBar fill in the new track's
        // title. The seek bar is refreshed at once only when the service is already connected;
        // otherwise the play intent doubles as a bind request.
        trackTitleView = null;
        if (!serviceStarted)
        {
          bindRequested = true;
          bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else
          refreshSeekBar();
      }
    }
  }

  void syncServicePlaylist(Playlist newPlaylist)
  {
    // Hands the service a new playlist without losing its place. Nothing happens without a service
    // or a new list, and a service with no playlist simply takes the new one.
    if (audioService != null && newPlaylist != null)
    {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.checkState();
        // When the service holds a different object than the activity's playlist, that list must
        // match the new one, or the method returns without touching the service.
        if (!servicePlaylist.isSame(playlist))
        {
          if (!servicePlaylist.matches(newPlaylist))
            return;
          // Carry the service's current track over to the new playlist.
          int index = servicePlaylist.getCurrentIndex();
          // The service's index is kept only if the item there is the service's current item.
          // Otherwise the current item is searched in the new list by identity, then by URI.
          // Example: a service track at index 3 that sits at index 5 in the new list leaves the
          // new list's cursor at 5; if it is not found, the cursor stays unchanged.
          if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
          {
            AudioItem current = audioService.getCurrentItem();
            if (current != null)
            {
              index = newPlaylist.indexOfItem(current);
              if (index == -1)
                index = newPlaylist.indexOfUri(current.getUri());
            }
            else
              index = -1;
          }
          if (newPlaylist.isValidIndex(index))
            newPlaylist.setCurrentIndex(index);
        }
        // The service's playback state is copied into the new list before the service takes it, so
        // rows show the right state.
        newPlaylist.setPlaybackState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }
  
  private void showToast(String msg)
  {
    if (msg != null && msg.length() > 0)
    {
      // One Toast is reused, so rapid mode changes replace its text instead of queueing messages.
      if (toast == null)
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (toast != null)
      {
        toast.setText(msg);
        toast.show();
      }
    }
  }
  
  private void setTimeTotal(String totalTime)
  {
    if (timeTotalView == null)
      timeTotalView = (TextView)findViewById(R.id.time_total);

    if (timeTotalView != null)
      timeTotalView.setText(totalTime);
  }
  
  private String getSoundTypeName(int type)
  {
    String typeName;
    switch (type)
    {
    case RingtoneManager.TYPE_ALARM:
      typeName = getString(R.string.alarm_sound);
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      typeName = getString(R.string.notification_sound);
      break;
    case RingtoneManager.TYPE_RINGTONE:
      typeName = getString(R.string.ringtone);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    }
    return typeName;
  }
  
  final void setTimeCurrent(String currentTime)
  {
    if (timeCurrentView == null)
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    if (timeCurrentView != null)
      timeCurrentView.setText(currentTime);
  }
  
  final void expandPlaylist()
  {
    // Puts an empty playlist with this screen's id and the stored modes into the manager's shared
    // slot. It then asks the manager to fill it from the resource arrays and save it to the JSON
    // file. The reply is PLAYLIST_EXPANDED or ERROR, and the spinner stays until then.
    Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146408.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Audio146408_PlaylistManager.class);
    Playlist p = new PlaylistBuilder(this).setId("Audio146408/playlist_610270_499528_146408")
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlayOrder(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName())
        .build();
    if (p != null)
    {
      Audio146408_PlaylistManager.setSharedPlaylist(p);
      intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146408_track_files);
      intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146408_track_titles);
      intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146408_track_descriptions);
      intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146408_track_types);
      intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146408_playlist.json");
      intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showProgressIndicator();
    }
    else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateList(getListView());
    }
  }
  
  final void setTrackTitle(String trackTitle)
  {
    // statusText is stored even when the view is missing, so saved state and later comparisons
    // still see the latest title.
    statusText = trackTitle;
    if (trackTitleView == null)
      trackTitleView = (TextView)findViewById(R.id.track_title);
    if (trackTitleView != null)
      trackTitleView.setText(trackTitle);
  }

  final RepeatMode getRepeatMode()
  {
    RepeatMode repeatMode = null;
    // Preferences decide the mode, and a missing key yields OFF. valueOf throws on a stored name
    // that is not a constant. The playlist and service fallbacks are reached only when preferences
    // are unavailable.
    SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 0);
    if (prefs != null)
      repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    if (repeatMode == null)
    {
      Playlist p = playlist;
      if (p != null)
        repeatMode = p.getRepeatMode();
      else if (audioService != null)
        repeatMode = audioService.getRepeatMode();
      else
        repeatMode = RepeatMode.OFF;
    }
    return repeatMode;
  }

  final PlayOrder getPlaylistMode()
  {
    PlayOrder playOrder = null;
    SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 0);
    // Same lookup as getRepeatMode, under PLAYLIST_MODE with a SEQUENTIAL default.
    if (prefs != null)
      playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    if (playOrder == null)
    {
      Playlist p = playlist;
      if (p != null)
        playOrder = p.getPlayOrder();
      else if (audioService != null)
        playOrder = audioService.getPlayOrder();
      else
        playOrder = PlayOrder.SEQUENTIAL;
    }
    return playOrder;
  }
  
  private void savePosition()
  {
    // Example: first visible row 7, scrolled 20 pixels above the top, stores listIndex 7 and
    // listTop -20, which is what setSelectionFromTop needs in updateList. The playback state and
    // current track are stored too when a playlist exists.
    int lastListIndex = getListView().getFirstVisiblePosition();
    View lastListView = getListView().getChildAt(0);
    int lastListTop = lastListView == null ? 0 : lastListView.getTop();
    
    // Store the current list position in the preferences
    SharedPreferences lastPosition = getPreferences(MODE_PRIVATE);
    if (lastPosition != null)
    {
      SharedPreferences.Editor editor = lastPosition.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", lastListIndex);
        editor.putInt("listTop", lastListTop);
        if (playlist != null)
        {
          editor.putString("playerState", playlist.getPlaybackState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }
  
  final boolean isPlayingCurrentPlaylist()
  {
    // False when the service is unbound or there is no playlist; otherwise the playlists are
    // compared with matches.
    boolean result = false;
    AudioService service = audioService;
    if (service != null)
    {
      Playlist p = playlist;
      if (p != null)
        result = p.matches(service.getPlaylist());
    }
    return result;
  }

  void stopTimeBlink()
  {
    // Stopping also forces the elapsed time visible; it does nothing until the time view has been
    // looked up.
    if (controlsHider != null && timeCurrentView != null)
    {
      controlsHider.stop();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  void startTimeBlink()
  {
    if (controlsHider != null)
      controlsHider.start();
  }

  void resetSeekBar()
  {
    if (seekBar == null)
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null)
      seekBar.setProgress(0);
    setTimeCurrent("0:00");
  }

  private boolean hasTelephony()
  {
    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE rules it out.
    return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private Intent createShareIntent()
  {
    String nowPlaying = "";
    // With a loaded track, the service's now-playing text is used, unless it is empty or the
    // no-track placeholder, and the URI is appended when the item asks for it. Without one, the
    // playlist's current item is described instead. If nothing results, the line names the app.
    if (audioService != null && audioService.hasTrack())
    {
      String nowPlayingText = audioService.getNowPlayingText();
      if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
        nowPlaying = getString(R.string.listening_to, nowPlayingText);
      AudioItem item = audioService.getCurrentItem();
      if (item != null)
      {
        if (item.shouldShareUri())
        {
          if (nowPlaying.length() > 0)
            nowPlaying = nowPlaying + " ";
          nowPlaying = nowPlaying + item.getUri();
        }
      }
    }
    else
    {
      if (playlist != null)
      {
        if (playlist.getCurrentIndex() != -1)
          nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
      }
    }
    
    if (nowPlaying.length() == 0)
      nowPlaying = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeResId));

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
    return intent;
  }
  
  private void showProgressIndicator()
  {
    // If the refresh item does not exist yet, the request is remembered and onCreateOptionsMenu
    // shows the spinner later.
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressWhenReady = false;
    }
    else
      progressWhenReady = true;
  }
  
  final void hideProgressIndicator()
  {
    if (refreshMenuItem != null)
      refreshMenuItem.setActionView(null);
    progressWhenReady = false;
  }
  
  final void refreshSeekBar()
  {
    // The seek bar is looked up again on every call, and it is enabled only while the service
    // plays this list.
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null)
    {
      AudioService service = audioService;
      if (service != null && isPlayingCurrentPlaylist())
      {
        seekBar.setEnabled(true);
        if (service.hasTrack())
        {
          // The maximum is the track duration. A position or duration of -1 is shown as 0:00.
          // While the service plays, progressUpdater is posted after one second to keep the bar
          // moving.
          int total = service.getDuration();
          seekBar.setMax(total);
          if (trackTitleView == null)
            setTrackTitle(service.getNowPlayingText());
          int position = service.getPosition();
          if (position != -1)
          {
            seekBar.setProgress(position);
            setTimeCurrent(TimeFormatter.format(position));
          }
          else
          {
            seekBar.setProgress(0);
            setTimeCurrent("0:00");
          }
          total = service.getDuration();
          if (total != -1)
            setTimeTotal(TimeFormatter.format(total));
          else
            setTimeTotal("0:00");
          if (service.isPlaying())
            seekBar.postDelayed(progressUpdater, 1000L);
        }
        else
          seekBar.setProgress(0);
        // The listener and the play or pause buttons are refreshed on every call where the service
        // plays this list.
        seekBar.setOnSeekBarChangeListener(new PlayerTwoSeekListener(this));
        updatePlayPauseButtons(service.isPlaying());
      }
      else
        seekBar.setEnabled(false);
    }
  }
  
  final void savePlaylist()
  {
    Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146408.PlaylistManager.action.SAVE", null, this, Audio146408_PlaylistManager.class);
    intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146408_playlist.json");
    // The playlist is put in the manager's shared slot before the SAVE request, because the
    // manager reads it from there.
    Audio146408_PlaylistManager.setSharedPlaylist(playlist);
    startService(intent);
  }
}
