package com.CyleRia.SaberRubai;

/**
 * Receives the Shoutcast figures MetadataFetchTask read for a live stream, on the main thread.
 */
interface TrackLoadListener {
	/**
	 * After a failed fetch this gets ShoutcastMetadata.empty().
	 */
	void onLoaded(ShoutcastMetadata metadata);

	/**
	 * Comes before onLoaded when the fetch failed: -1 when the server's 7.html could not be read,
	 * -3 when it was read but does not hold the seven figures. url is the stream URI.
	 */
	void onError(String url, int errorCode);
}
