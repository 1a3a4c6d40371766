// Stands in for the IAIK-JCE ASN.1 coding exception (checked).
package iaik.asn1;

public class CodingException extends Exception {

    public CodingException(String message) {
        super(message);
    }
}
