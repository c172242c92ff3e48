package com.CyleRia.SaberRubai;

import android.os.AsyncTask;

/**
 * The screens keep whichever track-info fetch runs (MetadataFetchTask, AssetFetchTask or
 * HtmlTask) in one field of this type, so closing the progress dialog can cancel it with
 * cancel(true). A cancelled task delivers no result.
 */
abstract class MetadataTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
