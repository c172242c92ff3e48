package com.CyleRia.SaberRubai;

final class ShowLoadedTrackRunnable implements Runnable {
	private final Audio146383 audio;
	private final AudioItem item;
	private final ShoutcastMetadata result;

	ShowLoadedTrackRunnable(Audio146383 audio, AudioItem item,
			ShoutcastMetadata result) {
		this.audio = audio;
		this.item = item;
		this.result = result;
	}

	/**
	 * Replaces dialog 3 with dialog 2 filled from the Shoutcast metadata; the track title keeps
	 * showing what is playing.
	 */
	public void run() {
		audio.removeDialog(3);

		audio.showTrackInfo(item, result);
		audio.trackInfoScrollY = 0;

		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
