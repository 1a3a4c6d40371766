/*
 * Wraps one certificate and its private key taken from a loaded KeyStore, and works out display
 * strings (issuer and subject names and CNs, formatted validity dates, signature algorithm) once
 * in the three-argument constructor, which every other constructor calls first. The chain used for
 * signing comes either from the array given at construction or from a remote TSL validator
 * service; Settings.isCertificatesChainFromServer picks the source in getCertificateChain. Server
 * answers, both the qualified-issuer check and the chain XML, are stored in GlobalPreferences and
 * looked up there before the server is asked. Fetching the server chain also sets the qualified
 * flag, which isQualifiedCheck then returns without a request.
 */
package talvirio.keyStoreHandling;

import iaik.utils.Util;
import iaik.x509.CertificateFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import talvirio.frames.SignFrame;
import talvirio.utils.DebugHelper;
import talvirio.utils.GlobalPreferences;
import talvirio.utils.Settings;
import talvirio.utils.XMLDocumentClass;

/**
 * Reprezentuje pojedynczy obiekt keyStore
 * 
 */
public class KeyStoreEntry
{

    private String alias; // alias przypisany w sklepie
    private KeyStore loadedStore; // zaladowany keystore z ktorego pochodzi ten
    // wpis
    private String issuer;
    private String issuerCN;
    private String subject;
    private String subjectCN;
    private String expirationDate;
    private String validFromDate;
    private String algorithm;
    private String publicKeyValue;
    private PublicKey rsaPublicKey;
    private PrivateKey privateKey;
    /**
     * Null until decided; set by isQualifiedCheck from the server answer or by
     * getCertificateChainFromServer from the chain length.
     */
    private Boolean isQualified = null;
    /**
     * Set only by the constructor that takes a slot number; otherwise it keeps the default 0.
     */
    private long slotNr;
    private X509Certificate x509cert;
    /**
     * Chain given at construction; getCertificateChainFromWindowsContainer returns it as is, and
     * it is the fallback when the server chain is too short.
     */
    public List<X509Certificate> certificationChainList = new ArrayList<X509Certificate>();
    /**
     * Filled once from the server XML; once it is non-empty, later calls reuse it and do not fetch
     * again.
     */
    public List<X509Certificate> certificationChainListFromServer = new ArrayList<X509Certificate>();

    public KeyStoreEntry(KeyStore loadedStore, X509Certificate x509cert, PrivateKey privateKey, Long slotNr) throws KeyStoreException, CertificateException
    {
        // slotNr is a Long unboxed into the primitive field, so passing null throws
        // NullPointerException after the base constructor has run.
        this(loadedStore, x509cert, privateKey);
        this.slotNr = slotNr;
    }

    public KeyStoreEntry(KeyStore loadedStore, X509Certificate x509cert, PrivateKey privateKey, X509Certificate[] chain) throws KeyStoreException, CertificateException
    {
        this(loadedStore, x509cert, privateKey);
        // A null chain leaves the list empty instead of failing.
        if(chain != null) certificationChainList.addAll(Arrays.asList(chain));
    }

    /*
     * konstruktor
     */
    public KeyStoreEntry(KeyStore loadedStore, X509Certificate x509cert, PrivateKey privateKey) throws KeyStoreException, CertificateException
    {
        this.loadedStore = loadedStore;
        this.x509cert = x509cert;
        this.privateKey = privateKey;
        // x509cert must be non-null; every derived string below is computed only here.
        X500Principal subjPrinc = x509cert.getSubjectX500Principal();
        X500Principal issuerPrinc = x509cert.getIssuerX500Principal();

        issuer = issuerPrinc.toString();
        // X500Parser pulls the CN from the principal; the full string form is kept alongside it
        // and is the preferences key in isQualifiedCheck.
        issuerCN = new X500Parser(issuerPrinc).getCN();

        subject = subjPrinc.toString();
        subjectCN = new X500Parser(subjPrinc).getCN();

        // SimpleDateFormat() uses the default locale's pattern, so validFromDate is for display
        // and differs between machines. The expiry text has the pattern ExpireDateCellRenderer parses.
        expirationDate = new SimpleDateFormat("dd.MM.yy HH:mm").format(x509cert.getNotAfter());
        validFromDate = new SimpleDateFormat().format(x509cert.getNotBefore());

        algorithm = x509cert.getSigAlgName();
        try
        {
            // A non-RSA key fails the cast: the exception is printed, rsaPublicKey stays null, and
            // construction still succeeds.
            rsaPublicKey = (RSAPublicKey) x509cert.getPublicKey();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public KeyStoreEntry(String alias, KeyStore loadedStore, X509Certificate x509cert, PrivateKey privateKey) throws KeyStoreException, CertificateException
    {
        this(loadedStore, x509cert, privateKey);
        this.alias = alias;
    }

    public long getSlotNr()
    {
        return slotNr;
    }

    public PrivateKey getPrivateKey()
    {
        return privateKey;
    }

    /**
     * @return the loadedStore
     */
    public KeyStore getLoadedStore()
    {
        return loadedStore;
    }

    /**
     * @param loadedStore the loadedStore to set
     */
    public void setLoadedStore(KeyStore loadedStore)
    {
        this.loadedStore = loadedStore;
    }

    /**
     * @return the x509cert
     */
    public X509Certificate getX509cert()
    {
        return x509cert;
    }

    /**
     * @param x509cert the x509cert to set
     */
    public void setX509cert(X509Certificate x509cert)
    {
        // Only replaces the certificate; issuer, subject, dates, algorithm and key computed in the
        // constructor still describe the previous one.
        this.x509cert = x509cert;
    }

    public PublicKey getRsaPublicKey()
    {
        return rsaPublicKey;
    }

    public String getAlgorithm()
    {
        return algorithm;
    }

    public String getPublicKeyValue()
    {
        return publicKeyValue;
    }

    public String getValidFromDate()
    {
        return validFromDate;
    }

    public String getIssuer()
    {
        return issuer;
    }

    public String getIssuerCN()
    {
        return issuerCN;
    }

    public String getSubject()
    {
        return subject;
    }

    public String getSubjectCN()
    {
        return subjectCN;
    }

    public String getExpirationDate()
    {
        return expirationDate;
    }

    public Provider getProvider()
    {
        // Delegates to the store, so an entry without loadedStore throws NullPointerException
        // here.
        return loadedStore.getProvider();
    }

    public KeyStore getLoadedKeyStore()
    {
        return loadedStore;
    }

    public boolean isQualifiedCheck() throws MalformedURLException, UnsupportedEncodingException, IOException, CertificateEncodingException, BackingStoreException, NoSuchAlgorithmException
    {

        // Sprawdza czy certyfikat jest kwalifikowany - sprawdza
        // wystawce certyfikatu na polaczeniu z serwerem
        if (isQualified == null)
        {
            // The lookup is keyed by the full issuer string, so all certificates of one issuer
            // share one answer; a stored answer is returned directly and does not set isQualified.
            String validationResultFromBackstore = GlobalPreferences.getInstance().getIssuerValidationResult(this.getIssuer());
            if (validationResultFromBackstore != null)
            {
                return validationResultFromBackstore.equalsIgnoreCase("true");
            }
            // The DER certificate is base64-encoded through SignFrame and URL-encoded as the
            // x509ToValidateAgainstTsl query parameter.
            URL u = new URL(Settings.tslValidatorUrl + "?x509ToValidateAgainstTsl=" + URLEncoder.encode(SignFrame.EncodeToBase64(getX509cert().getEncoded()), "UTF-8"));
            DebugHelper.logIfIsDebug(u.toString());
            URLConnection conn = u.openConnection();
            InputStream vis = conn.getInputStream();
            String response = "False";
            BufferedReader reader = new BufferedReader(new InputStreamReader(vis, "UTF-8"));
            // Only the first line of the response is read.
            response = reader.readLine();
            vis.close();
            // Only the exact, case-sensitive texts True and False are accepted; an empty response
            // (null) or any other text throws ConnectException before anything is stored.
            if (response == null || !response.equals("True") && !response.equals("False"))
            {
                throw new ConnectException("Nie udało się sprawdzić certyfikatu. Serwer zwrócił błąd.");
            }
            // Stored per issuer, so later entries with the same issuer are answered from
            // preferences at the lookup above.
            GlobalPreferences.getInstance().setIssuerValidationResult(this.getIssuer(), response);
            this.isQualified = (response != null) && !(response.equals("False"));
        }
        return this.isQualified;
    }

    /**
     * Zwraca ścieżkę certyfikacji tego certyfikatu - z serwera albo z
     * łańcucha przekazanego przy tworzeniu wpisu.
     *
     * @return łańcuch certyfikatów lub null w razie błędu
     * @throws KeyStoreException
     */
    public List<X509Certificate> getCertificateChain() throws KeyStoreException
    {
        // Each of the caught exceptions is logged at SEVERE and the method then returns null, so
        // callers must handle a null chain.
        try
        {
            List<X509Certificate> X509List;
            if (Settings.isCertificatesChainFromServer)
            {
                X509List = getCertificateChainFromServer();
                return X509List;
            }
            else
            {
                X509List = getCertificateChainFromWindowsContainer();
                return X509List;
            }
        }
        catch (BackingStoreException ex)
        {
            Logger.getLogger(KeyStoreEntry.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (IOException ex)
        {
            Logger.getLogger(KeyStoreEntry.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (ParserConfigurationException ex)
        {
            Logger.getLogger(KeyStoreEntry.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (CertificateEncodingException ex)
        {
            Logger.getLogger(KeyStoreEntry.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (SAXException ex)
        {
            Logger.getLogger(KeyStoreEntry.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (CertificateException ex)
        {
            Logger.getLogger(KeyStoreEntry.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public List<X509Certificate> getCertificateChainFromServer() throws BackingStoreException, IOException, ParserConfigurationException, CertificateEncodingException, SAXException, CertificateException
    {
        if (!certificationChainListFromServer.isEmpty()) // zeby za kazdym razem nie prosic servera o chain
        {
            // A list filled by an earlier call is reused, and the same rule as below applies:
            // fewer than three certificates falls back to the construction chain.
            return certificationChainListFromServer.size() < 3 ? getCertificateChainFromWindowsContainer() : certificationChainListFromServer;
        }

        GlobalPreferences gp = GlobalPreferences.getInstance();
        // The cached XML is keyed by the certificate serial number as formatted by
        // CertificateAttributesGetter.
        String xmlString = gp.getCertificateChainXml(new CertificateAttributesGetter(this.getX509cert()).getSerialNumberAsString());
        if (xmlString == null)
        {
            xmlString = "";
            URL u = new URL(Settings.getTslValidatorUrl() + "?getCertChainForX509=" + URLEncoder.encode(KeyStoreOperations.EncodeToBase64(this.getX509cert().getEncoded()), "UTF-8"));
            URLConnection conn = u.openConnection();
            InputStream vis = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(vis, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Lines are joined without separators, so the line breaks of the response are
                // dropped.
                xmlString += line;
            }
            vis.close();
            // The response is base64-encoded and given to XMLDocumentClass only for its type
            // check; a NOTXML type throws ConnectException carrying the raw response, before
            // anything is cached.
            XMLDocumentClass xd = new XMLDocumentClass(new String(Util.Base64Encode(xmlString.getBytes()), "UTF-8"), "CertChain.xml");
            // typ 0 - odpowiedz serwera nie jest poprawnym lancuchem
            if (xd.GetType() == XMLDocumentClass.NOTXML)
            {
                throw new ConnectException("Nie udało się pobrać łańcucha certyfikatów. Serwer zwrócił błąd: " + xmlString);
            }
            // Only a response that passed the check is cached; a cached string is parsed below
            // without being checked again.
            gp.setCertificateChainXml(new CertificateAttributesGetter(this.getX509cert()).getSerialNumberAsString(), xmlString);
        }

        CertificateFactory cf = new CertificateFactory();

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // With this feature the parser rejects any DOCTYPE declaration with a SAXException; a
        // parser that does not support it makes setFeature throw ParserConfigurationException.
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(xmlString));
        Document doc = db.parse(is);

        NodeList nodes = doc.getElementsByTagName("X509Certificate");
        for (int i = 0; i < nodes.getLength(); i++)
        {
            String s = nodes.item(i).getTextContent();
            // The text of each X509Certificate element is turned into bytes with the platform
            // charset and parsed by the IAIK factory; certificates are appended in document order.
            X509Certificate cert = (X509Certificate) cf.engineGenerateCertificate(new ByteArrayInputStream(s.getBytes()));
            this.certificationChainListFromServer.add(cert);
        }
        // Fewer than three certificates marks the entry as not qualified and returns the
        // construction chain; for example, two elements give isQualified false and return
        // certificationChainList, which may be empty.
        if (certificationChainListFromServer.size() < 3)
        {
            isQualified = false;
            return getCertificateChainFromWindowsContainer();
        }
        isQualified = true;
        return certificationChainListFromServer;
    }

    public static List<X509Certificate> getCertificateChainFromServer(X509Certificate cert) throws BackingStoreException, IOException, ParserConfigurationException, CertificateEncodingException, SAXException, CertificateException
    {
        // Follows the same fetch, cache and parse steps as the instance method, but keeps no
        // in-memory list, applies no length threshold and sets no qualified flag, so whatever
        // certificates the XML holds are returned, possibly none.
        List<X509Certificate> x509List = new ArrayList<X509Certificate>();
        GlobalPreferences gp = GlobalPreferences.getInstance();
        String xmlString = gp.getCertificateChainXml(new CertificateAttributesGetter(cert).getSerialNumberAsString());
        if (xmlString == null)
        {
            xmlString = "";
            URL u = new URL(Settings.getTslValidatorUrl() + "?getCertChainForX509=" + URLEncoder.encode(KeyStoreOperations.EncodeToBase64(cert.getEncoded()), "UTF-8"));
            URLConnection conn = u.openConnection();
            InputStream vis = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(vis, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
            {
                xmlString += line;
            }
            vis.close();
            XMLDocumentClass xd = new XMLDocumentClass(new String(Util.Base64Encode(xmlString.getBytes()), "UTF-8"), "CertChain.xml");
            // typ 0 - odpowiedz serwera nie jest poprawnym lancuchem
            if (xd.GetType() == XMLDocumentClass.NOTXML)
            {
                throw new ConnectException("Nie udało się pobrać łańcucha certyfikatów. Serwer zwrócił błąd: " + xmlString);
            }
            gp.setCertificateChainXml(new CertificateAttributesGetter(cert).getSerialNumberAsString(), xmlString);
        }

        CertificateFactory cf = new CertificateFactory();

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(xmlString));
        Document doc = db.parse(is);

        NodeList nodes = doc.getElementsByTagName("X509Certificate");
        for (int i = 0; i < nodes.getLength(); i++)
        {
            String s = nodes.item(i).getTextContent();
            X509Certificate chainCert = (X509Certificate) cf.engineGenerateCertificate(new ByteArrayInputStream(s.getBytes()));
            x509List.add(chainCert);
        }
        return x509List;
    }

    // Zwraca lancuch przekazany przy tworzeniu wpisu
    public List<X509Certificate> getCertificateChainFromWindowsContainer()
    {
        return certificationChainList;
    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public static String hex(String str)
    {
        // Each byte of str in the platform charset becomes two uppercase hex digits and a space:
        // "A" gives "41 " and "AB" gives "41 42 ". A null str throws inside the try, so the stack
        // trace is printed and an empty string is returned.
        String newStr = new String();
        try
        {
            String hexStr = "0123456789ABCDEF";

            byte[] p = str.getBytes();

            for (int k = 0; k < p.length; k++)
            {
                int j = ((p[k] >> 4) & 0x0F);
                newStr += hexStr.charAt(j);
                j = (p[k] & 0x0F);
                newStr += hexStr.charAt(j) + " ";
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return newStr;
    }

}
