/*
 * Turns a tagged binary stream into one AnimData record per part, and keeps the header values in
 * the fields. read() checks the header and then walks 4-byte tag words. A tag with id 1 moves to
 * the next part, and every other tag fills one field or keyframe track of the current part;
 * keyframe values are clamped to ranges multiplied by the header scale. Once every tag is read,
 * inheritFromAncestor passes inherit settings down parent links, and the root part must have type
 * 1. Every failure after the id check sets parts to null.
 */
package jp.co.jalvedex.android;

import java.io.IOException;
import java.util.ArrayList;

final class AnimParser extends BaseAnimation {
    /**
     * Frame-rate byte from the header, read unsigned, so 0..255.
     */
    int fps;
    /**
     * Fixed-point multiplier from the header. Stored key values are this many times the real
     * value, so the clamps in read multiply their limits by it and AnimationFrame divides by it.
     */
    int scale;
    /**
     * One entry per declared part, filled in tag order.
     */
    AnimData[] parts;
    int partCount;
    int totalFrames;

    /**
     * Bounds valueA to valueB..valueC: clamp(12000, -10000, 10000) gives 10000 and clamp(-5, 0,
     * 9999) gives 0. The lower bound is tested first.
     */
    private static int clamp(int valueA, int valueB, int valueC)
    {
        int result = valueA;
        // 参照するのは上 or 下限のみ
        if (valueA < valueB) {
        	result = valueB;
        } else if (valueA > valueC) {
        	result = valueC;
        }
        return result;
    }

    /**
     * Starts at the part itself. An entry with inheritType 0 and parentId other than -1 moves the
     * walk to parentId + 1. The walk stops at the first entry with nonzero inheritType, with
     * parentId -1 or linked to itself, as FrameBuilder treats a self link as none. Only if that
     * entry's inheritType is 1 are its ten Scale references assigned, so the parts then share those
     * objects.
     */
    private void inheritFromAncestor(AnimData animData1, int animationIndex)
    {
        // The bound ends the walk without copying anything when a link points at or past the array
        // end. For example, parentId 9 with 10 parts gives index 10.
        while (partCount > animationIndex) {
            int parentId = parts[animationIndex].parentId;
            if (parts[animationIndex].inheritType != 0 || parentId == -1 || parentId + 1 == animationIndex) {
                if (parts[animationIndex].inheritType == 1) {
                    animData1.priorityInherit = parts[animationIndex].priorityInherit;
                    animData1.posXInherit = parts[animationIndex].posXInherit;
                    animData1.posYInherit = parts[animationIndex].posYInherit;
                    animData1.rotationInherit = parts[animationIndex].rotationInherit;
                    animData1.scaleXInherit = parts[animationIndex].scaleXInherit;
                    animData1.scaleYInherit = parts[animationIndex].scaleYInherit;
                    animData1.opacityInherit = parts[animationIndex].opacityInherit;
                    animData1.hideInherit = parts[animationIndex].hideInherit;
                    animData1.flipXInherit = parts[animationIndex].flipXInherit;
                    animData1.flipYInherit = parts[animationIndex].flipYInherit;
                    return;
                }
                return;
            }
            // A parent id maps to the slot one higher, so parentId 0 continues the walk at
            // parts[1].
            animationIndex = parentId + 1;
        }
    }

    /**
     * A negative count throws instead of making read return -1. A zero count is allowed, and the
     * callers then leave their arrays null.
     */
    private static int readCount(LittleEndianInputStream instream)throws IOException
    {
        int count = instream.readLittleInt();
        if (count < 0) {
            throw new IOException("invalid element count: " + count);
        }
        return count;
    }

    /**
     * Reads one numeric track in this order: the track's inherit settings into the given Scale
     * object, a count, then that many keys. A count of 0 returns null, which AnimationFrame treats
     * as no track and replaces with its default value.
     */
    private static ValueKeyframe[] readValueKeys(LittleEndianInputStream instream, Scale scale)throws IOException
    {
        scale.read(instream);
        int count = readCount(instream);
        ValueKeyframe[] keys = null;
        if (count != 0) {
            ArrayList<ValueKeyframe> keyList = new ArrayList<ValueKeyframe>();
            for (int keyIndex = 0; keyIndex < count; keyIndex++) {
                ValueKeyframe key = new ValueKeyframe(instream);
                if (key == null) {
                    keyList = null;
                    break;
                }
                keyList.add(key);
            }
            if (keyList != null) {
                keys = keyList.toArray(new ValueKeyframe[keyList.size()]);
            }
        }
        return keys;
    }

    /**
     * Same layout as readValueKeys, but with Offset2 flag keys; null for a zero count.
     */
    private static Offset2[] readFlagKeys(LittleEndianInputStream instream, Scale scale)throws IOException
    {
        scale.read(instream);
        int count = readCount(instream);
        Offset2[] offsets = null;
        if (count != 0) {
            ArrayList<Offset2> offsetList = new ArrayList<Offset2>();
            for (int o = 0; o < count; o++) {
                offsetList.add(new Offset2(instream));
            }
            offsets = offsetList.toArray(new Offset2[offsetList.size()]);
        }
        return offsets;
    }

    /**
     * Returns the bytes counted, or -1. It returns -1 for a bad format id, too many parts, a tag
     * before the first part tag, a wrong size on a fixed-size tag, a block error, no parts, or a
     * root part without type 1. Each of those cases also sets parts to null. The header is a
     * 2-byte id, 1 skipped byte, a frame-rate byte, a 4-byte frame total, a 2-byte part count and a
     * 2-byte scale, 12 bytes in all.
     */
    final int read(LittleEndianInputStream inputStream, int totalSize)throws IOException
    {
        int actualSize = 0;
        // The first two bytes, read little-endian, must equal the format id. On a mismatch nothing
        // more is read and parts keeps its previous value.
        if (inputStream.readLittleUnsignedShort() != 0x4E41) {
            DebugLog.log("SSAL_DATA", "create: AMBANIM id invalid!");
            return -1;
        }
        inputStream.skip(1);
        fps = inputStream.readUnsignedByte();
        totalFrames = inputStream.readLittleInt();
        partCount = inputStream.readLittleUnsignedShort();
        scale = inputStream.readLittleUnsignedShort();
        // The header bytes count toward totalSize, so totalSize covers the whole record.
        actualSize = 12;
        // partCount is unsigned, so 0..65535 slots are made. With 0 slots, the first part tag
        // fails as too many parts.
        parts = new AnimData[partCount];
        for (int animIndex = 0; animIndex < partCount; animIndex++) {
			parts[animIndex] = new AnimData();
		}
        int currentPart = -1;
        // actualSize is a running count built from the sizes the tags state, not from bytes
        // actually read. The stream position stays in step only while each handler reads what its
        // block's size claims.
        while (totalSize > actualSize) {
            int tag = inputStream.readLittleInt();
            actualSize += 4;
            // A zero word counts 4 bytes and is skipped, even before the first part tag.
            if (tag == 0) {
                continue;
            }
            // The top byte is the id and the low 24 bits are the size: 0x0C000010 gives id 12 and
            // size 16. The shift is signed, so ids 0x80 and up come out negative and go to the
            // default branches.
            int tagId = (tag & 0xFF000000) >> 24;
            int blockSize = tag & 0xFFFFFF;
            if (tagId == 1) {
                // Opens the next slot; this tag's own value is then read as that part's type.
                currentPart++;
                if (currentPart >= partCount) {
                    DebugLog.log("SSAL_DATA", "create: parts num over!");
					parts = null;
                    return -1;
                }
            } else if (currentPart < 0) {
                DebugLog.log("SSAL_DATA", "create: parts tag error!");
                parts = null;
                return -1;
            }
            AnimData animData1 = parts[currentPart];
            boolean canConsume = true;
            int scaleFactor = this.scale;
            // Zero leaves the stated size unchecked. The fixed tags listed must state exactly 4,
            // 16 or 32 bytes.
            int expectedSize = 0;
            switch (tagId)
            {
            default:
                break;
            case 1: // '\001'
                expectedSize = 4;
                break;
            case 6: // '\006'
                expectedSize = 4;
                break;
            case 7: // '\007'
                expectedSize = 4;
                break;
            case 9: // '\t'
                expectedSize = 4;
                break;
            case 5: // '\005'
                expectedSize = 4;
                break;
            case 4: // '\004'
                expectedSize = 4;
               break;
            case 3: // '\003'
                expectedSize = 16;
                break;
            case 2: // '\002'
                expectedSize = 32;
                break;
            // 必要な場合のみチェックするように
            }
            // On a mismatch no handler runs and nothing is read, and the negative size fails the
            // parse further down.
            if (expectedSize != 0 && blockSize != expectedSize) {
				blockSize = -1;
			} else {
            switch (tagId)
            {
            default:
                // Nothing is read for an unknown id, so the stream has advanced only by the tag
                // word.
                DebugLog.log("SSAL_DATA", "getPartsData: unknown tag " + tagId);
                break;

            case 25: // '\031'
                animData1.sourceXKeys = readValueKeys(inputStream, animData1.sourceXInherit);
                break;

            case 26: // '\032'
                animData1.sourceYKeys = readValueKeys(inputStream, animData1.sourceYInherit);
                break;

            case 27: // '\033'
                animData1.extraWidthKeys = readValueKeys(inputStream, animData1.extraWidthInherit);
                break;

            case 28: // '\034'
                animData1.extraHeightKeys = readValueKeys(inputStream, animData1.extraHeightInherit);
                break;

            case 29: // '\035'
                animData1.originOffsetXKeys = readValueKeys(inputStream, animData1.originOffsetXInherit);
                break;

            case 30: // '\036'
                animData1.originOffsetYKeys = readValueKeys(inputStream, animData1.originOffsetYInherit);
                break;

            case 11: // '\013'
                // Priority is limited to -128..127 real units; with scale 10, a stored 1500
                // becomes 1270.
                animData1.priorityKeys = readValueKeys(inputStream, animData1.priorityInherit);
                if (animData1.priorityKeys != null) {
                    for (int keyIndex = 0; keyIndex < animData1.priorityKeys.length; keyIndex++) {
                        animData1.priorityKeys[keyIndex].value = clamp(animData1.priorityKeys[keyIndex].value, -128 * scaleFactor, 127 * scaleFactor);
                    }
                }
                break;

            case 12: // '\f'
                // Position is limited to ±10000 real units, and rotation uses the same range.
                animData1.posXKeys = readValueKeys(inputStream, animData1.posXInherit);
                if (animData1.posXKeys != null) {
                    for (int keyIndex = 0; keyIndex < animData1.posXKeys.length; keyIndex++) {
                        animData1.posXKeys[keyIndex].value = clamp(animData1.posXKeys[keyIndex].value, -10000 * scaleFactor, 10000 * scaleFactor);
                    }
                }
                break;

            case 13: // '\r'
                animData1.posYKeys = readValueKeys(inputStream, animData1.posYInherit);
                if (animData1.posYKeys != null) {
                    for (int keyIndex = 0; keyIndex < animData1.posYKeys.length; keyIndex++) {
                        animData1.posYKeys[keyIndex].value = clamp(animData1.posYKeys[keyIndex].value, -10000 * scaleFactor, 10000 * scaleFactor);
                    }
                }
                break;

            case 14: // '\016'
                animData1.rotationKeys = readValueKeys(inputStream, animData1.rotationInherit);
                if (animData1.rotationKeys != null) {
                    for (int keyIndex = 0; keyIndex < animData1.rotationKeys.length; keyIndex++) {
                        animData1.rotationKeys[keyIndex].value = clamp(animData1.rotationKeys[keyIndex].value, -10000 * scaleFactor, 10000 * scaleFactor);
                    }
                }
                break;

            case 15: // '\017'
                // Scale keys are limited to ±100 real units.
                animData1.scaleXKeys = readValueKeys(inputStream, animData1.scaleXInherit);
                if (animData1.scaleXKeys != null) {
                    for (int keyIndex = 0; keyIndex < animData1.scaleXKeys.length; keyIndex++) {
                        animData1.scaleXKeys[keyIndex].value = clamp(animData1.scaleXKeys[keyIndex].value, -100 * scaleFactor, 100 * scaleFactor);
                    }
                }
                break;

            case 16: // '\020'
                animData1.scaleYKeys = readValueKeys(inputStream, animData1.scaleYInherit);
                if (animData1.scaleYKeys != null) {
                    for (int keyIndex = 0; keyIndex < animData1.scaleYKeys.length; keyIndex++) {
                        animData1.scaleYKeys[keyIndex].value = clamp(animData1.scaleYKeys[keyIndex].value, -100 * scaleFactor, 100 * scaleFactor);
                    }
                }
                break;

            case 17: // '\021'
                // Opacity is limited to 0..1 real units, that is 0..scaleFactor stored; with scale
                // 256, a stored 300 becomes 256.
                animData1.opacityKeys = readValueKeys(inputStream, animData1.opacityInherit);
                if (animData1.opacityKeys != null) {
                    for (int keyIndex = 0; keyIndex < animData1.opacityKeys.length; keyIndex++) {
                        animData1.opacityKeys[keyIndex].value = clamp(animData1.opacityKeys[keyIndex].value, 0 * scaleFactor, 1 * scaleFactor);
                    }
                }
                break;

            case 18: // '\022'
                // Flag tracks are not clamped.
                animData1.hideKeys = readFlagKeys(inputStream, animData1.hideInherit);
                break;

            case 19: // '\023'
                animData1.flipXKeys = readFlagKeys(inputStream, animData1.flipXInherit);
                break;

            case 20: // '\024'
                animData1.flipYKeys = readFlagKeys(inputStream, animData1.flipYInherit);
                break;

            case 4: // '\004'
                animData1.originX = inputStream.readLittleInt();
                // Setting canConsume to false keeps the extra 8 bytes from being counted for this
                // fixed 4-byte tag. The origin is clamped to ±9999 without the scale factor.
                canConsume = false;
                animData1.originX = clamp(animData1.originX, -9999, 9999);
                break;

            case 5: // '\005'
                animData1.originY = inputStream.readLittleInt();
                canConsume = false;
                animData1.originY = clamp(animData1.originY, -9999, 9999);
                break;

            case 6: // '\006'
                animData1.id = inputStream.readLittleInt();
                canConsume = false;
                break;

            case 7: // '\007'
                animData1.parentId = inputStream.readLittleInt();
                canConsume = false;
                break;

            case 1: // '\001'
                animData1.type = inputStream.readLittleInt();
                canConsume = false;
                break;

            case 9: // '\t'
                animData1.bitmapIndex = inputStream.readLittleInt();
                canConsume = false;
                break;

            case 10: // '\n'
                // This tag has no fixed size, so its stated size is counted unchanged while 4
                // bytes are read.
                animData1.inheritType = inputStream.readLittleInt();
                canConsume = false;
                break;

            case 22: // '\026'
                // Color track: the inherit settings, a count, then that many 12-int color keys. A
                // count of 0 gives null.
                animData1.colorInherit.read(inputStream);
                int effectCount = readCount(inputStream);
                ColorKeyframe[] colorFrames = null;
                if (effectCount != 0) {
                    ArrayList<ColorKeyframe> colorList = new ArrayList<ColorKeyframe>();
                    for (int ef = 0; ef < effectCount; ef++) {
                        colorList.add(new ColorKeyframe(inputStream));
                    }
                    colorFrames = colorList.toArray(new ColorKeyframe[colorList.size()]);
                }
                animData1.colorKeys = colorFrames;
                break;

            case 24: // '\030'
                // Vertex track in the same layout, with Sprite keys.
                animData1.vertexInherit.read(inputStream);
                int spriteCount = readCount(inputStream);
                Sprite[] sprites = null;
                if (spriteCount != 0) {
                    ArrayList<Sprite> spriteList = new ArrayList<Sprite>();
                    for (int sp = 0; sp < spriteCount; sp++) {
                        spriteList.add(new Sprite(inputStream));
                    }
                    sprites = spriteList.toArray(new Sprite[spriteList.size()]);
                }
                animData1.vertexKeys = sprites;
                break;

            case 3: // '\003'
                canConsume = false;
                animData1.bounds = new Bounds(inputStream);
                // Each edge is clamped to 0..9999, unscaled.
                animData1.bounds.left = clamp(animData1.bounds.left, 0, 9999);
                animData1.bounds.top = clamp(animData1.bounds.top, 0, 9999);
                animData1.bounds.right = clamp(animData1.bounds.right, 0, 9999);
                animData1.bounds.bottom = clamp(animData1.bounds.bottom, 0, 9999);
                break;

            case 2: // '\002'
                // The 32-byte payload is skipped unread.
                inputStream.skip(blockSize);
                break;

            case 8: // '\b'
                canConsume = false;
                animData1.paletteSize = inputStream.readLittleInt();
                // The table is only read for type 0 or 2 with a nonzero size. Otherwise only
                // the 4-byte size is consumed, and the size must lie within 0..999.
                if ((animData1.type != 0 && animData1.type != 2) || animData1.paletteSize == 0) {
					break;
				}
                if (animData1.paletteSize < 0 || animData1.paletteSize > 999) {
                    blockSize = -1;
					break;
                }
                animData1.indexTable = new int[animData1.paletteSize];
                if (animData1.indexTable == null) {
                    animData1.paletteSize = 0;
                    blockSize = -1;
					break;
                }
                // The table is 4 bytes per entry, but only the tag's stated size is counted.
                for (int m = 0; m < animData1.paletteSize; m++) {
					animData1.indexTable[m] = inputStream.readLittleInt();
				}
                break;
            }
			}
            // Ids 11 and up add 8 to their stated size, unknown ones included. Tag 10 and the
            // fixed-size tags do not.
            if (canConsume && tagId>=11) {
				blockSize += 8;
			}
            // A negative size comes only from a failed size or palette check.
            if (blockSize < 0) {
                DebugLog.log("SSAL_DATA", "create: getPartsData error in " + currentPart);
                parts = null;
                return -1;
            }
            // The final count can overshoot totalSize when the last block runs past it.
            actualSize += blockSize;
        }
        // No part tag was found.
        if (currentPart < 0) {
			DebugLog.log("SSAL_DATA", "create: no parts!");
			parts = null;
			return -1;
		}
        // Runs only after every tag is read, because the walk reads other parts' inheritType and
        // parentId, which can appear later in the stream. Part 0 is never passed, so the root
        // keeps its own inherit objects.
        for (int part = 1; part < partCount; part++) {
			inheritFromAncestor(parts[part], part);
		}
        // Checked after inheritance; a bad root still returns -1 and leaves parts null.
        if (parts[0].type != 1) {
            DebugLog.log("SSAL_DATA", "create: root parts format error!");
            parts = null;
            actualSize = -1;
        }
        // On success this is the counted size, at least totalSize.
        return actualSize;
    }
}
