/*
 * Runs AnimLoader and AnimDrawer on the bundled assets: a failing file and a good one loaded into
 * one array, a layer stepped and seeked, a drawing at an offset, byte-level corruptions of a good
 * .amb refused, and a gapped copy loaded through a stream that gives one byte per read and never
 * skips.
 */
package jp.co.jalvedex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 14: the engine loads an .amb/.out pair, plays its layers and draws them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimLoaderTest
{
	/**
	 * These are exact ARGB pixels of the placeholder art, so any change to that art or to how it
	 * is blended breaks the colour checks.
	 */
	private static final int START_IDLE = 0xffe6821e;
	private static final int ENGLISH_IDLE = 0xff285ac8;

	private final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();

	@Test
	public void loadsPlaysAndDrawsLayers()
	{
		AnimDrawer[] drawers = new AnimDrawer[2];
		new AnimLoader(assets, drawers, new String[] {"none.amb", "top.amb"}, new String[] {"none.out", "top.out"}).run();
		assertEquals("a file that fails leaves an empty drawer", 0, drawers[0].getDuration(0));
		AnimDrawer top = drawers[1];
		assertEquals(30, top.getDuration(1));
		// With a duration of 30, 29 steps leave layer 1 playing at frame 29; the next two steps
		// run it past the end, where it stops and stays at 30.
		for (int i = 0; i < 29; i++) top.advance(1);
		assertTrue(top.isPlaying(1));
		top.advance(1);
		top.advance(1);
		assertFalse(top.isPlaying(1));
		assertEquals("stops at its end", 30, top.getFrame(1));
		assertTrue(top.setFrame(1, 5));
		assertEquals(5, top.getFrame(1));
		// 31 is past the duration, so the call is refused, and afterwards the frame reads 30, not
		// the 5 set before.
		assertFalse(top.setFrame(1, 31));
		assertEquals(30, top.getFrame(1));
		top.reset();
		assertEquals(0, top.getFrame(1));

		Bitmap bitmap = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
		// With 100 as the x offset, the start button's colour lands at x 410 while x 310 stays
		// fully transparent.
		top.drawAt(6, 100, 0, new Canvas(bitmap));
		assertEquals(START_IDLE, bitmap.getPixel(410, 360));
		assertEquals("drawn at the given offset", 0, bitmap.getPixel(310, 360));
	}

	@Test
	public void refusesAMalformedFile() throws IOException
	{
		byte[] good = read("lng.amb");
		assertTrue(load(good));
		byte[] badId = good.clone();
		badId[0] = 0;
		assertFalse("file id", load(badId));
		byte[] badVersion = good.clone();
		badVersion[2] = 2;
		assertFalse("version", load(badVersion));
		byte[] badCount = good.clone();
		badCount[12] = (byte) 0xff;
		assertFalse("animation count", load(badCount));
		byte[] badBlock = good.clone();
		// good[16] is the low byte of the first block's offset, so this zeroes that block's first
		// byte only while the offset is under 256.
		badBlock[good[16] & 0xff] = 0;
		assertFalse("a block", load(badBlock));
		AnimDrawer drawer = new AnimDrawer();
		// Four 0xff bytes read as a bitmap length of -1, and the refused drawer is left with
		// nothing playing.
		assertFalse("bitmap length", drawer.load(stream(good), stream(new byte[] {-1, -1, -1, -1}), null));
		assertFalse(drawer.isPlaying(0));
	}

	@Test
	public void loadsFromStreamsThatReadAndSkipShort() throws IOException
	{
		byte[] amb = read("lng.amb");
		// The same file with 8 bytes between the offset table and the first block, which the
		// drawer skips.
		ByteBuffer header = ByteBuffer.wrap(amb).order(ByteOrder.LITTLE_ENDIAN);
		// The count is the int at byte 12, and the offset table starts at byte 16 with 4 bytes per
		// block; for a count of 8 the table ends at byte 48.
		int count = header.getInt(12), table = 16 + 4 * count;
		ByteBuffer gapped = ByteBuffer.allocate(amb.length + 8).order(ByteOrder.LITTLE_ENDIAN);
		gapped.put(amb, 0, table).put(new byte[8]).put(amb, table, amb.length - table);
		// The length at byte 4 and every block offset grow by the 8 inserted bytes, so each offset
		// still lands on its block.
		gapped.putInt(4, amb.length + 8);
		for (int i = 0; i < count; i++) gapped.putInt(16 + 4 * i, header.getInt(16 + 4 * i) + 8);
		AnimDrawer drawer = new AnimDrawer();
		assertTrue(drawer.load(stingy(gapped.array()), stingy(read("lng.out")), null));
		Bitmap bitmap = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
		drawer.drawAt(2, 0, 0, new Canvas(bitmap));
		assertEquals(ENGLISH_IDLE, bitmap.getPixel(160, 125));
	}

	/** A stream that reads one byte at a time and skips none. */
	private static LittleEndianInputStream stingy(byte[] bytes)
	{
		// Only the array read is capped, so a loader must loop until it has all it asked for; skip
		// always returning 0 forces it to pass the gap by reading.
		return new LittleEndianInputStream(new FilterInputStream(new ByteArrayInputStream(bytes)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException { return super.read(b, off, Math.min(len, 1)); }

			@Override
			public long skip(long n) { return 0; }
		});
	}

	private byte[] read(String asset) throws IOException
	{
		try (InputStream in = assets.open(asset)) {
			return in.readAllBytes();
		}
	}

	private static LittleEndianInputStream stream(byte[] bytes)
	{
		return new LittleEndianInputStream(new ByteArrayInputStream(bytes));
	}

	private static boolean load(byte[] amb) throws IOException
	{
		return new AnimDrawer().load(stream(amb), null, null);
	}
}
