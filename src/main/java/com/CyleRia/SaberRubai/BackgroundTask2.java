/*
 * Reconciles the activity's playlist with the cache service in the background and refreshes the
 * list when something changed. doInBackground visits each playlist item. If an audio service is
 * present, it also starts downloads for queued items, marks other playing or streaming entries
 * STOPPED and sets the state of the current track; otherwise it only clears keep-alive flags. The
 * returned flag tells onPostExecute, which runs on the UI thread, whether to call
 * notifyDataSetChanged. The activity field is read without a null check, so it must be set before
 * execute.
 */
package com.CyleRia.SaberRubai;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class BackgroundTask2 extends AsyncTask
{
    Audio146421 activity;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        boolean haschanged = false; // set true if any of the cached items changes (keep-alive flag or state)
        if(activity.playlist!=null && activity.cacheService!=null){
            // The value is 2 if keep-cache is enabled and 1 if not, and it is used only in the
            // keep-alive condition.
            int timeToClearCache = Settings.isKeepCache()?2:1;
            boolean cacheIsActive = Settings.isAutoCache(); // if the cache is active
            if(activity.audioService!=null){
                // Audio service is active, so compare against the playlist of the service
                boolean isSameAsServicePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                // When the playlists differ, AudioItem.empty() is used instead of the service's
                // current item, and the state block below also requires isSameAsServicePlaylist.
                AudioItem curplayingItem = isSameAsServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int numItems = activity.playlist.size();
                // A cancellation breaks the loop, but flags and states already changed remain
                // changed and are reported.
                for (int n=0;n<numItems;n++)
                {
                    // check for cancellation
                    if ( isCancelled() )     break;

                    AudioItem item = activity.playlist.getItem(n);
                    if(item==null) continue;
                    String url = item.getUri();
                    boolean isCurPlayingItem = item.isSameAs(curplayingItem);
                    if(activity.cacheService.contains(url)){
                        CacheItem cachedItem = activity.cacheService.getItem(url);
                        //set keepalive
                        if(cachedItem.isKeepAlive()
                            && (timeToClearCache != 2 || !Audio146421.isCached(activity, url)))
                        {
                            // Worked example: with keep-cache off the value is 1, so every
                            // keep-alive flag in the playlist is cleared; with keep-cache on the
                            // value is 2, so the flag is cleared only when Audio146421.isCached
                            // returns false for the URL.
                            activity.cacheService.setKeepAlive(url, false);
                            haschanged = true;
                        }
                        CacheState cacheState = cachedItem.getState();
                        // Downloads start only for queued entries with auto-cache on, and only for
                        // items that are downloadable and not assets; since this is an if/else,
                        // queued entries are never set to STOPPED.
                        if(cacheIsActive && cacheState==CacheState.QUEUED) {
                            if(item.isDownloadable() && !item.isAsset()) {
                                activity.cacheService.download(item.getUri(), false, false);
                            }
                        }else if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                            && (!isSameAsServicePlaylist || !isCurPlayingItem))
                        {
                            // should be stopped (paused) or waiting
                            activity.cacheService.setState(url, CacheState.STOPPED);
                            haschanged = true;
                        }
                    }
                    // This block does not depend on the cache containing the URL. A current track
                    // that is neither playing nor paused is left unchanged, and the current track
                    // is never stopped above because isCurPlayingItem is true.
                    if(isSameAsServicePlaylist && isCurPlayingItem){
                        // item is the currently playing track
                        if(activity.audioService.isPlaying()){
                            if(activity.audioService.isStreaming()) {
                                activity.cacheService.setState(url, CacheState.STREAMING);
                                haschanged = true;
                            } else {
                                activity.cacheService.setState(url, CacheState.PLAYING);
                                haschanged = true;
                            }
                        } else if(activity.audioService.isPaused()){
                            activity.cacheService.setState(url, CacheState.PAUSED);
                            haschanged = true;
                        }
                    }


                }//end for loop
            }else{ // no active audio service, so only the keep-alive flags are updated
                // Only the keep-alive rule and the cancellation check apply here, so no download
                // is started and no state is changed.
                int numItems = activity.playlist.size();
                for (int n=0;n<numItems;n++)
                {
                    // check for cancellation
                    if ( isCancelled() )     break;

                    AudioItem item = activity.playlist.getItem(n);
                    if(item==null) continue;
                    String url = item.getUri();
                    if(activity.cacheService.contains(url)){
                        CacheItem cachedItem = activity.cacheService.getItem(url);
                        //set keepalive
                        if(cachedItem.isKeepAlive()
                            && (timeToClearCache != 2 || !Audio146421.isCached(activity, url)))
                        {
                            activity.cacheService.setKeepAlive(url, false);
                            haschanged = true;
                        }
                    }
                }//end for loop
            }
        }else{
            if(activity.playlist!=null && activity.cacheService==null){
            }
        }
        return new Boolean(haschanged);
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // This is the flag returned by doInBackground; a redraw happens only if it is true and the
        // task was not cancelled.
        Boolean result = (Boolean) obj;
        if ( !isCancelled() )
            if( result )
            {
                // If the adapter is null, no redraw takes place.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }

    }

    @Override
    protected final void onCancelled()
    {
    }

}
