/*
 * Handles one intent at a time on the IntentService worker thread: onHandleIntent reads the
 * extras, addSound picks the column and directory for the type, opens the source, inserts the
 * media store row and copies through copy, and onHandleIntent then sets the default and sends
 * exactly one broadcast.
 */
package com.CyleRia.SaberRubai;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * An {@link IntentService} that makes a playlist track the ringtone, notification sound or alarm sound.
 * 
 * The screens start it once their checks pass (storage mounted, a track that is not a live stream, a phone for
 * ringtones). It copies the track's asset, or a remote track's sound from its address, to external storage, adds
 * the copy to the media store as a sound of the requested type and makes it the default of that type. Success is
 * broadcast as RINGTONE_SET, any failure as ERROR; the screens' SetRingtoneReceivers listen for both.
 */
public class SetRingtoneService extends IntentService {
  // Extras set by the screens: the AudioItem, the playlist's asset folder and a RingtoneManager.TYPE_*
  public static final String EXTRA_AUDIO_ITEM = "com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_ITEM";
  public static final String EXTRA_AUDIO_FOLDER = "com.CyleRia.SaberRubai.SetRingtoneService.AUDIO_FOLDER";
  public static final String EXTRA_RINGTONE_TYPE = "com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_TYPE";
  public static final String ACTION_RINGTONE_SET = "com.CyleRia.SaberRubai.SetRingtoneService.RINGTONE_SET";
  public static final String ACTION_ERROR = "com.CyleRia.SaberRubai.SetRingtoneService.ERROR";

  public SetRingtoneService() {
    super("SetRingtoneService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Starts as ERROR, so every early exit still broadcasts a failure: a null intent, a null entry
    // or a caught exception.
    String action = ACTION_ERROR;
    if (intent != null) {
      try {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        // A missing type extra reads as 0, which matches none of the RingtoneManager.TYPE_* cases,
        // so the result is ERROR.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, 0);
        Uri sound = addSound(item, intent.getStringExtra(EXTRA_AUDIO_FOLDER), type);
        if (sound != null) {
          // Reached only with a non-null entry, and passes the same type whose column and folder
          // addSound used.
          RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
          action = ACTION_RINGTONE_SET;
        }
      } catch (IOException ex) {
        // A missing asset or a failed copy
        ex.printStackTrace();
      } catch (RuntimeException ex) {
        // No item, an unknown type, or the media store refused the entry
        ex.printStackTrace();
      }
    }
    Intent result = new Intent(action);
    result.addCategory(Intent.CATEGORY_DEFAULT);
    sendBroadcast(result);
  }

  /**
   * Copies the item's sound into the public directory for the type and adds it to the media store.
   * 
   * @return the media store entry of the copy, or null if the media store did not take it
   */
  private Uri addSound(AudioItem item, String folder, int type) throws IOException {
    String column;
    String directory;
    switch (type) {
    case RingtoneManager.TYPE_RINGTONE:
      column = MediaStore.Audio.AudioColumns.IS_RINGTONE;
      directory = Environment.DIRECTORY_RINGTONES;
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      column = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
      directory = Environment.DIRECTORY_NOTIFICATIONS;
      break;
    case RingtoneManager.TYPE_ALARM:
      column = MediaStore.Audio.AudioColumns.IS_ALARM;
      directory = Environment.DIRECTORY_ALARMS;
      break;
    default:
      // An unknown type fails before any stream is opened or any file is written.
      throw new IllegalArgumentException("Invalid type: " + type);
    }
    // An asset is the item's URI under the playlist folder, as the screens open it; a null or
    // empty folder leaves the bare URI. A remote track is read from its address.
    String assetPath = folder != null && !"".equals(folder) ? folder + "/" + item.getUri() : item.getUri();
    // Takes the last path segment, e.g. "a.mp3" from "sounds/a.mp3"; for a remote URI ending in
    // "/a.mp3?x=1" it is "a.mp3?x=1", query included.
    String name = new File(assetPath).getName();
    ContentResolver resolver = getContentResolver();
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
    values.put(column, true);
    values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
    // Opened before the media store is touched, so a missing asset or an unreachable address
    // throws IOException with nothing inserted or written.
    InputStream in = item.isAsset() ? getAssets().open(assetPath) : new URL(item.getUri()).openStream();
    try {
      Uri sound;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // From Android 10 on, the media store places the file and the copy is written through its entry.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
        sound = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (sound != null) {
          // The copy is written only after the insert succeeds; copy() closes the output stream
          // and the finally block below closes the input.
          copy(in, resolver.openOutputStream(sound));
        }
      } else {
        File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
        // If the directory cannot be made, FileOutputStream throws FileNotFoundException, which is
        // an IOException, and the broadcast is ERROR.
        file.getParentFile().mkdirs();
        // A file of the same name in that directory is overwritten.
        copy(in, new FileOutputStream(file));
        // Before Android 10 the row names the written file by its absolute path in DATA, and the
        // content URI is chosen for that path.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        sound = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
      }
      return sound;
    } finally {
      // Closes the input on every path, including a failed insert or copy.
      in.close();
    }
  }

  private static void copy(InputStream in, OutputStream out) throws IOException {
    try {
      // An 8 KB buffer; each read, however short, is written exactly as long as it is, so no bytes
      // are lost.
      byte[] buffer = new byte[8192];
      int count;
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
    } finally {
      // Closes the output even when a read or write fails; the input stays open for the caller to
      // close.
      out.close();
    }
  }
}
