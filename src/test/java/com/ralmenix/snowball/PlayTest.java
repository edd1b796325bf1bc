/*
 * Exercises a running game through one shared MIDlet. The tests run in name order: job02 starts
 * the game, and job03, job12 and job13 depend on it still running. job12 leaves the game resumed
 * and job13 pauses it through the Menu. Keys go to the canvas through Game.hold, and commands go
 * through the soft key helper.
 */
package com.ralmenix.snowball;

import static com.ralmenix.snowball.Game.set;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.SoftKeys;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2, 3, 12 and 13: Play, move and throw, Pause / Resume, Menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    @BeforeClass
    public static void start() {
        Game.start();
    }

    @Test
    public void job02_playStartsTheGameThreadWithPauseAndMenu() {
        Game.press("Play");
        Game.await("the game", () -> Game.canvas.isRunning());
        // Labels are compared as sets, so the order of the commands does not matter.
        assertEquals(set("Pause", "Menu"), set(SoftKeys.labels(Game.canvas)));
    }

    @Test
    public void job03_keysWalkDuckAndThrow() {
        PlayerSprite player = Game.player();
        int x = player.getX();
        // Canvas.LEFT is 2, below KEY_NUM0, so hold maps it to a key code. KEY_NUM3 is 51, so it
        // is passed on as a raw key code.
        Game.hold(Canvas.LEFT, 500);
        assertTrue(player.getX() < x);
        x = player.getX();
        Game.hold(Canvas.KEY_NUM3, 500);
        assertTrue(player.getX() > x);

        Game.hold(Canvas.DOWN, 500);
        assertTrue(player.isHoldingSnowball());
        SnowballSprite ball = Game.canvas.getThrownSnowball();
        int bonus = player.getBonus();
        // A 620 ms hold is accepted either way: the ball's trail ends between 1050 and 1450, or
        // the bonus rose because of a hit.
        Game.hold(Canvas.FIRE, 620);
        Game.await("the throw", () -> ball.isActive());
        Game.await("the landing", () -> !ball.isActive());
        assertTrue("lands among the kids", ball.getTrail() > 1050 && ball.getTrail() < 1450 || player.getBonus() > bonus);

        Game.hold(Canvas.DOWN, 500);
        int fire = Game.canvas.getKeyCode(Canvas.FIRE);
        // The fire key stays down with no release, and the throw still starts. The key is then
        // released so it is not left held for later tests.
        Game.canvas.keyPressed(fire);
        Game.await("the throw once 750 ms have passed", () -> ball.isActive());
        Game.canvas.keyReleased(fire);
    }

    @Test
    public void job12_pauseStopsTheGameAndResumeGoesOn() {
        Game.press("Pause");
        assertEquals(set("Resume", "Menu"), set(SoftKeys.labels(Game.canvas)));
        // Reading x only after the current frame ends keeps a late frame from moving the player
        // after the reading.
        Game.sleep(200); // a frame under way ends
        int x = Game.player().getX();
        Game.hold(Canvas.RIGHT, 400);
        // While paused, holding RIGHT must leave x unchanged.
        assertEquals(x, Game.player().getX());
        Game.press("Resume");
        Game.hold(Canvas.RIGHT, 400);
        assertTrue(Game.player().getX() > x);
    }

    @Test
    public void job13_menuPausesListsTheGameCommandsAndRunsTheChosenOne() {
        Game.press("Menu");
        List menu = Game.shown(List.class);
        String[] items = new String[menu.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = menu.getString(i);
        }
        // In this list the game's first item is "New Game" rather than the title's "Play".
        assertEquals(asList("New Game", "Help", "High Scores", "About", "Difficulty", "Effects", "Exit"), asList(items));
        Game.press("Cancel");
        Game.shown(GameCanvas.class);
        Game.sleep(200);
        int x = Game.player().getX();
        Game.hold(Canvas.LEFT, 400);
        // After Cancel the game is still paused, so LEFT does not move the player.
        assertEquals(x, Game.player().getX());

        Game.press("Menu");
        Game.shown(List.class);
        Game.choose("High Scores", "Select");
        Game.shown(ScoreCanvas.class);
        Game.press("Back");
        Game.shown(GameCanvas.class);

        Game.press("Menu");
        Game.shown(List.class);
        Game.choose("New Game", "Select");
        Game.shown(GameCanvas.class);
        assertEquals(set("Pause", "Menu"), set(SoftKeys.labels(Game.canvas)));
        Game.hold(Canvas.LEFT, 400);
        // x is still the paused position, so a smaller x proves New Game left the game running
        // again.
        assertTrue(Game.player().getX() < x);
    }
}
