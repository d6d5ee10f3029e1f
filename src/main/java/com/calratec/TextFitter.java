/*
 * Sizes text by measuring it at size 100 and scaling linearly: text 400 wide at size 100, fitted
 * to 200, gets size 50.
 */
package com.calratec;

import android.graphics.Paint;

public class TextFitter {

	/**
	 * Sets the paint's text size so that the text is as wide as the given width.
	 */
	public static void fit(Paint paint, String text, int width) {
		paint.setTextSize(100);
		paint.setTextSize(100 * width / paint.measureText(text));
	}
}
