import java.io.InputStream;

/**
 * A ClassDescriptor describes a class file located in a class path.
 * It consists of a name, a lastModified time and an InputStream from
 * which the class data can be read.
 */

public class ClassDescriptor {

    /**
     * Milliseconds since the epoch. For a zip entry this is -1 when the archive records no time.
     */
    private long modified;

    /**
     * The stream is opened by ClassPathEntry and is never read or closed here, so whoever reads it
     * must close it.
     */
    private InputStream in;

    private String name;


    ClassDescriptor(String name, InputStream in, long modified) {
        this.name = name;
        this.in = in;
        this.modified = modified;
    }


    /**
     * Returns the name of the class.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the data of the class.
     */
    public InputStream getData() {
        return in;
    }

    /**
     * Returns the last modified time of the class file.
     */
    public long getLastModified() {
        return modified;
    }

    /**
     * Returns the class descriptor as string.  This contains the name
     * and last modified time.
     */
    public String toString() {
        return "Class "+name+" last modified "+modified;
    }
}
