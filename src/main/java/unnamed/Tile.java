/*
 * Adds a powerUpLane integer to the ItemSlot it extends.
 */
package unnamed;

class Tile extends ItemSlot {
    int powerUpLane;
}
