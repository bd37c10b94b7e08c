package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the game's resources from the jar. Each resource is one file named by its numeric id;
 * images are PNG.
 */
public class ResourceLoader
{
    public static byte[] readBytes(int id)
    {
        // A missing resource gives a null stream, which fails with NullPointerException rather
        // than the RuntimeException below.
        InputStream in = ResourceLoader.class.getResourceAsStream("/" + id);
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int count = in.read(buffer); count > 0; count = in.read(buffer))
                out.write(buffer, 0, count);
            in.close();
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw new RuntimeException("resource " + id + ": " + e);
        }
    }

    public static Image getImage(int id)
    {
        return createImage(id, readBytes(id));
    }

    public static Image createImage(int id, byte[] data)
    {
        return Image.createImage(data, 0, data.length);
    }

    /**
     * Makes the resource the one that ImageUtil.readByte and readBoolean read, from its start.
     */
    public static void openResource(int id)
    {
        ImageUtil.openData = readBytes(id);
        ImageUtil.openPos = 0;
    }

    /**
     * Releases the resource opened for reading.
     */
    public static void flushCache()
    {
        ImageUtil.openData = null;
    }

    /**
     * Frees memory before a large allocation.
     */
    public static void prepare()
    {
        // The open resource is released before the collector runs so its array can be reclaimed.
        flushCache();
        System.gc();
    }

    public static TextTable loadTextTable(int id)
    {
        // TextTable.CAPACITY has to cover every line of the resource.
        String[] texts = new String[TextTable.CAPACITY];
        GameModel.loadStrings(id, texts);
        return new TextTable(texts);
    }

    /**
     * Reads a glyph set: a sprite count, ten values per sprite, then the PNG sheet they share.
     */
    public static Sprite[] loadSprites(int id)
    {
        ByteReader reader = new ByteReader();
        openResource(id);
        Sprite[] sprites = new Sprite[reader.readShort()];
        short[] values = new short[10];
        for (int i = 0; i < sprites.length; i++)
        {
            for (int j = 0; j < values.length; j++)
                values[j] = reader.readShort();
            sprites[i] = new Sprite();
            sprites[i].readFields(values);
        }
        // Everything after the last sprite value is the PNG sheet, copied out before flushCache
        // drops the data.
        byte[] sheet = new byte[ImageUtil.openData.length - ImageUtil.openPos];
        System.arraycopy(ImageUtil.openData, ImageUtil.openPos, sheet, 0, sheet.length);
        Sprite.loadImages(sprites, id, sheet, null);
        flushCache();
        return sprites;
    }
}
