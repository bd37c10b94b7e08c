/*
 * Drives the main menu with device key presses in one game started by startGame, then checks the
 * menu stage and model fields after each press. The tests run in name order and share that game.
 * Each of the first four returns to stage 0 with back(), so the next one starts from the menu's
 * first stage. e_ confirms the exit and does not go back, so it comes after them. f_ builds its
 * own MenuPanel and does not touch the running menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main menu (GameScreen2) and its stages, in the running game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    /**
     * The running menu, taken from screens[1]; every test reads its panel and stage through this.
     */
    static GameScreen2 menu;

    @BeforeClass
    public static void startGame() throws Exception
    {
        Game.toMenu();
        menu = (GameScreen2) Game.canvas.gameEngine.screens[1];
    }

    /** Moves the cursor of the current stage to row and selects it. */
    static void choose(int row) throws Exception
    {
        // Presses DOWN with no limit until the cursor is on row, so row must be one the cursor can
        // land on.
        while (menu.menuPanel.menus[GameScreen2.currentStage].selectedIndex != row)
            Game.press(Game.DOWN);
        Game.press(Game.FIRE);
    }

    static void back() throws Exception
    {
        // The right soft key leaves any stage; the check makes sure the next test starts from
        // stage 0.
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, GameScreen2.currentStage);
    }

    @Test
    public void a_settingsTurnSoundOffAndResetOnlyWhatIsSaved() throws Exception
    {
        // Menu rows and stage numbers differ: row 1 opens stage 1, row 2 stage 2, row 3 stage 5,
        // row 4 stage 3 and row 5 stage 4.
        choose(1);
        assertEquals(1, GameScreen2.currentStage);
        // FIRE on the first settings entry turns sound off; the entry's text becomes id 11 and the
        // sound player stops.
        Game.press(Game.FIRE);
        assertEquals(11, GameModel.soundItemTextId);
        assertFalse(GameCanvas.soundEnabled);
        assertFalse(Game.soundPlaying());

        // With no saved progress, DOWN cannot move the cursor onto the reset entry, so it stays on
        // 0.
        Game.press(Game.DOWN);
        assertEquals("nothing saved: reset cannot be reached", 0, menu.menuPanel.menus[1].selectedIndex);

        // Saving level 3 with total 500 creates data to reset, so DOWN can now reach reset; FIRE
        // asks in stage 9, and the left soft key confirms.
        GameModel.currentLevel = 3;
        GameModel.carriedTotal = 500;
        menu.game.menuController.save();
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(9, GameScreen2.currentStage);
        Game.press(Game.LEFT_SOFT);
        assertEquals(1, GameScreen2.currentStage);
        // Reset puts the saved level back to 1 and the saved total back to 0.
        assertEquals(1, GameModel.continueLevel);
        assertEquals(0, GameModel.continueTotal);
        assertFalse(menu.game.menuController.hasResettableData());
        back();
    }

    @Test
    public void b_helpScrollsItsText() throws Exception
    {
        choose(2);
        assertEquals(2, GameScreen2.currentStage);
        // firstLine is private, so it is read by reflection; each DOWN or UP press moves it by one
        // line.
        TouchHandler text = Game.canvas.textBox;
        assertEquals(0, Game.field(text, "firstLine"));
        Game.press(Game.DOWN);
        assertEquals(1, Game.field(text, "firstLine"));
        Game.press(Game.UP);
        assertEquals(0, Game.field(text, "firstLine"));
        back();
    }

    @Test
    public void c_aboutShowsTheMidletVersion() throws Exception
    {
        choose(4);
        assertEquals(3, GameScreen2.currentStage);
        assertTrue(((String) Game.field(Game.canvas.textBox, "text")).endsWith("Version 1.0.0"));
        back();
    }

    @Test
    public void d_highScoresSwitchBetweenTheTwoTables() throws Exception
    {
        choose(3);
        assertEquals(5, GameScreen2.currentStage);
        assertEquals(0, GameModel.playMode);
        // RIGHT and LEFT switch between the two score tables through playMode.
        Game.press(Game.RIGHT);
        assertEquals(1, GameModel.playMode);
        Game.press(Game.LEFT);
        assertEquals(0, GameModel.playMode);
        back();
    }

    @Test
    public void e_exitAsksThenDestroysTheMidlet() throws Exception
    {
        choose(5);
        assertEquals(4, GameScreen2.currentStage);
        Game.press(Game.LEFT_SOFT);
        // The canvas's private state is read by reflection after the exit is confirmed.
        assertEquals(3, Game.field(Game.canvas, "state"));
    }

    @Test
    public void f_wrappingUpFromTheFirstEntryShowsTheLastInAMenuWithAHiddenEntry()
    {
        // Seven ids with -1 at index 2, laid out on a panel allocated for 6. Moving back from
        // entry 0 must land on entry 5, and entry 5 must be the last visible one.
        MenuPanel panel = new MenuPanel(menu.game, 0);
        panel.allocate(6, 1);
        int[] ids = {14, 15, -1, 16, 18, 17, 22};
        panel.setItems(0, ids, null, -1, -1, ids.length, -1, -1, 0, -1);
        panel.layoutItems(0, ids, ids.length);
        panel.prevItem(0);
        assertEquals(5, panel.menus[0].selectedIndex);
        assertEquals(5, panel.visibleIndices[panel.visibleCount - 1]);
    }
}
