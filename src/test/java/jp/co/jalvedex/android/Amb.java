/*
 * Appends records to a fixed 4096-byte little-endian buffer through chained calls, in the order
 * the parser reads them, then hands only the written bytes to a new AnimParser; writing past 4096
 * bytes makes the buffer throw BufferOverflowException.
 */
package jp.co.jalvedex.android;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** Writes one animation block, little-endian, as AnimParser reads it. */
final class Amb
{
	private final ByteBuffer bytes = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);

	Amb(int id, int frames, int parts)
	{
		// The header is the id as a 16-bit value, a zero byte, the byte 30 and the frame count as
		// an int, followed by the part count and 100 as 16-bit values.
		bytes.putShort((short) id).put((byte) 0).put((byte) 30).putInt(frames);
		bytes.putShort((short) parts).putShort((short) 100);
	}

	Amb(int frames, int parts) { this(0x4E41, frames, parts); }

	Amb tag(int id, int... values)
	{
		// The record word puts the id in the top byte and the payload length in bytes below it:
		// tag(3, 0, 0, 10, 10) writes 0x03000010, then four ints.
		bytes.putInt(id << 24 | values.length * 4);
		for (int value : values) bytes.putInt(value);
		return this;
	}

	/** A value track: each key is frame, value, curve type. */
	Amb track(int id, int[]... keys)
	{
		bytes.putInt(id << 24 | (4 + 28 * keys.length)).putInt(1).putInt(10000).putInt(keys.length);
		for (int[] key : keys) bytes.putInt(key[0]).putInt(key[1]).putInt(key[2]).putInt(0).putInt(0).putInt(0).putInt(0);
		return this;
	}

	Amb root() { return tag(1, 1).tag(6, 0).tag(7, -1); }

	Amb sprite(int index) { return tag(1, 0).tag(6, index).tag(7, -1).tag(3, 0, 0, 10, 10).tag(4, 0).tag(5, 0).tag(9, 0); }

	/**
	 * Copies up to the position, so the zeros after the last record are never parsed.
	 */
	byte[] bytes() { return Arrays.copyOf(bytes.array(), bytes.position()); }

	/** Parses the block; the parser's count of bytes, or -1 when it refuses the block. */
	int read(AnimParser parser) throws IOException
	{
		byte[] data = bytes();
		return parser.read(new LittleEndianInputStream(new ByteArrayInputStream(data)), data.length);
	}

	FrameBuilder build() throws IOException
	{
		AnimParser parser = new AnimParser();
		if (read(parser) < 0) throw new AssertionError("block refused");
		return new FrameBuilder(parser);
	}
}
