/*
 * Plays whole games on the shared rig and dies by hovering low. It then checks the death frames,
 * the die sound, and an ad logged only on the second death. It also checks the game-over buttons.
 * Gold starts at 4. Date, Tweet and Email each add 1, once a day. Continue costs 5 and keeps the
 * score, while Restart clears the walls and the score.
 */
package com.calratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;

import java.util.LinkedList;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Game over, and the buttons of the game-over screen. */
public class GameOverTest extends GameTest {

	// The buttons' middles on this screen.
	private static final float[] TWEET = { 272, 328 }, EMAIL = { 272, 480 }, RESTART = { 490, 472 },
			CONTINUE = { 490, 624 }, DATE = { 666, 504 };

	private void tap(float[] button) {
		tap(button[0], button[1]);
	}

	/**
	 * field reads private GamePanel state by reflection, so these helpers break if the field is
	 * renamed.
	 */
	private int gold() {
		return field(panel, "gold");
	}

	private boolean gameOver() {
		return field(panel, "gameOver");
	}

	/**
	 * 85 frames cover the death animation. A tap straight after them still does nothing until one
	 * more frame is drawn, as the tests below show.
	 */
	private void dieAndWaitForTheButtons() {
		die();
		for (int i = 0; i < 85; i++) {
			frame();
		}
	}

	@Test
	public void hittingAWallEndsPlayWithTheDieSoundDeathFramesAndAnAdEverySecondDeath() {
		startPlay();
		die();
		SoundPool soundPool = field(panel, "soundPool");
		assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.die2));
		String[] images = { "gumdrop2", "gumdrop3", "gumdrop4", "gumdrop5", "gumdrop6" };
		for (int death = 1; death <= 85; death++) {
			// death / 20 picks the image: frames 1 to 19 show gumdrop2, frames 20 to 39 show
			// gumdrop3, and from frame 80 the min caps it at gumdrop6.
			assertTrue(frame().contains("drawable/" + images[Math.min(death / 20, 4)] + " at"));
		}
		// Appnext.a logs under the Appnext tag, so an empty log means no ad after the first death.
		assertTrue(ShadowLog.getLogsForTag("Appnext").isEmpty());

		frame();
		tap(RESTART);
		die();
		for (int i = 0; i < 60; i++) {
			frame();
		}
		// Sixty frames into the second death, exactly one ad has been logged.
		assertEquals(1, ShadowLog.getLogsForTag("Appnext").size());
	}

	@Test
	public void buttonsRestartContinueAndPayGoldAfterFrame85() {
		new GamePrefs(activity).setHighScore(100);
		startPlay();
		ScoreCounter score = field(panel, "score");
		// Hovering at 205 passes one wall, so the score is 1 and the saved high score of 100
		// stays.
		hover(205, () -> score.getValue() == 1);
		dieAndWaitForTheButtons();
		// The frame that makes the buttons live has not been drawn yet, so this tap is ignored.
		tap(RESTART);
		assertTrue(gameOver());
		String picture = frame();
		for (String button : new String[] { "tweet", "email", "restart", "continuebutton", "datebutton" }) {
			assertTrue(picture.contains("drawable/" + button + " at"));
		}

		// 4 gold at first: Continue needs 5.
		tap(CONTINUE);
		assertTrue(gameOver());
		tap(DATE);
		assertEquals(5, gold());
		tap(TWEET);
		assertEquals(6, gold());
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		assertTrue(share.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
		// The tweet carries the saved high score of 100, not the current score of 1.
		assertTrue(share.getDataString().contains(" 100 "));
		tap(EMAIL);
		assertEquals(7, gold());
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:", email.getDataString());
		assertEquals("My gumdrop high score", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(" 100. "));

		int kept = score.getValue();
		// With 7 gold, Continue takes 5 and leaves 2, then resumes play with the score kept.
		tap(CONTINUE);
		assertFalse(gameOver());
		assertEquals(2, gold());
		assertEquals(kept, score.getValue());

		dieAndWaitForTheButtons();
		// The extra frame makes the buttons answer before Restart is tapped.
		frame();
		tap(RESTART);
		assertFalse(gameOver());
		assertTrue(((LinkedList<?>) field(panel, "walls")).isEmpty());
		assertEquals(0, ((ScoreCounter) field(panel, "score")).getValue());
	}

	@Test
	public void eachRewardPaysOnceADayAlsoAfterANewStart() {
		startPlay();
		dieAndWaitForTheButtons();
		frame();
		// Each button is tapped twice and only the first tap pays: 4 + 3 = 7.
		for (float[] button : new float[][] { DATE, TWEET, EMAIL }) {
			tap(button);
			tap(button);
		}
		assertEquals(7, gold());
		// Sharing runs on every tap, paid or not.
		int started = 0;
		while (shadowOf(activity).getNextStartedActivity() != null) {
			started++;
		}
		// Six taps give four starts: neither Date tap starts an activity, while Tweet and Email
		// each start one on both taps.
		assertEquals(4, started);

		// launch builds a new activity that reads back 7 gold; on the same day the rewards pay
		// nothing more.
		launch();
		assertEquals(7, gold());
		startPlay();
		dieAndWaitForTheButtons();
		frame();
		for (float[] button : new float[][] { DATE, TWEET, EMAIL }) {
			tap(button);
		}
		assertEquals(7, gold());
	}
}
