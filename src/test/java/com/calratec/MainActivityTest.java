package com.calratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 1 and 2: the launch, and the game loop that the surface starts and stops. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MainActivityTest {

	private final List<MediaPlayer> players = new ArrayList<>();
	private MainActivity activity;
	private GamePanel panel;

	@Before
	public void launch() {
		// The host is told of the song, as a device knows its media.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.calratec/"
				+ R.raw.mainsongscandy), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		activity = Robolectric.setupActivity(MainActivity.class);
		panel = (GamePanel) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	@Test
	public void launchShowsThePanelWithItsSoundsAndSong() throws Exception {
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
		SurfaceHolder holder = shadowOf(panel).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : shadowOf(panel).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Thread loop = field(panel, "gameThread");
		for (int i = 0; i < 100 && field(panel, "avgFps") == null; i++) {
			Thread.sleep(50);
		}
		assertNotNull(field(panel, "avgFps"));
		// The intro ends after 300 updates, and each frame was rendered.
		assertFalse((Boolean) field(panel, "introActive"));
		assertTrue(ShadowLog.getLogsForTag("render").size() > 300);

		for (SurfaceHolder.Callback callback : shadowOf(panel).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		loop.join(2000);
		assertFalse(loop.isAlive());
		assertTrue(activity.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}
}
