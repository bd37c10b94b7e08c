/*
 * Runs a set of on-screen menus that share one pool of item rows and a scrolling window of at most
 * six visible rows. allocate must be called first, because it creates bounds, the item and menu
 * arrays and the window arrays, and most other methods read them. setItems loads one menu's text
 * ids into the shared items, and layoutPanel and layoutItems compute the panel bounds and each
 * visible row's screen position. nextItem and prevItem move the menu's selectedIndex and slide
 * visibleIndices to keep it shown, and paintMenu or paintItems draw the chosen menu index. Because
 * the items are shared, only one menu's entries are loaded at a time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuPanel {

    /**
     * Panel rectangle set by layoutPanel; the paint methods overwrite its y for the text-box
     * menus. Null until allocate.
     */
    public Rect bounds;
    /**
     * Shared row entries for whichever menu setItems last loaded; slot i holds the i-th selectable
     * entry because setItems skips -1 ids.
     */
    public RenderState[] items;
    /**
     * Per-menu state (title, labels, selection, targets), indexed by the menu index passed to most
     * methods.
     */
    public LabelState[] menus;
    /**
     * Item index shown in each window row, or -1 for an empty row; holds windowSize entries.
     */
    public int[] visibleIndices;
    /**
     * Screen position of each window row, written by layoutItems and read by both paint methods;
     * cleared to -1, -1.
     */
    public Cell[] rowPositions;
    /**
     * Only layout 0 has positioning and navigation code; with any other value layoutItems places
     * no rows and nextItem and prevItem do nothing.
     */
    public int layout;
    /**
     * Number of window rows, 6 after allocate; the window arrays are sized from it, so it must
     * stay at or below 6.
     */
    public int windowSize;
    public int itemCount;
    public int menuCount;
    public int visibleCount;
    /**
     * Right shift applied to the row size to get the gap between rows: 0 gives a gap equal to a
     * row, 1 gives half a row.
     */
    public int scaleShift;
    /**
     * Static, so shared by every panel; paintItems refreshes panelHeight for menus 4 and 9, and
     * paintMenu reads it for menus 1 and 3.
     */
    public static int panelTop;
    public static int panelHeight;
    public static Image background;
    public static int panelPadding;
    Image highlightImage;
    Image cursorImage;
    Image rowImage;
    GameModel game;
    GameCanvas canvas;
    /**
     * In paintItems the row at blinkIndex draws its text only while blinkCounter is even; this
     * class does not change either value.
     */
    int blinkCounter = 0;
    int blinkIndex = 0;
    int blinkPhase = 0;
    /**
     * Set after a step that moves the selection (dirty by nextItem, scrolled by prevItem), not on
     * wrap-around, and never cleared in this class.
     */
    boolean dirty;
    boolean scrolled;

    /**
     * The cursor image is an instance field and is always null here, so every new panel loads it
     * again; the shared background loads only once. The row count argument is not used.
     */
    public MenuPanel(GameModel game, int rowCount) {
        canvas = GameCanvas.instance;
        this.game = game;
        items = null;
        menus = null;
        visibleIndices = null;
        rowPositions = null;
        layout = 0;
        windowSize = 6;
        if (cursorImage == null) {
            cursorImage = ResourceLoader.getImage(4098);
        }
        if (background == null) {
            background = ResourceLoader.getImage(4096);
        }
        if (GameModel.screenHeight > 220) {
            scaleShift = 0;
        }
        // The arrays are still null here, so this only zeroes visibleCount; allocate builds
        // everything later.
        reset();
        // Static, so creating any panel resets the padding seen by all panels.
        panelPadding = 5;
    }

    /**
     * Drops the row, item and menu arrays but keeps bounds; navigation and painting need allocate
     * again after this.
     */
    public void destroy() {
        visibleIndices = null;
        if (rowPositions != null) {
            for (int i = windowSize - 1; i >= 0; i--) {
                rowPositions[i] = null;
            }
            rowPositions = null;
        }
        if (items != null) {
            for (int i = itemCount - 1; i >= 0; i--) {
                items[i] = null;
            }
            items = null;
        }
        if (menus != null) {
            for (int i = menuCount - 1; i >= 0; i--) {
                menus[i] = null;
            }
            menus = null;
        }
    }

    /**
     * Each step is skipped while its array is null, so this can run before allocate;
     * visibleIndices and rowPositions are created together, so checking one covers both.
     */
    public void reset() {
        if (visibleIndices != null) {
            clearVisible();
        }
        visibleCount = 0;
        if (items != null) {
            for (int i = itemCount - 1; i >= 0; i--) {
                items[i].reset();
            }
        }
        if (menus != null) {
            for (int i = menuCount - 1; i >= 0; i--) {
                menus[i].reset();
            }
        }
    }

    /**
     * Requires visibleIndices and rowPositions to hold at least windowSize entries; -1 marks an empty
     * slot, and the paint loops stop at it.
     */
    void clearVisible() {
        for (int i = windowSize - 1; i >= 0; i--) {
            visibleIndices[i] = -1;
            rowPositions[i].set(-1, -1);
        }
        visibleCount = 0;
    }

    /**
     * Shows the window from item 0, but only overwrites the first min(windowSize, itemCount) rowPositions
     * and leaves visibleCount untouched.
     */
    void resetVisible() {
        for (int i = 0; i < windowSize
                && i < itemCount; i++) {
            visibleIndices[i] = i;
        }
    }

    /**
     * Sizes the panel for rows rows, capped at windowSize: one row of padding plus the rows and
     * the gaps between them, limited to the screen height less twice the even-rounded row height,
     * then made even. Example with rowHeight 15, scaleShift 0, 3 rows and screenHeight 208:
     * rowSize 16, gap 16, margin 28, height 16 + 48 + 32 = 96, and y = ((208 - 96) >> 2) + 15 =
     * 43.
     */
    public void layoutPanel(int rows) {
        bounds.reset();
        if (rows > windowSize) {
            rows = windowSize;
        }
        int rowSize = GameModel.rowHeight;
        if (rowSize % 2 != 0) {
            rowSize++;
        }
        int gap = rowSize >> scaleShift;
        int margin = GameModel.rowHeight;
        if (margin % 2 != 0) {
            margin--;
        }
        margin *= 2;
        if (margin % 2 != 0) {
            margin--;
        }
        bounds.x = 0;
        bounds.width = GameModel.screenWidth;
        bounds.height = rowSize + rows * rowSize + (rows - 1) * gap;
        if (bounds.height > GameModel.screenHeight - margin) {
            bounds.height = GameModel.screenHeight - margin;
        }
        if (bounds.height % 2 != 0) {
            bounds.height--;
        }
        // The panel sits a quarter of the spare height down plus 15, so it is not centred
        // vertically.
        bounds.y = ((GameModel.screenHeight - bounds.height) >> 2) + 15;
    }

    public void layoutItems(int index, int[] ids, int count) {
        // Restarts the window at item 0 before the rows are placed.
        resetVisible();
        // selectableCount keeps the full count, even above windowSize, and is then reduced by the hidden
        // -1 entries, so it counts selectable items.
        menus[index].selectableCount = count;
        if (count > windowSize) {
            count = windowSize;
        }
        // For a bad index or count the window and positions stay as they were; count is already
        // capped at windowSize here.
        if (index < 0 || index >= menuCount || count <= 0 || count > itemCount) {
            return;
        }
        byte rowHeight = GameModel.rowHeight;
        int rowSize = rowHeight;
        if (rowSize % 2 != 0) {
            rowSize++;
        }
        int gap = rowSize >> scaleShift;
        // Only the first count ids are checked, so -1 entries beyond the window do not reduce the
        // shown rows.
        int hidden = 0;
        if (ids != null) {
            for (int i = 0; i < count; i++) {
                if (ids[i] == -1) {
                    hidden++;
                }
            }
        }
        int shown = count - hidden;
        menus[index].selectableCount -= hidden;
        switch (layout) {
            case 0: {
                visibleCount = shown;
                // Layout 0 anchors rows 30 pixels in from the right edge; in splash state 1 they
                // are centred horizontally instead.
                int offset = GameModel.screenWidth - 30;
                int x = bounds.x + offset;
                // Centres the rows using a pitch of rowHeight + gap: contentHeight 200, rowHeight
                // 15, gap 16 and 3 rows give (200 + 16 - 93) >> 1 = 61, so the first row is 61
                // pixels below contentTop. The loop then steps by rowSize + gap, which is one
                // pixel more per row when rowHeight is odd.
                int y = ScreenLayout.contentTop + ((ScreenLayout.contentHeight + gap - (rowHeight + gap) * shown) >> 1);
                if (SplashScreen.state == 1) {
                    x = GameModel.screenWidth >> 1;
                    y = ScreenLayout.contentTop + ((ScreenLayout.contentHeight + gap - (rowHeight + gap) * shown) >> 1);
                }
                // rowX and rowY hold the x and y of the row here, and the slot copies
                // them for painting.
                for (int i = 0; i < shown; i++) {
                    items[i].rowX = x;
                    items[i].rowY = y;
                    rowPositions[i].x = items[i].rowX;
                    rowPositions[i].y = items[i].rowY;
                    y += rowSize + gap;
                }
                break;
            }
        }

    }

    /**
     * Loads one menu into the shared items. Non -1 ids are packed into consecutive slots, so a
     * slot number equals its selectable index, while targetMenus is indexed by the original
     * position. Example: ids {5, -1, 7}, targetMenus {10, 11, 12} and count 3 give items[0] = 5
     * with target 10, items[1] = 7 with target 12, and selectableCount 2. With ids null every item
     * gets textId -2 and selectableCount 0, which the paint methods treat as an empty menu.
     */
    public void setItems(int menuIndex, int[] ids, int[] targetMenus, int titleId, int hoveredAction, int count, int defaultTarget, int backTarget, int leftLabelId, int rightLabelId) {
        if (menuIndex < 0 || menuIndex >= menuCount) {
            return;
        }
        // Clears the window and resets every item so entries from the previous menu cannot show
        // through.
        clearVisible();
        for (int i = 0; i < itemCount; i++) {
            items[i].reset();
        }
        menus[menuIndex].titleId = titleId;
        menus[menuIndex].hoveredAction = hoveredAction;
        menus[menuIndex].leftLabelId = leftLabelId;
        menus[menuIndex].rightLabelId = rightLabelId;
        int skipped = 0;
        if (ids != null) {
            int slot = 0;
            for (int i = 0; i < count; i++) {
                if (ids[i] != -1) {
                    items[slot].textId = ids[i];
                    if (targetMenus != null && i < targetMenus.length) {
                        items[slot].targetMenu = targetMenus[i];
                    }
                    slot++;
                    // Once the slots run out, each later id overwrites the last slot instead of
                    // writing past the array.
                    if (slot >= items.length) {
                        slot = items.length - 1;
                    }
                } else {
                    skipped++;
                }
            }
        } else {
            for (int i = itemCount - 1; i >= 0; i--) {
                items[i].textId = -2;
            }
        }
        if (ids != null) {
            menus[menuIndex].selectableCount = count - skipped;
        } else {
            menus[menuIndex].selectableCount = 0;
        }
        // Keeps the current selection only if it still falls inside the shown count, otherwise
        // selection goes back to the first entry.
        if (menus[menuIndex].selectedIndex < 0 || menus[menuIndex].selectedIndex >= menus[menuIndex].selectableCount) {
            menus[menuIndex].selectedIndex = 0;
        }
        menus[menuIndex].defaultTarget = defaultTarget;
        menus[menuIndex].backTarget = backTarget;
    }

    /**
     * In lockEmptyReset 1, menu 1 ignores navigation while the menu controller reports it unavailable.
     */
    public void nextItem(int menuIndex) {
        if (menuIndex == 1
                && GameModel.lockEmptyReset == 1
                && !game.menuController.hasResettableData()) {
            return;
        }
        if (layout == 0) {
            // Requires visibleCount above zero, since the index in the last visible row is read.
            if (menus[menuIndex].selectedIndex < menus[menuIndex].selectableCount - 1) {
                menus[menuIndex].selectedIndex += 1;
                // Scrolls only when the selection passes the last visible row, restarting the
                // window so the selection lands on that row: visibleCount 4 and selection 4 give
                // rows 1, 2, 3, 4. All windowSize entries are rewritten, with -1 for any past
                // selectableCount.
                if (menus[menuIndex].selectedIndex > visibleIndices[visibleCount - 1]) {
                    int first = menus[menuIndex].selectedIndex - (visibleCount - 1);
                    int i = 0;
                    while (i < windowSize) {
                        if (first + i < menus[menuIndex].selectableCount) {
                            visibleIndices[i] = first + i;
                        } else {
                            visibleIndices[i] = -1;
                        }
                        i++;
                    }
                }
                dirty = true;
            } else {
                // At the last entry the selection wraps to 0 and the window returns to item 0.
                menus[menuIndex].selectedIndex = 0;
                if (menus[menuIndex].selectableCount > 0) {
                    resetVisible();
                }
            }
        }
    }

    public void prevItem(int menuIndex) {
        if (menuIndex == 1
                && GameModel.lockEmptyReset == 1
                && !game.menuController.hasResettableData()) {
            return;
        }
        if (layout != 0) {
            return;
        }
        if (menus[menuIndex].selectedIndex > 0) {
            menus[menuIndex].selectedIndex--;
            // Scrolls only when the selection moves above the first visible row; the window then
            // starts at the selection.
            if (menus[menuIndex].selectedIndex < visibleIndices[0]) {
                int first = menus[menuIndex].selectedIndex;
                for (int i = 0; i < windowSize; i++) {
                    if (first + i < menus[menuIndex].selectableCount) {
                        visibleIndices[i] = first + i;
                    } else {
                        visibleIndices[i] = -1;
                    }
                }
            }
            scrolled = true;
        } else {
            // Before the first entry the selection wraps to the last; the window then fills
            // backwards from it across the visibleCount painted rows.
            if (menus[menuIndex].selectableCount > 1) {
                menus[menuIndex].selectedIndex = menus[menuIndex].selectableCount - 1;
                // The window is rewritten only when the last entry lies beyond the first
                // visibleCount rows: selectableCount 8 and visibleCount 4 give rows 4, 5, 6, 7.
                // With a single entry the selection stays at 0.
                if (menus[menuIndex].selectedIndex > visibleCount - 1) {
                    int index = menus[menuIndex].selectedIndex;
                    for (int i = visibleCount - 1; i >= 0; i--) {
                        visibleIndices[i] = index;
                        index--;
                    }
                }
            }
        }

    }

    /**
     * True when the selected item has its own action (targetMenu) or the menu has a fallback defaultTarget;
     * -1 means none.
     */
    public boolean hasAction(int menuIndex) {
        // Indexes items by selectedIndex directly, which matches because setItems packs selectable
        // entries from slot 0.
        return items[menus[menuIndex].selectedIndex].targetMenu != -1 || menus[menuIndex].defaultTarget != -1;
    }

    public boolean hasBackTarget(int menuIndex) {
        return menus[menuIndex].backTarget != -1;
    }

    /**
     * The item's own action takes precedence over the menu-wide defaultTarget; -1 is returned when
     * neither is set.
     */
    public int getAction(int menuIndex) {
        if (items[menus[menuIndex].selectedIndex].targetMenu != -1) {
            return items[menus[menuIndex].selectedIndex].targetMenu;
        }
        // defaultTarget is itself -1 when unset.
        return menus[menuIndex].defaultTarget;
    }

    /** The menu's backTarget, which is -1 when the menu has none. */
    public int getBackTarget(int menuIndex) {
        return menus[menuIndex].backTarget;
    }

    /**
     * Menu 2 draws a title over the text box, menus 1 and 3 draw the HUD layer in a frame, and
     * all others draw the scrolling list.
     */
    public void paintMenu(Graphics g, int menuIndex) {
        // -1 means no menu, and nothing is drawn, not even the labels.
        if (menuIndex == -1) {
            return;
        }
        if (menuIndex == 2) {
            // Overwrites the y from layoutPanel so the title sits 5 pixels above the content area.
            bounds.y = ScreenLayout.contentTop + 1 - 6;
            if (menus[menuIndex].titleId != -1) {
                GameCanvas.bitmapFont.setStyle(GameCanvas.largeGlyphs);
                String title = GameCanvas.textTable.getText(menus[menuIndex].titleId).toUpperCase();
                int titleWidth = GameCanvas.bitmapFont.stringWidth(title.toUpperCase());
                GameCanvas.bitmapFont.drawString(g, title, (GameModel.screenWidth - titleWidth) >> 1, bounds.y, Graphics.TOP | Graphics.LEFT);
            }
            // The text box starts two row heights below the title, and the clip is then reset to
            // the full screen.
            canvas.textBox.paint(g, bounds.y + (GameModel.rowHeight << 1), true);
            g.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
        } else if (menuIndex == 1 || menuIndex == 3) {
            // The frame reaches two paddings above panelTop and is four paddings taller than
            // panelHeight, so it surrounds the text drawn at panelTop.
            game.drawFrame(g, 0, panelTop - (panelPadding << 1), GameModel.screenWidth, panelHeight + (panelPadding << 2), GameModel.colorLight);
            GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
            GameCanvas.wrappedText.draw(g, panelPadding, panelTop, Graphics.TOP | Graphics.HCENTER);
        } else {
            GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
            GameCanvas.bitmapFont.getHeight();
            GameScreen.selectedMenuRow = menus[menuIndex].selectedIndex;
            int visible = visibleCount;
            // An empty menu (ids null in setItems) leaves items[0] at textId -2 with no text, so
            // no rows are drawn.
            if (items[0].textId == -2 && items[0].text == null) {
                visible = 0;
            }
            // Stops at the first empty window row or at an item with textId -1; -2 items pass this
            // test but are skipped inside.
            for (int row = 0; row < visible && visibleIndices[row] != -1 && items[visibleIndices[row]].textId != -1; row++) {
                int item = visibleIndices[row];
                int textAnchor = Graphics.TOP | Graphics.HCENTER;
                GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
                if (items[item].textId != -1 && items[item].textId != -2) {
                    // Loaded on first use and kept for later frames.
                    if (rowImage == null) {
                        rowImage = ResourceLoader.getImage(4100);
                    }
                    ImageUtil.drawImage(g, rowImage, ScreenLayout.marginX + 33, rowPositions[row].y, Graphics.TOP | Graphics.LEFT);
                    if (menus[menuIndex].selectedIndex == item) {
                        int highlightHeight = GameModel.rowHeight + (GameModel.rowHeight >> scaleShift);
                        // The highlight spans a row plus a gap: rowHeight 15 and scaleShift 0 give
                        // 30, centred on the text line by moving up (30 - lineHeight) / 2.
                        paintFrame(g, ScreenLayout.marginX, rowPositions[row].y - ((highlightHeight - GameModel.lineHeight) >> 1), GameModel.screenWidth - (ScreenLayout.marginX << 1) - 2, highlightHeight);
                    }
                    String text = GameCanvas.textTable.getText(items[item].textId);
                    GameCanvas.bitmapFont.drawString(g, text, GameModel.screenWidth >> 1, rowPositions[row].y + 2, textAnchor);
                }
            }
        }
        // Menu 2 passes false to drawLabels, and every other menu passes true.
        if (menuIndex == 2) {
            game.drawLabels(menus[menuIndex].leftLabelId, menus[menuIndex].rightLabelId, g, false);
        } else {
            game.drawLabels(menus[menuIndex].leftLabelId, menus[menuIndex].rightLabelId, g, true);
        }
        g.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);

    }

    /**
     * Draws only highlightImage, 33 pixels right and 6 down from the given corner, after setting
     * the colour; it also loads rowImage on first use.
     */
    public void paintFrame(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0x6699CC);
        if (highlightImage == null) {
            highlightImage = ResourceLoader.getImage(4099);
        }
        if (rowImage == null) {
            rowImage = ResourceLoader.getImage(4100);
        }
        ImageUtil.drawImage(graphics, highlightImage, x + 33, 6 + y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Same menu kinds as paintMenu, with extra cases: 11 centres the text box vertically, and
     * 4 or 9 draw the HUD panel.
     */
    public void paintItems(Graphics g, int menuIndex) {
        if (menuIndex == -1) {
            return;
        }
        if (menuIndex == 2
                || menuIndex == 3) {
            // Menus 2 and 3 draw the title at the top of the content area and the text box two
            // rows below it.
            bounds.y = ScreenLayout.contentTop + 1;
            if (menus[menuIndex].titleId != -1) {
                GameCanvas.bitmapFont.setStyle(GameCanvas.largeGlyphs);
                String title = GameCanvas.textTable.getText(menus[menuIndex].titleId).toUpperCase();
                int titleWidth = GameCanvas.bitmapFont.stringWidth(title.toUpperCase());
                GameCanvas.bitmapFont.drawString(g, title, (GameModel.screenWidth - titleWidth) >> 1, bounds.y, Graphics.TOP | Graphics.LEFT);
            }
            canvas.textBox.paint(g, bounds.y + (GameModel.rowHeight << 1), true);
            g.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
        } else if (menuIndex == 11) {
            int lineCount = canvas.textBox.lineCount;
            // Centres the text box lines between the top of the screen and the footer, using one
            // font height for each line.
            canvas.textBox.paint(g, (GameModel.screenHeight - (ScreenLayout.footerTop - ScreenLayout.footerOffset) - (lineCount * GameCanvas.bitmapFont.getHeight())) >> 1, true);
            g.setClip(0, 0, GameModel.screenWidth, GameModel.screenHeight);
        } else if (menuIndex == 4 || menuIndex == 9) {
            GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
            // Stores the wrapped text height in the static panelHeight, which paintMenu also reads
            // for menus 1 and 3.
            panelHeight = GameCanvas.wrappedText.getHeight();
            game.drawFrame(g, 0, panelTop - panelPadding, GameModel.screenWidth, panelHeight + 10, 0x6699CC);
            GameCanvas.wrappedText.draw(g, panelPadding << 2, panelTop, Graphics.TOP | Graphics.HCENTER);
        } else {
            GameModel.selectedRow = menus[menuIndex].selectedIndex;
            int visible = visibleCount;
            if (items[0].textId == -2 && items[0].text == null) {
                visible = 0;
            }
            for (int row = 0; row < visible && visibleIndices[row] != -1 && items[visibleIndices[row]].textId != -1; row++) {
                if (highlightImage == null) {
                    highlightImage = ResourceLoader.getImage(4099);
                }
                if (rowImage == null) {
                    rowImage = ResourceLoader.getImage(4100);
                }
                // The row background is centred on the screen and sits a quarter of the highlight
                // height below the row's y, so highlightImage must be loaded first for its height.
                ImageUtil.drawImage(g, rowImage, GameModel.screenWidth >> 1, rowPositions[row].y + (highlightImage.getHeight() >> 2), Graphics.HCENTER | Graphics.VCENTER);
                int item = visibleIndices[row];
                int textAnchor = Graphics.TOP | Graphics.LEFT;
                GameCanvas.bitmapFont.setStyle(GameCanvas.smallGlyphs);
                if (items[item].textId != -1 && items[item].textId != -2) {

                    String itemName = GameCanvas.textTable.getText(items[item].textId);
                    int textWidth = GameCanvas.bitmapFont.stringWidth(itemName.toUpperCase());
                    // Centred using the small-glyph width; the selected row later redraws at this
                    // same x in large glyphs.
                    int textX = (GameModel.screenWidth - textWidth) >> 1;
                    // The row at blinkIndex draws only on even blinkCounter values, except in
                    // splash state 1 where it always draws.
                    if (row == blinkIndex && SplashScreen.state != 1) {
                        if (blinkCounter % 2 == 0) {
                            GameCanvas.bitmapFont.drawString(g, itemName.toUpperCase(), textX, rowPositions[row].y - 2, textAnchor);
                        }
                    } else {
                        GameCanvas.bitmapFont.drawString(g, itemName.toUpperCase(), textX, rowPositions[row].y - 2, textAnchor);
                    }
                    // The selected row draws the highlight over its background and redraws the
                    // text in large glyphs over the small-glyph text.
                    if (menus[menuIndex].selectedIndex == item) {
                        ImageUtil.drawImage(g, highlightImage, GameModel.screenWidth >> 1, rowPositions[row].y + (highlightImage.getHeight() >> 2), Graphics.HCENTER | Graphics.VCENTER);
                        GameCanvas.bitmapFont.setStyle(GameCanvas.largeGlyphs);
                        if (row == blinkIndex && SplashScreen.state != 1) {
                            if (blinkCounter % 2 == 0) {
                                GameCanvas.bitmapFont.drawString(g, itemName.toUpperCase(), textX, rowPositions[row].y - 2, textAnchor);
                            }
                        } else {
                            GameCanvas.bitmapFont.drawString(g, itemName.toUpperCase(), textX, rowPositions[row].y - 2, textAnchor);
                        }
                    }
                    // strike through the entry while it is unavailable
                    if (menuIndex == 1
                            && GameModel.lockEmptyReset == 1
                            && item == 1
                            && !game.menuController.hasResettableData()) {
                        g.setColor(0xFF6F170B);
                        // The strike line sits half a capital height below the text top and spans
                        // the upper-case width.
                        int lineOffset = GameCanvas.bitmapFont.charHeight('R') >> 1;
                        ImageUtil.fillRect(g, textX, rowPositions[row].y + lineOffset, GameCanvas.bitmapFont.stringWidth(itemName.toUpperCase()), 1);
                    }
                }
            }
        }
        // Here labels are drawn for every menu, always with false.
        game.drawLabels(menus[menuIndex].leftLabelId, menus[menuIndex].rightLabelId, g, false);
    }

    public void setWindowSize(int value) {
        // Values above 6 are ignored because the window arrays hold 6 entries.
        if (value <= 6) {
            windowSize = value;
        }
    }

    public void setLayout(int value) {
        // Only 0 and 1 are accepted.
        if (value < 2 && value >= 0) {
            layout = value;
        }
    }

    /**
     * A zero count leaves any earlier allocation in place; otherwise everything is rebuilt with
     * six rowPositions.
     */
    public void allocate(int numMenuItems, int numMenus) {
        if (numMenuItems == 0 || numMenus == 0) {
            return;
        }
        // Releases any earlier arrays before building new ones.
        destroy();
        bounds = new Rect();
        // The window goes back to 6, so any setWindowSize call must come after allocate.
        windowSize = 6;
        visibleIndices = new int[windowSize];
        rowPositions = new Cell[windowSize];
        for (int i = windowSize - 1; i >= 0; i--) {
            rowPositions[i] = new Cell();
        }
        itemCount = numMenuItems;
        items = new RenderState[itemCount];
        for (int i = itemCount - 1; i >= 0; i--) {
            items[i] = new RenderState(this);
        }
        menuCount = numMenus;
        menus = new LabelState[menuCount];
        for (int i = menuCount - 1; i >= 0; i--) {
            menus[i] = new LabelState(this);
        }
        // Clears the new window to -1 and resets every item and menu.
        reset();
    }

}
