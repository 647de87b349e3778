/*
 * A frame number, then four vertices, then curve data, read in that order; each Vertex and the
 * CurveData read their own fields from the same stream.
 */
package jp.co.jalvedex.android;

import java.io.IOException;

final class Sprite {
    int        frame;
    Vertex[]   vertices;
    CurveData  curve;

    Sprite(LittleEndianInputStream lis) throws IOException
    {
        frame = lis.readLittleInt();
        vertices = new Vertex[4];
        for (int i = 0 ; i < vertices.length ; i++) {
            vertices[i] = new Vertex(lis);
        }
        curve = new CurveData(lis);
    }
}
