/*
 * Drives the activity's pause and resume, the back key's quit dialog and the menu key's pause
 * through Game, checking the saved preferences, the music channel, the dialog results and the
 * surface.
 */
package jp.co.jalvedex.android.taptapsumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 10 to 12: pausing and resuming, the back key and the menu key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SteppedSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LifecycleTest
{
	private static void press(Game game, int keyCode)
	{
		// Only a key-down is dispatched; no key-up follows it.
		game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	private static void answer(int button)
	{
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Drains the main looper after the click so that its effects are in place before the
		// checks.
		Game.idleMain();
	}

	@Test
	public void pauseSavesAndStopsTheMusicAndResumeRestartsIt() throws Exception
	{
		Game game = Game.start().title();
		// This tap sets the option that pausing saves under sound as 1, and that a later start
		// shows in its off colour at x 610, y 378.
		game.tap(640, 408);
		game.controller.pause();
		// -1 means channel 0 has no music; after resume it reports index 0 again.
		assertEquals("the music stops", -1, game.sound().getBgmIndex(0));
		assertEquals(1, Game.saved().getInt("sound", 0));
		assertEquals(0, Game.saved().getInt("hiscore", -1));
		game.controller.resume();
		assertEquals("the music plays again", 0, game.sound().getBgmIndex(0));
		game.close();

		// The preferences written by the pause outlive close, so a fresh start reads the sound
		// value into slot 3.
		Game again = Game.start().title();
		assertEquals("a new start reads the saved values", 1, again.slot(3));
		assertEquals(Game.SOUND_OFF_IDLE, again.pixel(610, 378));
		again.close();
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception
	{
		Game game = Game.start();
		press(game, KeyEvent.KEYCODE_BACK);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse("no stays", game.activity.isFinishing());

		// With adController cleared, the dialog that the back key opens is checked to carry the
		// exit string.
		game.activity.adController = null;
		press(game, KeyEvent.KEYCODE_BACK);
		assertEquals(game.activity.getString(R.string.exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue("yes quits", game.activity.isFinishing());
		game.close();
	}

	@Test
	public void menuKeyPausesTheScenesInADebuggableBuild() throws Exception
	{
		// The flag is set on the package info before start, so the activity sees a debuggable
		// build.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("jp.co.jalvedex.android.taptapsumo").applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		Game game = Game.start().title();
		press(game, KeyEvent.KEYCODE_MENU);
		game.tap(427, 392);
		game.frames(10);
		// While paused, the start button still shows its idle colour ten frames after being
		// tapped; after the second menu press, the same tap reaches the language screen.
		assertEquals("paused", Game.START_IDLE, game.pixel(427, 392));
		press(game, KeyEvent.KEYCODE_MENU);
		game.tap(427, 392);
		game.until("resumed", () -> game.pixel(427, 125) == Game.ENGLISH_IDLE);
		game.close();
	}
}
