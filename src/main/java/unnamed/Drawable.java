package unnamed;

/**
 * Marks a type that draws loaded sprite data.
 */
public interface Drawable
{
}
