/*
 * Holds one service for the binder's whole life, so getService() returns the same instance every
 * time and never a new one.
 */
package com.CyleRia.SaberRubai;

import android.app.Service;
import android.os.Binder;

/**
 * Handed to a bound client, which casts getService() to the service it bound (AudioService,
 * AudioCacheService).
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
