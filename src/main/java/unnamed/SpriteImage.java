package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font: draws text with the glyph sprites of the current glyph set. Each glyph's tileIndex
 * is its character code, its cell is one advance wide and one line high, and originY is its
 * baseline.
 */
public class SpriteImage
{
    private Sprite[] glyphs;

    public void setStyle(Sprite[] glyphSet)
    {
        glyphs = glyphSet;
    }

    private Sprite glyph(char c)
    {
        // Glyphs are indexed from the first glyph's character code, and anything outside the set
        // falls back to '?', so '?' must be in every set.
        int i = c - glyphs[0].tileIndex;
        if (i < 0 || i >= glyphs.length)
            i = '?' - glyphs[0].tileIndex;
        return glyphs[i];
    }

    public int getHeight()
    {
        // The first glyph's height stands for the line height of the whole set.
        return glyphs[0].height;
    }

    public int charHeight(char c)
    {
        return glyph(c).height;
    }

    public int stringWidth(String s)
    {
        int width = 0;
        for (int i = 0; i < s.length(); i++)
            width += glyph(s.charAt(i)).width;
        return width;
    }

    /**
     * Height of the text's lines, counting each '\n'.
     */
    public int stringHeight(String s)
    {
        int lines = 1;
        for (int i = s.indexOf('\n'); i >= 0; i = s.indexOf('\n', i + 1))
            lines++;
        return lines * getHeight();
    }

    /**
     * Draws one line of text; the anchor is read as Graphics.drawString reads it.
     */
    public void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        if ((anchor & Graphics.HCENTER) != 0)
            x -= stringWidth(s) >> 1;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= stringWidth(s);
        // BASELINE is tested before BOTTOM and VCENTER; TOP, like LEFT, leaves the coordinate as
        // it is.
        if ((anchor & Graphics.BASELINE) != 0)
            y -= glyphs[0].originY;
        else if ((anchor & Graphics.BOTTOM) != 0)
            y -= getHeight();
        else if ((anchor & Graphics.VCENTER) != 0)
            y -= getHeight() >> 1;
        for (int i = 0; i < s.length(); i++)
        {
            Sprite glyph = glyph(s.charAt(i));
            glyph.draw(g, x, y, 0);
            x += glyph.width;
        }
    }
}
