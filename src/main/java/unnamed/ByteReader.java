/*
 * Reads bytes, booleans and two-byte shorts through ImageUtil's static readers, building a short
 * from two successive bytes.
 */
package unnamed;

public class ByteReader {
    public byte readByte() {
        return ImageUtil.readByte();
    }

    public boolean readBoolean() {
        return ImageUtil.readBoolean();
    }

    // the low byte comes first in the stream
    public short readShort() {
        byte low = ImageUtil.readByte();
        return ByteReader.combineBytes(ImageUtil.readByte(), low);
    }

    /**
     * Each byte is masked to 0–255 before combining, so high 0x12 and low 0xFF give 0x12FF.
     */
    public static final short combineBytes(byte high, byte low) {
        return (short)(((high & 255) << 8) | (low & 255));
    }
}
