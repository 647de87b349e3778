package jp.co.jalvedex.android;

import java.io.IOException;

final class Sprite {
    int        flags;
    Vertex[]   groups;
    CurveData  header;

    Sprite(LittleEndianInputStream lis) throws IOException
    {
        flags = lis.readLittleInt();
        groups = new Vertex[4];
        for (int i = 0 ; i < groups.length ; i++) {
            groups[i] = new Vertex(lis);
        }
        header = new CurveData(lis);
    }
}
