/*
 * Contract for a cache of audio entries keyed by string: membership and cached checks, and lookups
 * of state, file name, URL, local path and item. It has setters for progress, state, path and
 * keep-alive, and registers state listeners.
 */
package com.CyleRia.SaberRubai;

public interface AudioCache {
	
    public void addStateListener(CacheStateListener listener);

    public boolean contains(String key);

    public boolean isCached(String key);

    public CacheState getState(String key);

    public String getFileName(String key);

    public String getUrl(String key);

    public String getLocalPath(String key);

    public CacheItem getItem(String key);

    public String getName();

    public void setProgress(String key, int progress);

    public void setStateWithProgress(String key, int progress, CacheState state);

    public void setState(String key, CacheState state);

    public void setFilePath(String key, String path);

    public void setKeepAlive(String key, boolean keepAlive);
}
