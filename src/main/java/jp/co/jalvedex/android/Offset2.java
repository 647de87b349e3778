package jp.co.jalvedex.android;

import java.io.IOException;

final class Offset2 {
    int        x;
    int        y;

    Offset2(LittleEndianInputStream lis) throws IOException
    {
        x = lis.readLittleInt();
        y = lis.readLittleInt();
    }
}
