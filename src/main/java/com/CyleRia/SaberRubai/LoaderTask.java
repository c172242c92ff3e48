package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Clears stale keep-alive flags and corrects the cache states of the playlist's
// tracks; the result tells whether anything changed.
final class LoaderTask extends AsyncTask
{
   /**
    * owner must be set before execute, because doInBackground uses it without a null check.
    */
   LoaderTask()
   {
      ;
   }

   @Override
   protected Object doInBackground(Object[] params)
   {
      boolean changed = false;
      // Without a playlist or a cache service nothing is checked, and the result is false.
      if (owner.playlist == null || owner.audioCacheService == null)
      {
         changed = false;
      }
      else
      {
         // Settings are read once per run, so a change during a run applies only to the next run.
         final boolean keepFavorites = Settings.isKeepCache();
         final boolean precacheFiles = Settings.isAutoCache();
         AudioItem details;
         String filename;
         boolean active;
         CacheItem item;
         boolean keepAlive;

         if (owner.audioService != null)
         {
            // Whether the service plays this playlist, and which track it plays.
            final boolean interesting = owner.playlist.isSame(owner.audioService.getPlaylist());
            // When the service plays another playlist, active has no effect below, since both
            // places that use it also test interesting.
            final AudioItem activeDetails = interesting ? owner.audioService.getCurrentItem() : AudioItem.empty();
            final int size = owner.playlist.size();
            for (int i = 0; i < size; i++)
            {
               // If this task is cancelled, we need to get out fast.
               if (isCancelled())
                  break;

               // Grab the item.
               details = owner.playlist.getItem(i);
               // Null entries are skipped.
               if (details == null)
                  continue;

               // Check if this track is cached.
               filename = details.getUri();
               active = details.isSameAs(activeDetails);
               if (owner.audioCacheService.contains(filename))
               {
                  item = owner.audioCacheService.getItem(filename);
                  keepAlive = item.isKeepAlive();

                  if (keepAlive)
                  {
                     // Clear keep-alive unless the setting protects this track.
                     final boolean keep = keepFavorites && owner.isFileCached(filename);
                     if (keep == false)
                     {
                        owner.audioCacheService.setKeepAlive(filename, false);
                        changed = true;
                     }
                  }

                  final CacheState state = item.getState();
                  // A queued track with precaching on is only downloaded. Its state stays as it
                  // is, and changed is not set.
                  if (precacheFiles && (state == CacheState.QUEUED))
                  {
                     // Start the download of a queued track that is not cached yet.
                     if (details.isDownloadable() && owner.audioCacheService.isCached(filename) == false)
                        owner.audioCacheService.download(details.getUri(), false, false);
                  }
                  // Otherwise stop a stale playing state.
                  else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
                  {
                     // A playing or streaming mark is stopped on every track except the one the
                     // service is on.
                     if (interesting == false || active == false)
                     {
                        owner.audioCacheService.setState(filename, CacheState.STOPPED);
                        changed = true;
                     }
                  }
               }

               // Set the state of the track the service is on.
               if (interesting && active)
               {
                  if (owner.audioService.isPlaying())
                  {
                     if (owner.audioService.isStreaming())
                     {
                        owner.audioCacheService.setState(filename, CacheState.STREAMING);
                        changed = true;
                     }
                     else
                     {
                        owner.audioCacheService.setState(filename, CacheState.PLAYING);
                        changed = true;
                     }
                  }
                  else if (owner.audioService.isPaused())
                  {
                     owner.audioCacheService.setState(filename, CacheState.PAUSED);
                     changed = true;
                  }
               }
            }
         }
         else
         {
            // Not connected to the audio service: only clear keep-alive flags.
            for (int i = 0, sz = owner.playlist.size(); i < sz; i++)
            {
               // If this task is cancelled, we need to get out fast.
               if (isCancelled())
                  break;

               // Grab the item.
               details = owner.playlist.getItem(i);
               if (details == null)
                  continue;
               filename = details.getUri();
               if (owner.audioCacheService.contains(filename))
               {
                  item = owner.audioCacheService.getItem(filename);
                  keepAlive = item.isKeepAlive();
                  if (keepAlive)
                  {
                     // Clear keep-alive unless the setting protects this track.
                     final boolean keep = keepFavorites && owner.isFileCached(filename);
                     if (keep == false)
                     {
                        owner.audioCacheService.setKeepAlive(filename, false);
                        changed = true;
                     }
                  }
               }
            }
         }
      }

      return new Boolean(changed);
   }

   @Override
   protected void onCancelled()
   {
      // Not used.
      return;
   }

   @Override
   protected void onPostExecute(Object result)
   {
      final Boolean changed = (Boolean) result;
      // A cancelled run's result is dropped. The list refreshes only when something changed and an
      // adapter is set.
      if (isCancelled() == false)
      {
         if (changed)
         {
            // The list adapter must be a BaseAdapter, or this cast throws.
            final BaseAdapter ha = (BaseAdapter) owner.getListAdapter();
            if (ha != null)
            {
               ha.notifyDataSetChanged();
            }
         }
      }
   }

   Audio146396 owner;
}
