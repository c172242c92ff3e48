/*
 * Runnable that scrolls the given ScrollView to x 0 and Audio146427's trackInfoScrollY, which is
 * read when the task runs rather than when it is built.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollToPositionTask22 implements Runnable {
	    private final Audio146427 activity;
	    private final ScrollView scrollView;
	
	    ScrollToPositionTask22(Audio146427 activity, ScrollView scrollView) {
	        this.activity = activity;
	        this.scrollView = scrollView;
	    }
	
	    @Override
	    public void run() {
	        scrollView.scrollTo(0, activity.trackInfoScrollY);
	    }
	}
