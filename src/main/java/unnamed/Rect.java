/*
 * A mutable integer rectangle whose position and size can be set or cleared, plus two helpers that
 * outline or fill a given Rect in one colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void reset() {
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;
    }

    /**
     * Sets the colour, then outlines the bounds of the rect argument through ImageUtil.drawRect;
     * the receiver's own fields are not read.
     */
    public void drawOutline(Graphics graphics, Rect rect, int color) {
        graphics.setColor(color);
        ImageUtil.drawRect(graphics, rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Fills the rect argument's bounds with Graphics.fillRect directly.
     */
    public void fillBox(Graphics graphics, Rect rect, int color) {
        graphics.setColor(color);
        graphics.fillRect(rect.x, rect.y, rect.width, rect.height);
    }
}
