/*
 * Builds a share control from an inflated layout: button h launches the app that adapter b reports
 * as default, and f opens an anchored list pop-up fed by b. refreshChooser reads b's counts to set
 * h's icon, label and visibility and f's enabled state. a(int) configures b and shows the pop-up,
 * and b() closes it; the global layout listener is added on show and removed on close. Observer k
 * is registered on b's data model on attach, and detaching unregisters it and closes any open
 * pop-up.
 */
package com.CyleRia.SaberRubai;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's action view: button h starts the default app (the model's first), button f
 * opens a pop-up that lists the other apps that take the intent, up to p of them with a "See all"
 * row below. A long click on h opens the pop-up to pick a new default (o is set meanwhile).
 */
public class ActivityChooserView extends FrameLayout {
    /** Rows can show the highlighted default from API 11 (setActivated). */
    static final boolean t = Build.VERSION.SDK_INT >= 11;

    /**
     * Kept for package manager lookups and strings in refreshChooser, and for building the pop-up.
     */
    final Context s;
    final ActivityChooserAdapter b;
    /** Registered on the model while the view is attached; passes its changes to the adapter. */
    final DataSetObserver k = new ChooserDataSetObserver(this);
    final View h;
    final View f;
    boolean o;
    int p = 4;
    PopupWindow.OnDismissListener n;
    /**
     * When set, it is told the sub-UI became visible each time a(int) actually opens the pop-up.
     */
    ActionProvider actionProvider;
    private final ImageView defaultActivityImage;
    private final ChooserListener listener = new ChooserListener(this, (byte) 0);
    private final ActivityChooserLayoutListener layoutListener = new ActivityChooserLayoutListener(this);
    /**
     * Null until getPopupWindow first runs, which isShowingPopup relies on to answer false without
     * building one.
     */
    private IcsListPopupWindow popupWindow;

    public ActivityChooserView(Context context) {
        super(context);
        s = context;
        // With attachToRoot true, the layout's views become children of this frame, so the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
        h = findViewById(R.id.abs__default_activity_button);
        // One listener takes both the click and the long click on h, and later the pop-up's item
        // clicks and dismissal as well.
        h.setOnClickListener(listener);
        h.setOnLongClickListener(listener);
        defaultActivityImage = (ImageView) h.findViewById(R.id.abs__image);
        f = findViewById(R.id.abs__expand_activities_button);
        f.setOnClickListener(listener);
        f.setContentDescription(context.getString(R.string.abs__shareactionprovider_share_with));
        TypedValue shareDrawable = new TypedValue();
        // resolveRefs is true, so resourceId is the drawable itself rather than a reference, and f
        // shows it as its icon.
        context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, shareDrawable, true);
        ((ImageView) f.findViewById(R.id.abs__image)).setImageResource(shareDrawable.resourceId);
        // b is set once here, and every other method reaches the data model only through it.
        b = new ActivityChooserAdapter(this, (byte) 0);
        b.registerDataSetObserver(new ChooserDataObserver(this));
    }

    void setDataModel(ActivityChooserModel dataModel) {
        b.setDataModel(dataModel);
    }

    /**
     * Shows the default app's icon on h while any app takes the intent, and enables f while the
     * pop-up has a row to list.
     */
    static void refreshChooser(ActivityChooserView view) {
        // f is disabled whenever b reports no rows, so an empty list can never be opened.
        view.f.setEnabled(view.b.getCount() > 0);
        // With no app for the intent, h is hidden, which a(int) later reads as no default being
        // shown outside the list.
        if (view.b.getActivityCount() > 0) {
            ResolveInfo activity = view.b.getDefaultActivity();
            PackageManager packageManager = view.s.getPackageManager();
            view.defaultActivityImage.setImageDrawable(activity.loadIcon(packageManager));
            view.h.setContentDescription(view.s.getString(
                    R.string.abs__shareactionprovider_share_with_application, activity.loadLabel(packageManager)));
            view.h.setVisibility(VISIBLE);
        } else {
            view.h.setVisibility(GONE);
        }
    }

    /**
     * Opens the pop-up with up to maxActivityCount apps. While h stands for the default app, the
     * list leaves it out, unless a new default is being picked.
     */
    void a(int maxActivityCount) {
        // h's visibility, set by refreshChooser, tells whether the default app already has its own
        // button.
        boolean defaultShown = h.getVisibility() == VISIBLE;
        // Example: 6 apps with h visible leave 5 for the list; with a limit of 4, 5 > 4 and the
        // footer shows. A limit of Integer.MAX_VALUE never shows a footer.
        int listed = b.getActivityCount() - (defaultShown ? 1 : 0);
        b.setShowFooter(maxActivityCount != Integer.MAX_VALUE && listed > maxActivityCount);
        b.setMaxActivityCount(maxActivityCount);
        IcsListPopupWindow popup = getPopupWindow();
        // A call while the pop-up is open only updates b's footer and limit; the flags, width and
        // listener stay as they were.
        if (!popup.isShowing()) {
            // The first flag is true when o is set or h is hidden, and the second passes
            // defaultShown, so it can be true only while a new default is being picked.
            if (o || !defaultShown) {
                b.setDefaultActivityFlags(true, defaultShown);
            } else {
                b.setDefaultActivityFlags(false, false);
            }
            // Paired with the removal in b(); each show adds it once because this branch runs only
            // while the pop-up is closed.
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            // Measured after the flags and limit are set, so the width fits the rows just
            // configured.
            popup.setContentWidth(b.measureContentWidth());
            popup.show();
            if (actionProvider != null) {
                actionProvider.subUiVisibilityChanged(true);
            }
        }
    }

    /**
     * Closes the pop-up.
     */
    void b() {
        // Does nothing if the pop-up was never built or is already closed, so repeated calls are
        // harmless.
        if (isShowingPopup()) {
            getPopupWindow().dismiss();
            getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    boolean isShowingPopup() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Built on first use, bound to b and anchored on this view, then reused for every later
     * opening.
     */
    IcsListPopupWindow getPopupWindow() {
        if (popupWindow == null) {
            popupWindow = new IcsListPopupWindow(s);
            popupWindow.setAdapter(b);
            popupWindow.setAnchorView(this);
            popupWindow.setModal(true);
            popupWindow.setOnItemClickListener(listener);
            popupWindow.setOnDismissListener(listener);
        }
        return popupWindow;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With no model set, nothing is registered and h and f keep their inflated state.
        ActivityChooserModel dataModel = b.getDataModel();
        if (dataModel != null) {
            dataModel.registerObserver(k);
            // Refreshing right after registering makes the view match the model now rather than at
            // its next change.
            refreshChooser(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ActivityChooserModel dataModel = b.getDataModel();
        if (dataModel != null) {
            // This undoes the registration made on attach; b() then closes any open pop-up so it
            // does not stay up after the view leaves the window.
            dataModel.unregisterObserver(k);
        }
        b();
    }
}
