package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas base with the drawing helpers every screen uses and the byte reader over the resource
 * that ResourceLoader.openResource opened.
 */
public abstract class ImageUtil extends Canvas
{
    /** The resource being read by readByte, and the read position in it. */
    static byte[] openData;
    static int openPos;
    /** Id of the text table the screens currently draw from. */
    protected int localeId = 1031;

    /**
     * Only records the id; the text itself goes into GameCanvas.textTable elsewhere.
     */
    public void applyLocale(int textTableId)
    {
        localeId = textTableId;
    }

    public static void drawImage(Graphics g, Image image, int x, int y, int anchor)
    {
        g.drawImage(image, x, y, anchor);
    }

    /**
     * Draws an outline exactly width by height pixels, unlike Graphics.drawRect, which adds one.
     */
    public static void drawRect(Graphics g, int x, int y, int width, int height)
    {
        // For width 10 this passes 9, so the outline covers columns x to x + 9.
        g.drawRect(x, y, width - 1, height - 1);
    }

    public static void fillRect(Graphics g, int x, int y, int width, int height)
    {
        g.fillRect(x, y, width, height);
    }

    public static void fillRoundRect(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public static void drawRoundRect(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public static void copyRegion(Image image, int[] pixels, int offset, int scanLength, int x, int y, int width, int height)
    {
        image.getRGB(pixels, offset, scanLength, x, y, width, height);
    }

    public static void drawArgb(Graphics g, int[] pixels, int offset, int scanLength, int x, int y, int width, int height, boolean alpha)
    {
        g.drawRGB(pixels, offset, scanLength, x, y, width, height, alpha);
    }

    /**
     * Valid only between ResourceLoader.openResource and flushCache; each call advances openPos by
     * one, and reading past the end throws ArrayIndexOutOfBoundsException.
     */
    public static byte readByte()
    {
        return openData[openPos++];
    }

    /**
     * Any nonzero byte reads as true.
     */
    public static boolean readBoolean()
    {
        return readByte() != 0;
    }

    /**
     * Image resources ship as plain PNG, so there is nothing to undo before decoding.
     */
    public static void preprocess(byte[] data)
    {
    }
}
