/*
 * Loads every animation file the scenes use in one AnimLoader run and checks each file's layer
 * count: the last expected layer has a nonzero duration, and the one after it has none.
 */
package jp.co.jalvedex.android.taptapsumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.jalvedex.android.AnimDrawer;
import jp.co.jalvedex.android.AnimLoader;

/** Every animation file the scenes load is there, with the layers they index. */
@RunWith(RobolectricTestRunner.class)
public class ArtTest
{
	@Test
	public void everySceneFileLoadsWithItsLayers()
	{
		// A LinkedHashMap keeps insertion order, so names[i] matches drawers[i]; a repeated name
		// would collapse into one key and lower the count.
		Map<String, Integer> layers = new LinkedHashMap<>();
		layers.put("top", 21);
		layers.put("lng", 8);
		for (String language : new String[] {"_e", "_j"}) {
			layers.put("mnu" + language, 8);
			layers.put("opt" + language, 12);
			layers.put("opt_wndw" + language, 12);
			layers.put("sys" + language, 27);
			layers.put("hlp_wndw" + language, 2);
			layers.put("chr_wndw" + language, 14);
			layers.put("hi_wndw" + language, 34);
			layers.put("congra" + language, 1);
		}
		for (int row = 0; row < 42; row++) {
			// Each of the 42 Stage rows has two files: its file name with 1 appended and with 2
			// appended.
			layers.put(new Stage(row).getFileName() + 1, 7);
			layers.put(new Stage(row).getFileName() + 2, 7);
		}
		for (String ring : Stage.backgrounds) layers.put(ring, 1);

		String[] names = layers.keySet().toArray(new String[0]);
		String[] amb = new String[names.length], out = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			amb[i] = names[i] + ".amb";
			out[i] = names[i] + ".out";
		}
		AnimDrawer[] drawers = new AnimDrawer[names.length];
		new AnimLoader(RuntimeEnvironment.getApplication().getAssets(), drawers, amb, out).run();
		// The 2 shared files, 16 for the two languages and 84 for the stages make 102, so the
		// remaining 4 come from Stage.backgrounds.
		assertEquals(106, names.length);
		for (int i = 0; i < names.length; i++) {
			int count = layers.get(names[i]);
			assertTrue(names[i] + " has its last layer", drawers[i].getDuration(count - 1) > 0);
			assertEquals(names[i] + " has no more", 0, drawers[i].getDuration(count));
		}
	}
}
