/*
 * Forwards a cache state change for its service: broadcasts it first, then calls the service's
 * listener if one is set.
 */
package com.CyleRia.SaberRubai;

/** Provide the notification handler for this listener */
final class ServiceStateListener implements CacheStateListener {
	final AudioCacheService service;
	
	ServiceStateListener(AudioCacheService service_in) {
		service = service_in;
	}
	
	@Override
    public final void onStateChanged(String url, CacheState state) {
		service.broadcastStatusChange(url, state);
		
		if (service.listener != null) {
			service.listener.onStateChanged(url, state);
		}
	}
}
