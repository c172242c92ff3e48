/*
 * Tracks the player's binding to the cache service. On connect it stores the service, sets
 * cacheReady and requests the player's cache file; on disconnect it clears cacheReady and unbinds.
 */
package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheConnection implements ServiceConnection {
  final Audio146390 player;

  PlayerCacheConnection(final Audio146390 player) {
    this.player = player;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder service) {
    this.player.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    this.player.cacheReady = true;
    this.player.audioCacheService.requestFile("Audio146390_cache.dat");
    // getSavedPosition runs after both connect and disconnect, once cacheReady already reflects
    // the new state.
    this.player.getSavedPosition();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    this.player.cacheReady = false;
    this.player.unbindCacheService();
    this.player.getSavedPosition();
  }
}
