package javax.microedition.lcdui;

import java.util.Vector;

/**
 * Test helper: MicroEmulator keeps a screen's commands and listener package-private. This reads
 * their labels and presses one by its label through the screen's own listener, as a soft key does.
 */
public final class SoftKeys {
    private SoftKeys() {
    }

    public static Vector labels(Displayable d) {
        Vector labels = new Vector();
        Vector commands = d.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            labels.addElement(((Command) commands.elementAt(i)).getLabel());
        }
        return labels;
    }

    public static void press(Displayable d, String label) {
        Vector commands = d.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                d.getCommandListener().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d + ", only " + labels(d));
    }
}
