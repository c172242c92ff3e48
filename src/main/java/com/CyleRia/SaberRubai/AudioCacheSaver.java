/*
 * Serializes the map with writeToParcel, marshalls the parcel to bytes and writes them as the
 * whole file; AudioCacheLoader reverses these steps.
 */
package com.CyleRia.SaberRubai;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap it is given (extra AUDIO_CACHE) to the file FILENAME in the app's
 * private storage, then broadcasts SAVED, or ERROR if the file could not be written. Both carry
 * FILENAME. AudioCacheLoader reads the file back.
 */
public class AudioCacheSaver extends IntentService
{
    public AudioCacheSaver()
    {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String filename = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FILENAME");
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.CyleRia.SaberRubai.extra.AUDIO_CACHE");
        String action = "com.CyleRia.SaberRubai.AudioCacheSaver.broadcast.SAVED";
        Parcel parcel = Parcel.obtain();
        try
        {
            cache.writeToParcel(parcel, 0);
            // MODE_PRIVATE truncates any earlier file rather than appending to it, so each save
            // leaves exactly one map in the file.
            FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try
            {
                out.write(parcel.marshall());
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            // Only an IOException switches the reply to ERROR; FILENAME is still sent, so a
            // receiver can tell which save failed.
            action = "com.CyleRia.SaberRubai.AudioCacheSaver.broadcast.ERROR";
        }
        finally
        {
            // The parcel is recycled whether or not the write worked.
            parcel.recycle();
        }
        Intent reply = new Intent(action);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.CyleRia.SaberRubai.extra.FILENAME", filename);
        sendBroadcast(reply);
    }
}
