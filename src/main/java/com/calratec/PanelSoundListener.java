/*
 * Handles SoundPool load-complete events for a GamePanel; its callback body is empty, so loading
 * triggers nothing.
 */
package com.calratec;

import android.media.SoundPool;

class PanelSoundListener implements SoundPool.OnLoadCompleteListener {

	private final GamePanel panel;

	PanelSoundListener(GamePanel panel) {
		this.panel = panel;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

	}

}
