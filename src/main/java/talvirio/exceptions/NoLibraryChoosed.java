package talvirio.exceptions;

/**
 * ExceptionHandlerClass has no overload for this type, so it falls to the generic Exception
 * handler.
 */
public class NoLibraryChoosed extends Exception {

    /**
     * Creates a new instance of <code>NoLibraryChoosed</code> without detail
     * message.
     */
    public NoLibraryChoosed() {
    }

    /**
     * Constructs an instance of <code>NoLibraryChoosed</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public NoLibraryChoosed(String msg) {
        super(msg);
    }
}
