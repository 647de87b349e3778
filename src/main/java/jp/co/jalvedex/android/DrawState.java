/*
 * Per-sprite transform state that drawPart fills in and then turns into canvas calls: a
 * destination rectangle given by two corners, plus translation, rotation and scale in fixed point.
 */
package jp.co.jalvedex.android;

final class DrawState {
    final AnimDrawer owner;
    Vertex[] points;

    int angle = 0;                   // rotation in radians, 1000 represents 1.0
    int originX = 0;                 // horizontal translation in pixels
    int originY = 0;                 // vertical translation in pixels
    int scaleX;                   // scale parameter,1000 represents 1.0f
    int scaleY;                   // scale parameter,1000 represents 1.0f,

    public DrawState(AnimDrawer parent)
    {
        owner = parent;
        // points[0] is the top-left and points[1] the bottom-right corner of the destination
        // rectangle, both starting at 0.
        points = new Vertex[2];

        // init points
        for (int i = 0 ; i < points.length ; i++) {
            points[i] = new Vertex();
            points[i].y = 0;
            points[i].x = 0;
        }
    }
}
