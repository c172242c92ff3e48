package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.app.ListActivity;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.CyleRia.SaberRubai.stub.ShoutcastStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The start: the launcher lists every screen in the build and opens the one tapped. Run alone, it prints what they show. */
@RunWith(RobolectricTestRunner.class)
public class ScreenListActivityTest {
	private ShoutcastStandIn server;

	/** The host's part: the screens' remote tracks, live streams and feeds are on the stand-in, on this machine. */
	@Before
	public void startServer() throws Exception {
		server = new ShoutcastStandIn(0, "Stand-in song", 32);
		server.start();
		System.setProperty(TrackType.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/");
	}

	@After
	public void stopServer() {
		// The property is cleared as well as the server stopped, so no later code builds URIs for
		// a server that is gone.
		System.clearProperty(TrackType.SERVER_PROPERTY);
		server.stop();
	}

	@Test
	public void listsTheScreensAndOpensTheOneTapped() throws Exception {
		// The host's part: binding the playback service hands the screens the real one.
		Application app = RuntimeEnvironment.getApplication();
		// Registering this binder makes every bindService call for AudioService receive the binder
		// of this one created service.
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				Robolectric.buildService(AudioService.class).create().get().onBind(null));
		ScreenListActivity launcher = Robolectric.buildActivity(ScreenListActivity.class).setup().get();
		List<String> screens = new ArrayList<String>();
		// The expected screens come from the package's declared activities, in declaration order.
		// The test asserts that row i opens screens.get(i), so the launcher's rows must follow the
		// same order.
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
			// Robolectric records startActivity instead of performing it, so
			// getNextStartedActivity returns the intent the tap produced.
			Shadows.shadowOf(list).performItemClick(i);
			Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
			assertEquals(screens.get(i), started.getComponent().getClassName());
			// What the screen shows: its title and rows.
			ListActivity screen = (ListActivity) Robolectric.buildActivity(Class.forName(screens.get(i)).asSubclass(ListActivity.class), started).setup().get();
			// A playlist with a feed comes from the screen's playlist manager: the host runs the intents it is started with.
			for (Intent service; (service = Shadows.shadowOf(app).getNextStartedService()) != null; Shadows.shadowOf(Looper.getMainLooper()).idle()) {
				// Started services are taken from the queue one at a time, and the main looper is
				// idled after each one so that work it posts runs and may queue more. The loop
				// ends when the queue is empty. Started services that are not IntentService
				// subclasses are dropped without being run.
				Class<?> type = Class.forName(service.getComponent().getClassName());
				if (IntentService.class.isAssignableFrom(type)) {
					// onHandleIntent is protected, so reflection calls it directly on a freshly
					// built service. The work then runs synchronously, not on a worker thread.
					Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
					handle.setAccessible(true);
					handle.invoke(Robolectric.buildService(type.asSubclass(IntentService.class), service).create().get(), service);
				}
			}
			System.out.println("    " + screen.getTitle());
			ListAdapter rows = screen.getListAdapter();
			// Every screen must show at least one row once its services have run.
			assertTrue(rows.getCount() > 0);
			for (int row = 0; row < rows.getCount(); row++) {
				// A null convertView makes the adapter inflate a fresh row, whose text1 holds the
				// title.
				TextView title = (TextView) rows.getView(row, null, screen.getListView()).findViewById(android.R.id.text1);
				System.out.println("      " + title.getText());
			}
		}
	}
}
