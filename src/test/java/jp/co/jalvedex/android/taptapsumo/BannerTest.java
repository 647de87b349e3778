/*
 * Runs the game with a prepared ad settings file and a user age and gender, and waits for
 * MainView's banner to build its two web views. It then checks the substituted page in each view,
 * the switch between them, and that the banner returns to the top layout after being taken off.
 */
package jp.co.jalvedex.android.taptapsumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
import net.belvevo.belvevoAdnet.sdk.XmlSettings;

/**
 * Job 13: the layout's banner fetches and keeps its settings, fills its web views, switches them,
 * and leaves and comes back with the game's calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SteppedSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest
{
	@Test
	public void bannerShowsAndRefreshesItsAd() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// The file is written into the app's files directory before the game starts, with the page
		// XML-escaped inside the url element and %%age%% and %%gen%% as placeholders.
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
		// The placeholders are replaced by the age 30 and gender 1 set above, while the stored
		// settings keep them unreplaced.
		assertEquals("<p>age 30, gender 1</p>", shadowOf(first).getLastLoadDataWithBaseURL().data);
		assertEquals("the settings are kept", "<p>age %%age%%, gender %%gen%%</p>", XmlSettings.getXmlSettings().getUrl());
		game.until("the refresh switches to the second view",
				() -> second.getVisibility() == View.VISIBLE && first.getVisibility() == View.GONE);
		assertEquals("<p>age 30, gender 1</p>", shadowOf(second).getLastLoadDataWithBaseURL().data);

		// Off the screen, then asked back twice before the first add has run: it comes back once.
		game.view.setSoundEnabled(false);
		// Each idleMain runs what the calls posted to the main thread, so both adds requested
		// before the second idle run together, and the banner still ends with the single parent
		// topLayout.
		Game.idleMain();
		game.view.setSoundEnabled(true);
		game.view.setSoundEnabled(true);
		Game.idleMain();
		assertSame(game.view.topLayout, banner.getParent());
		game.close();
	}
}
