package com.CyleRia.SaberRubai;

import android.widget.ImageView;
import android.widget.TextView;

// Wrapper to keep track of list item views.
final class ListItemViews {
    /**
     * Holds the icon, title and subtitle views of one list row.
     */
    ImageView iconView;
    TextView titleView;
    TextView subtitleView;
}
