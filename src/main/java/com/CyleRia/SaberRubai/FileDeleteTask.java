package com.CyleRia.SaberRubai;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread, then tells its listener whether all were deleted.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
    private final DeleteResultListener listener;

    FileDeleteTask(DeleteResultListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths)
    {
        boolean deleted = true;
        for (String path : paths)
            deleted &= new File(path).delete();
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted)
    {
        // Runs on the main thread; listener must not be null.
        listener.onDeleteResult(deleted);
    }
}
