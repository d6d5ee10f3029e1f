/*
 * A wall that scrolls like the tiles. getBounds builds a fresh Rect from the current x, y and
 * bitmap size on each call, so it follows the scroll.
 */
package com.calratec;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A wall: it scrolls and draws as the tiles do.
 */
public class Obstacle extends ScrollingImage {

	public boolean scored;

	/**
	 * x is the screen's right edge, where the wall appears, so it also sets the speed.
	 */
	public Obstacle(int x, int y, Bitmap bitmap) {
		super(bitmap, x, y, x);
	}

	public void update() {
		scroll();
	}

	public Rect getBounds() {
		return new Rect(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
	}
}
