/*
 * Shared helpers for the drawer: rounding half away from zero for floats and for integer division,
 * conversion from 2048-per-unit fixed point, and ARGB channel blending.
 */
package jp.co.jalvedex.android;

class BaseAnimation {
    protected static int round(float v)
    {
        // Half values round away from zero: 2.5 gives 3 and -2.5 gives -3.
        if (v >= 0)
            v += 0.5f;
        else
            v -= 0.5f;
        return (int) v;
    }

    protected static int blendColor(int c1, int c2, float l2)
    {
        // Each ARGB channel becomes c1 * (1 - l2) + c2 * l2, rounded, so channels 0 and 255 with
        // l2 0.5 give 128; alpha uses >>> so it stays unsigned.
        int c = 0;
        int v1, v2, v;
        float l1 = 1.0f - l2;
        v1 = c1 >>> 24;
        v2 = c2 >>> 24;
        v = (int) (v1 * l1 + v2 * l2 + 0.5f) << 24;
        c |= v;
        v1 = (c1 & 0xff0000) >> 16;
        v2 = (c2 & 0xff0000) >> 16;
        v = (int) (v1 * l1 + v2 * l2 + 0.5f) << 16;
        c |= v;
        v1 = (c1 & 0xff00) >> 8;
        v2 = (c2 & 0xff00) >> 8;
        v = (int) (v1 * l1 + v2 * l2 + 0.5f) << 8;
        c |= v;
        v1 = c1 & 255;
        v2 = c2 & 255;
        v = (int) (v1 * l1 + v2 * l2 + 0.5f);
        c |= v;
        return c;
    }

    protected static int divRound(int dividend, int divisor)
    {
        // Adds half the divisor toward the dividend's sign before truncating: 7 / 2 gives 4 and -7
        // / 2 gives -4.
        return (dividend + (((dividend > 0) ? divisor : (-divisor)) / 2)) / divisor;
    }

    protected static int fixedToPixels(int p)
    {
        // divRound by 2048: 3072 gives 2 and 1023 gives 0.
        return (p + (((p >= 0) ? 2048 : (-2048)) / 2))
                / 2048;
    }
}
