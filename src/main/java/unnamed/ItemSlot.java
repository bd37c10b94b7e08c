/*
 * Holds the mutable state of one slot: a state code and its timer, lane index, depth, health,
 * kind, speed offset, flags, and six rectangles created once in the constructor.
 */
package unnamed;

class ItemSlot
{

    byte state;
    int laneIndex;
    boolean active;
    int delay;
    int stateTime;
    int lastIndex;
    int depth;
    Rect box;
    Rect bufferB;
    Rect bufferC;
    Rect bufferD;
    Rect bufferE;
    Rect bufferF;
    boolean animating;
    int health;
    byte kind;
    int speedOffset;
    boolean checked;

    ItemSlot()
    {
        box = new Rect();
        bufferB = new Rect();
        bufferC = new Rect();
        bufferD = new Rect();
        bufferE = new Rect();
        bufferF = new Rect();
        active = false;
        stateTime = 0;
        lastIndex = 0;
        depth = 0;
        animating = false;
    }

    /**
     * Drops only box and bufferB; the other four rectangles stay referenced, and box must not be
     * read after this.
     */
    void release()
    {
        box = null;
        bufferB = null;
    }

}
