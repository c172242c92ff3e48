/*
 * load() is the only entry point: it builds a task and executes it at once. The drawable is read
 * on a worker thread and set on the view on the main thread.
 */
package com.CyleRia.SaberRubai;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * The screen's background image, loaded by a background task and then set on its view.
 */
final class ImageLoader extends AsyncTask<Void, Void, Drawable> {
	private final ImageView view;
	private final Resources resources;
	private final int resId;

	private ImageLoader(ImageView view, Resources resources, int resId) {
		this.view = view;
		this.resources = resources;
		this.resId = resId;
	}

	static void load(ImageView view, Resources resources, int resId) {
		// Every call makes a new task, since an AsyncTask can be executed only once.
		new ImageLoader(view, resources, resId).execute();
	}

	@Override
	protected Drawable doInBackground(Void... params) {
		// An unknown resId makes getDrawable throw Resources.NotFoundException on the worker
		// thread.
		return resources.getDrawable(resId);
	}

	@Override
	protected void onPostExecute(Drawable image) {
		view.setImageDrawable(image);
	}
}
