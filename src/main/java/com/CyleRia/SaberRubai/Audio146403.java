/*
 * Lists the tracks of one playlist and controls playback through a bound AudioService. The
 * playlist either comes from resource arrays built in onCreate or from
 * Audio146403_PlaylistManager, which loads, expands and saves it under LIST_FILE and reports back
 * through broadcasts handled by Audio146403$PlaylistManagerReceiver. onStart binds the service and
 * registers three receivers, and onStop undoes both, so service events reach the screen only while
 * it is started. Play, pause, stop and skip go out as startService intents built from the
 * service's own action strings, and Audio146403$AudioServiceReceiver mirrors the resulting state
 * on the controls. Shuffle and repeat choices persist in SharedPreferences under PREFS_NAME and
 * are read back on each use.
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

public class Audio146403
extends SherlockListActivity
implements
	View.OnClickListener
{
	/**
	 * The preferences file for REPEAT_MODE and PLAYLIST_MODE. The list scroll position goes to
	 * getPreferences(MODE_PRIVATE) instead, a separate file.
	 */
	static final String PREFS_NAME = "com.CyleRia.SaberRubai.AudioActivity";
	
	static final int THEME_INDEX_NONE = -1;
	/**
	 * Stays -1 until onCreate asks ActivityUtils.getThemeId, then feeds the action bar theme and
	 * the app name used in share text.
	 */
	int themeIndex = THEME_INDEX_NONE;
	
	/**
	 * Ids handed to showDialog. DIALOG_GETTING_TRACK_INFO also triggers the metadata fetch in
	 * onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * File name sent with every load, save and expand request to the playlist manager.
	 */
	static final String LIST_FILE = "Audio146403_playlist.json";
	
	private static boolean sEnabled = true;
	
	/**
	 * sEnabled is private and assigned only at its declaration, so this returns true.
	 */
	static boolean currentPlaylistKey()
	{
		return sEnabled;
	}
	
	private static HomeAsUpPolicy sStyleHelper = new HomeAsUpPolicy();

	/**
	 * The activity's own list, null until onCreate builds it or the manager receiver installs one.
	 * The service's list is compared with it through matches() to decide whether controls act on
	 * the service.
	 */
	Playlist playlist;
	android.os.AsyncTask listTask;
	
	private Audio146403$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Null before the service connection delivers it and again after onDestroy, so code here tests
	 * it before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Audio146403$AudioServiceReceiver audioServiceReceiver;
	private Audio146403$SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved as
	 * "StatusText", and the receivers compare it with the no_track string.
	 */
	String statusText;
	boolean serviceStarted;
	
	private PlayerType playbackType = PlayerType.STREAM;
	
	private CacheRefreshTask8 infoTask;

	private Toast toast = null;
	
	/**
	 * bindRequested stops onStart from calling bindService again while a bind is pending, and
	 * onStop resets both flags only when serviceBound is true.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	/**
	 * Item whose track info is being fetched. It is saved as "GettingTrackInfo" so a recreated
	 * activity reloads the playlist with max age 0, and showMetadata or onDestroy clear it.
	 */
	AudioItem pendingItem;
	boolean blinkVisible = false;
	private boolean playlistIsExpandable;
	MetadataTask infoLoadTask;
	/**
	 * The URL that isNewHtml treats as already seen, saved as "LastBad7Html". volatile makes a
	 * write on one thread visible to reads on another.
	 */
	volatile String lastBadHtml;
	
	
	private final Handler myHandler = new Handler();
	
	/**
	 * Track info dialog contents. setTrackInfo fills them, onSaveInstanceState and onCreate carry
	 * them across recreation, and onPrepareDialog shows them.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	
	private View trackInfoView;
	
	
	/**
	 * List scroll state from onSaveInstanceState, read back in onRestoreInstanceState and applied
	 * once in onResume.
	 */
	private Parcelable listState;
	private boolean configRetained;
	
	/**
	 * True means a spinner was asked for before the refresh menu item existed. onCreateOptionsMenu
	 * replays it.
	 */
	private boolean progressShowing;
	
	boolean firstLoad;
	
	/** Offset added to list positions to get playlist indices */
	private int listOffset;
	
	private ImageView backgroundImage;
	
	/**
	 * Set only while needRefreshAction keeps the refresh item in the menu. Its action view becomes
	 * the spinner.
	 */
	private MenuItem refreshItem;
	private boolean needRefreshAction;
	
	
	/**
	 * Builds share text as "title (artist, album, year)" with empty parts dropped, followed by the
	 * URI when the item asks for it. Without a title the URI alone is used, and "" for a null item
	 * or URI. The result always passes through the listening_to format string.
	 */
	private String describeItem(AudioItem item)
	{
		String description = "";
		if (item != null)
		{
			description = item.getTitle();
			if ((description != null) && (description.length() > 0))
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = false;
				boolean hasAlbum = false;
				boolean hasYear = false;
				if ((artist != null) && (artist.length() > 0))
				{
					hasArtist = true;
				}
				if ((album != null) && (album.length() > 0))
				{
					hasAlbum = true;
				}
				if ((year != null) && (year.length() > 0))
				{
					hasYear = true;
				}
				// For example artist "A", no album and year "1999" append " (A, 1999)", while only
				// an album "B" appends " (B)".
				if (hasArtist || hasAlbum || hasYear)
				{
					description += " (";
					if (hasArtist)
					{
						description += artist;
						if (hasAlbum)
						{
							description += (", " + album);
						}
						if (hasYear)
						{
							description += (", " + year);
						}
					}
					else if (hasAlbum)
					{
						description += album;
						if (hasYear)
						{
							description += (", " + year);
						}
					}
					else if (hasYear)
					{
						description += year;
					}
					description += ")";
				}
				// The URI is appended only in this titled branch, after a space.
				if (item.shouldShareUri())
				{
					if (description.length() > 0)
					{
						description += " ";
					}
					description += item.getUri();
				}
			}
			else
			{
				// An untitled item falls back to its URI. A null or empty URI gives "".
				description = item.getUri();
				if ((description != null) && (description.length() > 0))
				{
					description = item.getUri();
				}
				else
				{
					description = "";
				}
			}
		}
		return getString(R.string.listening_to, description);
	}
	
	
	/**
	 * Checks run in order: external storage mounted, playlist present, valid index, item not a
	 * live stream, and for a ringtone a phone radio. Each failure shows its own toast. The work
	 * itself goes to SetRingtoneService, and this method does not wait for a result.
	 */
	private void setAsSound(int position, int type)
	{
		boolean sdCardAvailable = false;
		
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			sdCardAvailable = true;
		}
		
		if (sdCardAvailable)
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				if (item != null)
				{
					// Live streams are refused for all three sound types.
					if (item.getTrackType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasPhoneRadio() && (type == RingtoneManager.TYPE_RINGTONE))
					{
						// Only ringtones need a phone radio, so notification and alarm sounds are
						// still allowed on devices without one.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// The service gets the item, the playlist folder and the RingtoneManager
						// type it should apply.
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra(
								"com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM",
								item);
						setRingtoneIntent.putExtra(
								"com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						setRingtoneIntent.putExtra(
								"com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE",
								type);
						
						startService(setRingtoneIntent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Asks the manager to load LIST_FILE, giving the maximum age in milliseconds that the load may
	 * accept. onCreate passes 0 while track info is shown or pending and 86,400,000 (one day)
	 * otherwise. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent loadIntent = new Intent(
				"com.CyleRia.SaberRubai.Audio146403.PlaylistManager.action.LOAD",
				null,
				this,
				Audio146403_PlaylistManager.class);
		loadIntent.putExtra(
				"com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
				LIST_FILE);
		loadIntent.putExtra(
				"com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		
		startService(loadIntent);
	}
	
	
	/**
	 * Binds the current playlist to the list, restores the saved scroll and, on a fresh launch
	 * only, starts the first track. lv only has to be non-null; scroll is applied through
	 * getListView().
	 */
	void refreshList(ListView lv)
	{
		if (lv != null)
		{
			// The first call creates the adapter, and later calls swap the playlist into it so the
			// adapter object stays the same.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146403));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)(getListAdapter());
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			
			// listIndex and listTop come from saveListPosition, so a refresh brings back the row
			// and pixel offset seen before it.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(index, top);
			}
			
			// Track 0 starts when the service is idle, or active on some other list. firstLoad is
			// then cleared so this autostart happens once, and only once the service is bound.
			if (firstLoad && (playlist != null) && (audioService != null))
			{
				boolean playlistIsPlaying = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() ||
						(audioService.isActive() && !playlistIsPlaying))
				{
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}


	/**
	 * Fills the track info dialog fields from an item and optional stream metadata. Artist, album
	 * and year are always cleared, so onPrepareDialog hides those rows after a fetch through here.
	 */
	void setTrackInfo(AudioItem item, ShoutcastMetadata metadata)
	{
		// empty() is compared by identity, so only that exact shared instance counts as no
		// metadata.
		if ((metadata != null) && (metadata != ShoutcastMetadata.empty()))
		{
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			// Five lines, each joined by the platform line separator: any non-zero status shows
			// the online text, then listener counts, peak, max and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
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
	 * Called when a fetch finishes. Clearing the task and pending item stops onSaveInstanceState
	 * from asking for the same info again after recreation.
	 */
	void showMetadata(AudioItem item, ShoutcastMetadata shoutcastMetadata)
	{
		infoLoadTask = null;
		pendingItem = null;
		if (myHandler != null)
		{
			// The dialog work is posted to the handler, so it runs later on the handler's thread
			// and not inside the caller.
			myHandler.post(new TrackInfoUpdater146403(this, item, shoutcastMetadata));
		}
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

	private void updateShuffleIndicator(PlayOrder order)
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
					break;
			}
		}
	}
	
	/**
	 * Applies the order to the activity's list and the service's list, stores it under
	 * PLAYLIST_MODE and shows a toast for non-empty messages. Menu calls pass null, so they change
	 * the mode without a toast.
	 */
	private void setPlaylistMode(PlayOrder order, String message)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE)
			{
				boolean needsShuffle = true;
				if (playlist != null)
				{
					// The service list is reshuffled only when hasSameOrder reports it differs
					// from the activity's list. With no activity playlist it is always reshuffled.
					needsShuffle = !servicePlaylist.hasSameOrder(playlist);
				}
				if (needsShuffle)
				{
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(order);
		
		// getPlaylistMode reads this key back, so the stored value is what every later indicator
		// and menu check uses.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("PLAYLIST_MODE", order.name());
				edit.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			switch (mode)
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
	 * Same pattern as setPlaylistMode: service, then playlist, indicator, REPEAT_MODE preference
	 * and an optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Shows exactly one of the play and pause buttons. Pause appears only when playing is true and
	 * the service holds this playlist. The button views are found once and cached.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean showPause = playing && isPlayingThisPlaylist();
		
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPause)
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
			if (showPause)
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
	 * True only with a bound cache service, a non-empty URI and an existing local file. The order
	 * of checks keeps getLocalPath from seeing a null or empty URI.
	 */
	boolean isCached(String uri)
	{
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}
	
	
	/**
	 * Null gives false, and so does the same URL as lastBadHtml. Any other string gives true.
	 */
	boolean isNewHtml(String html)
	{
		boolean isNew = false;
		if ((html != null) && !html.equals(lastBadHtml))
		{
			isNew = true;
		}
		return isNew;
	}
	
	
	/**
	 * Hands the given playlist to the audio service, carrying over the
	 * current track and playback state when the service is playing the same list.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// When the service already holds a list, its current track and playback state may carry
		// over. When it holds none, the new list is handed over as it is.
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.checkState();
				// If the service list is a different object from this.playlist and does not match
				// newPlaylist, the method returns without changing the service.
				if (!servicePlaylist.isSame(this.playlist))
				{
					if (!servicePlaylist.matches(newPlaylist))
					{
						return;
					}
					// The service's index is kept if the item there is the service's current item.
					// Otherwise the current item is looked up in the new list, first as an item
					// and then by URI, and -1 means not found.
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null)
						{
							index = newPlaylist.indexOfItem(serviceItem);
							if (index == -1)
							{
								index = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					// An invalid index, including -1, leaves the new list's own current index as
					// it was.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Applies in both the matching and the same-object case, so the new list shows the
				// service's current state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Runs in every path that did not return early, including when the service had no
			// list.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	
	/**
	 * Does nothing until timeCurrent has been looked up. Once stopped, the time label is forced
	 * visible.
	 */
	void stopBlinking()
	{
		if ((progressUpdater != null) && (timeCurrent != null))
		{
			progressUpdater.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}
	
	
	void startBlinking()
	{
		if (progressUpdater != null)
		{
			progressUpdater.start();
		}
	}
	
	
	/**
	 * The time label is reset to 0:00 even when no seek bar is found.
	 */
	void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}
	
	
	void updateIndicators()
	{
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	
	/**
	 * Play always hands the activity's list to the service first, so play targets this list at its
	 * current index (0 with no playlist). Prev and next go to the service only when it holds this
	 * list. Otherwise they just move the list's cursor and redraw the rows.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int viewId = view.getId();
			if (viewId == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					playIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if (viewId == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (viewId == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (viewId == R.id.prev)
			{
				// isPlayingThisPlaylist is true only with a non-null audioService, so that field
				// is safe to use inside this branch.
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter)(getListAdapter());
					if (listAdapter != null)
					{
						listAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)(getListAdapter());
					if (listAdapter != null)
					{
						listAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box)
			{
				// Only SEQUENTIAL switches shuffle on; any other order switches it off.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
				{
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box)
			{
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast for
				// each step.
				RepeatMode mode = getRepeatMode();
				switch (mode)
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
				}
			}
		}
	}
	
	
	/**
	 * The item id holds the row's list position and the group id names the action, matching the
	 * ids onCreateContextMenu adds. Every known group counts as handled even when a guard skips
	 * its work. An unknown group goes straight to super, and an id of -1 falls through to super at
	 * the end.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean wasHandled = false;
		
		int playIndex = item.getItemId();
		if (playIndex != -1)
		{
			// The row position becomes a playlist index. For example, row 3 with offset 0
			// addresses playlist item 3.
			playIndex += listOffset;
			switch (item.getGroupId())
			{
				case 1: // set as ringtone
					if (ringtoneEnabled)
					{
						setAsSound(playIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // set as notification sound
					if (notificationEnabled)
					{
						setAsSound(playIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // set as alarm sound
					if (alarmEnabled)
					{
						setAsSound(playIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				// Shares the same text as describeItem, with the app name as a fallback when that
				// text is empty.
				case 4: // share
					if (shareEnabled)
					{
						Intent sendIntent = null;
						if (playlist != null)
						{
							AudioItem selectedItem = playlist.getItem(playIndex);
							if (selectedItem != null)
							{
								String description = describeItem(selectedItem);
								if (description.length() == 0)
								{
									description = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
								}
								sendIntent = new Intent("android.intent.action.SEND");
								sendIntent.setType("text/plain");
								sendIntent.putExtra("android.intent.extra.TEXT", description);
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
				// Only records the item and opens the progress dialog. The fetch starts in
				// onPrepareDialog for DIALOG_GETTING_TRACK_INFO.
				case 6: // track info
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(playIndex);
						if (selectedItem != null)
						{
							selectedItem.getTrackType().isLiveStream();
							pendingItem = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				// Groups 11 and 12 differ only in autoplay. A bound cache service is called
				// directly; otherwise a DOWNLOAD intent with AUTOPLAY starts AudioCacheService.
				// Live streams and items that are not downloadable are skipped silently.
				case 11: // download
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(playIndex);
						if (track != null)
						{
							if (track.isDownloadable())
							{
								if (!track.getTrackType().isLiveStream())
								{
									if (audioCacheService != null)
									{
										audioCacheService.download(track.getUri(), false, true);
									}
									else
									{
										Intent downloadIntent = new Intent(
												"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
												null,
												getApplicationContext(),
												AudioCacheService.class);
										downloadIntent.putExtra(
												"com.CyleRia.SaberRubai.extra.FROM_URI",
												track.getUri());
										downloadIntent.putExtra(
												"com.CyleRia.SaberRubai.extra.AUTOPLAY",
												true);
										startService(downloadIntent);
									}
								}
							}
						}
					}
					break;
				case 12: // download (no autoplay)
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(playIndex);
						if (track != null)
						{
							if (track.isDownloadable())
							{
								if (!track.getTrackType().isLiveStream())
								{
									if (audioCacheService != null)
									{
										audioCacheService.download(track.getUri(), false, false);
									}
									else
									{
										Intent downloadIntent = new Intent(
												"com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD",
												null,
												getApplicationContext(),
												AudioCacheService.class);
										downloadIntent.putExtra(
												"com.CyleRia.SaberRubai.extra.FROM_URI",
												track.getUri());
										downloadIntent.putExtra(
												"com.CyleRia.SaberRubai.extra.AUTOPLAY",
												false);
										startService(downloadIntent);
									}
								}
							}
						}
					}
					break;
				// Cancel works only through a bound cache service, and there is no intent fallback
				// here.
				case 13: // cancel download
					if (playlist != null)
					{
						if (audioCacheService != null)
						{
							AudioItem track = playlist.getItem(playIndex);
							if (track != null)
							{
								audioCacheService.cancelDownload(track.getUri());
							}
						}
					}
					break;
				case 14: // play
					playTrack(playIndex);
					break;
				case 15: // resume
					playTrack(playIndex);
					break;
				// Pause and stop act only when the service holds this list and the row is its
				// current track. Autoplay is turned off before the command is sent.
				case 16: // pause
					if (audioService != null)
					{
						if (playlist != null)
						{
							if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(playIndex))
							{
								audioService.refresh();
								audioService.setAutoPlay(false);
								startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
							}
						}
					}
					break;
				case 17: // stop
					if (audioService != null)
					{
						if (playlist != null)
						{
							if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(playIndex))
							{
								audioService.refresh();
								audioService.setAutoPlay(false);
								startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
							}
						}
					}
					break;
				// The current track is also sought to 0. For any track the cache's stored progress
				// for its URI becomes 0, and the rows are redrawn only when something changed.
				case 18: // reset progress
					if (audioService != null)
					{
						if (playlist != null)
						{
							boolean refresh = false;

							if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(playIndex))
							{
								audioService.refresh();
								audioService.setAutoPlay(false);
								audioService.seekTo(0);
								refresh = true;
								
								if (audioCacheService != null)
								{
									audioCacheService.setProgress(
											playlist.getUri(playIndex),
											0);
								}
							}
							else
							{
								if (audioCacheService != null)
								{
									audioCacheService.setProgress(
											playlist.getUri(playIndex),
											0);
									refresh = true;
								}
							}
							if (refresh)
							{
								BaseAdapter adapter = (BaseAdapter)(getListAdapter());
								if (adapter != null)
								{
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;
				case 19: // delete file
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(playIndex);
						if (track != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteFile(track.getUri());
							}
							else
							{
								Intent deleteFileIntent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								deleteFileIntent.putExtra(
										"com.CyleRia.SaberRubai.extra.FROM_URI",
										track.getUri());
								startService(deleteFileIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			
			// Reached by every group except the default, which has already returned.
			wasHandled = true;
		}
		
		if (!wasHandled)
		{
			wasHandled = super.onContextItemSelected(item);
		}
		
		return wasHandled;
	}

	
	/**
	 * Order matters: the controls stub is inflated before the buttons are looked up, the theme is
	 * resolved before the action bar is styled, and saved state is restored before choosing how to
	 * get the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		ViewStub vs = (ViewStub)findViewById(R.id.music_controls);
		if (vs != null)
		{
			vs.setLayoutResource(R.layout.music_controls);
			// -1 is ViewStub's no-id value, so the inflated layout keeps its own root id.
			vs.setInflatedId(-1);
			View v = vs.inflate();
			
			if (v == null)
			{
				vs.setVisibility(View.GONE);
			}
			else
			{
				TextView tv = (TextView)v.findViewById(R.id.track_title);
				if (tv != null)
				{
					// Fixed color for the track title
					try
					{
						// A parse failure is swallowed and the title keeps its layout color.
						tv.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) { }
				}
			}
		}
		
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

		ImageButton prev = (ImageButton)findViewById(R.id.prev);
		if (prev != null)
		{
			prev.setOnClickListener(this);
		}
		
		ImageButton next = (ImageButton)findViewById(R.id.next);
		if (next != null)
		{
			next.setOnClickListener(this);
		}
		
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

		
		// Resolved only once per instance.
		if (themeIndex == THEME_INDEX_NONE)
		{
			themeIndex = ActivityUtils.getThemeId(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			ActivityUtils.setupActionBar(ab, false, sStyleHelper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, ab, themeIndex);
		}

		ListView lv = getListView();
		
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.load(
					backgroundImage,
					getResources(),
					R.drawable.audio146403_background_image);
		}
		
		boolean infoRequested = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastBadHtml = savedInstanceState.getString("LastBad7Html");
							
			String debugStr = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Either a fetch in progress or an open info dialog counts as a request, and this
			// forces a fresh load below.
			infoRequested = (pendingItem != null) || showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			
			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// True only on a fresh launch, which limits refreshList's autostart to that case.
		firstLoad = (savedInstanceState == null);
		
		// If the manager is already loading or expanding, no second request is sent; its broadcast
		// will install the list. Expandability is recomputed only on a fresh launch, since saved
		// state already restored it.
		if (Audio146403_PlaylistManager.isLoadingOrExpanding(this))
		{
			if (savedInstanceState == null)
			{
				playlistIsExpandable = Playlist.isExpandable(
						this,
						R.array.Audio146403_track_types,
						R.array.Audio146403_track_files);

				needRefreshAction = playlistIsExpandable;
			}
			if (Audio146403_PlaylistManager.isExpanding(this))
			{
				showProgressSpinner();
			}
		}
		else
		{
			// Expandable lists go through the manager. Others are built here directly from the
			// four resource arrays, with the saved modes applied.
			playlistIsExpandable = Playlist.isExpandable(
					this,
					R.array.Audio146403_track_types,
					R.array.Audio146403_track_files);

			if (playlistIsExpandable)
			{
				needRefreshAction = true;
				long allowedAge;
				// Age 0 when info is shown or pending, else 24*60*60*1000 = 86,400,000 ms, one
				// day.
				if (showingTrackInfo || infoRequested)
				{
					allowedAge = 0;
				}
				else
				{
					allowedAge = 24 * 60 * 60 * 1000;
				}
				loadPlaylist(allowedAge);
			}
			else
			{
				playlist = (new PlaylistBuilder(this)).setId(
						"Audio146403/playlist_610270_499528_146403").setTrackResources(
						this,
						R.array.Audio146403_track_files,
						R.array.Audio146403_track_titles,
						R.array.Audio146403_track_descriptions,
						R.array.Audio146403_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				refreshList(lv);
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		AdManager.onActivityCreated(this);
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		// listOffset is private and never assigned here, so it stays 0 and the list position
		// equals the playlist index.
		int playIndex = info.position + listOffset;
		
		if (playlist != null)
		{
			if (playlist.isValidIndex(playIndex))
			{
				AudioItem track = playlist.getItem(playIndex);
				if (track != null)
				{
					menu.setHeaderTitle(track.getTitle());
					
					// The list position, not playlist index, is the item id, because
					// onContextItemSelected adds listOffset itself.
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				}
				else
				{
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				
				// The ringtone entry needs a phone radio too, matching the check in setAsSound.
				if (ringtoneEnabled && hasPhoneRadio())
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
	}
	
	
	/**
	 * Activity-managed dialogs are created once per id and reused. Content that changes per
	 * showing is set in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlg = null;
				
		switch (id)
		{
			case(DIALOG_ABOUT):
				dlg = AboutDialogHelper.createAboutDialog(this);
				break;
			case(DIALOG_TRACK_INFO):
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field because onPrepareDialog fills it and onSaveInstanceState reads
				// its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				
				dlg = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new PlayerClickListener(this)).setOnCancelListener(new PlayerCancelListener(this)).create();
				break;
			case(DIALOG_GETTING_TRACK_INFO):
				ProgressDialog progressDlg = new ProgressDialog(this);
				progressDlg.setMessage(getString(R.string.getting_track_info));
				progressDlg.setIndeterminate(true);
				progressDlg.setOnCancelListener(new TaskCancelListener(this));
				dlg = progressDlg;
				break;
			default:
				dlg = super.onCreateDialog(id);
				break;
		}
		return dlg;
	}

	
	/**
	 * The share intent is built now, so its text reflects playback at menu creation. The refresh
	 * item survives only when needRefreshAction is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.a("share_history.xml");
					shareProvider.a(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		mi.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			// Replays a spinner requested before this item existed; showProgressSpinner then
			// clears the pending flag.
			if (progressShowing)
			{
				showProgressSpinner();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	

	/**
	 * Cancels a running metadata fetch and drops the service reference. Unbinding and
	 * unregistering have already happened in onStop.
	 */
	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		AudioService service = audioService;
		
		if (infoLoadTask != null)
		{
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		
		pendingItem = null;
		
		audioService = null;
		
		// Detaching the drawables lets the background image's memory be freed with the activity.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}


	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id)
	{
		// The row position plus offset gives the playlist index, and negative results are not
		// played.
		int index = position + listOffset;
		if (index >= 0)
		{
			playTrack(index);
		}
		super.onListItemClick(listView, v, position, id);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean wasHandled = false;
		
		switch (item.getItemId())
		{
			case (R.id.stop):
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, Audio146403.this, audioService.getClass()));
				}
				wasHandled = true;
				break;
			case (R.id.refresh):
				// The scroll position is saved first so refreshList can restore it once the
				// expanded list arrives.
				saveListPosition();
				
				expandPlaylist();
				
				wasHandled = true;
				break;
			case (R.id.share):
				startActivity(buildShareIntent());
				wasHandled = true;
				break;
			case (R.id.shuffle_mode_on):
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case (R.id.shuffle_mode_off):
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case (R.id.repeat_mode_off):
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					wasHandled = true;
				}
				break;
			case (R.id.repeat_mode_single):
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					wasHandled = true;
				}
				break;
			case (R.id.repeat_mode_all):
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					wasHandled = true;
				}
				break;
			case (R.id.goto_current_track):
				if (playlist != null)
				{
					AudioService aService = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				wasHandled = true;
				break;
			default:
				break;
		}
		
		// If none of the menu items were selected, check the default menu choice(s)
		if (!wasHandled)
		{
			wasHandled = ActivityUtils.handleOptionsItem(this, item);
		}
		
		// Otherwise, use normal item select handling
		if (!wasHandled)
		{
			wasHandled = super.onOptionsItemSelected(item);
		}

		return wasHandled;
	}

	@Override
	protected void onPause()
	{
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saving here means the row and offset survive when the screen goes to the background.
		saveListPosition();
		
		configRetained = false;
	}


	/**
	 * For the info dialog, each optional section is shown only when its text is non-empty;
	 * otherwise its heading, divider and text are all hidden. For the progress dialog, the fetch
	 * starts here, picked by track type.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dlg)
	{
		super.onPrepareDialog(id, dlg);
		
		if (id == DIALOG_TRACK_INFO)
		{
			// Without showingTrackInfo or an inflated view the dialog keeps whatever it last
			// showed.
			if (showingTrackInfo && (trackInfoView != null))
			{
				TextView titleContent = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleContent != null)
				{
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
					{
						titleContent.setText(trackInfoTitle);
					}
					else
					{
						titleContent.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistContent = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistContent != null)
					{
						artistContent.setText(trackInfoArtist);
						artistContent.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistContent != null)
					{
						artistContent.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumContent = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumContent != null)
					{
						albumContent.setText(trackInfoAlbum);
						albumContent.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (albumContent != null)
					{
						albumContent.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearContent = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearContent != null)
					{
						yearContent.setText(trackInfoYear);
						yearContent.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (yearContent != null)
					{
						yearContent.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastContent = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastContent != null)
					{
						shoutcastContent.setText(trackInfoShoutcast);
						shoutcastContent.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastContent != null)
					{
						shoutcastContent.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionContent = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionContent != null)
					{
						descriptionContent.setText(trackInfoDescription);
						descriptionContent.setVisibility(View.VISIBLE);
						// Posted rather than run now, so the scroll view runs it after the text
						// change is queued.
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
						{
							sv.post(new ScrollRunnable3(this, sv));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionContent != null)
					{
						descriptionContent.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			// A missing pending item, such as after a rotation that saved none, ends in
			// TrackInfoErrorRunnable4.
			AudioItem item = pendingItem;
			if (item != null)
			{
				if (item.getTrackType().isLiveStream())
				{
					String url = item.getUri();

					// A URL equal to lastBadHtml is not fetched again; empty metadata goes
					// straight to showMetadata.
					if (isNewHtml(url))
					{
						// Set again so the item is still saved if the activity is recreated while
						// the task runs.
						pendingItem = item;
						AudioItemCallback callback = new AudioItemCallback(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						infoLoadTask = task;
						task.execute(url);
					}
					else
					{
						showMetadata(item, ShoutcastMetadata.empty());
					}
				}
				else
				{
					pendingItem = item;
					TrackInfoCallback5 callback = new TrackInfoCallback5(this, item);
					// Assets are opened with the playlist folder as a prefix; other items go to
					// HtmlTask with their URI.
					if (item.isAsset())
					{
						AssetFetchTask task = new AssetFetchTask(callback);
						infoLoadTask = task;
						try
						{
							String path = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if (folder != null)
							{
								if (!"".equals(folder)) // ignore empty folder strings
								{
									// For example folder "audio" and URI "a.mp3" give
									// "audio/a.mp3".
									path = folder + "/" + path;
								}
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(afd);
						}
						catch (IOException e)
						{
							e.printStackTrace();
							// When the asset cannot be opened, fetch state is cleared and
							// ShowTrackRunnable is posted for the item.
							infoLoadTask = null;
							pendingItem = null;
							if (myHandler != null)
							{
								myHandler.post(new ShowTrackRunnable(this, item));
							}
						}
					}
					else
					{
						String html = item.getUri();
						HtmlTask task = new HtmlTask(callback);
						infoLoadTask = task;
						task.execute(html);
					}
				}
			}
			else if (myHandler != null)
			{
				// With no pending item, the progress dialog is closed with an error toast.
				myHandler.post(new TrackInfoErrorRunnable4(this));
			}
		}
	}
	
	
	/**
	 * Checks the radio entry matching the stored shuffle and repeat modes each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem m = menu.findItem(R.id.shuffle_mode);
		if (m != null)
		{
			SubMenu sm = m.getSubMenu();
			if (sm != null)
			{
				int id = R.id.shuffle_mode_on;
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
				{
					id = R.id.shuffle_mode_off;
				}
				else
				{
					id =  R.id.shuffle_mode_on;
				}
				MenuItem mi = sm.findItem(id);
				if (mi != null)
				{
					mi.setChecked(true);
				}
			}
		}
		m = menu.findItem(R.id.repeat_mode);
		if (m != null)
		{
			SubMenu sm = m.getSubMenu();
			if (sm != null)
			{
				int id = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				
				switch (mode)
				{
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id =  R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id =  R.id.repeat_mode_all;
						break;
				}
				
				MenuItem mi = sm.findItem(id);
				if (mi != null)
				{
					mi.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (playlistIsExpandable)
		{
			AdManager.isAdsEnabled();
			PlaylistStatus status = Audio146403_PlaylistManager.getStoredStatus(this);
			// Only EXPANDED and SAVED lead to a request; any other stored status leaves the list
			// as it is.
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000); // one day
			}
		}
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}
	

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Applied here, after onCreate has set the adapter, and cleared so it runs only once.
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
	 * Keys match the ones onCreate reads. "StartProgressWhenActionReady" holds progressShowing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while it is showing.
		if (showingTrackInfo && (trackInfoView != null))
		{
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null)
			{
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressShowing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		
		outState.putString("StatusText", statusText);
	}
	

	/**
	 * Binds to AudioService unless already bound or pending, and registers three receivers. Each
	 * receiver is registered only while its field is null, and onStop clears the fields.
	 * updateSeekBar runs last to show the current position.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		AdManager.onActivityStarted(this);
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeIndex);
		
		playbackType = PodcastPreferences.getPlayerType(this);
		
		// bindRequested is set before bindService so a second onStart before the connection
		// arrives does not bind twice.
		if (!serviceBound && !bindRequested) 
		{
			// Bind to the audio service
			bindRequested = true;
			Intent playIntent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio146403$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio146403$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.SaberRubai.Audio146403.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio146403$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		updateSeekBar();
	}
	

	/**
	 * Saves an expandable list unless the manager is already saving or expanding, cancels
	 * infoTask, then unbinds and unregisters. Dropping the cached title and seek bar views makes
	 * the next lookups find them again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (playlistIsExpandable)	// if playlist was expandable,
		{							// and it isn't being saved or expanded...
			if (!Audio146403_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}
		
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		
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
		
		// A null trackTitleView also makes updateSeekBar refill the title from the service.
		trackTitleView = null;
		seekBar = null;
		
		hideProgressSpinner();
		
		AdManager.onActivityStopped(this);
	}
	
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService aService = audioService;
	}
	
	
	/**
	 * Records the first visible row and its top edge in pixels, plus the playlist's playback state
	 * and current index.
	 */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// The top is negative when the row is partly scrolled off, for example row 12 at -30, and
		// setSelectionFromTop(12, -30) restores that.
		int top = (firstChild == null) ? 0 : firstChild.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putInt("listIndex", index);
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
	 * Prefers the service's now-playing text, which is ignored when it equals no_track, plus the
	 * URI when wanted. Without a track it uses the activity's current item, and finally the app
	 * name.
	 */
	private Intent buildShareIntent()
	{
		String description = "";
		if ((audioService != null) && audioService.hasTrack())
		{
			String trackName = audioService.getNowPlayingText();
			if ((trackName != null) && (trackName.length() > 0) && !trackName.equals(getString(R.string.no_track)))
			{
				description = getString(R.string.listening_to, trackName);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.shouldShareUri())
			{
				if (description.length() > 0)
				{
					description += " ";
				}
				description += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			// Used only when the service has no track and the list has a current index.
			description = describeItem(playlist.getCurrentItem());
		}
		if (description.length() == 0)
		{
			description = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
		}
		
		Intent sendIntent = new Intent("android.intent.action.SEND");
		sendIntent.setType("text/plain");
		sendIntent.putExtra("android.intent.extra.TEXT", description);
		
		return sendIntent;
	}
	
	
	private int displayRotation = -1;
	
	
	/**
	 * With the refresh item present the spinner becomes its action view. Otherwise progressShowing
	 * stays set until onCreateOptionsMenu can show it.
	 */
	private void showProgressSpinner()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);

			progressShowing = false; // use the action view instead
		}
		else
		{
			progressShowing = true;	// show it once the refresh item exists
		}
	}
	
	
	final void hideProgressSpinner()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}

		progressShowing = false;
	}
	
	
	/**
	 * Syncs the bar, times and buttons with the service when it holds this list, and otherwise
	 * disables the bar.
	 */
	final void updateSeekBar()
	{
		// Looked up on every call because onStop clears the cached reference.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null)
		{
			if (audioService != null && isPlayingThisPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());
					
					// The title is refilled only after onStop or playTrack cleared the cached
					// view.
					if (trackTitleView == null)
					{
						String name = audioService.getNowPlayingText();
						setTrackTitle(name);
					}
					
					int start = audioService.getPosition();
					// A position or duration of -1 shows as 0 and 0:00.
					if (start != -1)
					{
						seekBar.setProgress(start);
						String startText = TimeFormatter.format(start);
						setTimeCurrent(startText);
					}
					else
					{
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					
					int total = audioService.getDuration();
					if (total != -1)
					{
						String totalText = TimeFormatter.format(total);
						setTimeTotal(totalText);
					}
					else
					{
						setTimeTotal("0:00");
					}

					// progressRunnable is scheduled one second ahead only while the service is
					// playing.
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				// A new listener is attached on each call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener146403(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	
	/**
	 * False when either the service or the playlist is null.
	 */
	final boolean isPlayingThisPlaylist()
	{
		boolean isPlaying = false;
		if ((audioService != null) && (playlist != null))
		{
			isPlaying = playlist.matches(audioService.getPlaylist());
		}
		return isPlaying;
	}

	/**
	 * The playlist goes to the manager through setCurrentPlaylist before the service starts; the
	 * intent carries only the file name.
	 */
	final void savePlaylist()
	{
		Intent saveIntent = new Intent(
				"com.CyleRia.SaberRubai.Audio146403.PlaylistManager.action.SAVE",
				null,
				this,
				Audio146403_PlaylistManager.class);
		saveIntent.putExtra(
				"com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
				LIST_FILE);
		Audio146403_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	
	/**
	 * Assumes a radio when TelephonyManager is unavailable. Only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasPhoneRadio()
	{
		boolean hasPhoneRadio = true;
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (tm != null)
		{
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			{
				hasPhoneRadio = false;
			}
		}
		return hasPhoneRadio;
	}
	
	
	/**
	 * Callers pass one of the three RingtoneManager types; any other value throws.
	 */
	private String getSoundTypeName(int soundType)
	{
		String name;
		
		switch (soundType)
		{
			case (RingtoneManager.TYPE_ALARM):
				name = getString(R.string.alarm_sound);
				break;
			case (RingtoneManager.TYPE_NOTIFICATION):
				name = getString(R.string.notification_sound);
				break;
			case (RingtoneManager.TYPE_RINGTONE):
				name = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		
		return name;
	}
	
	
	/**
	 * The label view is found on first use and cached.
	 */
	final void setTimeCurrent(String text)
	{
		if (timeCurrent == null)
		{
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null)
		{
			timeCurrent.setText(text);
		}
	}

	
	private void setTimeTotal(String text)
	{
		if (timeTotal == null)
		{
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotal != null)
		{
			timeTotal.setText(text);
		}
	}

	
	/**
	 * Starts the playlist manager to expand the playlist and save it afterwards.
	 */
	final void expandPlaylist()
	{
		// Built with the application context, like the cache intents.
		Intent expandIntent = new Intent(
				"com.CyleRia.SaberRubai.Audio146403.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio146403_PlaylistManager.class);
		
		// This list has id and modes but no tracks. The manager gets it as its current list along
		// with the four resource array ids to fill it from.
		Playlist shell = (new PlaylistBuilder(this)).setId(
				"Audio146403/playlist_610270_499528_146403").setSource(
				PlaylistSource.AUTOMATIC).setPlayOrder(
				getPlaylistMode()).setRepeatMode(
				getRepeatMode()).setOwner(
				getClass().getName()).build();
		
		if (shell != null)
		{
			Audio146403_PlaylistManager.setCurrentPlaylist(shell);
			expandIntent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio146403_track_files);
			expandIntent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio146403_track_titles);
			expandIntent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio146403_track_descriptions);
			expandIntent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio146403_track_types);
			expandIntent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME",
					LIST_FILE);
			// With this flag the expanded list is saved to LIST_FILE, which is why the receiver
			// does not save again after PLAYLIST_EXPANDED.
			expandIntent.putExtra(
					"com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(expandIntent);
			
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
			showProgressSpinner();
		}
		else
		{
			// Without a shell, the current playlist is redrawn as it is.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			refreshList(getListView());
		}
	}
	
	
	/**
	 * statusText is updated even when the view cannot be found, so saved state and receiver checks
	 * still see the text.
	 */
	final void setTrackTitle(String title)
	{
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
	 * One Toast is reused, so quick repeated toggles replace the text instead of stacking up.
	 */
	private void showToast(String message)
	{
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
	 * valueOf throws IllegalArgumentException for a stored name that is no RepeatMode. mode stays
	 * null only if getSharedPreferences returned null, and then the playlist, the service and
	 * finally OFF are tried in order.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			mode = RepeatMode.valueOf(
					prefs.getString(
							"REPEAT_MODE",
							RepeatMode.OFF.name()));
		}

		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF; // default when none is available
			}
		}
		
		return mode;
	}
	
	
	/**
	 * Same scheme as getRepeatMode with PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode()
	{
		PlayOrder order = null;
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			order = PlayOrder.valueOf(
					prefs.getString(
							"PLAYLIST_MODE",
							PlayOrder.SEQUENTIAL.name()));
		}
		
		if (order == null)
		{
			if (playlist != null)
			{
				order = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				order = audioService.getPlayOrder();
			}
			else
			{
				order = PlayOrder.SEQUENTIAL; // default when none is available
			}
		}
		
		return order;
	}
	
	
	/**
	 * Sets the list's index, hands the list to the service and sends play with TRACK_INDEX. If not
	 * bound yet, the same intent also binds; otherwise the seek bar is synced right away.
	 */
	void playTrack(int playIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(playIndex);
		}
		
		// Expects the list adapter to be set, because the item is read through it by position.
		AudioItem selectedItem = (AudioItem)(getListAdapter().getItem(playIndex));
		
		if ((selectedItem != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", playIndex);
			startService(playIntent);
			
			// Cleared so the next updateSeekBar refreshes the title from the service.
			trackTitleView = null;
			
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateSeekBar();
			}
		}
	}
	
	
	/**
	 * Shared by onStart, onStop and playTrack so bind and unbind use the same connection object.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection3(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

	/**
	 * startBlinking and stopBlinking drive this updater.
	 */
	ProgressUpdater progressUpdater = new ProgressUpdater(new BlinkRunnable4(this));
	
	/**
	 * Found lazily and cached. onStop clears trackTitleView and seekBar.
	 */
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	
	/**
	 * updateSeekBar posts this on the seek bar one second ahead while playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable5(this);

	
}
