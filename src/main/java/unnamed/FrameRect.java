package unnamed;

/**
 * A source rectangle in a sprite bank.
 */
class FrameRect
{
    short srcX;
    short srcY;
    short width;
    short height;

    /**
     * Values are stored as given, with no check against the bank's size.
     */
    FrameRect(short srcX, short srcY, short width, short height)
    {
        this.srcX = srcX;
        this.srcY = srcY;
        this.width = width;
        this.height = height;
    }
}
