package com.CyleRia.SaberRubai;

/**
 * Shows dialog 2 from the loaded metadata; fetchExtras runs only after the dialog is shown.
 */
final class LoadTrackTask implements Runnable {
	final Audio146388 audio;

	final AudioItem item;

	final ShoutcastMetadata r;

	LoadTrackTask(final Audio146388 audio, final AudioItem item,
			final ShoutcastMetadata r) {
		this.audio = audio;
		this.item = item;
		this.r = r;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);

		Audio146388.applyLoadedInfo(audio, item, r);

		Audio146388.fillTrackFields(audio);

		audio.trackInfoShowing = true;

		audio.showDialog(2);

		Audio146388.fetchExtras(audio, item.getFilename());
	}
}
