/**
 * Thrown when class data fails a structural check during parsing.
 */
public class InvalidClassException extends Exception {
    public InvalidClassException() {
	super();
    }
    
    public InvalidClassException(String message) {
	super(message);
    }
}
