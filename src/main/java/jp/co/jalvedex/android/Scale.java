package jp.co.jalvedex.android;

import java.io.IOException;

final class Scale {
    int numerator = 1;
    int denominator = 10000;

    final void read(LittleEndianInputStream lis) throws IOException
    {
        numerator = lis.readLittleInt();
        denominator = lis.readLittleInt();
    }
}
