/*
 * A SurfaceView that serves as the GameHost. It owns the RenderThread, the SaveData timeline and
 * the sound manager, and turns touch events into per-slot flags and game-space positions that
 * scenes poll through the isKey methods. The render thread is built in the constructor but started
 * only by initViews, which also looks up the top layout and ad banner from the activity. Surface
 * callbacks then pass size and active state to that thread. Ad banner changes are posted to a
 * Handler instead of being applied directly.
 */
package jp.co.jalvedex.android.taptapsumo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import jp.co.jalvedex.android.GameHost;
import jp.co.jalvedex.android.SoundManager;
import jp.co.jalvedex.android.SoundSource;
import jp.co.jalvedex.android.Timeline;

import net.belvevo.belvevoAdnet.sdk.BelvevoAdnetView;

public class MainView extends SurfaceView implements SurfaceHolder.Callback, GameHost {
    static Resources resources;
    BelvevoAdnetView adBanner;
    Activity activity;
    Handler handler;
    RenderThread gameLoop;
    SoundManager soundManager;
    SaveData saveData;
    ViewGroup topLayout;
    /**
     * There are four slots indexed by pointer index. onTouchEvent sets touchDown and touchReleased
     * but never clears them. touchHeld is set on down and cleared on up.
     */
    boolean[] touchDown;
    boolean[] touchHeld;
    /**
     * Holds the last position per slot as {x, y} in game coordinates, after the render offset and
     * scale are removed.
     */
    int[][] touchPoints;
    int[] bgmTracks;
    boolean[] touchReleased;

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchDown = new boolean[4];
        this.touchHeld = new boolean[4];
        this.touchReleased = new boolean[4];
        this.touchPoints = new int[4][2];
        this.saveData = new SaveData(this);
        this.handler = new Handler();
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // In the layout editor no render thread is created, so gameLoop stays null there.
        if (!isInEditMode()) {
            this.gameLoop = new RenderThread(this, holder, context);
        }
        setFocusable(true);
    }

    @Override
    public final Timeline getTimeline() {
        // SaveData is the Timeline implementation, so scenes read and load saved values through
        // it.
        return this.saveData;
    }

    @Override
    public final SoundManager getSoundManager() {
        return this.soundManager;
    }

    @Override
    public final int getFrameCount() {
        return this.gameLoop.frameCount;
    }

    @Override
    public final void setSoundSource(SoundSource res) {
        // bgmTracks is allocated on the first call and kept. The sound manager is reinitialised
        // with the new source on every call.
        if (this.bgmTracks == null) {
            this.bgmTracks = new int[2];
        }
        this.soundManager.init(res);
    }

    @Override
    public final void setSoundEnabled(boolean enabled) {
        // Banner changes are posted to the handler so they run on the thread that built this view.
        // The banner is added only if it is not already a child, here and again in AddViewTask, so
        // repeated calls never add it twice. Removal is posted every time.
        if (enabled) {
            if (this.topLayout.indexOfChild(this.adBanner) < 0) {
                this.handler.post(new AddViewTask(this));
            }
        } else {
            this.handler.post(new RemoveViewTask(this));
        }
    }

    @Override
    public final boolean isKeyPressed(int[] pos) {
        boolean res = false;
        int i = 0;
        // Scans the slots in order and reports the first one with touchDown set. For example, if
        // only slot 1 is down, pos receives touchPoints[1] and the result is true. pos may be null
        // when only the flag is needed.
        while (i < this.touchDown.length) {
            if (this.touchDown[i]) {
                if (pos != null) {
                    pos[0] = this.touchPoints[i][0];
                    pos[1] = this.touchPoints[i][1];
                }
                res = true;
                break;
            } else {
                i++;
            }
        }
        return res;
    }

    @Override
    public final boolean isKeyDown(int[] pos) {
        // Unlike isKeyPressed, this check and the next two look at slot 0 only, so a second finger
        // on its own is never reported by them.
        if (this.touchDown[0]) {
            if (pos != null) {
                pos[0] = this.touchPoints[0][0];
                pos[1] = this.touchPoints[0][1];
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean isKeyHeld(int[] pos) {
        if (this.touchHeld[0]) {
            if (pos != null) {
                pos[0] = this.touchPoints[0][0];
                pos[1] = this.touchPoints[0][1];
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean isKeyReleased(int[] pos) {
        if (this.touchReleased[0]) {
            if (pos != null) {
                pos[0] = this.touchPoints[0][0];
                pos[1] = this.touchPoints[0][1];
            }
            return true;
        }
        return false;
    }

    public final void initViews(Activity activity) {
        this.activity = activity;
        // These lookups need the activity's content view already set, which is why TapTapSumo
        // calls this after setContentView. The render thread is started only here.
        this.topLayout = (ViewGroup) this.activity.findViewById(R.id.TopLayout);
        this.adBanner = (BelvevoAdnetView) this.activity.findViewById(R.id.adbannerview);
        this.gameLoop.setRunning(true);
        this.gameLoop.start();
    }

    @Override
    public final void openStore() {
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Games Co.,Ltd.")));
    }

    public final RenderThread getGameLoop() {
        return this.gameLoop;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The new surface size goes to the render thread on every change, including the first one
        // after the surface is created.
        this.gameLoop.setViewSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the thread's active flag changes here. The thread is neither stopped nor restarted.
        this.gameLoop.setActive(true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.gameLoop.setActive(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // pointer index is packed into the second byte of the action
        int id = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The switch tests the whole action. ACTION_POINTER_2_DOWN (0x0105) and
        // ACTION_POINTER_2_UP give id 1, while ACTION_DOWN, ACTION_MOVE and ACTION_UP give id 0.
        // Other pointer actions and cancels match no case and are ignored.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                this.touchHeld[id] = true;
                this.touchDown[id] = true;
                // falls through to record the position
            case MotionEvent.ACTION_MOVE:
                // Maps screen to game coordinates. For example, x 500 with offsetX 20 and scale 2
                // gives (500 - 20) / 2 = 240, and the cast truncates toward zero.
                this.touchPoints[id][0] = (int) ((event.getX(id) - this.gameLoop.offsetX) / this.gameLoop.scale);
                this.touchPoints[id][1] = (int) ((event.getY(id) - this.gameLoop.offsetY) / this.gameLoop.scale);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                this.touchHeld[id] = false;
                this.touchReleased[id] = true;
                break;
        }
        // Returning true consumes the down event, which keeps the move and up events of that
        // gesture coming to this view.
        return true;
    }
}
