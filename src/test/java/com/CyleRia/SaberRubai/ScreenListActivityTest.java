package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The start: the launcher lists every screen in the build and opens the one tapped. Run alone, it prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class ScreenListActivityTest {
	@Test
	public void listsTheScreensAndOpensTheOneTapped() throws Exception {
		ScreenListActivity launcher = Robolectric.buildActivity(ScreenListActivity.class).setup().get();
		List<String> screens = new ArrayList<String>();
		for (ActivityInfo info : launcher.getPackageManager().getPackageInfo(launcher.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			if (ScreenListActivity.class.getName().equals(info.parentActivityName)) {
				screens.add(info.name);
			}
		}
		ListView list = launcher.getListView();
		assertEquals(screens.size(), list.getAdapter().getCount());
		System.out.println(launcher.getTitle());
		for (int i = 0; i < screens.size(); i++) {
			System.out.println("  " + list.getAdapter().getItem(i));
			Shadows.shadowOf(list).performItemClick(i);
			Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
			assertEquals(screens.get(i), started.getComponent().getClassName());
		}
	}
}
