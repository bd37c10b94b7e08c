/*
 * Starts the game on a 176 by 220 display and checks that loading stays at step 0 while the
 * canvas's frame image shows white pixels on a black background.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RotateTest
{
    @Test
    public void aDisplayNot240WideAsksToRotateAndDoesNotLoad() throws Exception
    {
        Game.start(176, 220);
        Thread.sleep(1500);
        assertEquals(0, GameModel.loadingStep);
        Image frame = (Image) Game.field(Game.canvas, "frame");
        int[] row = new int[176];
        frame.getRGB(row, 0, 176, 0, 0, 176, 1);
        assertEquals("black background", 0, row[0] & 0xFFFFFF);
        boolean text = false;
        for (int y = 0; y < 220; y++)
        {
            frame.getRGB(row, 0, 176, 0, y, 176, 1);
            // Masking with 0xFFFFFF drops the alpha byte, so only a pure white RGB pixel counts as
            // text.
            for (int x = 0; x < 176; x++)
                text |= (row[x] & 0xFFFFFF) == 0xFFFFFF;
        }
        assertTrue("white text on black", text);
    }
}
