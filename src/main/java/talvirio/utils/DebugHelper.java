/*
 * Writes debug output to standard output only while Settings.isDebug is set. String messages get a
 * timestamp prefix. The overloads for booleans, Swing and AWT events and system properties all
 * funnel into that string form, and the key store listing is delegated to KeyStoreOperations.
 */
package talvirio.utils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.swing.event.TreeExpansionEvent;

import talvirio.keyStoreHandling.KeyStoreOperations;

/**
 * Klasa pomocnicza dla trybu debug.
 */
public class DebugHelper {
    // logowanie metod
    public static void logIfIsDebug(String message) {
        // Messages over 20000 characters are dropped whole, and this check runs before the debug
        // flag is read, so such messages never print.
        if (message!=null && message.length()>20000) {
            return;
        }
        if (Settings.isDebug) {
            Calendar calendar = GregorianCalendar.getInstance();
            // Fields are not zero padded, and Calendar.MONTH is zero based, hence the +1. A time
            // of 9 h 5 min 3 s prints as 9:5:3.
            String now = 
                (calendar.get(Calendar.HOUR_OF_DAY)) + ":"+
                (calendar.get(Calendar.MINUTE)) + ":"+
                (calendar.get(Calendar.SECOND)) + " "+
                (calendar.get(Calendar.DAY_OF_MONTH)) + "."+
                (calendar.get(Calendar.MONTH)+1) + "."+
                (calendar.get(Calendar.YEAR));
            
            System.out.println("[debug "+now+" ]:" + message);
        }
    }

    public static void logIfIsDebug(ActionEvent e) {
        // Only this overload checks for null. The key, tree and mouse overloads call toString on
        // the event directly.
        if (e==null) {

            logIfIsDebug("ActionEvent null");
        } else {
            logIfIsDebug(e.toString());
        }
    }

    public static void logIfIsDebug(boolean b) {

        logIfIsDebug(Boolean.toString(b));
    }

    public static void logIfIsDebug(KeyEvent e) {

        logIfIsDebug(e.toString());
    }

    public static void logIfIsDebug(TreeExpansionEvent e) {

        logIfIsDebug(e.toString());
    }

    public static void logIfIsDebug(MouseEvent e) {

        logIfIsDebug(e.toString());
    }

    /**
     * Prints the stream object's toString, not data written to it, and skips both the timestamp
     * and the length limit.
     */
    public static void logIfIsDebug(OutputStream out) {
        if (Settings.isDebug){
            System.out.println(out);
        }
    }
    /**
     * wypisuje na ekran właściwości systemu.
     */
    public static void logSystemPropertiesIfIsDebug() {
        if (Settings.isDebug) {
            Properties p = System.getProperties();
            for (String property:p.stringPropertyNames()){
                // Each property becomes its own timestamped line of the form name, tab, value.
                logIfIsDebug(property+":\t"+ p.getProperty(property));
            }
        }
    }
    public static void logAllCertificatesInWindowsMyAndWindowsRootIfIsDebug() {
        if (Settings.isDebug) {
            KeyStoreOperations.listAllCertificatesInWindowsMyAndWindowsRootIfIsDebug();
        }
    }
}
