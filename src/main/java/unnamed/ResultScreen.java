/*
 * Shows result items one after another over a centred background: each confirm key press calls
 * selectNext to reveal the next item. Pressing past the last item resets the GameModel menu fields
 * and navigates to screen 2. Only items flagged selected are painted, each with a rounded button,
 * its effect and its icon. paintScreen reads items and the icon fields, so they must be set before
 * it runs, and onActiveChanged(false) drops them all.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResultScreen extends BaseScreen
{
    Image icon0;
    Image icon1;
    Image icon2;
    Image icon3;
    Image icon4;
    Image backgroundImage;
    AnimItem[] items;
    GameCanvas canvas;
    /**
     * Number of entries in items, used by selection and painting; selectedIndex walks from 0 up to
     * it.
     */
    byte itemCount;
    int selectedIndex;
    int cellWidth;
    int gridX;
    int gridGap;

    {
        settings.frameTime = 70;
        settings.fixedTimestep = true;
        canvas = GameCanvas.instance;
    }

    public ResultScreen()
    {
        layout();
    }

    /**
     * gridGap is the room left after four cells, and gridX is half the width of the four cells. For
     * example, width 240 with cellWidth 50 gives a gap of 40 and gridX 100.
     */
    public void layout()
    {
        cellWidth = MenuPanel.panelPadding;
        gridGap = GameModel.screenWidth - (cellWidth*4);
        gridX = (GameModel.screenWidth - gridGap) >> 1;
    }

    /**
     * Maps an item's imageIndex to one of the five icon fields; any other index returns null.
     */
    public Image getIcon(int imageIndex)
    {
        Image icon = null;
        switch (imageIndex)
        {
            case 0:
                icon = icon0;
                break;
            case 1:
                icon = icon1;
                break;
            case 2:
                icon = icon2;
                break;
            case 3:
                icon = icon3;
                break;
            case 4:
                icon = icon4;
                break;
        }
        return icon;
    }

    public void onResume(boolean resumed)
    {
    }

    /**
     * Items are revealed in pairs: an odd index adds to the current selection, while an even index
     * first clears every earlier item. For example, moving to 1 keeps item 0 and shows item 1,
     * then moving to 2 hides 0 and 1 and shows 2.
     */
    public void selectNext()
    {
        selectedIndex++;
        if( selectedIndex < itemCount )
        {
            if( selectedIndex % 2 == 1 )
                items[selectedIndex].selected = true;
            else
            {
                for( int i = 0; i < selectedIndex; i++ )
                    items[i].selected = false;

                items[selectedIndex].selected = true;
            }
        }
        else
        {
            // Moving past the last item leaves the screen with the same menu reset that the back
            // key uses.
            GameModel.menuSelection = 0;
            GameModel.playState = 2;
            GameModel.menuCounter = 0;
            GameModel.menuFlag = 1;
            navigate(2, true);
        }
    }

    protected void handleKey(int code)
    {
        switch (code)
        {
            case 27:
            case 21:
            case 8:
                selectNext();
                break;
            // The back key only leaves while items remain to reveal; on the last item it does
            // nothing, and the confirm keys must be used.
            case 29:
                if( selectedIndex < itemCount - 1 )
                {
                    GameModel.menuSelection = 0;
                    GameModel.playState = 2;
                    GameModel.menuCounter = 0;
                    GameModel.menuFlag = 1;
                    navigate(2, true);
                }
                break;
        }
    }

    protected void handleKeyReleased(int code)
    {
    }

    public void onActiveChanged(boolean active)
    {
        if (!active)
        {
            backgroundImage = null;
            icon3 = null;
            icon2 = null;
            icon0 = null;
            icon1 = null;
            icon4 = null;

            // Each item is released before its slot is cleared, so every AnimItem drops its
            // position and effect.
            for( int i = 0; i < itemCount; i++ )
            {
                if( items[i] != null )
                {
                    items[i].release();
                    items[i] = null;
                }
            }

            items = null;
        }

    }

    protected void paintScreen(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameModel.screenWidth, GameModel.screenHeight);
        BaseCanvas.drawImage(g, backgroundImage, GameModel.screenWidth >> 1, GameModel.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
        for (int i = 0; i < itemCount; i++)
        {
            if (items[i].selected)
            {
                // The icon height sets the line just below the icon where the effect is drawn; the
                // button starts half a cell left of the item and one spacing above that line, and
                // is one cell wider and one spacing taller than the item.
                int h = getIcon(items[i].imageIndex).getHeight();

                paintButton(g, items[i].position.x - (cellWidth>>1), items[i].position.y + h - GameModel.spacing,
                        items[i].position.width + cellWidth, items[i].position.height + GameModel.spacing, 0xFFE5B465);
                items[i].effect.draw(g, items[i].position.x, items[i].position.y + h, Graphics.TOP | Graphics.HCENTER);

                int y = items[i].position.y;
                if( items[i].alignLeft )
                    BaseCanvas.drawImage(g, getIcon(items[i].imageIndex), items[i].position.x, y, Graphics.TOP | Graphics.LEFT);
                else
                    BaseCanvas.drawImage(g, getIcon(items[i].imageIndex), items[i].position.x + items[i].position.width, y, Graphics.TOP | Graphics.RIGHT);
            }
        }

        // The second argument is 4 while more items remain and -1 on the last one, matching when
        // the back key works.
        if (selectedIndex < itemCount - 1)
            canvas.gameModel.drawLabels(44, 4, g, false);
        else
            canvas.gameModel.drawLabels(44, -1, g, false);
    }

    public void paintButton(Graphics g, int x, int y, int w, int h, int bgColor)
    {
        // Opaque black, drawn 2px lower as a shadow before the fill, and again for the outline.
        g.setColor(0xFF000000);
        BaseCanvas.fillRoundRect(g, x, y + 2, w, h, 10, 10);
        g.setColor(bgColor);
        BaseCanvas.fillRoundRect(g, x, y, w, h, 10, 10);
        g.setColor(0xFF000000);
        BaseCanvas.drawRoundRect(g, x, y, w, h, 10, 10);
    }
}
