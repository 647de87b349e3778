/*
 * On the Timer thread, clears both task fields so setTimer can assign new ones, then posts the
 * switch to the main thread.
 */
package net.belvevo.belvevoAdnet.sdk;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {

	BannerThread thread;
	
	RefreshTimerTask(BannerThread thread)
	{
		this.thread = thread;
	}

	@Override
	public final void run()
	{
		//タイマーをいったん取り消す
		thread.cancelTasks();
		// UIスレッド関連処理
		AdBanner.handler.post(new RefreshRunnable(this));
	}
}
