package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import leaderboard.LeaderboardServer;
import main.PpgMIDlet;

/**
 * Online score submit through InputHandler against the leaderboard stand-in.
 */
public class SubmitTest
{
    @Test
    public void aScoreIsSubmittedAndRankedAndAFailureIsShown() throws Exception
    {
        HttpServer server = LeaderboardServer.start(0);
        Game.toMenu();
        PpgMIDlet.leaderboardUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ppg";
        GameScreen play = Game.playStory();
        play.game.menuController.name = "AB";
        play.game.menuController.entryScore = 500;
        GameModel.slotW = 19;
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(17);
        assertEquals("YES", InputHandler.submittedFlag);
        assertEquals(1, InputHandler.rank);

        play.game.inputHandler.open();
        play.game.inputHandler.submitScore("CD", "300");
        play.game.inputHandler.close();
        assertEquals(2, InputHandler.rank);

        server.stop(0);
        GameModel.slotW = 20;
        Game.waitForState(17);
        assertEquals("NO", InputHandler.submittedFlag);
        assertNull(InputHandler.loginId);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the main menu", new Game.Condition() { public boolean holds() { return Game.canvas.gameEngine.getCurrentScreen() == 1; } });
    }
}
