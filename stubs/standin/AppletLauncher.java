// Stands in for the web browser with the Java plug-in, the host's part only: reads a page file (the <applet>, its
// <param>s, <form>s with their <input> fields, an optional <base href> as the page's location), shows the applet in
// a window, calls init() and start(), then the applet methods named on the command line as page JavaScript would,
// and prints each JavaScript function the applet calls (sendData is answered by setting isOKFromServer to "true").
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

@SuppressWarnings("removal")
public class AppletLauncher implements AppletStub, AppletContext {

    private static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    private static final Pattern FORM = Pattern.compile("(?is)<form\\b([^>]*)>(.*?)</form>");

    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, InputStream> streams = new HashMap<>();
    private final CountDownLatch ended = new CountDownLatch(1);
    private final CountDownLatch closed = new CountDownLatch(1);
    private final URL documentBase;
    private final URL codeBase;
    private final String appletName;
    private final JSObject window;
    private final Applet applet;
    private JFrame frame;
    private boolean active;

    public AppletLauncher(Path page) throws Exception {
        String html = new String(Files.readAllBytes(page), StandardCharsets.UTF_8);
        Map<String, String> base = tag(html, "base");
        documentBase = base == null ? page.toAbsolutePath().toUri().toURL() : new URL(base.get("href"));
        Map<String, String> tag = tag(html, "applet");
        if (tag == null) {
            throw new IllegalArgumentException("No <applet> in " + page);
        }
        String codebase = tag.get("codebase");
        codeBase = new URL(documentBase, codebase == null ? "." : codebase.endsWith("/") ? codebase : codebase + "/");
        for (Map<String, String> p : tags(html, "param")) {
            params.put(p.get("name").toLowerCase(), p.get("value"));
        }
        Matcher t = Pattern.compile("(?is)<title>(.*?)</title>").matcher(html);
        String title = t.find() ? decode(t.group(1).trim()) : page.getFileName().toString();
        appletName = tag.get("name");

        window = new JSObject(null, this::windowFunction);
        JSObject document = new JSObject(window, null);
        JSObject location = new JSObject(window, null);
        location.setMember("href", documentBase.toString());
        location.setMember("hostname", documentBase.getHost());
        window.setMember("location", location);
        window.setMember("document", document);
        JSObject forms = new JSObject(window, null);
        document.setMember("forms", forms);
        Matcher f = FORM.matcher(html);
        while (f.find()) {
            JSObject form = element(attributes(f.group(1)), this::formFunction);
            for (Map<String, String> field : tags(f.group(2), "input")) {
                JSObject input = element(field, null);
                if (field.containsKey("name")) {
                    form.setMember(field.get("name"), input);
                }
            }
            if (form.getMembers().containsKey("name")) {
                document.setMember(form.getMember("name").toString(), form);
            }
            forms.setMember(String.valueOf(forms.getMembers().size()), form);
        }
        String code = tag.get("code").replaceAll("\\.class$", "").replace('/', '.');
        applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        JSObject.setWindow(applet, window);
        frame = new JFrame(title);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                closed.countDown();
                ended.countDown();
            }
        });
        frame.getContentPane().add(applet);
        frame.setSize(Integer.parseInt(tag.getOrDefault("width", "400")), Integer.parseInt(tag.getOrDefault("height", "300")));
    }

    private JSObject element(Map<String, String> attributes, JSObject.Functions functions) {
        JSObject o = new JSObject(window, functions);
        for (String a : new String[]{"name", "id", "value", "type"}) {
            if (attributes.containsKey(a)) {
                o.setMember(a, attributes.get(a));
            }
        }
        if (functions == null && !attributes.containsKey("value")) {
            o.setMember("value", "");
        }
        return o;
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTR.matcher(text);
        while (m.find()) {
            String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            map.put(m.group(1).toLowerCase(), decode(v));
        }
        return map;
    }

    private static List<Map<String, String>> tags(String html, String name) {
        List<Map<String, String>> list = new ArrayList<>();
        Matcher m = Pattern.compile("(?is)<" + name + "\\b([^>]*)>").matcher(html);
        while (m.find()) {
            list.add(attributes(m.group(1)));
        }
        return list;
    }

    private static Map<String, String> tag(String html, String name) {
        List<Map<String, String>> list = tags(html, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String decode(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    private Object windowFunction(JSObject self, String name, Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object a : args) {
            sb.append(sb.length() == 0 ? "" : ", ").append(a);
        }
        System.out.println("JS " + name + "(" + sb + ")");
        if (name.equals("sendData")) {
            JSObject form = form();
            printFields(form);
            String ok = params.getOrDefault("isokfromserverfield", "isOKFromServer");
            if (form != null && form.getMembers().get(ok) instanceof JSObject) {
                ((JSObject) form.getMember(ok)).setMember("value", "true");
            }
            String last = params.getOrDefault("islastfield", "isLast");
            if (form != null && form.getMembers().get(last) instanceof JSObject && "true".equals(((JSObject) form.getMember(last)).getMember("value"))) {
                ended.countDown();
            }
        }
        if (name.equals("CloseApplet") || name.equals("fillCert") || name.equals(getParameter("JS_SUBMIT_FUNCTION_NAME"))) {
            ended.countDown();
        }
        return null;
    }

    private Object formFunction(JSObject form, String name, Object[] args) {
        System.out.println("JS form." + name + "()");
        printFields(form);
        if (name.equals("submit")) {
            ended.countDown();
        }
        return null;
    }

    private JSObject form() {
        String name = getParameter("FORM");
        for (Object form : ((JSObject) window.eval("document.forms")).getMembers().values()) {
            Map<String, Object> m = ((JSObject) form).getMembers();
            if (name == null || name.equals(m.get("name")) || name.equals(m.get("id"))) {
                return (JSObject) form;
            }
        }
        return null;
    }

    private static void printFields(JSObject form) {
        if (form == null) {
            return;
        }
        for (Map.Entry<String, Object> e : form.getMembers().entrySet()) {
            if (e.getValue() instanceof JSObject) {
                System.out.println("  " + e.getKey() + "=" + ((JSObject) e.getValue()).getMembers().get("value"));
            }
        }
    }

    /** Shows the window with the applet, then calls init() and start() as the plug-in does. */
    public void start() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
        applet.init();
        active = true;
        applet.start();
        SwingUtilities.invokeAndWait(() -> frame.validate());
    }

    /** Calls the applet's public method of that name whose parameters take the given texts; returns its value. */
    public Object call(String name, String... args) throws Exception {
        for (Method m : applet.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            try {
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(args[i], m.getParameterTypes()[i]);
                }
            } catch (IllegalArgumentException ex) {
                continue;
            }
            try {
                return m.invoke(applet, values);
            } catch (InvocationTargetException ex) {
                throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length + " argument(s) taking " + Arrays.toString(args));
    }

    private static Object convert(String s, Class<?> type) {
        if (type == String.class) {
            return s;
        } else if (type == boolean.class || type == Boolean.class) {
            if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false")) {
                throw new IllegalArgumentException(s);
            }
            return Boolean.valueOf(s);
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(s);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(s);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(s);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(s);
        }
        throw new IllegalArgumentException(type.getName());
    }

    /** Waits until the page gets submit, CloseApplet, fillCert, the JS_SUBMIT_FUNCTION_NAME function or the last sendData part, or the window closes. */
    public boolean await(long millis) throws InterruptedException {
        return ended.await(millis, TimeUnit.MILLISECONDS);
    }

    /** Stops the applet and closes its window. */
    public void close() throws Exception {
        active = false;
        applet.stop();
        applet.destroy();
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /**
     * AppletLauncher [--wait|--keep] PAGE.html [METHOD ARG... [-- METHOD ARG...]...]
     * --wait: after the calls wait for submit/CloseApplet/fillCert/the submit function or the window closing;
     * --keep: keep the window open until it is closed.
     */
    public static void main(String[] args) throws Exception {
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        boolean wait = rest.remove("--wait");
        boolean keep = rest.remove("--keep");
        if (rest.isEmpty()) {
            System.err.println("Usage: AppletLauncher [--wait|--keep] PAGE.html [METHOD ARG... [-- METHOD ARG...]...]");
            System.exit(2);
        }
        AppletLauncher launcher = new AppletLauncher(Paths.get(rest.remove(0)));
        launcher.start();
        int rc = 0;
        List<String> call = new ArrayList<>();
        rest.add("--");
        for (String arg : rest) {
            if (!arg.equals("--")) {
                call.add(arg);
                continue;
            }
            if (!call.isEmpty()) {
                String name = call.remove(0);
                try {
                    Object result = launcher.call(name, call.toArray(new String[0]));
                    if (result != null) {
                        System.out.println(name + " -> " + (result instanceof Object[] ? Arrays.deepToString((Object[]) result) : result));
                    }
                } catch (Exception ex) {
                    System.out.println(name + " failed: " + ex);
                    rc = 1;
                }
                call.clear();
            }
        }
        if (wait) {
            launcher.ended.await();
        } else if (keep) {
            launcher.closed.await();
        }
        launcher.close();
        System.exit(rc);
    }

    // AppletStub

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public URL getDocumentBase() {
        return documentBase;
    }

    @Override
    public URL getCodeBase() {
        return codeBase;
    }

    @Override
    public String getParameter(String name) {
        return params.get(name.toLowerCase());
    }

    @Override
    public AppletContext getAppletContext() {
        return this;
    }

    @Override
    public void appletResize(int width, int height) {
        SwingUtilities.invokeLater(() -> frame.setSize(width, height));
    }

    // AppletContext

    @Override
    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    @Override
    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    @Override
    public Applet getApplet(String name) {
        return name.equals(appletName) ? applet : null;
    }

    @Override
    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    @Override
    public void showDocument(URL url) {
        System.out.println("showDocument " + url);
    }

    @Override
    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " " + target);
    }

    @Override
    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    @Override
    public void setStream(String key, InputStream stream) {
        streams.put(key, stream);
    }

    @Override
    public InputStream getStream(String key) {
        return streams.get(key);
    }

    @Override
    public Iterator<String> getStreamKeys() {
        return streams.keySet().iterator();
    }
}
