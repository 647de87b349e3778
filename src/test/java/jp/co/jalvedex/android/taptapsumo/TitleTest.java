/*
 * Drives the title, the language list, the mode menu and the options through Game's taps and
 * touches. Each screen is recognised by the colour of one or two pixels, and the stored settings
 * are read through Game.slot. A call to until waits for a condition, while frames advances a fixed
 * number of frames. Each test ends with close.
 */
package jp.co.jalvedex.android.taptapsumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 2 to 6: the title's buttons, the language list, the mode menu and the options. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SteppedSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleTest
{
	/**
	 * The colour expected at (120, 70) while the reset window is open over the options.
	 */
	private static final int RESET_WINDOW = 0xffebe1c8;

	private static boolean languageList(Game game)
	{
		// The English item marks the list, and the back button must be absent at (30, 395), where
		// the options show it.
		return game.pixel(427, 125) == Game.ENGLISH_IDLE && game.pixel(30, 395) != Game.BACK_IDLE;
	}

	private static boolean options(Game game)
	{
		// The back button marks the options, and the reset window must not cover (120, 70).
		return game.pixel(30, 395) == Game.BACK_IDLE && game.pixel(120, 70) != RESET_WINDOW;
	}

	/** The words of the _j files end in " (J)", which reaches the left part of the PLAY button. */
	private static boolean japaneseMenu(Game game)
	{
		// Scans row 160 from x 150 to 354; any pixel that is not the PLAY button's idle colour
		// counts as the Japanese text.
		for (int x = 150; x < 355; x++) {
			if (game.pixel(x, 160) != Game.PLAY_IDLE) return true;
		}
		return false;
	}

	/** Opens the reset window from the options and taps the button at x; back to the options. */
	private static void answerReset(Game game, int x) throws InterruptedException
	{
		// On the options screen, (427, 325) opens the reset window; the tests below answer no at
		// 619 and yes at 235.
		game.tap(427, 325);
		game.until("the reset window", () -> game.pixel(120, 70) == RESET_WINDOW);
		game.frames(12);
		game.tap(x, 325);
		game.until("back to the options", () -> options(game));
	}

	@Test
	public void firstStartChoosesTheLanguage() throws Exception
	{
		// A plain start has no language stored yet, so START leads to the language list.
		Game game = Game.start().title();
		game.tap(427, 392);
		game.until("the language list", () -> languageList(game));
		// The press starts on an item, is dragged down to y 470 and released there, off every
		// item.
		game.touch(MotionEvent.ACTION_DOWN, 427, 160);
		game.frames(1);
		game.touch(MotionEvent.ACTION_MOVE, 427, 470);
		game.frames(1);
		game.touch(MotionEvent.ACTION_UP, 427, 470);
		game.frames(10);
		assertTrue("a release outside an item keeps the list", languageList(game));
		// Slot 0 is still 0 because no language was chosen.
		assertEquals(0, game.slot(0));

		// This item stores 1 in slot 1 and sets slot 0 to LANGUAGE_CHOSEN, and both are read
		// before the menu is waited for.
		game.tap(427, 325);
		assertEquals(1, game.slot(1));
		assertEquals(Game.LANGUAGE_CHOSEN, game.slot(0));
		game.until("the mode menu", () -> game.pixel(427, 125) == Game.PLAY_IDLE);
		assertTrue("the Japanese menu files", japaneseMenu(game));
		game.close();
	}

	@Test
	public void soundButtonMutes() throws Exception
	{
		Game game = Game.start().title();
		// The sound button sits at (640, 408).
		game.tap(640, 408);
		assertEquals("off is stored as 1", 1, game.slot(3));
		game.until("the button shows off", () -> game.pixel(610, 378) == Game.SOUND_OFF_IDLE);
		// START, which would otherwise play effect 0, now plays nothing.
		game.tap(427, 392);
		assertFalse("effects are muted", game.played(0));
		game.close();
	}

	@Test
	public void moreGamesOpensTheStore() throws Exception
	{
		Game game = Game.start().title();
		game.tap(728, 408);
		// Robolectric records the started activity instead of launching it, so the store link can
		// be read back as an ACTION_VIEW intent with a market URI.
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market", intent.getData().getScheme());
		game.close();
	}

	@Test
	public void modeMenuOpensOptionsOrPlays() throws Exception
	{
		// Starts with language 0 already stored and goes to the mode menu.
		Game game = Game.startWithLanguage(0).menu();
		game.tap(427, 325);
		game.until("the options", () -> options(game));
		// The options tap played effect 0.
		assertTrue(game.played(0));
		game.tap(136, 424);
		// Both PLAY and OPTIONS must show their idle colours, so that the options screen is fully
		// gone.
		game.until("back to the mode menu", () -> game.pixel(427, 125) == Game.PLAY_IDLE && game.pixel(427, 300) == Game.OPTIONS_IDLE);
		// PLAY starts a match, which first shows its help window.
		game.tap(427, 160);
		game.until("the match's help window", () -> game.pixel(140, 80) == Game.PANEL);
		game.close();
	}

	@Test
	public void optionsResetTheScoreAndChangeTheLanguage() throws Exception
	{
		// A stored high score of 5 lets the reset's effect be seen in slot 2.
		Game.saved().edit().putInt("hiscore", 5).commit();
		Game game = Game.startWithLanguage(0).menu();
		game.tap(427, 325);
		game.until("the options", () -> options(game));

		answerReset(game, 619);
		assertEquals("no keeps the score", 5, game.slot(2));
		answerReset(game, 235);
		assertEquals("yes resets the score", 0, game.slot(2));

		// From the options, the language list returns to the options after a choice, not to the
		// mode menu.
		game.tap(427, 160);
		game.until("the language list", () -> languageList(game));
		game.tap(427, 325);
		assertEquals(1, game.slot(1));
		game.until("back to the options", () -> options(game));
		game.tap(136, 424);
		game.until("the mode menu", () -> game.pixel(427, 125) == Game.PLAY_IDLE);
		assertTrue("in Japanese", japaneseMenu(game));
		game.close();
	}
}
