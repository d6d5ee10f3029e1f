/*
 * Follows a game from launch through the intro, the opening mouth and play. Play is recognized by
 * a frame's drawing that starts with the play background colour. It checks flapping, wall and tile
 * scrolling of 9 pixels a frame, and scoring with its sound and texts. It also checks that the
 * high score survives a relaunch and, with native graphics, that the paints fit their widths.
 */
package com.calratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Paint;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The intro, the mouth, and play. */
public class PlayTest extends GameTest {

	/**
	 * Play frames begin by filling with this colour; intro and mouth frames do not.
	 */
	private static final String PLAY = "draw color " + Color.rgb(200, 115, 170);

	@Test
	public void introLasts300UpdatesThenTheMouthOpensGoesBlackAndPlayBegins() {
		// Starts at 1, so 299 intro frames are checked here. The 300th update falls in the next
		// loop, and its picture already shows the mouth.
		for (int i = 1; i < 300; i++) {
			assertTrue(frame().contains("boy_full_body"));
		}
		List<String> pictures = new ArrayList<>();
		for (int i = 0; i < 300; i++) {
			pictures.add(frame());
		}
		assertTrue(pictures.get(0).contains("lower_mouth at (636,0)"));
		assertTrue(pictures.get(0).contains("upper_mouth at (-636,0)"));
		// Finds the first play frame. The 30 frames before it must show the inside of the mouth
		// over black, and the frame before those must not be black yet.
		int play = 0;
		while (!pictures.get(play).startsWith(PLAY)) {
			play++;
		}
		for (int i = play - 30; i < play; i++) {
			assertTrue(pictures.get(i).contains("insidemouth2")
					&& pictures.get(i).contains("draw color " + Color.BLACK));
		}
		assertFalse(pictures.get(play - 31).contains("draw color " + Color.BLACK));
		assertTrue(pictures.get(play - 1).contains("lower_mouth at (0,0)"));
	}

	@Test
	public void tapsSkipTheIntroAndTheMouth() {
		frame();
		tap(10, 10);
		assertTrue(frame().contains("lower_mouth"));
		tap(10, 10);
		assertTrue(frame().startsWith(PLAY));
	}

	@Test
	public void tapsFlapTheCandyThroughScrollingWallsThatScore() {
		startPlay();
		LinkedList<Obstacle> walls = field(panel, "walls");
		hover(205, () -> !walls.isEmpty());
		Obstacle first = walls.getFirst();
		// A wall enters at the right edge and has already moved once in the frame that made it:
		// 1920 - 9 = 1911. The next frame draws it at 1902.
		assertEquals(1920 - 9, first.x);
		assertTrue(frame().contains("wall2 at (1902,720)"));

		Candy candy = field(panel, "candy");
		float y = candy.y;
		tap(10, 10);
		frame();
		// A smaller y is higher on screen, so the tap lifted the candy.
		assertTrue(candy.y < y);
		for (int i = 0; i < 50; i++) {
			frame();
		}
		// Fifty frames later, gravity has turned the candy downward again.
		assertTrue(candy.velocityY > 0);
		ScrollingImage tile = ((LinkedList<ScrollingImage>) field(panel, "bottomTiles")).getLast();
		int tileX = tile.x;
		frame();
		assertEquals(tileX - 9, tile.x);

		ScoreCounter score = field(panel, "score");
		hover(205, () -> score.getValue() == 1);
		SoundPool soundPool = field(panel, "soundPool");
		assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.bing));
		assertTrue(texts().contains("High score: 1") && texts().contains("Score: 1"));
		hover(205, () -> !walls.contains(first));
		// By the time the first wall leaves the list, it has scrolled beyond x = -60.
		assertTrue(first.x < -60);

		// The high score was saved: the game started anew reads it back.
		int best = score.getValue();
		launch();
		// One update loads the saved high score into the new panel.
		panel.update();
		assertEquals(best, ((ScoreCounter) field(panel, "highScore")).getValue());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textsFitTheWidthsTheCodeGives() {
		startPlay();
		// The three counters are fitted to a quarter of the width, 480, with a six-digit value as
		// the widest text; the Continue label is fitted to 80.
		float quarter = 1920 / 4f;
		assertEquals(quarter, ((Paint) field(panel, "scorePaint")).measureText("Score: 100000"), 5);
		assertEquals(quarter, ((Paint) field(panel, "highScorePaint")).measureText("High score: 100000"), 5);
		assertEquals(quarter, ((Paint) field(panel, "goldPaint")).measureText("Total Gold: 100000"), 5);
		assertEquals(80, ((Paint) field(panel, "labelPaint")).measureText("Continue"), 2);
	}
}
