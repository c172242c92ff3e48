/*
 * Holds a 7.html page's figures and never changes them: parse builds an instance from the page
 * text or returns null, and empty() hands out the one shared blank instance.
 */
package com.CyleRia.SaberRubai;

/**
 * The figures of a Shoutcast server's 7.html page, whose body is one comma-separated line:
 * current listeners, stream status (1 when a source is on air), peak listeners, max listeners,
 * unique listeners, bitrate (kbps) and the song title now playing.
 */
final class ShoutcastMetadata {
	/**
	 * "No data": the screens compare with this instance by identity.
	 */
	private static final ShoutcastMetadata EMPTY = new ShoutcastMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	ShoutcastMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * Reads the body line of a 7.html page; null when it does not hold the seven fields. The song
	 * title is the rest of the line, commas included.
	 */
	static ShoutcastMetadata parse(String page) {
		// Strips every tag, so "<html><body>12,1,40,500,30,128,Song, Part 2</body></html>" becomes
		// "12,1,40,500,30,128,Song, Part 2".
		String line = page.replaceAll("<[^>]*>", "").trim();
		// The limit of 7 stops splitting after the sixth comma, so the title above stays "Song,
		// Part 2"; fewer than six commas gives fewer than seven fields.
		String[] fields = line.split(",", 7);
		if (fields.length < 7) {
			return null;
		}
		try {
			// The numbers are trimmed before parsing but the title is not, so " Song" keeps its
			// leading space; a field such as "128kbps" throws, and parse returns null.
			return new ShoutcastMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static ShoutcastMetadata empty() {
		return EMPTY;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getStatus() {
		return status;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getBitrate() {
		return bitrate;
	}

	String getSongTitle() {
		return songTitle;
	}
}
