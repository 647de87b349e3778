package net.belvevo.belvevoAdnet.sdk;

import android.view.View;

import java.util.Timer;

/**
 * Main thread, once the settings are fetched: reuses or builds both views, loads the first ad, and
 * starts a daemon timer if refreshTime is positive.
 */
final class BannerSetupTask implements Runnable {

	private BannerThread thread;

	BannerSetupTask(BannerThread thread)
	{
		this.thread = thread;
	}

	@Override
	public final void run()
	{
		//広告表示用WebView
		if ((thread.banner.firstWebView == null) && (thread.banner.secondWebView == null)) {
			BannerThread.createWebViews(thread);
		}
		BannerThread.initAdBanner(thread, thread.banner.firstWebView);
		BannerThread.initAdBanner(thread, thread.banner.secondWebView);
		BannerThread.loadAdBanner(thread);
		//表示
		thread.banner.firstWebView.setVisibility(View.VISIBLE);
		// A load ahead of the switch (loadTime > 0) then fills the second view; otherwise the
		// first switch keeps the first view and the load after it fills the second.
		thread.banner.bannerSwitchFlag = thread.loadTime > 0;
		//リフレッシュタイムがある場合
		if (thread.refreshTime > 0) {
			//タイマーの生成
			thread.loadTimer = new Timer(true);
			//タイマーを設定
			BannerThread.setTimer(thread);
		}
	}
}
