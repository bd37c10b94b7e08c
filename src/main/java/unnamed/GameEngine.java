package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the screens by id, switches between them and hands them paint and key calls.
 */
public class GameEngine
{
    BaseScreen[] screens;
    private int current = -1;
    private boolean paused;

    /**
     * Makes room for count screens and becomes the manager they navigate through, with shared as
     * the data every screen reads.
     */
    public void setup(int count, Object shared)
    {
        screens = new BaseScreen[count];
        // This is static, so every screen navigates through the engine that was set up last.
        BaseScreen.screenManager = this;
        BaseScreen.sharedData = shared;
    }

    /**
     * Registers a screen; its timing settings are taken from settings when given.
     */
    public void addScreen(int id, BaseScreen screen, ScreenSettings settings)
    {
        if (settings != null)
            screen.settings.copyFrom(settings);
        // id must be below the count given to setup.
        screens[id] = screen;
    }

    public void showScreen(int id, boolean replaceCurrent)
    {
        changeScreen(id, replaceCurrent);
    }

    /**
     * The old screen is told it is no longer active, then the new one is resumed from scratch.
     */
    public void changeScreen(int id, boolean replaceCurrent)
    {
        if (current >= 0)
            screens[current].onActiveChanged(false);
        current = id;
        screens[id].onResume(false);
    }

    public int getCurrentScreen()
    {
        return current;
    }

    public void pause()
    {
        paused = true;
    }

    /**
     * Resumes the current screen over its running state.
     */
    public void resume()
    {
        paused = false;
        // Resuming calls the screen's onResume with true, whereas a screen change passes false.
        if (current >= 0)
            screens[current].onResume(true);
    }

    public void paint(Graphics g)
    {
        screens[current].paintScreen(g);
        // The overlay is drawn second, so it lies on top of the screen.
        screens[current].paintOverlay(g);
    }

    public void onKeyPressed(int key)
    {
        // Keys arriving while paused, or before any screen is shown, are dropped rather than
        // queued.
        if (!paused && current >= 0)
            screens[current].handleKey(key);
    }

    public void onKeyReleased(int key)
    {
        if (!paused && current >= 0)
            screens[current].handleKeyReleased(key);
    }
}
