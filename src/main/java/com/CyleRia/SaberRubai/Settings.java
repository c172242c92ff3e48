package com.CyleRia.SaberRubai;

import android.os.Environment;

/**
 * The app's settings, read without a Context.
 */
final class Settings
{
    /** True when external storage, which holds the cache folder, is mounted for writing. */
    static boolean isStorageAvailable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
