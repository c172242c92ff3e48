/*
 * Runs MediaMetadataRetriever over one asset descriptor off the main thread, and in onPostExecute
 * passes the resulting TrackInfo, or null on a runtime failure, to the listener.
 */
package com.CyleRia.SaberRubai;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the artist, album and year tags of an asset track from its AssetFileDescriptor, which
 * it closes. An unreadable track gives null info.
 */
final class AssetFetchTask extends MetadataTask<AssetFileDescriptor, TrackInfo> {
	private final TrackInfoCallback2 listener;

	AssetFetchTask(TrackInfoCallback2 listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... files) {
		// Only the first descriptor passed to execute is read.
		AssetFileDescriptor file = files[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Offset and length select the track's bytes within the file the descriptor points to.
			retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			return new TrackInfo(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			// The retriever is released before the descriptor is closed; an IOException from
			// closing is dropped.
			try {
				retriever.release();
				file.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		listener.onTrackInfo(info);
	}
}
