package unnamed;

/**
 * One shot: whether it is in flight, the frames since it was fired, and its bounds.
 */
class Selection {
    boolean inFlight;
    int frame;
    Rect bounds;

    Selection() {
        this.frame = 0;
        this.inFlight = false;
        this.bounds = new Rect();
    }
}
