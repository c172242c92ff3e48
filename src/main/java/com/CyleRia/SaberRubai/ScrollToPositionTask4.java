/*
 * Runnable that scrolls the given ScrollView to x 0 and to Audio146426's trackInfoScrollY as that
 * value stands when the task runs.
 */
package com.CyleRia.SaberRubai;

import android.widget.ScrollView;

final class ScrollToPositionTask4 implements Runnable {
	    private final Audio146426 activity;
	    private final ScrollView scrollView;
	
	    ScrollToPositionTask4(Audio146426 activity, ScrollView scrollView) {
	        this.activity = activity;
	        this.scrollView = scrollView;
	    }
	
	    @Override
	    public void run() {
	        scrollView.scrollTo(0, activity.trackInfoScrollY);
	    }
	}
