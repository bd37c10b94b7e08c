package unnamed;

/**
 * This class holds per-item text layout state for a MenuPanel.
 */
public class RenderState {
    public String text;
    public int offset;
    public int markA;
    public int markB;
    public int markC;
    public int position;
    public int lineCount;
    final MenuPanel panel;

    public RenderState(MenuPanel menuPanel) {
        this.panel = menuPanel;
        this.text = null;
        this.reset();
    }

    public void reset() {
        if (this.text != null) {
            this.text = null;
        }
        this.offset = 0;
        // -1 marks an unset mark, which sets it apart from position 0.
        this.markA = -1;
        this.markB = -1;
        this.markC = -1;
        this.position = 0;
        this.lineCount = 0;
    }
}
