/*
 * Wins the first bout and keeps the wrestler, then keeps winning until the character window offers
 * an opponent other than 0, and takes that one over. Slot 4 is expected to hold 0 after the keep
 * and the opponent's value after the takeover.
 */
package jp.co.jalvedex.android.taptapsumo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 8: after a win the character window keeps the wrestler or takes over the opponent's. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SteppedSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WinTest
{
	@Test
	public void keepsOrTakesOverTheWrestler() throws Exception
	{
		Game game = Game.startWithLanguage(0).winFirstBoutAndKeep();
		assertEquals("left keeps the wrestler", 0, game.slot(4));
		// An opponent of the same row would not tell a takeover apart: keep until another comes.
		int opponent;
		// The loop has no bound: it ends only when characterWindow returns a value other than 0.
		while (true) {
			game.win();
			opponent = game.characterWindow();
			if (opponent != 0) break;
			// The left answer at (240, 200) keeps wrestler 0, so the next win is tried.
			game.tap(240, 200);
		}
		// The right answer at (617, 200) takes over the opponent; introduces is given the same
		// value before slot 4 is read.
		game.tap(617, 200);
		game.introduces(opponent);
		assertEquals("right takes over the opponent's", opponent, game.slot(4));
		game.close();
	}
}
