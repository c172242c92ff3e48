/*
 * Checks that track info asked for on an asset and interrupted by a rotation still shows the
 * asset's title once the recreated screen's services run, and that the list then holds every file.
 */
package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The screen whose playlist holds a feed, so that its list comes from its playlist manager after
 * the screen has started.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio146383Test extends ScreenTestBase {
	public Audio146383Test() {
		super("Foghorns and Tides");
	}

	@Test
	public void trackInfoPendingAtRotationIsPreparedAgainBeforeThePlaylistArrives() throws Exception {
		open();
		// The fetch of the track's tags is still running when the screen turns.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		int asset = first("asset");
		contextItem(asset, R.string.audio_context_menu_track_info);
		// recreate destroys the activity and builds a new one, so screen must be fetched again.
		controller.recreate();
		screen = controller.get();
		// The system brings back the "getting track info" dialog (id 3) before the manager answers.
		screen.showDialog(3);
		runServices();
		assertEquals(titles[asset], trackInfo(R.id.title_text));
		assertEquals(files.length, screen.getListAdapter().getCount());
	}
}
