/*
 * doInBackground writes url and errorCode on a worker thread, and onPostExecute reads them on the
 * main thread; AsyncTask orders the two. -1 marks a network or HTTP failure and -3 a page that
 * parse rejects. In both cases the listener gets onError and then empty metadata through onLoaded.
 */
package com.CyleRia.SaberRubai;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the Shoutcast figures of a live stream from the 7.html page at its server's root, e.g.
 * "http://host:8000/;stream.mp3" reads "http://host:8000/7.html". Executed with the stream URI.
 */
final class MetadataFetchTask extends MetadataTask<String, ShoutcastMetadata> {
	private final TrackLoadListener listener;
	private String url;
	/**
	 * 0 means success; a task runs once, so it is never reset.
	 */
	private int errorCode;

	MetadataFetchTask(TrackLoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected ShoutcastMetadata doInBackground(String... urls) {
		url = urls[0];
		String page;
		try {
			// Resolving the absolute path "/7.html" against the stream URL drops its path and
			// query but keeps the scheme, host and port.
			HttpURLConnection connection = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
			// A Shoutcast server sends the page only to browsers; others get the stream.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			try {
				// A non-200 code becomes an IOException, so it takes the same -1 path as a failed
				// connection.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode());
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				// The page is decoded as UTF-8 whatever charset the server declares.
				page = body.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			errorCode = -1;
			return ShoutcastMetadata.empty();
		}
		ShoutcastMetadata metadata = ShoutcastMetadata.parse(page);
		// A null from parse means the page held no figures; -3 tells this apart from a network
		// failure.
		if (metadata == null) {
			errorCode = -3;
			return ShoutcastMetadata.empty();
		}
		return metadata;
	}

	@Override
	protected void onPostExecute(ShoutcastMetadata metadata) {
		// onError comes before onLoaded, so the listener can note the failed URL before it uses
		// the result.
		if (errorCode != 0) {
			listener.onError(url, errorCode);
		}
		listener.onLoaded(metadata);
	}
}
