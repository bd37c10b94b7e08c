package unnamed;

/**
 * One part of a frame: a bank rectangle placed at an offset.
 */
public class AnimPart
{
    public short offsetX;
    public short offsetY;
    public short frameIndex;
    public boolean mirrored;
    public byte layerIndex;
}
