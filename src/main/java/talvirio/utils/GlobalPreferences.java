/*
 * Stores the signing application's settings in the Java Preferences user node for the
 * SigningApplet package, behind one lazily created instance. Getters read the stored value with
 * the last known field value as default and cache the result back into the field; setters write
 * both. On construction, a stored version that differs from Settings.currentVersion wipes the node
 * before the new version is recorded. Issuer validation results are keyed by an MD5 hex of their
 * input and kept in the node or in memory, depending on Settings.isCacheCA.
 */
package talvirio.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import talvirio.SigningApplet;

public class GlobalPreferences {

    private boolean isWindowsProviderSelected = true;
    private String pKCSLibraryPath = "";
    private String issuerName = "";
    private String certificateAliasAndSerialNumber = "";
    private static GlobalPreferences instance = null;
    public Preferences prefs = null;

    /**
     * In-memory store for issuer validation results, used when Settings.isCacheCA is false. It
     * belongs to the instance and is lost when clearPreferences drops that instance.
     */
    private HashMap<String, String> tmpCache = new HashMap<String, String> ();
    
    
    private GlobalPreferences() throws BackingStoreException, IOException {
        // Exceptions here are swallowed, so construction still completes. prefs stays null only if
        // the node lookup itself threw.
        try {
            prefs = Preferences.userNodeForPackage(SigningApplet.class);

            // A blank currentVersion skips the check. clearPreferences also sets instance to null,
            // which does not affect getInstance, because it assigns the new object only after this
            // constructor returns.
            if (!Settings.currentVersion.trim().isEmpty() && !getVersion().equalsIgnoreCase(Settings.currentVersion)) {
                DebugHelper.logIfIsDebug("!=> Aktualizacja: " + getVersion() + " -> " + Settings.currentVersion);
                clearPreferences();
            }
            setVersion(Settings.currentVersion);

            if (Settings.isDebug) {
                prefs.exportSubtree(System.out);
            }
        } catch (Exception e) {
        }
    }

    public boolean isWindowsProviderSelected() {
        isWindowsProviderSelected = prefs.getBoolean("isWindowsProviderSelected", isWindowsProviderSelected);
        return isWindowsProviderSelected;
    }

    public String getCertificateChainXml(String hashed) {
        return prefs.get("x509CertificateChain." + hashed, null);
    }

    public void setCertificateChainXml(String hashed, String certificateChainXml) {
        // Chain XML is stored only when running as a desktop or applet application. Otherwise the
        // setter does nothing, and getCertificateChainXml returns null for that hash unless it was
        // stored earlier.
        if (Settings.isStartedAsDesktopOrAppletApplication) {
            prefs.put("x509CertificateChain." + hashed, certificateChainXml);
        }
    }

    public String getIssuerValidationResult(String info) throws NoSuchAlgorithmException {
        MessageDigest m = MessageDigest.getInstance("MD5");
        m.reset();
        // getBytes uses the platform default charset. setIssuerValidationResult hashes the same
        // way, and the two must stay identical or lookups miss.
        m.update(info.getBytes());
        byte[] digest = m.digest();
        BigInteger bigInt = new BigInteger(1, digest);
        String hashtext = bigInt.toString(16);
        // Uzupełnij hex zerami do 32 znaków dla MD5
        while (hashtext.length() < 32) {
            hashtext = "0" + hashtext;
        }
        // Returns null when no result was stored for this input.
        if (Settings.isCacheCA) {
            return prefs.get("IssuerValidation." + hashtext, null);
        } else {
            return tmpCache.get("IssuerValidation." + hashtext);
        }
        
    }

    public void setIssuerValidationResult(String info, String isValid) throws NoSuchAlgorithmException {
        MessageDigest m = MessageDigest.getInstance("MD5");
        m.reset();
        m.update(info.getBytes());
        byte[] digest = m.digest();
        BigInteger bigInt = new BigInteger(1, digest);
        String hashtext = bigInt.toString(16);
        // Uzupełnij hex zerami do 32 znaków dla MD5
        while (hashtext.length() < 32) {
            hashtext = "0" + hashtext;
        }
        if (Settings.isCacheCA) {
            prefs.put("IssuerValidation." + hashtext, isValid);
        } else {
            tmpCache.put("IssuerValidation." + hashtext, isValid);            
        }
    }

    public void setIsWindowsProviderSelected(boolean isWindowsProviderSelected) {
        this.isWindowsProviderSelected = isWindowsProviderSelected;
        prefs.putBoolean("isWindowsProviderSelected", isWindowsProviderSelected);
    }

    public void setGlobalPreferencesHaveBeenSaved() {
        prefs.putBoolean("GlobalPreferencesHaveBeenSaved", true);
    }

    public boolean isGlobalPreferencesHaveBeenSaved() {
        return prefs.getBoolean("GlobalPreferencesHaveBeenSaved", false);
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

    public static GlobalPreferences getInstance() throws BackingStoreException, IOException {
        if (instance == null) {
            instance = new GlobalPreferences();
        }
        return instance;
    }

    /**
     * Usuwa dotychczasowe wpisy o preferencjach i zeruje aktualną instancję
     * @throws BackingStoreException
     * @throws IOException
     */
    public void clearPreferences() throws BackingStoreException, IOException {
        // With instance set to null, the next getInstance builds a fresh object that rechecks the
        // version and starts with an empty tmpCache. References already held keep the old
        // instance.
        prefs.clear();
        instance = null;
        if (Settings.isDebug) {
            DebugHelper.logIfIsDebug("Preferencje zosta\u0142y usuni\u0119te.");
        }
    }

    public void printPreferences() throws BackingStoreException, IOException {
        prefs.exportSubtree(System.out);
    }

    public String getAllPreferences() throws BackingStoreException, IOException {
        String ap = "";
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        prefs.exportSubtree(b);
        // exportSubtree writes an XML document, which is read back here as UTF-8 text.
        ap = b.toString("UTF8");
        return ap;
    }

    /**
     * Sprawdza, czy zapisano jakiekolwiek preferencje.
     */
    public boolean hasKeys() throws BackingStoreException, IOException {
        // keys() counts only this node's own keys, not those of child nodes.
        return prefs.keys().length > 0;
    }

    public String getIssuerName() {
        issuerName = prefs.get("issuerName", issuerName);
        return issuerName;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
        prefs.put("issuerName", issuerName);
    }

    public String getVersion() {
        return prefs.get("version", "");
    }

    public void setVersion(String version) {
        // Also updates Settings.currentVersion in memory, so the constructor's check compares
        // against whatever value was last set.
        Settings.currentVersion = version;
        prefs.put("version", version);
    }
}
