/*
 * Plays story mode in one emulated game that startGame takes to level 1's intro (playState 6). It
 * checks level flow, the in-game menu and the collision, shot, power-up and progress rules. Tests
 * run in name order, and each one starts where the last one left off. d_ moves play to level 2 and
 * e_ retries that level. f_ ends the game and starts level 1 again from the menu. g_ quits to the
 * main menu, and h_ starts the second mode from there. Tests that set fields directly call
 * Game.freeze first, so the frame loop cannot change them. They call thaw afterwards, which
 * reopens the in-game menu and resumes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.PpgMIDlet;

/**
 * Play (GameScreen) as the engine runs it: level flow, the in-game menu and the rules of play.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
    /**
     * The play screen from screens[2], shared by every test.
     */
    static GameScreen play;

    @BeforeClass
    public static void startGame() throws Exception
    {
        Game.toMenu();
        play = Game.playStory();
    }

    /** Closes the first-time power-up popups until play runs. */
    static void toPlay() throws Exception
    {
        // The intro (playState 6) is left with the left soft key, and every other popup with FIRE;
        // after 20 presses the assertion reports a failure instead of looping.
        for (int i = 0; i < 20 && GameModel.playState != 4; i++)
            Game.press(GameModel.playState == 6 ? Game.LEFT_SOFT : Game.FIRE);
        assertEquals(4, GameModel.playState);
    }

    @Test
    public void a_introThenPlayKeepsThePlayerInsideThePlayArea() throws Exception
    {
        assertEquals(1, GameModel.currentLevel);
        Game.freeze();
        // With the loop frozen, play keys go straight to handleKey: 27 opens the hint popup and 21
        // dismisses it.
        play.handleKey(27);
        assertEquals("the hint popup", 5, GameModel.playState);
        play.handleKey(21);
        assertEquals("dismissed", 2, play.storyHintPopup);
        Game.thaw();
        toPlay();
        Game.freeze();
        // The player starts 2 px short of the right edge; two moves with key 5 held must stop it
        // flush at screenWidth - width, not past it.
        play.player.box.x = GameModel.screenWidth - play.player.box.width - 2;
        play.player.box.y = Metrics.playTop + 2;
        play.handleKey(5);
        play.movePlayer();
        play.movePlayer();
        assertEquals(GameModel.screenWidth - play.player.box.width, play.player.box.x);
        play.handleKeyReleased(5);
        // Likewise key 18 from 2 px below playTop must stop at playTop exactly; each key is
        // released so no movement carries over into the thawed loop.
        play.handleKey(18);
        play.movePlayer();
        play.movePlayer();
        assertEquals(Metrics.playTop, play.player.box.y);
        play.handleKeyReleased(18);
        Game.thaw();
        assertEquals(4, GameModel.playState);
    }

    @Test
    public void b_pauseAndResumeDuringPlayOpenTheInGameMenu() throws Exception
    {
        toPlay();
        // A pause and resume during play must come back with the in-game menu open on its first
        // page, where FIRE on Resume returns to playState 4.
        PpgMIDlet.getInstance().pauseApp();
        PpgMIDlet.getInstance().startMainApp();
        Game.waitForState(2);
        assertEquals(0, GameScreen.menuPage);
        Game.press(Game.FIRE);
        assertEquals("Resume", 4, GameModel.playState);
    }

    @Test
    public void c_contactShotsAndPowerUpsFollowTheRules() throws Exception
    {
        toPlay();
        Game.freeze();
        Actor player = play.player;
        // All enemies are switched off, so only enemy 0 can touch the player; the player box spans
        // x 50..108 and y 100..139.
        for (int i = 0; i < GameScreen.enemyCount; i++)
            play.enemies[i].active = false;
        SlotSet enemy = play.enemies[0];
        player.box.setBounds(50, 100, 58, 39);
        player.state = 0;
        player.health = 30;

        // contact with the player's feet costs each side one health
        enemy.active = true;
        enemy.kind = 0;
        enemy.health = 1;
        // The enemy box at 60,110 overlaps the lower part of the player box: enemy health 1 -> 0,
        // player 30 -> 29, and the player goes to state 2.
        enemy.box.setBounds(60, 110, 40, 30);
        play.checkEnemyContact();
        assertEquals(0, enemy.health);
        assertEquals(29, player.health);
        assertEquals(2, player.state);
        // the shield (state 5) keeps the player's health
        player.state = 5;
        enemy.health = 1;
        play.checkEnemyContact();
        assertEquals(29, player.health);

        // an enemy shot costs one health and is used up, unless shielded
        enemy.shots[0].inFlight = true;
        // A 9x8 shot inside the player box: shielded, it stays in flight; unshielded, it is used
        // up and health drops from 29 to 28.
        enemy.shots[0].bounds.setBounds(60, 110, 9, 8);
        play.checkPlayerHits();
        assertTrue(enemy.shots[0].inFlight);
        player.state = 0;
        play.checkPlayerHits();
        assertFalse(enemy.shots[0].inFlight);
        assertEquals(28, player.health);

        // a player shot kills a kind 2 enemy for 20 points; the double shot deals 2
        enemy.kind = 2;
        // With doubleShot on, one hit takes health 2 to 0 at once, and the kill of a kind 2 enemy
        // scores 20.
        enemy.health = 2;
        player.state = 0;
        player.locked = false;
        player.attacks[0].inFlight = true;
        player.attacks[0].bounds.setBounds(55, 105, 12, 6);
        play.game.levelScore = 0;
        play.doubleShot = true;
        play.checkEnemyHits();
        assertEquals(0, enemy.health);
        assertEquals(20, play.game.levelScore);
        assertFalse(player.attacks[0].inFlight);
        // a dead enemy takes no more shots and scores no more
        player.attacks[0].inFlight = true;
        play.checkEnemyHits();
        assertEquals(20, play.game.levelScore);
        assertTrue(player.attacks[0].inFlight);
        player.attacks[0].inFlight = false;
        play.doubleShot = false;

        // a kind 2 enemy on screen fires at the end of its cycle
        enemy.health = 2;
        enemy.state = 0;
        // stateTime is one frame short of group 0's duration, so the next updateEnemies call ends
        // the cycle, and the enemy must fire then.
        enemy.stateTime = play.enemySprite.animGroups[0].duration - 1;
        enemy.shots[0].inFlight = false;
        enemy.shots[0].frame = 21;
        play.updateEnemies();
        assertTrue(enemy.shots[0].inFlight);
        enemy.shots[0].inFlight = false;

        // power-ups picked up by the player: health (capped at 30), double shot, shield
        Tile powerUp = play.powerUps[0];
        int[] kinds = {0, 1, 2};
        player.health = 29;
        for (int k = 0; k < kinds.length; k++)
        {
            powerUp.active = true;
            powerUp.state = (byte) kinds[k];
            // Each power-up is placed 60 px right of the player's left edge; the test expects it
            // to be picked up either way, with state 3 marking it used. Health goes 29 -> 30, then
            // double shot, then shield (state 5).
            powerUp.box.setBounds(player.box.x + 60, player.box.y, 20, 20);
            play.checkPlayerPickup();
            assertEquals(3, powerUp.state);
        }
        assertEquals(30, player.health);
        assertTrue(play.doubleShot);
        assertEquals(5, player.state);

        // progress fills over 200 steps of framesPerStep frames
        play.frameCount = 100 * play.framesPerStep;
        play.updateProgress();
        assertEquals(play.barWidth / 2, play.progress);
        play.updateBonuses();
        assertEquals(1500, play.bonusHealth);

        // Clears the shield and double shot, so later tests start from plain play.
        player.state = 0;
        play.doubleShot = false;
        Game.thaw();
    }

    @Test
    public void d_aCompletedLevelIsSummedUpSavedAndTheNextOneLoads() throws Exception
    {
        toPlay();
        play.game.levelScore = 0;
        // 200 steps fill the bar and end the level. The summary (playState 13) must already show
        // level 2, with the total carried over and saved as the continue point.
        play.frameCount = 200 * play.framesPerStep;
        Game.waitForState(13);
        assertEquals(2, GameModel.currentLevel);
        assertTrue(GameModel.totalScore > 0);
        assertEquals(GameModel.totalScore, GameModel.carriedTotal);
        assertEquals("saved", 2, GameModel.continueLevel);
        assertEquals(GameModel.totalScore, GameModel.continueTotal);
        // FIRE leaves the summary for level 2's intro, with the frame count starting again from 0.
        Game.press(Game.FIRE);
        Game.waitForState(6);
        assertEquals(2, GameModel.currentLevel);
        assertEquals(0, play.frameCount);
    }

    @Test
    public void e_gameOverRetriesTheLevel() throws Exception
    {
        toPlay();
        // Zero health gives game over (playState 9). Keys stay locked during the flash, so the
        // test waits before the right soft key retries the level. The retry gives the same level,
        // full health of 30 and the total taken back to the saved one.
        play.player.health = 0;
        Game.waitForState(9);
        Game.waitFor("keys back after the game-over flash", new Game.Condition() { public boolean holds() { return !play.keysLocked; } });
        Game.press(Game.RIGHT_SOFT);
        Game.waitForState(6);
        assertEquals(2, GameModel.currentLevel);
        assertEquals(30, play.player.health);
        assertEquals(GameModel.continueTotal, GameModel.totalScore);
    }

    @Test
    public void f_afterLevel11TheGameIsCompleteAndStartsOverFromLevel1() throws Exception
    {
        toPlay();
        // Ending level 11 gives the completed screen (playState 10) instead of a next level. The
        // left soft key opens name entry and sets the saved level back to 1, so a new story starts
        // at level 1.
        GameModel.currentLevel = 11;
        play.frameCount = 200 * play.framesPerStep;
        Game.waitForState(10);
        assertEquals(GameModel.totalScore, GameModel.continueTotal);
        Game.waitFor("keys back after the flash", new Game.Condition() { public boolean holds() { return !play.keysLocked; } });
        Game.press(Game.LEFT_SOFT);
        assertEquals("name entry", 15, GameModel.playState);
        assertEquals(1, GameModel.continueLevel);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the main menu", new Game.Condition() { public boolean holds() { return Game.canvas.gameEngine.getCurrentScreen() == 1; } });
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.waitForState(6);
        assertEquals(1, GameModel.currentLevel);
    }

    @Test
    public void g_theInGameMenuQuitsToTheMainMenuAfterAsking() throws Exception
    {
        toPlay();
        // The left soft key opens the in-game menu; entry 4 asks on page 3, and the left soft key
        // there confirms the quit.
        Game.press(Game.LEFT_SOFT);
        assertEquals(2, GameModel.playState);
        while (GameScreen.menuScreen.menus[0].selectedIndex != 4)
            Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(3, GameScreen.menuPage);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("the main menu", new Game.Condition() { public boolean holds() { return Game.canvas.gameEngine.getCurrentScreen() == 1; } });
    }

    @Test
    public void h_theSecondModeHasNoLevelEnd() throws Exception
    {
        // From the main menu, FIRE, DOWN and FIRE reach stage 10; DOWN and FIRE there start the
        // second mode in world 1.
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(10, GameScreen2.currentStage);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitFor("play", new Game.Condition() { public boolean holds() { return GameModel.playState == 4 || GameModel.playState == 5; } });
        assertEquals(1, GameModel.playMode);
        assertEquals(1, GameModel.survivalWorld);
        toPlay();
        // 400 steps is twice a story level's length; after half a second play must still be
        // running, with no level end.
        play.frameCount = 400 * play.framesPerStep;
        Thread.sleep(500);
        assertTrue(GameModel.playState == 4 || GameModel.playState == 5);
    }
}
