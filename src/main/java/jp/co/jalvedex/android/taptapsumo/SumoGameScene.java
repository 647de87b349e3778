/*
 * Runs one sumo bout scene as a per-frame state machine. update moves a numbered state through
 * asset loading, bout preparation, the help window, the opponent introduction, the match, a bonus
 * phase, the losing animation and the result windows; draw renders whatever the current state and
 * the shared fields describe. Assets are filled by background AnimLoader threads, and the states
 * that follow a load poll isAlive before reading the drawers it fills. isDone must run before
 * update or draw because it creates random, sprites and the first loader. Pushes move the
 * wrestlers' target positions, progress (0 to 100) is recomputed from them every frame, and short
 * effects live in a table of 32 slots.
 */
package jp.co.jalvedex.android.taptapsumo;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

import jp.co.jalvedex.android.AnimDrawer;
import jp.co.jalvedex.android.AnimLoader;
import jp.co.jalvedex.android.GameHost;
import jp.co.jalvedex.android.SceneState;
import jp.co.jalvedex.android.Timeline;

/**
 * A component that implements gameplay.
 *
 */
public final class SumoGameScene implements SceneState {
    
    /** The renderer of the help window */
    private static final int SPR_MENU  = 1;
    
    /** The renderer of the character window */
    private static final int SPR_DIAG  = 2;
    
    /** The renderer of the high-score window */
    private static final int SPR_UNLCK = 3;
    
    /**
     * Animation resource management.
     */
    AnimLoader  loader;

    /**
     * The structure for the animation drawers.
     */
    AnimDrawer actors[];

    /**
     * State variables.
     */    
    int state;
    /**
     * Step within the current state. update sets it back to 0 at the end of any frame in which
     * state changed, so each state begins its own sequence at 0.
     */
    int subState;
    /**
     * Incremented once at the start of every update. States 3, 7, 9 and 15 reset it, and the match
     * compares it against the absolute frame numbers in spawnTimers.
     */
    int frameTimer;

    /**
     * Functional variables.
     */
    int progress;
    /**
     * Frames left of the star effect set by result -3 in the match. While it is positive, type-1
     * spawns are skipped, and touches are discarded when the player's getStarThreshold is 0.
     */
    int effectTimer;
    /**
     * Frames before another effect of index 3 may be added. It is shared by the pushes in both
     * directions and is set to half of animation 3's duration.
     */
    int rightCooldown;
    /**
     * Frames before another effect of index 2 may be added during the bonus phase; set to half of
     * animation 2's duration.
     */
    int leftCooldown;
    /**
     * Frames of screen shake left. draw offsets the view only while this is positive.
     */
    int shakeTimer;  
    float shakeAmount;
    /**
     * View translation, rebuilt from progress at the end of every update: progress 0 gives (160,
     * 0), 50 gives (0, 90) and 100 gives (-160, 180).
     */
    float cameraOffset[] = new float[2];

    /**
     * Input state variables.
     */
    int selectedButton;
    /**
     * Result-menu frame drawn for the left button: 26 normally, 29 while it is pressed.
     */
    int leftButtonFrame;
    /**
     * Result-menu frame drawn for the right button: 30 normally, 33 while it is pressed.
     */
    int rightButtonFrame;
    
    /**
     * Game status variables.
     */
    int wins;
    /**
     * Set to 5000 in state 9. Each bonus hit adds bonusPoints / leftSpeed to the push and then
     * lowers it by 200, so early hits push hardest.
     */
    int bonusPoints;
    /**
     * Read from timeline value 2 in isDone and written back to the same value in state 15 when the
     * score beats it.
     */
    int highScore;
    /**
     * Incremented together with wins in state 14, and reset to 0 only when the player replays from
     * the result menu. wins is not reset there.
     */
    int score;

    boolean newHighScore;
    /**
     * Set once fighter id 41 is beaten. Until then, opponent ids are capped at 41 in state 1.
     */
    boolean bonusUnlocked;

    /**
     * Entry 0 is built from timeline value 4 and entry 1 from the randomly chosen opponent id.
     */
    Stage fighters[] = new Stage[2];
    
    /**
     * Per wrestler {x, height}. x is in arena units and is drawn at 427 + x/9, 240 - x/16 -
     * height, so the ring runs diagonally on screen.
     */
    int[] bodyPositions[] = new int[2][2];
    /**
     * The wrestler with the smaller par is scaled by the ratio of the pars and the other stays at
     * 1.0.
     */
    float[] bodyScales = new float[2];

    /**
     * Separation at which the wrestlers count as touching. Pushes only move them while the gap
     * between targets is at most this. It is computed in state 1 as 252 units per unit of scaled
     * body width; 504 applies until then.
     */
    int arenaWidth = 504; 

    /**
     * Opponent's push strength, applied whenever push is negative.
     */
    int rightSpeed;
    /**
     * Player's push strength, applied whenever push is positive. It also divides bonusPoints in
     * state 10, and state 1 keeps it at least 1.
     */
    int leftSpeed;

    /**
     * The background key (the larger getTimeLimit) of the last prepared bout. State 1 compares it
     * to decide whether the background must be reloaded; state 0 sets it to -1.
     */
    int lastDifficulty;
    
    int retryCount;
    
    /**
     * Animation resources.
     */
    int currentAnim = -1;
    /**
     * Only entry 2 is ever filled, with {3}. The array is handed to the bout loader in state 1.
     */
    int[][] assetIndexes = new int[4][];

    /**
     * Paired by index with outNames and with the entries of sprites that the scene's loaders fill.
     */
    String ambNames[] = new String[5];
    String outNames[] = new String[5];

    /**
     * Entry 0 holds the shared system animations, entries 1 to 3 the windows named by the SPR_
     * constants, and entry 4 the window drawn in state 18.
     */
    AnimDrawer sprites[];
    
    /**
     * The x each wrestler glides toward. Pushes change these values rather than bodyPositions, and
     * progress is derived from them.
     */
    int[] targetPositions = new int[2];
    
    /**
     * Actor animation per wrestler. The value 6 marks an idle wrestler whose animation the end of
     * update does not advance.
     */
    int[] animIds = new int[2];
    
    /**
     * When true, a finished animation drops back to 6. State 11 clears both flags so the losing
     * animation keeps its last frame.
     */
    boolean[] animLooping = new boolean[2];     
    
    /**
     * Obstacles on the screen.
     */
    Sprite projectiles[] = new Sprite[32];
    
    /**
     * frameTimer values at which projectile types 0, 1 and 2 spawn next, and (entry 3) the
     * opponent's next push. They are compared with ==, so each is always rescheduled to a later
     * frame when it fires.
     */
    int[] spawnTimers = new int[4];
     
    /**
     * Base frame gap between opponent pushes, divided by the opponent's getSpawnRate. Each bout
     * lowers it by 3 while it is above 6.
     */
    int ballInterval = 130;

    /**
     * Spawn delays for objects.
     */
    int spawnRange = 15;    
    /**
     * Random spread and floor of the type-1 spawn gap at match start; the initializers below also
     * read it.
     */
    int spawnDelayRange = 60;
    /**
     * Field initializers run in order, so maxDelays[0] and currentDelays[0] copy 240 here. Later
     * changes to baseDelay do not reach those arrays.
     */
    int baseDelay = 240;
    int minDelay = 15;
    /**
     * Initial per-type delays: {240, 60*15/10 = 90, 70}. Only entry 2 is read back during the
     * match, as the value currentDelays[2] is reset to.
     */
    int[] maxDelays = { baseDelay, spawnDelayRange * 15 / 10, 70 };
    /**
     * Passed as the second argument of Sprite.spawn for each type. Only entry 2 changes during a
     * match.
     */
    int[] currentDelays = { baseDelay, spawnDelayRange * 15 / 10, 70 };
    
    /**
     * Slot for particle effects.
     */
    boolean slotActive[] = new boolean[32];
    /**
     * Per effect slot {animation index, frame, x, y}. x and y are screen coordinates, because
     * drawSlots runs after the camera translation has been undone.
     */
    int[][] slotData = new int[slotActive.length][4];
    /**
     * Draw scale per slot, given as the scale argument of addSlot.
     */
    float[] slotScales = new float[slotActive.length];
    
    /**
     * Opponent id of the previous bout. The opponent roll repeats until it differs from this.
     */
    int lastSpawnIndex = -1;

    /**
     * Created in isDone; draw also uses it for the shake, so isDone must run first.
     */
    static Random random;
    
    static int[] stepTable;
    static {
        stepTable = new int[30];

        stepTable[0x01] = 3;
        stepTable[0x02] = 3;
        stepTable[0x03] = 4;
        stepTable[0x04] = 7;
        stepTable[0x05] = 4;
        stepTable[0x06] = 11;
        stepTable[0x07] = 2;
        stepTable[0x08] = 13;
        stepTable[0x09] = 3;
        stepTable[0x0A] = 16;
        stepTable[0x0B] = 3;
        stepTable[0x0C] = 19;
        stepTable[0x0D] = 4;
        stepTable[0x0E] = 23;
        stepTable[0x0F] = 3;
        stepTable[0x10] = 26;
        stepTable[0x11] = 3;
        stepTable[0x12] = 29;
        stepTable[0x13] = 3;
        stepTable[0x14] = 32;
        stepTable[0x15] = 2;
        stepTable[0x16] = 34;
        stepTable[0x17] = 2;
        stepTable[0x18] = 36;
        stepTable[0x19] = 2;
        stepTable[0x1A] = 38;
        stepTable[0x1B] = 2;
        stepTable[0x1C] = 40;
        stepTable[0x1D] = 2;
    }
    
    /**
     * All setup happens in isDone, not here.
     */
    public SumoGameScene() {
    }

    /**
     * Performs this scene's setup and returns true: it creates the random source and the sprites
     * array, picks the asset names, starts the first loader, and resets the state, win counter and
     * score while reading the stored high score.
     */
    @Override
    public final boolean isDone(GameHost host) {
        // Initialize state variables.
        SumoGameScene.random = new Random();
        this.sprites = new AnimDrawer[5];
        AssetManager am = host.getContext().getResources().getAssets();        
        // Timeline value 1 equal to 0 selects the _e asset names; any other value selects the _j
        // names.
        final Timeline timeline = host.getTimeline();

        // Choose the asset language.
        if (timeline.getValue(1) == 0) {
            this.ambNames[0] = "sys_e.amb";
            this.outNames[0] = "sys_e.out";
            this.ambNames[1] = "hlp_wndw_e.amb";
            this.outNames[1] = "hlp_wndw_e.out";
            this.ambNames[2] = "chr_wndw_e.amb";
            this.outNames[2] = "chr_wndw_e.out";
            this.ambNames[3] = "hi_wndw_e.amb";
            this.outNames[3] = "hi_wndw_e.out";
            this.ambNames[4] = "congra_e.amb";
            this.outNames[4] = "congra_e.out";
        } else {
            this.ambNames[0] = "sys_j.amb";
            this.outNames[0] = "sys_j.out";
            this.ambNames[1] = "hlp_wndw_j.amb";
            this.outNames[1] = "hlp_wndw_j.out";
            this.ambNames[2] = "chr_wndw_j.amb";
            this.outNames[2] = "chr_wndw_j.out";
            this.ambNames[3] = "hi_wndw_j.amb";
            this.outNames[3] = "hi_wndw_j.out";
            this.ambNames[4] = "congra_j.amb";
            this.outNames[4] = "congra_j.out";            
        }
        
        // Fills sprites in the background. State 0 waits until this thread ends before it touches
        // sprites[0], and state 2 reads sprites[SPR_MENU].
        this.loader = new AnimLoader(am, this.sprites, this.ambNames, this.outNames, 0, 2);
        this.loader.start();
        
        // Calls Sprite.setFrame with the nine pairs (0, 11) through (8, 19) before any projectile
        // exists.
        for (int i = 11; i <= 19; i++) {
            Sprite.setFrame(i - 11, i);
        }

        // State 0 only waits for the loader started above.
        this.state = 0;
        this.currentAnim = -1;

        // 6 keeps both wrestlers out of the per-frame animation advance until a bout starts.
        this.animIds[0] = 6;
        this.animIds[1] = 6;
        
        this.wins  = 0;
        this.score = 0;
        this.highScore = timeline.getValue(2);

        // The only filled entry of assetIndexes, read by the loader that state 1 starts.
        this.assetIndexes[2] = new int[1];
        this.assetIndexes[2][0] = 3;
        
        // The setup always reports true.
        return true;
    }

    /**
     * Drops the drawer references held by this scene, then builds a TitleScene and calls its
     * isDone before returning it, the same setup call this scene received.
     */
    @Override
    public final SceneState nextState(GameHost host) {
        this.sprites = null;
        this.actors = null;
        this.fighters = null;
        
        SceneState newState = new TitleScene();
        newState.isDone(host);
        return newState;
    }

    /**
     * Runs one frame. The state switch comes first, then wrestler gliding, the application of
     * push, the progress recomputation, the actor animations and the camera update. Every path
     * returns true except state 16's return-to-title path, which returns impact; impact is never
     * set, so that value is false.
     */
    @Override
    public final boolean update(GameHost host) {
        // Initialize state variables.
        boolean impact = false;
        // Compared with state at the end to reset subState. States 0, 13 and 15 overwrite it after
        // switching, because they fall straight into the next state. A sub-step that state sets in
        // this same frame must survive; for example, state 1 advances subState and starts a
        // loader, and a reset would start another loader next frame.
        int previousState = this.state;
        
        // Counted before the switch, so a state that zeroes frameTimer sees 1 on its next frame.
        this.frameTimer++;

        // Get touch event.
        int[] touch = new int[2];
        // touch stays non-null only when isKeyPressed reports true, and then it holds the two
        // coordinates that call filled.
        if (!host.isKeyPressed(touch)) {
            touch = null;
        }

        // Effect slots advance even while loading. They only reference sprites[0] once a slot is
        // active, and slots are added only after loading.
        this.updateSlots();
        
        // The push applied to the wrestlers in this frame.
        int push = 0;
        
        // Cases fall through on purpose. A state that finishes its work sets the next state and
        // continues into that case in the same frame, and a break ends the state work for the
        // frame.
        switch (this.state) {
            case 0: // Waiting to load data.
                // Check if the data is loaded.
                if (!this.loader.isAlive()) {
                    // Free the loader.
                    this.loader = null;
                    
                    // sprites[0] is ready only now. It is rewound and becomes the renderer the
                    // Sprite projectiles draw with.
                    this.sprites[0].reset();
                    Sprite.setRenderer(sprites[0]);
                    
                    // Timeline value 4 is the player's fighter id that state 1 reads, so every new
                    // scene starts with fighter 0.
                    host.getTimeline().setValue(4, 0);
                    // Entry 0 holds the player, 1 the opponent, 2 the background and 3 the
                    // player's second image, matching the name order built in state 1.
                    this.actors = new AnimDrawer[4];
                    
                    // Loading completed.
                    this.state   = 1;
                    // Keeps the end-of-frame reset from clearing the subState that state 1 sets in
                    // this same frame.
                    previousState = this.state;
                    this.lastDifficulty = -1;
                    
                    this.bonusUnlocked  = false;
                    this.retryCount = 0;
                    
                    this.lastSpawnIndex = -1;
                } else {
                    break;
                }
                
            case 1: // Prepares the next bout.
                // Sub-step 0 chooses the fighters and starts the bout loader; sub-step 1 waits for
                // it to finish.
                if (this.subState == 0) {
                    // Set the opponent.
                    this.animIds[0] = this.animIds[1] = 6;
                    
                    // Either the value state 0 reset to 0, or the opponent id stored when the
                    // player took over the opponent's wrestler in state 14.
                    int myFighter = host.getTimeline().getValue(4);
                    this.fighters[0] = new Stage(myFighter);
                    
                    // Reset the balance.
                    this.progress    = 50;
                    
                    // The opponent entry is always reloaded. If the player took it over, actors[3]
                    // still refers to that drawer.
                    this.actors[1] = null;
                    
                    AssetManager am = host.getContext().getResources().getAssets();
                    
                    int opponent;
                    do {
                        // The roll gives wins-2 through wins+2, clamped below at 0 and, until the
                        // bonus unlocks, above at 41. With wins = 0 the raw values -2 to 2
                        // collapse to 0, 0, 0, 1, 2, and a repeat of the last id is rolled again.
                        opponent = SumoGameScene.random.nextInt(5) + this.wins - 2;
                        
                        if (opponent < 0) {
                            opponent = 0;
                        } else if (!this.bonusUnlocked && 41 < opponent) {
                            opponent = 41;
                        }
                    } while (opponent == this.lastSpawnIndex);

                    this.lastSpawnIndex = opponent;
                    this.fighters[1] = new Stage(opponent);
                    
                    // Speeds start at 100 and gain 15 per stage number of advantage. Player stage
                    // 3 against opponent stage 5 gives leftSpeed 70 and rightSpeed 130.
                    this.leftSpeed = (this.fighters[0].getStageNumber() - this.fighters[1].getStageNumber()) * 15 + 100;
                    this.rightSpeed = (this.fighters[1].getStageNumber() - this.fighters[0].getStageNumber()) * 15 + 100;
                    
                    // Continuing the example, player spawnRate 1 keeps leftSpeed at 70*4/4 = 70,
                    // and opponent spawnRate 2 halves rightSpeed to 65.
                    this.leftSpeed = this.leftSpeed * 4 / (this.fighters[0].getSpawnRate() + 3);
                    this.rightSpeed = this.rightSpeed / this.fighters[1].getSpawnRate();
                    
                    // The floor of 1 keeps every speed positive and keeps the division by
                    // leftSpeed in state 10 nonzero.
                    if (this.leftSpeed <= 0) {
                        this.leftSpeed = 1;
                    }
                    
                    if (this.rightSpeed <= 0) {
                        this.rightSpeed = 1;
                    }
                    
                    // The opponent pushes more often with each bout.
                    if (this.ballInterval > 6) {
                        this.ballInterval -= 3;
                    }
                    
                    // During the first three bouts the type-1 base delay halves each time: 240,
                    // 120, 60, then 30.
                    if (this.wins < 3) {
                        this.baseDelay /= 2;
                    }
                    
                    // The ceiling for currentDelays[2] drops by 1 per bout, from 70 down to a
                    // floor of 30. The adjustments for every tenth win only apply while the floor
                    // has not been hit.
                    this.maxDelays[2]--;
                    
                    if (this.maxDelays[2] < 30) {
                        this.maxDelays[2] = 30;
                    } else if (this.wins % 10 == 9) {
                        this.ballInterval += 10;
                        
                        if (this.maxDelays[0] > 10) {
                            this.maxDelays[0] -= 10;
                        }
                        
                        if (this.baseDelay > 5) {
                            this.baseDelay -= 5;
                        }
                    }
                    
                    // Because fight1 is a String, + 1 appends the character 1 rather than adding,
                    // so the names end in 1.amb, 2.out and so on.
                    String[] ambNames2 = new String[4];
                    String[] outNames2 = new String[4];
                    
                    String fight1 = this.fighters[0].getFileName();
                    String fight2 = this.fighters[1].getFileName();
                    
                    ambNames2[0] = fight1 + 1 + ".amb";
                    outNames2[0] = fight1 + 1 + ".out";
                    ambNames2[1] = fight2 + 2 + ".amb";
                    outNames2[1] = fight2 + 2 + ".out";
                    ambNames2[3] = fight1 + 2 + ".amb";
                    outNames2[3] = fight1 + 2 + ".out";
                    
                    // The larger time limit of the two fighters selects the background and is
                    // remembered in lastDifficulty.
                    int maxTime = this.fighters[0].getTimeLimit();
                    
                    if (maxTime < this.fighters[1].getTimeLimit()) {
                        maxTime = this.fighters[1].getTimeLimit();
                    }
                    
                    String back = Stage.getBackground(maxTime);
                    ambNames2[2] = back + ".amb";
                    outNames2[2] = back + ".out";
                    
                    // index skips the player entry when actors[0] is still loaded, and offset
                    // counts the further entries to refill. With the same player and background
                    // only the opponent is refilled; a new background adds entry 2; a cleared
                    // actors[0] starts the run at 0.
                    int index = 0; 
                    int offset = 0;
                    
                    if (this.actors[0] != null) {
                        index = 1;
                    }

                    // Reload only what is missing or has changed.
                    if (this.actors[3] == null) {
                        // Only the first bout has no actors[3], and then all four entries load.
                        offset = 4;
                    } else {
                        if (this.lastDifficulty == maxTime) {
                            offset = 2 - index;
                        } else {
                            this.actors[2] = null;
                            offset = 3 - index;
                        }
                    }
                    // Recorded after the comparison above, so the next bout compares against this
                    // bout's background.
                    this.lastDifficulty = maxTime;

                    // Runs in the background. Sub-step 1 polls it before anything reads the new
                    // drawers.
                    this.loader = new AnimLoader(am, this.actors, ambNames2, outNames2, index, offset, this.assetIndexes);
                    this.loader.start();                             
                    
                    // The break keeps this frame from falling into the help window while loading.
                    this.subState++;
                    break;
                } else if (this.subState == 1){
                    // The loading text keeps showing while state is 1.
                    if (this.loader.isAlive()) {
                        break;
                    }
                    
                    // Stop the loader.
                    this.loader = null;
                    
                    // Reset here because this frame falls through into state 2, which starts at
                    // sub-step 0.
                    this.subState = 0;
                    
                    // Pars 80 and 100 give scales 0.8 and 1.0.
                    int par0 = this.fighters[0].getPar();
                    int par1 = this.fighters[1].getPar();

                    if (par0 < par1) {
                        this.bodyScales[0] = (float)par0 / par1;
                        this.bodyScales[1] = 1.0F;
                    } else {
                        this.bodyScales[0] = 1.0F;
                        this.bodyScales[1] = (float)par1 / par0;
                    }
                    
                    // Each unit of scaled body width is worth 4032/16 = 252 arena units. Scales
                    // 0.8 and 1.0 with widths 10 and 12 give (8 + 12) * 252 = 5040.
                    this.arenaWidth = (int)((this.bodyScales[0] * this.fighters[0].getBodyWidth() + this.bodyScales[1] * this.fighters[1].getBodyWidth()) * 4032.0F / 16.0F);
                    
                    this.state  = 2;
                }
                
            case 2: // Shows the help window.
                // The window is freed after its first close, so later bouts skip straight to state
                // 3.
                if (this.sprites[SPR_MENU] != null) {
                    if (this.subState == 0) {
                        // Sub-step 0 loops the window's opening animation until a touch arrives.
                        this.sprites[SPR_MENU].advance(0);
                        
                        if (touch == null) {
                            break;
                        }
                        
                        // The first touch plays sound 0, calls setSoundEnabled(false) on the host
                        // and starts the closing animation.
                        host.getSoundManager().playSound(0);
                        host.setSoundEnabled(false);
                        
                        this.subState = 1;
                    }

                    if (this.subState == 1) {
                        this.sprites[SPR_MENU].advance(1);

                        // Wait until the window has closed.
                        if (this.sprites[SPR_MENU].isPlaying(1)) {
                            break;
                        }
                    }
                    
                    // Free the help window.
                    this.sprites[SPR_MENU] = null;
                }

                // Reached once the help window is gone, or on every bout after the first.
                this.state = 3;
                
            case 3: // Places the wrestlers.
                // Both wrestlers start arenaWidth + 192 apart around the centre, with position
                // equal to target so they do not glide. With arenaWidth 1008 they start at -600
                // and 600.
                this.targetPositions[0] = this.bodyPositions[0][0] = -(this.arenaWidth + 192) / 2;
                this.targetPositions[1] = this.bodyPositions[1][0] = (this.arenaWidth + 192) / 2;
                
                for (int i = 0; i < 2; i++) {                    
                    this.bodyPositions[i][1] = 0;
                    
                    this.animIds[i] = 6;
                    this.animLooping[i] = true;
                }
                
                // Replays from the result menu also enter here, so the balance and timers start
                // fresh.
                this.progress = 50;
                this.frameTimer = 0;
                this.effectTimer = 0;

                this.state = 4;
                
            case 4: // Introduces the opponent.
                // Check if the data is loaded.
                if (this.loader != null && this.loader.isAlive()) {
                    // frameTimer is held at 0 while a loader runs, so the introduction timing
                    // below starts only after loading.
                    this.frameTimer = 0;
                    break;
                }
                
                this.loader = null;
                
                // Sub-steps 0 and 2 show the player and the opponent sliding in and out for 41
                // frames each, with sound 11 at frame 10. Sub-step 1 ends after 31 frames through
                // its own check.
                switch (this.subState) {
                    case 0:
                    case 2:
                        if (this.frameTimer == 10) {
                            host.getSoundManager().playSound(11);
                        }
                        
                        break;                            
                    case 1:
                        if (this.frameTimer > 30) {
                            this.frameTimer = 0;
                            this.subState++;
                        }
                        
                        break;
                }
                
                // After sub-step 2 the count reaches 3 and the match entrance begins; the
                // end-of-frame reset then sets subState back to 0.
                if (this.frameTimer > 40) {
                    this.frameTimer = 0;
                    this.subState++;
                    
                    // Check if the introduction has finished.
                    if (this.subState == 3) {
                        this.state = 5;
                        break;
                    }
                }   
                
                break;
                
            case 5: // The wrestlers enter the ring.
                // Rewinds overlay animations 5 and 6 of sprites[0], then plays 5.
                host.getSoundManager().playSound(2);
                
                this.sprites[0].setFrame(5, 0);
                this.sprites[0].setFrame(6, 0);
                
                this.currentAnim = 5;
                
                // Both wrestlers start 320 units up and drop 16 per frame, landing after 20
                // frames.
                this.bodyPositions[0][1] = this.bodyPositions[1][1] = 320;
                
                this.state = 6;
                
            case 6: // Fall down.
                // The drop continues while the overlay animations play, but the state changes only
                // when they end.
                if (this.bodyPositions[0][1] > 0) {
                    this.bodyPositions[0][1] -= 16;
                }
                
                if (this.bodyPositions[1][1] > 0) {
                    this.bodyPositions[1][1] -= 16;
                }
                
                // Sub-step 0 falls into 1 in the same frame as soon as animation 5 ends, so
                // animation 6 is checked right away.
                switch (this.subState) {
                    case 0:
                        // Check if the animation has finished.
                        if (!this.sprites[0].isPlaying(this.currentAnim)) {
                            this.currentAnim = 6;
                            this.subState++;
                        } else {
                            break;
                        }
                    case 1:
                        // Check if the animation has finished.
                        if (!this.sprites[0].isPlaying(this.currentAnim)) {
                            this.currentAnim = -1;
                            this.state     = 7;
                        }
                        
                        break;
                }
                
                break;
                
            case 7: // Starts the match.
                // State 10 returns here after a bonus phase, so the music and all four spawn
                // timers restart together with frameTimer.
                host.getSoundManager().playBgm(0, 1);
                
                this.state = 8;
                this.frameTimer = 0;
                
                // With the default spawnRange 15 and minDelay 15, the first type-0 spawn lands
                // between frames 150 and 299 and the first type-1 spawn between frames 60 and 119.
                this.spawnTimers[0] = SumoGameScene.random.nextInt(this.spawnRange * 10) + this.minDelay * 10;
                this.spawnTimers[1] = SumoGameScene.random.nextInt(this.spawnDelayRange) + this.spawnDelayRange;
                // With player spawnRate 1 this gives (15 to 29) * 5 / 3, frames 25 to 48.
                this.spawnTimers[2] = (SumoGameScene.random.nextInt(this.spawnRange) + this.minDelay) * 5 /
                        (this.fighters[0].getSpawnRate() + 2);
                // With ballInterval 127 and opponent spawnRate 2, the first opponent push comes at
                // frame 63.
                this.spawnTimers[3] = this.ballInterval / this.fighters[1].getSpawnRate();
                
            case 8: // Match process.
                // progress is the value computed at the end of the previous frame.
                if (this.progress == 0 || this.progress == 100) {
                    // One side was pushed out.
                    this.state = 11;
                
                    break;
                } 
                
                // Every 20 frames currentDelays[2] drops by 2 while above 10, and every
                // (wins+1)*20 frames it jumps back to maxDelays[2]. With wins = 2 and a ceiling of
                // 70 it goes 68, 66, then 70 at frame 60. With wins = 0 both checks hit on the
                // same frames and the reset wins.
                if (this.frameTimer % 20 == 0 && this.currentDelays[2] > 10) {
                    this.currentDelays[2] -= 2;
                }
                
                if (this.frameTimer % ((this.wins + 1) * 20) == 0) {
                    this.currentDelays[2] = this.maxDelays[2];
                }
                
                int hit = 0;

                // Only types 0 to 2 are spawned here; entry 3 of spawnTimers drives the opponent's
                // push below.
                for (int i = 0; i < 3; i++) {
                    if (this.frameTimer == this.spawnTimers[i]) {
                        // Passed as the fifth argument of Sprite.spawn. Type 2 replaces it with 6
                        // / (spawnRate + 3), which is 1.5 for spawnRate 1.
                        float angle = 1.0F;
                        
                        switch (i) {
                            case 0:
                                // Later type-0 gaps use minDelay * 20, not the * 10 of the first
                                // spawn: 300 to 449 frames with the defaults.
                                this.spawnTimers[i] = this.frameTimer + SumoGameScene.random.nextInt(this.spawnRange * 10) +
                                    this.minDelay * 20;
                                
                                break;
                            case 1:
                                // Type 1 uses the current baseDelay, so its gaps shrink as
                                // baseDelay is lowered in state 1.
                                this.spawnTimers[i] = this.frameTimer + SumoGameScene.random.nextInt(this.spawnDelayRange) + 
                                    this.baseDelay;
                                
                                break;
                            case 2:
                                this.spawnTimers[i] = this.frameTimer + (SumoGameScene.random.nextInt(this.spawnRange) + this.minDelay) * 5 / 
                                    (this.fighters[0].getSpawnRate() + 2);
                                angle = 6.0F / (this.fighters[0].getSpawnRate() + 3);
                                
                                break;
                        }
                        
                        // The player's getStarThreshold value is passed to spawn as its last
                        // argument.
                        int specialFlag = this.fighters[0].getStarThreshold();
                        
                        // The timer was already rescheduled above, so a skipped type-1 spawn only
                        // costs this one chance and does not stall the timer.
                        if ((this.effectTimer > 0 || specialFlag == 2) && i == 1) {
                            continue;
                        }
                        
                        // A value of 1 while the star effect runs is passed on as 6.
                        if (specialFlag == 1 && this.effectTimer > 0) {
                            specialFlag = 6;
                        }
                        
                        // Spawn a projectile into a free slot.
                        for (int j = 0; j < this.projectiles.length; j++) {
                            if (this.projectiles[j] == null) {
                                this.projectiles[j] = new Sprite();
                                
                                // x is 0 to 383 and y is 0 to 319. The left half maps to x 64 to
                                // 255 and the right half to 598 to 789, leaving the screen centre
                                // free; y maps to 80 to 399.
                                int[] pos = { SumoGameScene.random.nextInt(384), SumoGameScene.random.nextInt(320) };

                                // The spawn goes into the first free entry. With all 32 entries
                                // taken the spawn is dropped, although the timer has already
                                // advanced.
                                if (pos[0] < 192) {
                                    this.projectiles[j].spawn(i, this.currentDelays[i], pos[0] + 64, pos[1] + 80, angle, specialFlag);
                                } else {
                                    this.projectiles[j].spawn(i, this.currentDelays[i], pos[0] + 406, pos[1] + 80, angle, specialFlag);
                                }

                                host.getSoundManager().playSound(7);
                                
                                break;
                            }
                        }
                    }
                }

                // The opponent's push only sets the sign here. The size of any negative push is
                // rerolled later in the frame.
                if (this.frameTimer == this.spawnTimers[3]) {
                    this.spawnTimers[3] = this.frameTimer + this.ballInterval / this.fighters[1].getSpawnRate();
                    
                    // The opponent pushes.
                    push = -100;
                } else {
                    push = 0;
                }
                
                // With starThreshold 0 the star effect discards touches, so no projectile is hit
                // and no miss is counted.
                if (this.effectTimer > 0) {
                    this.effectTimer--;
                    
                    if (this.fighters[0].getStarThreshold() == 0) {
                        touch = null;
                    }
                }
                
                // update(touch) returns what happened to the projectile this frame. Inactive
                // projectiles are freed here, which opens their slots for spawning.
                for (int i = 0; i < this.projectiles.length; i++) {
                    if (this.projectiles[i] != null) {
                        if (this.projectiles[i].isActive()) {
                            switch (this.projectiles[i].update(touch)) {
                                case 1:
                                    push += 100;
                                    hit = 1;
    
                                    host.getSoundManager().playSound(8);
                                    
                                    break;
                                    
                                case 2:
                                    push +=  300;
                                    hit = 1;
    
                                    host.getSoundManager().playSound(8);
                                    host.getSoundManager().playSound(9);
                                    
                                    this.addSlot(touch, 26, 1.0F);

                                    // A strong hit also postpones the opponent's next push. The
                                    // divisor is capped at 3, so the postponement is never shorter
                                    // than ballInterval / 3.
                                    if (this.fighters[1].getSpawnRate() < 3) {
                                        this.spawnTimers[3] = this.frameTimer + this.ballInterval / this.fighters[1].getSpawnRate();
                                    } else {
                                        this.spawnTimers[3] = this.frameTimer + this.ballInterval / 3;
                                    }
                                    
                                    break;
                                    
                                // The state switch takes effect next frame, because the break
                                // below ends this frame's state work.
                                case 3:
                                    this.state = 9;
    
                                    hit = 1;
                                    
                                    break;
                                    
                                // Makes the effect last exactly as long as animation 15 of
                                // sprites[0].
                                case -3: // Activate a star.
                                    this.effectTimer = this.sprites[0].getDuration(15);
    
                                    host.getSoundManager().playSound(10);
                                    
                                    hit = 1;
                                    
                                    break;
                            }
                        } else {
                            this.projectiles[i] = null;
                        }
                    }
                }
                
                // A touch that hit nothing counts as a miss.
                if (touch != null) {
                    // A miss adds -100 to the push and shows effect 25 at the touch; the break
                    // skips the plain touch effect 21.
                    if (hit == 0) {
                        host.getSoundManager().playSound(10);
                        
                        push -= 100;
    
                        this.addSlot(touch, 25, 1.0F);
                        
                        break;
                    }
                }
                
                // addSlot ignores a null position, so effect 21 appears only when a touch landed.
                this.addSlot(touch, 21, 1.0F);
                
                break;

            case 9: // Starts the bonus phase.
                // Ends any star effect. The phase runs animation 8 of sprites[0], rewound below.
                this.effectTimer = 0;
                this.bonusPoints = 5000;

                host.getSoundManager().playSound(5);
                
                this.state = 10;
                
                this.sprites[0].setFrame(8, 0);
                this.frameTimer = 0;

                // Remove the projectiles of type 1.
                for (int i = 0; i < this.projectiles.length; i++) {
                    // Type-1 projectiles are removed before the bonus phase begins.
                    if (this.projectiles[i] != null && this.projectiles[i].getType() == 1) {
                        this.projectiles[i] = null;
                    }
                }
                
                this.currentDelays[2] = this.maxDelays[2];
                
            case 10: // Updates the bonus phase.
                // The balance is checked before anything else, so a push-out during the bonus
                // phase also leads to the losing animation.
                if (this.progress == 0 || this.progress == 100) {
                    this.state = 11;
                    break;
                } 
                
                this.sprites[0].advance(8);
                
                if (this.sprites[0].isPlaying(8)) {
                    // While animation 8 plays, a type-2 projectile spawns every 6 frames after
                    // frame 45: frames 48, 54 and so on.
                    if (this.frameTimer > 45 && this.frameTimer % 6 == 0) {
                        // Spawn a projectile into a free slot.
                        for (int i = 0; i < this.projectiles.length; i++) {
                            if (this.projectiles[i] == null) {
                                this.projectiles[i] = new Sprite();
                                
                                // Points above the line y = 160 - x/2 go to the upper-left area,
                                // the rest to the lower right. For example, (100, 80) lands at
                                // (164, 144), and (300, 20) lands at (764, 324).
                                int xPos = (SumoGameScene.random.nextInt(320));
                                int yPos = (SumoGameScene.random.nextInt(160));
                                
                                if (yPos < 160 - xPos/2) {
                                    this.projectiles[i].spawn(2, 40, xPos + 64, yPos + 64, 1.0F, 0);
                                } else {
                                    this.projectiles[i].spawn(2, 40, xPos + 464, yPos + 304, 1.0F, 0);
                                }
                                
                                break;
                            }
                        }
                    }
                } else {
                    // Once animation 8 ends, the match restarts from state 7. The loop below
                    // resets the state to 10 while any projectile is still active, so the phase
                    // lasts until the field is clear.
                    this.state = 7;
                }
                
                if (this.frameTimer == 75) {
                    // Play a sound effect.
                    host.getSoundManager().playSound(6);
                } 

                // Opponent pushes do not apply during the bonus phase.
                push = 0;
                for (int i = 0; i < this.projectiles.length; i++) {
                    if (this.projectiles[i] != null) {
                        if (this.projectiles[i].isActive()) {
                            switch (this.projectiles[i].update(touch)) {
                                case 1:
                                case 2:
                                    // With leftSpeed 70 the first hit adds 5000/70 = 71 and the
                                    // second 4800/70 = 68.
                                    push += this.bonusPoints / this.leftSpeed; 
                                    this.bonusPoints -= 200;

                                    host.getSoundManager().playSound(8);
                                    
                                    break;
                            }
                            this.state = 10;
                        } else {
                            this.projectiles[i] = null;
                        }
                    }
                }
                
                // The effect position matches the player's draw position plus the camera offset,
                // because slots are drawn after the camera translation is undone.
                if (push > 0) {
                    if (this.leftCooldown == 0) {
                        this.addSlot(new int[] {
                            427 + (int)this.cameraOffset[0] + this.bodyPositions[0][0]/9,
                            240 + (int)this.cameraOffset[1] - this.bodyPositions[0][0]/16
                        }, 2, this.bodyScales[0]);

                        this.leftCooldown = (sprites[0].getDuration(2))/2;
                    }

                }
                
                if (touch != null) {
                    this.addSlot(touch, 21, 1.0F);
                }

                break;
                
            case 11: // Starts the losing animation.
                // progress 0 means the player was pushed out and 100 means the opponent was.
                host.getSoundManager().stopBgm(0);
                
                if (this.progress == 0) {
                    this.animIds[0] = 5;
                    this.currentAnim = 4;
                    
                    this.actors[0].setFrame(this.animIds[0], 0);
                    
                    // Lose sound of the left side.
                    host.getSoundManager().playSound(4);
                } else {
                    this.animIds[1] = 5;
                    this.currentAnim = 7;
                    
                    this.actors[1].setFrame(this.animIds[1], 0);
                    
                    // Lose sound of the right side.
                    host.getSoundManager().playSound(3);
                }

                // With looping off, the losing animation 5 is not reset to idle when it ends.
                this.animLooping[1] = this.animLooping[0] = false;
                this.sprites[0].setFrame(this.currentAnim, 0);
                
                // Remove all projectiles.
                for (int j = 0; j < this.projectiles.length; j++) {
                    // All projectile slots are cleared, so none remain for the next bout or a
                    // replay.
                    this.projectiles[j] = null;
                }
                
                this.state     = 12;
                
            case 12: // Updates the losing animation.
                // The loser's target moves 24 units per frame off its own side, and the glide at
                // the end of update follows it.
                if (this.progress == 0) {
                    this.targetPositions[0] -= 24;
                } else {
                    this.targetPositions[1] += 24;
                }
                
                // Check if the animation has finished.
                if (!this.sprites[0].isPlaying(this.currentAnim)) {
                    // The next window depends on the result. A player loss leads to the high-score
                    // window (sprites[3]), the first win over fighter 41 leads to the window drawn
                    // in state 18 (sprites[4]), and any other win leads to the character window
                    // (sprites[2]). Each next state polls this loader.
                    this.currentAnim = -1;
                    
                    if (this.progress == 0) {
                        this.state = 15;
                        
                        AssetManager am = host.getContext().getResources().getAssets();
                        this.loader = new AnimLoader(am, this.sprites, this.ambNames, this.outNames, 3, 1);
                    } else if (!this.bonusUnlocked && this.fighters[1].getId() == 41) {
                        this.bonusUnlocked = true;
                        this.state = 17;
                        
                        AssetManager am = host.getContext().getResources().getAssets();
                        this.loader = new AnimLoader(am, this.sprites, this.ambNames, this.outNames, 4, 1);
                    } else {
                        this.state = 13;
                        
                        AssetManager am = host.getContext().getResources().getAssets();
                        this.loader = new AnimLoader(am, this.sprites, this.ambNames, this.outNames, 2, 1);
                    }
                    
                    this.loader.start();
                }
                
                break;
                
            case 13: // Waits for the character window to load.
                // The state switches only after the character window has loaded; until then the
                // break keeps the frame in state 13.
                if (!this.loader.isAlive()) {
                    this.loader = null;
                    host.getSoundManager().playSound(11);
                    this.state = 14;
                    // Keeps a touch handled in state 14 this same frame from being cleared by the
                    // end-of-frame reset.
                    previousState = this.state;
                } else {
                    break;
                }
                
            case 14: // Shows the character window.
                // The character window is a press-then-confirm choice between the player's box (x
                // 81 to 399) and the opponent's box (x 458 to 776), both at y 49 to 299.
                int[] selection = new int[2];
                
                switch (this.subState) {
                    case 0:
                        this.sprites[SPR_DIAG].advance(0);
                        this.sprites[SPR_DIAG].advance(2);
                        
                        if (touch != null) {
                            // A touch inside a box starts pressing it: sub-step 1 for the player's
                            // wrestler and 2 for the opponent's.
                            if (80 < touch[0] && touch[0] < 400 && 48 < touch[1] && touch[1] < 300) {
                                this.subState = 1;
                            } else if (457 < touch[0] && touch[0] < 777 && 48 < touch[1] && touch[1] < 300) {
                                this.subState = 2;
                            }
                        }
                        
                        break;
                    case 1:
                    case 3:
                        // Sub-steps 1 and 3 track the player's box while held. 1 means the pointer
                        // is inside and 3 means it was dragged out. A release inside confirms, and
                        // a release outside or a lost hold returns to sub-step 0.
                        if (host.isKeyReleased(selection)) {
                            if (80 < selection[0] && selection[0] < 400 && 48 < selection[1] && selection[1] < 300) {
                                // Keep the current wrestler.
                                host.getSoundManager().playSound(0);
                                this.subState = 5;
                            } else {
                                this.subState = 0;
                            }
                        } else if (host.isKeyHeld(selection)) {
                            // Sub-step 3 draws the box unpressed.
                            if (80 < selection[0] && selection[0] < 400 && 48 < selection[1] && selection[1] < 300) {
                                this.subState = 1;
                            } else {
                                this.subState = 3;
                            }
                        } else {
                            this.subState = 0;
                        }
                        
                        break;
                    case 2:
                    case 4:
                        if (host.isKeyReleased(selection)) {
                            if (457 < selection[0] && selection[0] < 777 && 48 < selection[1] && selection[1] < 300) {
                                // Take over the opponent's wrestler.
                                host.getSoundManager().playSound(0);
                                // State 1 builds the player's fighter from this id on the next
                                // bout.
                                host.getTimeline().setValue(4, this.fighters[1].getId());
                                // Clearing actors[0] makes the next bout loader start its run at
                                // the player entry. actors[3] reuses the opponent's loaded drawer
                                // as the player's second image.
                                this.actors[0] = null;
                                this.actors[3] = this.actors[1];
                                this.subState = 6;
                            } else {
                                this.subState = 0;
                            }
                        } else if (host.isKeyHeld(selection)) {
                            if (457 < selection[0] && selection[0] < 777 && 48 < selection[1] && selection[1] < 300) {
                                this.subState = 2;
                            } else {
                                this.subState = 4;
                            }
                        } else {
                            this.subState = 0;
                        }
                        
                        break;
                    case 5:
                    case 6:
                        // Sub-steps 5 and 6 play the window's closing animations 1 and 3; the next
                        // bout starts only when both have ended.
                        this.sprites[SPR_DIAG].advance(1);
                        this.sprites[SPR_DIAG].advance(3);
                        
                        if (!this.sprites[SPR_DIAG].isPlaying(1) && !this.sprites[SPR_DIAG].isPlaying(3)) {
                            // A won bout raises both wins and score; the freed character window is
                            // loaded again after the next win.
                            this.wins++;
                            this.score++;
                            this.sprites[SPR_DIAG] = null;
                            this.state = 1;
                        }
                        
                        break;
                }
                
                break;
                
            case 15: // Waits for the high-score window to load.
                if (!this.loader.isAlive()) {
                    // Animation loading completed with the state change.
                    this.loader = null;
                    this.state = 16;
                    // Keeps the sub-step that state 16 uses from being reset in this same frame.
                    previousState = this.state;
                    
                    // Start the menu animation.
                    this.selectedButton = 0;
                    // No button is selected and both buttons show their normal frames.
                    this.leftButtonFrame = 26;
                    this.rightButtonFrame = 30;

                    // Check if the score is up to record.
                    if (this.score > this.highScore) {
                        // Update the high-score.
                        this.highScore = this.score;
                        host.getTimeline().setValue(2, this.score);

                        this.newHighScore = true;
                        
                        host.getSoundManager().playSound(6);
                    } else {
                        this.newHighScore = false;
                    }

                    // frameTimer is reset when the result window appears.
                    this.frameTimer = 0;
                } else {
                    break;
                }
                
            case 16: // Navigates the menu buttons.
                // Sub-step 0 waits for a choice, and sub-steps 1 and 2 play the closing animations
                // before going to the title or replaying.
                switch (this.subState) {
                    case 0:
                        this.sprites[SPR_UNLCK].advance(0);

                        // Animation 2 plays first; animation 3 is advanced only after animation 2
                        // has ended.
                        if (this.newHighScore) {
                            this.sprites[SPR_UNLCK].advance(2);

                            if (!this.sprites[SPR_UNLCK].isPlaying(2)) {
                                this.sprites[SPR_UNLCK].advance(3);
                            }
                        }
                        
                        this.sprites[SPR_UNLCK].advance(4);
                        this.sprites[SPR_UNLCK].advance(26);
                        this.sprites[SPR_UNLCK].advance(30);
                        
                        // A touch selects a button only when none is selected. The left box is x
                        // 148 to 322 and the right box x 532 to 706, both at y 333 to 421.
                        if (this.selectedButton == 0 && touch != null) {
                            if (147 < touch[0] && touch[0] < 323 && 332 < touch[1] && touch[1] < 422) {
                                this.leftButtonFrame = 29;
                                this.selectedButton = 1;
                            }

                            if (531 < touch[0] && touch[0] < 707 && 332 < touch[1] && touch[1] < 422) {
                                this.rightButtonFrame = 33;
                                this.selectedButton = 2;
                            }
                        }
                        
                        if (this.selectedButton == 0) {
                            break;
                        }
                        
                        int[] release = new int[2];
                        
                        // When isKeyDown reports true, a point still inside the selected button
                        // confirms it, and any other point drops the selection.
                        if (host.isKeyDown(release)) {
                            if (this.selectedButton == 1 && 147 < release[0] && release[0] < 323 && 332 < release[1] && release[1] < 422) {
                                // Start another game.
                                host.getSoundManager().playSound(6);                              
                                this.subState = 2;                   
                            } else if (this.selectedButton == 2 && 531 < release[0] && release[0] < 707 && 332 < release[1] && release[1] < 422) {
                                // Go to the title.
                                host.getSoundManager().playSound(0);
                                this.subState = 1;
                            } else {
                                this.leftButtonFrame = 26;
                                this.rightButtonFrame = 30;                         
                                this.selectedButton = 0;
                            }
                            
                            break;                            
                        } else if (host.isKeyReleased(release)) {
                            // When isKeyReleased reports true, the selected button only shows
                            // whether the point is still over it.
                            if (this.selectedButton == 1) {
                                if (147 < release[0] && release[0] < 323 && 332 < release[1] && release[1] < 422) {
                                    this.leftButtonFrame = 29;
                                } else {
                                    this.leftButtonFrame = 26;
                                }
                            } else if (this.selectedButton == 2) {
                                if (531 < release[0] && release[0] < 707 && 332 < release[1] && release[1] < 422) {
                                    this.rightButtonFrame = 33;
                                } else {
                                    this.rightButtonFrame = 30;
                                }       
                            }
                            
                            break;
                        } else {
                            // With no report from the host, the selection is dropped and both
                            // buttons return to normal.
                            this.selectedButton = 0;
                            this.leftButtonFrame = 26;
                            this.rightButtonFrame = 30;
                        }
                        
                        break;                        
                    case 1:
                        this.sprites[SPR_UNLCK].advance(1);
                        this.sprites[SPR_UNLCK].advance(5);
                        this.sprites[SPR_UNLCK].advance(27);
                        this.sprites[SPR_UNLCK].advance(31);
                        
                        // Check if the menu is going to the title.
                        if (!this.sprites[SPR_UNLCK].isPlaying(1) && !this.sprites[SPR_UNLCK].isPlaying(5)) {
                            // Return to the title.
                            Sprite.setRenderer(null);
                            // The only false return of update; the renderer set in state 0 is
                            // cleared first.
                            return impact;
                        }

                        break;                        
                    case 2:
                        this.sprites[SPR_UNLCK].advance(1);
                        this.sprites[SPR_UNLCK].advance(5);
                        this.sprites[SPR_UNLCK].advance(27);
                        this.sprites[SPR_UNLCK].advance(31);
                        
                        // Check if the menu is going to the match.
                        if (!this.sprites[SPR_UNLCK].isPlaying(1) && !this.sprites[SPR_UNLCK].isPlaying(5)) {
                            // Start the match.
                            this.score = 0;
                            // The replay skips state 1, so the same fighters meet again without
                            // reloading, and wins keeps its count.
                            this.state  = 3;
                        }
                        
                        break;
                }
                
                break;
                
            case 17: // Waits for the congratulations window to load.
                if (!this.loader.isAlive()) {
                    // Animation loading completed with the state change.
                    this.loader = null;
                    // Loading is done here; state 18 waits for a touch.
                    host.getSoundManager().playSound(15);
                    this.state = 18;
                } else {
                    break;
                }
                
            case 18: // Shows the congratulations window.
                // Touch the screen to move to the character window.
                if (touch != null) {
                    // A touch frees the window drawn in state 18 and moves on through the
                    // character window, which a new loader fills.
                    this.state = 13;
                    
                    this.sprites[4] = null;
                    AssetManager am = host.getContext().getResources().getAssets();
                    this.loader = new AnimLoader(am, this.sprites, this.ambNames, this.outNames, 2, 1);
                    this.loader.start();
                }

                break;
        }
        
        // Animation 24 of sprites[0] is the progress cursor draw places; it runs once loading is
        // over.
        if (this.state > 0) {
            this.sprites[0].advance(24);
        }
        
        // The overlay animation chosen by states 5, 6, 11 and 12 advances here, after the states
        // have read isPlaying.
        if (this.currentAnim != -1) {
            this.sprites[0].advance(this.currentAnim);
        }
        
        // Move the wrestlers toward their targets.
        for (int i = 0; i < 2; i++) {
            // Each step covers 1/24 of the remaining distance plus 24 units and is clamped at the
            // target. From -600 toward 0 the first step is 600/24 + 24 = 49, reaching -551.
            if (this.bodyPositions[i][0] < this.targetPositions[i]) {
                this.bodyPositions[i][0] += (this.targetPositions[i] - this.bodyPositions[i][0])/24 + 24;
                
                if (this.bodyPositions[i][0] > this.targetPositions[i]) {
                    this.bodyPositions[i][0] = this.targetPositions[i];
                }
            } else if (this.bodyPositions[i][0] > this.targetPositions[i]) {
                this.bodyPositions[i][0] -= (-this.targetPositions[i] + this.bodyPositions[i][0])/24 + 24;
                
                if (this.bodyPositions[i][0] < this.targetPositions[i]) {
                    this.bodyPositions[i][0] = this.targetPositions[i];
                }
            }
        } 

        if (this.rightCooldown > 0) {
            this.rightCooldown--;
        }

        if (this.leftCooldown > 0) {
            this.leftCooldown--;
        }
        
        // push keeps its value through this point: positive pushes the opponent toward its edge
        // and negative pushes the player toward theirs.
        int maxWidth = this.arenaWidth;
        
        if (push > 0) {
            // Pushes move the targets only while the wrestlers are within arenaWidth of each
            // other; otherwise the pushing side closes the gap.
            if (this.targetPositions[1] - this.targetPositions[0] <= maxWidth) {
                // With push 100 and leftSpeed 70 both targets move 140 to the right. With push 300
                // the opponent moves 420 but the player still moves only 140.
                this.targetPositions[1] += push * 2 * this.leftSpeed/100;
                
                if (push > 100) {
                    this.targetPositions[0] += this.leftSpeed * 200/100; 
                    this.animIds[0] = 2;
                    this.animIds[1] = 4;
                } else {
                    this.targetPositions[0] += push * 2 * this.leftSpeed/100; 
                    this.animIds[0] = 1;
                    this.animIds[1] = 3;
                }

                this.actors[1].setFrame(this.animIds[1], 0);

                if (this.rightCooldown == 0) {
                    this.addSlot(new int[] {
                        427 + (int)this.cameraOffset[0] + this.bodyPositions[1][0]/9,
                        240 + (int)this.cameraOffset[1] - this.bodyPositions[1][0]/16
                    }, 3, this.bodyScales[1]);
                    
                    this.rightCooldown = (sprites[0].getDuration(3))/2;
                }
            } else {
                // Closing the gap moves the player 192 units, or snaps the player to exactly
                // arenaWidth from the opponent when arenaWidth is below 192.
                if (maxWidth < 192) {
                    this.targetPositions[0] = this.targetPositions[1] - maxWidth;
                } else {
                    this.targetPositions[0] += 192;
                }
                this.animIds[0] = 0;
            }

            // Restarts the player's animation chosen above.
            this.actors[0].setFrame(this.animIds[0], 0);
        } else if (push < 0) {            
            // Only the sign of a negative push matters. It is rerolled to -100 three times in four
            // and to -300 otherwise.
            if (SumoGameScene.random.nextInt(4) < 3) {
                push = -100;
            } else {
                push = -300;
            }

            // This mirrors the positive case, using rightSpeed and moving the targets left.
            if (this.targetPositions[1] - this.targetPositions[0] <= maxWidth) {
                this.targetPositions[0] += push * 2 * this.rightSpeed/100;
                
                if (push < -100) {
                    this.targetPositions[1] -= rightSpeed * 200/100; 
                    this.animIds[1] = 2;
                    this.animIds[0] = 4;
                } else {
                    this.targetPositions[1] += push * 2 * this.rightSpeed/100; 
                    this.animIds[1] = 1;
                    this.animIds[0] = 3;
                }

                this.actors[0].setFrame(this.animIds[0], 0);
            
                // The effect is placed at the player, who takes the push.
                if (this.rightCooldown == 0) {
                    this.addSlot(new int[] {
                        427 + (int)this.cameraOffset[0] + this.bodyPositions[0][0]/9,
                        240 + (int)this.cameraOffset[1] - this.bodyPositions[0][0]/16
                    }, 3, this.bodyScales[0]);
                    
                    this.rightCooldown = (sprites[0].getDuration(3))/2;
                }
            } else {
                if (maxWidth < 192) {
                    this.targetPositions[1] = this.targetPositions[0] + maxWidth;
                } else {
                    this.targetPositions[1] -= 192;
                }
                this.animIds[1] = 0;
            }

            // Restarts the opponent's animation chosen above.
            this.actors[1].setFrame(this.animIds[1], 0);
        }

        // This works out to 50 + midpoint * 100 / (4032 - arenaWidth), where midpoint is the
        // average of the two targets. With arenaWidth 1008 and targets at -504 and 504 it gives
        // 50; shifting both targets by 1512 gives 100.
        int modifiedProgress = (4032 + this.targetPositions[0] + this.targetPositions[1] - maxWidth)/2;
        
        int maxProgress = 4032 - maxWidth;
        
        // Integer division truncates the percentage toward zero before clamping.
        this.progress = modifiedProgress * 100/maxProgress;
        
        if (this.progress <= 0) {
            this.progress = 0;
        } else if (this.progress >= 100) {
            this.progress = 100;
        }
        
        // A target past either half of the 4032-unit ring decides the bout regardless of the
        // midpoint.
        if (this.targetPositions[0] < -2016) {
            this.progress = 0;
        }
        
        if (this.targetPositions[1] > 2016) {
            this.progress = 100;
        }
        
        if (this.shakeTimer > 0) {
            this.shakeTimer--;
        } 
        
        // Advance the wrestler animations and handle their impact frames.
        if (this.actors != null) {
            // actors is null until state 0 finishes. Idle wrestlers (6) are skipped.
            for (int i = 0; i <= 1; i++) {
                if (this.actors[i] != null && this.animIds[i] != 6) {
                    this.actors[i].advance(this.animIds[i]);
                    
                    boolean attacked = false;
                    // Looping animations drop back to idle when they end; the others are checked
                    // for their impact frame.
                    if (this.animLooping[i] && !this.actors[i].isPlaying(this.animIds[i])) {
                        this.animIds[i] = 6;
                    } else {
                        // Each animation has its impact frame: 8, 13, 18, 13 or 19, while the
                        // losing animation 5 has three (49, 54, 59).
                        switch (this.animIds[i]) {
                            case 0:
                                attacked = (this.actors[i].getFrame(this.animIds[i]) == 8);
                                break;
                            case 1:
                                attacked = (this.actors[i].getFrame(this.animIds[i]) == 13);
                                break;
                            case 2:
                                attacked = (this.actors[i].getFrame(this.animIds[i]) == 18);
                                break;
                            case 3:
                                attacked = (this.actors[i].getFrame(this.animIds[i]) == 13);
                                break;
                            case 4:
                                attacked = (this.actors[i].getFrame(this.animIds[i]) == 19);
                                break;
                            case 5:
                                attacked = (this.actors[i].getFrame(this.animIds[i]) == 49) ||
                                    (this.actors[i].getFrame(this.animIds[i]) == 54) ||
                                    (this.actors[i].getFrame(this.animIds[i]) == 59);
                                break;
                        }
                        
                        if (attacked) {
                            // The impact sound depends on the fighter's getTimeLimit. Only values
                            // 3 and 4 also add an effect and shake the view.
                            switch (this.fighters[i].getTimeLimit()) {
                                case 1:                                   
                                    host.getSoundManager().playSound(12);
                                    
                                    break;
                                case 2:                                   
                                    host.getSoundManager().playSound(13);
                                        
                                    break;
                                case 3:
                                case 4:                                   
                                    host.getSoundManager().playSound(14);
                                    
                                    // The position matches the wrestler's draw position plus the
                                    // camera offset, because slots are drawn outside the camera
                                    // translation.
                                    int[] slotPos = new int[] { 
                                        427 + (int)this.cameraOffset[0] + this.bodyPositions[i][0]/9,
                                        240 + (int)this.cameraOffset[1] - this.bodyPositions[i][0]/16
                                    };
                                    
                                    // Effect 1 replaces effect 0 only with the top background key
                                    // and a wrestler already past the ring edge.
                                    if (this.lastDifficulty == 4 && (this.bodyPositions[i][0] < -2016 || 2016 < this.bodyPositions[i][0])) {
                                        this.addSlot(slotPos, 1, this.bodyScales[i]);
                                    } else {
                                        this.addSlot(slotPos, 0, this.bodyScales[i]);
                                    }

                                    // Shake the screen.
                                    this.shakeTimer = (this.fighters[i].getTimeLimit() - 1) * 5;
                                    // With time limit 3 the shake lasts (3 - 1) * 5 = 10 frames
                                    // with amplitude 4.5; with time limit 4 it lasts 15 frames
                                    // with amplitude 6.0.
                                    this.shakeAmount = this.fighters[i].getTimeLimit() * 1.5F;
                                    
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // The camera follows the balance, sliding right and up as progress grows.
        this.cameraOffset[0] = 160.0F - this.progress * 3.2F;
        this.cameraOffset[1] = 0.0F + this.progress * 1.8F;
        
        // Clear the transition.
        if (this.state != previousState) {
            // Clears the sub-step for the new state unless a fall-through state synchronized
            // previousState.
            this.subState = 0;
        }

        return true;
    }

    /**
     * Draws one frame in layers: the background and wrestlers under the camera translation and
     * shake, then the screen-space bonus overlay, the progress bar, the introduction, the overlay
     * animation, the projectiles, the effect slots and the windows of the current state.
     */
    @Override
    public final void draw(GameHost host, Canvas g2d) {
        // Initialize state variables.
        int dialogX = 0;
        
        // States 0 and 1 show only the loading text. This also covers the frames in state 1 when
        // actors[2] has been cleared for a background reload.
        if (this.state == 0 || this.state == 1) {
            g2d.drawRGB(0, 0, 0);
            
            Paint textPaint = new Paint();
            textPaint.setARGB(255, 255, 255, 255);

            Rect fontSize = new Rect();

            int[] screenSize = {854, 480};
            
            // Display a loading message.
            String progress = "Now Loading";
            
            textPaint.setTextSize(24.0F);
            
            // The text is measured before the dots are added, so the centred position does not
            // shift as the dots grow.
            textPaint.getTextBounds(progress, 0, progress.length(), fontSize);
            
            // frameCount / 30 % 5 gives zero to four dots, changing every 30 frames.
            for (int i = 0; i < host.getFrameCount()/30 % 5; i++) {
                progress += ".";
            }
            
            g2d.drawText(progress, (screenSize[0] - (fontSize.right - fontSize.left))/2.0F,
                    (screenSize[1] - (fontSize.bottom - fontSize.top))/2.0F, textPaint);
            
            return;
        }
        
        // Initialize the view.
        g2d.save();
        // The world layer is drawn in camera space; restore below returns to screen space for the
        // HUD and windows.
        g2d.translate(this.cameraOffset[0], this.cameraOffset[1]);
        
        // Shake the screen.
        if (this.shakeTimer > 0) {
            int xShake = SumoGameScene.random.nextInt(2);
            int yShake = SumoGameScene.random.nextInt(2);
            
            // Each axis takes one of two offsets: x is plus or minus a quarter of the amplitude
            // and y plus or minus half of it. An amplitude of 6 gives x of ±1.5 and y of ±3.
            g2d.translate(shakeAmount * xShake / 2.0F - this.shakeAmount / 4.0F, shakeAmount * yShake - this.shakeAmount / 2.0F);
        }
        
        // Draw the background.
        this.actors[2].drawAt(0, 427, 240, g2d);

        // Draw the wrestlers.
        if (5 < this.state) {
            // The opponent is drawn first so the player appears on top.
            for (int i = 1; i >= 0; i--) {
                if (this.actors[i] != null) {
                    // Java division truncates toward zero. A wrestler at x = -600 on the ground
                    // lands at (427 - 66, 240 + 37) = (361, 277).
                    this.actors[i].drawScaled(this.animIds[i], 427 + this.bodyPositions[i][0]/9,
                            240 - this.bodyPositions[i][0]/16 - bodyPositions[i][1], this.bodyScales[i], this.bodyScales[i], g2d); 
                }
            }
        }
        
        g2d.restore();
       
        // The bonus animation is drawn in screen space, outside the camera translation.
        if (this.state == 10) {
            this.sprites[0].drawAt(8, 0, 0, g2d);
        }
        
        // Draw the progress bars.
        if (this.state < 13) {
            // Six 64-pixel cells each cover 16 points of progress. Cells below progress/16 get
            // frame 0 (full), cells above get frame 16 (empty), and the cell at that index gets 16
            // - progress % 16.
            for (int i = 0; i < 6; i++) {
                if (i < this.progress/16) {
                    this.sprites[0].setFrame(9, 0);
                } else if (i > this.progress/16) {
                    this.sprites[0].setFrame(9, 16);
                } else {
                    // At progress 50 cells 0 to 2 are full, cell 3 shows frame 14 and cells 4 and
                    // 5 are empty.
                    this.sprites[0].setFrame(9, (16 - (this.progress % 16) * 16 / 16));
                }
                
                this.sprites[0].drawAt(9, i * 64, 0, g2d);
            }
            
            this.sprites[0].drawAt(10, 0, 0, g2d);
            
            // At progress 50 the cursor sits at 3*64 + 2*64/16 = 200; at 100 it sits at 384.
            int cursor = this.progress/16 * 64 + (this.progress % 16) * 64 / 16;
            
            this.sprites[0].drawAt(24, cursor, 0, g2d);
        }
        
        // Draw the opponent introduction.
        if (this.state == 4) {
            if (this.frameTimer < 10) {
                // The portrait slides in from 600 pixels over frames 0 to 9, rests from 10 to 30,
                // and slides out to -600 by frame 40. At frame 5 the offset is 300, and at frame
                // 35 it is -300.
                dialogX = (10 - this.frameTimer) * 600/10;
            } else if (this.frameTimer > 30) {
                dialogX = (this.frameTimer - 30) * -600/10;
            }
            
            switch (this.subState) {
                case 0:
                    // A horizontal scale of -1 mirrors the player's image so it faces the
                    // opponent.
                    this.actors[3].drawScaled(0, 427 + dialogX, 300, -1, 1, g2d);
                    break;
                case 1:
                    // The graphic crosses from 600 pixels at frame 0 to the centre at frame 15,
                    // and keeps moving left until sub-step 1 ends.
                    this.sprites[0].drawAt(20, (15 - this.frameTimer) * 600/15, 0, g2d);
                    break;
                case 2:
                    this.actors[1].drawAt(0, 427 + dialogX, 300, g2d);
                    break;
            }
        }
        
        if (this.currentAnim != -1) {
            this.sprites[0].drawAt(this.currentAnim, 0, 0, g2d);
        }

        // Draw the projectiles other than type 1.
        for (int i = 0; i < this.projectiles.length; i++) {
            // Projectiles other than type 1 go first, star highlights next and type 1 last, so
            // type 1 always appears above the others.
            if (this.projectiles[i] != null && this.projectiles[i].getType() != 1) {
                this.projectiles[i].draw(g2d);
            }
        }
        
        // During the star effect with threshold 0, type-0 projectiles get frame 23 and type-2
        // projectiles get frame 22 drawn over them.
        if (this.effectTimer > 0 && this.fighters[0].getStarThreshold() == 0) {
            for (int i = 0; i < this.projectiles.length; i++) {
                if (this.projectiles[i] != null) {
                    switch (this.projectiles[i].getType()) {
                        case 0:
                            this.projectiles[i].drawFrame(g2d, 23);
                            break;
                        case 2:
                            this.projectiles[i].drawFrame(g2d, 22);
                            break;
                    }
                }
            }
        }
        
        // Draw the projectiles of type 1 on top.
        for (int i = 0; i < this.projectiles.length; i++) {
            if (this.projectiles[i] != null && this.projectiles[i].getType() == 1) {
                this.projectiles[i].draw(g2d);
            }
        }

        // Effects are drawn above all projectiles.
        this.drawSlots(g2d);
        
        // Draw the help window.
        if (this.state == 2) {
            // The help window's animation index equals its sub-step: 0 while open and 1 while
            // closing.
            this.sprites[SPR_MENU].drawAt(this.subState, 0, 32, g2d);
        }

        // Draw the character window.
        if (this.state == 14) {
            // Animation 0 of the window plays while choosing and animation 1 while closing.
            this.sprites[SPR_DIAG].drawAt((this.subState < 5)? 0: 1, 0, 0, g2d);
            
            switch (this.subState) {
                case 0:
                case 3:
                case 4:
                    // The player's image is mirrored on the left at x 240 and the opponent's is
                    // drawn on the right at x 617.
                    this.actors[3].drawScaled(0, 240, 300, -this.bodyScales[0], this.bodyScales[0], g2d);
                    this.actors[1].drawScaled(0, 240 + 377, 300, this.bodyScales[1], this.bodyScales[1], g2d);
                    
                    break;
                
                case 1:
                    // Drawing at half opacity and then restoring 2048 renders the pressed
                    // figure.
                    this.actors[3].setOpacityLimit(1024);
                    this.actors[3].drawScaled(0, 240, 300, -0.9F * this.bodyScales[0], 0.9F * this.bodyScales[0], g2d);
                    this.actors[3].setOpacityLimit(2048);
                    this.actors[1].drawScaled(0, 240 + 377, 300, this.bodyScales[1], this.bodyScales[1], g2d);
                    
                    break;
                // Sub-step 2 shows the opponent's image pressed, using the same opacity and 0.9
                // scale as sub-step 1 uses for the player.
                case 2:
                    this.actors[3].drawScaled(0, 240, 300, -this.bodyScales[0], this.bodyScales[0], g2d);
                    
                    this.actors[1].setOpacityLimit(1024);
                    this.actors[1].drawScaled(0, 240 + 377, 300, 0.9F * this.bodyScales[1], 0.9F * this.bodyScales[1], g2d);
                    this.actors[1].setOpacityLimit(2048);
                    
                    break;
                
                // While the window closes, only the chosen wrestler stays visible.
                case 5:
                    this.actors[3].drawScaled(0, 240, 300, -this.bodyScales[0], this.bodyScales[0], g2d);
                    
                    break;
                case 6:
                    this.actors[1].drawScaled(0, 240 + 377, 300, this.bodyScales[1], this.bodyScales[1], g2d);
                    
                    break;
            }
            
            // The stage numbers appear only after animation 2 of the window has ended.
            if (this.subState < 5) {
                this.sprites[SPR_DIAG].drawAt(2, 0, 0, g2d);
                
                if (!this.sprites[SPR_DIAG].isPlaying(2)) {
                    this.drawNumberCentered(this.fighters[0].getStageNumber(), 260, g2d);
                    this.drawNumberCentered(this.fighters[1].getStageNumber(), 688, g2d);
                }
            } else {
                this.sprites[SPR_DIAG].drawAt(3, 0, 0, g2d);
            }
        }

        // Sub-step 0 shows the window with both buttons in their current frames; sub-steps 1 and 2
        // show the closing frames.
        if (this.state == 16) {
            switch (this.subState) {
                case 0:
                    this.sprites[SPR_UNLCK].drawAt(0, 0, 0, g2d);
                    this.sprites[SPR_UNLCK].drawAt(this.leftButtonFrame, 0, 52, g2d);
                    this.sprites[SPR_UNLCK].drawAt(this.rightButtonFrame, 0, 52, g2d);
                    
                    break;
                    
                case 1:
                case 2:
                    this.sprites[SPR_UNLCK].drawAt(1, 0, 0, g2d);
                    this.sprites[SPR_UNLCK].drawAt(27, 0, 52, g2d);
                    this.sprites[SPR_UNLCK].drawAt(31, 0, 52, g2d);
                    
                    break;
            }

            // Once animation 2 ends, frame 3 is drawn before the numbers. While animation 2 plays,
            // it is drawn after them, on top.
            if (this.newHighScore && !this.sprites[SPR_UNLCK].isPlaying(2)) {
                this.sprites[SPR_UNLCK].drawAt(3, 0, 0, g2d);
            }
            
            // The animation index is 4 plus the sub-step, and the drawing is raised 30 pixels.
            this.sprites[SPR_UNLCK].drawAt(4 + this.subState, 0, 0 - 30, g2d);
            
            // Both numbers end at x 616 and grow to the left.
            this.drawNumberDown(this.highScore, 616, 118, g2d);
            this.drawNumberDown(this.score, 616, 238, g2d);

            if (this.newHighScore && this.sprites[SPR_UNLCK].isPlaying(2)) {
                this.sprites[SPR_UNLCK].drawAt(2, 0, 0, g2d);
            }
        }
        
        // The window loaded in state 17 is shown until a touch in state 18 frees it.
        if (this.state == 18) {
            this.sprites[4].drawAt(0, 0, 0, g2d);
        }
    }
    
    /**
     * Draws a number right-aligned, from the last digit to the left.
     */
    private void drawNumberDown(int value, int posX, int posY, Canvas g2d) {
        if (this.sprites[SPR_UNLCK] != null) {
            // Draws digits from the last to the first, 56 pixels apart, using frames 16 to 25. The
            // do-while draws a single 0 for value 0. For example, 305 at x 616 draws 5 at 616, 0
            // at 560 and 3 at 504.
            do {
                int digit = value % 10;
                
                this.sprites[SPR_UNLCK].drawAt(16 + digit, posX, posY, g2d);
                
                posX-= 56;
                
                value /= 10;
            } while (value > 0);
        }
    }

    /**
     * Draws value with window frames 4 to 13 at y 12. The first loop moves posX to the last
     * digit's position, so the leading digit lands on the given x. For example, 12 at 260 draws 2
     * at 316 and 1 at 260.
     */
    private void drawNumberCentered(int value, int posX, Canvas g2d) {
        if (this.sprites[SPR_DIAG] != null) {
            int count = value;
            posX -= 56;

            // One 56-pixel step per digit, starting one step back, leaves posX at the last digit's
            // position.
            do {
                count /= 10;
                
                posX += 56;
            } while (count > 0);
            
            // Digits are drawn from last to first, stepping back 56 pixels each time.
            do {
                int digit = value % 10;

                this.sprites[SPR_DIAG].drawAt(4 + digit, posX, 12, g2d);
                
                posX -= 56;
                
                value /= 10;
            } while (value > 0);
        }
    }

    /**
     * Advances every active effect by one frame and frees its slot as soon as setFrame on
     * sprites[0] returns false for the new frame.
     */
    private void updateSlots() {
        for (int i = 0; i < this.slotActive.length; i++) {
            if (this.slotActive[i]) {
                this.slotData[i][1]++;
                
                // setFrame both positions the shared animation and reports whether the frame is
                // accepted.
                if (!this.sprites[0].setFrame(this.slotData[i][0], this.slotData[i][1])) {
                    this.slotActive[i] = false;
                }
            }
        }
    }
    
    /**
     * Draws each active effect at its own position and scale.
     */
    private void drawSlots(Canvas g2d) {
        for (int i = 0; i < this.slotActive.length; i++) {
            if (this.slotActive[i]) {
                // Slots share the drawers of sprites[0], so each slot sets its own frame right
                // before it is drawn; two slots on the same animation still show their own frames.
                this.sprites[0].setFrame(this.slotData[i][0], this.slotData[i][1]);
                this.sprites[0].drawScaled(this.slotData[i][0], this.slotData[i][2], this.slotData[i][3], this.slotScales[i], this.slotScales[i], g2d);
            }
        }
    }
    
    /**
     * Starts animation index at the given screen position and scale in the first free slot of 32.
     * A null position adds nothing, which lets callers pass touch directly, and a call with every
     * slot in use is dropped.
     */
    private void addSlot(int position[], int index, float scale) {
        if (position != null) {
            // The frame starts at 0; updateSlots advances it on later frames.
            for (int i = 0; i < this.slotActive.length; i++) {
                if (!this.slotActive[i]) {
                    this.slotActive[i] = true;
                
                    this.slotData[i][0] = index; // Index of the animation. 
                    this.slotData[i][1] = 0;     // Current frame of the animation.
                    
                    this.slotData[i][2] = position[0];
                    this.slotData[i][3] = position[1];
                
                    this.slotScales[i] = scale;
                    
                    return;
                }
            }
        }
    }
}
