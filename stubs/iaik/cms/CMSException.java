// Stands in for the IAIK-CMS exception (checked).
package iaik.cms;

public class CMSException extends Exception {

    public CMSException() {
    }

    public CMSException(String message) {
        super(message);
    }
}
