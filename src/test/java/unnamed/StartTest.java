/*
 * Runs start-up on a 240 by 320 display. First comes a destroy before any canvas exists, then a
 * hide and show while loading that must land on the paused screen. The sound prompt and the main
 * menu follow, and then a second pause after loading. Each pause is left with the DOWN key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.PpgMIDlet;

public class StartTest
{
    @Test
    public void pausedWhileLoadingThenStartsIntoTheMenuWithSound() throws Exception
    {
        // destroyed before the ad step has started the game, there is no canvas to stop
        new PpgMIDlet().destroyApp(true);
        Game.start(240, 320);
        Game.canvas.hideNotify();
        Game.canvas.showNotify();
        Game.waitFor("the paused screen", new Game.Condition() { public boolean holds() { return GameCanvas.paused; } });
        assertEquals(0, Game.canvas.gameEngine.getCurrentScreen());
        Game.press(Game.DOWN);
        assertFalse(GameCanvas.paused);

        // The left soft key on the sound prompt (state 5) must turn sound on, move to state 4 and
        // start the music.
        Game.waitFor("the sound prompt", new Game.Condition() { public boolean holds() { return SplashScreen.state == 5; } });
        Game.press(Game.LEFT_SOFT);
        assertEquals(4, SplashScreen.state);
        assertTrue(GameCanvas.soundEnabled);
        assertTrue(Game.soundPlaying());
        Game.press(Game.FIRE);
        Game.waitFor("the main menu", new Game.Condition() { public boolean holds() { return Game.canvas.gameEngine.getCurrentScreen() == 1; } });
        assertEquals(0, GameScreen2.currentStage);

        // hidden once loaded, the game waits on the paused screen for a key
        Game.canvas.hideNotify();
        Game.canvas.showNotify();
        Game.waitFor("the paused screen after loading", new Game.Condition() { public boolean holds() { return GameCanvas.paused; } });
        Game.press(Game.DOWN);
        assertFalse(GameCanvas.paused);
    }
}
