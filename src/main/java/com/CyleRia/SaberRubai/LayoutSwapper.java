/*
 * Swaps a view for a newly inflated layout at the same child position in its parent.
 */
package com.CyleRia.SaberRubai;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class LayoutSwapper {
    public static View replaceView(View oldView, int newLayoutRes) {
        if (oldView != null) {
            LayoutInflater inflater = (LayoutInflater) oldView.getContext().getSystemService("layout_inflater");
            if (inflater != null) {
                ViewGroup parent = (ViewGroup) oldView.getParent();
                if (parent != null) {
                    int index = parent.indexOfChild(oldView);
                    parent.removeView(oldView);
                    // With attachToRoot false, the inflated view gets the parent's layout params
                    // but is not added, so addView can place it at the old index.
                    View newView = inflater.inflate(newLayoutRes, parent, false);
                    parent.addView(newView, index);
                    return newView;
                }
            }
        }
        // Null comes back when the old view is null, has no parent or no inflater is found, and
        // nothing is changed then.
        return null;
    }
}
