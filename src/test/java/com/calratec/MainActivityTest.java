/*
 * Checks the launch setup and the threaded loop. The first test confirms no title bar, a landscape
 * lock, three sounds loaded into the panel's SoundPool and one looping song playing. The second
 * fires the surface callbacks by hand and waits for the real game thread to report a frame rate.
 * It then destroys the surface and expects the thread to end, the activity to finish and the
 * player to reach its end state.
 */
package com.calratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.Window;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** The launch, and the game loop that the surface starts and stops. */
public class MainActivityTest extends GameTest {

	@Test
	public void launchShowsThePanelWithItsSoundsAndSong() {
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		SoundPool soundPool = field(panel, "soundPool");
		// Throws for a sound that was never loaded.
		for (int sound : new int[] { R.raw.bing, R.raw.die2, R.raw.coin }) {
			shadowOf(soundPool).notifyResourceLoaded(sound, true);
		}
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		assertTrue(players.get(0).isLooping());
	}

	@Test
	public void surfaceRunsTheLoopUntilItIsDestroyed() throws Exception {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(panel).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Thread loop = field(panel, "gameThread");
		// Polls for up to 5 seconds; the thread sets avgFps only after a full second of frames.
		for (int i = 0; i < 100 && field(panel, "avgFps") == null; i++) {
			Thread.sleep(50);
		}
		assertNotNull(field(panel, "avgFps"));
		// The intro ends after 300 updates, and each frame was rendered.
		assertFalse((Boolean) field(panel, "introActive"));
		assertTrue(ShadowLog.getLogsForTag("render").size() > 300);

		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		// join waits at most 2 s, so a loop that never stops fails the isAlive check instead of
		// hanging the test.
		loop.join(2000);
		assertFalse(loop.isAlive());
		assertTrue(activity.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}
}
