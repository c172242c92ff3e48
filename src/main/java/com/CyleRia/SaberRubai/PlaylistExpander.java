/*
 * Expands a playlist on whatever thread calls build, while another thread may call cancel. The
 * state is volatile, and build's start and finish check it under the object's lock, so a cancel
 * made before those checks is not overwritten by them. Build walks the entries in order and
 * fetches each feed over HTTP, pull-parsing it into tracks. The Playlist is made only at the end.
 */
package com.CyleRia.SaberRubai;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the full playlist from a screen's four resource arrays: every entry becomes a track, as in
 * PlaylistBuilder, except a FEED entry, whose podcast feed (RSS) is read from its server and whose
 * episodes (enclosures) take its place as REMOTE tracks. The new playlist keeps the id, name,
 * source, play order and repeat mode of the one it expands. The job can be cancelled from another
 * thread: build then stops before the next feed and returns null.
 */
final class PlaylistExpander {
	/**
	 * Matches the first run of exactly four digits that stands alone as a word; a five-digit run
	 * does not match.
	 */
	private static final Pattern YEAR = Pattern.compile("\\b(\\d{4})\\b");
	private final String id;
	private final String name;
	private PlaylistSource source = PlaylistSource.AUTOMATIC;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Empty until addTracks is called, so build with no tracks gives an empty playlist.
	 */
	private String[] files = new String[0];
	private String[] titles;
	private String[] descriptions;
	private String[] types;
	private volatile JobState state = JobState.PENDING;

	PlaylistExpander(String id, String name) {
		this.id = id;
		this.name = name;
	}

	PlaylistExpander setSource(PlaylistSource source) {
		this.source = source;
		return this;
	}

	PlaylistExpander setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/**
	 * The arrays are read at the same place: file, title, description and type of each entry.
	 */
	PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.types = types;
		return this;
	}

	/**
	 * The expanded playlist, or null if the job was cancelled or a feed could not be read (FAILED).
	 */
	Playlist build() {
		// A cancel made before this check makes build return null without any network access.
		synchronized (this) {
			if (state == JobState.CANCELLED) {
				return null;
			}
			state = JobState.RUNNING;
		}
		List<AudioItem> items = new ArrayList<AudioItem>();
		try {
			// Cancellation is checked only between entries, so a feed already being read is
			// finished first.
			for (int i = 0; i < files.length && !isCancelled(); i++) {
				TrackType type = TrackType.fromName(PlaylistBuilder.at(types, i));
				if (type == TrackType.FEED) {
					// A feed entry's own title and description from the arrays are not used; its
					// episodes take its place.
					readFeed(type.uriOf(files[i]), items);
				} else {
					items.add(new AudioItem(type.uriOf(files[i]), PlaylistBuilder.at(titles, i),
							PlaylistBuilder.at(descriptions, i), type, "", "", ""));
				}
			}
		} catch (IOException e) {
			// One unreadable feed fails the whole expansion, and the tracks read so far are
			// dropped.
			e.printStackTrace();
			finish(JobState.FAILED);
			return null;
		}
		finish(JobState.FINISHED);
		// Checked again, so a cancel that arrives during the last feed still gives null.
		return isCancelled() ? null : new Playlist(id, name, source, items, playOrder, repeatMode);
	}

	void cancel() {
		// Build sees this before its next entry and again at the end.
		state = JobState.CANCELLED;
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

	private synchronized void finish(JobState endState) {
		// A cancel is final here: FINISHED or FAILED never replaces it.
		if (state != JobState.CANCELLED) {
			state = endState;
		}
	}

	/**
	 * Adds a track for each item of the feed that has an enclosure: its title and description, the
	 * item's author (or the feed's) as artist, the feed's title as album and the year of its date.
	 */
	private static void readFeed(String address, List<AudioItem> items) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			// Any status other than 200 OK counts as a read error and fails the expansion.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
			}
			InputStream in = connection.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser take the charset from the document itself.
			parser.setInput(in, null);
			String album = "", feedAuthor = "";
			// Per-episode fields; they are reset at each item start and used at its end tag.
			String title = null, description = "", author = "", year = "", url = null;
			boolean inItem = false;
			// One forward pass over the events; nextText moves the parser past an element's text,
			// so nested text is never read twice.
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if ("item".equals(tag)) {
						inItem = true;
						title = null;
						description = author = year = "";
						url = null;
					} else if ("enclosure".equals(tag) && inItem) {
						url = parser.getAttributeValue(null, "url");
					} else if ("title".equals(tag)) {
						// A title outside an item becomes the album only the first time, so later
						// titles outside items do not replace the feed's own.
						if (inItem) {
							title = parser.nextText().trim();
						} else if (album.length() == 0) {
							album = parser.nextText().trim();
						}
					} else if ("description".equals(tag) && inItem) {
						description = parser.nextText().trim();
					} else if ("author".equals(tag) || "itunes:author".equals(tag)) {
						// Inside an item the author belongs to that episode; outside, it is the
						// feed's, used for episodes without their own.
						if (inItem) {
							author = parser.nextText().trim();
						} else {
							feedAuthor = parser.nextText().trim();
						}
					} else if ("pubDate".equals(tag) && inItem) {
						// A date without a standalone four-digit group leaves the year empty.
						Matcher m = YEAR.matcher(parser.nextText());
						year = m.find() ? m.group(1) : "";
					}
				} else if (event == XmlPullParser.END_TAG && "item".equals(tag)) {
					inItem = false;
					// Items without an enclosure url add nothing, and a missing title falls back
					// to the url.
					if (url != null) {
						items.add(new AudioItem(TrackType.REMOTE.uriOf(url), title != null ? title : url, description,
								TrackType.REMOTE, author.length() > 0 ? author : feedAuthor, album, year));
					}
				}
			}
		} catch (XmlPullParserException e) {
			// Malformed XML is turned into an IOException, so build's single catch marks the job
			// FAILED.
			throw new IOException("not a feed: " + address);
		} finally {
			// The connection is released whether parsing succeeds, throws or hits a bad status.
			connection.disconnect();
		}
	}
}
