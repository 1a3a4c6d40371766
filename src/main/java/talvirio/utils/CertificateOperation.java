/*
 * Builds X.509 certificate chains for a given certificate, either by climbing issuer links locally
 * or by asking a remote validator service. The local climb in GetChain(cert) repeatedly calls
 * GetTrusted. GetTrusted first downloads the issuer from an address found in the certificate's
 * authority information extension, then falls back to the Windows-ROOT and Windows-MY key stores.
 * If any step finds nothing, the chain from getCertificateChainFromServer replaces the partial
 * result; server responses are XML, cached per serial number in GlobalPreferences and parsed into
 * certificates. A second GetChain overload builds a verified two-element chain whose issuer comes
 * from Windows-ROOT, and GetFromRepository maps an issuer name to a fixed list of download
 * locations.
 */
package talvirio.utils;

import iaik.utils.Util;
import iaik.x509.CertificateFactory;
import iaik.x509.SimpleChainVerifier;
import iaik.x509.X509ExtensionInitException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.prefs.BackingStoreException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import talvirio.keyStoreHandling.CertificateAttributesGetter;
import talvirio.keyStoreHandling.KeyStoreOperations;
import talvirio.keyStoreHandling.X500Parser;

/**
 * Klasa obsługuje łańcuchy certyfikatów analizując pole <b>authority information
 * </b> oraz repozytorium <b>Windows-ROOT</b>.
 *
 */
public class CertificateOperation {

    /**
     * Issuer codes returned by GetCrlPublisherFromCertIssuer and consumed by GetRepository; All is
     * never returned by that mapping and has no case in GetRepository, and Other is the fallback
     * for unrecognised issuer names.
     */
    public static final int All = 0;
    public static final int KIR = 1;
    public static final int Sigillum = 2;
    public static final int CERTUM = 3;
    public static final int NCCert = 4;
    public static final int Other = 5;
    public static final int Mobicert = 6;
    public static final int Cencert = 7;

    /**
     * Zwraca kod wystawcy podanego certyfikatu, ustalony na podstawie nazwy
     * wystawcy.
     *
     * @param cert certyfikat
     *
     * @return kod wystawcy (jedna ze stałych tej klasy)
     */
    private int GetCrlPublisherFromCertIssuer(X509Certificate cert) {
        // The issuer DN string is lowercased and tested for substrings in a fixed order, and the
        // first hit wins. For example, an issuer name containing both centrast and kir yields
        // NCCert, because the centrast test runs before the KIR test; a name matching none of the
        // tests yields Other.
        String issuerName = cert.getIssuerX500Principal().getName();
        if (issuerName.toLowerCase().contains("sigillum")) {
            return Sigillum;
        } else if (issuerName.toLowerCase().contains("centrast")) {
            return NCCert;
        } else if (issuerName.toLowerCase().contains("kir") || issuerName.toLowerCase().contains("krajowa izba rozliczeniowa") || issuerName.toLowerCase().contains("szafir")) {
            // The kir test matches any issuer name containing those three letters anywhere, and
            // names containing szafir are mapped to the same code.
            return KIR;
        } else if (issuerName.toLowerCase().contains("unizeto")) {
            return CERTUM;
        } else if (issuerName.toLowerCase().contains("mobicert")) {
            return Mobicert;
        } else if (issuerName.toLowerCase().contains("cencert")) {
            return Cencert;
        }
        return Other;
    }

    /**
     * Zwraca adres do certyfikatu urzedu certyfikaci który wystawił certyfikat
     * podany jako parametr
     *
     * @param ca		kod dostawcy CA
     * @return adres CA certyfikatu
     */
    private String[] GetRepository(int ca) {
        // Maps an issuer code to the download locations of that issuer's CA certificates. Other,
        // Cencert, All and any unknown code leave certs null, because no case assigns them, so a
        // caller has to handle a null array.
        String[] certs = null;
        switch (ca) {
            case KIR:
                certs = new String[7];
                certs[0] = "http://www.kir.com.pl/certyfikacja_kluczy/ozk2_centrast.der";
                certs[1] = "http://www.kir.com.pl/certyfikacja_kluczy/ozk22_centrast.der";
                certs[2] = "http://www.kir.com.pl/certyfikacja_kluczy/OZK32_centrast.der";
                certs[3] = "http://www.kir.com.pl/certyfikacja_kluczy/rootozk.crt";
                certs[4] = "http://www.kir.com.pl/certyfikacja_kluczy/ozk1.crt";
                certs[5] = "http://www.kir.com.pl/certyfikacja_kluczy/ozk21.der.cer";
                certs[6] = "http://www.kir.com.pl/certyfikacja_kluczy/SZAFIR31.cer";
                break;
            case Sigillum:
                certs = new String[7];
                certs[0] = "http://193.178.164.4/repozytorium/subca.crt";
                certs[1] = "http://193.178.164.4/repozytorium/PWPW_UZC_der.crt";
                certs[2] = "http://193.178.164.4/repozytorium/subca_old.crt";
                certs[3] = "http://193.178.164.16/repozytorium/rootca.crt";
                certs[4] = "http://193.178.164.4/repozytorium/crosssubca.crt";
                certs[5] = "http://193.178.164.16/repozytorium/rootcaroot.crt";
                certs[6] = "http://193.178.164.16/repozytorium/calevel3.crt";
                break;
            case CERTUM:
                certs = new String[16];
                certs[0] = "http://certum.pl/upload_module/downloads/certum/certyfikaty/CA.cer";
                certs[1] = "http://certum.pl/upload_module/downloads/certum/certyfikaty/level1.cer";
                certs[2] = "http://certum.pl/upload_module/downloads/certum/certyfikaty/level2.cer";
                certs[3] = "http://certum.pl/upload_module/downloads/certum/certyfikaty/level3.cer";
                certs[4] = "http://certum.pl/upload_module/downloads/certum/certyfikaty/level4.cer";
                certs[5] = "http://certum.pl/upload_module/downloads/certum/certyfikaty/vs.cer";
                certs[6] = "http://certum.pl/upload_module/downloads/certum/certyfikaty/na.cer";
                certs[7] = "http://certum.pl/upload_module/downloads/certum/certyfikaty/CERTUM_QCA.crt";
                certs[8] = "http://certum.pl/upload_module/downloads/certum/certyfikaty/Unizeto_CERTUM-CCK-CA.crt";
                certs[9] = "http://certum.pl/upload_module/downloads/certum/certyfikaty/CERTUM_QTSA.crt";
                certs[10] = "http://certum.pl/upload_module/downloads/certum/certyfikaty/Unizeto_CERTUM-CCK-TSA.crt";
                certs[11] = "http://certum.pl/upload_module/downloads/certum/certyfikaty/CERTUM_QOCSP.crt";
                certs[12] = "http://certum.pl/upload_module/downloads/certum/certyfikaty/CERTUM_QDA.crt";
                certs[13] = "http://certum.pl/upload_module/downloads/certum/certyfikaty/CERTUM_QODA.crt";
                certs[14] = "http://certum.pl/upload_module/downloads/certum/certyfikaty/CERTUM_QRRA.crt";
                certs[15] = "http://certum.pl/upload_module/downloads/certum/certyfikaty/CERTUM_QACA.crt";

                break;
            case NCCert:
                certs = new String[1];
                certs[0] = "http://www.centrast.pl/crt/CZiC_Centrast_SA.crt";
                break;
            case Other:
                certs = null;
                break;
            case Mobicert:
                certs = new String[1];
                certs[0] = "http://www.mobicert.pl/mobicert.crt";
        }
        return certs;
    }

    /**
     * Zwraca łańcuch certyfikatów X509Certificate przy wykorzystaniu naszego serwera
     * certyfikatów.
     * 
     * @param cert - certyfikat, dla którego zwracamy łańcuch certyfikatów
     * @return łańcuch certyfikatów
     * @throws BackingStoreException
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws CertificateEncodingException
     * @throws SAXException
     * @throws CertificateException
     */
    public static List<X509Certificate> getCertificateChainFromServer(X509Certificate cert) throws
                                                                             BackingStoreException, IOException, ParserConfigurationException, CertificateEncodingException, SAXException, CertificateException {
        List<X509Certificate> x509List = new ArrayList<X509Certificate>();
        // The validator's XML is cached in GlobalPreferences under the certificate's serial number
        // string, so a second call for the same serial skips the network entirely.
        GlobalPreferences gp = GlobalPreferences.getInstance();
        String xmlString = gp.getCertificateChainXml(new CertificateAttributesGetter(cert).getSerialNumberAsString());
        if (xmlString == null) {
            xmlString = "";
            // The DER encoding is Base64-encoded and then URL-encoded, because Base64 output can
            // contain plus, slash and equals characters that would otherwise corrupt the query
            // string.
            URL url = new URL(talvirio.utils.Settings.getTslValidatorUrl() + "?getCertChainForX509=" +
                          URLEncoder.encode(KeyStoreOperations.EncodeToBase64(cert.getEncoded()), "UTF-8"));

            DebugHelper.logIfIsDebug("tslValidatorUrl: " + talvirio.utils.Settings.getTslValidatorUrl());
            URLConnection conn = url.openConnection();
            InputStream inputStream = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            // Lines are joined without separators, so line breaks in the response are dropped
            // before it is checked and parsed.
            while ((line = reader.readLine()) != null) {
                xmlString = xmlString + line;
            }
            inputStream.close();
            // czy poprawny xml
            XMLDocumentClass xd = new XMLDocumentClass(new String(Util.Base64Encode(xmlString.getBytes()), "UTF-8"),
                                                        "CertChain.xml");
            // XMLDocumentClass receives the response Base64-encoded; when it classifies it as
            // NOTXML, the body is treated as a server error message and thrown inside a
            // ConnectException, so nothing is cached for that serial.
            if (xd.GetType() == XMLDocumentClass.NOTXML) {
                throw new ConnectException("Nie uda\u0142o si\u0119 pobra\u0107 \u0142a\u0144cucha certyfikat\u00f3w. Serwer zwr\u00f3ci\u0142 b\u0142\u0105d: " +
                                           xmlString);
            }
            // Only a response that passed the XML check reaches the cache, so a failed request is
            // attempted again on the next call.
            gp.setCertificateChainXml(new CertificateAttributesGetter(cert).getSerialNumberAsString(), xmlString);
        }
        CertificateFactory cf = new CertificateFactory();
        DocumentBuilderFactory dbf =
                DocumentBuilderFactory.newInstance();
        // odpowiedź serwera nie może wczytywać zewnętrznych encji
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(xmlString));
        Document doc = db.parse(is);
        // Each X509Certificate element becomes one list entry, in document order, and its text
        // content is handed to the IAIK factory; a CertificateException from the factory
        // propagates to the caller. A document with no such elements yields an empty list.
        NodeList nodes = doc.getElementsByTagName("X509Certificate");
        for (int i = 0; i < nodes.getLength(); i++) {
            String certText = nodes.item(i).getTextContent();
            X509Certificate chainCert = (X509Certificate)cf.engineGenerateCertificate(new ByteArrayInputStream(certText.getBytes()));
            x509List.add(chainCert);
        }
        return x509List;
    }

    /**
     * Zwraca łańcuch certyfikatów podanego certyfikatu. Zmienna talvirio.utils.Settings.isCertificatesChainFromServer decyduje czy
     * łańcuch pobierzemy z serwera.
     * 
     * @param cert cerryfikat
     *
     * @return łańcuch certyfkatów dla podanego certyfikatu
     *
     * @throws CertificateException
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws X509ExtensionInitException
     * @throws InvalidKeyException
     * @throws NoSuchProviderException
     * @throws SignatureException
     * @throws Exception
     */
    public  X509Certificate[] GetChain(X509Certificate cert) throws
                   CertificateException, IOException, KeyStoreException,
                   NoSuchAlgorithmException, X509ExtensionInitException, InvalidKeyException,
                   NoSuchProviderException, SignatureException, Exception {
        List<X509Certificate> list = new ArrayList<X509Certificate>();

        // In local mode the chain is built with the leaf at index 0 and each issuer appended after
        // the certificate it issued.
        if (!Settings.isCertificatesChainFromServer) {
            list.add(cert);
            X509Certificate trusted = cert;

            if (trusted != null) {
                // The climb stops at a self-signed certificate, detected by comparing subject and
                // issuer names as strings. Example: leaf L issued by intermediate I, issued by
                // root R whose subject equals its issuer, gives [L, I, R] after two GetTrusted
                // calls.
                while (trusted != null &&
                       !trusted.getSubjectX500Principal().toString().equals(trusted.getIssuerX500Principal().toString())) {
                    trusted = this.GetTrusted(trusted);
                    if (trusted != null) {
                        list.add(trusted);
                    } else {
                        // When an issuer cannot be found, the partial list is discarded and
                        // replaced with the server's chain for the original certificate; trusted
                        // is null at this point, so the loop then ends.
                        list = getCertificateChainFromServer(cert);
                    }
                }
            }
        } else {
            list = getCertificateChainFromServer(cert);
        }
        // The list is copied into an array in the same order; if the server returned no
        // certificates, the array is empty.
        X509Certificate[] chain = new X509Certificate[list.size()];
        for (int i = 0;i < chain.length;i ++) {
            chain[i] = list.get(i);
        }

        return chain;
    }

    /**
     * Zwraca dwuelementowy łańcuch złożony z podanego certyfikatu i certyfikatu
     * wystawcy znalezionego w repozytorium <b>Windows-ROOT</b>, jeśli łańcuch
     * przechodzi weryfikację, a wystawca jest ważny. W przeciwnym razie zwraca null.
     * Parametr <b>option</b> nie jest używany.
     *
     * @param cert
     * @param option
     *
     * @return łańcuch certyfkatów dla podanego certyfikatu
     *
     * @throws CertificateException
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws X509ExtensionInitException
     * @throws InvalidKeyException
     * @throws NoSuchProviderException
     * @throws SignatureException
     * @throws Exception
     */
    public  X509Certificate[] GetChain(X509Certificate cert, int option) throws
                   CertificateException, IOException, KeyStoreException,
                   NoSuchAlgorithmException, X509ExtensionInitException, InvalidKeyException,
                   NoSuchProviderException, SignatureException, Exception {
        // The verifier accumulates every root-store certificate examined so far as a trust anchor,
        // so when a name match is verified, all earlier aliases are already trusted as well.
        SimpleChainVerifier scv = new SimpleChainVerifier();
        // The certificate downloaded here from the authority information extension is not kept;
        // only root-store candidates below can fill chain[1].
        GetFromCerificate(cert);
        KeyStore root = KeyStore.getInstance("Windows-ROOT");
        root.load(null, null);
        Enumeration<String> enumeration;

        enumeration = root.aliases();
        // chain[0] is always the input certificate; chain[1] is overwritten by each root candidate
        // whose subject string equals the input's issuer string.
        X509Certificate[] chain = new X509Certificate[2];
        chain[0] = cert;
        String alias;
        while (enumeration.hasMoreElements()) {
            alias = enumeration.nextElement();
            X509Certificate trusted = (X509Certificate) root.getCertificate(alias);
            scv.addTrustedCertificate(trusted);
            if (trusted.getSubjectX500Principal().toString().equals(cert.getIssuerX500Principal().toString())) {
                chain[1] = trusted;
                try {
                    // A candidate is returned only when the chain verifies and the issuer is valid
                    // now, at the input's notAfter and at its notBefore. An expired, not-yet-valid
                    // or failing candidate is skipped and the search continues with the next
                    // alias.
                    if (scv.verifyChain(chain)) {
                        try {
                            trusted.checkValidity();
                            trusted.checkValidity(cert.getNotAfter());
                            trusted.checkValidity(cert.getNotBefore());
                            return chain;
                        } catch (CertificateExpiredException e) {
                        } catch (CertificateNotYetValidException e) {
                        }
                    }

                } catch (CertificateException e) {
                }
            }

        }
        // Null means no root-store certificate passed both the name match and the checks above.
        return null;
    }

    /**
     * Zwraca certyfikat urzędu certyfikacji dla podanego certyfikatu
     * @param cert cerryfikat
     * @return certyfikat urzędu certyfikacji
     * @throws CertificateException
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws X509ExtensionInitException
     * @throws InvalidKeyException
     * @throws NoSuchProviderException
     * @throws SignatureException
     * @throws Exception
     */
    private  X509Certificate GetTrusted(X509Certificate cert) throws
                   CertificateException, IOException, KeyStoreException,
                   NoSuchAlgorithmException, X509ExtensionInitException, InvalidKeyException,
                   NoSuchProviderException, SignatureException, Exception {
        X509Certificate trusted;

        // The download from the certificate's own extension is tried first; the local key stores
        // are consulted only when that yields nothing.
        trusted = GetFromCerificate(cert);
        if (trusted != null) {
            return trusted;
        }
        trusted = GetFromStore(cert);
        if (trusted != null) {
            return trusted;
        }

       // When both sources fail, the subject and issuer CN and the validity period are written to
       // the debug log, and the null return makes GetChain fall back to the server.
       DebugHelper.logIfIsDebug("GetTrusted == null dla:");
       DebugHelper.logIfIsDebug("SubjectCN: " + new X500Parser(cert.getSubjectX500Principal()).getCN() +
                          " IssuerCN: " +
                          new X500Parser(cert.getIssuerX500Principal()).getCN() +
                          " wa\u017cny od " +
                          new SimpleDateFormat().format(cert.getNotBefore()) +
                          " do " +
                          new SimpleDateFormat().format(cert.getNotAfter()));
        return null;

    }

    /**
     * Zwraca certyfikat urzędu certyfikacji z repozytorium Windows-ROOT. Najpierw
     * przeszukuje repozytoruim Windows-ROOT po czym repozytorium Windows-MY.
     * @param cert cerryfikat
     * @return certyfikat urzędu certyfikacji z repozytorium Windows-ROOT
     * @throws CertificateException
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     */
    private  X509Certificate GetFromStore(X509Certificate cert) throws
                   CertificateException, IOException, KeyStoreException,
                   NoSuchAlgorithmException {
        // Matching compares only each entry's subject string with cert's issuer string, and the
        // first alias in enumeration order wins; when Windows-ROOT has no match, the same search
        // is repeated in Windows-MY.
        KeyStore root = KeyStore.getInstance("Windows-ROOT");
        Enumeration<String> enumeration;
        // These Windows store types are loaded with a null stream and no password before their
        // aliases can be listed.
        root.load(null, null);
        enumeration = root.aliases();
        String alias;
        while (enumeration.hasMoreElements()) {
            alias = enumeration.nextElement();
            X509Certificate trusted = (X509Certificate) root.getCertificate(alias);
            if (trusted.getSubjectX500Principal().toString().equals(cert.getIssuerX500Principal().toString())) {
                return trusted;
            }
        }
        return GetFromStore(cert, "Windows-MY");
    }

    /**
     * Zwraca certyfikat urzędu certyfikacji z podanego repozytorium.
     * @param cert cerryfikat
     * @param storeName nazwa repozytorium
     * @return certyfikat urzędu certyfikacji
     * @throws CertificateException
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     */
    private  X509Certificate GetFromStore(X509Certificate cert, String storeName) throws
                   CertificateException, IOException, KeyStoreException,
                   NoSuchAlgorithmException {
        // Uses the same name match as the Windows-ROOT search; null means the named store holds no
        // certificate whose subject equals cert's issuer.
        KeyStore root = KeyStore.getInstance(storeName);
        Enumeration<String> enumeration;
        root.load(null);
        enumeration = root.aliases();
        String alias;
        while (enumeration.hasMoreElements()) {
            alias = enumeration.nextElement();
            X509Certificate trusted = (X509Certificate) root.getCertificate(alias);
            if (trusted.getSubjectX500Principal().toString().equals(cert.getIssuerX500Principal().toString())) {
                return trusted;
            }
        }
        return null;
    }

    /**
     * Zwraca certyfikat urzędu certyfikacji dla podanego certyfikatu z pola <b>
     * Authority Information</b>
     * @param cert cerryfikat
     * @return certyfikat urzędu certyfikacji
     * @throws X509ExtensionInitException
     * @throws IOException
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws NoSuchProviderException
     * @throws SignatureException
     * @throws Exception
     */
    private  X509Certificate GetFromCerificate(X509Certificate cert) throws
                   X509ExtensionInitException, IOException, CertificateException,
                   NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException,
                   SignatureException, Exception {
        // The authority information extension arrives as raw DER bytes; a null result means the
        // certificate has no such extension, so there is nothing to download.
        byte[] ext = cert.getExtensionValue("1.3.6.1.5.5.7.1.1");
        if (ext == null) {
            return null;
        }
        // The DER bytes are decoded as text with the platform charset so the regular expression
        // can spot an embedded http or https address ending in .cer or .crt; only the first match
        // found is used.
        String extensionText = new String(ext);
        Pattern pattern = Pattern.compile("\\b(http|https):\\/\\/[A-Za-z0-9._%+-\\/]+(\\.cer|\\.crt)\\b");
        Matcher matcher = pattern.matcher(extensionText);
        boolean found = matcher.matches();
        found = matcher.find();
        if (found) {
            String certificate = matcher.group(0);
            java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory.getInstance("X.509");
            InputStream is = null;

            URL url = new URL(certificate);
            // A failed connection is swallowed and leaves is null, which becomes a null return
            // just below, so network trouble makes GetTrusted fall back to the key stores.
            try {
                URLConnection uc = url.openConnection();
                is = uc.getInputStream();
            } catch (Exception ex) {
            }
            try {
                if (is == null) {
                    return null;
                }
                // The downloaded certificate is accepted only if its public key verifies the
                // signature on cert; a parse or signature failure is printed and ends in a null
                // return.
                X509Certificate trusted = (X509Certificate) cf.generateCertificate(is);
                cert.verify(trusted.getPublicKey());
                return trusted;

            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Metoda pobiera certyfikaty z repozytorium publicznego wystawcy i weryfikuje
     * nimi bieżący certyfikat. Metoda nie jest używana.
     * @param cert cerryfikat do weryfikacji
     * @return certyfikat
     * @throws CertificateException
     * @throws Exception
     */
    private  X509Certificate GetFromRepository(X509Certificate cert) throws
                   CertificateException, Exception {
        // The issuer name picks a code, and the code picks the list of locations to download.
        int issuer = GetCrlPublisherFromCertIssuer(cert);
        String[] issuerCertificates = GetRepository(issuer);
        List<X509Certificate> trustedCerts = new ArrayList<X509Certificate>();
        X509Certificate trusted;
        java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory.getInstance("X.509");
        String urlString = "";
        URL url;
        URLConnection uc;
        InputStream is;
        if (issuerCertificates == null) {
            return null;
        }
        // All locations are downloaded before any matching is done; a single IOException on any of
        // them abandons the whole search and returns null.
        try {
            for (int i = 0; i < issuerCertificates.length; i++) {
                trusted = null;
                urlString = issuerCertificates[i];
                url = new URL(urlString);
                uc = url.openConnection();
                is = uc.getInputStream();
                trusted = (X509Certificate) cf.generateCertificate(is);
                if (trusted != null) {
                    trustedCerts.add(trusted);
                }
            }
        } catch (IOException ioex) {
            return null;
        }
        // Returns the first downloaded certificate whose subject string equals cert's issuer
        // string and whose key verifies cert's signature; any exception from that check moves on
        // to the next candidate.
        ListIterator<X509Certificate> it = trustedCerts.listIterator();
        while (it.hasNext()) {
            trusted = it.next();

            try {
                if (cert.getIssuerX500Principal().toString().equals(trusted.getSubjectX500Principal().toString())) {
                    cert.verify(trusted.getPublicKey());
                    return trusted;
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Only constructs an instance and discards it; no chain is built.
     */
    public static void main(String[] args) throws Exception {

        new CertificateOperation();
    }
}
