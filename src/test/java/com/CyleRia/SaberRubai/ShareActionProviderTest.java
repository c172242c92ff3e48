package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share item's action view lists the app that takes text and starts it with the track's text. */
@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {
	@Test
	public void listsAnAppForTextAndStartsItWithTheText() throws Exception {
		Activity host = Robolectric.buildActivity(ScreenListActivity.class).setup().get();
		PackageManager packageManager = host.getPackageManager();
		ActivityInfo notes = new ActivityInfo();
		notes.packageName = "org.example.notes";
		notes.name = "org.example.notes.NewNote";
		notes.nonLocalizedLabel = "Notes";
		shadowOf(packageManager).addOrUpdateActivity(notes);
		ComponentName notesName = new ComponentName(notes.packageName, notes.name);
		shadowOf(packageManager).addIntentFilterForActivity(notesName, new IntentFilter(Intent.ACTION_SEND, "text/plain"));

		ShareActionProvider provider = new ShareActionProvider(host);
		provider.a("share_history.xml");
		provider.a(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Listening to Track One"));
		ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
		host.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		assertEquals(1, view.b.getActivityCount());
		assertEquals("Notes", view.b.getDefaultActivity().loadLabel(packageManager).toString());
		assertEquals(View.VISIBLE, view.h.getVisibility());
		view.h.performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(notesName, started.getComponent());
		assertEquals("Listening to Track One", started.getStringExtra(Intent.EXTRA_TEXT));
	}
}
