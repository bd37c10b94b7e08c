/*
 * Holds one result entry: its position, icon index, selection, alignment and effect.
 */
package unnamed;

public class AnimItem
{
    Rect position;
    byte imageIndex;
    boolean selected;
    boolean alignLeft;
    Effect effect;

    public void release()
    {
        position = null;

        effect = null;
    }
}
