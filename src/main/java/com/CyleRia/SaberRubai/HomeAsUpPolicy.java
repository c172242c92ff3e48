/*
 * Decides once whether an activity uses home-as-up and caches the answer.
 */
package com.CyleRia.SaberRubai;

import android.app.Activity;

public final class HomeAsUpPolicy {
	private boolean homeAsUp;
	private boolean homeAsUpResolved;

	public final boolean shouldUseHomeAsUp(final Activity activity, final String tag) {
		// Later calls return the cached value, even for a different activity or tag.
		if (!homeAsUpResolved) {
			final String s = "shouldUseHomeAsUp called from " + activity;
			// The result is true unless tag is "none" and no parent activity name is found; tag
			// "none" with a parent gives true.
			homeAsUp = !"none".equals(tag)
					|| (NavigationHelper.getParentActivityName(activity) != null);
			homeAsUpResolved = true;
		}

		return homeAsUp;
	}
}
