package unnamed;

/**
 * Multi-tap entry on the digit keys: repeated presses of one key within the key timer cycle
 * through its letters, replacing the last character; another key, or the timer running out,
 * commits it.
 */
public class TextEditor
{
    /**
     * Indexed by digit: key '2' cycles a, b, c, 2 and then wraps back to a.
     */
    static final String[] KEY_LETTERS = {"0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    /** Frames a character stays open for another press of its key. */
    static final int KEY_TIMEOUT = 15;

    /** Frames left before the open character is committed. */
    public int keyTimer;
    /** Set when a character has been committed. */
    public boolean keyCommitted;
    /** Case mode, an index into TextInput.inputModes. */
    public int mode = 2;
    private int currentKey;
    private int tap;
    private char pending;
    private boolean replacing;
    private int typed;

    /**
     * Takes a key code; the digit keys '0'..'9' produce a character for getChar.
     */
    public int processKey(int key)
    {
        if (key < '0' || key > '9')
            return key;
        String letters = KEY_LETTERS[key - '0'];
        keyCommitted = false;
        if (key == currentKey && keyTimer > 0)
        {
            tap = (tap + 1) % letters.length();
            replacing = true;
        }
        else
        {
            // A new key commits the open character, except on the first key, while currentKey is
            // still 0.
            keyCommitted = currentKey != 0;
            currentKey = key;
            tap = 0;
            replacing = false;
            // Counts key starts, not taps, so case mode 1 capitalises only the first character of
            // an entry.
            typed++;
        }
        char c = letters.charAt(tap);
        // Mode 2 upper-cases every character and mode 1 only the first typed; other modes keep
        // lower case.
        pending = mode == 2 || mode == 1 && typed == 1 ? Character.toUpperCase(c) : c;
        keyTimer = KEY_TIMEOUT;
        return key;
    }

    /**
     * Runs once a frame with the device key pressed in it (or 0); a key other than the open one
     * commits it, and so does the timer running out. Backspace and delete keys give their own
     * character, '\b' or '\177'.
     */
    public void handleKey(int lastKey)
    {
        // The open character is committed first, so backspace or delete never replaces it.
        if (lastKey == '\b' || lastKey == '\177')
        {
            commit();
            pending = (char) lastKey;
        }
        else if (lastKey != 0 && lastKey != currentKey && currentKey != 0)
            commit();
        else if (keyTimer > 0 && --keyTimer == 0)
            commit();
    }

    private void commit()
    {
        keyTimer = 0;
        currentKey = 0;
        keyCommitted = true;
    }

    /**
     * The character the last key produced, once; 0 when there is none.
     */
    public char getChar()
    {
        char c = pending;
        pending = 0;
        return c;
    }

    /** True when the character from getChar replaces the last one typed. */
    public boolean isReplacing()
    {
        return replacing;
    }

    /**
     * Drops the open character; a fresh entry also starts again from the default case mode.
     */
    public void end(boolean fresh)
    {
        keyTimer = 0;
        currentKey = 0;
        pending = 0;
        replacing = false;
        keyCommitted = false;
        // Keeping mode and typed lets an entry resumed without fresh go on in the same case.
        if (fresh)
        {
            mode = 2;
            typed = 0;
        }
    }
}
