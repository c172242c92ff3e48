package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that updates cache entries and their states. It returns
 * whether anything changed, so the list is redrawn only then.
 */
final class LegacyCacheRefreshTask extends AsyncTask {
    Audio146422 activity;

    @Override
    protected final Object doInBackground(Object[] vo) {
        boolean changed;
        boolean autoRemove;
        boolean queued;
        AudioItem currentAudio;
        int count;
        // Without a playlist or a cache service, nothing is touched and the result is false.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            autoRemove = Settings.a();
            queued = Settings.b();
            if (this.activity.audioService != null) {
                boolean isCurrentPlaylist = this.activity.playlist.b(this.activity.audioService.t());
                currentAudio = isCurrentPlaylist ? this.activity.audioService.z() : AudioItem.a();
                count = this.activity.playlist.c();
                changed = false;
                // isCancelled is checked per item, so a cancelled task stops early; changes
                // already made stay applied.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem itemAtI = this.activity.playlist.b(i);
                    if (itemAtI == null) continue;
                    String string = itemAtI.b();
                    boolean bl = itemAtI.a(currentAudio);
                    if (this.activity.audioCacheService.b(string)) {
                        CacheItem cacheItem = this.activity.audioCacheService.a(string);
                        // When autoRemove is set, entries for which isProtected is true are left
                        // as they are.
                        if (cacheItem.c() && (!autoRemove || !this.activity.isProtected(string))) {
                            this.activity.audioCacheService.a(string, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.b();
                        if (queued && state == CacheState.QUEUED) {
                            if (itemAtI.l() && !itemAtI.e().b()) {
                                this.activity.audioCacheService.a(itemAtI.b(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !bl)) {
                            this.activity.audioCacheService.a(string, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Only the current item of the service's own playlist reaches the state
                    // updates below, in the order streaming, playing, paused.
                    if (!isCurrentPlaylist || !bl) continue;
                    if (this.activity.audioService.B()) {
                        if (this.activity.audioService.F()) {
                            this.activity.audioCacheService.a(string, CacheState.STREAMING);
                            changed = true;
                            continue;
                        }
                        this.activity.audioCacheService.a(string, CacheState.PLAYING);
                        changed = true;
                        continue;
                    }
                    if (!this.activity.audioService.C()) continue;
                    this.activity.audioCacheService.a(string, CacheState.PAUSED);
                    changed = true;
                }
            } else {
                // With no audio service, only the cache-entry pass runs and no state is written.
                count = this.activity.playlist.c();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem itemAtI = this.activity.playlist.b(i);
                    if (itemAtI == null) continue;
                    String string = itemAtI.b();
                    if (!this.activity.audioCacheService.b(string) || !this.activity.audioCacheService.a(string).c() || autoRemove && this.activity.isProtected(string)) continue;
                    this.activity.audioCacheService.a(string, false);
                    changed = true;
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object object) {
        Boolean bl = (Boolean)object;
        // A cancelled task or an unchanged result skips the adapter refresh.
        if (!this.isCancelled() && bl.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
