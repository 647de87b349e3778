/*
 * Starts the game under the SteppedSurface shadow with native graphics, so each frame is a real
 * bitmap that the test reads pixel by pixel. It checks the loading screen, advances to the title,
 * writes the picture to a file, then checks the background colour and that the title music sits in
 * slot 0.
 */
package jp.co.jalvedex.android.taptapsumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 1, and the README's start command: launches the game, lets the render thread reach the
 * title and writes what the surface shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SteppedSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	@Test
	public void startsAndShowsTheTitle() throws Exception
	{
		Game game = Game.start();
		// The corner at (10, 10) must be opaque black while loading.
		assertEquals("loading", 0xff000000, game.pixel(10, 10));
		// The loading text is expected to paint more than 50 of the 4900 pixels in this 140 by 35
		// box.
		assertTrue("Now Loading", nonBlack(game, 360, 500, 215, 250) > 50);
		game.title();
		game.save("target/screen.png");
		assertEquals(Game.BACKGROUND, game.pixel(20, 240));
		assertEquals("title music", 0, game.sound().getBgmIndex(0));
		game.close();
	}

	/**
	 * Counts the pixels in the half-open box from left to right and from top to bottom that are
	 * not opaque black.
	 */
	private static int nonBlack(Game game, int left, int right, int top, int bottom)
	{
		int count = 0;
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				if (game.pixel(x, y) != 0xff000000) count++;
			}
		}
		return count;
	}
}
