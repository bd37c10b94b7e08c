package unnamed;

/**
 * Layout of the play screen for a 240x320 canvas, in pixels unless said otherwise.
 */
public class Metrics
{
    /** Half the gap between the canvas height and 320; set while loading. */
    public static int offsetY;
    public static int positionY = 160;
    public static int bottomY = 40;

    /** Loading frames before the splash screen; stage 11 of GameCanvas.initialize must run first. */
    public static int loadSteps = 25;
    /** Level loading bar width (in its own units, 4 per frame on 240 px) at which loading ends. */
    public static int loadingMax = 100;

    public static int contentTop = 40;
    public static int contentHeight = 200;

    /** Vertical range the player and the enemies move in. */
    public static int playTop = 60;
    /**
     * The range is 236 px, from 60 down to 296, leaving 24 px above the canvas bottom.
     */
    public static int playBottom = 296;

    public static int hudTop = 40;
    public static int hudBottom = 20;

    /**
     * The health bar spans x 20 to 80.
     */
    public static int healthBarX = 20;
    public static int healthBarY = 2;
    public static int healthBarWidth = 60;
    public static int healthBarHeight = 8;
    public static int energyBarX = 150;
    public static int energyBarY = 2;
    /**
     * The energy bar spans x 150 to 210, leaving 30 px to the right edge of 240.
     */
    public static int energyBarWidth = 60;

    public static int hintPopupHeight = 150;
    public static int healthPopupHeight = 130;
    public static int doubleShotPopupHeight = 130;
    public static int shieldPopupHeight = 130;

    /** How far in from an enemy's right edge its shot starts. */
    public static int enemyShotOffset = 10;
    /** Player shots in flight: 1, or 3 with the double shot. */
    public static int shotCount = 1;
}
