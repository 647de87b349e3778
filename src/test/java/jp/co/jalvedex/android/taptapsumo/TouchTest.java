/*
 * Starts the game on a 1280 x 800 view, where the 854 x 480 scenes scale by 1280/854 inside a
 * letterbox, and checks that drawing and taps go through the same mapping. It then calls
 * setViewSize directly on the render loop to check the scale and offsets for a wide view. A second
 * test checks that the title's buttons act only on a release inside their box.
 */
package jp.co.jalvedex.android.taptapsumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The letterbox that maps the 854 x 480 scenes and touches into the view, and the title's boxes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SteppedSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchTest
{
	@Test
	public void mapsScenesAndTouchesThroughTheLetterbox() throws Exception
	{
		Game game = Game.start(1280, 800);
		// 480 × 1280/854 ≈ 719.4, so about 80 of the 800 rows are spare, which leaves 40 above and
		// 40 below.
		float scale = 1280 / 854f;
		int top = 40;
		game.until("the title, scaled", () -> game.pixel((int) (427 * scale), top + (int) (392 * scale)) == Game.START_IDLE);
		// A new ARGB_8888 bitmap is all zero, so 0 here means no frame painted the band.
		assertEquals("the band above is left alone", 0, game.pixel(640, 20));
		// Tapping the scaled START point reaches the language list only if touches are mapped back
		// into scene coordinates.
		game.tap((int) (427 * scale), top + (int) (392 * scale));
		game.until("the language list", () -> game.pixel((int) (427 * scale), top + (int) (125 * scale)) == Game.ENGLISH_IDLE);

		RenderThread loop = game.view.getGameLoop();
		// 1000 x 480 is wider than 854:480, so the height fits at scale 1 and the 146 spare
		// columns split into 73 on each side.
		loop.setViewSize(1000, 480);
		assertEquals("a wide view fits the height", 1f, loop.scale, 0f);
		assertEquals(73, loop.offsetX);
		assertEquals(0, loop.offsetY);
		game.close();
	}

	@Test
	public void titleButtonsActOnAReleaseInsideTheirBox() throws Exception
	{
		Game game = Game.start().title();
		// The point 120 px left of START's centre is expected to fall just outside its box, so the
		// button stays idle.
		game.tap(307, 392);
		game.frames(5);
		assertEquals("the box's edge is outside", Game.START_IDLE, game.pixel(427, 392));
		game.touch(MotionEvent.ACTION_DOWN, 427, 392);
		game.frames(1);
		// While the press is held, START no longer shows its idle colour at (427, 360).
		assertTrue("held", game.pixel(427, 360) != Game.START_IDLE);
		// Dragging off to y 300 before releasing cancels the press; slot 1 stays 0 because no
		// language list was opened.
		game.touch(MotionEvent.ACTION_MOVE, 427, 300);
		game.frames(1);
		game.touch(MotionEvent.ACTION_UP, 427, 300);
		game.frames(5);
		assertEquals("dragged off, nothing happens", Game.START_IDLE, game.pixel(427, 360));
		assertEquals(0, game.slot(1));
		game.close();
	}
}
