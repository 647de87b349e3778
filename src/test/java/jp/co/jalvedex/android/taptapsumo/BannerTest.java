package jp.co.jalvedex.android.taptapsumo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import net.belvevo.belvevoAdnet.sdk.BelvevoAdnetView;
import net.belvevo.belvevoAdnet.sdk.UserInfo;

/** Job 13: the layout's banner fetches its settings, fills its web views and switches them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SteppedSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest
{
	@Test
	public void bannerShowsAndRefreshesItsAd() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		try (FileWriter settings = new FileWriter(new File(app.getFilesDir(), "0000.xml"))) {
			settings.write("<ad><width>1</width><height>50</height><duration>0</duration>"
					+ "<url>&lt;p&gt;age %%age%%, gender %%gen%%&lt;/p&gt;</url><title>t</title><token>k</token></ad>");
		}
		UserInfo.getInstance(app).setAge(30);
		UserInfo.getInstance(app).setGender(1);

		Game game = Game.start();
		BelvevoAdnetView banner = game.view.adBanner;
		game.until("the banner fills its web views", () -> banner.getChildCount() == 2);
		WebView first = (WebView) banner.getChildAt(0);
		WebView second = (WebView) banner.getChildAt(1);
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals("<p>age 30, gender 1</p>", shadowOf(first).getLastLoadDataWithBaseURL().data);
		game.until("the refresh switches to the second view",
				() -> second.getVisibility() == View.VISIBLE && first.getVisibility() == View.GONE);
		assertEquals("<p>age 30, gender 1</p>", shadowOf(second).getLastLoadDataWithBaseURL().data);
		game.close();
	}
}
