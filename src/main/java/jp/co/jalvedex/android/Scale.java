/*
 * The defaults of flag 1 and rate 10000 hold until read replaces both from two little-endian ints,
 * flag first.
 */
package jp.co.jalvedex.android;

import java.io.IOException;

/**
 * A track's inheritance setting, read before its keys: a nonzero flag lets FrameBuilder take the
 * linked part's change, weighted by rate / 10000.
 */
final class Scale {
    int flag = 1;
    int rate = 10000;

    final void read(LittleEndianInputStream lis) throws IOException
    {
        flag = lis.readLittleInt();
        rate = lis.readLittleInt();
    }
}
