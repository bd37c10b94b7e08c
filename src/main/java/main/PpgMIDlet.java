/*
 * Acts as the MIDlet entry point: startApp hands straight to startMainApp once
 * VservManager.startMainApp is set. Otherwise, on its first call, startApp fills a config table
 * and runs VservManager.showAtStart, and isStartInstanceRunning keeps later calls from doing that
 * again. startMainApp creates the GameCanvas on its first run, reads JAD properties into static
 * fields, and parses the Glu-Locale list into parallel locale tables that getTextTableId later
 * reads. Later starts only call showNotify, and pause and destroy reach the canvas through
 * pauseMainApp and destroyMainApp.
 */
package main;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseCanvas;
import unnamed.GameCanvas;

public class PpgMIDlet extends MIDlet {
    private BaseCanvas canvas;
    
    /**
     * Set by constructorMainApp; startMainApp and parseLocales read app properties through it, so
     * it must be set before either runs.
     */
    public static PpgMIDlet instance = null;
    
    public static Vector localeList;
    /**
     * localeSlots and localeCodes run parallel to localeList, one entry per parsed locale; a
     * locale that is not recognized leaves 0 in both.
     */
    public static int[] localeSlots;
    public static int[] localeCodes;
    public static String defaultLocale;
    public static String leaderboardEnabled;
    public static String leaderboardUrl;
    public static String clientLogoEnabled;
    public static String motoKeys;
    public static String gluCheatEnabled;
    public static String midletVersion;
    static Hashtable configHashTable;
    static boolean isStartInstanceRunning;

    public void startMainApp() {
      // Only the first call builds the canvas and reads the properties; later calls, such as a
      // resume after a pause, just call showNotify on the existing canvas.
      if (canvas == null) {
         defaultLocale = null;
         canvas = new GameCanvas(this);

         leaderboardEnabled = 
            instance.getAppProperty("LEADERBOARDENABLE");
         leaderboardUrl = 
            instance.getAppProperty("LEADERBOARDURL");
         clientLogoEnabled = 
            instance.getAppProperty("CLIENT-LOGO-ENABLE");
         motoKeys = instance.getAppProperty("MOTO-KEYS");
         gluCheatEnabled = 
            instance.getAppProperty("Glu-Cheat-Enabled");
         midletVersion = 
            instance.getAppProperty("MIDlet-Version");     
         localeList = parseLocales();
         // localeSlots is allocated before mapLocaleCodes runs because that method writes into it
         // while it fills the code array.
         localeSlots = new int[localeList.size()];
         localeCodes = mapLocaleCodes();
         // A lone listed locale becomes the default; with several, defaultLocale stays null as set
         // above.
         if( localeList.size() == 1 && defaultLocale == null )
             defaultLocale = (String)localeList.elementAt(0);
         Display.getDisplay(this).setCurrent(canvas);
      }
      else
         canvas.showNotify();
   }

    public void destroyMainApp(boolean unconditional) {
        // Before the ad step has started the main app there is no canvas to stop.
        if (canvas != null)
            canvas.setState(3);
    }

    public void pauseMainApp() {
        canvas.hideNotify();
    }

    public static PpgMIDlet getInstance() {
        return instance;
    }

    public Vector parseLocales() {
        Vector list = new Vector();
        String locales;
        String entry;
        int commaIndex;

        locales = instance.getAppProperty("Glu-Locale");
        if( locales == null )
           locales = instance.getAppProperty("Glu-Locale");
        else {
            // Splits on commas and trims each entry, so "en, fr ,de" yields en, fr and de; once no
            // comma is left, the rest of the string is the last entry.
            do {
                commaIndex = locales.indexOf(",");
                if( commaIndex < 0 )
                    entry = locales.trim();
                else
                    entry = locales.substring(0, commaIndex).trim();
                list.addElement(entry);
                if( commaIndex > 0 )
                    locales = locales.substring(commaIndex+1);
            }
            while( commaIndex > 0 );
        }

        return list;
    }
    
    /**
     * Accepts each language with or without its region suffix, so "fr" and "fr-FR" both give code
     * 80 and slot 86.
     */
    public static int[] mapLocaleCodes() {
         int[] codes = new int[localeList.size()];

         for( int i = 0; i < localeList.size(); i++ ) {
            String locale = (String)localeList.elementAt(i);
            if( locale.equals("en-GB") || locale.equals("en") ) {
               codes[i] = 76;
               localeSlots[i] = 82;
            }
            else if( locale.equals("fr-FR") || locale.equals("fr") ) {
               codes[i] = 80;
               localeSlots[i] = 86;
            }
            else if( locale.equals("it-IT") || locale.equals("it") ) {
               codes[i] = 77;
               localeSlots[i] = 83;
            }
            else if( locale.equals("de-DE") || locale.equals("de") ) {
               codes[i] = 79;
               localeSlots[i] = 85;
            }
            else if( locale.equals("es-ES") || locale.equals("es") ) {
               codes[i] = 78;
               localeSlots[i] = 84;
            }
            else if( locale.equals("ptbr-PTBR") || locale.equals("ptbr") ) {
               codes[i] = 81;
               localeSlots[i] = 87;
            }
         }

         return codes;
    }
    
    /**
     * Returns the text table id for a locale index and falls back to 1031 (the English table) for
     * any unmapped code.
     */
    public static int getTextTableId(int localeIndex) {
        int textTableId = 1031;

        // For example, an index whose locale is "fr" holds code 80 and gets table 1032, while an
        // unrecognized locale's code 0 keeps the starting value.
        if( localeCodes[localeIndex] == 76 )
           textTableId = 1031;
        else if( localeCodes[localeIndex] == 80 )
           textTableId = 1032;
        else if( localeCodes[localeIndex] == 78 )
           textTableId = 1036;
        else if( localeCodes[localeIndex] == 79 )
           textTableId = 1033;
        else if( localeCodes[localeIndex] == 77 )
           textTableId = 1034;
        else if( localeCodes[localeIndex] == 81 )
           textTableId = 1035;
        
        return textTableId;
    }

    public void pauseApp() {
        // Until VservManager reports that the main app has started, no canvas exists to pause.
        if (VservManager.startMainApp)
            pauseMainApp();
    }

    public void destroyApp(boolean unconditional) {
        this.destroyMainApp(unconditional);
    }

    public void constructorMainApp() {
        instance = this;
    }

    protected void startApp() {
        if (VservManager.startMainApp)
        {
            this.startMainApp();
            return;
        }

        // Keeps a later startApp call from creating a second VservManager before startMainApp has
        // been set.
        if (isStartInstanceRunning)
        {
            return;
        }
        isStartInstanceRunning = true;
        // The table passes the ad settings to VservManager, all as string values.
        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("staticAdTemplate","staticAd_start.txt");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("showAds", "true");
        new VservManager(this, configHashTable).showAtStart();
    }
}
