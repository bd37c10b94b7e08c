package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startRunsLoadingSplashSoundPromptAndTitleIntoTheMenu() throws Exception
    {
        Game.start(240, 320);
        Game.waitFor("sound prompt", new Game.Condition() { public boolean holds() { return SplashScreen.state == 5; } });
        Game.press(Game.LEFT_SOFT);
        assertEquals(4, SplashScreen.state);
        Game.press(Game.FIRE);
        Game.waitFor("main menu", new Game.Condition() { public boolean holds() { return Game.canvas.gameEngine.getCurrentScreen() == 1; } });
    }
}
