/*
 * Drives a playlist screen: a list of tracks built from resource arrays or a stored playlist file,
 * with play, pause, skip, shuffle and repeat controls, a seek bar, a track-info dialog and context
 * actions for sounds, sharing and caching. Playback runs in AudioService, which the activity binds
 * in onStart, unbinds in onStop and drives with intents that carry a track index. The service's
 * broadcasts come back through three receivers registered in onStart, which call this class's
 * package-visible update methods. Loading, expanding and saving the playlist go to
 * Audio146394_PlaylistManager, with the playlist passed through that class's static
 * current-playlist slot. Shuffle and repeat choices live in shared preferences and are copied onto
 * both the local and the service playlist.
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
 * Also the click listener for every control button that onCreate finds.
 */
public class Audio146394 extends SherlockListActivity implements View.OnClickListener {

	private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    /**
     * Static, so one value is shared by all instances of the activity.
     */
    private static boolean trackFlag = true;
	
	/**
	 * Returns the static flag, not a Playlist.
	 */
	boolean getPlaylist()
	{
		return trackFlag;
	}
	
	/**
	 * Track-info dialog contents; written by setTrackInfo, saved in onSaveInstanceState and read
	 * back in onCreate so an open dialog survives recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem pendingItem; // item that is in the process of getting info
	/**
	 * Background fetch for pendingItem; cancelled in onDestroy and cleared by postTrackInfo.
	 */
	MetadataTask metadataTask;
	/**
	 * Compared with a live stream's URI by isNewHtml; volatile so a write on one thread is seen on
	 * others.
	 */
	volatile String lastHtml;
	private MenuItem refreshItem; // refresh action item
	boolean needsSync; // whether activity needs to sync with service
	boolean showingTrackInfo; // whether track info AlertDialog is showing
	private boolean progressPending; // whether an indefinite progress spinner should be shown when available
	private boolean retaining; // whether retaining non-configuration data
	private boolean needRefreshAction; // whether there should be a refresh action
	private boolean playlistExpandable;
	private Parcelable listState; // for saving/restoring instantly after rotation
	/**
	 * Added to list positions to turn them into playlist indices; as a private field never
	 * assigned here it stays 0.
	 */
	private int trackOffset;
	private TextView trackTitleView; // current track title text view
	SeekBar seekBar; // current seek bar
	TextView currentTimeView;
	private TextView totalTimeView;
	private View trackInfoView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 means the theme has not been resolved; onCreate fills it once from ActivityUtils.
	 */
	int themeIndex = -1;
	/**
	 * Last text passed to setTrackTitle; saved across recreation and compared with the no-track
	 * string by the receivers.
	 */
	String statusText;
	AudioService audioService;
    private Audio146394$AudioServiceReceiver audioReceiver;
    private Audio146394$SetRingtoneReceiver ringtoneReceiver;
    private Audio146394$PlaylistManagerReceiver playlistReceiver;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();	
	/**
	 * Reloaded from preferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Feature switches set true in the constructor; they gate the context menu entries and the
	 * share action in the options menu.
	 */
	private boolean ringtoneAllowed;
	private boolean notificationAllowed;
	private boolean alarmAllowed;
	private boolean shareAllowed;
	private boolean shareActionEnabled;
	private Toast toast = null;
	 
	Playlist playlist;
	boolean bound;
	boolean playRequested = false;
	boolean connected; // whether bind request succeeded
	private boolean bindRequested; // whether bind request was made
	/**
	 * Started while paused and stopped on the other playback states by the service receiver.
	 */
	ProgressUpdater progressUpdater;
	/**
	 * Posted on the seek bar 1000 ms after updatePlaybackViews whenever the service is playing.
	 */
	Runnable progressRunnable;
	/**
	 * Handler() takes the looper of the thread constructing the activity, so tasks posted through
	 * it run on that thread.
	 */
	private final Handler handler = new Handler();
	private int rotation = -1; // previous orientation
	/**
	 * Null until the cache connection supplies it; the cache actions fall back to starting
	 * AudioCacheService with an intent.
	 */
	AudioCacheService cacheService;
	AudioCache audioCache;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private android.os.AsyncTask refreshTask;
	
	/**
	 * Builds both service connections and the progress helpers at construction, so they exist
	 * before any lifecycle callback; each one is given this activity.
	 */
	public Audio146394() {
				
		ringtoneAllowed = true;
		notificationAllowed = true;
		alarmAllowed = true;
		shareAllowed = true;
		shareActionEnabled = true;
		
		connected = false;
		bindRequested = false;

		audioConnection = new AudioServiceConnection146394(this);
		cacheConnection = new CacheServiceConnection146394(this);
		
		progressUpdater = new ProgressUpdater(new BlinkTask146394(this));
		
		progressRunnable = new ProgressUpdateTask146394(this);
	}

	/**
	 * Sets up the views and starts loading the playlist on first creation.
	 */
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
        setContentView(R.layout.audio_list);
        // The control bar is inflated from a stub; if the stub inflates to nothing it is hidden,
        // and the controls below are looked up in the full layout either way.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
        	stub.setLayoutResource(R.layout.music_controls);
        	// NO_ID lets the inflated layout keep its own id instead of taking the stub's.
        	stub.setInflatedId(View.NO_ID);
        	View view = stub.inflate();
        	if (view != null)
        	{
        		TextView text = (TextView) view.findViewById(R.id.track_title);
        		if (text != null)
        		{
        			// A color the parser rejects leaves the title text in its default color.
        			try {
        				text.setTextColor(ColorParser.parseColor("#bebebe"));
        			}
        			catch (IllegalArgumentException e) {
        			}
        		}
        	}
        	else
        		stub.setVisibility(View.GONE);
        }
        // The buttons are kept in fields so updatePlayPauseButtons can swap their visibility; all
        // controls route to onClick.
        if (playButton == null)
        	playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        	playButton.setOnClickListener(this);
        if (pauseButton == null)
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        	pauseButton.setOnClickListener(this);
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null)
        	button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.next);
        if (button != null)
        	button.setOnClickListener(this);
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null)
        	view.setOnClickListener(this);
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null)
        	view.setOnClickListener(this);
        // A theme already resolved is kept; -1 triggers the lookup.
        if (themeIndex == -1)
	        themeIndex = ActivityUtils.getThemeId(this);
        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {
            ActivityUtils.setupActionBar(bar, false, homeAsUpPolicy.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, bar, themeIndex);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        	ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146394_background_image);
        boolean hadTrackInfo;
        // After recreation the dialog state, last title and refresh flags come back from the
        // bundle written by onSaveInstanceState.
        if (state != null)
        {
        	showingTrackInfo = state.getBoolean("ShowingTrackInfo");
        	lastHtml = state.getString("LastBad7Html");
        	String message = "got mLastBad7Html: " + lastHtml;
        	pendingItem = state.getParcelable("GettingTrackInfo");
        	// A fetch in progress or an open dialog means the user was on track info; that later
        	// forces a playlist load with a max age of 0.
        	hadTrackInfo = pendingItem != null || showingTrackInfo;
        	trackInfoTitle = state.getString("TrackInfoTitle");
        	trackInfoAlbum = state.getString("TrackInfoAlbum");
        	trackInfoArtist = state.getString("TrackInfoArtist");
        	trackInfoYear = state.getString("TrackInfoYear");
        	trackInfoShoutcast = state.getString("TrackInfoShoutcast");
        	trackInfoDescription = state.getString("TrackInfoDescription");
        	trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
        	statusText = state.getString("StatusText");
        	if (statusText != null)
        		setTrackTitle(statusText);
        	progressPending = state.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = state.getBoolean("NeedRefreshAction");
        	playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        }
        else
        	hadTrackInfo = false;
        // Only a fresh start syncs with the service, which in updateList may start track 0.
        needsSync = (state == null);
        // While the manager is still loading, its broadcast will fill the list; the refresh flags
        // are only computed here on a fresh start, otherwise they came from the bundle.
        if (Audio146394_PlaylistManager.isLoading(this))
        {
        	if (state == null)
        		needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio146394_track_types, R.array.Audio146394_track_files);
        	// An expansion already running gets its spinner back.
        	if (Audio146394_PlaylistManager.isExpanding(this))
        		showRefreshProgress();
        }
        else
        {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio146394_track_types, R.array.Audio146394_track_files);
        	if (playlistExpandable)
        	{
        		needRefreshAction = true;
                // Max age is 0 ms when returning to track info and 86400000 ms (one day)
                // otherwise, sent to the manager as MAX_AGE_MILLISECS.
                requestPlaylist((showingTrackInfo || hadTrackInfo) ? 0L : 86400000L);
        	}
        	else
        	{
        		// A non-expandable playlist is built directly from the resource arrays with the
        		// stored shuffle and repeat choice, so no manager round-trip is needed.
        		playlist = new PlaylistBuilder(this).setId("Audio146394/playlist_610270_499528_146394").setTrackResources(this,
                	R.array.Audio146394_track_files,
                	R.array.Audio146394_track_titles,
                	R.array.Audio146394_track_descriptions,
                	R.array.Audio146394_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
	            updateList(listView);
        	}
        }
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        AdManager.onActivityCreated(this);
        // The current rotation is stored as the previous orientation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
        	rotation = display.getRotation();
	}

	/**
	 * Creates a context menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position is a list row; adding trackOffset gives the playlist index, while the item
        // ids below keep the raw row because onContextItemSelected adds the offset itself.
        int position = info.position + trackOffset;
        if (playlist != null)
        {
	        if (playlist.isValidIndex(position))
	        {
		        AudioItem item = playlist.getItem(position);
		        if (item != null)
		        {
		        	menu.setHeaderTitle(item.getTitle());
		        	// Group ids select the action in onContextItemSelected: 6 track info, 1
		        	// ringtone, 2 notification sound, 3 alarm, 4 share.
		        	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		        }
		        else
		        	menu.setHeaderTitle(R.string.audio_context_menu_title);
	       		// The ringtone entry needs both the switch and a device with telephony.
	       		if (ringtoneAllowed && hasTelephony())
	       			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	   			if (notificationAllowed)
	   				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
   				if (alarmAllowed)
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
   				if (shareAllowed)
   					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	        }
        }
	}

	/**
	 * Called when an activity started for a result finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when the user presses the back button.
	 */
	@Override
	public void onBackPressed()
	{
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Handles click for a button.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
	    	if (id == R.id.play)
	    	{
	    		// The service gets this activity's list before the play intent, so the TRACK_INDEX
	    		// it carries refers to that list; with no playlist index 0 is sent.
	    		if (audioService != null)
	    		{
	    			audioService.setPlaylist(playlist);
				    audioService.refresh();
		    		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		    		intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
		    		intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
		    		startService(intent);
	    		}
	    	}
	    	else if (id == R.id.pause)
	    	{
	    		if (audioService != null)
	    		{
		    		Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		    		startService(intent);
	    		}
	    	}
	    	else if (id == R.id.stop)
	    	{
	    		if (audioService != null)
	    		{
		    		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    		startService(intent);
	    		}
	    	}
	    	else if (id == R.id.prev)
	    	{
	    		// While the service plays this list, skipping is done by the service; otherwise
	    		// only the local current index moves and the rows are redrawn.
	    		if (isPlayingPlaylist())
	    		{
	    			Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
		    		startService(intent);
	    		}
	    		else if (playlist != null)
	    		{
			        playlist.previous();
			        BaseAdapter adapter = (BaseAdapter) getListAdapter();
			        if (adapter != null)
			        	adapter.notifyDataSetChanged();
		        }
			    else
			    {
			        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			    }
	    	}
	    	else if (id == R.id.next)
	    	{
	    		if (isPlayingPlaylist())
	    		{
	    			Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
		    		startService(intent);
	    		}
	    		else if (playlist != null)
	    		{
			        playlist.advance(AdvanceMode.MANUAL);
			        BaseAdapter adapter = (BaseAdapter) getListAdapter();
			        if (adapter != null)
			        	adapter.notifyDataSetChanged();
		        }
			    else
			    {
			        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			    }
		    }
		    else if (id == R.id.indicator_shuffle_box)
		    {
		    	// Any order other than SEQUENTIAL counts as shuffle on and is switched to
		    	// SEQUENTIAL.
		    	if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
		    		setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
		    	else
		    		setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		    }
		    else if (id == R.id.indicator_repeat_box)
			{
				// Each tap steps the repeat mode OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
				// with a toast naming the new mode.
				RepeatMode mode = getRepeatMode();
				switch (mode)
				{
					case OFF:
					{
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK:
					{
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS:
					{
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default:
						break;
				}
			}
	    }
	}
    
	/**
	 * Handles click for a context menu item.
	 */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
		// The item id is the raw list row set in onCreateContextMenu; -1 marks no row and is
		// passed to the superclass.
		boolean handled = false;
	    int index = item.getItemId();
	    if (index != -1)
	    {
		    index += trackOffset;
		    int group = item.getGroupId();
		    switch (group)
		    {
    			case 1:
    			{
	    			// The allow flags are checked again here, since this handler runs for any item
	    			// carrying these group ids.
	    			if (ringtoneAllowed)
	    				setAsSound(index, RingtoneManager.TYPE_RINGTONE);
    				break;
    			}
    			case 2:
    			{
    				if (notificationAllowed)
    					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
    				break;
    			}
    			case 3:
    			{
    				if (alarmAllowed)
    					setAsSound(index, RingtoneManager.TYPE_ALARM);
    				break;
    			}
    			case 4:
    			{
    				if (shareAllowed)
    				{
			        	Intent intent = null;
			        	if (playlist != null)
			        	{
		        			AudioItem audioItem = playlist.getItem(index);
		        			if (audioItem != null)
		        			{
			    				String text = getNowPlayingText(audioItem);
			    				if (text.length() == 0)
			    				{
			    					text = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
			    				}
			    				intent = new Intent(android.content.Intent.ACTION_SEND);
			    				intent.setType("text/plain");
			    				intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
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
			        	if (intent != null)
						{
							startActivity(intent);
						}
    				}
    				break;
    			}
    			case 6:
			    {
			    	if (playlist != null)
			    	{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							audioItem.getTrackType().isLiveStream();
							pendingItem = audioItem;
							// The fetch itself starts in onPrepareDialog for
							// DIALOG_GETTING_TRACK_INFO, which reads pendingItem.
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
			    }
	    		case 11:
	    		{
	    			if (playlist != null)
	    			{
						final AudioItem audioItem = playlist.getItem(index);
						// Only downloadable items that are not live streams are cached; without a
						// bound cache service the download is requested by intent, with AUTOPLAY
						// true for group 11 and false for group 12.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
						{
							if (cacheService != null)
    						{
       							cacheService.download(audioItem.getUri(), false, true);
    						}
    						else
    						{
   								Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
        						intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
    							intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
    							startService(intent);
    						}
						}
	    			}
	    			break;
	    		}
	    		case 12:
	    		{
	    			if (playlist != null)
	    			{
						final AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
						{
							if (cacheService != null)
    						{
       							cacheService.download(audioItem.getUri(), false, false);
    						}
    						else
    						{
   								Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
        						intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
    							intent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
    							startService(intent);
    						}
						}
	    			}
	    			break;
	    		}
	    		case 13:
	    		{
	    			// Cancelling needs the bound cache service; there is no intent fallback as for
	    			// download and delete.
	    			if (playlist != null && cacheService != null)
	    			{
						final AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							cacheService.cancelDownload(audioItem.getUri());
						}
	    			}
	    			break;
	    		}
	    		// Groups 14 and 15 both start the chosen track.
	    		case 14:
			    	playTrack(index);
    				break;
	    		case 15:
			    	playTrack(index);
    				break;
    			case 16:
    			{
    				// Pause (16) and stop (17) act only when the row is the current track of the
    				// list the service is playing; autoplay is turned off before the intent is
    				// sent.
    				if (audioService != null && playlist != null)
    				{
	    				boolean ok = playlist.matches(audioService.getPlaylist());
				    	if (ok)
				    	{
				    		ok = playlist.isCurrentIndex(index);
				    		if (ok)
				    		{
				    			audioService.refresh();
					    		audioService.setAutoPlay(false);
				    			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					    		startService(intent);
					    	}
				    	}
				    }
	    			break;
	    		}
    			case 17:
    			{
    				if (audioService != null && playlist != null)
    				{
	    				boolean ok = playlist.matches(audioService.getPlaylist());
				    	if (ok)
				    	{
				    		ok = playlist.isCurrentIndex(index);
				    		if (ok)
				    		{
				    			audioService.refresh();
					    		audioService.setAutoPlay(false);
				    			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					    		startService(intent);
					    	}
				    	}
				    }
	    			break;
	    		}
    			// Group 18 rewinds: the playing current track seeks to 0, and the row's cached
    			// progress is reset whenever the cache service is bound; rows are redrawn only if
    			// one of these happened.
    			case 18:
    			{
    				if (audioService != null && playlist != null)
    				{
    					boolean processed;
				    	if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
				    	{
			    			audioService.refresh();
				    		audioService.setAutoPlay(false);
				    		audioService.seekTo(0);
				    		if (cacheService != null)
				    		{
				    			cacheService.setProgress(playlist.getUri(index), 0);
				    		}
				    		processed = true;
				    	}
					    else if (cacheService != null)
					    {
					    	cacheService.setProgress(playlist.getUri(index), 0);
					    	processed = true;
					    }
					    else
					    	processed = false;
	    				if (processed)
	    				{
	    					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					        if (adapter != null)
					        	adapter.notifyDataSetChanged();
				        }
				    }
	    			break;
	    		}
    			// Deletes the cached file through the bound cache service, or by intent when it is
    			// not bound.
    			case 19:
    			{
    				if (playlist != null)
    				{
    					final AudioItem audioItem = playlist.getItem(index);
    					if (audioItem != null)
    					{
    						if (cacheService != null)
    						{
    							cacheService.deleteFile(audioItem.getUri());
    						}
    						else
    						{
    							Intent intent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
    							intent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
    							startService(intent);
    						}
    					}
    				}
    				break;
    			}
    			default:
    				// Returns at once, so handled is set true only for the groups listed above.
    				return super.onContextItemSelected(item);
		    }
			handled = true;
	    }
		else
			handled = super.onContextItemSelected(item);
		return handled;
    }
    
	/**
	 * Creates a dialog according to the given ID, which can be one of the following:
	 * <ul>
	 * <li>{@link #DIALOG_ABOUT}</li>
	 * <li>{@link #DIALOG_TRACK_INFO}</li>
	 * <li>{@link #DIALOG_GETTING_TRACK_INFO}</li>
	 * </ul>
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case DIALOG_ABOUT:
			{
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			}
			case DIALOG_TRACK_INFO:
			{
		        // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
		        // can read its scroll position.
		        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			    dialog = new AlertDialog.Builder(this)
	    		.setTitle(R.string.track_info_dialog_title)
	    		.setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, new TrackInfoOkListener146394(this))
	            .setOnCancelListener(new TrackInfoCancelListener146394(this))
	            .create();
		 		break;
		 	}
		 	case DIALOG_GETTING_TRACK_INFO:
		 	{
				// Indeterminate spinner shown while the fetch started in onPrepareDialog runs;
				// cancelling goes to ProgressCancelListener146394.
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
		   			progress.setOnCancelListener(new ProgressCancelListener146394(this));
				break;
			}
			default:
			{
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	/**
	 * Create the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled)
		{
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null)
	        {
		        // The provider receives a history file name and the share intent built from the
		        // current track.
		        ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
		        if (shareActionProvider != null)
		        {
		        	shareActionProvider.a("share_history.xml");
		        	shareActionProvider.a(createShareIntent());
		        }
		    }
		}
		else
		    menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists; a spinner requested before the
		// menu existed (progressPending) is shown now.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showRefreshProgress();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the background task and clears data.
	 */
	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = audioService;
		// cancel(true) allows the running fetch to be interrupted; the field is cleared so nothing
		// refers to it afterwards.
		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;
		audioService = null;
		// Clearing both drawables lets the background image loaded in onCreate be released along
		// with the activity.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Called when a list item is clicked.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// A negative playlist index is not played, but the click still reaches the superclass.
		int index = position + trackOffset;
    	if (index >= 0)
    	{
    		playTrack(index);
    	}
	    super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Handles a selected options menu item.
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
   	  	boolean handled;
    	switch (item.getItemId())
    	{
            case R.id.stop:
        	{
        		if (audioService != null)
        		{
            		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            		startService(intent);
            		handled = true;
            	}
            	handled = true;
                break;
			}
    		case R.id.refresh:
    		{
				// The scroll position is saved first so updateList can restore it once the
				// expanded list arrives.
				savePosition();
    			expandPlaylist();
    			handled = true;
    			break;
    		}
			case R.id.share:
			{
				startActivity(createShareIntent());
            	handled = true;
				break;
			}
    		case R.id.shuffle_mode_on:
    		{
    			setPlaylistMode(PlayOrder.SHUFFLE, null);
    			// handled stays false here, so ActivityUtils and then the superclass are still
    			// offered the item.
    			handled = false;
    			break;
    		}
    		case R.id.shuffle_mode_off:
    		{
    			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
    			handled = false;
    			break;
    		}
    		case R.id.repeat_mode_off:
    		{
    			// Repeat choices need a playlist; without one the item falls through to
    			// ActivityUtils and then the superclass.
    			if (playlist != null)
    			{
    				setRepeatMode(RepeatMode.OFF, null);
            		handled = true;
    			}
    			else
    				handled = false;
    			break;
    		}
    		case R.id.repeat_mode_single:
    		{
    			if (playlist != null)
    			{
    				setRepeatMode(RepeatMode.ONE_TRACK, null);
            		handled = true;
    			}
    			else
    				handled = false;
    			break;
    		}
    		case R.id.repeat_mode_all:
    		{
    			if (playlist != null)
    			{
    				setRepeatMode(RepeatMode.ALL_TRACKS, null);
            		handled = true;
    			}
    			else
    				handled = false;
    			break;
    		}
        	// The no-current-track toast is shown whether or not a playlist exists.
        	case R.id.goto_current_track:
        	{
        		if (playlist != null)
        		{
        			AudioService service = audioService;
	        	}
	        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	            handled = true;
	            break;
        	}
			default:
			{
      			handled = false;
		        break; 
      		}
        }
        // Items this method does not handle go to ActivityUtils first and then to the superclass.
        if (!handled)
       		handled = ActivityUtils.handleOptionsItem(this, item);
        if (!handled)
  	   		handled = super.onOptionsItemSelected(item);
        return handled;
    }

	/**
	 * Saves the list position.
	 */
	@Override
	protected void onPause()
	{
		AdManager.onActivityPaused(this);
		super.onPause();
		// Scroll position, playback state and current track go to preferences each time the
		// activity pauses.
		savePosition();
		// Cleared here and set again by onRetainNonConfigurationInstance during a configuration
		// change.
		retaining = false;
	}

	/**
	 * Fills in the track info dialog, or starts fetching the track info for the pending item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO)
		{
			// Each metadata field hides its heading, divider and text when empty, so the dialog
			// shows only what was found; the title instead falls back to a placeholder.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Posted to the scroll view so the restore runs after the current pass
						// rather than before the new text is in place.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new ScrollRestoreTask146394(this, scrollView));
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			AudioItem item = pendingItem;
			if (item != null)
			{
				// Live streams fetch stream metadata only when isNewHtml says the URI differs from
				// lastHtml; otherwise empty metadata is posted at once.
				if (item.getTrackType().isLiveStream())
				{
					if (isNewHtml(item.getUri()))
					{
						pendingItem = item;
						TrackLoadCallback146394 callback = new TrackLoadCallback146394(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						metadataTask = task;
						task.execute(item.getUri());
					}
					else
						postTrackInfo(item, ShoutcastMetadata.empty());
				}
				else
				{
					pendingItem = item;
					TrackInfoCallback146394 callback = new TrackInfoCallback146394(this, item);
					// Assets are opened relative to the playlist folder: folder "music" with file
					// "a.mp3" opens "music/a.mp3", and a null or empty folder uses the file name
					// alone.
					if (item.isAsset())
					{
						AssetFetchTask task = new AssetFetchTask(callback);
						metadataTask = task;
						try
						{
							String filename = item.getUri();
							String dir = playlist != null ? playlist.getFolder() : null;
							String path = (dir != null && !"".equals(dir)) ? dir + "/" + filename : filename;
							task.execute(getAssets().openFd(path));
						}
						catch (IOException e)
						{
							// If the asset cannot be opened the fetch state is cleared and
							// TrackInfoUpdateTask146394 is posted instead.
							e.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if (handler != null)
								handler.post(new TrackInfoUpdateTask146394(this, item));
						}
					}
					else
					{
						HtmlTask task = new HtmlTask(callback);
						metadataTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else if (handler != null)
				handler.post(new ShowTrackInfoErrorTask146394(this));
		}
	}

    /**
     * Prepares the options menu, in this case to set the check mark on the currently active shuffle mode and repeat mode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null)
        {
	    	SubMenu subMenu = shuffleMenu.getSubMenu();
	    	if (subMenu != null)
	    	{
	    	    PlayOrder mode = getPlaylistMode();
	    	    int itemId;
		    	// Any order other than SEQUENTIAL checks the shuffle-on item.
		    	if (mode == PlayOrder.SEQUENTIAL)
		    		itemId = R.id.shuffle_mode_off;
		    	else
		    		itemId = R.id.shuffle_mode_on;
	    		MenuItem item = subMenu.findItem(itemId);
	    		if (item != null)
	    			item.setChecked(true);
	        }
	    }
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null)
	    {
	    	SubMenu subMenu = repeatMenu.getSubMenu();
	    	if (subMenu != null)
	    	{
		        RepeatMode mode = getRepeatMode();
		        int itemId = -1;
		        switch (mode)
		        {
		        	case OFF:
		        	{
		        		itemId = R.id.repeat_mode_off;
		        		break;
		        	}
		        	case ONE_TRACK:
		        	{
		        		itemId = R.id.repeat_mode_single;
		        		break;
		        	}
		        	case ALL_TRACKS:
		        	{
		        		itemId = R.id.repeat_mode_all;
		        		break;
		        	}
		        	// An unexpected repeat value checks the off item.
		        	default:
		        	{
		        		itemId = R.id.repeat_mode_off;
		        		break;
		        	}
		        }
		        MenuItem item = subMenu.findItem(itemId);
		        if (item != null)
		        	item.setChecked(true);
	        }
	    }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called when the activity is about to be made visible again.
     */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Back on an expandable playlist: an EXPANDED status re-runs expansion, and a SAVED status
		// requests a load with a one-day max age.
		if (playlistExpandable)
		{
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio146394_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				requestPlaylist(86400000L);
		}
	}

	/**
	 * Restores the list state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		// Held until onResume, which applies it once and then drops it.
		listState = state.getParcelable("listState");
	}

	/**
	 * Restores the saved list state.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			if (getListView() != null)
			{
				getListView().onRestoreInstanceState(listState);
			}
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	/**
	 * Marks that non-configuration data is being retained.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Flags the configuration change for the rest of the lifecycle until the next onPause.
		retaining = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Stores the list position and some other stuff in case the activity is stopped and destroyed by the system.
	 */
	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		// listState is also kept in the field, so onResume can apply it if the activity is resumed
		// without being recreated.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		// Written only when a fetch is pending; otherwise onCreate reads null back.
		if (pendingItem != null)
			state.putParcelable("GettingTrackInfo", pendingItem);
		state.putString("LastBad7Html", lastHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				// The scroll offset is only read while the dialog is showing; otherwise the last
				// stored value is saved.
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", progressPending);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	/**
	 * Binds to the AudioService and registers the BroadcastReceivers.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		AdManager.onActivityStarted(this);
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		// bindRequested prevents a second bind while the first is pending; onStop clears both
		// flags after unbinding.
		if (!connected && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Receivers are created once per start; onStop unregisters and nulls them so the next
		// onStart registers new ones.
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
		    filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
	    	filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioReceiver = new Audio146394$AudioServiceReceiver(this);
		    if (audioReceiver != null)
		    	registerReceiver(audioReceiver, filter);
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
		    filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    ringtoneReceiver = new Audio146394$SetRingtoneReceiver(this);
		    if (ringtoneReceiver != null)
		    	registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.Audio146394.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    filter.addAction("com.CyleRia.SaberRubai.Audio146394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	filter.addAction("com.CyleRia.SaberRubai.Audio146394.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    filter.addAction("com.CyleRia.SaberRubai.Audio146394.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    	filter.addAction("com.CyleRia.SaberRubai.Audio146394.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistReceiver = new Audio146394$PlaylistManagerReceiver(this);
		    if (playlistReceiver != null)
		    	registerReceiver(playlistReceiver, filter);
		}
		// Rebuilds the seek bar and time labels from the service, which may have moved on while
		// the activity was stopped.
		updatePlaybackViews();
	}
	
	/**
	 * Saves the playlist, unbinds from the AudioService and unregisters the receivers.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		// Saves only expandable playlists, and not while the manager reports it is already saving.
		if (playlistExpandable && !Audio146394_PlaylistManager.isSaving(this))
			savePlaylist();
		if (refreshTask != null)
		{
			refreshTask.cancel(true);
			refreshTask = null;
		}
		// Unbinds only when connected; a bind still pending leaves bindRequested true.
		if (connected)
		{
			unbindService(audioConnection);
			connected = false;
			bindRequested = false;
		}
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
	    // Dropping the cached title view and seek bar makes the next use look them up again.
	    trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	/**
	 * Called when the user leaves the activity.
	 */
	@Override
	protected void onUserLeaveHint()
	{
    	if (audioService != null)
    	{
    	}
	}
	
	/**
	 * Builds the share text: title, then whichever of artist, album and year exist in brackets
	 * separated by commas, e.g. title "Song", artist "A", year "1999" gives "Song (A, 1999)". With
	 * shouldShareUri the URI follows after a space. An item without a title uses its URI, a null
	 * URI giving an empty text. The result is always wrapped in the listening_to string, which a
	 * null item receives with an empty argument.
	 */
	private String getNowPlayingText(AudioItem item)
	{
		String nowPlaying = "";
	    if (item != null)
	    {
	    	String name = item.getTitle();
	    	if (name != null && name.length() > 0)
	    	{
	    		String artists = item.getArtist();
				String albums = item.getAlbum();
				String years = item.getYear();
			    boolean hasArtists = (artists != null && artists.length() > 0);
			    boolean hasAlbums = (albums != null && albums.length() > 0);
			    boolean hasYears = (years != null && years.length() > 0);
			    if (hasArtists || hasAlbums || hasYears)
			    {
				    nowPlaying = name + " (";
				    if (hasArtists)
				    {
				    	nowPlaying += artists;
				    	if (hasAlbums)
				    	{
				    		nowPlaying += ", " + albums;
				    		if (hasYears)
				    			nowPlaying += ", " + years;
				    	}
				    	else
				    	{
				    		if (hasYears)
				    			nowPlaying += ", " + years;
				    	}
				    }
				    else
				    {
				    	if (hasAlbums)
				    	{
				    		nowPlaying += albums;
				    		if (hasYears)
				    			nowPlaying += ", " + years;
				    	}
				    	else
				    	{
				    		if (hasYears)
				    			nowPlaying += years;
				    	}
				    }
				    nowPlaying += ")";
			    }
			    else
			    	nowPlaying += name;
			    if (item.shouldShareUri())
			    {
			    	if (nowPlaying.length() > 0)
			    		nowPlaying += " ";
			    	nowPlaying += item.getUri();
			    }
	    	}
	    	else
	    	{
	    		nowPlaying = item.getUri();
	    		if (nowPlaying == null || nowPlaying.length() == 0)
	    			nowPlaying = "";
	    	}
	    }
    	nowPlaying = getString(R.string.listening_to, nowPlaying);
	    return nowPlaying;
	}
	
	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as having
	 * none.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Prefers the service's now-playing text, skipping the no-track placeholder, plus the URI when
	 * the item allows sharing; without a service track it uses the local current item; if still
	 * empty it shares a listening_to line with the app name.
	 */
	private Intent createShareIntent()
	{
		String status = "";
		if (audioService != null && audioService.hasTrack())
		{
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
				status = getString(R.string.listening_to, trackTitle);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri())
			{
				if (status.length() > 0)
					status += " ";
				status += item.getUri();
			}
		}
		else
		{
			if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				String text = getNowPlayingText(playlist.getCurrentItem());
				if (text != null && text.length() > 0)
					status = text;
			}
		}
		if (status.length() == 0)
		{
			status = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, status);
		return intent;
	}

	/**
	 * Requires mounted external storage; live streams, and ringtones on devices without telephony,
	 * are refused with a toast, while any other valid item goes to SetRingtoneService with its
	 * folder and the sound type.
	 */
	private void setAsSound(int position, int soundType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				if (item != null)
				{
					if (item.getTrackType().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE)
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
	}
   
	/**
	 * One Toast is reused so a quick series of messages replaces the text instead of queuing
	 * separate toasts; a null or empty message shows nothing.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	final boolean isPlayingPlaylist()
	{
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}
		
	/**
	 * Throws IllegalArgumentException for any type other than the three RingtoneManager constants
	 * handled.
	 */
	private String getSoundTypeName(int type)
	{
		String name = null;
		switch (type)
		{
			case RingtoneManager.TYPE_ALARM:
			{
				name = getString(R.string.alarm_sound);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				name = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_RINGTONE:
			{
				name = getString(R.string.ringtone);
				break;
			}
			default:
			{
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return name;
	}

	/**
	 * Returns whether the given HTML differs from the last one fetched.
	 */
	boolean isNewHtml(String html)
	{
		// A null argument is never new; onPrepareDialog passes a stream URI here.
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Returns whether a cached copy of the given URI exists.
	 */
	boolean isCached(String uri)
	{
		// True only when the cache service is bound, the URI is non-empty and the local file it
		// maps to exists.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Fills in the track info fields from the given item and stream metadata.
	 */
	void setTrackInfo(AudioItem item, ShoutcastMetadata metadata)
	{
		if (metadata != null && metadata != ShoutcastMetadata.empty())
		{
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
				.append(separator)
				.append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(separator)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
				.append(separator)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
				.append(separator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the fetch state before posting, so a later onPrepareDialog for the progress dialog
	 * finds no pending item and posts the error task rather than fetching again.
	 */
	void postTrackInfo(AudioItem item, ShoutcastMetadata metadata)
	{
		metadataTask = null;
		pendingItem = null;
		if (handler != null)
			handler.post(new TrackLoadedTask(this, item, metadata));
	}

	/**
	 * Hands the given playlist to the AudioService, keeping its current track where the playlists match.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.checkState();
				if (!servicePlaylist.isSame(playlist))
				{
					if (!servicePlaylist.matches(newPlaylist))
						return;
					int currentItem = servicePlaylist.getCurrentIndex();
					if (currentItem == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentItem), audioService.getCurrentItem()))
					{
						AudioItem currentAudio = audioService.getCurrentItem();
						if (currentAudio != null)
						{
							currentItem = newPlaylist.indexOfItem(currentAudio);
							if (currentItem == -1)
								currentItem = newPlaylist.indexOfUri(currentAudio.getUri());
						}
						else
							currentItem = -1;
					}
					// An index of -1 or outside the new list leaves its current index unchanged.
					if (newPlaylist.isValidIndex(currentItem))
						newPlaylist.setCurrentIndex(currentItem);
				}
				// The service's playback state is copied whenever the service has a list, even
				// when the indexes were not aligned.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Shuffles the local list, then the service list only when there is no local list or
	 * hasSameOrder reports a difference; the choice is committed to preferences, where
	 * getPlaylistMode reads it.
	 */
	private void setPlaylistMode(PlayOrder mode, String toast)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		Playlist audioPlaylist = null;
		if (audioService != null)
			audioPlaylist = audioService.getPlaylist();
		if (audioPlaylist != null)
		{
			audioPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE && (playlist == null || !audioPlaylist.hasSameOrder(playlist)))
				audioPlaylist.shuffle();
		}
		updateShuffleIcon(mode);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}
		if (toast != null && toast.length() > 0)
			showToast(toast);
	}
	
	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIcon(PlayOrder mode)
	{
		// shuffle icon
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null)
        {
	        switch (mode)
			{
				case SEQUENTIAL:
				{
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				}
				case SHUFFLE:
				{
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				}
				default:
				{
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				}
			}
		}
	}

	/**
	 * Applies the mode to the service and the local list, updates the icon and commits the name to
	 * preferences for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toast)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		updateRepeatIcon(mode);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (toast != null && toast.length() > 0)
			showToast(toast);
	}
	
	void updateRepeatIcon(RepeatMode mode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null)
        {
	        switch (mode)
			{
				case OFF:
				{
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
				case ONE_TRACK:
				{
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				}
				case ALL_TRACKS:
				{
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				}
				default:
				{
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
			}
		}
	}
	
	/**
	 * Pause shows only when playing and the service is on this list; in every other case the play
	 * button shows instead.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean enable = isPlaying && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (enable)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (enable)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Preferences win: when getSharedPreferences returns an object, the stored name or OFF is
	 * returned and valueOf throws on an unknown name; the playlist and service fallbacks apply
	 * only when it returns null.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		return mode;
	}

	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default and fallback.
	 */
	final PlayOrder getPlaylistMode()
	{
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getPlayOrder();
			else if (audioService != null)
				mode = audioService.getPlayOrder();
			else
				mode = PlayOrder.SEQUENTIAL;
		}
		return mode;
	}
	
	private void setTotalTime(String time)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}
	
	final void setCurrentTime(String time)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	/**
	 * statusText is updated even when the view is missing, so the title still reaches
	 * onSaveInstanceState.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Before the options menu exists, progressPending records the request and onCreateOptionsMenu
	 * shows the spinner later.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
			progressPending = true;
	}

	/**
	 * Clears a pending request too, so a menu created later shows no spinner.
	 */
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
			refreshItem.setActionView(null);
		progressPending = false;
	}
	
	final void updatePlaybackViews()
	{
		// The seek bar is looked up again on each call, since onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// Seeking is enabled only while the service plays this list.
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack())
				{
					int duration = audioService.getDuration(); // Get duration
					
					seekBar.setMax(duration);
					// The title is only filled when the cached title view was dropped, as
					// playTrack and onStop do.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int pos = audioService.getPosition(); // Get position
					if (pos != -1)
					{
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					duration = audioService.getDuration(); // Get duration 
					// A duration of -1 shows 0:00 as the total.
					if (duration != -1)
						setTotalTime(TimeFormatter.format(duration));
					else
						setTotalTime("0:00");
					// While playing, the progress task is posted to run 1000 ms later.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressRunnable, 1000);
				}
				else
					seekBar.setProgress(0);
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener146394(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
				seekBar.setEnabled(false);
		}
	}

	/**
	 * The playlist travels through the manager's static slot rather than the intent, and is set
	 * before the service is started.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146394.PlaylistManager.action.SAVE", null, this, Audio146394_PlaylistManager.class);
		intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146394_playlist.json");
		Audio146394_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Stores the first visible row and its pixel offset for updateList's setSelectionFromTop; a
	 * row 12 scrolled 30 px up stores 12 and -30. The playback state and current index are stored
	 * too when a playlist exists.
	 */
	private void savePosition()
	{
		int position = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putInt("listIndex", position);
				edit.putInt("listTop", top);
				if (playlist != null)
				{
					edit.putString("playerState", playlist.getPlaybackState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * Seeds the manager with a playlist built without track resources but with the id, order and
	 * repeat mode; the resource ids go in the intent, and the manager is asked to save the result
	 * to the same file name used for loading.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146394.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio146394_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistBuilder(this).setId("Audio146394/playlist_610270_499528_146394").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		// If building fails, a toast is shown and the list is redrawn from the current playlist.
		if (expandedPlaylist != null)
		{
			Audio146394_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146394_track_files);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146394_track_titles);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146394_track_descriptions);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146394_track_types);
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146394_playlist.json");
			intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	private void requestPlaylist(long maxAgeMs)
	{
    	// The same file name as savePlaylist and expandPlaylist, so a load reads what they wrote.
    	Intent intent = new Intent("com.CyleRia.SaberRubai.Audio146394.PlaylistManager.action.LOAD", null, this, Audio146394_PlaylistManager.class);
    	intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146394_playlist.json");
    	intent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
    	startService(intent);
	}

	/**
	 * Sets or refreshes the list adapter, restores the list position and, on first creation, starts playback when the service is idle.
	 */
	void updateList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146394));
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// needsSync is consumed once a playlist and service are both present: track 0 starts
			// when the service is idle, or paused on a different list. Without a service it stays
			// true for a later call.
			if (needsSync && playlist != null && audioService != null)
			{
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isPaused() && !samePlaylist)
					playTrack(0);
				needsSync = false;
			}
		}
	}
	
    /**
	 * Plays the specified track.
	 * @param position the index of the track to play.
	 */
	private void playTrack(int position)
	{
		if (playlist != null)
			playlist.setCurrentIndex(position);

		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null)
		{
			if (audioService != null)
			{
				// The list goes to the service before the play intent so TRACK_INDEX refers to it,
				// with autoplay turned off.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", position);
				startService(intent);
				
				// Reset view to update time remaining and seekBar.
				trackTitleView = null;
				// When not yet connected, the same play intent is reused to bind; otherwise the
				// views are rebuilt at once.
				if (!connected)
				{
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updatePlaybackViews();
				}
			}
		}
	}

}
