/*
 * Draws one frame of a horizontal image strip and steps through frame sequences. Each entry of
 * images is a strip of equally sized frames laid side by side; currentFrame picks the strip and
 * frame picks the column within it. A caller starts a sequence with setSequence. Each paint call
 * then advances the sequence through gotoNextAnimationFrame, clips the canvas to one frame
 * rectangle at (x, y) and draws the whole strip shifted so the chosen column lands inside the
 * clip. Position, velocity, the overlap tests and the reported size all use the current strip's
 * frame width and height.
 */
package com.ralmenix.snowball;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    /**
     * One strip per entry. The parallel arrays frameWidths, frameHeights and columns hold the
     * frame size and the column count of the strip with the same index.
     */
    protected Image[] images;
    protected int frameCount;
    /**
     * Index into images and the parallel arrays, that is, which strip is shown. The column within
     * it is held in frame.
     */
    protected int currentFrame;
    
    protected int x;
    protected int y;
    protected int velocityX;
    protected int velocityY;
    protected int[] frameWidths;
    protected int[] frameHeights;
    protected int[] columns;
    /**
     * Column within the current strip. setFrame checks it against columns[currentFrame].
     */
    protected int frame;
    protected boolean animated;
    protected boolean looping;
    protected boolean stopAtEnd;
    protected int[] sequence;
    protected int sequenceLength;
    protected int sequenceIndex;
    /**
     * Set by setSequence so the next advance happens at once, ignoring frameDelay, and wraps to
     * the start even when looping is off.
     */
    protected boolean restart;
    /**
     * Set by paint once the sequence reaches its last entry. Only setSequence clears it.
     */
    public boolean animationFinished;
    /**
     * Paint calls since the last frame change. The frame advances when this reaches frameDelay.
     */
    protected int frameCounter;
    protected int frameDelay;
    protected boolean visible;
    protected GameCanvas canvas;
    /**
     * When true, paint flips the strip horizontally and getDisplayFrame reverses the column index
     * to match.
     */
    protected boolean mirrored;
    protected boolean flipped;

    public Sprite(GameCanvas canvas) throws Exception {
        this.canvas = canvas;
        mirrored = false;
        flipped = false;
    }
    
    protected Sprite(GameCanvas canvas, Image image, int frameWidth, int frameHeight, int columns) throws Exception {
        this(canvas);
        init(image, frameWidth, frameHeight, columns);
    }
    
    protected Sprite(GameCanvas canvas, Image[] images, int[] frameWidths, int[] frameHeights, int[] columns) throws Exception {
        this(canvas);
        init(images, frameWidths, frameHeights, columns);
    }
    
    protected Sprite(GameCanvas canvas, Image[] images, int index, int frameCount, int[] frameWidths, int[] frameHeights, int[] columns) throws Exception {
        this(canvas);
        init(images, index, frameCount, frameWidths, frameHeights, columns);
    }
    
    /**
     * Sets up a sprite with a single strip. images and the parallel arrays get length 1 so that
     * setImage can fill slot 0.
     */
    protected void init(Image image, int frameWidth, int frameHeight, int columns) throws Exception {
        frameCount = 1;
        this.images = new Image[frameCount];
        this.frameWidths = new int[frameCount];
        this.frameHeights = new int[frameCount];
        this.columns = new int[frameCount];
        currentFrame = 0;
        setImage(image, frameWidth, frameHeight, columns);
        animated = false;
        System.gc();
    }

    /**
     * frameCount here counts strips and is taken from images.length. setImages then checks that
     * many entries.
     */
    protected void init(Image[] images, int[] frameWidths, int[] frameHeights, int[] columns) throws Exception {
        frameCount = images.length;
        this.images = new Image[frameCount];
        this.frameWidths = new int[frameCount];
        this.frameHeights = new int[frameCount];
        this.columns = new int[frameCount];
        currentFrame = 0;
        setImages(images, frameWidths, frameHeights, columns);
        animated = false;
    }
    
    /**
     * Takes frameCount strips starting at index from larger shared arrays. The parallel arrays are
     * allocated here because setImages copies into them element by element.
     */
    protected void init(Image[] images, int index, int frameCount, int[] frameWidths, int[] frameHeights, int[] columns) throws Exception {
        this.frameCount = frameCount;
        this.images = new Image[frameCount];
        this.frameWidths = new int[frameCount];
        this.frameHeights = new int[frameCount];
        this.columns = new int[frameCount];
        currentFrame = 0;
        setImages(images, index, frameWidths, frameHeights, columns);
        animated = false;
    }

    /**
     * Goes back to the first strip and stops animating. frame, the sequence and the position are
     * left unchanged.
     */
    public void reset() {
        currentFrame = 0;
        animated = false;
    }
    
    protected Image getImage() {
        return images[currentFrame];
    }
    
    protected Image getImage(int frame) {
        return images[frame];
    }
    
    /**
     * Half the size change between two strips, truncated toward zero by integer division. Going
     * from width 20 to width 12 gives 4, so x moves right by 4 and the centre stays in place.
     */
    public int centerOffsetX(int currentFrame, int newFrame) {
        return (getWidth(currentFrame) - getWidth(newFrame))/2;
    }
    
    public int centerOffsetY(int currentFrame, int newFrame) {
        return (getHeight(currentFrame) - getHeight(newFrame))/2;
    }
    
    public void setCurrentFrame(int frame) {
        if (frame != currentFrame) {
            //when changing frames, center it
            translateX(centerOffsetX(currentFrame, frame));
            // The offsets are taken before currentFrame changes, because centerOffsetX/Y read the
            // old strip's size through the first argument.
            translateY(centerOffsetY(currentFrame, frame));
        }
        currentFrame = frame;
    }
    
    /**
     * Stores into slot 0 before checking, so on a mismatch the fields are already set when the
     * exception is thrown. The width test uses integer division: a 50 px image with 3 columns
     * passes for a frame width of 16.
     */
    protected void setImage(Image image, int frameWidth, int frameHeight, int columns) throws Exception {
        this.images[0] = image;
        this.frameWidths[0] = frameWidth;
        this.frameHeights[0] = frameHeight;
        this.columns[0] = columns;
        
        if (image.getHeight() != frameHeight)
            throw new Exception("EXCEPTION: Sprite: Height not correct");

        if ( (image.getWidth()/columns) != frameWidth)
            throw new Exception("EXCEPTION: Sprite: Width not correct");

        // Only a strip that passes both checks makes the sprite visible.
        visible = true;    
    }
    
    protected void setImages(Image[] images, int[] frameWidths, int[] frameHeights, int[] columns) throws Exception {
        // Keeps the caller's arrays themselves in place of the ones init allocated, so later
        // changes the caller makes to them show up in this sprite.
        this.images = images;
        this.frameWidths = frameWidths;
        this.frameHeights = frameHeights;
        this.columns = columns;
        
        for (int i = 0; i < frameCount; i++) {
           if (this.images[i].getHeight() != frameHeights[i])
                throw new Exception("EXCEPTION: Sprite: Height not correct for image: " + i + " heights: " + this.images[i].getHeight() + ", " + frameHeights[i]);

            // A zero in columns makes this division throw ArithmeticException.
            if ((this.images[i].getWidth()/this.columns[i]) != frameWidths[i])
                throw new Exception("EXCEPTION: Sprite: Width not correct for image: " + i + " widths: " + (this.images[i].getWidth()/this.columns[i]) + ", " + frameWidths[i]);

        }

        visible = true;    
    }
    
    /**
     * Copies entries index through index + frameCount - 1. A range that runs past the end of the
     * source arrays throws ArrayIndexOutOfBoundsException.
     */
    protected void setImages(Image[] images, int index, int[] frameWidths, int[] frameHeights, int[] columns) throws Exception {
        for (int i = 0; i < frameCount; i++) {
            this.images[i] = images[index + i];
            this.frameWidths[i] = frameWidths[index + i];
            this.frameHeights[i] = frameHeights[index + i];
            this.columns[i] = columns[index + i];
            
           if (this.images[i].getHeight() != frameHeights[index + i])
                throw new Exception("EXCEPTION: Sprite: Height not correct for image: " + i);

            if ((this.images[i].getWidth()/this.columns[i]) != frameWidths[index + i])
                throw new Exception("EXCEPTION: Sprite: Width not correct for image: " + i);
        }

        visible = true;    
    }

    public int getX() {
        return x;
    }
    
    public int getY() {
        return y;
    }

    public int getVelocityX() {
        return velocityX;
    }
    
    public int getVelocityY() {
        return velocityY;
    }
    
    public void setX(int x) {
        this.x = x;
    }
    
    public void setY(int y) {
        this.y = y;
    }
    
    public void translateX(int x) {
        this.x += x;
    }
    
    public void translateY(int y) {
        this.y += y;
    }
    
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
    
    public void setVelocity(int velocityX, int velocityY) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
    }

    public void setVelocityX(int velocityX) {
        this.velocityX = velocityX;
    }
    
    public void setVelocityY(int velocityY) {
        this.velocityY = velocityY;
    }

    public void move() {
        x += velocityX;
        y += velocityY;
    }

    public int getWidth() {
        return frameWidths[currentFrame];
    }
    
    public int getHeight() {
        return frameHeights[currentFrame];
    }
    
    public int getWidth(int index) {
        return frameWidths[index];
    }
    
    public int getHeight(int index) {
        return frameHeights[index];
    }
    
    public int getFrame() {
        return frame;
    }

    /**
     * Returns the column count of the current strip, not frameCount, which counts strips.
     */
    public int getFrameCount() {
        return columns[currentFrame];
    }

    /**
     * Accepts 0 through columns - 1 of the current strip. With 4 columns, a frame of 4 throws.
     */
    public void setFrame(int frame) throws Exception {
        if (frame < 0 || frame > (getFrameCount() - 1))
            throw new Exception("EXCEPTION: Sprite.setFrame: incorrect frame number: " + frame);
        this.frame = frame;
    }

    public boolean isVisible() {
        return visible;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Turns looping on or off together with animation. As a result setSequence always leaves
     * looping on, and a one-shot sequence needs setLooping(false) afterwards.
     */
    public void setAnimated(boolean value) {
        animated = value;
        setLooping(value);
    }
    
    public boolean isAnimated() {
        return animated;
    }
    
    public void setLooping(boolean value) {
        looping = value;
    }
    
    public boolean isLooping() {
        return looping;
    }

    /**
     * Starts at the last index with restart set, so the first advance wraps to index 0 at once and
     * shows sequence[0]. With delay 1, every later paint advances one entry. frame is set to the
     * last entry so getFrame has a value before the first paint.
     */
    public void setSequence(int[] sequence) {
        setAnimated(true);
        restart = true;
        animationFinished = false;
        this.sequence = sequence;
        this.sequenceLength = this.sequence.length;
        sequenceIndex = sequenceLength - 1;
        frameDelay = 1;
        frameCounter = frameDelay;
        this.frame = this.sequence[sequenceIndex];
        setStopAtEnd(false);
    }
    
    /**
     * With frameDelay 3, the first paint shows sequence[0]. Each later entry is held for three
     * paints, while frameCounter counts 1, 2, 3 before the next advance.
     */
    public void setSequence(int[] sequence, int frameDelay) {
        setAnimated(true);
        restart = true;
        animationFinished = false;
        this.sequence = sequence;
        this.sequenceLength = this.sequence.length;
        sequenceIndex = sequenceLength - 1;
        this.frameDelay = frameDelay;
        frameCounter = this.frameDelay;
        this.frame = this.sequence[sequenceIndex];
        setStopAtEnd(false);
    }
    
    /**
     * Sets sequenceIndex to startIndex without setting frame. Because restart is set, the first
     * advance moves on to startIndex + 1, or wraps to 0 if startIndex is the last index.
     */
    public void setSequence(int[] sequence, int startIndex, int frameDelay) {
        setAnimated(true);
        restart = true;
        animationFinished = false;
        this.sequence = sequence;
        this.sequenceLength = this.sequence.length;
        this.sequenceIndex = startIndex;
        this.frameDelay = frameDelay;
        frameCounter = this.frameDelay;
        setStopAtEnd(false);
    }
    
    /**
     * Returns false only when a non-looping sequence with stopAtEnd runs past its end, after
     * hiding the sprite and stopping animation. Otherwise it returns true, including when the
     * sprite is not animated. Without looping or stopAtEnd, the sequence holds on its last entry.
     */
    protected boolean gotoNextAnimationFrame() throws Exception {
        if (!isAnimated()) return true;
        frameCounter++;
        if (frameCounter >= frameDelay || restart) {
            frameCounter = 0;
            sequenceIndex++;
            if (sequenceIndex >= sequenceLength) {
                if (isLooping() || restart) {
                    sequenceIndex = 0;
                } else {
                    if (isStopAtEnd()) {
                        setVisible(false);
                        setAnimated(false);
                        return false;
                    }
                    sequenceIndex = sequenceLength - 1;
                }
            }
            // setFrame throws if the entry is not a column of the current strip. paint catches
            // that exception.
            setFrame(sequence[sequenceIndex]);
            restart = false;
        }
        return true;
    }
    
    public int getSequenceIndex() {
        return sequenceIndex;
    }
    
    public void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
    }

    public int getFrameDelay() {
        return frameDelay;
    }

    /**
     * Each visible paint advances the animation one step, so the animation speed follows how often
     * paint is called.
     */
    public void paint(Graphics g) {
        if (!isVisible()) return;

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int pseudoWidth = 0;
        // pseudoWidth trims the clip when the sprite hangs off the left edge. At x = -5 with width
        // 16, the clip covers 0 to 11, which is the visible part.
        if (x < 0) pseudoWidth = -x;
        
        // Any exception while advancing or drawing, such as setFrame rejecting a column, ends this
        // paint without passing the exception on.
        try {
            if (gotoNextAnimationFrame()) {
                int displayFrame = getDisplayFrame();
                g.setClip(x < 0 ? 0 : x, y, getWidth() - pseudoWidth, getHeight());
                if (mirrored) {
                    // The strip is drawn displayFrame widths to the left, so column 2 of a 16 px
                    // strip starts at x - 32. Flipping reverses the column order, which is why
                    // getDisplayFrame is used here instead of frame.
                    dg.drawImage(getImage(), x - (displayFrame * getWidth()), y, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
                } else {
                    g.drawImage(getImage(), x - (displayFrame * getWidth()), y, Graphics.LEFT | Graphics.TOP);
                }
                // Restores a full-canvas clip, replacing any clip the caller had set.
                g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                // This check comes after drawing, so animationFinished becomes true on the paint
                // that shows the last entry.
                if (isAnimated() && sequenceIndex == sequenceLength - 1) {
                    animationFinished = true;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * True when the current frame rectangle overlaps the canvas by at least one pixel. A 16 px
     * sprite at x = -16 only touches the edge and counts as off screen.
     */
    public boolean isOnScreen() {
        if ( getX() + getWidth() > 0 &&
             getX() < canvas.getWidth() &&
             getY() + getHeight() > 0 &&
             getY() < canvas.getHeight() ) {

            return true;

        } else
            return false;
    }

    /**
     * Bounding-box test using each sprite's current frame size, with strict comparisons. A 10 px
     * sprite at x 0 and another at x 10 touch but do not collide.
     */
    public boolean collidesWith(Sprite other) {
        if ( x + getWidth()     > other.getX() &&
             x                  < other.getX() + other.getWidth() &&
             y + getHeight()    > other.getY() &&
             y                  < other.getY() + other.getHeight() ) {

            return true;

        } else
            return false;
    }
    
    public boolean isAnimationFinished() {
        return animationFinished;
    }

    public GameCanvas getCanvas() {
        return canvas;
    }
    
    public void setStopAtEnd(boolean stopAtEnd) {
        this.stopAtEnd = stopAtEnd;
    }
    
    public boolean isStopAtEnd() {
        return stopAtEnd;
    }
    
    /**
     * When mirrored, the column order reverses: with 4 columns, frame 0 is drawn from column 3.
     */
    private int getDisplayFrame() {
        if (mirrored) {
            return columns[currentFrame] - frame - 1;
        } else {
            return frame;
        }
    }

}
