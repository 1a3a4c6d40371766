package talvirio.keyStoreHandling;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import talvirio.exceptions.NotWindowsOSException;
import talvirio.utils.DebugHelper;

/**
 * Otwiera magazyny certyfikatów: systemowe magazyny Windows (Windows-MY, Windows-ROOT) przez JCA oraz
 * kartę kryptograficzną przez dostawcę SunPKCS11.
 */
public class CertificateRetriever {

    /**
     * Przyczyna ostatniego nieudanego odczytu klucza z karty (getCryptoCardCert).
     */
    public static Exception lastException;

    private static int providerCount = 0;

    public static KeyStore getWindowsCertStore() throws NotWindowsOSException, KeyStoreException {
        return getWindowsStore("Windows-MY");
    }

    public static KeyStore getWindowsRootCertStore() throws NotWindowsOSException, KeyStoreException {
        return getWindowsStore("Windows-ROOT");
    }

    /**
     * Brak magazynu tego typu w JCA oznacza system inny niż Windows.
     */
    private static KeyStore getWindowsStore(String type) throws NotWindowsOSException, KeyStoreException {
        KeyStore ks;
        try {
            ks = KeyStore.getInstance(type);
        } catch (KeyStoreException e) {
            throw new NotWindowsOSException("Brak magazynu certyfikatów " + type + ": " + e.getMessage());
        }
        try {
            ks.load(null, null);
        } catch (IOException | NoSuchAlgorithmException | CertificateException e) {
            throw new KeyStoreException(e);
        }
        return ks;
    }

    /**
     * Tworzy dostawcę SunPKCS11 dla biblioteki karty; slotListIndex < 0 oznacza domyślny slot.
     * SunPKCS11 wymaga ścieżki bezwzględnej, więc ścieżka względna liczy się od katalogu roboczego.
     */
    private static Provider getPKCS11Provider(String library, long slotListIndex) {
        String config = "--name=Karta" + (providerCount++) + "\nlibrary=" + new java.io.File(library).getAbsolutePath();
        if (slotListIndex >= 0) {
            config += "\nslotListIndex=" + slotListIndex;
        }
        Provider p = Security.getProvider("SunPKCS11").configure(config);
        Security.addProvider(p);
        return p;
    }

    public static KeyStore getCryptoCardCertStore(String library, char[] pin) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS11", getPKCS11Provider(library, -1));
        ks.load(null, pin);
        return ks;
    }

    /**
     * Loguje się do karty PIN-em i zwraca wpis z kluczem prywatnym dla podanego certyfikatu. Nie rzuca
     * wyjątków (wywołuje go wątek, który po nim zamyka okno oczekiwania): błąd trafia do lastException,
     * a wynikiem jest null. Typ biblioteki (1, 2) nie zmienia sposobu odczytu.
     */
    public static KeyStoreEntry getCryptoCardCert(X509Certificate cert, long slotNr, String library, char[] pin, int type) {
        lastException = null;
        try {
            KeyStore ks = KeyStore.getInstance("PKCS11", getPKCS11Provider(library, slotNr));
            ks.load(null, pin);
            KeyStoreEntry kse = KeyStoreOperations.getCertificateEntry(ks, cert);
            if (kse == null) {
                throw new KeyStoreException("Na karcie nie ma klucza prywatnego dla certyfikatu " + cert.getSubjectX500Principal());
            }
            return kse;
        } catch (Exception e) {
            e.printStackTrace();
            lastException = e;
            return null;
        }
    }

    public static void printKeyStoreDetails(KeyStore ks) throws KeyStoreException {
        System.out.println("Typ: " + ks.getType() + ", dostawca: " + ks.getProvider().getName() + ", wpisów: " + ks.size());
        Enumeration<String> aliases = ks.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            X509Certificate x509 = (X509Certificate) ks.getCertificate(alias);
            System.out.println(alias + (ks.isKeyEntry(alias) ? " [klucz]" : " [certyfikat]"));
            if (x509 != null) {
                System.out.println("  Podmiot: " + x509.getSubjectX500Principal());
                System.out.println("  Wystawca: " + x509.getIssuerX500Principal());
                System.out.println("  Nr seryjny: " + x509.getSerialNumber().toString(16));
                System.out.println("  Ważny od " + x509.getNotBefore() + " do " + x509.getNotAfter());
            }
        }
    }

    /**
     * Magazyn karty Unizeto (Certum); pusta ścieżka oznacza domyślną bibliotekę cryptoCertum3PKCS.dll.
     */
    public static KeyStore getUnizetoKeyStore(String library, char[] pin) throws ClassNotFoundException, NoSuchMethodException,
            InstantiationException, IllegalAccessException, InvocationTargetException, KeyStoreException, IOException,
            NoSuchAlgorithmException, CertificateException {
        if (library == null || library.isEmpty()) {
            library = "C:\\Windows\\System32\\cryptoCertum3PKCS.dll";
        }
        DebugHelper.logIfIsDebug("Biblioteka Unizeto: " + library);
        KeyStore ks = KeyStore.getInstance("PKCS11", getPKCS11Provider(library, -1));
        ks.load(null, pin);
        return ks;
    }
}
