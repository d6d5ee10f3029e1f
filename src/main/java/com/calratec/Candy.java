package com.calratec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

public class Candy {
	private Bitmap bitmap;
	public float x;
	public float y;
	public float velocityY;
	private int screenHeight;

	/**
	 * Constructor for the candy
	 * 
	 * @param screenWidth
	 *            Screen width; the candy starts at a third of it
	 * @param screenHeight
	 *            Screen height; the candy starts at half of it
	 * @param bitmap
	 *            Bitmap representing the candy
	 */
	public Candy(int screenWidth, int screenHeight, Bitmap bitmap) {
		// Integer division runs before the float conversion, e.g. width 1280 gives x = 426.
		this.x = screenWidth / 3;
		this.y = screenHeight / 2;
		this.bitmap = bitmap;
		this.screenHeight = screenHeight;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void draw(Canvas canvas, GamePanel game) {
		canvas.drawBitmap(bitmap, x, y, null); // Drawing the candy bitmap here
	}

	/**
	 * Gets the bounds which is a rectangle area containing the image
	 */
	public Rect getBounds() {
		return new Rect((int) x, (int) y, (int) x + bitmap.getWidth(),
				(int) y + bitmap.getHeight());
	}

	public void flap() {
		// The upward kick scales with screen height, e.g. 1080 / 70 ≈ 15.4 pixels per update.
		float force = screenHeight / 70.0f;
		velocityY -= force;
		Log.d("CANDY", "clicked ");
	}

	public void update() {
		y += velocityY;
		// Below the floor, y is clamped and a downward speed reverses at 40%, e.g. 10 becomes -4.
		if (y > screenHeight - bitmap.getHeight()) {
			y = (screenHeight - bitmap.getHeight());
			if (velocityY > 0) {
				velocityY *= -0.4;
				y += velocityY;
			}
		} else if (y < 0) {
			if (velocityY < 0) {
				velocityY *= -0.4;
				y += velocityY;
			}
		}
		// Gravity is added after the move, so it takes effect from the next update, e.g. 1080 /
		// 3000 = 0.36.
		float gravity = screenHeight / 3000.0f;
		velocityY += gravity;
	}

}
