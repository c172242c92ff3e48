/*
 * One instance carries one job. Built with a playlist, it turns the playlist into JSON right away,
 * and save writes that JSON. Built empty, load fills the JSON and the timestamp, and getPlaylist
 * decodes them. Load's start and end go through the synchronized begin and end, so a cancel
 * already set is not overwritten by them; save sets the state directly. The keys toJson writes
 * must match the keys getPlaylist reads.
 */
package com.CyleRia.SaberRubai;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads and saves a playlist as a JSON file in the app's files directory, stamped with the time it
 * was saved (timestamp, in ms). A load reads the file; getPlaylist then makes the playlist from it.
 * The state tells how the job went; a manager may set it to CANCELLED from another thread, which
 * stops a load before it reads.
 */
final class PlaylistStorage {
	/**
	 * Set from outside without a lock; begin and end never replace CANCELLED.
	 */
	volatile JobState state = JobState.PENDING;
	/** When the loaded playlist was saved (ms since 1970), or when this one was. */
	long timestamp;
	private JSONObject json;

	PlaylistStorage() {
	}

	PlaylistStorage(Playlist playlist) {
		// The playlist is read only here, so changes made to it afterwards are not saved.
		json = toJson(playlist);
	}

	boolean isPending() {
		return state == JobState.PENDING;
	}

	boolean isRunning() {
		return state == JobState.RUNNING;
	}

	boolean isCancelled() {
		return state == JobState.CANCELLED;
	}

	boolean hasFailed() {
		return state == JobState.FAILED;
	}

	/**
	 * Reads fileName. A missing file throws FileNotFoundException, a read error IOException; a file
	 * that is no saved playlist leaves the job FAILED.
	 */
	void load(Context context, String fileName) throws IOException {
		// A load cancelled beforehand returns quietly, without reading and without throwing.
		if (!begin()) {
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			FileInputStream in = context.openFileInput(fileName);
			try {
				// The whole file is read into memory before parsing.
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing or unreadable file marks the job FAILED before the exception goes on to
			// the caller.
			end(JobState.FAILED);
			throw e;
		}
		try {
			// A file without a timestamp also fails, because getLong throws JSONException.
			json = new JSONObject(bytes.toString("UTF-8"));
			timestamp = json.getLong("timestamp");
			end(JobState.FINISHED);
		} catch (JSONException e) {
			// Cleared so that getPlaylist returns null after a failed parse.
			json = null;
			end(JobState.FAILED);
		}
	}

	/**
	 * Writes the playlist given to the constructor to fileName, stamped with the present time.
	 */
	void save(Context context, String fileName) throws IOException {
		// Save does not check for an earlier cancel; it sets RUNNING straight away.
		state = JobState.RUNNING;
		try {
			timestamp = System.currentTimeMillis();
			// The stamp goes into the same JSON object, so saving again just replaces the key.
			json.put("timestamp", timestamp);
			// MODE_PRIVATE replaces any existing file with this one.
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			state = JobState.FINISHED;
		} catch (IOException e) {
			state = JobState.FAILED;
			throw e;
		} catch (JSONException e) {
			state = JobState.FAILED;
			// JSON errors reach callers as IOException, so save has a single failure type.
			throw new IOException(e.toString());
		}
	}

	/**
	 * The loaded playlist, or null if none was loaded or its contents are not a playlist.
	 */
	Playlist getPlaylist(Context context) {
		if (json == null) {
			return null;
		}
		try {
			JSONArray tracks = json.getJSONArray("tracks");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject t = tracks.getJSONObject(i);
				// uri, title, description and type are required, and a missing one throws
				// JSONException. artist, album and year are read with optString, so a track
				// without them gets empty strings.
				items.add(new AudioItem(t.getString("uri"), t.getString("title"), t.getString("description"),
						TrackType.valueOf(t.getString("type")), t.optString("artist"), t.optString("album"),
						t.optString("year")));
			}
			// A missing name gives a playlist with a null name.
			Playlist playlist = new Playlist(json.getString("id"), json.optString("name", null),
					PlaylistSource.valueOf(json.getString("source")), items,
					PlayOrder.valueOf(json.getString("playOrder")), RepeatMode.valueOf(json.getString("repeatMode")));
			JSONArray order = json.getJSONArray("order");
			int[] saved = new int[order.length()];
			for (int i = 0; i < saved.length; i++) {
				saved[i] = order.getInt(i);
			}
			// The order is restored before the current index. A saved order of the wrong size is
			// ignored, and the constructor's own order stays, which is random for SHUFFLE.
			playlist.setOrder(saved);
			// An out-of-range saved index is ignored, leaving the constructor's 0, or -1 for an
			// empty playlist.
			playlist.setCurrentIndex(json.getInt("currentIndex"));
			playlist.setPlaybackState(PlaybackState.valueOf(json.getString("playbackState")));
			return playlist;
		} catch (JSONException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static JSONObject toJson(Playlist playlist) {
		try {
			JSONObject json = new JSONObject();
			json.put("id", playlist.getId());
			json.put("name", playlist.getName());
			json.put("source", playlist.getSource().name());
			json.put("playOrder", playlist.getPlayOrder().name());
			json.put("repeatMode", playlist.getRepeatMode().name());
			json.put("playbackState", playlist.getPlaybackState().name());
			json.put("currentIndex", playlist.getCurrentIndex());
			JSONArray order = new JSONArray();
			for (int index : playlist.getOrder()) {
				order.put(index);
			}
			json.put("order", order);
			JSONArray tracks = new JSONArray();
			for (int i = 0; i < playlist.size(); i++) {
				AudioItem item = playlist.getItem(i);
				tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("type", item.getTrackType().name())
						.put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
			}
			json.put("tracks", tracks);
			return json;
		} catch (JSONException e) {
			// Wrapped in an unchecked exception, so the constructor declares no checked exception.
			throw new IllegalStateException(e);
		}
	}

	/** PENDING to RUNNING, unless the job was cancelled first. */
	private synchronized boolean begin() {
		// Checked and set inside one synchronized method, so end's check cannot run in between.
		if (state == JobState.CANCELLED) {
			return false;
		}
		state = JobState.RUNNING;
		return true;
	}

	/** RUNNING to its end state, unless the job was cancelled meanwhile. */
	private synchronized void end(JobState endState) {
		if (state != JobState.CANCELLED) {
			state = endState;
		}
	}
}
