/*
 * Shows a certificate chain picked through KeyStoreGetter in an X509CertificateDialog, after
 * setting the preference for the Windows provider. pk11Wraper lists the certificates from a
 * PKCS#11 library through PKCS11Card. old configures SunPKCS11 from inline text, prints the
 * keystore's size and aliases, then removes the provider. main runs only keyStoreGetter.
 */
package talvirio.tests;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;

import talvirio.exceptions.PKCS11CardException;
import talvirio.frames.X509CertificateDialog;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.keyStoreHandling.KeyStoreGetter;
import talvirio.keyStoreHandling.PKCS11Card;
import talvirio.utils.GlobalPreferences;

public class SmartCardClass {

   /**
    * Module path used by pk11Wraper to open the card.
    */
   private static String pkcs11Library = "C:\\WINDOWS\\system32\\CCPkiP11.dll";
 

    public static void main(String args[]) throws Exception {

        keyStoreGetter();
    }

    private static void keyStoreGetter() throws Exception {

        try {
            // A failure while storing the preference is ignored, so the certificate lookup still
            // runs.
            GlobalPreferences.getInstance().setIsWindowsProviderSelected(true);
        } catch (Exception ex) {
        }
        KeyStoreGetter kg = new KeyStoreGetter();
        String serialNumber = "";
        // Looks up with an empty serial number. A null result prints a message and ends the method
        // before any chain is read.
        KeyStoreEntry entry = KeyStoreGetter.GetCertificate(serialNumber, false);
        if (entry == null) {
            System.out.println("Pusty cert");
            return;
        }
        List<X509Certificate> list = entry.getCertificateChain();

        // Copies the list into an array in the same order, because the dialog takes an array.
        X509Certificate[] chain = new X509Certificate[list.size()];
        for (int i = 0; i < chain.length; i++) {
            chain[i] = list.get(i);
        }

        System.out.println(chain.length);
        X509CertificateDialog dialog = new X509CertificateDialog(null, true, chain);
        dialog.setVisible(true);
    }

    private static void pk11Wraper() throws PKCS11CardException {
        PKCS11Card p11c = new PKCS11Card(pkcs11Library);
        System.out.println(p11c.getName());
        X509Certificate[] certs = p11c.getCertificates();
        System.out.println(certs.length);
        for (X509Certificate c : certs) {
            // Each certificate is printed as its serial number in hexadecimal, followed by its
            // validity start and end.
            System.out.println(c.getSerialNumber().toString(16) + " " + c.getNotBefore() + " " + c.getNotAfter());
        }
    }

    private void old() throws Exception {
        String pkcs11config = "name = SmartCardn\nlibrary = C:\\WINDOWS\\system32\\CCPkiP11.dll";
        byte[] pkcs11configBytes = pkcs11config.getBytes();
        ByteArrayInputStream configStream = new ByteArrayInputStream(pkcs11configBytes);
        Class sunPkcs11Class = null;
        Constructor pkcs11Constr = null;
        Provider pkcs11Provider = null;

        // Configures SunPKCS11 from the config text ("--" marks inline text on JDK 9+), so this code
        // compiles without a direct reference to the class.
        sunPkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
        pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11config);
        // The provider must be registered before KeyStore.getInstance("PKCS11") below can find it.
        Security.addProvider(pkcs11Provider);

        KeyStore ks = KeyStore.getInstance("PKCS11");
        // Loading with a null stream and the PIN logs in to the token.
        ks.load(null, "111111".toCharArray());
        System.out.println(ks.size());
        Enumeration en = ks.aliases();

        while (en.hasMoreElements()) {
            System.out.println(en.nextElement());
        }
        String pkcs11ProviderName = pkcs11Provider.getName();
        // Removes the provider registered above by name. Security.addProvider returns -1 and adds
        // nothing when a provider with the same name is already installed.
        Security.removeProvider(pkcs11ProviderName);
    }
}
