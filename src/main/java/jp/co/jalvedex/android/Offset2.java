/*
 * A frame number paired with an integer value, both read as little-endian ints in that order.
 */
package jp.co.jalvedex.android;

import java.io.IOException;

final class Offset2 {
    int        frame;
    int        value;

    Offset2(LittleEndianInputStream lis) throws IOException
    {
        frame = lis.readLittleInt();
        value = lis.readLittleInt();
    }
}
