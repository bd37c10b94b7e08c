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
    /**
     * Taken when the model is built, so GameCanvas.instance must already exist by then.
     */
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
    public static void loadStrings(int resourceId, String[] lines) {
        int lineIndex = 0;
        byte[] data = ResourceLoader.readBytes(resourceId);
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        // Each byte becomes one char, so only single-byte text reads as written. The resource has
        // to hold a '$' at the start of a line, because the read stops only there, and lines needs
        // room for every line before it.
        char c = (char)in.read();
        while (c != '$') {
            lines[lineIndex] = "";
            while (c != '\n' && c != '\r') {
                if (c == '~') {
                    lines[lineIndex] += '\n';
                } else {
                    lines[lineIndex] += c;
                }
                c = (char)in.read();
            }
            // A single CR or LF after a line is skipped, and so is a second one, which handles
            // CRLF; a blank line still creates an empty entry.
            c = (char)in.read();
            if (c == '\n' || c == '\r') {
                c = (char)in.read();
            }
            ++lineIndex;
        }
    }

    /**
     * screenWidth, screenHeight and baseFontHeight have to be set before init, which copies them
     * into the renderer and into lineHeight.
     */
    public void init() {
        ready = false;
        busy = false;
        softKeysSwapped = false;
        // The flag " " (one space) counts as true, just like "true" and "TRUE".
        if (PpgMIDlet.motoKeys.equals("true") || PpgMIDlet.motoKeys.equals("TRUE") || PpgMIDlet.motoKeys.equals(" ")) {
            softKeysSwapped = true;
        }
        clock = new FpsCounter();
        // Text is loaded and the locale is applied before the controllers are built, which can use
        // that text.
        GameCanvas.textTable = ResourceLoader.loadTextTable(1031);
        this.display.applyLocale(1031);
        // A second init keeps the controller, and with it the loaded progress and tables, while
        // the input handler below is rebuilt every time.
        if (this.menuController == null) {
            this.menuController = new MenuController(this.display, this);
        }
        this.leaderboardClient = new InputHandler(this);
        // The popup image is read once and kept across later init calls.
        if (popupImage == null) {
            popupImage = ResourceLoader.getImage(6144);
        }
        playfieldRenderer = new SpriteRenderer(screenWidth, screenHeight);
        lineHeight = baseFontHeight;
        // Releases the resource left open for readByte, if any.
        ResourceLoader.flushCache();
        // The string array size comes from DisplayConstants.badWordCount and has to cover every line in
        // resource 1030.
        badWords = new String[DisplayConstants.badWordCount];
        loadStrings(1030, badWords);
    }

    // color is not used: the frame is always black with a double 0x6699CC border
    public void drawFrame(Graphics g, int x, int y, int width, int height, int color) {
        // With width 100 the outer outline spans 96 px from x + 2 and the inner one 94 px from x +
        // 3, giving a 2 px border inside a 2 px black margin.
        int inset = 2;
        g.setColor(0);
        g.fillRect(x, y, width, height);
        g.setColor(0x6699CC);
        ImageUtil.drawRect(g, x + inset, y + inset, width - inset * 2, height - inset * 2);
        g.setColor(0x6699CC);
        ImageUtil.drawRect(g, x + inset + 1, y + inset + 1, width - inset * 2 - 2, height - inset * 2 - 2);
    }

    /**
     * Fill and outline both cover exactly width by height, because ImageUtil.drawRect subtracts
     * one.
     */
    public void drawFilledFrame(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        ImageUtil.fillRect(g, x, y, width, height);
        // Graphics.setColor ignores the top byte, so this is plain black.
        g.setColor(0xFF000000);
        ImageUtil.drawRect(g, x, y, width, height);
    }

    public void drawLabels(int leftTextId, int rightTextId, Graphics g, boolean filledFrame) {
        // With the soft keys swapped, the left and right labels swap sides.
        if (softKeysSwapped) {
            int swap = leftTextId;
            leftTextId = rightTextId;
            rightTextId = swap;
        }
        // The argument is always overridden, so no background box is ever drawn behind the labels.
        filledFrame = false;
        // On screens taller than 160 px the labels sit 1 px above the bottom edge.
        int bottom = screenHeight <= 160 ? screenHeight : screenHeight - 1;
        // Labels always use the base glyph set, whatever style the screen left set.
        GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
        // A label id of -1, or an id without text, leaves that side empty.
        if (leftTextId != -1 && GameCanvas.textTable.getText(leftTextId) != null) {
            String label = GameCanvas.textTable.getText(leftTextId);
            int labelWidth = GameCanvas.bitmapFont.stringWidth(label);
            if (filledFrame) {
                this.drawFilledFrame(g, 0, bottom - rowHeight, labelWidth + 4, rowHeight, 0);
            }
            GameCanvas.bitmapFont.drawString(g, label, 2, bottom, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (rightTextId != -1 && GameCanvas.textTable.getText(rightTextId) != null) {
            String label = GameCanvas.textTable.getText(rightTextId);
            int labelWidth = GameCanvas.bitmapFont.stringWidth(label);
            if (filledFrame) {
                this.drawFilledFrame(g, screenWidth - 4 - labelWidth, bottom - rowHeight, labelWidth + 4, rowHeight, 0);
            }
            // The right-hand label is anchored at its right edge 2 px in from the screen edge.
            GameCanvas.bitmapFont.drawString(g, label, screenWidth - 2, bottom, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    static {
        // Until MenuController.refresh reads the saved progress, Continue starts at level 1 with
        // no carried total.
        continueLevel = 1;
        continueTotal = 0;
        colorLight = 0xFFF7DBB6;
        badWordEntered = false;
    }
}
