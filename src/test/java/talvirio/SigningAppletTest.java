package talvirio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextArea;
import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.AppletLauncher;
import talvirio.exceptions.ErrorFrame;
import talvirio.frames.SignFrame;
import talvirio.keyStoreHandling.KeyStoreGetter;
import talvirio.keyStoreHandling.KeySourcesTest;
import talvirio.utils.GlobalPreferences;
import talvirio.utils.Settings;
import talvirio.utils.XMLDocumentClass;
import talvirio.utils.XMLParserClass;
import talvirio.xades.XAdESVerifier;

/** SigningApplet on stubs/pages/signing*.html as the launcher shows it, a user picking the certificate. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SigningAppletTest {

    @Test
    void signsTheDocumentWithTimeStampsAndCrlsAndSubmitsIt() throws Exception {
        AppletLauncher page = Pages.open("signing.html", Map.of());
        try {
            page.start();
            Pages.whenPickerPick("Jan Testowy", "Podpisz i wyślij");
            Pages.press("Wybierz certyfikat");
            assertTrue(page.await(60000));
            assertEquals("signer|9a3f1001", Pages.field(page, "certyfikat"));
            XMLDocumentClass doc = Pages.document("signed.xml", Pages.field(page, "wynik"));
            assertEquals(XMLDocumentClass.XADESA, doc.GetType());
            // signature, certificate, policy, no counter-signature, time-stamp, CRL, chain, archive time-stamp
            assertEquals("11121111", XAdESVerifier.GetInstance(doc).ValidateSignature());
        } finally {
            page.close();
        }
    }

    @Test
    void fileFromFormFieldsIsSignedEnvelopingAndSentInPartsWithoutSubmit() throws Exception {
        byte[] file = new byte[1200000];
        new Random(1).nextBytes(file);
        String wrapper = Pages.b64("<Plik><File>" + Base64.getEncoder().encodeToString(file) + "</File></Plik>");
        int half = wrapper.length() / 2 + 1;
        AppletLauncher page = Pages.open("signing-split.html", Map.of("FILE_0", wrapper.substring(0, half), "FILE_1", wrapper.substring(half)));
        String printed;
        try {
            page.start();
            printed = Pages.printed(() -> {
                Pages.whenPickerPick("Jan Testowy", "Podpisz i wyślij");
                Pages.press("Wybierz certyfikat");
                assertTrue(page.await(60000));
                Thread.sleep(500);
            });
        } finally {
            page.close();
            Settings.functionToCallInsteadOfFormSubmit = null; // static, as in one browser's JVM
        }
        assertFalse(Pattern.compile("JS (form\\.submit|wyslano|CloseApplet)\\(").matcher(printed).find(), "submitted while the parts were sent");
        Matcher certificate = Pattern.compile("(?m)^  certyfikat=(.*)$").matcher(printed);
        assertTrue(certificate.find());
        assertEquals("signer|9a3f1001", new String(Base64.getMimeDecoder().decode(certificate.group(1)), StandardCharsets.UTF_8), "CERTIFICATEFIELD at the first sendData()");
        List<String> parts = new ArrayList<>();
        Matcher m = Pattern.compile("(?m)^  data=(.*)$").matcher(printed);
        while (m.find()) {
            parts.add(m.group(1));
        }
        assertEquals(2, parts.size());
        assertEquals(2097152, parts.get(0).length());
        String signed = new String(Base64.getMimeDecoder().decode(String.join("", parts)), StandardCharsets.UTF_8);
        assertTrue(signed.contains("Type=\"http://uri.etsi.org/01903#SignedProperties\""), "SignedProperties reference type");
        m = Pattern.compile("Id=\"SignedObject[^\"]*\">([^<]*)<").matcher(signed);
        assertTrue(m.find());
        assertArrayEquals(file, Base64.getMimeDecoder().decode(m.group(1)));
    }

    @Test
    void anulujCallsCloseAppletAndAPageWithoutFileGetsTheMessage() throws Exception {
        AppletLauncher page = Pages.open("signing.html", Map.of());
        String printed;
        try {
            page.start();
            printed = Pages.printed(() -> {
                Pages.press("Anuluj");
                assertTrue(page.await(10000));
            });
        } finally {
            page.close();
        }
        assertEquals("JS CloseApplet()", printed.trim());

        List<String> messages = new ArrayList<>();
        Pages.whenMessage(messages);
        AppletLauncher empty = Pages.open("signing.html", java.util.Collections.singletonMap("FILE", null));
        try {
            empty.start();
        } finally {
            empty.close();
        }
        assertEquals(List.of("Strona nie przekazała do apletu pliku do podpisania."), messages);
    }

    @Test
    void aSplitPageWithoutFileFieldsGetsTheMessage() throws Exception {
        List<String> messages = new ArrayList<>();
        Pages.whenMessage(messages);
        AppletLauncher page = Pages.open("signing.html", Pages.splitWithoutFile());
        try {
            page.start();
        } finally {
            page.close();
        }
        assertEquals(List.of("Strona nie przekazała do apletu pliku do podpisania."), messages);
    }

    @Test
    void aPkcs11ConfigThatCannotBeReadIsReportedAndInitEnds() throws Exception {
        String config = "<?xml version=\"1.0\" encoding=\"UTF-7\"?>\n<centraCertyfikacji/>\n";
        List<String> titles = new ArrayList<>();
        Pages.when(JTextArea.class, w -> {
            titles.add(((ErrorFrame) w).getTitle());
            Pages.click(w, "Zamknij");
        });
        AppletLauncher page = Pages.open("signing.html", Map.of("PKCS11CONFIG", Pages.b64(config)));
        try {
            page.start();
        } finally {
            page.close();
        }
        assertEquals(List.of("Błąd pliku"), titles);
    }

    @Test
    void cardCertificateFromCertIdIsUsedAtOnceWithAutoSign() throws Exception {
        KeySourcesTest.keys();
        GlobalPreferences.getInstance().setIsWindowsProviderSelected(false);
        AppletLauncher page = Pages.open("signing-card.html", Map.of());
        try {
            Pages.whenPin("1234", "OK");
            page.start();
            assertTrue(page.await(60000));
            assertTrue(Pages.field(page, "certyfikat").endsWith("|9a3f1004"));
            assertTrue(Pages.field(page, "wynik").contains("SignatureTimeStamp"));
        } finally {
            page.close();
        }
    }

    @Test
    void recoveryWithALibraryThatCannotBeOpenedShowsTheErrorAndEnds() throws Exception {
        AppletLauncher page = Pages.open("signing.html", Map.of());
        try {
            page.start();
            SignFrame frame = (SignFrame) Arrays.stream(Window.getWindows()).filter(w -> w instanceof SignFrame).findFirst().get();
            Settings.pkcs11configDoc = XMLParserClass.GetXMLDocument(new File("stubs/pages/certificateConfig.xml"));
            KeyStoreGetter.SetPCKSLibrary("target/no-such-library.so");
            Pages.when(JRadioButton.class, w -> Pages.click(w, "Anuluj"));
            List<Throwable> thrown = new ArrayList<>();
            Thread recovery = new Thread(() -> {
                try {
                    frame.FinishSignFailed();
                } catch (Throwable t) {
                    thrown.add(t);
                }
            });
            recovery.start();
            Window error = SwingUtilities.getWindowAncestor(Pages.await(AbstractButton.class, b -> "Szczegóły".equals(b.getText())));
            assertTrue(error instanceof ErrorFrame, "" + error);
            SwingUtilities.invokeAndWait(error::dispose);
            recovery.join(10000);
            assertEquals(List.of(), thrown);
            assertFalse(recovery.isAlive());
        } finally {
            KeyStoreGetter.SetPCKSLibrary(null);
            page.close();
        }
    }
}
