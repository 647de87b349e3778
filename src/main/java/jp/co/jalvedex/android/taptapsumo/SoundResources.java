/*
 * Maps sound indexes to raw resource ids for a SoundSource by position in two static arrays:
 * sixteen sound effects and two music tracks, with an index past either array's length throwing.
 */
package jp.co.jalvedex.android.taptapsumo;

import jp.co.jalvedex.android.SoundSource;

final class SoundResources implements SoundSource
{
    static int[] seIds = {
        R.raw.se02, R.raw.se03, R.raw.se05, R.raw.se06, R.raw.se07, R.raw.se08,
        R.raw.se09, R.raw.se10, R.raw.se11, R.raw.se12, R.raw.se13, R.raw.se14,
        R.raw.se15, R.raw.se16, R.raw.se17, R.raw.se18
    };
    static int[] bgmIds = { R.raw.bgm01, R.raw.bgm04 };

    /**
     * Counts only the effect ids; the two music ids are reached separately through
     * getBgmResourceId.
     */
    @Override
    public final int getSoundCount() { return seIds.length; }

    @Override
    public final int getResourceId(int index) { return seIds[index]; }

    @Override
    public final int getBgmResourceId(int index) { return bgmIds[index]; }
}
