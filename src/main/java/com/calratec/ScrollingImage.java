package com.calratec;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ScrollingImage {

	protected Bitmap bitmap;
	public int x;
	protected int y;
	private int screenWidth; 
	
	/**
	 * The image starts at x and is drawn at y; screenWidth only sets the speed.
	 */
	public ScrollingImage(Bitmap bitmap, int x, int y, int screenWidth){
		this.bitmap = bitmap;
		this.y = y;
		this.x = x;
		this.screenWidth = screenWidth;
	}
	
	public void scroll() {
		// The step is screenWidth / 200, floored, e.g. 1280 gives 6 pixels per call, and widths
		// below 200 give 0.
		float speedValue =(float) Math.floor(screenWidth/ 200f);
		 x = (int) (x - speedValue);
	}
	
	// Returns true while the image is still at least partly on screen
	public boolean draw(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, x, y, null);
        return x >= (this.bitmap.getWidth() * -1);	
	}
}
