// Stands in for the IAIK-CMS engine that computes a MAC over what is read through it.
package iaik.cms;

import java.io.InputStream;

public interface InputStreamMacEngine {

    InputStream getInputStream();

    byte[] getMac();
}
