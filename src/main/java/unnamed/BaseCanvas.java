package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen game canvas with the frame loop and the per-frame key state. Key codes are logical:
 * 1 up, 6 down, 2 left, 5 right, 8 fire, 16..25 the digits 0..9, 3 '#', 10 '*', 27 left soft key,
 * 29 right soft key, 4 clear. Events posted to the loop reach onVisibilityChange on the loop
 * thread: 1 hidden, 2 shown, 5 input back.
 */
public abstract class BaseCanvas extends ImageUtil implements Runnable
{
    /** Shortest frame the loop runs, in milliseconds. */
    static final int FRAME_MS = 40;

    protected MIDlet midlet;
    private Thread loop;
    private int state;
    private boolean hidden;
    private final Vector events = new Vector();
    private int pressedPending;
    private int releasedPending;
    private int pressed;
    private int released;
    private int lastKeyPending;
    private int lastKey;
    /** The last frame; the game updates and draws only from the loop, paint shows the frame. */
    private Image frame;

    public BaseCanvas(MIDlet midlet)
    {
        this.midlet = midlet;
        // This is set before the first frame, so getWidth and getHeight give the full screen that
        // the frame image is sized to.
        setFullScreenMode(true);
    }

    /**
     * State 3 quits: the frame loop ends and the MIDlet is destroyed.
     */
    public void setState(int state)
    {
        this.state = state;
        if (state == 3)
            midlet.notifyDestroyed();
    }

    public void showNotify()
    {
        // The loop thread is started only on the first show. Later shows just post events to it.
        if (loop == null)
        {
            loop = new Thread(this);
            loop.start();
        }
        // Event 2 clears hidden before event 5 runs, and the loop handles both in that order
        // before its next frame.
        postEvent(2);
        postEvent(5);
    }

    public void hideNotify()
    {
        postEvent(1);
    }

    protected void sizeChanged(int width, int height)
    {
        onSizeChanged();
    }

    public void onVisibilityChange(int visibility)
    {
        if (visibility == 1)
            hidden = true;
        else if (visibility == 2)
            hidden = false;
    }

    public void onSizeChanged()
    {
    }

    public abstract void paintFrame(Graphics g);

    public void handleHeldKeys()
    {
    }

    public void handleKeyReleases()
    {
    }

    protected void paint(Graphics g)
    {
        // Nothing is drawn until the loop has rendered its first frame.
        if (frame != null)
            g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public int getCanvasWidth()
    {
        return getWidth();
    }

    public int getCanvasHeight()
    {
        return getHeight();
    }

    public void postEvent(int event)
    {
        // This is called from platform callbacks. Vector's methods are synchronized, so the loop
        // can drain the queue at the same time.
        events.addElement(new Integer(event));
    }

    public void run()
    {
        // setState(3) from another thread ends the loop after the frame in progress.
        while (state != 3)
        {
            long start = System.currentTimeMillis();
            // All queued events are handled oldest first before the frame, so a hide and a show in
            // the same gap both take effect.
            while (!events.isEmpty())
            {
                int event = ((Integer) events.elementAt(0)).intValue();
                events.removeElementAt(0);
                onVisibilityChange(event);
            }
            // While hidden, keys stay pending and nothing is drawn. The pending keys are latched
            // on the first visible frame unless they are cleared first.
            if (!hidden)
            {
                updateKeys();
                if (pressed != 0)
                    handleHeldKeys();
                if (released != 0)
                    handleKeyReleases();
                // The frame image follows the canvas size, so after a rotation the next frame is
                // drawn at the new size.
                if (frame == null || frame.getWidth() != getWidth() || frame.getHeight() != getHeight())
                    frame = Image.createImage(getWidth(), getHeight());
                paintFrame(frame.getGraphics());
                repaint();
                serviceRepaints();
            }
            // Each frame is padded to FRAME_MS. A frame that took 15 ms sleeps 25 ms, and one that
            // overran still sleeps 1 ms.
            long left = FRAME_MS - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(left > 1 ? left : 1);
            }
            catch (InterruptedException e)
            {
                // Interrupting the loop thread ends the loop for good. showNotify starts no new
                // thread while loop is set.
                return;
            }
        }
    }

    protected synchronized void keyPressed(int keyCode)
    {
        int key = toLogical(keyCode);
        // Presses collect in a bitmask until the next frame, so a key pressed twice in one frame
        // counts once. Logical codes stay below 32.
        if (key >= 0)
            pressedPending |= 1 << key;
        // Every press is recorded, even of keys with no logical code. The last press in a frame
        // wins.
        lastKeyPending = keyCode;
    }

    protected synchronized void keyReleased(int keyCode)
    {
        int key = toLogical(keyCode);
        if (key >= 0)
            releasedPending |= 1 << key;
    }

    private int toLogical(int keyCode)
    {
        // This relies on KEY_NUM0 to KEY_NUM9 being consecutive codes: KEY_NUM3 maps to 19.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            return 16 + keyCode - KEY_NUM0;
        switch (keyCode)
        {
            case KEY_POUND:
                return 3;
            case KEY_STAR:
                return 10;
            // These device codes are matched before getGameAction, which throws
            // IllegalArgumentException for codes it does not accept.
            case -6:
                return 27;
            case -7:
                return 29;
            case -8:
                return 4;
        }
        int action = 0;
        try
        {
            action = getGameAction(keyCode);
        }
        catch (IllegalArgumentException e)
        {
            // Keys with no mapping return -1 and are left out of the masks.
            return -1;
        }
        switch (action)
        {
            case UP:
                return 1;
            case DOWN:
                return 6;
            case LEFT:
                return 2;
            case RIGHT:
                return 5;
            case FIRE:
                return 8;
        }
        return -1;
    }

    /**
     * Latches the keys pressed and released since the last frame, for isKeyPressed, isKeyReleased
     * and getLastKey during this frame.
     */
    public synchronized void updateKeys()
    {
        // This shares its lock with the key callbacks, so a press arriving between the copy and
        // the clear is not lost.
        pressed = pressedPending;
        released = releasedPending;
        lastKey = lastKeyPending;
        pressedPending = 0;
        releasedPending = 0;
        lastKeyPending = 0;
    }

    public synchronized void resetKeys()
    {
        // Latched keys are cleared too, so the rest of this frame sees no input. A key still held
        // down must be pressed again to register.
        pressedPending = releasedPending = pressed = released = 0;
        lastKeyPending = lastKey = 0;
    }

    public boolean isKeyPressed(byte key)
    {
        // key must be 0 to 31, since 1 << key uses only the low five bits of key.
        return (pressed & (1 << key)) != 0;
    }

    public boolean isKeyReleased(byte key)
    {
        return (released & (1 << key)) != 0;
    }

    /**
     * The device key code pressed in this frame, or 0.
     */
    public int getLastKey()
    {
        return lastKey;
    }

    /**
     * Called when the canvas is shown again: keys held while it was away are dropped.
     */
    public void resumeCanvas()
    {
        resetKeys();
        repaint();
    }
}
