/*
 * Checks the state right after start, then pausing by the application lifecycle. The tests run in
 * name order so that job01a sees the fresh title before job01b starts a game. job01b calls
 * pauseApp directly, as the host does on a lifecycle pause.
 */
package com.ralmenix.snowball;

import static com.ralmenix.snowball.Game.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.SoftKeys;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 1: Start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @BeforeClass
    public static void start() {
        Game.start();
    }

    @Test
    public void job01a_startLoadsAndShowsReadyWithTheTitleCommands() {
        assertSame(Game.canvas, Game.current());
        assertFalse(RunInfo.isFailed());
        // Right after start, the canvas is shown with exactly the title commands, no failure has
        // been recorded, the last score slot is "empty" and the level is 0.
        assertEquals(Game.TITLE_COMMANDS, set(SoftKeys.labels(Game.canvas)));
        assertEquals("empty", Game.midlet.scoreNames[7]);
        assertEquals(0, Game.player().getDifficultyLevel());
    }

    @Test
    public void job01b_pauseAppPausesARunningGame() {
        Game.press("Play");
        Game.await("the game", () -> Game.canvas.isRunning());
        Game.midlet.pauseApp();
        // pauseApp swaps in the Resume command, the same as pressing Pause.
        assertTrue(SoftKeys.labels(Game.canvas).contains("Resume"));
        Game.sleep(200); // a frame under way ends
        int x = Game.player().getX();
        Game.hold(Canvas.LEFT, 400);
        // Holding LEFT while paused must leave x unchanged.
        assertEquals(x, Game.player().getX());
    }
}
