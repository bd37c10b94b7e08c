/*
 * Creates three Selection entries up front; release drops them and the array, leaving shots null.
 */
package unnamed;

/**
 * An item slot with three shots.
 */
class SlotSet extends ItemSlot
{
    Selection[] shots;
    int slotCount;

    SlotSet()
    {
        shots = new Selection[3];

        for (int i = 0; i < shots.length; i++)
            shots[i] = new Selection();
    }

    void release()
    {
        for (int i = 0; i < shots.length; i++)
            shots[i] = null;

        shots = null;
    }
}
