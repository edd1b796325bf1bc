package com.ralmenix.snowball;

import static com.ralmenix.snowball.Game.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.SoftKeys;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4, 5 and 6: enemies and scoring, game over, high score entry. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {
    @BeforeClass
    public static void start() {
        Game.start();
        Game.press("Play");
        Game.await("the game", () -> Game.canvas.isRunning());
    }

    @Test
    public void job04a_kidsWalkAndThrowTheDogAndTheBirdComeOut() throws Exception {
        EnemySprite sarah = Game.enemy("enemy1");
        EnemySprite bird = Game.enemy("bonusEnemy");
        Game.await("a kid in the field", 60, () -> sarah.isVisible() && sarah.getX() > 0 && sarah.getX() < 150);
        int x = sarah.getX();
        Game.await("the kid walking", () -> sarah.getX() != x);
        Game.await("a kid's snowball", 90, () -> Game.canvas.getEnemySnowball(0).isActive()
                || Game.canvas.getEnemySnowball(1).isActive() || Game.canvas.getEnemySnowball(2).isActive());
        Game.await("the dog and the bird", 90, () -> Game.canvas.getDog().isVisible() && bird.isVisible());
    }

    @Test
    public void job04b_hitsScoreByTarget() throws Exception {
        pause();
        PlayerSprite player = Game.player();
        int ballCenterX = player.getX() + player.getWidth() - 4;
        EnemySprite kid = Game.enemy("enemy1");
        kid.spawnFromLeft(16, 10000);
        kid.setState(EnemySprite.STATE_MOVE_RIGHT);
        kid.setX(ballCenterX - kid.getWidth() / 2);
        int bonus = player.getBonus();
        throwAndFly(620, null);
        assertEquals(bonus + 100, player.getBonus());
        assertEquals(EnemySprite.STATE_HIT, kid.getState());

        EnemySprite dog = Game.canvas.getDog();
        dog.setState(EnemySprite.STATE_MOVE_LEFT);
        dog.setX(ballCenterX - dog.getWidth() / 2);
        throwAndFly(340, null);
        assertEquals(bonus + 150, player.getBonus());

        throwAndFly(780, Game.enemy("bonusEnemy"));
        assertEquals(bonus + 350, player.getBonus());
    }

    @Test
    public void job04c_aHitKnocksThePlayerDownAndRaisesStatusUpGetsHimUp() {
        int misery = Game.player().getMisery(); // a kid may have hit him while job04a ran
        hitPlayer();
        assertEquals(PlayerSprite.STATE_KNOCKED_DOWN, Game.player().getState());
        assertEquals(misery + 1, Game.player().getMisery());
        getUp();
        assertEquals(PlayerSprite.STATE_IDLE, Game.player().getState());
    }

    @Test
    public void job05_finishedEndsTheGameTheDogLicksThenTheEndCommands() {
        finishGame();
        Game.await("the dog licking", () -> Game.canvas.getDog().getState() == EnemySprite.STATE_LICK);
        Game.await("the end commands", () -> set(SoftKeys.labels(Game.canvas)).equals(Game.TITLE_COMMANDS));
    }

    @Test
    public void job06_aHighScoreIsEnteredByNicknameEmptyIsNotRecordedCancelGoesBack() {
        int score = Game.player().getBonus();
        enterNickname("ANNA", "Enter");
        assertEquals(set("OK"), set(SoftKeys.labels(Game.shown(ScoreCanvas.class))));
        assertEquals("ANNA", Game.midlet.scoreNames[0]);
        assertEquals(score, Game.midlet.scoreValues[0]);
        Game.press("OK");
        Game.shown(GameCanvas.class);

        playAgainAndFinish();
        enterNickname("", "Enter");
        Game.shown(ScoreCanvas.class);
        assertEquals("empty", Game.midlet.scoreNames[1]);
        Game.press("OK");

        playAgainAndFinish();
        enterNickname("BOB", "Cancel");
        Game.shown(GameCanvas.class);
        assertEquals("empty", Game.midlet.scoreNames[1]);
    }

    @Test
    public void job06b_playChosenAsTheEndCommandsShowStartsAGameThatRuns() {
        playAgainAndFinish();
        Game.await("the end commands", () -> set(SoftKeys.labels(Game.canvas)).equals(Game.TITLE_COMMANDS));
        Game.sleep(100); // the game thread ends its update of the host's command menu
        Game.press("Play"); // the old game thread still waits before its high score check
        Game.sleep(300);
        int x = Game.player().getX();
        Game.hold(Canvas.LEFT, 400);
        assertTrue(Game.player().getX() < x);
    }

    private static void enterNickname(String name, String command) {
        InfoScreen form = Game.shown(InfoScreen.class);
        assertEquals("High Score", form.getTitle());
        ((TextField) form.get(1)).setString(name);
        Game.press(command);
    }

    private static void playAgainAndFinish() {
        Game.shown(GameCanvas.class);
        Game.press("Play");
        Game.await("the game", () -> Game.canvas.isRunning());
        finishGame();
    }

    /** Misery ends the game at "Finished" only; the game is resumed for that last hit and the dog. */
    private static void finishGame() {
        pause();
        while (Game.player().getMisery() < 5) {
            hitPlayer();
            getUp();
        }
        assertEquals("Miserable", Game.player().getMiseryMessage());
        assertTrue(Game.canvas.isRunning());
        // The game thread takes the last hit, as in play: from this thread, endGame clears running
        // before it sets finished, and the paused loop may end in between without the dog.
        flyAtPlayer();
        Game.press("Resume");
        Game.await("the end of the game", () -> !Game.canvas.isRunning());
        assertEquals("Finished", Game.player().getMiseryMessage());
    }

    private static void pause() {
        if (SoftKeys.labels(Game.canvas).contains("Pause")) {
            Game.press("Pause");
            Game.sleep(200); // a frame under way ends
        }
        for (int i = 0; i < 3; i++) {
            Game.canvas.getEnemySnowball(i).reset();
        }
    }

    /** Throws with this hold time and runs the paused game's snowball steps until it lands. */
    private static void throwAndFly(long holdMillis, EnemySprite follow) {
        PlayerSprite player = Game.player();
        SnowballSprite ball = Game.canvas.getThrownSnowball();
        player.setHoldingSnowball(true);
        player.startThrow(1000);
        player.releaseThrowFull(1000 + holdMillis);
        for (int i = 0; i < 100 && ball.isActive(); i++) {
            Game.canvas.moveSnowballs();
            if (follow != null) {
                follow.setPosition(ball.getX() + 4 - follow.getWidth() / 2, ball.getY() + 4 - follow.getHeight() / 2);
            }
            Game.canvas.checkThrownHits();
        }
    }

    /** A kid's fast snowball, thrown from straight above the player, as the paused game runs it. */
    private static void hitPlayer() {
        flyAtPlayer();
        Game.canvas.checkCollisions();
    }

    /** Flies that snowball until it lands on the player; the next collision check hits him. */
    private static void flyAtPlayer() {
        PlayerSprite player = Game.player();
        SnowballSprite ball = Game.canvas.getEnemySnowball(0);
        ball.init(player.getX() + player.getWidth() / 2 - 4, 20, 630);
        for (int i = 0; i < 100 && ball.isActive(); i++) {
            Game.canvas.moveSnowballs();
        }
    }

    private static void getUp() {
        int up = Game.canvas.getKeyCode(Canvas.UP);
        Game.canvas.keyPressed(up);
        Game.canvas.updatePlayer();
        Game.canvas.keyReleased(up);
        Game.canvas.updatePlayer();
    }
}
