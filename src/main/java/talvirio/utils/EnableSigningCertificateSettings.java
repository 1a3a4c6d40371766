/*
 * Keeps an allow-list that maps lower-cased issuer common names to certificate serial numbers and
 * decides whether a key store entry may sign. While isSet is false, every entry is accepted.
 */
package talvirio.utils;

import java.io.IOException;
import java.util.HashMap;

import talvirio.keyStoreHandling.CertificateAttributesGetter;
import talvirio.keyStoreHandling.KeyStoreEntry;

public class EnableSigningCertificateSettings {

    public static boolean isSet = false;
    private static HashMap<String, String> settingsMap = new HashMap<String, String>();

    public static void addValue(String cn, String id) {
        // Keys are lower-cased so the issuer lookup ignores case, and a repeated CN replaces the
        // earlier serial number. Adding values does not set isSet.
        settingsMap.put(cn.toLowerCase(), id);
    }

    /**
     * Metoda informuje, czy certyfikat moze byc zaakceptowany do podpisu.
     * @param kse
     */
    public static boolean EnablesSigning(KeyStoreEntry kse) throws IOException {
        if (isSet == false) {
            return true;
        }
        if (settingsMap.containsKey(kse.getIssuerCN().toLowerCase())) {
            // Accepts only when the certificate's serial number equals the one stored for its
            // issuer, compared without regard to case.
            if (settingsMap.get(kse.getIssuerCN().toLowerCase()).equalsIgnoreCase(new CertificateAttributesGetter(kse.getX509cert()).getSerialNumberAsString())) {
                return true;
            }
        }
        return false;
    }

}
