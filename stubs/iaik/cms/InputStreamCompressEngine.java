// Stands in for the IAIK-CMS engine that compresses or decompresses what is read through it.
package iaik.cms;

import java.io.InputStream;

public interface InputStreamCompressEngine {

    InputStream getInputStream();
}
