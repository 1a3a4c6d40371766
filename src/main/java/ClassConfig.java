import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class handles the dependecy configuration for one class.
 * The configuration tells which additional classes should be required
 * by this class and whether certain heuristics should be applied to
 * calculate the dependencies.
 */
public class ClassConfig {

    /**
     * Slash-separated name of the class this configuration was built for, as passed by
     * DependConfig.getConfigFor.
     */
    String className;

    /**
     * All three flags default to true; only an explicit -.option turns one off.
     */
    boolean heuristics = true;

    boolean include      = true;

    boolean depend       = true;

    /**
     * Used as sets, with each class name as both key and value. When built by
     * DependConfig.getConfigFor, a name lands in at most one table, because options with the same
     * name are reduced to the last one.
     */
    Hashtable plusClasses  = new Hashtable();
    Hashtable minusClasses = new Hashtable();

    /**
     * Constructs the ClassConfig object for the given class.
     * The arguments define all options together with options enabled
     * (+option) or disabled (-option). The options vector may contain
     * some null entries. If a string is prepended by a "+", option
     * classes are explicitly enabled (+class.name), otherwise they
     * are explicitly disabled (-class.name).
     * @param className The name of the class to configure.
     * @param options   The vector of all options that explicitly enable/disable
     *   an option. Entries with null value are ignored.
     * @param names     The options (stripped by +-)
     */
    ClassConfig(String className, Vector options, String[] names) {
        this.className = className;
        // options and names are parallel: names[i] is options[i] without its leading sign. The
        // loop runs over names, so options needs at least as many entries.
        for (int i=0; i<names.length; i++) {
            String option = (String) options.elementAt(i);
            // A null marks an option replaced by a later one with the same name.
            if (option == null)
                continue;
            // Only '+' enables; any other first character counts as disabled. An empty option
            // string would throw here.
            int sign = option.charAt(0);
            String name = names[i];
            if (name.startsWith(".")) {
                // boolean option
                boolean enabled = (sign == '+');
                // Only exact names are accepted. A dot option that merely starts with one of them,
                // such as .includeAll, passes readConfig but throws here.
                if (name.equals(".heuristics"))
                    heuristics = enabled;
                else if (name.equals(".include"))
                    include = enabled;
                else if (name.equals(".depend"))
                    depend = enabled;
                else
                    throw new RuntimeException("Internal config error: "+name);
            } else {
                // class option
                if (sign == '+')
                    plusClasses.put(name, name);
                else 
                    minusClasses.put(name, name);
            }
        }
    }

    /** @return the value of the .heuristics option */
    public boolean getHeuristics() {
        return heuristics;
    }

    /** @return the value of the .include option */
    public boolean getInclude() {
        return include;
    }

    /** @return the value of the .depend option */
    public boolean getDepend() {
        return depend;
    }

    /** @return a enumeration of all classes explicitly enabled */
    public Enumeration getPlusClasses() {
        return plusClasses.keys();
    }

    /** @return a enumeration of all classes explicitly disabled */
    public Enumeration getMinusClasses() {
        return minusClasses.keys();
    }

    /** @return if the class is enabled explicitly */
    public boolean isPlusClass(String className) {
        return (plusClasses.containsKey(className));
    }

    /** @return if the class is disabled explicitly */
    public boolean isMinusClass(String className) {
        return (minusClasses.containsKey(className));
    }

    /**
     * Returns the configuration for this class as string.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Class "+className+"\n");
        sb.append("heuristics: "+heuristics+"\n");
        sb.append("include: "+include+"\n");
        sb.append("depend: "+depend+"\n");
        sb.append("plus: ");
        // Hashtable key order is unspecified, so the plus and minus lists may print in any order.
        Enumeration plus = getPlusClasses();
        while (plus.hasMoreElements()) {
            sb.append(plus.nextElement());
            sb.append(" ");
        }
        sb.append("\n");
        sb.append("minus: ");
        Enumeration minus = getMinusClasses();
        while (minus.hasMoreElements()) {
            sb.append(minus.nextElement());
            sb.append(" ");
        }
        sb.append("\n");
        return sb.toString();
    }
}
