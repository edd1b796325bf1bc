package com.ralmenix.snowball;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.SoftKeys;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless host, once per JVM, and drives it by
 * its commands and keys.
 */
final class Game {
    static Snowball midlet;
    static GameCanvas canvas;

    /** The commands of the title and of the end of a game. */
    static final Set TITLE_COMMANDS = set("Play", "Help", "High Scores", "About", "Difficulty", "Effects", "Exit");

    private Game() {
    }

    static Set set(Object... items) {
        return new HashSet(Arrays.asList(items));
    }

    static Set set(Collection items) {
        return new HashSet(items);
    }

    /** Starts the MIDlet as the host does and waits for "Ready!", when the title commands appear. */
    static void start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", Snowball.class.getName()});
        await("loading", () -> Snowball.started);
        midlet = Snowball.instance;
        canvas = midlet.getGameCanvas();
        await("Ready!", () -> SoftKeys.labels(canvas).contains("Play"));
    }

    static void await(String what, BooleanSupplier condition) {
        await(what, 30, condition);
    }

    static void await(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the display shows a screen of this kind (setCurrent takes effect later). */
    static <T> T shown(Class<T> kind) {
        await(kind.getSimpleName(), () -> kind.isInstance(current()));
        return kind.cast(current());
    }

    /**
     * Presses a soft key on the screen now shown, from this thread as the host's window does from
     * its own. The host's event thread is held meanwhile: it updates the host's command menu when a
     * screen is shown, and two threads that update that menu at once break it. It is let go after
     * a second, for a press that waits for a game thread that waits for a paint.
     */
    static void press(String label) {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch pressed = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            held.countDown();
            try {
                pressed.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        await("the host's event thread", () -> held.getCount() == 0);
        try {
            SoftKeys.press(current(), label);
        } finally {
            pressed.countDown();
        }
    }

    /** Holds a key on the game canvas: a game action such as Canvas.LEFT, or a key code. */
    static void hold(int key, long millis) {
        int code = key > 0 && key < Canvas.KEY_NUM0 ? canvas.getKeyCode(key) : key;
        canvas.keyPressed(code);
        sleep(millis);
        canvas.keyReleased(code);
        sleep(250);
    }

    static PlayerSprite player() {
        return canvas.getPlayer();
    }

    /** The canvas keeps its kids and the bird in private fields with no getter: read one. */
    static EnemySprite enemy(String field) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(field);
        f.setAccessible(true);
        return (EnemySprite) f.get(canvas);
    }

    /** Selects an entry of the list now shown, then presses its soft key. */
    static void choose(String item, String command) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
            }
        }
        press(command);
    }
}
