package com.ralmenix.snowball;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class StartScreen extends Canvas implements CommandListener, Runnable{

	private Snowball midlet;
	private GameCanvas gameCanvas; 

	//menu items...
	private Command startCommand;
	private Command exitCommand;
	private Command helpCommand;
	private Command aboutCommand;
	private Command hiscoreCommand;
	private Command difficultyCommand;

	public Image topBG;
	public Image bottomBG1;
	public Image bottomBG2;
	
	public int topBG_x, topBG_y;
	public int bottomBG1_x, bottomBG1_y;
	public int bottomBG2_x, bottomBG2_y;

	// Cover image (Splash screen):
	public Image coverImage;
	
	// Coordinates of cover image:
	public int coverImage_x;
	public int coverImage_y;
	
	private Thread splashThread;
	private boolean loading;
	private Thread loadThread;
	
	private static final int SPLASH_DELAY = 12000;
	private static final int SPLASH_DELAY_MAX = 20000;
	private static final int SPLASH_DELAY_DT = 2000;
	private static final int YLOAD = 128;
	private static final Font font =Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE);
	private static final String loadtxt = "Loading...";
	private static final String readytxt = "Ready!";
	private static final String errtxt = "Error: Cannot load!";
	
	/**
	 * The splash loop waits for this flag along with the loaded flags of the other classes.
	 */
	private static boolean loaded = false;

  public static void load(){
    try {
      loaded = true;
    } catch (Throwable t) {
      t.printStackTrace();
      System.out.println("ERROR IN CREATING COVER IMAGE");
      RunInfo.markFailed();
    }

  }
	
	/**
	 * Images start null; paint then draws only the white background and status text.
	 */
	public StartScreen(Snowball midlet){
		load();
		topBG = null;
		bottomBG1 = null;
		bottomBG2 = null;
		coverImage = null;
		this.midlet = midlet;//set application
	}

	protected void paint(Graphics g) {
		
		g.setColor(255, 255, 255);
		g.fillRect(0,0,getWidth(), getHeight());
		if(coverImage != null){
			g.drawImage(coverImage, coverImage_x, coverImage_y, Graphics.LEFT|Graphics.TOP);
		}
		g.setColor(255,0,0);
		if(RunInfo.isFailed()){
			g.drawString(errtxt, getWidth()/2, YLOAD, Graphics.TOP|Graphics.HCENTER);
		}
		else if(loading){
			g.drawString(loadtxt, getWidth()/2, YLOAD, Graphics.TOP|Graphics.HCENTER);
		}
		else{
			g.drawString(readytxt, getWidth()/2, YLOAD, Graphics.TOP|Graphics.HCENTER);
		}

	}

	/**
	 * Commands are added only after the splash loop finishes, so START cannot be chosen while
	 * resources are still loading.
	 */
	private void addCommands(){
		//add menu items to canvas:
		startCommand = new Command("START", Command.OK, 0);

		helpCommand = new Command("HELP", Command.SCREEN, 1);
		hiscoreCommand = new Command("HIGH SCORES", Command.SCREEN, 2);
    aboutCommand = new Command("ABOUT", Command.SCREEN, 3);
    difficultyCommand = new Command("DIFFICULTY", Command.SCREEN, 4);
		exitCommand = new Command("EXIT", Command.EXIT, 5);

		addCommand(helpCommand);
		addCommand(hiscoreCommand);
    addCommand(aboutCommand);
    addCommand(difficultyCommand);
		addCommand(exitCommand);
		addCommand(startCommand);
		setCommandListener(this);
	}
	
	public void setGameCanvas(GameCanvas gameCanvas){
		this.gameCanvas = gameCanvas;
	}

	public void commandAction(Command c, Displayable s) {
		
		// Check command value against the defined
		// commands.
		
		if (c == startCommand) {
			
			// clean up threads...
			splashThread = null;
			Snowball.logMemory("Before starting game canvas");
			System.gc();
			Snowball.logMemory("After GC1");
			
			// Start the game...
			Display.getDisplay(midlet).setCurrent(gameCanvas);

			System.gc();
			Snowball.logMemory("After GC2");
			
			gameCanvas.startNewGame();

			Snowball.logMemory("After starting game canvas");
			
			 System.gc();
			 Snowball.logMemory("After GC 3");
			
			
		} else if (c == exitCommand) {
			//Game application cleanup code
			midlet.exit();
		} else if (c == helpCommand) {
			// Display help information
			InfoScreen helpScreen = midlet.getHelpScreen();
			helpScreen.setReturnScreen(this); //set the back: this is start screen
			Display.getDisplay(midlet).setCurrent(helpScreen);
		}
    else if (c == aboutCommand) {
			// About information
			InfoScreen aboutScreen = midlet.getAboutScreen();
			aboutScreen.setReturnScreen(this); //set the back: this is start screen
			Display.getDisplay(midlet).setCurrent(aboutScreen);
		}
		else if (c == difficultyCommand) {
			// Choose difficulty:

			List difficultyScreen = midlet.getGameCanvas().getDifficultyList();

			if(midlet.getGameCanvas().getPlayer() == null){
				System.out.println("Player is null");
			}
			// Sets the back target so the difficulty list returns to this screen.
			midlet.getGameCanvas().setDifficultyReturn(this);
			Display.getDisplay(midlet).setCurrent(difficultyScreen);
		}
		else if (c == hiscoreCommand) {
			// Display hi-scores screen.
			ScoreCanvas hsCanvas = midlet.getScoreCanvas();
			hsCanvas.setBackTarget(this);//back from start screen
			// Names and scores are passed each time, so the screen shows the current table.
			hsCanvas.setScores(midlet.scoreNames, midlet.scoreValues);
			Display.getDisplay(midlet).setCurrent(hsCanvas);
		}

	}

	public void start(){
		
		// Set the class to "loading".
		loading = true;
		
		//load
		loadThread = new Thread(new Runnable(){
			public void run(){
				midlet.startLoading();
			}
		});
		loadThread.start();
		
		// Create the thread to count down
		// the splash timer.
		splashThread = new Thread(this);
		splashThread.start();
	}
	
	/**
	 * Main run routine for the splash screen
	 * timer thread.
	 */
	public void run(){
		// Polls every SPLASH_DELAY_DT (2 s). It stops on an error, when all loaded flags are set,
		// or after SPLASH_DELAY_MAX (20 s), and the timeout also marks an error.
		long timeStart = System.currentTimeMillis();
		long timeNow = 0;
  
		try{
			while(true){
				
				// Check the timer.
				timeNow = System.currentTimeMillis() - timeStart;
	
				// Repaint the splash screen.
				repaint();
				serviceRepaints();
				
				//check for error or resources not loaded...
				if(RunInfo.isFailed()){
					break;
				}
				//totally running out of time:
				else if(timeNow > SPLASH_DELAY_MAX){
					RunInfo.markFailed();
					break;
				}
				//not done yet:
				//check if done: all loaded:
				else if(!(loaded && Snowball.started && PlayerSprite.loaded && EnemySprite.loaded && SnowballSprite.imagesLoaded)){
					Thread.sleep(SPLASH_DELAY_DT);
				}
				//finished and loaded:
				else{
					break;
				}
	
			}

			// Check for an initialization error.
			if(RunInfo.isFailed()){
	
				repaint();
				serviceRepaints();
	
				// Wait one full splash delay and exit.
				Thread.sleep(SPLASH_DELAY);
				midlet.exit();
			}
		}
		catch(Throwable t){
			System.out.println("Error in splash run!");
			midlet.exit();
		}
		
		try{
			addCommands();
			
			// Set the loading variable to false.
			loading = false;

			// Repaint with the commands added.
			repaint();
			serviceRepaints();
		}
		catch(Throwable t){
			System.out.println("Error 2 in splash run!");
			midlet.exit();
		}
		
	}
	
	/**
	 * Draws the "Snowball Fight" logo on the
	 * screen.
	 * @param g
	 */
	private void paintLogo(Graphics g){
		g.setFont(font);
		g.drawString("Snowball Fight", getWidth()/2, getHeight()/2-5, Graphics.HCENTER|Graphics.BASELINE);
	}

}
