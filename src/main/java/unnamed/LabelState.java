/*
 * Holds the mutable state of one MenuPanel: label, selected index, selectable count, default and
 * back targets, title, flags and soft-key label ids.
 */
package unnamed;

public class LabelState {
    public String label;
    public int selectedIndex;
    public int selectableCount;
    public int defaultTarget;
    public int backTarget;
    public int titleId;
    public int selLength;
    public int hoveredAction;
    public int flags;
    public int rightLabelId;
    public int leftLabelId;
    final MenuPanel panel;

    public LabelState(MenuPanel menuPanel) {
        this.panel = menuPanel;
        this.reset();
    }

    /**
     * Restores the starting values: a null label, zero for index, counts and flags, and -1 for
     * every id and target.
     */
    public void reset() {
        this.label = null;
        this.selectedIndex = 0;
        this.selectableCount = 0;
        this.defaultTarget = -1;
        this.backTarget = -1;
        this.titleId = -1;
        this.selLength = 0;
        this.hoveredAction = -1;
        this.flags = 0;
        this.rightLabelId = -1;
        this.leftLabelId = -1;
    }
}
