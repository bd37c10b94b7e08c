/*
 * Measures frame rate and per-frame time from the system clock; tick must be called once per
 * frame, and reset restarts both the FPS window and the delta base.
 */
package unnamed;

public class FpsCounter
{
    private long windowStart;
    private int fps;
    private int frameCount;
    private long lastTime;
    private int msPerSecond = 1000;
    private int windowMs;
    private int deltaMs;
    private int deltaScaled;
    private int elapsedAccum;

    public FpsCounter()
    {
        setWindowSeconds(1);
        reset();
    }

    public void reset()
    {
        frameCount = 0;
        windowStart = lastTime = System.currentTimeMillis();
        elapsedAccum = 0;
    }

    public void setWindowSeconds(int windowSeconds)
    {
        windowMs = msPerSecond * windowSeconds;
    }

    public int getDeltaMs()
    {
        return deltaMs;
    }

    /**
     * Milliseconds since the last tick, that is, spent so far in this frame.
     */
    public int getFrameTime()
    {
        return (int)(System.currentTimeMillis() - lastTime);
    }

    /**
     * Call once per frame. Updates FPS and delta time.
     */
    public void tick()
    {
        long now = System.currentTimeMillis();
        frameCount++;

        // fps
        long elapsed = now - windowStart;
        // FPS is only recomputed once the window has passed; for example, 31 frames over 1010 ms
        // give 31000 / 1010 = 30.
        if (elapsed > windowMs)
        {
            if (elapsed > 0)
            {
                fps = (int)((frameCount * msPerSecond) / elapsed);
            }
            frameCount = 0;
            windowStart = now;
        }

        // delta
        deltaMs = (int)(now - lastTime);
        // deltaScaled is the frame time in fixed point, deltaMs times the fixed-point form of
        // 0.001, and elapsedAccum sums it across ticks.
        deltaScaled = deltaMs * FixedPointConstants.toFixed("0.001");
        lastTime = now;
        elapsedAccum += deltaScaled;
    }
}
