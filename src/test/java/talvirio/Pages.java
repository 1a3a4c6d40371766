package talvirio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import netscape.javascript.JSObject;
import standin.AppletLauncher;
import standin.LocalServer;
import standin.TestPki;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.utils.Settings;
import talvirio.utils.XMLDocumentClass;
import talvirio.xades.XAdESSign;
import talvirio.xades.XAdESVerifier;

/**
 * The tests' one PKI (TestPki: the Windows store folder) and LocalServer on a free port, made once a run; the sample
 * pages of stubs/pages against them (the pages' Base64 parameters name 127.0.0.1:8080); signing and verifying
 * helpers and the few Swing moves a user makes.
 */
public final class Pages {

    public static Path dir;
    static int port;
    public static String base;
    static LocalServer server;

    /** Makes the PKI and the server once; points the store stand-in and the validator settings at them. */
    public static synchronized void start() throws Exception {
        if (server == null) {
            dir = Files.createTempDirectory(Paths.get("target"), "pages").toAbsolutePath();
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            TestPki.write(dir.toFile(), port);
            server = LocalServer.start(port, dir.resolve("files").toFile());
            base = "http://127.0.0.1:" + port + "/";
        }
        System.setProperty("windows.store.dir", dir.toString());
        Settings.crlValiatorUrl = base + "CertificateValidator/Proxy.aspx";
        Settings.tslValidatorUrl = Settings.crlValiatorUrl;
    }

    /** A copy of the sample page on this server's port, with the given params/fields set to new values (null: no such param). */
    static AppletLauncher open(String page, Map<String, String> values) throws Exception {
        start();
        String html = new String(Files.readAllBytes(Paths.get("stubs/pages", page)), StandardCharsets.UTF_8);
        for (Map.Entry<String, String> e : values.entrySet()) {
            html = e.getValue() == null ? html.replaceAll("<param name=\"" + e.getKey() + "\"[^>]*>", "") : html.replaceAll("(name=\"" + e.getKey() + "\" value=\")[^\"]*", "$1" + Matcher.quoteReplacement(e.getValue()));
        }
        StringBuffer sb = new StringBuffer();
        Matcher m = Pattern.compile("value=\"([A-Za-z0-9+/=]{40,})\"").matcher(html);
        while (m.find()) {
            String text;
            try {
                text = new String(Base64.getDecoder().decode(m.group(1)), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException notWhole) {
                text = "";
            }
            String local = text.replace("127.0.0.1:8080", "127.0.0.1:" + port);
            m.appendReplacement(sb, local.equals(text) ? m.group() : "value=\"" + b64(local) + "\"");
        }
        m.appendTail(sb);
        File copy = dir.resolve(page).toFile();
        Files.write(copy.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        return new AppletLauncher(copy.toPath());
    }

    /** Values that turn a page into split mode (SPLITRESULT, put after FILENAME) without FILE: the document must come from FILE_0, FILE_1, ... */
    static Map<String, String> splitWithoutFile() {
        Map<String, String> values = new HashMap<>();
        values.put("FILE", null);
        values.put("FILENAME", "wniosek.xml\"><param name=\"SPLITRESULT\" value=\"true");
        return values;
    }

    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The text of a field of the page's form "podpis", which the applet fills in Base64. */
    static String field(AppletLauncher page, String name) {
        JSObject document = (JSObject) JSObject.getWindow(page.getApplet("aplet")).getMember("document");
        JSObject input = (JSObject) ((JSObject) document.getMember("podpis")).getMember(name);
        return new String(Base64.getMimeDecoder().decode((String) input.getMember("value")), StandardCharsets.UTF_8);
    }

    /** The store's entry of that alias with its key and chain, as the applets hand it to the signer. */
    public static KeyStoreEntry signer(String alias) throws Exception {
        KeyStore my = KeyStore.getInstance("Windows-MY");
        my.load(null, null);
        Certificate[] chain = my.getCertificateChain(alias);
        X509Certificate[] x509 = Arrays.copyOf(chain, chain.length, X509Certificate[].class);
        return new KeyStoreEntry(my, x509[0], (PrivateKey) my.getKey(alias, null), x509);
    }

    public static File file(String name, String text) throws Exception {
        File f = dir.resolve(name).toFile();
        Files.writeString(f.toPath(), text, StandardCharsets.UTF_8);
        return f;
    }

    public static XMLDocumentClass document(String name, String xml) throws Exception {
        return new XMLDocumentClass(file(name, xml));
    }

    public static String serialize(Document doc) throws Exception {
        java.io.StringWriter w = new java.io.StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
        return w.toString();
    }

    /** Enveloped signature by that store entry; with CRLs, signature and archive time-stamps when withCrl; with that policy file unless null. */
    public static String sign(String alias, boolean withCrl, String policyFile) throws Exception {
        XMLDocumentClass doc = document(alias + ".xml", "<umowa><tresc>Zażółć gęślą jaźń</tresc></umowa>");
        if (withCrl) {
            doc.SetCRL(true);
            doc.SetCrlList(Collections.singletonList(base + "ca.crl"));
            doc.SetTimeStamps(true);
            doc.SetArchiveTimeStamp(true);
            doc.SetTimeStampServer(base + "tsa");
        }
        if (policyFile != null) {
            doc.SetPolicy(true);
            doc.SetPolicyIdentifier(policyFile);
            doc.SetPolicyDescription("Polityka testowa");
            doc.SetPolicyDocReference(Collections.singletonList(base + "polityka.html"));
        }
        return serialize(XAdESSign.getInstance().Sign(doc.GetDocument(), signer(alias), doc));
    }

    /** The verifier's digits for that signed text, saved as that file. */
    public static String verify(String name, String xml) throws Exception {
        return XAdESVerifier.GetInstance(document(name, xml)).ValidateSignature();
    }

    public interface Step {
        void run() throws Exception;
    }

    /** What the step prints on System.out. */
    public static String printed(Step step) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            step.run();
        } finally {
            System.setOut(stdout);
        }
        return out.toString("UTF-8");
    }

    /** Waits for a showing window that holds a component of that type passing the test. */
    public static <T extends Component> T await(Class<T> type, Predicate<T> p) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                for (T found : w.isShowing() ? find(w, type) : new ArrayList<T>()) {
                    if (p.test(found)) {
                        return found;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window with " + type.getSimpleName());
    }

    /** Answers the next showing window that holds a component of that type, on the event thread. */
    public static void when(Class<? extends Component> holding, Consumer<Window> action) {
        Thread t = new Thread(() -> {
            try {
                Window w = SwingUtilities.getWindowAncestor(await(holding, c -> true));
                SwingUtilities.invokeAndWait(() -> action.accept(w));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Picks the row of that subject in the certificate picker and presses that button. */
    public static void whenPickerPick(String subjectCN, String button) {
        when(JTable.class, w -> {
            select(find(w, JTable.class).get(0), subjectCN);
            click(w, button);
        });
    }

    /** Types the PIN into the next PIN dialog and presses that button. */
    public static void whenPin(String pin, String button) {
        when(JPasswordField.class, w -> {
            find(w, JPasswordField.class).get(0).setText(pin);
            click(w, button);
        });
    }

    /** Closes the next message box with OK and hands over its text. */
    static void whenMessage(List<String> messages) {
        when(JOptionPane.class, w -> {
            messages.add(String.valueOf(find(w, JOptionPane.class).get(0).getMessage()));
            click(w, "OK");
        });
    }

    /** Presses the button of that text in a showing window, later on the event thread (it may open a modal dialog). */
    static void press(String text) throws InterruptedException {
        SwingUtilities.invokeLater(await(AbstractButton.class, b -> b.isShowing() && text.equals(b.getText()))::doClick);
    }

    public static void select(JTable t, String subjectCN) {
        for (int i = 0; i < t.getRowCount(); i++) {
            if (subjectCN.equals(t.getValueAt(i, 0))) {
                t.setRowSelectionInterval(i, i);
            }
        }
    }

    public static void click(Container c, String text) {
        for (AbstractButton b : find(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                b.doClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    public static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }
}
