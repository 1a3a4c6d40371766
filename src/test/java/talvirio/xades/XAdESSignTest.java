package talvirio.xades;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import standin.LocalServer;
import standin.TestPki;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.utils.Settings;
import talvirio.utils.XMLDocumentClass;

/**
 * Signs as the signing thread does (XAdESSign.Sign / AddCounterSig with the document's options) and
 * checks as the validation does (XAdESVerifier.ValidateSignature), against the local TSA and CRL server.
 * Verifier summary digits: signature, certificate, policy, counter-signatures, time-stamps, CRL, chain,
 * archive time-stamps (1 valid, 0 invalid, 2 not present).
 */
class XAdESSignTest {

    @TempDir
    static Path dir;

    static LocalServer server;

    static String base;

    static KeyStoreEntry signer;

    @BeforeAll
    static void pkiAndServer() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        TestPki.write(dir.toFile(), port);
        server = LocalServer.start(port, dir.resolve("files").toFile());
        base = "http://127.0.0.1:" + port + "/";
        Settings.crlValiatorUrl = base + "CertificateValidator/Proxy.aspx";
        Settings.tslValidatorUrl = Settings.crlValiatorUrl;
        System.setProperty("windows.store.dir", dir.toString());
        KeyStore my = KeyStore.getInstance("Windows-MY");
        my.load(null, null);
        Certificate[] chain = my.getCertificateChain("signer");
        X509Certificate[] x509 = Arrays.copyOf(chain, chain.length, X509Certificate[].class);
        signer = new KeyStoreEntry(my, x509[0], (PrivateKey) my.getKey("signer", null), x509);
        Files.writeString(dir.resolve("policy.txt"), "Polityka podpisu\n");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static XMLDocumentClass document(String name, String xml) throws Exception {
        File f = dir.resolve(name).toFile();
        Files.writeString(f.toPath(), xml, StandardCharsets.UTF_8);
        return new XMLDocumentClass(f);
    }

    static String serialize(Document doc) throws Exception {
        java.io.StringWriter w = new java.io.StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
        return w.toString();
    }

    static String verify(String name, String xml) throws Exception {
        return XAdESVerifier.GetInstance(document(name, xml)).ValidateSignature();
    }

    /** Enveloped, every option on: policy, CRL and certificates, signature and archive time-stamps. */
    static String signFull() throws Exception {
        XMLDocumentClass doc = document("in.xml", "<dokument><tresc>Zażółć gęślą jaźń</tresc></dokument>");
        doc.SetPolicy(true);
        doc.SetPolicyIdentifier(dir.resolve("policy.txt").toString());
        doc.SetPolicyDescription("Polityka testowa");
        doc.SetPolicyDocReference(Collections.singletonList(base + "polityka.html"));
        doc.SetCRL(true);
        doc.SetCrlList(Collections.singletonList(base + "ca.crl"));
        doc.SetTimeStamps(true);
        doc.SetArchiveTimeStamp(true);
        doc.SetTimeStampServer(base + "tsa");
        return serialize(XAdESSign.getInstance().Sign(doc.GetDocument(), signer, doc));
    }

    @Test
    void envelopedSignatureWithAllPropertiesVerifies() throws Exception {
        String result = verify("signed.xml", signFull());
        assertEquals("1.1211.1", result.charAt(0) + "." + result.substring(2, 6) + "." + result.charAt(7), result);
    }

    @Test
    void changedByteFailsIntegrityAndArchiveTimeStamp() throws Exception {
        String result = verify("changed.xml", signFull().replace("gęślą", "gęśla"));
        assertEquals("0.0", result.charAt(0) + "." + result.charAt(7), result);
    }

    @Test
    void timeStampOverOtherDataFails() throws Exception {
        String xml = signFull();
        Matcher m = Pattern.compile("<xades:EncapsulatedTimeStamp>([^<]*)</xades:EncapsulatedTimeStamp>").matcher(xml);
        m.find();
        String signatureToken = m.group(1);
        m.find();
        String archiveToken = m.group(1);
        String result = verify("swapped.xml", xml.replace(signatureToken, archiveToken));
        assertEquals("1.0", result.charAt(0) + "." + result.charAt(4), result);
    }

    @Test
    void counterSignatureOfArchiveOnlyEnvelopingSignatureVerifies() throws Exception {
        XMLDocumentClass doc = document("base64.xml", "<dane/>");
        doc.SetArchiveTimeStamp(true);
        doc.SetTimeStampServer(base + "tsa");
        String signed = serialize(XAdESSign.getInstance().Sign("ZGFuZQ==", signer, doc));
        XMLDocumentClass toCounterSign = document("enveloping.xml", signed);
        toCounterSign.SetArchiveTimeStamp(true);
        toCounterSign.SetTimeStampServer(base + "tsa");
        Document counterSigned = XAdESSign.getInstance().AddCounterSig(toCounterSign.GetDocument(), signer, toCounterSign);
        String result = verify("countersigned.xml", serialize(counterSigned));
        assertEquals("1.112.1", result.charAt(0) + "." + result.substring(2, 5) + "." + result.charAt(7), result);
    }
}
