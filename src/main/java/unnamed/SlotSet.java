package unnamed;

/**
 * Fixed group of three selections.
 */
class SlotSet extends ItemSlot
{
    Selection[] slots;
    int slotCount;

    SlotSet()
    {
        slots = new Selection[3];

        for (int i = 0; i < slots.length; i++)
            slots[i] = new Selection();
    }

    void release()
    {
        for (int i = 0; i < slots.length; i++)
            slots[i] = null;

        slots = null;
    }
}
