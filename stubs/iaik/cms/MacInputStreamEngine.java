// Stands in for the IAIK-CMS MAC input engine; nothing here reads through it, so it keeps nothing.
package iaik.cms;

import java.io.InputStream;

import javax.crypto.Mac;

public class MacInputStreamEngine implements InputStreamMacEngine {

    public MacInputStreamEngine(InputStream in, Mac mac) {
    }
}
