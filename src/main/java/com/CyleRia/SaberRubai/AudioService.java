/*
 * A few fields must move together. player is non-null from load until release. prepared turns true
 * only in onPrepared and false in every release. state changes only through setState, which copies
 * it into the playlist and broadcasts it. load releases the old player first, so at most one
 * MediaPlayer exists, and because preparation is asynchronous a play request returns before any
 * sound starts.
 */
package com.CyleRia.SaberRubai;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the playlist a screen hands over (setPlaylist, then refresh) with one MediaPlayer: an
 * asset track from the asset file in the playlist's folder, a remote or live track from its
 * address. Screens bind it (ServiceBinder), start it with the play, pause, stop, previous and next
 * actions, and follow it through the broadcasts STATE_CHANGED (extra STATE, a PlaybackState name,
 * and PLAYER_TYPE), POSITION_CHANGED (SEEK_POSITION), NOW_PLAYING_TEXT_CHANGED (NOW_PLAYING_TEXT),
 * TRACK_CHANGED and ERROR (ERROR_MESSAGE). Next and previous follow the playlist's play order; when
 * a track ends, the playlist's repeat mode decides what comes next. Losing audio focus (a phone
 * call, another player) pauses playback, which resumes when focus comes back unless the user has
 * played, paused or stopped since, or a screen has cleared auto-play.
 */
public class AudioService extends Service implements AudioFocusListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String ACTION = "com.CyleRia.SaberRubai.audio.action.";
	private static final String BROADCAST = "com.CyleRia.SaberRubai.broadcast.";
	private static final String EXTRA = "com.CyleRia.SaberRubai.extra.";

	private final IBinder binder = new ServiceBinder(this);
	private AudioFocusHelper focusHelper;
	private MediaPlayer player;
	private Playlist playlist;
	private AudioItem currentItem;
	private PlaybackState state = PlaybackState.Stopped;
	/** The player holds a prepared track: position and duration can be read. */
	private boolean prepared;
	/** Playback was paused for a loss of audio focus and resumes when focus comes back. */
	private boolean autoPlay;
	/**
	 * Kept from the last start intent and sent with every STATE_CHANGED broadcast.
	 */
	private int playerType;

	@Override
	public void onCreate() {
		super.onCreate();
		focusHelper = new AudioFocusHelper(this, this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * The play action plays the track at TRACK_INDEX (without it, the playlist's current track);
	 * the track already loaded there resumes if paused. Other intents, like the START a screen binds
	 * with, only note the player type.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A start intent without PLAYER_TYPE keeps the previous value.
			playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
			String action = intent.getAction();
			if (getPlayAction().equals(action) || getPauseAction().equals(action) || getStopAction().equals(action)) {
				// What the user asks for ends a resume pending from a loss of audio focus.
				autoPlay = false;
			}
			if (getPlayAction().equals(action)) {
				// A missing TRACK_INDEX falls back to the playlist's current index, or to -1
				// without a playlist, which play reports as an error.
				play(intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : -1));
			} else if (getPauseAction().equals(action)) {
				pause();
			} else if (getStopAction().equals(action)) {
				stop();
			} else if (getPreviousAction().equals(action)) {
				// When previous returns false nothing is loaded and the current track goes on as
				// it is.
				if (playlist != null && playlist.previous()) {
					load(playlist.getCurrentItem());
				}
			} else if (getNextAction().equals(action)) {
				if (playlist != null && playlist.advance(AdvanceMode.MANUAL)) {
					load(playlist.getCurrentItem());
				}
			}
		}
		// With START_NOT_STICKY the system does not recreate the service after killing it, so
		// playback simply ends.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		release();
		focusHelper.abandonFocus();
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	public String getStopAction() {
		return ACTION + "STOP";
	}

	public String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	public String getNextAction() {
		return ACTION + "NEXT";
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Brings the playlist last handed over up to date with the player: the track being played
	 * becomes its current track (when it holds that track), and it takes the playback state.
	 */
	public void refresh() {
		if (playlist != null) {
			// A stopped service's currentItem is only the last track loaded, so it does not move
			// the playlist's index.
			if (currentItem != null && state != PlaybackState.Stopped) {
				int index = playlist.indexOfItem(currentItem);
				if (index != -1) {
					playlist.setCurrentIndex(index);
				}
			}
			// Copied even when stopped, so a newly handed playlist never keeps a stale state.
			playlist.setPlaybackState(state);
		}
	}

	/**
	 * False cancels a resume still pending from a loss of audio focus: screens call it before an
	 * explicit play, pause or stop. True arms nothing: only a focus loss that paused playing does.
	 */
	public void setAutoPlay(boolean autoPlay) {
		// For example, true with argument true stays true, true with false becomes false, and
		// false stays false whatever is passed.
		this.autoPlay &= autoPlay;
	}

	public RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	public PlayOrder getPlayOrder() {
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	public void setPlayOrder(PlayOrder order) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
		}
	}

	public PlaybackState getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	/**
	 * Nothing is playing, paused or being prepared.
	 */
	public boolean isIdle() {
		return state == PlaybackState.Stopped;
	}

	public boolean isActive() {
		return state != PlaybackState.Stopped;
	}

	public boolean hasTrack() {
		return prepared;
	}

	/**
	 * The track is played from its address, not from an asset.
	 */
	public boolean isStreaming() {
		return currentItem != null && !currentItem.isAsset();
	}

	/**
	 * The track last loaded, or null.
	 */
	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/**
	 * The title of the track last loaded; empty when there is none.
	 */
	public String getNowPlayingText() {
		return currentItem != null ? currentItem.getTitle() : "";
	}

	/**
	 * In milliseconds; -1 without a prepared track.
	 */
	public int getPosition() {
		// The player is read only when prepared, so it is never queried while still preparing or
		// after release has nulled it.
		return prepared ? player.getCurrentPosition() : -1;
	}

	/**
	 * In milliseconds; -1 without a prepared track.
	 */
	public int getDuration() {
		return prepared ? player.getDuration() : -1;
	}

	/**
	 * Without a prepared track the request is dropped and no POSITION_CHANGED is sent.
	 */
	public void seekTo(int position) {
		if (prepared) {
			player.seekTo(position);
			Intent intent = new Intent(BROADCAST + "POSITION_CHANGED");
			intent.putExtra(EXTRA + "SEEK_POSITION", position);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// A pause asked for while Preparing is ignored by pause, so the track still starts here.
		start();
	}

	/**
	 * The playlist's repeat mode decides: OFF goes on and stops after the last track, ONE_TRACK
	 * plays the same track again, ALL_TRACKS starts over after the last.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// When advance returns false, stop releases the player, gives up focus and ends the
		// service.
		if (playlist != null && playlist.advance(AdvanceMode.AUTOMATIC)) {
			load(playlist.getCurrentItem());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail("Unable to play " + getNowPlayingText() + " (error " + what + ")");
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onFocusGained() {
		// The volume is restored first, undoing a ducked level of 0.2.
		if (player != null) {
			player.setVolume(1f, 1f);
		}
		// Resumes only a pause that onFocusLost made, since any play, pause or stop from the user
		// cleared autoPlay in onStartCommand.
		if (autoPlay && state == PlaybackState.Paused) {
			start();
		}
		// Cleared in every case, so one focus loss resumes at most once.
		autoPlay = false;
	}

	/**
	 * A loss that allows ducking only lowers the volume; any other loss pauses.
	 */
	@Override
	public void onFocusLost(boolean ducked) {
		if (ducked) {
			if (player != null) {
				player.setVolume(0.2f, 0.2f);
			}
		} else if (state == PlaybackState.Playing) {
			pause();
			// Set after pause, and only when the state was Playing, so a track the user had
			// already paused stays paused when focus returns.
			autoPlay = true;
		}
	}

	private void play(int index) {
		// An index the playlist rejects, such as -1 from a start with neither TRACK_INDEX nor a
		// playlist, only broadcasts ERROR and leaves the player as it was.
		if (playlist == null || !playlist.isValidIndex(index)) {
			sendError("No track at index " + index);
			return;
		}
		AudioItem item = playlist.getItem(index);
		playlist.setCurrentIndex(index);
		// The same track already prepared is not reloaded: a paused one resumes and a playing one
		// simply continues.
		if (prepared && item.isSameAs(currentItem)) {
			if (state == PlaybackState.Paused) {
				start();
			}
		} else {
			load(item);
		}
	}

	private void load(AudioItem item) {
		// Releasing first sets prepared to false, so getPosition returns -1 while the new track
		// prepares.
		release();
		currentItem = item;
		// TRACK_CHANGED and the new title go out before preparing, so screens update even when the
		// source then fails.
		sendBroadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
		Intent text = new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
		text.putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText());
		sendBroadcast(text);
		setState(PlaybackState.Preparing);
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (item.isAsset()) {
				// An asset opens as a byte range in the app's assets at the playlist's folder, a
				// slash and the item's URI, for example folder/song.mp3.
				AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				player.setDataSource(item.getUri());
			}
			// prepareAsync returns at once; onPrepared or onError follows later.
			player.prepareAsync();
		} catch (IOException e) {
			// An IOException, such as a missing asset, ends in Stopped with an ERROR naming the
			// title, without stopSelf.
			fail("Unable to play " + item.getTitle() + ": " + e.getMessage());
		}
	}

	private void start() {
		// Focus is requested on every start, resumes included.
		focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN);
		player.start();
		setState(PlaybackState.Playing);
	}

	private void pause() {
		// Only Playing can be paused, so a pause while Preparing or already Paused sends no
		// broadcast.
		if (state == PlaybackState.Playing) {
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	private void stop() {
		release();
		focusHelper.abandonFocus();
		setState(PlaybackState.Stopped);
		// Unlike fail, stop also gives up focus and asks the service to end; a bound screen still
		// keeps it running.
		stopSelf();
	}

	private void fail(String message) {
		release();
		setState(PlaybackState.Stopped);
		sendError(message);
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		// prepared is cleared even when there is no player, so it is false whenever player is
		// null.
		prepared = false;
	}

	private void setState(PlaybackState newState) {
		state = newState;
		// The playlist always mirrors the state, so screens that read the playlist see what the
		// broadcast says.
		if (playlist != null) {
			playlist.setPlaybackState(newState);
		}
		Intent intent = new Intent(BROADCAST + "STATE_CHANGED");
		intent.putExtra(EXTRA + "STATE", newState.name());
		intent.putExtra(EXTRA + "PLAYER_TYPE", playerType);
		sendBroadcast(intent);
	}

	private void sendError(String message) {
		Intent intent = new Intent(BROADCAST + "ERROR");
		intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}
}
