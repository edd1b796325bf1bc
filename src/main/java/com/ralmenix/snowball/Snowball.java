/*
 * Runs the game as a MIDlet: the first startApp loads the shared background images, builds and
 * shows the game canvas, and starts a thread whose run() does the rest of the loading. That
 * loading goes scores, info screens, player, dog and bird, other enemies, then snowballs, each
 * handed to the single canvas that getMainCanvas returns after startGame and getGameCanvas returns
 * after createScreens. Most steps catch Throwable, call RunInfo.markFailed() and show a static
 * form whose status text is updated with free memory as loading proceeds, so a failure can be read
 * on the device. High scores live in parallel arrays that mirror a record store of int-plus-UTF
 * records.
 */
package com.ralmenix.snowball;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game's MIDlet class.
 */
public class Snowball extends MIDlet implements Runnable {
	/**
	 * Null until startGame runs; startApp uses that to load only once, and the loading thread uses
	 * it to show screens, so it is set before that thread starts.
	 */
	private Display display = null;

	private GameCanvas mainCanvas;
	private InfoScreen helpScreen;
	private InfoScreen aboutScreen;
	private InfoScreen highScoreScreen;
	private ScoreCanvas scoreCanvas;
	/**
	 * Same object as mainCanvas once createScreens runs and null before that, so getGameCanvas,
	 * pauseApp and exit depend on loading having reached that step.
	 */
	private GameCanvas gameCanvas;
	/** The splash image; released when Play starts the game. */
	public Image splashImage;

	private static Image backgroundTop, wallTop1, wallTop2, wallTop3;
	private static Image wallBottom1, wallBottom2, wallBottom3, wallBottom4;
	
	/**Set once loading has finished.*/
	public static boolean started = false;
	/**
	 * Runs this MIDlet's run(), so startLoading works on this thread while startGame returns and
	 * the canvas is shown.
	 */
	public Thread thread;
	
	private static final String RECORD_STORE_NAME = "snowball_scores";
	private static final String EMPTY_NAME = "empty";
	private static final int NO_SCORE = 0;
	/**
	 * Number of score slots and of records in the store; loadScores reads at most this many and
	 * addScore rewrites exactly this many.
	 */
	private static final int MAX_SCORES = 8;
	/**
	 * Parallel with scoreValues: the same index gives a name and its score. addScore keeps them
	 * ordered from highest to lowest, provided they already are.
	 */
	public String[] scoreNames;
	public int[] scoreValues;

	public static Snowball instance;
	/**
	 * Shown instead of the game when a loading step fails; its only item is memoryStatus, appended
	 * in the static block below.
	 */
	public static Form memoryForm = new Form("No mas memory");
	public static StringItem memoryStatus = new StringItem("item1", "Very start");
	static {
		memoryForm.append(memoryStatus);
	}
	public static Command command;

	/**
	 * Fills the shared background and wall images. Any failure is only printed, so the fields not
	 * yet reached stay null and startGame carries on with them.
	 */
	public static void load()
	{
        try {
        	// Non-player graphics
        	backgroundTop = Image.createImage("/topBG128.png");
        	wallTop1 = Image.createImage("/bottomBG128_topwall1.png");
        	wallTop2 = Image.createImage("/bottomBG128_topwall2.png");
        	wallTop3 = Image.createImage("/bottomBG128_topwall3.png");
        	wallBottom1 = Image.createImage("/bottomBG128_botwall_blk1.png");
        	wallBottom2 = Image.createImage("/bottomBG128_botwall_blk2.png");
        	wallBottom3 = Image.createImage("/bottomBG128_botwall_blk3.png");
        	wallBottom4 = Image.createImage("/bottomBG128_botwall_blk4.png");
        	System.gc();
		} catch (Throwable t) {
			System.out.println("ERROR IN CREATING NON-PLAYER IMAGES");
		}
	}
	/**
     * Starts the game and creates the GameCanvas
     */
    private void startGame() {
    	try {
    		Snowball.load();
    		display = Display.getDisplay(this);
    		mainCanvas = new GameCanvas(this);
    		mainCanvas.backgroundImage = backgroundTop;
    		mainCanvas.backgroundX = 0;
    		mainCanvas.backgroundY = 0;
    		mainCanvas.bannerLeftImage = wallTop1;
    		mainCanvas.bannerMidImage = wallTop2;
    		mainCanvas.bannerRightImage = wallTop3;
    		mainCanvas.bannerX = 0;
    		// With a 160-pixel canvas this gives 82, so bannerMidY becomes 90.
    		mainCanvas.bannerY = mainCanvas.getHeight() - 48 - 30;
    		mainCanvas.bannerMidY = mainCanvas.bannerY + 8;
    		mainCanvas.bushImage = wallBottom1;
    		mainCanvas.rockImage = wallBottom2;
    		mainCanvas.fenceImage = wallBottom3;
    		mainCanvas.stumpImage = wallBottom4;
    		mainCanvas.decorX = 0;
    		// Places the decorations 38 pixels above the bottom: with a 160-pixel canvas, 160 - 58
    		// - 30 + 50 = 122.
    		mainCanvas.decorY = mainCanvas.getHeight() - 58 - 30 + 50;
    		// display is already set here, which the loading thread needs when it shows the canvas
    		// or memoryForm.
    		thread = new Thread(this);
    		thread.start();
    		mainCanvas.start();

    		display.setCurrent(mainCanvas);
    		System.gc();
    	} catch (Throwable t) {
    		System.out.println("Snowball creation error");
    		// On failure memoryStatus keeps its last progress text and gains the exception message
    		// and free memory, but only when the message is not null.
    		RunInfo.markFailed();
			String prevStatus = memoryStatus.getText();
			String message = t.getMessage();
			if(message != null) memoryStatus.setText(prevStatus + "::" + message + ":: " + Runtime.getRuntime().freeMemory());
    	}
    }
	/**
	 * Body of the loading thread started in startGame.
	 */
	public void run()
	{
        startLoading();
	}
	
	private void loadPlayerSprite() {
		try {
			memoryStatus.setText("before player Sprite static load " + Runtime.getRuntime().freeMemory());
			PlayerSprite.load();
			System.gc();
        } catch(Throwable t) {
        	System.out.println("Sprite creation error");
        	RunInfo.markFailed();
			String prevStatus = memoryStatus.getText();
			String message = t.getMessage();
			if(message != null) memoryStatus.setText(prevStatus + "::" + message + ":: " + Runtime.getRuntime().freeMemory());
        	display.setCurrent(memoryForm);
	    }
	}
	
	/**
	 * A failure here sets the failed flag and shows memoryForm without adding the exception
	 * message to memoryStatus.
	 */
	private void loadEnemySprites() {
		try {
			memoryStatus.setText("before enemy Sprite static load" + Runtime.getRuntime().freeMemory());
			EnemySprite.loadEnemies();
			System.gc();
        } catch(Throwable t) {
        	System.out.println("Enemy Sprite creation error");
        	RunInfo.markFailed();
        	display.setCurrent(memoryForm);
	    }
	}
	
	private void loadDogBirdSprites() {
		try {
			memoryStatus.setText("before enemy Sprite static load" + Runtime.getRuntime().freeMemory());
			EnemySprite.loadDogBird();
			System.gc();
        } catch(Throwable t) {
        	System.out.println("Dog or Bird Sprite creation error");
        	RunInfo.markFailed();
        	display.setCurrent(memoryForm);
	    }
	}
	
	/**
	 * Builds the score canvas and three info screens, each given this MIDlet; the memoryStatus
	 * updates between them record how much memory each stage left.
	 */
	private void createScreens() {
		try {
			memoryStatus.setText("before snowball Sprite static load" + Runtime.getRuntime().freeMemory());
			scoreCanvas = new ScoreCanvas(this);

			helpScreen =	new InfoScreen(this, InfoScreen.TYPE_INSTRUCTIONS);
			System.gc();
			aboutScreen =	new InfoScreen(this, InfoScreen.TYPE_ABOUT);
			System.gc();
			highScoreScreen =	new InfoScreen(this, InfoScreen.TYPE_HIGH_SCORE);
			System.gc();
			memoryStatus.setText("after info screens loaded     " + Runtime.getRuntime().freeMemory());

			// No new canvas is built: the game runs on the canvas created in startGame.
			gameCanvas = mainCanvas;
			System.gc();
			memoryStatus.setText("after game canvas loaded " + Runtime.getRuntime().freeMemory());
        } catch(Throwable t) {
        	System.out.println("Sprite creation error");
        	RunInfo.markFailed();
			String prevStatus = memoryStatus.getText();
			String message = t.getMessage();
			if(message != null) memoryStatus.setText(prevStatus + "::" + message + ":: " + Runtime.getRuntime().freeMemory());
        	display.setCurrent(memoryForm);
	    }
	}

	/**
	 * Needs the images from loadDogBirdSprites. Each new enemy gets its own StateMachine bound to
	 * the player, and the bird becomes the canvas's bonus enemy.
	 */
	private void initDogBird(PlayerSprite ps) {
		try {
			System.out.println("Snowball initDogBird1");
			EnemySprite dog = new EnemySprite(gameCanvas, EnemySprite.DOG_ID);
			dog.setStateMachine(new StateMachine(dog, ps));
			gameCanvas.setDog(dog);
			System.out.println("Snowball initDogBird2");
			EnemySprite bird = new EnemySprite(gameCanvas, EnemySprite.BIRD_ID);
			bird.setStateMachine(new StateMachine(bird, ps));
			gameCanvas.setBonusEnemy(bird);
			System.gc();
			logMemory("After garbage collection in initDogBird");
			memoryStatus.setText("after dog and bird " + Runtime.getRuntime().freeMemory());
        } catch(Throwable t) {
        	System.out.println("Dog or bird creation error");
        	RunInfo.markFailed();
        	display.setCurrent(memoryForm);
	    }
	}

	/**
	 * Creates the three regular enemies in the same pattern as initDogBird, after loadEnemySprites
	 * has loaded their images.
	 */
	private void initEnemies(PlayerSprite ps) {
		try {
			//Create enemies
			EnemySprite enemy1 = new EnemySprite(gameCanvas, EnemySprite.SARAH_ID);
			enemy1.setStateMachine(new StateMachine(enemy1, ps));
			gameCanvas.setEnemy1(enemy1);
			EnemySprite enemy2 = new EnemySprite(gameCanvas, EnemySprite.VIC_ID);
			enemy2.setStateMachine(new StateMachine(enemy2, ps));
			gameCanvas.setEnemy2(enemy2);
			EnemySprite enemy3 = new EnemySprite(gameCanvas, EnemySprite.PUNK_ID);
			enemy3.setStateMachine(new StateMachine(enemy3, ps));
			gameCanvas.setEnemy3(enemy3);
			memoryStatus.setText("after enemies, before dog and bird " + Runtime.getRuntime().freeMemory());
			logMemory("After loading enemies");
			System.gc();
        } catch(Throwable t) {
        	System.out.println("Enemy creation error");
        	RunInfo.markFailed();
        	display.setCurrent(memoryForm);
	    }
	}
	
	/**
	 * Reapplies the background layout of startGame to gameCanvas, this time through
	 * setBackgroundImage, then creates the player. Returns null on failure, which makes
	 * startLoading skip every later step.
	 */
	private PlayerSprite initPlayer() {
		try {
			//Create background
			gameCanvas.setBackgroundImage(backgroundTop);
			gameCanvas.backgroundX = 0;
			gameCanvas.backgroundY = 0;
			gameCanvas.bannerLeftImage = wallTop1;
			gameCanvas.bannerMidImage = wallTop2;
			gameCanvas.bannerRightImage = wallTop3;
			gameCanvas.bannerX = 0;
			gameCanvas.bannerY = gameCanvas.getHeight() - 48 - 30;
			gameCanvas.bannerMidY = gameCanvas.bannerY + 8;
			gameCanvas.bushImage = wallBottom1;
			gameCanvas.rockImage = wallBottom2;
			gameCanvas.fenceImage = wallBottom3;
			gameCanvas.stumpImage = wallBottom4;
			gameCanvas.decorX = 0;
			gameCanvas.decorY = gameCanvas.getHeight() - 58 - 30 + 50;
			memoryStatus.setText("after backgrounds constructed, before player " + Runtime.getRuntime().freeMemory());

			//Create player
			PlayerSprite ps = new PlayerSprite(gameCanvas);
			
			gameCanvas.setPlayer(ps);
			memoryStatus.setText("after player sprite, before enemies " + Runtime.getRuntime().freeMemory());
			System.gc();
			logMemory("After loading player");

			return ps;
        } catch(Throwable t) {
        	System.out.println("Sprite creation error");
        	RunInfo.markFailed();
			String prevStatus = memoryStatus.getText();
			String message = t.getMessage();
			if(message != null) memoryStatus.setText(prevStatus + "::" + message + ":: " + Runtime.getRuntime().freeMemory());
        	display.setCurrent(memoryForm);
        	return null;
	    }
	}
	
	public Displayable getMainCanvas() {
		return mainCanvas;
	}
    
	public InfoScreen getHelpScreen() {
		return helpScreen;
	}

	public InfoScreen getAboutScreen() {
		return aboutScreen;
	}

	public InfoScreen getHighScoreScreen() {
		return highScoreScreen;
	}

	public ScoreCanvas getScoreCanvas() {
		return scoreCanvas;
	}

	public GameCanvas getGameCanvas() {
		return gameCanvas;
	}

	/**
	 *  @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp() {
		System.gc();
		//Start only the first time
		if (display == null) {
			startGame();
		}
    }

	/**
	 * Loads scores, screens and sprites in the background.
	 */
	public void startLoading() {
    	// The order is scores, screens, player images, player, dog and bird, enemies, then
    	// snowballs. The memory form is shown and loading stops if RunInfo.isFailed() holds after
    	// scores, screens or player images. Later steps are not checked that way, and started is
    	// set whenever initPlayer() returned a player.
    	logMemory("start of appload");
    	//First load high score records from appropriate record location.
    	try {
	    	this.loadScores();
	    	// Set before the failure check, so instance is available even when loading stops here.
	    	instance = this;
			if(RunInfo.isFailed())
			{
				display.setCurrent(memoryForm);
				return;
			}
	    	System.gc();

	    	try {
				//Show the main canvas
				display.setCurrent(mainCanvas);
			} catch(Throwable t) {
	        	System.out.println("startApp error");
	        	RunInfo.markFailed();
	        	display.setCurrent(memoryForm);
	        	return;
		    }

	    	System.gc();

    		this.createScreens();
			if(RunInfo.isFailed())
			{
				display.setCurrent(memoryForm);
				return;
			}
    		System.gc();
			
    		this.loadPlayerSprite();
			if(RunInfo.isFailed())
			{
				display.setCurrent(memoryForm);
				return;
			}
    		// A null ps means initPlayer failed; started then stays false and pauseApp will not
    		// touch the canvas.
    		PlayerSprite ps = this.initPlayer();
    		if(ps != null) {
    			System.gc();
    			this.loadDogBirdSprites();
    			this.initDogBird(ps);
    			System.gc();
    			this.loadEnemySprites();
    			this.initEnemies(ps);
    			System.gc();
    			this.loadSnowballSprites();
    			
				started = true;
    		}
    	} catch (Throwable e){
    		// Anything escaping the steps is printed and loading ends with started still false.
    		e.printStackTrace();
    	}
	}
	
	/**
     * @see javax.microedition.midlet.MIDlet#pauseApp()
     */
	public void pauseApp() {
		//Pause the game once loading has finished
        if (started)
			getGameCanvas().pauseGame();
	}
    
    /**
     * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
     */
	public void destroyApp(boolean unconditional) {
	}
	
	/**
	 * Shuts down the game and destroys the MIDlet.
	 */
	public void exit() {
		// Needs a player, so this holds only after initPlayer has succeeded; destroyApp does
		// nothing here, and notifyDestroyed is what ends the MIDlet.
		getGameCanvas().getPlayer().savePrefs();
		destroyApp(false);
        notifyDestroyed();
	}

	public static void logMemory(String prevMsg)
	{
		// A null message prints as an empty label instead of the word null.
		if(prevMsg == null) prevMsg = "";
		Runtime runtime = Runtime.getRuntime();
		long free = runtime.freeMemory();
		long total = runtime.totalMemory();
		System.out.println(">>> MEMORY: " + prevMsg + ": Free memory is " + free + ", Total memory is " + total);
	}

	/**
	 * Records are read from id 1 upward, each an int score followed by a UTF name. An empty store
	 * is seeded with MAX_SCORES records of name empty and score 0, so addScore can later replace
	 * records 1 to 8. Any exception is ignored, leaving unread slots with a null name and score 0.
	 */
	private void loadScores() {
		//Create score arrays
		scoreNames = new String[MAX_SCORES];
		scoreValues = new int[MAX_SCORES];

		RecordStore	rs	= null;

		try {
			//Load record store
			rs = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
			int scoreCount;
	
			//Load scores into names and values arrays
			if ((scoreCount = rs.getNumRecords()) > 0) {
				// A store with more records than slots is read only up to MAX_SCORES; with 10
				// records, ids 9 and 10 are ignored.
				if (scoreCount > MAX_SCORES) {
					scoreCount = MAX_SCORES;
				}

				for(int i = 0; i < scoreCount; i++) {
					byte[]	nameBytes	= rs.getRecord(i + 1);

					DataInputStream	dis	= new DataInputStream(new ByteArrayInputStream(nameBytes, 0, nameBytes.length));

					scoreValues[i] = dis.readInt();

					scoreNames[i] = dis.readUTF();
				}
			} else {
				//Fill the empty store with dummy scores
				for(int i = 0; i < MAX_SCORES; i++) {
					scoreNames[i] = EMPTY_NAME;
					scoreValues[i] = NO_SCORE;
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream(16);
					DataOutputStream dos = new DataOutputStream(baos);

					dos.writeInt(scoreValues[i]);
					dos.writeUTF(scoreNames[i]);
					dos.flush();
					dos.close();

					byte[] scoreBytes = baos.toByteArray();

					rs.addRecord(scoreBytes, 0, scoreBytes.length);
				}
			}
		} catch (Exception e) {
		} finally {
			// The store is closed whether or not reading succeeded; errors on close are ignored as
			// well.
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * True when score is at least any stored value, so ties qualify: with the seeded zeros every
	 * score of 0 or more counts.
	 */
	public boolean isHighScore(int score) {
		for(int i = 0; i < MAX_SCORES; i++) {
			if(score >= scoreValues[i]) return true;
		}

		return false;
	}

	/**
	 * Inserts before the first entry that value is at least, so a tie goes above the older score.
	 * Example: values 900, 700, 500, 0, ... with value 600 give i = 2; entries 2 to 6 move down
	 * one, the old last entry is lost, and the list becomes 900, 700, 600, 500, 0, ... A value
	 * below every entry changes nothing.
	 */
	public void addScore(int value, String name) {
		for(int i = 0; i < MAX_SCORES; i++) {
			if(value >= scoreValues[i]) {
				for(int j = MAX_SCORES - 1; j > i; j--) {
					scoreValues[j] = scoreValues[j - 1];
					scoreNames[j] = scoreNames[j - 1];
				}

				scoreValues[i] = value;
				scoreNames[i] = name;

				RecordStore	rs	= null;

				// setRecord replaces records in place, so ids 1 to MAX_SCORES must already exist;
				// exceptions are ignored, leaving only the arrays updated.
				try {
					rs	= RecordStore.openRecordStore(RECORD_STORE_NAME, true);

					for(int k = 0; k < MAX_SCORES; k++) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream(12);
						DataOutputStream dos = new DataOutputStream(baos);

						dos.writeInt(scoreValues[k]);
						dos.writeUTF(scoreNames[k]);
						dos.flush();
						dos.close();

						byte[] scoreBytes = baos.toByteArray();

						rs.setRecord(k + 1, scoreBytes, 0, scoreBytes.length);
					}
				} catch (Exception e) {
				} finally {
					try {
						if (rs != null) {
							rs.closeRecordStore();
						}
					} catch (Exception e) {
					}
				}

				// Only one slot is taken per call.
				return;
			}
		}
	}

	/**
	 * Loads the shared snowball images first, since the constructor passes those static arrays to
	 * Sprite, then creates one snowball moving right for the player and three moving left for
	 * enemy slots 0 to 2.
	 */
	private void loadSnowballSprites() {
		try {
			memoryStatus.setText("before snowball Sprite static load" + Runtime.getRuntime().freeMemory());
			SnowballSprite.load();
			
			SnowballSprite snowball = new SnowballSprite(gameCanvas, true);
			gameCanvas.setThrownSnowball(snowball);
			SnowballSprite hittable1 = new SnowballSprite(gameCanvas, false);
			gameCanvas.setEnemySnowball(hittable1, 0);
			SnowballSprite hittable2 = new SnowballSprite(gameCanvas, false);
			gameCanvas.setEnemySnowball(hittable2, 1);
			SnowballSprite hittable3 = new SnowballSprite(gameCanvas, false);
			gameCanvas.setEnemySnowball(hittable3, 2);
			System.gc();
        } catch(Throwable t) {
	        	RunInfo.markFailed();
    			String prevStatus = memoryStatus.getText();
    			String message = t.getMessage();
    			if(message != null) memoryStatus.setText(prevStatus + "::" + message + ":: " + Runtime.getRuntime().freeMemory());
	        	display.setCurrent(memoryForm);
	    }
	}
	
	/**
	 * Repaints the main canvas every 250 ms until more than 2000 ms have passed, about eight or
	 * nine repaints, blocking the calling thread the whole time.
	 */
	private void showSplash() {
		long start = System.currentTimeMillis();
		while(true) {
			mainCanvas.repaint();
			mainCanvas.serviceRepaints();
			try {Thread.sleep(250);System.out.println("Sleeping...");} catch(Exception e){}
			if(System.currentTimeMillis() - start > 2000) break;
		}
	}
}
