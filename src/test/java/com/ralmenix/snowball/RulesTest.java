/*
 * Checks rules directly on the MIDlet's own objects: the score table, difficulty scoring,
 * preferences, throw distance, enemy states, splats and random ranges. The game is started once
 * and paused, so tests can call update and move methods themselves, one step at a time. The store
 * contents and the score table persist from one test to the next.
 */
package com.ralmenix.snowball;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, run on the MIDlet's own objects in a paused game. */
public class RulesTest {
    @BeforeClass
    public static void startAndPause() {
        Game.start();
        Game.press("Play");
        Game.await("the game", () -> Game.canvas.isRunning());
        // Pausing stops the game thread from also updating the sprites that the tests step by
        // hand.
        Game.press("Pause");
        Game.sleep(200); // a frame under way ends
    }

    @Test
    public void scoreTableInsertsBeforeAnEqualScoreDropsTheLastAndIsStored() throws Exception {
        Snowball midlet = Game.midlet;
        midlet.addScore(50, "A");
        midlet.addScore(40, "B");
        // An equal score goes in before the older entry: 50 A, 40 B, 40 C gives A, C, B, then the
        // first "empty" slot.
        midlet.addScore(40, "C");
        assertEquals(asList("A", "C", "B", "empty"), asList(midlet.scoreNames).subList(0, 4));
        for (int i = 0; i < 5; i++) {
            midlet.addScore(10, "D" + i);
        }
        // The five 10s fill slots 3 to 7, each placed before the last. That leaves D4 at 3 and D0
        // last at 7.
        assertEquals("D0", midlet.scoreNames[7]);
        midlet.addScore(10, "E");
        // E also scores 10, so it takes slot 3 and pushes D0 off the end, leaving D1 in slot 7.
        assertEquals("E", midlet.scoreNames[3]);
        assertEquals("D1", midlet.scoreNames[7]);
        assertFalse(midlet.isHighScore(9));
        // 10 equals the last score in the table and would be inserted before it, so it counts as a
        // high score; 9 does not.
        assertTrue(midlet.isHighScore(10));
        midlet.addScore(9, "F");
        assertFalse(asList(midlet.scoreNames).contains("F"));

        RecordStore store = RecordStore.openRecordStore("snowball_scores", false);
        for (int i = 0; i < 8; i++) {
            // Record ids start at 1, so slot i is record i + 1: an int score followed by a UTF
            // name.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1)));
            assertEquals(midlet.scoreValues[i], in.readInt());
            assertEquals(midlet.scoreNames[i], in.readUTF());
        }
        store.closeRecordStore();
    }

    @Test
    public void difficultyChangedWhileRunningAdjustsTheScoreAnUnknownOneChangesNothing() {
        PlayerSprite player = Game.player();
        player.setDifficulty(PlayerSprite.MEDIUM);
        int medium = player.getScore();
        player.setDifficulty(PlayerSprite.HARD);
        // Moving from MEDIUM to HARD adds 100 to the score.
        assertEquals(medium + 100, player.getScore());
        player.setDifficulty("NIGHTMARE");
        assertEquals(medium + 100, player.getScore());
        // An unknown name leaves both the score and level 2 (HARD) as they were.
        assertEquals(2, player.getDifficultyLevel());
        player.setDifficulty(PlayerSprite.EASY);
        // HARD to EASY takes off 220, which puts the score 120 below the MEDIUM score.
        assertEquals(medium - 120, player.getScore());
    }

    @Test
    public void preferencesSurviveASecondSaveAndAMissingRecordFallsBackToEasyWithEffectsOn() throws Exception {
        PlayerSprite player = Game.player();
        player.setDifficulty(PlayerSprite.MEDIUM);
        player.vibrationOn = false;
        player.savePrefs();
        // Saving twice in a row must still load back as one set of values.
        player.savePrefs();
        player.setDifficulty(PlayerSprite.EASY);
        player.vibrationOn = true;
        player.loadPrefs();
        assertEquals(1, player.getDifficultyLevel());
        assertFalse(player.vibrationOn);

        RecordStore.deleteRecordStore("snowball_prefs");
        RecordStore store = RecordStore.openRecordStore("snowball_prefs", true);
        // The new store holds only record 1.
        store.addRecord("HARD".getBytes(), 0, 4);
        store.closeRecordStore();
        player.soundOn = false;
        player.loadPrefs();
        // With the other records missing, loadPrefs falls back to every default: level 0, even
        // though record 1 says HARD, and sound and vibration both on.
        assertEquals(0, player.getDifficultyLevel());
        assertTrue(player.soundOn && player.vibrationOn);
    }

    @Test
    public void holdTimeSetsTheThrowAMiddleHoldLandsAmongTheKids() {
        // A 320 ms hold lands between 400 and 700. Holds of 550 and 700 ms land between 1050 and
        // 1450, and an 800 ms hold lands beyond 1450.
        assertTrue(landing(320) >= 400 && landing(320) <= 700);
        assertTrue(landing(550) > 1050 && landing(700) < 1450);
        assertTrue(landing(800) > 1450);
    }

    private static int landing(long holdMillis) {
        PlayerSprite player = Game.player();
        SnowballSprite ball = Game.canvas.getThrownSnowball();
        // The shared thrown ball is reset so that each call measures a fresh throw.
        ball.reset();
        player.setHoldingSnowball(true);
        player.startThrow(1000);
        player.releaseThrowFull(1000 + holdMillis);
        // The ball is moved directly until it lands, with no game thread and no painting involved.
        while (!ball.hasLanded()) {
            ball.move();
        }
        return ball.getTrail();
    }

    @Test
    public void aHitKidIsTakenOffAfterItsSixHitSteps() throws Exception {
        EnemySprite kid = Game.enemy("enemy2");
        kid.spawnFromRight(16, 10000);
        kid.hit();
        for (int step = 1; step <= 5; step++) {
            Game.canvas.updateEnemy(kid);
            // The first five updates after a hit keep the kid in STATE_HIT.
            assertEquals(EnemySprite.STATE_HIT, kid.getState());
        }
        Game.canvas.updateEnemy(kid);
        // The sixth update removes the kid and hides it.
        assertEquals(EnemySprite.STATE_NONE, kid.getState());
        assertFalse(kid.isVisible());
    }

    @Test
    public void aSquattingKidStepsDownAndBackUpToTheSameHeight() throws Exception {
        EnemySprite kid = Game.enemy("enemy3");
        kid.spawnFromLeft(16, 10000);
        kid.setX(60);
        int y = kid.getY();
        kid.setState(EnemySprite.STATE_SQUATTING);
        int lowest = y;
        // The loop stops once the kid walks again, or after 5000 steps at most.
        for (int i = 0; i < 5000 && kid.getState() != EnemySprite.STATE_MOVE_LEFT
                && kid.getState() != EnemySprite.STATE_MOVE_RIGHT; i++) {
            Game.canvas.updateEnemy(kid);
            lowest = Math.max(lowest, kid.getY());
        }
        // y grows downward, so the lowest point is 6 pixels below the start height. The kid then
        // ends back at y, holding a snowball.
        assertEquals(y + 6, lowest);
        assertEquals(y, kid.getY());
        assertTrue(kid.isSnowball());
    }

    @Test
    public void aKidThatEndsItsAttackWalksOnInsteadOfThrowingAgain() throws Exception {
        EnemySprite kid = Game.enemy("enemy1");
        kid.spawnFromLeft(16, 10000);
        kid.setX(60);
        kid.setThrowType(EnemySprite.THROW_RIGHT);
        kid.setState(EnemySprite.STATE_FIRE);
        Random random = RandomGenerator.random;
        RandomGenerator.random = new Random() {
            public int nextInt() {
                return 0; // every roll gives 1: the attack ends
            }
        };
        try {
            for (int i = 0; i < 10 && kid.getState() == EnemySprite.STATE_FIRE; i++) {
                Game.canvas.updateEnemy(kid);
            }
        } finally {
            // The finally block puts the shared Random back even if an update throws, so later
            // tests roll normally.
            RandomGenerator.random = random;
        }
        assertEquals(EnemySprite.STATE_MOVE_RIGHT, kid.getState());
    }

    @Test
    public void aSplatPlaysOnceThenHidesAFarLandingHidesAtOnce() {
        SnowballSprite ball = Game.canvas.getEnemySnowball(1);
        // A 176 by 176 off-screen image gives paint a real Graphics to draw on.
        Graphics g = Image.createImage(176, 176).getGraphics();
        ball.init(60, 60, 540);
        ball.splat();
        ball.paint(g);
        // Right after a splat, the first paint still shows the ball.
        assertTrue(ball.isVisible());
        for (int i = 0; i < 5; i++) {
            ball.paint(g);
        }
        // Five more paints hide the ball and return it to its idle state.
        assertFalse(ball.isVisible());
        assertTrue(ball.isIdleState());

        ball.init(60, 60, 540);
        ball.setTrail(1400);
        ball.splat();
        // With a trail of 1400, splat hides the ball at once instead of showing the splat.
        assertFalse(ball.isVisible());
    }

    @Test
    public void nextIntInRangeStaysInOneToRange() {
        boolean[] seen = new boolean[4];
        for (int i = 0; i < 2000; i++) {
            int n = RandomGenerator.nextIntInRange(3);
            assertTrue(n >= 1 && n <= 3);
            seen[n] = true;
        }
        // Indices 1 to 3 of seen are used directly, so each value in range must appear at least
        // once in the 2000 draws.
        assertTrue(seen[1] && seen[2] && seen[3]);
        // A range of 0 still gives 1.
        assertEquals(1, RandomGenerator.nextIntInRange(0));
    }
}
