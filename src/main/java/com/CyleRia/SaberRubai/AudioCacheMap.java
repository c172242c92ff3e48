/*
 * Keeps entries in a LinkedHashMap, so writeToParcel and the Parcel constructor round-trip them in
 * insertion order. Every method that touches the entries is synchronized on this object, so
 * several threads can share one instance. getLocalPath and getName read only the final name and
 * take no lock. Lookups of an unknown key return defaults (NONE, empty strings, CacheItem.empty())
 * without adding an entry, while every setter creates one through entry.
 */
package com.CyleRia.SaberRubai;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The AudioCache that AudioCacheService holds: entries by key (the track's address) and, as its
 * name, the folder the downloads go to. A setter given an unknown key adds an entry for it. The
 * listener hears every change of an entry's state. Parcelable, so that the whole map travels to
 * the saver service, into its file and back from the loader service.
 */
public class AudioCacheMap implements AudioCache, Parcelable
{
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final String name;
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private CacheStateListener listener;

    public AudioCacheMap()
    {
        // The folder comes from external storage only in this constructor; a map read from a
        // parcel keeps the path it was saved with.
        name = new File(Environment.getExternalStorageDirectory(), "Android/data/com.CyleRia.SaberRubai/cache").getPath();
    }

    /**
     * The byte argument is not read. Fields come in writeToParcel's order: name, count, then for
     * each entry the key, url, filePath, state name, progress and keepAlive as 0 or 1.
     */
    AudioCacheMap(Parcel source, byte unused)
    {
        name = source.readString();
        int count = source.readInt();
        for (int i = 0; i < count; i++)
        {
            String key = source.readString();
            CacheItem item = new CacheItem();
            item.url = source.readString();
            item.filePath = source.readString();
            // States are stored by name, so a file holding a name that CacheState no longer has
            // fails here, and AudioCacheLoader reports that as ERROR.
            item.state = CacheState.valueOf(source.readString());
            item.progress = source.readInt();
            item.keepAlive = source.readInt() != 0;
            items.put(key, item);
        }
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet())
        {
            CacheItem item = entry.getValue();
            dest.writeString(entry.getKey());
            dest.writeString(item.url);
            dest.writeString(item.filePath);
            dest.writeString(item.state.name());
            dest.writeInt(item.progress);
            dest.writeInt(item.keepAlive ? 1 : 0);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Creates and stores an entry whose url is the key. It takes no lock itself, so only
     * synchronized setters call it.
     */
    private CacheItem entry(String key)
    {
        CacheItem item = items.get(key);
        if (item == null)
        {
            item = new CacheItem();
            item.url = key;
            items.put(key, item);
        }
        return item;
    }

    @Override
    public synchronized void addStateListener(CacheStateListener listener)
    {
        // Only one listener is kept; a second call replaces the first.
        this.listener = listener;
    }

    @Override
    public synchronized boolean contains(String key)
    {
        return items.containsKey(key);
    }

    /** True once a file in the cache folder has been given to the entry; the file may be gone. */
    @Override
    public synchronized boolean isCached(String key)
    {
        CacheItem item = items.get(key);
        return item != null && item.filePath.length() > 0;
    }

    @Override
    public synchronized CacheState getState(String key)
    {
        CacheItem item = items.get(key);
        return item != null ? item.state : CacheState.NONE;
    }

    @Override
    public synchronized String getFileName(String key)
    {
        CacheItem item = items.get(key);
        return item != null ? item.filePath : "";
    }

    @Override
    public synchronized String getUrl(String key)
    {
        CacheItem item = items.get(key);
        return item != null ? item.url : "";
    }

    /** Where a download of key goes: the cache folder, a hash of key, and its last path segment. */
    @Override
    public String getLocalPath(String key)
    {
        String segment = Uri.parse(key).getLastPathSegment();
        String fileName = Integer.toHexString(key.hashCode()) + (segment != null ? "_" + segment : "");
        return new File(name, fileName).getPath();
    }

    @Override
    public synchronized CacheItem getItem(String key)
    {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public synchronized void setProgress(String key, int progress)
    {
        entry(key).progress = progress;
    }

    @Override
    public synchronized void setStateWithProgress(String key, int progress, CacheState state)
    {
        entry(key).progress = progress;
        // Progress is written before setState, so a listener that reads the entry back on
        // notification already sees the new progress.
        setState(key, state);
    }

    @Override
    public synchronized void setState(String key, CacheState state)
    {
        CacheItem item = entry(key);
        // Setting the state it already has changes nothing and notifies no one. The listener runs
        // while this object's lock is held.
        if (item.state != state)
        {
            item.state = state;
            if (listener != null)
                listener.onStateChanged(key, state);
        }
    }

    @Override
    public synchronized void setFilePath(String key, String path)
    {
        entry(key).filePath = path;
    }

    @Override
    public synchronized void setKeepAlive(String key, boolean keepAlive)
    {
        entry(key).keepAlive = keepAlive;
    }
}
