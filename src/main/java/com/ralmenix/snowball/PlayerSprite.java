package com.ralmenix.snowball;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This is the character that the player controls.
 * It is considered a smart sprite because it knows about the state of
 * the game, so can handle complex state transitions.
 * 
 */
public class PlayerSprite extends Sprite
{
	//The images of the player are laid out as one large image per pose.
	//These are stored in the playerImages array
	//Poses: 0=crouching, 1=moving, 2=moving with snowball, 3=throwing, 4=hit
	private static Image[] playerImages; 
	
	//These arrays define the frame counts, widths and heights for each pose
	private static int[] frameCounts;
	private static int[] frameWidths;
	private static int[] frameHeights;
	
	//These arrays define the offset that each frame registers from the frame zero registration point
	private static int[][] offsetX;
	private static int[][] offsetY;
	
    //frame sequences for different animation states
    private static final int[] CROUCH_FRAMES = {0,1,2}; 
    private static final int[] GETUP_FRAMES = {2,1,0}; 
    private static final int[] MAKE_SNOWBALL_FRAMES = {2,3};
    private static final int[] WALK_RIGHT_FRAMES = {0,1,2};
    private static final int[] WALK_LEFT_FRAMES = {0,2,1};
    private static final int[] WALK_RIGHT_SNOW_FRAMES = {0,1,2};
    private static final int[] WALK_LEFT_SNOW_FRAMES = {0,2,1};    
    private static final int[] ALT_DEATH_FRAMES = {0,1,2,3};    
    private static final int[] WINDUP_FRAMES = {0,1};
    private static final int[] THROW_FRAMES = {2,3};
    private static final int[] KNOCKED_DOWN_FRAMES = {0,1,2};
    
    
    //text to show for different level of misery
    private static final String[] MISERY_MESSAGES = {"OK","Cold","Cold and damp","Snow in pants","Wet socks","Miserable","Finished"};
    
    //the number of misery levels that there are until dead
    private static final int MAX_MISERY = MISERY_MESSAGES.length - 1;
    
	public static final int STATE_IDLE = 101;
	public static final int STATE_CROUCH = 102;
	public static final int STATE_MAKE_SNOWBALL = 103;
	public static final int STATE_GETUP = 104;
	public static final int STATE_WINDUP = 105;
	public static final int STATE_THROW = 106;
	public static final int STATE_KNOCKED_DOWN = 199;
	public static final int STATE_WALK_RIGHT = 201;
	public static final int STATE_WALK_LEFT = 202;
	
	
	private static final int MAX_THROWS = 3;
	
	private static final int THROW_LIMIT = 3;
	
	public static boolean loaded = false;
	
	
	/**
	 * Loads the five pose sheets one at a time, in pose order, into playerImages. loaded turns
	 * true only after every sheet and table is built. On any failure the run is marked failed and
	 * the error is rethrown to the caller.
	 */
	public static void load() throws Throwable {
		try {
			System.gc();
			playerImages = new Image[5];		
			playerImages[0] = Image.createImage("/standsquat_4fr.png");	
			Snowball.memoryStatus.setText("before player load 1 " + Runtime.getRuntime().freeMemory());
			playerImages[1] = Image.createImage("/moveImg_3f.png");
			Snowball.memoryStatus.setText("before player load 2 " + Runtime.getRuntime().freeMemory());
			playerImages[2] = Image.createImage("/move_with_snowball_3f.png");
			Snowball.memoryStatus.setText("before player load 3 " + Runtime.getRuntime().freeMemory());
			playerImages[3] = Image.createImage("/throw2.png");
			Snowball.memoryStatus.setText("before player load 4 " + Runtime.getRuntime().freeMemory());
			playerImages[4] = Image.createImage("/hit_with_snowball.png");		
			Snowball.memoryStatus.setText("after player load 4 " + Runtime.getRuntime().freeMemory());
			
			//frameCounts correspond to the above playerImages
			frameCounts = new int[] { 4,3,3,4,3 };
			
			//derive width and heights
			frameWidths = new int[]{ playerImages[0].getWidth()/frameCounts[0],
                    playerImages[1].getWidth()/frameCounts[1],
                    playerImages[2].getWidth()/frameCounts[2],
                    playerImages[3].getWidth()/frameCounts[3],
                    playerImages[4].getWidth()/frameCounts[4]};	
			// Each pose is a single row of frames, so the height is the whole sheet height. The
			// width above is sheet width over frame count, e.g. a 4-frame sheet 120 wide gives 30
			// per frame.
			frameHeights = new int[]{ playerImages[0].getHeight(),
			        playerImages[1].getHeight(),
			        playerImages[2].getHeight(),
			        playerImages[3].getHeight(),
			        playerImages[4].getHeight() };
			
			
			// These tables are indexed [0..4][0..4] and must exist before initOffsets fills them.
			offsetX = new int[5][5];
			offsetY = new int[5][5];
			
			// This also negates the upper half into the lower half, so pose and frame changes keep
			// the same registration point.
			initOffsets();
			
			System.gc();
			
			loaded = true;
		} catch (Throwable e) {
			e.printStackTrace();
			System.out.println("ERROR IN CREATING PLAYER IMAGES");
            RunInfo.markFailed();	            
			throw e;
		}
	}
	
	private boolean holdingSnowball;
	
	//current state of the player
	private int state;
	
	//The x coordinate of the player's center
	private int centerX;
	
	//the y level of the player's feet
	private int baseY;
	
	//time at which the throw windup started
	private long chargeStart;
	
	//transient variable indicating strength of throw
	private int throwPower;
	
	//score from playing
	private int score;
	
	//bonus period score
	private int bonus;
	
	//amount of misery accumulated
	private int miseryLevel;
	
	//Difficulty score offset: 0=easy, 6=medium, 11=hard
	private int difficultyLevel;
	private String difficulty;
	
	public boolean soundOn;
	public boolean vibrationOn;
	private Sound sound;
	
	public static final String EASY = "EASY";
	public static final String MEDIUM = "MEDIUM";
	public static final String HARD = "HARD";
	
	public static final int EASY_OFFSET = 0;
	public static final int MEDIUM_OFFSET = 6;
	public static final int HARD_OFFSET = 11;
	
	public static final String SOUND = "Sound";
	public static final String VIBRATION = "Vibration";
	
	/**
	 * Stores the current x as centre and y as base, then starts unarmed and idle.
	 */
	public PlayerSprite(GameCanvas canvas, Image[] images, int[] frameWidths,
			int[] frameHeights, int[] frameCounts) throws Exception {
		super(canvas, images, frameWidths, frameHeights, frameCounts);
		
		centerX = x + getWidth() / 2;
		baseY = y;
		
		setHoldingSnowball(false);
		
		idle();
		
		loadSound();
	}

	public PlayerSprite(GameCanvas canvas, Image image, int frameWidth, int frameHeight, int frameCount) throws Exception {
		super(canvas, image, frameWidth, frameHeight, frameCount);

		centerX = x + frameWidth / 2;
		baseY = y;
		
		setHoldingSnowball(false);
		
		idle();
		
		loadSound();
	}
	
	/**
	 * load() must have completed first, since this passes the static tables straight to the base
	 * class.
	 */
	public PlayerSprite(GameCanvas canvas) throws Exception {
		this(canvas, playerImages, frameWidths, frameHeights, frameCounts);
		
		Snowball.memoryStatus.setText("in PlayerSprite constructor, after Sprite base class constructor " + Runtime.getRuntime().freeMemory());
		
		setX((canvas.getWidth()/2) - (frameWidths[0]/2));
		// Places the bottom of frame 0 of the crouch sheet at y 80, e.g. height 40 gives y 40.
		setY(85 - (frameHeights[0]) - 5);				
		
		Snowball.memoryStatus.setText("in PlayerSprite constructor, after set x and y " + Runtime.getRuntime().freeMemory());

		setVelocity(0,0);
		setThrowPower(0);
		
		// Must run before the score below, because it sets difficultyLevel.
		loadPrefs();		
		
		//determine initial score based upon difficulty
		score = 10 + 20 * difficultyLevel;
		
		//Initialize bonus, misery
		bonus = 0;
		miseryLevel = 0;
		
		Snowball.memoryStatus.setText("end of PlayerSprite constructor " + Runtime.getRuntime().freeMemory());
		
		loadSound();
	}

	/**
	 * Mirrors the canvas constructor's setup but keeps the loaded preferences and the current
	 * difficulty.
	 */
	public void reset() {
		super.reset();
		
		setHoldingSnowball(false);
		idle();
		setX((canvas.getWidth()/2) - (frameWidths[0]/2));
		setY(85 - (frameHeights[0]) - 5);				
		setVelocity(0,0);
		setThrowPower(0);
		score = 10 + 20 * difficultyLevel;
		bonus = 0;
		miseryLevel = 0;
	}
	
	public void moveLeft() {
		this.setX(getX() - 3);
	}

	public void moveRight() {
		this.setX(getX() + 3);
	}
	
	public void stop() {
	}
	
	/**
	 * Both getters read the live x and y rather than the centerX and baseY fields.
	 */
	public int getCenterX() {
		return x + getWidth()/2;
	}
	
	public int getBaseY() {
		return y;
	}
	
	/**
	 * Begin the throwing process if we have the snowball to throw, go into windup
	 * state.  Call releaseThrowFull to release snowball.
	 *
	 */
	public void startThrow(long now) {
		// Clearing the flag makes a repeated call a no-op, so the charge start time is not reset
		// mid-windup.
		if (isHoldingSnowball()) {
			beginCharge(now);
			setHoldingSnowball(false);
		}		
	}
	
	//Internal - start windup pose
	public void beginCharge(long now) {
		// releaseThrowFull and releaseThrowQuick measure their charge time from this value.
		chargeStart = now;
		
		setCurrentFrame(3);
		this.state = STATE_WINDUP;
		setSequence(WINDUP_FRAMES,3);			
		setLooping(false);
		// Every throw started adds one raw point, i.e. 1/20 of a displayed point.
		score++;
	}
	
	/**
	 * Release the thrown snowball.  Need to call startThrow first
	 *
	 */
	public void releaseThrowFull(long now) {		
		// Charge time is floored at 309 ms, which gives power 412. Above 550 the excess is halved,
		// e.g. 600 ms gives 800, which becomes 675.
		long delta = now - chargeStart;
		
		//apply limits to the amount of charge-up time to calculate throwPower
		if (delta < 309L) {
			delta = 309L;
		}
		throwPower = (int) ((delta * 4) / 3);
		
		if (throwPower > 550) {
			throwPower = 550 + (throwPower - 550) / 2;
		}		

		setCurrentFrame(3);
		this.state = STATE_THROW;
		setSequence(THROW_FRAMES,1);
		setLooping(false);
		throwSnowball();
	}
	
	/**
	 * Release the thrown snowball.  Need to call startThrow first
	 *
	 */
	public void releaseThrowQuick(long now) {
		// Charge time is scaled by 10/23, floored at 80 and offset by 220, so power is at least
		// 300, e.g. 460 ms gives 200, which becomes 420.
		long delta = now - chargeStart;
		
		//scale down the charge-up time
		delta = (delta * 10) / 23;
		
		//apply limits to the amount of charge-up time to calculate throwPower
		if (delta < 80L) {
			delta = 80L;
		}
		
		throwPower = (int) (delta + 220L);				

		setCurrentFrame(3);
		this.state = STATE_THROW;
		setSequence(THROW_FRAMES,1);
		setLooping(false);
		throwSnowball();
	}
	
	public void onHit() {
		playHitSound();
		vibrate();
		
		setCurrentFrame(4);
		// isDefeatDone reports true once this non-looping knock-down animation stops.
		this.state = STATE_KNOCKED_DOWN;
		setSequence(KNOCKED_DOWN_FRAMES);
		setLooping(false);		
	}
	
	public void crouch() {
		setCurrentFrame(0);
		this.state = STATE_CROUCH;
		setHoldingSnowball(true);
		setSequence(CROUCH_FRAMES);
		setLooping(false);
	}
	
	public void makeSnowball() {
		setCurrentFrame(0);
		this.state = STATE_MAKE_SNOWBALL;
		setSequence(MAKE_SNOWBALL_FRAMES);
	}
	
	public void getUp() {
		setCurrentFrame(0);
		this.state = STATE_GETUP;
		setSequence(GETUP_FRAMES);		
		setLooping(false);
	}
	
	/**
	 * Sets frame and looping directly, not through setSequence, so any current frame sequence is
	 * left in place.
	 */
	public void idle() {
		if (isHoldingSnowball()) {
			setCurrentFrame(2);
		} else {
			setCurrentFrame(0);
		}
		state = STATE_IDLE;
		looping = false;
		frame = 0;
	}
	
	public void showWalkRight() {
		if (isHoldingSnowball()) {
			setCurrentFrame(2);
			state = STATE_WALK_RIGHT;
			setSequence(WALK_RIGHT_SNOW_FRAMES);
		} else {
			setCurrentFrame(1);
			state = STATE_WALK_RIGHT;
			setSequence(WALK_RIGHT_FRAMES);
		}
	}
	
	public void showWalkLeft() {
		if (isHoldingSnowball()) {
			setCurrentFrame(2);
			state = STATE_WALK_LEFT;
			setSequence(WALK_LEFT_SNOW_FRAMES);
		} else {
			setCurrentFrame(1);
			state = STATE_WALK_LEFT;
			setSequence(WALK_LEFT_FRAMES);
		}
	}
	
	public void paint(Graphics g) {
		//Generally speaking if animationFinished is true, we should move to the next state
		super.paint(g);
		
		if (state == STATE_GETUP && animationFinished) {
			idle();
		}
	}

	public boolean isHoldingSnowball() {
		return holdingSnowball;
	}

	public void setHoldingSnowball(boolean holdingSnowball) {
		this.holdingSnowball = holdingSnowball;
	}

	public int getState() {
		return state;
	}

	/**
	 * The first term centres a narrower frame. The table term adds the per-transition registration
	 * shift.
	 */
	public int getFrameOffsetX(int newPose, int newFrame) {
		int xoffset = (getWidth(newPose) - getWidth(newFrame))/2;
		return xoffset + offsetX[newPose][newFrame];
	}
	
	public int getFrameOffsetY(int newPose, int newFrame) {
		int yoffset = (getHeight(newPose) - getHeight(newFrame))/2;
		return yoffset + offsetY[newPose][newFrame];
	} 
	
	//Define the offsets for each frame of each pose from the origin point of frame zero for that pose
	private static void initOffsets() {
		
		//frame 0 is at the origin
		offsetX[0][1] = 0;
		offsetY[0][1] = 0;
		
		offsetX[0][2] = 3;
		offsetY[0][2] = 0;
		
		offsetX[0][3] = 1;
		offsetY[0][3] = 0;
		
		offsetX[0][4] = 0;
		offsetY[0][4] = 0;
		
		offsetX[1][2] = 0;
		offsetY[1][2] = 0;
		
		offsetX[1][3] = 0;
		offsetY[1][3] = 0;
		
		offsetX[1][4] = 0;
		offsetY[1][4] = 0;
		
		offsetX[2][3] = 0;
		offsetY[2][3] = 0;
		
		offsetX[2][4] = 0;
		offsetY[2][4] = 0;
		
		offsetX[3][4] = 0;
		offsetY[3][4] = 0;
		
		//Zero the diagonal and mirror the offsets for the reverse transitions
		for (int i=0;i<5;i++) {
			offsetX[i][i] = 0;
			offsetY[i][i] = 0;
			for(int j=0;j<i;j++) {
				offsetX[i][j] = -offsetX[j][i];
				offsetY[i][j] = -offsetY[j][i];
			}
		}		
	}

	public void setThrowPower(int throwPower) {
		this.throwPower = throwPower;
	}
	
	public void throwSnowball() {
        SnowballSprite snowball = canvas.getThrownSnowball();
        // If the canvas hands back a snowball already in use, the throw is silently dropped, but
        // the windup point and state change still stand.
        if (snowball.isActive()) {
            return;
        }
        // Spawns 8 px in from the player's right edge and 10 px above its top.
        snowball.init(getX() + getWidth() - 8, getY() - 10, throwPower);
        snowball.setVisible(true);
        canvas.setThrownSnowball(snowball);
	}
	
	/**
	 * The normal score maintained in the player.  The bonus is kept separately.
	 */
	public int getScore() {
		return score;
	}
	
	public int getDisplayedScore()
	{
		// Rounds to the nearest twentieth, e.g. 29 shows 1 and 30 shows 2.
		return (score + 10)/20;
	}
	
	/**
	 * Accumulate bonus points.
	 */
	public void addBonus(int points) {
		bonus += points;
	}
	
	/**
	 * Return the accumulated bonus.
	 */
	public int getBonus() {
		return bonus;
	}
	
	/**
	 * Increase the level until Finished
	 */
	public void increaseMisery() {
		miseryLevel++;
		// Only the step that reaches MAX_MISERY (6, "Finished") ends the game.
		if (miseryLevel == MAX_MISERY) {
			endGame();
		}
	}
	
	public int getMisery() {
		return miseryLevel;
	}
	
	public String getMiseryMessage() {
		return MISERY_MESSAGES[miseryLevel];
	}
	
	/**
	 * Level == Finished
	 */
	public void endGame() {
		canvas.endGame();
	}

    /**
     * Clears both the static sheets and this sprite's copies so they can be collected;
     * reloadImages refills only the instance array.
     */
    public void unloadImages() {            
        for (int i=0;i<5;i++) {
            playerImages[i] = null;
            images[i] = null;
        }
        Snowball.logMemory("player unload before garbage collection");
        System.gc();
    }
    
    public void reloadImages() throws Throwable {
		// Load errors are printed and swallowed, so slots after a failure stay null.
		try {
            images[0] = Image.createImage("/standsquat_4fr.png");
            System.gc();
            Snowball.logMemory("Memory after reload1");
            System.gc();
            images[1] = Image.createImage("/moveImg_3f.png");
            System.gc();
            Snowball.logMemory("Memory after reload2");
            images[2] = Image.createImage("/move_with_snowball_3f.png");
            System.gc();
            Snowball.logMemory("Memory after reload3");
            images[3] = Image.createImage("/throw2.png");
            Snowball.logMemory("Memory after reload4");
            System.gc();
            Snowball.logMemory("Memory after reload4 and gc");
			images[4] = Image.createImage("/hit_with_snowball.png");
            System.gc();
            Snowball.logMemory("Memory after reload5");			
			Snowball.logMemory("player reload before garbage collection");
			System.gc();
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
    
    public boolean isDefeatDone() {
        if (state == STATE_KNOCKED_DOWN && !isAnimated()) {
            return true;
        } 
        return false;
    }
    
    public void setDifficulty(String difficulty) {
    	setDifficulty(difficulty,false);
    }
    
    /**
     * Unknown strings leave the difficulty unchanged and skip the score correction. noAdjustment
     * is used when restoring preferences.
     */
    public void setDifficulty(String difficulty, boolean noAdjustment) {
    	String oldDifficulty = this.difficulty;
    	boolean set = false;
    	
    	if (difficulty.equals(EASY)) {
	        this.difficulty = EASY;    	
	        this.difficultyLevel = EASY_OFFSET;
	        set = true;
        } else if (difficulty.equals(MEDIUM)) {
	        this.difficulty = MEDIUM;    	
	        this.difficultyLevel = MEDIUM_OFFSET;
	        set = true;
        } else if (difficulty.equals(HARD)) {
	        this.difficulty = HARD;    	
	        this.difficultyLevel = HARD_OFFSET;	        
	        set = true;
        }
    	
    	if (!noAdjustment && set && canvas.isRunning()) {
    		//User has changed the difficulty while the game is running.  Make corrections to the score
    		//to account for difficulty
    		
    		//Easy is 0
    		//Medium is 6
    		//Hard is 11
    		
    		//do current_score = current_score - old offset + new offset
    		int newScore = score;
    		// Converts the score by 20 per offset point, e.g. medium to hard at 200 gives 200 -
    		// 120 + 220 = 300. Easy's offset is 0, so nothing is subtracted for it.
    		if (oldDifficulty.equals(MEDIUM)) {
    			newScore -= MEDIUM_OFFSET * 20;
    			newScore += 20*difficultyLevel;
    		} else if (oldDifficulty.equals(HARD)) {
    			newScore -= HARD_OFFSET * 20;
    			newScore += 20*difficultyLevel;
    		} else {
    			newScore += 20*difficultyLevel;
    		}	
    		score = newScore;
    	}
    }
    
    /**
     * Returns the ordinal 0, 1 or 2, not the score offset.
     */
    public int getDifficultyLevel() {
    	System.out.println("Difficulty=" + difficulty);
    	if (difficulty.equals(MEDIUM)) {
    		System.out.println("returning 1");
    		return 1;
    	}
    	if (difficulty.equals(HARD)) {
    		System.out.println("returning 2");
    		return 2;
    	}
    	System.out.println("returning 0");
    	return 0;
    }
    
    public void loadPrefs() {
		RecordStore store = null;
		
		try {						
			// Creates the store if absent, which savePrefs relies on since it never creates one.
			store = RecordStore.openRecordStore("snowball_prefs", true);						
		} catch (Exception e) {
			difficulty = EASY;
			this.difficultyLevel = EASY_OFFSET;
			this.soundOn = true;
			this.vibrationOn = true;
			return;
		}					
		
		try {			
			// Records 1, 2 and 3 hold difficulty, sound and vibration. A first byte of -1 means
			// on.
			byte[] bytes = store.getRecord(1);
			String diff = new String(bytes);
			
			//database was fine
			if (diff.equals(EASY) || diff.equals(MEDIUM) || diff.equals(HARD)) {
				setDifficulty(diff,true);	
			}
			
			//Sound
			bytes = store.getRecord(2);
			if (bytes[0] == -1) {
				this.soundOn = true;
			} else {
				this.soundOn = false;
			}
			
			//Vibration
			bytes = store.getRecord(3);
			if (bytes[0] == -1) {
				this.vibrationOn = true;
			} else {
				this.vibrationOn = false;
			}
		} catch (Exception e) {						
			// Any read failure, including a missing record, resets all three settings to easy with
			// sound and vibration on.
			this.difficulty = EASY;
			this.difficultyLevel = EASY_OFFSET;
			this.soundOn = true;
			this.vibrationOn = true;
			
		}
		
		
		try {
			store.closeRecordStore();
		} catch (RecordStoreException e) {}
    }
    
    public void savePrefs() {
    	 //open database
	    RecordStore store = null;
	    try {
	    	store = RecordStore.openRecordStore("snowball_prefs", false);
	    } catch (Exception e) {
	    	//do nothing if we can't load the prefs
	    	return;	    	
	    }
	    try {
	    	//get the string version of the difficulty to store
	    	byte[] difficultyBytes = this.difficulty.getBytes();
	    	
	    	//get the sound and vibration bytes
	    	byte[] soundBytes = new byte[2];
	    	byte[] vibrationBytes = new byte[2];
	    	// Flags are written as two bytes of -1 (on) or 0 (off); loadPrefs reads only the
	    	// first.
	    	if (this.soundOn) {
	    		soundBytes[0] = -1;
	    		soundBytes[1] = -1;
	    	} else {
	    		soundBytes[0] = 0;
	    		soundBytes[1] = 0;
	    	}
	    	if (this.vibrationOn) {
	    		vibrationBytes[0] = -1;
	    		vibrationBytes[1] = -1;
	    	} else {
	    		vibrationBytes[0] = 0;
	    		vibrationBytes[1] = 0;
	    	}
	    	
			int records = store.getNumRecords();
			//store the difficulty, sound and vibration records
			if (records == 0) {
				// Added in the order difficulty, sound, vibration, which is the order loadPrefs
				// reads back.
				store.addRecord(difficultyBytes,0,difficultyBytes.length);
				store.addRecord(soundBytes,0,soundBytes.length);
				store.addRecord(vibrationBytes,0,vibrationBytes.length);
			} else if (records == 3) {
				store.setRecord(1,difficultyBytes,0,difficultyBytes.length);
				store.setRecord(2,soundBytes,0,soundBytes.length);
				store.setRecord(3,vibrationBytes,0,vibrationBytes.length);
			}
	    	
	    } catch (RecordStoreException e) {
	    	//do nothing on error			
		}
	    
	    try {
	    	store.closeRecordStore();
	    } catch (RecordStoreException e) {
	    	
	    }
    }
    
    private void loadSound() {
		sound = null;
		try {
			sound = new Sound(440,500L);
			// Any failure leaves sound null, and playHitSound then stays silent.
			sound.init(440,500L);
			
		} catch (Throwable e) {			
			sound = null;
		}
	}
	
	private void playHitSound() {
		try {
			if (!soundOn) {
				return;
			}
			if (sound != null) {
				System.out.println("Playing a sound!");
				sound.play(1);			
			}
		} catch (Throwable e) {}
	}
	
	private void vibrate() {
		try {
			if (!vibrationOn) {
				return;
			}			
			System.out.println("Vibrating player");
			DeviceControl.startVibra(40, 400L);
		} catch (Throwable e) {}
	}
}
