/*
 * Builds XAdES signatures through Pages.sign and XAdESSign and checks single positions of the
 * verifier's digit string. Positions count from 0 in the order the class comment gives: 0 is the
 * signature, 1 the certificate, 4 the time-stamps, 5 the CRL and 7 the archive time-stamp. Some
 * tests alter the signed text before verifying. Others move a trust file aside, and verifyWithout
 * always moves it back.
 */
package talvirio.xades;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import talvirio.Pages;
import talvirio.frames.WaitingFrame;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.utils.XMLDocumentClass;

/**
 * Signs as the signing thread does (XAdESSign.Sign / AddCounterSig with the document's options) and
 * checks as the validation does (XAdESVerifier.ValidateSignature), against the local TSA and CRL server.
 * Verifier summary digits: signature, certificate, policy, counter-signatures, time-stamps, CRL, chain,
 * archive time-stamps (1 valid, 0 invalid, 2 not present).
 */
class XAdESSignTest {

    @BeforeAll
    static void pkiAndServer() throws Exception {
        Pages.start();
    }

    /** Enveloped, every option on: policy, CRL and certificates, signature and archive time-stamps. */
    static String signFull() throws Exception {
        return Pages.sign("signer", true, Pages.file("policy.txt", "Polityka podpisu\n").getPath());
    }

    @Test
    void envelopedSignatureWithAllPropertiesVerifies() throws Exception {
        String result = Pages.verify("signed.xml", signFull());
        // Positions 1 and 6 are not checked; the middle four expect policy 1, no counter-signature
        // (2), time-stamps 1 and CRL 1.
        assertEquals("1.1211.1", result.charAt(0) + "." + result.substring(2, 6) + "." + result.charAt(7), result);
    }

    @Test
    void changedByteFailsIntegrityAndArchiveTimeStamp() throws Exception {
        String result = Pages.verify("changed.xml", signFull().replace("gęślą", "gęśla"));
        // Changing one letter of the content breaks both the signature and the archive time-stamp,
        // which covers that content as well.
        assertEquals("0.0", result.charAt(0) + "." + result.charAt(7), result);
    }

    @Test
    void timeStampOverOtherDataFails() throws Exception {
        String xml = signFull();
        // The first encapsulated token in document order is the signature time-stamp, and the
        // second is the archive one.
        Matcher m = Pattern.compile("<xades:EncapsulatedTimeStamp>([^<]*)</xades:EncapsulatedTimeStamp>").matcher(xml);
        m.find();
        String signatureToken = m.group(1);
        m.find();
        String archiveToken = m.group(1);
        String result = Pages.verify("swapped.xml", xml.replace(signatureToken, archiveToken));
        // The signature still holds, but the time-stamp digit fails because the token now covers
        // other data.
        assertEquals("1.0", result.charAt(0) + "." + result.charAt(4), result);
    }

    @Test
    void signatureAndDigestsUseSha256() throws Exception {
        Set<String> algorithms = new TreeSet<>();
        // Collects each Method Algorithm attribute, covering the signature, digest and
        // canonicalization methods.
        Matcher m = Pattern.compile("Method Algorithm=\"([^\"]*)\"").matcher(signFull());
        while (m.find()) {
            algorithms.add(m.group(1));
        }
        assertEquals(Set.of("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "http://www.w3.org/2001/04/xmlenc#sha256",
                "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"), algorithms);
    }

    /** The signer's chain of two certificates whose CA is not in the trusted store: certificate check 0. */
    @Test
    void chainToUntrustedCaFailsCertificateCheck() throws Exception {
        String xml = Pages.sign("signer", false, null);
        // Moving ca.pem out of the root folder leaves the CA untrusted while verifying.
        String result = verifyWithout(Pages.dir.resolve("root/ca.pem"), xml);
        assertEquals('0', result.charAt(1), result);
    }

    /** The embedded CRL lists the signer; the validator has no CRL for it (answer 2): CRL check 0. */
    @Test
    void signerRevokedInEmbeddedCrlFailsCrlCheck() throws Exception {
        String xml = Pages.sign("revoked", true, null);
        String result = verifyWithout(Pages.dir.resolve("files/ca.crl"), xml);
        assertEquals('0', result.charAt(5), result);
    }

    /** The verifier's digits while that file is moved aside. */
    private static String verifyWithout(Path file, String xml) throws Exception {
        // For example, ca.crl becomes ca.crl.aside in the same folder.
        Path aside = file.resolveSibling(file.getFileName() + ".aside");
        Files.move(file, aside);
        try {
            return Pages.verify("aside.xml", xml);
        } finally {
            // The move back in finally keeps the file in place for later tests even when
            // verification throws.
            Files.move(aside, file);
        }
    }

    @Test
    void counterSignatureOfArchiveOnlyEnvelopingSignatureVerifies() throws Exception {
        // The base document is signed enveloping with only the archive time-stamp turned on, and
        // its content is passed as Base64.
        XMLDocumentClass doc = Pages.document("base64.xml", "<dane/>");
        doc.SetArchiveTimeStamp(true);
        doc.SetTimeStampServer(Pages.base + "tsa");
        String signed = Pages.serialize(XAdESSign.getInstance().Sign("ZGFuZQ==", Pages.signer("signer"), doc));
        XMLDocumentClass toCounterSign = Pages.document("enveloping.xml", signed);
        toCounterSign.SetArchiveTimeStamp(true);
        toCounterSign.SetTimeStampServer(Pages.base + "tsa");
        // The counter-signature is added to the parsed enveloping result with the same archive
        // option and TSA.
        Document counterSigned = XAdESSign.getInstance().AddCounterSig(toCounterSign.GetDocument(), Pages.signer("signer"), toCounterSign);
        String result = Pages.verify("countersigned.xml", Pages.serialize(counterSigned));
        // Positions 2 to 4 expect policy 1, counter-signature 1 and no time-stamps (2), with the
        // archive time-stamp at 1.
        assertEquals("1.112.1", result.charAt(0) + "." + result.substring(2, 5) + "." + result.charAt(7), result);
    }

    @Test
    void modalWaitingDialogShowsTheEndOfSigning() throws Exception {
        XMLDocumentClass doc = Pages.document("czekaj.xml", "<dane>Zażółć</dane>");
        KeyStoreEntry signer = Pages.signer("signer");
        // The frame is created on its own thread so its modal dialog cannot block the test thread.
        Thread shown = new Thread(() -> new WaitingFrame(null, true, (String) null, new JDialog(), doc, signer));
        shown.start();
        // Waits for the success label, then closes its window so the constructing thread can
        // finish.
        JLabel done = Pages.await(JLabel.class, l -> l.getText().equals("Podpis zakończony powodzeniem."));
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(done).dispose());
        // Waits at most ten seconds for that thread instead of hanging the run.
        shown.join(10000);
        // The document object was signed in place, so serializing it gives the signed text.
        String result = Pages.verify("czekaj.xml", Pages.serialize(doc.GetDocument()));
        assertTrue(result.startsWith("11"), result);
    }
}
