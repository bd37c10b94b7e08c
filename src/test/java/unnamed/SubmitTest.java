/*
 * Submits a score through the game to a local LeaderboardServer and checks the flag and rank it
 * reports. It then submits a second score directly and checks the failure shown once the server is
 * stopped.
 */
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
        // Port 0 lets the system choose a free port, and the URL below is built from the port
        // actually bound.
        HttpServer server = LeaderboardServer.start(0);
        Game.toMenu();
        PpgMIDlet.leaderboardUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ppg";
        GameScreen play = Game.playStory();
        play.game.menuController.name = "AB";
        play.game.menuController.entryScore = 500;
        GameModel.playState = 19;
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(17);
        assertEquals("YES", InputHandler.submittedFlag);
        assertEquals(1, InputHandler.rank);

        // CD's 300 is below AB's 500, so the server ranks it 2: exactly one stored score is
        // strictly greater.
        play.game.leaderboardClient.open();
        play.game.leaderboardClient.submitScore("CD", "300");
        play.game.leaderboardClient.close();
        assertEquals(2, InputHandler.rank);

        // With the server stopped, state 20 is expected to fail: the flag becomes NO and no login
        // id is kept.
        server.stop(0);
        GameModel.playState = 20;
        Game.waitForState(17);
        assertEquals("NO", InputHandler.submittedFlag);
        assertNull(InputHandler.loginId);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the main menu", new Game.Condition() { public boolean holds() { return Game.canvas.gameEngine.getCurrentScreen() == 1; } });
    }
}
