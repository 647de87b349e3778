/*
 * Runs on the main thread after stopBannerLoop: hides both WebViews, then drops the shared
 * settings and the thread reference so a later startBanner can launch a new thread.
 */
package net.belvevo.belvevoAdnet.sdk;

final class DeleteBannerRunnable implements Runnable {

	private BannerThread thread;

	DeleteBannerRunnable(BannerThread thread)
	{
		this.thread = thread;
	}

	@Override
	public final void run()
	{
		// 画像が存在すれば削除
		if (thread.banner.firstWebView != null) {
			BannerThread.deleteAdBanner(thread.banner.firstWebView);
		}
		if (thread.banner.secondWebView != null) {
			BannerThread.deleteAdBanner(thread.banner.secondWebView);
		}
		// スレッドを削除
		if (thread.banner.bannerThread != null) {
			// 広告情報を保持しているXML形式をクリアする
			XmlSettings.clearXmlSettings();
			thread.banner.bannerThread = null;
		}
	}

}
