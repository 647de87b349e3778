/*
 * Wins one bout to score 1, then loses and checks the high-score window: the first loss shows the
 * new-record mark and stores 1 in slot 2, while a retry and second loss shows no mark and keeps 1;
 * the title button then brings the banner back.
 */
package jp.co.jalvedex.android.taptapsumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 9: after a loss the high-score window stores a new best, retries or goes to the title. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SteppedSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LossTest
{
	/**
	 * This has the same value as Game.START_IDLE and is sampled at x 290, y 50 in the window.
	 */
	private static final int NEW_RECORD = 0xffe6821e;

	@Test
	public void storesTheBestAndRetriesOrLeaves() throws Exception
	{
		Game game = Game.startWithLanguage(0).winFirstBoutAndKeep();
		game.lose();
		game.until("the high-score window shows", () -> game.pixel(120, 40) == Game.PANEL);
		game.until("a new record", () -> game.pixel(290, 50) == NEW_RECORD);
		assertEquals("the score of one win is the best", 1, game.slot(2));

		game.tap(235, 377);
		game.introduces(0);
		game.lose();
		game.until("the high-score window shows", () -> game.pixel(120, 40) == Game.PANEL);
		// Forty frames give the mark time to appear before its absence is checked.
		game.frames(40);
		assertTrue("no new record", game.pixel(290, 50) == Game.PANEL);
		assertEquals(1, game.slot(2));

		game.tap(619, 377);
		game.title();
		ViewGroup top = (ViewGroup) game.activity.findViewById(R.id.TopLayout);
		assertTrue("the banner is back", top.indexOfChild(game.view.adBanner) >= 0);
		game.close();
	}
}
