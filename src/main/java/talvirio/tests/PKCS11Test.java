/*
 * Tries out ways to reach a CryptoCard PKCS#11 module. main turns on debug settings and runs
 * testCC. testCC lists the card's entries through PKCS11Card and then fetches each entry's
 * certificate by its slot number, using a fixed PIN. test1 builds a SunPKCS11 provider from inline
 * configuration text, registers it and prints the aliases of its PKCS11 keystore. call loads the
 * module directly through the PKCS11 wrapper.
 */
package talvirio.tests;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Enumeration;
import java.util.List;

import sun.security.pkcs11.SunPKCS11;
import sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import sun.security.pkcs11.wrapper.CK_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import talvirio.keyStoreHandling.CertificateRetriever;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.keyStoreHandling.PKCS11Card;
import talvirio.utils.Settings;

public class PKCS11Test {

    /**
     * Declared native. Calling it needs a native implementation bound to this class, otherwise the
     * JVM throws UnsatisfiedLinkError.
     */
    private native CK_INFO C_GetInfo() throws PKCS11Exception;

    protected static synchronized native void initializeLibrary();

    public static void main(String args[]) throws Exception {
        String file = "C:\\WINDOWS\\system32\\CCPkiP11.dll";
        String pkcs11CC = "name = CryptoCard\nlibrary = C:\\WINDOWS\\system32\\CCPkiP11.dll\n slotListIndex = 3";

        // Set before testCC runs, so the debug flag is in place for all card access.
        Settings.isDebug = true;
        PKCS11Test pk = new PKCS11Test();
        pk.testCC();
    }

    /**
     * Pobiera certyfikaty z karty CryptoCard dla kazdego wpisu
     *
     */
    public void testCC() {
        try {
            String PKCLibrary = "c:\\Program Files\\CryptoTech\\CryptoCard\\CCPkiP11.dll";
            // The same PIN is passed for every entry in the loop below.
            char[] password = "555555".toCharArray();

            PKCS11Card p11 = new PKCS11Card(PKCLibrary);
            List<KeyStoreEntry> kseList = p11.getTableEntries();
            for (KeyStoreEntry kse : kseList) {
                // Each lookup uses the slot number recorded in that entry, so certificates from
                // different slots are requested separately.
                CertificateRetriever.getCryptoCardCert(kse.getX509cert(), kse.getSlotNr(), PKCLibrary, password, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void call() throws Exception {
        String file = "C:\\WINDOWS\\system32\\CCPkiP11.dll";
        String pkcs11CC = "name = CryptoCard\nlibrary = C:\\WINDOWS\\system32\\CCPkiP11.dll\n slotListIndex = 3";
        CK_C_INITIALIZE_ARGS initArg = new CK_C_INITIALIZE_ARGS();

        // Loads the module at the given path with a freshly constructed, default
        // CK_C_INITIALIZE_ARGS.
        PKCS11.getInstance(file, null, initArg, true);
    }

    public void test1() throws Exception {
        String pkcs11CC = "name = CryptoCard\nlibrary = C:\\WINDOWS\\system32\\CCPkiP11.dll\n slotListIndex = 3";

        byte[] pkcs11configBytes = pkcs11CC.getBytes();
        ByteArrayInputStream pkcs11CCStream = new ByteArrayInputStream(pkcs11configBytes);
        // Builds the provider from the config text ("--" marks inline text on JDK 9+). slotListIndex 3
        // selects the fourth slot in the module's zero-based slot list.
        SunPKCS11 prov = (SunPKCS11) Security.getProvider("SunPKCS11").configure("--" + pkcs11CC);
        PKCS11.getInstance("C:\\WINDOWS\\system32\\CCPkiP11.dll", null, null, true);
        Provider p = prov;
        // The provider must be registered before KeyStore.getInstance("PKCS11") can find an
        // implementation.
        Security.addProvider(p);
        KeyStore ks = KeyStore.getInstance("PKCS11");
        // A null stream with the PIN makes the PKCS#11 keystore log in to the token and read its
        // objects.
        ks.load(null, "555555".toCharArray());

        Enumeration e = p.keys();
        // The provider's key enumeration from the line above is replaced. Only the keystore
        // aliases are printed.
        e = ks.aliases();
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            System.out.println(o.toString());
        }

    }

    public void iaikProvider(String library) {
        String PKCS11_NATIVE_MODULE = library;
        boolean LOGIN_KEYSTORE_SESSION_ON_DEMAND = true;
        String KEY_STORE_SUPPORT_PROVIDER = "IAIK";
        boolean CHECK_MECHANISM_SUPPORTED = true;
        String DELEGATE_PROVIDER = "iaik.pkcs.pkcs11.provider.DefaultDelegateProvider";
        String ALGORITHM_PROPERTIES = "com/anycompany/project/OurSmartCardsAlgorithms.properties";
        int SESSION_POOL_MAX_SIZE = 100;
        String LOGIN_MANAGER = "iaik.pkcs.pkcs11.provider.LoginManager";
        boolean MULTI_THREAD_INIT = true;
    }
}
