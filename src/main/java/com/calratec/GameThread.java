/*
 * Runs the frame loop on its own thread. While running is set, each pass locks the holder's
 * canvas, updates and renders the panel under the holder's lock, and posts the canvas. Once per
 * second it hands the panel the average frame rate as text.
 */
package com.calratec;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The game loop: each frame updates the panel and renders it on the holder's canvas.
 */
public class GameThread extends Thread {

	private final SurfaceHolder surfaceHolder;
	private final GamePanel gamePanel;
	/**
	 * volatile so that a setRunning(false) from another thread ends the while loop at its next
	 * check.
	 */
	private volatile boolean running;

	public GameThread(SurfaceHolder surfaceHolder, GamePanel gamePanel) {
		this.surfaceHolder = surfaceHolder;
		this.gamePanel = gamePanel;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		long statsStart = System.currentTimeMillis();
		int frames = 0;
		while (running) {
			Canvas canvas = surfaceHolder.lockCanvas();
			try {
				synchronized (surfaceHolder) {
					gamePanel.update();
					gamePanel.render(canvas);
				}
			} finally {
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			frames++;
			// The average frame rate is measured over each second.
			long elapsed = System.currentTimeMillis() - statsStart;
			if (elapsed >= 1000) {
				gamePanel.setAvgFps(String.format("%.2f", frames * 1000.0 / elapsed));
				// Adding elapsed instead of reading the clock again leaves no gap between windows:
				// 60 frames over 1200 ms show "50.00".
				statsStart += elapsed;
				frames = 0;
			}
		}
	}
}
