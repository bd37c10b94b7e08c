/*
 * Parses a decimal string into a 16.16 fixed-point int: the whole part is shifted left 16 and the
 * fraction is added, scaled down by a power of ten.
 */
package unnamed;

/**
 * 16.16 fixed-point numbers.
 */
public class FixedPointConstants
{
    /**
     * Converts a decimal such as "0.001" to 16.16 fixed point (65).
     */
    public static int toFixed(String value)
    {
        int point = value.indexOf('.');
        long fixed = (long) Integer.parseInt(point < 0 ? value : value.substring(0, point)) << 16;
        if (point >= 0 && point < value.length() - 1)
        {
            String fraction = value.substring(point + 1);
            long divisor = 1;
            for (int i = 0; i < fraction.length(); i++)
                divisor *= 10;
            // For "0.001" the fraction 1 with divisor 1000 gives 65536 / 1000, which truncates to
            // 65.
            fixed += (Long.parseLong(fraction) << 16) / divisor;
        }
        return (int) fixed;
    }
}
