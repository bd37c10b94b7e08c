package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A block of text word-wrapped to a width and drawn line by line with the bitmap font.
 */
public class Effect
{
    private SpriteImage font;
    private Vector lines = new Vector();
    private int wrapWidth;
    private int textWidth;
    private int lineHeight;

    public Effect(GameCanvas canvas)
    {
    }

    /**
     * Breaks text into lines no wider than width, at spaces and at '\n'; a word wider than width
     * gets a line of its own.
     */
    static Vector split(SpriteImage font, String text, int width)
    {
        Vector result = new Vector();
        int start = 0;
        // Using <= lets a text ending in '\n' give a final empty line, and lets an empty text give
        // one empty line.
        while (start <= text.length())
        {
            int end = text.indexOf('\n', start);
            if (end < 0)
                end = text.length();
            String line = "";
            String paragraph = text.substring(start, end);
            int from = 0;
            while (from < paragraph.length())
            {
                int space = paragraph.indexOf(' ', from);
                int to = space < 0 ? paragraph.length() : space;
                String word = paragraph.substring(from, to);
                String joined = line.length() == 0 ? word : line + " " + word;
                // No empty line is ever emitted for a word too wide to fit. Such a word starts, or
                // stays on, a line of its own.
                if (font.stringWidth(joined) > width && line.length() > 0)
                {
                    result.addElement(line);
                    line = word;
                }
                else
                    line = joined;
                // This skips the space. Doubled spaces give empty words and are kept in the line,
                // while a trailing space is dropped.
                from = to + 1;
            }
            result.addElement(line);
            start = end + 1;
        }
        return result;
    }

    public void wrap(SpriteImage font, String text, int width)
    {
        this.font = font;
        lineHeight = font.getHeight();
        wrapWidth = width;
        lines = split(font, text, width);
        // The widest line can exceed width when a single word is wider than it.
        textWidth = 0;
        for (int i = 0; i < lines.size(); i++)
            textWidth = Math.max(textWidth, font.stringWidth((String) lines.elementAt(i)));
    }

    /**
     * Draws the lines downward from y in a box whose left edge is x and whose width is the wrap
     * width; the horizontal part of the anchor aligns each line in that box.
     */
    public void draw(Graphics g, int x, int y, int anchor)
    {
        // The font anchors each line at x, so x moves to the box's centre or right edge. With a
        // wrap width of 200, HCENTER lines centre on x + 100.
        if ((anchor & Graphics.HCENTER) != 0)
            x += wrapWidth >> 1;
        else if ((anchor & Graphics.RIGHT) != 0)
            x += wrapWidth;
        // Vertical anchor bits are dropped, so lines always hang downward from y.
        int align = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        for (int i = 0; i < lines.size(); i++)
            font.drawString(g, (String) lines.elementAt(i), x, y + i * lineHeight, align | Graphics.TOP);
    }

    public int getHeight()
    {
        return lines.size() * lineHeight;
    }

    public int getLineCount()
    {
        return lines.size();
    }

    public int getTextWidth()
    {
        return textWidth;
    }
}
