/*
 * Forwards a cache state change through the receiver's service: broadcasts it first, then calls
 * the service's listener if one is set.
 */
package com.CyleRia.SaberRubai;

final class ReceiverStateListener implements CacheStateListener {
	final AudioCacheService$AudioCacheLoaderReceiver receiver;
	
	ReceiverStateListener(AudioCacheService$AudioCacheLoaderReceiver receiver_in) {
		receiver = receiver_in;
	}
	
	@Override
	public final void onStateChanged(String url, CacheState state) {
		receiver.service.broadcastStatusChange(url, state);
		
		if (receiver.service.listener != null) {
			receiver.service.listener.onStateChanged(url, state);
		}
	}
}
