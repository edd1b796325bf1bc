/*
 * Opens each screen from the title with its command, checks the screen, and goes back to the
 * canvas. Every test starts from the title on the shared MIDlet. job10 expects EASY to be selected
 * at first, and job11 expects both effects to be on. Both check that Cancel discards choices made
 * in the list.
 */
package com.ralmenix.snowball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 7 to 11, from the title: High Scores, Help, About, Difficulty, Effects. */
public class ScreensTest {
    @BeforeClass
    public static void start() {
        Game.start();
    }

    @Test
    public void job07_highScoresShowsTheTableAndBackReturns() {
        Game.press("High Scores");
        ScoreCanvas scores = Game.shown(ScoreCanvas.class);
        // Painting on an off-screen image runs the table's drawing code without the host's window.
        scores.paint(Image.createImage(176, 176).getGraphics());
        Game.press("Back");
        Game.shown(GameCanvas.class);
    }

    @Test
    public void job08_helpShowsTheInstructionsAndBackReturns() {
        Game.press("Help");
        assertEquals("Instructions", Game.shown(Form.class).getTitle());
        Game.press("Back");
        Game.shown(GameCanvas.class);
    }

    @Test
    public void job09_aboutShowsItsFormAndBackReturns() {
        Game.press("About");
        assertEquals("About", Game.shown(Form.class).getTitle());
        Game.press("Back");
        Game.shown(GameCanvas.class);
    }

    @Test
    public void job10_difficultySelectSetsItAndCancelLeavesIt() {
        Game.press("Difficulty");
        // The list opens on the current level: index 0 at first, and index 2 once HARD is set.
        assertEquals(0, Game.shown(List.class).getSelectedIndex());
        Game.choose("HARD", "Select");
        Game.shown(GameCanvas.class);
        assertEquals(2, Game.player().getDifficultyLevel());

        Game.press("Difficulty");
        assertEquals(2, Game.shown(List.class).getSelectedIndex());
        Game.choose("EASY", "Cancel");
        Game.shown(GameCanvas.class);
        // Cancel throws away the EASY selection, so the level stays 2.
        assertEquals(2, Game.player().getDifficultyLevel());
    }

    @Test
    public void job11_effectsOkAppliesAndCancelLeavesThem() {
        Game.press("Effects");
        List effects = Game.shown(List.class);
        // Both effects start selected. Index 0 controls sound and index 1 controls vibration.
        assertTrue(effects.isSelected(0) && effects.isSelected(1));
        effects.setSelectedIndex(0, false);
        Game.press("Ok");
        Game.shown(GameCanvas.class);
        assertFalse(Game.player().soundOn);
        assertTrue(Game.player().vibrationOn);

        Game.press("Effects");
        effects = Game.shown(List.class);
        // When reopened, the list shows the values that were applied, not the defaults.
        assertFalse(effects.isSelected(0));
        effects.setSelectedIndex(0, true);
        effects.setSelectedIndex(1, false);
        Game.press("Cancel");
        Game.shown(GameCanvas.class);
        // The changes made before Cancel are dropped, so sound stays off and vibration stays on.
        assertFalse(Game.player().soundOn);
        assertTrue(Game.player().vibrationOn);
    }
}
