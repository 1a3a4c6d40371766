// Stands in for the IAIK-JCE exception for an OCSP response of an unknown response type (checked).
package iaik.x509.ocsp;

public class UnknownResponseException extends Exception {

    public UnknownResponseException(String message) {
        super(message);
    }
}
