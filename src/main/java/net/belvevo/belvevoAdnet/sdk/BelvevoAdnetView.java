/*
 * Layout that runs one AdBanner with itself as the container, taking the media id from a
 * constructor argument or the MEDIA_ID attribute read with no namespace. It stops the banner when
 * its window becomes GONE and restarts it on the next VISIBLE. The first VISIBLE is skipped
 * because the constructor already started it. Any Throwable from the banner calls is swallowed.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import net.belvevo.belvevoAdnet.common.StringHasher;
import net.belvevo.belvevoAdnet.storage.SettingsStore;
import net.belvevo.belvevoAdnet.client.AdWebViewClient;

public class BelvevoAdnetView extends RelativeLayout implements StringHasher
{
    public static boolean sdkEnabled = false;
	
    private AdBanner adBanner = null;
	private SettingsStore settingsStore;
	private boolean firstVisible = true;
    private String mediaId;
	
	//コンストラクタ
	public BelvevoAdnetView(Context context) {
		super(context);
		init(context, null);
	}

	public BelvevoAdnetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mediaId = attrs.getAttributeValue(null, "MEDIA_ID");
		init(context, mediaId);
	}

	public BelvevoAdnetView(Context context, String mediaId)
    {
		super(context);
        this.mediaId = mediaId;
        init(context, this.mediaId);
	}
	
	private void init(Context context, String mediaId)
	{
		try {
			if (settingsStore == null) {
				settingsStore = SettingsStore.getInstance(context);
			}
            adBanner = AdBanner.create();
            if (mediaId != null) {
            	adBanner.setMediaId(mediaId);
            }
			adBanner.startBanner(context, this);
		}
		catch(Throwable t) {
		}
		finally {
			if (settingsStore != null) {
				settingsStore.close();
			}
		}
	}
	
	@Override
	protected void onWindowVisibilityChanged(int vis)
	{
		try {
			if (vis == View.GONE) {
				try{
					adBanner.stopBannerThread();
				}
				catch(Throwable t){
				}
			}
			else if (vis == View.VISIBLE) {
				try{
					if(!firstVisible) {
						// start passes a null container, so a restart adds no views and the
						// WebViews from the first run, still in this layout, are reused; a new
						// thread starts only after the posted cleanup has cleared the old one.
						adBanner.start(getContext());
					}
					else {
						firstVisible = false;
					}
					AdWebViewClient.clearState();
				}
				catch(Throwable t){
				}
			}
		}
		finally {
			settingsStore.close();
		}
	}


}
