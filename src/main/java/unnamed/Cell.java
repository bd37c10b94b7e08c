package unnamed;

/**
 * Screen position of one visible menu row.
 */
public class Cell
{
    public int x;
    public int y;

    /**
     * Both coordinates are overwritten, so one Cell can be reused from row to row.
     */
    public void set(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
