/*
 * Fires on the Timer thread and posts the load to the main-thread handler, where WebView calls
 * belong.
 */
package net.belvevo.belvevoAdnet.sdk;

import java.util.TimerTask;

final class LoadTimerTask extends TimerTask {

	 BannerThread thread;

	 LoadTimerTask(BannerThread thread)
	 {
		 this.thread = thread;
	 }

	@Override
	public final void run()
	{
		AdBanner.handler.post(new LoadRunnable(this));
	}
}
