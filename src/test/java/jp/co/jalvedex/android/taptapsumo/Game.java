package jp.co.jalvedex.android.taptapsumo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import jp.co.jalvedex.android.SoundManager;

/**
 * The app as a person runs it: TapTapSumo launched, its surface created at the given size, and the
 * render thread stepped one frame at a time with touches sent through MainView.onTouchEvent.
 */
final class Game
{
	// Placeholder art colours (src/main/assets), as drawn on the surface.
	static final int BACKGROUND = 0xff1e1e32;
	static final int START_IDLE = 0xffe6821e;
	static final int ENGLISH_IDLE = 0xff285ac8;

	final ActivityController<TapTapSumo> controller;
	final TapTapSumo activity;
	final MainView view;
	final SteppedSurface.Holder holder;

	static Game start() throws InterruptedException
	{
		return start(854, 480);
	}

	static Game start(int width, int height) throws InterruptedException
	{
		for (int id : SoundResources.bgmIds) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://jp.co.jalvedex.android.taptapsumo/" + id),
					new ShadowMediaPlayer.MediaInfo(100, 0));
		}
		return new Game(Robolectric.buildActivity(TapTapSumo.class).setup(), width, height);
	}

	private Game(ActivityController<TapTapSumo> controller, int width, int height) throws InterruptedException
	{
		this.controller = controller;
		activity = controller.get();
		view = (MainView) activity.findViewById(R.id.MainView);
		holder = ((SteppedSurface) Shadow.extract(view)).holder;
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
			if (!holder.step()) fail("the render thread stopped drawing");
		}
	}

	/** Steps until the condition holds, failing after the given number of frames. */
	void until(String what, int maxFrames, BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < maxFrames; i++) {
			if (condition.getAsBoolean()) return;
			frames(1);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	void touch(int action, int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Presses for a frame, then lifts, at a point of the logical screen. */
	void tap(int x, int y) throws InterruptedException
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	int pixel(int x, int y) { return holder.bitmap.getPixel(x, y); }

	SoundManager sound() { return view.getSoundManager(); }

	boolean played(int effect)
	{
		SoundPool pool = ReflectionHelpers.getField(sound(), "soundPool");
		return ((ShadowSoundPool) Shadow.extract(pool)).wasResourcePlayed(SoundResources.seIds[effect]);
	}

	int slot(int index) { return view.scene.values[index]; }

	/** Reaches the idle title screen. */
	Game title() throws InterruptedException
	{
		until("the title shows its start button", 200, () -> pixel(427, 392) == START_IDLE);
		return this;
	}

	static void idleMain() { shadowOf(Looper.getMainLooper()).idle(); }

	void close()
	{
		holder.release();
		controller.pause().stop().destroy();
	}
}
