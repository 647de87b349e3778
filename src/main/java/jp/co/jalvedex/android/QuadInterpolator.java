/*
 * Computes one frame's four quad corners by mixing two Sprite keys' vertices. interpolate takes an
 * ease factor t from sprite1's curve, which is 0 for type 0 or an unknown type. Each coordinate
 * becomes (1 - t) times sprite1's plus t times sprite2's, rounded. Until interpolate runs, the
 * points keep what Vertex's constructor gives them.
 */
package jp.co.jalvedex.android;

final class QuadInterpolator
{
    /**
     * Four entries, matching the fixed four-step loop in interpolate.
     */
    Vertex[] points = new Vertex[4];

    QuadInterpolator()
    {
        for (int i = 0; i < points.length; i++) {
            points[i] = new Vertex();
        }
    }

    final void interpolate(int frame, int scale, Sprite sprite1, Sprite sprite2)
    {
        int i = 0;
        int j = 1;
        EaseCurve curve = new EaseCurve();
        switch (sprite1.curve.curveType)
        {
        default:
            break;
        case 0: // '\0'
            break;
        case 3: // '\003'
        case 2: // '\002'
        case 1: // '\001'
            // When both keys share a frame, i and j stay 0 and 1.
            if (sprite2.frame != sprite1.frame)
            {
                i = frame - sprite1.frame;
                j = sprite2.frame - sprite1.frame;
            }
            curve.startX = sprite1.frame;
            curve.startY = 0.0F;
            curve.endX = sprite2.frame;
            curve.endY = 1.0F;
            curve.ctrlStartX = (float)sprite1.curve.x1 / (float)scale;
            curve.ctrlStartY = (float)sprite1.curve.y1 / (float)scale;
            curve.ctrlEndX = (float)sprite1.curve.x2 / (float)scale;
            curve.ctrlEndY = (float)sprite1.curve.y2 / (float)scale;
            break;
        }
        float curveT = 0.0f;
        switch (sprite1.curve.curveType) {
            case 0: // '\0'
                curveT = 0.0F;
                break;
            case 3: // '\003'
                curveT = curve.interpolateBezier(i, j);
                break;
            case 2: // '\002'
                curveT = curve.interpolateCubic(i, j);
                break;
            case 1: // '\001'
                curveT = curve.interpolateLinear(i, j);
                break;
        }

        for (int vertexIndex = 0; vertexIndex < 4; vertexIndex++) {
            float xRatio = ((1f - curveT) * sprite1.vertices[vertexIndex].x + sprite2.vertices[vertexIndex].x * curveT);
            // Rounds half away from zero: 2.5 becomes 3 and -2.5 becomes -3.
            if (xRatio > 0f) {
                points[vertexIndex].x = (int)(xRatio + 0.5f);
            } else {
                points[vertexIndex].x = (int)(xRatio - 0.5f);
            }
            float yRatio = ((1f - curveT) * sprite1.vertices[vertexIndex].y + sprite2.vertices[vertexIndex].y * curveT);
            if (yRatio > 0f) {
                points[vertexIndex].y = (int)(yRatio + 0.5f);
            } else {
                points[vertexIndex].y = (int)(yRatio - 0.5f);
            }
        }
                
    }
}
