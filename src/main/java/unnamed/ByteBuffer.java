package unnamed;

/**
 * Scratch buffer a sprite sheet keeps for reading.
 */
public class ByteBuffer
{
}
