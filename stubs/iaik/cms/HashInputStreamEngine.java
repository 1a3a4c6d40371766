// Stands in for the IAIK-CMS hashing input engine (java.security.DigestInputStream).
package iaik.cms;

import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class HashInputStreamEngine implements InputStreamHashEngine {

    private final DigestInputStream in;

    public HashInputStreamEngine(InputStream in, MessageDigest digest) {
        this.in = new DigestInputStream(in, digest);
    }

    public InputStream getInputStream() {
        return in;
    }

    public byte[] getHash() {
        return in.getMessageDigest().digest();
    }
}
