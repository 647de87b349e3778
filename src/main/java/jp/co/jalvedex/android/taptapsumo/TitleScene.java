/*
 * Runs the title and menu screens as a state machine kept in state. It loads the title sprites on
 * a loader thread, plays the title animation, and shows a start menu with sound and store buttons.
 * On a first run it asks for a language. It then loads the menu sprites for that language and
 * handles the mode select, option and option-window screens. Each update reads touches from the
 * host, chooses animation frames for titleSprite, menuSprite, optionSprite, optionWindowSprite,
 * listStates and buttonStates, and advances them. draw paints those same values as layers. isDone
 * must run first, and a false result from update hands control to nextState.
 */
package jp.co.jalvedex.android.taptapsumo;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import jp.co.jalvedex.android.AnimDrawer;
import jp.co.jalvedex.android.AnimLoader;
import jp.co.jalvedex.android.GameHost;
import jp.co.jalvedex.android.SceneState;

public final class TitleScene implements SceneState {

    /**
     * Sprite sets loaded from ambFiles and outFiles. Index 0 holds the background, title, menu and
     * option frames, and index 1 holds the language list. The loader thread fills the array, so
     * update uses it only after isAlive reports that the loader has ended.
     */
    AnimDrawer[] sprites;

    /**
     * Sprite sets loaded from the language files. Index 0 is the mode select, 1 the option screen
     * and 2 the option window. Each row of buttonStates draws from the set with the same index.
     */
    AnimDrawer[] stageSprites;

    /**
     * Background loading thread. Update polls isAlive and drops the thread when it has ended: in
     * state 0 for the title sprites, and in state 4 for the language sprites.
     */
    AnimLoader loader;

    /** 状態 */
    int state;

    /** オプション画面からモード選択に戻ったか */
    boolean restarted;

    /** AMBファイル */
    String[] ambFiles = new String[] {
            "top.amb", "lng.amb",
    };

    /** OUTファイル */
    String[] outFiles = new String[] {
            "top.out", "lng.out",
    };

    /**
     * Used when timeline slot 1 is not 0; slot value 0 selects enAmbFiles and enOutFiles instead.
     */
    String[] jaAmbFiles = new String[] {
            "mnu_j.amb", "opt_j.amb", "opt_wndw_j.amb",
    };

    String[] jaOutFiles = new String[] {
            "mnu_j.out", "opt_j.out", "opt_wndw_j.out",
    };

    String[] enAmbFiles = new String[] {
            "mnu_e.amb", "opt_e.amb", "opt_wndw_e.amb",
    };

    String[] enOutFiles = new String[] {
            "mnu_e.out", "opt_e.out", "opt_wndw_e.out",
    };

    /** タイトルスプライト */
    int titleSprite = -1;

    /** メニュースプライト */
    int menuSprite = -1;

    /** オプションスプライト */
    int optionSprite = -1;

    /** オプションウィンドウスプライト */
    int optionWindowSprite = -1;

    /** サウンド有効フラグ */
    boolean soundOn;

    /** モード選択リストの状態 */
    int[] listStates = new int[2];

    /** ボタンの状態 */
    int[][] buttonStates = {
                {-1, -1},
                {-1, -1, -1},
                {-1, -1, -1, -1}
        };

    /**
     * Marks buttonStates entries that are playing an exit animation. Once that animation stops,
     * the advance step sets the entry to -1 and clears its flag.
     */
    boolean[][] buttonFlags = {
        new boolean[2],
        new boolean[3],
        new boolean[4]
    };

    /** タッチした位置が項目のどこか */
    int touchRegion = 0;

    /**
     * Sets the scene up rather than testing anything. It stops BGM channel 0, starts loading
     * sprites in the background, resets every layer to -1, reads the sound setting from timeline
     * slot 3 (0 means on) and always returns true.
     */
    @Override
    public final boolean isDone(GameHost host) {
        host.getSoundManager().stopBgm(0);
        sprites = new AnimDrawer[2];
        AssetManager assets = host.getContext().getResources().getAssets();
        loader = new AnimLoader(assets, sprites, ambFiles, outFiles);
        loader.start();
        state = 0;
        titleSprite = -1;
        menuSprite = -1;
        optionSprite = -1;
        optionWindowSprite = -1;
        listStates[0] = listStates[1] = -1;
        for (int i = 0; i < buttonStates.length; i++) {
            for (int j = 0; j < buttonStates[i].length; j++) {
                buttonStates[i][j] = -1;
            }
        }
        // soundOn only selects the option button frames here; sound is enabled on the host
        // whatever the stored setting is.
        soundOn = host.getTimeline().getValue(3) == 0;
        host.setSoundEnabled(true);
        return true;
    }

    @Override
    public final boolean update(GameHost host) {
        // Cases 0 and 1 have no break once their step completes, so the same update goes straight
        // on into the next case.
        switch (state) {
        case 0:
            // While the loader runs, the state stays 0 and draw shows the loading text.
            if (!loader.isAlive()) {
                loader = null;
                host.getSoundManager().playBgm(0, 0);
                state = 1;
                titleSprite = 1;
            } else {
                break;
            }
        case 1:
            // A key press sets animation 1 to frame Integer.MAX_VALUE. Once isPlaying reports that
            // it has finished, the menu appears below.
            if (host.isKeyPressed(null)) {
                sprites[0].setFrame(1, Integer.MAX_VALUE);
            }
            // When the title animation ends, the menu layers start on their intro frames. The
            // option button uses 9 with sound on and 13 with sound off.
            if (!sprites[0].isPlaying(titleSprite)) {
                titleSprite = 3;
                menuSprite = 4;
                optionSprite = soundOn ? 9 : 13;
                optionWindowSprite = 17;
                state = 2;
                touchRegion = 0;
            } else {
                break;
            }
        case 2:
            // When the menu intro stops, the menu switches to idle frame 6 and both option layers
            // step 2 frames ahead, for example from 9 to 11 and from 17 to 19.
            if (menuSprite == 4 && !sprites[0].isPlaying(menuSprite)) {
                menuSprite = 6;
                optionSprite += 2;
                optionWindowSprite += 2;
            }
            // The touch handling here is repeated in every later state. A press inside a button
            // records it in touchRegion. While the touch is held, the button shows its pressed
            // frame only if the point stays inside. A release inside the same button triggers it,
            // and a release outside cancels. If the touch is neither held nor released, the idle
            // frames come back. All bounds are strict.
            int[] pt = new int[2];
            if (touchRegion == 0 && host.isKeyDown(pt)) {
                if (307 < pt[0] && pt[0] < 547 && 352 < pt[1] && pt[1] < 432) {
                    touchRegion = 1;
                } else if (600 < pt[0] && pt[0] < 680
                           && 368 < pt[1] && pt[1] < 448) {
                    touchRegion = 2;
                } else if (688 < pt[0] && pt[0] < 768
                           && 368 < pt[1] && pt[1] < 448) {
                    touchRegion = 3;
                }
            }
            if (touchRegion != 0) {
                if (host.isKeyReleased(pt)) {
                    // Start button: the menu plays exit frame 5 and the title plays exit frame 2.
                    // The option layers step back one frame, so with sound on and the intro
                    // finished, 11 becomes 10 and 19 becomes 18.
                    if (touchRegion == 1
                        && 307 < pt[0] && pt[0] < 547
                        && 352 < pt[1] && pt[1] < 432) {
                        host.getSoundManager().playSound(0);
                        menuSprite = 5;
                        optionSprite--;
                        optionWindowSprite--;
                        titleSprite = 2;
                        // Slot 0 holds the constant that state 3 writes once a language is picked.
                        // Without it, the language list (state 3) comes next. With it, the
                        // language sprites load at once for the language stored in slot 1.
                        if (host.getTimeline().getValue(0) != -2011693039) {
                            state = 3;
                            sprites[1].reset();
                            listStates[0] = 0;
                            listStates[1] = 4;
                        } else {
                            stageSprites = new AnimDrawer[3];
                            AssetManager assets = host.getContext().getResources().getAssets();
                            if (host.getTimeline().getValue(1) == 0) {
                                loader = new AnimLoader(assets, stageSprites, enAmbFiles, enOutFiles);
                            } else {
                                loader = new AnimLoader(assets, stageSprites, jaAmbFiles, jaOutFiles);
                            }
                            loader.start();
                            state = 4;
                            restarted = false;
                        }
                    } else if (touchRegion == 2
                               && 600 < pt[0] && pt[0] < 680
                               && 368 < pt[1] && pt[1] < 448) {
                        // Sound toggle: slot 3 stores 0 for on and 1 for off, the same rule isDone
                        // reads back on the next visit.
                        soundOn = !soundOn;
                        host.getTimeline().setValue(3, soundOn ? 0 : 1);
                        optionSprite = soundOn ? 11 : 15;
                        host.getSoundManager().setEnabled(soundOn);
                    } else if (touchRegion == 3
                               && 688 < pt[0] && pt[0] < 768
                               && 368 < pt[1] && pt[1] < 448) {
                        // Store button: the window layer goes back to idle frame 19 before the
                        // host opens the store.
                        optionWindowSprite = 19;
                        host.openStore();
                    }
                    touchRegion = 0;
                } else if (host.isKeyHeld(pt)) {
                    // Pressed frames are one above the idle ones: 7 for the menu, 12 or 16 for the
                    // option button, 20 for the window.
                    if (touchRegion == 1) {
                        if (307 < pt[0] && pt[0] < 547
                            && 352 < pt[1] && pt[1] < 432) {
                            menuSprite = 7;
                        } else {
                            menuSprite = 6;
                        }
                    } else if (touchRegion == 2) {
                        if (600 < pt[0] && pt[0] < 680
                            && 368 < pt[1] && pt[1] < 448) {
                            optionSprite = soundOn ? 12 : 16;
                        } else {
                            optionSprite = soundOn ? 11 : 15;
                        }
                    } else if (touchRegion == 3) {
                        if (688 < pt[0] && pt[0] < 768
                            && 368 < pt[1] && pt[1] < 448) {
                            optionWindowSprite = 20;
                        } else {
                            optionWindowSprite = 19;
                        }
                    }
                } else {
                    // Neither released nor held means the touch has gone, so the tracked button is
                    // dropped and all three layers return to idle.
                    touchRegion = 0;
                    menuSprite = 6;
                    optionSprite = soundOn ? 11 : 15;
                    optionWindowSprite = 19;
                }
            }
            break;
        case 3:
            // The language list intro frames 0 and 4 give way to idle frames 2 and 6 once each one
            // stops.
            if (listStates[0] == 0 && !sprites[1].isPlaying(0)) {
                listStates[0] = 2;
            }
            if (listStates[1] == 4 && !sprites[1].isPlaying(4)) {
                listStates[1] = 6;
            }
            pt = new int[2];
            if (touchRegion == 0 && host.isKeyDown(pt)) {
                if (147 < pt[0] && pt[0] < 707
                    && 110 < pt[1] && pt[1] < 210) {
                    touchRegion = 1;
                } else if (147 < pt[0] && pt[0] < 707
                    && 280 < pt[1] && pt[1] < 370) {
                    touchRegion = 2;
                }
            }
            if (touchRegion != 0) {
                // The top row stores 0 in slot 1 and the bottom row stores 1; slot 1 then selects
                // the en or ja files below. A release outside both rows resets them to idle, and
                // the break leaves the state unchanged.
                if (host.isKeyReleased(pt)) {
                    if (touchRegion == 1
                        && 147 < pt[0] && pt[0] < 707
                        && 110 < pt[1] && pt[1] < 210) {
                        host.getTimeline().setValue(1, 0);
                    } else if (touchRegion == 2
                               && 147 < pt[0] && pt[0] < 707
                               && 280 < pt[1] && pt[1] < 370) {
                        host.getTimeline().setValue(1, 1);
                    } else {
                        touchRegion = 0;
                        listStates[0] = 2;
                        listStates[1] = 6;
                        break;
                    }
                    touchRegion = 0;
                    // The list plays exit frames 1 and 5, which the advance step clears to -1 once
                    // they stop.
                    listStates[0] = 1;
                    listStates[1] = 5;
                    host.getTimeline().setValue(0, -2011693039);
                    host.getSoundManager().playSound(0);
                    stageSprites = new AnimDrawer[3];
                    AssetManager assets = host.getContext().getResources().getAssets();
                    if (host.getTimeline().getValue(1) == 0) {
                        loader = new AnimLoader(assets, stageSprites, enAmbFiles, enOutFiles);
                    } else {
                        loader = new AnimLoader(assets, stageSprites, jaAmbFiles, jaOutFiles);
                    }
                    loader.start();
                    state = 4;
                } else if (host.isKeyHeld(pt)) {
                    if (touchRegion == 1) {
                        if (147 < pt[0] && pt[0] < 707
                            && 110 < pt[1] && pt[1] < 210) {
                            listStates[0] = 3;
                        } else {
                            listStates[0] = 2;
                        }
                    } else if (touchRegion == 2) {
                        if (147 < pt[0] && pt[0] < 707
                            && 280 < pt[1] && pt[1] < 370) {
                            listStates[1] = 7;
                        } else {
                            listStates[1] = 6;
                        }
                    }
                } else {
                    touchRegion = 0;
                    listStates[0] = 2;
                    listStates[1] = 6;
                }
            }
            break;
        case 4:
            // After loading, restarted decides the screen. It shows the mode select on first
            // entry, or returns to the option screen when the language list was opened from there.
            if (!loader.isAlive()) {
                loader = null;
                if (!restarted) {
                    state = 5;
                    buttonStates[0][0] = 0;
                    buttonStates[0][1] = 4;
                    stageSprites[0].reset();
                } else {
                    state = 6;
                    restarted = false;
                    buttonStates[1][0] = 0;
                    buttonStates[1][1] = 4;
                    buttonStates[1][2] = 8;
                    stageSprites[1].reset();
                }
            }
            break;
        case 5:
            // The mode buttons move from intro frames 0 and 4 to idle frames 2 and 6.
            if (buttonStates[0][0] == 0 && !stageSprites[0].isPlaying(0)) {
                buttonStates[0][0] = 2;
            }
            if (buttonStates[0][1] == 4 && !stageSprites[0].isPlaying(4)) {
                buttonStates[0][1] = 6;
            }
            pt = new int[2];
            if (touchRegion == 0 && host.isKeyDown(pt)) {
                if (147 < pt[0] && pt[0] < 707
                    && 110 < pt[1] && pt[1] < 210) {
                    touchRegion = 1;
                } else if (147 < pt[0] && pt[0] < 707
                    && 280 < pt[1] && pt[1] < 370) {
                    touchRegion = 2;
                }
            }
            if (touchRegion != 0) {
                if (host.isKeyReleased(pt)) {
                    if (touchRegion == 1
                        && 147 < pt[0] && pt[0] < 707
                        && 110 < pt[1] && pt[1] < 210) {
                        // Top button: update returns false at once and skips the advance step
                        // below. The render loop then switches to nextState.
                        host.getSoundManager().playSound(0);
                        buttonStates[0][0] = 1;
                        buttonStates[0][1] = 5;
                        buttonFlags[0][0] = buttonFlags[0][1] = true;
                        return false;
                    } else if (touchRegion == 2
                               && 147 < pt[0] && pt[0] < 707
                               && 280 < pt[1] && pt[1] < 370) {
                        // Bottom button: the mode buttons play exit frames 1 and 5 while the
                        // option screen (state 6) starts its intro.
                        buttonStates[0][0] = 1;
                        buttonStates[0][1] = 5;
                        buttonFlags[0][0] = buttonFlags[0][1] = true;
                        host.getSoundManager().playSound(0);
                        state = 6;
                        buttonStates[1][0] = 0;
                        buttonStates[1][1] = 4;
                        buttonStates[1][2] = 8;
                        stageSprites[1].reset();
                    } else {
                        buttonStates[0][0] = 2;
                        buttonStates[0][1] = 6;
                    }
                    touchRegion = 0;
                } else if (host.isKeyHeld(pt)) {
                    if (touchRegion == 1) {
                        if (147 < pt[0] && pt[0] < 707
                            && 110 < pt[1] && pt[1] < 210) {
                            buttonStates[0][0] = 3;
                        } else {
                            buttonStates[0][0] = 2;
                        }
                    } else if (touchRegion == 2) {
                        if (147 < pt[0] && pt[0] < 707
                            && 280 < pt[1] && pt[1] < 370) {
                            buttonStates[0][1] = 7;
                        } else {
                            buttonStates[0][1] = 6;
                        }
                    }
                } else {
                    touchRegion = 0;
                    buttonStates[0][0] = 2;
                    buttonStates[0][1] = 6;
                }
            }
            break;
        case 6:
            for (int i = 0; i < buttonStates[1].length; i++) {
                // The intro frames are 4*i for button i, that is 0, 4 and 8. Each one moves 2
                // ahead to its idle frame when it stops, so button 2 goes from 8 to 10.
                if (buttonStates[1][i] == 4 * i && !stageSprites[1].isPlaying(4 * i)) {
                    buttonStates[1][i] += 2;
                }
            }
            pt = new int[2];
            if (touchRegion == 0 && host.isKeyDown(pt)) {
                if (147 < pt[0] && pt[0] < 707
                    && 110 < pt[1] && pt[1] < 210) {
                    touchRegion = 1;
                } else if (147 < pt[0] && pt[0] < 707
                    && 280 < pt[1] && pt[1] < 370) {
                    touchRegion = 2;
                } else if (16 < pt[0] && pt[0] < 256
                    && 384 < pt[1] && pt[1] < 464) {
                    touchRegion = 3;
                }
            }
            if (touchRegion != 0) {
                if (host.isKeyReleased(pt)) {
                    if (touchRegion == 1
                        && 147 < pt[0] && pt[0] < 707
                        && 110 < pt[1] && pt[1] < 210) {
                        // Top button reopens the language list. restarted makes state 4 return to
                        // this screen once the new sprites have loaded.
                        host.getSoundManager().playSound(0);
                        restarted = true;
                        state = 3;
                        sprites[1].reset();
                        listStates[0] = 0;
                        listStates[1] = 4;
                    } else if (touchRegion == 2
                               && 147 < pt[0] && pt[0] < 707
                               && 280 < pt[1] && pt[1] < 370) {
                        // Middle button opens the window (state 7). Entries 0 and 1 keep fixed
                        // frames 0 and 2, and entries 2 and 3 start on intro frames 4 and 8.
                        host.getSoundManager().playSound(0);
                        state = 7;
                        buttonStates[2][0] = 0;
                        buttonStates[2][1] = 2;
                        buttonStates[2][2] = 4;
                        buttonStates[2][3] = 8;
                        stageSprites[2].reset();
                    } else if (touchRegion == 3
                               && 16 < pt[0] && pt[0] < 256
                               && 384 < pt[1] && pt[1] < 464) {
                        // Bottom-left button returns to the mode select, with sound 1 instead of
                        // 0.
                        host.getSoundManager().playSound(1);
                        state = 5;
                        buttonStates[0][0] = 0;
                        buttonStates[0][1] = 4;
                        stageSprites[0].reset();
                    } else {
                        // A release outside every button only restores the idle frames; the break
                        // skips the exit frames below.
                        touchRegion = 0;
                        buttonStates[1][0] = 2;
                        buttonStates[1][1] = 6;
                        buttonStates[1][2] = 10;
                        break;
                    }
                    // Every action on this screen sends the three option buttons into exit frames
                    // 1, 5 and 9, flagged to clear once they stop.
                    touchRegion = 0;
                    buttonStates[1][0] = 1;
                    buttonStates[1][1] = 5;
                    buttonStates[1][2] = 9;
                    buttonFlags[1][0] = buttonFlags[1][1] =
                        buttonFlags[1][2] = true;
                } else if (host.isKeyHeld(pt)) {
                    if (touchRegion == 1) {
                        if (147 < pt[0] && pt[0] < 707
                            && 110 < pt[1] && pt[1] < 210) {
                            buttonStates[1][0] = 3;
                        } else {
                            buttonStates[1][0] = 2;
                        }
                    } else if (touchRegion == 2) {
                        if (147 < pt[0] && pt[0] < 707
                            && 280 < pt[1] && pt[1] < 370) {
                            buttonStates[1][1] = 7;
                        } else {
                            buttonStates[1][1] = 6;
                        }
                    } else if (touchRegion == 3) {
                        if (16 < pt[0] && pt[0] < 256
                            && 384 < pt[1] && pt[1] < 464) {
                            buttonStates[1][2] = 11;
                        } else {
                            buttonStates[1][2] = 10;
                        }
                    }
                } else {
                    touchRegion = 0;
                    buttonStates[1][0] = 2;
                    buttonStates[1][1] = 6;
                    buttonStates[1][2] = 10;
                }
            }
            break;
        case 7:
            // Only entries on intro frames 4 and 8 move ahead, to idle frames 6 and 10; entries 0
            // and 1 keep their frames.
            for (int i = 0; i < buttonStates[2].length; i++) {
                if (buttonStates[2][i] == 4 || buttonStates[2][i] == 8) {
                    if (!stageSprites[2].isPlaying(buttonStates[2][i])) {
                        buttonStates[2][i] += 2;
                    }
                }
            }
            pt = new int[2];
            if (touchRegion == 0 && host.isKeyDown(pt)) {
                if (147 < pt[0] && pt[0] < 323
                    && 280 < pt[1] && pt[1] < 370) {
                    touchRegion = 1;
                } else if (531 < pt[0] && pt[0] < 707
                    && 280 < pt[1] && pt[1] < 370) {
                    touchRegion = 2;
                }
            }
            if (touchRegion != 0) {
                if (host.isKeyReleased(pt)) {
                    if (touchRegion == 1
                        && 147 < pt[0] && pt[0] < 323
                        && 280 < pt[1] && pt[1] < 370) {
                        // The left button writes 0 to timeline slot 2 and then closes the window.
                        // The right button closes it with no change, and any other release only
                        // resets the idle frames.
                        host.getTimeline().setValue(2, 0);
                    } else if (touchRegion != 2
                               || 531 >= pt[0] || pt[0] >= 707
                               || 280 >= pt[1] || pt[1] >= 370) {
                        touchRegion = 0;
                        buttonStates[2][2] = 6;
                        buttonStates[2][3] = 10;
                        break;
                    }
                    // Closing the window plays each window entry's exit frame (1, 3, 5, 9) and
                    // restarts the option screen intro underneath.
                    touchRegion = 0;
                    buttonStates[2][0] = 1;
                    buttonStates[2][1] = 3;
                    buttonStates[2][2] = 5;
                    buttonStates[2][3] = 9;
                    buttonFlags[2][0] = buttonFlags[2][1] =
                        buttonFlags[2][2] = buttonFlags[2][3] = true;
                    host.getSoundManager().playSound(0);
                    state = 6;
                    buttonStates[1][0] = 0;
                    buttonStates[1][1] = 4;
                    buttonStates[1][2] = 8;
                    stageSprites[1].reset();
                } else if (host.isKeyHeld(pt)) {
                    if (touchRegion == 1) {
                        if (147 < pt[0] && pt[0] < 323
                            && 280 < pt[1] && pt[1] < 370) {
                            buttonStates[2][2] = 7;
                        } else {
                            buttonStates[2][2] = 6;
                        }
                    } else if (touchRegion == 2) {
                        if (531 < pt[0] && pt[0] < 707
                            && 280 < pt[1] && pt[1] < 370) {
                            buttonStates[2][3] = 11;
                        } else {
                            buttonStates[2][3] = 10;
                        }
                    }
                } else {
                    touchRegion = 0;
                    buttonStates[2][2] = 6;
                    buttonStates[2][3] = 10;
                }
            }
            break;
        }
        // Shared step for all states: each layer in use advances one tick. The title exit frame 2
        // and the menu exit frame 5 remove their layer once they stop.
        if (titleSprite != -1) {
            sprites[0].advance(titleSprite);
            if (titleSprite == 2 && !sprites[0].isPlaying(titleSprite)) {
                titleSprite = -1;
            }
        }
        if (menuSprite != -1) {
            sprites[0].advance(menuSprite);
            // When the menu's exit frame 5 ends, both option layers are hidden with it.
            if (menuSprite == 5 && !sprites[0].isPlaying(menuSprite)) {
                menuSprite = -1;
                optionSprite = -1;
                optionWindowSprite = -1;
            }
        }
        if (optionSprite != -1) {
            sprites[0].advance(optionSprite);
        }
        if (optionWindowSprite != -1) {
            sprites[0].advance(optionWindowSprite);
        }
        for (int i = 0; i < listStates.length; i++) {
            if (listStates[i] != -1) {
                sprites[1].advance(listStates[i]);
                // Frames 1 and 5 are the list exit animations. Idle and pressed frames keep
                // playing.
                if (listStates[i] == 1) {
                    if (!sprites[1].isPlaying(listStates[i])) {
                        listStates[i] = -1;
                    }
                } else if (listStates[i] == 5) {
                    if (!sprites[1].isPlaying(listStates[i])) {
                        listStates[i] = -1;
                    }
                }
            }
        }
        for (int i = 0; i < buttonStates.length; i++) {
            for (int j = 0; j < buttonStates[i].length; j++) {
                if (buttonStates[i][j] != -1) {
                    stageSprites[i].advance(buttonStates[i][j]);
                    // Unflagged entries loop on their frame; flagged exit animations are removed
                    // once they finish.
                    if (buttonFlags[i][j] && !stageSprites[i].isPlaying(buttonStates[i][j])) {
                        buttonStates[i][j] = -1;
                        buttonFlags[i][j] = false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public final void draw(GameHost host, Canvas g) {
        // While loading, only the text is drawn, because the sprite sets are not ready yet.
        if (state == 0) {
            g.drawRGB(0x00, 0x00, 0x00);
            Paint paint = new Paint();
            paint.setARGB(0xff, 0xff, 0xff, 0xff);
            Rect rect = new Rect();
            int[] dim = new int[] {854, 480};
            paint.setTextSize(24);
            // The width is measured on the text without dots, so the start point stays fixed as
            // the dots are added.
            paint.getTextBounds("Now Loading", 0, 11, rect);
            String text = "Now Loading";
            // The dots cycle from 0 to 4, one step per 30 of getFrameCount. For example, 95
            // gives 3 dots.
            for (int i = 0; i < host.getFrameCount() / 30 % 5; i++) {
                text += ".";
            }
            g.drawText(text, (dim[0] - (rect.right - rect.left)) / 2.0f, (dim[1] - (rect.bottom - rect.top)) / 2.0f, paint);
        } else {
            // Frame 0 of the title set is the background, drawn under every other layer. Frame 8
            // is added only on the start menu screen.
            sprites[0].drawAt(0, 0, 0, g);
            if (titleSprite != -1) {
                sprites[0].drawAt(titleSprite, 0, 0, g);
            }
            if (menuSprite != -1) {
                sprites[0].drawAt(menuSprite, 0, 0, g);
            }
            if (optionSprite != -1) {
                sprites[0].drawAt(optionSprite, 0, 0, g);
            }
            if (optionWindowSprite != -1) {
                sprites[0].drawAt(optionWindowSprite, 0, 0, g);
            }
            if (state == 2) {
                sprites[0].drawAt(8, 0, 0, g);
            }

            for (int i = 0; i < listStates.length; i++) {
                if (listStates[i] != -1) {
                    sprites[1].drawAt(listStates[i], 0, 0, g);
                }
            }
            // The list and stage layers are drawn last, so they cover the title layers.
            for (int i = 0; i < buttonStates.length; i++) {
                for (int j = 0; j < buttonStates[i].length; j++) {
                    if (buttonStates[i][j] != -1) {
                        stageSprites[i].drawAt(buttonStates[i][j], 0, 0, g);
                    }
                }
            }
        }
    }

    @Override
    public final SceneState nextState(GameHost host) {
        // Drops both sprite sets and stops BGM channel 0. It then builds a SumoGameScene and calls
        // its isDone, just as the render loop does for its first scene.
        sprites = null;
        stageSprites = null;
        host.getSoundManager().stopBgm(0);
        SceneState state = new SumoGameScene();
        state.isDone(host);
        return state;
    }
}
