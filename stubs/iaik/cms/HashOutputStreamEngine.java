// Stands in for the IAIK-CMS hashing output engine (java.security.DigestOutputStream).
package iaik.cms;

import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;

public class HashOutputStreamEngine implements OutputStreamHashEngine {

    private final DigestOutputStream out;

    public HashOutputStreamEngine(OutputStream out, MessageDigest digest) {
        this.out = new DigestOutputStream(out, digest);
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public byte[] getHash() {
        return out.getMessageDigest().digest();
    }
}
