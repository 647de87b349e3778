/*
 * Drives the whole app under Robolectric. start launches TapTapSumo, gives the stepped surface
 * holder a bitmap of the wanted size and fires the surface callbacks; after that, frames advances
 * the render thread one frame at a time and drains the main looper after each. Every check reads
 * that bitmap: pixel samples one point, findAll flood-fills a colour into shapes, and the scene
 * helpers chain taps and waits whose coordinates assume the 854 by 480 screen. A Game must be
 * closed to release the surface and end the activity.
 */
package jp.co.jalvedex.android.taptapsumo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import jp.co.jalvedex.android.SoundManager;

/**
 * The app as a person runs it: TapTapSumo launched, its surface created at the given size, and the
 * render thread stepped one frame at a time with touches sent through MainView.onTouchEvent and
 * the UI thread's queue run after each frame.
 */
final class Game
{
	// Placeholder art colours (src/main/assets), as drawn on the surface.
	static final int BACKGROUND = 0xff1e1e32;
	/**
	 * These are exact ARGB values compared against surface pixels; several screens share one
	 * colour, so a check also depends on where it samples.
	 */
	static final int START_IDLE = 0xffe6821e;
	static final int ENGLISH_IDLE = 0xff285ac8;
	static final int PLAY_IDLE = START_IDLE;
	static final int OPTIONS_IDLE = 0xff148c96;
	static final int BACK_IDLE = 0xff6e6e78;
	static final int SOUND_OFF_IDLE = BACK_IDLE;
	static final int PANEL = 0xffebe1c8;
	static final int TAP_TARGET = 0xfff050a0;
	static final int STAR_TARGET = 0xff50c8ff;
	static final int BONUS_TARGET = 0xffffd200;
	static final int BONUS_BANNER = 0xff783caa;
	static final int WIN_BANNER = 0xffc83232;
	static final int LOSE_BANNER = 0xff16316e;
	static final int CURSOR = 0xffffff00;
	static final int LANGUAGE_CHOSEN = -2011693039;

	final ActivityController<TapTapSumo> controller;
	final TapTapSumo activity;
	final MainView view;
	final SteppedSurface.Holder holder;

	static Game start() throws InterruptedException
	{
		return start(854, 480);
	}

	/** Starts as a player who has chosen a language before (slot 0 marked, slot 1 the language). */
	static Game startWithLanguage(int language) throws InterruptedException
	{
		// commit writes synchronously, so the activity created by start reads both values.
		saved().edit().putInt("init", LANGUAGE_CHOSEN).putInt("lang", language).commit();
		return start();
	}

	/** The activity's preferences, where pausing saves slots 0 to 3. */
	static SharedPreferences saved()
	{
		// Mode 0 is Context.MODE_PRIVATE; these preferences persist across close and a new start
		// within one test, which LifecycleTest relies on.
		return RuntimeEnvironment.getApplication().getSharedPreferences("TapTapSumo", 0);
	}

	static Game start(int width, int height) throws InterruptedException
	{
		// The shadow media player needs media info for each music resource's data source; each is
		// registered as 100 ms long with no preparation delay.
		for (int id : SoundResources.bgmIds) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://jp.co.jalvedex.android.taptapsumo/" + id),
					new ShadowMediaPlayer.MediaInfo(100, 0));
		}
		// setup takes the activity through create, start and resume, so the view and its holder
		// exist by the time the constructor runs.
		return new Game(Robolectric.buildActivity(TapTapSumo.class).setup(), width, height);
	}

	private Game(ActivityController<TapTapSumo> controller, int width, int height) throws InterruptedException
	{
		this.controller = controller;
		activity = controller.get();
		view = (MainView) activity.findViewById(R.id.MainView);
		// The SteppedSurface shadow set in each test class's Config owns the holder and the bitmap
		// it draws to.
		holder = ((SteppedSurface) Shadow.extract(view)).holder;
		if (width != holder.bitmap.getWidth() || height != holder.bitmap.getHeight()) {
			holder.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		// This is set before the callbacks run, so the render loop they start already sees a zero
		// interval.
		view.getGameLoop().frameInterval = 0;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, width, height);
		}
		assertTrue("the render thread draws", holder.awaitFrame());
	}

	void frames(int count) throws InterruptedException
	{
		for (int i = 0; i < count; i++) {
			// step returns false when no frame comes, which ends the test instead of leaving it
			// reading a stale bitmap.
			if (!holder.step()) fail("the render thread stopped drawing");
			// Draining the main looper after every frame runs what the game posted to the UI
			// thread, such as banner changes, in step with the frames.
			idleMain();
		}
	}

	/** Steps until the condition holds; after 30 seconds fails, leaving the screen in target/failed.png. */
	void until(String what, BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) return;
			frames(1);
		}
		// One last check, so that a condition met by the final frame is not reported as a failure.
		if (condition.getAsBoolean()) return;
		save("target/failed.png");
		fail(what);
	}

	/** Writes what the surface shows to a PNG file. */
	void save(String path)
	{
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
			holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	void touch(int action, int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		// The event goes straight to onTouchEvent with equal down and event times, so no window
		// dispatch is involved.
		view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Presses for a frame, then lifts, at a point of the logical screen. */
	void tap(int x, int y) throws InterruptedException
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A frame between press and lift lets the game see the press before the release.
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	int pixel(int x, int y) { return holder.bitmap.getPixel(x, y); }

	/** The x of the balance cursor, or -1. */
	int cursor()
	{
		for (int x = 0; x < 854; x++) {
			// Scans row 40 from left to right and reports the first cursor pixel plus 6, so a
			// cursor starting at x 194 reads 200.
			if (pixel(x, 40) == CURSOR) return x + 6;
		}
		return -1;
	}

	/** The centre, width and height of each shape of this colour on the surface. */
	List<int[]> findAll(int colour)
	{
		Bitmap bitmap = holder.bitmap;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		List<int[]> found = new ArrayList<>();
		// Seeds every third pixel, which still hits any shape at least three pixels wide on a row,
		// and clears each filled pixel so a shape is collected only once.
		for (int start = 0; start < pixels.length; start += 3) {
			if (pixels[start] != colour) continue;
			int minX = w, maxX = 0, minY = h, maxY = 0;
			ArrayDeque<Integer> queue = new ArrayDeque<>();
			queue.add(start);
			pixels[start] = 0;
			while (!queue.isEmpty()) {
				int p = queue.poll(), x = p % w, y = p / w;
				minX = Math.min(minX, x); maxX = Math.max(maxX, x);
				minY = Math.min(minY, y); maxY = Math.max(maxY, y);
				for (int n : new int[] {p - 1, p + 1, p - w, p + w}) {
					if (n >= 0 && n < pixels.length && pixels[n] == colour) {
						pixels[n] = 0;
						queue.add(n);
					}
				}
			}
			// Keeps only shapes whose width, counted as maxX - minX, is over 20; a shape spanning
			// x 100 to 220 gives {160, centre y, 120, height}.
			if (maxX - minX > 20) found.add(new int[] {(minX + maxX) / 2, (minY + maxY) / 2, maxX - minX, maxY - minY});
		}
		return found;
	}

	int[] find(int colour)
	{
		List<int[]> found = findAll(colour);
		// The first shape is the one whose seed pixel comes first in row order from the top left.
		return found.isEmpty() ? null : found.get(0);
	}

	/** Taps the first shape of this colour; false when there is none. */
	boolean tapOn(int colour) throws InterruptedException
	{
		int[] at = find(colour);
		if (at == null) return false;
		tap(at[0], at[1]);
		return true;
	}

	/** From the title, with a language chosen before: the mode menu. */
	Game menu() throws InterruptedException
	{
		title().tap(427, 392);
		until("the mode menu shows", () -> pixel(427, 125) == PLAY_IDLE);
		return this;
	}

	/** From the mode menu: plays, and waits for the match's help window. */
	Game match() throws InterruptedException
	{
		menu().tap(427, 160);
		until("the help window shows", () -> pixel(140, 80) == PANEL);
		return this;
	}

	boolean bonusBanner() { return pixel(240, 70) == BONUS_BANNER && pixel(610, 130) == BONUS_BANNER; }

	boolean banner(int colour) { return pixel(240, 190) == colour && pixel(610, 290) == colour; }

	/** Taps every tap and bonus target until the bout is won. */
	void win() throws InterruptedException
	{
		long end = System.currentTimeMillis() + 60000;
		// Each pass taps a tap target, or else a bonus target, which takes two frames; when
		// neither is on screen it steps a single frame.
		while (System.currentTimeMillis() < end && !banner(WIN_BANNER)) {
			if (!tapOn(TAP_TARGET) && !tapOn(BONUS_TARGET)) frames(1);
		}
		assertTrue("the bout is won", banner(WIN_BANNER));
	}

	/** The colour of a wrestler's placeholder body, by Stage row. */
	static int wrestler(int row) { return java.awt.Color.HSBtoRGB(row / 42.0f, 0.55f, 0.9f); }

	/** Waits for the character window after a win; returns the opponent's Stage row. */
	int characterWindow() throws InterruptedException
	{
		until("the character window shows", () -> pixel(70, 100) == PANEL);
		frames(25);
		for (int row = 0; row < 42; row++) {
			// Matches the panel's pixel against the 42 hues from wrestler, one hue per row.
			if (pixel(617, 160) == wrestler(row)) return row;
		}
		throw new AssertionError("no opponent in the right panel");
	}

	/** From the mode menu: wins the first bout and keeps the wrestler, up to the next bout's introduction. */
	Game winFirstBoutAndKeep() throws InterruptedException
	{
		match().tap(427, 240);
		win();
		characterWindow();
		// This keeps the wrestler, so row 0 is what the next introduction should show.
		tap(240, 200);
		introduces(0);
		return this;
	}

	/** Waits for the next bout's introduction to show the player's wrestler. */
	void introduces(int row) throws InterruptedException
	{
		until("the next bout introduces wrestler " + row, () -> pixel(427, 160) == wrestler(row));
	}

	/** Taps nothing until the bout is lost. */
	void lose() throws InterruptedException
	{
		until("the bout is lost", () -> banner(LOSE_BANNER));
	}

	SoundManager sound() { return view.getSoundManager(); }

	boolean played(int effect)
	{
		// Reads the private soundPool field by reflection, so renaming that field in SoundManager
		// breaks this helper.
		SoundPool pool = ReflectionHelpers.getField(sound(), "soundPool");
		// effect indexes SoundResources.seIds, which gives the resource the shadow pool records as
		// played.
		return ((ShadowSoundPool) Shadow.extract(pool)).wasResourcePlayed(SoundResources.seIds[effect]);
	}

	int slot(int index) { return view.saveData.values[index]; }

	/** Reaches the idle title screen. */
	Game title() throws InterruptedException
	{
		until("the title shows its start button", () -> pixel(427, 392) == START_IDLE);
		return this;
	}

	static void idleMain() { shadowOf(Looper.getMainLooper()).idle(); }

	void close()
	{
		// Releases the stepped surface, then takes the activity through pause, stop and destroy.
		holder.release();
		controller.pause().stop().destroy();
	}
}
