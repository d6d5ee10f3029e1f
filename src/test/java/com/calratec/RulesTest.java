/*
 * Calls Candy and GamePanel's private collides directly with blank bitmaps of chosen sizes. It
 * checks exact flight numbers and which wall positions count as a hit.
 */
package com.calratec;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.lang.reflect.Method;

import org.junit.Test;

/** The rules that play rests on: the candy's flight, and the forgiving edges of collides. */
public class RulesTest extends GameTest {

	private static Bitmap square(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void candyFlapsFallsAndBouncesOffFloorAndCeiling() {
		// On a screen 3000 high, gravity is 1 and a flap 3000 / 70.
		Candy candy = new Candy(900, 3000, square(100, 100));
		candy.flap();
		candy.update();
		// The candy starts at mid-screen, 1500. The flap makes velocity minus one flap, and
		// gravity is added after the move, so y drops by the flap alone while velocity gains 1.
		assertEquals(1500 - 3000 / 70f, candy.y, 0.001);
		assertEquals(1 - 3000 / 70f, candy.velocityY, 0.001);

		candy.y = 2950;
		candy.velocityY = 10;
		candy.update();
		// At the floor, 3000 less the height of 100, the candy bounces: starting at 2950 and
		// falling 10, it ends at 2896 moving up at 3.
		assertEquals(2896, candy.y, 0.001);
		assertEquals(-3, candy.velocityY, 0.001);

		candy.y = 5;
		candy.velocityY = -10;
		candy.update();
		// At the ceiling it ends at -1, just above 0, and now falls at 5.
		assertEquals(-1, candy.y, 0.001);
		assertEquals(5, candy.velocityY, 0.001);
	}

	@Test
	public void collidesForgivesOnlyGrazesAtTheSidesOfAWallFromAbove() throws Exception {
		Method collides = GamePanel.class.getDeclaredMethod("collides", Candy.class, Obstacle.class);
		collides.setAccessible(true);
		// The candy spans 5..105 across and 100..200 down; the walls are 20 wide, 100 high.
		Candy candy = new Candy(15, 200, square(100, 100));
		// Rows are x, y and hit. Walls at 80,10 and -10,10 dip 10 into the candy's top near its
		// right or left side and are forgiven. The wall at 70,10 lies further in and hits. So does
		// 80,50, which reaches 50 deep, and 80,150 from below. The wall at 200,10 misses.
		int[][] walls = { { 80, 10, 0 }, { -10, 10, 0 }, { 70, 10, 1 }, { 80, 50, 1 }, { 80, 150, 1 },
				{ 200, 10, 0 } };
		for (int[] wall : walls) {
			assertEquals("wall at " + wall[0] + "," + wall[1], wall[2] == 1,
					collides.invoke(panel, candy, new Obstacle(wall[0], wall[1], square(20, 100))));
		}
	}
}
