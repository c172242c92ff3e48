/*
 * onStartCommand runs on the main thread for every intent before IntentService queues it, so a
 * CANCEL is marked there while the download loop on the worker thread can still see it. Later the
 * same CANCEL reaches onHandleIntent in its turn, and there it only removes the mark. Downloads
 * run strictly one after another on the single worker thread, and every outcome is sent through
 * reply().
 */
package com.CyleRia.SaberRubai;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Copies FROM_URI to the file TO_PATH, one download at a time, and reports by broadcast:
 * DOWNLOADING when the transfer starts, then DOWNLOADED, CANCELLED or ERROR (with ERROR_MESSAGE).
 * Each carries FROM_URI, TO_PATH and AUTOPLAY. The request asks for ACCEPT_HEADER; a reply whose
 * type starts with one of UNACCEPTABLE_MIME_TYPES is an error. Without OVERWRITE an existing file
 * is kept and reported as downloaded. The data goes to TO_PATH.part first, so TO_PATH only ever
 * holds a whole file.
 */
public class FileDownloader extends IntentService
{
    /**
     * Action of an intent that carries FROM_URI to stop that uri's download.
     */
    static final String ACTION_CANCEL = "com.CyleRia.SaberRubai.FileDownloader.action.CANCEL";

    /**
     * Uris whose download is to stop. A CANCEL is noted here as soon as it arrives, while the
     * download it stops still runs; it is taken out when its own turn in the queue comes.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader()
    {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent skips the cancel check and goes to the base class unchanged.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
            cancelled.add(intent.getStringExtra("com.CyleRia.SaberRubai.extra.FROM_URI"));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String uri = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FROM_URI");
        // Example: a CANCEL for uri A arrives during A's download. The mark stops the loop, and
        // when the CANCEL's own turn comes the mark is removed here, so a later download of A is
        // not stopped.
        if (ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled.remove(uri);
            return;
        }
        String path = intent.getStringExtra("com.CyleRia.SaberRubai.extra.TO_PATH");
        boolean autoPlay = intent.getBooleanExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
        File file = new File(path);
        // An existing file is reported as DOWNLOADED without touching the network; any cancel mark
        // for this uri is left for its CANCEL intent to clear.
        if (!intent.getBooleanExtra("com.CyleRia.SaberRubai.extra.OVERWRITE", false) && file.exists())
        {
            reply("DOWNLOADED", uri, path, autoPlay, null);
            return;
        }
        File part = new File(path + ".part");
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            String accept = intent.getStringExtra("com.CyleRia.SaberRubai.extra.ACCEPT_HEADER");
            if (accept != null)
                connection.setRequestProperty("Accept", accept);
            // Only 200 is accepted; any other code, including another 2xx, becomes ERROR carrying
            // the code and message.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            String type = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.CyleRia.SaberRubai.extra.UNACCEPTABLE_MIME_TYPES");
            // A missing Content-Type or a missing list skips the check. Types match by prefix, so
            // "text/" rejects "text/html; charset=utf-8".
            if (type != null && unacceptable != null)
                for (String mimeType : unacceptable)
                    if (type.startsWith(mimeType))
                        throw new IOException("Unacceptable content type " + type);
            // DOWNLOADING is sent only after the checks pass, so a rejected request goes straight
            // to ERROR.
            reply("DOWNLOADING", uri, path, autoPlay, null);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try
            {
                byte[] buffer = new byte[8192];
                int count;
                // The mark is checked before each 8192-byte read, so a cancel takes effect only
                // between reads.
                while (!cancelled.contains(uri) && (count = in.read(buffer)) != -1)
                    out.write(buffer, 0, count);
            }
            finally
            {
                // Closing in finally releases the file even when a read throws; that IOException
                // then reaches the catch below, which deletes the part.
                out.close();
                in.close();
            }
            // A loop stopped by a cancel exits just like a finished one, so the mark is checked
            // again to tell the two apart.
            if (cancelled.contains(uri))
            {
                part.delete();
                reply("CANCELLED", uri, path, autoPlay, null);
            }
            else if (part.renameTo(file))
                reply("DOWNLOADED", uri, path, autoPlay, null);
            else
                throw new IOException("Unable to write " + path);
        }
        catch (IOException e)
        {
            // The part is deleted on every error, so a retry starts from zero and no partial data
            // is resumed.
            part.delete();
            reply("ERROR", uri, path, autoPlay, e.getMessage());
        }
        finally
        {
            // Runs after success, cancel and error alike; connection is null only if opening it
            // threw.
            if (connection != null)
                connection.disconnect();
        }
    }

    private void reply(String what, String uri, String path, boolean autoPlay, String errorMessage)
    {
        // Each outcome has its own action, for example the one ending in ERROR, so receivers
        // filter by action with the default category.
        Intent reply = new Intent("com.CyleRia.SaberRubai.FileDownloader.broadcast." + what);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", uri);
        reply.putExtra("com.CyleRia.SaberRubai.extra.TO_PATH", path);
        reply.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", autoPlay);
        // e.getMessage() can be null, so an ERROR broadcast may come without ERROR_MESSAGE.
        if (errorMessage != null)
            reply.putExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE", errorMessage);
        sendBroadcast(reply);
    }
}
