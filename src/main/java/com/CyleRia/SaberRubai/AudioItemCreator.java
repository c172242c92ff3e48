/*
 * Parcelable creator for AudioItem: rebuilds one from a Parcel and makes arrays whose slots start
 * null.
 */
package com.CyleRia.SaberRubai;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    
    @Override
    public final Object createFromParcel(Parcel source) {
        return new AudioItem(source, (byte) 0);
    }
    
    @Override
    public final Object[] newArray(int size) {
    	int length = size;
    	AudioItem[] array = new AudioItem[length];
        return array;
    }
}
