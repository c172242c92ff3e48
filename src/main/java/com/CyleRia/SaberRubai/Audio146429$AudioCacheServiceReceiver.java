/*
 * Broadcast receiver linked to an Audio146429 instance through its package-visible activity field;
 * onReceive copies that reference and changes no state.
 */
package com.CyleRia.SaberRubai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from audio cache service. 
 */
public class Audio146429$AudioCacheServiceReceiver 
	extends BroadcastReceiver
{
	Audio146429 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio146429 svc = activity;
	}
}
