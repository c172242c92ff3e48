package com.CyleRia.SaberRubai;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * hasPendingStart tracks the binding to the cache service.
 */
final class PlayerCacheConnectionAlt implements ServiceConnection {
  final Audio146391 player;

  PlayerCacheConnectionAlt(final Audio146391 player) {
    this.player = player;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder service) {
    this.player.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    this.player.hasPendingStart = true;
    this.player.audioCacheService.requestFile("Audio146391_cache.dat");
    this.player.getSavedPosition();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    this.player.hasPendingStart = false;
    // Losing the connection also unbinds, so hasPendingStart stays false until a new bind succeeds.
    this.player.audioCacheService = null;
    this.player.getSavedPosition();
  }
}
