/*
 * Feeds blocks built with Amb to AnimParser and FrameBuilder and checks which blocks are refused,
 * how track keys become per-frame values, how links share inherited settings, and the draw order
 * per frame. It also checks LittleEndianInputStream, BaseAnimation.blendColor and EaseCurve
 * directly.
 */
package jp.co.jalvedex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

/** The .amb block rules the drawer rests on: refusals, track values, clamps and draw order. */
public class AnimParserTest
{
	private static void refused(String why, Amb block) throws IOException
	{
		AnimParser parser = new AnimParser();
		assertEquals(why, -1, block.read(parser));
	}

	@Test
	public void refusesMalformedBlocks() throws IOException
	{
		// 0x4E42 differs from the id the two-argument Amb constructor writes, so only the block id
		// is wrong here.
		refused("block id", new Amb(0x4E42, 1, 1).root());
		refused("a tag before the first part", new Amb(1, 1).tag(6, 0).root());
		refused("more parts than declared", new Amb(1, 1).root().sprite(1));
		refused("a fixed-size tag of another size", new Amb(1, 1).tag(1, 1).tag(4, 0, 0));
		refused("a root that is not type 1", new Amb(1, 1).tag(1, 0).tag(6, 0).tag(7, -1));
		refused("a palette over 999", new Amb(1, 2).root().tag(1, 0).tag(8, 1000));
		// The same root alone parses with one part, so each refusal above comes from its broken
		// piece and not from the root.
		AnimParser parser = new AnimParser();
		new Amb(1, 1).root().read(parser);
		assertEquals(1, parser.parts.length);
		refused("no parts", new Amb(1, 1));
		// A negative key count surfaces as an IOException instead of the -1 that the other
		// refusals return.
		try {
			new Amb(1, 2).root().tag(1, 0).tag(12, 1, 10000, -1).read(new AnimParser());
			fail("a negative key count");
		} catch (IOException expected) {
		}
	}

	@Test
	public void readsLittleEndianNumbers() throws IOException
	{
		// Low byte first: FE FF FF FF is -2, FF 80 is 0x80FF read signed as -32513, 34 12 is
		// 0x1234, and 01 00 00 00 is 1.
		LittleEndianInputStream in = new LittleEndianInputStream(new ByteArrayInputStream(
				new byte[] {(byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x80, 0x34, 0x12, 0x01, 0, 0, 0}));
		assertEquals(-2, in.readLittleInt());
		assertEquals(-32513, in.readLittleShort());
		assertEquals(0x1234, in.readLittleUnsignedShort());
		assertEquals(1, in.readLittleInt());
	}

	@Test
	public void interpolatesAndClampsTracks() throws IOException
	{
		FrameBuilder model = new Amb(10, 2).root().sprite(1)
				.track(12, new int[] {2, 0, 1}, new int[] {6, 1000, 0})   // x: linear, then held
				.track(13, new int[] {0, 300, 0}, new int[] {4, 900, 1})   // y: a step
				.track(15, new int[] {0, 50000, 1})                        // scale over 100 is clamped
				.track(17, new int[] {0, 500, 1})                          // opacity over 1 is clamped
				.build();
		// The curve type on the earlier key governs the span after it: x's type 1 at frame 2 runs
		// linearly to 1000 at frame 6, giving (4 - 2) / (6 - 2) * 1000 = 500 at frame 4, while y's
		// type 0 at frame 0 holds 300 until frame 4.
		KeyFrame[] keys = model.nodes[1].keys;
		assertEquals("before the first key", 0, keys[0].posX);
		assertEquals("halfway", 500, keys[4].posX);
		assertEquals("after the last key", 1000, keys[9].posX);
		assertEquals("a step holds until the next key", 300, keys[3].posY);
		assertEquals(900, keys[4].posY);
		assertEquals("a linear last key holds after it", 900, keys[9].posY);
		// Clamped values stay in the block's units: 50000 becomes 10000 for scale, and 500 becomes
		// 100 for opacity.
		assertEquals(100 * 100, keys[5].scaleX);
		assertEquals(100, keys[5].opacity);
		assertEquals("no track: the default scale", 100, keys[5].scaleY);
	}

	@Test(timeout = 10000)
	public void inheritsAlongLinksAndStopsAtASelfLink() throws IOException
	{
		// The timeout turns an endless walk along part 2's self-link into a failure rather than a
		// hang; link values count sprites from 0, so link 1 is part 2.
		AnimParser parser = new AnimParser();
		// Part 1 has its own settings; part 2 links to itself; part 3 links to part 1 (link 0).
		new Amb(1, 4).root().sprite(1).tag(10, 1).sprite(2).tag(7, 1).sprite(3).tag(7, 0).read(parser);
		assertSame(parser.parts[1].flipXInherit, parser.parts[3].flipXInherit);
		assertNotSame(parser.parts[1].flipXInherit, parser.parts[2].flipXInherit);
	}

	@Test
	public void aLinkPastTheLastPartIsNone() throws IOException
	{
		// There are three parts, so link 2 would name a fourth; it is treated as no link, and the
		// part keeps the defaults, neither hidden nor flipped.
		FrameBuilder model = new Amb(1, 3).root().sprite(1).sprite(2).tag(7, 2).build();
		assertFalse(model.nodes[2].keys[0].hidden);
		assertFalse(model.nodes[2].keys[0].flipX);
	}

	@Test
	public void blendsOpaqueColoursOpaque()
	{
		// Red and blue each halve from 255 to 128 (0x80), while the two full alphas stay 0xff.
		assertEquals(0xff800080, BaseAnimation.blendColor(0xffff0000, 0xff0000ff, 0.5f));
	}

	@Test
	public void ordersPartsByTheirDepthTrack() throws IOException
	{
		FrameBuilder model = new Amb(1, 4).root()
				.sprite(1).track(11, new int[] {0, 500, 0})
				.sprite(2).track(11, new int[] {0, 200, 0})
				.sprite(3).track(11, new int[] {0, 500, 0})
				.build();
		// Depths 500, 200 and 500 put part 2 first among the sprites, while parts 1 and 3 tie and
		// keep their part order, all after the root at index 0.
		assertArrayEquals(new int[] {0, 2, 1, 3}, model.frameTable[0]);
	}

	@Test
	public void easesBetweenEndpoints()
	{
		EaseCurve curve = new EaseCurve();
		curve.endX = 10;
		curve.endY = 1;
		curve.ctrlEndY = 1;
		assertEquals(0f, curve.interpolateLinear(0, 10), 0f);
		assertEquals(1f, curve.interpolateCubic(10, 10), 0f);
		assertEquals(0f, curve.interpolateBezier(5, 0), 0f);
		// The second argument is the span: linear at 1 of 4 gives 0.25 although endX is 10, and
		// Bezier with a span of 0 gives 0.
		assertEquals(0.25f, curve.interpolateLinear(1, 4), 1e-6f);
		assertEquals("tangents are relative to the endpoints", 0.5f, curve.interpolateCubic(5, 10), 1e-6f);
		curve.ctrlEndY = 0;
		assertEquals("control points are offsets from the endpoints", 0.5f, curve.interpolateBezier(5, 10), 0.01f);
	}
}
