// Stands in for the IAIK-CMS engine that en- or decrypts what is read through it.
package iaik.cms;

import java.io.InputStream;

public interface InputStreamCipherEngine {

    InputStream getInputStream(InputStream in);
}
