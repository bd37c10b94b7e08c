package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Pairs an image with its stored width and height.
 */
class ImageEntry
{

    Image icon;
    int width;
    int height;

}
