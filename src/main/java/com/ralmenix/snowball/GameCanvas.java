package com.ralmenix.snowball;

import com.nokia.mid.sound.Sound;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * This is both the splash screen and the game screen, switched by splash. It is also the command
 * listener for the canvas and for all three lists.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener
{

	//---------------
	// TEXT POSITIONING
	//---------------
	public final int hudInsetX = 16;
	public final int hudInsetY = 85;
	public final int hudBarHeight = 40;
	public final int lifeIconCount = 6;
	public final int enemyCount = 5;
	public final int snowballSlotCount = 2;
	public final int scoreTextY;
	public final int levelTextX;
	public final int spareTextY;
	public final int textPadding = 2;
	public final int statusTextY;
	public final int titleTextY;
	public final int overlayTextY;

	//---------------
	// FONTS 
	//---------------
	private static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
	private static final Font pauseFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE);
	private static final Font gameOverFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE);

	//---------------
	// THREAD PROCESSING
	//---------------
	private final int frameDelayMillis = 100; // delay between frames
	private final int errorDelayMillis = 2000;
	private final int finishDelayMillis = 500;
	private Thread gameThread;
	private boolean running; // set when the game thread is started, cleared when the game stops or ends
	private boolean stopRequested;
	private Snowball midlet;

	//---------------
	// BACKGROUND
	//---------------
	public Image backgroundImage;
	public int backgroundX;
	public int backgroundY;

	//--------------
	//  BANNER
	//--------------
	public Image bannerLeftImage;
	public Image bannerMidImage;
	public Image bannerRightImage;
	public int bannerX;
	public int bannerY;
	public int bannerMidY;
	public static final int bannerOffset = 10;
	
	//--------------
	// SNOWBALL IMAGE
	//--------------
	public Image snowImage;

	//--------------
	// DECOR
	//--------------
	public int decorX, decorY;
	public Image bushImage;
	public Image rockImage;
	public Image fenceImage;
	public Image stumpImage;

	//--------------
	// SPRITES
	//--------------
	private PlayerSprite player;
	private SnowballSprite thrownSnowball;
	private EnemySprite enemy1;
	private EnemySprite enemy2;
	private EnemySprite enemy3;
	private SnowballSprite enemySnowball0;
	private SnowballSprite enemySnowball1;
	private SnowballSprite enemySnowball2;
	private EnemySprite dog;
	private EnemySprite bonusEnemy;

	//--------------
	// CONTROL
	//--------------
	private boolean skipDrawing;
	private boolean finished; // set when the game has ended
	public boolean dogLicking;   // the dog is in licking mode after the game has ended
	private int key; // current key pressed by user
	private int lastKey; // previous key pressed by user
	
	//--------------
	// COMMANDS
	//--------------
	private Command playCommand;
	private Command highScoresCommand;
	private Command helpCommand;
	private Command pauseCommand;
	private Command resumeCommand;
	private Command menuCommand;
	private Command okCommand;
	private Command selectCommand;
	private Command cancelCommand;
	private Command newGameCommand;
	private Command aboutCommand;
	private Command difficultyCommand;
	private Command effectsCommand;
	private Command exitCommand;
	
	//---------------
	// GUESTURING CHARGING
	//---------------
	private static final int chargeThresholdMillis = 750;  // longest fire hold before the throw is released
	/**
	 * -1 means no fire gesture. The checks use fireStart > 0, so any non-positive value counts as
	 * none.
	 */
	private long fireStart; // start of fire gesture
	private long fireEnd;   // end of fire gesture

	//---------------
	// MENUS
	//---------------
	private volatile boolean paused;
	private Vector dynamicCommands;
	private List menuList;
	
	private List difficultyList;
	private Displayable difficultyReturn; // screen shown after the difficulty list closes
	
	private List effectsList;
	private Displayable effectsReturn;	
	
	//---------------
	// SPLASH
	//---------------
	private boolean splash;
	private Thread splashThread;
	private boolean loading;
	private static final int splashDelayMillis = 12000; // how long an error stays on the splash screen before exit
	private static final int splashTimeoutMillis = 20000; // wait 20 seconds for loading, then give up
	private static final int splashPollMillis = 2000; // check every 2 seconds

	private static final int titleTextYOffset = 73;
	private static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE);
	private static final String loadingText = "Loading...";
	private static final String readyText = "Ready!";
	private static final String loadErrorText = "Error: Cannot load!";
	private static boolean coverLoaded = false;

	//---------------
	// INITIALIZATION
	//---------------
	private boolean freshGame; // did the user start a fresh game
	private boolean resumed; // was the game resumed by the user?


	//---------------
	// SCORING
	//---------------
	private static final int enemyPoints = 100, dogPoints = 50, bonusPoints = 200;
	
	/**
	 * initCommands must run before initDifficultyList and initEffectsList, which attach the ok,
	 * select and cancel commands it creates. The text positions are blank finals, so they are set
	 * only here.
	 */
	public GameCanvas(Snowball midlet){
		super();

		// loadCover only sets the static coverLoaded flag that runSplash waits on.
		loadCover();
		
		gameThread = new Thread(this);
		
		stopRequested = false;
		
		this.midlet = midlet;
		
		skipDrawing = false;
		finished = false;
		
		lastKey = 0;
		key = 0;
		
		initCommands();
		
		splash = true;
		
		fireStart = -1;
		fireEnd = -1;

		initDifficultyList();
		initEffectsList();
		
		paused = false;
		freshGame = true;
		resumed= false;
		
		scoreTextY = 80;
		levelTextX = 70;
		spareTextY = 80;
		statusTextY = 88;
		titleTextY = 26;
		overlayTextY = 36;

	}

	//--------------------------------------
	// BACKGROUND
	//--------------------------------------

	public void setBackgroundImage(Image backgroundImage)
	{
		this.backgroundImage = backgroundImage;
	}
	//--------------------------------------
	// BANNER
	//--------------------------------------

	public int getBannerY(){
		// This sits bannerOffset (10) px above the banner top: bannerY 100 gives 90.
		return bannerY - bannerOffset;
	}

	public int getBannerYFor(int keyValue){
		int yPos = bannerY;
		if (keyValue > 31 && keyValue < 48){
			// keep on screen
		} else if (keyValue > 97){
			// keep on screen
		} else {
			// Key values 32 to 47 and above 97 keep bannerY. All others, including 48 to 97 and
			// negatives, sit 12 px higher: keyValue 50 gives bannerY - 12.
			yPos = bannerY - 12;
		}
		return yPos;
	}
	
	//--------------------------------------
	// SPRITES
	//--------------------------------------

	public void setPlayer(PlayerSprite player)
	{
		this.player = player;
	}
	public PlayerSprite getPlayer(){
		return player;
	}

	public void setEnemy1(EnemySprite enemy1)
	{
		this.enemy1 = enemy1;
	}

	public void setEnemy2(EnemySprite enemy2)
	{
		this.enemy2 = enemy2;
	}

	public void setEnemy3(EnemySprite enemy3)
	{
		this.enemy3 = enemy3;
	}

	public void setDog(EnemySprite dog){
		this.dog = dog;
	}
	public EnemySprite getDog(){
		return dog;
	}
	public void setBonusEnemy(EnemySprite bonusEnemy){
		this.bonusEnemy = bonusEnemy;
	}
	
	public void setThrownSnowball(SnowballSprite thrownSnowball)
	{
		this.thrownSnowball = thrownSnowball;
	}

	public SnowballSprite getThrownSnowball()
	{
		return thrownSnowball;
	}

	public SnowballSprite getEnemySnowball(int index)
	{
		switch (index)
		{
		case 0:
			return enemySnowball0;
		case 1:
			return enemySnowball1;
		case 2:
			return enemySnowball2;
			default:
				// Indices outside 0 to 2 return null. checkEnemySnowball dereferences the result,
				// so it must only be given 0, 1 or 2.
				return null;
		}
	}

	public void setEnemySnowball(SnowballSprite enemySnowball, int index)
	{
		switch (index)
		{
		case 0:
			enemySnowball0 = enemySnowball;
			break;
		case 1:
			enemySnowball1 = enemySnowball;
			break;
		case 2:
			enemySnowball2 = enemySnowball;
			break;
			// An index outside 0 to 2 is ignored and no slot changes.
			default:
				break;
		}
	}
	//------------------
	// PAINTING (DRAWING)
	//------------------

	public void paint(Graphics g){
		
		if (splash){
			paintSplash(g);
		} else { // game screen fill
			if (!finished){
				paintGame(g);
			} else {
				paintEnded(g);
			}
		}
	}



	/**
	 * The drawing order sets the overlap. Enemies go under the banner and decor over it, then the
	 * dog, player, snowballs, HUD and overlay text go on top.
	 */
	public void paintGame(Graphics g)
	{
		 // attempt to protect against an error scenario crashing the phone/app
		if (RunInfo.isFailed()){
			// Any Throwable while drawing the error screen is swallowed, so painting cannot fail
			// while the error is shown.
			try {
				g.setColor(255,255,255);
				g.fillRect(0,0, getWidth(), getHeight());
				g.setColor(255,0,0);
				g.drawString("Game error!", getWidth()/2, getHeight()/2, Graphics.TOP | Graphics.HCENTER);
			} catch (Throwable e){
				
			}
			return;
		}
		
		Graphics offg = null; 

		if (!skipDrawing){
			offg = g;
		}

		offg.setFont(smallFont);

		offg.setColor(255, 255, 255);

		offg.fillRect(0, 0, getWidth(), getHeight());

		offg.drawImage(backgroundImage, backgroundX, backgroundY, Graphics.TOP | Graphics.LEFT); // background

		bonusEnemy.paint(offg);
		enemy1.paint(offg); 
		enemy2.paint(offg);
		enemy3.paint(offg);

		offg.drawImage(bannerLeftImage, bannerX, bannerY, Graphics.TOP | Graphics.LEFT);
		offg.drawImage(bannerMidImage, bannerLeftImage.getWidth(), bannerMidY, Graphics.TOP | Graphics.LEFT);
		// The middle and right banner pieces are placed from x 0, not from bannerX. A 40 px left
		// piece and a 60 px middle put the right piece at x 100. The middle piece uses its own
		// bannerMidY.
		offg.drawImage(bannerRightImage, (bannerLeftImage.getWidth() + bannerMidImage.getWidth()), bannerY, Graphics.TOP | Graphics.LEFT);

		// Draw decor over banner, but below dog, etc.
		drawDecor(offg);

		dog.paint(offg);
		player.paint(offg);

		//-----------
		// snowballs
		//-----------
		thrownSnowball.paint(offg);
		enemySnowball0.paint(offg);
		enemySnowball1.paint(offg);
		enemySnowball2.paint(offg);

		offg.setColor(0, 0, 0);

		drawHud(offg);

		if (finished){
			drawGameOver(offg);
		} else if (paused){
			drawPaused(offg);
		}

	}

/**
 * This is the same scene as paintGame without the enemies, the bonus enemy and the snowballs. It
 * is used once finished is set.
 */
public void paintEnded(Graphics g) {

	Graphics offg = null;

	if (!skipDrawing) {
		offg = g;
	}

	offg.setFont(smallFont);

	offg.setColor(255, 255, 255);

	offg.fillRect(0, 0, getWidth(), getHeight());

	offg.drawImage(backgroundImage, backgroundX, backgroundY, Graphics.TOP | Graphics.LEFT); // background
	offg.drawImage(bannerLeftImage, bannerX, bannerY, Graphics.TOP | Graphics.LEFT);
	offg.drawImage(bannerMidImage, bannerLeftImage.getWidth(), bannerMidY, Graphics.TOP | Graphics.LEFT);
	offg.drawImage(bannerRightImage, (bannerLeftImage.getWidth() + bannerMidImage.getWidth()), bannerY, Graphics.TOP | Graphics.LEFT);

	// Draw decor over banner, but below dog, etc.
	drawDecor(offg);

	dog.paint(offg);
	player.paint(offg);


	offg.setColor(0, 0, 0);

	drawHud(offg);

	if (finished) {
		drawGameOver(offg);
	} else if (paused) {
		drawPaused(offg);
	}

}
	//----------------
	// KEYPRESSED & KEYRELEASED
	//----------------

	public void keyPressed(int keyCode)
	{
		handleKeyPressed(keyCode);
	}

	/**
	 * This is synchronized with updatePlayer and handleKeyReleased, so key, lastKey and the fire
	 * times only change between whole player updates on the game thread.
	 */
	private synchronized void handleKeyPressed(int keyCode)
	{
		lastKey = key;
		// Number keys 1 and 3 map straight to LEFT and RIGHT before the game-action mapping. Keys
		// with no game action give 0, the same value as no key held.
		if (keyCode == KEY_NUM1)
		{
			key = LEFT;
		} else if (keyCode == KEY_NUM3)
		{
			key = RIGHT;
		} else
		{
			key = getGameAction(keyCode);
		}
		
		// up acts as fire unless the player is in state 199
		if ((key == Canvas.UP) && (player.getState() != PlayerSprite.STATE_KNOCKED_DOWN))
		{
			key = Canvas.FIRE;
		}

		if (key == Canvas.FIRE)
		{
			fireStart = System.currentTimeMillis(); // only care about the time that firing started
		}
	}
	
	//----------------
	// KEYPRESSED & KEYRELEASED
	//----------------

	public void keyReleased(int keyCode)
	{
		handleKeyReleased(keyCode);
	}

	/**
	 * Any release sets key to 0, even if another key is still held. The held key moves to lastKey
	 * so updatePlayer can act on it once. fireEnd is recorded only when the released key maps to
	 * FIRE.
	 */
	private synchronized void handleKeyReleased(int keyCode)
	{
		int inputKey;

		if (keyCode == KEY_NUM1)
		{
			inputKey = LEFT;
		} else if (keyCode == KEY_NUM3)
		{
			inputKey = RIGHT;
		} else
		{
			inputKey = getGameAction(keyCode);
		}
		
		// up acts as fire unless the player is in state 199
		if ((inputKey == Canvas.UP) && (player.getState() != PlayerSprite.STATE_KNOCKED_DOWN))
		{
			inputKey = Canvas.FIRE;
		}
		
		// have to save this before we update it to 0
		lastKey = key;
		// always update the standard key value
		// we'll look at the value later to see how to adjust the player
		key = 0;

		if (inputKey == Canvas.FIRE)
		{
			fireEnd = System.currentTimeMillis();
		}
	}
	//----------------
	// START
	//----------------

	public void start()
	{

		// The splash poll and the game loop share this class's run(). Which one a new thread takes
		// depends on splash when that thread starts.
		if (splash){
			startSplash();
		} else {
			try	{
				running = true; // flag to tell the thread to keep processing moves

				// let the current thread finish and exit - the new thread will run instead
				if (gameThread.isAlive()){						
					System.out.println("Killing game thread");
					stopRequested = true;					
					try {
						// This blocks until the old thread reaches a stopRequested check at the
						// end of an unpaused game frame or dog-licking frame, or leaves run() some
						// other way.
						gameThread.join();
					} catch (Exception e){}
					// An old thread past its loops ends without clearing the flag.
					stopRequested = false;
				}

				// RULE OUT THAT WE HAVE>1 THREAD
				gameThread = null;
				System.gc();
				System.out.println("Zeroing out old thread");

				gameThread = new Thread(this);
				System.out.println("starting new thread");
				gameThread.start();
				Snowball.logMemory("after starting game thread");
			} catch (Throwable e){
				// HANDLE ANY ERROR
				System.out.println(" start error:");
				e.printStackTrace();
				// The error flag makes paintGame show the error message instead of the scene.
				RunInfo.markFailed();
				this.repaint();
				this.serviceRepaints();
			} 
		}

	}
	//----------------
	// STOP
	//----------------

	public void stop()
	{
		// This only clears the flag; the game loop ends at its next check of running.
		running = false;
	}

	//----------------
	// RUN
	//----------------

	public void run()
	{
		if (splash){
			runSplash();
		} else {
			// playing game
			fireEnd = -1;
			// Both fire times are cleared so that a press from before the restart cannot charge or
			// release a throw in the new game.
			fireStart = -1;
			try {
				while (running)
				{
					long begTime = 0;
					long endTime = 0;
					

					// While paused, an iteration does no update, paint or sleep, and does not
					// check stopRequested.
					if (!paused)
					{
						// Timing starts before the GC and the updates, so their cost is taken out
						// of the frame delay.
						begTime = System.currentTimeMillis();
						// the frame delay is reduced by the time
						// it takes to process these actions
						//---------
						// GC
						System.gc();
						//---------
						updatePlayer();
						updateEnemies();
						//----------------------------
						// snowballs
						//----------------------------
						moveSnowballs();
						//----------------------------
						// checkHits
						//----------------------------
						checkCollisions();
						//----------------------------
						// paint
						//----------------------------
						this.repaint();
						this.serviceRepaints();                                        

						endTime = System.currentTimeMillis();
						long diff = endTime - begTime;
						try
						{
							// Frames are paced to 100 ms. A frame that took 30 ms sleeps 70 ms;
							// one that took 100 ms or more does not sleep.
							if (diff < frameDelayMillis)
							{
								Thread.sleep(frameDelayMillis - diff);
							}
						}
						catch (Exception e)
						{

						}

						// check if stop has been requested
						if (stopRequested){
							// The flag is cleared before returning so that the replacement thread
							// started right after join() does not also see it and exit.
							stopRequested = false;
							return;
						}
					}
				}


				// This is reached once running is false. Only a finished game goes on to the dog
				// loop, the end menu and the high-score check; after a plain stop() the thread
				// just ends.
				if (finished){

					System.out.println("Starting dog licking loop");
					// Only the dog moves while this loop runs. It ends when dogLicking becomes
					// false.
					while (dogLicking){
						if (!paused)
						{

							long begTime = System.currentTimeMillis();
							// only the dog is updated while it licks
							updateEnemy(dog);
							//----------------------------
							// paint
							//----------------------------
							this.repaint();
							this.serviceRepaints();                                        

							long endTime = System.currentTimeMillis();
							long diff = endTime - begTime;

							try
							{
								if (diff < frameDelayMillis)
								{
									Thread.sleep(frameDelayMillis - diff);
								}
							}
							catch (Exception e)
							{

							}

							// check if stop has been requested
							if (stopRequested){
								stopRequested = false;
								return;
							}
						} // end if paused

					} // end while dogLicking
					
					System.out.println("Dog done licking");
					showEndMenu();
					
					this.repaint();
					this.serviceRepaints();
					
					// The end menu stays up for half a second before a high-score screen may
					// replace this canvas.
					Thread.sleep(finishDelayMillis);

					// check for high score
					if (midlet.isHighScore(player.getBonus())){
						// A qualifying score opens the info screen with the final score, and that
						// screen returns to this canvas.
						InfoScreen highScoreScreen = midlet.getHighScoreScreen();
						highScoreScreen.score = player.getBonus();
						highScoreScreen.setReturnScreen(this);
						Display.getDisplay(midlet).setCurrent(highScoreScreen);
					} // end if isHighScore
				} // end if finished
			} catch (Throwable e) {
				// Any failure in the loop shows the game error screen for two seconds and then
				// closes the app.
				RunInfo.markFailed();
				// Display a generic error
				this.repaint();
				this.serviceRepaints();
				
				// allow user to read the message
				try {
					Thread.sleep(errorDelayMillis);
				} catch (Throwable ee){}
				midlet.exit();
			}
		}
	} // end run

	//----------------
	// PROCESS KEY ACTIONS
	//----------------

	public synchronized void updatePlayer()
	{
		// While isDefeatDone(), no input is applied and lastKey is left unchanged, so a pending
		// release is handled in a later frame.
		if (player.isDefeatDone())
		{
			return;
		}
		
		switch (key)
		{
		case 0:
			// no key held: act on the key that was released
			if (lastKey == Canvas.DOWN)
			{
				player.getUp();
				if (!player.isHoldingSnowball())
				{
					player.setHoldingSnowball(true);
				}
			} else if (lastKey == Canvas.LEFT || lastKey == Canvas.RIGHT)
			{
				player.idle();
			} else if ((fireStart > 0) && (player.getState() == PlayerSprite.STATE_WINDUP)
				&& (lastKey == Canvas.FIRE))
			{
				// A fire release in state 105 throws with the recorded fireEnd. Both times go back
				// to -1, meaning no charge is in progress.
				System.out.println("Key released, pkey = " + keyName(lastKey));
				player.releaseThrowFull(fireEnd);
				fireEnd = -1;
				fireStart = -1;
			}
			break;
		case Canvas.LEFT:
			// Horizontal movement may leave up to 10 px of the sprite past either edge. With a 128
			// px wide canvas and a 20 px player, moving right is allowed only while x is below
			// 118.
			if (player.getX() > -10)
			{
				if (player.getState() != PlayerSprite.STATE_WALK_LEFT){
					player.showWalkLeft();
				}
				player.moveLeft();
			}
			break;
		case Canvas.RIGHT:
			if (player.getX() + player.getWidth() < getWidth() + 10)
			{
				if (player.getState() != PlayerSprite.STATE_WALK_RIGHT){
					player.showWalkRight();
				}
				player.moveRight();
			}
			break;
		case Canvas.UP:
			// UP is stored as UP only when the player was in state 199 at press time; in any other
			// state the key handlers turn it into FIRE.
			if (player.getState() == PlayerSprite.STATE_KNOCKED_DOWN)
			{
				player.idle();
			}
			break;
		case Canvas.DOWN:
			if (player.getState() != PlayerSprite.STATE_CROUCH
				&& player.getState() != PlayerSprite.STATE_MAKE_SNOWBALL)
			{
				player.crouch();
			} else if (player.getState() == PlayerSprite.STATE_CROUCH)
			{
				if (player.isAnimationFinished())
				{
					player.makeSnowball();
				}
			} else if (player.getState() == PlayerSprite.STATE_MAKE_SNOWBALL)
			{				
				player.setHoldingSnowball(true);
			}
			break;
		case Canvas.FIRE:
			// Held FIRE starts a charge with the press time. In states 105 and 106 nothing more
			// happens here.
			if ((player.getState() != PlayerSprite.STATE_WINDUP)
					&& (player.getState() != PlayerSprite.STATE_THROW))
			{
				System.out.println("Starting fire fire");
				player.startThrow(fireStart);
				lastKey = key;
			}
			break;
		default:
			break;
		}
		// lastKey is overwritten with the current key here. Once key is 0, the release actions in
		// case 0 run only in the first frame after the release, because the next frame sees
		// lastKey 0.
		lastKey = key;
		// while fire is held, release the throw once the charge threshold is passed
		if ((fireStart > 0) && (player.getState() == PlayerSprite.STATE_WINDUP)
			&& (lastKey == FIRE))
		{

			fireEnd = System.currentTimeMillis();

			// A held throw is released automatically. Fire pressed at 1000 ms and still held at a
			// frame at 1760 ms gives 760 > 750, so the throw goes out with fireEnd 1760. Both
			// times are then reset to -1, which keeps case 0 from throwing again on release.
			if ((fireEnd - fireStart) > chargeThresholdMillis)
			{
				player.releaseThrowFull(fireEnd);
				fireEnd = -1;

				fireStart = -1;
			}
		}
	}

	//----------------
	// UPDATE ENEMIES
	//----------------

	public void updateEnemies(){
		updateEnemy(enemy1);
		updateEnemy(enemy2);
		updateEnemy(enemy3);

		updateEnemy(dog);
		updateEnemy(bonusEnemy);

	} 

	public void updateEnemy(EnemySprite anEnemy){
		anEnemy.notifyStateMachine();
	}

	//----------------
	// SNOWBALLS
	//----------------

	public void moveSnowballs(){
		//----------------------------
		// snowballs
		//----------------------------
		thrownSnowball.move(bonusEnemy);
		enemySnowball0.move();
		enemySnowball1.move();
		enemySnowball2.move();

	} // end moveSnowballs

	//----------------
	// CHECKHITS
	//----------------
	
	// logic for player throwing snowball & hitting
	
	public void checkCollisions(){
				
		checkThrownHits();
		
		// verify enemy snow ball
        checkEnemySnowball(0);
        checkEnemySnowball(1);
        checkEnemySnowball(2);
        
        
	} // end checkHits

	// Thrown snowball
	
	public void checkThrownHits(){
		// verify player snow ball
		if (thrownSnowball.isIdleState()){
			return;
		}
        // Only the first target hit in this order scores in a frame: enemy1, enemy2, enemy3, the
        // dog, then the bonus enemy. Each hit resets the snowball and adds 100, 50 or 200 points.
        if (thrownSnowball.canHitEnemy(enemy1)){
            enemy1.hit();
			thrownSnowball.reset();
			player.addBonus(enemyPoints);
		} else if (thrownSnowball.canHitEnemy(enemy2)){
			enemy2.hit();
			thrownSnowball.reset();
			player.addBonus(enemyPoints);
		} else if (thrownSnowball.canHitEnemy(enemy3)){
			enemy3.hit();
			thrownSnowball.reset();
			player.addBonus(enemyPoints);
		} else if (thrownSnowball.canHitEnemyNear(dog)){
			// The dog and the bonus enemy use different hit tests from the three plain enemies.
			dog.hit();
			thrownSnowball.reset();
			player.addBonus(dogPoints);
		} else if (thrownSnowball.tryHitEnemy(bonusEnemy)){
			bonusEnemy.hit();
			thrownSnowball.reset();
			player.addBonus(bonusPoints);
		} else if (thrownSnowball.hasLanded()){
			thrownSnowball.splat();
		}
	}

	// Enemy snowball

	public void checkEnemySnowball(int index){
		
		SnowballSprite enemySnowball = getEnemySnowball(index);    	
            if (enemySnowball.isIdleState()){
                return;
            } 

        // A hit on the player also discards any throw being charged, by clearing both fire times.
        if (enemySnowball.isCaughtBy(player)){
		    fireEnd = -1;
		    fireStart = -1;
		    player.onHit();
		    enemySnowball.alignToPlayer(true);
		    enemySnowball.splat();
		    player.increaseMisery();

		
	    } else if (enemySnowball.hasLanded()){
			enemySnowball.alignToPlayer(false);
			enemySnowball.splat();
		}

	}


    //----------------
	// GAME LIFECYCLE
	//----------------
	
	public void endGame(){
		// run() reads finished and dogLicking after its loop ends, so setting them together with
		// running decides whether the dog-licking loop and the high-score check follow.
		running = false;
		finished = true;
		dogLicking = true;
		dog.setState(EnemySprite.STATE_NONE);
		dog.finishStateMachine();
		playSound();
	}

	public void showEndMenu(){
		addMenuCommands();
	}

	//----------------
	// MENU ACTIONS
	//----------------

	private void resumeGame(){
		finished = false;
		addPausedCommands();
	}

	public void drawHud(Graphics g){
		
		g.setFont(smallFont);

		String score;
		String level;
		String status;

		score = "Score: " + player.getBonus();
		level = "Level: " + player.getDisplayedScore(); 
		status = "Status: " + player.getMiseryMessage(); 

		g.drawString(score, textPadding, scoreTextY, Graphics.TOP | Graphics.LEFT);
		g.drawString(level, levelTextX, scoreTextY, Graphics.TOP | Graphics.LEFT); // same line as score
		g.drawString(status, textPadding, statusTextY, Graphics.TOP | Graphics.LEFT); // status line
	}
	
	public void drawGameOver(Graphics g) {
		g.setFont(gameOverFont);
		g.setColor(255,0,0);
		g.drawString("Game Over", getWidth()/2, overlayTextY, Graphics.TOP | Graphics.HCENTER);
		// The small font is restored for later text; the colour stays red.
		g.setFont(smallFont);
		
	}

	private void drawPaused(Graphics g){
		g.setFont(pauseFont);
		g.setColor(255,0,0);
		g.drawString("Game Paused", getWidth()/2, overlayTextY, Graphics.TOP | Graphics.HCENTER);
		g.setFont(smallFont);
	}
	
	
	//----------------
	// handle effects COMMANDS
	//----------------	
	private void handleEffectsCommand(Command command, Displayable screen){
		if (command == cancelCommand){
			Display.getDisplay(midlet).setCurrent(effectsReturn);
		} else if (command == okCommand){
			// index 0 is sound, index 1 is vibration
			if (effectsList.isSelected(0)){
				// Index 0 is sound and index 1 is vibration, in the order initEffectsList appends
				// them. Cancel leaves both flags unchanged.
				player.soundOn = true;
			} else {
				player.soundOn = false;
			}
			if (effectsList.isSelected(1)){
				player.vibrationOn = true;
			} else {
				player.vibrationOn = false;
			}
			Display.getDisplay(midlet).setCurrent(effectsReturn);
		}
	}

	//----------------
	// handle difficulty COMMANDS
	//----------------
	private void handleDifficultyCommand(Command command, Displayable screen)
	{
		if (command == cancelCommand)
		{
			Display.getDisplay(midlet).setCurrent(difficultyReturn);
		} else if (command == selectCommand)
		{
			// get the selected list item
			int itemIndex = difficultyList.getSelectedIndex();

			// Items 0 to 2 map to EASY, MEDIUM and HARD in the order initDifficultyList appends
			// them. Any other index changes nothing but still closes the list.
			if (itemIndex == 0)
			{
				player.setDifficulty("EASY");
			} else if (itemIndex == 1)
			{
				player.setDifficulty("MEDIUM");
			} else if (itemIndex == 2)
			{
				player.setDifficulty("HARD");
			}
			Display.getDisplay(midlet).setCurrent(difficultyReturn);
		}
	}
	
	//----------------
	// HANDLE SPLASH LEVEL COMMANDS
	//----------------
	
	public void handleSplashCommand(Command command, Displayable screen){
		if (command == playCommand){
			
			// The splash thread and image references are dropped before the game starts so the GC
			// calls around startNewGame can reclaim them.
			splashThread = null;
			// free up the splash!
			midlet.splashImage = null;
			Snowball.logMemory("Before starting game canvas");
			System.gc();
			Snowball.logMemory("After GC1");
			// splash must be false before startNewGame. start() checks it and would otherwise
			// launch another splash thread, and run() also picks its path from splash when the new
			// thread begins.
			splash = false;
			startNewGame(); // starts game canvas.
			Snowball.logMemory("After starting game canvas");
			System.gc();
			Snowball.logMemory("After GC 3");
		} else if (command == exitCommand){
			midlet.exit();
		} else if (command == helpCommand){
			InfoScreen helpScreen = midlet.getHelpScreen();
			helpScreen.setReturnScreen(this); // the return screen is the next displayable
			Display.getDisplay(midlet).setCurrent(helpScreen);
		} else if (command == aboutCommand){
			InfoScreen aboutScreen = midlet.getAboutScreen();
			aboutScreen.setReturnScreen(this);
			Display.getDisplay(midlet).setCurrent(aboutScreen);
		} else if (command == difficultyCommand){

			List difficultyScreen = midlet.getGameCanvas().getDifficultyList();
			if (midlet.getGameCanvas().getPlayer() == null){
				System.out.println("Player is null");
			}
			// The selection is set both before and after the list is shown.
			difficultyScreen.setSelectedIndex(midlet.getGameCanvas().getPlayer().getDifficultyLevel(), true);
			midlet.getGameCanvas().setDifficultyReturn(this);
			Display.getDisplay(midlet).setCurrent(difficultyScreen);
			difficultyScreen.setSelectedIndex(midlet.getGameCanvas().getPlayer().getDifficultyLevel(), true);
		} else if (command == effectsCommand){
			// The checkboxes are refreshed from the player flags each time, so a cancelled change
			// does not stay ticked.
			if (player.soundOn){
				effectsList.setSelectedIndex(0,true);
			} else {
				effectsList.setSelectedIndex(0,false);
			}
			if (player.vibrationOn){
				effectsList.setSelectedIndex(1,true);				
			} else {
				effectsList.setSelectedIndex(1,false);
			}
			setEffectsReturn(this);
			Display.getDisplay(midlet).setCurrent(effectsList);
		} else if (command == highScoresCommand){
			// show the high scores canvas next, it will return to this one
			ScoreCanvas hsc = midlet.getScoreCanvas();

			hsc.setBackTarget(this); // specify where we came from            			
			hsc.setScores(midlet.scoreNames, midlet.scoreValues);
			Display.getDisplay(midlet).setCurrent(hsc);
		}    		
	}

	//----------------
	// COMMAND ACTION
	//----------------
	public void commandAction(Command command, Displayable screen){

		// the difficulty and effects lists are checked first since they share commands with the game screen

		if (screen == difficultyList){
			// The two lists are tested before splash because they reuse the cancel, select and ok
			// commands. Otherwise a cancel from a list would reach the splash or game handlers.
			handleDifficultyCommand(command, screen);
		} else if (screen == effectsList){
			handleEffectsCommand(command, screen);			
		} else if (splash){
			// splash screen
			handleSplashCommand(command, screen);
		} else {
			// game Screen
			System.out.println("Hit a command, what is it?");

			boolean cmdProcessed = false;

			if (command == playCommand){
				Display.getDisplay(midlet).setCurrent(this);

				resumeGame();
				paused = false;
				// reset() ends with start(), which replaces the game thread. resumeGame and paused
				// are set first so the new loop sees them.
				reset(); // reset the sprites and start the game back up
				cmdProcessed = true;

			} else if (command == newGameCommand){
				Display.getDisplay(midlet).setCurrent(this);
				startNewGame();
				cmdProcessed = true;
			} else if (command == pauseCommand){
				System.out.println("Hit paused command");
				paused = true;
				// has to be removed to show the resume command
				removeCommand(pauseCommand);
				addCommand(resumeCommand);
				this.repaint();
				cmdProcessed = true;
			} else if (command == resumeCommand){
				System.out.println("Hit resume command");
				paused = false;
				// has to be removed to show the pause command
				removeCommand(resumeCommand);
				addCommand(pauseCommand);

				resumed = true; 
				this.repaint();
				cmdProcessed = true;
			} else if (command == exitCommand){
				cmdProcessed = true;
				midlet.exit();
			} else if (command == helpCommand){
				InfoScreen helpScreen = midlet.getHelpScreen();
				helpScreen.setReturnScreen(this); // the return screen is the next displayable
				Display.getDisplay(midlet).setCurrent(helpScreen);
				cmdProcessed = true;
			} else if (command == aboutCommand){
				InfoScreen aboutScreen = midlet.getAboutScreen();
				aboutScreen.setReturnScreen(this);
				Display.getDisplay(midlet).setCurrent(aboutScreen);
				cmdProcessed = true;
			} else if (command == difficultyCommand){
				setDifficultyReturn(this);
				difficultyList.setSelectedIndex(player.getDifficultyLevel(), true);
				Display.getDisplay(midlet).setCurrent(difficultyList);
				// set again after the list is shown
				difficultyList.setSelectedIndex(player.getDifficultyLevel(), true);
				cmdProcessed = true;
			} else if (command == effectsCommand){
				if (player.soundOn){
					effectsList.setSelectedIndex(0,true);
				} else {
					effectsList.setSelectedIndex(0,false);
				}
				if (player.vibrationOn){
					effectsList.setSelectedIndex(1,true);				
				} else {
					effectsList.setSelectedIndex(1,false);
				}
				setEffectsReturn(this);
				Display.getDisplay(midlet).setCurrent(effectsList);
				cmdProcessed = true;
			} else if (command == highScoresCommand){
				// show the high scores canvas next, it will return to this one

				ScoreCanvas hsc = midlet.getScoreCanvas();

				cmdProcessed = true;
				hsc.setBackTarget(this); // specify where we came from            			
				hsc.setScores(midlet.scoreNames, midlet.scoreValues);
				Display.getDisplay(midlet).setCurrent(hsc);

			} else if (command == menuCommand){
				// Menu pauses the game and swaps Pause for Resume before showing the list, so
				// returning with Cancel leaves the game paused.
				paused = true;
				removeCommand(pauseCommand);
				addCommand(resumeCommand);

				Display.getDisplay(midlet).setCurrent(menuList);
				cmdProcessed = true;
			} else if (command == cancelCommand){
				// just go back to Display
				Display.getDisplay(midlet).setCurrent(this);
				cmdProcessed = true;
			} else if (command == selectCommand){
				// map the selected menu item back to its command
				int itemIndex = menuList.getSelectedIndex();
				// getSelectedIndex gives -1 when the list is empty, and nothing runs then.
				if (itemIndex >= 0){
					String selectedString = menuList.getString(itemIndex);
					Command cmd = commandForLabel(selectedString);
					if (cmd != null){
						// The command is re-dispatched with a null screen. That matches neither
						// list and, with splash false, lands in the game-screen branch.
						commandAction(cmd, null);
					}
				}
				cmdProcessed = true;
			}

			if (! cmdProcessed){


				if (command.getCommandType() == Command.CANCEL){
					System.out.println("Found cancel command");					
				}
			} // end not cmdProcessed
		} // end not difficulty list
	} // end commandAction


	// we have to map the selected item as text to a command
	// they are all unique
	private Command commandForLabel(String label){
		// Menu items are appended from each command's label, so these strings must match the
		// labels in initCommands exactly. An unknown label gives null and the selection is
		// ignored.
		if (label.equals("Help")){
			return helpCommand;
		} else if (label.equals("New Game")){
			return newGameCommand;
		} else if (label.equals("High Scores")){
			return highScoresCommand;
		} else if (label.equals("About")){
			return aboutCommand;
		} else if (label.equals("Exit")){
			return exitCommand;
		}else if (label.equals("Difficulty")){
			return difficultyCommand;
		} else if (label.equals("Effects")){
			return effectsCommand;
		} else {
			return null;
		}
	}

	/**
	 * This is the end-of-game set. The menu list is emptied and the actions sit directly on the
	 * canvas, with Play restarting through reset().
	 */
	private void addMenuCommands(){

		removeGameCommands();

		clearMenuList(); // will remove all items from the menulist

		addCommand(playCommand);
		addCommand(helpCommand);
		addCommand(highScoresCommand);
		addCommand(aboutCommand);
		addCommand(difficultyCommand);
		addCommand(effectsCommand);
		addCommand(exitCommand);

		// all commands go to the current screen
		setCommandListener(this);
	}


	private void addPausedCommands(){

		// This is the in-game set. Only Pause and Menu sit on the canvas; the other actions become
		// menu list items, reached through Select.
		removeGameCommands();
		clearMenuList(); // will remove all items from the menulist

		addCommand(pauseCommand);
		addCommand(menuCommand);

		appendMenuItem(newGameCommand);
		appendMenuItem(helpCommand);		
		appendMenuItem(highScoresCommand);
		appendMenuItem(aboutCommand);
		appendMenuItem(difficultyCommand);
		appendMenuItem(effectsCommand);
		appendMenuItem(exitCommand);

		

		// all commands go to the current screen
		setCommandListener(this);
	}


	public void reset(){
		player.reset();
		thrownSnowball.reset();

		enemy1.reset();
		enemy2.reset();
		enemy3.reset();

		enemySnowball0.reset();
		enemySnowball1.reset();
		enemySnowball2.reset();

		dog.reset();
		bonusEnemy.reset();

		start(); // starts game thread running again
	}

	private void removeGameCommands(){
		// does nothing bad if the command is not active
		removeCommand(pauseCommand);
		removeCommand(resumeCommand);
		removeCommand(playCommand);			
		removeCommand(menuCommand);
		removeCommand(newGameCommand);
		removeCommand(helpCommand);
		removeCommand(highScoresCommand);
		removeCommand(aboutCommand);
		removeCommand(exitCommand);
		removeCommand(difficultyCommand);
		removeCommand(effectsCommand);

	}

	private void addSplashCommands(){		
		addCommand(helpCommand);
		addCommand(highScoresCommand);
		addCommand(aboutCommand);
		addCommand(difficultyCommand);
		addCommand(effectsCommand);
		addCommand(exitCommand);
		addCommand(playCommand);

		// all commands go to the current screen
		setCommandListener(this);
	}

	private void initCommands(){
		// Every command is created here before initMenuList attaches cancelCommand and
		// selectCommand. Play, Pause, Resume and Exit are EXIT type; Difficulty and Effects share
		// priority 15.
		playCommand = new Command("Play", Command.EXIT, 0);
		pauseCommand = new Command("Pause", Command.EXIT, 1);
		resumeCommand = new Command("Resume", Command.EXIT, 1);
		menuCommand = new Command("Menu", Command.SCREEN, 2);
		okCommand = new Command("Ok", Command.OK, 3);
		selectCommand = new Command("Select", Command.OK, 4);
		cancelCommand = new Command("Cancel", Command.CANCEL, 5);
		newGameCommand = new Command("New Game", Command.SCREEN, 10);

		helpCommand = new Command("Help", Command.SCREEN, 12);
		highScoresCommand= new Command("High Scores", Command.SCREEN, 13);

		aboutCommand = new Command("About", Command.SCREEN, 14);
		difficultyCommand = new Command("Difficulty", Command.SCREEN, 15);
		effectsCommand = new Command("Effects", Command.SCREEN, 15);

		exitCommand = new Command("Exit", Command.EXIT, 16);

		// initialize the list for managing the canvas
		// status menu
		initMenuList();
		dynamicCommands = new Vector();
	}

	/**
	 * Unlike addPausedCommands, this neither removes commands nor clears the menu list. Callers
	 * must do both first, or the items are appended twice.
	 */
	private void addPauseCommands(){

		addCommand(pauseCommand);
		addCommand(menuCommand);

		appendMenuItem(newGameCommand);
		appendMenuItem(helpCommand);		
		appendMenuItem(highScoresCommand);
		appendMenuItem(aboutCommand);
		appendMenuItem(difficultyCommand);
		appendMenuItem(effectsCommand);
		appendMenuItem(exitCommand);

		// all commands go to the current screen
		setCommandListener(this);
	}


	private void clearDynamicCommands(){

		Command cmd = null;
		// dynamicCommands holds the commands added through addDynamicCommand so they can all be
		// removed together.
		int cmdCount = dynamicCommands.size();
		for (int i = 0; i < cmdCount; i++){
			cmd = (Command)dynamicCommands.elementAt(i);	
			if (cmd != null){
				removeCommand(cmd);
			}
		}
		dynamicCommands.removeAllElements();
	}

	private void removeDynamicCommand(Command cmd){
		// A command that was not added through addDynamicCommand is left on the canvas.
		int cmdIndex = dynamicCommands.indexOf(cmd);
		if (cmdIndex < 0){
			return; // not dynamic
		}
		// remove the command from dynamic list first
		dynamicCommands.removeElement(cmd);
		// remove the command from current set of commands
		removeCommand(cmd);
	}

	private void addDynamicCommand(Command cmd){
		// Adding a command already in the list does nothing.
		if (dynamicCommands.indexOf(cmd) < 0){
			dynamicCommands.addElement(cmd);
			addCommand(cmd);
		}
	}

	private void initMenuList(){
		menuList = new List("Menu", List.IMPLICIT);
		// always cancel to return to display without changes
		menuList.addCommand(cancelCommand);
		// select command used by item list to capture what was selected
		menuList.addCommand(selectCommand); 
		// set command listener to go to this
		menuList.setCommandListener(this);
	}

	private void appendMenuItem(Command cmd){
		String itemText = cmd.getLabel();
		menuList.append(itemText, null);  
	}


	private void clearMenuList(){
		// delete from largest index down to zero in order to preserve index
		for (int i = menuList.size() - 1; i >= 0; i--){
			menuList.delete(i);
		}
	}

	private void initDifficultyList(){
		difficultyList = new List("Difficulty", List.IMPLICIT);
		difficultyReturn = this;
		// This order fixes the indices used by handleDifficultyCommand and by
		// getDifficultyLevel when preselecting.
		difficultyList.append("EASY", null);
		difficultyList.append("MEDIUM", null);
		difficultyList.append("HARD", null);
		// always cancel to return to display without changes
		difficultyList.addCommand(cancelCommand);
		// select command used by item list to capture what was selected
		difficultyList.addCommand(selectCommand); 
		// set command listener to go to this
		difficultyList.setCommandListener(this);
	}

	public List getDifficultyList()
	{
		return difficultyList;
	}
	
	public void setDifficultyReturn(Displayable list){
		difficultyReturn = list;
	}

	private void initEffectsList(){
		// MULTIPLE lets sound and vibration be toggled independently. Changes take effect only on
		// Ok.
		effectsList = new List("Effects", List.MULTIPLE);
		effectsReturn = this; // return to canvas from menu
		effectsList.append("Sound", null);
		effectsList.append("Vibration", null);
		// always cancel to return to display without changes
		effectsList.addCommand(cancelCommand);
		// ok command used to accept the selected items
		effectsList.addCommand(okCommand); 
		// set command listener to go to this
		effectsList.setCommandListener(this);
	}
	public List getEffectsList(){
		// player must be set, since the checkboxes are synced from its flags before the list is
		// returned.
		if (player.soundOn){
			effectsList.setSelectedIndex(0,true);
		} else {
			effectsList.setSelectedIndex(0,false);
		}
		if (player.vibrationOn){
			effectsList.setSelectedIndex(1,true);				
		} else {
			effectsList.setSelectedIndex(1,false);
		}
		return effectsList;
	}
	public void setEffectsReturn(Displayable list){
		effectsReturn = list;
	}

	public boolean isRunning()
	{
		return this.running;
	}

	// Accessors for GameCanvasCommandListener, from when it was an inner class of this one.
	static Command getCancelCommand(GameCanvas gc) { return gc.cancelCommand; }
	static Displayable getDifficultyReturn(GameCanvas gc) { return gc.difficultyReturn; }
	static Snowball getMidlet(GameCanvas gc) { return gc.midlet; }
	static Command getSelectCommand(GameCanvas gc) { return gc.selectCommand; }


    public void startNewGame(){
		Snowball.logMemory("Start of startNewGame");
    	resumeGame();
    	paused = false;
    	reset();  // runs start() again
    	// The command set is rebuilt after reset(), and the list is cleared before
    	// addPauseCommands appends to it.
    	removeGameCommands();
    	clearMenuList();
    	addPauseCommands();
    	freshGame = true;
    	Snowball.logMemory("End of startNewGame");
	}
	
	private String keyName(int intKey){
		switch (intKey){
		case 0: return "NO ACTION";
		case Canvas.UP: return "UP";
		case Canvas.LEFT: return "LEFT";
		case Canvas.RIGHT: return "RIGHT";
		case Canvas.DOWN: return "DOWN";
		case Canvas.FIRE: return "FIRE";
		default: return "OTHER";
		}
	}
	//---------------
	// DECOR IMAGES
	//---------------
	private void drawDecor(Graphics g) {
		// Coordinates are relative to decorX and decorY, and later draws cover earlier ones. The
		// back row of bushes at +10 goes first, then the +3 row, the rocks, the fence and the
		// stump.
		g.drawImage(bushImage, decorX + 0, decorY + 10, Graphics.TOP | Graphics.LEFT);
		g.drawImage(bushImage,decorX + 43, decorY + 10, Graphics.TOP | Graphics.LEFT);
		g.drawImage(bushImage,decorX + 86, decorY + 10, Graphics.TOP | Graphics.LEFT);
		g.drawImage(bushImage, decorX + -4, decorY + 3, Graphics.TOP | Graphics.LEFT);
		g.drawImage(bushImage,decorX + 39, decorY + 3, Graphics.TOP | Graphics.LEFT);
		g.drawImage(bushImage,decorX + 82, decorY + 3, Graphics.TOP | Graphics.LEFT);
		g.drawImage(bushImage,decorX + 125, decorY + 3, Graphics.TOP | Graphics.LEFT);
		g.drawImage(rockImage, decorX + -3, decorY + 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(rockImage, decorX + 11, decorY + 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(rockImage, decorX + 35, decorY + 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(rockImage, decorX + 52, decorY + 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(rockImage, decorX + 79, decorY + 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(rockImage, decorX + 97, decorY + 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(rockImage, decorX + 121, decorY + 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(fenceImage, decorX + 31, decorY + 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(stumpImage, decorX + 78, decorY + 0, Graphics.TOP | Graphics.LEFT);
	}



	//---------------
	// SPLASH IMAGE
	//---------------
	protected void paintSplash(Graphics g)
	{		    	
		// The scene is drawn only once both the background and the left banner are set. The middle
		// and right banner pieces and the decor images are taken to be set along with them.
		g.setColor(255,255,255);
		g.fillRect(0,0, getWidth(), getHeight());

		// might be null if no cover yet loaded
		if (backgroundImage != null && bannerLeftImage != null){
			g.drawImage(backgroundImage, backgroundX,backgroundY, Graphics.TOP | Graphics.LEFT);			
			g.drawImage(bannerLeftImage,bannerX, bannerY, Graphics.TOP | Graphics.LEFT); // banner			
			g.drawImage(bannerMidImage, bannerLeftImage.getWidth(), bannerMidY, Graphics.TOP | Graphics.LEFT);		
			g.drawImage(bannerRightImage, (bannerLeftImage.getWidth() + bannerMidImage.getWidth()), bannerY, Graphics.TOP | Graphics.LEFT);			
			drawDecor(g);
		}
		g.setColor(0,0,255);
		drawTitle(g); 

		// now draw a Ready!
		g.setColor(255,0,0);
		if (loading){
			g.drawString(loadingText, getWidth()/2, titleTextYOffset, Graphics.TOP | Graphics.HCENTER);
			
		} else {
			// done loading
			g.drawString(readyText, getWidth()/2, titleTextYOffset, Graphics.TOP | Graphics.HCENTER); 
		}      		
	}

	//---------------
	// COVER IMAGE
	//---------------
	public static void loadCover(){
		try {
			coverLoaded = true;
		} catch (Throwable t){
			t.printStackTrace();
			System.out.println("ERROR IN CREATING COVER IMAGE");
			RunInfo.markFailed();
		}
	}
  //---------------
  // TITLE
  //---------------
  private void drawTitle(Graphics g){  	
  	g.setFont(titleFont);  	
  	// With a baseline anchor, the title's baseline sits 4 px below the vertical centre.
  	g.drawString("Snowball Fight", getWidth()/2, getHeight()/2 + 4, Graphics.BASELINE | Graphics.HCENTER);
  }
     
    //----------------
	// start SPLASH
	//----------------

	public void startSplash(){
        // start the splash thread -- goes to runSplash()
		loading = true;
		// loading is set before the thread starts so the first splash paint shows the loading
		// text.
		splashThread = new Thread(this);
        splashThread.start(); 
	}
	
	//----------------
	// RUN SPLASH
	//----------------

    public void runSplash()
    {
    	// poll until everything is loaded, an error occurs or the timeout expires
    	long ellapsedMillis = 0;
    	// This polls every 2 s until an error, all five load flags, or more than 20 s elapsed. A
    	// load that never finishes is given up at the first check past 20000 ms.
    	long startTime = System.currentTimeMillis();
    	try{
    		while (true){
    			// The repaint comes before the checks, so each poll redraws the current loading
    			// state.
    			ellapsedMillis = System.currentTimeMillis() - startTime;
    	
    			// ensure any initial screen paints are done
    			this.repaint();
    			this.serviceRepaints(); // ensure that we paint the screen before the sleep check
    			if (RunInfo.isFailed()){
    				break;   				
    			} else if (ellapsedMillis > splashTimeoutMillis){
    				RunInfo.markFailed();
    				break;
    			} else if (coverLoaded && Snowball.started && PlayerSprite.loaded && EnemySprite.loaded && SnowballSprite.imagesLoaded){
    				break;    				
    			} else {
    				// wait for loading to finish
    				Thread.sleep(splashPollMillis);
    			}
    		}
    		
    		// An error, including the timeout, keeps the error screen up for 12 s before exiting.
    		if (RunInfo.isFailed()){
				// Wait for normal period of time and then quit
				this.repaint();
    			this.serviceRepaints();
    			Thread.sleep(splashDelayMillis);
    			midlet.exit();
			}
    	} catch (Throwable t){
    		System.out.println("Error in splash run!");
    		midlet.exit();
    	}
    	try {
			// init all the commands and make it active
			addSplashCommands();
			// Commands are added and loading is cleared only after the poll ends, so Play is not
			// offered while loading.
			loading = false;
			// done - so paint it
			this.repaint();
			this.serviceRepaints();
    	} catch (Throwable t){
    		System.out.println("Error 2 in splash run!");
    		midlet.exit();
    	}
	}
	
    void playSound(){
    	// Sound plays only if soundOn is true. Any Throwable from the sound classes is ignored, so
    	// a missing Sound API does not stop the game.
    	if (!player.soundOn){
			// user not interested in sound!
			return;
		}
    	try {
			// This is a 220 Hz tone for 2000 ms, played once.
			Sound sound = new Sound(220, 2000);
			sound.init(220, 2000);
			sound.play(1);
		} catch (Throwable t){
			// the Nokia Sound class may be unavailable on other devices
		}
    }

	public void pauseGame(){
		// A second call returns at once, so Resume is added only once.
		if (this.paused){
			return;
		}
		this.paused = true;
		// add resume and remove pause command
		removeCommand(pauseCommand);
		addCommand(resumeCommand);
		
	}
}
