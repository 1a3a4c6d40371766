// Stands in for the IAIK-CMS utilities: copying a stream to its end.
package iaik.cms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /** Copies in to out until the end of in; a null buffer means one of 4096 bytes. */
    public static void copyStream(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        byte[] buf = buffer != null ? buffer : new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
