package talvirio.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.crypto.dsig.XMLSignature;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.TestPki;
import talvirio.Pages;
import talvirio.utils.CmdSignLogic;
import talvirio.utils.SignatureValidationHelper;
import talvirio.utils.XMLDocumentClass;
import talvirio.xades.XAdESVerifier;

/**
 * The command-line signer (SigningFromCmdApplet.main: CmdSignLogic, then SaveXAdES over the input file) and
 * verifier (CmdValidation: XAdESVerifier on the first signature), with the store stand-in and the local
 * validator server; OpenFile's copy of License.pdf.
 */
class CommandLineProgramsTest {

    static final String DOCUMENT = "<dokument><tresc>Zażółć gęślą jaźń</tresc></dokument>";

    @BeforeAll
    static void pkiAndServer() throws Exception {
        Pages.start();
    }

    /** SigningFromCmdApplet with (path, serial): what it prints. */
    static String signAsMain(File f, String serial) throws Exception {
        return Pages.printed(() -> SigningFromCmdApplet.main(new String[] {f.getPath(), serial})).trim();
    }

    /** What CmdValidation prints (before Base64): the verifier's digits and details for signature 0. */
    static String validateAsMain(File f) throws Exception {
        XMLDocumentClass doc = new XMLDocumentClass(f.getPath());
        SignatureValidationHelper svh = new SignatureValidationHelper(doc);
        XAdESVerifier verifier = XAdESVerifier.GetInstance(doc);
        return verifier.ValidateSignature((XMLSignature) svh.getSignatureList().get(0)) + " " + verifier.getVerificationDetails();
    }

    @Test
    void signedFileVerifies() throws Exception {
        File f = Pages.file("podpisz.xml", DOCUMENT);
        signAsMain(f, TestPki.SIGNER.toString(16));
        String result = validateAsMain(f);
        assertEquals("11", result.substring(0, 2), result);
    }

    @Test
    void wrongSerialLeavesFileUnsigned() throws Exception {
        File f = Pages.file("obcy.xml", DOCUMENT);
        String message = signAsMain(f, "12345678");
        assertTrue(message.contains("12345678"), message);
        assertEquals(DOCUMENT, Files.readString(f.toPath()));
    }

    @Test
    void openFileCopiesThePdfByteForByte() throws Exception {
        Path dir = Files.createDirectories(Pages.dir.resolve("openfile"));
        byte[] pdf = "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n1 0 obj <</Length 4>> stream\n\u0000\u0081\u00ff\u0090\nendstream endobj\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);
        Files.write(dir.resolve("License.pdf"), pdf);
        // OpenFile reads License.pdf from the folder it starts in and writes java.io.tmpdir/plik.pdf
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dfile.encoding=UTF-8",
                "-Djava.io.tmpdir=" + dir, "-cp", Path.of(OpenFile.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(),
                OpenFile.class.getName()).directory(dir.toFile()).inheritIO().start();
        assertEquals(0, p.waitFor());
        assertArrayEquals(pdf, Files.readAllBytes(dir.resolve("plik.pdf")));
    }

    @Test
    void signingWithACertificateWithoutItsKeyIsReported() throws Exception {
        File f = Pages.file("bez-klucza.xml", DOCUMENT);
        // the root store's CA certificate (serial 1) has no private key there
        String message = new CmdSignLogic().loadAndSign(f.getPath(), "1", true, false, false, null);
        assertTrue(message.contains("Klucz nie"), message);
    }

    @Test
    void eachHelperUnmarshalsItsOwnDocument() throws Exception {
        File first = Pages.file("pierwszy.xml", DOCUMENT);
        File second = Pages.file("drugi.xml", DOCUMENT);
        signAsMain(first, TestPki.SIGNER.toString(16));
        signAsMain(second, TestPki.SIGNER.toString(16));
        XMLDocumentClass doc = new XMLDocumentClass(first.getPath());
        SignatureValidationHelper svh = new SignatureValidationHelper(doc);
        new SignatureValidationHelper(new XMLDocumentClass(second.getPath()));
        String id = doc.GetDocument().getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0).getAttributes().getNamedItem("Id").getNodeValue();
        assertEquals(id, ((XMLSignature) svh.getSignatureList().get(0)).getId());
    }

    @Test
    void unsignedFileIsRefused() throws Exception {
        File f = Pages.file("niepodpisany.xml", DOCUMENT);
        Exception e = assertThrows(Exception.class, () -> validateAsMain(f));
        assertEquals("Cannot find Signature element", e.getMessage());
    }
}
