package talvirio.keyStoreHandling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.security.AuthProvider;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.AppletLauncher;
import standin.TestPki;
import standin.WindowsStoreProvider;
import talvirio.exceptions.NotWindowsOSException;
import talvirio.frames.GlobalPreferencesFrame;
import talvirio.frames.PasswordDialog;
import talvirio.frames.SelectCertificateFrameNew;
import talvirio.utils.EnableSigningCertificateSettings;
import talvirio.utils.GlobalPreferences;
import talvirio.utils.Settings;
import talvirio.utils.XMLParserClass;

/**
 * Key sources as the applets join them: the Windows store stand-in (folder target/softhsm/pki) and a SoftHSM2
 * card (target/softhsm, made by stubs/softhsm-token.sh; surefire points SOFTHSM2_CONF at it). The dialogs are
 * answered by a helper thread as a user would.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class KeySourcesTest {

    static final String LIB = "/usr/lib/softhsm/libsofthsm2.so";
    static final File DIR = new File("target/softhsm");

    @BeforeAll
    public static void keys() throws Exception {
        if (!new File(DIR, "tokens").isDirectory()) {
            TestPki.write(new File(DIR, "pki"), 8080);
            assertEquals(0, new ProcessBuilder("bash", "stubs/softhsm-token.sh", DIR.getPath()).inheritIO().start().waitFor());
        }
        System.setProperty("windows.store.dir", new File(DIR, "pki").getAbsolutePath());
    }

    @Test
    void storeDialogReturnsPickedCertificateWithKeyAndChain() throws Exception {
        GlobalPreferences.getInstance().setIsWindowsProviderSelected(true);
        List<String> rows = new ArrayList<>();
        when(SelectCertificateFrameNew.class, w -> {
            JTable t = find(w, JTable.class).get(0);
            for (int i = 0; i < t.getRowCount(); i++) rows.add(t.getValueAt(i, 0) + "|" + t.getValueAt(i, 1) + "|" + t.getValueAt(i, 2));
            select(t, "Jan Testowy");
            click(w, "Podpisz");
        });
        KeyStoreEntry kse = new KeyStoreGetter().GetCertificate(null, "Podpisz");
        assertEquals(List.of("Piotr Wygasły|Test CA|9a3f1003", "Anna Odwołana|Test CA|9a3f1002", "Jan Testowy|Test CA|9a3f1001"), rows);
        assertEquals("Jan Testowy", kse.getSubjectCN());
        assertEquals(2, kse.certificationChainList.size());
        assertSigns(kse);
    }

    @Test
    void cardFlowAsksLibraryAndPinThenLoadsTheKey() throws Exception {
        cardChosen("");
        Settings.pkcs11configDoc = XMLParserClass.GetXMLDocument(new File("stubs/pages/certificateConfig.xml"));
        when(GlobalPreferencesFrame.class, w -> {
            click(w, "SoftHSM (karta testowa)");
            click(w, "Zapisz");
        });
        whenCardCertificateListed("Podpisz");
        whenPin("1234", "OK");
        KeyStoreGetter kg = new KeyStoreGetter();
        KeyStoreEntry kse = kg.GetCertificate(null, "Podpisz");
        assertEquals(LIB, GlobalPreferences.getInstance().getPKCSLibraryPath());
        assertNull(kg.lastException);
        assertEquals("Karta Testowa", kse.getSubjectCN());
        assertSigns(kse);
    }

    @Test
    void wrongPinEndsInLoadFailedAndCancelInNull() throws Exception {
        cardChosen(LIB);
        // Login state is per process: log out first, as after taking the card out.
        ((AuthProvider) Security.getProvider("SunPKCS11").configure("--name=Wylogowanie\nlibrary=" + LIB)).logout();
        whenCardCertificateListed("Podpisz");
        whenPin("0000", "OK");
        KeyStoreGetter kg = new KeyStoreGetter();
        assertNull(kg.GetCertificate(null, "Podpisz"));
        // ExceptionHandlerClass shows "Prawdopodobnie podano nieprawidłowy PIN." for this text.
        assertTrue(kg.lastException instanceof IOException && kg.lastException.getMessage().contains("load failed"), "" + kg.lastException);

        whenCardCertificateListed("Podpisz");
        whenPin("1234", "Anuluj");
        assertNull(new KeyStoreGetter().GetCertificate(null, "Podpisz"));
    }

    @Test
    void certificateAppletHandsChosenCertificateToFillCert() throws Exception {
        String b64 = appletCommit("stubs/pages/certificate.html", "Jan Testowy");
        assertEquals("Jan Testowy", new X500Parser(cert(b64).getSubjectX500Principal()).getCN());

        cardChosen(LIB);
        whenPin("1234", "OK");
        b64 = appletCommit("stubs/pages/certificate-card.html", "Karta Testowa");
        assertEquals(TestPki.CARD, cert(b64).getSerialNumber());
    }

    @Test
    void serialNumberIsHexWithoutLeadingZeros() throws Exception {
        KeyStoreEntry signer = KeyStoreGetter.GetCertificate("9a3f1001", false);
        assertEquals("9a3f1001", new CertificateAttributesGetter(signer.getX509cert()).getSerialNumberAsString());
        assertEquals("9a3f1001", CertificateAttributesGetter.getSerialNumberAsString(signer.getX509cert()));
    }

    @Test
    void allowListAcceptsOnlyTheListedCertificate() throws Exception {
        EnableSigningCertificateSettings.addValue("TEST CA", "9A3F1001");
        EnableSigningCertificateSettings.isSet = true;
        try {
            for (KeyStoreEntry kse : KeyStoreOperations.getTableEntries(CertificateRetriever.getWindowsCertStore())) {
                assertEquals(kse.getSubjectCN().equals("Jan Testowy"), EnableSigningCertificateSettings.EnablesSigning(kse));
            }
        } finally {
            EnableSigningCertificateSettings.isSet = false;
        }
    }

    @Test
    void noStoreProviderMeansNotWindows() {
        Provider store = Security.getProvider("SunMSCAPI");
        Security.removeProvider("SunMSCAPI");
        try {
            assertThrows(NotWindowsOSException.class, CertificateRetriever::getWindowsRootCertStore);
        } finally {
            Security.addProvider(store != null ? store : new WindowsStoreProvider());
        }
    }

    private static void cardChosen(String storedLibrary) throws Exception {
        GlobalPreferences.getInstance().setIsWindowsProviderSelected(false);
        GlobalPreferences.getInstance().setPKCSLibraryPath(storedLibrary);
        KeyStoreGetter.SetPCKSLibrary(null);
    }

    private static String appletCommit(String page, String subjectCN) throws Exception {
        AppletLauncher launcher = new AppletLauncher(Paths.get(page));
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            launcher.start();
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && !find(w, KeyStoreTable.class).isEmpty()) select(find(w, KeyStoreTable.class).get(0), subjectCN);
                }
            });
            System.setOut(new PrintStream(out, true, "UTF-8"));
            launcher.call("Commit");
            launcher.call("Cancle");
        } finally {
            System.setOut(stdout);
            launcher.close();
        }
        String[] lines = out.toString("UTF-8").split("\n");
        assertEquals("JS CloseApplet()", lines[1]);
        assertTrue(lines[0].startsWith("JS fillCert(") && lines[0].endsWith(")"), lines[0]);
        return lines[0].substring("JS fillCert(".length(), lines[0].length() - 1);
    }

    private static java.security.cert.X509Certificate cert(String b64) throws Exception {
        return (java.security.cert.X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
    }

    private static void whenCardCertificateListed(String button) {
        when(SelectCertificateFrameNew.class, w -> {
            select(find(w, JTable.class).get(0), "Karta Testowa");
            click(w, button);
        });
    }

    private static void whenPin(String pin, String button) {
        when(PasswordDialog.class, w -> {
            find(w, JPasswordField.class).get(0).setText(pin);
            click(w, button);
        });
    }

    private static void assertSigns(KeyStoreEntry kse) throws Exception {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(kse.getPrivateKey());
        s.update(new byte[] {1, 2, 3});
        byte[] sig = s.sign();
        s.initVerify(kse.getX509cert());
        s.update(new byte[] {1, 2, 3});
        assertTrue(s.verify(sig));
    }

    /** Answers the next window of that type once it shows, on the event thread. */
    private static void when(Class<? extends Window> type, Consumer<Window> action) {
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    for (Window w : Window.getWindows()) {
                        if (type.isInstance(w) && w.isShowing()) {
                            SwingUtilities.invokeAndWait(() -> action.accept(w));
                            return;
                        }
                    }
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void select(JTable t, String subjectCN) {
        for (int i = 0; i < t.getRowCount(); i++) {
            if (subjectCN.equals(t.getValueAt(i, 0))) t.setRowSelectionInterval(i, i);
        }
    }

    private static void click(Container c, String text) {
        for (AbstractButton b : find(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                b.doClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(find((Container) child, type));
        }
        return found;
    }
}
