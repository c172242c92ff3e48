/*
 * Runs an Android service that keeps an in-memory map of audio items keyed by source URI and
 * answers AudioCache calls by delegating to it. Long work goes to separate services:
 * FileDownloader for downloads, and AudioCacheSaver and AudioCacheLoader for writing the map to a
 * file and reading it back. Their results return as broadcasts to three receivers registered in
 * onCreate, which read and reset the saving, loading, loadedFile and pendingFile fields shared
 * with this class and relay results as AudioCache broadcasts. Switching cache files is ordered:
 * requestFile saves the loaded file first and parks the new name in pendingFile, and the end of
 * that save triggers the load.
 */
package com.CyleRia.SaberRubai;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache
{
    /**
     * Set by saveCache and reset by the saver receiver when the result arrives, and also in
     * onCreate and onDestroy.
     */
    boolean isSaving;
    boolean isLoading;
    /**
     * Name of the file the current map was loaded from, set only by the loader receiver. Empty
     * means nothing has been loaded, which makes requestFile load directly instead of saving
     * first.
     */
    String loadedFile = "";
    /**
     * Name of the file being loaded, or empty. loadCache uses it to skip a repeat request and the
     * loader receiver uses it to match results; it stays null until onCreate sets it.
     */
    String loadingFile;
    String savingFile;
    /**
     * File requested through requestFile while another was loaded; the saver receiver loads it
     * once the save of loadedFile ends.
     */
    String pendingFile = "";
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Declared as the interface, but saveCache casts it to AudioCacheMap to parcel it, and the
     * loader receiver stores a parcelled AudioCacheMap here.
     */
    AudioCache cache = new AudioCacheMap();
    /**
     * addStateListener stores the listener here rather than passing it to the map.
     */
    CacheStateListener listener;
    private final Handler handler = new Handler();

    /**
     * From API level 33 receivers are registered with RECEIVER_NOT_EXPORTED so only broadcasts
     * from this app reach them; older levels use the overload without flags.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    /**
     * Starts AudioCacheSaver with the whole map parcelled into the intent. isSaving and savingFile
     * are set before the start so the saver receiver can match the result. A call for a file
     * already saving is ignored, so saveCache("a.dat") twice in a row starts one save.
     */
    private void saveCache(String filename)
    {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFile))
        {
            Intent saveCache = new Intent(this, AudioCacheSaver.class);
            saveCache.putExtra("com.CyleRia.SaberRubai.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            saveCache.putExtra("com.CyleRia.SaberRubai.extra.FILENAME", filename);
            isSaving = true;
            savingFile = filename;
            startService(saveCache);
        }
    }

    /**
     * Like the other delegating methods, returns a neutral default when cache is null, which is
     * the case after onDestroy.
     */
    @Override
    public final CacheItem getItem(String uri)
    {
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final String getName()
    {
        return cache != null ? cache.getName() : "";
    }
    @Override
    public final void addStateListener(CacheStateListener cacheStateListener)
    {
        this.listener = cacheStateListener;
    }
    @Override
    public final void setProgress(String uri, int progress)
    {
        if (cache != null)
            cache.setProgress(uri, progress);
    }
    @Override
    public final void setStateWithProgress(String uri, int progress, CacheState state)
    {
        if (cache != null)
            cache.setStateWithProgress(uri, progress, state);
    }
    @Override
    public final void setState(String uri, CacheState state)
    {
        if (cache != null)
            cache.setState(uri, state);
    }
    @Override
    public final void setFilePath(String uri, String filePath)
    {
        if (cache != null)
            cache.setFilePath(uri, filePath);
    }
    /**
     * Relays a finished download reported to FileDownloaderReceiver; autoPlay is the flag carried
     * through from the original download request.
     */
    final void broadcastDownloaded(String uri, String filePath, boolean autoPlay)
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.CyleRia.SaberRubai.AudioCache.broadcast.DOWNLOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", uri);
        broadcast.putExtra("com.CyleRia.SaberRubai.extra.TO_PATH", filePath);
        broadcast.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", autoPlay);
        sendBroadcast(broadcast);
    }
    @Override
    public final void setKeepAlive(String uri, boolean keepAlive)
    {
        if (cache != null)
            cache.setKeepAlive(uri, keepAlive);
    }
    /**
     * Returns true when the file is already present or a download was started, and false for a
     * null or empty URI, a null cache or unavailable storage. With overwrite false, a cached item
     * whose file still exists is reported as ALREADY_IN_CACHE. A cached item whose file was
     * removed falls through and is downloaded again.
     */
    public final boolean download(String uri, boolean overwrite, boolean autoPlay)
    {
        if (cache != null && uri != null && uri.length() > 0){
            if (!overwrite && cache.isCached(uri))
            {
                String filePath = cache.getFileName(uri);
                if (new File(filePath).exists()){
                    //Already downloaded and file still exists
                    cache.setState(uri, CacheState.READY);

                    Intent alreadyDownloaded = new Intent();
                    alreadyDownloaded.setAction("com.CyleRia.SaberRubai.AudioCache.broadcast.ALREADY_IN_CACHE");
                    alreadyDownloaded.addCategory(Intent.CATEGORY_DEFAULT);
                    alreadyDownloaded.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", uri);
                    alreadyDownloaded.putExtra("com.CyleRia.SaberRubai.extra.TO_PATH", filePath);
                    alreadyDownloaded.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", autoPlay);
                    sendBroadcast(alreadyDownloaded);
                    return true;
                }
            }
            if (Settings.isStorageAvailable()){

                cache.setState(uri, CacheState.QUEUED);
                // The cache name is used as the directory path and created before the downloader
                // writes into it.
                File directory = new File(cache.getName());
                directory.mkdirs();
                // The local path is stored on the item first, and TO_PATH below is read back
                // through getFileName.
                String path = cache.getLocalPath(uri);
                cache.setFilePath(uri, path);

                Intent downloadFile = new Intent(this, FileDownloader.class);
                downloadFile.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", uri);
                downloadFile.putExtra("com.CyleRia.SaberRubai.extra.TO_PATH", cache.getFileName(uri));
                downloadFile.putExtra("com.CyleRia.SaberRubai.extra.ACCEPT_HEADER", "audio/*");
                downloadFile.putExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", autoPlay);
                downloadFile.putExtra("com.CyleRia.SaberRubai.extra.OVERWRITE", false);
                ArrayList<String> unacceptable = new ArrayList<String>();
                unacceptable.add("text/html");
                downloadFile.putStringArrayListExtra("com.CyleRia.SaberRubai.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
                startService(downloadFile);
                return true;
            }
        }
        return false;
    }
    /**
     * Sends ERROR with an empty FILE extra, so listeners cannot tell from it which operation
     * failed.
     */
    final void broadcastError()
    {
        Intent error = new Intent();
        error.setAction("com.CyleRia.SaberRubai.AudioCache.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.CyleRia.SaberRubai.extra.FILE", "");
        sendBroadcast(error);
    }
    /**
     * The state travels as its enum name, so a listener can turn it back with CacheState.valueOf.
     */
    final void broadcastStatusChange(String uri, CacheState state)
    {
        Intent statusChange = new Intent();
        statusChange.setAction("com.CyleRia.SaberRubai.AudioCache.broadcast.STATUS_CHANGE");
        statusChange.addCategory(Intent.CATEGORY_DEFAULT);
        statusChange.putExtra("com.CyleRia.SaberRubai.extra.STATUS", state.name());
        statusChange.putExtra("com.CyleRia.SaberRubai.extra.FILE", uri);
        sendBroadcast(statusChange);
    }
    final void broadcastDownloading(String uri, String filePath)
    {
        Intent downloading = new Intent();
        downloading.setAction("com.CyleRia.SaberRubai.AudioCache.broadcast.DOWNLOADING");
        downloading.addCategory(Intent.CATEGORY_DEFAULT);
        downloading.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", uri);
        downloading.putExtra("com.CyleRia.SaberRubai.extra.TO_PATH", filePath);
        sendBroadcast(downloading);
    }
    @Override
    public final boolean contains(String uri)
    {
        return cache != null ? cache.contains(uri) : false;
    }
    final void broadcastDeleted(String uri, String filePath)
    {
        Intent deleted = new Intent();
        deleted.setAction("com.CyleRia.SaberRubai.AudioCache.broadcast.DELETED");
        deleted.addCategory(Intent.CATEGORY_DEFAULT);
        deleted.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", uri);
        deleted.putExtra("com.CyleRia.SaberRubai.extra.TO_PATH", filePath);
        sendBroadcast(deleted);
    }
    @Override
    public final boolean isCached(String uri)
    {
        return cache != null ? cache.isCached(uri) : false;
    }
    @Override
    public final CacheState getState(String uri)
    {
        return cache != null ? cache.getState(uri) : CacheState.NONE;
    }
    /**
     * Shares the ERROR action with broadcastError and broadcastErrorFile, but also carries the
     * message in ERROR_MESSAGE.
     */
    final void broadcastErrorMessage(String uri, String message)
    {
        Intent error = new Intent();
        error.setAction("com.CyleRia.SaberRubai.AudioCache.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.CyleRia.SaberRubai.extra.ERROR_MESSAGE", message);
        error.putExtra("com.CyleRia.SaberRubai.extra.FILE", uri);
        sendBroadcast(error);
    }
    @Override
    public final String getFileName(String uri)
    {
        return cache != null ? cache.getFileName(uri) : "";
    }
    @Override
    public final String getUrl(String uri)
    {
        return cache != null ? cache.getUrl(uri) : "";
    }
    @Override
    public final String getLocalPath(String uri)
    {
        return cache != null ? cache.getLocalPath(uri) : "";
    }


    /**
     * Starts AudioCacheLoader for the file unless the name is empty, cache is null or that same
     * file is already loading. The result arrives at the loader receiver, which replaces the map.
     * Loading the parked pendingFile clears it so a later save result does not start it again.
     */
    final void loadCache(String filename)
    {
        if (filename != null
                && filename.length() > 0
                && cache != null
                && !filename.equals(loadingFile))
        {
            Intent loadCache = new Intent(this, AudioCacheLoader.class);
            loadCache.putExtra("com.CyleRia.SaberRubai.extra.FILENAME", filename);

            isLoading = true;
            loadingFile = filename;
            startService(loadCache);
            if (filename.equals(pendingFile))
                pendingFile = "";
        }
    }

    /**
     * Switches the service to another cache file. Example: with a.dat loaded, requesting b.dat
     * parks b.dat in pendingFile and saves a.dat, and the saver receiver loads b.dat when that
     * save ends. Requesting a.dat again just drops any parked request, and with nothing loaded the
     * file is loaded at once.
     */
    public final void requestFile(String filename)
    {
        if (filename != null && filename.length() > 0)
        {
            if (loadedFile == null || loadedFile.length() == 0){// cache is empty
                loadCache(filename);
            }
            else if (!filename.equals(loadedFile)){

                pendingFile = filename;
                saveCache(loadedFile);
            }
            else
            {
                pendingFile = "";
            }
        }
    }
    /**
     * Only an item in the DOWNLOADING state gets a CANCEL intent to FileDownloader; other states,
     * including QUEUED, are left alone. The item becomes CANCELLED only when FileDownloader's
     * CANCELLED broadcast reaches the downloader receiver.
     */
    public final void cancelDownload(String uri)
    {
        if (cache != null && uri != null && uri.length() > 0)
        {
            CacheState state = cache.getState(uri);
            if (state != CacheState.QUEUED)
            {
                if (state == CacheState.DOWNLOADING)
                {
                    Intent cancel = new Intent("com.CyleRia.SaberRubai.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                    cancel.putExtra("com.CyleRia.SaberRubai.extra.FROM_URI", uri);
                    startService(cancel);
                }
            }
        }
    }

    /**
     * Returns true for any cached item while storage is available, whether or not a file path is
     * known, and false otherwise. An existing file is deleted in the background by FileDeleteTask,
     * which gets the URI and path through DeleteFileCallback. A file already gone only resets the
     * item to READY without keep-alive.
     */
    public final boolean deleteFile(String uri)
    {
        if (cache != null && uri != null && uri.length() > 0)
        {
            if (Settings.isStorageAvailable())
            {
                if (cache.isCached(uri))
                {
                    String filePath = cache.getFileName(uri);
                    if (filePath != null && filePath.length() > 0)
                    {
                        if (new File(filePath).exists())
                        {
                            FileDeleteTask fileDeleteTask = new FileDeleteTask(new DeleteFileCallback(this, uri, filePath));
                            fileDeleteTask.execute(new String[] { filePath });
                        }
                        else
                        {
                            cache.setKeepAlive(uri, false);
                            cache.setState(uri, CacheState.READY);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * SAVED, LOADED and CANCELLED carry the cache filename in FILENAME, unlike the download
     * broadcasts, which carry FROM_URI and TO_PATH.
     */
    final void broadcastSaved(String filename)
    {
        Intent saved = new Intent();
        saved.setAction("com.CyleRia.SaberRubai.AudioCache.broadcast.SAVED");
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra("com.CyleRia.SaberRubai.extra.FILENAME", filename);
        sendBroadcast(saved);
    }

    final void broadcastLoaded(String filename)
    {
        Intent loaded = new Intent();
        loaded.setAction("com.CyleRia.SaberRubai.AudioCache.broadcast.LOADED");
        loaded.addCategory(Intent.CATEGORY_DEFAULT);
        loaded.putExtra("com.CyleRia.SaberRubai.extra.FILENAME", filename);
        sendBroadcast(loaded);
    }

    /**
     * Both the loader and saver receivers use this, so a listener cannot tell a cancelled load
     * from a cancelled save by the action.
     */
    final void broadcastCancelled(String filename)
    {
        Intent cancelled = new Intent();
        cancelled.setAction("com.CyleRia.SaberRubai.AudioCache.broadcast.CANCELLED");
        cancelled.addCategory(Intent.CATEGORY_DEFAULT);
        cancelled.putExtra("com.CyleRia.SaberRubai.extra.FILENAME", filename);
        sendBroadcast(cancelled);
    }

    final void broadcastErrorFile(String filename)
    {
        Intent error = new Intent();
        error.setAction("com.CyleRia.SaberRubai.AudioCache.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.CyleRia.SaberRubai.extra.FILE", filename);
        sendBroadcast(error);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return new ServiceBinder(this);
    }

    /**
     * A null or EMPTY map is replaced by a fresh one before the listener is attached. Each
     * receiver is registered once, guarded by its field, and registering the saver and loader
     * receivers also resets their busy flags and filenames to empty.
     */
    @Override
    public void onCreate() {
        if (cache == null || cache == AudioCacheMap.EMPTY)
        {
            cache = new AudioCacheMap();
        }
        cache.addStateListener(new ServiceStateListener(this));

        if (downloaderReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.SaberRubai.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.CyleRia.SaberRubai.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.CyleRia.SaberRubai.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.CyleRia.SaberRubai.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, intentFilter);
        }

        if (saverReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.SaberRubai.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.CyleRia.SaberRubai.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.CyleRia.SaberRubai.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null)
            {
                registerAppReceiver(saverReceiver, intentFilter);
                isSaving = false;
                savingFile = "";
            }
        }

        if (loaderReceiver == null){
            IntentFilter intentFilter = new IntentFilter("com.CyleRia.SaberRubai.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.CyleRia.SaberRubai.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.CyleRia.SaberRubai.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver (this);
            if (loaderReceiver != null)
            {
                registerAppReceiver(loaderReceiver, intentFilter);
                isLoading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * Receivers are unregistered first, so no late result changes the fields below. savingFile has
     * just been reset, so saveCache does not skip loadedFile. The save must start before cache is
     * nulled because saveCache needs a non-null map, and an empty loadedFile saves nothing.
     */
    @Override
    public void onDestroy()
    {
        if (downloaderReceiver != null)
        {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null)
        {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            isSaving = false;
            savingFile = "";
        }
        if (loaderReceiver != null){
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            isLoading = false;
            loadingFile = "";
        }
        saveCache(loadedFile);
        if (cache != null)
        {
            cache.addStateListener((CacheStateListener)null);
        }
        cache = null;
    }
    /**
     * Returning true has Android call onRebind when clients bind again later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }
    /**
     * Dispatches on the intent action; START and SET_ITEM do nothing and unknown actions are
     * ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();

        if (action.equals("com.CyleRia.SaberRubai.AudioCache.action.START"))
        {
            // Nothing to do
        }
        else if (action.equals("com.CyleRia.SaberRubai.AudioCache.action.SAVE_CACHE"))
        {
            String filename = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FILENAME");
            if (filename == null || filename.length() == 0)// Using default
                filename = "com.CyleRia.SaberRubai_cache.dat";
            saveCache(filename);
        }
        else if (action.equals("com.CyleRia.SaberRubai.AudioCache.action.LOAD_CACHE"))
        {
            String filename = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FILENAME");
            if (filename == null || filename.length() == 0)// Using default
                filename = "com.CyleRia.SaberRubai_cache.dat";
            loadCache(filename);
        }
        else if (action.equals("com.CyleRia.SaberRubai.AudioCache.action.SET_ITEM"))
        {
            // Not handled
        }
        else if (action.equals("com.CyleRia.SaberRubai.AudioCache.action.DOWNLOAD"))
        {
            String uri = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.CyleRia.SaberRubai.extra.OVERWRITE", false);
            boolean autoPlay = intent.getBooleanExtra("com.CyleRia.SaberRubai.extra.AUTOPLAY", false);
            download(uri, overwrite, autoPlay);
        }
        else if (action.equals("com.CyleRia.SaberRubai.AudioCache.action.DELETE"))
        {
            String uri = intent.getStringExtra("com.CyleRia.SaberRubai.extra.FROM_URI");
            deleteFile(uri);
        }

        // With START_NOT_STICKY, a service that has been killed is not recreated unless start
        // intents are pending.
        return START_NOT_STICKY;
    }

}
