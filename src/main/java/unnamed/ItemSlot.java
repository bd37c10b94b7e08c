package unnamed;

/**
 * Groups six reusable rectangles with timing and animation state for one slot.
 */
class ItemSlot
{

    byte flags;
    int index;
    boolean active;
    int delay;
    int timeLeft;
    int lastIndex;
    int depth;
    Rect bufferA;
    Rect bufferB;
    Rect bufferC;
    Rect bufferD;
    Rect bufferE;
    Rect bufferF;
    boolean animating;

    ItemSlot()
    {
        bufferA = new Rect();
        bufferB = new Rect();
        bufferC = new Rect();
        bufferD = new Rect();
        bufferE = new Rect();
        bufferF = new Rect();
        active = false;
        timeLeft = 0;
        lastIndex = 0;
        depth = 0;
        animating = false;
    }

    /**
     * Only the first two buffers are dropped; buffers C to F stay referenced.
     */
    void release()
    {
        bufferA = null;
        bufferB = null;
    }

}
