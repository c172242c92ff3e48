/*
 * NONE is the state of a new CacheItem. The refresh tasks move entries among PLAYING, STREAMING,
 * PAUSED and STOPPED, and they start downloads only from QUEUED.
 */
package com.CyleRia.SaberRubai;

/**
 * State of one cache entry. The download states are set by AudioCacheService and its downloader
 * receiver, the playback states by the screens' refresh tasks. Listeners receive the constant's
 * name in STATUS_CHANGE broadcasts.
 */
public enum CacheState
{
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    PAUSED,
    STOPPED,
    STREAMING
}
