/*
 * Drives one opponent in the snowball fight: one of three human throwers, a dog or a bird, chosen
 * by the id passed to the constructor. The static load methods must run first, because the
 * constructor builds each sprite from shared static image arrays and per-strip frame sizes. A
 * StateMachine set through setStateMachine drives behaviour by calling the spawn, throw, move,
 * fire, hit and lick methods here. Those methods change position, the shown strip, the frame
 * sequence and the timer and cooldown counters, which the machine then reads back. A sprite's
 * images can be unloaded and reloaded to free memory.
 */
package com.ralmenix.snowball;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Image;

public class EnemySprite extends Sprite {
    // SPRITE IMAGES
    private static Image[] enemyImages = null; // stand, throw, hit
    /**
     * Frame count per strip, parallel to enemyImages; a frame's width is the strip width divided
     * by this count.
     */
    private static int[] enemyFrameCounts = null;
    private static int[] enemyFrameWidths = null;
    private static int[] enemyFrameHeights = null;
    /**
     * Human strips sit in consecutive groups of this size, so enemy id n owns entries 3n to 3n+2;
     * Vic (id 1) owns entries 3, 4 and 5.
     */
    private static final int IMAGES_PER_ENEMY = 3;
    private static final int BIRD_IMAGE_COUNT = 2;
    private static Image[] dogImages = null;
    private static int[] dogFrameCounts = null;
    private static int[] dogFrameWidths = null;
    private static int[] dogFrameHeights = null;
    private static Image[] birdImages = null;
    private static int[] birdFrameCounts = null;
    private static int[] birdFrameWidths = null;
    private static int[] birdFrameHeights = null;
    // FRAME SEQUENCES FOR ANIMATIONS
    private static final int[] FIRE_FRAMES = new int[]{
        0, 1, 2, 3
    };
    /**
     * Frame order for a human's two-frame hit strip, used by hit().
     */
    private static final int[] HIT_FRAMES_SHORT = new int[]{
        0, 1
    };
    // Y offsets for human sprites' spawn position
    private static final int[] SPAWN_Y_OFFSETS = new int[]{
        1, 2, 4
    };
    /**
     * Frame order while the dog or bird moves left; throwRight uses the reversed list, so the same
     * strip plays backwards under the mirror.
     */
    private static final int[] THROW_FRAMES_LEFT = new int[]{
        0, 1, 2, 1, 2
    };
    /**
     * Steps through all six frames of the dog's hit strip; the right-hand list runs them in
     * reverse for the mirrored strip.
     */
    private static final int[] HIT_FRAMES_LEFT = new int[]{
        0, 1, 2, 3, 4, 5
    };
    private static final int[] THROW_FRAMES_RIGHT = new int[]{
        2, 1, 2, 1, 0
    };
    private static final int[] HIT_FRAMES_RIGHT = new int[]{
        5, 4, 3, 2, 1, 0
    };
    /**
     * Dog lick cycle: the three lick frames eight times over and then frame 0, 25 entries in all,
     * played once by lick().
     */
    private static final int[] LICK_FRAMES = new int[]{
        0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0
    };
    private static final int UNUSED_ONE = 1;
    public static final int BIRD_ID_ALT = 4;
    private static final int[] WALK_FRAMES_A = new int[]{
        0, 1, 2, 1
    };
    private static final int[] WALK_FRAMES_B = new int[]{
        0, 1, 2, 1
    };
    private static final int[] WALK_FRAMES_C = new int[]{
        1, 2, 1, 0
    };
    private static final int[] WALK_FRAMES_D = new int[]{
        1, 2, 1, 0
    };
    // SPRITE/ENEMY IDENTIFIERS
    public static final int SARAH_ID = 0;
    public static final int VIC_ID = 1;
    public static final int PUNK_ID = 2;
    public static final int DOG_ID = 3;
    public static final int BIRD_ID = 4;
    // ENEMY SPRITE STATES
    public static final int STATE_NONE = 100;
    public static final int STATE_START_LEFT = 101;
    public static final int STATE_START_RIGHT = 102;
    public static final int STATE_STANDING = 103;
    public static final int STATE_SQUATTING = 104;
    public static final int STATE_MOVE_LEFT = 105;
    public static final int STATE_MOVE_RIGHT = 106;
    public static final int STATE_FIRE = 107;
    public static final int STATE_HIT = 108;
    public static final int STATE_MOVELICK = 109;
    public static final int STATE_LICK = 110;
    // Throw types
    public static final int THROW_LEFT = 301;
    public static final int THROW_RIGHT = 302;
    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    // Fire delay count
    public static final int FIRE_DELAY = 30;
    // Y offsets per hit-animation step.
    // ENEMY NUMBERS ARE SARAH = 0, VIC = 1, PUNK = 2.
    private static final int[] SARAH_Y_OFFSETS = new int[]{
        6, 3, 2, -2, -5, 0
    };
    /**
     * advanceHitAnim subtracts the entry at animIndex from y, so positive values raise the sprite
     * on screen and negative ones lower it; Sarah's table also serves Punk.
     */
    private static final int[] VIC_Y_OFFSETS = new int[]{
        8, 3, 2, 0, -3, -3
    };
    /**
     * The bird drops 5 pixels on the first hit step and then holds still.
     */
    private static final int[] BIRD_Y_OFFSETS = new int[]{
        -5, 1, 0, 0, 0, 0
    };
    // LOADED STATUS
    public static boolean loaded = false;
    // ENEMY SPRITE INSTANCE VARIABLES
    private int id;
    /**
     * THROW_LEFT or THROW_RIGHT; prepareSnowball, hit and standUp treat any value other than
     * THROW_LEFT as facing right.
     */
    private int throwType;
    private boolean snowball;
    /**
     * One of the STATE_ constants; the constructor and reset set it to STATE_NONE.
     */
    private int state;
    /**
     * Countdown lowered by one on each decrementTimers call and tested by isTimerExpired.
     */
    private int timer;
    /**
     * Set to FIRE_DELAY by fire() and counted down only for human sprites.
     */
    private int throwCooldown;
    /**
     * Net number of 3-pixel steps taken downward: moveDown adds one and moveUp removes one.
     */
    private int stepCount;
    /**
     * Step within the hit animation; it indexes the six-entry Y offset tables, so for humans and
     * the bird it must stay between 0 and 5.
     */
    private int animIndex;
    /**
     * Set when the bird is hit, after which throwLeft and throwRight show its hit strip instead of
     * its fly strip.
     */
    private boolean finished;
    private boolean dogWaiting;
    /**
     * Must be set before reset, notifyStateMachine or finishStateMachine is called, since each of
     * them uses it directly.
     */
    private StateMachine stateMachine;
    // Hit sound
    private Sound sound;

    /**
     * Loads the human strips, then the dog and bird strips, running the collector after each
     * batch; loaded is only reached here when both calls return without throwing.
     */
    public static void load() throws Throwable {
        loadEnemies();
        System.gc();
        loadDogBird();
        System.gc();
        loaded = true;
    }

    public static void loadEnemies() throws Throwable {
        try {
            // Sarah
            Snowball.logMemory("Start of loadEnemies");
            // Nine strips in groups of three per human id: stand, throw, hit.
            enemyImages = new Image[9];
            enemyImages[0] = Image.createImage("/sarahstand2.png");
            enemyImages[1] = Image.createImage("/sarahthrow2.png");
            enemyImages[2] = Image.createImage("/sarahhit2.png");
            // Vic
            enemyImages[3] = Image.createImage("/vicstand2.png");
            enemyImages[4] = Image.createImage("/victhrow2.png");
            enemyImages[5] = Image.createImage("/vichit2.png");
            // Punk
            enemyImages[6] = Image.createImage("/punkstand2.png");
            enemyImages[7] = Image.createImage("/punkthrow2.png");
            enemyImages[8] = Image.createImage("/punkhit2.png");
            // Frame counts
            enemyFrameCounts = new int[]{
                4, 4, 2, 4, 4, 2, 4, 4, 2
            };
            // Frame widths and heights
            enemyFrameWidths = new int[9];
            enemyFrameHeights = new int[9];
            // Each strip holds its frames side by side, so a frame is the strip width divided by
            // its count: a 120-pixel stand strip of 4 frames would give 30-pixel frames.
            for (int i = 0; i < 9; i++) {
                enemyFrameWidths[i] = enemyImages[i].getWidth() / enemyFrameCounts[i];
                enemyFrameHeights[i] = enemyImages[i].getHeight();
            }
            Snowball.logMemory("End of loadEnemies");
        } catch (Throwable e) {
            System.out.println("EXCEPTION IN CREATING ENEMY and DOG and BIRD SPRITE IMAGES");
            // Records the failure, then rethrows so the caller still receives the original error.
            RunInfo.markFailed();
            throw e;
        }
    }

    public static void loadDogBird() throws Throwable {
        try {
            Snowball.logMemory("Start of loadDogBird");
            // Dog
            dogImages = new Image[3];
            // Only left-facing dog strips are loaded: run, hit and lick; setAnimation mirrors the
            // first two for the right-facing views.
            dogImages[0] = Image.createImage("/dogrunleft_3f.png");
            dogImages[1] = Image.createImage("/doghitleft.png");
            dogImages[2] = Image.createImage("/doglick.png");
            // Dog frame counts
            dogFrameCounts = new int[]{
                3, 6, 3
            };
            // Frame widths and heights
            dogFrameWidths = new int[3];
            dogFrameHeights = new int[3];
            for (int i = 0; i < 3; i++) {
                dogFrameWidths[i] = dogImages[i].getWidth() / dogFrameCounts[i];
                dogFrameHeights[i] = dogImages[i].getHeight();
            }
            // Bird
            birdImages = new Image[BIRD_IMAGE_COUNT];
            // Bird strips: fly and hit, both left-facing.
            birdImages[0] = Image.createImage("/birdflyleft_3f.png");
            birdImages[1] = Image.createImage("/birdhitleft_3f.png");
            // Bird frame counts
            birdFrameCounts = new int[]{
                3, 3
            };
            // Frame widths and heights
            birdFrameWidths = new int[BIRD_IMAGE_COUNT];
            birdFrameHeights = new int[BIRD_IMAGE_COUNT];
            for (int i = 0; i < BIRD_IMAGE_COUNT; i++) {
                birdFrameWidths[i] = birdImages[i].getWidth() / birdFrameCounts[i];
                birdFrameHeights[i] = birdImages[i].getHeight();
            }
            Snowball.logMemory("End of loadDogBird");
            loaded = true;
        } catch (Throwable e) {
            System.out.println("EXCEPTION IN CREATING ENEMY and DOG and BIRD SPRITE IMAGES");
            RunInfo.markFailed();
            throw e;
        }
    }

    // CONSTRUCTORS
    public EnemySprite(GameCanvas gc, int id) throws Exception {
        super(gc);
        this.id = id;
        // The dog and bird take the shared strips directly, while a human takes only its
        // three-strip slice through initEnemy.
        if (id == DOG_ID) {
            init(dogImages, 0, 3, dogFrameWidths, dogFrameHeights, dogFrameCounts);
            dogWaiting = true;
        } else if (id == BIRD_ID) {
            init(birdImages, birdFrameWidths, birdFrameHeights, birdFrameCounts);
            finished = false;
        } else {
            initEnemy(id, enemyImages, enemyFrameWidths, enemyFrameHeights, enemyFrameCounts);
        }
        // Parks the sprite far off-screen and hidden until a spawn method places it.
        setX(-1000);
        setY(-1000);
        setVelocity(0, 0);
        setVisible(false);
        state = STATE_NONE;

        // INITIALIZE SOUND
        initSound();
    }

    /**
     * Returns the sprite to its just-built, off-screen state and resets the state machine for this
     * id.
     */
    public void reset() {
        setSnowball(false);
        throwCooldown = 0;
        finished = false;
        setX(-1000);
        setY(-1000);
        setVelocity(0, 0);
        setVisible(false);
        state = STATE_NONE;
        stateMachine.reset(id);
    }

    private void initEnemy(int id, Image[] enemyImages, int[] enemyFrameWidths, int[] enemyFrameHeights, int[] enemyFrameCounts) throws Exception {
        // Example: Punk (id 2) starts at entry 6 and takes entries 6, 7 and 8.
        int firstImage = IMAGES_PER_ENEMY * id; // we have 3 images for each enemy
        int imageCount = IMAGES_PER_ENEMY; // all have 3 images
        init(enemyImages, firstImage, imageCount, enemyFrameWidths, enemyFrameHeights, enemyFrameCounts);
        setSnowball(false);
        throwCooldown = 0;
        finished = false;
    }

    // =========================================================
    // BEGIN ENEMY SPRITE METHODS
    // =========================================================
    public void setTimer(int t) {
        timer = t;
    }

    /**
     * Both counters can drop below zero here; isTimerExpired clamps only the timer.
     */
    public void decrementTimers() {
        timer--;
        if (isHuman()) {
            throwCooldown--;
        }
    }

    public void setState(int s) {
        state = s;
    }

    public int getState() {
        return state;
    }

    /**
     * Treats zero and any negative value as expired, and snaps the timer back to 0 so later checks
     * stay consistent.
     */
    public boolean isTimerExpired() {
        if (timer <= 0) {
            timer = 0; // do this just to be sure we don't get negative timers
            return true;
        } else {
            return false;
        }
    }

    public void setStateMachine(StateMachine m) {
        stateMachine = m;
    }

    /**
     * Same result as isTimerExpired, including the reset to 0.
     */
    public boolean isTimerDone() {
        return isTimerExpired();
    }

    public void setThrowType(int t) {
        throwType = t;
    }

    public boolean isThrowingLeft() {
        return throwType == THROW_LEFT;
    }

    public boolean isThrowingRight() {
        return throwType == THROW_RIGHT;
    }

    /**
     * Starts the sprite one width past the left edge and sets its timer. Humans show stand strip 0
     * and are lowered by SPAWN_Y_OFFSETS[id], so Vic sent to y 50 lands at 52; the dog and bird
     * use animation 2, their mirrored first strip, and keep y as given.
     */
    public void spawnFromLeft(int y, int firstTimer) {
        setVisible(true);
        if (isHuman()) {
            setAnimation(0);
            setX(0 - getWidth());
            setY(y + SPAWN_Y_OFFSETS[id]);
            flipped = false;
            setSnowball(false);
            setTimer(firstTimer);
            finished = false;
        } else if (isId(DOG_ID) || isId(BIRD_ID)) {
            if (isId(BIRD_ID)) {
                finished = false;
            }
            setAnimation(2);
            setX(0 - getWidth());
            setY(y);
            flipped = false;
            setTimer(firstTimer);
        }
    }

    /**
     * Counterpart of spawnFromLeft starting one width past the right edge; here the dog and bird
     * take animation 0, the unmirrored first strip.
     */
    public void spawnFromRight(int y, int firstTimer) {
        setVisible(true);
        if (isHuman()) {
            setAnimation(0);
            setX(canvas.getWidth() + getWidth());
            setY(y + SPAWN_Y_OFFSETS[id]);
            flipped = false;
            setSnowball(false);
            setTimer(firstTimer);
            finished = false;
        } else if (isId(DOG_ID) || isId(BIRD_ID)) {
            if (isId(BIRD_ID)) {
                finished = false;
            }
            setAnimation(0);
            setX(canvas.getWidth() + getWidth());
            setY(y);
            flipped = false;
            setTimer(firstTimer);
        }
    }

    /**
     * Faces left and enters STATE_MOVE_LEFT. A human shows stand frame 0, or frame 2 when holding
     * a snowball; the dog shows its run strip; the bird shows its fly strip, or its hit strip once
     * hit() has set finished.
     */
    public void throwLeft(int firstTimer) {
        setThrowType(THROW_LEFT);
        state = STATE_MOVE_LEFT;
        if (isHuman()) {
            if (isSnowball()) {
                setFrameSafe(2);
            } else {
                setFrameSafe(0);
            }
            setTimer(firstTimer);
        } else if (isId(DOG_ID)) {
            setTimer(firstTimer);
            setAnimation(0);
            setSequence(THROW_FRAMES_LEFT);
        } else if (isId(BIRD_ID)) {
            setTimer(firstTimer);
            if (!finished) {
                setAnimation(0);
            } else {
                setAnimation(1);
            }
            setSequence(THROW_FRAMES_LEFT);
        }
    }

    /**
     * Faces right: a human uses frame 1 or 3, and the dog and bird use animations 2 and 3, the
     * mirrored strips, with the reversed frame order.
     */
    public void throwRight(int firstTimer) {
        setThrowType(THROW_RIGHT);
        state = STATE_MOVE_RIGHT;
        if (isHuman()) {
            if (isSnowball()) {
                setFrameSafe(3);
            } else {
                setFrameSafe(1);
            }
            setTimer(firstTimer);
        } else if (isId(DOG_ID)) {
            setTimer(firstTimer);
            setAnimation(2);
            setSequence(THROW_FRAMES_RIGHT);
        } else if (isId(BIRD_ID)) {
            setTimer(firstTimer);
            if (!finished) {
                setAnimation(2);
            } else {
                setAnimation(3);
            }
            setSequence(THROW_FRAMES_RIGHT);
        }
    }

    /**
     * Each walk step moves 3 pixels and counts one tick off the timers.
     */
    public void moveLeft() {
        setX(getX() - 3);
        decrementTimers();
    }

    public void moveRight() {
        setX(getX() + 3); // 3 is the walking speed
        decrementTimers();
    }

    public void tick() {
        decrementTimers();
    }

    public void stop() {
        setVelocity(0, 0);
    }

    /**
     * Lowers the sprite one 3-pixel step and records it in stepCount.
     */
    public void moveDown() {
        setY(getY() + 3);
        setStepCount(getStepCount() + 1);
    }

    // Move down unless we are squatting
    public void moveDownUnlessSquatting(int previousState) {
        // A squatting sprite is already low, so it is not lowered again; otherwise it moves one
        // step down and stepCount restarts at 1.
        if (previousState != STATE_SQUATTING) {
            setY(getY() + 3);
            setStepCount(1);
        }
    }

    // Move up if we are squatting
    public void moveUpIfSquatting(int previousState) {
        // Undoes the 3-pixel drop only when the previous state was squatting.
        if (previousState == STATE_SQUATTING) {
            setY(getY() - 3);
            setStepCount(1);
        }
    }

    public void moveUp() {
        setY(getY() - 3);
        setStepCount(getStepCount() - 1);
    }

    /**
     * Marks the snowball as held and shows the holding frame: 2 when facing left, 3 otherwise.
     */
    public void prepareSnowball() {
        setSnowball(true);
        if (isThrowingLeft()) {
            setFrameSafe(2);
        } else {
            setFrameSafe(3);
        }
    }

    /**
     * Fires only when a snowball is held, then clears it and restarts the timer with hitTimer;
     * without a snowball nothing changes.
     */
    public void releaseThrow(int hitTimer) {
        if (isSnowball()) {
            fire();
            setSnowball(false);
            setTimer(hitTimer);
        }
    }

    public void releaseThrow() {
        if (isSnowball()) {
            fire();
            setSnowball(false);
        }
    }

    /**
     * Plays the throw strip once through frames 0 to 3 and starts the 30-count cooldown that
     * decrementTimers lowers.
     */
    public void fire() {
        setAnimation(1);
        state = STATE_FIRE;
        setSequence(FIRE_FRAMES);
        setLooping(false);
        throwCooldown = FIRE_DELAY;
    }

    /**
     * Plays the hit sound first. A human shows its hit strip once; the dog picks its hit strip or
     * the mirror by throw direction, with the matching frame order, and restarts animIndex; the
     * bird switches to its hit strip and sets finished so later throws keep it.
     */
    public void hit() {
        // PLAY HIT SOUND
        playSound();
        if (isHuman()) {
            setAnimation(2);
            state = STATE_HIT;
            setSequence(HIT_FRAMES_SHORT, 3);
            setLooping(false);
        } else if (isId(DOG_ID)) {
            if (isThrowingLeft()) {
                setAnimation(1);
            } else {
                setAnimation(3);
            }
            state = STATE_HIT;
            if (isThrowingLeft()) {
                setSequence(HIT_FRAMES_LEFT, 2);
            } else {
                setSequence(HIT_FRAMES_RIGHT, 2);
            }
            setLooping(false);
            setAnimIndex(0);
        } else if (isId(BIRD_ID)) {
            if (isThrowingLeft()) {
                setAnimation(1);
            } else {
                setAnimation(3);
            }
            finished = true;
            state = STATE_HIT;
            setAnimIndex(0);
        }
    }

    // Sets the animation INDEX (not actual animation frame)
    public void advanceHitAnim() {
        // Humans and the bird first move by the current table entry: a Sarah hit at index 0 lifts
        // y by 6 and moves to index 1; the dog only advances the index.
        if (isHuman() || isId(BIRD_ID)) {
            setY(getY() - getYOffset());
        }
        setAnimIndex(getAnimIndex() + 1);
    }

    /**
     * Returns to the stand strip with the frame for facing and snowball (0 or 2 left, 1 or 3
     * right) and restarts the timer.
     */
    public void standUp(int timer) {
        setAnimation(0);
        if (isThrowingLeft()) {
            if (isSnowball()) {
                setFrameSafe(2);
            } else {
                setFrameSafe(0);
            }
            flipped = false;
        } else {
            if (isSnowball()) {
                setFrameSafe(3);
            } else {
                setFrameSafe(1);
            }
            flipped = false;
        }
        setTimer(timer);
    }

    public void standUpAndPrepare(int timer) {
        setAnimation(0);
        if (isThrowingLeft()) {
            if (isSnowball()) {
                setFrameSafe(2);
            } else {
                setFrameSafe(0);
            }
            flipped = false;
        } else {
            if (isSnowball()) {
                setFrameSafe(3);
            } else {
                setFrameSafe(1);
            }
            flipped = false;
        }
        // prepareSnowball then sets the snowball and replaces the frame with 2 or 3, so the sprite
        // always ends up holding a snowball.
        prepareSnowball();
        setTimer(timer);
    }

    /**
     * Passes the update to the state machine's handler for this sprite kind; an id outside 0 to 4
     * does nothing.
     */
    public void notifyStateMachine() {
        if (isHuman()) {
            stateMachine.update(StateMachine.MODE_NORMAL);
        } else if (isId(DOG_ID)) {
            stateMachine.updateDog();
        } else if (isId(BIRD_ID)) {
            stateMachine.updateBird();
        }
    }

    public boolean isSnowball() {
        return snowball;
    }

    public void setSnowball(boolean snowball) {
        this.snowball = snowball;
    }

    // UTILITY METHODS
    public int centerOffsetX(int w1, int w2) {
        // Half the difference of two widths from the superclass's getWidth(int); widths of 30 and
        // 20 give 5.
        return (getWidth(w1) - getWidth(w2)) / 2;
    }

    public int centerOffsetY(int h1, int h2) {
        return (getHeight(h1) - getHeight(h2)) / 2;
    }

    /**
     * Logs and swallows any exception from setFrame so a bad frame index does not propagate to the
     * caller.
     */
    public void setFrameSafe(int frame) {
        try {
            setFrame(frame);
        } catch (Exception e) {
            System.out.println("ERROR SETTING FRAME FOR ENEMY SPRITE: requested frame is: " + frame);
        }
    }

    public boolean isId(int id_) {
        return id == id_;
    }

    /**
     * Ids 0 to 2 are the throwers; only these use the human tables such as SPAWN_Y_OFFSETS.
     */
    public boolean isHuman() {
        return id == SARAH_ID || id == VIC_ID || id == PUNK_ID;
    }

    public String getName() {
        if (isId(SARAH_ID)) {
            return "SARAH";
        } else if (isId(VIC_ID)) {
            return "VIC";
        } else if (isId(PUNK_ID)) {
            return "PUNK";
        } else if (isId(DOG_ID)) {
            return "DOG";
        } else if (isId(BIRD_ID)) {
            return "BIRD";
        } else {
            return "WHOAMI?";
        }
    }

    /**
     * Debug label for a state value; anything outside 100 to 110 gives UNKNOWN.
     */
    public String stateName(int state) {
        switch (state) {
            case STATE_NONE:
                return "STATE_NONE";
            case STATE_START_LEFT:
                return "STATE_START_LEFT";
            case STATE_START_RIGHT:
                return "STATE_START_RIGHT";
            case STATE_STANDING:
                return "STATE_STANDING";
            case STATE_SQUATTING:
                return "STATE_SQUATTING";
            case STATE_MOVE_LEFT:
                return "STATE_MOVE_LEFT";
            case STATE_MOVE_RIGHT:
                return "STATE_MOVE_RIGHT";
            case STATE_FIRE:
                return "STATE_FIRE";
            case STATE_HIT:
                return "STATE_HIT";
            case STATE_MOVELICK:
                return "STATE_MOVELICK";
            case STATE_LICK:
                return "STATE_LICK";
            default:
                return "UNKNOWN";
        }
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    // Used for the hit animation
    public int getAnimIndex() {
        return animIndex;
    }

    // Used for the hit animation
    public void setAnimIndex(int animIndex) {
        this.animIndex = animIndex;
    }

    // Get the y offset for this index
    public int getYOffset() {
        // Punk falls through to Sarah's table; the lookup relies on animIndex being 0 to 5.
        int index = getAnimIndex();
        switch (id) {
            case SARAH_ID:
            case PUNK_ID:
                return SARAH_Y_OFFSETS[index];
            case VIC_ID:
                return VIC_Y_OFFSETS[index];
            case BIRD_ID:
                return BIRD_Y_OFFSETS[index];
            case DOG_ID: // no offsets for the dog animations
            default:
                return 0;
        }
    }

    // Used to indicate whether enough time has passed before the next throw
    public int getThrowCooldown() {
        return throwCooldown;
    }

    // Used to set the throw cooldown
    public void setThrowCooldown(int throwCooldown) {
        this.throwCooldown = throwCooldown;
    }

    // Picks the snowball speed; the higher the user's speed, the less often 540 is picked
    public int pickSpeed(int userSpeed) {
        // Integer division sets the cut-off: user speed 0 gives 10, 50 gives 10 - 3 = 7, and 190
        // or more gives 0 or less; a draw below it returns 540, otherwise 630.
        int fastLimit = 10 - (10 + userSpeed) / 20;
        int r = RandomGenerator.nextIntInRange(20);
        if (r < fastLimit) {
            return 540;
        } else {
            return 630;
        }
    }

    public void throwSnowball(int userSpeed) {
        // Reuses the canvas's snowball slot for this id, launches it from the sprite's horizontal
        // centre 5 pixels above its y, then stores it back in that slot.
        SnowballSprite ss = canvas.getEnemySnowball(id);
        int speed = pickSpeed(userSpeed);
        ss.init(getX() + getWidth() / 2, getY() - 5, speed);
        ss.setVisible(true);
        canvas.setEnemySnowball(ss, id);
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Animation 4 maps to the dog's unmirrored lick strip; the sprite rises one pixel and the
     * 25-step cycle plays once.
     */
    public void lick() {
        setAnimation(4);
        state = STATE_LICK;
        y--;
        setSequence(LICK_FRAMES, 1);
        setLooping(false);
    }

    public void finishStateMachine() {
        // Flags the owning state machine as engaged, so setStateMachine must have been called
        // first.
        stateMachine.engaged = true;
    }
    // =========================================================
    // END ENEMY SPRITE METHODS
    // =========================================================
    // =========================================================
    // BEGIN STATIC IMAGE UNLOAD/RELOAD METHODS
    // =========================================================
    // ENEMY SUPPORT

    public void unloadEnemyImages() {
        // each enemy owns 3 consecutive entries in the image array
        for (int i = 0; i < 3; i++) // Loop through each image for this enemy
        {
            // Clears both the shared static slot for this id and this sprite's own reference, so
            // neither keeps the strip alive before the collector runs.
            enemyImages[(IMAGES_PER_ENEMY * id) + i] = null;
            images[i] = null;
        }
        System.gc();
    }

    public void reloadEnemyImages() throws Throwable {
        // Recreates this human's three strips into its slice of the shared array and points the
        // sprite back at them; the dog and bird are left unchanged.
        switch (id) {
            case SARAH_ID:
                enemyImages[0] = Image.createImage("/sarahstand2.png");
                enemyImages[1] = Image.createImage("/sarahthrow2.png");
                enemyImages[2] = Image.createImage("/sarahhit2.png");
                for (int i = 0; i < 3; i++) {
                    images[i] = enemyImages[i];
                }
                break;
            case VIC_ID:
                enemyImages[3] = Image.createImage("/vicstand2.png");
                enemyImages[4] = Image.createImage("/victhrow2.png");
                enemyImages[5] = Image.createImage("/vichit2.png");
                for (int i = 0; i < 3; i++) {
                    images[i] = enemyImages[3 + i];
                }
                break;
            case PUNK_ID:
                enemyImages[6] = Image.createImage("/punkstand2.png");
                enemyImages[7] = Image.createImage("/punkthrow2.png");
                enemyImages[8] = Image.createImage("/punkhit2.png");
                for (int i = 0; i < 3; i++) {
                    images[i] = enemyImages[6 + i];
                }
                break;
            default:
                break;
        }
    }

    // DOG and BIRD SUPPORT
    // Each set bit in assetStatus selects an image to unload
    public void unloadDogImages(byte assetStatus)
    {
        // Bit n clears image n: for example 5 (binary 101) clears the run and lick strips at
        // indexes 0 and 2.
        if ((assetStatus & 1) > 0) {
            dogImages[0] = null;
            images[0] = null;
        }
        if ((assetStatus & 2) > 0) {
            dogImages[1] = null;
            images[1] = null;
        }
        if ((assetStatus & 4) > 0) {
            dogImages[2] = null;
            images[2] = null;
        }
        if ((assetStatus & 8) > 0) {
            dogImages[3] = null;
            images[3] = null;
        }
        if ((assetStatus & 0x10) > 0) {
            dogImages[4] = null;
            images[4] = null;
        }
        System.gc();
    }

    // Each set bit in assetStatus selects an image to unload
    public void unloadBirdImages(byte assetStatus)
    {
        // Same bit mapping for the bird: bit 1 clears the fly strip and bit 2 the hit strip.
        if ((assetStatus & 1) > 0) {
            birdImages[0] = null;
            images[0] = null;
        }
        if ((assetStatus & 2) > 0) {
            birdImages[1] = null;
            images[1] = null;
        }
        if ((assetStatus & 4) > 0) {
            birdImages[2] = null;
            images[2] = null;
        }
        if ((assetStatus & 8) > 0) {
            birdImages[3] = null;
            images[3] = null;
        }
        System.gc();
    }
    // =========================================================
    // END STATIC IMAGE UNLOAD/RELOAD METHODS
    // =========================================================

    /**
     * Picks the strip to show. It handles the special mapping for
     * DOG and BIRD: animations 2 and 3 reuse 0 and 1 mirrored.
     */
    public void setAnimation(int newAnim) {
        // Only the dog maps 4 to its lick strip; every other value, and every value for a human,
        // passes straight through unmirrored.
        if (isId(DOG_ID) || isId(BIRD_ID)) {
            if (newAnim == 2) {
                super.setCurrentFrame(0);
                mirrored = true;
            } else if (newAnim == 3) {
                super.setCurrentFrame(1);
                mirrored = true;
            } else if (newAnim == 4 && isId(DOG_ID)) {
                super.setCurrentFrame(2);
                mirrored = false;
            } else {
                super.setCurrentFrame(newAnim);
                mirrored = false;
            }
        } else {
            super.setCurrentFrame(newAnim);
            mirrored = false;
        }
    }

    // SOUND METHODS
    // INITIALIZE THE HIT SOUND
    private void initSound() {
        sound = null;
        try {
            // Builds the hit tone from the values 1760 and 500; any failure leaves sound null, and
            // playSound then skips it.
            sound = new Sound(1760, 500L);
            sound.init(1760, 500L);
        } catch (Throwable e) {
            sound = null;
        }
    }

    // METHOD TO PLAY THE HIT SOUND
    private void playSound() {
        // Honours the player's sound setting and swallows every error, so a sound problem cannot
        // interrupt hit().
        try {
            if (!canvas.getPlayer().soundOn) {
                return;
            }
            if (sound != null) {
                System.out.println("Playing a sound!");
                sound.play(1);
            }
        } catch (Throwable e) {
        }
    }
}
