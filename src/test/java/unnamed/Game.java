package unnamed;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator, headless, the way its Main starts it, and
 * presses keys on its canvas.
 */
public class Game
{
    static GameScreen3 canvas;

    /** Starts the MIDlet on a width x height display and waits for the splash screen. */
    static void start(final int width, final int height) throws Exception
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--rms", "memory", "--resizableDevice", "" + width,
                        "" + height, "--propertiesjad", "ppg.jad", "main.PpgMIDlet"});
            }
        }).start();
        for (int i = 0; i < 200 && GameScreen3.instance == null; i++)
            Thread.sleep(50);
        canvas = GameScreen3.instance;
    }

    static void waitFor(String what, Condition condition) throws Exception
    {
        for (int i = 0; i < 300; i++)
        {
            if (condition.holds())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    interface Condition
    {
        boolean holds();
    }

    /** Presses and releases a device key, one frame each. */
    static void press(int keyCode) throws Exception
    {
        canvas.keyPressed(keyCode);
        Thread.sleep(150);
        canvas.keyReleased(keyCode);
        Thread.sleep(150);
    }

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
}
