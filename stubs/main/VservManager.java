/*
 * Stand-in for the VServ ad SDK that PpgMIDlet starts through. It shows no ad: showAtStart does
 * what the SDK did for the MIDlet once its start ad was done, and starts the game.
 */
package main;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager
{
    /** Set once the start step is done; PpgMIDlet then starts and pauses the game directly. */
    public static boolean startMainApp;

    private final PpgMIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config)
    {
        this.midlet = (PpgMIDlet) midlet;
    }

    public void showAtStart()
    {
        midlet.constructorMainApp();
        startMainApp = true;
        midlet.startMainApp();
    }
}
