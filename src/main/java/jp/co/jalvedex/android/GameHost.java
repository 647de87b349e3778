/*
 * Services a scene gets from its host: the app context, timeline values, frame count, sound
 * control, a store call, and key queries over an array of keys.
 */
package jp.co.jalvedex.android;

import android.content.Context;

public interface GameHost
{
	void openStore();

	Context getContext();
	Timeline getTimeline();
	int getFrameCount();

	void setSoundSource(SoundSource source);
	SoundManager getSoundManager();
	void setSoundEnabled(boolean enabled);

	boolean isKeyDown(int keys[]);

	boolean isKeyPressed(int keys[]);

	boolean isKeyReleased(int keys[]);

	boolean isKeyHeld(int keys[]);
}
