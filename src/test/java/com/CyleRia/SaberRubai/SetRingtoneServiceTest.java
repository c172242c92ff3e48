package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private String setSound(String assetName, int type) {
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM",
				new AudioItem(assetName, "Tone", "", TrackType.ASSET, "", "", ""));
		intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER", "setringtone");
		intent.putExtra("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE", type);
		Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void assetTrackBecomesTheDefaultOfEachType() throws Exception {
		byte[] asset = read(app.getAssets().open("setringtone/tone.wav"));
		for (int type : new int[] { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
				RingtoneManager.TYPE_ALARM }) {
			assertEquals("com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET", setSound("tone.wav", type));
			Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, type);
			assertNotNull(sound);
			assertArrayEquals(asset, read(app.getContentResolver().openInputStream(sound)));
		}
	}

	@Test
	public void missingAssetBroadcastsError() {
		assertEquals("com.CyleRia.SaberRubai.SetRingtoneService.ERROR",
				setSound("missing.wav", RingtoneManager.TYPE_ALARM));
	}
}
