package unnamed;

/**
 * Display constants: the screen width the texts are laid out for, the sound prompt banner and the
 * number of lines in the bad-word list (resource 1030).
 */
public class DisplayConstants
{
    /**
     * Any other canvas width is treated as the wrong orientation and shows the rotate message.
     */
    public static int displayWidth = 240;
    public static int bannerY = 130;
    public static int bannerHeight = 40;
    public static int badWordCount = 8;
}
