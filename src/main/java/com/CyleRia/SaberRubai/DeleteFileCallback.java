/*
 * Handles the result of deleting an entry's file. On success the entry goes back to READY with
 * keep-alive off, then the deletion is broadcast. On failure only an error message naming the path
 * is broadcast.
 */
package com.CyleRia.SaberRubai;

final class DeleteFileCallback implements DeleteResultListener {
	final AudioCacheService service;
	final String key;
	final String filePath;
	
	DeleteFileCallback(AudioCacheService service_in, String key_in, String filePath_in) {
		service = service_in;
		key = key_in;
		filePath = filePath_in;
	}
	
	@Override
	public final void onDeleteResult(boolean status) {
		if (status) {
			service.cache.setKeepAlive(key, false);
			service.cache.setState(key, CacheState.READY);
			service.broadcastDeleted(key, filePath);
		}
		else {
			String msg = service.getString(R.string.unable_to_delete_file, filePath);
			service.broadcastErrorMessage(key, msg);
		}
	}
}
