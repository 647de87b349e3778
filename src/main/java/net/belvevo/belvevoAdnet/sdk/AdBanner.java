/*
 * Holds the state that BannerThread and the runnables posted to its handler share: context, parent
 * container, media id, two WebViews shown in turn, and the flag that picks between them.
 * startBanner launches one background thread per banner. While that thread field is set, later
 * calls do nothing more; DeleteBannerRunnable clears it after a stop.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.belvevo.belvevoAdnet.common.StringHasher;
import net.belvevo.belvevoAdnet.sdk.model.AdData;

public final class AdBanner extends XmlSettings implements StringHasher
{
	//Handler
	static final Handler handler = new Handler();

	String mediaId;

	Context context;

	String settingUrl;

	//コンテナ
	ViewGroup container = null;

	//広告用WebView
	WebView firstWebView = null;

	WebView secondWebView = null;

	/**
	 * False means the next load fills firstWebView and the next switch shows it; true means
	 * secondWebView.
	 */
	boolean bannerSwitchFlag;

	//バナースレッド
	BannerThread bannerThread = null;

	AdData settingsXml = XmlSettings.getXmlSettings();

    private AdBanner() {}
    
    public static AdBanner create() {
		return new AdBanner();
    }

	public final void start(Context context)
    {
		startBanner(context, null);
	}

	public final void startBanner(Context context, ViewGroup container)
    {
		this.container = container;
		this.context = context;
		if (bannerThread == null) {
			bannerSwitchFlag = false;
			bannerThread = new BannerThread(this);
			bannerThread.setPriority(Thread.NORM_PRIORITY + 2);
			bannerThread.start();
		}
	}

	public final void setMediaId(String mediaId)
    {
		this.mediaId = mediaId;
	}
    
	public final void stopBannerThread()
    {
		if (bannerThread != null) {
			bannerThread.stopBannerLoop();
		}
	}

}
