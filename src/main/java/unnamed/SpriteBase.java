package unnamed;

/**
 * Base type of every drawable sprite.
 */
public abstract class SpriteBase
{
}
