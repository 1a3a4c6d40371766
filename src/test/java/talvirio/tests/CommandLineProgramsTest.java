package talvirio.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.crypto.dsig.XMLSignature;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.LocalServer;
import standin.TestPki;
import talvirio.utils.CmdSignLogic;
import talvirio.utils.Settings;
import talvirio.utils.SignatureValidationHelper;
import talvirio.utils.XMLDocumentClass;
import talvirio.xades.XAdESVerifier;

/**
 * The command-line signer (SigningFromCmdApplet: CmdSignLogic, then SaveXAdES over the input file) and
 * verifier (CmdValidation: XAdESVerifier on the first signature), with the store stand-in and the local
 * validator server.
 */
class CommandLineProgramsTest {

    @TempDir
    static Path dir;

    static LocalServer server;

    static final String DOCUMENT = "<dokument><tresc>Zażółć gęślą jaźń</tresc></dokument>";

    @BeforeAll
    static void pkiAndServer() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        TestPki.write(dir.toFile(), port);
        server = LocalServer.start(port, dir.resolve("files").toFile());
        Settings.crlValiatorUrl = "http://127.0.0.1:" + port + "/CertificateValidator/Proxy.aspx";
        Settings.tslValidatorUrl = Settings.crlValiatorUrl;
        System.setProperty("windows.store.dir", dir.toString());
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static File file(String name, String text) throws Exception {
        File f = dir.resolve(name).toFile();
        Files.writeString(f.toPath(), text, StandardCharsets.UTF_8);
        return f;
    }

    /** What SigningFromCmdApplet does with (path, serial); "" on success. */
    static String signAsMain(File f, String serial) throws Exception {
        CmdSignLogic csl = new CmdSignLogic();
        String message = csl.loadAndSign(f.getPath(), serial, false, false, false, "http://127.0.0.1:1/tsa");
        if (message.equals("")) {
            csl.getXmlDocument().SaveXAdES(f);
        }
        return message;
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
        File f = file("podpisz.xml", DOCUMENT);
        assertEquals("", signAsMain(f, TestPki.SIGNER.toString(16)));
        String result = validateAsMain(f);
        assertEquals("11", result.substring(0, 2), result);
    }

    @Test
    void changedSignedFileFails() throws Exception {
        File f = file("zmieniony.xml", DOCUMENT);
        assertEquals("", signAsMain(f, TestPki.SIGNER.toString(16)));
        Files.writeString(f.toPath(), Files.readString(f.toPath()).replace("gęślą", "gęśla"));
        String result = validateAsMain(f);
        assertEquals('0', result.charAt(0), result);
    }

    @Test
    void wrongSerialLeavesFileUnsigned() throws Exception {
        File f = file("obcy.xml", DOCUMENT);
        String message = signAsMain(f, "12345678");
        assertTrue(message.contains("12345678"), message);
        assertEquals(DOCUMENT, Files.readString(f.toPath()));
    }

    @Test
    void unsignedFileIsRefused() throws Exception {
        File f = file("niepodpisany.xml", DOCUMENT);
        Exception e = assertThrows(Exception.class, () -> validateAsMain(f));
        assertEquals("Cannot find Signature element", e.getMessage());
    }
}
