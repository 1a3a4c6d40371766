/*
 * Opens the current user's Windows personal certificate store through the SunMSCAPI provider and
 * prints its details and aliases.
 */
package talvirio.tests;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import talvirio.keyStoreHandling.CertificateRetriever;

public class LoadKeystoreTest {

    public static void main(String args[]) throws KeyStoreException, IOException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        KeyStore keystore = KeyStore.getInstance("Windows-MY", "SunMSCAPI");

        // Called before load, so the details describe the keystore before it is loaded.
        CertificateRetriever.printKeyStoreDetails(keystore);

        // The MSCAPI store reads from the operating system, so a null stream is passed.
        keystore.load(null);
        // aliases() returns an Enumeration, so println prints that object's toString.
        System.out.println(keystore.aliases());
    }
}
