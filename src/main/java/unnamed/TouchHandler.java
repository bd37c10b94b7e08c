package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The scrolling text box of the help, about, popup and message screens, drawn with the base glyph
 * set and scrolled one line at a time.
 */
public class TouchHandler
{
    public boolean active;
    /** Lines shown at once. */
    public int lineCount;
    private String text;
    private Vector lines = new Vector();
    private int viewLines;
    private int firstLine;
    /** Lines the last paint had room for. */
    private int shownLines;

    public TouchHandler(GameCanvas canvas)
    {
    }

    /**
     * Wraps text to the screen width less a cell on each side and shows up to maxLines lines of
     * it; new text starts from its top.
     */
    public void setText(String text, int maxLines)
    {
        // Wrapping only on new text keeps the scroll position when the same text is set again, as
        // setViewHeight does.
        if (!text.equals(this.text))
        {
            this.text = text;
            // Wraps with the same glyph set paint draws with, so measured widths match what is
            // drawn.
            GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
            // On a 240 pixel screen with a 10 pixel cell, lines wrap at 220.
            lines = Effect.split(GameCanvas.bitmapFont, text, GameModel.screenWidth - (GameModel.cellSize << 1));
            firstLine = 0;
            shownLines = 0;
        }
        viewLines = maxLines;
        lineCount = Math.min(maxLines, lines.size());
    }

    public void setMessage(int textId, int maxLines)
    {
        setText(GameCanvas.textTable.getText(textId), maxLines);
    }

    public void setViewHeight(int height)
    {
        setText(text, height / GameModel.baseFontHeight);
    }

    public void setScrollOffset(int offset)
    {
        // Before the first paint shownLines is 0, so the clamp falls back to lineCount.
        int room = shownLines > 0 ? shownLines : lineCount;
        // The offset is in pixels, rounded down to whole lines and clamped so the last page stays
        // full; text shorter than the room always gives 0.
        firstLine = Math.max(0, Math.min(offset / GameModel.baseFontHeight, lines.size() - room));
    }

    public void scroll(boolean up)
    {
        setScrollOffset((firstLine + (up ? -1 : 1)) * GameModel.baseFontHeight);
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Draws the shown lines from y, centred, stopping above the soft key row; with clip the
     * drawing is clipped to them.
     */
    public void paint(Graphics g, int y, boolean clip)
    {
        GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
        int height = GameModel.baseFontHeight;
        // The room between y and the soft key row can hold fewer lines than viewLines.
        shownLines = Math.min(viewLines, (GameModel.screenHeight - GameModel.rowHeight - y) / height);
        int shown = Math.min(shownLines, lines.size() - firstLine);
        if (clip)
            g.setClip(0, y, GameModel.screenWidth, shown * height);
        for (int i = 0; i < shown; i++)
            GameCanvas.bitmapFont.drawString(g, (String) lines.elementAt(firstLine + i), GameModel.screenWidth >> 1, y + i * height, Graphics.HCENTER | Graphics.TOP);
    }
}
