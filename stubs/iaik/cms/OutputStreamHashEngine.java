// Stands in for the IAIK-CMS engine that hashes what is written through it.
package iaik.cms;

import java.io.OutputStream;

public interface OutputStreamHashEngine {

    OutputStream getOutputStream();

    byte[] getHash();
}
