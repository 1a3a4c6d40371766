package talvirio.exceptions;

/**
 * Thrown when signing a time-stamp request fails.
 * 
 */
public class SignException extends Exception {

    /**
     * Constructs an instance of <code>SignException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public SignException(String msg) {
        super(msg);
    }

    /**
     * Constructs an instance of <code>SignException</code> wrapping the cause.
     *
     * @param cause the cause of the failure.
     */
    public SignException(Throwable cause) {
        super(cause);
    }
}
