/*
 * Activity that lists a playlist of bundled tracks above player controls and drives a bound
 * AudioService by starting it with play, pause, stop, previous and next intents. onStart binds the
 * service and registers receivers for service, ringtone and playlist-manager broadcasts; onStop
 * saves, unbinds and unregisters them. Lists that need expanding are loaded or built by
 * Audio146429_PlaylistManager, which is handed the list through its static current playlist and
 * answers with broadcasts. Shuffle and repeat modes live in shared preferences and are read back
 * on each query. Track info is fetched while dialog 3 shows and displayed from the trackInfo
 * fields in dialog 2.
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

public class Audio146429 extends SherlockListActivity 
	implements View.OnClickListener
{
	/**
	 * Static, so one policy object serves every instance; it is asked whether the list screen
	 * shows home-as-up.
	 */
	private static HomeAsUpPolicy themeHelper = new HomeAsUpPolicy(); 
	
	// Receiver for audio playlist manager service broadcasts. Instantiated
	// in onStart(), unregistered in onStop().
	private Audio146429$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheSyncTask backgroundTask;
	
	// Reference to view for the track information dialog box.
    private View trackInfoView;
    
	// Scroll position for the view showing the details of the info.
	int trackInfoScrollY;
	
    /**
     * The trackInfo fields hold the text for the track info dialog; they are filled when metadata
     * arrives, read in onPrepareDialog, and carried through the saved instance state under
     * matching keys.
     */
    String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	// The item for which track information is being fetched, if any.
	AudioItem pendingItem;
	
	// Task fetching the track information.
	MetadataTask metadataLoader;
	
	// Last HTML response holding bad data, if any.
	volatile String lastBadHtml;
	
	/**
	 * True when Playlist.isExpandable reports that the track arrays need the manager. It switches
	 * onCreate between loading and direct building, and it gates the reload in onRestart and the
	 * save in onStop.
	 */
	private boolean playlistExpandable;
	
	// Whether the list should start playing once it is first shown.
	boolean needsListRefresh;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configRetained;
	
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume, after which
	 * it is cleared.
	 */
	private Parcelable listState;
	
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again when that item is
	 * removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made while refreshMenuItem was null, so that onCreateOptionsMenu
	 * can show it later; it is also saved across recreation.
	 */
	private boolean refreshSpinnerPending;
	/**
	 * Decides whether the refresh item stays in the options menu; onCreate sets it from
	 * playlistExpandable.
	 */
	private boolean needRefresh;
	
	// Flag indicating whether the track info is currently open on the screen.
	boolean showingTrackInfo;
	
	/**
	 * Added to list view positions to get playlist indices in click and context menu handling.
	 */
	private int listOffset;
	
	/**
	 * The activity's own list. It may differ from the service's list, and isPlayingPlaylist
	 * compares the two with matches rather than by identity.
	 */
	Playlist playlist;
	
	AudioCache audioTask;
	
	// Seek bar showing how far we have come in the current track.
	SeekBar seekBar;
	
	// Text view showing current playback position.
	TextView currentTimeView;
	
	// Text view showing track duration.
	private TextView totalTimeView;
	
	// Text view showing the currently playing track title.
	private TextView trackTitleView;
	
	private ImageView backgroundView;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	// Command/status text shown onscreen
	String statusText;
	
	/**
	 * Cleared in onDestroy; each call on it here first checks for null, either directly or through
	 * isPlayingPlaylist.
	 */
	AudioService audioService;
	
	// Receiver for audio service broadcasts. Instantiated in onStart(),
	// unregistered in onStop().
	private Audio146429$AudioServiceReceiver audioServiceReceiver;
	
	boolean playlistServiceBound;
	
	/**
	 * May be null, in which case download and delete fall back to starting AudioCacheService with
	 * an intent.
	 */
	AudioCacheService audioCacheService;
	
	// Receiver for ringtone broadcasts. Instantiated in onStart(),
	// unregistered in onStop().
	private Audio146429$SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * -1 means not yet resolved; onCreate resolves it once through ActivityUtils.
	 */
	int themeId = -1;
	
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	
	// Toast object cached so a new message replaces the one showing.
	private Toast toast = null;
	
	// Flag indicating whether the audio service is bound to the activity.
	boolean serviceBound = false;
		
	/**
	 * Set when bindService is called and cleared in onStop when unbinding, so onStart does not
	 * bind again while a connection is pending.
	 */
	private boolean bindRequested = false;
	
	/**
	 * These flags gate which context menu entries are added and acted on; showShareAction decides
	 * whether the share action stays in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	
	boolean playOnBind = false;
	
	/**
	 * Created with the activity, so posted runnables run on the thread that built it; metadata
	 * results are posted here.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Rotation of the default display as read in onCreate.
	 */
	private int displayRotation = -1;
	
	/**
	 * Used for every bindService call here and for the unbind in onStop.
	 */
	private ServiceConnection serviceConnection = 
		new Audio146429ServiceConnection(this);
	
	private ServiceConnection playlistConnection = 
		new Audio146429CacheServiceConnection(this);
	
	/**
	 * Runs the blink runnable; the Paused broadcast starts it through startTimeBlinking and the
	 * other states stop it through stopTimeBlinking.
	 */
	ProgressUpdater progressUpdater =
		new ProgressUpdater(new Audio146429BlinkRunnable(this));
	
	/**
	 * Posted on the seek bar one second after updateSeekBar while the service is playing.
	 */
	Runnable seekRunnable = new Audio146429SeekBarUpdater(this);
	
    /**
     * Builds the screen and restores dialog and status state. It then asks the manager to load the
     * list, builds the list from the resource arrays, or waits for a manager job that is already
     * running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
	    		
		setContentView(R.layout.audio_list);
		
		ViewStub musicControls = (ViewStub)
    		findViewById(R.id.music_controls);
    	if (musicControls != null)
    	{
			musicControls.setLayoutResource(R.layout.music_controls);
			
    		// With NO_ID the inflated controls keep the id from their own layout instead of taking
    		// the stub's.
    		musicControls.setInflatedId(View.NO_ID);
    		View controlsLayout = musicControls.inflate();
    		
    		if (controlsLayout == null)
    		{
    			musicControls.setVisibility(View.GONE);
    		}
    		else
    		{
				TextView infoView = (TextView)controlsLayout.findViewById(
					R.id.track_title);
				
				if (infoView != null)
				{
					try
					{
						// A parse failure throws IllegalArgumentException, which leaves the
						// default text color in place.
						int textColor = ColorParser
							.parseColor("#bebebe");
						infoView.setTextColor(textColor);
					}
					catch (IllegalArgumentException iae)
					{
						// No color, ignore and continue.
					}
				}
    		}
    	}
    	
        // Buttons are looked up only while their fields are null; updatePlayPauseButtons uses the
        // same lazy lookup.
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
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
        	pauseButton.setOnClickListener(this);
        }
        
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
        {
        	prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
        {
        	nextButton.setOnClickListener(this);
        }

		// Both mode indicator boxes route to onClick, which toggles shuffle or cycles repeat.
		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null)
		{
			indicatorBox.setOnClickListener(this);
		}
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null)
		{
			indicatorBox.setOnClickListener(this);
		}
		
		if (themeId == -1)
		{
			themeId = ActivityUtils.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActivityUtils.setupActionBar(actionBar, false,
				themeHelper.shouldUseHomeAsUp(this, 
					"list"));
			ActivityUtils.applyTheme(this, actionBar, themeId);
		}
		
		// Registered for long presses; onCreateContextMenu builds the entries.
		ListView playlistView = getListView();
	    registerForContextMenu(playlistView);
			    
        backgroundView = (ImageView)findViewById(R.id.background_image);
        if (backgroundView != null)
        {
        	ImageLoader
        		.load(backgroundView, getResources(),
        			R.drawable.audio146429_background_image);
        }
        
    	boolean fromSavedState = savedInstanceState != null;
	    if (fromSavedState)
	    {
	    	// Each key read here is written by onSaveInstanceState; if a key differs on either
	    	// side, the read yields null, false or 0 without an error.
	    	showingTrackInfo = savedInstanceState.getBoolean(
	    		"ShowingTrackInfo");
	    	lastBadHtml = savedInstanceState.getString("LastBad7Html");
	    	String report = "got mLastBad7Html: " + lastBadHtml;
	    	pendingItem = (AudioItem)savedInstanceState
	    		.getParcelable("GettingTrackInfo");
	    	
	    	// Rebuild state for the track info
	    	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    	trackInfoShoutcast = 
	    		savedInstanceState.getString("TrackInfoShoutcast");
	    	trackInfoDescription = 
	    		savedInstanceState.getString("TrackInfoDescription");
	    	trackInfoScrollY = 
	    		savedInstanceState.getInt("TrackInfoScrollY", 0);
	    	
	    	statusText = savedInstanceState.getString("StatusText");
	    	if (statusText != null)
	    	{
	    		// Restores the shown title without waiting for a service broadcast.
	    		setTrackTitle(statusText);	    		
	    	}
	    	
	    	// A spinner request that was pending when the state was saved is shown once the
	    	// options menu exists.
	    	refreshSpinnerPending = savedInstanceState
	    		.getBoolean("StartProgressWhenActionReady");
	    	needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable =
	    		savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }
	    
    	// True only on a fresh start; refreshListAdapter then starts the first track once, when
    	// the service is present.
    	needsListRefresh = !fromSavedState;
    	
    	// When the manager is neither loading nor expanding, this activity starts the work;
    	// otherwise it waits for the running job's broadcast.
    	if (!Audio146429_PlaylistManager.isLoadingOrExpanding(this))
    	{
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Audio146429_track_types, 
				R.array.Audio146429_track_files);
			
			if (playlistExpandable)
			{
				needRefresh = true;
				
				// Reload at once while track info is shown or pending.
				long maxAge;
				if (showingTrackInfo || pendingItem != null)
					maxAge = 0;
				else 
					maxAge = 86400 * 1000;  // One day.
				
				// The one-day limit is 86400 * 1000 = 86,400,000 ms, which fits in an int before
				// widening to long. The manager answers with PLAYLIST_LOADED, or with
				// PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
				loadPlaylist(maxAge);
			}
			else
			{
				// A list that needs no expansion is built here from the resource arrays with the
				// saved modes and is shown at once.
				playlist = new PlaylistBuilder(this)
					.setId("Audio146429/playlist_610270_499528_146429")
					.setTrackResources(this,
	    				R.array.Audio146429_track_files,
	    				R.array.Audio146429_track_titles,
	    				R.array.Audio146429_track_descriptions,
	    				R.array.Audio146429_track_types)
	    			.setSource(PlaylistSource.AUTOMATIC)
	    			.setPlayOrder(getShuffleMode())
	    			.setRepeatMode(getRepeatMode())
	    			.setOwner(getClass().getName())
	    			.build();
			
				refreshListAdapter(playlistView);
			}
    	}
    	else
    	{
    		// A restored activity keeps its saved flags; a fresh one recomputes them while the
    		// running job finishes.
    		if (!fromSavedState)
    		{
	    		needRefresh = playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio146429_track_types, 
					R.array.Audio146429_track_files);
    		}
    		
    		// The spinner is hidden again when PLAYLIST_EXPANDED or an ERROR_EXPANDING status
    		// arrives.
    		if (Audio146429_PlaylistManager.isExpanding(this))
    		{
    			showRefreshSpinner();
    		}
    	}
        
        // Volume keys then adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

        AdManager.onActivityCreated(this);
        
        Display defaultDisplay = ((WindowManager) getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null)
		{
			displayRotation = defaultDisplay.getRotation();
		}
    }

    /**
     * Checks, in order, for mounted external storage, a playlist, a valid index and a non-null
     * item, and shows a toast at the first failure. Live streams are refused for every type, and
     * ringtones are refused on devices without telephony. Otherwise SetRingtoneService is started,
     * and its result broadcasts reach SetRingtoneReceiver. type must be one of the three
     * RingtoneManager types, or soundTypeName throws.
     */
    private void setItemAsSound(int position, int type)
    {
    	// Prerequisites: External storage present, and playlist available.
        if (Environment.MEDIA_MOUNTED.equals(
            Environment.getExternalStorageState()))
        {
	    	if (playlist != null)
	    	{
		    	AudioItem media;
		    	
				if (playlist.isValidIndex(position))
				{
					media = playlist.getItem(position);
				}
				else
				{
					media = null;
				}
					
				if (media != null)
				{  
					if (media.getTrackType().isLiveStream())
					{
						Toast.makeText(this, getString(
								R.string.unable_to_set_live_stream,
								soundTypeName(type)), Toast.LENGTH_LONG)
							.show();
					}
					else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					}
					else
					{
						// The item, the playlist folder and the RingtoneManager type travel as
						// extras.
						Intent setRingtoneIntent =
							new Intent(this, SetRingtoneService.class);

						setRingtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService"
							+ ".AUDIO_ITEM", 
							media);
						setRingtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService"
							+ ".AUDIO_FOLDER",
							playlist.getFolder());
						setRingtoneIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService"
							+ ".RINGTONE_TYPE", type);

						startService(setRingtoneIntent);
					}
				}
				else
				{
		    		Toast.makeText(this, R.string.error_could_not_get_selected_item,
		    			Toast.LENGTH_LONG).show();
				}
	    	}
	    	else
	    	{
	    		Toast.makeText(this, R.string.error_no_playlist,
	    			Toast.LENGTH_LONG).show();
	    	}
        }
        else
        {
			Toast.makeText(this, getString(
        		R.string.unable_to_set_no_external_storage, 
				soundTypeName(type)), Toast.LENGTH_LONG).show();				
        }
    }
    
    /**
     * Asks the manager service to load the saved JSON list, passing the age limit in milliseconds;
     * the outcome comes back as a playlist-manager broadcast.
     */
    private void loadPlaylist(long maxAge)
    {
    	Intent i = new Intent("com.CyleRia.SaberRubai.Audio146429.PlaylistManager.action.LOAD",
    		null, this, Audio146429_PlaylistManager.class);
    	i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
    		"Audio146429_playlist.json");
    	i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS",
    		maxAge);
    	startService(i);
    }
    
    /**
     * Creates the adapter the first time and afterwards gives it the current playlist, then
     * restores the scroll position saved by savePlaybackState. The view argument only gates the
     * work; the position is applied to getListView().
     */
    void refreshListAdapter(ListView view)
    {
    	if (view != null)
    	{
    		if (getListAdapter() == null)
    		{
    			setListAdapter(new PlaylistAdapter(this, playlist,
    				R.layout.audio_list_row_audio146429));
    		}
    		else
    		{
    			PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
    			if (listAdapter != null)
    			{
    				listAdapter.setPlaylist(playlist);
    			}
    		}
    		
    		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    		if (settings != null)
    		{
    			// Index and pixel offset of the first visible row; both default to 0.
    			int index = settings.getInt("listIndex", 0);
    			int top = settings.getInt("listTop", 0);
    			getListView().setSelectionFromTop(index, top);
    		}
    		
    		// On a fresh start, play this list unless the service is
    		// already busy with it.
    		if (needsListRefresh && playlist != null && audioService != null)
    		{
    			// Auto-play needs the service. The first track starts if the service is idle, or
    			// if it is active with a different list; && binds tighter than ||, so an idle
    			// service starts whatever list it holds.
    			boolean sameList = playlist.matches(audioService.getPlaylist());
    			if (audioService.isIdle() || audioService.isActive() && !sameList)
    			{
    				playTrackAt(0);
    			}
    			// Cleared once a service was present, so auto-play happens at most once per fresh
    			// start; without a service the flag waits for a later call.
    			needsListRefresh = false;
    		}
    	}
    }
    
    /**
     * Hands a newly loaded playlist to the service, keeping the service's
     * current track and state when it plays the same tracks.
     */
    void syncServicePlaylist(Playlist newList)
    {
    	if (audioService != null && newList != null)
    	{
    		Playlist svcList = audioService.getPlaylist();
    		
    		if (svcList != null)
    		{
    			Playlist.checkState();
    			
    			// isSame tests against the activity's current playlist, which the receivers have
    			// already set to newList. A service list that is neither that list nor a match for
    			// newList is left untouched by the early return.
    			if (!svcList.isSame(playlist))
    			{
    				if (!svcList.matches(newList))
    				{
    					return;
    				}
    				
    				// The service list's own index is kept when it still points at the item the
    				// service is playing.
    				int trackIndex = svcList.getCurrentIndex();
    				
    				if (trackIndex == -1 || !AudioItem.areSame(
    					svcList.getItem(trackIndex), audioService.getCurrentItem()))
    				{
    					// Try to find in our list by object, then by URI.
    					AudioItem nowPlaying = audioService.getCurrentItem();
    					if (nowPlaying != null)
    					{
    						// Example: if index 3 of the service list holds another item and the
    						// playing item's URI sits at 5 in newList, the object lookup gives -1,
    						// the URI lookup gives 5, and newList moves to 5.
    						trackIndex = newList.indexOfItem(nowPlaying);
    						if (trackIndex == -1)
    						{
    							trackIndex = newList.indexOfUri(nowPlaying.getUri());
    						}
    					}
    					else
    					{
    						trackIndex = -1;
    					}
    				}
    				
    				// An index of -1 or out of range leaves newList's own current index as it was.
    				if (newList.isValidIndex(trackIndex))
    				{
    					newList.setCurrentIndex(trackIndex);
    				}
    			}
    			
    			// Copied whenever the service had a list, so the new list reports the service's
    			// state.
    			newList.setPlaybackState(audioService.getState());
    		}
    		
    		// Reached when the service had no list, or when its list is the same as newList or
    		// matches it.
    		audioService.setPlaylist(newList);
    		audioService.refresh();
    	}
    }
    
    /**
     * True only when the cache service is connected, the URI is non-empty and the cached file
     * already exists on disk.
     */
    boolean isCached(String uri)
    {
    	return audioCacheService != null && uri != null && uri.length() > 0
    		&& new File(audioCacheService.getLocalPath(uri)).exists();
    }
    
    /**
     * Routes the control buttons and mode indicators. Play hands the activity's list to the
     * service first, so the play button plays this list. Previous and next move the service only
     * while it plays this list; otherwise they move only the local list's cursor.
     */
    @Override
    public void onClick(View v)
    {
    	if (v != null)
    	{
	    	switch (v.getId())
	    	{
	    		case R.id.play:
	    			if (audioService != null)
	    			{
						audioService.setPlaylist(playlist);
						audioService.refresh();
						
						Intent svcIntent = new Intent(audioService.getPlayAction(), null, Audio146429.this, 
								audioService.getClass());
						// With no playlist, the play intent asks for index 0.
						svcIntent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex()
							: 0);
						svcIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE",
							0);
						startService(svcIntent);
					}
					
					break;
				case R.id.pause:
	    			if (audioService != null)
	    			{
						startService(
							new Intent(audioService.getPauseAction(), null, Audio146429.this, 
					    		audioService.getClass()));
	    			}
					
					break;
				case R.id.stop:
	    			if (audioService != null)
	    			{
						startService(
							new Intent(audioService.getStopAction(), null, Audio146429.this, 
					    		audioService.getClass()));
					}
					
					break;
				case R.id.prev:
					// When the service plays another list, the local cursor moves and the rows
					// redraw, but nothing starts playing.
					if (isPlayingPlaylist())
					{
						startService(
							new Intent(audioService.getPreviousAction(), null, Audio146429.this, 
							audioService.getClass()));
					}
					else if (playlist != null)
					{
						playlist.previous();
						
						BaseAdapter playlistAdapter =
					    	(BaseAdapter)getListAdapter();
						if (playlistAdapter != null)
						{
							playlistAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isPlayingPlaylist())
					{
						startService(
							new Intent(audioService.getNextAction(), null, Audio146429.this, 
							audioService.getClass()));
					}
					else if (playlist != null)
					{
						playlist.advance(AdvanceMode.MANUAL);
						
						BaseAdapter playlistAdapter =
					    	(BaseAdapter)getListAdapter();
						if (playlistAdapter != null)
						{
							playlistAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle_box:
				{
					PlayOrder playlistMode = getShuffleMode();
					
					// Any mode other than SEQUENTIAL turns shuffle off.
					if (playlistMode == PlayOrder.SEQUENTIAL)
					{
						playlistMode = PlayOrder.SHUFFLE;
						
						applyShuffleMode(playlistMode,
							getString(R.string.audio_shuffle_is_on));
					}
					else
					{
						playlistMode = PlayOrder.SEQUENTIAL;
												
						applyShuffleMode(playlistMode,
							getString(R.string.audio_shuffle_is_off));
					}
					
					break;
				}
				case R.id.indicator_repeat_box:
				{
					RepeatMode repeatMode = getRepeatMode();
					
					// Repeat cycles through OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
					// toast naming the new mode.
					switch (repeatMode)
					{
						case OFF:
							repeatMode = RepeatMode.ONE_TRACK;
							applyRepeatMode(repeatMode,
								getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							repeatMode = RepeatMode.ALL_TRACKS;
							applyRepeatMode(repeatMode,
								getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							repeatMode = RepeatMode.OFF;
							applyRepeatMode(repeatMode,
								getString(R.string.repeat_is_off));
							break;
						default:
							break;
					}
					
					break;
				}
			}
		}
	}
    
    /**
     * Dialog ids: 0 comes from AboutDialogHelper, 2 shows track info, and 3 is the progress dialog
     * while track info is fetched. Managed dialogs are created once per id and reused, so their
     * contents are filled in onPrepareDialog.
     */
    @Override
	protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog;
    	
        switch (id)
        {
        	case 0:
	        	dialog = AboutDialogHelper.createAboutDialog(this);
				break;
	        case 2:
	        {
	        	// Track information
				LayoutInflater inflater = LayoutInflater.from(this);
		        // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
		        // its scroll position.
		        trackInfoView = inflater.inflate(
		        	R.layout.audio_track_info, null);
					 
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        
		        builder.setTitle(R.string.track_info_dialog_title);
		        builder.setView(trackInfoView);
		        builder.setPositiveButton(android.R.string.ok,
		        	new DialogClickListener(this));
		        builder.setOnCancelListener(new DialogCancelListener(this));
		        
				dialog = builder.create();
	        	
	            break;
	        }
	        case 3:
	        {
	        	// Track information is being fetched
	        	ProgressDialog progressDialog = new ProgressDialog(this);
	        	dialog = progressDialog;
	        	
	        	progressDialog.setMessage(getString(R.string.getting_track_info));
	        	// onPrepareDialog for id 3 starts the fetch each time this dialog is shown.
	        	progressDialog.setIndeterminate(true);
	            progressDialog.setOnCancelListener(new CancelTaskListener(this));
	            break;
	        }
        	default:
        		dialog = super.onCreateDialog(id);
        		break;
        }
        
		return dialog;
    }

    /**
     * Builds the long-press menu for one row. Item ids carry the list position without listOffset,
     * and onContextItemSelected adds it again. Group ids select the action: 1 ringtone, 2
     * notification, 3 alarm, 4 share and 6 track info.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	AdapterView.AdapterContextMenuInfo info =
    		(AdapterView.AdapterContextMenuInfo)menuInfo;
    	
    	int listIndex = info.position + listOffset;
    	AudioItem item;
    	// No entries are added for a position outside the playlist, so the menu stays empty.
    	if (playlist != null && playlist.isValidIndex(listIndex))
    	{
	    	item = playlist.getItem(listIndex);
	
			// Group ids are handled in onContextItemSelected().
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also needs a device with telephony, which matches the check in
			// setItemAsSound.
			if (ringtoneEnabled && isPhone())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (showShareAction)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareProvider;
				shareProvider =
					(ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.a("share_history.xml");
					// The share intent reflects the playback state at the time the menu is
					// created.
					shareProvider.a(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only when needRefresh is set; a spinner requested earlier is
		// shown now that the item has been found.
		if (needRefresh)
		{
    		refreshMenuItem = menu.findItem(
    			R.id.refresh);
			if (refreshSpinnerPending)
			{
				showRefreshSpinner();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
    
    /**
     * Cancels a running metadata fetch with interruption, and drops the pending item, the service
     * reference and the background drawables held by this activity.
     */
    @Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		AudioService saveService = audioService;
		
		if (metadataLoader != null)
		{
			metadataLoader.cancel(true);
			metadataLoader = null;
		}
		
		pendingItem = null;
		
		audioService = null;
		
		if (backgroundView != null)
		{
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	// listOffset maps the row to a playlist index; a negative result plays nothing, but the
    	// superclass still gets the click.
    	int listIndex = position + listOffset;
    	if (listIndex >= 0)
    	{
    		playTrackAt(listIndex);
    	}
    	
    	super.onListItemClick(l, v, position, id);
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIcon(PlayOrder playlistMode)
    {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        
        if (imageView != null)
        switch (playlistMode)
        {
            case SEQUENTIAL:
            	imageView.setImageDrawable(getResources().getDrawable(
            		R.drawable.ic_indicator_shuffle_off));
            	break;
            case SHUFFLE:
            	imageView.setImageDrawable(getResources().getDrawable(
            		R.drawable.ic_indicator_shuffle_on));
            	break;
            default:
            	imageView.setImageDrawable(getResources().getDrawable(
            		R.drawable.ic_indicator_shuffle_off));
            	break;
        }
    }

    /**
     * Sets the shuffle mode on the playlists and the shuffle icon, and saves
     * it in the preferences.
     *
     * @param playlistMode	the shuffle mode
     * @param message		text to show in a toast, if any
     */
    private void applyShuffleMode(PlayOrder playlistMode, String message)
    {
    	if (playlist != null)
    	{
    		playlist.setPlayOrder(playlistMode);
    		// Shuffling happens only when switching to SHUFFLE; SEQUENTIAL only records the order.
    		if (playlistMode == PlayOrder.SHUFFLE)
    			playlist.shuffle();
    	}
    	
    	Playlist svcPlaylist = audioService != null ?
    		audioService.getPlaylist()
    		: null;
    	
    	if (svcPlaylist != null)
    	{
    		svcPlaylist.setPlayOrder(playlistMode);
    		// The service's list is shuffled only if its order differs from the local one, or if
    		// there is no local list, so a shared or already matching list is not shuffled a
    		// second time.
    		if (playlistMode == PlayOrder.SHUFFLE
    			&& (playlist != null ? !svcPlaylist.hasSameOrder(playlist)
    					: true))
    		{
    			svcPlaylist.shuffle();
    		}
    	}
    	
    	updateShuffleIcon(playlistMode);
    					
    	SharedPreferences settings =
			getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 
				MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null)
			{
				// Saved by enum name and read back with valueOf in getShuffleMode; commit writes
				// synchronously.
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				
				editor.commit();
			}
		}
		
		// Menu callers pass null, so only the indicator toggle shows a toast.
		if (message != null && message.length() > 0)
			showToast(message);
    }

    private void updateRepeatIcon(RepeatMode repeatMode)
    {
    	ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
    	
    	if (imageView != null)
        switch (repeatMode)
        {
            case OFF:
            	imageView.setImageDrawable(getResources().getDrawable(
            		R.drawable.ic_indicator_repeat_off));
            	break;
            case ONE_TRACK:
            	imageView.setImageDrawable(getResources().getDrawable(
            		R.drawable.ic_indicator_repeat_one));
            	break;
            case ALL_TRACKS:
            	imageView.setImageDrawable(getResources().getDrawable(
            		R.drawable.ic_indicator_repeat_all));
            	break;
            default:
            	imageView.setImageDrawable(getResources().getDrawable(
            		R.drawable.ic_indicator_repeat_off));
            	break;
        }
    }
    
    /**
     * Sets the repeat mode on the service and the playlist and the repeat
     * icon, and saves it in the preferences.
     * 
     * @param repeatMode	the repeat mode
     * @param message		text to show in a toast, if any
     */
    private void applyRepeatMode(RepeatMode repeatMode, String message)
    {
		if (audioService != null)
		{
			// Unlike shuffle, repeat is set on the service itself rather than on the service's
			// playlist.
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIcon(repeatMode);
		
		SharedPreferences settings =
			getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 
			MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0)
			showToast(message);
    }
    
    /**
     * Icons follow the saved preferences, not the playlist's own modes.
     */
    void updateModeIcons()
    {
    	updateShuffleIcon(getShuffleMode());
    	updateRepeatIcon(getRepeatMode());
    }

    /**
     * With force false the play button shows; with true, pause shows only while the service plays
     * this list. Once both buttons are found, exactly one of them is visible.
     */
    void updatePlayPauseButtons(boolean force)
    {
    	boolean playing = force && isPlayingPlaylist();
    	
    	if (playButton == null)
    	{
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	
    	if (playButton != null)
		{
			if (playing)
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
			if (playing)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
    }
    
    void stopTimeBlinking()
    {
    	if (progressUpdater != null && currentTimeView != null)
    	{
    		// Set visible in case blinking hid it; nothing happens until currentTimeView has been
    		// found.
    		progressUpdater.stop();
    		currentTimeView.setVisibility(View.VISIBLE);
    	}
    }
    
    void startTimeBlinking()
    {
    	if (progressUpdater != null)
    	{
    		progressUpdater.start();
    	}
    }
    
    void resetSeekBar()
    {
    	// Looked up when null, for example after onStop cleared it.
    	if (seekBar == null)
    	{
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	
    	if (seekBar != null)
    	{
    		seekBar.setProgress(0);
    	}
    	
    	setCurrentTime("0:00");
    }
    
	    /**
	     * Applied at once when the refresh item exists; otherwise the request is remembered for
	     * onCreateOptionsMenu.
	     */
	    private void showRefreshSpinner()
	    {
	    	if (refreshMenuItem != null)
	    	{
	        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	        	refreshSpinnerPending = false;
	    	}
	    	else
	    		refreshSpinnerPending = true;
	    }
	    
	    /**
	     * Always clears the pending flag, so a later menu creation does not show an outdated
	     * spinner.
	     */
	    final void hideRefreshSpinner()
	    {
	    	if (refreshMenuItem != null)
	    	{
	    		refreshMenuItem.setActionView(null);
	    	}

	    	refreshSpinnerPending = false;
	    }
	    
	    /**
	     * The text comes first from the service: the listening_to string with its now-playing
	     * text, unless that is the no-track message, plus the item URI when shouldShareUri allows.
	     * Without a service track, the local current item's title is used; if the text is still
	     * empty, the app name is used.
	     */
	    private Intent buildShareIntent()
	    {
    		String shareText = "";
    		
    		if (audioService != null && audioService.hasTrack())
    		{
    			String titleCopy = audioService.getNowPlayingText();
				if (titleCopy != null && titleCopy.length() > 0 
					&& !titleCopy.equals(
						getString(R.string.no_track)))
					shareText = getString(
						R.string.listening_to, titleCopy);
				
				AudioItem media = audioService.getCurrentItem();
				
				if (media != null && media.shouldShareUri())
				{
					// Example: now-playing text Song and a shareable URI give the formatted
					// listening text, a space, then the URI.
					if (shareText.length() > 0)
						shareText += " ";
					shareText += media.getUri();
				}
    		}
    		else if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				shareText = buildTitle(playlist.getCurrentItem());
    		}
			
	    	if (shareText.length() == 0)
	    	{
    			shareText = getString(R.string.listening_to,
					ActivityUtils.getAppName(this, themeId));
	    	}
			
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
	    	
	    	return shareIntent;
	    }
		
		/**
		 * Example: title Song, no album, artist A and year 1999 give Song (A, 1999); with album B
		 * as well, the result is Song (B, A, 1999). An item without a title uses its URI or an
		 * empty string, and the result is always wrapped in the listening_to string.
		 */
		private String buildTitle(AudioItem item)
		{
			String shareText;
		
			String articleTitle;
	    	String articleAlbum;
			String articleArtist;
			String articleYear;
			
			if (item != null)
			{
				articleTitle = item.getTitle();
				if (articleTitle != null && articleTitle.length() > 0)
				{
					articleAlbum = item.getAlbum();
					articleArtist = item.getArtist();
					articleYear = item.getYear();
					
					boolean haveAlbumTag = 
						articleAlbum != null && articleAlbum.length() > 0;
					boolean haveArtistTag =
						articleArtist != null && articleArtist.length() > 0;
					boolean haveYearTag =
						articleYear != null && articleYear.length() > 0;
					
					// Append the available tags in parentheses, comma
					// separated.
					if (haveAlbumTag || haveArtistTag || haveYearTag)
					{
						articleTitle += " (";
						if (haveAlbumTag)
						{
							articleTitle += articleAlbum;
							
							if (haveArtistTag)
								articleTitle += ", " + articleArtist;
							if (haveYearTag)
								articleTitle += ", " + articleYear;
						}
						else if (haveArtistTag)
						{
							articleTitle += articleArtist;
							
							if (haveYearTag)
								articleTitle += ", " + articleYear;
						}
						else
							// implies if got here, haveYearTag == true
							articleTitle += articleYear;
						articleTitle += ")";
					}
					
					if (item.shouldShareUri())
					{
						if (articleTitle.length() > 0)
							articleTitle += " ";
						articleTitle +=
							item.getUri();
					}
				}
				else
				{
					String itemLocation = item.getUri();
					
					if (itemLocation != null && itemLocation.length() > 0)
						articleTitle = item.getUri();
					else
						articleTitle = "";				
				}						
			}
			else
				articleTitle = "";
			
			shareText = getString(R.string.listening_to, articleTitle);			
			
			return shareText;
		}
		
		/**
		 * statusText feeds the saved instance state and the receiver's no-track comparisons, so it
		 * is set even when the view is missing.
		 */
		final void setTrackTitle(String trackTitle)
		{
			statusText = trackTitle;
			
			if (trackTitleView == null)
			{
				trackTitleView = (TextView)findViewById(R.id.track_title);
			}
			
			if (trackTitleView != null)
			{
				trackTitleView.setText(trackTitle);
			}
		}

		final void updateSeekBar()
		{
			// Looked up on every call, since onStop sets seekBar to null.
			seekBar = (SeekBar)findViewById(R.id.seekbar);
			
			if (seekBar != null)
			{
				// The seek bar is disabled unless the service plays this list.
				if (audioService != null && isPlayingPlaylist())
				{
					seekBar.setEnabled(true);
					
					boolean active = audioService.hasTrack();
					
					if (active)
					{
						seekBar.setMax(audioService.getDuration());
						
						// playTrackAt sets trackTitleView to null, so the title is reloaded after
						// a new track is chosen.
						if (trackTitleView == null)
							setTrackTitle(audioService.getNowPlayingText());
					
						int pos = audioService.getPosition();
						// A position of -1 means none is known, and 0:00 is shown; a duration of
						// -1 is handled the same way.
						if (pos != -1)
						{
							seekBar.setProgress(pos);
							setCurrentTime(
								TimeFormatter.format(pos));
						}
						else
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
						
						int duration = audioService.getDuration();
								
						if (duration != -1)
						{
							setTotalTime(
								TimeFormatter.format(duration));
						}
						else
							setTotalTime("0:00");
						
						// Schedules the next position update one second ahead, only while playing.
						if (audioService.isPlaying())
							seekBar.postDelayed(seekRunnable, 
								1000L);
					}
					else
						seekBar.setProgress(0);
					// A new listener is attached on every call.
					seekBar.setOnSeekBarChangeListener(new Audio146429SeekBarListener(this));
					
					// isPlaying is passed as force, so the pause button appears only when the
					// service is actually playing this list.
					updatePlayPauseButtons(audioService.isPlaying());
				}
				else
				{
					seekBar.setEnabled(false);
				}
			}
		}
		
		/**
		 * Starts the manager's EXPAND job from the resource arrays. The empty list built here
		 * carries the id and the modes, and it is registered as the manager's current playlist
		 * before the intent is sent. PLAYLIST_EXPANDED later makes the receiver pick up the
		 * manager's current list.
		 */
		final void expandPlaylist()
	    {
	       	Intent i = new Intent("com.CyleRia.SaberRubai.Audio146429.PlaylistManager.action.EXPAND",
	       		null, getApplicationContext(), Audio146429_PlaylistManager.class);
	              
			Playlist expandingList = new PlaylistBuilder(this)
		    	.setId(
			    	"Audio146429/playlist_610270_499528_146429")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();

			// Without a built list, a toast is shown and the adapter is refreshed with the
			// existing list.
			if (expandingList != null)
            {
            	Audio146429_PlaylistManager.setCurrentPlaylist(expandingList);
            	
                i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID",
    	        	R.array.Audio146429_track_files);
                i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID",
    	        	R.array.Audio146429_track_titles);
                i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
    	           	R.array.Audio146429_track_descriptions);
                i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",
    	           	R.array.Audio146429_track_types);
                i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
    	        		"Audio146429_playlist.json");
                i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
    	        	true);
                
                this.startService(i);
                
        		// Shown here and hidden by the receiver on PLAYLIST_EXPANDED or an expansion
        		// error.
        		showRefreshSpinner();
            }
            else
            {
	        	Toast.makeText(this, R.string.unable_to_expand_playlist,
	        		Toast.LENGTH_LONG).show();
	        	
		       	refreshListAdapter(getListView());
            }
	    }

	    /**
	     * Both time setters find their view lazily and do nothing while it is missing.
	     */
	    final void setCurrentTime(String currentTime)
	    {
			if (currentTimeView == null)
			{
				currentTimeView = (TextView)findViewById(R.id.time_current);
			}
			
			if (currentTimeView != null)
			{
				currentTimeView.setText(currentTime);
			}
	    }
	    
	    private void setTotalTime(String totalTime)
	    {
			if (totalTimeView == null)
			{
				totalTimeView = (TextView)findViewById(R.id.time_total);
			}
			
			if (totalTimeView != null)
			{
				totalTimeView.setText(totalTime);
			}
	    }
	    
	    /**
	     * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
	     */
	    private String soundTypeName(int type)
    	{
		    String typeName;
        	
        	if (type == RingtoneManager.TYPE_RINGTONE)
        		typeName = getString(R.string.ringtone);
        	else if (type == RingtoneManager.TYPE_NOTIFICATION)
        		typeName = getString(R.string.notification_sound);
        	else if (type == RingtoneManager.TYPE_ALARM)
        		typeName = getString(R.string.alarm_sound);
        	else
        		throw new IllegalArgumentException("Invalid type: " + type);
        
        	return typeName;
    	}
	    
	    /**
	     * Makes index current in the local list, hands the list to the service and sends a play
	     * intent for that index. The adapter must already be set, because the item is read through
	     * it. When the service is not yet bound, the same intent is used to bind; otherwise the
	     * seek bar is refreshed at once.
	     */
	    private void playTrackAt(int index)
		{
			if (playlist != null)
			{
				playlist.setCurrentIndex(index);
			}
				
			AudioItem media = (AudioItem)getListAdapter().getItem(index);
				
			if (media != null && audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
									
				Intent svcIntent = new Intent(audioService.getPlayAction(), null, Audio146429.this, 
					audioService.getClass());
				svcIntent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX",
					index);
				startService(svcIntent);
				
				// Cleared so that updateSeekBar reloads the title for the new track.
				trackTitleView = null;
				
				if (!serviceBound)
				{				
					bindRequested = true;
					bindService(svcIntent,
						serviceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateSeekBar();
				}
			}
		}
	    
	    /**
	     * A URI equal to lastBadHtml is not fetched again; onPrepareDialog then shows empty
	     * metadata instead.
	     */
	    private boolean isNewHtml(String html)
	    {
		    return html != null && !html.equals(lastBadHtml);
	    }
	    
	    /**
	     * Clears the running task and the pending item, then posts the display work to the
	     * handler, so it runs on the handler's thread rather than the caller's.
	     */
	    void showPendingMetadata(AudioItem item, ShoutcastMetadata metadata)
	    {
	    	metadataLoader = null;
	    	pendingItem = null;
	    	
	    	if (handler != null)
	    	    handler.post(new Audio146429MetadataRunnable(this, item,
	    		    metadata));
	    }
	    
	    void showMetadata(AudioItem item, ShoutcastMetadata metadata)
	    {
    		// ShoutcastMetadata.empty() is compared by identity, as the no-data marker.
    		if (metadata != null && metadata != ShoutcastMetadata.empty())
    		{
    			String newline = System.getProperty("line.separator");
					    					    		
    			// Example: item Radio with song Tune gives Radio, two line separators, then Tune.
    			if (metadata.getSongTitle().length() > 0)
    				trackInfoTitle = 
    					item.getTitle() + newline + newline + metadata.getSongTitle();
    			else
    				trackInfoTitle = item.getTitle();
				
				// A status of 0 reads as offline and any other value as online; the listener
				// counts and the bitrate follow on separate lines.
				StringBuilder builder =
					new StringBuilder(
						metadata.getStatus() != 0 ?
						getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners, 
						metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, 
						metadata.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, 
						metadata.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, 
						metadata.getBitrate()));

    			trackInfoShoutcast = builder.toString();
    		}
    		else
    		{
    			trackInfoTitle = item.getTitle();
    			trackInfoShoutcast = "";
    		}
    		
    		// Album, artist and year are always cleared here, so their sections are hidden in the
    		// dialog.
    		trackInfoYear = "";
    		trackInfoAlbum = "";
    		trackInfoArtist = "";
    		
    		trackInfoDescription = item.getDescription();
	    }
		
		/**
		 * The item id is the row position set in onCreateContextMenu, so listOffset is added to
		 * reach the playlist index, and an id of -1 goes to the superclass. An unknown group also
		 * defers to the superclass, while every known group reports the item as handled.
		 */
		@Override
		public boolean onContextItemSelected(android.view.MenuItem aItem)
		{
	    	boolean processed;
	    	
			int itemId = aItem.getItemId();
			if (itemId != -1)
			{
				int position = listOffset + itemId;
				
		    	switch (aItem.getGroupId())
		    	{
		    		case 1:
		    		{
		    			// Set as ringtone
						if (ringtoneEnabled)
						{
				    		setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
				    	}
			    		break;
					}
		    		
		    		case 2:
		    		{
		    			// Set as notification sound
						if (notificationEnabled)
						{
				    		setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				    	}
			    		break;
					}
		    		
		    		case 3:
		    		{
		    			// Set as alarm sound
						if (alarmEnabled)
						{
				    		setItemAsSound(position, RingtoneManager.TYPE_ALARM);
				    	}
			    		break;
					}
		    		
		    		case 4:
		    		{
		    			// Share
						if (shareEnabled)
						{
			    			Intent sendIntent;
			    	    	
			    			if (playlist != null)
			    			{
					    		AudioItem item = playlist.getItem(position);
					    		
					    		if (item != null)
					    		{
									String shareText = buildTitle(item);
									
			            			if (shareText.length() == 0)
			            			{
			            				shareText = getString(R.string.listening_to,
			            					ActivityUtils.getAppName(this, themeId));
			            			}
			            			
			    					sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			                        
			    					sendIntent.setType("text/plain");
			    					sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
					    		}
				    			else
				    			{
				    				Toast.makeText(this, R.string.error_could_not_get_selected_item,
				    					Toast.LENGTH_LONG).show();
				    				sendIntent = null;
				    			}
			    			}
			    			else
			    			{
			    				Toast.makeText(this, R.string.error_no_playlist,
			    					Toast.LENGTH_LONG).show();
			    				sendIntent = null;
			    			}
			    			
			    	    	if (sendIntent != null)
			    	    	{
			    		        startActivity(sendIntent);
			    	    	}
		    			}
			    		break;
		    		}
		    		
		    		case 6:
		    		{
		    			// Track info
		    			if (playlist != null)
		    			{
				    		AudioItem item = playlist.getItem(position);
				    		
				    		if (item != null)
				    		{
				    			item.getTrackType().isLiveStream();
								pendingItem = item;
								// onPrepareDialog for dialog 3 starts the fetch from pendingItem,
								// so the field is set first.
								showDialog(3);
							}
						}
		    			
			    		break;
					}
		    		
		    		case 11:
		    		case 12:
		    		{
		    			// Download, with autoplay for group 11
		    			boolean autoPlay = aItem.getGroupId() == 11;
		    			
			    		if (playlist != null)
			    		{
			    			AudioItem item = playlist.getItem(position);
			    			
			    			if (item != null && item.isDownloadable()
			    				&& !item.getTrackType().isLiveStream())
			    			{
				    			// Only downloadable items that are not live streams qualify. A
				    			// connected cache service downloads directly and the break skips
				    			// the intent; otherwise AudioCacheService is started with the URI
				    			// and the autoplay flag.
				    			if (audioCacheService != null)
				    			{
				    				audioCacheService.download(item.getUri(),
				    					false, autoPlay);
				    				break;
				    			}
				    			
								Intent dlIntent = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
						    	dlIntent.putExtra(
						    		"com.CyleRia.SaberRubai.extra.FROM_URI",
						    		item.getUri());
						    	dlIntent.putExtra(
						    		"com.CyleRia.SaberRubai.extra.AUTOPLAY",
						    		autoPlay);
						    	
						    	startService(dlIntent);
			    			}
			    		}
			    		
			    		break;
		    		}
		    		
		    		case 13:
		    		{
		    			// Cancelling needs the connected cache service; without it nothing
		    			// happens.
		    			if (playlist != null && audioCacheService != null)
		    			{
		    				AudioItem item = playlist.getItem(position);
		    				
		    				if (item != null)
		    				{
		    					audioCacheService.cancelDownload(item.getUri());
		    				}
		    			}
		    			
		    			break;
		    		}
	
		    		case 14:
		    		case 15:
		    		{
			    		playTrackAt(position);
			    		
			    		break;
		    		}
		    		
		    		// Pause and stop act only when the service plays this list and the row is its
		    		// current track.
		    		case 16:
		    		{
		    			// Pause, if this is the current track
		    			if (audioService != null && playlist != null
		    				&& playlist.matches(audioService.getPlaylist())
			    			&& playlist.isCurrentIndex(position))
			    		{
				    		audioService.refresh();
				    		audioService.setAutoPlay(false);
				    		
							startService(
								new Intent(audioService.getPauseAction(), null, this, 
						    		audioService.getClass()));
						}
		    			
		    			break;
					}
		    		
		    		case 17:
		    		{
		    			// Stop, if this is the current track
		    			if (audioService != null && playlist != null
		    				&& playlist.matches(audioService.getPlaylist())
			    			&& playlist.isCurrentIndex(position))
			    		{
				    		audioService.refresh();
				    		audioService.setAutoPlay(false);
				    		
							startService(
								new Intent(audioService.getStopAction(), null, this, 
						    		audioService.getClass()));
						}
		    			
		    			break;
					}
					
		    		case 18:
		    		{
		    			// Restart from the beginning
		    			if (audioService != null && playlist != null)
		    			{
		    				boolean handled;
		    				
		    				// For the current track the service seeks to 0 and the cached progress
		    				// resets. For any other row only the cached progress resets, which
		    				// needs the cache service. The rows redraw only when one of these
		    				// happened.
		    				if (playlist.matches(audioService.getPlaylist())
		    					&& playlist.isCurrentIndex(position))
				    		{
					    		audioService.refresh();
					    		audioService.setAutoPlay(false);
					    		audioService.seekTo(0);
					    		
					    		if (audioCacheService != null)
					    			audioCacheService.setProgress(playlist.getUri(position),
					    				0);
					    		
					    		handled = true;
				    		}
		    				else if (audioCacheService != null)
		    				{
		    					audioCacheService.setProgress(playlist.getUri(position),
		    						0);
		    					handled = true;
		    				}
		    				else
		    				{
		    					handled = false;
		    				}
				    		
				    		if (handled)
				    		{
			    				BaseAdapter playlistAdapter =
			    					(BaseAdapter)getListAdapter();
			    				if (playlistAdapter != null)
			    				{
			    					playlistAdapter.notifyDataSetChanged();
			    				}				    			
				    		}
		    			}
		    			
		    			break;
		    		}
		    		
		    		case 19:
		    		{
		    			// Remove from the cache
		    			if (playlist != null)
		    			{
			    			AudioItem item = playlist.getItem(position);
			    			
			    			if (item != null)
			    			{
			    				// Deleted directly when the cache service is connected, with the
			    				// break skipping the DELETE intent.
			    				if (audioCacheService != null)
			    				{
			    					audioCacheService.deleteFile(item.getUri());
			    					break;
			    				}
			    				
								Intent removeIntent = new Intent(
									"com.CyleRia.SaberRubai.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
						    	removeIntent.putExtra(
						    		"com.CyleRia.SaberRubai.extra.FROM_URI",
						    		item.getUri());
							    	
							    startService(removeIntent);
			    			}
		    			}
		    			
		    			break;
		    		}
		    		
		    		default:
		    			return super.onContextItemSelected(aItem);
		    	}
		    	
		    	processed = true;
			}
			else
			{
				processed = super.onContextItemSelected(aItem);
			}
	    	
	    	return processed;
		}
		
		/**
		 * Items left unprocessed go on to ActivityUtils.handleOptionsItem and then to the
		 * superclass.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem aItem)
		{
	    	boolean processed;
	    	
	    	switch (aItem.getItemId())
	        {
				case R.id.stop:
					if (audioService != null)
					{
			    		startService(new Intent(audioService.getStopAction(), null, this, 
							audioService.getClass()));
					}
					processed = true;
					break;
					
	    		case R.id.refresh:
    				// The scroll position and state are saved before the list is rebuilt, so
    				// refreshListAdapter can restore the position afterwards.
    				savePlaybackState();
					expandPlaylist();
					processed = true;
					break;
			
				case R.id.share:
					startActivity(buildShareIntent());
					processed = true;
        			break;
        			
				case R.id.shuffle_mode_on:
					applyShuffleMode(PlayOrder.SHUFFLE, null);
					// Left unprocessed so ActivityUtils and the superclass still see the item.
					processed = false;
					break;
					
				case R.id.shuffle_mode_off:
					applyShuffleMode(PlayOrder.SEQUENTIAL, null);
					processed = false;
					break;
				
				case R.id.repeat_mode_off:
				{
					// Repeat choices count as handled only when a playlist exists; otherwise they
					// pass on.
					if (playlist != null)
					{
						applyRepeatMode(RepeatMode.OFF, null);
						processed = true;
					}
					else
						processed = false;
					break;
				}
				
				case R.id.repeat_mode_single:
				{
					if (playlist != null)
					{
						applyRepeatMode(RepeatMode.ONE_TRACK, null);
						processed = true;
					}
					else
						processed = false;
					break;
				}
				
				case R.id.repeat_mode_all:
				{
					if (playlist != null)
					{
						applyRepeatMode(RepeatMode.ALL_TRACKS, null);
						processed = true;
					}
					else
						processed = false;
					break;
				}

	    		case R.id.goto_current_track:
	    		{
	    			if (playlist != null)
	    			{
	    				AudioService service = audioService;
	    			}
	    			
	                // The no-current-track toast shows whether or not a playlist exists.
	                Toast.makeText(this, R.string.no_current_track,
	                	Toast.LENGTH_LONG).show();
	                
	                processed = true;
					break;
				}

	    		default:
	    			processed = false;
					break;
	        }
	    	
	    	return processed || ActivityUtils.handleOptionsItem(this, aItem)
	    		|| super.onOptionsItemSelected(aItem);
		}
	    
	    /**
	     * Reads REPEAT_MODE, defaulting to OFF when unset; valueOf throws IllegalArgumentException
	     * for a stored name that is not a RepeatMode constant. The playlist and then the service
	     * fallbacks apply only if the preferences object is null.
	     */
	    final RepeatMode getRepeatMode()
	    {
	    	RepeatMode mode = null;

			SharedPreferences settings =
				getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 
				MODE_PRIVATE);
			if (settings != null)
			{
				String repeatModeString =
					settings.getString("REPEAT_MODE", 
					RepeatMode.OFF.name());
				
				mode = RepeatMode.valueOf(repeatModeString);
			}
			
			if (mode == null)
			{
				if (playlist != null)
					mode = playlist.getRepeatMode();
				else if (audioService != null)
					mode =
					audioService.getRepeatMode();
				else
					mode = RepeatMode.OFF;
			}
			
			return mode;
	    }
	    
	    /**
	     * Same scheme as getRepeatMode, with PLAYLIST_MODE as the key and SEQUENTIAL as the
	     * default.
	     */
	    final PlayOrder getShuffleMode()
	    {
	    	PlayOrder mode = null;
	    	
	    	SharedPreferences settings =
				getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", 
				MODE_PRIVATE);
	    	if (settings != null)
			{
				String shuffleModeString =
					settings.getString("PLAYLIST_MODE", 
						PlayOrder.SEQUENTIAL.name());
										
				mode = PlayOrder.valueOf(shuffleModeString);
			}
	    	
	    	if (mode == null)
	    	{
	    		if (playlist != null)
	    			mode = playlist.getPlayOrder();
	    		else if (audioService != null)
	    			mode =
						audioService.getPlayOrder();
	    		else
	    			mode = PlayOrder.SEQUENTIAL;
	    	}
	    	
	    	return mode;
	    }
	    
	    /**
	     * Saves the first visible row and its top offset, plus the local list's state and current
	     * index, to this activity's private preferences. Example: with row 12 first and shifted 30
	     * pixels up, it stores listIndex 12 and listTop -30, which setSelectionFromTop later
	     * restores.
	     */
	    private void savePlaybackState()
	    {
			int index = getListView().getFirstVisiblePosition();
		    
		    View v = getListView().getChildAt(0);
		    // An empty list has no child, so the offset falls back to 0.
		    int top = v == null ? 0 : v.getTop();
		    
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			
			if (settings != null)
			{
				SharedPreferences.Editor editor = settings.edit();
				
				if (editor != null)
				{
					editor.putInt("listIndex", index);
					editor.putInt("listTop", top);
					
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
	     * Uses matches, not identity, so an equivalent list held by the service counts as this
	     * one.
	     */
	    final boolean isPlayingPlaylist()
	    {
	    	return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	    }
	    
		private boolean isPhone()
		{
	        TelephonyManager telManager = (TelephonyManager)
	        	getSystemService(Context.TELEPHONY_SERVICE); 
			// A missing TelephonyManager counts as a phone, so the phone-only entries stay
			// available.
			return telManager == null || telManager.getPhoneType() !=
				TelephonyManager.PHONE_TYPE_NONE;
		}
		
		/**
		 * One Toast is reused, so a new message replaces the text of one that is still showing.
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

	    @Override
		public void onBackPressed()
		{
	    	AdManager.onActivityBackPressed(this);
			
			super.onBackPressed();
		}
	    
	    @Override
		protected void onPause()
		{
			AdManager.onActivityPaused(this);
			super.onPause();
			
			// Runs on every pause, so the scroll position survives leaving the screen.
			savePlaybackState();
			
			configRetained = false;
		}
		
	    /**
	     * For dialog 2, copies the trackInfo fields into the info view and hides each section
	     * whose text is empty; nothing changes unless showingTrackInfo is set. For dialog 3,
	     * starts the fetch that suits the pending item: stream metadata, asset metadata, or an
	     * HtmlTask on the URI.
	     */
	    @Override
		protected void onPrepareDialog(int id, Dialog dialog)
	    {
	    	super.onPrepareDialog(id, dialog);
	    	
	        if (id == 2)
	        {
	        	if (showingTrackInfo && trackInfoView != null)
	        	{
					TextView titleView = 
						(TextView)trackInfoView.findViewById(R.id.title_text);
					
					if (titleView != null)
					{	
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							titleView.setText(trackInfoTitle);
						}
						else
						{
							titleView.setText(
								getString(R.string.track_has_no_title));
						}
					}
	        							
					View artistHeadingView = 
						trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView =
						trackInfoView.findViewById(R.id.artist_line);
					TextView artistView =
						(TextView)trackInfoView.findViewById(R.id.artist_text);
					
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (artistHeadingView != null)
							artistHeadingView.setVisibility(View.VISIBLE);
						if (artistLineView != null)
							artistLineView.setVisibility(View.VISIBLE);
						if (artistView != null)
						{
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeadingView != null)
							artistHeadingView.setVisibility(View.GONE);
						if (artistLineView != null)
							artistLineView.setVisibility(View.GONE);
						if (artistView != null)
							artistView.setVisibility(View.GONE);
					}		
						
					View albumHeadingView = 
						trackInfoView.findViewById(R.id.album_heading);
					View albumLineView =
						trackInfoView.findViewById(R.id.album_line);
					TextView albumView =
						(TextView)trackInfoView.findViewById(R.id.album_text);
					
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (albumHeadingView != null)
							albumHeadingView.setVisibility(View.VISIBLE);
						if (albumLineView != null)
							albumLineView.setVisibility(View.VISIBLE);
						if (albumView != null)
						{
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeadingView != null)
							albumHeadingView.setVisibility(View.GONE);
						if (albumLineView != null)
							albumLineView.setVisibility(View.GONE);
						if (albumView != null)
							albumView.setVisibility(View.GONE);
					}		
						
					View yearHeadingView = 
						trackInfoView.findViewById(R.id.year_heading);
					View yearLineView =
						trackInfoView.findViewById(R.id.year_line);
					TextView yearView =
						(TextView)trackInfoView.findViewById(R.id.year_text);
					
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (yearHeadingView != null)
							yearHeadingView.setVisibility(View.VISIBLE);
						if (yearLineView != null)
							yearLineView.setVisibility(View.VISIBLE);
						if (yearView != null)
						{
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeadingView != null)
							yearHeadingView.setVisibility(View.GONE);
						if (yearLineView != null)
							yearLineView.setVisibility(View.GONE);
						if (yearView != null)
							yearView.setVisibility(View.GONE);
					}
						
					View shoutcastHeadingView = 
						trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView =
						trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView =
						(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					
					if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0)
					{
						if (shoutcastHeadingView != null)
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						if (shoutcastLineView != null)
							shoutcastLineView.setVisibility(View.VISIBLE);
						if (shoutcastView != null)
						{
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeadingView != null)
							shoutcastHeadingView.setVisibility(View.GONE);
						if (shoutcastLineView != null)
							shoutcastLineView.setVisibility(View.GONE);
						if (shoutcastView != null)
							shoutcastView.setVisibility(View.GONE);
					}
					
					View descriptionHeadingView = 
						trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView =
						trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView =
						(TextView)trackInfoView.findViewById(R.id.description_text);
					
					if (trackInfoDescription != null && trackInfoDescription.length()
						> 0)
					{
						if (descriptionHeadingView != null)
							descriptionHeadingView.setVisibility(View.VISIBLE);
						if (descriptionLineView != null)
							descriptionLineView.setVisibility(View.VISIBLE);
						if (descriptionView != null)
						{
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							final ScrollView scrollView =
								(ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// Posted so the scroll runs after the text has been laid out.
								scrollView.post(
									new ScrollToPositionTask(this, 
									scrollView));
							}
						}
					}
					else
					{
						if (descriptionHeadingView != null)
							descriptionHeadingView.setVisibility(View.GONE);
						if (descriptionLineView != null)
							descriptionLineView.setVisibility(View.GONE);
						if (descriptionView != null)
							descriptionView.setVisibility(View.GONE);
					}
				}
	        }
	        else if (id == 3)
	        {
	        	// Start fetching the track information.
	        	AudioItem item = pendingItem;
	        	
				if (item != null)
				{
		        	if (item.getTrackType().isLiveStream())
		        	{
		        		// A stream whose URI equals lastBadHtml gets empty metadata straight away
		        		// instead of a new fetch.
		        		if (isNewHtml(item.getUri()))
		        		{
		        			pendingItem = item;
		        			PlaybackCallback callback =
		        				new PlaybackCallback(this, item);
		        			MetadataFetchTask infoTask =
		        				new MetadataFetchTask(callback);
		        			metadataLoader = infoTask;
		        			infoTask.execute(new String[] { item.getUri() });
		        		}
		        		else
		        		{
		        			showPendingMetadata(item, ShoutcastMetadata.empty());
		        		}
		        	}
		        	else
		        	{
		        		pendingItem = item;
		        		TrackInfoCallback callback =
		        			new TrackInfoCallback(this, item);
		        		
						if (item.isAsset())
						{
							AssetFetchTask task =
								new AssetFetchTask(callback);
							
							metadataLoader = task;
							
							try
							{
								String fileName = 
									item.getUri();
								// Asset paths are the folder, a slash, then the
								// file name, or just the file name when the folder is empty.
								String folderName = playlist != null ? playlist.getFolder() : null;				
								// Example: folder sounds and file a.mp3 give sounds/a.mp3.
								String assetPath =
									folderName != null && !"".equals(folderName)
									? folderName + "/" + fileName
									: fileName;
								
								task.execute(new AssetFileDescriptor[] {
									getAssets().openFd(assetPath) });
							}
							catch (IOException e)
							{
								// If the asset cannot be opened, the task and the pending item are
								// cleared and ShowTrackInfoTask is posted for the item.
								e.printStackTrace();
								metadataLoader = null;
								pendingItem = null;
								
								if (handler != null)
									handler.post(new ShowTrackInfoTask(
											Audio146429.this, item));
							}
						}
						else
						{
							HtmlTask task =
								new HtmlTask(callback);
							
							metadataLoader = task;
							
							task.execute(new String[] { item.getUri() });
						}
					}
				}
				else if (handler != null)
				{
					// With no pending item, ShowTrackInfoErrorTask is posted instead of a fetch.
					handler.post(new ShowTrackInfoErrorTask(this));
				}
	        }
	    }
	    
	    /**
	     * Checks the submenu entries that match the saved shuffle and repeat modes each time the
	     * menu is shown; an unknown repeat mode checks the off entry.
	     */
	    @Override
	    public boolean onPrepareOptionsMenu(Menu menu)
	    {
	    	MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
	    	if (shuffleItem != null)
	    	{
	    		SubMenu subMenu = shuffleItem.getSubMenu();
	    		if (subMenu != null)
	    		{
	    			MenuItem checkedItem = subMenu.findItem(
	    				getShuffleMode() == PlayOrder.SEQUENTIAL
	    				? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
	    			if (checkedItem != null)
	    			{
	    				checkedItem.setChecked(true);
	    			}
	    		}
	    	}
	    	
	    	MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
	    	if (repeatItem != null)
	    	{
	    		SubMenu subMenu = repeatItem.getSubMenu();
	    		if (subMenu != null)
	    		{
	    			int checkedId;
	    			switch (getRepeatMode())
	    			{
	    				case OFF:
	    					checkedId = R.id.repeat_mode_off;
	    					break;
	    				case ONE_TRACK:
	    					checkedId = R.id.repeat_mode_single;
	    					break;
	    				case ALL_TRACKS:
	    					checkedId = R.id.repeat_mode_all;
	    					break;
	    				default:
	    					checkedId = R.id.repeat_mode_off;
	    					break;
	    			}
	    			
	    			MenuItem checkedItem = subMenu.findItem(checkedId);
	    			if (checkedItem != null)
	    			{
	    				checkedItem.setChecked(true);
	    			}
	    		}
	    	}
	    	
	    	return super.onPrepareOptionsMenu(menu);
	    }
	    
	    /**
	     * Only for expandable lists: an EXPANDED status from the manager runs expansion again, and
	     * SAVED reloads the saved file with a one-day (86,400,000 ms) age limit.
	     */
	    @Override
	    protected void onRestart()
	    {
	    	super.onRestart();
	    	
	    	if (playlistExpandable)
	    	{
	    		AdManager.isAdsEnabled();
	    		
	    		PlaylistStatus listStatus = Audio146429_PlaylistManager.readStatus(this);
	    		if (listStatus == PlaylistStatus.EXPANDED)
	    		{
	    			expandPlaylist();
	    		}
	    		else if (listStatus == PlaylistStatus.SAVED)
	    		{
	    			loadPlaylist(86400000L);
	    		}
	    	}
	    }
	    
	    @Override
	    protected void onRestoreInstanceState(Bundle savedInstanceState)
	    {
	    	super.onRestoreInstanceState(savedInstanceState);
	    	
	    	listState = savedInstanceState.getParcelable("listState");
	    }
	    
	    /**
	     * The saved list state is applied once the view is live, then dropped so later resumes
	     * keep the user's scrolling.
	     */
	    @Override
	    protected void onResume()
	    {
	    	super.onResume();
	    	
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
	    	configRetained = true;
	    	
	    	return super.onRetainNonConfigurationInstance();
	    }
	     
	    /**
	     * The manager's current playlist is set before the SAVE intent is sent, so this list is
	     * registered when the job starts.
	     */
	    final void savePlaylist()
	    {
			Intent i = new Intent("com.CyleRia.SaberRubai.Audio146429.PlaylistManager.action.SAVE",
				null, this, Audio146429_PlaylistManager.class);
			i.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", 
				"Audio146429_playlist.json");
			Audio146429_PlaylistManager.setCurrentPlaylist(playlist);
			this.startService(i);
	    }
	    
	    /**
	     * Writes the keys that onCreate reads back, plus listState for onRestoreInstanceState; the
	     * dialog scroll offset is refreshed only while track info is showing.
	     */
	    @Override
		public void onSaveInstanceState(Bundle outState)
		{
			super.onSaveInstanceState(outState);
	    	
			listState = getListView().onSaveInstanceState();
			outState.putParcelable("listState", listState);
			
			// Left out when no fetch is pending, so onCreate reads null.
			if (pendingItem != null)
	    	{
				outState.putParcelable("GettingTrackInfo", pendingItem);
	    	}
			
			outState.putString("LastBad7Html", lastBadHtml);
			outState.putBoolean("ShowingTrackInfo", showingTrackInfo);			
			if (showingTrackInfo && trackInfoView != null)
			{
				View scrollView =
					trackInfoView.findViewById(R.id.scrollview);
				
				if (scrollView != null)
				{
					trackInfoScrollY = scrollView.getScrollY();
					
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
			
			// Save info fields to support resuming a track info dialog box
			// while the activity is switched in and out.
			outState.putString("TrackInfoTitle", trackInfoTitle);
			outState.putString("TrackInfoAlbum", trackInfoAlbum);
			outState.putString("TrackInfoArtist", trackInfoArtist);
			outState.putString("TrackInfoYear", trackInfoYear);
			outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
			outState.putString("TrackInfoDescription", trackInfoDescription);
			
			outState.putBoolean("StartProgressWhenActionReady",
				refreshSpinnerPending);
			outState.putBoolean("NeedRefreshAction", needRefresh);
			outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
			
			outState.putString("StatusText", statusText);
		}
	    
	    /**
	     * Binds the audio service once, and registers each of the three receivers only while its
	     * field is null, so repeated starts do not register it twice. It then refreshes the seek
	     * bar.
	     */
	    @Override
	    protected void onStart()
	    {
	    	super.onStart();
	    	
	    	AdManager.onActivityStarted(this);
	    	ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeId);
	    	streamType = PodcastPreferences.getPlayerType(this);
	    	
	    	if (!serviceBound && !bindRequested)
	    	{
	    		bindRequested = true;
	    		// Binding uses a START intent with player type 0, and BIND_AUTO_CREATE creates the
	    		// service if needed.
	    		Intent svcIntent = new Intent("com.CyleRia.SaberRubai.audio.action.START",
	    			null, this, AudioService.class);
	    		svcIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
	    		bindService(svcIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	    	}
	    	
	    	if (audioServiceReceiver == null)
	    	{
	    		IntentFilter filter = new IntentFilter(
	    			"com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
	    		filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    		filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
	    		filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
	    		filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
	    		filter.addCategory(Intent.CATEGORY_DEFAULT);
	    		audioServiceReceiver = new Audio146429$AudioServiceReceiver(this);
	    		if (audioServiceReceiver != null)
	    		{
	    			registerReceiver(audioServiceReceiver, filter);
	    		}
	    	}
	    	
	    	if (setRingtoneReceiver == null)
	    	{
	    		IntentFilter filter = new IntentFilter(
	    			"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
	    		filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
	    		filter.addCategory(Intent.CATEGORY_DEFAULT);
	    		setRingtoneReceiver = new Audio146429$SetRingtoneReceiver(this);
	    		if (setRingtoneReceiver != null)
	    		{
	    			registerReceiver(setRingtoneReceiver, filter);
	    		}
	    	}
	    	
	    	if (playlistManagerReceiver == null)
	    	{
	    		IntentFilter filter = new IntentFilter(
	    			"com.CyleRia.SaberRubai.Audio146429.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    		filter.addAction("com.CyleRia.SaberRubai.Audio146429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    		filter.addAction("com.CyleRia.SaberRubai.Audio146429.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    		filter.addAction("com.CyleRia.SaberRubai.Audio146429.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    		filter.addAction("com.CyleRia.SaberRubai.Audio146429.PlaylistManager.broadcast.ERROR");
	    		filter.addCategory(Intent.CATEGORY_DEFAULT);
	    		playlistManagerReceiver = new Audio146429$PlaylistManagerReceiver(this);
	    		if (playlistManagerReceiver != null)
	    		{
	    			registerReceiver(playlistManagerReceiver, filter);
	    		}
	    	}
	    	
	    	updateSeekBar();
	    }
	    
	    /**
	     * Mirrors onStart. It saves an expandable list unless the manager is saving or expanding,
	     * cancels the background task, unbinds and unregisters, and drops cached views so the next
	     * start looks them up again.
	     */
	    @Override
	    protected void onStop()
	    {
	    	super.onStop();
	    	
	    	if (playlistExpandable && !Audio146429_PlaylistManager.isSavingOrExpanding(this))
	    	{
	    		savePlaylist();
	    	}
	    	
	    	if (backgroundTask != null)
	    	{
	    		backgroundTask.cancel(true);
	    		backgroundTask = null;
	    	}
	    	
	    	if (serviceBound)
	    	{
	    		unbindService(serviceConnection);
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
	    	
	    	// Cleared so that setTrackTitle and updateSeekBar find fresh views after a restart.
	    	trackTitleView = null;
	    	seekBar = null;
	    	hideRefreshSpinner();
	    	
	    	AdManager.onActivityStopped(this);
	    }
	    
	    @Override
	    protected void onUserLeaveHint()
	    {
	    	AudioService service = audioService;
	    }
	    
	    @Override
		protected void onActivityResult(int aRequested, int aChanged, Intent aProduced)
		{
	    	super.onActivityResult(aRequested, aChanged, aProduced);
	    }
}
