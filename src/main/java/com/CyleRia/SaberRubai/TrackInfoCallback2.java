/*
 * Contract a tag fetch uses to hand its result back to a screen.
 */
package com.CyleRia.SaberRubai;

/**
 * Receives the tags AssetFetchTask or HtmlTask read, on the main thread; null when the track
 * could not be read.
 */
interface TrackInfoCallback2 {
	void onTrackInfo(TrackInfo info);
}
