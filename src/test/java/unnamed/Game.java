package unnamed;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator, headless, the way its Main starts it, and
 * drives it with device keys.
 */
public class Game
{
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    static GameCanvas canvas;

    interface Condition
    {
        boolean holds();
    }

    /** Starts the MIDlet on a width x height display. */
    static void start(final int width, final int height) throws Exception
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                // An in-memory record store starts each run with no saved data; the resizable
                // device takes the size given.
                Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--rms", "memory", "--resizableDevice",
                        "" + width, "" + height, "--propertiesjad", "ppg.jad", "main.PpgMIDlet"});
            }
        }).start();
        // Headless runs on its own thread, so the canvas appears some time after start returns.
        waitFor("the canvas", new Condition() { public boolean holds() { return GameCanvas.instance != null; } });
        canvas = GameCanvas.instance;
    }

    /** Starts the game and answers the sound prompt with yes, into the main menu. */
    static void toMenu() throws Exception
    {
        start(240, 320);
        // The key presses below assume the prompt is already showing.
        waitFor("the sound prompt", new Condition() { public boolean holds() { return SplashScreen.state == 5; } });
        press(LEFT_SOFT);
        press(FIRE);
        waitFor("the main menu", new Condition() { public boolean holds() { return canvas.gameEngine.getCurrentScreen() == 1; } });
    }

    /** From the main menu, plays level 1 of the story up to its intro. */
    static GameScreen playStory() throws Exception
    {
        press(FIRE);
        press(FIRE);
        waitForState(6);
        return (GameScreen) canvas.gameEngine.screens[2];
    }

    /** Waits for playState to reach state, closing the power-up popups (playState 5) that open meanwhile. */
    static void waitForState(final int state) throws Exception
    {
        waitFor("playState " + state, new Condition()
        {
            public boolean holds()
            {
                // An open popup would hold playState at 5, so fire closes it, unless 5 is the
                // state awaited.
                if (GameModel.playState == 5 && state != 5)
                    canvas.keyPressed(FIRE);
                return GameModel.playState == state;
            }
        });
    }

    static void waitFor(String what, Condition condition) throws Exception
    {
        // 400 tries of 50 ms give about 20 seconds before failing.
        for (int i = 0; i < 400; i++)
        {
            if (condition.holds())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Presses and releases a device key, a frame or so each. */
    static void press(int keyCode) throws Exception
    {
        canvas.keyPressed(keyCode);
        // 150 ms each way spans several frames, so the game loop sees both the press and the
        // release.
        Thread.sleep(150);
        canvas.keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** Stops the frame loop, so the play screen can be examined without it moving on. */
    static void freeze() throws Exception
    {
        // The sleep lets the frame in progress finish before the test touches play.
        canvas.postEvent(1);
        Thread.sleep(200);
    }

    /** Starts the loop again; play comes back with its menu open, and Resume continues it. */
    static void thaw() throws Exception
    {
        // Play comes back in the in-game menu (playState 2) with Resume selected first, which fire
        // picks.
        canvas.showNotify();
        waitForState(2);
        press(FIRE);
    }

    static Object field(Object owner, String name) throws Exception
    {
        Class type = owner.getClass();
        // Walks up the superclasses, as the field may be declared in a parent; rethrows once none
        // has it.
        while (true)
        {
            try
            {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            }
            catch (NoSuchFieldException e)
            {
                type = type.getSuperclass();
                if (type == null)
                    throw e;
            }
        }
    }

    static boolean soundPlaying() throws Exception
    {
        // soundPlayer is read by reflection because the test cannot reach it directly.
        return ((KeyInput) field(canvas, "soundPlayer")).isActive(0);
    }
}
