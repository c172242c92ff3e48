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
 * <p>Displays the playlist of tracks and controls their playback through the
 * {@link AudioService}.</p>
 * <p>The playlist is either built directly from resources or loaded and expanded
 * by the {@link Audio146424_PlaylistManager}, which reports back by broadcast.
 * Long-pressing a track allows setting it as a ringtone, notification or alarm
 * sound, sharing it, showing its info and managing its cached copy.</p>
 * @see Playlist
 * @see AudioService
 */
public class Audio146424 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean defaultsEnabled = true;

    // The service connection passes this flag on as the service's auto-play setting.
    static boolean getCurrentPlayMode()
    {
        return defaultsEnabled;
    }

    /**
     * Whether setting a track as ringtone is enabled.
     */
    private boolean ringtoneEnabled = true;
    
    /**
     * Whether setting a track as notification sound is enabled.
     */
    private boolean notificationEnabled = true;
    
    /**
     * Whether setting a track as alarm sound is enabled.
     */
    private boolean alarmEnabled = true;
    
    /**
     * Whether sharing single items is enabled.
     */
    private boolean shareEnabled = true;
    
    /**
     * Whether share menu is enabled.
     */
    private boolean shareMenuEnabled = true;
    
    /**
     * Decides whether the action bar shows the home-as-up indicator.
     */
    private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();
    
    /**
     * Specifies the type of player to use.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Displays track title while music is playing.
     */
    private TextView titleView;
    
    /**
     * Allows the track to be seeked.
     */
    SeekBar seekBar;
    
    /**
     * Track time fields.
     */
    TextView currentTimeView;
    
    // True while BlinkRunnable9 has hidden the current time.
    boolean nowPlayingHidden;
    
    /**
     * Track time fields.
     */
    private TextView totalTimeView;
    
    /**
     * Displays the background image.
     */
    private ImageView backgroundImage;
    
    /**
     * Displays information about a track.
     */
    private View trackInfoView;

    /**
     * Toast to show messages.
     */
    private Toast toast = null;

    /**
     * Started while playback is paused and stopped otherwise.
     */
    ProgressUpdater progressUpdater = new ProgressUpdater(new BlinkRunnable9(this));
    
    /**
     * Updates progress bar periodically.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable10(this);
    
    /**
     * Playlist of music.
     */
    Playlist playlist;
    
    AudioCache audioCache;

    /**
     * To play music.
     */
    AudioService audioService;
    
    /**
     * To download tracks for caching.
     */
    AudioCacheService audioCacheService;
    
    /**
     * True while bound to the service.
     */
    boolean serviceBound = false;
    
    boolean playerReady;
    
    /**
     * True if the activity has already tried to bind the service. This
     * prevents duplicate binds.
     */
    private boolean bindRequested = false;
    
    /**
     * True if the activity is being recreated for a configuration change.
     */
    private boolean retainingConfig;
    
    /**
     * URI of the last stream whose track info was fetched.
     */
    volatile String lastHtml;
    
    /**
     * To post to main UI thread.
     */
    private final Handler handler = new Handler();
    
    /**
     * Specifies the theme to use.
     */
    int themeIndex = -1;

    /**
     * Text of current track and/or incoming shoutcast title.
     */
    String statusText;
    
    /**
     * The track whose information is being retrieved.
     */
    AudioItem gettingTrackInfo;
    
    /**
     * The task that retrieves track information.
     */
    MetadataTask infoTask;
    
    /**
     * Saved list view state.
     */
    private Parcelable listState;
    
    /**
     * Offset added to list positions to get playlist indexes.
     */
    private int listOffset;
    
    /**
     * Display rotation at creation.
     */
    private int rotation = -1;
    
    /**
     * Whether the progress indicator must be shown once the refresh action item exists.
     */
    private boolean progressActive;
    
    /**
     * Whether the refresh action item is needed.
     */
    private boolean needRefreshAction;
    
    /**
     * Whether the playlist is expandable.
     */
    private boolean playlistExpandable;
    
    /**
     * Action item to display progress, or <var>null</var> if there isn't one.
     */
    private MenuItem refreshItem;
    
    boolean refreshPending = false;

    /**
     * Whether the track info is displayed or not.
     */
    boolean showingTrackInfo;
    
    /**
     * The original track info, for restoring view.
     */
    String trackInfoTitle;
    
    /**
     * The original track info, for restoring view.
     */
    String trackInfoAlbum;
    
    /**
     * The original track info, for restoring view.
     */
    String trackInfoArtist;
    
    /**
     * The original track info, for restoring view.
     */
    String trackInfoYear;
    
    /**
     * The original track info, for restoring view.
     */
    String trackInfoShoutcast;
    
    /**
     * The original track info, for restoring view.
     */
    String trackInfoDescription;
    
    /**
     * The original track info, for restoring view.
     */
    int trackInfoScrollY;
    
    /** 
     * True if the activity was created without a saved instance state. Used
     * by {@link #updateList(ListView)} to decide whether playback may be started
     * automatically.
     */
    boolean initialLoad;
    
    /**
     * The playback service connection.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection4(this);
    
    /**
     * Connects/disconnects the download cache service.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection15(this);

    /**
     * Receives notifications from the {@link AudioService}.
     */
    private Audio146424$AudioServiceReceiver audioReceiver;
    
    /**
     * Receives notifications from the {@link Audio146424_PlaylistManager}.
     */
    private Audio146424$PlaylistManagerReceiver playlistReceiver;

    /**
     * Receives notifications from the {@link SetRingtoneService}.
     */
    private Audio146424$SetRingtoneReceiver ringtoneReceiver;

	private CacheRefreshTaskAlt cacheRefreshTask;
	
    /* ---------- Activity lifecycle ---------- */
    
    /**
     * Sets up the controls and the action bar, restores saved state and
     * loads the playlist.
     * 
     * @param savedInstanceState Saved state, or <var>null</var>.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The controls are inflated and wired before the saved state is read, so setTrackTitle
        // below can already find the title view.
        super.onCreate(savedInstanceState);
        
        // Set content view
        setContentView(R.layout.audio_list);

        // Inflate the media controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if(stub != null)
        {
        	// The music_controls layout is swapped in before inflating. setInflatedId(-1) passes
        	// View.NO_ID, so the inflated root keeps the ID from its own layout instead of taking
        	// the stub's.
        	stub.setLayoutResource(R.layout.music_controls);
        	stub.setInflatedId(-1);
        	View view = stub.inflate();
        	// A null result hides the stub, and the title color below is only applied to a real
        	// view.
        	if(view == null)
        	{
        		stub.setVisibility(View.GONE);
        	}
        	else
            {
                TextView tv = (TextView) view.findViewById(R.id.track_title);
                if (tv != null)
                {
                    // A color the parser rejects leaves the layout's own text color in place.
                    try
                    {
                        int color = ColorParser.parseColor("#bebebe");
                        tv.setTextColor(color);
                    }
                    catch(IllegalArgumentException exc)
                    {
                    	// Keep the default color
                    }
                }
            }
        }
        // The button fields start null. They are looked up once here and reused by
        // updatePlayPauseButtons.
        if(playButton == null)
        	playButton = (ImageButton) findViewById(R.id.play);
        if(playButton != null) playButton.setOnClickListener(this);
        if(pauseButton == null)
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        if(pauseButton != null) pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if(prevButton != null) prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if(nextButton != null) nextButton.setOnClickListener(this);
        // The shuffle and repeat boxes are optional in the layout, and each is wired only if
        // present.
        View indicatorShuffleBox = (View) findViewById(R.id.indicator_shuffle_box);
        if (indicatorShuffleBox != null)
        {
            indicatorShuffleBox.setOnClickListener(this);
        }
        View indicatorRepeatBox = (View) findViewById(R.id.indicator_repeat_box);
        if (indicatorRepeatBox != null)
        {
            indicatorRepeatBox.setOnClickListener(this);
        }

        // Get theme index
    	if(themeIndex == -1)
    		themeIndex = ActivityUtils.getThemeId(this);
    	
        // Update action bar
        ActionBar actionBar = getSupportActionBar();
        // -1 means the theme index is not resolved yet. The resolved index is also used for the
        // action bar in onStart and for the app title in share text.
        if(actionBar != null)
        {
            boolean showHomeAsUp = homeAsUpPolicy.shouldUseHomeAsUp(this, "list");
    		ActivityUtils.setupActionBar(actionBar, false, showHomeAsUp);
    		ActivityUtils.applyTheme(this, actionBar, themeIndex);
        }

    	// Register the list for the context menu
		ListView list = getListView();
        // Long-presses on list rows open onCreateContextMenu.
        this.registerForContextMenu(list);
    	
    	// Load background image
		backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
	        ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146424_background_image);
        }

        // Restore saved state
        boolean hasTrackInfo = false;
        // These keys must match those written in onSaveInstanceState. A missing key reads back as
        // false, null or 0.
        if(savedInstanceState != null)
        {
            //	Get track info showing data
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String str = "got mLastBad7Html: " + lastHtml;
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending fetch forces a fresh playlist load below, as does a shown info dialog.
            if (gettingTrackInfo != null)
            {
            	hasTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            //	Get progress data
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
            	setTrackTitle(statusText);
            }
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
    	
        // Only a fresh start may auto-play. updateList clears this once it has considered starting
        // playback.
        initialLoad = (savedInstanceState == null);
    	
    	// Try to load playlist
        if (Audio146424_PlaylistManager.isLoading(this) == false)
        {
	        // No load is in flight, so the choice between the manager and the resource arrays is
	        // made here.
	        playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio146424_track_types,
					R.array.Audio146424_track_files);
	        // 86400000 ms is 24 × 60 × 60 × 1000, one day. A max age of 0 is passed while track
	        // info is shown or being fetched.
	        if (playlistExpandable)
	        {
				// Show expanding indicator
				needRefreshAction = true;
				
				// Load playlist, at most a day old unless track info is involved
				requestPlaylistLoad(showingTrackInfo || hasTrackInfo ? 0 : 86400000L);
			}
	        else
	        {
				// Create the playlist directly from resources
	            playlist = new PlaylistBuilder(this).setId("Audio146424/playlist_610270_499528_146424").setTrackResources(this,
	            		R.array.Audio146424_track_files,
	            		R.array.Audio146424_track_titles,
	            		R.array.Audio146424_track_descriptions,
	            		R.array.Audio146424_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

	            // Reload list
		        updateList(list);
			}
        }
        else
        {
			// Restore progress indicator
            if (savedInstanceState == null)
            {
                // On a fresh start the flags are recomputed. After a recreation they were already
                // restored from the bundle.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
    					R.array.Audio146424_track_types,
    					R.array.Audio146424_track_files);
            }
            // A load is already running, so only the expanding indicator is restored. The new
            // playlist arrives through playlistReceiver.
            if (Audio146424_PlaylistManager.isExpanding(this))
            	showExpanding();
        }
        
        // Hardware volume keys adjust music volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

  		AdManager.onActivityCreated(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null)
			rotation = display.getRotation();
    }

    /**
     * Displays the context menu when a track is long-pressed. The user can
     * show track info, set a track as a ringtone, notification sound or alarm,
     * or share it.
     * 
     * @param menu Menu to fill.
     * @param v Not used.
     * @param menuInfo Specifies which track was pressed.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	// The cast relies on the menu coming from the list view registered in onCreate.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	
    	// Make sure playlist is valid
    	int position = info.position + listOffset;
    	// List positions are shifted by listOffset to get playlist indexes. Out-of-range positions
    	// get no items at all.
    	if(playlist != null && playlist.isValidIndex(position))
    	{
	    	// Set menu title
	    	AudioItem item = playlist.getItem(position);
	    	if(item != null)
	    	{
	    		menu.setHeaderTitle(item.getTitle());
				// Every entry uses the group as the action and the raw list position, not the
				// playlist index, as its ID. onContextItemSelected adds listOffset again.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	    	}
	    	else
			{
				// Without an item there is no info entry, but the set and share entries below
				// still appear.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs telephony. Notification and alarm entries do not.
			if(ringtoneEnabled && isPhoneCapable())
			{
		    	// Add item for setting ringtone
		    	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if(notificationEnabled)
			{
		    	// Add item for setting notification sound
		    	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if(alarmEnabled)
			{
		    	// Add item for setting alarm sound
		    	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if(shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
    	}
    }

    /**
     * Handles a selection from the track context menu. The group of the item
     * selects the action and its ID the list position.
     * 
     * @param item Selected menu item.
     * @return True if the selection was handled.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
    	int itemId = item.getItemId();
    	boolean handled;
    	// Items with ID -1 carry no list position and go straight to the superclass.
    	if(itemId != -1)
    	{
    		// The ID is the list position stored by onCreateContextMenu. Adding listOffset gives
    		// the playlist index, e.g. position 3 with offset 0 is index 3.
    		int index = listOffset + itemId;
    		switch(item.getGroupId())
    		{
    		case 1:
    			// Each flag is checked again here, so an entry turned off after the menu opened
    			// does nothing.
    			if(ringtoneEnabled)
    				setRingtone(index, RingtoneManager.TYPE_RINGTONE);
    			break;
    		case 2:
    			if(notificationEnabled)
    				setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
    			break;
    		case 3:
    			if(alarmEnabled)
    				setRingtone(index, RingtoneManager.TYPE_ALARM);
    			break;
    		case 4:
    			if(shareEnabled)
    			{
    				Intent shareIntent;
    				if(playlist != null)
    				{
    					AudioItem track = playlist.getItem(index);
    					if(track != null)
    					{
    						String shareText = describeItem(track);
    						// Falls back to the app title when the item yields no text.
    						if(shareText.length() == 0)
    							shareText = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
    						shareIntent = new Intent(Intent.ACTION_SEND);
    						shareIntent.setType("text/plain");
    						shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
    					}
    					else
    					{
    						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    						shareIntent = null;
    					}
    				}
    				else
    				{
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    					shareIntent = null;
    				}
    				if(shareIntent != null)
    					startActivity(shareIntent);
    			}
    			break;
    		case 6:
    			if(playlist != null)
    			{
    				AudioItem track = playlist.getItem(index);
    				if(track != null)
    				{
    					track.getTrackType().isLiveStream();
    					// Stored so that onPrepareDialog(3) knows which track to fetch. It is also
    					// saved across recreation.
    					gettingTrackInfo = track;
    					showDialog(3);
    				}
    			}
    			break;
    		case 11:
    			if(playlist != null)
    			{
    				AudioItem track = playlist.getItem(index);
    				// Only downloadable, non-live tracks can be cached.
    				if(track != null && track.isDownloadable() && !track.getTrackType().isLiveStream())
    				{
    					// With the cache service bound, the download starts directly. Otherwise an
    					// intent starts the service with the same URI. Both paths pass true here
    					// and false in group 12.
    					if(audioCacheService != null)
    					{
    						audioCacheService.download(track.getUri(), false, true);
    						break;
    					}
    					Intent msg = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null,
    							getApplicationContext(), AudioCacheService.class);
    					msg.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", track.getUri());
    					msg.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
    					startService(msg);
    				}
    			}
    			break;
    		case 12:
    			if(playlist != null)
    			{
    				AudioItem track = playlist.getItem(index);
    				if(track != null && track.isDownloadable() && !track.getTrackType().isLiveStream())
    				{
    					if(audioCacheService != null)
    					{
    						audioCacheService.download(track.getUri(), false, false);
    						break;
    					}
    					Intent msg = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null,
    							getApplicationContext(), AudioCacheService.class);
    					msg.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", track.getUri());
    					msg.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
    					startService(msg);
    				}
    			}
    			break;
    		case 13:
    			// Cancelling needs the bound cache service. There is no intent fallback.
    			if(playlist != null && audioCacheService != null)
    			{
    				AudioItem track = playlist.getItem(index);
    				if(track != null)
    					audioCacheService.cancelDownload(track.getUri());
    			}
    			break;
    		case 14:
    			playTrack(index);
    			break;
    		case 15:
    			playTrack(index);
    			break;
    		case 16:
    			// Pause and stop only act when the service holds this playlist and the index is
    			// its current track.
    			if(audioService != null && playlist != null
    					&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
    			{
    				audioService.refresh();
    				audioService.setAutoPlay(false);
    				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
    			}
    			break;
    		case 17:
    			if(audioService != null && playlist != null
    					&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
    			{
    				audioService.refresh();
    				audioService.setAutoPlay(false);
    				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    			}
    			break;
    		case 18:
    			if(audioService != null && playlist != null)
    			{
    				boolean changed;
    				// For the current track the service position is reset as well. For any other
    				// track only the cached progress is reset, and only with the cache service
    				// bound.
    				if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
    				{
    					audioService.refresh();
    					audioService.setAutoPlay(false);
    					audioService.seekTo(0);
    					if(audioCacheService != null)
    						audioCacheService.setProgress(playlist.getUri(index), 0);
    					changed = true;
    				}
    				else if(audioCacheService != null)
    				{
    					audioCacheService.setProgress(playlist.getUri(index), 0);
    					changed = true;
    				}
    				else
    				{
    					changed = false;
    				}
    				// The list is redrawn only when some progress was reset.
    				if(changed)
    				{
    					BaseAdapter adapter = (BaseAdapter) getListAdapter();
    					if(adapter != null)
    						adapter.notifyDataSetChanged();
    				}
    			}
    			break;
    		case 19:
    			if(playlist != null)
    			{
    				AudioItem track = playlist.getItem(index);
    				if(track != null)
    				{
    					if(audioCacheService != null)
    					{
    						audioCacheService.deleteFile(track.getUri());
    						break;
    					}
    					Intent msg = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE", null,
    							getApplicationContext(), AudioCacheService.class);
    					msg.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", track.getUri());
    					startService(msg);
    				}
    			}
    			break;
    		default:
    			// Unknown groups return the superclass result without marking the item handled.
    			return super.onContextItemSelected(item);
    		}
    		handled = true;
    	}
    	else
    	{
    		handled = super.onContextItemSelected(item);
    	}
    	return handled;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
    	// The ad manager sees the back press before the activity finishes.
    	AdManager.onActivityBackPressed(this);
    	super.onBackPressed();
    }

    /**
     * Handles clicks on the playback controls and on the shuffle and repeat
     * indicators.
     * 
     * @param view The clicked view.
     */
    @Override
    public void onClick(View view)
    {
    	if(view != null)
    	{
    		int id = view.getId();
    		if(id == R.id.play)
    		{
    			if(audioService != null)
    			{
    				audioService.setPlaylist(playlist);
    				audioService.refresh();
    				Intent msg = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    				// Plays the playlist's current index, or 0 without a playlist.
    				msg.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
    				msg.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
    				startService(msg);
    			}
    		}
    		else if(id == R.id.pause)
    		{
    			if(audioService != null)
    				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
    		}
    		else if(id == R.id.stop)
    		{
    			if(audioService != null)
    				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    		}
    		else if(id == R.id.prev)
    		{
    			// When the service holds this playlist it moves the track. Otherwise only the
    			// local current index moves and the list is redrawn.
    			if(isPlayingPlaylist())
    			{
    				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
    			}
    			else if(playlist != null)
    			{
    				playlist.previous();
    				BaseAdapter adapter = (BaseAdapter) getListAdapter();
    				if(adapter != null)
    					adapter.notifyDataSetChanged();
    			}
    			else
    			{
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		}
    		else if(id == R.id.next)
    		{
    			// Same split as for previous.
    			if(isPlayingPlaylist())
    			{
    				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
    			}
    			else if(playlist != null)
    			{
    				playlist.advance(AdvanceMode.MANUAL);
    				BaseAdapter adapter = (BaseAdapter) getListAdapter();
    				if(adapter != null)
    					adapter.notifyDataSetChanged();
    			}
    			else
    			{
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		}
    		else if(id == R.id.indicator_shuffle_box)
    		{
    			// Any order other than SEQUENTIAL switches back to SEQUENTIAL.
    			if(getPlayOrder() == PlayOrder.SEQUENTIAL)
    				setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
    			else
    				setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    		}
    		else if(id == R.id.indicator_repeat_box)
    		{
    			RepeatMode repeatMode = getRepeatMode();
    			// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Each step is also persisted.
    			switch(repeatMode)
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

    /**
     * Creates the about dialog (0), the track info dialog (2) and the
     * progress dialog shown while track info is fetched (3).
     * 
     * @param id Value specifying which dialog to create.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog = null;
        switch(id)
        {
        case 0:
        	dialog = AboutDialogHelper.createAboutDialog(this);
        	break;

        case 2:
        	{
        		// Kept in a field so onPrepareDialog and onSaveInstanceState can read the view. It
        		// is rebuilt whenever the dialog is created again.
        		trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        		AlertDialog.Builder b = new AlertDialog.Builder(this)
    	    		.setTitle(R.string.track_info_dialog_title)
    	    		.setView(trackInfoView)
    	    		.setPositiveButton(android.R.string.ok, new ClearFlagClickListener3(this))
    	    		.setOnCancelListener(new DismissFlagListener2(this));
        		dialog = b.create();
        	}
        	break;

        case 3:
	    	{
	    		// Indeterminate, since the fetch reports no progress.
	    		ProgressDialog pd = new ProgressDialog(this);
	    		dialog = pd;
	    		pd.setMessage(getString(R.string.getting_track_info));
	    		pd.setIndeterminate(true);
	    		pd.setOnCancelListener(new CancelTaskListener6(this));
	    	}
        	break;

        default:
        	dialog = super.onCreateDialog(id);
        	break;
        }
        
        return dialog;
    }

	/**
	 * Loads the options menu.
	 * 
	 * @param menu Menu to hold added items.
	 * @return True if the menu was successfully loaded into this Activity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Load options menu
        MenuInflater mi = getSupportMenuInflater();
        // The share item comes from this first menu. The default menu is inflated after it.
        mi.inflate(R.menu.audio_list_options_menu, menu);

        // Share menu option
        if(shareMenuEnabled)
        {
    		MenuItem shareMenuItem = menu.findItem(R.id.share);
    		if( shareMenuItem != null)
    		{
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if(shareActionProvider != null)
                {
                    shareActionProvider.a("share_history.xml");
                    shareActionProvider.a(createShareIntent());
                }
    		}
        }
        else
        {
            // With sharing off, the share item is removed rather than hidden.
            menu.removeItem(R.id.share);
        }

        // Action bar menu options
        mi.inflate(R.menu.default_options_menu, menu);
        
		// Add refresh action item
		if(needRefreshAction)
		{
			// The item now exists, so a progress indicator requested earlier is shown here.
			refreshItem = menu.findItem(R.id.refresh);
			if(progressActive)
				showExpanding();
		}
		else
		{
			// Cleared so that showExpanding defers instead of touching a removed item.
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
        return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Releases resources before shutting down.
	 */
    @Override
    protected void onDestroy()
    {
    	// Ads are released before super.onDestroy, and the rest runs after it.
    	AdManager.onActivityDestroyed(this);
    	
    	super.onDestroy();
    	
    	AudioService playbackService = audioService;

    	// Stop getting track info
    	if(infoTask != null)
    	{
    		// cancel(true) may interrupt a running fetch.
    		infoTask.cancel(true);
    		infoTask = null;
    	}
    	gettingTrackInfo = null;
        
        // Release service and background image
        audioService = null;
		// The service reference and the background drawables are dropped so that the destroyed
		// activity holds neither.
		if(backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }
    
    /**
     * Starts playing a track when a user clicks on it.
     * 
     * @param list List that received click event.
     * @param v Not used.
     * @param position Position of track to play.
     * @param id Not used.
     */
    @Override
    protected void onListItemClick(ListView list, View v, int position, long id)
    {
    	// Get actual position
    	int actualPosition = position + listOffset;
    	// List position plus listOffset gives the playlist index. Negative results are ignored,
    	// but the superclass is still notified.
    	if(actualPosition >= 0)
    		playTrack(actualPosition);
        
        // Notify parent
        super.onListItemClick(list, v, position, id);
    }

    /**
	 * Responds to options menu and action item selection.
	 * 
	 * @param item The selected menu option or action item.
	 */
	@Override
   	public boolean onOptionsItemSelected(MenuItem item)
	{
   		boolean result = false;
		switch(item.getItemId())
		{
		case R.id.stop:
            if(audioService != null)
            {
            	Intent msg = new Intent(audioService.getStopAction(), null,
            			this, audioService.getClass());
            	startService(msg);
            }
            result = true;
            break;
		case R.id.refresh:
			// The list position and current track are saved before the playlist is expanded again.
			savePlaybackPrefs();
    		expandPlaylist();
    		result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
	    	// The shuffle items leave result false, so ActivityUtils and the superclass also see
	    	// them.
	    	setPlayOrder(PlayOrder.SHUFFLE, null);
	    	break;
		case R.id.shuffle_mode_off:
	    	setPlayOrder(PlayOrder.SEQUENTIAL, null);
	    	break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists.
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if(playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if(playlist != null)
			{
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
        default:
        	break;
		}
		
		// Let ActivityUtils get a pass
   		if(!result)
   		{
   			// Unhandled items get a chance in ActivityUtils before falling through to the
   			// superclass.
   			result = ActivityUtils.handleOptionsItem(this, item);
   		}
   		
   		// Call super if necessary
		return result || super.onOptionsItemSelected(item);
	}
    
    /**
	 * Saves the list position and playback state.
	 */
	@Override
    protected void onPause()
	{
	   	AdManager.onActivityPaused(this);
		super.onPause();
		// List position and current track are persisted on every pause.
		savePlaybackPrefs();
    	// onRetainNonConfigurationInstance runs after onPause, so the flag is only true between
    	// that call and the next pause.
    	retainingConfig = false;
	}
	
	/**
	 * Fills in the track info dialog (2), or starts fetching the track info
	 * while the progress dialog (3) is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if(id == 2)
		{
			// The title falls back to a placeholder. Every other section is hidden entirely when
			// its text is null or empty, with its heading and separator line hidden too.
			if(showingTrackInfo && trackInfoView != null)
			{
				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(tv != null)
				{
					if(trackInfoTitle != null && trackInfoTitle.length() > 0)
						tv.setText(trackInfoTitle);
					else
						tv.setText(getString(R.string.track_has_no_title));
				}
				
				View v = trackInfoView.findViewById(R.id.artist_heading);
				View vLine = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if(v != null)
						v.setVisibility(View.VISIBLE);
					if(vLine != null)
						vLine.setVisibility(View.VISIBLE);
					if(tv != null)
					{
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(v != null)
						v.setVisibility(View.GONE);
					if(vLine != null)
						vLine.setVisibility(View.GONE);
					if(tv != null)
						tv.setVisibility(View.GONE);
				}
				
				v = trackInfoView.findViewById(R.id.album_heading);
				vLine = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if(v != null)
						v.setVisibility(View.VISIBLE);
					if(vLine != null)
						vLine.setVisibility(View.VISIBLE);
					if(tv != null)
					{
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(v != null)
						v.setVisibility(View.GONE);
					if(vLine != null)
						vLine.setVisibility(View.GONE);
					if(tv != null)
						tv.setVisibility(View.GONE);
				}
				
				v = trackInfoView.findViewById(R.id.year_heading);
				vLine = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if(v != null)
						v.setVisibility(View.VISIBLE);
					if(vLine != null)
						vLine.setVisibility(View.VISIBLE);
					if(tv != null)
					{
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(v != null)
						v.setVisibility(View.GONE);
					if(vLine != null)
						vLine.setVisibility(View.GONE);
					if(tv != null)
						tv.setVisibility(View.GONE);
				}

				v = trackInfoView.findViewById(R.id.shoutcast_heading);
				vLine = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if(v != null)
						v.setVisibility(View.VISIBLE);
					if(vLine != null)
						vLine.setVisibility(View.VISIBLE);
					if(tv != null)
					{
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(v != null)
						v.setVisibility(View.GONE);
					if(vLine != null)
						vLine.setVisibility(View.GONE);
					if(tv != null)
						tv.setVisibility(View.GONE);
				}
				
				v = trackInfoView.findViewById(R.id.description_heading);
				vLine = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if(v != null)
						v.setVisibility(View.VISIBLE);
					if(vLine != null)
						vLine.setVisibility(View.VISIBLE);
					if(tv != null)
					{
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null)
						{
							// Posted rather than run now, so it runs after the new text has been
							// set.
							scrollView.post(new ScrollRunnable5(this, scrollView));
						}
					}
				}
				else
				{
					if(v != null)
						v.setVisibility(View.GONE);
					if(vLine != null)
						vLine.setVisibility(View.GONE);
					if(tv != null)
						tv.setVisibility(View.GONE);
				}
			}
		}
		else if(id == 3)
		{
			AudioItem item = gettingTrackInfo;

			// Try to get track info
			if (item != null)
			{
				if(item.getTrackType().isLiveStream())
				{
					String uri = item.getUri();
					// A stream whose URI equals lastHtml is not fetched again, and empty metadata
					// is posted instead. A null URI also takes that path.
					if(differsFromLastHtml(uri))
					{
						gettingTrackInfo = item;
						TrackLoadListener3 listener = new TrackLoadListener3(this, item);
						
						// Uses shoutcast metadata
						final MetadataFetchTask task = new MetadataFetchTask(listener);
				  		infoTask = task;
				  		String[] newUris = new String[] { uri };
				  		task.execute(newUris);
					}
					else
					{
						postTrackInfo(item, ShoutcastMetadata.empty());
					}
				}
				else
				{
					gettingTrackInfo = item;
			  		final InfoLoadListener infoLoadListener = new InfoLoadListener(this, item);
			  		if (item.isAsset())
			  		{
				  		// Reads the info from the bundled asset
			  			final AssetFetchTask task = new AssetFetchTask(infoLoadListener);
				  		infoTask = task;
				  		try
						{
							String uri = item.getUri();
				  			if(playlist == null)
				  				throw new IOException("Playlist not loaded");
				  			String folder = playlist.getFolder();
				  			// Asset paths are relative to the playlist folder, e.g. folder "a" and
				  			// URI "b.mp3" give "a/b.mp3". A null or empty folder uses the URI
				  			// alone.
				  			String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
				  			AssetFileDescriptor afd = getAssets().openFd(path);
				  			AssetFileDescriptor[] files = new AssetFileDescriptor[] { afd };
				  			task.execute(files);
						}
						catch (IOException exc)
						{
							// If the asset can't be opened, the fetch state is cleared before the
							// item's info is posted.
							exc.printStackTrace();
							infoTask = null;
							gettingTrackInfo = null;
						  	if(handler != null)
						  	{
						  		handler.post(new ShowTrackInfoRunnable2(this, item));
						  	}
						}
			  		}
			  		else
			  		{
				  		// Reads the info from the track's web page
				  		final HtmlTask task = new HtmlTask(infoLoadListener);
				  		infoTask = task;
				  		String[] urls = new String[] { item.getUri() };
				  		task.execute(urls);
			  		}
				}
			}
			else if(handler != null)
		  	{
		  		// Without a track there is nothing to fetch, and the failure is reported on the UI
		  		// thread.
		  		handler.post(new UnableToGetInfoRunnable(this));
		  	}
		}
	}

    /**
	 * Checks the menu items of the current shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
   		// Restore shuffle mode
   		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
   		if(shuffleModeItem != null)
   		{
   			SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
   			if(shuffleModeMenu != null)
   			{
	   	   		PlayOrder playOrder = getPlayOrder();
	   			// The mode comes from getPlayOrder, which prefers the stored preference over the
	   			// playlist.
	   			int itemId = playOrder == PlayOrder.SEQUENTIAL
	   					? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
	   			MenuItem item = shuffleModeMenu.findItem(itemId);
	   			if(item != null)
	   				item.setChecked(true);
   			}
   		}
   		
   		// Restore repeat mode
   		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
   		if(repeatModeItem != null)
   		{
   			SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
   			if(repeatModeMenu != null)
   			{
	   			RepeatMode repeatMode = getRepeatMode();
	   			MenuItem item = null;
	   			int itemId = R.id.repeat_mode_off;
	   			switch(repeatMode)
	   			{
	   			case ONE_TRACK:
	   				itemId = R.id.repeat_mode_single;
	   				break;
	   			case ALL_TRACKS:
	   				itemId = R.id.repeat_mode_all;
	   				break;
	   			case OFF:
	   			default:
	   				itemId = R.id.repeat_mode_off;
	   				break;
	   			}
	   			item = repeatModeMenu.findItem(itemId);
	   			if(item != null)
	   				item.setChecked(true);
   			}
   		}
   		
        return super.onPrepareOptionsMenu(menu);
	}
    
    /**
     * Expands or reloads an expandable playlist according to the state
     * reported by the playlist manager.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists depend on the manager's saved state.
        if(playlistExpandable)
        {
    		AdManager.isAdsEnabled();
	        
	    	// Check playlist status
    		final PlaylistStatus newPlaylistStatus = Audio146424_PlaylistManager.readStatus(this);
	        // EXPANDED starts a fresh expansion. SAVED reloads the saved file with a one-day
	        // (86400000 ms) max age. Other states change nothing.
	        if (newPlaylistStatus == PlaylistStatus.EXPANDED)
	        {
				expandPlaylist();
	        }
	        else if (newPlaylistStatus == PlaylistStatus.SAVED)
	        {
	        	requestPlaylistLoad(86400000L);
	        }
        }
    }
    
    /**
     * Keeps the saved list state so {@link #onResume()} can restore it.
     * 
     * @param savedInstanceState Saved state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied later in onResume, which the framework calls after this method.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    /**
     * Restores the saved list state, if any.
     */
    @Override
    protected void onResume()
	{
		super.onResume();

		if(listState != null)
		{
			ListView listView = (ListView) getListView();
			listView.onRestoreInstanceState(listState);
			// Cleared after use so that a later resume does not jump back to this old position.
			listState = null;
		}

        AdManager.onActivityResumed(this);
	}
	
	/**
	 * Records that the activity is being recreated for a configuration change.
	 * 
	 * @return The superclass result.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Called between onStop and onDestroy, and only when the activity is recreated for a
		// configuration change.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
    
    /**
     * Persists any state that will be needed when this Activity is
     * reconstructed for a configuration change. In particular,
     * list state must be stored and restored so the activity does
     * not jump to the beginning of the list when the screen turns.
     * 
     * @param outState Bundle that receives state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
       	// Save the list box
        listState = getListView().onSaveInstanceState();
        // Also kept in listState, which onResume applies and clears.
        outState.putParcelable("listState", listState);
        
        // Save the item whose track info is being fetched
        if (gettingTrackInfo != null)
        {
        	// When absent, the key reads back as null in onCreate.
        	outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        
        outState.putString("LastBad7Html", lastHtml);
        
        // Save track info dialog state
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog shows. Otherwise no
        // value is written and onCreate falls back to 0.
        if(showingTrackInfo && trackInfoView != null)
        {
        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
        	if(scrollView != null)
    		{
        		trackInfoScrollY = scrollView.getScrollY();
    			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
        }
        // These keys must match those read in onCreate.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Save progress indicator state
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);

    }
    
    /**
     * Binds to the {@link AudioService}, registers the broadcast receivers
     * and refreshes the seek bar.
     */
    @Override
	protected void onStart()
	{
		super.onStart();
		AdManager.onActivityStarted(this);

		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeIndex);
	    
        // Get podcast preferences set by preferences activity
	    playerType = PodcastPreferences.getPlayerType(this);

		// Starts the service and binds to it
        if(!serviceBound && !bindRequested)
        {
        	// Set before binding so that a second onStart before the connection callback does not
        	// bind twice. onStop resets it only after an actual unbind.
        	bindRequested = true;
        	Intent intent = new Intent("com.CyleRia.SaberRubai.audio.action.START",
	    			null, this, AudioService.class);
	    	intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
	    	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
	    
		// Restore receiver
	    if(audioReceiver == null)
	    {
			// Each receiver is registered only while its field is null. onStop unregisters it and
			// clears the field, keeping registrations paired.
			IntentFilter iFilter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			iFilter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioReceiver = new Audio146424$AudioServiceReceiver(this);
			if(audioReceiver != null)
			{
				registerReceiver(audioReceiver, iFilter);
			}
	    }

		// Restore ringtone receiver
	    if(ringtoneReceiver == null)
	    {
			IntentFilter iFilter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			iFilter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Audio146424$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, iFilter);
			}
	    }

		// Restore playlist receiver
	    if(playlistReceiver == null)
	    {
			IntentFilter iFilter = new IntentFilter("com.CyleRia.SaberRubai.Audio146424.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iFilter.addAction("com.CyleRia.SaberRubai.Audio146424.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iFilter.addAction("com.CyleRia.SaberRubai.Audio146424.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilter.addAction("com.CyleRia.SaberRubai.Audio146424.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iFilter.addAction("com.CyleRia.SaberRubai.Audio146424.PlaylistManager.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
	        playlistReceiver = new Audio146424$PlaylistManagerReceiver(this);
			if(playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, iFilter);
			}
	    }
	    
	    // Runs last. The seek bar is enabled only if the service already holds this playlist, and
	    // disabled otherwise.
	    refreshSeekBar();
	}
    
    /**
     * Saves an expandable playlist, unbinds from the service and unregisters
     * the receivers.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        // An expandable playlist is saved each time the activity stops, unless a save is already
        // running.
        if(playlistExpandable && !Audio146424_PlaylistManager.isSaving(this))
		{
    		savePlaylist();
		}
		
		if(cacheRefreshTask != null)
		{
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		
		// Close resources
		if(serviceBound)
    	{
    		// bindRequested is cleared together with serviceBound so that the next onStart binds
    		// again.
    		unbindService(audioConnection);
    		serviceBound = false;
    		bindRequested = false;
    	}

        if(audioReceiver != null)
	    {
        	unregisterReceiver(audioReceiver);
        	audioReceiver = null;
	    }

	    if(ringtoneReceiver != null)
	    {
	    	unregisterReceiver(ringtoneReceiver);
	    	ringtoneReceiver = null;
	    }

	    if(playlistReceiver != null)
	    {
	    	unregisterReceiver(playlistReceiver);
	    	playlistReceiver = null;
	    }
	    
	    // Dropped so the views are looked up again after a restart. refreshSeekBar also sets the
	    // title from the service only while titleView is null.
	    titleView = null;
	    seekBar = null;
	    // Also clears any progress indicator still waiting for its action item.
	    hideExpanding();
	    AdManager.onActivityStopped(this);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
    	AudioService service = audioService;
    }

	/**
	 * Gets the repeat mode stored in preferences, falling back to the
	 * playlist, the service or {@link RepeatMode#OFF}.
	 * 
	 * @return Repeat mode.
	 */
	final RepeatMode getRepeatMode()
	{
    	RepeatMode repeatMode = null;
    	SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity",
				Context.MODE_PRIVATE);
    	if(prefs != null)
    	{
    		// valueOf throws IllegalArgumentException for a stored name that is not a RepeatMode.
    		// It never returns null, so the fallbacks below are only reached when prefs is null.
    		repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    	}
    	
    	// Try playlist and then service
    	if(repeatMode == null)
    	{
    		if(playlist != null)
    		{
	    		repeatMode = playlist.getRepeatMode();
    		}
    		else if(audioService != null)
    		{
	    		repeatMode = audioService.getRepeatMode();
    		}
    		else
    		{
    			repeatMode = RepeatMode.OFF;
    		}
    	}
		return repeatMode;
	}

	/**
	 * Gets the play order stored in preferences, falling back to the
	 * playlist, the service or {@link PlayOrder#SEQUENTIAL}.
	 * 
	 * @return Play order.
	 */
	final PlayOrder getPlayOrder()
	{
    	PlayOrder mode = null;
    	SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity",
				Context.MODE_PRIVATE);
    	if(prefs != null)
    	{
    		// Same rule as getRepeatMode: an unknown stored name throws, and the fallbacks apply
    		// only without prefs.
    		mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    	}

    	// Try playlist and then service
    	if(mode == null)
    	{
    		if(playlist != null)
    		{
    			mode = playlist.getPlayOrder();
    		}
    		else if(audioService != null)
    		{
    			mode = audioService.getPlayOrder();
    		}
    		else
    		{
    			mode = PlayOrder.SEQUENTIAL;
    		}
    	}
		return mode;
	}

	/**
	 * Persists the list position and the playlist state.
	 */
	private void savePlaybackPrefs()
	{
        // Persist ListView state
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // listTop is the first visible row's pixel offset from the list top, or 0 for an empty
        // list. updateList restores both values with setSelectionFromTop.
        int listTop = (v == null) ? 0 : v.getTop();
        // These go to the activity's own preferences, separate from the shared file that holds the
        // shuffle and repeat modes.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if(playlist != null)
				{
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
                // commit writes synchronously, before the method returns.
                editor.commit();
            }
        }
	}

	/**
	 * Returns a value indicating whether the service exists and holds
	 * this activity's playlist.
	 * 
	 * @return True if the service holds this activity's playlist.
	 */
	final boolean isPlayingPlaylist()
	{
    	AudioService service = audioService;
		return service != null && playlist != null && playlist.matches(service.getPlaylist());
	}
	
    /**
     * Checks the telephony manager to see if the device is a phone.
     * 
     * @return True if the device has telephony capabilities.
     */
    private boolean isPhoneCapable()
    {
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    	// A missing TelephonyManager counts as phone-capable. Only PHONE_TYPE_NONE counts as no
    	// phone.
    	return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

	/**
	 * Creates a {@link Intent} for sharing the currently playing track.
	 */
    private Intent createShareIntent()
    {
        // Build share intent
        String shareText = "";
        AudioService service = audioService;
        // A prepared service takes priority: its now-playing text is used, followed, for remote
        // items, by a space and the item's URI.
        if(service != null && service.hasTrack())
        {
            String trackTitle = service.getNowPlayingText();
            // The no_track placeholder is never shared as a title.
            if(trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
            {
            	shareText = getString(R.string.listening_to, trackTitle);
            }

        	AudioItem trackInfo = service.getCurrentItem();
        	if(trackInfo != null && trackInfo.shouldShareUri())
        	{
        		if(shareText.length() > 0)
            	{
            		shareText += ' ';
            	}

        		shareText += trackInfo.getUri();
        	}
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1)
		{
			// Without a prepared service, the playlist's current item is described instead. Index
			// -1 means there is no current item.
			shareText = describeItem(playlist.getCurrentItem());
		}
		// Empty text falls back to the app title.
		if(shareText.length() == 0)
		{
			shareText = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
		}

        Intent iShare = new Intent(Intent.ACTION_SEND);
        iShare.setType("text/plain");
        iShare.putExtra(Intent.EXTRA_TEXT, shareText);
		return iShare;
    }
    
    /**
     * Describes a track for sharing with a friend.
     * 
     * @param item Item to describe.
     * @return String describing item.
     */
    private String describeItem(AudioItem item)
    {
    	String trackTitle = "";
    	if(item != null)
    	{
	    	trackTitle = item.getTitle();
	    	if(trackTitle != null && trackTitle.length() > 0)
	    	{
		    	// Change text to reflect track info
		    	String album = item.getAlbum();
		    	String artist = item.getArtist();
		    	String year = item.getYear();
		    	boolean hasAlbum = album != null && album.length() > 0;
		    	boolean hasArtist = artist != null && artist.length() > 0;
		    	boolean hasYear = year != null && year.length() > 0;
		    	// Example: title "Song", album "A", artist "B", year "Y" gives "Song (A, B, Y)".
		    	// Without the album it gives "Song (B, Y)", with only the year "Song (Y)", and
		    	// with no details "Song" without brackets.
		    	if(hasAlbum || hasArtist || hasYear)
		    	{
		    		StringBuilder sb = new StringBuilder(trackTitle);
		    		sb.append(" (");
		    		if(hasAlbum)
		    		{
		    			sb.append(album);
		    			if(hasArtist)
		    			{
		    				sb.append(", ");
		    				sb.append(artist);
		    			}
		    			if(hasYear)
		    			{
		    				sb.append(", ");
		    				sb.append(year);
		    			}
		    		}
		    		else if(hasArtist)
		    		{
		    			sb.append(artist);
		    			if(hasYear)
		    			{
		    				sb.append(", ");
		    				sb.append(year);
		    			}
		    		}
		    		else if(hasYear)
		    		{
	    				sb.append(year);
		    		}
		    		sb.append(')');
		    		trackTitle = sb.toString();
		    	}
		    	// Remote items append their URI after a space.
		    	if(item.shouldShareUri())
		    	{
		    		if(trackTitle.length() > 0)
		    			trackTitle += ' ';
		    		trackTitle += item.getUri();
		    	}
	    	}
	    	else
	    	{
	    		// Without a title the URI is used alone, or an empty string when the URI is null
	    		// or empty.
	    		trackTitle = item.getUri();
	    		if(trackTitle == null || trackTitle.length() <= 0)
	    		{
	    			trackTitle = "";
	    		}
	    		else
	    		{
	    			trackTitle = item.getUri();
	    		}
	    	}
    	}
    	else
    	{
    		trackTitle = "";
    	}
		// Every result, even an empty one, is wrapped in the listening_to string.
		return getString(R.string.listening_to, trackTitle);
    }
    
    /* ---------- Audio ---------- */
    
    /**
     * Checks that external storage is mounted and that the track can be used,
     * then asks the {@link SetRingtoneService} to set it. Shows a toast if
     * the track can't be set.
     * 
     * @param index Track index.
     * @param type Type of tone that matches a flag in {@link RingtoneManager}.
     */
    private void setRingtone(int index, int type)
    {
		// External storage must be mounted before any other check is made.
		boolean hasExternalStorage = Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState());
		if(hasExternalStorage)
		{
			if(playlist != null)
			{
		    	AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
		    	if(item != null)
		    	{
		    		// Live streams can't be set as tones.
		    		if(item.getTrackType().isLiveStream())
		    		{
		    			int titleId = R.string.unable_to_set_live_stream;
		    			Toast.makeText(this, getString(titleId,
										getToneName(type)), Toast.LENGTH_LONG).show();
		    		}
		    		else
		    		{
			    		// Ringtones need telephony. Notification and alarm sounds do not.
			    		if(isPhoneCapable() || type != RingtoneManager.TYPE_RINGTONE)
			    		{
			    	    	Intent msg = new Intent(this, SetRingtoneService.class);
			    	    	msg.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", item);
			    	    	msg.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			    	    	msg.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);
			    	    	startService(msg);
			    		}
			    		else
			    		{
			    			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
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
			int titleId = R.string.unable_to_set_no_external_storage;
			Toast.makeText(this, getString(titleId,
							getToneName(type)), Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * Translates a tone constant from {@link RingtoneManager} into a string.
     * 
     * @param type A constant representing a tone type, such as
     * {@link RingtoneManager#TYPE_RINGTONE}, {@link RingtoneManager#TYPE_NOTIFICATION}
     * or {@link RingtoneManager#TYPE_ALARM}.
     * @return A string describing the specified ringtone type.
     */
	private String getToneName(int type)
	{
		String name;
		switch(type)
		{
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
    		// Only the three RingtoneManager types are accepted, and any other value throws.
    		throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

    /**
     * Makes the given track current and asks the {@link AudioService} to
     * play it, binding to the service if not bound yet.
     * 
     * @param index Position of the track in the playlist.
     */
    private void playTrack(int index)
    {
    	// The current index changes even when the service is missing.
    	if(playlist != null)
    		playlist.setCurrentIndex(index);
    	if(getListAdapter().getItem(index) != null && audioService != null)
    	{
    		audioService.setPlaylist(playlist);
    		audioService.refresh();
    		audioService.setAutoPlay(false);
    		Intent msg = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    		msg.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", index);
    		startService(msg);
    		// Cleared so that refreshSeekBar sets the title from the service, which it only does
    		// while titleView is null.
    		titleView = null;
    		// When unbound, the activity binds with the same play intent. When bound, the seek bar
    		// is refreshed right away.
    		if(!serviceBound)
    		{
    			bindRequested = true;
    			bindService(msg, audioConnection, Context.BIND_AUTO_CREATE);
    		}
    		else
    		{
    			refreshSeekBar();
    		}
    	}
    }

    /**
     * @param uri URI of a stream.
     * @return True if the URI is set and differs from the last one whose
     * track info was fetched.
     */
    private boolean differsFromLastHtml(String uri)
    {
    	// A null URI counts as not different, so it never starts a fetch.
    	return uri != null && !uri.equals(lastHtml);
    }
	
	/**
	 * Requests that the PlaylistManager load its playlist and send a response.
	 * 
	 * @param maxAgeMillis Maximum age in milliseconds of the saved playlist.
	 */
	private void requestPlaylistLoad(long maxAgeMillis)
	{
		// Create intent
		Intent msg = new Intent("com.CyleRia.SaberRubai.Audio146424.PlaylistManager.action.LOAD",
				null, this, Audio146424_PlaylistManager.class);
		  
		// Attach extras
		msg.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146424_playlist.json");
		msg.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		
		// Fire away
		startService(msg);
	}
	
	/**
	 * Shows the playlist in the list, restores the saved list position and,
	 * on the first load, may start playing the first track.
	 */
	private void updateList(ListView list)
	{
		if(list != null)
		{
			// Get list box ready
	        if(getListAdapter() == null)
	        {
	        	// The adapter is created once. Later calls only swap the playlist into it.
	        	setListAdapter(new PlaylistAdapter(this, playlist,
	        			R.layout.audio_list_row_audio146424));
	        }
	        else
	        {
		        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		        if(adapter != null)
		        {
			        adapter.setPlaylist(playlist);
		        }
	        }

	        // Restore ListView state
	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if(prefs != null)
	        {
	            int listIndex = prefs.getInt("listIndex", 0);
	            int listTop = prefs.getInt("listTop", 0);
                // Restores the position saved by savePlaybackPrefs. Without saved values the list
                // starts at the top.
                getListView().setSelectionFromTop(listIndex, listTop);
	        }

			// Play the first track after initializing the list 
            if(initialLoad && playlist != null && audioService != null)
        	{
				// initialLoad is only cleared once the service is connected, so a load before
				// binding leaves auto-play to a later call.
				boolean isEqual = playlist.matches(audioService.getPlaylist());
				// Auto-plays only when the service is idle, or paused on a different playlist. A
				// paused matching playlist is left alone.
				if(audioService.isIdle()
						|| (audioService.isPaused() && !isEqual))
                {
                	playTrack(0);
                }

                // Only start playback once
            	initialLoad = false;
        	}
        }
	}
	
	/**
	 * Clears the running track info request and posts the result to the
	 * UI thread.
	 * 
	 * @param item Track whose info was retrieved.
	 * @param metadata Shoutcast metadata of the track.
	 */
	private void postTrackInfo(final AudioItem item, final ShoutcastMetadata metadata)
	{
		// The fetch state is cleared at once, and the result is applied later on the UI thread.
		infoTask = null;
		gettingTrackInfo = null;
		if(handler != null)
			handler.post(new LoadSuccessRunnable(this, item, metadata));
	}
	
	/**
	 * Updates the shuffle indicator to the given play order.
	 * @param order Order mode for playlist.
	 */
	private void updatePlayOrderIndicator(final PlayOrder order)
	{
        ImageView playOrderIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (playOrderIndicator != null)
        {
        	switch (order)
        	{
        	case SEQUENTIAL:
        		playOrderIndicator.setImageDrawable(getResources().
        			getDrawable(R.drawable.ic_indicator_shuffle_off));
        		break;
        	case SHUFFLE:
        		playOrderIndicator.setImageDrawable(getResources().
        			getDrawable(R.drawable.ic_indicator_shuffle_on));
        		break;
        	default:
        		// Should not happen, but use off as default
        		playOrderIndicator.setImageDrawable(getResources().
            			getDrawable(R.drawable.ic_indicator_shuffle_off));
        		break;
        	}
       }
	}
	
	/**
	 * Updates the play order for both the service and the activity.
	 * @param order Play order for playlist.
	 * @param message Text to toast, or empty if no toast is required.
	 */
	private void setPlayOrder(PlayOrder order, String message)
	{
		// Set mode
		if(playlist != null)
		{
			playlist.setPlayOrder(order);
			if(order == PlayOrder.SHUFFLE)
			{
				// Shuffles on every switch to SHUFFLE, even when the playlist was already
				// shuffled.
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if(servicePlaylist != null)
		{
			servicePlaylist.setPlayOrder(order);
			if(order == PlayOrder.SHUFFLE)
			{
				// The service playlist is reshuffled only when its order differs from the
				// activity's, or when the activity has no playlist.
				if(playlist != null ? !servicePlaylist.hasSameOrder(playlist)
								    : true)
					servicePlaylist.shuffle();
			}
		}
		updatePlayOrderIndicator(order);

		// Store prefs
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if(edit != null)
			{
				// Stored under PLAYLIST_MODE in the shared file, which getPlayOrder reads first.
				edit.putString("PLAYLIST_MODE", order.name());
				edit.commit();
			}
		}
		
		// Toast
		if(message != null && message.length() > 0)
		{
			showToast(message);
		}
	}
	
	/**
	 * Updates the repeat indicator to the given repeat mode.
	 * @param repeatMode Repeat mode for playlist.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
    	if (repeatIndicator != null) 
        {
    		switch(repeatMode)
    		{
    		case OFF:
    			repeatIndicator.setImageDrawable(getResources()
    					.getDrawable(R.drawable.ic_indicator_repeat_off));
    			break;
    		case ONE_TRACK:
    			repeatIndicator.setImageDrawable(getResources()
    					.getDrawable(R.drawable.ic_indicator_repeat_one));
    			break;
    		case ALL_TRACKS:
    			repeatIndicator.setImageDrawable(getResources()
    					.getDrawable(R.drawable.ic_indicator_repeat_all));
    			break;
    		default:
    			// Should not happen, but use off as default
    			repeatIndicator.setImageDrawable(getResources()
    					.getDrawable(R.drawable.ic_indicator_repeat_off));
    			break;
    		}
        }
	}
	
	/**
	 * Updates the repeat mode for the service, the activity and the 
	 * preferences.
	 * @param repeatMode Repeat mode for playlist
	 * @param message Text to toast, or empty if no toast is required.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		if(audioService != null)
			audioService.setRepeatMode(repeatMode);
		if(playlist != null)
			playlist.setRepeatMode(repeatMode);
		updateRepeatIndicator(repeatMode);
		
		// Store prefs
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if(edit != null)
			{
				// Stored under REPEAT_MODE, which getRepeatMode reads before the playlist or the
				// service.
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}
		
		// Toast
		if(message != null && message.length() > 0)
		{
			showToast(message);
		}
	}
	
	/**
     * Shows either the play or the pause button. Loads buttons if necessary.
     * 
     * @param isPlaying True if music is playing.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
    	// Get real state
    	boolean stopped = !(isPlaying && isPlayingPlaylist());

        // Play shows unless music is playing from this very playlist, so playing another playlist
        // still shows play.
        if(playButton == null)
        	playButton = (ImageButton) findViewById(R.id.play);
        if(playButton != null)
        {
        	if(stopped)
        	{
        		playButton.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		playButton.setVisibility(View.GONE);
        	}
        }
        if(pauseButton == null)
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        if(pauseButton != null)
        {
        	if(stopped)
        	{
        		pauseButton.setVisibility(View.GONE);
        	}
        	else
        	{
        		pauseButton.setVisibility(View.VISIBLE);
        	}
        }
    }

	/**
	 * Shows the progress indicator on the refresh action item, or remembers
	 * to do so once the item exists.
	 */
	private void showExpanding()
	{
		if(refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Shown now, so nothing stays pending.
			progressActive = false;
		}
		else
		{
			// There is no action item yet. onCreateOptionsMenu shows the indicator once the item
			// exists.
			progressActive = true;
		}
	}

	/**
	 * Hides the progress indicator.
	 */
	final void hideExpanding()
	{
		if(refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		// Cleared even without an item, which cancels a request not yet shown.
		progressActive = false;
	}

    /**
     * Shows a short toast, reusing a single Toast.
     * 
     * @param message Text to show.
     */
    private void showToast(String message)
    {
    	if(message != null && message.length() > 0)
    	{
			if(toast == null)
			{
				// One Toast is reused so that a new message replaces the shown one instead of
				// queuing behind it.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null)
			{
				toast.setText(message);
				toast.show();
			}
    	}
    }

    /**
     * statusText is kept even when the view is missing, so it can be saved as StatusText and
     * restored in onCreate.
     */
    final void setTrackTitle(String text)
    {
    	statusText = text;
        if(titleView == null)
        	titleView = (TextView) findViewById(R.id.track_title);
        if(titleView != null)
        	titleView.setText(text);
    }
    
    private void setTotalTime(String text)
    {
        if(totalTimeView == null)
        	totalTimeView = (TextView) findViewById(R.id.time_total);
        if(totalTimeView != null)
        	totalTimeView.setText(text);
    }
    
    /**
     * Sets the current time text. Looks the view up again if it is
     * <var>null</var>.
     * 
     * @param text Time text.
     */
    final void setCurrentTime(String text)
    {
        if(currentTimeView == null)
        	currentTimeView = (TextView) findViewById(R.id.time_current);
        if(currentTimeView != null)
        	currentTimeView.setText(text);
    }

	/**
	 * Asks the playlist manager to expand a new playlist from resources and
	 * save it.
	 */
	final void expandPlaylist()
	{
		// Create intent
		Intent msg = new Intent("com.CyleRia.SaberRubai.Audio146424.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio146424_PlaylistManager.class);
		  
		// Create the playlist for the manager to expand
		Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio146424/playlist_610270_499528_146424").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		// The playlist is handed to the manager before the intent is sent. Expansion saves to the
		// same JSON file that requestPlaylistLoad reads.
		if(newPlaylist != null)
		{
			// Hand it to the manager
			Audio146424_PlaylistManager.setPlaylist(newPlaylist);
			
			// Attach extras
			msg.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146424_track_files);
			msg.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146424_track_titles);
			msg.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146424_track_descriptions);
			msg.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146424_track_types);
			msg.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146424_playlist.json");
			msg.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			// Fire away
			startService(msg);
			
			// Show expanding progress indicator
			showExpanding();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	    	// On failure the list is refreshed with the current playlist.
	    	updateList(getListView());
		}
	}

    /**
     * Updates the seek bar, the times and the play/pause buttons from the
     * service.
     */
    final void refreshSeekBar()
    {
		// Update seek bar
		seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Looked up on every call, since onStop clears the field. The bar is usable only while the
        // service holds this playlist.
        if(seekBar != null)
        {
        	if (audioService != null && isPlayingPlaylist())
        	{
        		seekBar.setEnabled(true);
        		if(audioService.hasTrack())
            	{
            		// The range is the track duration, so progress is a playback position in the
            		// same unit.
            		seekBar.setMax(audioService.getDuration());
            		if(titleView == null)
            			setTrackTitle(audioService.getNowPlayingText());
            		
            		// Set current time
            		int seekPos = audioService.getPosition();
            		// -1 marks an unknown position and shows as 0 and "0:00". An unknown duration
            		// below is treated the same way.
            		if(seekPos != -1)
            		{
            			seekBar.setProgress(seekPos);
            			setCurrentTime(TimeFormatter.format(seekPos));
            		}
            		else
            		{
            			seekBar.setProgress(0);
        		        setCurrentTime("0:00");
            		}
            		
            		// Set total time
            		int duration = audioService.getDuration();
            		if(duration != -1)
            		{
            			setTotalTime(TimeFormatter.format(duration));
            		}
            		else
            		{
            			setTotalTime("0:00");
            		}
        		
            		// Keep the progress updating while playing
        			if(audioService.isPlaying())
        			{
                		// Only posted while playing. Paused playback uses progressUpdater instead.
                		seekBar.postDelayed(progressRunnable, 1000L);
        			}
            	}
        		else
        		{
        			seekBar.setProgress(0);
        		}
        		
        		// A new listener replaces the previous one on every refresh.
        		seekBar.setOnSeekBarChangeListener(new ProgressSeekListener4(this));
        		updatePlayPauseButtons(audioService.isPlaying());
        	}
        	else
        	{
        		// A disabled bar keeps its last progress and times.
        		seekBar.setEnabled(false);
        	}
       }
	}
	
	/**
	 * Asks the playlist manager to save this activity's playlist to
	 * "Audio146424_playlist.json".
	 */
	final void savePlaylist()
	{
  		// The playlist, even when null, is handed to the manager before the intent is sent.
  		Intent msg = new Intent("com.CyleRia.SaberRubai.Audio146424.PlaylistManager.action.SAVE",
  				null, this, Audio146424_PlaylistManager.class);

		// Attach extras
  		msg.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146424_playlist.json");
  		
  		// Hand the playlist to the manager
  		Audio146424_PlaylistManager.setPlaylist(playlist);
		  
		// Fire away
		startService(msg);
	}

	/* ---------- Helpers for receivers and callbacks ---------- */

	/**
	 * Formats a playback position as time text.
	 */
	static String formatTime(int position)
	{
		return TimeFormatter.format(position);
	}

	static void refreshList(Audio146424 activity, ListView list)
	{
		activity.updateList(list);
	}

	/**
	 * Fills in the track info fields from the item and its shoutcast metadata.
	 */
	static void applyShoutcastMetadata(Audio146424 activity, AudioItem item, ShoutcastMetadata metadata)
	{
		// Compared by reference, so only the instance returned by empty() counts as no metadata.
		if(metadata != null && metadata != ShoutcastMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			// A song title goes below the item title after a blank line, e.g. "Station", two
			// separators, then "Song".
			if(metadata.getSongTitle().length() > 0)
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			else
				activity.trackInfoTitle = item.getTitle();
			// A nonzero status reads as online. The five lines are status, listeners, peak, max
			// and bitrate.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else
		{
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Stream info has no artist, album or year. The empty strings hide those sections in
		// dialog 2.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	static boolean isSeekBarEnabled()
	{
		return true;
	}

	/**
	 * @return True if a cached copy of the URI exists.
	 */
	static boolean isCachedFile(Audio146424 activity, String uri)
	{
		// This needs the bound cache service. A null or empty URI never counts as cached.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getLocalPath(uri)).exists();
	}

	static void dispatchTrackInfo(Audio146424 activity, AudioItem item, ShoutcastMetadata metadata)
	{
		activity.postTrackInfo(item, metadata);
	}

	/**
	 * Carries the position and state of the service's playlist over to the
	 * given playlist, then gives it to the service.
	 */
	static void transferPlaylist(Audio146424 activity, Playlist playlist)
	{
		if(activity.audioService != null && playlist != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if(servicePlaylist != null)
			{
				Playlist.checkState();
				// When the service holds a different playlist that does not match the new one, the
				// method returns and nothing is handed over.
				if(!servicePlaylist.isSame(activity.playlist))
				{
					if(!servicePlaylist.matches(playlist))
						return;
					// The service playlist's index is trusted only if it still points at the
					// service's current item.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if(trackIndex == -1
							|| !AudioItem.areSame(servicePlaylist.getItem(trackIndex), activity.audioService.getCurrentItem()))
					{
						// Look the service's current track up in the new playlist
						AudioItem serviceItem = activity.audioService.getCurrentItem();
						if(serviceItem != null)
						{
							// Searches by item first, then by URI, giving -1 if neither finds it.
							trackIndex = playlist.indexOfItem(serviceItem);
							if(trackIndex == -1)
								trackIndex = playlist.indexOfUri(serviceItem.getUri());
						}
						else
						{
							trackIndex = -1;
						}
					}
					// An index not valid in the new playlist leaves its current index unchanged.
					if(playlist.isValidIndex(trackIndex))
						playlist.setCurrentIndex(trackIndex);
				}
				// The state is copied whenever the service has a playlist, even an identical one.
				playlist.setPlaybackState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	static void setPlaying(Audio146424 activity, boolean isPlaying)
	{
		activity.updatePlayPauseButtons(isPlaying);
	}

	static boolean isLoggingEnabled()
	{
		return false;
	}

	static boolean isNewHtml(Audio146424 activity, String uri)
	{
		return activity.differsFromLastHtml(uri);
	}

	static boolean isNowPlayingEnabled()
	{
		return true;
	}

	static int resetTrackInfoScroll(Audio146424 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static boolean isCacheRefreshEnabled()
	{
		return false;
	}

	static AudioItem clearGettingTrackInfo(Audio146424 activity)
	{
		activity.gettingTrackInfo = null;
		return null;
	}

	static MetadataTask clearInfoTask(Audio146424 activity)
	{
		activity.infoTask = null;
		return null;
	}

	/**
	 * Stops the progress updater and shows the current time.
	 */
	static void stopProgressUpdater(Audio146424 activity)
	{
		// Nothing happens while the time view is missing. Otherwise the view is made visible again
		// as the updater stops.
		if(activity.progressUpdater != null && activity.currentTimeView != null)
		{
			activity.progressUpdater.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(Audio146424 activity)
	{
		// Looked up again, since onStop clears the field.
		if(activity.seekBar == null)
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		if(activity.seekBar != null)
			activity.seekBar.setProgress(0);
		activity.setCurrentTime("0:00");
	}

	static void startProgressUpdater(Audio146424 activity)
	{
		if(activity.progressUpdater != null)
			activity.progressUpdater.start();
	}

	/**
	 * Both indicators follow the stored preferences first.
	 */
	static void updateIndicators(Audio146424 activity)
	{
		activity.updatePlayOrderIndicator(activity.getPlayOrder());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio146424 activity)
	{
		activity.playTrack(0);
	}

	static boolean clearInitialLoad(Audio146424 activity)
	{
		activity.initialLoad = false;
		return false;
	}

	static AudioCache clearAudioCache(Audio146424 activity)
	{
		activity.audioCache = null;
		return null;
	}

    private ImageButton playButton;

    private ImageButton pauseButton;
}
