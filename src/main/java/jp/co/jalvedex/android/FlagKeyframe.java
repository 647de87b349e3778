package jp.co.jalvedex.android;

import java.io.IOException;

final class FlagKeyframe {
    int        frame;
    int        value;

    FlagKeyframe(LittleEndianInputStream lis) throws IOException
    {
        frame = lis.readLittleInt();
        value = lis.readLittleInt();
    }
}
