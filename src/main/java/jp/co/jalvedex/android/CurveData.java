/*
 * Easing settings of one key: a curve type and two control points, read as five little-endian ints
 * in that order.
 */
package jp.co.jalvedex.android;

import java.io.IOException;

final class CurveData {
    int curveType;
    int x1;
    int y1;
    int x2;
    int y2;

    CurveData()
    {
    }

    CurveData(LittleEndianInputStream instream)throws IOException
    {
        curveType = instream.readLittleInt();
        x1 = instream.readLittleInt();
        y1 = instream.readLittleInt();
        x2 = instream.readLittleInt();
        y2 = instream.readLittleInt();
    }

 
}
