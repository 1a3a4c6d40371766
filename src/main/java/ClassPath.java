/*
 * Looks up a slash-separated class name in an ordered list of directory or archive entries and
 * returns the first match, or null if none has it.
 */
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class ClassPath {

    private Vector entries;

    public ClassPath(String classPath) {
	this(new StringTokenizer(classPath, File.pathSeparator));
    }

    public ClassPath(Enumeration tokens) {
	entries = new Vector();
	while (tokens.hasMoreElements()) {
	    try {
		entries.addElement(new ClassPathEntry((String)tokens.nextElement()));
	    } catch (IOException e) {}
	    /* Silently ignore entries that don't exist.  */
	}
    }

    public ClassDescriptor getClass(String name) {
	Enumeration en = entries.elements();
	while (en.hasMoreElements()) {
	    // An IOException from one entry skips only that entry, and the search goes on, so earlier
	    // entries shadow later ones with the same class.
	    try {
		ClassPathEntry cpe = (ClassPathEntry) en.nextElement();
		ClassDescriptor cd = cpe.getClass(name);
		if (cd != null) {
		    return cd;
		}
	    } catch (IOException e) {
	    }
	}
	return null;
    }
}
