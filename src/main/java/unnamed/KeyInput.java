package unnamed;

/**
 * The sound player: sounds are loaded into numbered slots and played on a channel.
 */
public interface KeyInput
{
    /** Loads sound resource id into slot; loops -1 repeats it until stopped. */
    void load(int slot, int id, int loops, int priority);

    /**
     * True once slot holds a sound that can be started.
     */
    boolean isLoaded(int slot);

    /** Plays the sound in slot on channel. */
    void start(int channel, int slot);

    /** True while a sound is playing on channel. */
    boolean isActive(int channel);

    /** Stops channel, or every channel for -1. */
    void stop(int channel);

    /**
     * While disabled, start calls are ignored.
     */
    void setEnabled(boolean enabled);
}
