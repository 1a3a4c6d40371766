package talvirio.exceptions;

/**
 * Thrown when app is installed on non-windows OS and keystore handling is 
 * attempted.
 * 
 */

public class NotWindowsOSException extends Exception {

    /**
     * Creates a new instance of <code>NotWindowsOSException</code> without detail message.
     */
    public NotWindowsOSException() {
    }


    /**
     * Constructs an instance of <code>NotWindowsOSException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public NotWindowsOSException(String msg) {
        // HandleException shows this message below a fixed text saying the operating system is not
        // Windows.
        super(msg);
    }
}
