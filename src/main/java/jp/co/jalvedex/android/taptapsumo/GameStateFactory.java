/*
 * A startup scene that draws nothing. update installs a SoundResources source and enables sound
 * only when timeline value 3 is 0. isDone loads the timeline and reports done. nextState calls the
 * new TitleScene's isDone before returning it.
 */
package jp.co.jalvedex.android.taptapsumo;

import android.graphics.Canvas;

import jp.co.jalvedex.android.GameHost;
import jp.co.jalvedex.android.SceneState;

public final class GameStateFactory implements SceneState {
    @Override
    public final void draw(GameHost host, Canvas canvas) {
    }

    @Override
    public final boolean update(GameHost host) {
        host.setSoundSource(new SoundResources());
        host.getSoundManager().setEnabled(host.getTimeline().getValue(3) == 0);
        return false;
    }

    @Override
    public final SceneState nextState(GameHost host) {
        SceneState title = new TitleScene();
        title.isDone(host);
        return title;
    }

    @Override
    public final boolean isDone(GameHost host) {
        host.getTimeline().load();
        return true;
    }
}
