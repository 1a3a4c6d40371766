package talvirio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;
import standin.AppletLauncher;
import standin.LocalServer;
import standin.TestPki;

/**
 * The sample pages of stubs/pages against a PKI and a LocalServer made for the test on a free port (the pages'
 * Base64 parameters name 127.0.0.1:8080), and the few Swing moves a user makes on them.
 */
final class Pages {

    static Path dir;
    static int port;
    static LocalServer server;

    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        dir = Files.createTempDirectory("pages");
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        TestPki.write(dir.toFile(), port);
        server = LocalServer.start(port, dir.resolve("files").toFile());
    }

    /** A copy of the sample page on this server's port, with the given params/fields set to new values (null: no such param). */
    static AppletLauncher open(String page, Map<String, String> values) throws Exception {
        start();
        System.setProperty("windows.store.dir", dir.toString());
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

    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The value of a field of the page's form "podpis". */
    static String field(AppletLauncher page, String name) {
        JSObject document = (JSObject) JSObject.getWindow(page.getApplet("aplet")).getMember("document");
        JSObject input = (JSObject) ((JSObject) document.getMember("podpis")).getMember(name);
        return (String) input.getMember("value");
    }

    /** Answers the next showing window that holds a component of that type, on the event thread. */
    static void when(Class<? extends Component> holding, Consumer<Window> action) {
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing() && !find(w, holding).isEmpty()) {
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

    /** Picks the row of that subject in the certificate picker and presses the sign button. */
    static void whenPickerPick(String subjectCN, String button) {
        when(JTable.class, w -> {
            JTable t = find(w, JTable.class).get(0);
            for (int i = 0; i < t.getRowCount(); i++) {
                if (subjectCN.equals(t.getValueAt(i, 0))) {
                    t.setRowSelectionInterval(i, i);
                }
            }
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
    static void press(String text) {
        for (Window w : Window.getWindows()) {
            for (AbstractButton b : find(w, AbstractButton.class)) {
                if (b.isShowing() && text.equals(b.getText())) {
                    SwingUtilities.invokeLater(b::doClick);
                    return;
                }
            }
        }
        throw new AssertionError("no button " + text);
    }

    static void click(Container c, String text) {
        for (AbstractButton b : find(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                b.doClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static <T> List<T> find(Container c, Class<T> type) {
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
