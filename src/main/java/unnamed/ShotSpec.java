package unnamed;

/**
 * Where a player shot leaves the sprite frame, and its size.
 */
class ShotSpec
{
    /**
     * Offset within the sprite frame at which the shot leaves; width and height give its box.
     */
    int x = 65;
    int y = 100;
    int width = 12;
    int height = 6;
}
