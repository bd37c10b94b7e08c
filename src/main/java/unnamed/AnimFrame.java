package unnamed;

/**
 * One animation frame: its size and the parts it is drawn from.
 */
public class AnimFrame
{
    public short partCount;
    /** Frame width, which mirrored parts are reflected in. */
    public short mirrorWidth;
    /** Frame height. */
    public short frameHeight;
    public short valueB;
    public short valueC;
    public AnimPart[] parts;
}
