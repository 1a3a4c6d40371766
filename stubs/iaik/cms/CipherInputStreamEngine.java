// Stands in for the IAIK-CMS stream cipher engine (javax.crypto.CipherInputStream).
package iaik.cms;

import java.io.InputStream;

import javax.crypto.CipherInputStream;

public class CipherInputStreamEngine extends CipherEngine implements InputStreamCipherEngine {

    public CipherInputStreamEngine() {
    }

    public InputStream getInputStream(InputStream in) {
        return new CipherInputStream(in, cipher);
    }
}
