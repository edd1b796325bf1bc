package com.ralmenix.snowball;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Handles the GameCanvas commands. Both branches end by showing the _access$100 result on the
 * display of _access$200.
 */
class GameCanvasCommandListener implements CommandListener {
	private final GameCanvas gameCanvas;
	GameCanvasCommandListener(GameCanvas gc) {
		gameCanvas = gc;
	}
	
  public void commandAction(Command c, Displayable disp){
    if (c == GameCanvas._access$000(gameCanvas))
    {
      Display.getDisplay( GameCanvas._access$200( gameCanvas) ).
        setCurrent(GameCanvas._access$100(gameCanvas));
    }
    else if (c == GameCanvas._access$300(gameCanvas))
    {
      // List positions 0, 1 and 2 map to EASY, MEDIUM and HARD. Any other index keeps the current
      // difficulty but still switches screens.
      int index = GameCanvas._access$400(gameCanvas).getSelectedIndex();
      if (index == 0) // Easy
      {
        GameCanvas._access$500(gameCanvas).setDifficulty(PlayerSprite.EASY);
      }
	  else if (index == 1) // Medium
	  {
		GameCanvas._access$500(gameCanvas).setDifficulty(PlayerSprite.MEDIUM);
	  }
	  else if (index == 2) // Hard
	  {
      	GameCanvas._access$500(gameCanvas).setDifficulty(PlayerSprite.HARD);
	  }

      Display.getDisplay( GameCanvas._access$200( gameCanvas) ).
        setCurrent(GameCanvas._access$100(gameCanvas));
    }
  }
}
