package unnamed;

/**
 * The player or the partner: an item slot whose six rectangles and three selections are given
 * their roles here, with the sprite sheet it is drawn from.
 */
class Actor extends SlotSet
{
    SpriteSheet sprites;
    boolean locked;
    int offsetX;
    int offsetY;
    /** The three shots; only the first flies without the double shot. */
    Selection[] attacks = shots;
    /**
     * Field initializers run after the SlotSet constructor, so these names refer to the slot's own
     * rectangle objects.
     */
    Rect[] anchors = {bufferB, bufferC, bufferD};
    Rect playerRect = bufferE;
    Rect partnerRect = bufferF;
}
