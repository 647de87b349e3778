/*
 * Main-thread refresh step: shows the other view, loads right after the switch when there is no
 * lead time, then schedules the next cycle unless stopped.
 */
package net.belvevo.belvevoAdnet.sdk;

final class RefreshRunnable implements Runnable {

	private RefreshTimerTask timerTask;

	RefreshRunnable(RefreshTimerTask timerTask)
	{
		this.timerTask = timerTask;
	}

	@Override
	public final void run()
	{
		// スイッチ
		BannerThread.switchAdBanner(timerTask.thread);
		// ロード時間が無い場合
		if (timerTask.thread.loadTime <= 0) {
			//広告の読み込み処理
			BannerThread.loadAdBanner(timerTask.thread);
		}
		// 起動時間・リフレッシュ時間の設定
		BannerThread.setTimer(timerTask.thread);
	}
}
