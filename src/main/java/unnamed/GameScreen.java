/*
 * Runs one play session of a horizontally scrolling game: a loading bar, level setup, a per-frame
 * update of the player, a following partner, enemies, shots and power-ups, the HUD and progress
 * bar, popups, an in-game menu, end screens and score entry. Per-frame work flows from
 * paintScreen, which picks its work by the shared GameModel.playState, and drawState calls
 * updateLevel and then drawPlayfield, so game logic advances once per painted frame. Key handlers
 * set movement flags and move playState between states, while collision checks, level completion
 * and death also move it from inside updates. setupLevel, reached through restartLevel when
 * loadingStep hits 10, allocates the actors, slots, lanes and images that the update and draw
 * methods read, and clearLevel or clearObjects releases them, so those methods must not run
 * between a release and the next setup. Much of the state is static or lives in GameModel and
 * Metrics, where other screens share it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the whole session's state in fields. Static fields such as the movement flags, menuPage,
 * the background and state images and the popup box geometry belong to the class, so they keep
 * their values across GameScreen instances, while the instance fields start over with each
 * constructor call.
 */
public class GameScreen extends BaseScreen {

    public final byte stageLimit;
    /**
     * Slot count for the enemy arrays, 4 or 5, set by loadSprites just before it allocates
     * enemies. Most enemy loops here run to enemyCount rather than enemies.length, so the two must
     * match; being static, the value is shared by every GameScreen.
     */
    public static int enemyCount;
    /**
     * Upper bound for fadeValue: loadLevelAssets starts fadeValue at this value, and drawHud
     * counts it back up by 1 per frame until it reaches it again.
     */
    public static int maxFade = 100;
    public static int startStage = 1;
    /**
     * Two entries that initGround places on the sky image, side by side with their bottom on the
     * screen's bottom; releaseLevelImages nulls them.
     */
    ImageEntry[] groundTiles;
    /**
     * Four scrolling layer entries built by initClouds. Entries 0 and 1 form a pair that
     * scrollClouds moves 5 px per frame, entries 2 and 3 a pair that scrollGround moves 10 px per
     * frame, and drawClouds paints all four in index order.
     */
    ImageEntry[] clouds;
    /**
     * Captured from GameCanvas.instance in the constructor; its textBox holds the popup and
     * message text, and its sound calls accompany level end, death and the sound menu item.
     */
    GameCanvas gameCanvas;

    /**
     * The screen containing the menu ingame
     */
    public static MenuPanel menuScreen;

    /**
     * With fadeIn set, drawHud raises fadeValue by 1 per frame up to maxFade; with it clear,
     * drawHud lowers fadeValue by 5 per frame and sets fadeIn again once fadeValue is 0 or less.
     */
    public boolean fadeIn;
    public int fadeValue;
    private int fadeStep;
    /**
     * Text id handed to textBox.setMessage. The popups set it to 56 to 59, and drawFailed and
     * onLoadingComplete show whichever id was set last.
     */
    int messageTextId;
    /**
     * The page that showMenuPage was on before its latest switch.
     */
    int previousMenuPage;
    public ImageBuffer[] decor;
    int decorCount;
    /**
     * The four movement flags are static and are set only by handleKey during play (playState 4).
     * Any key release clears all four, and setupLevel clears them for a new level. updateLevel
     * calls movePlayer while any is set, and movePlayer honours one per frame, in the order up,
     * left, right, down.
     */
    public static boolean moveLeft;
    public static boolean moveRight;
    public static boolean moveUp;
    public static boolean moveDown;
    /**
     * The steered character. loadSprites creates a new Actor on each load, and freeResources
     * releases it along with its sprite sheet.
     */
    Actor player;
    /**
     * A second character that follows the player: movePartnerX moves it sideways, alignPartnerY
     * steers it toward power-up 0, resolveCollision pushes the two apart and checkStomp tests its
     * lower edge against enemies.
     */
    Actor partner;
    /**
     * One slot per enemy, enemyCount long. A slot's active flag decides whether updateEnemies
     * moves it, whether it is drawn and whether spawnEnemies refills it.
     */
    SlotSet[] enemies;
    /**
     * A single tile; the pickup checks clear its checked flag on each frame a power-up is active.
     */
    Tile[] enemyHits;
    /**
     * One sheet shared by all enemies; an enemy's state is the index into its animGroups, so frame
     * size and animation length follow the state.
     */
    SpriteSheet enemySprite;
    /**
     * Counts drawn frames while the player is in state 5; animatePlayer ends that state at the
     * first cycle end after the count passes 250 and sets it back to 0.
     */
    int shieldTimer;
    Image playerImage;
    /**
     * Image drawn at the bounds of every in-flight enemy shot; loadSprites loads it when null and
     * clearObjects drops it.
     */
    Image enemyShotImage;

    /**
     * The background image of the game
     */
    public static Image backgroundImage;

    /**
     * The hud image
     */
    Image hudImage;

    public static Image retryImage;

    public static Image summaryImage;
    int levelTimer;
    /**
     * Play frames since setupLevel, counted only while playState is 4. It drives progress, the
     * kind gates in spawnEnemies and the sky scroll offset in drawFarBackground, so all three
     * pause during popups and intros.
     */
    int frameCount;
    /**
     * Progress bar values set by initProgressBar. barWidth is the screen width, stepCount is
     * frameCount / framesPerStep, progress runs from 0 to barWidth as stepCount goes from 0 to
     * 200, and progressX is where drawProgress starts the fill.
     */
    int progressX, barWidth, barHeight, barColorBg, barColorDark, barColor, barOrigin, stepCount, barY, progress, innerHeight;
    /**
     * Frames per progress step, set per level by initProgressBar from a level-dependent numerator
     * divided by barWidth; longer levels get larger numerators.
     */
    int framesPerStep;
    /**
     * Set to 7 by the constructor and recomputed per level by setupLevel; spawnEnemy gives every
     * enemy this speed outside playState 1, and moveEnemyShots adds the same value to that enemy's
     * shot speed.
     */
    public static int enemySpeedBase;
    public static int enemySpeedMax;
    /**
     * One image, chosen per level by loadLevelImages and tiled across the screen by
     * drawFarBackground.
     */
    Image[] skyImages;
    /**
     * Four entries where index 1 aliases 0 and index 3 aliases 2, so each pair of scrolling layers
     * shares one image. The height of groundImages[0] also sets the top of the spawn band for
     * enemies and power-ups and the top of the sky.
     */
    Image[] groundImages;
    /**
     * Five horizontal bands laid out by setupLevel; enemies and power-ups clear a band's occupied
     * flag when they leave the screen or finish an animation.
     */
    Lane[] lanes;
    int jumpCount;
    boolean levelFlag;
    /**
     * Three tiles are allocated, but apart from allocation every loop over them stops after index
     * 0, so only the first is spawned, moved, drawn or picked up.
     */
    Tile[] powerUps;
    /**
     * Set when either character touches a power-up and cleared when the tile's pickup animation
     * (state 3) ends.
     */
    boolean pickupPlaying;
    /**
     * While set, updateLevel still moves the player and scrolls the layers but skips enemy
     * movement, every collision check, progress, bonuses, completion and power-up updates.
     * setupLevel clears it.
     */
    boolean freezeEnemies;
    /**
     * handleKey adds 3 only while it is below 6, and setupLevel sets it to 6, so after setup the
     * key handlers leave it at 6.
     */
    int moveSpeed;
    /**
     * The shared model from getSharedData; it holds levelScore, reachedLevel, the menu controller,
     * the leaderboard client and the label drawing.
     */
    GameModel game;
    /**
     * Read only in playState 3, where drawState passes menuItems[menuIndex].eventId to onEvent.
     */
    Stage[] menuItems;
    int menuIndex;
    SpriteSheet powerUpSprite;
    int screenWidthCopy;
    int unusedCount;
    /**
     * Set by picking up a kind 1 power-up and cleared by setupLevel. It makes drawPlayfield set
     * Metrics.shotCount to 3, lets updatePlayerShots move attacks 1 and 2, and raises the damage
     * of each player shot from 1 to 2.
     */
    boolean doubleShot;
    /**
     * Popup flags: 0 not yet shown, 1 on screen, 2 dismissed. The story flags serve playMode 0 and
     * the survival flags playMode 1. Only the constructor sets them to 0, so each popup appears at
     * most once per GameScreen.
     */
    int storyHealthPopup, storyDoubleShotPopup, storyShieldPopup, storyHintPopup, survivalHealthPopup, survivalDoubleShotPopup, survivalShieldPopup, survivalHintPopup;
    Rect rect;
    /**
     * Static row index of the in-game menu; onResume zeroes it when it builds the menu.
     */
    public static int selectedMenuRow;
    /**
     * Current width of the loading fill in bar units; drawLoading derives it from
     * GameModel.loadingStep every frame and zeroes it when loading ends.
     */
    int loadingFill;
    /**
     * Set only by the constructor and cleared on the first loading frame, so startX is captured
     * once per GameScreen.
     */
    public boolean firstFrame;
    public int startX;
    /**
     * The width of the bar of the progress loading screen
     */
    public int barFillWidth;

    /**
     * The current screen id
     */
    public static int menuPage;

    /**
     * Frames left before the keysLocked flag is cleared
     */
    public byte keyLockTick;

    /**
     * Dots appended to "Connecting" in playState 20. drawState adds one per frame and resets to a
     * single dot once dotTick passes 4, so the suffix cycles through 1 to 5 dots.
     */
    String dots;
    int dotTick;
    /**
     * Frames spent in playState 20; past 20 the score is sent and the count restarts at 0.
     */
    int connectTick;

    /**
     * The x position of the popup box
     */
    public static int boxX = 0;

    /**
     * The width of the popup box
     */
    public static int boxWidth = 0;

    /**
     * The upper y position of the hint popup box
     */
    public static int hintBoxY = 0;

    /**
     * The upper y position of the power-up popup box
     */
    public static int powerUpBoxY = 0;

    /**
     * The y position of the text contained in the popup box
     */
    public static int textY;

    /**
     * Loaded on first use by drawEndScreen and kept for the rest of the GameScreen, as is
     * gameOverImage below.
     */
    Image continueImage;
    Image gameOverImage;

    /**
     * Blocks all key handling while set. Death and level completion set it, and tickKeyLock clears
     * it again after 21 frames.
     */
    public boolean keysLocked;
    boolean pendingFlag;
    /**
     * Five bonus components that checkLevelComplete adds to game.levelScore when a story level
     * ends; updateBonuses recomputes them on each unfrozen play frame.
     */
    public int bonusEarly;
    public int bonusNoHit;
    public int bonusStomp;
    public int bonusPickup;
    public int bonusHealth;
    /**
     * Set once the player is hit while stepCount is at most a quarter of the screen width; while
     * set, bonusNoHit cannot be awarded.
     */
    public boolean noHitBonusLost;
    /**
     * Set by a stomp kill in checkEnemyContact; from then on updateBonuses copies stompBonus into
     * bonusStomp. Only the constructor clears it.
     */
    public boolean stompBonusEarned;
    /**
     * Set by the player picking up a kind 1 power-up; updateBonuses then copies pickupBonus into
     * bonusPickup. Only the constructor clears it.
     */
    public boolean pickupBonusEarned;
    public int unusedScore;
    /**
     * Grows by 50 per kind 1 pickup by the player. Only the constructor zeroes it, so it keeps
     * growing across the levels of one GameScreen.
     */
    public int pickupBonus;
    /**
     * Which character made the latest pickup; drawPlayfield uses these to attach the state 3
     * pickup animation to that character. Each pickup sets one and clears the other.
     */
    boolean partnerPickedUp;
    boolean playerPickedUp;
    /**
     * Grows by 50 per kind 3 enemy killed by contact; like pickupBonus it is zeroed only by the
     * constructor.
     */
    public int stompBonus;
    /**
     * Frame counters and on flags for the low-health blink in drawHud and the near-finish blink in
     * drawProgress.
     */
    public int healthBlinkTick;
    public int progressBlinkTick;
    public boolean healthBlink;
    public boolean progressBlink;
    /**
     * Frames since the last timed health drain; drawHud counts it only while playState is 4 and
     * the level is in a drain band.
     */
    int drainTick;
    /**
     * Distance in px from the right edge at which drawProgress starts blinking the bar.
     */
    public int progressWarnMargin;
    public static Random random = new Random();
    /**
     * Source for randomInRange, shared by every GameScreen through the static field.
     */
    public static RandomGen randomSource = new RandomGen();
    public short screenHeight;
    /**
     * Set every frame of playState 21 and by codes 8, 27 or 21 in that state.
     */
    boolean levelDone;
    boolean hasDied;

    /**
     * Sets per-session defaults and loads no assets; actors, slots and images appear only when
     * setupLevel runs once loading reaches step 10. Each construction resets
     * GameModel.currentLevel to 1 and sets Config.gameActive, and the score, bonus and drain
     * counters start from 0.
     */
    public GameScreen() {
        stageLimit = 15;
        firstFrame = true;
        dots = ".";
        connectTick = 0;
        pendingFlag = false;
        bonusNoHit = 0;
        noHitBonusLost = false;
        stompBonusEarned = false;
        pickupBonusEarned = false;
        unusedScore = 0;
        pickupBonus = 0;
        partnerPickedUp = false;
        playerPickedUp = false;
        stompBonus = 0;
        drainTick = 0;
        progressWarnMargin = 40;
        screenHeight = GameModel.screenHeight;
        // The cast expects the shared object to be a GameModel; any other type throws
        // ClassCastException here.
        game = (GameModel) getSharedData();
        Config.gameActive = true;
        // Starting speeds; setupLevel replaces enemySpeedBase per level before any enemy spawns.
        enemySpeedBase = 7;
        enemySpeedMax = 12;
        storyHealthPopup = 0;
        storyDoubleShotPopup = 0;
        storyShieldPopup = 0;
        storyHintPopup = 0;
        survivalHealthPopup = 0;
        survivalDoubleShotPopup = 0;
        survivalShieldPopup = 0;
        survivalHintPopup = 0;
        gameCanvas = GameCanvas.instance;
        GameModel.currentLevel = 1;

        rect = new Rect();

        // doubleShot still has its default false here, so shotCount starts at 1; drawPlayfield
        // derives it again on every frame it draws the level.
        if (doubleShot)
            Metrics.shotCount = 3;
        else
            Metrics.shotCount = 1;

        // fadeValue is still 0 here, so the first HUD frames count it up from 0 unless
        // loadLevelAssets has set it first.
        fadeIn = true;
        fadeStep = 9;

        // Null sheets make loadSprites load enemySprite on the first setup.
        enemySprite = null;
        powerUpSprite = null;
    }

    /**
     * Releases the enemy sheet, every enemy slot and the player with its sheet, then nulls the
     * references so loadSprites rebuilds them. The partner is not released here; loadSprites
     * replaces it with a new Actor on the next load.
     */
    void freeResources() {
        if (enemySprite != null) {
            enemySprite.release();
            enemySprite = null;
        }
        // Each slot is released without a null check, as loadSprites fills every index when it
        // allocates the array.
        if (enemies != null) {
            for (int x = 0; x < enemies.length; x++) {
                enemies[x].release();
            }
            enemies = null;
        }
        if (player != null) {
            // The sheet is released and nulled on the actor before the actor itself is released,
            // so no released sheet stays reachable through player.
            player.sprites.release();
            player.sprites = null;
            player.release();
            player = null;
        }
        playerImage = null;
    }

    void clearLevel() {
        // Level images go first and the shared background last. loadLevelAssets() reloads the level images,
        // and drawBackground reloads the background on its next draw.
        releaseLevelImages();
        // clearObjects frees sprites, enemies and the power-up sheet; releaseExtras has an empty
        // body.
        clearObjects();
        releaseExtras();
        releaseBackground();
    }

    /**
     * Drops everything a running level draws or updates except the level images: decor entries,
     * the power-up and enemy sheets, every enemy slot, the player, the shot image and the hit
     * tile. enterLevelSummary and handleLevelEvent call it while switching to summary or end
     * screens, whose drawers read no actors or slots.
     */
    public void clearObjects() {

        for (int i = 0; i < decorCount; i++) {
            decor[i] = null;
        }
        releasePowerUpSprite();
        freeResources();
        enemyShotImage = null;
        if (enemies != null) {
            for (int i = 0; i < enemyCount; i++) {
                enemies[i] = null;
            }
        }
        if (enemyHits != null) {
            for (int i = 0; i < 1; i++) {
                enemyHits[i] = null;
            }
        }
    }

    /**
     * Screen teardown releases the same resources as clearLevel, including the static background
     * image.
     */
    public void destroy() {
        clearLevel();
    }

    public void paintScreen(Graphics gfx) {
        // playState 16 shows the loading bar instead of the game. The level is rebuilt once, on the
        // frame drawLoading raises loadingStep to 10. loadingStep only returns to 0 when loading ends,
        // so it cannot reach 10 twice in one load.
        if (GameModel.playState != 16) {
            // The game clock advances once per painted frame everywhere but the loading screen.
            GameModel.clock.tick();

            drawState(gfx);
        } else {
            drawLoading(gfx);
            if (GameModel.loadingStep == 10) {
                restartLevel();
            }
        }
    }

    /**
     * Draw the loading screen
     *
     * @param gfx
     *            The Graphics used to draw
     */
    public void drawLoading(Graphics gfx) {
        // Clears the whole screen to black, so nothing from the previous state shows around the
        // loading bar.
        gfx.setColor(0);
        gfx.fillRect(0, 0, GameModel.screenWidth, GameModel.screenHeight);
        // Loading fraction. With a 240 px screen and loadingStep 10, loadingFill = 10 * 120 / 30 = 40.
        loadingFill = GameModel.loadingStep * (GameModel.screenWidth >> 1) / 30;
        gfx.setColor(0xFFFFFF);
        // w is the full screen width, so x is 0 and the bar spans the screen.
        short w = GameModel.screenWidth;
        int x = GameModel.screenWidth - w >> 1;
        int h = 15;
        // The bar sits two bar heights plus 10 px above the bottom: on a 320 px screen, y is 320 -
        // 30 - 10 = 280.
        int y = GameModel.screenHeight - 2 * h - 10;
        int edgeColor = 0x414141;
        int innerColor = 0x1D1D1D;
        // A grey rounded bar, a darker bar 1 px inside it, and then the blue fill 2 px inside the
        // outer edge.
        gfx.setColor(edgeColor);
        BaseCanvas.fillRoundRect(gfx, x, y, w, h, h, h);
        gfx.setColor(innerColor);
        BaseCanvas.fillRoundRect(gfx, x + 1, y + 1, w - 2, h - 2, h - 2, h - 2);
        gfx.setColor(0x6699CC);
        // The fill scales loadingFill by whole hundreds of pixels of w. For w 240 the factor is 2,
        // so loadingFill 40 fills 80 px. Below 100 px the factor is 0 and nothing fills.
        BaseCanvas.fillRoundRect(gfx, x + 2, y + 2, loadingFill * (w / 100), h - 4, h - 4, h - 4);
        // barFillWidth keeps the drawn fill width in pixels for the startX capture below.
        barFillWidth = loadingFill * (w / 100);
        if (firstFrame) {
            startX = x - barFillWidth;
            firstFrame = false;
        }

        // Loading ends once loadingFill reaches Metrics.loadingMax. Resetting loadingStep here lets the
        // next load start from an empty bar and pass 10 again.
        if (loadingFill < Metrics.loadingMax) {
            GameModel.loadingStep++;
        } else {
            onLoadingComplete();
            loadingFill = 0;
            GameModel.loadingStep = 0;
        }
    }

    public void onResume(boolean resumed) {
        // resumed false builds the in-game menu from scratch. resumed true during play (playState 4)
        // opens the menu over the running level.
        if (!resumed) {
            menuScreen = new MenuPanel(game, 6);
            menuScreen.allocate(6, 4);
            // Page 0 is opened with resetTop true, so the new menu starts from its reset state.
            showMenuPage(0, true);
            // The in-game menu opens on its first row
            selectedMenuRow = 0;
        } else if (GameModel.playState == 4) {
            // playState is held at 18 for the showMenuPage call and then set to 2, the state in which
            // drawState paints the menu and handleKey routes keys to it.
            GameModel.playState = 18;
            showMenuPage(0, true);
            GameModel.playState = 2;
        }
    }

    public void onActiveChanged(boolean active) {
    }

    /**
     * Sets the current screen displayed
     *
     * @param screen
     *            The screen to switch to
     * @param resetTop
     *            Set to true to reset the top menu item position
     */
    public void showMenuPage(int screen, boolean resetTop) {
        // The font style is reset first because the wrapped text and item layout below measure
        // with the current style.
        GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);

        if (screen == -1) {
            // For -1 both page fields end at 0 and the page is reset, whatever resetTop was.
            previousMenuPage = 0;
            screen = 0;
            menuPage = 0;
            resetTop = true;
        }
        // Set the last displayed menu
        previousMenuPage = menuPage;

        menuPage = screen;

        // Layout, window size and panel layout are reapplied on every switch, before the
        // page-specific items are set.
        menuScreen.setLayout(0);

        menuScreen.setWindowSize(6);
        // With resetTop the page's menu is reset before layout; openMenuTarget passes false, so a
        // page returned to keeps its state.
        if (resetTop) {
            menuScreen.menus[screen].reset();
        }
        menuScreen.layoutPanel(6);

        switch (screen) {

            case 0:
            {
                // The third item is GameModel.soundItemTextId, which handleSelect flips between 10 and 11,
                // so this entry always lists the option that is not currently set.
                int[] itemIds = {25, 26, GameModel.soundItemTextId, 16, 27};

                int[] buttons = {-1, 1, 0, 2, 3};
                int length = itemIds.length;
                // Initialize the buttons used
                menuScreen.setItems(screen, itemIds, buttons, -1, -1, length, -1, -1, 0, -1);

                // Layout the menu items
                menuScreen.layoutItems(screen, itemIds, length);
            }
            break;

            // Page 1 is a text-only panel with text 49; handleSelect treats a select there as a
            // level reload through playState 16.
            case 1:
                GameCanvas.wrappedText.wrap(GameCanvas.bitmapFont, GameCanvas.textTable.getText(49),
                        GameModel.screenWidth - (MenuPanel.panelPadding << 1));
                MenuPanel.panelHeight = GameCanvas.wrappedText.getHeight();
                // Subtraction binds before the shift, so the panel is centred in the screen height
                // minus one row: with 320, 20 and a 60 px panel, panelTop is (320 - 20 - 60) >> 1
                // = 120.
                MenuPanel.panelTop = GameModel.screenHeight - GameModel.rowHeight - MenuPanel.panelHeight >> 1;
                menuScreen.setItems(screen, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;

            // Page 2 shows text 29 in the scrolling text box, which handleKey scrolls with the up
            // and down keys while this page is open.
            case 2:
            {
                // Dividing a pixel height by GameModel.baseFontHeight gives a line count. contentHeight
                // 200, rowHeight 20 and baseFontHeight 16 give (200 - 40) / 16 - 1 = 9, and setText then
                // receives 8.
                int lines = (Metrics.contentHeight - (GameModel.rowHeight << 1)) / GameModel.baseFontHeight - 1;
                String title = GameCanvas.textTable.getText(29);
                gameCanvas.textBox.setText(title, lines - 1);
                menuScreen.setItems(screen, null, null, 16, -1, 0, -1, 0, -1, 1);
            }
            break;
            // Page 3 has page 1's layout with text 50; handleSelect leaves for the main menu from
            // it, and drawProgress hides its fill while it is open.
            case 3:
                GameCanvas.wrappedText.wrap(GameCanvas.bitmapFont, GameCanvas.textTable.getText(50),
                        GameModel.screenWidth - (MenuPanel.panelPadding << 1));
                MenuPanel.panelHeight = GameCanvas.wrappedText.getHeight();
                MenuPanel.panelTop = GameModel.screenHeight - GameModel.rowHeight - MenuPanel.panelHeight >> 1;
                menuScreen.setItems(screen, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            default:
                break;
        }
    }

    public void handleKey(int key) {
        // Keys arrive as small codes, and pairs such as 1 and 18 share one action. Every key is
        // dropped while keysLocked is set.
        if (keysLocked) {
            return;
        }
        // Not chained with else. After key 27 moves playState from 22 to 15, the same key also goes
        // through the playState 15 branch below and reaches enterKey unchanged.
        if (GameModel.playState == 22) {
            switch (key) {
                case 27:
                    GameModel.badWordEntered = false;
                    GameModel.playState = 15;
                    break;
                default:
                    break;
            }
        }
        // playState 15 is score entry: code 29 leaves for the main menu and every other code goes
        // to the name entry.
        if (GameModel.playState == 15) {
            switch (key) {
                case 29:
                    GameScreen2.currentStage = 0;
                    GameModel.selectedRow = 0;
                    navigate(1, true);
                    clearLevel();
                    break;
                default:
                    // Map the key codes to the digit characters
                    if (key == 16) {
                        key = 48;
                    }
                    if (key == 17) {
                        key = 49;
                    }
                    if (key == 18) {
                        key = 50;
                    }
                    if (key == 19) {
                        key = 51;
                    }
                    if (key == 20) {
                        key = 52;
                    }
                    if (key == 21) {
                        key = 53;
                    }
                    if (key == 22) {
                        key = 54;
                    }
                    if (key == 23) {
                        key = 55;
                    }
                    if (key == 24) {
                        key = 56;
                    }
                    if (key == 25) {
                        key = 57;
                    }
                    // Code 3 becomes '#' (35), and hashPressed is set before enterKey sees it.
                    if (key == 3) {
                        key = 35;
                        game.menuController.hashPressed = true;
                    }
                    game.menuController.enterKey(key);
                    break;
            }
        } else {
            // Outside score entry, codes act by playState: directions drive menus, text scrolling
            // or movement, and 8, 27, 21 and 29 confirm or go back.
            switch (key) {
                // Codes 1 and 18 act as up: previous menu item or text scroll on the menu, text
                // scroll in message states, movement in play.
                case 1:
                case 18:
                    switch (GameModel.playState) {
                        case 2:
                            if (menuPage == 2) {
                                gameCanvas.textBox.scroll(true);
                            } else {
                                menuScreen.prevItem(menuPage);
                            }
                            break;
                        case 3:
                        case 5:
                        case 7:
                        case 8:
                        case 9:
                            gameCanvas.textBox.scroll(true);
                            break;
                        case 4:
                            moveUp = true;
                            // moveSpeed grows by 3 only while below 6; after setupLevel sets 6 it
                            // no longer changes.
                            if (moveSpeed < 6)
                                moveSpeed += 3;
                            break;
                        default:
                            break;
                    }
                    break;
                // Codes 2 and 20 act as left and only matter in play.
                case 2:
                case 20:
                    switch (GameModel.playState) {
                        case 4:
                            moveLeft = true;
                            if (moveSpeed < 6)
                                moveSpeed += 3;
                            break;
                        default:
                            break;
                    }
                    break;
                // Code 4 is accepted and ignored.
                case 4:
                    break;
                // Codes 5 and 22 act as right, again only in play.
                case 5:
                case 22:
                    switch (GameModel.playState) {
                        case 4:
                            moveRight = true;
                            if (moveSpeed < 6)
                                moveSpeed += 3;
                            break;
                        default:
                            break;
                    }
                    break;
                // Codes 6 and 24 act as down, mirroring the up codes in the menu, message states
                // and play.
                case 6:
                case 24:
                    switch (GameModel.playState) {
                        case 2:
                            if (menuPage == 2) {
                                gameCanvas.textBox.scroll(false);
                            } else {
                                menuScreen.nextItem(menuPage);
                            }
                            break;
                        case 3:
                        case 5:
                        case 7:
                        case 8:
                        case 9:
                            gameCanvas.textBox.scroll(false);
                            break;
                        case 4:
                            moveDown = true;
                            if (moveSpeed < 6)
                                moveSpeed += 3;
                            break;
                        default:
                            break;
                    }
                    break;

                // Codes 8 and 27 confirm: they start play, select menu items, open the menu during
                // play and dismiss popups, intros and end screens.
                case 8:
                case 27:
                    switch (GameModel.playState) {
                        // playState 1 leaves for play on the first confirm.
                        case 1:
                            GameModel.playState = 4;
                            clearTransition();
                            break;
                        case 2:
                            handleSelect(key);
                            break;
                        case 4:
                            GameModel.playState = 18;
                            showMenuPage(0, true);
                            GameModel.playState = 2;
                            break;
                        case 5:
                            GameModel.playState = 4;
                            // A close advances the first flag still at 1. The checks run in the
                            // same pair order drawPopup uses to choose its popup (hint, health,
                            // double shot, shield), so the popup on screen is the one dismissed.
                            if (storyHintPopup == 1) {
                                storyHintPopup = 2;
                            } else if (survivalHintPopup == 1) {
                                survivalHintPopup = 2;
                            } else if (storyHealthPopup == 1) {
                                storyHealthPopup = 2;
                            } else if (survivalHealthPopup == 1) {
                                survivalHealthPopup = 2;
                            } else if (storyDoubleShotPopup == 1) {
                                storyDoubleShotPopup = 2;
                            } else if (survivalDoubleShotPopup == 1) {
                                survivalDoubleShotPopup = 2;
                            } else if (storyShieldPopup == 1) {
                                storyShieldPopup = 2;
                            } else if (survivalShieldPopup == 1) {
                                survivalShieldPopup = 2;
                            }
                            break;
                        // The level intro gives way to the hint popup the first time in each play
                        // mode, and otherwise straight to play.
                        case 6:
                            if (storyHintPopup == 0 && GameModel.playMode == 0) {
                                GameModel.playState = 5;

                                messageTextId = 56;
                                // The line count is computed from the hint popup height as
                                // drawPopup does, so the text box pages the same number of lines
                                // the box shows.
                                int hintLines = (Metrics.hintPopupHeight - (GameModel.popupImage.getHeight() << 1)) / GameModel.baseFontHeight - 1;
                                gameCanvas.textBox.setMessage(messageTextId, hintLines);
                                storyHintPopup = 1;
                            } else if (survivalHintPopup == 0 && GameModel.playMode == 1) {
                                GameModel.playState = 5;
                                survivalHintPopup = 1;
                                messageTextId = 56;
                                int hintLines = (Metrics.hintPopupHeight - (GameModel.popupImage.getHeight() << 1)) / GameModel.baseFontHeight - 1;
                                gameCanvas.textBox.setMessage(messageTextId, hintLines);

                            } else {
                                GameModel.playState = 4;
                            }
                            break;
                        // playState 8 is the failed screen drawn by drawFailed.
                        case 8:
                            // playMode 0 spawns a fresh set of enemies and shows the level intro
                            // (playState 6). Other values go to the popup state.
                            if (GameModel.playMode == 0) {
                                spawnEnemies();
                                GameModel.playState = 6;
                            } else {
                                GameModel.playState = 5;
                            }
                            break;
                        // playState 9 is the end screen reached through levelEvent 9 after death.
                        case 9:
                            clearLevel();
                            game.menuController.setScore(GameModel.totalScore);
                            System.out.println("itotalscore......." + GameModel.totalScore);
                            // A positive total goes to score entry (playState 15). Zero or less
                            // returns to the main menu.
                            if (GameModel.totalScore > 0) {
                                GameModel.playState = 15;
                            } else {
                                GameScreen2.currentStage = 0;
                                GameModel.selectedRow = 0;
                                navigate(1, true);
                                clearLevel();
                            }
                            break;
                        // playState 10 is the end screen reached through levelEvent 10.
                        case 10:
                            clearLevel();
                            game.menuController.setScore(GameModel.totalScore);
                            // continueLevel, currentLevel and carriedTotal return to 1, 1 and 0 and are saved, so the
                            // next game starts at level 1 with no carried total.
                            GameModel.continueLevel = 1;
                            GameModel.currentLevel = 1;
                            GameModel.carriedTotal = 0;
                            game.menuController.save();

                            System.out.println("itotalscore......." + GameModel.totalScore);
                            if (GameModel.totalScore > 0) {
                                GameModel.playState = 15;
                            } else {
                                GameScreen2.currentStage = 0;
                                GameModel.selectedRow = 0;
                                navigate(1, true);
                                clearLevel();
                            }
                            break;
                        // Both restart the level and show the intro (playState 6); code 21 does
                        // the same steps with restartLevel first. clearTransition has an empty
                        // body.
                        case 11:
                            clearTransition();
                            GameModel.playState = 6;
                            restartLevel();
                            break;
                        case 12:
                            GameModel.playState = 6;
                            restartLevel();
                            break;
                        case 13:
                            clearTransition();
                            // With neither playerDied nor gameCompleted set, this goes straight to a reload
                            // (playState 16). Otherwise both are cleared, and score entry follows only
                            // for a high score above 0.
                            if (!GameModel.playerDied && !GameModel.gameCompleted) {
                                GameModel.playState = 16;
                                break;
                            }
                            GameModel.playerDied = false;
                            GameModel.gameCompleted = false;
                            // When isHighScore is false both flags are already cleared and
                            // playState stays 13, so the next confirm finds neither flag and
                            // reloads through playState 16.
                            if (game.menuController.isHighScore(GameModel.totalScore, GameModel.playMode)) {
                                if (GameModel.totalScore > 0) {
                                    System.out.println("itotalscore......." + GameModel.totalScore);
                                    clearLevel();
                                    game.menuController.setScore(GameModel.totalScore);
                                    GameModel.playState = 15;
                                } else {
                                    GameModel.playState = 13;
                                }
                            }
                            break;

                        // On the submit result screen a confirm sends the score again unless
                        // submittedFlag reads "YES"; playState stays 17.
                        case 17:
                            if (!InputHandler.submittedFlag.equals("YES")) {
                                game.leaderboardClient.open();
                                // The client is opened and closed either way; the score goes out
                                // only with a non-empty loginId.
                                if (InputHandler.loginId != null && InputHandler.loginId.length() > 0) {
                                    game.leaderboardClient.submitScore(game.menuController.name, game.menuController.entryScore + "");
                                }
                                game.leaderboardClient.close();
                            }
                            break;

                        // Accepting the submit prompt moves to the connecting screen, which sends
                        // the score after 21 frames.
                        case 19:
                            GameModel.playState = 20;
                            break;

                        case 21:
                            levelDone = true;
                            break;
                        default:
                            break;
                    }
                    break;

                // Code 21 repeats most of the 8 and 27 actions, with its own handling in play and
                // on the end screens.
                case 21:
                    switch (GameModel.playState) {
                        case 1:
                            GameModel.playState = 4;
                            clearTransition();
                            break;
                        case 2:
                            handleSelect(key);
                            break;
                        case 4:
                            // In play, code 21 returns the player to state 0 and clears locked,
                            // but only from states other than 1 and 3 to 6, and only while none of
                            // the first shotCount player shots is in flight.
                            if (player.state != 6 && player.state != 3 && player.state != 1) {
                                if (player.state == 5 || player.state == 6 || player.state == 4) {
                                    return;
                                }
                                int firing = 0;
                                for (int i = 0; i < Metrics.shotCount; i++) {
                                    if (player.attacks[i].inFlight) {
                                        firing = 1;
                                    }
                                }
                                if (firing == 0) {
                                    player.stateTime = 0;
                                    if (player.state != 5) {
                                        player.state = 0;
                                        player.locked = false;
                                    }
                                }
                            }
                            break;
                        case 5:
                            GameModel.playState = 4;
                            if (storyHintPopup == 1) {
                                storyHintPopup = 2;
                            } else if (survivalHintPopup == 1) {
                                survivalHintPopup = 2;
                            } else if (storyHealthPopup == 1) {
                                storyHealthPopup = 2;
                            } else if (survivalHealthPopup == 1) {
                                survivalHealthPopup = 2;
                            } else if (storyDoubleShotPopup == 1) {
                                storyDoubleShotPopup = 2;
                            } else if (survivalDoubleShotPopup == 1) {
                                survivalDoubleShotPopup = 2;
                            } else if (storyShieldPopup == 1) {
                                storyShieldPopup = 2;
                            } else if (survivalShieldPopup == 1) {
                                survivalShieldPopup = 2;
                            }
                            break;
                        case 6:
                            if (storyHintPopup == 0 && GameModel.playMode == 0) {
                                GameModel.playState = 5;
                                messageTextId = 56;
                                int hintLines = (Metrics.hintPopupHeight - (GameModel.popupImage.getHeight() << 1)) / GameModel.baseFontHeight - 1;
                                gameCanvas.textBox.setMessage(messageTextId, hintLines);
                                // Unlike the 8 and 27 path, the text box is also scrolled by
                                // hintLines rows of baseFontHeight px: with 4 lines of 16 px, that
                                // is 64 px.
                                gameCanvas.textBox.setScrollOffset(hintLines * GameModel.baseFontHeight);
                                storyHintPopup = 1;
                            } else if (survivalHintPopup == 0 && GameModel.playMode == 1) {
                                GameModel.playState = 5;
                                survivalHintPopup = 1;
                                messageTextId = 56;
                                int hintLines = (Metrics.hintPopupHeight - (GameModel.popupImage.getHeight() << 1)) / GameModel.baseFontHeight - 1;
                                gameCanvas.textBox.setMessage(messageTextId, hintLines);
                                gameCanvas.textBox.setScrollOffset(hintLines * GameModel.baseFontHeight);
                            } else {
                                GameModel.playState = 4;
                            }
                            break;
                        case 8:
                            if (GameModel.playMode == 0) {
                                spawnEnemies();
                                GameModel.playState = 6;
                            } else {
                                GameModel.playState = 5;
                            }
                            break;
                        // Unlike codes 8 and 27, code 21 goes to score entry here whatever the
                        // total.
                        case 9:
                            clearLevel();
                            game.menuController.setScore(GameModel.totalScore);
                            GameModel.playState = 15;
                            break;
                        case 10:
                            clearLevel();
                            game.menuController.setScore(GameModel.totalScore);
                            GameModel.playState = 15;
                            break;
                        case 11:
                            clearTransition();
                            restartLevel();
                            GameModel.playState = 6;
                            break;
                        case 12:
                            restartLevel();
                            GameModel.playState = 6;
                            break;
                        case 13:
                            clearTransition();
                            if (!GameModel.playerDied && !GameModel.gameCompleted) {
                                GameModel.playState = 16;
                                break;
                            }
                            GameModel.playerDied = false;
                            GameModel.gameCompleted = false;
                            if (game.menuController.isHighScore(GameModel.totalScore, GameModel.playMode)) {
                                if (GameModel.totalScore > 0) {
                                    clearLevel();
                                    game.menuController.setScore(GameModel.totalScore);
                                    GameModel.playState = 15;
                                } else {
                                    GameModel.playState = 13;
                                }
                            }
                            break;
                        case 21:
                            levelDone = true;
                            break;
                        default:
                            break;
                    }
                    break;

                // Code 29 acts as back: it steps back in the menu, retries from game over, and
                // leaves for the main menu from the summary after death, the submit screens and
                // the connecting screen.
                case 29:
                    switch (GameModel.playState) {
                        case 2:
                            openMenuTarget();
                            break;
                        // Retry from game over reloads the current level: releaseExtras does
                        // nothing and playState 16 runs the loading bar, which calls restartLevel
                        // at step 10.
                        case 9:
                            releaseExtras();
                            GameModel.playState = 16;
                            // Retry reloads through playState 16. Outside playMode 1 the total restarts
                            // from GameModel.continueTotal.
                            if (GameModel.playMode != 1) {
                                GameModel.totalScore = GameModel.continueTotal;
                            }
                            System.out.println("SCore in story mode Retry" + GameModel.totalScore);
                            break;
                        case 13:
                            // On the summary this key leaves for the main menu only when
                            // GameModel.playerDied is set.
                            if (GameModel.playerDied) {
                                GameModel.playerDied = false;
                                GameModel.gameCompleted = false;
                                clearLevel();
                                GameScreen2.currentStage = 0;
                                GameModel.selectedRow = 0;
                                navigate(1, true);
                            }
                            break;
                        case 17:
                            GameScreen2.currentStage = 0;
                            GameModel.selectedRow = 0;
                            navigate(1, true);
                            clearLevel();
                            break;
                        case 19:
                            GameScreen2.currentStage = 0;
                            GameModel.selectedRow = 0;
                            navigate(1, true);
                            clearLevel();
                            break;
                        case 20:
                            GameScreen2.currentStage = 0;
                            GameModel.selectedRow = 0;
                            navigate(1, true);
                            clearLevel();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Goes back one menu page when the page defines a back target, keeping that page's state since
     * resetTop is false.
     */
    void openMenuTarget() {
        if (menuScreen.hasBackTarget(menuPage)) {
            showMenuPage(menuScreen.getBackTarget(menuPage), false);
        }
    }

    /**
     * Handles the Select button
     */
    public void handleSelect(int key) {
        // doAction set by an item suppresses the generic page navigation at the end.
        boolean doAction = false;
        switch (menuPage) {

            // Text ids -1 and -2 mark rows with no action of their own.
            case 0:
                if (menuScreen.items[menuScreen.menus[menuPage].selectedIndex].textId != -1
                        && menuScreen.items[menuScreen.menus[menuPage].selectedIndex].textId != -2) {
                    switch (menuScreen.items[menuScreen.menus[menuPage].selectedIndex].textId) {
                        case 10:
                            // Items 10 and 11 toggle each other. Choosing one stores the other in
                            // GameModel.soundItemTextId, which showMenuPage lists as the visible item.
                            GameModel.soundItemTextId = 11;
                            GameCanvas.soundEnabled = false;
                            gameCanvas.stopSound();
                            break;
                        case 11:
                            GameModel.soundItemTextId = 10;
                            GameCanvas.soundEnabled = true;
                            gameCanvas.stopSound();
                            gameCanvas.playSound((byte) 4);
                            break;
                        // Resume: the clock is reset and play continues; doAction stops the
                        // navigation step below from switching pages.
                        case 25:
                            doAction = true;
                            GameModel.clock.reset();
                            GameModel.playState = 4;
                            break;
                        default:
                            break;
                    }
                }
                break;

            // handleKey calls this only with codes 8, 27 or 21, so on page 1 code 27 reloads the
            // level while 8 and 21 return without acting. The break still reaches the action check
            // below.
            case 1:
                if (key != 8 && key != 21) {
                    GameModel.playState = 16;
                    menuPage = 0;
                    break;
                }
                return;
            // Page 3 works the same way but leaves for the main menu instead of reloading.
            case 3:
                if (key != 8 && key != 21) {
                    clearLevel();
                    GameScreen2.currentStage = 0;
                    GameModel.selectedRow = 0;
                    navigate(1, true);
                    break;
                }
                return;
            default:
                break;
        }
        // Check if the current selected item has an action attached
        if (!doAction && menuScreen.hasAction(menuPage)) {
            // Get the destination
            int action = menuScreen.getAction(menuPage);
            // resetTop is true only when the action leads to another page, so reselecting the
            // current page keeps its state.
            showMenuPage(action, action != menuPage);
        }
    }

    /**
     * All four flags are cleared before the switch, so releasing any key stops movement even while
     * another direction key is still held; the per-key clears below repeat that.
     */
    public void handleKeyReleased(int key) {
        moveLeft = false;
        moveRight = false;
        moveUp = false;
        moveDown = false;
        switch (key) {
            case 1:
            case 18:
                switch (GameModel.playState) {
                    case 4:
                    case 5:
                        moveUp = false;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
            case 20:
                switch (GameModel.playState) {
                    case 4:
                    case 5:
                        moveLeft = false;
                        break;
                    default:
                        break;
                }
                break;
            case 5:
            case 22:
                switch (GameModel.playState) {
                    case 4:
                    case 5:
                        moveRight = false;
                        break;
                    default:
                        break;
                }
                break;
            case 6:
            case 24:
                switch (GameModel.playState) {
                    case 3:
                    case 4:
                    case 5:
                    case 8:
                        moveDown = false;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void drawIcon(Graphics g, int x, int y, int anchor) {
        // Clips to half the popup image's width and draws the image shifted left by that half, so
        // only its right half appears at (x, y). The anchor argument is not used.
        g.setClip(x, y, GameModel.popupImage.getWidth() >> 1, GameModel.popupImage.getHeight());
        BaseCanvas.drawImage(g, GameModel.popupImage, x - (GameModel.popupImage.getWidth() >> 1), y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
    }

    public void tickKeyLock() {
        if (keysLocked) {
            // keysLocked clears on the call where keyLockTick passes 20, i.e. after 21 calls. The byte
            // never exceeds 21.
            keyLockTick++;
            if (keyLockTick > 20) {
                keysLocked = false;
                keyLockTick = 0;
            }
        }
    }

    /**
     * Dispatches each painted frame on playState. The update calls sit inside this draw path, so
     * the level advances at the paint rate, and the order of update and draw differs between
     * states.
     */
    void drawState(Graphics gfx) {
        switch (GameModel.playState) {
            case 1:
                drawPlayfield(gfx);
                break;
            case 2:
                // Pages 1 and 3 draw the frozen playfield behind their panel; the other pages draw
                // the plain background.
                if (menuPage != 1 && menuPage != 3) {
                    drawBackground(gfx);
                } else {
                    drawPlayfield(gfx);
                }
                menuScreen.paintMenu(gfx, menuPage);
                break;
            // playState 3 forwards the event id of the chosen item to onEvent, which has an empty
            // body; readState is empty too.
            case 3:
                readState();
                onEvent(menuItems[menuIndex].eventId);
                break;
            case 4:
                // In play the level is updated before drawing, so each frame shows that frame's
                // positions.
                updateLevel();
                drawPlayfield(gfx);
                // handleLevelEvent acts only after levelEvent has left the 4 that setupLevel puts
                // there.
                if (GameModel.levelEvent != 4) {
                    handleLevelEvent();
                }
                // The half icon sits 10 px in from the bottom corner on the side given by
                // softKeysSwapped.
                if (GameModel.softKeysSwapped) {
                    drawIcon(gfx, GameModel.screenWidth - 10, GameModel.screenHeight - 10, 0);
                    break;
                }
                drawIcon(gfx, 10, GameModel.screenHeight - 10, 0);
                break;
            case 5:
                // These states draw the level and then call updateLevel, which leaves everything
                // unchanged while playState is not 4, so the level stays frozen behind the popup
                // or intro.
                drawPlayfield(gfx);
                updateLevel();
                drawPopup(gfx);
                break;
            case 6:
                drawPlayfield(gfx);
                updateLevel();
                drawLevelIntro(gfx);
                break;
            // playState 8 calls updateLevel, which returns at once here, then draws the failed
            // text and refreshes the menu controller.
            case 8:
                updateLevel();
                drawFailed(gfx);
                game.menuController.refresh();
                break;
            // End and summary screens tick the key lock, so keys work again 21 frames after death
            // or level end locked them.
            case 9:
                drawEndScreen(gfx);
                tickKeyLock();
                break;
            case 10:
                drawEndScreen(gfx);
                tickKeyLock();
                break;
            case 11:
            case 12:
                drawPlayfield(gfx);
                break;
            case 13:
                drawLevelSummary(gfx);
                tickKeyLock();
                break;
            case 15:
                drawBackground(gfx);
                game.menuController.tickEntry();
                game.menuController.paintEntry(gfx);
                break;
            case 17:
                drawBackground(gfx);
                game.menuController.paintSubmit(gfx, GameModel.playState);
                break;
            case 19:
                drawSubmitPrompt(gfx);
                break;
            case 20:
            {
                int lineGap = 10;
                // After five frames the suffix restarts at one dot, so the screen shows 1, 2, 3, 4
                // and 5 dots and then 1 again.
                if (dotTick > 4) {
                    dotTick = 0;
                    dots = ".";
                }
                drawBackground(gfx);

                GameCanvas.bitmapFont.drawString(gfx, "Connecting", GameModel.screenWidth >> 1, (GameModel.screenHeight >> 1) - lineGap * 4, Graphics.TOP | Graphics.HCENTER);
                // The dots start at the right end of the centred word: the screen centre plus half
                // the word's width.
                GameCanvas.bitmapFont.drawString(gfx, dots, (GameModel.screenWidth >> 1) + (GameCanvas.bitmapFont.stringWidth("Connecting") >> 1),
                        (GameModel.screenHeight >> 1) - lineGap * 4, Graphics.TOP | Graphics.LEFT);
                dotTick++;
                dots = dots.concat(".");
                gfx.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
                game.drawLabels(-1, 1, gfx, false);
                // After 21 frames of "Connecting" the score is sent from inside this paint call,
                // and playState 17 then shows the result.
                if (connectTick > 20) {
                    connectTick = 0;

                    game.leaderboardClient.open();
                    if (InputHandler.loginId != null && InputHandler.loginId.length() > 0) {
                        game.leaderboardClient.submitScore(game.menuController.name, game.menuController.entryScore + "");
                    }
                    game.leaderboardClient.close();
                    GameModel.playState = 17;
                }
                connectTick++;
                break;
            }
            case 21:
                drawPlayfield(gfx);
                updateLevel();
                // For playMode 0, enterLevelSummary moves on to the summary (playState 13) on the first frame.
                // Other playMode values stay in this state and set levelDone every frame.
                enterLevelSummary();
                keysLocked = false;
                levelDone = true;
                tickKeyLock();
                break;
            case 22:
            {
                // Centres text 71 vertically with one character height of space above it; keys
                // here are handled by handleKey's playState 22 branch.
                drawBackground(gfx);
                GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
                GameCanvas.wrappedText.wrap(GameCanvas.bitmapFont, GameCanvas.textTable.getText(71), GameModel.screenWidth - 50);

                int totalHeight = (GameCanvas.bitmapFont.charHeight('R') << 1) + GameCanvas.wrappedText.getHeight();
                int top = (GameModel.screenHeight >> 1) - (totalHeight >> 1);
                GameCanvas.wrappedText.draw(gfx, GameModel.screenWidth - GameCanvas.wrappedText.getTextWidth() >> 1, top + GameCanvas.bitmapFont.charHeight('R'), Graphics.TOP | Graphics.HCENTER);

                game.drawLabels(0, -1, gfx, false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fills the box black, then draws two blue outlines, the first 2 px inside the edge and the
     * second 1 px further in.
     */
    void drawBox(Graphics gfx, int x, int y, int w, int h) {
        int inset = 2;
        gfx.setColor(0x0);
        gfx.fillRect(x, y, w, h);
        gfx.setColor(0x6699CC);
        BaseCanvas.drawRect(gfx, x + inset, y + inset, w - inset * 2, h - inset * 2);
        gfx.setColor(0x6699CC);
        BaseCanvas.drawRect(gfx, x + inset + 1, y + inset + 1, w - inset * 2 - 2, h - inset * 2 - 2);
    }

    // assemble the pop up
    void drawPopup(Graphics gfx) {
        // The popup spans the full screen width starting at boxX.
        boxWidth = GameModel.screenWidth;
        textY = (GameModel.screenHeight >> 1) - 10;
        GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
        int lines;
        // The flag pairs are checked in the same order handleKey dismisses them. lines is the number
        // of text lines that fit once two popup-image heights are reserved. Height 120, image 20
        // and baseFontHeight 16 give (120 - 40) / 16 - 1 = 4 lines, and that block is centred on the
        // screen's middle.
        if (storyHintPopup == 1 || survivalHintPopup == 1) {
            lines = (Metrics.hintPopupHeight - (GameModel.popupImage.getHeight() << 1)) / GameModel.baseFontHeight - 1;
            hintBoxY = (GameModel.screenHeight >> 1) - (Metrics.hintPopupHeight >> 1);
            drawBox(gfx, boxX, hintBoxY, boxWidth, Metrics.hintPopupHeight);
            gameCanvas.textBox.paint(gfx, (GameModel.screenHeight >> 1) - (((lines * GameModel.baseFontHeight) >> 1)), true);
            gfx.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
            game.drawLabels(44, -1, gfx, false);
        } else if ((storyHealthPopup == 1 || survivalHealthPopup == 1)) {
            powerUpBoxY = (GameModel.screenHeight >> 1) - (Metrics.healthPopupHeight >> 1);
            drawBox(gfx, boxX, powerUpBoxY, boxWidth, Metrics.healthPopupHeight);
            lines = (Metrics.healthPopupHeight - (GameModel.popupImage.getHeight() << 1)) / GameModel.baseFontHeight - 1;
            gameCanvas.textBox.paint(gfx, (GameModel.screenHeight >> 1) - (((lines * GameModel.baseFontHeight) >> 1)), true);
            gfx.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
            game.drawLabels(44, -1, gfx, false);
        } else if ((storyDoubleShotPopup == 1 || survivalDoubleShotPopup == 1)) {
            lines = (Metrics.doubleShotPopupHeight - (GameModel.popupImage.getHeight() << 1)) / GameModel.baseFontHeight - 1;
            powerUpBoxY = (GameModel.screenHeight >> 1) - (Metrics.doubleShotPopupHeight >> 1);
            drawBox(gfx, boxX, powerUpBoxY, boxWidth, Metrics.doubleShotPopupHeight);
            gameCanvas.textBox.paint(gfx, (GameModel.screenHeight >> 1) - (((lines * GameModel.baseFontHeight) >> 1)), true);
            gfx.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
            game.drawLabels(44, -1, gfx, false);
        } else if ((storyShieldPopup == 1 || survivalShieldPopup == 1)) {
            lines = (Metrics.shieldPopupHeight - (GameModel.popupImage.getHeight() << 1)) / GameModel.baseFontHeight - 1;
            powerUpBoxY = (GameModel.screenHeight >> 1) - (Metrics.shieldPopupHeight >> 1);
            drawBox(gfx, boxX, powerUpBoxY, boxWidth, Metrics.shieldPopupHeight);
            gameCanvas.textBox.paint(gfx, (GameModel.screenHeight >> 1) - (((lines * GameModel.baseFontHeight) >> 1)), true);
            gfx.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
            game.drawLabels(44, -1, gfx, false);
        }
    }

    public void drawEndScreen(Graphics gfx) {
        drawFarBackground(gfx);
        drawClouds(gfx);
        // GameModel.gameCompleted chooses the continue image over the game-over image. Each is loaded on
        // first use and never released in this class.
        if (GameModel.gameCompleted) {
            if (continueImage == null) {
                continueImage = ResourceLoader.getImage(26624);
                ResourceLoader.getImage(5121);
            }
            BaseCanvas.drawImage(gfx, continueImage, GameModel.screenWidth >> 1, GameModel.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            gfx.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
            game.drawLabels(44, -1, gfx, false);
        } else {
            if (gameOverImage == null) {
                gameOverImage = ResourceLoader.getImage(5121);
            }
            BaseCanvas.drawImage(gfx, gameOverImage, GameModel.screenWidth >> 1, GameModel.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            gfx.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
            game.drawLabels(44, 54, gfx, false);
        }
        gfx.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
    }

    void drawSubmitPrompt(Graphics gfx) {
        drawBackground(gfx);
        // Subtraction binds before the shift, so the prompt is centred in the content area:
        // contentTop + (contentHeight - font height) / 2.
        GameCanvas.bitmapFont.drawString(gfx, "Submit Online?", GameModel.screenWidth >> 1, Metrics.contentTop + (Metrics.contentHeight - GameCanvas.bitmapFont.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
        gfx.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
        game.drawLabels(2, 3, gfx, false);
    }

    /**
     * Reloads the message for messageTextId every frame with up to 10 lines, then places its top
     * at (screenHeight - (hudTop - hudBottom) - lineCount * font height) >> 2: with 320, a
     * difference of 20 and 3 lines of 16 px, the text starts at 63.
     */
    void drawFailed(Graphics gfx) {
        drawBackground(gfx);
        gfx.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);

        gameCanvas.textBox.setMessage(messageTextId, 10);
        gameCanvas.textBox.paint(gfx, GameModel.screenHeight - (Metrics.hudTop - Metrics.hudBottom) - gameCanvas.textBox.lineCount * GameCanvas.bitmapFont.getHeight() >> 2, true);
        gfx.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
        gfx.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
        game.drawLabels(44, -1, gfx, false);
    }

    /**
     * Draws the background image
     */
    public static void drawBackground(Graphics gfx) {
        // Static and loaded on first use, so every screen shares one copy; releaseBackground nulls
        // it and this call then loads it again.
        if (backgroundImage == null) {
            backgroundImage = ResourceLoader.getImage(4097);
        }
        // Draw the background image
        BaseCanvas.drawImage(gfx, backgroundImage, GameModel.screenWidth >> 1, GameModel.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void onLoadingComplete() {
        // playMode 0 shows the level intro (playState 6) first, and playMode 1 goes straight to play (playState
        // 4). When the in-game menu was on screen 1, play resumes directly.
        if (GameModel.playMode == 0) {
            GameModel.playState = 6;
            gameCanvas.textBox.setMessage(messageTextId, 10);
        } else if (GameModel.playMode == 1) {
            GameModel.playState = 4;
        } else {
            GameModel.playState = 6;
        }
        if (menuPage == 1) {
            GameModel.playState = 4;
        }
    }

    /**
     * Rebuilds the current level from scratch: clearLevel releases everything, the clock restarts,
     * and setupLevel loads and positions it again. paintScreen calls it at loading step 10, and
     * handleKey calls it from playStates 11 and 12.
     */
    public void restartLevel() {
        clearLevel();
        GameModel.clock.reset();
        setupLevel();
    }

    public void loadLevelAssets() {
        fadeIn = true;

        // Images are released before loading, so loadLevelImages picks the set for the current
        // level.
        releaseLevelImages();
        loadSprites();
        loadLevelImages();
        initEffects();
        // Set the maximum fade value
        fadeValue = maxFade;
    }

    /**
     * Creates fresh player and partner actors on every call, while playerImage, enemyShotImage and
     * enemySprite load only when null; clearLevel nulls all three, so a restart loads them again.
     * It also sizes the enemy slots and ends by calling loadPowerUps.
     */
    void loadSprites() {

        player = new Actor();
        player.sprites = new SpriteSheet();

        partner = new Actor();
        partner.sprites = new SpriteSheet();

        if (playerImage == null) {
            playerImage = ResourceLoader.getImage(32774);
        }
        if (enemyShotImage == null) {
            enemyShotImage = ResourceLoader.getImage(32777);
        }

        if (GameModel.skinIndex == 0) {
            int[] banks = {32773};
            player.sprites.loadBanks(banks);
            player.sprites.load(32769);
        } else {
            if (GameModel.skinIndex == 0) {
                int[] banks = {32775};
                player.sprites.loadBanks(banks);
                player.sprites.load(35840);
            }
        }

        // The partner's sheet is loaded only for partnerSkin 0.
        if (GameModel.partnerSkin == 0) {
            int[] banks = {32772};
            partner.sprites.loadBanks(banks);
            partner.sprites.load(32768);
        }

        player.box.x = 0;

        // From level 8 on, outside playMode 1, a fifth enemy slot is used.
        if (GameModel.currentLevel >= 8 && GameModel.playMode != 1) {
            enemyCount = 5;
        } else {
            enemyCount = 4;
        }
        enemies = new SlotSet[enemyCount];
        for (int i = 0; i < enemyCount; i++) {
            enemies[i] = new SlotSet();
        }

        // One hit tile, whose checked flag the pickup checks clear.
        enemyHits = new Tile[1];
        for (int i = 0; i < 1; i++) {
            enemyHits[i] = new Tile();
        }

        if (enemySprite == null) {
            enemySprite = new SpriteSheet();
            int[] banks = {32776};
            enemySprite.loadBanks(banks);
            enemySprite.load(32770);
        }
        loadPowerUps();
    }

    /**
     * Allocates three power-up tiles and five lanes and loads a new power-up sheet on every call;
     * loadSprites calls it, so each level load replaces them.
     */
    void loadPowerUps() {
        powerUps = new Tile[3];

        for (int i = 0; i < 3; i++) {
            powerUps[i] = new Tile();
        }
        lanes = new Lane[5];
        for (int i = 0; i < 5; i++) {
            lanes[i] = new Lane();
        }
        powerUpSprite = new SpriteSheet();
        int[] banks = {32778};
        powerUpSprite.loadBanks(banks);
        powerUpSprite.load(32771);
    }

    void updateLevel() {
        // Does nothing outside play (playState 4), even though drawState calls it from other states
        // too.
        if (GameModel.playState == 4) {
            frameCount++;

            // Both spawners run every play frame and refill any inactive slot at once, so a slot
            // that goes inactive is filled again on the next play frame.
            spawnEnemies();
            spawnPowerUps();
            animatePartner();
            animatePlayer();
            updatePlayerShots();
            // With freezeEnemies set everything from here to checkStomp is skipped, including the
            // completion check.
            if (!freezeEnemies) {
                updateEnemies();
                moveEnemyShots();
                checkEnemyContact();
                checkEnemyHits();
                checkPlayerHits();
                updateProgress();
                resolveCollision();
                updateBonuses();
                checkLevelComplete();
                updatePowerUps();
                checkPlayerPickup();
                checkPartnerPickup();
                checkStomp();
            }
            // Player movement and layer scrolling run even while enemies are frozen.
            if (moveUp || moveDown || moveLeft || moveRight) {
                movePlayer();
            }
            scrollClouds();
            scrollGround();
            movePartnerX();
            alignPartnerY();
            // Zero health blocks keys and puts the player in state 1. That animation ends by
            // setting levelEvent 9, which handleLevelEvent turns into game over.
            if (player.health <= 0) {
                player.state = 1;
                keysLocked = true;
            }
        }
    }

    /**
     * The pair scrolls 5 px per frame, and a layer fully past the left edge is placed right after
     * the other. Layer 0 is handled first, while layer 1 has not yet moved this frame, so 5 px are
     * taken off its new x: with 240 px images, layer 0 moves to 0 + 240 - 5 = 235 and layer 1 then
     * steps to -5, leaving no gap.
     */
    void scrollClouds() {
        for (int i = 0; i < 2; i++) {
            clouds[i].x = clouds[i].x - 5;
            if (clouds[i].x + clouds[i].icon.getWidth() < 0) {
                if (i == 0) {
                    clouds[i].icon = groundImages[i];
                    clouds[i].x = clouds[(i + 1) % 2].x + clouds[i].icon.getWidth() - (i + 1) % 2 * 5;
                    clouds[i].y = 0;
                } else {
                    clouds[i].icon = groundImages[i];
                    clouds[i].x = clouds[(i + 1) % 2].x + clouds[i].icon.getWidth() - (i + 1) % 2 * 5;
                    clouds[i].y = 0;
                }
            }
        }
    }

    /**
     * The lower pair scrolls 10 px per frame. A layer fully past the left edge restarts 10 px
     * inside the right edge, with its bottom aligned to the bottom of groundImages[0],
     * independently of the other layer's position.
     */
    void scrollGround() {
        for (int i = 2; i < 4; i++) {
            clouds[i].x = clouds[i].x - 10;
            if (clouds[i].x + clouds[i].icon.getWidth() < 0) {
                if (i == 2) {
                    clouds[i].icon = groundImages[i];
                    clouds[i].x = GameModel.screenWidth - 10;
                    clouds[i].y = groundImages[0].getHeight() - groundImages[2].getHeight();
                } else {
                    clouds[i].icon = groundImages[i];
                    clouds[i].x = GameModel.screenWidth - 10;
                    clouds[i].y = groundImages[0].getHeight() - groundImages[2].getHeight();
                }
            }
        }
    }

    void movePartnerX() {
        // Gap between the player's right edge and the partner's left edge; negative when they
        // overlap.
        int distance = partner.box.x - (player.box.x + player.box.width);

        // The partner follows rightward movement only while the player is past x 5 and the partner
        // is in the left third. Steps are 2, 4, 6 or 8 px for levels 1-3, 4-6, 7-9 and 10-11.
        if (moveRight && player.box.x > 5 && partner.box.x < GameModel.screenWidth / 3) {
            if (GameModel.currentLevel >= 1 && GameModel.currentLevel < 4) {
                partner.box.x = partner.box.x + 2;
            }

            if (GameModel.currentLevel >= 4 && GameModel.currentLevel < 7) {
                partner.box.x = partner.box.x + 4;
            }

            if (GameModel.currentLevel >= 7 && GameModel.currentLevel < 10) {
                partner.box.x = partner.box.x + 6;
            }
            if (GameModel.currentLevel >= 10 && GameModel.currentLevel <= 11) {
                partner.box.x = partner.box.x + 8;
            }
        }
        // Leftward movement pulls the partner 2 px left only while it is more than 10 px ahead of
        // the player's right edge and in the left half of the screen.
        if (moveLeft && distance > 10 && partner.box.x < GameModel.screenWidth >> 1) {
            partner.box.x = partner.box.x - 2;
        }
    }

    void alignPartnerY() {

        // The partner steers vertically toward power-up 0 while it is active and no more than 30
        // px past the right edge. Steps are 2, 4, 5 or 6 px by level band.
        if (powerUps[0].active && powerUps[0].box.x < GameModel.screenWidth + 30) {

            // Levels outside 1 to 11 match no band, and the partner then does not move vertically.
            if (partner.box.y < powerUps[0].box.y) {
                if (GameModel.currentLevel >= 1 && GameModel.currentLevel < 4) {
                    partner.box.y += 2;
                }

                if (GameModel.currentLevel >= 4 && GameModel.currentLevel < 7) {
                    partner.box.y += 4;
                }

                if (GameModel.currentLevel >= 7 && GameModel.currentLevel < 10) {
                    partner.box.y += 5;
                }

                if (GameModel.currentLevel >= 10 && GameModel.currentLevel <= 11) {
                    partner.box.y += 6;
                }
            }

            if (partner.box.y > powerUps[0].box.y) {
                if (GameModel.currentLevel >= 1 && GameModel.currentLevel < 4) {
                    partner.box.y -= 2;
                }

                if (GameModel.currentLevel >= 4 && GameModel.currentLevel < 7) {
                    partner.box.y -= 4;
                }
                if (GameModel.currentLevel >= 7 && GameModel.currentLevel < 10) {
                    partner.box.y -= 5;
                }

                if (GameModel.currentLevel >= 10 && GameModel.currentLevel <= 11) {
                    partner.box.y -= 6;
                }
            }
        }
    }

    /**
     * Moves the player 6 px in one direction per frame, clamped to the play area, then shifts the
     * three anchor rects by the same delta so they stay attached to the box.
     */
    void movePlayer() {
        int x = player.box.x;
        int y = player.box.y;
        if (moveUp) {
            if (player.box.y > Metrics.playTop) {
                player.box.y = player.box.y - 6;
            } else {
                player.box.y = Metrics.playTop;
            }
        } else if (moveLeft) {
            if (player.box.x > 0) {
                player.box.x = player.box.x - 6;
            } else {
                player.box.x = 0;
            }
        } else if (moveRight) {
            if (player.box.x < GameModel.screenWidth - player.box.width) {
                player.box.x = player.box.x + 6;
            } else {
                player.box.x = GameModel.screenWidth - player.box.width;
            }
        } else if (moveDown) {
            // Bottom limit: 11 px above the screen bottom on screens 120 px tall or less, else 11
            // px above Metrics.playBottom; the player's bottom edge is held above it.
            int limit = GameModel.screenHeight - 11;
            if (GameModel.screenHeight > 120) {
                limit = Metrics.playBottom - 11;
            }
            if (player.box.y < limit - player.box.height) {
                player.box.y = player.box.y + 6;
            } else {
                player.box.y = limit - player.box.height;
            }
        }
        player.anchors[0].x += player.box.x - x;
        player.anchors[0].y += player.box.y - y;
        player.anchors[1].x += player.box.x - x;
        player.anchors[1].y += player.box.y - y;
        player.anchors[2].x += player.box.x - x;
        player.anchors[2].y += player.box.y - y;
    }

    void updatePowerUps() {
        // Only powerUps[0] is updated.
        for (int i = 0; i < 1; i++) {
            if (powerUps[i].active) {
                switch (powerUps[i].state) {
                    // States 0-2 scroll left 10 px per frame. The off-screen test runs only when
                    // an animation cycle ends, and then frees the tile's lanes entry and
                    // zeroes its health.
                    case 0:
                        powerUps[i].stateTime++;
                        powerUps[i].box.x -= 10;

                        if (powerUps[i].stateTime == powerUpSprite.animGroups[0].duration) {
                            if (powerUps[i].box.x + powerUpSprite.animGroups[0].frameWidth < 0) {
                                powerUps[i].active = false;
                                lanes[powerUps[i].powerUpLane].occupied = false;
                                powerUps[i].health = 0;
                            }
                            powerUps[i].stateTime = 0;
                            // Resetting to the same state restarts its looping animation.
                            powerUps[i].state = 0;
                        }
                        break;

                    case 1:
                        powerUps[i].stateTime++;
                        powerUps[i].box.x -= 10;

                        if (powerUps[i].stateTime == powerUpSprite.animGroups[1].duration) {
                            if (powerUps[i].box.x + powerUpSprite.animGroups[1].frameWidth < 0) {
                                powerUps[i].active = false;
                                lanes[powerUps[i].powerUpLane].occupied = false;
                                powerUps[i].health = 0;
                            }
                            powerUps[i].stateTime = 0;
                            powerUps[i].state = 1;
                        }
                        break;

                    case 2:
                        powerUps[i].stateTime++;
                        powerUps[i].box.x -= 10;

                        if (powerUps[i].stateTime == powerUpSprite.animGroups[2].duration) {
                            if (powerUps[i].box.x + powerUpSprite.animGroups[2].frameWidth < 0) {
                                powerUps[i].active = false;
                                lanes[powerUps[i].powerUpLane].occupied = false;
                                powerUps[i].health = 0;
                            }
                            powerUps[i].stateTime = 0;
                            powerUps[i].state = 2;
                        }
                        break;
                    // State 3 is the pickup animation. The tile plays it out in place, then
                    // deactivates and clears pickupPlaying.
                    case 3:
                        powerUps[i].stateTime++;
                        if (powerUps[i].stateTime >= powerUpSprite.animGroups[3].duration) {
                            powerUps[i].stateTime = 0;
                            powerUps[i].state = 0;
                            pickupPlaying = false;
                            powerUps[i].active = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    void enterLevelSummary() {
        // Only playMode 0 leaves for the summary (playState 13). Objects are cleared and its images
        // loaded first.
        if (GameModel.playMode == 0) {
            GameModel.playerDied = false;
            GameModel.playState = 13;
            clearObjects();
            loadStateImages();
            gameCanvas.stopSound();
        }
    }

    /**
     * Runs each unfrozen play frame in playMode 0 and fires once progress reaches barWidth.
     * keysLocked and playState 21 stop play, and on the next frame drawState's playState 21 branch
     * calls enterLevelSummary.
     */
    void checkLevelComplete() {
        if (GameModel.playMode == 0) {
            switch (GameModel.currentLevel) {
                case 1:
                    // Finishing a level adds all five bonuses to the level score and that score to
                    // the running total. The total is mirrored into GameModel.carriedTotal, which
                    // setupLevel restores, and saved. Levels 1-10 also advance currentLevel.
                    if (progress >= barWidth) {
                        keysLocked = true;
                        gameCanvas.stopSound();
                        gameCanvas.playSound((byte) 5);
                        GameModel.playState = 21;
                        GameModel.currentLevel++;
                        game.reachedLevel = GameModel.currentLevel;
                        // Example: 120 points from kills, bonusEarly 100, bonusNoHit 200, no stomp
                        // or pickup and 20 health (1000) give a levelScore of 1420.
                        game.levelScore += bonusEarly + bonusNoHit + bonusStomp + bonusPickup + bonusHealth;
                        noHitBonusLost = false;
                        GameModel.totalScore += game.levelScore;
                        GameModel.carriedTotal = GameModel.totalScore;
                        game.menuController.save();
                    }
                    break;
                case 2:
                    if (progress >= barWidth) {
                        gameCanvas.stopSound();
                        gameCanvas.playSound((byte) 5);
                        keysLocked = true;
                        GameModel.playState = 21;
                        game.levelScore += bonusEarly + bonusNoHit + bonusStomp + bonusPickup + bonusHealth;
                        GameModel.totalScore += game.levelScore;
                        GameModel.carriedTotal = GameModel.totalScore;
                        GameModel.currentLevel++;
                        game.reachedLevel = GameModel.currentLevel;
                        game.menuController.save();
                    }
                    break;
                case 3:
                    if (progress >= barWidth) {
                        gameCanvas.stopSound();
                        gameCanvas.playSound((byte) 5);
                        keysLocked = true;
                        GameModel.playState = 21;
                        // Level 3 also resets skinIndex to 0 before advancing.
                        GameModel.skinIndex = 0;
                        GameModel.currentLevel++;
                        game.reachedLevel = GameModel.currentLevel;
                        game.levelScore += bonusEarly + bonusNoHit + bonusStomp + bonusPickup + bonusHealth;
                        GameModel.totalScore += game.levelScore;
                        GameModel.carriedTotal = GameModel.totalScore;
                        game.menuController.save();
                    }
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    if (progress >= barWidth) {
                        gameCanvas.stopSound();
                        gameCanvas.playSound((byte) 5);
                        keysLocked = true;
                        GameModel.playState = 21;
                        GameModel.currentLevel++;
                        game.reachedLevel = GameModel.currentLevel;
                        game.levelScore += bonusEarly + bonusNoHit + bonusStomp + bonusPickup + bonusHealth;
                        GameModel.totalScore += game.levelScore;
                        GameModel.carriedTotal = GameModel.totalScore;
                        game.menuController.save();
                    }
                    break;
                case 11:
                    // Level 11 does not advance. The level is rebuilt and levelEvent is set to 10.
                    if (progress >= barWidth) {
                        gameCanvas.stopSound();
                        gameCanvas.playSound((byte) 5);
                        keysLocked = true;
                        GameModel.playState = 21;
                        game.reachedLevel = GameModel.currentLevel;
                        GameModel.skinIndex = 0;
                        game.levelScore += bonusEarly + bonusNoHit + bonusStomp + bonusPickup + bonusHealth;
                        GameModel.totalScore += game.levelScore;
                        GameModel.carriedTotal = GameModel.totalScore;
                        setupLevel();
                        game.menuController.save();
                        GameModel.levelEvent = 10;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    void updateProgress() {
        switch (GameModel.currentLevel) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                // The level ends when stepCount reaches 200, i.e. after 200 * framesPerStep frames.
                // With a 240 px screen in level 1, framesPerStep is 1100 / 240 = 4, so 800 frames,
                // and progress then equals barWidth.
                stepCount = frameCount / framesPerStep;
                progress = barWidth * stepCount / 200;
                break;
            default:
                break;
        }
    }

    /**
     * Separates player and partner vertically by 10 px per frame when their lower-half rects
     * overlap. The rects come from drawPlayfield, so in play they reflect the previous frame's
     * draw. Which one moves depends on who is higher, whether the player is moving toward the
     * partner, and how close each is to Metrics.playTop or the bottom margin.
     */
    void resolveCollision() {
        if (intersects(player.playerRect, partner.partnerRect)) {
            // Player above or level with the partner: the player rises unless moving down, in
            // which case the partner is pushed down while it has room.
            if (player.box.y <= partner.box.y && player.box.y >= Metrics.playTop + 10) {
                if (!moveDown && player.box.y >= Metrics.playTop + 10) {
                    player.box.y -= 10;
                    if (player.box.y == Metrics.playTop) {
                        partner.box.y += 10;
                    }
                } else if (player.box.y >= Metrics.playTop + 10 && partner.box.y <= GameModel.screenHeight - 78 + 5) {
                    partner.box.y += 10;
                } else {
                    player.box.y -= 10;
                }
            } else if (player.box.y >= partner.box.y && player.box.y <= GameModel.screenHeight - 78) {
                if (!moveUp && player.box.y <= GameModel.screenHeight - 78) {
                    player.box.y += 10;
                    if (player.box.y == GameModel.screenHeight - 78) {
                        partner.box.y -= 10;
                    }
                } else if (player.box.y <= GameModel.screenHeight - 78 && partner.box.y >= Metrics.playTop) {
                    partner.box.y -= 10;
                    if (player.box.y <= Metrics.playTop + 20) {
                        player.box.y = Metrics.playTop + 35;
                    }
                } else {
                    player.box.y += 10;
                }
            }
        }
    }

    void updateBonuses() {
        // stepCount holds each value for framesPerStep frames, so these exact-match marks are hit.
        // On a 240 px screen, 24 steps set bonusEarly to 100. At 60 steps bonusNoHit becomes 200,
        // unless the player was hit (state 2) before that, which zeroes it for the level.
        if (stepCount == GameModel.screenWidth / 10) {
            bonusEarly = 100;
        }
        if (stepCount <= GameModel.screenWidth / 4 && player.state == 2) {
            noHitBonusLost = true;
            bonusNoHit = 0;
        }
        if (stepCount == GameModel.screenWidth / 4 && !noHitBonusLost) {
            bonusNoHit = 200;
        }
        // Stomp and pickup bonuses copy running totals once the first of each is earned; the flags
        // stay set for the rest of the GameScreen.
        if (stompBonusEarned) {
            bonusStomp = stompBonus;
        }
        if (pickupBonusEarned) {
            bonusPickup = pickupBonus;
        }
        // Health is worth 50 per point, up to 1500 at the full 30.
        bonusHealth = player.health * 50;
    }

    // Partner picks up a power-up
    void checkPartnerPickup() {
        // A partner pickup removes the tile at once, with no pickup animation and no health. Kind
        // 1 still grants doubleShot but no pickup bonus; kind 2 only resets jumpCount and the
        // player's stateTime, without the shield state.
        Rect partnerRect = new Rect();
        for (int i = 0; i < 1; i++) {
            if (powerUps[i].active) {
                partnerRect.x = partner.box.x;
                partnerRect.y = partner.box.y;
                partnerRect.width = partner.box.width;
                partnerRect.height = partner.box.height;
                enemyHits[i].checked = false;
                if (intersects(partnerRect, powerUps[i].box)) {
                    pickupPlaying = true;
                    partnerPickedUp = true;
                    playerPickedUp = false;

                    if (powerUps[i].state == 0) {
                        powerUps[i].active = false;
                        powerUps[i].stateTime = 0;
                    } else if (powerUps[i].state == 1) {
                        powerUps[i].active = false;
                        doubleShot = true;
                        powerUps[i].stateTime = 0;
                    } else if (powerUps[i].state == 2) {
                        jumpCount = 0;
                        powerUps[i].active = false;
                        powerUps[i].stateTime = 0;
                        player.stateTime = 0;
                    }
                }
            }
        }
    }

    // Player picks up a power-up
    void checkPlayerPickup() {
        Rect pickupRect = new Rect();
        for (int i = 0; i < 1; i++) {
            if (powerUps[i].active) {
                // The pickup box starts 60 px into the player's box and is 53 px narrower: with
                // the 58 px width setupLevel sets, it covers x + 60 to x + 65, just past the right
                // edge.
                pickupRect.x = player.box.x + 60;
                pickupRect.y = player.box.y;
                pickupRect.width = player.box.width - 53;
                pickupRect.height = player.box.height;
                enemyHits[i].checked = false;
                if (intersects(pickupRect, powerUps[i].box)) {
                    pickupPlaying = true;
                    playerPickedUp = true;
                    partnerPickedUp = false;
                    System.out.println("coming continuously");

                    if (powerUps[i].state == 0) {
                        // Health rises by 1 and is capped at 30.
                        if (player.health <= 30) {
                            player.health = player.health + 1;

                            if (player.health >= 30) {
                                player.health = 30;
                            }
                        }
                        // State 3 keeps the tile active while its pickup animation plays at the
                        // player, drawn by drawPlayerPickup.
                        powerUps[i].state = 3;
                        powerUps[i].stateTime = 0;
                    } else if (powerUps[i].state == 1) {
                        powerUps[i].state = 3;
                        // Each double-shot pickup adds 50 to the pickup bonus and turns on
                        // doubleShot.
                        pickupBonusEarned = true;
                        pickupBonus += 50;
                        doubleShot = true;
                        powerUps[i].stateTime = 0;
                    } else if (powerUps[i].state == 2) {
                        // State 5 protects the player from shots and contact damage. animatePlayer
                        // keeps it until shieldTimer, counted per drawn frame, passes 250.
                        player.state = 5;
                        jumpCount = 0;
                        powerUps[i].state = 3;
                        powerUps[i].stateTime = 0;
                        player.stateTime = 0;
                    }
                }
            }
        }
    }

    /**
     * Each in-flight enemy shot overlapping the full player box costs 1 health and is removed,
     * unless the player is in state 5, in which case the shot stays in flight. A hit that leaves
     * health at 0 or below starts the death state 1 and locks keys; otherwise the player enters
     * state 2.
     */
    void checkPlayerHits() {
        Rect playerRect = new Rect();
        for (int x = 0; x < enemyCount; x++) {
            for (int i = 0; i < 3; i++) {
                if (enemies[x].shots[i].inFlight) {
                    playerRect.x = player.box.x;
                    playerRect.y = player.box.y;
                    playerRect.width = player.box.width;
                    playerRect.height = player.box.height;
                    if (intersects(playerRect, enemies[x].shots[i].bounds) && player.state != 5) {
                        if (player.state != 5) {
                            player.health = player.health - 1;
                        }
                        if (player.health <= 0) {
                            if (player.state != 1) {
                                player.stateTime = 0;
                            }
                            player.stateTime = 0;
                            player.state = 1;
                            enemies[x].shots[i].inFlight = false;
                            keysLocked = true;
                        } else {
                            player.stateTime = 0;
                            player.state = 2;
                            enemies[x].shots[i].inFlight = false;
                        }
                    }
                }
            }
        }
    }

    void checkEnemyHits() {
        Rect shotRect = new Rect();
        Rect enemyRect = new Rect();
        for (int x = 0; x < enemyCount; x++) {
            // Player shots only hurt living enemies, and only while player.locked is clear.
            if (enemies[x].active && enemies[x].health > 0 && !player.locked) {
                int enemyHit = 0;
                enemyRect.x = enemies[x].box.x;
                enemyRect.y = enemies[x].box.y;
                enemyRect.width = enemies[x].box.width;
                enemyRect.height = enemies[x].box.height;
                // States 0 and 3 hit with the first shotCount shots, each removed on contact;
                // state 6 hits with an area in front of anchor 1.
                switch (player.state) {
                    case 0:
                    case 3:
                        for (int i = 0; i < Metrics.shotCount; i++) {
                            if (player.attacks[i].inFlight) {
                                shotRect.x = player.attacks[i].bounds.x;
                                shotRect.y = player.attacks[i].bounds.y;
                                // The shot box is widened and heightened by 10 px for the test.
                                shotRect.width = player.attacks[i].bounds.width + 10;
                                shotRect.height = player.attacks[i].bounds.height + 10;
                                if (intersects(shotRect, enemyRect)) {
                                    enemyHit = 1;
                                    player.attacks[i].inFlight = false;
                                    if (doubleShot) {
                                        enemies[x].health = enemies[x].health - 2;
                                    } else {
                                        enemies[x].health = enemies[x].health - 1;
                                    }
                                }
                            }
                        }
                        break;
                    case 6:
                        shotRect.x = player.anchors[1].x + player.anchors[1].width;
                        shotRect.width = player.sprites.animGroups[player.state].frameWidth - player.anchors[1].width - 7;
                        shotRect.y = player.box.y - 85;
                        // Addition binds before the shift, so the height is (85 + anchor 1's y
                        // offset from the box) * 2: an offset of 20 gives 210.
                        shotRect.height = 85 + (player.anchors[1].y - player.box.y) << 1;
                        if (intersects(shotRect, enemyRect)) {
                            enemyHit = 1;
                            enemies[x].health = enemies[x].health - 2;
                        }
                        break;
                    default:
                        break;
                }
                if (enemyHit != 0) {
                    // A kill sets the kind's death state, shifts the enemy 8 px left and up, and
                    // scores 10 for kinds 0 and 1 or 20 for kinds 2, 3, 4 and 6; kind 1 keeps its
                    // state.
                    if (enemies[x].health <= 0) {
                        if (enemies[x].kind == 0) {
                            enemies[x].state = 1;
                            enemies[x].box.x -= 8;
                            enemies[x].box.y -= 8;
                            game.levelScore += 10;
                        } else if (enemies[x].kind == 1) {
                            enemies[x].box.x -= 8;
                            enemies[x].box.y -= 8;
                            game.levelScore += 10;
                        } else if (enemies[x].kind == 2) {
                            enemies[x].state = 0;
                            enemies[x].box.x -= 8;
                            enemies[x].box.y -= 8;
                            game.levelScore += 20;
                        } else if (enemies[x].kind == 3) {
                            enemies[x].state = 4;
                            enemies[x].box.x -= 8;
                            enemies[x].box.y -= 8;
                            game.levelScore += 20;
                        } else if (enemies[x].kind == 4) {
                            enemies[x].state = 5;
                            enemies[x].box.x -= 8;
                            enemies[x].box.y -= 8;
                            game.levelScore += 20;
                        } else if (enemies[x].kind == 6) {
                            enemies[x].state = 14;
                            enemies[x].box.x -= 8;
                            enemies[x].box.y -= 8;
                            game.levelScore += 20;
                        }
                    } else if ((enemies[x].health == 0 || enemies[x].kind != 2)
                            && (enemies[x].health == 0 || enemies[x].kind != 3)
                            && (enemies[x].health == 0 || enemies[x].kind != 4)
                            && enemies[x].health != 0 && enemies[x].kind == 6) {
                        // As health is above 0 here, the test above holds only for kind 6: a
                        // surviving kind 6 sets player.locked, which stops further shot damage
                        // until code 21 in play or the end of player state 4 clears it.
                        player.locked = true;
                    }

                    // Restarts the hit enemy's animation.
                    enemies[x].stateTime = 0;
                }
            }
        }
    }

    /**
     * Tests the partner's bottom quarter against every active kind 3 enemy and sets partner state
     * 1, which animatePartner plays once before returning to 0. With the 39 px height from
     * setupLevel the strip starts 27 px down and is 9 px tall.
     */
    void checkStomp() {
        Rect footRect = new Rect();
        Rect enemyRect = new Rect();
        footRect.x = partner.box.x;
        footRect.y = partner.box.y + partner.box.height / 4 * 3;
        footRect.width = partner.box.width;
        footRect.height = partner.box.height / 4;
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].active && enemies[i].kind == 3) {
                enemyRect.x = enemies[i].box.x;
                enemyRect.y = enemies[i].box.y;
                enemyRect.width = enemies[i].box.width;
                enemyRect.height = enemies[i].box.height;
                if (intersects(footRect, enemyRect)) {
                    partner.state = 1;
                }
            }
        }
    }

    /**
     * Tests the player's bottom sixth against each living enemy; kind 3 offers its left half at
     * full height, the others their lower half. Every overlapping frame costs the enemy 1 health,
     * except kind 6, and the player 1, except in state 5. With the 39 px height the player strip
     * starts 30 px down and is 6 px tall.
     */
    void checkEnemyContact() {
        Rect playerRect = new Rect();
        Rect enemyRect = new Rect();
        for (int x = 0; x < enemyCount; x++) {
            if (enemies[x].active && enemies[x].health > 0) {
                if (enemies[x].kind == 3) {
                    enemyRect.x = enemies[x].box.x;
                    enemyRect.y = enemies[x].box.y;
                    enemyRect.width = enemies[x].box.width / 2;
                    enemyRect.height = enemies[x].box.height;
                } else {
                    enemyRect.x = enemies[x].box.x;
                    enemyRect.width = enemies[x].box.width;
                    enemyRect.y = enemies[x].box.y + enemies[x].box.height / 2;
                    enemyRect.height = enemies[x].box.height / 2;
                }
                playerRect.x = player.box.x;
                playerRect.y = player.box.y + player.box.height / 6 * 5;
                playerRect.width = player.box.width;
                playerRect.height = player.box.height / 6;
                if (intersects(playerRect, enemyRect)) {
                    if (enemies[x].kind != 6) {
                        enemies[x].health = enemies[x].health - 1;
                    }
                    if (player.state != 5) {
                        player.health = player.health - 1;
                    }
                    // When contact kills the enemy the player enters state 2 unless shielded; a
                    // kind 3 kill instead sets enemy state 4 and player state 3, whose animation
                    // launches player shots on its next update, and adds 50 to the stomp bonus.
                    if (enemies[x].health <= 0) {
                        player.stateTime = 0;
                        if (player.state != 5) {
                            player.state = 2;
                        }
                        if (enemies[x].kind == 3) {
                            enemies[x].state = 4;
                            player.state = 3;
                            stompBonusEarned = true;
                            stompBonus += 50;
                        }
                    }
                }
            }
        }
    }

    /**
     * Overlap test with strict edges on x and at the top, but a shared horizontal edge counts: r1
     * at y 0 with height 10 touches r2 at y 10 and returns true, while the same layout on x
     * returns false.
     */
    boolean intersects(Rect r1, Rect r2) {
        if (r1.x + r1.width > r2.x &&
                r1.x < r2.x + r2.width &&
                r1.y + r1.height >= r2.y &&
                r1.y < r2.y + r2.height) {
            return true;
        }
        return false;
    }

    void moveEnemyShots() {
        // Every shot's frame counter rises each frame, in flight or not, and updateEnemies uses it
        // as the reload delay. In-flight shots move 10 + speedOffset px left, 17 px for
        // speedOffset 7, and are dropped once x + 10 is below 0.
        for (int x = 0; x < enemyCount; x++) {
            for (int i = 0; i < 3; i++) {
                enemies[x].shots[i].frame++;
                if (enemies[x].shots[i].inFlight) {
                    enemies[x].shots[i].bounds.x -= 10 + enemies[x].speedOffset;
                    if (enemies[x].shots[i].bounds.x + 5 + 5 < 0) {
                        enemies[x].shots[i].inFlight = false;
                    }
                }
            }
        }
    }

    /**
     * Advances each active slot by its state. States 0 to 5 move left and, only at the end of an
     * animation cycle, test whether the enemy left the screen and try to fire; states 6 to 15 play
     * one animation and then switch state or deactivate. Since the tests happen only at cycle
     * ends, an enemy can stay active past the left edge until its cycle finishes.
     */
    void updateEnemies() {
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].active) {
                switch (enemies[i].state) {
                    case 0:
                        enemies[i].stateTime++;
                        enemies[i].box.x -= 10;

                        // The off-screen test uses the frame width of group skinIndex * 3.
                        if (enemies[i].stateTime == enemySprite.animGroups[enemies[i].state].duration) {
                            if (enemies[i].box.x + enemySprite.animGroups[GameModel.skinIndex * 3].frameWidth < 0) {
                                enemies[i].active = false;
                                enemies[i].health = 0;
                            }

                            enemies[i].stateTime = 0;
                            // Fires from the first of shots 0 and 1 that is free and has waited
                            // more than 20 frames, and only once the enemy is within one own width
                            // of the right edge. The shot starts 2 px left of the enemy, near its
                            // vertical middle.
                            for (int j = 0; j < 2; j++) {
                                if (enemies[i].box.x < GameModel.screenWidth + enemies[i].box.width
                                        && !enemies[i].shots[j].inFlight && enemies[i].shots[j].frame > 20) {
                                    enemies[i].state = 0;
                                    enemies[i].shots[j].inFlight = true;
                                    enemies[i].shots[j].frame = 0;
                                    enemies[i].shots[j].bounds.x = enemies[i].box.x - 2;
                                    enemies[i].shots[j].bounds.y = enemies[i].box.y + enemySprite.animGroups[GameModel.skinIndex * 3].frameHeight / 2 - 5;
                                    break;
                                }
                            }
                        }
                        break;

                    // State 1 scrolls 12 px per frame and never fires.
                    case 1:
                        enemies[i].stateTime++;
                        enemies[i].box.x -= 12;

                        if (enemies[i].stateTime == enemySprite.animGroups[enemies[i].state].duration) {
                            if (enemies[i].box.x + enemySprite.animGroups[1].frameWidth < 0) {
                                enemies[i].active = false;
                                lanes[enemies[i].laneIndex].occupied = false;
                                enemies[i].health = 0;
                            }

                            enemies[i].stateTime = 0;
                            enemies[i].state = 1;
                        }
                        break;

                    case 2:
                        enemies[i].stateTime++;
                        enemies[i].box.x -= 10;

                        if (enemies[i].stateTime == enemySprite.animGroups[enemies[i].state].duration) {
                            if (enemies[i].box.x + enemySprite.animGroups[2].frameWidth < 0) {
                                enemies[i].active = false;
                                lanes[enemies[i].laneIndex].occupied = false;
                                enemies[i].health = 0;
                            }

                            enemies[i].stateTime = 0;
                            for (int j = 0; j < 1; j++) {
                                // State 2 fires only shot 0, after more than 10 frames, and only
                                // when fully on screen, from enemyShotOffset px inside its right
                                // edge.
                                if (enemies[i].box.x + enemies[i].box.width < GameModel.screenWidth
                                        && !enemies[i].shots[j].inFlight && enemies[i].shots[j].frame > 10) {
                                    enemies[i].state = 2;
                                    enemies[i].shots[j].inFlight = true;
                                    enemies[i].shots[j].frame = 0;
                                    enemies[i].shots[j].bounds.x = enemies[i].box.x + enemies[i].box.width - Metrics.enemyShotOffset;
                                    enemies[i].shots[j].bounds.y = enemies[i].box.y + enemySprite.animGroups[2].frameHeight / 2 - 11;
                                    break;
                                }
                            }
                        }
                        break;

                    // State 3 scrolls 10 px per frame without firing.
                    case 3:
                        enemies[i].stateTime++;
                        enemies[i].box.x -= 10;

                        if (enemies[i].stateTime == enemySprite.animGroups[enemies[i].state].duration) {
                            if (enemies[i].box.x + enemySprite.animGroups[2].frameWidth < 0) {
                                enemies[i].active = false;
                                lanes[enemies[i].laneIndex].occupied = false;
                            }

                            enemies[i].stateTime = 0;
                            enemies[i].state = 3;
                        }
                        break;

                    // States 4 and 5 behave like state 0, each testing the frame width of its own
                    // skin group.
                    case 4:
                        enemies[i].stateTime++;
                        enemies[i].box.x -= 10;

                        if (enemies[i].stateTime == enemySprite.animGroups[enemies[i].state].duration) {
                            if (enemies[i].box.x + enemySprite.animGroups[4 + GameModel.skinIndex * 3].frameWidth < 0) {
                                enemies[i].active = false;
                                enemies[i].health = 0;
                            }

                            enemies[i].stateTime = 0;
                            for (int j = 0; j < 2; j++) {
                                if (enemies[i].box.x < GameModel.screenWidth + enemies[i].box.width
                                        && !enemies[i].shots[j].inFlight && enemies[i].shots[j].frame > 20) {
                                    enemies[i].state = 4;
                                    enemies[i].shots[j].inFlight = true;
                                    enemies[i].shots[j].frame = 0;
                                    enemies[i].shots[j].bounds.x = enemies[i].box.x - 2;
                                    enemies[i].shots[j].bounds.y = enemies[i].box.y + enemySprite.animGroups[GameModel.skinIndex * 3].frameHeight / 2 - 5;
                                    break;
                                }
                            }
                        }
                        break;

                    case 5:
                        enemies[i].stateTime++;
                        enemies[i].box.x -= 10;

                        if (enemies[i].stateTime == enemySprite.animGroups[enemies[i].state].duration) {
                            if (enemies[i].box.x + enemySprite.animGroups[5 + GameModel.skinIndex * 3].frameWidth < 0) {
                                enemies[i].active = false;
                                enemies[i].health = 0;
                            }

                            enemies[i].stateTime = 0;
                            for (int j = 0; j < 2; j++) {
                                if (enemies[i].box.x < GameModel.screenWidth + enemies[i].box.width
                                        && !enemies[i].shots[j].inFlight && enemies[i].shots[j].frame > 20) {
                                    enemies[i].state = 5;
                                    enemies[i].shots[j].inFlight = true;
                                    enemies[i].shots[j].frame = 0;
                                    enemies[i].shots[j].bounds.x = enemies[i].box.x - 2;
                                    enemies[i].shots[j].bounds.y = enemies[i].box.y + enemySprite.animGroups[GameModel.skinIndex * 3].frameHeight / 2 - 5;
                                    break;
                                }
                            }
                        }
                        break;

                    // At the end of the animation the slot stays active and switches to state
                    // skinIndex * 3.
                    case 6:
                    case 9:
                        enemies[i].stateTime++;
                        if (enemies[i].stateTime == enemySprite.animGroups[enemies[i].state].duration) {
                            enemies[i].stateTime = 0;
                            enemies[i].active = true;
                            lanes[enemies[i].laneIndex].occupied = false;
                            enemies[i].state = (byte) (GameModel.skinIndex * 3);
                        }
                        break;

                    // These states deactivate the slot at the end of their animation, so
                    // spawnEnemies refills it on the next play frame.
                    case 7:
                    case 10:
                        enemies[i].stateTime++;
                        if (enemies[i].stateTime == enemySprite.animGroups[enemies[i].state].duration) {
                            enemies[i].active = false;
                            lanes[enemies[i].laneIndex].occupied = false;
                            enemies[i].state = (byte) (GameModel.skinIndex * 3);
                            enemies[i].stateTime = 0;
                        }
                        break;

                    case 8:
                        enemies[i].stateTime++;
                        if (enemies[i].stateTime == enemySprite.animGroups[enemies[i].state].duration) {
                            enemies[i].active = false;
                            lanes[enemies[i].laneIndex].occupied = false;
                            enemies[i].state = 2;
                            enemies[i].stateTime = 0;
                        }
                        break;

                    case 11:
                        enemies[i].stateTime++;
                        if (enemies[i].stateTime == enemySprite.animGroups[enemies[i].state].duration) {
                            enemies[i].active = false;
                            lanes[enemies[i].laneIndex].occupied = false;
                            enemies[i].state = 1;
                            enemies[i].stateTime = 0;
                        }
                        break;

                    case 12:
                        // State 12 advances only while the player has health; at each cycle end it
                        // fires the first free of three shots from 27 px right of and 8 px below
                        // the box corner and moves to state 15.
                        if (player.health > 0) {
                            enemies[i].stateTime++;

                            if (enemies[i].stateTime == enemySprite.animGroups[enemies[i].state].duration) {
                                enemies[i].stateTime = 0;
                                enemies[i].active = true;
                                for (int j = 0; j < 3; j++) {
                                    if (!enemies[i].shots[j].inFlight) {
                                        enemies[i].state = 15;
                                        enemies[i].shots[j].frame = 0;
                                        enemies[i].shots[j].inFlight = true;
                                        enemies[i].shots[j].bounds.x = enemies[i].box.x + 27;
                                        enemies[i].shots[j].bounds.y = enemies[i].box.y + 8;
                                        break;
                                    }
                                    enemies[i].state = 15;
                                }
                            }
                            onFrame();
                        }
                        break;

                    case 13:
                        enemies[i].stateTime++;
                        if (enemies[i].stateTime == enemySprite.animGroups[enemies[i].state].duration) {
                            enemies[i].stateTime = 0;
                            enemies[i].state = 15;
                        }
                        onFrame();
                        break;

                    // Deactivates at the end without resetting stateTime; spawnEnemy resets it
                    // when the slot is refilled.
                    case 14:
                        enemies[i].stateTime++;
                        if (enemies[i].stateTime == enemySprite.animGroups[enemies[i].state].duration) {
                            enemies[i].active = false;
                            enemies[i].state = 14;
                        }
                        onFrame();
                        break;

                    case 15:
                        enemies[i].stateTime++;
                        if (enemies[i].stateTime == enemySprite.animGroups[enemies[i].state].duration) {
                            enemies[i].stateTime = 0;
                            enemies[i].active = true;
                            enemies[i].state = 15;
                        }
                        onFrame();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shot 0 flies straight right 20 px per frame; with doubleShot, shots 1 and 2 also fly right
     * while drifting 10 px down and up per frame. Each is dropped once its x passes the right
     * edge.
     */
    void updatePlayerShots() {
        if (player.attacks[0].inFlight) {
            player.attacks[0].bounds.x += 20;
            if (player.attacks[0].bounds.x > GameModel.screenWidth) {
                player.attacks[0].inFlight = false;
            }
        }
        if (doubleShot) {
            if (player.attacks[1].inFlight) {
                player.attacks[1].bounds.x += 20;
                player.attacks[1].bounds.y += 10;
                if (player.attacks[1].bounds.x > GameModel.screenWidth) {
                    player.attacks[1].inFlight = false;
                }
            }
            if (player.attacks[2].inFlight) {
                player.attacks[2].bounds.x += 20;
                player.attacks[2].bounds.y -= 10;
                if (player.attacks[2].bounds.x > GameModel.screenWidth) {
                    player.attacks[2].inFlight = false;
                }
            }
        }
    }

    void spawnEnemies() {
        if (GameModel.playMode == 0) {
            // Every inactive slot is refilled on every call, so an enemy reappears as soon as one
            // is removed. In level 12 no case matches and the slot's previous kind is reused.
            for (int i = 0; i < enemyCount; i++) {
                if (!enemies[i].active) {
                    switch (GameModel.currentLevel) {
                        case 1:
                        {
                            byte[] kinds = {0, 1, 3};
                            // randomInRange is inclusive, so (0, 2) can pick each of the three
                            // kinds.
                            enemies[i].kind = kinds[randomInRange(0, 2)];
                            break;
                        }
                        case 2:
                        {
                            byte[] kinds = {0, 1, 3};
                            // randomInRange(0, 0) is always 0. In level 2 before frame 550, and in
                            // levels 5 and 6 before frame 275, only kind 0 appears.
                            if (frameCount < 550) {
                                enemies[i].kind = kinds[randomInRange(0, 0)];
                                break;
                            }
                            enemies[i].kind = kinds[randomInRange(0, 2)];
                            break;
                        }
                        case 3:
                        case 4:
                        case 8:
                        case 11:
                        {
                            byte[] kinds = {1, 4, 3, 2};
                            enemies[i].kind = kinds[randomInRange(0, 3)];
                            break;
                        }
                        case 5:
                        case 6:
                        {
                            byte[] kinds = {0, 1, 3};
                            if (frameCount < 275) {
                                enemies[i].kind = kinds[randomInRange(0, 0)];
                                break;
                            }
                            enemies[i].kind = kinds[randomInRange(0, 2)];
                            break;
                        }
                        case 7:
                        {
                            byte[] kinds = {3, 4, 1, 2};
                            enemies[i].kind = kinds[randomInRange(0, 3)];
                            break;
                        }
                        case 9:
                        case 10:
                        {
                            byte[] kinds = {0, 1, 3};
                            enemies[i].kind = kinds[randomInRange(0, 2)];
                            break;
                        }
                        default:
                            break;
                    }
                    spawnEnemy(enemies[i].kind, i);
                }
            }
            return;
        }
        if (GameModel.playMode == 1) {
            for (int i = 0; i < enemyCount; i++) {
                if (!enemies[i].active) {
                    // playMode 1 picks any of kinds 0 to 4, whatever the level.
                    byte[] kinds = {0, 1, 2, 3, 4};
                    enemies[i].kind = kinds[randomInRange(0, 4)];
                    spawnEnemy(enemies[i].kind, i);
                }
            }
        }
    }

    void spawnPowerUps() {
        for (int i = 0; i < 1; i++) {
            // Repeated entries weight the pick. In levels 4-11, kind 0 has a 2 in 4 chance; in
            // levels 1-3 each kind has 1 in 3.
            if (!powerUps[i].active) {
                switch (GameModel.currentLevel) {
                    case 1:
                    case 2:
                    {
                        // The discarded call only advances randomSource before the real pick.
                        randomInRange(0, 0);
                        byte[] kinds = {0, 2, 1};
                        powerUps[i].kind = kinds[randomInRange(0, 2)];
                        break;
                    }
                    case 3:
                    {
                        byte[] kinds = {0, 1, 2};
                        powerUps[i].kind = kinds[randomInRange(0, 2)];
                        break;
                    }
                    case 4:
                    case 5:
                    case 6:
                    {
                        randomInRange(0, 2);
                        byte[] kinds = {0, 1, 0, 2};
                        powerUps[i].kind = kinds[randomInRange(0, 3)];
                        break;
                    }
                    case 7:
                    {
                        randomInRange(0, 3);
                        byte[] kinds = {0, 0, 1, 2};
                        powerUps[i].kind = kinds[randomInRange(0, 3)];
                        break;
                    }
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    {
                        byte[] kinds = {0, 2, 0, 1};
                        powerUps[i].kind = kinds[randomInRange(0, 3)];
                        break;
                    }
                    default:
                        break;
                }
                // spawnPowerUp also raises the kind's popup on its first spawn, and it runs
                // whenever the tile is inactive, for example on the frame after a pickup animation
                // ends.
                spawnPowerUp(powerUps[i].kind, i);
            }
        }
    }

    /**
     * Only drawState's playState 4 branch calls this, so the switch to playState 9 or 10 stops it
     * repeating even though levelEvent keeps its value until setupLevel sets 4 again.
     */
    public void handleLevelEvent() {
        switch (GameModel.levelEvent) {
            // levelEvent 9 is requested by the death animation. The level score is added to the total
            // and playState 9 is shown.
            case 9:
                // Objects are released before the end-screen image loads, and loadStateImages runs
                // after playState is set because it picks its image by state.
                clearObjects();
                GameModel.playerDied = true;
                GameModel.playState = 9;
                loadStateImages();
                // The total gains this level's score but no level bonuses, which only
                // checkLevelComplete adds.
                GameModel.totalScore += game.levelScore;
                gameCanvas.stopSound();
                gameCanvas.playSound((byte) 6);
                break;
            // levelEvent 10 marks completion with GameModel.gameCompleted, which later selects the continue
            // image, and saves.
            case 10:
                clearObjects();
                GameModel.playState = 10;
                loadStateImages();
                GameModel.gameCompleted = true;
                game.menuController.save();
                gameCanvas.stopSound();
                gameCanvas.playSound((byte) 5);
                keysLocked = true;
                break;
            default:
                break;
        }
    }

    /**
     * State 0 loops its animation; state 1 plays once and returns to 0.
     */
    public void animatePartner() {
        switch (partner.state) {
            case 0:
                partner.stateTime++;
                if (partner.stateTime == partner.sprites.animGroups[partner.state].duration) {
                    partner.stateTime = 0;
                    partner.state = 0;
                }
                break;
            case 1:
                partner.stateTime++;
                if (partner.stateTime == partner.sprites.animGroups[partner.state].duration) {
                    partner.stateTime = 0;
                    partner.state = 0;
                }
                break;
            default:
                break;
        }
    }

    public void animatePlayer() {
        switch (player.state) {
            // State 0 loops; states 2 and 6 play once and return to 0.
            case 0:
                player.stateTime++;
                if (player.stateTime == player.sprites.animGroups[player.state].duration) {
                    player.stateTime = 0;
                    player.state = 0;
                }
                break;
            case 1:
                player.stateTime++;
                // The death animation holds its last frame and keeps requesting levelEvent 9 every
                // frame.
                if (player.stateTime == player.sprites.animGroups[player.state].duration) {
                    player.stateTime = player.sprites.animGroups[player.state].duration - 1;
                    GameModel.levelEvent = 9;
                }
                break;
            case 2:
                player.stateTime++;
                if (player.stateTime == player.sprites.animGroups[player.state].duration) {
                    player.stateTime = 0;
                    player.state = 0;
                }
                break;
            case 3:
                player.stateTime++;
                if (player.stateTime == player.sprites.animGroups[player.state].duration) {
                    player.stateTime = 0;
                    player.state = 0;
                }

                // Shots launch on the first update in state 3, from the box plus the offset
                // setupLevel stored.
                if (player.stateTime == 1) {
                    for (int i = 0; i < Metrics.shotCount; i++) {
                        player.attacks[i].inFlight = true;
                        player.attacks[i].bounds.x = player.box.x + player.offsetX;
                        player.attacks[i].bounds.y = player.box.y + player.offsetY;
                        // Without doubleShot, i jumps to shotCount so only attack 0 launches.
                        if (!doubleShot) {
                            i = Metrics.shotCount;
                        }
                    }
                }
                break;
            // State 4 ends by clearing shieldTimer and locked.
            case 4:
                player.stateTime++;
                if (player.stateTime == player.sprites.animGroups[4].duration) {
                    player.stateTime = 0;
                    shieldTimer = 0;
                    player.state = 0;
                    player.locked = false;
                }
                break;
            case 5:
                player.stateTime++;
                if (player.stateTime == player.sprites.animGroups[5].duration) {
                    player.stateTime = 0;
                    // State 5 repeats its animation until shieldTimer passes 250, then returns to
                    // state 0 at the next cycle end.
                    if (shieldTimer > 250) {
                        player.state = 0;
                        shieldTimer = 0;
                        break;
                    }
                    player.state = 5;
                }
                break;
            case 6:
                player.stateTime++;
                if (player.stateTime == player.sprites.animGroups[player.state].duration) {
                    player.stateTime = 0;
                    player.state = 0;
                }
                break;
            default:
                break;
        }
    }

    // invoked during playing level
    void drawPlayfield(Graphics gfx) {
        switch (GameModel.playState) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
            case 11:
            {
                // shotCount follows doubleShot on every drawn frame, so the shot loops in other
                // methods see the current count.
                if (doubleShot) {
                    Metrics.shotCount = 3;
                } else {
                    Metrics.shotCount = 1;
                }

                // Layer order: sky, scrolling layers, power-ups behind the player, pickup
                // animations, power-ups in front, enemy shots, enemies in states 4 and 3, then
                // row-sorted enemies and characters, and last the progress bar and HUD.
                drawFarBackground(gfx);
                drawClouds(gfx);

                drawPowerUps(gfx, false);

                if (playerPickedUp) {
                    drawPlayerPickup(gfx);
                }

                if (partnerPickedUp) {
                    drawPartnerPickup(gfx);
                }

                drawPowerUps(gfx, true);
                drawEnemyShots(gfx);

                for (int i = 0; i < enemyCount; i++) {
                    if (enemies[i].active && enemies[i].state == 4) {
                        enemySprite.drawGroup(gfx, GameModel.playfieldRenderer,
                                false, enemies[i].state,
                                enemies[i].stateTime, enemies[i].box.x,
                                enemies[i].box.y, 1);
                    }
                }
                for (int i = 0; i < enemyCount; i++) {
                    if (enemies[i].active && enemies[i].state == 3) {
                        enemySprite.drawGroup(gfx, GameModel.playfieldRenderer,
                                false, enemies[i].state,
                                enemies[i].stateTime, enemies[i].box.x,
                                enemies[i].box.y, 1);
                    }
                }

                // These half-height rects are what resolveCollision tests; in play it runs before
                // this draw, so it uses the previous frame's rects.
                player.playerRect.x = player.box.x + 7;
                player.playerRect.y = player.box.y + partner.box.height / 2;
                player.playerRect.width = player.box.width;
                player.playerRect.height = player.box.height / 2;
                partner.partnerRect.x = partner.box.x + 7;
                partner.partnerRect.y = partner.box.y + partner.box.height / 2;
                partner.partnerRect.width = partner.box.width;
                partner.partnerRect.height = partner.box.height / 2;

                // Draw enemies and characters row by row so lower ones overlap upper ones
                Rect enemyRect = new Rect();
                // Rows are player height / 12 px tall, 3 px for the 39 px height, from
                // Metrics.playTop to 40 px above the bottom; anything whose key y falls outside
                // that range is not drawn in this pass.
                int offsetLayer = player.box.height / 12;
                for (int row = Metrics.playTop; row <= GameModel.screenHeight - 40; row += offsetLayer) {
                    for (int i = 0; i < enemyCount; i++) {
                        enemyRect.x = enemies[i].box.x;
                        enemyRect.y = enemies[i].box.y + enemies[i].box.height / 2;
                        enemyRect.width = enemies[i].box.width;
                        enemyRect.height = enemies[i].box.height / 2;
                        if (enemyRect.y >= row && enemyRect.y < row + offsetLayer && enemies[i].active
                                && enemies[i].state != 3 && enemies[i].state != 4) {
                            enemySprite.drawGroup(gfx,
                                    GameModel.playfieldRenderer, false,
                                    enemies[i].state,
                                    enemies[i].stateTime,
                                    enemies[i].box.x,
                                    enemies[i].box.y, 1);
                        }
                    }
                    if (player.playerRect.y >= row &&
                            player.playerRect.y < row + offsetLayer) {
                        drawPlayer(gfx);
                    }
                    if (partner.partnerRect.y >= row &&
                            partner.partnerRect.y < row + offsetLayer) {
                        drawPartner(gfx);
                    }
                }

                // The progress bar is drawn outside playMode 1 only.
                if (GameModel.playMode != 1) {
                    drawProgress(gfx);
                }
                drawHud(gfx);

                // shieldTimer counts drawn frames, not updates, while state 5 lasts.
                if (player.state == 5) {
                    shieldTimer++;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Updates fadeValue, applies the timed health drain in play and draws the health bar under the
     * HUD image, blinking red when health is low. Because the drain lives in this draw method,
     * health drops at the draw rate.
     */
    void drawHud(Graphics gfx) {
        Rect healthFrame = new Rect(Metrics.healthBarX - 1, Metrics.healthBarY - 1, Metrics.healthBarWidth + 2,
                Metrics.healthBarHeight + 1);
        new Rect(Metrics.energyBarX - 1, Metrics.energyBarY - 1, Metrics.energyBarWidth + 2,
                Metrics.healthBarHeight + 1);
        Rect healthBar = new Rect();
        new Rect();

        if (!fadeIn) {
            if (fadeValue > 0) {
                fadeValue -= 5;
            } else if (fadeValue <= 0) {
                fadeIn = true;
            }
        } else if (fadeIn && fadeValue < maxFade) {
            fadeValue++;
        }

        // The bar width scales health over 30: 15 health on a 60 px bar draws 30 px.
        healthBar.setBounds(Metrics.healthBarX, Metrics.healthBarY, player.health *
                Metrics.healthBarWidth / 30, Metrics.healthBarHeight);

        // Health drains over time in play (playState 4), at a rate set by the level band
        if (GameModel.playState == 4 && GameModel.currentLevel >= 7 && GameModel.currentLevel <= 11) {
            // Drain intervals by level: 1-3 every 201 frames, 4-6 every 151, 7-11 every 251. Only
            // the constructor resets drainTick, so its count carries across levels.
            if (drainTick > 250) {
                drainTick = 0;
                player.health--;
            }
            drainTick++;
        }

        if (GameModel.playState == 4 && GameModel.currentLevel >= 4 && GameModel.currentLevel < 7) {
            if (drainTick > 150) {
                drainTick = 0;
                player.health--;
            }
            drainTick++;
        }
        if (GameModel.playState == 4 && GameModel.currentLevel >= 1 && GameModel.currentLevel < 4) {
            if (drainTick > 200) {
                drainTick = 0;
                player.health--;
            }
            drainTick++;
        }

        if (healthBlink) {
            healthBar.fillBox(gfx, healthBar, 0xFF0000);
        } else {
            healthBar.fillBox(gfx, healthBar, 0x00D8EF);
        }

        // The HUD image is drawn after the bar, so it lies on top of it.
        BaseCanvas.drawImage(gfx, hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The warning starts when the health bar would be under 30 px wide. The blink runs 3
        // frames on and 3 off (on at count 2 mod 6, off at 5) and never turns on while the menu is
        // open (playState 2).
        if (player.health * healthFrame.width / 30 < 30) {
            healthBlinkTick++;

            if (healthBlinkTick % 6 == 2) {
                if (GameModel.playState != 2) {
                    healthBlink = true;
                } else {
                    healthBlink = false;
                }
            } else if (healthBlinkTick % 6 == 5) {
                healthBlink = false;
            }

            if (healthBlinkTick > 100) {
                healthBlinkTick = 0;
            }
        } else {
            healthBlink = false;
            healthBlinkTick = 0;
        }
    }

    void drawProgress(Graphics gfx) {
        switch (GameModel.currentLevel) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            {
                // The outline spans the full bar width just below Metrics.playBottom.
                Rect barOutline = new Rect(0, Metrics.playBottom + 1, barWidth, barHeight);
                barOutline.drawOutline(gfx, barOutline, 0x6699CC);

                // The fill starts at progressX and is barWidth wide, so as progress grows the
                // filled span shrinks from the left.
                Rect barFill = new Rect(progressX, Metrics.playBottom + 1, barWidth, barHeight);
                if (!progressBlink) {
                    if (menuPage != 3) {
                        barFill.fillBox(gfx, barFill, 0x6699CC);
                    }
                } else if (menuPage != 3) {
                    barFill.fillBox(gfx, barFill, 0xFF0000);
                }

                // progressX is updated after the fill is drawn, so the fill trails progress by one
                // frame.
                progressX = progress + 3;

                GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
                // Two '>' markers 3 px apart mark the current progress.
                GameCanvas.bitmapFont.drawString(gfx, ">", barOrigin + progress + 3, barY - 1 - (GameCanvas.bitmapFont.getHeight() - barHeight >> 1), Graphics.TOP | Graphics.HCENTER);
                GameCanvas.bitmapFont.drawString(gfx, ">", barOrigin + progress + 6, barY - 1 - (GameCanvas.bitmapFont.getHeight() - barHeight >> 1), Graphics.TOP | Graphics.HCENTER);

                // The bar blinks red once progress is within progressWarnMargin (40) px of the right
                // edge.
                if (progress > GameModel.screenWidth - progressWarnMargin) {
                    progressBlinkTick++;
                    if (progressBlinkTick % 6 == 2) {
                        progressBlink = true;
                    } else if (progressBlinkTick % 6 == 5) {
                        progressBlink = false;
                    }

                    if (progressBlinkTick > 100) {
                        progressBlinkTick = 0;
                    }
                    break;
                }
                progressBlink = false;
                progressBlinkTick = 0;
                break;
            }
            default:
                break;
        }
    }

    void drawEnemyShots(Graphics gfx) {
        for (int x = 0; x < enemyCount; x++) {
            for (int i = 0; i < 3; i++) {
                if (enemies[x].shots[i].inFlight) {
                    BaseCanvas.drawImage(gfx, enemyShotImage, enemies[x].shots[i].bounds.x,
                            enemies[x].shots[i].bounds.y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * While the tile is in its pickup state, it is pinned 10 px left of and above the player each
     * frame and drawn there.
     */
    void drawPlayerPickup(Graphics gfx) {
        for (int i = 0; i < 1; i++) {
            if (powerUps[i].state == 3) {
                powerUps[i].box.x = player.box.x - 10;
                powerUps[i].box.y = player.box.y - 10;
            }
            if (powerUps[i].state == 3 && powerUps[i].active) {
                powerUpSprite.drawGroup(gfx, GameModel.playfieldRenderer, false,
                        powerUps[i].state, powerUps[i].stateTime,
                        powerUps[i].box.x, powerUps[i].box.y,
                        1);
            }
        }
    }

    /**
     * The same for the partner, with the tile offset 20 px left and 40 px up.
     */
    void drawPartnerPickup(Graphics gfx) {
        for (int i = 0; i < 1; i++) {
            if (powerUps[i].state == 3) {
                powerUps[i].box.x = partner.box.x - 20;
                powerUps[i].box.y = partner.box.y - 40;
            }
            if (powerUps[i].state == 3 && powerUps[i].active) {
                powerUpSprite.drawGroup(gfx, GameModel.playfieldRenderer, false,
                        powerUps[i].state, powerUps[i].stateTime,
                        powerUps[i].box.x, powerUps[i].box.y,
                        1);
            }
        }
    }

    /**
     * Sprites are drawn 7 px left of and 85 px above the box, so the box is a smaller area inside
     * the frame; setupLevel applies the same offset to the shot origin.
     */
    void drawPartner(Graphics gfx) {
        partner.sprites.drawGroup(gfx, GameModel.playfieldRenderer, false,
                partner.state, partner.stateTime, partner.box.x - 7,
                partner.box.y - 85, 1);

        gfx.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
    }

    /**
     * Uses the same offset as drawPartner; the clip is reset after each character.
     */
    void drawPlayer(Graphics gfx) {
        player.sprites.drawGroup(gfx, GameModel.playfieldRenderer, false,
                player.state, player.stateTime, player.box.x - 7,
                player.box.y - 85, 1);

        gfx.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
    }

    /**
     * Two passes split power-ups by whether their y is below anchor 0 of the player, so
     * drawPlayfield can draw one set behind the pickups and the other in front. The tile's kind
     * selects the sprite group.
     */
    void drawPowerUps(Graphics gfx, boolean inFront) {
        for (int i = 0; i < 1; i++) {
            if ((inFront && powerUps[i].box.y > player.anchors[0].y ||
                    !inFront && powerUps[i].box.y <= player.anchors[0].y)
                    && powerUps[i].active && powerUps[i].state != 3) {
                powerUpSprite.drawGroup(gfx, GameModel.playfieldRenderer, false,
                        powerUps[i].kind, powerUps[i].stateTime,
                        powerUps[i].box.x, powerUps[i].box.y,
                        1);
            }
        }
    }

    /**
     * Tiles the sky image from an offset of -(frameCount * 10 mod width), so it scrolls 10 px per
     * play frame and wraps: width 200 at frame 25 starts at -50 and draws at -50 and 150 on a 240
     * px screen. It sits below the height of groundImages[0] and stops moving outside play.
     */
    void drawFarBackground(Graphics gfx) {
        if (skyImages[0] != null) {
            int imgWidth = skyImages[0].getWidth();
            int xPos = -(frameCount * 10 % imgWidth);
            int skyY = groundImages[0].getHeight();
            while (xPos < GameModel.screenWidth) {
                BaseCanvas.drawImage(gfx, skyImages[0], xPos, skyY, Graphics.TOP | Graphics.LEFT);
                xPos += imgWidth;
            }
        }
    }

    void drawClouds(Graphics gfx) {
        for (int x = 0; x < 4; x++) {
            BaseCanvas.drawImage(gfx, clouds[x].icon, clouds[x].x, clouds[x].y, Graphics.TOP | Graphics.LEFT);
        }
    }

    void onEvent(int event) {
    }

    void clearTransition() {
    }

    /**
     * Draws the three summary lines in one framed panel: text 74 with the completed level, text
     * 73, and text 75 with the total score, 25 and 27 px apart.
     */
    void drawLevelSummary(Graphics gfx) {
        drawBackground(gfx);

        GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
        GameCanvas.bitmapFont.charHeight('R');
        boxWidth = GameModel.screenWidth;
        textY = GameModel.screenHeight - GameModel.baseFontHeight >> 1;
        GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
        // Text 74 is followed by currentLevel - 1.
        GameCanvas.wrappedText.wrap(GameCanvas.bitmapFont, GameCanvas.textTable.getText(74) + (GameModel.currentLevel - 1), GameModel.screenWidth - (MenuPanel.panelPadding << 2));
        GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
        // The panel height is twice the wrapped text's height plus twice the padding plus 20 px: 2
        // lines of 16 px with padding 5 give 64 + 10 + 20 = 94.
        MenuPanel.panelHeight = (GameCanvas.bitmapFont.stringHeight("A") * GameCanvas.wrappedText.getLineCount() << 1) + (MenuPanel.panelPadding << 1) + 20;
        MenuPanel.panelTop = (GameModel.screenHeight - MenuPanel.panelHeight >> 1) - 10;
        game.drawFrame(gfx, 0, MenuPanel.panelTop - MenuPanel.panelPadding - 5, GameModel.screenWidth, MenuPanel.panelHeight + (MenuPanel.panelPadding << 2) + 10, 0x6699CC);

        GameCanvas.wrappedText.draw(gfx, MenuPanel.panelPadding + 5, MenuPanel.panelTop + (MenuPanel.panelHeight - GameCanvas.bitmapFont.stringHeight("A") * GameCanvas.wrappedText.getLineCount() >> 2) - 12, Graphics.TOP | Graphics.HCENTER);

        GameCanvas.wrappedText.wrap(GameCanvas.bitmapFont, GameCanvas.textTable.getText(73), GameModel.screenWidth - (MenuPanel.panelPadding << 2));
        GameCanvas.wrappedText.draw(gfx, MenuPanel.panelPadding + 5, MenuPanel.panelTop + (MenuPanel.panelHeight - GameCanvas.bitmapFont.stringHeight("A") * GameCanvas.wrappedText.getLineCount() >> 2) + 13, Graphics.TOP | Graphics.HCENTER);

        GameCanvas.wrappedText.wrap(GameCanvas.bitmapFont, GameCanvas.textTable.getText(75) + GameModel.totalScore, GameModel.screenWidth - (MenuPanel.panelPadding << 2));
        GameCanvas.wrappedText.draw(gfx, MenuPanel.panelPadding + 5, MenuPanel.panelTop + (MenuPanel.panelHeight - GameCanvas.bitmapFont.stringHeight("A") * GameCanvas.wrappedText.getLineCount() >> 2) + 40, Graphics.TOP | Graphics.HCENTER);

        gfx.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
        if (!GameModel.playerDied) {
            game.drawLabels(44, -1, gfx, false);
        } else {
            game.drawLabels(40, 7, gfx, false);
        }
        gfx.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
    }

    void setupLevel() {
        // Order matters. loadLevelAssets() loads sprites and the level's images before initGround and
        // initClouds read them, and initProgressBar sizes the bar before progress is used.
        freezeEnemies = false;
        GameModel.playerDied = false;
        GameModel.gameCompleted = false;
        // 4 is the idle levelEvent for which drawState skips handleLevelEvent.
        GameModel.levelEvent = 4;
        if (GameModel.playMode == 0) {
            if (GameModel.currentLevel >= 1 && GameModel.currentLevel < 4) {
                GameModel.skinIndex = 0;
                GameModel.partnerSkin = 0;
            } else if (GameModel.currentLevel >= 4 && GameModel.currentLevel < 7) {
                GameModel.skinIndex = 0;
            } else if (GameModel.currentLevel >= 7 && GameModel.currentLevel < 10) {
                GameModel.skinIndex = 0;
            } else if (GameModel.currentLevel >= 10 && GameModel.currentLevel <= 11) {
                GameModel.skinIndex = 0;
            }
        } else {
            switch (GameModel.survivalWorld) {
                case 0:
                    GameModel.skinIndex = 0;
                    break;
                case 1:
                    GameModel.skinIndex = 0;
                    break;
                case 2:
                    GameModel.partnerSkin = 0;
                    break;
                default:
                    break;
            }
        }

        loadLevelAssets();
        resetHealth();
        initGround();
        initClouds();
        initProgressBar();
        prepareLevel();
        // All slots start inactive, so the first play frame spawns a full set.
        for (int i = 0; i < enemyCount; i++) {
            enemies[i].active = false;
            enemies[i].stateTime = 0;
        }
        for (int i = 0; i < 1; i++) {
            powerUps[i].active = false;
            powerUps[i].stateTime = 0;
        }
        // frameCount 0 restarts progress, the spawn kind gates and the sky offset.
        frameCount = 0;
        screenWidthCopy = GameModel.screenWidth;
        player.state = 0;
        player.stateTime = 0;

        levelTimer = 0;

        partner.state = 0;
        partner.stateTime = 0;

        unusedCount = 0;

        jumpCount = 0;

        moveDown = false;
        moveUp = false;
        moveRight = false;
        moveLeft = false;

        levelFlag = false;

        ShotSpec spec = new ShotSpec();

        // The player starts at the top of the play area and the partner directly below it, 39 px
        // down, both 58 by 39 px.
        player.box.x = 0;
        player.box.y = Metrics.playTop;
        player.box.width = 58;
        player.box.height = 39;
        partner.box.x = 0;
        partner.box.y = Metrics.playTop + 39;
        partner.box.width = 58;
        partner.box.height = 39;

        player.offsetX = spec.x - 7;
        player.offsetY = spec.y - 85;

        // Metrics.shotCount still holds the count last set, so attacks 1 and 2 are reset here only
        // if double shot was on when it was set.
        for (int i = 0; i < Metrics.shotCount; i++) {
            player.attacks[i].inFlight = false;
            player.attacks[i].frame = 0;
            player.attacks[i].bounds.x = player.box.x + player.offsetX;
            player.attacks[i].bounds.y = player.box.y + player.offsetY;
            player.attacks[i].bounds.width = spec.width;
            player.attacks[i].bounds.height = spec.height;
        }

        doubleShot = false;

        for (int i = 0; i < enemyCount; i++) {
            enemies[i].active = false;
        }
        // The level score restarts at 0. With playMode 0 the running total comes back from
        // GameModel.carriedTotal, which checkLevelComplete stores at each completed level.
        game.levelScore = 0;
        GameModel.totalScore = 0;
        if (GameModel.playMode == 0) {
            GameModel.totalScore = GameModel.carriedTotal;
            System.out.println("setLevelVariables---------");
        }

        System.out.println("setLevelVariables pCommonData.iTotal_Score " + GameModel.totalScore);
        moveSpeed = 6;

        // Five bands, each a fifth of the screen tall, stacked from Metrics.playTop. lanes[i -
        // 1].height is already set when band i reads it. On a 320 px screen the bands are 64 px
        // and band 2 starts at playTop + 128.
        for (int i = 0; i < 5; i++) {
            lanes[i].bounds.x = 0;
            if (i == 0) {
                lanes[i].bounds.y = Metrics.playTop;
            } else {
                lanes[i].bounds.y = Metrics.playTop + i * lanes[i - 1].bounds.height;
            }
            lanes[i].bounds.width = GameModel.screenWidth;
            lanes[i].bounds.height = GameModel.screenHeight / 5;
            lanes[i].occupied = false;
        }
        for (int i = 0; i < 1; i++) {
            powerUps[i].state = 0;
            powerUps[i].stateTime = 0;
        }

        hasDied = false;
        // Enemy speed base: 7 for levels 1-3, 8 for 4-6, 9 for 7-9, 10 for 10-12.
        enemySpeedBase = (GameModel.currentLevel - 1) / 3 + 7;
    }

    void prepareLevel() {
    }

    /**
     * Set the initial hud values
     */
    void initProgressBar() {

        barColorBg = 0xFFFFFF;

        barColor = 0x000000;

        barColorDark = 0x333333;

        barHeight = 5;

        barWidth = GameModel.screenWidth;

        progressX = 0;

        progress = 0;

        innerHeight = barHeight - 2;

        barOrigin = progressX;

        stepCount = barOrigin;

        // (barHeight - innerHeight) >> 1 is (5 - 3) >> 1 = 1, so barY is 1 px below
        // Metrics.playBottom, matching the fill rects.
        barY = Metrics.playBottom + (barHeight - innerHeight >> 1);

        // framesPerStep is frames per progress step; updateProgress uses it. A screen wider than
        // the numerator makes it 0, and updateProgress then divides by zero. Levels outside 1-12
        // keep the previous value.
        switch (GameModel.currentLevel) {
            case 1:
                framesPerStep = 1100 / barWidth;
                break;
            case 2:
                framesPerStep = 1300 / barWidth;
                break;
            case 3:
                framesPerStep = 1500 / barWidth;
                break;
            case 4:
                framesPerStep = 1700 / barWidth;
                break;
            case 5:
                framesPerStep = 1900 / barWidth;
                break;
            case 6:
                framesPerStep = 2100 / barWidth;
                break;
            case 7:
                framesPerStep = 2300 / barWidth;
                break;
            case 8:
                framesPerStep = 2500 / barWidth;
                break;
            case 9:
                framesPerStep = 2700 / barWidth;
                break;
            case 10:
                framesPerStep = 2900 / barWidth;
                break;
            case 11:
            case 12:
                framesPerStep = 3100 / barWidth;
                break;
            default:
                break;
        }
    }

    /**
     * The first pair starts side by side at the top, spaced by image 0's width. The second pair
     * sits at the height of groundImages[0] minus that of groundImages[2], so its bottom aligns
     * with the first pair's: heights 80 and 30 give y 50. Its second entry is also spaced by image
     * 0's width.
     */
    void initClouds() {
        clouds = new ImageEntry[4];
        for (int i = 0; i < 4; i++) {
            clouds[i] = new ImageEntry();
        }

        clouds[0].icon = groundImages[0];
        clouds[0].x = 0;
        clouds[0].y = 0;

        clouds[1].icon = groundImages[1];
        clouds[1].x = clouds[0].x + clouds[0].icon.getWidth();
        clouds[1].y = 0;

        clouds[2].icon = groundImages[2];
        clouds[2].x = 0;
        clouds[2].y = groundImages[0].getHeight() - groundImages[2].getHeight();

        clouds[3].icon = groundImages[3];
        clouds[3].x = clouds[0].x + clouds[0].icon.getWidth();
        clouds[3].y = groundImages[0].getHeight() - groundImages[2].getHeight();
    }

    /**
     * Two entries on the sky image, side by side, their bottom on the screen's bottom.
     */
    void initGround() {
        groundTiles = new ImageEntry[2];
        for (int x = 0; x < 2; x++) {
            groundTiles[x] = new ImageEntry();
        }

        groundTiles[0].icon = skyImages[0];
        groundTiles[0].x = 0;
        groundTiles[0].y = GameModel.screenHeight - groundTiles[0].icon.getHeight();

        groundTiles[1].icon = skyImages[0];
        groundTiles[1].x = groundTiles[0].x + groundTiles[0].icon.getWidth();
        groundTiles[1].y = GameModel.screenHeight - groundTiles[0].icon.getHeight();
    }

    /**
     * 30 is full health; the health bar width and the pickup cap both use 30.
     */
    void resetHealth() {
        player.health = 30;
    }

    void initEffects() {
    }

    /**
     * Releases the background image from memory
     */
    void releaseBackground() {
        backgroundImage = null;
    }

    /**
     * Picks the image by the current playState, so callers must set playState first, as
     * handleLevelEvent and enterLevelSummary do. Images load only when null and are static.
     */
    void loadStateImages() {
        switch (GameModel.playState) {
            case 9:
                if (summaryImage == null) {
                    summaryImage = ResourceLoader.getImage(5121);
                }
                break;
            case 10:
                if (retryImage == null) {
                    retryImage = ResourceLoader.getImage(26624);
                }
                break;
            default:
                break;
        }
    }

    void releaseExtras() {
    }

    void loadLevelImages() {
        // Releasing first makes each call reload the set for the current level. The set is chosen
        // by level band for playMode 0 and by GameModel.survivalWorld for playMode 1.
        releaseLevelImages();

        // hudImage reloads after each release; the two arrays are created once and from then on
        // only their entries are nulled.
        if (hudImage == null) {
            hudImage = ResourceLoader.getImage(35841);
        }
        if (skyImages == null) {
            skyImages = new Image[1];
        }
        if (groundImages == null) {
            groundImages = new Image[4];
        }

        if (GameModel.playMode == 0) {
            if (GameModel.currentLevel >= 1 && GameModel.currentLevel < 4) {
                if (skyImages[0] == null) {
                    skyImages[0] = ResourceLoader.getImage(0x800);
                }
                if (groundImages[0] == null) {
                    groundImages[0] = ResourceLoader.getImage(0x400);
                }
                if (groundImages[1] == null) {
                    // Index 1 aliases 0 and index 3 aliases 2, so each layer pair shares one
                    // image.
                    groundImages[1] = groundImages[0];
                }
                if (groundImages[2] == null) {
                    groundImages[2] = ResourceLoader.getImage(0x2c00);
                }
                if (groundImages[3] == null) {
                    groundImages[3] = groundImages[2];
                }
            } else if (GameModel.currentLevel >= 4 && GameModel.currentLevel < 7) {
                if (skyImages[0] == null) {
                    skyImages[0] = ResourceLoader.getImage(0x1402);
                }
                if (groundImages[0] == null) {
                    groundImages[0] = ResourceLoader.getImage(0x8401);
                }
                if (groundImages[1] == null) {
                    groundImages[1] = groundImages[0];
                }
                if (groundImages[2] == null) {
                    groundImages[2] = ResourceLoader.getImage(0x8404);
                }
                if (groundImages[3] == null) {
                    groundImages[3] = groundImages[2];
                }
            } else if (GameModel.currentLevel >= 7 && GameModel.currentLevel < 10) {
                if (skyImages[0] == null) {
                    skyImages[0] = ResourceLoader.getImage(0x1400);
                }
                if (groundImages[0] == null) {
                    groundImages[0] = ResourceLoader.getImage(0x8402);
                }
                if (groundImages[1] == null) {
                    groundImages[1] = groundImages[0];
                }
                if (groundImages[2] == null) {
                    groundImages[2] = ResourceLoader.getImage(0x8405);
                }
                if (groundImages[3] == null) {
                    groundImages[3] = groundImages[2];
                }
            } else if (GameModel.currentLevel >= 10) {
                if (skyImages[0] == null) {
                    skyImages[0] = ResourceLoader.getImage(0x8400);
                }
                if (groundImages[0] == null) {
                    groundImages[0] = ResourceLoader.getImage(0x8403);
                }
                if (groundImages[1] == null) {
                    groundImages[1] = groundImages[0];
                }
                if (groundImages[2] == null) {
                    groundImages[2] = ResourceLoader.getImage(0x8406);
                }
                if (groundImages[3] == null) {
                    groundImages[3] = groundImages[2];
                }
            }
        } else if (GameModel.playMode == 1) {
            switch (GameModel.survivalWorld) {
                case 0:
                    if (skyImages[0] == null) {
                        skyImages[0] = ResourceLoader.getImage(0x1402);
                    }
                    if (groundImages[0] == null) {
                        groundImages[0] = ResourceLoader.getImage(0x8401);
                    }
                    if (groundImages[1] == null) {
                        groundImages[1] = groundImages[0];
                    }
                    if (groundImages[2] == null) {
                        groundImages[2] = ResourceLoader.getImage(0x8404);
                    }
                    if (groundImages[3] == null) {
                        groundImages[3] = groundImages[2];
                    }
                    break;
                case 1:
                    if (skyImages[0] == null) {
                        skyImages[0] = ResourceLoader.getImage(0x1400);
                    }
                    if (groundImages[0] == null) {
                        groundImages[0] = ResourceLoader.getImage(0x8402);
                    }
                    if (groundImages[1] == null) {
                        groundImages[1] = groundImages[0];
                    }
                    if (groundImages[2] == null) {
                        groundImages[2] = ResourceLoader.getImage(0x8405);
                    }
                    if (groundImages[3] == null) {
                        groundImages[3] = groundImages[2];
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Nulls the entries but keeps the arrays, so the null checks in loadLevelImages load fresh
     * images. skyImages and groundImages stay null until the first load.
     */
    void releaseLevelImages() {
        hudImage = null;
        if (skyImages != null) {
            for (int i = 0; i < 1; i++) {
                skyImages[i] = null;
            }
        }
        if (groundTiles != null) {
            for (int i = 0; i < 2; i++) {
                groundTiles[i] = null;
            }
        }

        if (groundImages != null) {
            for (int i = 0; i < 4; i++) {
                groundImages[i] = null;
            }
        }

        if (clouds != null) {
            for (int i = 0; i < 4; i++) {
                clouds[i] = null;
            }
        }
    }

    /**
     * Returns a value from low to high inclusive. The remainder of any int by span = high + 1 -
     * low lies strictly between -span and span, so its absolute value is 0 to span - 1: (7, 10)
     * gives 7 to 10, and (0, 0) always gives 0.
     */
    public static int randomInRange(int low, int high) {
        return Math.abs(randomSource.nextInt() % (high + 1 - low)) + low;
    }

    /**
     * Spawns an enemy of the given type into the given slot
     */
    void spawnEnemy(int kind, int slot) {
        // The spawn band runs from the height of groundImages[0] down to ceiling, the play bottom
        // less the player's height and the enemy's frame height.
        int groundHeight = groundImages[0].getHeight();
        int maxHeight = Metrics.playBottom - player.box.height;
        int minSpeed;
        int maxSpeed;
        // playState 1 uses a speed range of 7 to 12 and the full screen height. Otherwise every enemy
        // gets exactly enemySpeedBase.
        if (GameModel.playState == 1) {
            minSpeed = 7;
            maxSpeed = 12;
            maxHeight = GameModel.screenHeight;
        } else {
            minSpeed = enemySpeedBase;
            maxSpeed = enemySpeedBase;
        }

        switch (kind) {
            case 0:
                // Kind sets health and the starting state: kind 0 has 1 health in state 1, kind 1
                // has 1 health in state 2 or 3, kinds 2 to 4 have 2 health in states offset by
                // skinIndex * 3.
                enemies[slot].health = 1;
                // Outside playState 1 min and max are equal, so speedOffset equals enemySpeedBase.
                enemies[slot].speedOffset = randomInRange(minSpeed, maxSpeed);
                enemies[slot].delay = 0;
                enemies[slot].state = 1;
                break;
            case 1:
                enemies[slot].health = 1;
                enemies[slot].speedOffset = randomInRange(minSpeed, maxSpeed);
                enemies[slot].delay = 0;
                // Kind 1 uses state 3 in levels 1, 2, 5, 6, 9 and 10, and state 2 in all others.
                if (GameModel.currentLevel != 1 && GameModel.currentLevel != 2 && GameModel.currentLevel != 5 && GameModel.currentLevel != 6 && GameModel.currentLevel != 9 && GameModel.currentLevel != 10) {
                    enemies[slot].state = 2;
                    break;
                }
                enemies[slot].state = 3;
                break;
            case 2:
                enemies[slot].health = 2;
                enemies[slot].speedOffset = randomInRange(minSpeed, maxSpeed);
                enemies[slot].delay = 0;
                enemies[slot].state = (byte) (GameModel.skinIndex * 3);
                break;
            case 3:
                enemies[slot].health = 2;
                enemies[slot].speedOffset = randomInRange(minSpeed, maxSpeed);
                enemies[slot].delay = 0;
                enemies[slot].state = (byte) (4 + GameModel.skinIndex * 3);
                break;
            case 4:
                enemies[slot].health = 2;
                enemies[slot].speedOffset = randomInRange(minSpeed, maxSpeed);
                enemies[slot].delay = 0;
                enemies[slot].state = (byte) (5 + GameModel.skinIndex * 3);
                break;
            default:
                break;
        }

        int ceiling = maxHeight - enemySprite.animGroups[enemies[slot].state].frameHeight;

        // Place the new enemy in the half away from the first enemy when that one is active
        if (enemyCount > 0) {
            if (enemies[0].active) {
                // The band splits at its middle: with groundHeight 80 and ceiling 200 the middle
                // is 140, so an active enemy 0 at y 100 sends the new one to 140..200. Slot 0 is
                // refilled only when inactive, so it takes the full band.
                if (enemies[0].box.y <= groundHeight + (ceiling - groundHeight >> 1)) {
                    enemies[slot].box.y = randomInRange(groundHeight + (ceiling - groundHeight >> 1), ceiling);
                } else {
                    enemies[slot].box.y = randomInRange(groundHeight, groundHeight + (ceiling - groundHeight >> 1));
                }
            } else {
                enemies[slot].box.y = randomInRange(groundHeight, ceiling);
                System.out.println(player.anchors[2].height + "\t" + "enemy[i].pCharRect.y\t" + enemies[slot].box.y);
            }
        }

        // Starts off the right edge by its own width plus a gap that grows with level. screenWidth
        // 240 in level 1 gives a gap of 15 to 60 px.
        enemies[slot].box.x = GameModel.screenWidth + enemySprite.animGroups[enemies[slot].state].frameWidth + randomInRange(GameModel.screenWidth >> 4, (GameModel.screenWidth >> 3) + (GameModel.screenWidth >> 4) * (GameModel.currentLevel + 1));

        enemies[slot].box.width = enemySprite.animGroups[enemies[slot].state].frameWidth;
        enemies[slot].box.height = enemySprite.animGroups[enemies[slot].state].frameHeight;

        enemies[slot].stateTime = 0;

        enemies[slot].active = true;

        // Kind 0 skips the shot reset.
        if (kind != 0) {
            for (int j = 0; j < 3; j++) {
                enemies[slot].shots[j].inFlight = false;
                enemies[slot].shots[j].frame = 0;
                enemies[slot].shots[j].bounds.x = enemies[slot].box.x;
                enemies[slot].shots[j].bounds.y = enemies[slot].box.y;
                enemies[slot].shots[j].bounds.width = 9;
                enemies[slot].shots[j].bounds.height = 8;
            }
        }

        // Every overlapping pair of slots, active or not, pushes the new enemy 100 px further
        // right, once per pair.
        for (int x = 0; x < enemyCount - 1; x++) {
            Rect first = new Rect();

            for (int y = x + 1; y < enemyCount; y++) {
                first.x = enemies[x].box.x;
                first.y = enemies[x].box.y;
                first.width = enemies[x].box.width;
                first.height = enemies[x].box.height;
                if (intersects(first, enemies[y].box)) {
                    enemies[slot].box.x += 100;
                }
            }
        }
    }

    void releasePowerUpSprite() {
        if (powerUpSprite != null) {
            powerUpSprite.release();
            powerUpSprite = null;
        }
    }

    void onFrame() {
    }

    void spawnPowerUp(int kind, int slot) {
        int groundHeight = groundImages[0].getHeight();
        int maxHeight = Metrics.playBottom - player.box.height;

        // Each kind shows its popup the first time it spawns (flag 0 to 1, playState 5), tracked
        // separately per playMode. The message text is set on every spawn. The tile starts 3 or 4
        // screen widths off the right edge, so it arrives some time later.
        switch (kind) {
            case 0:
            {
                if (storyHealthPopup == 0 && GameModel.playMode == 0) {
                    GameModel.playState = 5;
                    storyHealthPopup = 1;
                } else if (survivalHealthPopup == 0 && GameModel.playMode == 1) {
                    GameModel.playState = 5;
                    survivalHealthPopup = 1;
                }
                messageTextId = 57;
                // Line count for the text box, computed as drawPopup does for this popup.
                int popupLines = (Metrics.healthPopupHeight - (GameModel.popupImage.getHeight() << 1)) / GameModel.baseFontHeight - 1;
                gameCanvas.textBox.setMessage(messageTextId, popupLines);

                powerUps[slot].speedOffset = randomInRange(7, 10);
                powerUps[slot].state = 0;
                // From level 8 a health tile starts three screen widths out instead of four.
                if (GameModel.currentLevel >= 8) {
                    powerUps[slot].box.x = GameModel.screenWidth * 3;
                } else {
                    powerUps[slot].box.x = GameModel.screenWidth * 4;
                }
                powerUps[slot].box.width = powerUpSprite.animGroups[0].frameWidth;
                powerUps[slot].box.height = powerUpSprite.animGroups[0].frameHeight;
                powerUps[slot].stateTime = 0;
                powerUps[slot].active = true;
                powerUps[slot].checked = false;
                break;
            }
            case 1:
            {
                if (storyDoubleShotPopup == 0 && GameModel.playMode == 0) {
                    GameModel.playState = 5;
                    storyDoubleShotPopup = 1;
                } else if (survivalDoubleShotPopup == 0 && GameModel.playMode == 1) {
                    GameModel.playState = 5;
                    survivalDoubleShotPopup = 1;
                }
                messageTextId = 59;
                int popupLines = (Metrics.doubleShotPopupHeight - (GameModel.popupImage.getHeight() << 1)) / GameModel.baseFontHeight - 1;
                gameCanvas.textBox.setMessage(messageTextId, popupLines);

                powerUps[slot].speedOffset = randomInRange(7, 10);
                powerUps[slot].state = 1;
                powerUps[slot].box.x = GameModel.screenWidth * 3;
                powerUps[slot].box.width = powerUpSprite.animGroups[1].frameWidth;
                powerUps[slot].box.height = powerUpSprite.animGroups[1].frameHeight;
                powerUps[slot].stateTime = 0;
                powerUps[slot].active = true;
                powerUps[slot].checked = false;
                break;
            }
            case 2:
            {
                if (storyShieldPopup == 0 && GameModel.playMode == 0) {
                    GameModel.playState = 5;
                    storyShieldPopup = 1;
                } else if (survivalShieldPopup == 0 && GameModel.playMode == 1) {
                    GameModel.playState = 5;
                    survivalShieldPopup = 1;
                }
                messageTextId = 58;
                int popupLines = (Metrics.shieldPopupHeight - (GameModel.popupImage.getHeight() << 1)) / GameModel.baseFontHeight - 1;
                gameCanvas.textBox.setMessage(messageTextId, popupLines);

                powerUps[slot].speedOffset = randomInRange(7, 10);
                powerUps[slot].state = 2;
                powerUps[slot].box.x = GameModel.screenWidth * 3;
                powerUps[slot].box.width = powerUpSprite.animGroups[2].frameWidth;
                powerUps[slot].box.height = powerUpSprite.animGroups[2].frameHeight;
                powerUps[slot].stateTime = 0;
                powerUps[slot].active = true;
                powerUps[slot].checked = false;
                break;
            }
            default:
                break;
        }

        int ceiling = maxHeight - powerUpSprite.animGroups[powerUps[slot].state].frameHeight;

        // spawnPowerUps passes slot 0, whose active flag the switch above has just set for kinds 0
        // to 2, so this takes the first branch with the tile's previous y and places the new tile
        // in the other half of the band.
        if (powerUps[0].active) {
            if (powerUps[0].box.y <= groundHeight + (ceiling - groundHeight >> 1)) {
                powerUps[slot].box.y = randomInRange(groundHeight + (ceiling - groundHeight >> 1), ceiling);
            } else {
                powerUps[slot].box.y = randomInRange(groundHeight, groundHeight + (ceiling - groundHeight >> 1));
            }
        } else {
            powerUps[slot].box.y = randomInRange(groundHeight, ceiling);
        }

        // Keep the power-up away from living enemies
        Rect clearanceRect = new Rect();
        // Each living enemy inside the clearance area, the tile extended right and down by a third
        // of the screen width and height, pushes the tile 60 px right and gives it that enemy's
        // speedOffset.
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].health > 0) {
                clearanceRect.x = powerUps[slot].box.x;
                clearanceRect.y = powerUps[slot].box.y;
                clearanceRect.width = powerUps[slot].box.width + GameModel.screenWidth / 3;
                clearanceRect.height = powerUps[slot].box.height + GameModel.screenHeight / 3;
                if (intersects(enemies[i].box, clearanceRect)) {
                    powerUps[slot].box.x += 60;
                    powerUps[slot].speedOffset = enemies[i].speedOffset;
                }
            }
        }
    }

    /**
     * Draws a box from charHeight above the middle, 2 * charHeight + 15 px tall, with the level
     * number and the area title on baselines 4 and 18 px below the middle. Level 12 matches no
     * band and shows no title.
     */
    public void drawLevelIntro(Graphics gfx) {
        int charHeight = GameCanvas.bitmapFont.charHeight('R');

        boxWidth = GameModel.screenWidth;
        textY = GameModel.screenHeight - GameModel.baseFontHeight >> 1;

        GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
        drawBox(gfx, boxX, (GameModel.screenHeight >> 1) - charHeight, boxWidth, (charHeight << 1) + 15);
        GameCanvas.bitmapFont.drawString(gfx, "Level : " + GameModel.currentLevel, GameModel.screenWidth >> 1, (GameModel.screenHeight >> 1) + 4, Graphics.BASELINE | Graphics.HCENTER);

        // Area titles use the same level bands as the image sets in loadLevelImages.
        if (GameModel.currentLevel >= 1 && GameModel.currentLevel < 4) {
            GameCanvas.bitmapFont.drawString(gfx, "Vile Peaks", GameModel.screenWidth >> 1, (GameModel.screenHeight >> 1) + 18, Graphics.BASELINE | Graphics.HCENTER);
        } else if (GameModel.currentLevel >= 4 && GameModel.currentLevel < 7) {
            GameCanvas.bitmapFont.drawString(gfx, "Cityscape Highway", GameModel.screenWidth >> 1, (GameModel.screenHeight >> 1) + 18, Graphics.BASELINE | Graphics.HCENTER);
        } else if (GameModel.currentLevel >= 7 && GameModel.currentLevel < 10) {
            GameCanvas.bitmapFont.drawString(gfx, "New Eden", GameModel.screenWidth >> 1, (GameModel.screenHeight >> 1) + 18, Graphics.BASELINE | Graphics.HCENTER);
        } else if (GameModel.currentLevel >= 10 && GameModel.currentLevel < 12) {
            GameCanvas.bitmapFont.drawString(gfx, "Arena", GameModel.screenWidth >> 1, (GameModel.screenHeight >> 1) + 18, Graphics.BASELINE | Graphics.HCENTER);
        }

        game.drawLabels(44, -1, gfx, false);
    }

    void readState() {
    }
}
