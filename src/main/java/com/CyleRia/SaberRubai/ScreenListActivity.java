/*
 * Builds the launch list from the package's own activity entries: the class names go into mScreens
 * and their labels into the adapter in the same order, so the position of a tapped row picks the
 * class to start.
 */
package com.CyleRia.SaberRubai;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: lists the screens that the manifest declares with this activity as their parent, and opens the one tapped.
 */
public class ScreenListActivity extends ListActivity {
	/**
	 * Runs parallel to the adapter's labels: index i in each list refers to the same activity.
	 */
	private final List<String> mScreens = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> labels = new ArrayList<String>();
		try {
			for (ActivityInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
				// Matches the parent by its full class name, so renaming or moving this class
				// drops every screen from the list.
				if (getClass().getName().equals(info.parentActivityName)) {
					mScreens.add(info.name);
					labels.add(info.loadLabel(getPackageManager()).toString());
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Our own package is always there.
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent().setClassName(this, mScreens.get(position)));
	}
}
