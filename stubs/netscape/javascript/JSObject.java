// Stands in for netscape.javascript.JSObject of the browser's Java plug-in: the page objects (window,
// document, forms, fields) that an applet reads and writes, here filled by standin.AppletLauncher from a page file.
package netscape.javascript;

import java.applet.Applet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class JSObject {

    /** The page's script functions of one object: what happens when the applet calls one. */
    public interface Functions {
        Object call(JSObject self, String name, Object[] args);
    }

    private static final Map<Applet, JSObject> WINDOWS = new ConcurrentHashMap<>();
    private static final Pattern GET_BY_ID = Pattern.compile("(.*)\\.getElementById\\('([^']*)'\\)");

    private final Map<String, Object> members = new LinkedHashMap<>();
    private final JSObject window;
    private final Functions functions;

    /** A window (window == null) or an object of that window's page. */
    public JSObject(JSObject window, Functions functions) {
        this.window = window == null ? this : window;
        this.functions = functions;
    }

    /** The host puts the applet's page window here. */
    public static void setWindow(Applet applet, JSObject window) {
        WINDOWS.put(applet, window);
    }

    public static JSObject getWindow(Applet applet) {
        JSObject win = WINDOWS.get(applet);
        if (win == null) {
            throw new RuntimeException("Applet is not on a page");
        }
        return win;
    }

    public synchronized Object getMember(String name) {
        if (!members.containsKey(name)) {
            throw new RuntimeException("JavaScript: " + name + " is undefined");
        }
        return members.get(name);
    }

    public synchronized void setMember(String name, Object value) {
        members.put(name, value);
    }

    public synchronized Map<String, Object> getMembers() {
        return new LinkedHashMap<>(members);
    }

    public Object call(String name, Object[] args) {
        if (functions == null) {
            throw new RuntimeException("JavaScript: " + name + " is not a function");
        }
        return functions.call(this, name, args == null ? new Object[0] : args);
    }

    /** Evaluates a dotted member path from the window, or PATH.getElementById('id'). */
    public Object eval(String script) {
        String s = script.trim();
        if (s.endsWith(";")) {
            s = s.substring(0, s.length() - 1);
        }
        Matcher m = GET_BY_ID.matcher(s);
        if (m.matches()) {
            Object found = findById(window.path(m.group(1)), m.group(2));
            if (found == null) {
                throw new RuntimeException("JavaScript: no element with id " + m.group(2));
            }
            return found;
        }
        return window.path(s);
    }

    private Object path(String path) {
        Object o = this;
        for (String name : path.split("\\.")) {
            if (!(o instanceof JSObject)) {
                throw new RuntimeException("JavaScript: cannot evaluate " + path);
            }
            o = name.equals("window") && o == this ? this : ((JSObject) o).getMember(name);
        }
        return o;
    }

    private static JSObject findById(Object o, String id) {
        if (!(o instanceof JSObject)) {
            return null;
        }
        for (Object child : ((JSObject) o).getMembers().values()) {
            if (child instanceof JSObject) {
                JSObject c = (JSObject) child;
                if (id.equals(c.getMembers().get("id"))) {
                    return c;
                }
                JSObject inner = findById(c, id);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
