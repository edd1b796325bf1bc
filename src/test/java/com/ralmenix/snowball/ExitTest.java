/*
 * Drives the title screen to choose HARD and turn sound off, then presses Exit. It reads the
 * preference store that the exit wrote, and checks that loadPrefs brings the same values back into
 * the player.
 */
package com.ralmenix.snowball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 14: Exit saves the preferences that the next start reads. */
public class ExitTest {
    @BeforeClass
    public static void start() {
        Game.start();
    }

    @Test
    public void job14_exitSavesThePreferencesThatTheNextStartReads() throws Exception {
        // Each press acts on the screen now current, so the test waits for the canvas to come back
        // before pressing the next command.
        Game.press("Difficulty");
        Game.shown(List.class);
        Game.choose("HARD", "Select");
        Game.shown(GameCanvas.class);
        Game.press("Effects");
        // Deselecting index 0 is what turns sound off, as the assertion on soundOn below confirms.
        Game.shown(List.class).setSelectedIndex(0, false);
        Game.press("Ok");
        Game.shown(GameCanvas.class);
        Game.press("Exit");

        // Opening with create set to false makes the test fail if Exit wrote no store.
        RecordStore store = RecordStore.openRecordStore("snowball_prefs", false);
        assertEquals("HARD", new String(store.getRecord(1)));
        // Records 2 and 3 are compared byte for byte, exactly as written.
        assertArrayEquals(new byte[] {0, 0}, store.getRecord(2));
        assertArrayEquals(new byte[] {-1, -1}, store.getRecord(3));
        store.closeRecordStore();

        PlayerSprite player = Game.player();
        // These values are the opposite of the saved ones, so loadPrefs passes only if it
        // overwrites them.
        player.setDifficulty(PlayerSprite.EASY);
        player.soundOn = true;
        player.loadPrefs();
        assertEquals(2, player.getDifficultyLevel());
        assertFalse(player.soundOn);
    }
}
