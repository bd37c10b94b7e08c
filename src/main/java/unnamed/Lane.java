package unnamed;

/**
 * One horizontal band of the play area and whether an object holds it.
 */
class Lane
{
    Rect bounds = new Rect();
    /**
     * False by default, so a new lane counts as free.
     */
    boolean occupied;
}
