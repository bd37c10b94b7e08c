/*
 * Drives one story game through game over, name entry and the submit prompt, then saves progress,
 * reads it back and continues from it. Both tests share the static GameScreen made once in
 * startGame. NAME_ASCENDING runs a_ before b_, so b_ starts from the main menu that a_ ends on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name entry, the high-score tables and the saved progress (MenuController, TextInput and
 * TextEditor) in the running game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTest
{
    static GameScreen play;

    @BeforeClass
    public static void startGame() throws Exception
    {
        Game.toMenu();
        play = Game.playStory();
    }

    /** Types keys on the keypad, within the multi-tap time of each other. */
    static void type(String keys) throws Exception
    {
        for (int i = 0; i < keys.length(); i++)
            Game.press(keys.charAt(i));
    }

    @Test
    public void a_nameEntryRefusesABadWordAndStoresTheName() throws Exception
    {
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(4);
        // State 4 is waited for first so these writes land during play; zero health is then
        // expected to bring the game to state 9.
        play.game.levelScore = 150;
        play.player.health = 0;
        Game.waitForState(9);
        Game.waitFor("keys back after the game-over flash", new Game.Condition() { public boolean holds() { return !play.keysLocked; } });
        Game.press(Game.LEFT_SOFT);
        assertEquals(15, GameModel.playState);
        MenuController scores = play.game.menuController;

        // Multi-tap spells JERK: 5 once gives J, 3 twice E, 7 three times R and 5 twice K, a word
        // the entry must refuse.
        type("53377755");
        assertEquals("JERK", scores.entry.getCurrentText());
        // Confirming the refused word leads to state 22, and the next left soft key returns to
        // entry (15) with the text cleared.
        Game.press(Game.LEFT_SOFT);
        assertEquals(22, GameModel.playState);
        Game.press(Game.LEFT_SOFT);
        assertEquals(15, GameModel.playState);
        assertEquals("", scores.entry.getCurrentText());

        // The 1.5-second pause ends the multi-tap window, so 22 stays B and the following 3 starts
        // a new letter, D, instead of cycling.
        type("22");
        Thread.sleep(1500);
        type("3");
        assertEquals("BD", scores.entry.getCurrentText());
        // Key code 127 (DEL) removes the last letter.
        Game.press(127);
        assertEquals("delete", "B", scores.entry.getCurrentText());
        Game.press(Game.LEFT_SOFT);
        assertEquals("leaderboard enabled: submit prompt", 19, GameModel.playState);
        assertEquals("B", scores.name);
        // isHighScore is checked on both sides: 151 qualifies and 0 does not.
        assertTrue(scores.isHighScore(151, 0));
        assertTrue(!scores.isHighScore(0, 0));
        // Declining the submit prompt with the right soft key must lead back to the main menu,
        // screen 1.
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the main menu", new Game.Condition() { public boolean holds() { return Game.canvas.gameEngine.getCurrentScreen() == 1; } });
    }

    @Test
    public void b_savedProgressIsReadBackAndContinued() throws Exception
    {
        // Saves level 4 and total 900, resets the continue values, and expects a new
        // MenuController to read the saved ones back.
        GameModel.currentLevel = 4;
        GameModel.carriedTotal = 900;
        play.game.menuController.save();
        GameModel.continueLevel = 1;
        GameModel.continueTotal = 0;
        new MenuController(Game.canvas, play.game);
        assertEquals(4, GameModel.continueLevel);
        assertEquals(900, GameModel.continueTotal);

        // Two FIREs from the main menu reach the continue question (stage 11); a third accepts,
        // and play must resume at the saved level and total.
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("asks to continue", 11, GameScreen2.currentStage);
        Game.press(Game.FIRE);
        Game.waitForState(6);
        assertEquals(4, GameModel.currentLevel);
        assertEquals(900, GameModel.totalScore);
    }
}
