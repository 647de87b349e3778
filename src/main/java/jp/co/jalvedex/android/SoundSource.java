/*
 * Gives SoundManager its sound count and the Android resource ids, by index, for effects and
 * background tracks.
 */
package jp.co.jalvedex.android;

public interface SoundSource
{
	int getSoundCount();
	int getResourceId(int no);
	int getBgmResourceId(int no);
}
