// Stands in for the IAIK-CMS hashing output engine; nothing here writes through it, so it keeps nothing.
package iaik.cms;

import java.io.OutputStream;
import java.security.MessageDigest;

public class HashOutputStreamEngine implements OutputStreamHashEngine {

    public HashOutputStreamEngine(OutputStream out, MessageDigest digest) {
    }
}
