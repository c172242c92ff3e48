/*
 * doInBackground runs on a worker thread, and onPostExecute passes the result to the listener on
 * the main thread, so the listener gets null when the source cannot be opened.
 */
package com.CyleRia.SaberRubai;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the artist, album and year tags of a remote track from its URI. An unreadable track
 * gives null info.
 */
final class HtmlTask extends MetadataTask<String, TrackInfo> {
	private final TrackInfoCallback2 listener;

	HtmlTask(TrackInfoCallback2 listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... uris) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The empty map adds no request headers. An unreadable source makes setDataSource
			// throw a RuntimeException, which the catch below turns into null.
			retriever.setDataSource(uris[0], new HashMap<String, String>());
			return new TrackInfo(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				// finally runs after TrackInfo is built from the retriever, so the tags are read
				// before release on success and failure alike.
				retriever.release();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		listener.onTrackInfo(info);
	}
}
