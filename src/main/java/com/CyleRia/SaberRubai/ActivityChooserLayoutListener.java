/*
 * Keeps the chooser's pop-up in step with whether the view is on screen, and acts only while the
 * view reports the pop-up as showing.
 */
package com.CyleRia.SaberRubai;

import android.view.ViewTreeObserver;

/**
 * Layout listener that shows or dismisses the pop-up depending on visibility.
 */
final class ActivityChooserLayoutListener implements
ViewTreeObserver.OnGlobalLayoutListener {
	final ActivityChooserView view; 
	ActivityChooserLayoutListener(final ActivityChooserView view) {
		this.view = view;
	}
    @Override
    public final void onGlobalLayout() {
        if (view.isShowingPopup()) {
            if (!view.isShown()) {
                view.getPopupWindow().dismiss();
            } else {
                view.getPopupWindow().show();
                // With a null action provider the pop-up is still re-shown, just without the
                // sub-UI notice.
                if (view.actionProvider != null) {
                	view.actionProvider.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
