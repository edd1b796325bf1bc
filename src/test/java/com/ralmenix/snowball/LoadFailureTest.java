package com.ralmenix.snowball;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Job 15: Load failure. The build runs this class alone, on a copy of the game's classes that
 * lacks the player's throw2.png.
 */
public class LoadFailureTest {
    @Test
    public void job15_aMissingImageShowsTheNoMasMemoryFormWithTheLastStep() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", Snowball.class.getName()});
        Game.await("the scores", () -> Snowball.instance != null);
        Game.await("the memory form", () -> Display.getDisplay(Snowball.instance).getCurrent() == Snowball.memoryForm);
        assertTrue(RunInfo.isFailed());
        assertFalse(Snowball.started);
        assertTrue(Snowball.memoryStatus.getText().startsWith("before player load 3"));
    }
}
