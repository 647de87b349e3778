package jp.co.jalvedex.android;

import java.io.IOException;

final class Offset // 原点 8バイト little でX,Y
{
	int offsetX;
	int offsetY;

	/* package */ Offset() {}

	/* package */ Offset(LittleEndianInputStream input) throws IOException
	{
		// X then Y, each a 32-bit little-endian int, eight bytes in all.
		offsetX = input.readLittleInt();
		offsetY = input.readLittleInt();
	}
}
