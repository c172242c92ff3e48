/*
 * Runs SetRingtoneService's onHandleIntent on a Robolectric-built service with an intent holding
 * an asset-backed AudioItem, a folder and a ringtone type, then returns the action of the last
 * broadcast the application recorded. The single test expects the error action for an asset named
 * missing.ogg.
 */
package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private String setSound(String assetName, int type) {
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM",
				new AudioItem(assetName, "Tone", "", TrackType.ASSET, "", "", ""));
		intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", "Audio146382/playlist_610270_499528_146382");
		intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);
		// create() only runs onCreate, so onHandleIntent is called directly on the test thread,
		// and any broadcast it sends from that thread is recorded before the list is read.
		Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void missingAssetBroadcastsError() {
		assertEquals("com.CyleRia.SaberRubai.SetRingtoneService.ERROR",
				setSound("missing.ogg", RingtoneManager.TYPE_ALARM));
	}
}
