/*
 * Static helpers the screens share: one finds the theme resource an activity runs with, others set
 * the action bar's navigation mode, home-as-up and themed background, and one routes the options
 * menu's home and about items. getThemeId's result is what applyTheme and applyActionBarTheme
 * expect as themeId.
 */
package com.CyleRia.SaberRubai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar, theme and options menu helper. The theme id is the theme the activity
 * runs with, as its manifest entry (or else the application's) names it.
 */
final class ActivityUtils {
	/** Every screen's onCreateDialog builds the about dialog for this id. */
	private static final int DIALOG_ABOUT = 0;

	/**
	 * Any Context that is not an Activity, or an activity the package manager cannot find, gets
	 * the application's theme.
	 */
	static int getThemeId(Context context) {
		if (context instanceof Activity) {
			try {
				return context.getPackageManager()
						.getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
			} catch (PackageManager.NameNotFoundException e) {
				// Not in the manifest: the application's theme applies.
			}
		}
		return context.getApplicationInfo().theme;
	}

	/**
	 * The app title, which the share text names when nothing else is known.
	 */
	static String getAppName(Context context, int themeId) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Shows the tabs or the standard navigation, and the home button as up or not.
	 */
	static void setupActionBar(ActionBar bar, boolean tabs, boolean homeAsUp) {
		bar.setNavigationMode(tabs ? ActionBar.NAVIGATION_MODE_TABS : ActionBar.NAVIGATION_MODE_STANDARD);
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/**
	 * Gives the action bar the background of the theme's action bar style.
	 */
	static void applyTheme(Context context, ActionBar bar, int themeId) {
		// Two lookups: the theme gives the id of its action bar style, then that style gives its
		// background. A theme without the attribute yields 0 and the bar is left as it is.
		TypedArray theme = context.obtainStyledAttributes(themeId, new int[] { R.attr.actionBarStyle });
		int style = theme.getResourceId(0, 0);
		// Each TypedArray is recycled as soon as its value is read, before the next one is
		// obtained.
		theme.recycle();
		if (style != 0) {
			TypedArray attrs = context.obtainStyledAttributes(style, new int[] { R.attr.background });
			Drawable background = attrs.getDrawable(0);
			attrs.recycle();
			// A style without a background also leaves the bar unchanged.
			if (background != null) {
				bar.setBackgroundDrawable(background);
			}
		}
	}

	/**
	 * The same, again, when the screen comes back to the front.
	 */
	static void applyActionBarTheme(ActionBar bar, int themeId) {
		// Attributes resolve through the bar's own themed context rather than the activity's.
		applyTheme(bar.getThemedContext(), bar, themeId);
	}

	/**
	 * The default_options_menu items: home goes up to the parent activity the manifest names,
	 * "about" opens the screen's about dialog. Returns false for any other item.
	 */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// With no parent named, false is returned so the caller's default handling of home
			// takes over.
			String parent = NavigationHelper.getParentActivityName(activity);
			if (parent == null) {
				return false;
			}
			// CLEAR_TOP brings back an existing parent instance by clearing the activities above
			// it, and finish() also removes this screen.
			activity.startActivity(new Intent().setClassName(activity, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			activity.finish();
			return true;
		}
		if (id == R.id.about) {
			activity.showDialog(DIALOG_ABOUT);
			return true;
		}
		return false;
	}
}
