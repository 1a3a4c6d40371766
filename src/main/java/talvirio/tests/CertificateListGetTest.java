/*
 * Lists the Windows certificate store and checks each certificate's issuer against a TSL validator
 * service. For each entry whose chain holds at least two certificates, the second certificate is
 * Base64-encoded, URL-encoded and sent as the issuer query parameter. The subject and issuer names
 * are printed with the first line of the reply. A second pass reloads the store and prints each
 * entry's subject, validity dates and issuer common name. The validator URL is set in Settings
 * before any request is built.
 */
package talvirio.tests;

import iaik.utils.Base64OutputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

import talvirio.keyStoreHandling.CertificateRetriever;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.keyStoreHandling.KeyStoreOperations;
import talvirio.utils.Settings;

/*
 * Wypisuje certyfikaty z magazynu Windows i sprawdza ich wystawcow
 * w serwisie walidatora TSL
 */
public class CertificateListGetTest {

    /**
     * Feeds the bytes one at a time into an iaik Base64OutputStream over a byte buffer. The
     * encoder is closed before the buffer is read, so any trailing partial group is written out
     * and not lost.
     */
    static String EncodeToBase64(byte[] input) throws IOException {

        ByteArrayInputStream byteIn = new ByteArrayInputStream(input);
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

        iaik.utils.Base64OutputStream base64OutputStream = new iaik.utils.Base64OutputStream(byteOut);
        int b;
        while ((b = byteIn.read()) != -1) {
            base64OutputStream.write(b);
        }
        base64OutputStream.close();
        return byteOut.toString("UTF-8");
    }

    public static void main(String[] args) {
        // Must be assigned before the loop, because each request URL is built from
        // Settings.getTslValidatorUrl().
        Settings.tslValidatorUrl = "http://localhost/CertificateValidator/Proxy.aspx";
        try {
            KeyStore ks = CertificateRetriever.getWindowsCertStore();
            for (KeyStoreEntry kse : KeyStoreOperations.getTableEntries(ks)) {

                List<X509Certificate> certificateChain = kse.getCertificateChain();
                // An entry that holds only its own certificate has nothing at index 1. Skipping it
                // keeps get(1) below from throwing.
                if (certificateChain.size() < 2) {
                    //sprawdzanie wylacznie w chainie
                    continue;
                }

                // Base64 text can contain '+', '/' and '=', so it is URL-encoded before it is
                // appended as a query value.
                URL u = new URL(Settings.getTslValidatorUrl() + "?issuer=" + URLEncoder.encode(EncodeToBase64(certificateChain.get(1).getEncoded()), "UTF-8"));
                URLConnection conn = u.openConnection();
                InputStream vis = conn.getInputStream();
                String response = "False";
                BufferedReader reader = new BufferedReader(new InputStreamReader(vis, "UTF-8"));
                // Only the first line of the reply is kept. readLine returns null if the stream
                // ends at once, and then "null" is printed.
                response = reader.readLine();
                vis.close();
                System.out.println(kse.getSubjectCN() + "\n" + kse.getIssuerCN() + "\n" + kse.getIssuer());
                System.out.println(response);
                System.out.println(" ");

                if (kse.getSubjectCN() == "*.ceidg.gov.pl") {
                }
            }

            // The store is fetched again, so the summary pass starts from a freshly loaded store.
            ks = CertificateRetriever.getWindowsCertStore();

            for (KeyStoreEntry kse : KeyStoreOperations.getTableEntries(ks)) {
                System.out.println(kse.getSubjectCN() + " | od:" + kse.getValidFromDate() + " do:" + kse.getExpirationDate() + " | " + kse.getIssuerCN());
            }
        } catch (Exception ex) {
            // Any failure, whether network, encoding or keystore, stops both passes at that point.
            ex.printStackTrace();
        }
    }
}
