/*
 * Fetches a banner's ad settings on a background thread, then does the rest through
 * AdBanner.handler on the main thread. Setup creates and loads the WebViews. One-shot Timer tasks
 * then alternate between loading the hidden view and switching which view is shown. Each refresh
 * ends by calling setTimer again, so the loop runs until stopBannerLoop clears active, cancels the
 * Timer and posts the cleanup runnable. The static helpers read and write AdBanner fields directly
 * and must run on the main thread.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.view.View;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

import net.belvevo.belvevoAdnet.view.listener.AdPictureListener;
import net.belvevo.belvevoAdnet.loader.ContentLoader;
import net.belvevo.belvevoAdnet.client.AdWebViewClient;

final class BannerThread extends Thread
{
	
	//フラグ. Set before the thread starts, so a stop that comes before run() holds.
	volatile boolean active = true;

	//タイマー
	TimerTask loadTask;
	TimerTask refreshTask;
	Timer loadTimer;

	//ロード時間
	int loadTime;
	
	//リフレッシュ時間
	int refreshTime;

	//バナークラス
	AdBanner banner;
	
	BannerThread(AdBanner banner) {
		this.banner = banner;
	}

	/** 広告バナーを削除する。 */
    static void deleteAdBanner(WebView webView) {
		//現状のWebViewを削除
		webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
		webView.clearFocus();
		//非表示に
		webView.setVisibility(View.GONE);
	}

    static void createWebViews(BannerThread thread) {
		//WebViewを2つ生成
		thread.banner.firstWebView = new WebView(thread.banner.context);
		thread.banner.secondWebView = new WebView(thread.banner.context);
	}

	/** 広告用WebViewの初期化処理。メインスレッドから呼ばれる必要がある。 */
    static void initAdBanner(BannerThread thread, WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setPictureListener(new AdPictureListener());
		webView.setVisibility(View.GONE);
		webView.setBackgroundColor(0x00000000);//透過
		//コンテナが存在する場合は親要素に追加
		if (thread.banner.container != null) {
			thread.banner.container.addView(webView);
		}
	}

	//タイマー関連
	final void cancelTasks() {
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
	}

	/** 広告の読み込み処理。メインスレッドから呼ばれる必要がある。 */
    static void loadAdBanner(BannerThread thread) {
		WebView webView;
		// Loads into the view that the next switchAdBanner call will make visible, so the hidden
		// view is filled ahead of its turn.
		if (!thread.banner.bannerSwitchFlag) {
			webView = thread.banner.firstWebView;
		}
		else {
			webView = thread.banner.secondWebView;
		}
	    webView.setWebViewClient(new AdWebViewClient(thread.banner.settingsXml));
		String adHtml = thread.banner.settingsXml.getUrl();
		// Placeholders are replaced only when both appear and a UserInfo exists; with age 25 and
		// gender 1, %%age%% becomes 25 and %%gen%% becomes 1.
		if((adHtml.indexOf("%%age%%") != -1) && (adHtml.indexOf("%%gen%%") != -1)) {
			adHtml = thread.banner.settingsXml.getUrl();
			UserInfo userInfo = UserInfo.getInstance(thread.banner.context);
			if (userInfo != null) {
				adHtml = adHtml.replaceAll("%%age%%", userInfo.getAgeString()).replaceAll("%%gen%%", userInfo.getGenderString());
			}
		}
		webView.loadDataWithBaseURL(null, adHtml, "text/html", "UTF-8", null);
	}

	/** タイマーを設定する。メインスレッドから呼ばれる必要がある。 */
    static void setTimer(BannerThread thread) {
		if (thread.active) {
			// Timer.schedule with a delay runs once, and a TimerTask can be scheduled only once,
			// so every cycle makes new task objects.
			if (thread.loadTime > 0) {
				// ロード用タイマーを設定。広告の読み込みを呼ばせる
				thread.loadTask = new LoadTimerTask(thread);
				thread.loadTimer.schedule(thread.loadTask, thread.loadTime);
			}
			// リフレッシュ時間の設定と開始地点の時間を設定。バナースイッチを呼ばせる
			thread.refreshTask = new RefreshTimerTask(thread);
			thread.loadTimer.schedule(thread.refreshTask, thread.refreshTime);
		}
	}

	/** 広告の切り替え処理。メインスレッドから呼ばれる必要がある。 */
    static void switchAdBanner(BannerThread thread) {
		// startBanner sets the thread to NORM_PRIORITY + 2; the first switch drops it back to
		// normal.
		if (thread.banner.bannerThread != null && thread.banner.bannerThread.getPriority() != Thread.NORM_PRIORITY) {
			thread.banner.bannerThread.setPriority(Thread.NORM_PRIORITY);
		}
		// フラグスイッチ
		// 画面の表示・非表示
		if (!thread.banner.bannerSwitchFlag) {
            thread.banner.firstWebView.setVisibility(View.VISIBLE);
            thread.banner.secondWebView.setVisibility(View.GONE);
			thread.banner.bannerSwitchFlag = true;
		}
		else {
            thread.banner.secondWebView.setVisibility(View.VISIBLE);
            thread.banner.firstWebView.setVisibility(View.GONE);
            thread.banner.bannerSwitchFlag = false;
		}
	}

	public final void stopBannerLoop() {
		active = false;
		// タイマーを削除
		this.cancelTasks();
		// A cancelled Timer takes no more tasks; setTimer checks active first, so a refresh that
		// runs after this schedules nothing.
		if (loadTimer != null) {
			loadTimer.cancel();
		}
		// 画像が存在すれば削除
		AdBanner.handler.post(new DeleteBannerRunnable(this));
	}

	/**
	 * バナースレッドの処理
	 */
	@Override
	public final void run() {
		ContentLoader.prepare(banner.context, banner.container);
	    //XMLファイルのURLを番号を元に出力
		banner.settingUrl = ContentLoader.fetch(banner.context, banner.mediaId);
	    //広告情報を取得
		banner.settingsXml = AdBanner.fetchXmlSettings(banner.settingUrl);
		//設定に問題が無い場合
		if (banner.settingsXml != null) {
			// A missing or empty URL stops the loop the same way as missing settings, which still
			// posts the cleanup runnable.
			if ((banner.settingsXml.getUrl() != null) && !banner.settingsXml.getUrl().equals("")) {
				// 経過時間の設定
				refreshTime = banner.settingsXml.getWidth() * 1000;
				// 待ち受け時間の取得
				loadTime = banner.settingsXml.getDuration();
				// ロードタイムを設定。0でなければリフレッシュ時間から差し引く
				if (loadTime != 0) {
					// Example: width 30 and duration 5000 give refreshTime 30000 and loadTime
					// 25000, so the hidden view loads 5000 ms before each switch; a duration above
					// the refresh time leaves loadTime negative, handled like zero.
					loadTime = refreshTime - loadTime;
				}
				AdBanner.handler.post(new BannerSetupTask(this));
			}
			// スレッドを終了
			else {
				this.stopBannerLoop();
			}
		}
		// スレッドを終了
		else {
			this.stopBannerLoop();
		}
	}
}
