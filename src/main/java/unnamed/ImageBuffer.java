/*
 * Holds one loaded image with its size kept as shorts. load clears the old state, then reads,
 * preprocesses and decodes the resource. On a null image the fields stay cleared and load returns
 * false; bounds is not read.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ImageBuffer {
    public Image image;
    public short width;
    public short height;

    public ImageBuffer() {
        destroy();
    }

    public void destroy() {
        image = null;
        width = 0;
        height = 0;
    }

    public boolean load(int resourceId, Object bounds) {
        destroy();
        byte[] raw = ResourceLoader.readBytes(resourceId);
        ImageUtil.preprocess(raw);
        image = ResourceLoader.createImage(resourceId, raw);
        if (image != null) {
            width = (short) image.getWidth();
            height = (short) image.getHeight();
            return true;
        }
        return false;
    }
}
