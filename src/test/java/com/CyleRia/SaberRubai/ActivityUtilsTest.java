package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The default options menu as a screen hands it to ActivityUtils: home goes up to the launcher, about opens the about dialog. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {
	/** Stands where a screen will: its menu, its about dialog, the launcher as its parent. */
	public static class Host extends SherlockListActivity {
		@Override
		protected void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			ActionBar bar = getSupportActionBar();
			ActivityUtils.setupActionBar(bar, false, new HomeAsUpPolicy().shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, bar, ActivityUtils.getThemeId(this));
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
			return super.onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}

		@Override
		protected Dialog onCreateDialog(int id) {
			return id == 0 ? AboutDialogHelper.createAboutDialog(this) : super.onCreateDialog(id);
		}
	}

	private Host host;

	@Before
	public void startHost() {
		ActivityInfo info = new ActivityInfo();
		info.packageName = RuntimeEnvironment.getApplication().getPackageName();
		info.name = Host.class.getName();
		info.parentActivityName = ScreenListActivity.class.getName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
		host = Robolectric.buildActivity(Host.class).setup().get();
	}

	@Test
	public void homeGoesUpToTheLauncher() {
		assertTrue((host.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(host).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(host).getNextStartedActivity();
		assertEquals(ScreenListActivity.class.getName(), up.getComponent().getClassName());
		assertTrue(host.isFinishing());
	}

	@Test
	public void aboutOpensTheAboutDialog() {
		MenuBuilder menu = new MenuBuilder(host);
		host.onCreateOptionsMenu(menu);
		assertTrue(host.onOptionsItemSelected(menu.findItem(R.id.about)));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("About SaberRubai", shadowOf(dialog).getTitle().toString());
	}
}
