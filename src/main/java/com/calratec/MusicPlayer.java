/*
 * Holds at most one MediaPlayer for the whole process: play stops and releases any current one
 * before it creates, loops and starts the new song.
 */
package com.calratec;

import android.media.MediaPlayer;

/**
 * Plays one song at a time, in a loop, until stop().
 */
public class MusicPlayer {

	private static MediaPlayer player;

	public static void play(GamePanel panel, int rawId) {
		stop();
		player = MediaPlayer.create(panel.getContext(), rawId);
		player.setLooping(true);
		player.start();
	}

	public static void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
