package unnamed;

import java.util.Random;

/**
 * Random numbers for spawning.
 */
public class RandomGen extends Random
{
}
