package com.calratec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Obstacle {

	private Bitmap bitmap;
	public int x;
	private int y;
	private int speed;
	public boolean scored;

	/**
	 * x is the screen's right edge, where the wall appears, so it also sets the speed.
	 */
	public Obstacle(int x, int y, Bitmap bitmap) {
		this.x = x;
		this.y = y;
		this.bitmap = bitmap;
		// The same step as the tiles of ScrollingImage: screenWidth / 200, floored.
		this.speed = (int) Math.floor(x / 200f);
	}

	public void update() {
		x -= speed;
	}

	// Returns true while the wall is still at least partly on screen
	public boolean draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, x, y, null);
		return x >= (bitmap.getWidth() * -1);
	}

	public Rect getBounds() {
		return new Rect(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
	}
}
