/*
 * Holds the text, offset, text id, target menu, mark and row position a MenuPanel draws one row
 * from; reset returns each to null, 0 or -1.
 */
package unnamed;

public class RenderState {
    public String text;
    public int offset;
    public int textId;
    public int targetMenu;
    public int markC;
    public int rowX;
    public int rowY;
    final MenuPanel panel;

    public RenderState(MenuPanel menuPanel) {
        this.panel = menuPanel;
        this.text = null;
        this.reset();
    }

    public void reset() {
        this.text = null;
        this.offset = 0;
        // -1 marks an unset text id, target menu and mark.
        this.textId = -1;
        this.targetMenu = -1;
        this.markC = -1;
        this.rowX = 0;
        this.rowY = 0;
    }
}
