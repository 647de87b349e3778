/*
 * Keeps saved settings as a 16-slot int array behind the Timeline interface. load reads the keys
 * init, lang, hiscore and sound from the activity's private preferences into slots 0 to 3, each
 * defaulting to 0 when absent. getValue and setValue index that array, so load must run before
 * either, since the array is null until then.
 */
package jp.co.jalvedex.android.taptapsumo;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.jalvedex.android.Timeline;

final class SaveData implements Timeline
{
    int[] values;
    final MainView mainView;

    SaveData(MainView mainView) { this.mainView = mainView; }

    @Override
    public final int getValue(int slot) { return values[slot]; }

    @Override
    public final void setValue(int slot, int value) { values[slot] = value; }

    @Override
    public final boolean load()
    {
        SharedPreferences pref = mainView.activity.getPreferences(Context.MODE_PRIVATE);
        // A fresh array on each load, so slots 4 to 15 always start at zero and earlier in-memory
        // writes are discarded.
        values = new int[16];
        values[0] = pref.getInt("init", 0);
        values[1] = pref.getInt("lang", 0);
        values[2] = pref.getInt("hiscore", 0);
        values[3] = pref.getInt("sound", 0);
        return true;
    }
}
