/*
 * Reads five little-endian ints in order: minimum x and y, maximum x and y, then a count.
 */
package jp.co.jalvedex.android;

import java.io.IOException;

final class Extent {
    int minX;
    int minY;
    int maxX;
    int maxY;
    int count;

    Extent(LittleEndianInputStream lis) throws IOException
    {
        minX = lis.readLittleInt();
        minY = lis.readLittleInt();
        maxX = lis.readLittleInt();
        maxY = lis.readLittleInt();
        count = lis.readLittleInt();
    }
}
