package unnamed;

/**
 * The texts of one language, by id.
 */
public class TextTable
{
    /** Room for the highest text id plus one. */
    static final int CAPACITY = 128;

    private final String[] texts;

    TextTable(String[] texts)
    {
        this.texts = texts;
    }

    /**
     * The text with this id, or null when the table has none.
     */
    public String getText(int id)
    {
        // No range check: the id must lie within the array given to the constructor.
        return texts[id];
    }
}
