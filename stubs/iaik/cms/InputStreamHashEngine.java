// Stands in for the IAIK-CMS engine that hashes what is read through it.
package iaik.cms;

import java.io.InputStream;

public interface InputStreamHashEngine {

    InputStream getInputStream();

    byte[] getHash();
}
