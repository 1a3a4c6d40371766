// Stands in for the IAIK-CMS zlib engine (RFC 3274): java.util.zip deflate/inflate in zlib format.
package iaik.cms;

import java.io.InputStream;
import java.util.zip.DeflaterInputStream;
import java.util.zip.InflaterInputStream;

public class CompressInputStreamEngine implements InputStreamCompressEngine {

    private final InputStream in;

    /** mode is SecurityProvider.COMPRESS or SecurityProvider.DECOMPRESS. */
    public CompressInputStreamEngine(InputStream in, int mode, int bufferSize) {
        this.in = mode == SecurityProvider.COMPRESS
                ? new DeflaterInputStream(in, new java.util.zip.Deflater(), bufferSize)
                : new InflaterInputStream(in, new java.util.zip.Inflater(), bufferSize);
    }

    public InputStream getInputStream() {
        return in;
    }
}
