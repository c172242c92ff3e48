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
	 * Replaces dialog 3 with dialog 2 filled from the Shoutcast metadata, then sets the track
	 * title from the item's uid.
	 */
	public void run() {
		audio.removeDialog(3);

		Audio146383.applyTrackInfo(audio, item, result);
		Audio146383.prepareTrackInfo(audio);

		audio.showingTrackInfo = true;
		audio.showDialog(2);

		Audio146383.setTrackTitle(audio, item.getUid());
	}
}
