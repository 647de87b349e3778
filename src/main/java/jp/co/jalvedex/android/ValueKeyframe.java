/*
 * One numeric key: frame, value in scaled units, then its curve, read in that order.
 */
package jp.co.jalvedex.android;

import java.io.IOException;

final class ValueKeyframe {
    int frame;
    int value;
    CurveData curve;

    ValueKeyframe(LittleEndianInputStream instream)throws IOException
    {
        frame = instream.readLittleInt();
        value = instream.readLittleInt();
        curve = new CurveData(instream);
    }

}
