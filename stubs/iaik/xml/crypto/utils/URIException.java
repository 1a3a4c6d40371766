// Stand-in for the IAIK XML security toolkit's URIException (a malformed URI).
package iaik.xml.crypto.utils;

public class URIException extends Exception {

    public URIException(String message) {
        super(message);
    }

    public URIException(Throwable cause) {
        super(cause);
    }
}
