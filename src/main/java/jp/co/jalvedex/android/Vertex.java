/*
 * Holds an x, y pair; the stream constructor reads both, and the empty one leaves them zero.
 */
package jp.co.jalvedex.android;

import java.io.IOException;

final class Vertex // 原点 8バイト little でX,Y
{
	int x;
	int y;

	/* package */ Vertex() {}

	/* package */ Vertex(LittleEndianInputStream input) throws IOException
	{
		// X then Y, each a 32-bit little-endian int, eight bytes in all.
		x = input.readLittleInt();
		y = input.readLittleInt();
	}
}
