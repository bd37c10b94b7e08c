package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays the game's WAV sounds through MIDP media players, one sound at a time on channel 0. A
 * machine without an audio device still runs: its players only fail to start.
 */
public class KeyBindings implements KeyInput, PlayerListener
{
    private final Player[] players;
    private final int[] loops;
    private int playing = -1;
    private boolean enabled = true;

    /**
     * canvas is not used; slots sets how many sounds can be loaded, numbered 0 to slots - 1.
     */
    public KeyBindings(BaseCanvas canvas, int slots)
    {
        players = new Player[slots];
        loops = new int[slots];
    }

    /**
     * priority is not used. A failed load leaves the slot empty, which isLoaded then reports.
     */
    public void load(int slot, int id, int loops, int priority)
    {
        this.loops[slot] = loops;
        try
        {
            players[slot] = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader.readBytes(id)), "audio/x-wav");
            players[slot].addPlayerListener(this);
            players[slot].realize();
        }
        catch (Exception e)
        {
            System.out.println("no audio for sound " + id + ": " + e);
        }
    }

    public boolean isLoaded(int slot)
    {
        return players[slot] != null;
    }

    /**
     * Without an audio device (no player, or one that fails to start) a looping sound still
     * counts as playing, and a one-shot sound as already over.
     */
    public synchronized void start(int channel, int slot)
    {
        if (!enabled)
            return;
        // channel is ignored: stop halts every player, so only one sound is ever playing.
        stop(channel);
        playing = slot;
        boolean started = false;
        if (players[slot] != null)
        {
            try
            {
                players[slot].setLoopCount(loops[slot]);
                players[slot].start();
                started = true;
            }
            catch (Exception e)
            {
            }
        }
        if (!started && loops[slot] != -1)
            playing = -1;
    }

    public synchronized boolean isActive(int channel)
    {
        return playing >= 0;
    }

    public synchronized void stop(int channel)
    {
        for (int i = 0; i < players.length; i++)
        {
            if (players[i] == null)
                continue;
            try
            {
                players[i].stop();
                // Rewinding to 0 makes the next start play the sound from its beginning.
                players[i].setMediaTime(0);
            }
            catch (Exception e)
            {
            }
        }
        playing = -1;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public synchronized void playerUpdate(Player player, String event, Object data)
    {
        // Only the end of the sound currently marked as playing counts, and a looping sound (loops
        // -1) keeps the channel active.
        if (PlayerListener.END_OF_MEDIA.equals(event) && playing >= 0 && players[playing] == player && loops[playing] != -1)
            playing = -1;
    }
}
