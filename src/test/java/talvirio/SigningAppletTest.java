package talvirio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import javax.swing.JPasswordField;

import standin.AppletLauncher;
import talvirio.keyStoreHandling.KeySourcesTest;
import talvirio.utils.GlobalPreferences;
import talvirio.utils.Settings;
import talvirio.utils.XMLDocumentClass;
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
            String signed = new String(Base64.getMimeDecoder().decode(Pages.field(page, "wynik")), StandardCharsets.UTF_8);
            assertEquals("signer|9a3f1001", new String(Base64.getMimeDecoder().decode(Pages.field(page, "certyfikat")), StandardCharsets.UTF_8));
            File f = Pages.dir.resolve("signed.xml").toFile();
            Files.write(f.toPath(), signed.getBytes(StandardCharsets.UTF_8));
            XMLDocumentClass doc = new XMLDocumentClass(f);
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
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            page.start();
            System.setOut(new PrintStream(out, true, "UTF-8"));
            Pages.whenPickerPick("Jan Testowy", "Podpisz i wyślij");
            Pages.press("Wybierz certyfikat");
            while (!out.toString("UTF-8").contains("  isLast=true")) {
                Thread.sleep(100);
            }
            Thread.sleep(500);
            assertFalse(out.toString("UTF-8").contains("JS form.submit()"), "submitted while the parts were sent");
        } finally {
            System.setOut(stdout);
            page.close();
            Settings.functionToCallInsteadOfFormSubmit = null; // static, as in one browser's JVM
        }
        List<String> parts = new ArrayList<>();
        Matcher m = Pattern.compile("(?m)^  data=(.*)$").matcher(out.toString("UTF-8"));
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
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            page.start();
            System.setOut(new PrintStream(out, true, "UTF-8"));
            Pages.press("Anuluj");
            assertTrue(page.await(10000));
        } finally {
            System.setOut(stdout);
            page.close();
        }
        assertEquals("JS CloseApplet()", out.toString("UTF-8").trim());

        List<String> messages = new ArrayList<>();
        Pages.whenMessage(messages);
        page = Pages.open("signing.html", java.util.Collections.singletonMap("FILE", null));
        try {
            page.start();
        } finally {
            page.close();
        }
        assertEquals(List.of("Strona nie przekazała do apletu pliku do podpisania."), messages);
    }

    @Test
    void cardCertificateFromCertIdIsUsedAtOnceWithAutoSign() throws Exception {
        KeySourcesTest.keys();
        GlobalPreferences.getInstance().setIsWindowsProviderSelected(false);
        AppletLauncher page = Pages.open("signing-card.html", Map.of());
        try {
            Pages.when(JPasswordField.class, w -> {
                Pages.find(w, JPasswordField.class).get(0).setText("1234");
                Pages.click(w, "OK");
            });
            page.start();
            assertTrue(page.await(60000));
            assertTrue(new String(Base64.getMimeDecoder().decode(Pages.field(page, "certyfikat")), StandardCharsets.UTF_8).endsWith("|9a3f1004"));
            assertTrue(new String(Base64.getMimeDecoder().decode(Pages.field(page, "wynik")), StandardCharsets.UTF_8).contains("SignatureTimeStamp"));
        } finally {
            page.close();
        }
    }
}
