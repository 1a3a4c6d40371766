import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The main configuration class.
 */
public class DependConfig {

    /**
     * Holds ConfigEntry objects in file order. getConfigFor relies on this order to let later
     * options win.
     */
    private Vector classes;

    public DependConfig() {
	classes = new Vector();
    }


    /**
     * Reads the configuration data from the give stream.
     *
     * The configuration data consists of lines ending with \n. Empty lines
     * and lines beginning with a <code>#</code> are ignored. Other lines
     * consist of a class name followed by a colon and +/- options.
     */
    public void readConfig(InputStream in) throws RuntimeException, IOException {
	BufferedReader rd = new BufferedReader(new InputStreamReader(in));
	while (true) {
	    String line;
	    try {
		line = rd.readLine();
		if (line == null)
		    break;
	    } catch (EOFException e) {
		/* Just return the currently parsed data */
		break;
	    }
	    // Only a # in the first column marks a comment. An indented # line is tokenized and fails
	    // the colon check below.
	    if (line.startsWith("#"))
		continue;
	    StringTokenizer tok = new StringTokenizer(line, " \t");
	    // Blank and whitespace-only lines have no tokens and are skipped.
	    if (!tok.hasMoreTokens())
		continue;
	    ConfigEntry entry = new ConfigEntry();
	    String className = tok.nextToken();
	    if (!className.endsWith(":"))
		throw new RuntimeException("Invalid line in config file: "+line);
	    className = className.substring(0, className.length()-1).replace('.', '/');
	    entry.className = className;
	    while (tok.hasMoreTokens()) {
		String t = tok.nextToken();
		if (!t.startsWith("+") && !t.startsWith("-"))
		    throw new RuntimeException("Invalid line in config file: "+line);
		String opt = t.substring(1);
		// Dot options are checked only by prefix here, while ClassConfig later demands an exact
		// name.
		if (opt.startsWith(".")) {
		    if (!opt.startsWith(".heuristics") &&
			!opt.startsWith(".include")    &&
			!opt.startsWith(".depend"))
			throw new RuntimeException("Invalid option "+opt);
		} else
		    t = t.replace('.', '/');
		// The sign is kept, so the stored form is for example +java/util/Vector or -.depend.
		entry.entries.addElement(t);
	    }
	    classes.addElement(entry);
	}
    }


    /**
     * This can print the whole configuration again. The configuration
     * may look different from the input, but it is correct.
     */
    public void printConfig() {
	Enumeration en = classes.elements();
	while (en.hasMoreElements()) {
	    System.out.println(en.nextElement());
	}
    }


    /**
     * Returns a ClassConfig object for the given <code>className</code>.
     * This consolidates all . and normal options.
     */
    public ClassConfig getConfigFor(String className) {
	// Options from every matching line are gathered in file order, so a wildcard line and an exact
	// line for the same class both apply.
	Vector options = new Vector();

	// collect all options first.
	Enumeration en = classes.elements();
	while (en.hasMoreElements()) {
	    ConfigEntry ce = (ConfigEntry) en.nextElement();
	    if (!matches(className, ce.className))
		continue;
	    Enumeration e2 = ce.entries.elements();
	    while (e2.hasMoreElements())
		options.addElement(e2.nextElement());
	}

	// sort options according their name (without +-)
	String[] names = new String[options.size()];
	for (int i=0; i<names.length; i++)
	    names[i] = ((String)options.elementAt(i)).substring(1);
	boolean changed;

	// The bubble sort swaps only on strictly greater names, so options with equal names keep their
	// file order. The duplicate removal below depends on that.
	do {
	    changed = false;
	    for(int i=1; i<names.length; i++) {
		// if names[i-1] > names[i] switch them
		if (names[i-1].compareTo(names[i]) > 0) {
		    changed = true;
		    String tmp = names[i-1];
		    names[i-1] = names[i];
		    names[i] = tmp;
		    tmp = (String)options.elementAt(i-1);
		    options.setElementAt(options.elementAt(i),i-1);
		    options.setElementAt(tmp, i);
		}
	    }
	} while (changed);

	// erase an option iff it comes twice, the later one is kept
	for (int i=1; i<names.length; i++) {
	    // Sorted equal names are adjacent, so every option but the last of a run is set to null.
	    // +.depend followed by -.depend leaves only -.depend, and +X with -X counts as the same
	    // name.
	    if (names[i-1].equals(names[i])) {
		options.setElementAt(null, i-1);
	    }
	}

	// options and names are handed over as parallel arrays, with nulls in options for dropped
	// entries.
	return new ClassConfig(className, options, names);
    }

    /** Matches class names. If the <code> wildName </code> contains a
     *  * it only matches the part of the name up to the *.
     */

    private static boolean matches(String className, String wildName) {
	int indx = wildName.indexOf('*');
	if (indx == -1)
	    return className.equals(wildName);
	return className.startsWith(wildName.substring(0, indx));
    }
}
