package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.PpgMIDlet;

public class GameModel {
    public static short screenWidth;
    public static short screenHeight;
    public static FpsCounter clock;
    public static int loadingStep;
    public static byte rowHeight;
    public static byte baseFontHeight;
    public GameCanvas display = GameCanvas.instance;
    public static boolean softKeysSwapped;
    public static int soundItemTextId;
    public static int selectedRow;
    public static Image popupImage;
    public MenuController menuController;
    public static byte splashDismissed;
    public static byte playMode;
    public static byte playState;
    public static byte levelEvent;
    public InputHandler leaderboardClient;
    public static byte currentLevel;
    public static byte continueLevel;
    public static int continueTotal;
    public static byte skinIndex;
    public static byte newGameStarted;
    public static byte partnerSkin;
    public static byte survivalWorld;
    public static int colorLight;
    public static boolean busy;
    public static boolean ready;
    public static SpriteRenderer playfieldRenderer;
    public int levelScore;
    public static int totalScore;
    public static boolean playerDied;
    public static boolean gameCompleted;
    public static int carriedTotal;
    public int reachedLevel;
    public static String[] badWords;
    public static boolean badWordEntered;
    // 8 px cells and 6 px characters: the text grid the menus lay their texts out on
    public static int cellSize = 8;
    public static int charWidth = 6;
    // height of one line of the base glyph set, set by init
    public static int lineHeight;
    // spacing between the title, the text and the footer of the message screens
    public static int spacing = 20;
    // 1: the reset entry of the settings menu is struck through and cannot be reached while there
    // is nothing to reset
    public static byte lockEmptyReset = 1;
    // screen id of the play screen, set when play starts
    public static int playScreenId;
    // in-game menu state the message and result screens hand back to the play screen
    public static int menuSelection;
    public static int menuCounter;
    public static int menuFlag;

    // one string per line; '~' stands for a line break, '$' ends the list
    public static void loadStrings(int n, String[] stringArray) {
        int n2 = 0;
        int n3 = 0;
        byte[] byArray = ResourceLoader.readBytes(n);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byArray);
        char c = (char)byteArrayInputStream.read();
        while (c != '$') {
            stringArray[n3] = "";
            while (c != '\n' && c != '\r') {
                if (c == '~') {
                    String[] stringArray2 = stringArray;
                    int n4 = n3;
                    stringArray2[n4] = stringArray2[n4] + '\n';
                } else {
                    String[] stringArray3 = stringArray;
                    int n5 = n3;
                    stringArray3[n5] = stringArray3[n5] + c;
                }
                c = (char)byteArrayInputStream.read();
            }
            // A single CR or LF after a line is skipped, and so is a second one, which handles
            // CRLF; a blank line still creates an empty entry.
            c = (char)byteArrayInputStream.read();
            if (c == '\n' || c == '\r') {
                c = (char)byteArrayInputStream.read();
            }
            ++n3;
        }
        byArray = null;
    }

    public void init() {
        GameModel.ready = false;
        GameModel.busy = false;
        GameModel.softKeysSwapped = false;
        // The flag " " (one space) counts as true, just like "true" and "TRUE".
        if (PpgMIDlet.motoKeys.equals("true") || PpgMIDlet.motoKeys.equals("TRUE") || PpgMIDlet.motoKeys.equals(" ")) {
            GameModel.softKeysSwapped = true;
        }
        clock = new FpsCounter();
        // Text is loaded and the locale is applied before the controllers are built, which can use
        // that text.
        GameCanvas.textTable = ResourceLoader.loadTextTable(1031);
        ((ImageUtil)this.display).applyLocale(1031);
        if (this.menuController == null) {
            this.menuController = new MenuController(this.display, this);
        }
        this.leaderboardClient = new InputHandler(this);
        if (popupImage == null) {
            popupImage = ResourceLoader.getImage(6144);
        }
        playfieldRenderer = new SpriteRenderer(screenWidth, screenHeight);
        lineHeight = baseFontHeight;
        ResourceLoader.flushCache();
        // The string array size comes from DisplayConstants.badWordCount and has to cover every line in
        // resource 1030.
        badWords = new String[DisplayConstants.badWordCount];
        this.loadStrings(1030, badWords);
    }

    public void drawFrame(Graphics g, int n, int n2, int n3, int n4, int n5) {
        int n6 = 2;
        g.setColor(0);
        g.fillRect(n, n2, n3, n4);
        g.setColor(6724044);
        ImageUtil.drawRect(g, n + n6, n2 + n6, n3 - n6 * 2, n4 - n6 * 2);
        g.setColor(6724044);
        ImageUtil.drawRect(g, n + n6 + 1, n2 + n6 + 1, n3 - n6 * 2 - 2, n4 - n6 * 2 - 2);
    }

    public void drawFilledFrame(Graphics g, int n, int n2, int n3, int n4, int n5) {
        g.setColor(n5);
        ImageUtil.fillRect(g, n, n2, n3, n4);
        g.setColor(-16777216);
        ImageUtil.drawRect(g, n, n2, n3, n4);
    }

    public void drawLabels(int n, int n2, Graphics g, boolean filledFrame) {
        // With hints on, the left and right labels swap sides.
        if (softKeysSwapped) {
            int n3 = n;
            n = n2;
            n2 = n3;
        }
        // The argument is always overridden, so no background box is ever drawn behind the labels.
        filledFrame = false;
        // On screens taller than 160 px the labels sit 1 px above the bottom edge.
        int n4 = screenHeight <= 160 ? (int)screenHeight : (int)(screenHeight - 1);
        GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
        if (n != -1 && GameCanvas.textTable.getText(n) != null) {
            String string = GameCanvas.textTable.getText(n);
            int n5 = GameCanvas.bitmapFont.stringWidth(string);
            if (filledFrame) {
                this.drawFilledFrame(g, 0, n4 - rowHeight, n5 + 4, rowHeight, 0);
            }
            GameCanvas.bitmapFont.drawString(g, string, 2, n4, 36);
        }
        if (n2 != -1 && GameCanvas.textTable.getText(n2) != null) {
            String string = GameCanvas.textTable.getText(n2);
            int n6 = GameCanvas.bitmapFont.stringWidth(string);
            if (filledFrame) {
                this.drawFilledFrame(g, screenWidth - 4 - n6, n4 - rowHeight, n6 + 4, rowHeight, 0);
            }
            // The right-hand label is anchored at its right edge 2 px in from the screen edge.
            GameCanvas.bitmapFont.drawString(g, string, screenWidth - 2, n4, 40);
        }
    }

    static {
        continueLevel = 1;
        continueTotal = 0;
        colorLight = -533578;
        badWordEntered = false;
    }
}
