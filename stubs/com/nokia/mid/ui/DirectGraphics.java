/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves.
 * Only what Sprite.paint calls: drawImage with FLIP_HORIZONTAL.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;

    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
