/*
 * Checked exception thrown when no printer is chosen or found.
 */
package barcode;

public class PrinterChooseException extends Exception {

    private static final long serialVersionUID = 8078469859563131334L;

    public PrinterChooseException(String message) {
        super(message);
    }
}
