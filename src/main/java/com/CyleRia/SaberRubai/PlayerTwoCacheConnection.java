/*
 * Keeps the activity's cache service reference in step with the binding. On connect it stores the
 * service, requests the activity's cache file and calls getPlaylistMode. On disconnect it drops
 * the reference and calls getPlaylistMode again.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerTwoCacheConnection implements ServiceConnection {
  final Audio146408 activity;

  PlayerTwoCacheConnection(Audio146408 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder boundService) {
    AudioCacheService cs = (AudioCacheService) ((ServiceBinder) boundService).getService();
    // Stored before requestFile, which is called through this field.
    activity.audioCacheService = cs;
    // cacheServiceBound follows the cache binding: true on connect, false on disconnect.
    activity.cacheServiceBound = true;
    activity.audioCacheService.requestFile("Audio146408_cache.dat");
    activity.getPlaylistMode();
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
    activity.cacheServiceBound = false;
    activity.audioCacheService = null;
    activity.getPlaylistMode();
  }
}
