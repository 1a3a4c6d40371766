/*
 * A second lazily created settings holder over the same Preferences node as GlobalPreferences. The
 * provider flag, PKCS library path and certificate alias written through either class are seen by
 * the other, because the getters re-read the node on every call. Its constructor records the
 * creation time under lastRun and, in debug mode, dumps the node. Unlike GlobalPreferences,
 * clearPreferences here empties the node but keeps the current instance.
 */
package talvirio.utils;

import java.io.IOException;
import java.util.Date;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import talvirio.SigningApplet;

public class GlobalPrefrerences {

    private boolean isWindowsProviderSelected = true;
    private String pKCSLibraryPath = "";
    private String certificateAliasAndSerialNumber = "";
    private static GlobalPrefrerences instance = null;
    private Preferences prefs = null;

    private GlobalPrefrerences() throws BackingStoreException, IOException  {
        Date d= new Date();
        prefs = Preferences.userNodeForPackage(SigningApplet.class);
        // lastRun is written once per instance, when getInstance first creates it, as
        // Date.toString text.
        prefs.put("lastRun", d.toString());
        if (Settings.isDebug) {            
            prefs.exportSubtree(System.out);
        }
    }

    public boolean isWindowsProviderSelected() {
        // The field is the default when the key is absent, starting at true.
        isWindowsProviderSelected = prefs.getBoolean("isWindowsProviderSelected", isWindowsProviderSelected);
        return isWindowsProviderSelected;
    }

    public void setIsWindowsProviderSelected(boolean isWindowsProviderSelected) {
        this.isWindowsProviderSelected = isWindowsProviderSelected;
        prefs.putBoolean("isWindowsProviderSelected", isWindowsProviderSelected);
    }

    public String getPKCSLibraryPath() {
        pKCSLibraryPath = prefs.get("pKCSLibraryPath", pKCSLibraryPath);
        return pKCSLibraryPath;
    }

    public void setPKCSLibraryPath(String pKCSLibraryPath) {
        this.pKCSLibraryPath = pKCSLibraryPath;
        prefs.put("pKCSLibraryPath", pKCSLibraryPath);
    }

    public String getCertificateAliasAndSerialNumber() {
        certificateAliasAndSerialNumber = prefs.get("certificateAliasAndSerialNumber", certificateAliasAndSerialNumber);
        return certificateAliasAndSerialNumber;
    }

    public void setCertificateAliasAndSerialNumber(String certificateAliasAndSerialNumber) {
        this.certificateAliasAndSerialNumber = certificateAliasAndSerialNumber;
        prefs.put("certificateAliasAndSerialNumber", certificateAliasAndSerialNumber);
    }

    public static  GlobalPrefrerences getInstance() throws BackingStoreException, IOException  {
        if (instance == null) {
            instance = new GlobalPrefrerences();
        }
        return instance;
    }

    public void clearPreferences() throws BackingStoreException, IOException {
        // After clearing, the getters fall back to their field values, which still hold the last
        // values read or set.
        prefs.clear();
        if (Settings.isDebug) {
            DebugHelper.logIfIsDebug("Usuwam preferencje...");
            prefs.exportSubtree(System.out);
        }      
    }

    public void printPreferences() throws BackingStoreException, IOException {
            prefs.exportSubtree(System.out);       
    }

    /**
     * Sprawdza, czy zapisano jakiekolwiek preferencje.
     */
    public boolean hasKeys() throws BackingStoreException, IOException {        
        // Because the constructor writes lastRun, this is true once an instance exists, unless
        // clearPreferences ran afterwards.
        return prefs.keys().length > 0;
    }
}
