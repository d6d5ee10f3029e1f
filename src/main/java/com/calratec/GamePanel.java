/*
 * Runs a side-scrolling candy game on a SurfaceView. update() moves the game state forward and
 * render(Canvas) draws it; both are public and called from outside this class, and the GameThread
 * built here is given this panel and its holder. Touch events on the UI thread change the same
 * phase flags, and render and the touch handlers lock the walls list while they use it. Play moves
 * from an intro picture, to a mouth-opening scroll, to the flapping run between obstacles, to a
 * game-over screen. Scores, coins and the dates of once-a-day rewards are kept in GamePrefs.
 */
package com.calratec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.appnext.appnextsdk.Appnext;

import java.util.LinkedList;

public class GamePanel extends SurfaceView implements SurfaceHolder.Callback {

	private static final String tag = GamePanel.class.getSimpleName();

	/**
	 * Obstacles on screen, in spawn order. update appends to it, render drops the head once it
	 * reports it has left the screen, and restart and continue clear it under a lock.
	 */
	private LinkedList<Obstacle> walls = new LinkedList<>();
	/**
	 * Bottom strip of background tiles. update keeps appending tiles until the last one starts
	 * past the right edge.
	 */
	private LinkedList<ScrollingImage> bottomTiles = new LinkedList<>();
	private LinkedList<ScrollingImage> topTiles = new LinkedList<>();
	private MainActivity activity;
	/**
	 * Phase flags that render, update and onTouchEvent test in this order: intro first, then mouth
	 * opening, then play. Both start true.
	 */
	private boolean introActive = true;
	private boolean mouthOpening = true;
	private GameThread gameThread;
	private Candy candy;
	private ScoreCounter score;
	private ScoreCounter highScore;
	private String avgFps;
	private boolean gameOver;
	/**
	 * Counts update calls since the crash. It drives the sprite swaps at 1, 20, 40, 60 and 80 and
	 * turns the game-over buttons on once it is above 85. Restart and continue reset it to 0.
	 */
	private int deathFrames = 0;
	/**
	 * At most three sounds play at once, on the music stream.
	 */
	private SoundPool soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Frames of black screen shown after the mouth is fully open. The mouth phase ends at 30.
	 */
	private int insideMouthFrames;
	private int introFrames;
	private int bingSoundId;
	private Bitmap boy;
	private int coinSoundId;
	private int dieSoundId;
	private Rect boyDst;
	private Rect boySrc;
	private Bitmap insideMouth;
	private Rect upperMouthDst;
	private Rect lowerMouthDst;
	private Bitmap upperMouth;
	private Bitmap lowerMouth;
	private Bitmap mouthGumdrop;
	private Rect upperMouthSrc;
	private Rect lowerMouthSrc;
	private Rect insideMouthDst;
	private Rect insideMouthSrc;
	private GamePrefs storage;
	private Bitmap emailButton;
	private Bitmap tweetButton;
	/**
	 * The three reward flags become true once today's coin for that button has been paid, and they
	 * stay true for the life of this panel.
	 */
	private boolean tweetRewarded;
	private boolean emailRewarded;
	private Bitmap restartButton;
	
	private Bitmap continueButton;
	private Bitmap dateButton;

	/**
	 * -10000 marks the offset as not yet sized. The first mouth frame replaces it with a third of
	 * the width, because the view has no width at construction.
	 */
	private double scrollOffset = -10000;
	/**
	 * Coin count held in memory. Every change is written back to storage straight away.
	 */
	private int gold;
	private boolean dateRewarded;
	private String currentDate;
	private Paint scorePaint;
	private Paint highScorePaint;
	private Paint buttonPaint;
	private Paint goldPaint;
	private Paint labelPaint;
	private String highScoreLabel;
	private String scoreLabel;
	private String restartText;
	private String continueText;
	private String tweetText1;
	private String tweetText2;
	private String emailBody1;
	private String emailBody2;
	private String emailSubject;
	private Bitmap goldCoin;
	/**
	 * The candy's normal sprite. onTouchEvent compares against it by reference to decide whether
	 * to swap it back.
	 */
	private Bitmap initialCandyImage;
	 private long adShowCount = 0;
    private Appnext appnextAd;

	public GamePanel(final MainActivity activity, final Appnext appnextAd) {
		super(activity);
		this.activity = activity;
		logMemory(1);
		
		score = new ScoreCounter();
		highScore = new ScoreCounter();
		
		// adding the callback (this) to the surface holder to intercept events
		getHolder().addCallback(this);

		// create the game loop thread
		gameThread = new GameThread(getHolder(), this);

		// make the GamePanel focusable so it can handle events
		setFocusable(true);

		// The date is read only here, so reward checks compare against the day the panel was
		// created.
		storage = new GamePrefs(activity);
		currentDate = storage.getCurrentDate();
		soundPool.setOnLoadCompleteListener(new PanelSoundListener(this));
		// The three ids are kept so the play helpers can skip a sound whose id is 0.
		bingSoundId = soundPool.load(getContext(), R.raw.bing, 1);
		dieSoundId = soundPool.load(getContext(), R.raw.die2, 1);
		coinSoundId = soundPool.load(getContext(), R.raw.coin, 1);
		
		tweetButton = BitmapFactory.decodeResource(getResources(), R.drawable.tweet);
		emailButton = BitmapFactory.decodeResource(getResources(), R.drawable.email);
		restartButton = BitmapFactory.decodeResource(getResources(), R.drawable.restart);
		continueButton = BitmapFactory.decodeResource(getResources(), R.drawable.continuebutton);
		dateButton = BitmapFactory.decodeResource(getResources(), R.drawable.datebutton);
		this.highScoreLabel = getResources().getString(R.string.high_score) + " ";
		this.scoreLabel = getResources().getString(R.string.score) + " ";
		this.restartText = getResources().getString(R.string.restart);
		this.continueText = getResources().getString(R.string.Continue);
		this.tweetText1 = getResources().getString(R.string.tweetMessage1);
		this.tweetText2 = getResources().getString(R.string.tweetMessage2);
		this.emailSubject =  getResources().getString(R.string.emailSubject);
		this.emailBody1 =  getResources().getString(R.string.emailBody1);
		this.emailBody2 =  getResources().getString(R.string.emailBody2);
		
		labelPaint = new Paint();
		labelPaint.setARGB(255, 0, 0, 0);
		// A label shorter than eight characters is sized as if it were the eight-letter word, so
		// short labels are not given a larger font.
		if (continueText.length() < 8) {
			TextFitter.fit(labelPaint, "Continue", continueButton.getWidth()/2);
		} else {
			TextFitter.fit(labelPaint, continueText, continueButton.getWidth()/2);
		}
		
		MusicPlayer.play(this, R.raw.mainsongscandy);

		gold = storage.getCoins();
		goldCoin = BitmapFactory.decodeResource(getResources(), R.drawable.gold_coin2);
		
		// This must run after storage and currentDate are set above, because it reads both.
		loadRewardFlags();

		lowerMouth = BitmapFactory.decodeResource(getResources(), R.drawable.lower_mouth);
		upperMouth = BitmapFactory.decodeResource(getResources(), R.drawable.upper_mouth);

		insideMouth = BitmapFactory.decodeResource(getResources(), R.drawable.insidemouth2);
		
		mouthGumdrop = BitmapFactory.decodeResource(getResources(), R.drawable.gumdrop);

		boy = BitmapFactory.decodeResource(getResources(), R.drawable.boy_full_body);
		boySrc = new Rect(0, 0, boy.getWidth(), boy.getHeight());
		// The view has not been laid out yet, so getWidth() and getHeight() return 0 here.
		// drawIntroBackground rebuilds this rectangle when its bottom is still 0.
		boyDst = new Rect(0, 0, getWidth(), getHeight());
		this.appnextAd = appnextAd;
		// This is decoded separately from the bitmap the Candy gets in update. The first flap
		// therefore swaps the candy onto this object.
		this.initialCandyImage = BitmapFactory.decodeResource(getResources(), R.drawable.gumdrop);   
	}
	
	/**
	 * Logs heap figures in megabytes, dividing bytes by 1048576. Used memory is total minus free.
	 */
	private void logMemory(int counter) {
        final Runtime runtime = Runtime.getRuntime();
        Log.d(tag, "##### Heap utilization statistics [MB] #####");
        Log.d(tag, "counter = " + counter);
        //Print Used memory
        Log.d(tag, "Used Memory:"+ (runtime.totalMemory() - runtime.freeMemory()) / 1048576L);
        //Print Free memory
        Log.d(tag, "Free Memory:" +  runtime.freeMemory() / 1048576L);
        //Print Total memory
        Log.d(tag, "Total Memory:" + runtime.totalMemory() / 1048576L);
        //Print Maximum memory
        Log.d(tag, "Max Memory:" +  runtime.maxMemory() / 1048576L);

    }

	/**
	 * Returns true when the candy's and wall's rectangles overlap, except for a small overlap
	 * where a wall that starts above the candy reaches only into its top third and covers less
	 * than 30% of the candy's width at one edge.
	 */
	private boolean collides(Candy candyObj, Obstacle wall) {

		boolean collides = false;

		Rect ballBounds = candyObj.getBounds();
		Rect wallBounds = wall.getBounds();

		if (Rect.intersects(ballBounds, wallBounds)) {

			// slightly reduce bounds of the impacting object and evaluate
			// collision
			int width = ballBounds.right - ballBounds.left;
			int height = ballBounds.bottom - ballBounds.top;

			// Example: a candy at top 100, height 90, left 0, right 90. A wall with top below 100
			// and bottom below 130 and its left edge at 70 is forgiven, since 90 - 27 = 63 < 70.
			if (wallBounds.top < ballBounds.top
					&& wallBounds.bottom < ballBounds.top + height / 3) {
				if (ballBounds.left < wallBounds.left
						&& ballBounds.right - width * 0.3 < wallBounds.left) {
					// candy near left side of wall
				} else if (ballBounds.right > wallBounds.right
						&& ballBounds.left + width * 0.3 > wallBounds.right) {
					// candy near right side of wall
				} else {
					collides = true;
				}
			} else {
				// Any other overlap, such as a wall reaching below the candy's top third, counts
				// as a hit.
				collides = true;
			}

		}

		return collides;

	}

	private void drawTweetButton(Canvas canvas) {

		if (canvas != null) {
			// The position 0.1w, 0.2h must match the tap test for this button in onTouchEvent.
			if (gameOver && deathFrames > 85 && labelPaint != null) {

				float xOffset = (float) (getWidth()*0.1);
				float yOffset = (float) (getHeight()*0.2);
				
				canvas.drawBitmap(tweetButton, xOffset, yOffset, null);
				
				if (!tweetRewarded) {
					
					// The +1 coin marker sits near the lower right of the button and is shown only
					// while today's tweet reward is unclaimed.
					float coinX = (float) (xOffset + tweetButton.getWidth()*0.8);
					float coinY = (float) (yOffset + tweetButton.getHeight()*0.6);
					
					canvas.drawBitmap(goldCoin, coinX, coinY, null);

					canvas.drawText("+1", (float) (coinX - goldCoin
							.getWidth()*0.6), (float) (coinY + goldCoin.getHeight()*0.6),
							labelPaint);
				}
			}
		}

	}

	private void playBingSound() {
		// soundPool.play is skipped when the id is 0.
		if (this.bingSoundId != 0) {
			soundPool.play(bingSoundId, 0.9f, 0.9f, 1, 0, 1.0f);
		}
	}

	private void drawEmailButton(Canvas canvas) {

		if (canvas != null) {
			if (gameOver && deathFrames > 85) {

				
				// getEmailX and getEmailY supply the position, and onTouchEvent uses the same
				// getters for its hit test.
				canvas.drawBitmap(emailButton, getEmailX(), getEmailY(), null);
				if (!emailRewarded) {
					
					float coinX = (float) (getEmailX() + emailButton.getWidth()*0.7);
					float coinY = (float) (getEmailY() + emailButton.getHeight()*0.7);
					
					canvas.drawBitmap(goldCoin, coinX, coinY, null);
					
					float goldX = (float) (coinX - goldCoin
							.getWidth()*0.6);
					
					float goldY = (float) (coinY + goldCoin.getHeight()*0.6);
					if (labelPaint != null) {
						canvas.drawText("+1", goldX, goldY,
								labelPaint);
					}
				}

			}
		}

	}

	private void playCoinSound() {
		if (this.coinSoundId != 0) {
			soundPool.play(coinSoundId, 0.9f, 0.9f, 1, 0, 1.0f);
		}
	}

	private void drawRestartButton(Canvas canvas) {

		if (canvas != null) {
			// All the game-over buttons use the same threshold of more than 85 death frames as
			// onTouchEvent, so a button is drawn exactly when it can be tapped.
			if (gameOver && deathFrames > 85) {
				canvas.drawBitmap(restartButton, getRestartX(), getRestartY(), null);
			}
		}

	}

	private void playDieSound() {
		if (this.dieSoundId != 0) {
			soundPool.play(dieSoundId, 0.9f, 0.9f, 1, 0, 1.0f);
		}
	}

	/**
	 * This draws with buttonPaint, which drawContinueButton creates on first use. render calls
	 * drawContinueButton just before this method, so the paint exists by the time it is used here.
	 */
	private void drawDateButton(Canvas canvas) {

		if (canvas != null) {
			if (gameOver && deathFrames > 85) {
				
				float loginX = getLoginX();
				float loginY = getLoginY();
				
				canvas.drawBitmap(dateButton, loginX, loginY, null);
				
				// The date's x inset uses the restart button's width, not the date button's width.
				canvas.drawText(currentDate, (float) (loginX + restartButton
						.getWidth()*0.1), buttonPaint.getTextSize()*2 + loginY, buttonPaint);

				if (!dateRewarded) {

					float coinX = (float) (loginX + dateButton.getWidth()*0.7);
					float coinY = (float) (loginY + dateButton.getHeight()*0.6);
					
					canvas.drawBitmap(goldCoin, coinX, coinY, null);

					float textX = (float) (coinX - goldCoin.getWidth()*0.6);
					float textY = (float) (coinY + goldCoin.getHeight()*0.6);
					canvas.drawText("+1", textX, textY, buttonPaint);

				}
			}
		}

	}

	private void drawContinueButton(Canvas canvas) {

		if (canvas != null) {
			if (gameOver && deathFrames > 85) {
				// The button paint is built once, on the first game-over frame, and drawDateButton
				// shares it.
				if (buttonPaint == null) {
					buttonPaint = new Paint();
					buttonPaint.setARGB(255, 255, 255, 255);
					if (continueText.length() < 8) {
						TextFitter.fit(buttonPaint, "Continue", continueButton.getWidth()/2);
					} else {
						TextFitter.fit(buttonPaint, continueText, continueButton.getWidth()/2);
					}
				}

				float continueX = getContinueX();
				float continueY = getContinueY();
				
				canvas.drawBitmap(continueButton, continueX, continueY, null);
				
				// The "-5" label matches the five coins that a continue deducts in onTouchEvent.
				canvas.drawText(continueText + " -5", continueX + continueButton.getWidth()/6, (float) (continueY + continueButton.getHeight()*0.6),
						buttonPaint);

				float goldX = continueX;
				float goldY = (float) (continueY + continueButton.getHeight()*0.65);
				
				// five overlapping coins showing the price
				canvas.drawBitmap(goldCoin, goldX, goldY, null);
				
				canvas.drawBitmap(goldCoin, goldCoin.getWidth()/2 + goldX, goldY, null);
				
				canvas.drawBitmap(goldCoin, goldCoin.getWidth() + goldX, goldY, null);
				
				canvas.drawBitmap(goldCoin, (float) (goldX + goldCoin.getWidth()*1.5), goldY, null);
				
				canvas.drawBitmap(goldCoin, goldX + goldCoin.getWidth()*2, goldY, null);
				
			}
		}

	}

	private void drawGoldHud(Canvas canvas) {
		// The HUD is drawn only in the play phase and on the game-over screen.
		if (canvas != null && !introActive && !mouthOpening) {
			if (goldPaint == null) {
				goldPaint = new Paint();
				goldPaint.setARGB(255, 255, 255, 255);
				// The paint is set up once, by passing TextFitter.fit a long sample string and a
				// quarter of the view width.
				TextFitter.fit(goldPaint, "Total Gold: 100000", getWidth()/4);
			}
			canvas.drawBitmap(goldCoin, (float) (getWidth()*0.1), (float) (getHeight()*0.05),null);
			canvas.drawText(gold + "", (float) (getWidth()*0.1 + goldCoin
					.getWidth()*1.1), (float) (getHeight()*0.05 + goldCoin
					.getHeight()*0.65), goldPaint);
		}
	}

	/**
	 * Restart and continue share this x. Example: with w = 1000, h = 600, a tweet button 200 wide
	 * and a restart button 100 tall, restart sits at (330, 180) and continue at (330, 310). That
	 * leaves a 30 px gap, which is 0.05h.
	 */
	private float getContinueX() {
		return (float) (tweetButton.getWidth() + getWidth()*0.13);
	}

	private float getContinueY() {
		return (float) (getHeight()*0.35 + restartButton.getHeight());
	}

	/**
	 * Centres the email button horizontally under the tweet button.
	 */
	private float getEmailX() {
		return (float) (getWidth()*0.1 + (tweetButton.getWidth() - emailButton
				.getWidth()) / 2);
	}

	private float getEmailY() {
		return (float) (getHeight()*0.25 + tweetButton.getHeight());
	}

	/**
	 * The date button sits to the right of restart, with a gap of 10% of restart's width, and 40%
	 * of restart's height lower.
	 */
	private float getLoginX() {
		return (float) (getRestartX() + restartButton.getWidth()*1.1);
	}

	private float getLoginY() {
		return (float) (getRestartY() + restartButton.getHeight()*0.4);
	}

	private float getRestartX() {
		return (float) (tweetButton.getWidth() + getWidth()*0.13);
	}

	private float getRestartY() {
		return (float) (getHeight()*0.3);
	}

	/**
	 * This offsets its y by highScorePaint's text size. That paint is only created in
	 * drawHighScore, so render must call drawHighScore first.
	 */
	private void drawScore(Canvas canvas) {
		if (canvas != null && !introActive && !mouthOpening) {
			if (scorePaint == null) {
				scorePaint = new Paint();
				scorePaint.setARGB(255, 255, 255, 255);
				TextFitter.fit(scorePaint, scoreLabel
						+ 100000, getWidth()/4);
			}
			canvas.drawText(scoreLabel + score.getValue(), getWidth()*2/3,
					getHeight()*1/10 + highScorePaint.getTextSize()*2, scorePaint);
		}
	}

	private void drawHighScore(Canvas canvas) {
		if (canvas != null && !introActive && !mouthOpening) {
			if (highScorePaint == null) {
				highScorePaint = new Paint();
				highScorePaint.setARGB(255, 255, 255, 255);
				TextFitter.fit(highScorePaint, highScoreLabel
						+ 100000, getWidth()/4);
			}
			canvas.drawText(highScoreLabel + highScore.getValue(), getWidth()*2/3,
					getHeight()*1/10, highScorePaint);
		}
	}

	/**
	 * The intro picture is stretched over the whole view.
	 */
	private void drawIntroBackground(Canvas canvas) {

		if (canvas != null && introActive) {
			if (this.boyDst.bottom == 0) {
				boyDst = new Rect(0, 0, getWidth(), getHeight());
			}
			Log.d("dest rect = ", " " + boyDst);
			Log.d("rect", "orig Rect = " + boySrc);
			canvas.drawBitmap(boy, boySrc, boyDst, null);
		}

	}

	/**
	 * Slides the lower jaw right and the upper jaw left by scrollOffset, then shrinks the offset
	 * by 0.2% of the width each frame. Example: with w = 900 it starts at 300 and falls 1.8 per
	 * frame, so it reaches 0 after about 167 frames.
	 */
	private void drawMouthScroll(Canvas canvas) {

		if (canvas != null && !introActive && mouthOpening) {

			if (this.scrollOffset == -10000) {
				scrollOffset = getWidth()/3;
			}
			if (scrollOffset != 0) {
				scrollOffset -= (getWidth()*0.002);
				// The offset is clamped so it lands exactly on 0, which both the guard above and
				// drawInsideMouth test.
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
			}

			canvas.drawColor(Color.WHITE);
			// Both rectangles are allocated on the first frame only. After that only their left
			// and right edges are moved.
			if (lowerMouthSrc == null) {

				lowerMouthSrc = new Rect(0, 0, lowerMouth.getWidth(),
						lowerMouth.getHeight());
				lowerMouthDst = new Rect((int) (0 + scrollOffset), 0,
						(int) (getWidth() + scrollOffset), getHeight());

				upperMouthSrc = new Rect(0, 0, upperMouth.getWidth(),
						upperMouth.getHeight());
				upperMouthDst = new Rect((int) (0 - scrollOffset), 0,
						(int) (getWidth() - scrollOffset), getHeight());
			}

			lowerMouthDst.left = (int) (scrollOffset);
			lowerMouthDst.right = (int) (getWidth() + scrollOffset);

			upperMouthDst.left = (int) (0 - scrollOffset);
			upperMouthDst.right = (int) (getWidth() - scrollOffset);

			canvas.drawBitmap(lowerMouth, lowerMouthSrc, lowerMouthDst, null);
			canvas.drawBitmap(upperMouth, upperMouthSrc, upperMouthDst, null);

		}

	}

	/**
	 * Runs after drawMouthScroll and paints the full-screen inside-mouth bitmap over it. A gumdrop
	 * drifts from 0.7w minus a third of the offset.
	 */
	private void drawInsideMouth(Canvas canvas) {

		if (canvas != null && !introActive && mouthOpening) {
			if (this.insideMouthSrc == null) {
				insideMouthSrc = new Rect(0, 0, insideMouth.getWidth(),
						insideMouth.getHeight());
				insideMouthDst = new Rect(0, 0, getWidth(),
						getHeight());
				

			}
			canvas.drawBitmap(insideMouth, insideMouthSrc, insideMouthDst, null);
			canvas.drawBitmap(mouthGumdrop, (float)(getWidth()*0.7-scrollOffset/3), getHeight()/2, null);
			// Once the jaws are fully open the screen goes black. After 30 such frames the play
			// phase starts.
			if (scrollOffset == 0) {
				canvas.drawColor(Color.BLACK);
				insideMouthFrames++;
				if (insideMouthFrames >= 30) {
					mouthOpening = false;
				}
			}
		}

	}
	
	/**
	 * A reward counts as already claimed when its stored date string equals today's date from the
	 * constructor.
	 */
	public void loadRewardFlags() {
		
		String lastRewardDate = storage.getLoginDate();
		if (lastRewardDate.equals(currentDate)) {
			dateRewarded = true;
		}
		
		lastRewardDate = storage.getTweetDate();
		if (lastRewardDate.equals(currentDate)) {
			tweetRewarded = true;
		}
		
		lastRewardDate = storage.getEmailDate();
		if (lastRewardDate.equals(currentDate)) {
			emailRewarded = true;
		}
		
	}

	public void render(Canvas canvas) {

		// candy is only created in update, so nothing is drawn until update has run at least once.
		if (canvas == null) {
			Log.d("render", "canvas == null");
		} else if (candy != null) {

			if (!introActive && !mouthOpening) {
				canvas.drawColor(Color.rgb(200, 115, 170));

				candy.draw(canvas, this);

				synchronized (this.walls) {
					// At most one wall is removed per frame, and always the head of the list.
					boolean removeObstacle = false;
					for (Obstacle wall : this.walls) {
						if (!wall.draw(canvas)) {
							removeObstacle = true;
						}
					}
					if (removeObstacle) {
						this.walls.removeFirst();
					}

					for (Obstacle wall : this.walls) {
						// A wall scores once, when its x passes the candy's x. The scored flag
						// stops it counting again.
						if (!wall.scored && wall.x < this.candy.x) {
							wall.scored = true;
							this.score.increment();
							this.playBingSound();
							// The high score follows the score up by one at a time, and each new
							// value is saved.
							if (highScore.getValue() < score.getValue()) {
								this.highScore.increment();
								this.storage.setHighScore(highScore.getValue());
							}
						}
					}

				}

				// The tile lists get the same head-only removal, but without the lock.
				boolean removeImage = false;
				for (ScrollingImage sI : this.topTiles) {
					if (!sI.draw(canvas)) {
						removeImage = true;
					}
				}
				if (removeImage) {
					this.topTiles.removeFirst();
				}
				removeImage = false;
				for (ScrollingImage sI : this.bottomTiles) {
					if (!sI.draw(canvas)) {
						removeImage = true;
					}
				}
				if (removeImage) {
					this.bottomTiles.removeFirst();
				}

			}

			// Each helper checks its own phase flags. They are called in this order because later
			// ones paint over earlier ones, and because drawHighScore and drawContinueButton
			// create paints that drawScore and drawDateButton need.
			drawMouthScroll(canvas);
			drawInsideMouth(canvas);
			drawIntroBackground(canvas);
			drawHighScore(canvas);
			drawScore(canvas);
			drawTweetButton(canvas);
			drawEmailButton(canvas);
			drawRestartButton(canvas);
			drawContinueButton(canvas);
			drawDateButton(canvas);
			drawGoldHud(canvas);

		}

	}


	public void update() {

		if (!gameOver) {

			// The candy is built on the first update, when the view has its size, and the stored
			// high score is loaded at the same moment.
			if (candy == null) {
				candy = new Candy(getWidth(), getHeight(), BitmapFactory
						.decodeResource(getResources(),
								R.drawable.gumdrop));
				this.highScore.setValue(storage.getHighScore());
			}

			if (topTiles.size() == 0) {
				Bitmap topTile = BitmapFactory.decodeResource(getResources(),
						R.drawable.background_mouth_top2);

				ScrollingImage sI = new ScrollingImage(topTile, 0, 0,
						getWidth());
				topTiles.add(sI);
			}

			for (ScrollingImage sI : this.topTiles) {
				sI.scroll();
			}

			// Each pass appends a tile one bitmap width past the last tile, until the last tile's
			// x is beyond the right edge, so the strip spans the screen.
			boolean isTileInitialized = false;

			while (!isTileInitialized) {

				ScrollingImage lastT = topTiles.getLast();
				if (lastT.x > getWidth()) {
					isTileInitialized = true;
				} else {
					Bitmap topTile = BitmapFactory.decodeResource(
							getResources(), R.drawable.background_mouth_top2);

					ScrollingImage sI = new ScrollingImage(topTile, lastT.x
							+ topTile.getWidth(), 0, getWidth());
					topTiles.add(sI);
				}
			}

			if (bottomTiles.size() == 0) {
				Bitmap bottomTile = BitmapFactory.decodeResource(
						getResources(), R.drawable.background_mouth_bottom2);

				ScrollingImage sI = new ScrollingImage(bottomTile, 0,
						getHeight() - bottomTile.getHeight(), getWidth());
				bottomTiles.add(sI);
			}

			for (ScrollingImage sI : this.bottomTiles) {
				sI.scroll();
			}

			isTileInitialized = false;

			while (!isTileInitialized) {

				ScrollingImage lastT = bottomTiles.getLast();
				if (lastT.x > getWidth()) {
					isTileInitialized = true;
				} else {
					Bitmap bottomTile = BitmapFactory.decodeResource(
							getResources(),
							R.drawable.background_mouth_bottom2);

					ScrollingImage sI = new ScrollingImage(bottomTile, lastT.x
							+ bottomTile.getWidth(), getHeight()
							- bottomTile.getHeight(), getWidth());
					bottomTiles.add(sI);
				}
			}

			// The intro ends after 300 update calls, or earlier on a tap.
			if (introActive) {
				introFrames++;
				if (introFrames == 300) {
					introActive = false;
				}
			} else if (!mouthOpening) {

				candy.update();
				// With no walls on screen, a first wall appears at half height with a 2% chance
				// per update.
				if (walls.size() == 0 && Math.random() > 0.98) {
					Obstacle wall = new Obstacle(getWidth(), getHeight() / 2,
							BitmapFactory.decodeResource(getResources(),
									R.drawable.wall2));
					walls.add(wall);
				}

				for (Obstacle wall : walls) {
					wall.update();
				}
				// Once the newest wall is left of 0.7w, one roll picks a new obstacle: above 0.985
				// a wall at 0.3h, 0.97 to 0.985 wall3 with a third of it above the top edge, and
				// 0.96 to 0.97 a wall4 pair. Otherwise nothing is added.
				if (walls.size() > 0
						&& walls.getLast().x < getWidth()*0.7) {
					double prng = Math.random();
					if (prng > 0.985) {
						Obstacle wall = new Obstacle(getWidth(),
								(int) (getHeight()*0.3),
								BitmapFactory.decodeResource(getResources(),
										R.drawable.wall2));
						walls.add(wall);
					} else if (prng > 0.97) {
						Bitmap wallBmp = BitmapFactory.decodeResource(
								getResources(), R.drawable.wall3);
						Obstacle wall = new Obstacle(getWidth(),
								wallBmp.getHeight() * -1 * 1 / 3, wallBmp);
						walls.add(wall);

					} else if (prng > 0.96) {
						Bitmap wallBmp = BitmapFactory.decodeResource(
								getResources(), R.drawable.wall4);
						Obstacle wall = new Obstacle(getWidth(),
								(int) (wallBmp.getHeight() * -1 * 0.7), wallBmp);
						// The upper half of the pair is marked as scored before it spawns, so the
						// pair adds one point, not two.
						wall.scored = true;
						walls.add(wall);
						Obstacle wall2 = new Obstacle(getWidth(),
								getHeight()*2/3, BitmapFactory
										.decodeResource(getResources(),
												R.drawable.wall4));

						walls.add(wall2);

					}

				}

				for (Obstacle wall : walls) {
					// A hit only sets gameOver. The else branch below then counts deathFrames on
					// later updates.
					if (collides(candy, wall)) {
						gameOver = true;
						this.playDieSound();
					}
				}

			}
		} else {
			deathFrames++;
			// The death animation swaps the candy's sprite every 20 frames.
			if (this.deathFrames == 1) {
				candy.setBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.gumdrop2));
			}
			if (this.deathFrames == 20) {
				candy.setBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.gumdrop3));
			}
			if (this.deathFrames == 40) {
				candy.setBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.gumdrop4));
			}
			if (this.deathFrames == 60) {
				candy.setBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.gumdrop5));
			    this.adShowCount++;
			    // show an ad on every second death
                if (this.adShowCount % 2 == 0) {
                	appnextAd.setAppID("YOUR_APPNEXT_APP_ID");
                    appnextAd.a();
                }

			}
			if (this.deathFrames == 80) {
				candy.setBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.gumdrop6));

			}

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only the finger-down event acts. A tap first skips the intro, then skips the mouth
		// scroll, then works the game-over buttons, and otherwise flaps.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (introActive) {
				introActive = false;
			} else if (mouthOpening) {
				mouthOpening = false;
			} else if (gameOver) {

				if (deathFrames > 85) {

					// The date button pays one coin once per day. The date is read once in
					// the constructor, so it stays fixed while this panel exists.
					if (!dateRewarded && event.getX() > getLoginX()
							&& event.getX() < getLoginX()
									+ dateButton.getWidth()
							&& event.getY() > getLoginY()
							&& event.getY() < getLoginY()
									+ dateButton.getHeight()) {

						this.playCoinSound();
						dateRewarded = true;
						storage.saveLoginDate();
						gold++;
						storage.setCoins(gold);

					}

					// The tweet hit box uses the same 0.1w, 0.2h origin as drawTweetButton.
					if (event.getX() > getWidth()*0.1
							&& event.getX() < getWidth()*0.1
									+ tweetButton.getWidth()
							&& event.getY() > getHeight()*0.2
							&& event.getY() < getHeight()*0.2
									+ tweetButton.getHeight()) {

						// The coin is paid once per day, but sharing runs on every tap.
						if (!tweetRewarded) {
							this.playCoinSound();
							tweetRewarded = true;
							storage.saveTweetDate();
							gold++;
							storage.setCoins(gold);
						}
						activity.shareViaBrowser(highScore.getValue(),
								tweetText1, tweetText2);
					}

					if (event.getX() > getEmailX()
							&& event.getX() < getEmailX()
									+ emailButton.getWidth()
							&& event.getY() > getEmailY()
							&& event.getY() < getEmailY()
									+ emailButton.getHeight()) {
						if (!emailRewarded) {
							this.playCoinSound();
							emailRewarded = true;
							storage.saveEmailDate();
							gold++;
							storage.setCoins(gold);
						}
						activity.sendEmail(highScore.getValue(), emailSubject, emailBody1, emailBody2);
					}

					float restartX = getRestartX();
					float restartY = getRestartY();
					
					// Restart clears the walls and starts a new ScoreCounter. The high score and
					// gold are kept.
					if (event.getX() > restartX
							&& event.getX() < (restartX
									+ restartButton.getWidth())
							&& event.getY() > restartY
							&& event.getY() < (restartY
									+ restartButton.getHeight())) {

						synchronized (this.walls) {
							this.walls.clear();
						}
						this.deathFrames = 0;
						this.candy.setBitmap(this.initialCandyImage);
						gameOver = false;

						score = new ScoreCounter();

					}

					// Continue needs at least 5 gold. It clears the walls like restart but keeps
					// the current score.
					if (gold >= 5) {
						if (event.getX() > getContinueX()
								&& event.getX() < (getContinueX()
										+ continueButton.getWidth())
								&& event.getY() > getContinueY()
								&& event.getY() < (getContinueY()
										+ continueButton.getHeight())) {

							this.playCoinSound();
							synchronized (this.walls) {
								this.walls.clear();
							}
							this.deathFrames = 0;
							this.candy.setBitmap(this.initialCandyImage);
							gameOver = false;
							gold -= 5;
							storage.setCoins(gold);

						}
					}
				}

			} else {
				if (candy != null) {
					candy.flap();
					// Flapping brings back the normal sprite, for example after a restart or when
					// the candy still holds the bitmap it was built with.
					if (candy.getBitmap() != this.initialCandyImage) {
						candy.setBitmap(this.initialCandyImage);
					}
				}
			}
		}

		// Returns true for every event, so this view consumes all touches.
		return true;
	}

	public void setAvgFps(String avgFps) {
		this.avgFps = avgFps;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The game loop starts only once the surface exists to draw on.
		gameThread.setRunning(true);
		gameThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("MainGamePanel", "Surface is being destroyed");
		// tell the thread to shut down
		gameThread.setRunning(false);
		((Activity) getContext()).finish();
		//we are done with music and sounds
		MusicPlayer.stop();
		soundPool.release();

	}

}
