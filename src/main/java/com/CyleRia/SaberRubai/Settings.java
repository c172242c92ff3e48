/*
 * Answers from the storage state and from JVM system properties; Boolean.getBoolean is true only
 * when the property exists and equals "true", ignoring case, so an unset property means off.
 */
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
        // Storage mounted read-only does not count.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The keep-cache setting (system property com.CyleRia.SaberRubai.keepCache): kept cache files stay. */
    static boolean isKeepCache()
    {
        return Boolean.getBoolean("com.CyleRia.SaberRubai.keepCache");
    }

    /** The auto-cache setting (system property com.CyleRia.SaberRubai.autoCache): queued tracks are downloaded. */
    static boolean isAutoCache()
    {
        return Boolean.getBoolean("com.CyleRia.SaberRubai.autoCache");
    }
}
