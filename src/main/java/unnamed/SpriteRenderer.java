/*
 * Draws one rectangle of an ImageBuffer's image at a screen position with a transform;
 * SpriteSheet.drawPart uses it for each part, choosing no transform or a horizontal mirror.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteRenderer
{
    private int offsetX;
    private int offsetY;

    public SpriteRenderer(int offsetX, int offsetY)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void drawSprite( Graphics graphics, ImageBuffer imageBuffer, int destX, int destY, int srcX, int srcY, int width, int height, int flipMode, int anchor )
    {
        // Always uses top-left anchoring, whatever anchor is passed in.
        graphics.drawRegion( imageBuffer.image, srcX, srcY, width, height, flipMode, destX, destY, Graphics.TOP | Graphics.LEFT );
    }
}
