// Stand-in for the ad SDK's AdWebViewClient: a plain WebViewClient for the banner's views.
package net.belvevo.belvevoAdnet.client;

import android.webkit.WebViewClient;

import net.belvevo.belvevoAdnet.sdk.model.AdData;

public final class AdWebViewClient extends WebViewClient
{
	public AdWebViewClient(AdData data) {}

	/** No click state is kept here. */
	public static void clearState() {}
}
