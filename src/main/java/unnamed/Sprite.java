/*
 * Describes one frame region of a shared sheet image. readFields fills it from ten shorts,
 * loadImages points each sprite in a set at one image, and draw blits the region with a 2-bit flip
 * code passed straight to drawRegion as its transform, so 2 mirrors horizontally, 1 mirrors
 * vertically and 3 rotates 180 degrees. The static transform methods apply the same codes in place
 * to int or byte pixel arrays stored row by row, and copy and copyAll replace sprites with
 * AlphaLayer copies.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends SpriteBase
{

    public short offsetX;
    public short offsetY;
    public short width;
    public short height;
    public short originX;
    public short originY;
    public short tileIndex;
    public short paletteIndex;
    public byte flipFlags;
    /**
     * Top-left of the region inside sheet, read by draw.
     */
    short regionX;
    short regionY;
    private static int seed = 55524;
    Image sheet;
    /**
     * Indexed by a 2-bit flip code: bit 0 of the code gives bit 14, bit 1 gives bit 13.
     */
    static final short[] FLIP_FLAGS =
    {
        0,
        16384,
        8192,
        24576
    };

    /**
     * Copies layout and tile fields only; regionX, regionY and sheet are not copied.
     */
    void copyTo(Sprite target)
    {
        target.offsetX = offsetX;
        target.offsetY = offsetY;
        target.width = width;
        target.height = height;
        target.originX = originX;
        target.originY = originY;
        target.tileIndex = tileIndex;
        target.paletteIndex = paletteIndex;
        target.flipFlags = flipFlags;
    }

    /**
     * When mirrored the offset is reflected: offsetX 3, width 10 and flip 2 give -13, which puts
     * the right edge at -3.
     */
    public int getDrawX(int flip)
    {
        return (flip & 2) == 0 ? offsetX : -(offsetX + width);
    }

    public int getDrawY(int flip)
    {
        return (flip & 1) == 0 ? offsetY : -(offsetY + height);
    }

    static void transform(int[] pixels, int width, int height, int flip)
    {
        // Code 3 reverses the whole array, which is the same as mirroring both ways.
        if (flip == 3)
        {
            reverse(pixels, width, height);
        } else
        {
            if ((flip & 2) != 0)
            {
                mirrorRows(pixels, width, height);
            }
            if ((flip & 1) != 0)
            {
                mirrorColumns(pixels, width, height);
            }
        }
    }

    /**
     * Works over pixels.length, not width and height.
     */
    static void reverse(int[] pixels, int width, int height)
    {
        int i = 0;
        for (int j = pixels.length - 1; i < j; j--)
        {
            int tmp = pixels[i];
            pixels[i] = pixels[j];
            pixels[j] = tmp;
            i++;
        }
    }

    static void mirrorRows(int[] pixels, int width, int height)
    {
        for (int y = 0, yIndex = 0; y < height; y++, yIndex += width)
        {
            int i = yIndex;
            int j = yIndex + width - 1;
            // Makes width >>> 1 swaps per row, so the middle pixel of an odd width stays in place.
            for (int k = width >>> 1; k > 0; k--)
            {
                int tmp = pixels[i];
                pixels[i] = pixels[j];
                pixels[j] = tmp;
                i++;
                j--;
            }
        }
    }

    static void mirrorColumns(int[] pixels, int width, int height)
    {
        for (int x = 0; x < width; x++)
        {
            int i = x;
            // Starts at the bottom pixel of column x and moves both indices one row toward the
            // middle on each step.
            int j = x + (width * (height - 1));
            for (int k = height >>> 1; k > 0; k--)
            {
                int tmp = pixels[i];
                pixels[i] = pixels[j];
                pixels[j] = tmp;
                i += width;
                j -= width;
            }
        }
    }

    /**
     * Byte version of the int transform, using the same flip codes.
     */
    static void transform(byte[] pixels, int width, int height, int flip)
    {
        if (flip == 3)
        {
            reverse(pixels, width, height);
        } else
        {
            if ((flip & 2) != 0)
            {
                mirrorRows(pixels, width, height);
            }
            if ((flip & 1) != 0)
            {
                mirrorColumns(pixels, width, height);
            }
        }
    }

    static void reverse(byte[] pixels, int width, int height)
    {
        int i = 0;
        for (int j = pixels.length - 1; i < j; j--)
        {
            byte tmp = pixels[i];
            pixels[i] = pixels[j];
            pixels[j] = tmp;
            i++;
        }
    }

    static void mirrorRows(byte[] pixels, int width, int height)
    {
        for (int y = 0, yIndex = 0; y < height; y++, yIndex += width)
        {
            int i = yIndex;
            int j = yIndex + width - 1;
            for (int k = width >>> 1; k > 0; k--)
            {
                byte tmp = pixels[i];
                pixels[i] = pixels[j];
                pixels[j] = tmp;
                i++;
                j--;
            }
        }
    }

    static void mirrorColumns(byte[] pixels, int width, int height)
    {
        for (int x = 0; x < width; x++)
        {
            int i = x;
            int j = x + (width * (height - 1));
            for (int k = height >>> 1; k > 0; k--)
            {
                byte tmp = pixels[i];
                pixels[i] = pixels[j];
                pixels[j] = tmp;
                i += width;
                j -= width;
            }
        }
    }

    /**
     * Skips empty regions, since drawRegion rejects zero or negative sizes.
     */
    public void draw(Graphics graphics, int drawX, int drawY, int flip)
    {
        // Applies the same offsets as getDrawX and getDrawY.
        drawX += ((flip & 2) == 0) ? offsetX : -(offsetX + width);
        drawY += ((flip & 1) == 0) ? offsetY : -(offsetY + height);
        if ((width > 0) && (height > 0))
        {
            graphics.drawRegion(sheet, regionX, regionY, width, height, flip, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
    }

    static void loadImages(Sprite[] sprites, int imageId, byte[] data, DataInputStream stream)
    {
        // One image is created and shared by every sprite in the array.
        Image image = ResourceLoader.createImage(imageId, data);
        for (int i = 0;
                 i < sprites.length; i++)
        {
            sprites[i].sheet = image;
        }
    }

    void readFields(short[] values)
    {
        offsetX = values[0];
        offsetY = values[1];
        regionX = values[2];
        regionY = values[3];
        width = values[4];
        height = values[5];
        originX = values[6];
        originY = values[7];
        // values[8] packs the flip bit in bit 15 and the tile in the low 15 bits: 0x8005 gives
        // tileIndex 5 and flipFlags 1.
        tileIndex = (short) (values[8] & 0x7FFF);
        paletteIndex = values[9];
        flipFlags = (byte) ((values[8] & 0xFFFF) >>> 15);
    }

    /**
     * Returns a new AlphaLayer built from this sprite after ResourceLoader.prepare(); isCopy
     * returns false here, so copyAll replaces plain sprites.
     */
    public Sprite copy()
    {
        ResourceLoader.prepare();
        return new AlphaLayer(this);
    }

    public boolean isCopy()
    {
        return false;
    }

    public void setAlpha(int alpha)
    {
    }

    /**
     * Replaces each entry with a copy, unless the first sprite reports isCopy(); only the first
     * is checked.
     */
    public static void copyAll(Sprite[] sprites)
    {
        if ((sprites.length > 0)
                && (!sprites[0].isCopy()))
        {
            for (int i = 0; i < sprites.length; i++)
            {
                sprites[i] = sprites[i].copy();
            }
        }
    }

    Sprite()
    {
    }

}
