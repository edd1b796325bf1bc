/*
 * Applies the difficulty picked from the canvas's list to its player when the select command
 * fires; cancel leaves the player unchanged. Commands, MIDlet and return screen are all read from
 * the canvas.
 */
package com.ralmenix.snowball;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Handles the GameCanvas commands. Both branches end by showing the difficulty return screen on
 * the MIDlet's display.
 */
class GameCanvasCommandListener implements CommandListener {
	private final GameCanvas gameCanvas;
	GameCanvasCommandListener(GameCanvas gc) {
		gameCanvas = gc;
	}
	
  public void commandAction(Command c, Displayable disp){
    // Commands match by reference, so only the canvas's own Command instances trigger a branch;
    // any other command does nothing.
    if (c == GameCanvas.getCancelCommand(gameCanvas))
    {
      Display.getDisplay( GameCanvas.getMidlet( gameCanvas) ).
        setCurrent(GameCanvas.getDifficultyReturn(gameCanvas));
    }
    else if (c == GameCanvas.getSelectCommand(gameCanvas))
    {
      // List position maps to difficulty as 0 easy, 1 medium, 2 hard; any other index leaves the
      // difficulty unchanged but still returns.
      int index = gameCanvas.getDifficultyList().getSelectedIndex();
      if (index == 0) // Easy
      {
        gameCanvas.getPlayer().setDifficulty(PlayerSprite.EASY);
      }
	  else if (index == 1) // Medium
	  {
		gameCanvas.getPlayer().setDifficulty(PlayerSprite.MEDIUM);
	  }
	  else if (index == 2) // Hard
	  {
      	gameCanvas.getPlayer().setDifficulty(PlayerSprite.HARD);
	  }

      Display.getDisplay( GameCanvas.getMidlet( gameCanvas) ).
        setCurrent(GameCanvas.getDifficultyReturn(gameCanvas));
    }
  }
}
