package unnamed;

public class LabelState {
    public String label;
    public int wordCount;
    public int charCount;
    public int cursorX;
    public int cursorY;
    public int selStart;
    public int selLength;
    public int anchor;
    public int flags;
    public int focusIndex;
    public int hoverIndex;
    final MenuPanel panel;

    /**
     * The constructor calls reset, so a new instance starts with indices at -1 and counts at 0.
     */
    public LabelState(MenuPanel menuPanel) {
        this.panel = menuPanel;
        this.reset();
    }

    public void reset() {
        this.label = null;
        this.wordCount = 0;
        this.charCount = 0;
        this.cursorX = -1;
        this.cursorY = -1;
        this.selStart = -1;
        this.selLength = 0;
        this.anchor = -1;
        this.flags = 0;
        this.focusIndex = -1;
        this.hoverIndex = -1;
    }
}
