/*
 * Drives one enemy's behaviour through states stored on the EnemySprite, reading the player's
 * position and score. Callers pass a mode to update on each tick. Normal mode runs a cycle of
 * spawning, walking, jumping and throwing. Dog and bird modes run simpler walks across the screen,
 * and while engaged is true a dog chases the player and licks. Each handler reads the enemy's
 * state, does one step, possibly sets a new state, and then stores the state it started with in
 * previousState, so a newly set state runs its entry branch on the next update.
 */
package com.ralmenix.snowball;

public class StateMachine {

    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int NO_SIDE = 2;
    
    public static final int MODE_NORMAL = 101;
    public static final int MODE_DOG = 102;
    public static final int MODE_BIRD = 103;
    
    private static final int FIRE_FRAMES = 4;
    private static final int RETREAT_FRAMES = 6;
    private static final int DOG_WAIT_FRAMES = 12;
    private static final int BIRD_WAIT_FRAMES = 6;
    
    private static final int ZERO_FRAMES = 0;

    /**
     * Static, so every instance uses the canvas width read by the most recently constructed
     * machine.
     */
    private static int screenWidth;
    private EnemySprite enemy;
    private PlayerSprite player;
    /**
     * State at the start of the last update. Comparing it with the current state tells each case
     * whether this is its first update in that state.
     */
    private int previousState;
    /**
     * Edge the enemy last left by, reused for the next spawn. NO_SIDE makes the next spawn pick a
     * side at random.
     */
    private int side;
    /**
     * Point that the enemy's centre walks toward in normal mode before firing or jumping. It is
     * set to ±1000 after the last throw.
     */
    private int targetX;
    /**
     * Set after the last throw of a visit. While it is set, walking skips the target and player
     * test, so only an edge exit or a random jump interrupts the walk.
     */
    private boolean finished;
    /**
     * Updates spent in STATE_FIRE since entering it.
     */
    private int counter;
    /**
     * While true, neither mode spawns by chance. Dog mode instead respawns the enemy from the
     * right, and while walking left it switches to licking once it is behind the player.
     */
    public boolean engaged;
    private int idleCounter;
    
    /**
     * True until the first spawn after construction or reset. It raises the odds in rollAttack and
     * rollStart.
     */
    private boolean start;
    
    
    public StateMachine(EnemySprite enemy, PlayerSprite player) {
        this.enemy = enemy;
        this.player = player;
        this.previousState = EnemySprite.STATE_NONE;
        side = NO_SIDE;
        counter = 0;
        finished = false;
        
        screenWidth = enemy.getCanvas().getWidth();
        engaged = false;
        idleCounter = 0;
        
        start = true;
    }

    /**
     * Every mode hides the enemy and clears engaged and side, and sets start again so the
     * first-spawn odds apply. Only normal mode zeroes the animation index. Dog and bird modes only
     * reset the state, and any other mode value leaves the state unchanged.
     */
    public void reset(int mode) {
        engaged = false;
        idleCounter = 0;
        
        if (mode == MODE_NORMAL) {
            enemy.setState(EnemySprite.STATE_NONE);
            enemy.setAnimIndex(ZERO_FRAMES);    
        } else if (mode == MODE_DOG | mode == MODE_BIRD) {
            enemy.setState(EnemySprite.STATE_NONE);    
        }
        side = NO_SIDE;
        finished = false;
        enemy.setVisible(false);
        
        start = true;
    }

    public void reset() {
        reset(MODE_NORMAL);    
    }
    
    /**
     * Any other mode value does nothing.
     */
    public void update(int mode) {
        if (mode == MODE_NORMAL)
            updateNormal();
        else if (mode == MODE_DOG)
            updateDog();
        else if (mode == MODE_BIRD)
            updateBird();
    }
    
    public void updateNormal() {
        final EnemySprite e = enemy;
        final int distance_range = 10000;
        // The score capped at 400. It scales the spawn and burst odds and the distance at which
        // the enemy reacts to the player.
        int distance = clampDistance(player.getScore());

        int state = e.getState();
        
        // On entry this zeroes the animation index and calls advanceHitAnim, then keeps calling it
        // until the index reaches RETREAT_FRAMES; then reset() hides it and sets it back to 100.
        if (state == EnemySprite.STATE_HIT) {
            if (previousState != EnemySprite.STATE_HIT) {
                e.setAnimIndex(ZERO_FRAMES);
                e.advanceHitAnim();
                previousState=EnemySprite.STATE_HIT;
                
            } else {
                e.advanceHitAnim();
                if (e.getAnimIndex() >= RETREAT_FRAMES) {
                    reset();
                }
            }
            
            return;
        }
        
        boolean updated = false;
        
        switch (state) {
            case EnemySprite.STATE_NONE:
                // On a successful roll the enemy spawns at the edge stored in side, which after an
                // edge exit is the edge it left by.
                if (rollAttack(distance)) {
                    start = false;
                    if (side == NO_SIDE) {
                        side = randomSide();
                    }
                    if (side == LEFT) {
                        e.spawnFromLeft(16, distance_range);
                        e.setState(EnemySprite.STATE_START_LEFT);
                    } else {
                        e.spawnFromRight(16, distance_range);
                        e.setState(EnemySprite.STATE_START_RIGHT);
                    }
                    
                    finished = false;
                }
            break;
            
            case EnemySprite.STATE_START_LEFT:
                // Spawned on the left, the enemy heads right toward a target drawn from the full
                // screen width, without the margins that randomTargetX keeps.
                targetX = RandomGenerator.nextIntInRange(screenWidth);
                
                e.setThrowType(EnemySprite.THROW_RIGHT);
                e.setState(EnemySprite.STATE_MOVE_RIGHT);
            break;
            
            case EnemySprite.STATE_START_RIGHT:
                targetX = RandomGenerator.nextIntInRange(screenWidth);
                
                e.setThrowType(EnemySprite.THROW_LEFT);
                e.setState(EnemySprite.STATE_MOVE_LEFT);
            break;
            
            // On entry: moveUpIfSquatting with the state it came from, then standUp. It then waits
            // for getStepCount() == 1 before moving to 106 or 105 based on isThrowingRight.
            case EnemySprite.STATE_STANDING:
                if (previousState != EnemySprite.STATE_STANDING) {
                    e.moveUpIfSquatting(previousState);
                    e.standUp(distance_range);
                } else {
                    if (e.getStepCount() == 1) {
                        e.moveUp();
                        if (e.isThrowingRight()) {
                            e.setState(EnemySprite.STATE_MOVE_RIGHT);
                        } else {
                            e.setState(EnemySprite.STATE_MOVE_LEFT);
                        }
                    }
                }
            break;
            
            // On entry it passes the previous state to moveDownUnlessSquatting. Later updates call
            // moveDown when getStepCount() is 1; otherwise each update rolls rollBurst to stand
            // up.
            case EnemySprite.STATE_SQUATTING:
                if (previousState != EnemySprite.STATE_SQUATTING) {
                    e.moveDownUnlessSquatting(previousState);
                    e.standUpAndPrepare(distance_range);
                } else {                
                    if (e.getStepCount() == 1) {
                        e.moveDown();
                    } else if (rollBurst(distance)){
                        e.setState(EnemySprite.STATE_STANDING);
                    }
                }
            break;
            
            // onEdge here means "the state already changed this update". While set, moveLeft is
            // skipped.
            case EnemySprite.STATE_MOVE_LEFT:
                boolean onEdge = false;
                if (previousState != EnemySprite.STATE_MOVE_LEFT) {
                    e.throwLeft(distance_range);
                } else {
                    int centerX = e.getX() + (e.getWidth()/2);
                    // The enemy is measured at its centre. Going more than 30 px past either edge
                    // makes it idle and records that edge for the next spawn.
                    if (centerX < -30) {
                        e.setState(EnemySprite.STATE_NONE);
                        side = LEFT;
                        onEdge = true;
                    } else if (centerX > screenWidth + 30) {
                        e.setState(EnemySprite.STATE_NONE);
                        side = RIGHT;
                        onEdge = true;
                    }
                    if (!finished && !onEdge) {
                        // A negative offset means the centre has moved left of targetX.
                        int offset = centerX - targetX;
                        
                        onEdge = true;
                        int playerOffset = player.getX() + (player.getWidth()/2);
                        // Horizontal gap between the enemy's centre and the player's centre. Below
                        // a score of 20 the limit distance/20 is 0, so the player test can never
                        // pass and only passing targetX triggers.
                        int distanceToPlayer = Math.abs(centerX - playerOffset);
                        // Triggers when the centre has passed targetX going left, or is within
                        // distance/20 px of the player's centre (20 px at distance 400). It fires
                        // (107) only if isSnowball() and getThrowCooldown() <= 0; otherwise it
                        // picks a new target and jumps (104).
                        if (offset < 0 || distanceToPlayer < (distance/20)) {
                            if (e.isSnowball()) {
                                if (e.getThrowCooldown() <= 0) {
                                    e.setState(EnemySprite.STATE_FIRE);
                                } else {
                                    targetX = randomTargetX();

                                    // Only the throw type changes here. STATE_STANDING later reads
                                    // it through isThrowingRight to choose the walk direction
                                    // after the jump.
                                    pickDirection(e);

                                    e.setState(EnemySprite.STATE_SQUATTING);
                                }
                            } else {
                                targetX = randomTargetX();

                                pickDirection(e);

                                e.setState(EnemySprite.STATE_SQUATTING);
                            }
                        } else {
                            onEdge = false;
                        }
                    }
                    
                    // Each update that neither exited nor triggered has a separate chance of
                    // jumping in place.
                    if (!onEdge && rollRandomJump()) {
                        onEdge = true;
                        e.setState(EnemySprite.STATE_SQUATTING);
                    }
                    if (!onEdge) {
                        e.moveLeft();
                        // Skips the tick() at the end, because moveLeft() already ran this update.
                        updated = true;
                    }
                }
            break;
            
            case EnemySprite.STATE_MOVE_RIGHT:
                onEdge = false;
                if (previousState != EnemySprite.STATE_MOVE_RIGHT) {
                    // The first update in this state only calls throwRight. Walking starts on the
                    // next update.
                    e.throwRight(distance_range);
                } else {
                    int centerX = e.getX() + (e.getWidth()/2);
                    if (centerX < -30) {
                        e.setState(EnemySprite.STATE_NONE);
                        side = LEFT;
                        onEdge = true;
                    } else if (centerX > screenWidth + 30) {
                        e.setState(EnemySprite.STATE_NONE);
                        side = RIGHT;
                        onEdge = true;
                    }
                    if (!finished && !onEdge) {
                        int offset = centerX - targetX;
                        int playerOffset = player.getX() + (player.getWidth()/2);
                        int distanceToPlayer = Math.abs(centerX - playerOffset);
                        onEdge = true;
                        // Mirrors STATE_MOVE_LEFT: a positive offset means the centre has passed
                        // targetX going right.
                        if (offset > 0 || distanceToPlayer < (distance/20)) {
                            if (e.isSnowball()) {
                                if (e.getThrowCooldown() <= 0) {
                                    e.setState(EnemySprite.STATE_FIRE);
                                } else {
                                    targetX = randomTargetX();
                                    pickDirection(e);
                                    e.setState(EnemySprite.STATE_SQUATTING);
                                }
                            } else {
                                targetX = randomTargetX();
                                pickDirection(e);
                                e.setState(EnemySprite.STATE_SQUATTING);
                            }
                        } else {
                            onEdge = false;
                        }
                    }
                    
                    if (!onEdge && rollRandomJump()) {
                        onEdge = true;
                        e.setState(EnemySprite.STATE_SQUATTING);
                    }
                    
                    if (!onEdge) {
                        e.moveRight();
                        updated = true;
                    }
                }
            break;
            
            // On entry the counter is zeroed. throwSnowball runs once FIRE_FRAMES more updates have
            // passed; then the enemy either finishes (targetX far off-screen) or heads for a fresh
            // target in a random direction.
            case EnemySprite.STATE_FIRE:
                if (previousState != EnemySprite.STATE_FIRE) {
                    counter = 0;
                    e.releaseThrow();
                } else {
                    counter ++;
                    // The throw happens when counter reaches 4, on the fourth update after entry.
                    // The state change that follows stops the count.
                    if (counter >= FIRE_FRAMES) {
                        e.throwSnowball(distance);
                        // rollEnd decides whether this was the last throw of the visit.
                        if (rollEnd()) {
                            finished = true;
                            if (e.isThrowingRight()) {
                                // A target far beyond the screen, together with finished, lets the
                                // enemy keep walking in its current direction until an edge exit.
                                targetX = 1000;
                                e.setState(EnemySprite.STATE_MOVE_RIGHT);
                            } else {
                                targetX = -1000;
                                e.setState(EnemySprite.STATE_MOVE_LEFT);
                            }
                        } else {
                            targetX = randomTargetX();
                            if (randomSide() ==  RIGHT) {
                                e.setThrowType(EnemySprite.THROW_RIGHT);
                                e.setState(EnemySprite.STATE_MOVE_RIGHT);
                            } else {
                                e.setThrowType(EnemySprite.THROW_LEFT);
                                e.setState(EnemySprite.STATE_MOVE_LEFT);
                            }
                        }
                    }
                }
            break;
        }
        // previousState always advances. tick() runs only when moveLeft or moveRight did not.
        if (!updated) {
            // Stores the state read at the start, not any state set above. A new state therefore
            // sees a different previousState on its next update and runs its entry branch.
            previousState = state;            
            e.tick();            
        } else {
            previousState = state;
        }
    }
    
    public void updateDog() {
        updateMode(MODE_DOG);    
    }

    public void updateBird() {
        updateMode(MODE_BIRD);    
    }
    
    /**
     * Shared by dog and bird modes. The walk has no target and no throws, only edge exits, and in
     * dog mode a chase while engaged is true.
     */
    public void updateMode(int mode) {
        final EnemySprite e = enemy;
        final int distance_range = 10000;
        clampDistance(player.getScore());

        int state = e.getState();
        
        // Here 108 does not reset. After 12 updates (dog) or 6 (bird), it goes back to 105 if
        // isThrowingLeft() holds, otherwise to 106.
        if (state == EnemySprite.STATE_HIT) {
            if (previousState != EnemySprite.STATE_HIT) {
                e.setAnimIndex(ZERO_FRAMES);
                e.advanceHitAnim();
                previousState=EnemySprite.STATE_HIT;

            } else {
                e.advanceHitAnim();
                int wait_frames = 0;
                if (mode == MODE_DOG)
                    wait_frames = DOG_WAIT_FRAMES;
                else
                    wait_frames = BIRD_WAIT_FRAMES;
                if (e.getAnimIndex() >= wait_frames) {
                    // previousState stays STATE_HIT. As a result, the walk state set next runs its
                    // entry branch and calls throwLeft or throwRight again.
                    e.setAnimIndex(ZERO_FRAMES);
                    
                    if (e.isThrowingLeft()) {
                        e.setState(EnemySprite.STATE_MOVE_LEFT);
                    } else {
                        e.setState(EnemySprite.STATE_MOVE_RIGHT);
                    }
                }
            }
            
            // In bird mode, movement through moveLeft or moveRight continues during the wait.
            if (state == EnemySprite.STATE_HIT && mode == MODE_BIRD) {
                if (e.isThrowingLeft()) {
                    e.moveLeft();
                } else if (e.isThrowingRight()) {
                    e.moveRight();
                }
            }
            
            return;
        }
        
        boolean updated = false;
        
        switch (state) {
            case EnemySprite.STATE_NONE:
                if (!engaged) {
                    if (rollStart()) {
                        start = false;
                        
                        if (side == NO_SIDE) {
                            side = randomSide();
                        }
                        
                        int wait_frames = 0;
                        
                        // Dogs pass 40 and birds pass 6 as the first argument of
                        // spawnFromLeft/Right, where normal mode passes 16.
                        if (mode == MODE_DOG)
                            wait_frames = 40;
                        else
                            wait_frames = 6;
                            
                        if (side == LEFT) {
                            e.spawnFromLeft(wait_frames, distance_range);
                            e.setState(EnemySprite.STATE_START_LEFT);
                        } else {
                            e.spawnFromRight(wait_frames, distance_range);
                            e.setState(EnemySprite.STATE_START_RIGHT);
                        }

                        finished = false;
                    }
                } else if (mode == MODE_DOG) {
                    // idleCounter starts at 0 and is set back to 0 here, so an idle engaged dog
                    // respawns from the right on its next update.
                    if (idleCounter >= 0) {
                        idleCounter = 0;
                        
                        side = RIGHT;
                        // This local variable shadows the field, which keeps its value. It is the
                        // player's y plus the height difference between player and enemy: player y
                        // 100 and height 30 with enemy height 20 give 110, and 110 + 20 equals the
                        // player's 130.
                        int targetX = player.getY() + (player.getHeight() - e.getHeight());
                        e.spawnFromRight(targetX, distance_range);
                        e.setState(EnemySprite.STATE_START_RIGHT);
                        
                    } else {
                        idleCounter ++;
                    }
                } 
            break;
            
            // Unlike normal mode, 101 and 102 neither set targetX nor call setThrowType.
            case EnemySprite.STATE_START_LEFT:
                e.setState(EnemySprite.STATE_MOVE_RIGHT);
            break;
            
            case EnemySprite.STATE_START_RIGHT:
                e.setState(EnemySprite.STATE_MOVE_LEFT);
            break;

            case EnemySprite.STATE_MOVE_LEFT:
                boolean onEdge = false;
                if (previousState != EnemySprite.STATE_MOVE_LEFT) {
                    e.throwLeft(distance_range);
                } else {
                    // When engaged in dog mode, edge checks are skipped. The enemy moves until
                    // isBehindPlayer, then goes to 110.
                    if (engaged) {
                        if (mode == MODE_DOG) {
                            if (isBehindPlayer()) {
                                e.setState(EnemySprite.STATE_LICK);
                            } else {
                                e.moveLeft();
                                updated = true;
                            }
                            break;
                        }
                    }
                
                    // Edge exits here test the left edge x with a 50 px margin, not the centre
                    // with a 30 px margin as in normal mode.
                    int xPos = e.getX();
                    if (xPos < -50) {
                        e.setState(EnemySprite.STATE_NONE);
                        side = LEFT;
                        onEdge = true;
                    } else if (xPos > screenWidth + 50) {
                        e.setState(EnemySprite.STATE_NONE);
                        side = RIGHT;
                        onEdge = true;
                    }
                    if (!onEdge) {
                        e.moveLeft();
                        updated = true;
                    }
                }
            break;
            
            // There is no engaged branch here, so a dog walking right is handled only by the edge
            // checks.
            case EnemySprite.STATE_MOVE_RIGHT:
                onEdge = false;
                if (previousState != EnemySprite.STATE_MOVE_RIGHT) {
                    e.throwRight(distance_range);
                } else {
                    int xPos = e.getX();
                    if (xPos < -50) {
                        e.setState(EnemySprite.STATE_NONE);
                        side = LEFT;
                        onEdge = true;
                    } else if (xPos > screenWidth + 50) {
                        e.setState(EnemySprite.STATE_NONE);
                        side = RIGHT;
                        onEdge = true;
                    }
                    if (!onEdge) {
                        e.moveRight();
                        updated = true;
                    }
                }
            break;

            // The entry update calls lick(). Later updates only watch for the animation to finish,
            // and this method makes no transition out of STATE_LICK.
            case EnemySprite.STATE_LICK:
                if (previousState != EnemySprite.STATE_LICK) {
                    e.lick();
                } else {
                    // Clears canvas.dogLicking once the enemy's sequence has reached its last
                    // entry.
                    if (e.isAnimationFinished()) {
                        e.getCanvas().dogLicking = false;
                    }
                }
            break;
        }
        if (!updated) {
            previousState = state;            
            e.tick();
        } else {
            previousState = state;
        }
        
        
    }
    
    /**
     * The bound shrinks from 1000 at distance 0 to 200 at distance 400, while the threshold stays
     * at 30, or at 60 before the first spawn.
     */
    public boolean rollAttack(int distance) {
        int rand = RandomGenerator.nextIntInRange(1000-(distance * 2));
        if (start) {
            return (rand <= 60);
        }
        return (rand <= 30);
    }

    /**
     * Before the first spawn any roll up to 2 passes. After it, only a roll of exactly 1 passes.
     */
    public boolean rollStart() {
        int rand = RandomGenerator.nextIntInRange(160);
        if (start) {
            return (rand <= 2);
        }
        return (rand == 1);
    }
    
    /**
     * The bound is 960 at distance 0 and 660 at distance 100, against a fixed threshold of 20.
     */
    public boolean rollBurst(int distance) {
        return (RandomGenerator.nextIntInRange(960-(distance * 3)) <= 20);
    }
    
    public int randomSide() {
        if (RandomGenerator.nextIntInRange(2) == 1) {
            return LEFT;
        }
        return RIGHT;
    }
    /**
     * Only sets the throw type. The enemy's state and position are not changed.
     */
    public void pickDirection(EnemySprite e) {
        if (RandomGenerator.nextIntInRange(2) == 1) {
            e.setThrowType(EnemySprite.THROW_LEFT);
        } else {
            e.setThrowType(EnemySprite.THROW_RIGHT);
        }

    }
    public boolean rollRandomJump() {
        return (RandomGenerator.nextIntInRange(100) <= 10);
    }
    
    /**
     * Adds 24 to nextIntInRange(width - 48). A 176 px screen gives 24 + nextIntInRange(128).
     */
    public int randomTargetX() {
        return 24 + RandomGenerator.nextIntInRange(screenWidth-48);
    }
    
    public boolean rollEnd() {
        return RandomGenerator.nextIntInRange(3) == 1;
    }
    
    /**
     * Compares the enemy's left edge with a point 5 px inside the player's right edge. A player at
     * x 60 with width 24 gives 79, so an enemy at x 78 counts as behind.
     */
    private boolean isBehindPlayer() {
        int behindX = player.getX() + player.getWidth() - 1 - 4;
        
        if (enemy.getX() < behindX) {
            return true;
        } else {
            return false;
        }
        
    }

    /**
     * Caps the value at 400. Negative values pass through unchanged.
     */
    private int clampDistance(int distance) {
        if (distance < 400) {
            return distance;
        } else {
            return 400;
        }
    }
}
