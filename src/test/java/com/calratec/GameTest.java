/*
 * Base rig for the game tests. Before each test it registers the song's media info, records every
 * MediaPlayer created, starts MainActivity and takes the GamePanel as the first child of the
 * content view. Its helpers read private fields by reflection and run frames on a fresh shadow
 * Canvas, whose description lists what was drawn. They also send taps, start play, and steer the
 * candy with a flap planner.
 */
package com.calratec;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts MainActivity as Android's launcher does, on a landscape screen of 1920x1440, and plays
 * it as a player does: frames through update and render, taps through onTouchEvent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1440dp-land")
public abstract class GameTest {

	protected final List<MediaPlayer> players = new ArrayList<>();
	protected MainActivity activity;
	protected GamePanel panel;
	protected Canvas canvas;

	@Before
	public void launch() {
		// The host is told of the song, as a device knows its media.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.calratec/"
				+ R.raw.mainsongscandy), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Every MediaPlayer created during the test is added to players, so tests can check the
		// song's state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		activity = Robolectric.setupActivity(MainActivity.class);
		panel = (GamePanel) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** One frame of the game loop; returns what it drew, bitmap by bitmap. */
	protected String frame() {
		// A new Canvas each frame keeps the description to this frame's drawing; texts() reads
		// this same canvas afterwards.
		canvas = new Canvas();
		panel.update();
		panel.render(canvas);
		return shadowOf(canvas).getDescription();
	}

	/** The texts the last frame drew. */
	protected List<String> texts() {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		return texts;
	}

	protected void tap(double x, double y) {
		// A bare ACTION_DOWN at time 0; no ACTION_UP follows, so the panel has to act on the down
		// alone.
		panel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0));
	}

	/** Ends the intro and the mouth with two taps; play begins. */
	protected void startPlay() {
		panel.update();
		tap(0, 0);
		tap(0, 0);
		panel.update();
		panel.render(new Canvas());
	}

	/**
	 * Plays frames, flapping whenever a flap would not lift the candy above the given y, until
	 * the condition holds. At 205 the candy stays between the highest walls' bottom (200) and the
	 * lowest walls' top (432); at 900 it meets the walls that reach below the middle.
	 */
	protected void hover(float apex, BooleanSupplier until) {
		Candy candy = field(panel, "candy");
		// These match the values RulesTest pins: on the 1440-high screen a flap is about 20.57 and
		// gravity is 0.48 per frame.
		float flap = panel.getHeight() / 70f;
		float gravity = panel.getHeight() / 3000f;
		for (int i = 0; i < 5000 && !until.getAsBoolean(); i++) {
			float up = candy.velocityY - flap;
			// Taps when a flap would still leave the candy falling, or when the peak it would
			// reach stays below apex. That peak is y less up²/2g, plus half a step. Example: y 400
			// and velocity 0 give up -20.57 and a rise of about 441, so the peak is about -51.
			// That is above 205, so there is no tap.
			if (up > 0 || candy.y - up * up / (2 * gravity) + up / 2 > apex) {
				tap(0, 0);
			}
			frame();
		}
		if (!until.getAsBoolean()) {
			throw new AssertionError("not reached in 5000 frames");
		}
	}

	protected void die() {
		hover(900, () -> field(panel, "gameOver"));
	}
}
