/*
 * Drives the key sources end to end through KeyStoreGetter and the applets, answering each dialog
 * as a user would. Setup builds the test PKI and a SoftHSM2 token only when the tokens folder is
 * missing, then starts Pages. The GlobalPreferences and Settings statics carry over between tests,
 * so each test first sets the ones it needs. cardChosen switches to the card source with a given
 * stored library, and tests that flip a Settings flag reset it in finally. Dialog answers are
 * registered with Pages.when, whenPickerPick and whenPin before the GetCertificate call that opens
 * those dialogs.
 */
package talvirio.keyStoreHandling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.security.AuthProvider;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.AppletLauncher;
import standin.TestPki;
import standin.WindowsStoreProvider;
import talvirio.Pages;
import talvirio.exceptions.NotWindowsOSException;
import talvirio.frames.GlobalPreferencesFrame;
import talvirio.utils.EnableSigningCertificateSettings;
import talvirio.utils.GlobalPreferences;
import talvirio.utils.Settings;
import talvirio.utils.XMLParserClass;

/**
 * Key sources as the applets join them: the Windows store stand-in (the folder of Pages) and a SoftHSM2
 * card (target/softhsm, made by stubs/softhsm-token.sh; surefire points SOFTHSM2_CONF at it). The dialogs are
 * answered by a helper thread as a user would.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class KeySourcesTest {

    /**
     * Library path the card flow is expected to store in the preferences, and the file the chooser
     * should open at.
     */
    static final String LIB = "/usr/lib/softhsm/libsofthsm2.so";
    /**
     * Folder holding the generated PKI and token; whether its tokens subfolder exists decides if
     * setup rebuilds them.
     */
    static final File DIR = new File("target/softhsm");

    @BeforeAll
    public static void keys() throws Exception {
        // Generation runs once per build folder, so deleting target/softhsm forces a fresh PKI and
        // token.
        if (!new File(DIR, "tokens").isDirectory()) {
            TestPki.write(new File(DIR, "pki"), 8080);
            // The script must exit with status 0; any other status fails the whole class in setup.
            assertEquals(0, new ProcessBuilder("bash", "stubs/softhsm-token.sh", DIR.getPath()).inheritIO().start().waitFor());
        }
        Pages.start();
    }

    @Test
    void storeDialogReturnsPickedCertificateWithKeyAndChain() throws Exception {
        // Selects the store source in the shared preferences; the card tests switch it back
        // through cardChosen.
        GlobalPreferences.getInstance().setIsWindowsProviderSelected(true);
        List<String> rows = new ArrayList<>();
        Pages.when(JTable.class, w -> {
            JTable t = Pages.find(w, JTable.class).get(0);
            // Records each row as its first three columns joined by bars, so the table's order and
            // contents are compared in one assertion.
            for (int i = 0; i < t.getRowCount(); i++) rows.add(t.getValueAt(i, 0) + "|" + t.getValueAt(i, 1) + "|" + t.getValueAt(i, 2));
            Pages.select(t, "Jan Testowy");
            // The handler selects a row by subject and presses the sign button, which closes the
            // dialog and lets GetCertificate return.
            Pages.click(w, "Podpisz");
        });
        KeyStoreEntry kse = new KeyStoreGetter().GetCertificate(null, "Podpisz");
        // The three store certificates are expected in descending serial order: 9a3f1003, then
        // 9a3f1002, then 9a3f1001.
        assertEquals(List.of("Piotr Wygasły|Test CA|9a3f1003", "Anna Odwołana|Test CA|9a3f1002", "Jan Testowy|Test CA|9a3f1001"), rows);
        assertEquals("Jan Testowy", kse.getSubjectCN());
        // The picked entry carries a chain of two certificates, not just its own.
        assertEquals(2, kse.certificationChainList.size());
        assertSigns(kse);
    }

    @Test
    void cardFlowAsksLibraryAndPinThenLoadsTheKey() throws Exception {
        // With no stored library the flow asks for one; the handler below picks the SoftHSM entry
        // from the configuration and saves it.
        cardChosen("");
        // This configuration document supplies the library entries offered in that dialog.
        Settings.pkcs11configDoc = XMLParserClass.GetXMLDocument(new File("stubs/pages/certificateConfig.xml"));
        Pages.when(JRadioButton.class, w -> {
            Pages.click(w, "SoftHSM (karta testowa)");
            Pages.click(w, "Zapisz");
        });
        // After the library, the picker chooses the card's certificate and the PIN dialog gets the
        // token PIN.
        Pages.whenPickerPick("Karta Testowa", "Podpisz");
        Pages.whenPin("1234", "OK");
        KeyStoreGetter kg = new KeyStoreGetter();
        KeyStoreEntry kse = kg.GetCertificate(null, "Podpisz");
        // Saving in the dialog wrote the chosen entry's library path into the preferences.
        assertEquals(LIB, GlobalPreferences.getInstance().getPKCSLibraryPath());
        assertNull(kg.lastException);
        assertEquals("Karta Testowa", kse.getSubjectCN());
        assertSigns(kse);
    }

    @Test
    void preferencesDialogKeepsAHandPickedLibraryAndOpensTheChooserAtAListedOne() throws Exception {
        // A stored library that is not among the configured ones, so the dialog must treat it as
        // hand-picked.
        cardChosen("/tmp/moja/libmoja.so");
        GlobalPreferences.getInstance().setIssuerName("inny (/libmoja.so)");
        // The configuration lists a single library under another path, so no listed entry matches
        // the stored one.
        Settings.pkcs11configDoc = XMLParserClass.GetXMLDocument(Pages.file("brak.xml", "<centraCertyfikacji><centrumCertyfikacji><nazwa>Brak</nazwa>"
                + "<lokalizacjaBiblioteki>/tmp/nie-ma/libbrak.so</lokalizacjaBiblioteki></centrumCertyfikacji></centraCertyfikacji>"));
        GlobalPreferencesFrame none = new GlobalPreferencesFrame(null, null, false);
        // Saving without changing anything must leave the hand-picked issuer name as it was.
        SwingUtilities.invokeAndWait(() -> Pages.click(none, "Zapisz"));
        assertEquals("inny (/libmoja.so)", GlobalPreferences.getInstance().getIssuerName());

        Settings.pkcs11configDoc = XMLParserClass.GetXMLDocument(new File("stubs/pages/certificateConfig.xml"));
        GlobalPreferencesFrame listed = new GlobalPreferencesFrame(null, null, false);
        SwingUtilities.invokeAndWait(() -> {
            listed.setVisible(true);
            // Choosing a listed entry makes the chooser opened by Wybierz start at that entry's
            // library file.
            Pages.find(listed, JComboBox.class).get(0).setSelectedItem("SoftHSM (karta testowa)");
        });
        // invokeLater rather than invokeAndWait, since the modal chooser would block that call
        // until closed; the test thread waits for the chooser instead.
        SwingUtilities.invokeLater(() -> Pages.click(listed, "Wybierz"));
        JFileChooser chooser = Pages.await(JFileChooser.class, c -> true);
        assertEquals(new File(LIB), chooser.getSelectedFile());
        SwingUtilities.invokeAndWait(() -> {
            // Cancelling closes the chooser so the event thread can go on to dispose the frame.
            chooser.cancelSelection();
            listed.dispose();
        });
    }

    @Test
    void wrongPinEndsInLoadFailedAndCancelInNull() throws Exception {
        // With the library already stored, only the picker and the PIN dialog are expected to
        // appear.
        cardChosen(LIB);
        // Login state is per process: log out first, as after taking the card out.
        ((AuthProvider) Security.getProvider("SunPKCS11").configure("--name=Wylogowanie\nlibrary=" + LIB)).logout();
        Pages.whenPickerPick("Karta Testowa", "Podpisz");
        Pages.whenPin("0000", "OK");
        KeyStoreGetter kg = new KeyStoreGetter();
        // A wrong PIN yields no entry, and the reason is kept in lastException.
        assertNull(kg.GetCertificate(null, "Podpisz"));
        // ExceptionHandlerClass shows "Prawdopodobnie podano nieprawidłowy PIN." for this text.
        assertTrue(kg.lastException instanceof IOException && kg.lastException.getMessage().contains("load failed"), "" + kg.lastException);

        // The second round cancels the PIN dialog, which also has to end in null.
        Pages.whenPickerPick("Karta Testowa", "Podpisz");
        Pages.whenPin("1234", "Anuluj");
        assertNull(new KeyStoreGetter().GetCertificate(null, "Podpisz"));
    }

    @Test
    void certificateAppletHandsChosenCertificateToFillCert() throws Exception {
        // Store case: the applet page hands the chosen certificate to fillCert as Base64, and its
        // subject is checked.
        String b64 = appletCommit("stubs/pages/certificate.html", "Jan Testowy");
        assertEquals("Jan Testowy", new X500Parser(cert(b64).getSubjectX500Principal()).getCN());

        // Card case: with the library stored only the PIN is asked, and the returned certificate
        // is identified by its serial number.
        cardChosen(LIB);
        Pages.whenPin("1234", "OK");
        b64 = appletCommit("stubs/pages/certificate-card.html", "Karta Testowa");
        assertEquals(TestPki.CARD, cert(b64).getSerialNumber());
    }

    @Test
    void serialNumberIsHexWithoutLeadingZeros() throws Exception {
        // The serial is given as lowercase hex text to look the store certificate up.
        KeyStoreEntry signer = KeyStoreGetter.GetCertificate("9a3f1001", false);
        // Both the instance getter and the static one must give back the same lowercase hex form
        // used for the lookup.
        assertEquals("9a3f1001", new CertificateAttributesGetter(signer.getX509cert()).getSerialNumberAsString());
        assertEquals("9a3f1001", CertificateAttributesGetter.getSerialNumberAsString(signer.getX509cert()));
    }

    /** The server's chain (signer, CA) is shorter than three: each call gives the entry's own chain. */
    @Test
    void shortChainFromServerGivesEntrysChainOnEveryCall() throws Exception {
        KeyStoreEntry signer = Pages.signer("signer");
        // Entry built with a chain holding only the signer's own certificate.
        KeyStoreEntry kse = new KeyStoreEntry(signer.getLoadedStore(), signer.getX509cert(), signer.getPrivateKey(), new X509Certificate[] {signer.getX509cert()});
        Settings.isCertificatesChainFromServer = true;
        try {
            // Asked twice, because the second call must give the same list as the first.
            assertEquals(List.of(signer.getX509cert()), kse.getCertificateChain());
            assertEquals(List.of(signer.getX509cert()), kse.getCertificateChain());
        } finally {
            // Reset in finally because Settings is static and shared with the other tests.
            Settings.isCertificatesChainFromServer = false;
        }
    }

    @Test
    void allowListAcceptsOnlyTheListedCertificate() throws Exception {
        // The allow list gives the CA name and serial in upper case while the store shows them in
        // other case, so acceptance here means matching ignores case.
        EnableSigningCertificateSettings.addValue("TEST CA", "9A3F1001");
        EnableSigningCertificateSettings.isSet = true;
        try {
            for (KeyStoreEntry kse : KeyStoreOperations.getTableEntries(CertificateRetriever.getWindowsCertStore())) {
                // The listed certificate must be accepted and every other store entry refused.
                assertEquals(kse.getSubjectCN().equals("Jan Testowy"), EnableSigningCertificateSettings.EnablesSigning(kse));
            }
        } finally {
            EnableSigningCertificateSettings.isSet = false;
        }
    }

    @Test
    void noStoreProviderMeansNotWindows() {
        Provider store = Security.getProvider("SunMSCAPI");
        // With the store provider removed, getWindowsRootCertStore must throw
        // NotWindowsOSException.
        Security.removeProvider("SunMSCAPI");
        try {
            assertThrows(NotWindowsOSException.class, CertificateRetriever::getWindowsRootCertStore);
        } finally {
            // Puts back the removed provider, or a new WindowsStoreProvider if none was installed,
            // so later tests still find a store.
            Security.addProvider(store != null ? store : new WindowsStoreProvider());
        }
    }

    /**
     * Switches the shared preferences to the card source with the given stored library path, empty
     * when none is stored.
     */
    private static void cardChosen(String storedLibrary) throws Exception {
        GlobalPreferences.getInstance().setIsWindowsProviderSelected(false);
        GlobalPreferences.getInstance().setPKCSLibraryPath(storedLibrary);
        KeyStoreGetter.SetPCKSLibrary(null);
    }

    /**
     * Launches the applet page, waits for its table, selects the row with the given subject, then
     * calls Commit and Cancle. It captures what they print: the first line must be the fillCert
     * call and the second CloseApplet. It returns the Base64 argument of fillCert.
     */
    private static String appletCommit(String page, String subjectCN) throws Exception {
        AppletLauncher launcher = new AppletLauncher(Paths.get(page));
        String printed;
        try {
            launcher.start();
            KeyStoreTable table = Pages.await(KeyStoreTable.class, t -> true);
            SwingUtilities.invokeAndWait(() -> Pages.select(table, subjectCN));
            printed = Pages.printed(() -> {
                launcher.call("Commit");
                launcher.call("Cancle");
            });
        } finally {
            // Closed in finally so a failing step does not leave the launcher running.
            launcher.close();
        }
        String[] lines = printed.split("\n");
        assertEquals("JS CloseApplet()", lines[1]);
        assertTrue(lines[0].startsWith("JS fillCert(") && lines[0].endsWith(")"), lines[0]);
        // Strips the call prefix and the closing parenthesis, so "JS fillCert(abc)" gives "abc".
        return lines[0].substring("JS fillCert(".length(), lines[0].length() - 1);
    }

    private static java.security.cert.X509Certificate cert(String b64) throws Exception {
        // The MIME decoder skips line breaks in the Base64 text.
        return (java.security.cert.X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
    }

    /**
     * Signs three bytes with the entry's private key using SHA256withRSA and verifies them with
     * its certificate, which proves the key and the certificate belong together.
     */
    private static void assertSigns(KeyStoreEntry kse) throws Exception {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(kse.getPrivateKey());
        s.update(new byte[] {1, 2, 3});
        byte[] sig = s.sign();
        s.initVerify(kse.getX509cert());
        s.update(new byte[] {1, 2, 3});
        assertTrue(s.verify(sig));
    }
}
