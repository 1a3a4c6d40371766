// Stands in for the IAIK-CMS engine that hashes what is written through it (nothing here calls its members).
package iaik.cms;

public interface OutputStreamHashEngine {
}
