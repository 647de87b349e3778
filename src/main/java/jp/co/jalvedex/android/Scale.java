package jp.co.jalvedex.android;

import java.io.IOException;

final class Scale {
    int flag = 1;
    int rate = 10000;

    final void read(LittleEndianInputStream lis) throws IOException
    {
        flag = lis.readLittleInt();
        rate = lis.readLittleInt();
    }
}
