/*
 * Plays one bout from the help window through Game. It checks that the help window takes the
 * banner away, that the balance cursor starts at 200 and moves on hits and misses with their
 * sounds, that star and bonus targets start their effects, and that the bout ends with a banner.
 */
package jp.co.jalvedex.android.taptapsumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 7: the match, from the help window to the end of the bout. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SteppedSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchTest
{
	@Test
	public void playsABout() throws Exception
	{
		Game game = Game.startWithLanguage(0).match();
		ViewGroup top = (ViewGroup) game.activity.findViewById(R.id.TopLayout);
		assertTrue(top.indexOfChild(game.view.adBanner) >= 0);
		game.tap(427, 240);
		assertEquals("the help window takes the banner away", -1, top.indexOfChild(game.view.adBanner));
		// The introduction colour equals Game.OPTIONS_IDLE, and the drop-in banner colour equals
		// START_IDLE.
		game.until("the opponent is introduced", () -> game.pixel(240, 190) == 0xff148c96);
		game.until("the wrestlers drop in", () -> game.banner(0xffe6821e));
		game.until("the first target", () -> game.find(Game.TAP_TARGET) != null);
		assertEquals("the balance starts in the middle", 200, game.cursor());
		assertTrue(game.played(2));

		int before = game.cursor();
		game.tapOn(Game.TAP_TARGET);
		game.frames(8);
		assertTrue("a hit pushes the opponent", game.cursor() > before);
		assertTrue(game.played(8));

		before = game.cursor();
		// x 427 lies away from both target lanes, so this tap counts as a miss.
		game.tap(427, 470);
		game.frames(8);
		assertTrue("a miss pushes back", game.cursor() < before);
		assertTrue(game.played(10));

		// Keeps the balance near the middle, hitting star and bonus targets when they come.
		boolean bonus = false, star = false;
		long end = System.currentTimeMillis() + 60000;
		while (!(bonus && star) && System.currentTimeMillis() < end) {
			if (!star && game.tapOn(Game.STAR_TARGET)) {
				star = swingingTarget(game);
			} else if (!bonus && game.tapOn(Game.BONUS_TARGET)) {
				game.frames(2);
				bonus = game.bonusBanner();
			} else if (game.cursor() >= 200 || !game.tapOn(Game.TAP_TARGET)) {
				game.frames(1);
			}
		}
		assertTrue("a star target starts the star effect", star);
		assertTrue("a bonus target starts the bonus phase", bonus);
		game.until("one side out of the ring ends the bout",
				() -> game.banner(Game.WIN_BANNER) || game.banner(Game.LOSE_BANNER));
		game.close();
	}

	/**
	 * Tap targets fall straight down from x 128 or 726; during the star effect this wrestler's
	 * come up from the bottom swinging from side to side.
	 */
	private static boolean swingingTarget(Game game) throws InterruptedException
	{
		for (int i = 0; i < 60; i++) {
			game.frames(1);
			for (int[] target : game.findAll(Game.TAP_TARGET)) {
				// Only whole targets: one partly covered or off the screen has its centre moved.
				if (target[2] >= 100 && target[3] >= 100 && Math.min(Math.abs(target[0] - 128), Math.abs(target[0] - 726)) > 40) { System.out.println("SWING " + java.util.Arrays.toString(target)); game.save("target/rise.png"); return true; }
			}
		}
		return false;
	}
}
