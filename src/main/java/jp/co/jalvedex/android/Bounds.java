/*
 * A rectangle whose stream constructor reads left, top, right and bottom as little-endian ints,
 * then swaps any reversed pair so left <= right and top <= bottom.
 */
package jp.co.jalvedex.android;

import java.io.IOException;

final class Bounds {
    int left;
    int top;
    int right;
    int bottom;

    Bounds()
    {
        // empty
    }

    Bounds(LittleEndianInputStream lis) throws IOException
    {
        left = lis.readLittleInt();
        top = lis.readLittleInt();
        right = lis.readLittleInt();
        bottom = lis.readLittleInt();
        if (right < left) {
            int t = right;
            right = left;
            left = t;
        }
        if (bottom < top) {
            int t = bottom;
            bottom = top;
            top = t;
        }
    }
}
