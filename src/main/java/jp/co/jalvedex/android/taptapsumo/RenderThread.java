/*
 * Runs the game loop on its own thread. Each pass updates the current SceneState, moves to the
 * next scene when update returns false, and draws into the surface through a letterboxed 854×480
 * transform. Other threads steer it through shared fields: setRunning(false) ends the loop,
 * setActive, pauseAndSave and resumeAndPlay switch updating and drawing on or off, togglePause
 * freezes updates while drawing goes on, and setViewSize recomputes the scale and offsets. Each
 * pass is paced to at least frameInterval milliseconds, and the timing results are kept in public
 * fields.
 */
package jp.co.jalvedex.android.taptapsumo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import jp.co.jalvedex.android.DebugLog;
import jp.co.jalvedex.android.SceneState;
import jp.co.jalvedex.android.SoundManager;

/**
 * レンダースレッド.
 */
public final class RenderThread extends Thread {

    /**
     * Read at the top of every pass in run and written from other threads, so it is volatile. If
     * it is still false when run starts, the loop body never runs and run goes straight to its
     * cleanup.
     */
    private volatile boolean running = false;

    final MainView view;

    /** SurfaceHolder. */
    private SurfaceHolder holder;

    /**
     * Counted once per loop pass, whether or not the game is active.
     */
    int frameCount;

    /**
     * Time in milliseconds at which the last pass ended. It starts at 0, so the first pass does
     * not wait in the pacing loop.
     */
    public long lastFrameTime;

    public long currentTime;

    /**
     * Real length of the last pass after pacing, normally frameInterval or more.
     */
    public int frameDelta;

    /**
     * Time since the last pass ended, measured before the pacing wait, so it covers this pass's
     * work or idle sleep but not the wait.
     */
    public long frameElapsed;

    /** フレーム時間間隔. */
    public int frameInterval = 33;

    private int viewWidth = 1;

    private int viewHeight = 1;

    /**
     * Pixel offset of the 854×480 game area inside the view; setViewSize computes it together with
     * scale.
     */
    int offsetX = 0;

    int offsetY = 0;

    float scale = 1.0f;

    /** ポーズフラグ. */
    boolean paused = false;

    AssetManager assets;

    /**
     * When false, run sleeps frameInterval on each pass instead of updating and drawing. The
     * constructor leaves it false, so nothing is drawn until setActive or resumeAndPlay sets it.
     */
    boolean active;

    /**
     * コンストラクタ.
     *
     * @param v MainView.
     * @param h SurfaceHolder.
     * @param c コンテキスト.
     */
    public RenderThread(MainView v, SurfaceHolder h, Context c) {
        view = v;

        holder = h;
        // Kept in a static field of MainView, which run sets back to null when the loop ends.
        MainView.resources = c.getResources();
        assets = MainView.resources.getAssets();
        v.soundManager = new SoundManager(c);
        active = false;
    }

    /**
     * ポーズ、保存.
     */
    public final void pauseAndSave() {
        // Clearing active first makes later passes of the loop skip update and draw while the
        // sound is stopped and the data is written.
        active = false;
        if (view.bgmTracks != null) {
            for (int i = 0; i < view.bgmTracks.length; i++) {
                // bgmTracks keeps the track of each BGM channel, and resume replays those
                // tracks.
                view.bgmTracks[i] = view.soundManager.getBgmIndex(i);
                view.soundManager.stopBgm(i);
            }
        }
        SaveData data = view.saveData;
        // Four saveData values go to the activity's private preferences under fixed keys. commit
        // writes them before this method returns.
        SharedPreferences.Editor editor = data.mainView.activity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt("init", data.values[0]);
        editor.putInt("lang", data.values[1]);
        editor.putInt("hiscore", data.values[2]);
        editor.putInt("sound", data.values[3]);
        editor.commit();
    }

    /**
     * ビューサイズのセット.
     *
     * @param w
     * @param h
     */
    public final void setViewSize(int w, int h) {
        synchronized (holder) {
            viewWidth = w;
            viewHeight = h;
            // Fits the 854×480 area inside the view while keeping its shape: a view wider than
            // 16:9 is limited by its height, any other view by its width. For 2400×1080,
            // 2400*9=21600 is more than 1080*16=17280, so scale is 1080/480=2.25, offsetX is
            // (2400-1921.5)/2 cast to 239, and offsetY is 0.
            if (viewWidth * 9 > viewHeight * 16) {
                scale = viewHeight / 480.0f;
            } else {
                scale = viewWidth / 854.0f;
            }
            offsetX = (int) ((viewWidth - scale * 854.0f) / 2.0f);
            offsetY = (int) ((viewHeight - scale * 480.0f) / 2.0f);
        }
    }

    /**
     * ゲーム有効.
     */
    public final void setActive(boolean b) {
        active = b;
    }

    /**
     * 再生再開.
     */
    public final void resumeAndPlay() {
        // Replays the tracks that pauseAndSave recorded for each BGM channel. Nothing is replayed
        // when bgmTracks is null.
        active = true;
        if (view.bgmTracks != null) {
            for (int i = 0; i < view.bgmTracks.length; i++) {
                view.soundManager.playBgm(i, view.bgmTracks[i]);
            }
        }
    }

    /**
     * スレッド実行.
     *
     * @param b
     */
    public final void setRunning(boolean b) {
        // Setting false waits for the thread held in view.gameLoop to end. The join is retried
        // each time it is interrupted, so the call returns only after that thread has finished.
        running = b;
        if (!running) {
            boolean retry = true;
            while (retry) {
                try {
                    view.gameLoop.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * 描画時間のポーズ.
     */
    public final void togglePause() {
        paused = !paused;
    }

    /**
     * スレッド実行.
     */
    @Override
    public final void run() {
        // The first scene is set up by calling isDone with the view before the loop starts.
        SceneState game = new GameStateFactory();
        game.isDone(view);
        while (running) {
            if (active) {
                try {
                    if (!paused) {
                        // A false result from update ends the scene, and nextState supplies the
                        // next one. An exception from either call is logged, and the pass still
                        // goes on to draw.
                        if (!game.update(view)) {
                            game = game.nextState(view);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log("MainView", "run :" + e.toString());
                    DebugLog.logStackTrace("MainView", e.getStackTrace());
                }
                // If nextState returns null, the loop ends and the thread moves on to its cleanup.
                if (game != null) {
                    // Touch flags are cleared after update and before the next pass, so each
                    // touch-down or release is seen by one update only.
                    for (int i = 0; i < view.touchDown.length; i++) {
                        view.touchDown[i] = view.touchReleased[i] = false;
                    }
                    Canvas c = null;
                    try {
                        // If lockCanvas returns null, clipRect throws; the error is logged and
                        // nothing is posted. Drawing is clipped to the game area first. The matrix
                        // is then reset, and the translate and scale let the scene draw in 854×480
                        // coordinates.
                        c = holder.lockCanvas(null);
                        c.clipRect(offsetX, offsetY,
                                   offsetX + 854.0f * scale, offsetY + 480.0f * scale);
                        c.setMatrix(null);
                        c.translate(offsetX, offsetY);
                        c.scale(scale, scale);
                        game.draw(view, c);
                    } catch (Exception e) {
                        DebugLog.log("MainView", "draw :" + e.toString());
                        DebugLog.logStackTrace("MainView", e.getStackTrace());
                    } finally {
                        if (c != null) {
                            holder.unlockCanvasAndPost(c);
                        }
                    }
                } else {
                    break;
                }
            } else {
                try {
                    Thread.sleep(frameInterval);
                } catch (InterruptedException e) {
                }
            }

            // Waits until frameInterval milliseconds have passed since lastFrameTime, and stops
            // waiting at once if the clock went backwards. For example, with lastFrameTime 1000,
            // currentTime 1020 and an interval of 33, the loop sleeps 13 ms and checks again.
            frameElapsed = System.currentTimeMillis() - lastFrameTime;
            do {
                currentTime = System.currentTimeMillis();
                if (currentTime < lastFrameTime
                    || currentTime - lastFrameTime >= frameInterval) {
                    break;
                }
                try {
                    Thread.sleep(frameInterval - (currentTime - lastFrameTime));
                } catch (InterruptedException e) {
                }
            } while (true);
            frameDelta = (int) (currentTime - lastFrameTime);
            lastFrameTime = currentTime;
            frameCount++;
        }
        // Once the loop ends, the resources, assets and sound manager that the constructor set up
        // are released.
        MainView.resources = null;
        assets = null;
        view.soundManager = null;
    }
}
