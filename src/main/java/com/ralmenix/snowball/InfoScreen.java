/*
 * Shows one text form chosen by type: the instructions or about text with a Back command, or a
 * high-score prompt with a name field and Enter and Cancel commands. The form handles its own
 * commands. Back shows whatever screen setReturnScreen stored, and Cancel shows the game canvas.
 * Enter saves score with the typed name when the name is not empty. It then loads the midlet's
 * name and value lists into the score canvas, points that canvas's OK at the game canvas and shows
 * it. Callers set score, and for Back the return screen, before showing the form.
 */
package com.ralmenix.snowball;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class InfoScreen extends Form implements CommandListener {

    // Displayable stuff
    private Snowball midlet;
    private Displayable returnScreen;
    // Commands
    private Command backCommand;
    private Command enterCommand;
    private Command cancelCommand;
    // Type
    private int type;
    /**
     * Position of the name field in the form, or -1 when there is none; commandAction reads the
     * field back through it.
     */
    private int fieldIndex;
    /**
     * Value saved with the nickname on Enter; the caller sets it before the form is shown.
     */
    public int score = 0;
    // Types
    public static final int TYPE_INSTRUCTIONS = 101;
    public static final int TYPE_ABOUT = 102;
    public static final int TYPE_HIGH_SCORE = 103;
    // STRINGS
    private static final String ABOUT_TEXT = "Snowball Fight V1.0.8 for Nokia 7210\n\nSnowball Fight is brought to you via a partnership between Acme Games (http://www.acmegames.example) and Brightsoft (http://www.brightsoft.example). All rights reserved. Visit us on the web for more details. \n\nJohn Doe \nAcme Games, \njohn@acmegames.example \nJanuary 23, 2003";
    private static final String INSTRUCTIONS_TEXT = "Use the down arrow key to duck and make a snowball. Use the left and right keys (or keypad 1 and 3 keys) to move left and right. Press and hold the keypad 2 or 5 key or the up arrow key to pull your arm back and get ready to throw. Release the key to throw. How long you hold down the key will determine how hard your throw is. You will have to practice pressing and releasing this key to get it just right to be able to go over the wall, but not too far, to hit the kids. The time between key press and release needs to be about 3/4 of a second to hit the kids. You can also hit the dog and the bird if you throw it just right. When you are knocked down, just use the arrow keys to get up again.\nHave fun!";
    private static final String HIGH_SCORE_TEXT = "Congratulations! You have a high score. Enter your nickname:";

    public InfoScreen(Snowball midlet, int type) {
        super(null);
        // Set up this screen object
        this.type = type;
        this.midlet = midlet;
        StringItem stringItem = null;
        TextField textItem = null;
        fieldIndex = -1;
        // Any type other than instructions or about builds the high-score form.
        if (this.type == TYPE_INSTRUCTIONS) {
            this.setTitle("Instructions");
            stringItem = new StringItem(null, INSTRUCTIONS_TEXT);
        } else if (this.type == TYPE_ABOUT) {
            this.setTitle("About");
            stringItem = new StringItem(null, ABOUT_TEXT);
        } else {
            this.setTitle("High Score");
            stringItem = new StringItem(null, HIGH_SCORE_TEXT);
            // The name field takes up to 8 characters of any kind.
            textItem = new TextField(null, null, 8, TextField.ANY);
        }
        append(stringItem);
        if (this.type == TYPE_INSTRUCTIONS || this.type == TYPE_ABOUT) {
            // Set up the back command
            backCommand = new Command("Back", Command.BACK, 0);
            this.addCommand(backCommand);
        } else {
            // append returns the item's index, which commandAction needs to find the field again.
            fieldIndex = append(textItem);
            // Set up enter and cancel commands
            enterCommand = new Command("Enter", Command.OK, 0);
            cancelCommand = new Command("Cancel", Command.CANCEL, 0);
            this.addCommand(enterCommand);
            this.addCommand(cancelCommand);
        }
        this.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        // Commands not created for this form's type stay null and never match the command
        // received.
        if (c == backCommand) {
            Display.getDisplay(midlet).setCurrent(returnScreen);
        } else if (c == cancelCommand) {
            Display.getDisplay(midlet).setCurrent(midlet.getGameCanvas());
        } else if (c == enterCommand) {
            // Record the entry and return to the high score canvas
            TextField nameField = (TextField) get(fieldIndex);
            String name = nameField.getString();
            // An empty name skips saving, but the score screen is still shown.
            if (name != null && name.length() > 0) {
                midlet.addScore(score, nameField.getString());
            }
            ScoreCanvas sc = midlet.getScoreCanvas();
            // OK on the score screen leads back to the game canvas.
            sc.setOkTarget(midlet.getGameCanvas());
            sc.setScores(midlet.scoreNames, midlet.scoreValues);
            Display.getDisplay(midlet).setCurrent(sc);
        }
    }

    public void setReturnScreen(Displayable d) {
        this.returnScreen = d;
    }
}
