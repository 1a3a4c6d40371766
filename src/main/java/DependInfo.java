import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Contains all relevant dependency information for one class.
 * This contains the full name of the class, the time in milliseconds
 * when the class was last modified, and an enumeration of all classes
 * this class depends on.
 */
class DependInfo {
    /**
     * This shared empty vector is handed out when no dependencies are set, so it must stay empty.
     */
    private static final Vector nullVector = new Vector(1);

    private String name;
    private long time;
    private Hashtable dep;
    private boolean exists;

    public DependInfo(String name) {
	this.name = name;
	// -1 means no modification time is known.
	time = -1L;
	exists = false;
    }

    /** did the class exist? */
    public boolean classExists() {
        return exists;
    }

    public String getName() {
	return name;
    }

    public void setLastModified(long time) {
        // Setting either the time or the dependencies marks the class as found.
        exists = true;
	this.time = time;
    }

    public long getLastModified() {
	return time;
    }

    public void setDependencies(Hashtable dep) {
        exists = true;
	this.dep = dep;
    }

    /**
     * Enumerates the dependency names, which are the keys of the table; the values are ignored.
     */
    public Enumeration getDependencies() {
	if (dep == null)
	    return nullVector.elements();
	else
	    return dep.keys();
    }

    public String toString() {
        // The format is name:time: followed by space-separated names, for example a/B:-1: for a
        // class with nothing set.
        StringBuffer s2 = new StringBuffer(name + ":" + time + ":");
        for (Enumeration e = getDependencies(); e.hasMoreElements();) {
	    s2.append(' ');
	    s2.append(e.nextElement());
        }
        return s2.toString();
    }
}
