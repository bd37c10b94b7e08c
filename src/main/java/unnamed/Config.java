package unnamed;

/**
 * Global game switches.
 */
public class Config
{
    /** Set once the play screen has been built. */
    public static boolean gameActive;
}
