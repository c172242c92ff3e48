/*
 * Reads an activity's declared parent from its manifest entry through the package manager, for Up
 * navigation.
 */
package com.CyleRia.SaberRubai;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Up navigation, as the manifest sets it out.
 */
final class NavigationHelper {
	/**
	 * The parentActivityName of the activity's manifest entry, or null when it has none.
	 */
	static String getParentActivityName(Activity activity) {
		try {
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).parentActivityName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
