/*
 * Replaces SurfaceView's holder with one that hands the render thread a Canvas over a fixed 854 x
 * 480 ARGB bitmap, and uses two semaphores to keep that thread in lockstep with the test. While
 * stepping, each post releases posted and then blocks on go. The test calls awaitFrame to wait for
 * a finished frame and step to let it go and wait for the next one. Calling release ends the
 * lockstep for good.
 */
package jp.co.jalvedex.android.taptapsumo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test shadow of SurfaceView: its holder draws into a bitmap and, while stepping, holds the render
 * thread after each posted frame until the test lets the next one run.
 */
@Implements(SurfaceView.class)
public class SteppedSurface extends ShadowSurfaceView
{
	final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() { return holder; }

	public static class Holder extends FakeSurfaceHolder
	{
		/**
		 * Volatile so that a reference written by one thread is seen by the other, since the
		 * render thread draws here while the test thread reads.
		 */
		volatile Bitmap bitmap = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
		/**
		 * Both semaphores start empty: the test hands out go one permit per frame, and posted
		 * counts frames the render thread has finished.
		 */
		private final Semaphore go = new Semaphore(0);
		private final Semaphore posted = new Semaphore(0);
		volatile boolean stepping = true;

		@Override
		public Canvas lockCanvas(Rect dirty) { return new Canvas(bitmap); }

		@Override
		public void unlockCanvasAndPost(Canvas canvas)
		{
			if (stepping) {
				posted.release();
				// Waiting uninterruptibly means an interrupt on the render thread cannot let a
				// frame slip past the test.
				go.acquireUninterruptibly();
			}
		}

		/** Waits for the frame being drawn to be posted. */
		boolean awaitFrame() throws InterruptedException { return posted.tryAcquire(10, TimeUnit.SECONDS); }

		/** Lets the held frame go and waits for the next one. */
		boolean step() throws InterruptedException
		{
			// The held frame is released before waiting, otherwise the render thread would never
			// post the next one.
			go.release();
			return awaitFrame();
		}

		/** Lets the render thread run freely from now on. */
		void release()
		{
			// The flag is cleared first so later posts skip the semaphores. The 1000 permits free
			// a thread already blocked on go and any post that passed the check before the flag
			// was seen.
			stepping = false;
			go.release(1000);
		}
	}
}
