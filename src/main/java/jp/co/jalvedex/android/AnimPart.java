/*
 * Holds one part's playback state: the frame model built from its parser, fixed-point time, loop
 * flag, and an opacity limit that starts fully opaque.
 */
package jp.co.jalvedex.android;

final class AnimPart {
    final AnimDrawer owner;
    FrameBuilder anim;             //animation model
    int time;                     //current frame, 2048 represents one frame
    int flags;                    //bit 0 enables looping
    int limit;                    //opacity limit, 2048 represents fully opaque

    AnimPart(AnimDrawer parent, AnimParser parser)
    {
        owner = parent;
        anim = new FrameBuilder(parser);
        limit = 2048;
    }
}
