package com.CyleRia.SaberRubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shared layouts and menus the screens look into. */
@RunWith(RobolectricTestRunner.class)
public class SharedResourcesTest {
	private final Activity host = Robolectric.buildActivity(ScreenListActivity.class).setup().get();

	@Test
	public void sharedLayoutsAndMenusHoldWhatTheScreensLookUp() {
		LayoutInflater inflater = LayoutInflater.from(host);
		View list = inflater.inflate(R.layout.audio_list, null);
		assertTrue(list.findViewById(android.R.id.list) instanceof ListView);
		assertTrue(list.findViewById(R.id.contentLayout) instanceof LinearLayout);
		assertTrue(list.findViewById(R.id.background_image) instanceof ImageView);
		ViewStub stub = (ViewStub) list.findViewById(R.id.music_controls);
		stub.setLayoutResource(R.layout.music_controls);
		stub.setInflatedId(View.NO_ID);
		View controls = stub.inflate();
		for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next}) {
			assertTrue(list.findViewById(id) instanceof ImageButton);
		}
		assertTrue(list.findViewById(R.id.seekbar) instanceof SeekBar);
		for (int id : new int[] {R.id.track_title, R.id.time_current, R.id.time_total}) {
			assertTrue(controls.findViewById(id) instanceof TextView);
		}
		assertTrue(list.findViewById(R.id.indicator_shuffle) instanceof ImageView);
		assertTrue(list.findViewById(R.id.indicator_repeat) instanceof ImageView);
		assertTrue(list.findViewById(R.id.indicator_shuffle_box).isClickable());
		assertTrue(list.findViewById(R.id.indicator_repeat_box).isClickable());

		View info = inflater.inflate(R.layout.audio_track_info, null);
		assertTrue(info.findViewById(R.id.scrollview) instanceof ScrollView);
		assertTrue(info.findViewById(R.id.title_text) instanceof TextView);
		int[][] rows = {
				{R.id.artist_heading, R.id.artist_line, R.id.artist_text},
				{R.id.album_heading, R.id.album_line, R.id.album_text},
				{R.id.year_heading, R.id.year_line, R.id.year_text},
				{R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text},
				{R.id.description_heading, R.id.description_line, R.id.description_text}};
		for (int[] row : rows) {
			assertNotNull(info.findViewById(row[0]));
			assertNotNull(info.findViewById(row[1]));
			assertTrue(info.findViewById(row[2]) instanceof TextView);
		}
		assertNotNull(inflater.inflate(R.layout.actionbar_indeterminate_progress, null));

		// The screens inflate both menus into one, with ActionBarSherlock's inflater.
		Menu menu = new MenuBuilder(host);
		new MenuInflater(host).inflate(R.menu.audio_list_options_menu, menu);
		new MenuInflater(host).inflate(R.menu.default_options_menu, menu);
		for (int id : new int[] {R.id.share, R.id.stop, R.id.goto_current_track, R.id.refresh}) {
			assertNotNull(menu.findItem(id));
		}
		SubMenu shuffle = menu.findItem(R.id.shuffle_mode).getSubMenu();
		shuffle.findItem(R.id.shuffle_mode_on).setChecked(true);
		shuffle.findItem(R.id.shuffle_mode_off).setChecked(true);
		assertFalse(shuffle.findItem(R.id.shuffle_mode_on).isChecked());
		// Checking one repeat mode unchecks the one checked before.
		SubMenu repeat = menu.findItem(R.id.repeat_mode).getSubMenu();
		repeat.findItem(R.id.repeat_mode_off).setChecked(true);
		repeat.findItem(R.id.repeat_mode_all).setChecked(true);
		assertFalse(repeat.findItem(R.id.repeat_mode_off).isChecked());
		assertTrue(repeat.findItem(R.id.repeat_mode_all).isChecked());
		assertTrue(repeat.findItem(R.id.repeat_mode_single).isCheckable());
	}
}
