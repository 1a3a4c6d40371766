// Stands in for the IAIK-CMS MAC input engine (javax.crypto.Mac fed by the bytes read).
package iaik.cms;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Mac;

public class MacInputStreamEngine implements InputStreamMacEngine {

    private final Mac mac;
    private final InputStream in;

    public MacInputStreamEngine(InputStream in, final Mac mac) {
        this.mac = mac;
        this.in = new FilterInputStream(in) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                if (b != -1) {
                    mac.update((byte) b);
                }
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0) {
                    mac.update(b, off, n);
                }
                return n;
            }
        };
    }

    public InputStream getInputStream() {
        return in;
    }

    public byte[] getMac() {
        return mac.doFinal();
    }
}
