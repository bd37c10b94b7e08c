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
    /** Two more values from the data, 0 in every shipped sheet and never read. */
    public short valueB;
    public short valueC;
    /**
     * Each part takes its rectangle by rectIndex from the layer given by layerIndex.
     */
    public AnimPart[] parts;
}
