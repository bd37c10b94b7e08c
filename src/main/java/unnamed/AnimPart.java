package unnamed;

/**
 * One part of a frame: a bank rectangle placed at an offset.
 */
public class AnimPart
{
    public short offsetX;
    public short offsetY;
    /** Index of the part's rectangle in its layer's frameRects. */
    public short rectIndex;
    /**
     * When set, the part is reflected within its frame's mirrorWidth.
     */
    public boolean mirrored;
    public byte layerIndex;
}
