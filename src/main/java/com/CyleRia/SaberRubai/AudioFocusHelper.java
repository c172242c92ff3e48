/*
 * Requests and abandons music-stream audio focus with itself as the listener and turns focus
 * changes into listener calls. A duckable loss reports true, a transient or permanent loss reports
 * false, and a gain calls onFocusGained.
 */
package com.CyleRia.SaberRubai;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	AudioManager audioManager;
	AudioFocusListener listener;

	public AudioFocusHelper(Context context, AudioFocusListener listener_in) {
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		listener = listener_in;
	}

	public final boolean abandonFocus() {
		// 1 is AudioManager.AUDIOFOCUS_REQUEST_GRANTED, so true means the request succeeded.
		return 1 == audioManager.abandonAudioFocus(this);
	}

	public final boolean requestFocus(int mode) {
		return 1 == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, mode);
	}

	@Override
	public final void onAudioFocusChange(int focus) {
		// With a null listener every change is ignored; other codes fall to default and are
		// ignored too.
		if (listener != null) {
			switch (focus) {
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					listener.onFocusLost(true);
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				case AudioManager.AUDIOFOCUS_LOSS:
					listener.onFocusLost(false);
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
					listener.onFocusGained();
					break;
				default:
					break;
			}
		}
	}
}
