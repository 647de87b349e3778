/*
 * The game's activity. onCreate sets up the layout, lets MainView find its views and start the
 * render thread, and keeps that thread for later lifecycle calls. Resume and pause drive the
 * thread and forward to the ad controller. The Back key leads to an exit prompt, and destroying
 * the activity clears the thread's running flag.
 */
package jp.co.jalvedex.android.taptapsumo;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.co.jalvedex.android.DebugLog;
import jp.live_aid.aid.AdController;

public class TapTapSumo extends Activity {
    protected AdController adController;
    private RenderThread gameLoop;
    private MainView mainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // DebugLog is initialised first so that the log call just below can use it.
        DebugLog.init(this);
        DebugLog.log("TapTapSumo", "onCreate");
        super.onCreate(savedInstanceState);
        // 1 is Window.FEATURE_NO_TITLE. Window features must be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.main);
        this.mainView = (MainView) findViewById(R.id.MainView);
        // initViews looks up views in the layout just set, so it must come after setContentView.
        // It also starts the render thread.
        this.mainView.initViews(this);
        this.gameLoop = this.mainView.getGameLoop();
        this.adController = new AdController("YOUR_APP_ID", this);
    }

    @Override
    protected void onStart() {
        DebugLog.log("TapTapSumo", "onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        DebugLog.log("TapTapSumo", "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        DebugLog.log("TapTapSumo", "onResume");
        super.onResume();
        // The game resumes after the framework's own onResume. The ad controller is reached only
        // if it exists.
        this.gameLoop.resumeAndPlay();
        if (this.adController != null) {
            this.adController.a();
        }
    }

    @Override
    protected void onPause() {
        DebugLog.log("TapTapSumo", "onPause");
        super.onPause();
        // The render thread is paused on each onPause, before the ad controller's b() call.
        this.gameLoop.pauseAndSave();
        if (this.adController != null) {
            this.adController.b();
        }
    }

    @Override
    public void onStop() {
        DebugLog.log("TapTapSumo", "onStop");
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 0 is KeyEvent.ACTION_DOWN, so each press is handled once and key-up events go straight
        // to super.
        if (event.getAction() == 0) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // onCreate always assigns adController, so the AlertDialog below is reached
                    // only if it has since been set to null. Both paths consume the Back key.
                    if (this.adController != null) {
                        this.adController.a(AdController.DialogType.ON_EXIT);
                        return true;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(R.string.exit);
                    builder.setPositiveButton(R.string.yes, new QuitListener(this));
                    builder.setNegativeButton(R.string.no, new DismissListener(this));
                    builder.setCancelable(true);
                    builder.create().show();
                    return true;
                case KeyEvent.KEYCODE_MENU:
                    // Menu toggles the pause only in debuggable builds. Either way the event still
                    // goes on to super.
                    if (DebugLog.isDebuggable(this)) {
                        this.gameLoop.togglePause();
                        break;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        DebugLog.log("TapTapSumo", "onDestroy");
        super.onDestroy();
        // Only the running flag is cleared. The thread is not joined or waited on here.
        this.gameLoop.setRunning(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        DebugLog.log("TapTapSumo", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        DebugLog.log("TapTapSumo", "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }
}
