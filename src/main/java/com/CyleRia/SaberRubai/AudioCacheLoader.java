/*
 * Runs on the IntentService worker thread, one intent at a time. onHandleIntent reads the file
 * named in FILENAME through read and answers with a broadcast. read copies the whole file into
 * memory, unmarshalls those bytes into a Parcel and rebuilds the map with AudioCacheMap.CREATOR,
 * undoing AudioCacheSaver's marshall.
 */
package com.CyleRia.SaberRubai;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the AudioCacheMap that AudioCacheSaver wrote to the file FILENAME and broadcasts LOADED
 * with it (extra AUDIO_CACHE). A file not written yet gives a new, empty map. An unreadable file
 * gives ERROR. Both carry FILENAME.
 */
public class AudioCacheLoader extends IntentService
{
    public AudioCacheLoader()
    {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String filename = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FILENAME");
        Intent reply;
        try
        {
            AudioCacheMap cache = read(filename);
            reply = new Intent("com.CyleRia.SaberRubai.AudioCacheLoader.broadcast.LOADED");
            reply.putExtra("com.CyleRia.SaberRubai.extra.AUDIO_CACHE", cache);
        }
        catch (IOException | RuntimeException e)
        {
            // RuntimeException is caught as well: bytes that do not fit the parcel layout fail
            // without an IOException, for example when CacheState.valueOf throws
            // IllegalArgumentException on an unknown name. The caller still gets ERROR.
            reply = new Intent("com.CyleRia.SaberRubai.AudioCacheLoader.broadcast.ERROR");
        }
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.CyleRia.SaberRubai.extra.FILENAME", filename);
        sendBroadcast(reply);
    }

    private AudioCacheMap read(String filename) throws IOException
    {
        // A missing file is not an error, so a load before the first save yields a map with the
        // default folder and no entries.
        if (!getFileStreamPath(filename).exists())
            return new AudioCacheMap();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream in = openFileInput(filename);
        try
        {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                bytes.write(buffer, 0, count);
        }
        finally
        {
            in.close();
        }
        Parcel parcel = Parcel.obtain();
        try
        {
            parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
            // unmarshall leaves the read position after the data, so it is moved back to the start
            // before the map is read.
            parcel.setDataPosition(0);
            return (AudioCacheMap) AudioCacheMap.CREATOR.createFromParcel(parcel);
        }
        finally
        {
            parcel.recycle();
        }
    }
}
