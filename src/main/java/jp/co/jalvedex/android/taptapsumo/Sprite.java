/*
 * Moves one game object along a scripted path through a nine-state machine and reports hits
 * against a paddle point. spawn sets state to type * 3, so types 0, 1 and 2 start moving in states
 * 0, 3 and 6. Each update moves the object, tests the paddle, and jumps to state + 1 on a hit or
 * state + 2 when the move runs out, both animation states. When the shared renderer reports an
 * animation finished, the sprite goes to state -1. Animation ids and the renderer are static, so
 * setFrame and setRenderer must run before any sprite animates or draws.
 */
package jp.co.jalvedex.android.taptapsumo;

import android.graphics.Canvas;

import jp.co.jalvedex.android.AnimDrawer;

final class Sprite
{
    /**
     * One animation id per state 0 to 8, shared by all sprites and indexed by the current state in
     * update and draw.
     */
    static int[] animIds = new int[9];
    static AnimDrawer renderer;

    int[] position = new int[2];
    /**
     * Random value in [-15, 15) chosen by spawn and passed to the renderer's transformed draw;
     * mode 0 sets it to 0.
     */
    float jitter;
    /**
     * timer counts steps in the current state and returns to 0 on every state change.
     */
    int timer, lastIndex = -1;
    int type;
    /**
     * 0, 3, 6 are moving; 1, 4, 7 follow a hit; 2, 5, 8 follow a run-out move; -1 is inactive.
     */
    int state;
    int duration;
    /**
     * For type 0, two bit flags choosing the target corner; for other types, the sideways
     * velocity.
     */
    int speed;
    int mode;
    float scale;

    static void setFrame(int index, int animId) { animIds[index] = animId; }

    static void setRenderer(AnimDrawer renderer) { Sprite.renderer = renderer; }

    final int getType() { return type; }

    /**
     * Returns an event code: 3, -3, or 2 and 1 for a paddle hit in state 0, 3 or 6. It returns -1
     * when animation 2 or 5 ends, -2 when 8 ends, and 0 otherwise, including when 1, 4 or 7 ends.
     * A null paddle skips every hit test.
     */
    final int update(int[] paddle)
    {
        switch (state) {
        case 0:
            // Integer linear approach: each step covers the remaining distance divided by the
            // remaining steps, landing on the target when timer is duration - 1. Example: x 57,
            // target 800, duration 10, timer -1 adds 743 / 11 = 67, giving 124.
            if ((speed & 1) == 0)
                position[0] += (800 - position[0]) / (duration - timer);
            else
                position[0] += (57 - position[0]) / (duration - timer);
            // Bit 1 picks the vertical target: clear heads to y 480, set heads to y 0.
            if ((speed & 2) == 0)
                position[1] += (480 - position[1]) / (duration - timer);
            else
                position[1] += (0 - position[1]) / (duration - timer);
            break;
        case 3:
            // In state 3, modes 1 and 5 swing sideways while moving and modes 2 and 6 move only
            // vertically; modes 1 and 2 head to y 480, modes 5 and 6 to y 0, and mode 0 stays put.
            switch (mode) {
            case 1:
                position[0] += speed;
                // Spring-like swing: velocity is pushed toward x 128 on the left half (below 427)
                // or 726 on the right, so x oscillates about that lane. Example: x 128, speed 16
                // gives x 144, speed 14, then x 158, speed 12, until speed turns negative.
                if (position[0] < 427) {
                    if (position[0] < 128)
                        speed += 2;
                    else
                        speed -= 2;
                } else {
                    if (position[0] < 726)
                        speed += 2;
                    else
                        speed -= 2;
                }
                position[1] += (480 - position[1]) / (duration - timer);
                break;
            case 2:
                position[1] += (480 - position[1]) / (duration - timer);
                break;
            case 5:
                position[0] += speed;
                if (position[0] < 427) {
                    if (position[0] < 128)
                        speed += 2;
                    else
                        speed -= 2;
                } else {
                    if (position[0] < 726)
                        speed += 2;
                    else
                        speed -= 2;
                }
                position[1] += (0 - position[1]) / (duration - timer);
                break;
            case 6:
                position[1] += (0 - position[1]) / (duration - timer);
                break;
            }
            break;
        case 6:
            // State 6 swaps the roles: mode 2 swings with a quarter of the velocity applied, mode
            // 6 swings with doubled acceleration, and modes 1 and 5 move only vertically.
            switch (mode) {
            case 1:
                position[1] += (480 - position[1]) / (duration - timer);
                break;
            case 2:
                position[0] += speed / 4;
                if (position[0] < 427) {
                    if (position[0] < 128)
                        speed += 2;
                    else
                        speed -= 2;
                } else {
                    if (position[0] < 726)
                        speed += 2;
                    else
                        speed -= 2;
                }
                position[1] += (480 - position[1]) / (duration - timer);
                break;
            case 5:
                position[1] += (0 - position[1]) / (duration - timer);
                break;
            case 6:
                position[0] += speed;
                if (position[0] < 427) {
                    if (position[0] < 128)
                        speed += 4;
                    else
                        speed -= 4;
                } else {
                    if (position[0] < 726)
                        speed += 4;
                    else
                        speed -= 4;
                }
                position[1] += (0 - position[1]) / (duration - timer);
                break;
            }
            break;
        }
        // timer is incremented before the hit tests, so a hit in the step where the move runs out
        // still counts as a hit.
        boolean nextState = ++timer >= duration;
        switch (state) {
        case 0:
        case 3:
        case 6:
            // Hit tests compare squared distances, so each threshold is a radius squared.
            if (paddle != null) {
                int distSq =
                    (position[0] - paddle[0]) * (position[0] - paddle[0]) +
                    (position[1] - paddle[1]) * (position[1] - paddle[1]);
                switch (state) {
                case 0:
                    // Radius 32, since 32 squared is 1024.
                    if (distSq < 1024) {
                        state = 1;
                        timer = 0;
                        return 3;
                    }
                    break;
                case 3:
                    // Radius 45, since 45 squared is 2025.
                    if (distSq < 2025) {
                        state = 4;
                        timer = 0;
                        return -3;
                    }
                    break;
                case 6:
                    // Outer radius 55 × scale, inner radius about 11.3 × scale. At scale 1.0 a
                    // distance of 10 (100 < 128) returns 2 and a distance of 30 (900) returns 1;
                    // each float product is truncated to int before comparing.
                    if (distSq < (int) (scale * scale * 3025.0f)) {
                        state = 7;
                        timer = 0;
                        if (distSq < (int) (scale * scale * 128.0f)) {
                            return 2;
                        }
                        return 1;
                    }
                    break;
                }
            }
            // A finished move falls through to the transition below; otherwise the sprite keeps
            // moving in this state.
            if (nextState)
                break;
            return 0;
        default:
            // the animation is still running
            if (renderer.setFrame(animIds[state], timer))
                return 0;
            break;
        }
        // Hit animations 1, 4 and 7 end with code 0, run-out animations 2 and 5 report -1 and 8
        // reports -2. The moving states advance by two to their run-out animation: 0 to 2, 3 to 5,
        // 6 to 8.
        timer = 0;
        switch (state) {
        case 1:
        case 4:
        case 7:
            state = -1;
            break;
        case 2:
        case 5:
            state = -1;
            return -1;
        case 8:
            state = -1;
            return -2;
        default:
            state += 2;
        }
        return 0;
    }

    /**
     * Reuses the sprite for a new run; timer -1 makes the first update divide by duration + 1 and
     * end with timer 0.
     */
    final void spawn(int type, int duration, int x, int y, float scale, int mode)
    {
        this.type = type;
        this.duration = duration;
        this.scale = scale;
        this.mode = mode;
        jitter = SumoGameScene.random.nextFloat() * 30.0f - 15.0f;
        // Type 0 starts at the corner of the quadrant holding (x, y); bit 0 marks a right start
        // aiming at x 57, bit 1 a bottom start aiming at y 0. Example: x 100, y 300 starts at (57,
        // 480) with speed 2.
        if (this.type == 0) {
            speed = 0;
            if (x < 427)
                position[0] = 57;
            else {
                speed++;
                position[0] = 800;
            }
            if (y < 240)
                position[1] = 0;
            else {
                position[1] = 480;
                speed += 2;
            }
        } else {
            switch (this.mode) {
            // Mode 0 keeps the given point without jitter and has no movement case in update, so
            // it waits there five steps longer than asked.
            case 0:
                jitter = 0.0f;
                position[0] = x;
                position[1] = y;
                this.duration += 5;
                break;
            // Modes 1 and 2 enter from the top, modes 5 and 6 from the bottom, at lane x 128 or
            // 726 for the half containing x.
            case 1:
                if (x < 427)
                    position[0] = 128;
                else
                    position[0] = 726;
                position[1] = 0;
                break;
            case 2:
                if (x < 427)
                    position[0] = 128;
                else
                    position[0] = 726;
                position[1] = 0;
                break;
            case 5:
                if (x < 427)
                    position[0] = 128;
                else
                    position[0] = 726;
                position[1] = 480;
                break;
            case 6:
                if (x < 427)
                    position[0] = 128;
                else
                    position[0] = 726;
                position[1] = 480;
                break;
            }
            // Starting sideways velocity for the lane swing in update.
            speed = 16;
        }
        state = this.type * 3;
        timer = -1;
    }

    final void draw(Canvas canvas)
    {
        // Skips inactive sprites and sets the frame from timer first, so the drawn image matches
        // the current animation step.
        if (state >= 0) {
            renderer.setFrame(animIds[state], timer);
            renderer.drawTransformed(animIds[state], position[0], position[1], jitter, scale, scale, canvas);
        }
    }

    /**
     * Draws a caller-chosen image at the current position and scale, without jitter and regardless
     * of state.
     */
    final void drawFrame(Canvas canvas, int index)
    {
        renderer.drawScaled(index, position[0], position[1], scale, scale, canvas);
    }

    final boolean isActive() { return state != -1; }
}
