/*
 * Holds per-screen timing and option flags with their defaults; copyFrom copies all six fields
 * from another instance.
 */
package unnamed;

public class ScreenSettings
{
    public long frameTime = 10;
    public boolean fixedTimestep = false;
    public boolean soundOn = true;
    public boolean vibrationOn = true;
    public boolean paused = false;
    public boolean showFps = true;

    void copyFrom(ScreenSettings source)
    {
        this.frameTime = source.frameTime;
        this.fixedTimestep = source.fixedTimestep;
        this.soundOn = source.soundOn;
        this.vibrationOn = source.vibrationOn;
        this.paused = source.paused;
        this.showFps = source.showFps;
    }
}
