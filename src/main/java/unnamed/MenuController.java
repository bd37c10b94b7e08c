package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import main.PpgMIDlet;

/**
 * Keeps the saved progress and the two high-score tables (one per playMode) in the record store, runs
 * the name entry of a new score and draws the high-score, entry and submit screens.
 */
public class MenuController
{
    public static int maxNameLength = 8;
    static final String STORE_NAME = "ppg";
    /** Record 1 is the progress, records 2 and 3 the high-score tables of playMode 0 and 1. */
    static final int PROGRESS_RECORD = 1;
    static final int TABLE_SIZE = 5;

    GameModel game;
    TextInput entry;
    /** Set by the play screen when '#' is pressed during entry: it switches the case mode. */
    public boolean hashPressed;
    /** The last name entered, and the score it was entered for. */
    public String name = "";
    public int entryScore;
    private int savedLevel = 1;
    private int savedTotal;
    private String[][] names = new String[2][TABLE_SIZE];
    private int[][] scores = new int[2][TABLE_SIZE];
    private int blink;

    public MenuController(GameCanvas display, GameModel game)
    {
        this.game = game;
        entry = new TextInput(display);
        clearTables();
        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // The new store is closed first because writeAll opens it again itself and writes the
            // three default records.
            if (store.getNumRecords() == 0)
            {
                store.closeRecordStore();
                writeAll();
            }
            else
            {
                DataInputStream in = record(store, PROGRESS_RECORD);
                savedLevel = in.readInt();
                savedTotal = in.readInt();
                for (int t = 0; t < names.length; t++)
                {
                    in = record(store, PROGRESS_RECORD + 1 + t);
                    for (int i = 0; i < TABLE_SIZE; i++)
                    {
                        names[t][i] = in.readUTF();
                        scores[t][i] = in.readInt();
                    }
                }
                store.closeRecordStore();
            }
        }
        catch (Exception e)
        {
            // A failed read keeps what was read before the error; everything else stays at level
            // 1, total 0 and empty tables.
            System.out.println("saved data not read: " + e);
        }
        // Runs even after a failed read, so Continue always matches savedLevel and savedTotal.
        refresh();
    }

    private static DataInputStream record(RecordStore store, int id) throws Exception
    {
        return new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
    }

    private void clearTables()
    {
        for (int t = 0; t < names.length; t++)
            for (int i = 0; i < TABLE_SIZE; i++)
            {
                names[t][i] = "";
                scores[t][i] = 0;
            }
    }

    /**
     * Writes the progress and both tables as records 1 to 3.
     */
    private void writeAll()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // addRecord hands out ids in order from 1, so writing records 1 to 3 in turn into an
            // empty store gives record r the id r.
            for (int r = PROGRESS_RECORD; r <= PROGRESS_RECORD + names.length; r++)
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                if (r == PROGRESS_RECORD)
                {
                    out.writeInt(savedLevel);
                    out.writeInt(savedTotal);
                }
                else
                    for (int i = 0; i < TABLE_SIZE; i++)
                    {
                        out.writeUTF(names[r - PROGRESS_RECORD - 1][i]);
                        out.writeInt(scores[r - PROGRESS_RECORD - 1][i]);
                    }
                byte[] data = bytes.toByteArray();
                // An existing record is overwritten in place, so the ids stay fixed.
                if (store.getNumRecords() >= r)
                    store.setRecord(r, data, 0, data.length);
                else
                    store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            System.out.println("saved data not written: " + e);
        }
    }

    /**
     * Saves the level to continue at (GameModel.currentLevel) and the total carried into it
     * (GameModel.carriedTotal).
     */
    public void save()
    {
        savedLevel = GameModel.currentLevel;
        savedTotal = GameModel.carriedTotal;
        writeAll();
        refresh();
    }

    /**
     * Puts the saved progress into GameModel.continueLevel and continueTotal, which "Continue" reads.
     */
    public void refresh()
    {
        // continueLevel is a byte, so savedLevel has to stay at or below 127.
        GameModel.continueLevel = (byte) savedLevel;
        GameModel.continueTotal = savedTotal;
    }

    /** Forgets the saved progress: play starts again at level 1. */
    public void resetProgress()
    {
        savedLevel = 1;
        savedTotal = 0;
        writeAll();
        refresh();
    }

    /** Empties both high-score tables. */
    public void clearHighScores()
    {
        clearTables();
        writeAll();
    }

    /**
     * True when there is saved progress or a high score that a reset would clear.
     */
    public boolean hasResettableData()
    {
        // Each table is sorted highest first, so its first score alone tells whether it holds any
        // score above 0.
        return savedLevel > 1 || savedTotal > 0 || scores[0][0] > 0 || scores[1][0] > 0;
    }

    public boolean isHighScore(int score, int table)
    {
        // A score must beat the last entry strictly: with an empty table any score above 0
        // qualifies, and a tie with the last entry does not.
        return score > scores[table][TABLE_SIZE - 1];
    }

    /**
     * Starts the name entry for a new score.
     */
    public void setScore(int score)
    {
        entryScore = score;
        entry.begin("");
    }

    /**
     * A key from the play screen during entry: digits as '0'..'9', '#' as 35, other keys as their
     * logical codes.
     */
    public void enterKey(int key)
    {
        if (hashPressed)
        {
            hashPressed = false;
            // Each '#' moves to the next mode, wrapping to mode 0 after the last.
            entry.editor.mode = (entry.editor.mode + 1) % TextInput.inputModes.length;
        }
        entry.processInput(key);
    }

    /**
     * Runs the entry once a frame. A confirmed name goes into the table of the current mode, then
     * play goes on to "Submit Online?" when the leaderboard is enabled, else back to the menu.
     */
    public void tickEntry()
    {
        entry.handleTyping();
        // The name is checked only in playState 15, and only once typing has stopped.
        if (entry.isActive() || GameModel.playState != 15)
            return;
        String typed = entry.getCurrentText();
        // An empty name is not accepted; the entry restarts.
        if (typed.length() == 0)
            entry.begin("");
        else if (typed.equals(entry.getConfirmedText()))
        {
            // Only a name equal to the confirmed text is stored; other text is left waiting.
            name = typed;
            addScore(GameModel.playMode, name, entryScore);
            if ("true".equals(PpgMIDlet.leaderboardEnabled))
                GameModel.playState = 19;
            else
            {
                GameScreen2.currentStage = 0;
                GameModel.selectedRow = 0;
                BaseScreen.screenManager.changeScreen(1, true);
            }
        }
    }

    private void addScore(int table, String who, int score)
    {
        if (!isHighScore(score, table))
            return;
        // Insertion from the bottom: with 50, 40, 30, 20, 10 and a new 35, the 20 and 30 move
        // down, the 10 drops out and 35 lands at index 2. A new score goes below any equal ones.
        int i = TABLE_SIZE - 1;
        for (; i > 0 && scores[table][i - 1] < score; i--)
        {
            names[table][i] = names[table][i - 1];
            scores[table][i] = scores[table][i - 1];
        }
        names[table][i] = who;
        scores[table][i] = score;
        writeAll();
    }

    public void paintEntry(Graphics g)
    {
        SpriteImage font = GameCanvas.bitmapFont;
        int center = GameModel.screenWidth >> 1;
        font.setStyle(GameCanvas.largeGlyphs);
        font.drawString(g, GameCanvas.textTable.getText(90), center, 60, Graphics.HCENTER | Graphics.TOP);
        font.setStyle(GameCanvas.baseGlyphs);
        font.drawString(g, GameCanvas.textTable.getText(91) + entryScore, center, 100, Graphics.HCENTER | Graphics.TOP);
        game.drawFrame(g, 20, 140, GameModel.screenWidth - 40, font.getHeight() + 16, 0);
        // blink cycles 0 to 9, so the cursor shows in 5 of every 10 frames while typing.
        blink = (blink + 1) % 10;
        String shown = entry.getCurrentText() + (blink < 5 && entry.isActive() ? "_" : "");
        font.drawString(g, shown, center, 148, Graphics.HCENTER | Graphics.TOP);
        font.drawString(g, TextInput.inputModes[entry.editor.mode], GameModel.screenWidth - 24, 144 + font.getHeight() + 16, Graphics.RIGHT | Graphics.TOP);
        game.drawLabels(0, 1, g, false);
    }

    /**
     * Draws the high-score table of the current playMode for menu stage 5, and stage 6's view of it.
     */
    public void paintHighScores(Graphics g, int stage)
    {
        SpriteImage font = GameCanvas.bitmapFont;
        int center = GameModel.screenWidth >> 1;
        int table = GameModel.playMode;
        font.setStyle(GameCanvas.largeGlyphs);
        font.drawString(g, GameCanvas.textTable.getText(stage == 5 ? 18 : 55), center, 30, Graphics.HCENTER | Graphics.TOP);
        font.setStyle(GameCanvas.baseGlyphs);
        font.drawString(g, "< " + GameCanvas.textTable.getText(23 + table) + " >", center, 70, Graphics.HCENTER | Graphics.TOP);
        for (int i = 0; i < TABLE_SIZE; i++)
        {
            // Rows step by the font height plus 8 px, starting at y = 110.
            int y = 110 + i * (font.getHeight() + 8);
            font.drawString(g, (i + 1) + ". " + (names[table][i].length() > 0 ? names[table][i] : "---"), 30, y, Graphics.LEFT | Graphics.TOP);
            font.drawString(g, "" + scores[table][i], GameModel.screenWidth - 30, y, Graphics.RIGHT | Graphics.TOP);
        }
        game.drawLabels(-1, 1, g, false);
    }

    /**
     * Draws the result of the online submit: the rank the server gave, or that it failed.
     */
    public void paintSubmit(Graphics g, int state)
    {
        SpriteImage font = GameCanvas.bitmapFont;
        font.setStyle(GameCanvas.baseGlyphs);
        String result = "YES".equals(InputHandler.submittedFlag)
                ? GameCanvas.textTable.getText(92) + InputHandler.rank
                : GameCanvas.textTable.getText(93);
        GameCanvas.wrappedText.wrap(font, result, GameModel.screenWidth - 40);
        GameCanvas.wrappedText.draw(g, 20, (GameModel.screenHeight - GameCanvas.wrappedText.getHeight()) >> 1, Graphics.HCENTER | Graphics.TOP);
        // After an accepted submit only the right label remains; otherwise the left one shows text
        // 94.
        game.drawLabels("YES".equals(InputHandler.submittedFlag) ? -1 : 94, 95, g, false);
    }
}
