package unnamed;

/**
 * A run of animation frames from startIndex, with flag bits for the group.
 */
public class ItemGroup
{

    public int count;
    public int startIndex;
    public int flagBits;
    public AnimFrame[] groups;
    // frames in one cycle of the animation, and the size of its frames
    public int duration;
    public int frameWidth;
    public int frameHeight;

}
