/*
 * Loads a file into an XMLDocumentClass and signs or countersigns it with a certificate chosen by
 * serial number. Every failure comes back as a message string instead of an exception. loadAndSign
 * classifies the file, fetches the certificate and its CRL addresses, and configures signature
 * options on the document. It then hands everything to the inner Signing class, which sets the
 * mode-specific input, calls the matching XAdESSign operation and writes the resulting DOM back
 * into the document. getXmlDocument gives the caller that document afterwards.
 */
package talvirio.utils;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import talvirio.exceptions.NoLibraryChosen;
import talvirio.exceptions.NotWindowsOSException;
import talvirio.exceptions.PKCS11CardException;
import talvirio.frames.SignFrame;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.keyStoreHandling.KeyStoreGetter;
import talvirio.xades.XAdESSign;

public class CmdSignLogic {
    /**
     * Dokument XML
     */
    private XMLDocumentClass doc;
    /**
     * Ścieżka do pliku
     */
    private String filePath;
    /**
     * Typ podpisywanego dokumentu
     */
    private int type;
    /**
     * Certyfikat do podpisu
     */
    private KeyStoreEntry keyStoreEntry;
    /**
     * okno dialogowe
     */
    private SignFrame dialog;
    

    /**
     * Metoda ładuje plik XML i wykonuje operację podpisywania lub kontrasygnowania.
     * @param filePath
     * @param serialNumber
     * @return Komunikat o błędzie.
     */
    public String loadAndSign(String filePath, String serialNumber, Boolean isWindowsROOT, Boolean isCRL, Boolean isArchiveTimeStamp, String timeStampServerUrl) {
        this.filePath = filePath;

        try {
            // A constructor failure ends the call here. An I/O error returns a "cannot open file"
            // message with the cause appended, and a parser configuration error returns its bare
            // message.
            doc = new XMLDocumentClass(this.filePath);
        } catch (IOException e) {
            return "Nie mo\u017cna otworzy\u0107 pliku. "+e.getMessage();
        } catch (ParserConfigurationException e) {
            return e.getMessage();
        }
        type = doc.GetType();
        // -1 marks a file that could not be classified. Any other value is kept in type and drives
        // the dispatch below.
        if (type == -1) {
            return "Nie mo\u017cna otworzy\u0107 pliku.";
        }

        try {            
            XAdESSign sign = XAdESSign.getInstance();

            // The certificate is looked up by serial number, with isWindowsROOT passed through to
            // the lookup. A null result ends the call with a message naming that serial number.
            keyStoreEntry = KeyStoreGetter.GetCertificate(serialNumber, isWindowsROOT);
            if (keyStoreEntry == null)
                return "Nie udalo sie pobrac certyfikatu o numerze seryjnym " +serialNumber;
            
            // CRL addresses are read from the chosen certificate, so this must run after the
            // lookup and before SetCrlList.
            List<String> crlList = new CRLOperation().GetCRLAdresses(keyStoreEntry.getX509cert());
            List<String> polDocRefList = new ArrayList<>();


            // Archive time stamp and CRL inclusion follow the caller's flags, while signature time
            // stamps and the policy are switched off. The time stamp server, a fixed time policy
            // ID, fixed policy texts and an empty reference list are still set on the document.
            doc.SetArchiveTimeStamp(isArchiveTimeStamp);
            doc.SetCRL(isCRL);
            doc.SetTimeStamps(false);
            doc.SetPolicy(false);
            doc.SetCrlList(crlList);
            doc.SetTimeStampServer(timeStampServerUrl);
            doc.SetTimePolicyID("1.2.616.1.113560.10.2.1.0");
            doc.SetPolicyDescription("Opis");
            doc.SetPolicyIdentifier("Identyfikator");
            doc.SetPolicyQualifier("Kwalifikator identyfikatora");
            doc.SetPolicyDocReference(polDocRefList);
            // Signing.sign prints every exception from XAdESSign and passes it on to the catch
            // blocks below, so a failed signing returns its message.
            Signing st = new Signing(sign);
            // Types below 2 get a new signature, and higher types get a countersignature over the
            // loaded DOM. Below 2, NOTXML content goes in as Base64 to the enveloping overload and
            // XML goes in as a DOM to the enveloped overload. Any other such type is signed as an
            // external file named by GetFileName.
            if (doc.GetType() < 2) {
                if (type == XMLDocumentClass.NOTXML) {
                    st.Sign(doc.GetBase64File(), keyStoreEntry, doc);
                } else if (type == XMLDocumentClass.XML) {
                    st.Sign(doc.GetDocument(), keyStoreEntry, doc);
                } else {
                    List<String> filesList = new ArrayList<String>();
                    filesList.add(doc.GetFileName());
                    st.Sign(filesList, keyStoreEntry, doc);
                }

            } else {
                st.Counter(doc.GetDocument(), keyStoreEntry, doc);
            }

        } catch (ParserConfigurationException e) {
            return "ParserConfigurationException Oryginalna wiadomo\u015b\u0107:\n" + e.getLocalizedMessage();
        } catch (NullPointerException e) {
            return "NullPointerException Oryginalna wiadomo\u015b\u0107:\n" + e.getLocalizedMessage();
        } catch (MarshalException e) {
            return "MarshalException Oryginalna wiadomo\u015b\u0107:\n" + e.getLocalizedMessage();
        } catch (NoLibraryChosen e) {
            return "NoLibraryChoosed Oryginalna wiadomo\u015b\u0107:\n" + e.getLocalizedMessage();
        } catch (NotWindowsOSException e) {
            return "NotWindowsOSException Oryginalna wiadomo\u015b\u0107:\n" + e.getLocalizedMessage();
        } catch (PKCS11CardException e) {
            return "PKCS11CardException Oryginalna wiadomo\u015b\u0107:\n" + e.getLocalizedMessage();
        } catch (CertificateException e) {
            return "CertificateException Oryginalna wiadomo\u015b\u0107:\n" + e.getLocalizedMessage();
        } catch (KeyStoreException e) {
            return "KeyStoreException Oryginalna wiadomo\u015b\u0107:\n" + e.getLocalizedMessage();
        } catch (Exception e) {
            return "Exception Oryginalna wiadomo\u015b\u0107:\n" + e.getLocalizedMessage();
        }
        // An empty string tells the caller that no exception occurred while signing.
        return "";

    }


    /**
     * Returns null before the first loadAndSign. After a successful signing it holds the DOM that
     * Signing.sign stored through SetDocument.
     */
    public XMLDocumentClass getXmlDocument(){
        return doc;
    }

    /**
     * Klasa ułatwiająca implementację wzorca strategii. Udostępnia metody
     * podpisu enveloped, enveloping, podpisu plików zewnętrznych oraz kontrasygnaty.
     */
    class Signing {

        /**
         * Mode codes stored in type. Each public entry point must set type and its own input
         * before calling sign(), which switches on them.
         */
        private final int ENVELOPED = 0;
        private final int ENVELOPING = 1;
        private final int OUT = 2;
        private final int COUNTER = 3;
        /**
         * This type and the doc and keyStoreEntry fields below shadow the outer fields of the same
         * names. Only these are read by sign().
         */
        private int type;
        private Document document;
        private XMLDocumentClass doc;
        private KeyStoreEntry keyStoreEntry;
        private String base;
        private List files;
        private XAdESSign signature;

        public Signing(XAdESSign sign) {
            signature = sign;
        }
        
        public Signing(XAdESSign sign,SignFrame dlg) {
            signature = sign;
            
        }

        /**
         * Implementacja metody Sign dla podpisu enveloping
         * @param base64
         * @param keyStoreEntry
         * @param doc
         */
        public Document Sign(String base64, KeyStoreEntry keyStoreEntry, XMLDocumentClass doc) throws Exception {//enveloping
            // Only base, doc and keyStoreEntry are refreshed here. The document field keeps any
            // earlier value until sign() overwrites it with the enveloping result.
            type = ENVELOPING;
            this.base = base64;
            this.doc = doc;
            this.keyStoreEntry = keyStoreEntry;
            
            this.sign();
            return document;
        }

        /**
         * Implementacja metody Sign dla podpisu enveloped
         * @param document
         * @param keyStoreEntry
         * @param doc
         */
        public Document Sign(Document document, KeyStoreEntry keyStoreEntry, XMLDocumentClass doc) throws Exception {//enveloped
            type = ENVELOPED;
            this.document = document;
            this.doc = doc;
            this.keyStoreEntry = keyStoreEntry;
            this.sign();
            return document;
        }

        /**
         * Implementacja metody Sign dla podpisu pliku zewnętrznego
         * @param files
         * @param keyStoreEntry
         * @param doc
         */
        public Document Sign(List files, KeyStoreEntry keyStoreEntry, XMLDocumentClass doc) throws Exception {//out
            type = OUT;
            this.files = files;
            this.doc = doc;
            this.keyStoreEntry = keyStoreEntry;
            this.sign();
            return document;
        }

        /**
         * Implementacja metody Sign dla kontrasygnaty
         * @param document
         * @param keyStoreEntry
         * @param doc
         */
        public Document Counter(Document document, KeyStoreEntry keyStoreEntry, XMLDocumentClass doc) throws Exception {//counter
            type = COUNTER;
            this.document = document;
            this.doc = doc;
            this.keyStoreEntry = keyStoreEntry;
            this.sign();
            return document;
        }

        /**
         * Calls the XAdESSign operation matching type and stores the returned DOM in the document
         * field and, through SetDocument, in doc. An unrecognised type leaves document unchanged
         * but still calls SetDocument.
         */
        public void sign() throws Exception {
            try {
                switch (type) {
                    case ENVELOPED:
                        document = signature.Sign(document, keyStoreEntry, doc);
                        break;
                    case ENVELOPING:
                        document = signature.Sign(base, keyStoreEntry, doc);
                        break;
                    case OUT:
                        document = signature.Sign(files, keyStoreEntry, doc);
                        break;
                    case COUNTER:
                        document = signature.AddCounterSig(document, keyStoreEntry, doc);
                        break;
                    default:
                        break;
                }
                doc.SetDocument(document);

            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }

        }
    }
}
