/*
 * Reads little-endian numbers on top of DataInputStream, whose own readers are big-endian,
 * building each value from unsigned bytes read lowest first.
 */
package jp.co.jalvedex.android;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LittleEndianInputStream extends DataInputStream
{
	public LittleEndianInputStream(InputStream in)
	{
		super(in);
	}
	
	/**
	 * Skips all n bytes, reading one where the stream skips none: the parsers count every skip as
	 * whole. The end of the stream throws EOFException.
	 */
	@Override
	public final long skip(long n) throws IOException
	{
		long left = n;
		while (left > 0) {
			long skipped = in.skip(left);
			if (skipped > 0)
				left -= skipped;
			else {
				readByte();
				left--;
			}
		}
		// Returns n, since every requested byte was consumed or an exception was thrown.
		return n;
	}

	public final int readLittleInt() throws IOException
	{
		int temp[] = new int[4];
		temp[0] = readUnsignedByte();
		temp[1] = readUnsignedByte();
		temp[2] = readUnsignedByte();
		temp[3] = readUnsignedByte();
		// A top byte over 127 means a negative value, rebuilt as minus one more than the inverted
		// bytes: FF FF FF FF gives -(0 + 1) = -1.
		if(temp[3] > 127)
			return -((255 - temp[0]) + (255 - temp[1] ) * 256 + (255 - temp[2]) * 256 * 256 + (255 - temp[3]) * 256 * 256 * 256 + 1);
		else
			return temp[0] + temp[1] * 256 + temp[2] * 256 * 256 + temp[3] * 256 * 256 * 256;
	}

	public final short readLittleShort() throws IOException
	{
		int temp[] = new int[2];
		temp[0] = readUnsignedByte();
		temp[1] = readUnsignedByte();
		// Same sign rule for two bytes: FE FF gives -(1 + 0 + 1) = -2.
		if(temp[1] > 127)
			return (short) -((255 - temp[0]) + (255 - temp[1]) * 256 + 1);
		else
			return (short) (temp[0] + temp[1] * 256);
	}
	
	public final int readLittleUnsignedShort() throws IOException
	{
		int temp[] = new int[2];
		temp[0] = readUnsignedByte();
		temp[1] = readUnsignedByte();
		// Range 0 to 65535: bytes 34 12 give 0x1234.
		return temp[0] + temp[1] * 256;
	}
}
