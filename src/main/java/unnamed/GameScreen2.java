/*
 * Runs a menu screen as a set of numbered stages, 0 to 11, kept in the static currentStage.
 * enterStage configures the shared MenuPanel for one stage: its item text ids, the target stage of
 * each item, and any text-box or panel sizing. Key codes move the cursor or scroll, toggle
 * GameModel.playMode, or fire an action. handleStageAction either starts play by filling GameModel
 * fields and navigating to screen 2, or follows the panel's action target into another stage.
 * onResume reloads the background and glyphs, then re-enters the current stage with the cursor
 * taken from GameModel.selectedRow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.PpgMIDlet;

public class GameScreen2
extends BaseScreen {
    GameModel game;
    /**
     * Static, so the stage survives a new screen instance; onResume re-enters whatever stage this
     * holds.
     */
    public static int currentStage;
    /**
     * Read only by stage 1, which stops the sound only when arriving from stage 0, the one stage
     * that starts it.
     */
    int previousStage;
    GameCanvas gameCanvas;
    MenuPanel menuPanel;
    /**
     * Dropped when the screen goes inactive and loaded again lazily, either by onResume or by
     * drawBackground.
     */
    Image background;
    public static boolean paused = false;
    int[] stageIds = new int[]{10, 17, 19, 23, 25, 3};
    int[] stageTimes = new int[this.stageIds.length];

    /**
     * The model comes from the shared data and is cast to GameModel. The frame time of 70 runs
     * with a fixed timestep, and the saved cursor row starts at 0.
     */
    public GameScreen2() {
        this.game = (GameModel)this.getSharedData();
        this.settings.frameTime = 70L;
        this.settings.fixedTimestep = true;
        this.gameCanvas = GameCanvas.instance;
        GameModel.selectedRow = 0;
        this.menuPanel = new MenuPanel(this.game, 6);
    }

    /**
     * A stage of -1 means start over: stage 0 with a reset cursor. Otherwise the cursor of the
     * target stage is kept unless resetCursor is true. In each list stage, itemIds[i] pairs with
     * targets[i]. For example, in stage 0 the second item, 15, leads to stage 1.
     */
    void enterStage(int stage, boolean resetCursor) {
        int[] targets;
        int[] itemIds;
        int count;
        if (stage == -1) {
            this.previousStage = 0;
            stage = 0;
            currentStage = 0;
            resetCursor = true;
        }
        // This must come before currentStage is overwritten, or previousStage would equal the new
        // stage.
        this.previousStage = currentStage;
        currentStage = stage;
        this.menuPanel.setWindowSize(6);
        this.menuPanel.setLayout(0);
        if (resetCursor) {
            this.menuPanel.menus[stage].reset();
        }
        // A default size of 6 is set first; the list stages then resize the panel to their own
        // item count.
        this.menuPanel.layoutPanel(6);
        switch (stage) {
            case 0: {
                itemIds = new int[]{14, 15, 16, 18, 17, 22};
                targets = new int[]{7, 1, 2, 5, 3, 4};
                count = itemIds.length;
                this.menuPanel.layoutPanel(count);
                this.menuPanel.setItems(stage, itemIds, targets, -1, -1, count, -1, -1, 0, -1);
                this.menuPanel.layoutItems(stage, itemIds, count);
                this.gameCanvas.playSound((byte) 0);
                break;
            }
            case 1: {
                if (this.previousStage == 0) {
                    this.gameCanvas.stopSound();
                }
                // The first label is soundItemTextId, which handleStageAction flips between 10 and
                // 11. The item therefore shows the current sound state and toggles it when chosen.
                itemIds = new int[]{GameModel.soundItemTextId, 12};
                targets = new int[]{1, 9};
                count = itemIds.length;
                this.menuPanel.layoutPanel(count);
                this.menuPanel.setItems(stage, itemIds, targets, -1, -1, count, -1, 0, 0, 1);
                this.menuPanel.layoutItems(stage, itemIds, count);
                break;
            }
            case 2: {
                this.gameCanvas.stopSound();
                // The text box is told to show as many lines as characters fit across the display
                // less one cell on each side, minus one. With 240 px, 8 px cells and 6 px
                // characters that gives (240-16)/6-1 = 36 lines.
                int lines = (DisplayConstants.displayWidth - (GameModel.cellSize << 1)) / GameModel.charWidth - 1;
                String helpText = GameCanvas.textTable.getText(29);
                this.gameCanvas.textBox.setText(helpText, lines);
                this.menuPanel.setItems(stage, null, null, 16, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 3: {
                this.gameCanvas.stopSound();
                String text = GameCanvas.textTable.getText(32) + PpgMIDlet.midletVersion;
                int lines = (DisplayConstants.displayWidth - (GameModel.cellSize << 1)) / GameModel.charWidth - 1;
                this.gameCanvas.textBox.setText(text, lines);
                this.menuPanel.setItems(stage, null, null, 17, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 4: {
                this.gameCanvas.stopSound();
                // Wraps text 28 to the screen width less four paddings and 15 more, so the panel
                // height below can be taken from the line count.
                GameCanvas.wrappedText.wrap(GameCanvas.bitmapFont, GameCanvas.textTable.getText(28), GameModel.screenWidth - (MenuPanel.panelPadding << 2) - 15);
                GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
                // Height is twice the "A" glyph height times the line count, plus two paddings,
                // minus 20.
                MenuPanel.panelHeight = (GameCanvas.bitmapFont.stringHeight("A") * GameCanvas.wrappedText.getLineCount() << 1) + (MenuPanel.panelPadding << 1) - 20;
                // Because of precedence, this is (screenHeight - panelHeight) >> 1, plus 5. With a
                // height of 320 and a panel of 100, the top is 110 + 5 = 115, which is centered
                // and then moved down 5.
                MenuPanel.panelTop = (GameModel.screenHeight - MenuPanel.panelHeight >> 1) + 5;
                this.menuPanel.setItems(stage, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            }
            case 5: {
                this.gameCanvas.stopSound();
                this.menuPanel.setItems(stage, null, null, 18, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 6: {
                this.gameCanvas.stopSound();
                this.menuPanel.setItems(stage, null, null, 55, -1, 0, -1, 8, -1, 1);
                // Clears the leaderboard client's pending key and touch input on entry.
                this.game.leaderboardClient.resetKeys();
                this.game.leaderboardClient.resetTouch();
                break;
            }
            case 7: {
                this.gameCanvas.stopSound();
                itemIds = new int[]{23, 24};
                targets = new int[2];
                // The first item leads to stage 11 only when continueLevel is above 1; otherwise it has
                // no target.
                targets[0] = GameModel.continueLevel > 1 ? 11 : -1;
                targets[1] = 10;
                count = itemIds.length;
                this.menuPanel.layoutPanel(count);
                if (GameModel.continueLevel > 1) {
                    this.menuPanel.setItems(stage, itemIds, targets, -1, -1, count, 11, 0, 0, 1);
                } else {
                    this.menuPanel.setItems(stage, itemIds, targets, -1, -1, count, -1, 0, 0, 1);
                }
                this.menuPanel.layoutItems(stage, itemIds, count);
                break;
            }
            case 8: {
                this.gameCanvas.stopSound();
                itemIds = new int[]{52};
                targets = new int[]{5, 6};
                count = itemIds.length;
                this.menuPanel.layoutPanel(count);
                this.menuPanel.setItems(stage, itemIds, targets, -1, -1, count, -1, 0, 0, 1);
                this.menuPanel.layoutItems(stage, itemIds, count);
                break;
            }
            case 9: {
                this.gameCanvas.stopSound();
                // Same sizing as stage 4, applied to text 13.
                GameCanvas.wrappedText.wrap(GameCanvas.bitmapFont, GameCanvas.textTable.getText(13), GameModel.screenWidth - (MenuPanel.panelPadding << 2) - 15);
                GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
                MenuPanel.panelHeight = (GameCanvas.bitmapFont.stringHeight("A") * GameCanvas.wrappedText.getLineCount() << 1) + (MenuPanel.panelPadding << 1) - 20;
                MenuPanel.panelTop = (GameModel.screenHeight - MenuPanel.panelHeight >> 1) + 5;
                this.menuPanel.setItems(stage, null, null, -1, 0, -1, 1, 1, 2, 3);
                break;
            }
            case 10: {
                this.gameCanvas.stopSound();
                itemIds = new int[]{65, 67};
                // Neither item has a target. handleStageAction case 10 starts play itself, using
                // the selected index as the world.
                targets = new int[]{-1, -1};
                count = itemIds.length;
                this.menuPanel.layoutPanel(count);
                this.menuPanel.setItems(stage, itemIds, targets, -1, -1, count, -1, 7, 0, 1);
                this.menuPanel.layoutItems(stage, itemIds, count);
                break;
            }
            case 11: {
                String text = GameCanvas.textTable.getText(72);
                // This stage's line count is the number of cells across the panel bounds less one
                // cell on each side, not a count of character widths.
                int lines = (this.menuPanel.bounds.width - (GameModel.cellSize << 1)) / GameModel.cellSize;
                this.gameCanvas.textBox.setText(text, lines);
                this.menuPanel.setItems(stage, null, null, -1, -1, 0, -1, -1, 2, 3);
                break;
            }
        }
    }

    /**
     * Frees the background image while the screen is inactive.
     */
    public void onActiveChanged(boolean active) {
        if (!active) {
            this.background = null;
        }
    }

    /**
     * With keepState true nothing is rebuilt; otherwise the images, glyphs and menus are reloaded
     * and the stage is re-entered.
     */
    public void onResume(boolean keepState) {
        if (!keepState) {
            if (this.background == null) {
                this.background = ResourceLoader.getImage(4097);
            }
            ResourceLoader.flushCache();
            GameCanvas.baseGlyphs = null;
            GameCanvas.baseGlyphs = ResourceLoader.loadSprites(34816);
            // Has to run before enterStage, which reaches into menuPanel.menus for the stage.
            this.menuPanel.allocate(6, 12);
            this.enterStage(currentStage, false);
            // enterStage was called with false, so this saved row replaces the kept selection.
            this.menuPanel.menus[currentStage].selectedIndex = GameModel.selectedRow;
        }
    }

    /**
     * Clears to white, then draws the background. Stages 0 and 7 first refresh the menu
     * controller.
     */
    public void paintScreen(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameModel.screenWidth, GameModel.screenHeight);
        if (currentStage != 0 && currentStage != 7) {
            this.drawBackground(g);
        } else {
            this.game.menuController.refresh();
            this.drawBackground(g);
        }
        // Stages 5 and 6 draw the background again and show the high scores in place of menu
        // items.
        if (currentStage == 5 || currentStage == 6) {
            this.drawBackground(g);
            this.game.menuController.paintHighScores(g, currentStage);
        } else {
            this.menuPanel.paintItems(g, currentStage);
        }
    }

    protected void handleKey(int keyCode) {
        switch (keyCode) {
            // Codes 1 and 18 move up. On the text stages 2 and 3 they scroll the text box
            // instead of moving the cursor.
            case 1: 
            case 18: {
                if (currentStage == 2 || currentStage == 3) {
                    this.gameCanvas.textBox.scroll(true);
                    break;
                }
                this.menuPanel.prevItem(currentStage);
                break;
            }
            // Codes 6 and 24 move down, or scroll the text down on stages 2 and 3.
            case 6: 
            case 24: {
                if (currentStage == 2 || currentStage == 3) {
                    this.gameCanvas.textBox.scroll(false);
                    break;
                }
                this.menuPanel.nextItem(currentStage);
                break;
            }
            case 5: 
            // Left and right both toggle playMode between 0 and 1, and only on stage 5. Any other
            // playMode value is left alone.
            case 22: {
                switch (currentStage) {
                    case 5: {
                        if (GameModel.playMode == 0) {
                            GameModel.playMode = 1;
                            break;
                        }
                        if (GameModel.playMode != 1) break;
                        GameModel.playMode = 0;
                        break;
                    }
                }
                break;
            }
            // Codes 2 and 20 do the same playMode toggle as codes 5 and 22, again only on stage 5.
            case 2: 
            case 20: {
                switch (currentStage) {
                    case 5: {
                        if (GameModel.playMode == 0) {
                            GameModel.playMode = 1;
                            break;
                        }
                        if (GameModel.playMode != 1) break;
                        GameModel.playMode = 0;
                        break;
                    }
                }
                break;
            }
            // Code 21 fires the stage action except on stages 9 and 4; there only code 27 does.
            case 21: {
                if (currentStage == 9 || currentStage == 4) break;
                this.handleStageAction();
                break;
            }
            case 27: {
                this.handleStageAction();
                break;
            }
            // Code 29 goes back, or on stage 11 starts a fresh game.
            case 29: {
                this.proceed();
            }
        }
    }

    /**
     * Outside stage 11, this goes to the panel's back target without resetting its cursor, so the
     * previous selection is shown again. A stage with no back target ignores the key.
     */
    void proceed() {
        // Stage 11 starts play at continueLevel 1 without asking for a menu target.
        if (currentStage == 11) {
            GameModel.continueLevel = 1;
            GameModel.currentLevel = 1;
            GameModel.playMode = 0;
            GameModel.playScreenId = 2;
            GameModel.playState = 16;
            GameModel.loadingStep = 0;
            GameModel.newGameStarted = 1;
            GameModel.carriedTotal = 0;
            this.game.menuController.resetProgress();
            this.navigate(2, true);
            return;
        }
        // Compare handleStageAction case 11, which continues from continueLevel and continueTotal
        // instead of resetting them.
        if (this.menuPanel.hasBackTarget(currentStage)) {
            this.enterStage(this.menuPanel.getBackTarget(currentStage), false);
        }
    }

    /**
     * Runs the current stage's own effect, then follows the panel's action target for the selected
     * item unless handled is set. Only stage 10 sets handled, and only stage 1 returns early.
     */
    void handleStageAction() {
        boolean handled = false;
        switch (currentStage) {
            case 0: {
                if (this.menuPanel.items[this.menuPanel.menus[currentStage].selectedIndex].textId == -1) break;
                int chosenTextId = this.menuPanel.items[this.menuPanel.menus[currentStage].selectedIndex].textId;
                break;
            }
            case 1: {
                // Ids -1 and -2 skip the switch but still fall through to the panel action.
                if (this.menuPanel.items[this.menuPanel.menus[currentStage].selectedIndex].textId == -1 || this.menuPanel.items[this.menuPanel.menus[currentStage].selectedIndex].textId == -2) break;
                switch (this.menuPanel.items[this.menuPanel.menus[currentStage].selectedIndex].textId) {
                    case 10: {
                        GameModel.soundItemTextId = 11;
                        GameCanvas.soundEnabled = false;
                        this.gameCanvas.stopSound();
                        break;
                    }
                    // Turning sound back on stops any sound first and then plays sound 4 as
                    // feedback.
                    case 11: {
                        GameModel.soundItemTextId = 10;
                        GameCanvas.soundEnabled = true;
                        this.gameCanvas.stopSound();
                        this.gameCanvas.playSound((byte) 4);
                        break;
                    }
                    // Item 12 targets stage 9. With resettable data it moves there through the
                    // panel action; without any, the early return keeps the screen on stage 1.
                    case 12: {
                        if (this.game.menuController.hasResettableData()) break;
                        return;
                    }
                }
                break;
            }
            case 4: {
                // The panel action check still runs after this call.
                GameCanvas.destroy();
                break;
            }
            case 7: {
                // A new game starts only at continueLevel 1 or below and only for action 23. Every other
                // choice falls through to the normal stage transition.
                if (GameModel.continueLevel <= 1 && this.menuPanel.items[this.menuPanel.menus[currentStage].selectedIndex].textId != -1 && this.menuPanel.items[this.menuPanel.menus[currentStage].selectedIndex].textId != -2 && this.menuPanel.items[this.menuPanel.menus[currentStage].selectedIndex].textId == 23) {
                    GameModel.playMode = 0;
                    GameModel.playScreenId = 2;
                    GameModel.playState = 16;
                    GameModel.loadingStep = 0;
                    GameModel.newGameStarted = 1;
                    GameModel.currentLevel = GameModel.continueLevel;
                    GameModel.carriedTotal = GameModel.continueTotal;
                    this.navigate(2, true);
                    break;
                }
                break;
            }
            case 9: {
                // Clears the high scores and progress, then moves on through the panel action like
                // any other stage.
                this.game.menuController.clearHighScores();
                this.game.menuController.resetProgress();
                break;
            }
            case 10: {
                handled = true;
                GameModel.playMode = 1;
                GameModel.playState = 16;
                GameModel.newGameStarted = 1;
                GameModel.loadingStep = 0;
                GameModel.playScreenId = 2;
                // The selected row becomes the world. For example, the second item, 67, gives
                // survivalWorld 1.
                GameModel.survivalWorld = (byte)this.menuPanel.menus[currentStage].selectedIndex;
                GameModel.totalScore = 0;
                System.out.println("SCore in Environment" + GameModel.totalScore);
                this.navigate(2, true);
                break;
            }
            // Continues from the saved continueLevel and carries continueTotal forward.
            case 11: {
                GameModel.playMode = 0;
                GameModel.playScreenId = 2;
                GameModel.playState = 16;
                GameModel.loadingStep = 0;
                GameModel.newGameStarted = 1;
                GameModel.currentLevel = GameModel.continueLevel;
                GameModel.carriedTotal = GameModel.continueTotal;
                this.navigate(2, true);
            }
        }
        // The cursor is reset only when the target differs from the current stage, so an item that
        // points back to its own stage keeps its selection.
        if (!handled && this.menuPanel.hasAction(currentStage)) {
            int target = this.menuPanel.getAction(currentStage);
            boolean resetCursor = target != currentStage;
            this.enterStage(target, resetCursor);
        }
    }

    /**
     * Loads image 4097 on first use after it was freed, then centers it on the screen's midpoint.
     */
    public void drawBackground(Graphics g) {
        if (this.background == null) {
            this.background = ResourceLoader.getImage(4097);
        }
        // Centers the image on the screen's midpoint.
        ImageUtil.drawImage(g, this.background, GameModel.screenWidth >> 1, GameModel.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }
}
