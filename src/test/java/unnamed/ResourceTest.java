/*
 * Checks the text table, font measuring, text wrapping and sprite sheet data against the game's
 * real resources. startGame only waits for the splash screen (screen 0); the tests rely on
 * GameCanvas's text table and glyph sets being loaded by then. The tests share that game but do
 * not depend on each other's order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text, glyphs and sprite data as the game loads them.
 */
public class ResourceTest
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        Game.start(240, 320);
        // gameEngine is checked for null first, because the canvas exists before its engine.
        Game.waitFor("the splash screen", new Game.Condition() { public boolean holds() { return Game.canvas.gameEngine != null && Game.canvas.gameEngine.getCurrentScreen() == 0; } });
    }

    @Test
    public void theTextTableKeepsBlankEntriesAndLineBreaks()
    {
        TextTable texts = GameCanvas.textTable;
        assertEquals("Play", texts.getText(14));
        // A blank text is kept as "" rather than missing, and an embedded "\n" is kept in the
        // text.
        assertEquals("", texts.getText(6));
        assertEquals("Menu", texts.getText(7));
        assertTrue(texts.getText(29).startsWith("Keys\nArrows"));
        assertEquals("idiot", GameModel.badWords[0]);
    }

    @Test
    public void textWrapsToTheWidthAtSpacesAndLineBreaks()
    {
        SpriteImage font = new SpriteImage();
        font.setStyle(GameCanvas.baseGlyphs);
        // Wrapping at 90 px must keep each line within 90 px and break at the "\n" so "six" ends
        // up alone. Joining the lines with spaces must give back every word in order.
        Vector lines = Effect.split(font, "one two three four five\nsix", 90);
        for (int i = 0; i < lines.size(); i++)
            assertTrue(font.stringWidth((String) lines.elementAt(i)) <= 90);
        assertEquals("six", lines.lastElement());
        assertEquals("one two three four five six", join(lines));
        // Effect.wrap must produce the same number of lines, with a height of lines times the font
        // height.
        Effect block = new Effect(Game.canvas);
        block.wrap(font, "one two three four five\nsix", 90);
        assertEquals(lines.size(), block.getLineCount());
        assertEquals(lines.size() * font.getHeight(), block.getHeight());
    }

    static String join(Vector lines)
    {
        String all = "";
        for (int i = 0; i < lines.size(); i++)
            all += (i > 0 ? " " : "") + lines.elementAt(i);
        return all;
    }

    @Test
    public void glyphsAreMeasuredFromTheirSprites()
    {
        SpriteImage font = new SpriteImage();
        font.setStyle(GameCanvas.baseGlyphs);
        // The test expects the base set to be indexed from character code 32, so entry 'A' - 32 is
        // the glyph for 'A'.
        Sprite a = GameCanvas.baseGlyphs['A' - 32];
        assertEquals('A', a.tileIndex);
        assertEquals(2 * a.width, font.stringWidth("AA"));
        assertEquals(GameModel.baseFontHeight, font.getHeight());
        assertEquals(2 * font.getHeight(), font.stringHeight("A\nA"));
        // The large set is one row high and wider than the base set for the same text.
        font.setStyle(GameCanvas.largeGlyphs);
        assertEquals(GameModel.rowHeight, font.getHeight());
        assertTrue(font.stringWidth("AA") > 2 * a.width);
        Sprite flipped = new Sprite();
        // Ten values, as loadSprites reads for each sprite; the packed ninth value must give flip
        // flag 1 and tile 'A'.
        flipped.readFields(new short[] {0, 0, 0, 0, 1, 1, 0, 0, (short) 0x8041, 0});
        assertEquals(1, flipped.flipFlags);
        assertEquals('A', flipped.tileIndex);
    }

    @Test
    public void spriteDataLoadsGroupsFramesAndSizes()
    {
        SpriteSheet enemies = new SpriteSheet();
        // Reads a sheet by its resource id and checks its group count, one group's duration, frame
        // size and frame rectangle height.
        enemies.load(32770);
        assertEquals(16, enemies.animGroups.length);
        assertEquals(4, enemies.animGroups[15].duration);
        assertEquals(40, enemies.animGroups[0].frameWidth);
        assertEquals(30, enemies.animGroups[0].frameHeight);
        assertEquals(30, enemies.frameRects[0][0].height);
        // a frame index past the group's last frame draws nothing
        enemies.drawGroup(Image.createImage(40, 30).getGraphics(), new SpriteRenderer(0, 0), false, 0, enemies.animGroups[0].count, 0, 0, 20);
        SpriteSheet player = new SpriteSheet();
        player.load(32769);
        assertEquals(7, player.animGroups.length);
        // A part offset is checked inside the nested groups of the second sheet.
        assertEquals(85, player.animGroups[1].groups[0].parts[0].offsetY);
    }
}
