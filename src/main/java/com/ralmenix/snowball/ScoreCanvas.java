/*
 * Draws a high-score table of up to ten rank, name and score rows on a white background, and
 * switches the display to a caller-chosen screen when its one command fires. setScores must be
 * called before the first paint, since paint reads names.length. setBackTarget or setOkTarget then
 * picks the command's label and where it leads.
 */
package com.ralmenix.snowball;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The high scores screen.
 * 
 * The class expects that the high scores were set with setScores before the
 * scores screen showed up.
 * 
 */
public class ScoreCanvas extends Canvas implements CommandListener{

    private Snowball midlet;
    private Displayable next;
    private Command backCommand;
    private Command okCommand;
	
	/**
	 * Parallel arrays indexed by rank minus one; paint reads scores[i] for each drawn name, so
	 * scores must be at least as long as the names shown.
	 */
	private String[] names;
	private int[] scores;
    
    //Header fonts
    private final static Font HEADER_FONT = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,Font.SIZE_SMALL);
    
    private final static String TITLE = "High Scores";

    private final static int MAX_ROWS = 10;
	
	private final static int FIRST_ROW_Y = 15;
	private final static int ROW_HEIGHT = 10;

	private final static int RANK_X = 2;
	private final static int NAME_X = 19;
	private final static int SCORE_X = 70;
	
    public ScoreCanvas(Snowball midlet) {
        this.midlet = midlet;
        
        backCommand = new Command("Back", Command.BACK, 0);
        addCommand(backCommand);

        setCommandListener(this);    
    }
    
    protected void paint(Graphics g) {
    	int y,x;
    	
    	g.setFont(HEADER_FONT);
    	
    	//Clear the background
		g.setColor(255,255,255);
		g.fillRect(0,0,getWidth(),getHeight());

		//Show title
		g.setColor(0,0,255);
		g.drawString(TITLE, getWidth()/2, 2, Graphics.TOP | Graphics.HCENTER);

		//Put up names and scores
		int numPairs = names.length;
		// Caps the table at MAX_ROWS; with 10-pixel rows starting at y = 15, the tenth row lands
		// at y = 105.
		if (numPairs > MAX_ROWS) {
			numPairs = MAX_ROWS;
		}
		x = RANK_X;
		y = FIRST_ROW_Y;
		for (int i=0;i<numPairs;i++) {
			g.drawString("" + (i+1), x, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(names[i], NAME_X, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(""+scores[i], SCORE_X, y, Graphics.TOP | Graphics.LEFT);			
			y += ROW_HEIGHT;
			x = RANK_X;
		}
    }
	
	/**
	 * Set the scores in this screen just before displaying it.
	 */
	public void setScores(String[] names, int[] scores) {
		this.names = names;
		this.scores = scores;
		System.gc();
	}
	
    public void commandAction(Command c, Displayable d) {
        // setOkTarget stores its OK command in backCommand too, so this test matches either label.
        if (c == backCommand || c == okCommand) {            
            Display.getDisplay(midlet).setCurrent(next);
        }
    }
    
    public void setBackTarget(Displayable next) {
    	try {
    	// Removing the old command first leaves a single Back or OK command on screen; a failed
    	// removal is ignored.
    	this.removeCommand(backCommand);
    	} catch (Exception e) {}
    	backCommand = new Command("Back", Command.BACK, 0);
    	addCommand(backCommand);
        // The constructor adds a Back command but no destination, so one of these setters should
        // run before the command is used.
        this.next = next;
    }
    
    
    public void setOkTarget(Displayable next) {
    	try {
    	this.removeCommand(backCommand);
    	} catch (Exception e) {}
    	backCommand = new Command("OK", Command.OK, 0);
    	addCommand(backCommand);
        this.next = next;
    }    	
}
