/*
 * Shows a fixed set of tracks as a list with transport controls, plays them through the bound
 * AudioService and keeps the repeat and shuffle modes in a shared preferences file. In onCreate
 * the playlist is either built directly from resource arrays or, when Playlist.isExpandable says
 * so, requested from Audio146388_PlaylistManager, whose broadcasts reach the playlist receiver and
 * replace the playlist. onStart binds the player service and registers three receivers that onStop
 * unregisters again, so service and broadcast updates reach the screen only between those two
 * calls. Context menu entries start the track info dialogs, which fetch metadata with background
 * tasks, and also set tracks as ringtone, notification or alarm sounds through SetRingtoneService
 * and build share intents for the chosen track.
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
import android.widget.ListAdapter;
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
 * The activity is its own click listener, so every transport button, the shuffle box and the
 * repeat box registered in onCreate route to onClick, which tells them apart by view id.
 */
public class Audio146388 extends SherlockListActivity implements View.OnClickListener {
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog. It is captured in onSaveInstanceState only while the
	 * dialog shows results, and read back in onCreate with 0 as the default.
	 */
	int trackInfoScrollY;
	/**
	 * Track info texts filled by setTrackInfo and shown by onPrepareDialog for dialog 2; all six
	 * survive recreation through the saved state bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched for dialog 3. It is set before showDialog(3) and saved as
	 * GettingTrackInfo. It is cleared by showTrackInfo, when the asset cannot be opened, and in
	 * onDestroy.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Running info fetch task, cancelled in onDestroy and cleared when its result reaches
	 * showTrackInfo.
	 */
	MetadataTask metadataLoadTask;
	private CacheRefreshTask3 metadataTask;
	/**
	 * Volatile text compared by isNewHtml: a live stream whose URI equals it is shown with empty
	 * metadata instead of being fetched again. It is kept across recreation through the saved
	 * state.
	 */
	volatile String lastHtml;
	private Audio146388$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Whether the track resources call for an expanded playlist. When true, the playlist comes
	 * from the manager, is saved in onStop, and is reloaded or re-expanded in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * True only for a fresh create; refreshList uses it once to decide whether to start track 0
	 * and then clears it.
	 */
	boolean initialLoad;
	private boolean configChanging;
	/**
	 * List scroll state restored by onRestoreInstanceState, applied once in onResume and then
	 * dropped.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when showProgress runs before the refresh menu item exists, so that onCreateOptionsMenu
	 * can start the spinner later. It is cleared when the spinner is shown or hidden.
	 */
	private boolean progressActive;
	/**
	 * Keeps the refresh menu item; when false, onCreateOptionsMenu removes it.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether dialog 2 currently shows results; it gates the fill in onPrepareDialog and the
	 * scroll capture in onSaveInstanceState.
	 */
	boolean showingTrackInfo;
	private static boolean sEnabled = true;
	private static HomeAsUpPolicy sThemeHelper = new HomeAsUpPolicy();
	/**
	 * -1 means the theme has not been resolved yet. onCreate fills it once from
	 * ActivityUtils.getThemeId.
	 */
	int appTheme = -1;
	/**
	 * Added to adapter positions to turn them into playlist indexes in list clicks and in both
	 * context menu handlers.
	 */
	private int listOffset;
	/**
	 * Playlist shown by the list and handed to the service; it is replaced wholesale when the
	 * manager reports a loaded or expanded playlist.
	 */
	Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;
	AudioCache pendingMetadata;
	/**
	 * Seek bar, looked up again by updateSeekBar on every call and cleared in onStop; the
	 * receivers null-check it before use.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Cleared in onStop and playTrack. While it is null, the next updateSeekBar with a loaded
	 * track writes the service's now-playing text as the title.
	 */
	private TextView titleView;
	/**
	 * One toast reused by showToast, so a new message replaces the text of the toast already shown
	 * instead of queueing another.
	 */
	private Toast toast = null;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Player service instance, null until connected and again after onDestroy; most handlers skip
	 * their work while it is null.
	 */
	AudioService audioService;
	/**
	 * Together with serviceBindRequested this makes onStart bind at most once per cycle; onStop
	 * unbinds only after a connection and then resets both.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;
	private Audio146388$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Flags gating the context menu entries and their handlers; all of them start enabled.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Keeps the share action in the options menu; when false the item is removed.
	 */
	private boolean shareActionEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Last text passed to setTrackTitle. It is kept even when the title view is missing, so it can
	 * be saved and restored, and the receivers compare it with the no-track string.
	 */
	String statusText;
	/**
	 * Handler created with the activity, used to post track info results and errors.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Cache service used for downloads, progress and deletes when set; when it is null the context
	 * menu falls back to startService intents.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	private Audio146388$SetRingtoneReceiver setRingtoneReceiver;
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);
	/**
	 * Controller started while a track of this playlist is paused and stopped in the other
	 * playback states; its task receives this activity.
	 */
	ProgressUpdater progressController = new ProgressUpdater(new VisibilityToggleTaskAlt(this));
	/**
	 * Task posted on the seek bar one second after updateSeekBar finds the service playing.
	 */
	Runnable seekUpdater = new ProgressUpdateTaskAlt(this);

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls stub is inflated in place. An inflated id of -1 leaves the inflated
		// layout's own id unchanged.
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(-1);
			View viewStubParent = viewStub.inflate();
			if (viewStubParent == null) {
				viewStub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView)viewStubParent.findViewById(R.id.track_title);
				if (titleView != null) {
					// A parse failure keeps the colour set by the layout.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// Buttons are cached only when found; the same find-if-null pattern in
		// updatePlayPauseButtons covers later lookups.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		if (appTheme == -1) {
			appTheme = ActivityUtils.getThemeId((Context)this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, appTheme);
		}
		ListView listView = getListView();
		// Long presses on rows open the menu built by onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio146388_background_image);
		}
		// True when a track info fetch was pending or its results were shown before recreation.
		boolean hasInfoDialog = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String restoreMessage = "got mLastBad7Html: " + lastHtml;
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			hasInfoDialog = (pendingTrackInfoItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// A restored title is pushed to the view at once, before any service update arrives.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		initialLoad = (savedInstanceState == null);
		// When the manager is not already loading, an expandable playlist is requested with a max
		// age of 86400000 ms, which is 24 hours, or 0 when an info dialog was pending. Otherwise
		// the playlist is built synchronously from the four resource arrays and shown at once.
		if (!Audio146388_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable((Context)this, R.array.Audio146388_track_types, R.array.Audio146388_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = hasInfoDialog ? 0L : 86400000L;
				requestPlaylistLoad(maxAge);
			}
			else {
				playlist = new PlaylistBuilder(this).setId("Audio146388/playlist_610270_499528_146388").setTrackResources((Context)this, R.array.Audio146388_track_files, R.array.Audio146388_track_titles, R.array.Audio146388_track_descriptions, R.array.Audio146388_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
				refreshList(listView);
			}
		}
		else {
			// The manager is already loading, so no new request is sent. Only a fresh create
			// recomputes expandability, because a restored create read it from the bundle. The
			// spinner is shown while the manager is expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable((Context)this, R.array.Audio146388_track_types, R.array.Audio146388_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio146388_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		AdManager.onActivityCreated(this);
		// The current display rotation is recorded once per create.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds share text for one item, wrapped in R.string.listening_to. Example: title "A", album
	 * "B", no artist, year "2000" gives "A (B, 2000)". With shouldShareUri, the URI follows
	 * after a space. With no title, the URI alone is used. A null item gives an empty argument.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlayingText = "";
		String title;
		if (audioItem != null) {
			title = audioItem.getTitle();
			if ((title != null) && (title.length() > 0)) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				// Extra fields go in parentheses after the title, joined by a comma and a space in
				// album, artist, year order, and empty fields are skipped. Example: title "T" with
				// only artist "C" and year "1999" gives "T (C, 1999)".
				if (hasAlbum || hasArtist || hasYear) {
					nowPlayingText = nowPlayingText + title + " (";
					if (hasAlbum) {
						nowPlayingText = nowPlayingText + album;
						if (hasArtist) {
							nowPlayingText = nowPlayingText + ", " + artist;
						}
						if (hasYear) {
							nowPlayingText = nowPlayingText + ", " + year;
						}
					}
					else if (hasArtist) {
						nowPlayingText = nowPlayingText + artist;
						if (hasYear) {
							nowPlayingText = nowPlayingText + ", " + year;
						}
					}
					else if (hasYear) {
						nowPlayingText = nowPlayingText + year;
					}
					nowPlayingText = nowPlayingText + ")";
				}
				else {
					nowPlayingText = nowPlayingText + title;
				}
				if (audioItem.shouldShareUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText = nowPlayingText + " ";
					}
					nowPlayingText = nowPlayingText + audioItem.getUri();
				}
			}
			else {
				// Without a title the URI is used alone, and the share URI setting is not
				// consulted.
				String uri = audioItem.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					nowPlayingText = audioItem.getUri();
				}
			}
		}
		nowPlayingText = getString(R.string.listening_to, nowPlayingText);
		return nowPlayingText;
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onCreateDialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog ids: 0 is the about dialog, 2 the track info result view, and 3 the wait dialog
		// shown while info is fetched.
		switch (id) {
			case 0:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			case 2:
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its fields; the OK and cancel listeners of the
				// dialog receive this activity.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickResetListenerAlt(this)).setOnCancelListener(new CancelResetListenerAlt(this));
				dialog = builder.create();
				break;
			case 3:
				ProgressDialog loadDialog = new ProgressDialog(this);
				dialog = loadDialog;
				loadDialog.setMessage(getString(R.string.getting_track_info));
				loadDialog.setIndeterminate(true);
				loadDialog.setOnCancelListener(new CancelTaskListenerAlt(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onPrepareDialog
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is refilled every time it is shown, so each section reflects the latest
		// setTrackInfo values.
		if (id == 2) {
			// Nothing is filled until results exist, so an early show keeps the previous texts.
			if ((showingTrackInfo) && (trackInfoView != null)) {
				TextView resultTitleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (resultTitleText != null) {
					// An empty title shows the no-title string instead of a blank line.
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						resultTitleText.setText(trackInfoTitle);
					}
					else {
						resultTitleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View resultArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View resultArtistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView resultArtistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Artist, album, year, stream status and description each follow the same rule:
				// the heading, the separator line and the text are all shown when the value is
				// non-empty and all hidden otherwise. setTrackInfo always clears artist, album and
				// year, so for its results those three sections stay hidden.
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (resultArtistHeading != null) {
						resultArtistHeading.setVisibility(View.VISIBLE);
					}
					if (resultArtistLine != null) {
						resultArtistLine.setVisibility(View.VISIBLE);
					}
					if (resultArtistText != null) {
						resultArtistText.setText(trackInfoArtist);
						resultArtistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (resultArtistHeading != null) {
						resultArtistHeading.setVisibility(View.GONE);
					}
					if (resultArtistLine != null) {
						resultArtistLine.setVisibility(View.GONE);
					}
					if (resultArtistText != null) {
						resultArtistText.setVisibility(View.GONE);
					}
				}
				final View resultAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View resultAlbumLine = trackInfoView.findViewById(R.id.album_line);
				final TextView resultAlbumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (resultAlbumHeading != null) {
						resultAlbumHeading.setVisibility(View.VISIBLE);
					}
					if (resultAlbumLine != null) {
						resultAlbumLine.setVisibility(View.VISIBLE);
					}
					if (resultAlbumText != null) {
						resultAlbumText.setText(trackInfoAlbum);
						resultAlbumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (resultAlbumHeading != null) {
						resultAlbumHeading.setVisibility(View.GONE);
					}
					if (resultAlbumLine != null) {
						resultAlbumLine.setVisibility(View.GONE);
					}
					if (resultAlbumText != null) {
						resultAlbumText.setVisibility(View.GONE);
					}
				}
				View resultYearHeading = trackInfoView.findViewById(R.id.year_heading);
				View resultYearLine = trackInfoView.findViewById(R.id.year_line);
				TextView resultYearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (resultYearHeading != null) {
						resultYearHeading.setVisibility(View.VISIBLE);
					}
					if (resultYearLine != null) {
						resultYearLine.setVisibility(View.VISIBLE);
					}
					if (resultYearText != null) {
						resultYearText.setText(trackInfoYear);
						resultYearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (resultYearHeading != null) {
						resultYearHeading.setVisibility(View.GONE);
					}
					if (resultYearLine != null) {
						resultYearLine.setVisibility(View.GONE);
					}
					if (resultYearText != null) {
						resultYearText.setVisibility(View.GONE);
					}
				}
				View resultShoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View resultShoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView resultShoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (resultShoutcastHeading != null) {
						resultShoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (resultShoutcastLine != null) {
						resultShoutcastLine.setVisibility(View.VISIBLE);
					}
					if (resultShoutcastText != null) {
						resultShoutcastText.setText(trackInfoShoutcast);
						resultShoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (resultShoutcastHeading != null) {
						resultShoutcastHeading.setVisibility(View.GONE);
					}
					if (resultShoutcastLine != null) {
						resultShoutcastLine.setVisibility(View.GONE);
					}
					if (resultShoutcastText != null) {
						resultShoutcastText.setVisibility(View.GONE);
					}
				}
				View resultDescriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View resultDescriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView resultDescriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (resultDescriptionHeading != null) {
						resultDescriptionHeading.setVisibility(View.VISIBLE);
					}
					if (resultDescriptionLine != null) {
						resultDescriptionLine.setVisibility(View.VISIBLE);
					}
					if (resultDescriptionText != null) {
						resultDescriptionText.setText(trackInfoDescription);
						resultDescriptionText.setVisibility(View.VISIBLE);
						// The restore task is posted to the scroll view, so it runs after this
						// method returns and the new description is in place, rather than during
						// the fill.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							Runnable restorePositionTask = new ScrollToPositionTaskAlt(this, scrollView);
							scrollView.post(restorePositionTask);
						}
					}
				}
				else {
					if (resultDescriptionHeading != null) {
						resultDescriptionHeading.setVisibility(View.GONE);
					}
					if (resultDescriptionLine != null) {
						resultDescriptionLine.setVisibility(View.GONE);
					}
					if (resultDescriptionText != null) {
						resultDescriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// Live streams fetch metadata from the stream URI only when it differs from
				// lastHtml; a repeat is shown at once with ShoutcastMetadata.empty().
				if (item.getTrackType().isLiveStream()) {
					String html = item.getUri();
					boolean newHtml = isNewHtml(html);
					if (newHtml) {
						pendingTrackInfoItem = item;
						ItemDownloadListenerAlt listener = new ItemDownloadListenerAlt(this, item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
						metadataLoadTask = fetchTask;
						String[] params = {item.getUri()};
						fetchTask.execute(params);
					}
					else {
						showTrackInfo(item, ShoutcastMetadata.empty());
					}
				}
				else {
					pendingTrackInfoItem = item;
					TrackInfoListenerAlt listener = new TrackInfoListenerAlt(this, item);
					// Packaged assets are opened from the asset folder, with the playlist folder
					// as a prefix when it is non-empty. Example: folder "music" and URI "a.mp3"
					// open "music/a.mp3". Other tracks are fetched by URI with an HtmlTask.
					if (item.isAsset()) {
						AssetFetchTask assetTask = new AssetFetchTask(listener);
						metadataLoadTask = assetTask;
						try {
							String path = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if ((folder != null) && (!"".equals(folder))) {
								path = folder + "/" + path;
							}
							AssetFileDescriptor[] params = {getAssets().openFd(path)};
							assetTask.execute(params);
						}
						catch (IOException e) {
							e.printStackTrace();
							metadataLoadTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								Runnable showTask = new ShowTrackInfoTaskAlt(this, item);
								handler.post(showTask);
							}
						}
					}
					else {
						HtmlTask htmlTask = new HtmlTask(listener);
						metadataLoadTask = htmlTask;
						String[] params = {item.getUri()};
						htmlTask.execute(params);
					}
				}
			}
			else {
				if (handler != null) {
					Runnable showTask = new TrackInfoErrorTaskAlt(this);
					handler.post(showTask);
				}
			}
		}
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onBackPressed
	 */
	@Override
	public void onBackPressed() {
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onPause
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// The list position is saved on every pause so that refreshList can restore it after a
		// reload.
		saveListPosition();
		configChanging = false;
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once and then dropped, so later resumes keep the user's
		// scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onStart
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActivityUtils.applyActionBarTheme(this.getSupportActionBar(), appTheme);
		// The player type preference is read again on every start, while the bind intent itself
		// always carries type 0.
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds only once per start cycle; onStop resets both flags after unbinding.
		if ((!serviceConnected) && (!serviceBindRequested)) {
			serviceBindRequested = true;
			Intent serviceIntent = new Intent("com.CyleRia.SaberRubai.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when not already held. onStop unregisters and clears
		// all three, so each start registers them afresh.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.SaberRubai.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.SaberRubai.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio146388$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter setFilter = new IntentFilter("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET");
			setFilter.addAction("com.CyleRia.SaberRubai.SetRingtoneService.ERROR");
			setFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio146388$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio146388$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}
		// The seek bar, times and buttons are refreshed from the service if it is already bound.
		updateSeekBar();
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onStop
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving.
		if ((playlistExpandable) && (!Audio146388_PlaylistManager.isSaving(this))) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Unbinds only after a connection; the flags are reset so the next onStart binds again.
		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBindRequested = false;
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
		// Clearing the cached views makes the next updateSeekBar and setTrackTitle look them up
		// again, and lets updateSeekBar rewrite the title from the service.
		titleView = null;
		seekBar = null;
		// The spinner flag is cleared so a restart does not replay a stale progress request.
		hideProgress();
		AdManager.onActivityStopped(this);
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onRestart
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// On return, the manager's saved status decides the refresh: EXPANDED expands the playlist
		// again and SAVED reloads it with a 24 hour max age; any other status leaves the playlist
		// as it is.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			final PlaylistStatus playlistStatus = Audio146388_PlaylistManager.readStatus(Audio146388.this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onDestroy
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService previousService = audioService;
		// The running info fetch is cancelled and its item dropped before the service reference is
		// cleared.
		if (metadataLoadTask != null) {
			metadataLoadTask.cancel(true);
			metadataLoadTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		// Both drawables are detached from the background view so this activity no longer holds
		// the image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onUserLeaveHint
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService previousService;
		previousService = audioService;
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onCreateOptionsMenu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// When sharing is disabled, the share item is removed from the inflated menu.
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.a("share_history.xml");
					actionProvider.a(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when a refresh action is needed. A spinner requested
		// before the menu existed is started now that the item can hold it.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				showProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onPrepareOptionsMenu
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
			if (shuffleSubMenu != null) {
				// Only the radio item matching the stored mode is checked; any order other than
				// SEQUENTIAL checks shuffle on.
				int itemId = getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem shuffleInnerItem = shuffleSubMenu.findItem(itemId);
				if (shuffleInnerItem != null) {
					shuffleInnerItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId;
				// Repeat modes map to their menu items, and unknown modes are treated as off.
				switch (repeatMode) {
					case OFF:
						itemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
					default:
						itemId = R.id.repeat_mode_off;
						break;
				}
				MenuItem repeatInnerItem = repeatSubMenu.findItem(itemId);
				if (repeatInnerItem != null) {
					repeatInnerItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onOptionsItemSelected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			// Stop is sent as an intent carrying the service's stop action; without a bound
			// service the item is still consumed.
			case R.id.stop:
				if (audioService != null) {
					final Intent statusIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(statusIntent);
				}
				handled = true;
				break;
			// Refresh saves the scroll position first, so the rebuilt list reopens at the same
			// rows.
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
			// The shuffle cases leave handled false, so the item still reaches
			// ActivityUtils.handleOptionsItem and super.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			// Repeat items are consumed only when a playlist exists; otherwise they fall through
			// to the handlers below.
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
			// This item always shows the no-current-track toast.
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService currentService;
					currentService = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		// Items not handled here go to ActivityUtils and then to super; false is returned only
		// when none of them takes the item.
		if ((!handled) && (!ActivityUtils.handleOptionsItem(this, item)) && (!super.onOptionsItemSelected(item))) {
			return false;
		}
		return true;
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onSaveInstanceState
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is also kept in the field, so onResume can apply it if the activity is
		// not recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog view only while results are shown;
		// otherwise no offset is written.
		if ((showingTrackInfo) && (trackInfoView != null)) {
			View infoView = trackInfoView.findViewById(R.id.scrollview);
			if (infoView != null) {
				trackInfoScrollY = infoView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onRestoreInstanceState
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Playlist index equals the adapter position plus listOffset. Each entry stores the raw
		// adapter position as its item id and its action as the group id: 1 ringtone, 2
		// notification, 3 alarm, 4 share, 6 track info.
		int position = adapterMenuInfo.position + listOffset;
		if ((playlist != null) && (playlist.isValidIndex(position))) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only for a present item, while the sound and share entries
				// are added for any valid index.
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled) {
				// Ringtone is offered only on devices with telephony.
				if (hasTelephony()) {
					menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationMenuEnabled) {
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int position = item.getItemId();
		// Item id -1 means the item carries no row position, so it goes to super unchanged;
		// otherwise listOffset is added back to get the playlist index.
		if (position != -1) {
			position += listOffset;
			// Groups 11 to 19 cover download, playback and cache actions; any other group returns
			// the result of super directly.
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneMenuEnabled) {
						setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationMenuEnabled) {
						setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmMenuEnabled) {
						setAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				// Share builds a plain text intent for the chosen row, falling back to the app
				// name when the built text is empty. A missing item or playlist only shows a
				// toast.
				case 4:
					if (shareMenuEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem shareAudioItem = playlist.getItem(position);
							if (shareAudioItem != null) {
								String shareText = buildNowPlayingText(shareAudioItem);
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to, ActivityUtils.getAppName(this, appTheme));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				// Track info stores the item and shows dialog 3, whose onPrepareDialog starts the
				// fetch.
				case 6:
					if (playlist != null) {
						AudioItem infoItem = playlist.getItem(position);
						if (infoItem != null) {
							infoItem.getTrackType().isLiveStream();
							pendingTrackInfoItem = infoItem;
							showDialog(3);
						}
					}
					break;
				// Download with autoplay, for downloadable items that are not live streams. With
				// the cache service bound it is called directly; otherwise a DOWNLOAD intent
				// carries the URI and AUTOPLAY set to true.
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.getTrackType().isLiveStream())) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							}
							else {
								Intent playAfterDownloadIntent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								playAfterDownloadIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", audioItem.getUri());
								playAfterDownloadIntent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", true);
								startService(playAfterDownloadIntent);
							}
						}
					}
					break;
				// Same as group 11 but without autoplay.
				case 12:
					if (playlist != null) {
						AudioItem downloadItem = playlist.getItem(position);
						if ((downloadItem != null) && (downloadItem.isDownloadable()) && (!downloadItem.getTrackType().isLiveStream())) {
							if (audioCacheService != null) {
								audioCacheService.download(downloadItem.getUri(), false, false);
							}
							else {
								Intent downloadIntent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", downloadItem.getUri());
								downloadIntent.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				// Cancelling needs a bound cache service; there is no intent fallback.
				case 13:
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem cancelItem = playlist.getItem(position);
						if (cancelItem != null) {
							audioCacheService.cancelDownload(cancelItem.getUri());
						}
					}
					break;
				// Groups 14 and 15 both play the chosen track.
				case 14:
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				// Pause and stop act only when the row is the service's current track of this
				// playlist; autoplay is turned off before the intent is sent.
				case 16:
					if ((audioService != null) && (playlist != null)) {
						if ((isPlayingPlaylist()) && (playlist.isCurrentIndex(position))) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							final Intent pauseIntent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent2);
						}
					}
					break;
				case 17:
					if ((audioService != null) && (playlist != null)) {
						if ((isPlayingPlaylist()) && (playlist.isCurrentIndex(position))) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				// Reset progress: the current row of the playing playlist is also sought to 0 in
				// the service, and with a bound cache service the stored progress for the row is
				// set to 0. The list is redrawn only when something was reset.
				case 18:
					if ((audioService != null) && (playlist != null)) {
						boolean resetStatus = false;
						if ((isPlayingPlaylist()) && (playlist.isCurrentIndex(position))) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
							resetStatus = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							resetStatus = true;
						}
						if (resetStatus) {
							BaseAdapter progressAdapter = (BaseAdapter)getListAdapter();
							if (progressAdapter != null) {
								progressAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the cached file directly, or through a DELETE intent when the cache
				// service is not bound.
				case 19:
					if (playlist != null) {
						AudioItem cacheItem = playlist.getItem(position);
						if (cacheItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteFile(cacheItem.getUri());
							}
							else {
								Intent deleteIntent = new Intent("com.CyleRia.SaberRubai.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", cacheItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			// Every handled group reports true, whether or not its preconditions let it act.
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * @see com.CyleRia.SaberRubai.Audio146388#onListItemClick
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter position plus the offset gives the playlist index; a negative result is
		// ignored.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Marks a configuration change in progress; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands the activity's playlist to the service and starts it at the playlist's
			// current index, or at 0 without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.CyleRia.SaberRubai.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			}
			else if (id == R.id.prev) {
				// Previous and next go to the service only when it plays this playlist, which also
				// guarantees audioService is non-null here. Otherwise only the local cursor moves
				// and the list is redrawn, without starting playback.
				if (isPlayingPlaylist()) {
					final Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					final Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				}
				else if (playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter nextAdapter = (BaseAdapter)getListAdapter();
					if (nextAdapter != null) {
						nextAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between sequential and shuffle order, with a toast.
				PlayOrder playMode = getPlaylistMode();
				if (playMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// The repeat box cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each
				// step with its own toast.
				switch (repeatMode) {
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
	 * Asks the playlist manager service to load the JSON playlist file, passing maxAgeMillis as
	 * the MAX_AGE_MILLISECS extra. Callers pass 86400000, which is 24 hours, or 0 when an info
	 * dialog was pending. The LOADED and NOT_LOADED actions are handled by the playlist receiver
	 * registered in onStart.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		final Intent serviceIntent = new Intent("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.action.LOAD", null, this, Audio146388_PlaylistManager.class);
		serviceIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146388_playlist.json");
		serviceIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(serviceIntent);
	}

	/**
	 * Binds the current playlist to the list, restores the saved scroll position and, on the first
	 * load after a fresh create, may start playback. A null view skips everything, including the
	 * initialLoad check.
	 */
	void refreshList(ListView l) {
		if (l != null) {
			ListAdapter listAdapter;
			listAdapter = getListAdapter();
			if (listAdapter == null) {
				// The first call creates the adapter; later calls only swap the playlist into the
				// existing one, which must be a PlaylistAdapter.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio146388));
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)listAdapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Position saved by saveListPosition, defaulting to the top row.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				l = getListView();
				l.setSelectionFromTop(listIndex, listTop);
			}
			// Runs once, after a fresh create, when both the playlist and the service exist. It
			// plays track 0 if the service is idle or is active on another playlist.
			// initialLoad is cleared only when this check actually runs.
			if ((initialLoad) && (playlist != null) && (audioService != null)) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if ((audioService.isIdle()) || ((audioService.isActive()) && !samePlaylist)) {
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

	/**
	 * Ends a fetch by clearing the task and the pending item, then posts a task holding the item
	 * and the result, so the dialog work runs as a later message on the handler.
	 */
	void showTrackInfo(AudioItem audioItem, ShoutcastMetadata result) {
		metadataLoadTask = null;
		pendingTrackInfoItem = null;
		if (handler != null) {
			Runnable showTask = new LoadTrackTask(this, audioItem, result);
			handler.post(showTask);
		}
	}

	/**
	 * Fills the track info fields from the item and, when present, its stream metadata.
	 */
	void setTrackInfo(AudioItem audioItem, ShoutcastMetadata metadata) {
		// ShoutcastMetadata.empty() is compared by reference, so only that exact instance counts
		// as no metadata.
		if ((metadata != null) && (metadata != ShoutcastMetadata.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			// A known song title is appended below the item title after a blank line. Example:
			// item "Radio" and song "Tune" give "Radio", an empty line, then "Tune".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = audioItem.getTitle();
			}
			// Five lines: online or offline from a non-zero status value, current and unique
			// listeners, peak listeners, max listeners, and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
		}
		else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides their sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Hands a newly loaded playlist to the service, keeping the service's current track and state.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a bound service or a new playlist.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// When the service holds a different playlist, the new one is handed over only if
				// it matches the service's playlist; otherwise the method returns and the service
				// keeps its own.
				if (!servicePlaylist.isSame(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The current index carries over when the service's item at that index is its
					// current item. Otherwise the current item is looked up in the new playlist by
					// item, then by URI. Example: service index 3 pointing elsewhere while the
					// current item sits at 5 in the new playlist gives index 5; when nothing is
					// found, -1 leaves the new playlist's index unchanged.
					int position = servicePlaylist.getCurrentIndex();
					boolean same = (position != -1) && (AudioItem.areSame(servicePlaylist.getItem(position), audioService.getCurrentItem()));
					if (!same) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							position = newPlaylist.indexOfItem(audioItem);
							if (position == -1) {
								position = newPlaylist.indexOfUri(audioItem.getUri());
							}
						}
						else {
							position = -1;
						}
					}
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}
				// The playback state is copied whenever the service has a playlist, including the
				// isSame path.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist; the new one is then taken over
			// without any index or state copy.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the service's
	 * local path for it.
	 */
	boolean isCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Unknown orders show the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlayOrder playMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playMode) {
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
	 * Applies the order to the activity's playlist and, separately, to the service's playlist. The
	 * service's copy is reshuffled only when the activity has no playlist or hasSameOrder reports
	 * a different order. The choice is committed to preferences synchronously; menu callers pass
	 * null text and get no toast.
	 */
	private void setShuffleMode(PlayOrder playMode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(playMode);
			if (playMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playMode);
			if ((playMode == PlayOrder.SHUFFLE) && ((playlist == null) || (!servicePlaylist.hasSameOrder(playlist)))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playMode);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", playMode.name());
				prefsEditor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	/**
	 * Unknown modes show the repeat-off icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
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
	 * Updates the service and the playlist independently, so either may be missing, then the icon
	 * and the REPEAT_MODE preference that getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	/**
	 * Exactly one of play and pause is visible when both exist: pause only if isPlaying is true
	 * and the service holds this playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		final boolean showPause = (isPlaying) && (isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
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
			pauseButton = (ImageButton)findViewById(R.id.pause);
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

	/**
	 * False for null or for a value equal to lastHtml.
	 */
	boolean isNewHtml(String html) {
		boolean newHtml = ((html != null) && (!html.equals(lastHtml)));
		return newHtml;
	}

	/**
	 * Stores the first visible row and its pixel offset, which refreshList reads back. Example:
	 * row 7 scrolled 20 px above the top is saved as index 7, top -20. When a playlist exists, its
	 * playback state and current index are stored too.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", index);
				prefsEditor.putInt("listTop", top);
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlaybackState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Sets the playlist's current index, then asks the service to play that index. The list
	 * adapter must be set, because the item is read from it; nothing is sent when the item is null
	 * or the service reference is missing.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem newItem = (AudioItem)getListAdapter().getItem(position);
		if (newItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent bindIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				bindIntent.putExtra("com.CyleRia.SaberRubai.extra.TRACK_INDEX", position);
				startService(bindIntent);
				// Clearing titleView lets the next updateSeekBar write the title of the new track.
				titleView = null;
				// If not yet connected, binds with the same intent; otherwise refreshes the seek
				// bar at once.
				if (!serviceConnected) {
					serviceBindRequested = true;
					bindService(bindIntent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Null or empty messages are ignored.
	 */
	private void showToast(String msg) {
		if ((msg != null) && (msg.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its label; any other type throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String label = null;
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
	 * Requires mounted external storage, a playlist and an item at a valid index. Live streams are
	 * refused for any type, and ringtones on devices without telephony. Otherwise
	 * SetRingtoneService receives the item, the playlist folder and the type.
	 */
	private void setAsSound(int position, int type) {
		String externalState = Environment.getExternalStorageState();
		final boolean externalStorageWritable = Environment.MEDIA_MOUNTED.equals(externalState);
		if (externalStorageWritable) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(Audio146388.this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(Audio146388.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent setAsIntent = new Intent(Audio146388.this, SetRingtoneService.class);
						setAsIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM", audioItem);
						setAsIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setAsIntent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setAsIntent);
					}
				}
				else {
					Toast.makeText(Audio146388.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(Audio146388.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(Audio146388.this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A missing telephony service counts as having telephony; only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasTelephony() {
		final TelephonyManager phoneManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return phoneManager == null ? true : phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Looks up the view on first use and drops the text if the view is absent.
	 */
	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	final void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * True when the service is bound and the activity's playlist matches the service's; most
	 * receiver and button updates depend on it.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlayingPlaylist = (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
		return isPlayingPlaylist;
	}

	/**
	 * Finds the seek bar again on every call. With the service on this playlist it enables the
	 * bar, sets the max to the duration, and shows the position and the total, using 0 and "0:00"
	 * for an unknown -1. While playing it posts seekUpdater after 1000 ms, and a fresh listener is
	 * attached each time. Otherwise the bar is disabled.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && (isPlayingPlaylist())) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (titleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int time = audioService.getPosition();
					if (time != -1) {
						seekBar.setProgress(time);
						setCurrentTime(TimeFormatter.format(time));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int timeTotal = audioService.getDuration();
					if (timeTotal != -1) {
						setTotalTime(TimeFormatter.format(timeTotal));
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener2(this);
				seekBar.setOnSeekBarChangeListener(seekListener);
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Removes the spinner and drops any pending spinner request.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressActive = false;
	}

	/**
	 * Reads REPEAT_MODE, defaulting to OFF. valueOf returns a constant or throws, so the fallbacks
	 * to the playlist, the service and OFF run only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same scheme for PLAYLIST_MODE, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.SaberRubai.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			playMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playMode == null) {
			if (playlist != null) {
				playMode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				playMode = audioService.getPlayOrder();
			}
			else {
				playMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playMode;
	}

	/**
	 * The intent carries only the file name and the playlist goes through the manager's static
	 * slot, so the slot is set before the service is started.
	 */
	final void savePlaylist() {
		final Intent serviceIntent = new Intent("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.action.SAVE", null, this, Audio146388_PlaylistManager.class);
		serviceIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146388_playlist.json");
		Audio146388_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

	/**
	 * With the refresh item present, the spinner is shown at once; otherwise the request is kept
	 * in progressActive for onCreateOptionsMenu.
	 */
	final void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		}
		else {
			progressActive = true;
		}
	}

	/**
	 * Builds a playlist with the id and the stored modes but no track resources, and places it in
	 * the manager's static slot. The intent passes the four resource array ids, the file name and
	 * a save-after flag set to true. The spinner runs until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status hides it. If the builder returns null, a toast is shown and the list
	 * is refreshed with the current playlist.
	 */
	final void expandPlaylist() {
		final Intent serviceIntent = new Intent("com.CyleRia.SaberRubai.Audio146388.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio146388_PlaylistManager.class);
		Playlist playlist2 = new PlaylistBuilder(this).setId("Audio146388/playlist_610270_499528_146388").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
		if (playlist2 != null) {
			Audio146388_PlaylistManager.setCurrentPlaylist(playlist2);
			serviceIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILES_RES_ID", R.array.Audio146388_track_files);
			serviceIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio146388_track_titles);
			serviceIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio146388_track_descriptions);
			serviceIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio146388_track_types);
			serviceIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.FILENAME", "Audio146388_playlist.json");
			serviceIntent.putExtra("com.CyleRia.SaberRubai.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			showProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			refreshList(listView);
		}
	}

	/**
	 * Stores the text first, so it survives in statusText even when the title view is missing.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	/**
	 * Prefers the service's now-playing text when the service has a track, skipping the no-track
	 * placeholder and appending the item URI when it should be shared. Without a track, the
	 * playlist's current item goes through buildNowPlayingText. An empty result becomes the
	 * listening_to text with the app name.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if ((audioService != null) && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if ((trackTitle != null) && (trackTitle.length() > 0) && (!trackTitle.equals(getString(R.string.no_track)))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if ((currentItem != null) && (currentItem.shouldShareUri())) {
				if (shareText.length() > 0) {
					shareText = shareText + " ";
				}
				shareText = shareText + currentItem.getUri();
			}
		}
		else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				AudioItem currentItem = playlist.getCurrentItem();
				shareText = buildNowPlayingText(currentItem);
			}
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActivityUtils.getAppName(this, appTheme));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
}
