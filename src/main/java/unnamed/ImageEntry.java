package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Pairs an image with the position it is drawn at.
 */
class ImageEntry
{

    Image icon;
    int x;
    int y;

}
