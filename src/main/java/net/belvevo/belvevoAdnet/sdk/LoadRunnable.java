/*
 * Main-thread step of a load timer: fills the view the next switch will show.
 */
package net.belvevo.belvevoAdnet.sdk;

final class LoadRunnable implements Runnable {

	private LoadTimerTask timerTask;

	LoadRunnable(LoadTimerTask timerTask)
	{
		this.timerTask = timerTask;
	}

	@Override
	public final void run()
	{
		BannerThread.loadAdBanner(timerTask.thread);
	}
}
