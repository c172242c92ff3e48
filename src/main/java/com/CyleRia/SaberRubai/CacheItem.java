/*
 * The fields are package-private, so cache code in this package sets them directly; reading from
 * outside takes only the two getters.
 */
package com.CyleRia.SaberRubai;

/**
 * One entry of an AudioCache: the track's address, the path of its file in the cache folder, its
 * state, the saved position (progress) and the keep-alive flag a finished download gets.
 */
public class CacheItem
{
    /**
     * The fields start as empty strings and NONE rather than null, so an entry from empty() can be
     * read without null checks; progress starts at 0.
     */
    String url = "";
    String filePath = "";
    CacheState state = CacheState.NONE;
    int progress;
    boolean keepAlive;

    /** A new entry with no address, no file and state NONE. */
    public static CacheItem empty()
    {
        return new CacheItem();
    }

    public boolean isKeepAlive()
    {
        return keepAlive;
    }

    public CacheState getState()
    {
        return state;
    }
}
