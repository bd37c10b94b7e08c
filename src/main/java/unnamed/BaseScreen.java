package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for all screens. It holds the per-screen settings and routes navigation through a static
 * screen manager, so each hook defaults to doing nothing.
 */
public class BaseScreen
{
    protected ScreenSettings settings;
    static GameEngine screenManager;
    public static Object sharedData;
    int cursor = 0;
    int lastCursor = -1;
    boolean enabled = true;
    int timer = 0;

    public BaseScreen()
    {
        settings = new ScreenSettings();
    }

    public void destroy()
    {
    }


    protected void handleKey(int code)
    {
    }


    protected void handleKeyReleased(int code)
    {
    }

    protected void onEnter()
    {
    }

    protected void onActiveChanged(boolean active)
    {
    }


    /**
     * keepState is true when the screen resumes over its running state (GameEngine.resume) and
     * false when it is entered afresh (GameEngine.changeScreen).
     */
    protected void onResume(boolean keepState)
    {
    }

    protected void paintScreen(Graphics g)
    {
    }

    protected void paintOverlay(Graphics g)
    {
    }

    /**
     * Requests a screen transition through the screen manager, if one is set.
     */
    public void navigate(int targetScreen, boolean replaceCurrent)
    {
        // Nothing happens if no manager has been set.
        if (screenManager != null)
            screenManager.changeScreen(targetScreen, replaceCurrent);
    }

    /**
     * Returns the object shared between screens.
     */
    protected Object getSharedData()
    {
        return sharedData;
    }

}
