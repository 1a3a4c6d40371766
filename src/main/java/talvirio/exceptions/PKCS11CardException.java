package talvirio.exceptions;

/**
 * This exception is thrown when an error occured when an attempt to access or
 * read data from card has been made, but data on card is not valid.
 * 
 */
public class PKCS11CardException extends Exception {

    /**
     * Creates a new instance of <code>PKCS11CardException</code> without detail
     * message.
     */
    public PKCS11CardException() {
    }

    /**
     * Constructs an instance of <code>PKCS11CardException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public PKCS11CardException(String msg) {
        // ExceptionHandlerClass has no overload for this type, so it is shown through the generic
        // Exception handler.
        super(msg);
    }
}
