package unnamed;

/**
 * Layout of the menu screens for a 240x320 canvas.
 */
public class ScreenLayout
{
    public static int contentTop = 50;
    /**
     * Content ends at 280, 40 px above the 320 bottom.
     */
    public static int contentHeight = 230;
    public static int footerTop = 20;
    public static int footerOffset = 0;
    public static int marginX = 10;
}
