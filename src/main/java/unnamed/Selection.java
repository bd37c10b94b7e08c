package unnamed;

/**
 * Play state, current frame and bounds for one selection animation.
 */
class Selection {
    boolean playing;
    int frame;
    Rect bounds;

    Selection() {
        this.frame = 0;
        this.playing = false;
        this.bounds = new Rect();
    }
}
