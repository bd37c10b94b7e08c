package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import main.PpgMIDlet;

/**
 * Online score submit over HTTP to the LEADERBOARDURL server: open logs in, submitScore sends a
 * name and score and reads back the rank, close ends the session.
 */
public class InputHandler
{
    /** The id the server handed out at open; null when not logged in. */
    public static String loginId;
    /** "YES" once the server has accepted the score. */
    public static String submittedFlag = "NO";
    /** The rank the server gave the last accepted score. */
    public static int rank;
    GameModel game;

    public InputHandler(GameModel game)
    {
        this.game = game;
    }

    /**
     * The last result is cleared first, so a failed login leaves the submit shown as not accepted.
     */
    public void open()
    {
        submittedFlag = "NO";
        loginId = request("/login");
    }

    public void submitScore(String name, String score)
    {
        String reply = request("/submit?login=" + loginId + "&name=" + name + "&score=" + score);
        if (reply != null)
        {
            // trim drops a line break the body may end with; a reply that is not a number throws
            // NumberFormatException.
            rank = Integer.parseInt(reply.trim());
            submittedFlag = "YES";
        }
    }

    public void close()
    {
        loginId = null;
    }

    /**
     * The body of a GET on the leaderboard URL plus path, or null when the server cannot be
     * reached or refuses.
     */
    private String request(String path)
    {
        HttpConnection connection = null;
        try
        {
            connection = (HttpConnection) Connector.open(PpgMIDlet.leaderboardUrl + path);
            // Any status other than 200 counts as refused, redirects included.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK)
                return null;
            InputStream in = connection.openInputStream();
            StringBuffer body = new StringBuffer();
            // Each byte becomes one char, so only single-byte text comes through as sent.
            for (int c = in.read(); c >= 0; c = in.read())
                body.append((char) c);
            in.close();
            return body.toString();
        }
        catch (IOException e)
        {
            System.out.println("leaderboard: " + e);
            return null;
        }
        finally
        {
            // Runs on every path, including the early return for a refused status, so an opened
            // connection is always closed.
            try
            {
                if (connection != null)
                    connection.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /** Drops the keys held when the online view opens. */
    public void resetKeys()
    {
        game.display.resetKeys();
    }

    /** Scrolls the text box of the online view back to its top. */
    public void resetTouch()
    {
        game.display.textBox.setScrollOffset(0);
    }
}
