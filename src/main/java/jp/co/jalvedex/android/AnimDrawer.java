/*
 * Plays and draws keyframed sprite animations loaded from a binary stream, with one independently
 * timed part per animation in the file. load reads the header and each part's data into AnimParser
 * objects, wraps each in an AnimPart, and decodes the shared textures from a second stream.
 * Callers then step a part with advance, seek with setFrame, and paint with drawAt, drawScaled or
 * drawTransformed. Those three set up the caller's canvas transform and hand off to drawPart. Time
 * is fixed point with 2048 per frame, and opacity uses the same 2048 as fully opaque. Drawing
 * needs both parts and bitmaps, so a load without an image stream gives parts that report timing
 * but never paint.
 */
package jp.co.jalvedex.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;

public final class AnimDrawer extends BaseAnimation {
    protected AnimPart parts[];    //animation parts
    /**
     * Set from the file header by load; every index check below tests against this count rather
     * than parts.length, and only the upper bound is tested, so callers must pass a non-negative
     * index.
     */
    protected int partCount;      //part count
    protected Bitmap bitmaps[];    //shared between all parts

    /**
     * this is per-part drawing routine
     */
    private void drawPart(int partIdx, Canvas gc)
    {
        // Paints one part's current frame at the canvas origin in whatever transform the caller
        // set up; it does nothing until load has built both parts and bitmaps.
        if ((parts == null) || (bitmaps == null) || (partIdx >= partCount))
            return;

        FrameBuilder anim = parts[partIdx].anim;           //cache frequently-used objects
        int limit = parts[partIdx].limit;
        // Truncates fixed-point time to a whole frame, so time 3072 draws frame 1; every key
        // lookup below uses this index.
        int frameIdx = parts[partIdx].time / 2048;
        int dx = 0, dy = 0;

        // get offset and limit
        if (anim.nodes[0].type == 1) {
            // Node 0 of type 1 acts as a root: its position, divided by the model scale, offsets
            // every sprite, hiding it hides the whole part, and its opacity scales the part's
            // limit.
            dx = anim.nodes[0].keys[frameIdx].posX / anim.scale;
            dy = anim.nodes[0].keys[frameIdx].posY / anim.scale;
            if (anim.nodes[0].keys[frameIdx].hidden)
                return;

            // Worked example: limit 2048, scale 16 and root opacity 8 give 2048 * 8 / 16 = 1024,
            // half opacity; results above 2048 clamp, and zero or less skips the part.
            limit *= anim.nodes[0].keys[frameIdx].opacity;
            limit /= anim.scale;
            if (limit > 2048)
                limit = 2048;
            if (limit <= 0)
                return;
        }

        // draw parts
        {
            int curSpriteIdx;
            Bounds bounds;                             //source rectangle
            DrawState drawState;
            int posY, posX, limitVar, extraWidth, extraHeight, originOffsetX, scale;
            int srcX, srcY, originOffsetY, moveX, moveY;
            KeyFrame keyFrame;                   //animation frame for current node
            ColorKeyframe transform;
            Vertex points[];

            // Slot 0 is the root, so sprites start at 1; the frame's table maps each slot to a
            // node index, so which node is drawn, and in what order, can change from frame to
            // frame.
            for (int i = 1; i < anim.count; i++) {
                curSpriteIdx = anim.frameTable[frameIdx][i];
                AnimationFrame part = anim.nodes[curSpriteIdx];
                
                // skip non-sprite or hidden part
                if ((part.type != 0) || part.keys[frameIdx].hidden)
                    continue;

                // Fresh bounds and draw state for each sprite, so nothing carries over from the
                // previous one.
                bounds = new Bounds();
                drawState = new DrawState(this);   //create init draw state
                scale = anim.scale;
                keyFrame = part.keys[frameIdx];
                points = new Vertex[4];

                if ((part == null) || (keyFrame == null))
                    limitVar = 0;
                else {
                    // Key values are stored multiplied by the model scale; divRound brings them
                    // back to pixels, rounding half away from zero.
                    posX = divRound(keyFrame.posX, scale);
                    posY = divRound(keyFrame.posY, scale);

                    // A zero scale on either axis collapses the sprite, so it is treated as
                    // invisible through limitVar 0.
                    if (keyFrame.scaleX == 0)
                        limitVar = 0;

                    else if (keyFrame.scaleY == 0)
                        limitVar = 0;

                    else {
                        // Sprite opacity times the part limit, divided by scale: opacity 16 with
                        // scale 16 and limit 2048 gives 2048, fully opaque, before clamping to
                        // 0..2048.
                        limitVar = divRound(keyFrame.opacity * limit, scale);
                        if (limitVar > 2048)
                            limitVar = 2048;
                        if (limitVar <= 0)
                            limitVar = 0;

                        else if (keyFrame.hidden)
                            limitVar = 0;

                        else {
                            // update draw state
                            drawState.scaleX = (keyFrame.scaleX * 1000) / scale;
                            // Scales become thousandths: a key scale of 8 with model scale 16
                            // gives 500, half size.
                            drawState.scaleY = (keyFrame.scaleY * 1000) / scale;
                            srcX = divRound(keyFrame.sourceX, scale);
                            srcY = divRound(keyFrame.sourceY, scale);
                            extraWidth = divRound(keyFrame.extraWidth, scale);
                            extraHeight = divRound(keyFrame.extraHeight, scale);
                            originOffsetX = divRound(keyFrame.originOffsetX, scale);
                            originOffsetY = divRound(keyFrame.originOffsetY, scale);

                            // The source rectangle in the texture is the node's bounds moved by
                            // the key's source offset and grown at the right and bottom by the
                            // extra size.
                            bounds.left = part.bounds.left + srcX;
                            bounds.top = part.bounds.top + srcY;
                            bounds.right = part.bounds.right + srcX + extraWidth;
                            bounds.bottom = part.bounds.bottom + srcY + extraHeight;

                            // Mirroring is done by negating the scale, so the flip happens about
                            // the pivot.
                            if (keyFrame.flipX)
                                drawState.scaleX *= -1;
                            if (keyFrame.flipY)
                                drawState.scaleY *= -1;
                            for (int j = 0 ; j < 4 ; j++) {
                                points[j] = new Vertex();
                                points[j].x = keyFrame.image.points[j].x;
                                points[j].y = keyFrame.image.points[j].y;
                            }

                            // destination rectangle of draw state

                            drawState.points[0].x = 0;
                            // The destination rectangle starts at (0,0) with the node's size plus
                            // the same extra width and height, so source and destination match
                            // before scaling.
                            drawState.points[0].y = 0;
                            drawState.points[1].x = drawState.points[0].x + part.bounds.right - part.bounds.left + extraWidth;
                            drawState.points[1].y = drawState.points[0].y + part.bounds.bottom - part.bounds.top + extraHeight;

                            // shift destination rectangle by the part's pivot

                            moveX = -(part.originX + originOffsetX);
                            // Both corners move by minus the pivot, which is the node origin plus
                            // the key offset, so the pivot sits at the canvas origin and rotation
                            // and scale turn about it; origin 10 with offset 2 puts the left edge
                            // at -12.
                            moveY = -(part.originY + originOffsetY);
                            for (int j = 0 ; j < drawState.points.length ; j++) {
                                drawState.points[j].x += moveX;
                                drawState.points[j].y += moveY;
                            }

                            // Rotation is kept in thousandths of a radian, like the scales.
                            drawState.angle = (keyFrame.rotation * 1000) / scale;
                            drawState.originX = posX;
                            drawState.originY = posY;
                        }
                    }
                }

                // paint texture onto the rotated plane
                if (limitVar == 0)
                    continue;
                // A bitmap index outside the loaded array skips the sprite instead of throwing.
                if ((part.bitmapIndex < 0) || (part.bitmapIndex >= bitmaps.length))
                    continue;

                Bitmap texture = bitmaps[part.bitmapIndex];       // sprite texture
                transform = parts[partIdx].anim.nodes[curSpriteIdx].keys[frameIdx].transform;  // sprite transform

                // Each sprite's transform is wrapped in save and restore so it does not leak into
                // the next sprite or back to the caller.
                gc.save();
                // Order matters: translate to the key position plus the root offset, then rotate,
                // then scale, so the sprite turns and scales around its own pivot.
                gc.translate(drawState.originX + dx, drawState.originY + dy);
                // Converts thousandths of a radian to degrees with the sign reversed: angle 1571
                // gives 1571 * -180 / 3141.5928, about -90 degrees.
                if (drawState.angle != 0)
                    gc.rotate((drawState.angle * -180) / 3141.5928f);
                if ((drawState.scaleX != 1000) || (drawState.scaleY != 1000))
                    gc.scale(drawState.scaleX / 1000.0f, drawState.scaleY / 1000.0f);
                // The bitmap is painted only when the key has no transform or its mode is 0.
                if ((transform == null) || (transform.mode == 0)) {
                    Rect srcRect = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);
                    Rect dstRect = new Rect(drawState.points[0].x, drawState.points[0].y, drawState.points[1].x, drawState.points[1].y);
                    Paint paint = new Paint();
                    // Full opacity keeps the default Paint; below it, fixedToPixels(limitVar *
                    // 255) maps to 0..255, so 1024 gives (261120 + 1024) / 2048 = 128.
                    if (limitVar < 2048) {
                        paint.setAlpha(fixedToPixels(limitVar * 255));
                        paint.setDither(true);
                    }
                    gc.drawBitmap(texture, srcRect, dstRect, paint);
                }
                gc.restore();
            } //end of for (i)
        }
    }

    /**
     * rewind all parts to the first frame
     */
    public final void reset()
    {
        // Only time is reset; loop flags and opacity limits keep their values.
        if (parts != null)
            for (int i = 0; i < parts.length; i++)
                parts[i].time = 0;
    }

    /**
     * advance animation of specified part by one tick
     *
     * @param partIdx animation part index
     */
    public final void advance(int partIdx)
    {
        // Parts with no frames are left untouched.
        if ((parts != null) && (partIdx < partCount) && (parts[partIdx].anim.totalFrames > 0)) {
            // Each call advances fps / 30 of a frame, so one call stands for 1/30 s: fps 15 adds
            // 1024, half a frame.
            parts[partIdx].time += (parts[partIdx].anim.fps * 2048) / 30;

            // At or past the end, a looping part wraps by modulo, so with 3 frames time 6400
            // becomes 6400 % 6144 = 256; otherwise time stops at exactly the end, which isPlaying
            // reads as finished.
            if (parts[partIdx].time >= parts[partIdx].anim.totalFrames * 2048)
                if ((parts[partIdx].flags & 1) != 0)  // loop?
                    parts[partIdx].time %= parts[partIdx].anim.totalFrames * 2048;
                else// stop
                    parts[partIdx].time = parts[partIdx].anim.totalFrames * 2048;
        }
    }

    /**
     * Draw current animation frame of specified part at position with
     * transformation. The canvas is translated, then rotated, then scaled.
     * Parts begin with ZERO.
     *
     * @param partIdx part index of this animation
     * @param dx horizontal position to draw this frame
     * @param dy vertical position to draw this frame
     * @param rotate rotate degree of this frame
     * @param sx horizontal scale of this frame
     * @param sy vertical scale of this frame
     * @param gc graphic context for painting
     */
    public final void drawTransformed(int partIdx, int dx, int dy, float rotate, float sx, float sy, Canvas gc)
    {
        // The caller's transform is applied before drawPart adds each sprite's own, and the
        // surrounding save and restore leave the canvas as it was; rotate is in degrees, as
        // Canvas.rotate takes.
        if ((parts != null) && (bitmaps != null) && (partIdx < partCount)) {
            gc.save();
            if ((dx != 0) || (dy != 0))
                gc.translate(dx, dy);
            if (rotate != 0)
                gc.rotate(rotate);
            if ((sx != 1.0f) || (sy != 1.0f))
                gc.scale(sx, sy);
            drawPart(partIdx, gc);
            gc.restore();
        }
    }

    /**
     * Draw current animation frame of specified part at position with
     * scaling. The canvas is translated, then scaled. Parts begin with ZERO.
     *
     * @param partIdx part index of this animation
     * @param dx horizontal position to draw this frame
     * @param dy vertical position to draw this frame
     * @param sx horizontal scale of this frame
     * @param sy vertical scale of this frame
     * @param gc graphic context for painting
     */
    public final void drawScaled(int partIdx, int dx, int dy, float sx, float sy, Canvas gc)
    {
        // Same wrapping as drawTransformed without the rotation step; identity values skip the
        // matching canvas call.
        if ((parts != null) && (bitmaps != null) && (partIdx < partCount)) {
            gc.save();
            if ((dx != 0) || (dy != 0))
                gc.translate(dx, dy);
            if ((sx != 1.0f) || (sy != 1.0f))
                gc.scale(sx, sy);
            drawPart(partIdx, gc);
            gc.restore();
        }
    }

    /**
     * Draw current animation frame of specified part at position.
     *
     * @param partIdx part index of this animation
     * @param dx horizontal position to draw this frame
     * @param dy vertical position to draw this frame
     * @param gc graphic context for painting
     */
    public final void drawAt(int partIdx, int dx, int dy, Canvas gc)
    {
        if ((parts != null) && (bitmaps != null) && (partIdx < partCount)) {
            gc.save();
            if ((dx != 0) || (dy != 0))
                gc.translate(dx, dy);
            drawPart(partIdx, gc);
            gc.restore();
        }
    }

    /**
     * set current frame on animation part and play it from
     * this frame. max frame cannot exceed duration of that
     * part.
     *
     * @param partIdx part index of this animation
     * @param ticks frame to start animation
     * @return false if invalid, true otherwise
     */
    public final boolean setFrame(int partIdx, int ticks)
    {
        if ((parts != null) && (partCount > partIdx)) {
            // ticks is in whole frames and is converted to 2048 units; a value equal to
            // totalFrames is accepted and places the part at its end, while larger values clamp
            // time to the end and still return false.
            if (ticks <= parts[partIdx].anim.totalFrames) {
                parts[partIdx].time = ticks * 2048;
                return true;
            } else
                parts[partIdx].time = parts[partIdx].anim.totalFrames * 2048;
        }

        return false;
    }

    /**
     * load anim data from the animation stream and, if an image stream
     * is given, the textures from it.
     *
     * @param animIn input stream containing animation data
     * @param imageIn input stream containing texture data
     * @param format array of pixel format
     * @return false if failed
     *
     * @exception IOException if read fails
     */
    public final boolean load(LittleEndianInputStream animIn, LittleEndianInputStream imageIn, int format[])
            throws IOException
    {
        // The header is read in order: a 16-bit file id, a version byte, one skipped byte, then
        // animation size, bitmap count and part count as 32-bit ints, 16 bytes in all.
        int fileId = animIn.readLittleShort();        // read animation chunk

        // Any id other than 19777 fails before anything else is read.
        if (fileId != 19777) {
            DebugLog.log("SSanim", "create: AMBFILE_ID invalid!");
            return false;
        }

        int fileVer = animIn.readByte();

        if (fileVer == 1) {
            int i, j, animSize, bitmapCount, pos, headerSize = 16;
            AnimParser parsers[];

            animIn.skip(1);
            animSize = animIn.readLittleInt();
            bitmapCount = animIn.readLittleInt();
            partCount = animIn.readLittleInt();
            pos = headerSize;

            // The offset table needs 4 bytes per part after the header, so partCount may not
            // exceed (animSize - 16) / 4; on failure partCount is reset to 0 so the index checks
            // reject every part.
            if ((partCount < 0) || (bitmapCount < 0) || (animSize < headerSize)
                    || (partCount > (animSize - headerSize) / 4)) {
                DebugLog.log("SSanim", "create: AMBFILE header invalid!");
                partCount = 0;
                return false;
            }

            int offsets[] = new int[partCount];
            for (i = 0; i < partCount; i++) {
                offsets[i] = animIn.readLittleInt();
                // pos counts bytes consumed from the start of the animation chunk, letting the
                // loop below skip forward to each part's offset.
                pos += 4;
            }

            parsers = new AnimParser[partCount];

            for (i = 0; i < partCount; i++) {
                // Offsets behind pos are not sought back to; reading simply continues from the
                // current position.
                if (offsets[i] > pos) {
                    animIn.skip(offsets[i] - pos);
                    pos = offsets[i];
                }

                parsers[i] = new AnimParser();
                // A part's byte budget runs to the next part's offset, or to animSize for the last
                // part: offsets 40 and 100 give part 0 a budget of 60.
                j = (i < (partCount - 1)) ? ((offsets[i + 1] - offsets[i])) : (animSize - offsets[i]);
                // read returns the number of bytes it consumed, or a negative value on a parse
                // error, which ends the load with false.
                j = parsers[i].read(animIn, j);

                // animation parse error
                if (j < 0) {
                    DebugLog.log("SSanim", "create: AMBANIM (" + i + ") invalid!");
                    return false;
                }

                pos += j;
            }

            // build anim part array
            parts = new AnimPart[partCount];
            // parts is assigned only after every part has parsed; with no image stream the method
            // returns true here and leaves bitmaps as it was.
            for (i = 0; i < partCount; i++)
                parts[i] = new AnimPart(this, parsers[i]);

            // check bitmap array
            if (imageIn == null)
                return true;

            int ioLen;
            byte ioData[];
            BitmapFactory.Options opts;
            // build bitmap array(if needed)
            bitmaps = new Bitmap[bitmapCount];
            for (i = 0; i < bitmapCount; i++) {
                // Each texture is a little-endian length followed by that many bytes of encoded
                // image data, which BitmapFactory decodes.
                ioLen = imageIn.readLittleInt();
                if (ioLen < 0) {
                    DebugLog.log("SSanim", "create: Bitmap (" + i + ") size invalid!");
                    parts = null;
                    bitmaps = null;
                    return false;
                }
                ioData = new byte[ioLen];
                opts = new BitmapFactory.Options();

                // set bitmap option
                if ((format != null) && (i < format.length)) {
                    // Options are set only when a format entry exists for this index; codes 0 to 3
                    // pick a preferred config, and any other code leaves the decoder default.
                    opts.inPurgeable = true;
                    
                    switch (format[i]) {
                        case 0:
                            opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
                            break;
                        case 1:
                            opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
                            break;
                        case 2:
                            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            break;
                        case 3:
                            opts.inPreferredConfig = Bitmap.Config.RGB_565;
                            break;
                    }
                }

                imageIn.readFully(ioData);

                // build bitmap object
                bitmaps[i] = BitmapFactory.decodeByteArray(ioData, 0, ioLen, opts);

                // bitmap create failed
                if (bitmaps[i] == null) {
                    // A failed decode, like a negative length above, clears both arrays, so draw
                    // calls do nothing until a later load succeeds.
                    DebugLog.log("SSanim", "create: Bitmap (" + i + ") create failed!");
                    parts = null;
                    bitmaps = null;
                    return false;
                }
            }
            return true;
        } else
            DebugLog.log("SSanim", "create: AMBFILE_VER unsupported!");

        return false;
    }

    /**
     * return current frame of part
     * 
     * @return frame index
     */
    public final int getFrame(int partIdx)
    {
        // Rounds time to the nearest whole frame: time 3072 reports 2.
        if ((parts != null) && (partCount > partIdx))
            return fixedToPixels(parts[partIdx].time);
        else
            return 0;
    }

    /**
     * set the loop flag on part 24
     */
    public final void setLoopFlag()
    {
        // Only part 24 is touched, and only when the file has more than 24 parts; setting bit 0
        // makes advance wrap it.
        if ((parts != null) && (partCount > 24))
            parts[24].flags |= 1;
    }

    /**
     * return if animation(specified part) is still running
     *
     * @param partIdx part index of this animation
     * @return true if still running, false otherwise
     */
    public final boolean isPlaying(int partIdx)
    {
        if ((parts == null) || (partCount <= partIdx))
            return false;

        // A looping part always counts as playing; otherwise it plays until time reaches
        // totalFrames * 2048, the value advance clamps to when it stops.
        if (((parts[partIdx].flags & 1) != 0) || (parts[partIdx].time < (parts[partIdx].anim.totalFrames * 2048)))
            return true;

        else
            return false;
    }

    /**
     * return last animation index of part
     *
     * @param partIdx part index of this animation
     * @return last frame index if valid, 0 otherwise
     */
    public final int getDuration(int partIdx)
    {
        // Returns the frame count, and 0 when no parts are loaded.
        if ((parts != null) && (partCount > 0 ? partCount > partIdx : false))
            return parts[partIdx].anim.totalFrames;
        else
            return 0;
    }

    /**
     * set the opacity limit of the first part,
     * 2048 represents fully opaque.
     *
     * @param limit opacity limit
     */
    public final void setOpacityLimit(int limit)
    {
        // Only part 0's limit changes; drawPart scales it by the root's opacity and then by each
        // sprite's, clamping to 0..2048 at each step.
        if ((parts != null) && (partCount > 0))
            parts[0].limit = limit;
    }
}
