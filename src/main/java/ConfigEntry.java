import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents a line in the config file without modification.
 * It contains a class name and lists options.
 */
class ConfigEntry {

    /**
     * Slash-separated and without the trailing colon. It may end in * as a prefix wildcard.
     */
    String className;

    /**
     * Raw option strings that keep their + or - sign. Class options are already in slash form.
     */
    Vector entries;

    public ConfigEntry() {
	entries = new Vector();
    }

    public String toString() {
	// className must be set first, because StringBuffer throws on a null initial string.
	StringBuffer sb = new StringBuffer(className);
	sb.append(":");
	Enumeration en = entries.elements();
	while (en.hasMoreElements()) {
	    sb.append(" "+en.nextElement());
	}
	return sb.toString();
    }
}
