/*
 * A scene's contract with its host: update, draw to a Canvas, and isDone and nextState for handing
 * over.
 */
package jp.co.jalvedex.android;

import android.graphics.Canvas;

public interface SceneState
{
	boolean update(GameHost host);
	void draw(GameHost host, Canvas canvas);
	SceneState nextState(GameHost host);
	boolean isDone(GameHost host);
}
