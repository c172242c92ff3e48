/*
 * Parcelable creator that rebuilds an AudioCacheMap from a Parcel and makes arrays for it.
 */
package com.CyleRia.SaberRubai;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    
    @Override
    public final Object createFromParcel(Parcel source) {
    	return new AudioCacheMap(source, (byte) 0);
    }
    
    @Override
    public final Object[] newArray(int size) {
    	int length = size;
    	// Every slot starts null; the caller fills them.
    	AudioCacheMap[] array = new AudioCacheMap[length];
        return array;
    }
}
