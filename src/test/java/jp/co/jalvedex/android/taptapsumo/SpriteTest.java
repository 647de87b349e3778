/*
 * Spawns one Sprite per call and feeds update a single tap position, checking the returned value
 * at and just past the edge of each target type's hit area. The test expects 3 for a bonus hit, -3
 * for a star hit, 2 for a central tap hit, 1 for an outer tap hit and 0 for a miss.
 */
package jp.co.jalvedex.android.taptapsumo;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

/** The hit radii of the three target types in Sprite.update. */
public class SpriteTest
{
	private static int tap(int type, int x, int y, float scale, int mode, int[] paddle)
	{
		// The shared static Random is reseeded before each spawn, so every call starts from the
		// same random sequence whatever ran before.
		SumoGameScene.random = new Random(1);
		Sprite sprite = new Sprite();
		sprite.spawn(type, 100000, x, y, scale, mode);
		return sprite.update(paddle);
	}

	@Test
	public void hitsWithinEachTypesRadius()
	{
		// A bonus target starts in the nearest corner, (57, 0), and a slow one stays there.
		assertEquals(3, tap(0, 100, 100, 1f, 0, new int[] {57 + 31, 0}));
		// The bonus radius is 31 px: 88 - 57 = 31 hits and 32 misses.
		assertEquals(0, tap(0, 100, 100, 1f, 0, new int[] {57 + 32, 0}));
		// A star target in mode 2 starts at (128, 0).
		assertEquals(-3, tap(1, 100, 100, 1f, 2, new int[] {128, 44}));
		// The star radius is 44 px straight down from (128, 0), and 45 misses.
		assertEquals(0, tap(1, 100, 100, 1f, 2, new int[] {128, 45}));
		// A tap target in mode 0 stays where it spawns; its radius scales, strong hits are central.
		assertEquals(2, tap(2, 300, 300, 1f, 0, new int[] {311, 300}));
		// At scale 1, distances up to 11 px are strong hits, from 12 to 54 px they are weak hits,
		// and 55 misses.
		assertEquals(1, tap(2, 300, 300, 1f, 0, new int[] {312, 300}));
		assertEquals(1, tap(2, 300, 300, 1f, 0, new int[] {354, 300}));
		assertEquals(0, tap(2, 300, 300, 1f, 0, new int[] {355, 300}));
		// Scale 2 widens the radius, so 109 px away is still a weak hit.
		assertEquals(1, tap(2, 300, 300, 2f, 0, new int[] {409, 300}));
		assertEquals("no tap", 0, tap(2, 300, 300, 1f, 0, null));
	}
}
