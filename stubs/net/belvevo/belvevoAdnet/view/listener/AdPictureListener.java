// Stand-in for the ad SDK's AdPictureListener: takes no action when a banner view redraws.
package net.belvevo.belvevoAdnet.view.listener;

import android.graphics.Picture;
import android.webkit.WebView;

@SuppressWarnings("deprecation")
public final class AdPictureListener implements WebView.PictureListener
{
	@Override
	public void onNewPicture(WebView view, Picture picture) {}
}
