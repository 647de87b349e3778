/*
 * Debug logging switch: init reads the app's debuggable flag from the package manager, and log and
 * logStackTrace write to Logcat only while that flag is set.
 */
package jp.co.jalvedex.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class DebugLog {

    /**
     * Stays false until init runs, and since it is public it can be changed directly afterwards.
     */
    public static boolean debug = false;

    public static void init(Context context) {
        debug = isDebuggable(context);
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void logStackTrace(String tag, StackTraceElement[] stackTrace) {
        if (debug) {
            // Joins the stack frames, one per line, into one Log.d entry.
            String msg = "";
            for (int i = 0; i < stackTrace.length; i++) {
                msg += stackTrace[i].toString() + "\n";
            }
            Log.d(tag, msg);
        }
    }

    /**
     * アプリケーションがデバッグ可能かを確認する。
     *
     * @param context 確認するアプリケーションのコンテキスト。
     */
    public static boolean isDebuggable(Context context) {

        boolean ret = false;
        PackageManager pm = context.getPackageManager();

        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // nothing to do.
        }
        // False when the package lookup fails, which keeps logging off.
        return ret;
    }
}
