/*
 * Callback for a cache entry's state change, keyed by its URL.
 */
package com.CyleRia.SaberRubai;

public interface CacheStateListener {
	
    public void onStateChanged(String url, CacheState state);
}
