// Stands in for the IAIK-CMS hashing input engine; nothing here reads through it, so it keeps nothing.
package iaik.cms;

import java.io.InputStream;
import java.security.MessageDigest;

public class HashInputStreamEngine implements InputStreamHashEngine {

    public HashInputStreamEngine(InputStream in, MessageDigest digest) {
    }
}
