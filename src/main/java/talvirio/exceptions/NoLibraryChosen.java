package talvirio.exceptions;

/**
 * Thorwn when no library is choosed an app cannot access the card.
 * 
 */
public class NoLibraryChosen extends Exception {

    /**
     * Creates a new instance of <code>NoLibraryChosen</code> without detail message.
     */
    public NoLibraryChosen() {
    }


    /**
     * Constructs an instance of <code>NoLibraryChosen</code> with the specified detail message.
     * @param msg the detail message.
     */
    public NoLibraryChosen(String msg) {
        // This message becomes the text of the second ErrorFrame opened by ExceptionHandlerClass
        // for this exception.
        super(msg);
    }
}
