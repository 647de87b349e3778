/*
 * Bakes one parsed part into frameCount KeyFrames, one per frame index. For each frame and each
 * track in use, a two-slot index buffer is reset to 0. A search then puts the last key at or
 * before the frame in slot 0 and the first key after it in slot 1. interpolateValue, resolveFlag,
 * ColorKeyframe.blend or QuadInterpolator turns that pair into the frame's value. Values stay in
 * scaled integer form, so a track without a key yet gives its default times scale.
 */
package jp.co.jalvedex.android;

final class AnimationFrame extends BaseAnimation
{
    int type;
    int originX;
    int originY;
    int id;
    int parentId;
    int bitmapIndex;
    Bounds bounds;
    /**
     * Entry i holds the values for frame i, for i from 0 to frameCount - 1.
     */
    KeyFrame[] keys;

    AnimationFrame(AnimData animData, int frameCount, int scale)
    {
        type = animData.type;
        // The same Bounds object as the part's, not a copy.
        bounds = animData.bounds;
        originX = animData.originX;
        originY = animData.originY;
        id = animData.id;
        parentId = animData.parentId;
        bitmapIndex = animData.bitmapIndex;
        keys = new KeyFrame[frameCount];
        // Reused by every track and reset to 0,0 before each search. A search leaves slot 1
        // untouched when no key lies after the frame, and both slots untouched before the first
        // key.
        int[] indexBuffer = new int[2];
        for (int frameIndex = 0; frameIndex < frameCount; frameIndex++)
        {
            KeyFrame keyFrame = new KeyFrame();
            indexBuffer[0] = 0;
            indexBuffer[1] = 0;
            findKeyIndices(frameIndex, animData.posXKeys, indexBuffer);
            // Position defaults to 0 and is limited to ±10000 real units, the same range as the
            // parser's clamp.
            keyFrame.posX = interpolateValue(frameIndex, scale, animData.posXKeys, indexBuffer, -10000F, 10000F, 0.0F);
            indexBuffer[0] = 0;
            indexBuffer[1] = 0;
            findKeyIndices(frameIndex, animData.posYKeys, indexBuffer);
            keyFrame.posY = interpolateValue(frameIndex, scale, animData.posYKeys, indexBuffer, -10000F, 10000F, 0.0F);
            indexBuffer[0] = 0;
            indexBuffer[1] = 0;
            findKeyIndices(frameIndex, animData.opacityKeys, indexBuffer);
            // Opacity defaults to 1 real unit, that is scale stored, until its first key.
            keyFrame.opacity = interpolateValue(frameIndex, scale, animData.opacityKeys, indexBuffer, 0.0F, 1.0F, 1.0F);
            indexBuffer[0] = 0;
            indexBuffer[1] = 0;
            findFlagIndices(frameIndex, animData.hideKeys, indexBuffer);
            // Before the first hide key, that key's own value applies, so a track that starts
            // hidden is hidden from frame 0. With no hide track the part is visible.
            keyFrame.hidden = resolveFlag(frameIndex, animData.hideKeys, indexBuffer[0], animData.hideKeys != null ? animData.hideKeys[0].value != 0 :false);
            
        	// Only parts whose type is not 1 get the remaining tracks. For the others these
        	// KeyFrame fields are not filled here, and the parser requires the root part to have
        	// type 1.
        	if (animData.type != 1) {
                indexBuffer[0] = 0;
                indexBuffer[1] = 0;
                findKeyIndices(frameIndex, animData.priorityKeys, indexBuffer);
                keyFrame.priority = interpolateValue(frameIndex, scale, animData.priorityKeys, indexBuffer, -128F, 127F, 0.0F);
                indexBuffer[0] = 0;
                indexBuffer[1] = 0;
                findKeyIndices(frameIndex, animData.rotationKeys, indexBuffer);
                keyFrame.rotation = interpolateValue(frameIndex, scale, animData.rotationKeys, indexBuffer, -10000F, 10000F, 0.0F);
                indexBuffer[0] = 0;
                indexBuffer[1] = 0;
                findKeyIndices(frameIndex, animData.scaleXKeys, indexBuffer);
                keyFrame.scaleX = interpolateValue(frameIndex, scale, animData.scaleXKeys, indexBuffer, -100F, 100F, 1.0F);
                indexBuffer[0] = 0;
                indexBuffer[1] = 0;
                findKeyIndices(frameIndex, animData.scaleYKeys, indexBuffer);
                keyFrame.scaleY = interpolateValue(frameIndex, scale, animData.scaleYKeys, indexBuffer, -100F, 100F, 1.0F);
                indexBuffer[0] = 0;
                indexBuffer[1] = 0;
                findFlagIndices(frameIndex, animData.flipXKeys, indexBuffer);
                keyFrame.flipX = resolveFlag(frameIndex, animData.flipXKeys, indexBuffer[0], false);
                indexBuffer[0] = 0;
                indexBuffer[1] = 0;
                findFlagIndices(frameIndex, animData.flipYKeys, indexBuffer);
                keyFrame.flipY = resolveFlag(frameIndex, animData.flipYKeys, indexBuffer[0], false);
                indexBuffer[0] = 0;
                indexBuffer[1] = 0;
                ColorKeyframe[] colorEffects = animData.colorKeys;
                // Same search as findKeyIndices, over the color keys.
                if (colorEffects != null && colorEffects[0].frame <= frameIndex)
                {
                    for (int effectIndex = 0; effectIndex < colorEffects.length; effectIndex++) {
                        if (frameIndex < colorEffects[effectIndex].frame)
                        {
                            indexBuffer[1] = effectIndex;
                            break;
                        }
                        indexBuffer[0] = effectIndex;
                    }

                }
                // Only four-color (mode 2) results are swapped. flipX exchanges the column pairs
                // 0/1 and 2/3, and flipY exchanges the row pairs 0/2 and 1/3.
                boolean swapColumns = keyFrame.flipX;
                boolean swapRows = keyFrame.flipY;
                ColorKeyframe colorKeyframe = new ColorKeyframe();
                // blend measures time from this field, so it must be set before the call.
                colorKeyframe.frame = frameIndex;
                // With no color keys, or before the first one, the transform keeps mode 0 and four
                // zero colors.
                if (colorEffects != null && frameIndex >= colorEffects[indexBuffer[0]].frame)
                {
                    colorKeyframe.blend(scale, colorEffects[indexBuffer[0]], colorEffects[indexBuffer[1]]);
                    if (colorKeyframe.mode == 2)
                    {
                        if (swapColumns)
                        {
                            int temp = colorKeyframe.colors[0];
                            colorKeyframe.colors[0] = colorKeyframe.colors[1];
                            colorKeyframe.colors[1] = temp;
                            temp = colorKeyframe.colors[2];
                            colorKeyframe.colors[2] = colorKeyframe.colors[3];
                            colorKeyframe.colors[3] = temp;
                        }
                        if (swapRows)
                        {
                            int temp = colorKeyframe.colors[0];
                            colorKeyframe.colors[0] = colorKeyframe.colors[2];
                            colorKeyframe.colors[2] = temp;
                            temp = colorKeyframe.colors[1];
                            colorKeyframe.colors[1] = colorKeyframe.colors[3];
                            colorKeyframe.colors[3] = temp;
                        }
                    }
                }
                keyFrame.transform = colorKeyframe;
                indexBuffer[0] = 0;
                indexBuffer[1] = 0;
                Sprite[] sprites = animData.vertexKeys;
                // Same search again, over the vertex keys.
                if (sprites != null && sprites[0].frame <= frameIndex)
                {
                    for (int spriteIndex = 0; spriteIndex < sprites.length; spriteIndex++) {
                        if (frameIndex < sprites[spriteIndex].frame)
                        {
                            indexBuffer[1] = spriteIndex;
                            break;
                        }
                        indexBuffer[0] = spriteIndex;
                    }

                }
                // A new interpolator is made for every frame because keyFrame.image keeps a
                // reference to it. Before the first vertex key its points are left as constructed.
                QuadInterpolator interpolator = new QuadInterpolator();
                if (sprites != null && frameIndex >= sprites[indexBuffer[0]].frame)
                {
                    interpolator.interpolate(frameIndex, scale, sprites[indexBuffer[0]], sprites[indexBuffer[1]]);
                }
                keyFrame.image = interpolator;
                indexBuffer[0] = 0;
                indexBuffer[1] = 0;
                findKeyIndices(frameIndex, animData.sourceXKeys, indexBuffer);
                keyFrame.sourceX = interpolateValue(frameIndex, scale, animData.sourceXKeys, indexBuffer, -10000F, 10000F, 0.0F);
                indexBuffer[0] = 0;
                indexBuffer[1] = 0;
                findKeyIndices(frameIndex, animData.sourceYKeys, indexBuffer);
                keyFrame.sourceY = interpolateValue(frameIndex, scale, animData.sourceYKeys, indexBuffer, -10000F, 10000F, 0.0F);
                indexBuffer[0] = 0;
                indexBuffer[1] = 0;
                findKeyIndices(frameIndex, animData.extraWidthKeys, indexBuffer);
                keyFrame.extraWidth = interpolateValue(frameIndex, scale, animData.extraWidthKeys, indexBuffer, -10000F, 10000F, 0.0F);
                indexBuffer[0] = 0;
                indexBuffer[1] = 0;
                findKeyIndices(frameIndex, animData.extraHeightKeys, indexBuffer);
                keyFrame.extraHeight = interpolateValue(frameIndex, scale, animData.extraHeightKeys, indexBuffer, -10000F, 10000F, 0.0F);
                indexBuffer[0] = 0;
                indexBuffer[1] = 0;
                findKeyIndices(frameIndex, animData.originOffsetXKeys, indexBuffer);
                keyFrame.originOffsetX = interpolateValue(frameIndex, scale, animData.originOffsetXKeys, indexBuffer, -10000F, 10000F, 0.0F);
                indexBuffer[0] = 0;
                indexBuffer[1] = 0;
                findKeyIndices(frameIndex, animData.originOffsetYKeys, indexBuffer);
                keyFrame.originOffsetY = interpolateValue(frameIndex, scale, animData.originOffsetYKeys, indexBuffer, -10000F, 10000F, 0.0F);
        	}
            keys[frameIndex] = keyFrame;
        }

    }

    /**
     * Gives the track value at currentFrame in stored units, from the pair that findKeyIndices put
     * in indexBuffer. Curve type 0 holds key1's value. Types 1 to 3 build an EaseCurve with values
     * and control points divided by scale, and pass it the frames since key1 and the key span. Any
     * other type gives 0. The result is multiplied by scale, truncated toward zero and limited to
     * low..high times scale. For example, with scale 100 an eased 150.0 on a scale track gives
     * 15000, which is cut to 10000.
     */
    private static int interpolateValue(int currentFrame, int scale, ValueKeyframe[] valueKeyframes, int[] indexBuffer, float defaultLowf, float defaultHighf, float defaultValuef)
    {
        int timeN = 0;
        int timeD = 1;
        int result;
        if (valueKeyframes == null || currentFrame < valueKeyframes[0].frame)
        {
            result = round(scale * defaultValuef);
        } else
        {
            ValueKeyframe valuekey1 = valueKeyframes[indexBuffer[0]];
            ValueKeyframe valuekey2 = valueKeyframes[indexBuffer[1]];
            EaseCurve cCurve = new EaseCurve();
            switch (valuekey1.curve.curveType)
            {
            case 0: // '\0'
            default:
                break;

            case 3: // '\003'
            case 2: // '\002'
            case 1: // '\001'
                // When both keys share a frame, timeN and timeD stay 0 and 1.
                if (valuekey2.frame != valuekey1.frame)
                {
                    timeN = currentFrame - valuekey1.frame;
                    timeD = valuekey2.frame - valuekey1.frame;
                }
                cCurve.startX = valuekey1.frame;
                cCurve.startY = (float)valuekey1.value / (float)scale;
                cCurve.endX = valuekey2.frame;
                cCurve.endY = (float)valuekey2.value / (float)scale;
                cCurve.ctrlStartX = (float)valuekey1.curve.x1 / (float)scale;
                cCurve.ctrlStartY = (float)valuekey1.curve.y1 / (float)scale;
                cCurve.ctrlEndX = (float)valuekey1.curve.x2 / (float)scale;
                cCurve.ctrlEndY = (float)valuekey1.curve.y2 / (float)scale;
                break;
            }
            float fCurve = 0.0f;
            switch (valuekey1.curve.curveType)
            {
            case 0: // '\0'
                fCurve = (float)valuekey1.value / (float)scale;
                break;
            case 2: // '\002'
                fCurve = cCurve.interpolateCubic(timeN, timeD);
                break;
            case 3: // '\003'
            	fCurve = cCurve.interpolateBezier(timeN, timeD);
                break;
            case 1: // '\001'
            	fCurve = cCurve.interpolateLinear(timeN, timeD);
                break;
            }
            result = (int)(fCurve * scale);
            if (result < scale * defaultLowf) {
                result = (int)(scale * defaultLowf);
            }
            if (result > scale * defaultHighf) {
                result = (int)(scale * defaultHighf);
            }
        }
        return result;
    }

    /**
     * Treats keys as sorted by frame, since it stops at the first key later than currentFrame.
     * With keys at 0, 10 and 20, frame 14 gives [1, 2], frame 10 gives [1, 2], and frame 25 gives
     * [2, 0], where slot 1 keeps its reset value.
     */
    private static void findKeyIndices(int currentFrame, ValueKeyframe valueKeyframes[], int indexBuffer[])
    {
        if (valueKeyframes == null || valueKeyframes[0].frame > currentFrame) {
            return;
        }
        for (int keyframeIndex = 0; keyframeIndex < valueKeyframes.length; keyframeIndex++)
        {
            if (currentFrame < valueKeyframes[keyframeIndex].frame)
            {
                indexBuffer[1] = keyframeIndex;
                return;
            }
            indexBuffer[0] = keyframeIndex;
        }

    }

    /**
     * Same search as findKeyIndices over flag keys.
     */
    private static void findFlagIndices(int currentFrame, Offset2[] offset2s, int[] indexBuffer)
    {
        if (offset2s != null && offset2s[0].frame <= currentFrame)
        {
            for (int offsetIndex = 0; offsetIndex < offset2s.length; offsetIndex++) {
                if (currentFrame < offset2s[offsetIndex].frame)
                {
                    indexBuffer[1] = offsetIndex;
                    return;
                }
                indexBuffer[0] = offsetIndex;
            }

        }
    }

    /**
     * offset is the index of the active key. A nonzero value means true.
     */
    private static boolean resolveFlag(int currentFrame, Offset2[] offset2s, int offset ,boolean defaultValue)
    {
        // Only slot 0 is read, and once currentFrame has reached the first key findFlagIndices has
        // set it to a valid index.
        boolean flag = defaultValue;
        if (offset2s != null && currentFrame >= offset2s[0].frame)
        {
            if(offset2s[offset].value!=0)
            	flag=true;
            else
            	flag=false;
        }
        return flag;
    }

}
