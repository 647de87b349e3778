/*
 * Holds one color key, or one frame's color result, and blends two keys into it. A key is read as
 * frame, mode and flag, a five-int curve, then four color ints. Mode 1 uses colors[0] only, with
 * the other slots zeroed, and mode 2 uses all four; blend chooses the result mode from both keys'
 * modes. blend takes the mix time from this object's own frame field, which the caller sets first.
 */
package jp.co.jalvedex.android;

import java.io.IOException;

final class ColorKeyframe extends BaseAnimation {
    int frame;
    int mode;
    int flag;
    CurveData curve;
    int[] colors;

    /**
     * Result form: mode 0, zero colors and a type-0 curve until blend fills it.
     */
    ColorKeyframe()    {
        colors = new int[4];
        curve = new CurveData();
    }

    ColorKeyframe(LittleEndianInputStream instream)throws IOException
    {
        colors = new int[4];
        frame = instream.readLittleInt();
        mode = instream.readLittleInt();
        flag = instream.readLittleInt();
        curve = new CurveData(instream);
        colors[0] = instream.readLittleInt();
        colors[1] = instream.readLittleInt();
        colors[2] = instream.readLittleInt();
        colors[3] = instream.readLittleInt();
    }

    /**
     * Fills this object from colorKey1 toward colorKey2 at this.frame, with i the scale that
     * divides the control points. For curve types 1 to 3, the ease curve runs from 0 at key1 to 1
     * at key2. Type 0 or any other type leaves t at 0, so key1's colors hold.
     */
    final void blend(int i, ColorKeyframe colorKey1, ColorKeyframe colorKey2)
    {
        int j = 0;
        int k = 1;
        EaseCurve easeCurve = new EaseCurve();
        switch (colorKey1.curve.curveType)
        {
        case 3: // '\003'
        case 2: // '\002'
        case 1: // '\001'
            if (colorKey2.frame != colorKey1.frame)
            {
                j = frame - colorKey1.frame;
                k = colorKey2.frame - colorKey1.frame;
            }
            easeCurve.startX = colorKey1.frame;
            easeCurve.startY = 0.0F;
            easeCurve.endX = colorKey2.frame;
            easeCurve.endY = 1.0F;
            easeCurve.ctrlStartX = (float)colorKey1.curve.x1 / (float)i;
            easeCurve.ctrlStartY = (float)colorKey1.curve.y1 / (float)i;
            easeCurve.ctrlEndX = (float)colorKey1.curve.x2 / (float)i;
            easeCurve.ctrlEndY = (float)colorKey1.curve.y2 / (float)i;
            break;

        case 0: // '\0'
        default:
            break;
        }
        float t = 0.0f;
        switch (colorKey1.curve.curveType)
        {
        case 0: // '\0'
            t = 0.0F;
            break;

        case 3: // '\003'
            t = easeCurve.interpolateBezier(j, k);
            break;

        case 2: // '\002'
            t = easeCurve.interpolateCubic(j, k);
            break;

        case 1: // '\001'
        	t = easeCurve.interpolateLinear(j, k);
            break;
        }
        mode = colorKey1.mode;
        flag = colorKey1.flag;
        if (mode == 1)
        {
            if (colorKey2.mode == 1)
            {
                colors[0] = blendColor(colorKey1.colors[0], colorKey2.colors[0], t);
                colors[1] = colors[2] = colors[3] = 0;
            } else
            if (colorKey2.mode == 2)
            {
                // A single color blending into four colors: key1's one color moves toward each of
                // key2's four.
                mode = 2;
                colors[0] = blendColor(colorKey1.colors[0], colorKey2.colors[0], t);
                colors[1] = blendColor(colorKey1.colors[0], colorKey2.colors[1], t);
                colors[2] = blendColor(colorKey1.colors[0], colorKey2.colors[2], t);
                colors[3] = blendColor(colorKey1.colors[0], colorKey2.colors[3], t);
            } else
            {
                // Key2 has neither mode 1 nor mode 2, so its colors[0] is overwritten with key1's
                // color, top byte cleared, and the blend goes toward that. This writes into
                // colorKey2 itself.
                colorKey2.colors[0] = colorKey1.colors[0] & 0xffffff;
                colors[0] = blendColor(colorKey1.colors[0], colorKey2.colors[0], t);
                colors[1] = colors[2] = colors[3] = 0;
            }
        } else
        if (mode == 2)
        {
            if (colorKey2.mode == 2)
            {
                colors[0] = blendColor(colorKey1.colors[0], colorKey2.colors[0], t);
                colors[1] = blendColor(colorKey1.colors[1], colorKey2.colors[1], t);
                colors[2] = blendColor(colorKey1.colors[2], colorKey2.colors[2], t);
                colors[3] = blendColor(colorKey1.colors[3], colorKey2.colors[3], t);
            } else
            if (colorKey2.mode == 1)
            {
                // Four colors blending into one: each slot moves toward key2's single color.
                mode = 2;
                colors[0] = blendColor(colorKey1.colors[0], colorKey2.colors[0], t);
                colors[1] = blendColor(colorKey1.colors[1], colorKey2.colors[0], t);
                colors[2] = blendColor(colorKey1.colors[2], colorKey2.colors[0], t);
                colors[3] = blendColor(colorKey1.colors[3], colorKey2.colors[0], t);
            } else
            {
                mode = 2;
                // Same overwrite of colorKey2 as in the one-color case, for all four slots.
                colorKey2.colors[0] = colorKey1.colors[0] & 0xffffff;
                colorKey2.colors[1] = colorKey1.colors[1] & 0xffffff;
                colorKey2.colors[2] = colorKey1.colors[2] & 0xffffff;
                colorKey2.colors[3] = colorKey1.colors[3] & 0xffffff;
                colors[0] = blendColor(colorKey1.colors[0], colorKey2.colors[0], t);
                colors[1] = blendColor(colorKey1.colors[1], colorKey2.colors[1], t);
                colors[2] = blendColor(colorKey1.colors[2], colorKey2.colors[2], t);
                colors[3] = blendColor(colorKey1.colors[3], colorKey2.colors[3], t);
            }
        } else
        if (colorKey2.mode == 0)
            colors[0] = colors[1] = colors[2] = colors[3] = 0;
        else
        if (colorKey2.mode == 1)
        {
            mode = 1;
            // Key1 has neither mode 1 nor mode 2, so its colors[0] is overwritten with key2's
            // color, top byte cleared, and the result blends from that value. This changes
            // colorKey1 itself.
            colorKey1.colors[0] = colorKey2.colors[0] & 0xffffff;
            colors[0] = blendColor(colorKey1.colors[0], colorKey2.colors[0], t);
            colors[1] = colors[2] = colors[3] = 0;
        } else
        {
            // Same as above with four slots; the result mode is 2.
            mode = 2;
            colorKey1.colors[0] = colorKey2.colors[0] & 0xffffff;
            colorKey1.colors[1] = colorKey2.colors[1] & 0xffffff;
            colorKey1.colors[2] = colorKey2.colors[2] & 0xffffff;
            colorKey1.colors[3] = colorKey2.colors[3] & 0xffffff;
            colors[0] = blendColor(colorKey1.colors[0], colorKey2.colors[0], t);
            colors[1] = blendColor(colorKey1.colors[1], colorKey2.colors[1], t);
            colors[2] = blendColor(colorKey1.colors[2], colorKey2.colors[2], t);
            colors[3] = blendColor(colorKey1.colors[3], colorKey2.colors[3], t);
        }
    }

}
