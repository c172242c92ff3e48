/*
 * Plugs ActivityChooserView into an ActionBarSherlock action item; both the view and a(Intent)
 * look up the ActivityChooserModel by the current history file name.
 */
package com.CyleRia.SaberRubai;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's action provider. Its action view lists the apps that take the share intent and
 * starts the one chosen; the choices made are kept in the history file and rank the apps.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    /**
     * Read at each lookup, so a(String) affects only views created and intents set after it;
     * earlier views keep the model they were given.
     */
    private String historyFileName = "share_history.xml";

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserView view = new ActivityChooserView(context);
        view.actionProvider = this;
        view.setDataModel(ActivityChooserModel.getInstance(context, historyFileName));
        return view;
    }

    /**
     * Sets the file that keeps the share history.
     */
    public void a(String historyFileName) {
        this.historyFileName = historyFileName;
    }

    /**
     * Sets the intent whose takers are listed.
     */
    public void a(Intent shareIntent) {
        ActivityChooserModel.getInstance(context, historyFileName).setIntent(shareIntent);
    }
}
