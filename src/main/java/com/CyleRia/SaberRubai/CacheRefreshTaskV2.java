package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Class: CacheRefreshTaskV2
// Purpose: Async task that synchronizes cache service state with
//          current playback activity and playlist contents, off the GUI thread.

final class CacheRefreshTaskV2 extends AsyncTask {

   // region Fields

   // Activity whose playlist and cache state are synchronized
   Audio146417 activity;

   // endregion

   // region Protected Methods

   protected final Object doInBackground (
      Object[] params
   ) {

      // Set by any keep-alive or state write; onPostExecute uses it to decide whether the list is
      // redrawn.
      boolean changed = false;

      // Without both a playlist and the cache service, nothing is touched and false is returned.
      if ((activity.playlist != null) && (activity.cacheService != null)) {

         boolean autoDownload = Settings.isKeepCache();
         boolean useCache = Settings.isAutoCache();

         if (activity.audioService != null) {

            // If the service is playing another playlist, every use of isCurrentTrack below also
            // requires playlistsMatch, so no item is treated as current.
            boolean playlistsMatch = activity.playlist.matches (activity.audioService.getPlaylist());
            AudioItem currentItem = playlistsMatch ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int playlistSize = activity.playlist.size();

            // isCancelled() is checked before each item so cancel() stops the walk early; writes
            // already made are kept.
            for (int i = 0; (i < playlistSize) && !isCancelled(); i++) {

               AudioItem item = activity.playlist.getItem (i);

               if (item != null) {

                  String hash = item.getUri();
                  boolean isCurrentTrack = item.isSameAs (currentItem);

                  if (activity.cacheService.contains (hash)) {

                     CacheItem cacheItem = activity.cacheService.getItem (hash);

                     // Keep-alive is kept only when the keep-cache preference is on and the item
                     // is protected; otherwise it is cleared.
                     if (cacheItem.isKeepAlive() && !(autoDownload && activity.isCached (hash))) {
                        activity.cacheService.setKeepAlive (hash, false);
                        changed = true;
                     }

                     CacheState cacheState = cacheItem.getState();

                     // With auto-cache on, a QUEUED item is downloaded only if it is cacheable and
                     // its cache is not yet complete.
                     if (useCache && (cacheState == CacheState.QUEUED)) {

                        if (item.isDownloadable() && !activity.isCached (item.getUri())) {
                           activity.cacheService.download (item.getUri(), false, false);
                        }

                     } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && !(playlistsMatch && isCurrentTrack)) {
                        // If this item is not the currently loaded track that is
                        // playing or streaming, then we need to clear PLAYING or
                        // STREAMING state
                        activity.cacheService.setState (hash, CacheState.STOPPED);
                        changed = true;
                     }

                  } // contains (hash)

                  // This runs whether or not the cache holds the hash, so a playing or paused
                  // current track always gets its state from the service; a stopped current track
                  // keeps its cached state.
                  if (playlistsMatch && isCurrentTrack) {

                     if (activity.audioService.isPlaying()) {

                        if (activity.audioService.isStreaming()) {
                           activity.cacheService.setState (hash, CacheState.STREAMING);
                           changed = true;

                        } else {
                           activity.cacheService.setState (hash, CacheState.PLAYING);
                           changed = true;
                        }

                     } else if (activity.audioService.isPaused()) {
                        // If this is the current track, and it's paused, set to PAUSED
                        activity.cacheService.setState (hash, CacheState.PAUSED);
                        changed = true;
                     }

                  }

               } // item!=null

            } // for

         } else { // (audioService==null)

            // Without the audio service, only reset the keep-alive flag of
            // cached items that are not protected.
            int playlistSize = activity.playlist.size();

            for (int i = 0; (i < playlistSize) && !isCancelled(); i++) {

               AudioItem item = activity.playlist.getItem (i);

               if (item != null) {

                  String hash = item.getUri();

                  if (activity.cacheService.contains (hash)) {

                     CacheItem cacheItem = activity.cacheService.getItem (hash);

                     if (cacheItem.isKeepAlive() && !(autoDownload && activity.isCached (hash))) {
                        activity.cacheService.setKeepAlive (hash, false);
                        changed = true;
                     }

                  }

               } // item!=null

            } // for

         } // (audioService==null)

      } // ((playlist!=null)&&(cacheService!=null))
      else {
         if (activity.playlist != null) {
            AudioCacheService service = activity.cacheService;
         }
      }

      // The boxed value is read back in onPostExecute on the GUI thread.
      return new Boolean (changed);

   } // doInBackground

   protected final void onCancelled() {
   }

   protected final void onPostExecute (Object result) {

      Boolean cacheChanged = (Boolean) result;

      // A cancelled task never redraws, even if it changed entries before it stopped.
      if (!isCancelled ()) {

         if (cacheChanged) {
            // The cast assumes the list adapter is a BaseAdapter; a null adapter skips the redraw.
            BaseAdapter adaptor = (BaseAdapter) activity.getListAdapter();
            if (adaptor != null) {
               adaptor.notifyDataSetChanged();
            }
         }

      }

   } // onPostExecute

   // endregion

}
