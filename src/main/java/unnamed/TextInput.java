/*
 * Keeps a name being typed in currentText and the last committed value in confirmedText, and
 * drives a TextEditor for character entry. handleTyping applies one editor key per call while
 * active, adding, replacing or deleting a character, and stops on confirm or on a delete from
 * empty text. processInput ends input at the name length limit and restarts editing on the back
 * key or a back request. It also checks the text against GameModel.badWords when input is
 * confirmed.
 */
package unnamed;

public class TextInput
{
    public BaseCanvas canvas;
    public TextEditor editor;
    private boolean active;
    private String confirmedText;
    private String currentText;
    /**
     * Set by end and never cleared in this class.
     */
    public boolean finished;
    /**
     * backRequested and clearRequested let other code request a delete or a confirm; handleTyping
     * clears each one when it acts on it.
     */
    public boolean backRequested = false;
    public boolean clearRequested = false;

    public static final String[] inputModes = new String[]{"abc", "Abc", "ABC"};

    public TextInput(BaseCanvas canvas)
    {
        this.canvas = canvas;
        this.editor = new TextEditor();
    }

    public void begin(String text)
    {
        this.active = true;
        this.confirmedText = text;
        this.currentText = text;
        editor.end(true);
    }

    public void end(boolean confirmed)
    {
        active = false;
        editor.end(confirmed);
        finished = true;
    }

    public boolean isActive()
    {
        return active;
    }

    public String getConfirmedText()
    {
        return confirmedText;
    }

    public String getCurrentText()
    {
        return currentText;
    }

    public int processInput(int key)
    {
        if (active)
        {
            key = editor.processKey(key);
            // At maxNameLength, input ends without confirming once the editor's key timer runs out
            // or a key has been committed; keyCommitted is cleared first so that the same commit
            // is not seen again.
            if (currentText.length() >= MenuController.maxNameLength)
            {
                if (editor.keyTimer <= 0)
                    end(false);
                else if (editor.keyCommitted)
                {
                    editor.keyCommitted = false;
                    end(false);
                }
            }
            
        }
        else if (canvas.isKeyPressed((byte)4) || backRequested)
        {
            begin(currentText);
        }

        // Confirm key (it depends on softKeysSwapped) or a clear request: the text is checked
        // case-insensitively against GameModel.badWords. A match wipes it and sets menu state 22.
        if (!GameModel.softKeysSwapped && (canvas.isKeyPressed((byte)8) || canvas.isKeyPressed((byte)27)) ||
                GameModel.softKeysSwapped && canvas.isKeyPressed((byte)29) || clearRequested)
        {
            GameModel.badWordEntered = false;
            for (int j = 0; j < GameModel.badWords.length; j++)
            {
                if (currentText.equalsIgnoreCase(GameModel.badWords[j]))
                    GameModel.badWordEntered = true;
            }
            System.out.println("bPopUpBadWord" + GameModel.badWordEntered);
            if (GameModel.badWordEntered)
            {
                currentText = "";
                begin(currentText);
                GameModel.playState = 22;
                return key;
            } else
            {
                begin(currentText);
            }
        }
        return key;
    }

    public boolean handleTyping()
    {
        boolean editing = false;
        if (active)
        {
            editor.handleKey(canvas.getLastKey());
            char c = editor.getChar();

            // Confirm uses key 8 or 27, or key 8 or 29 when soft keys are swapped; it copies
            // currentText into confirmedText and stops editing.
            if (!GameModel.softKeysSwapped && (canvas.isKeyPressed((byte)8) ||
                    canvas.isKeyPressed((byte)27)) ||
                    GameModel.softKeysSwapped && (canvas.isKeyPressed((byte)8) || canvas.isKeyPressed((byte)29)) || clearRequested)
            {
                clearRequested = false;
                confirmedText = currentText;
                active = false;
                editor.end(false);
            }
            else
            if ((c == '\b') || (c == '\177') || canvas.isKeyPressed((byte)4) || backRequested)
            {
                // A delete character or the back key removes the last character; on empty text it
                // instead stops editing and commits the empty string, like a confirm.
                backRequested = false;
                if (currentText.length() > 0)
                {
                    currentText = currentText.substring(0, currentText.length() - 1);
                } else
                {
                    confirmedText = currentText;
                    active = false;
                    editor.end(false);
                }
            }
            else if (c > ' ')
            {
                // While the editor reports replacing, the new character takes the place of the
                // last one, so "ab" with a replacing 'c' becomes "ac".
                if (editor.isReplacing() && currentText.length() > 0)
                    currentText = currentText.substring(0, currentText.length() - 1);

                currentText += c;
            }
            // editing is true for any call made while active, even one that has just ended input.
            editing = true;
        }
        return editing;
    }
}
