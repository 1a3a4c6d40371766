// Stands in for the IAIK-JCE ASN.1 type constants: one constant per universal tag the code asks about.
package iaik.asn1;

public final class ASN {

    public static final ASN BOOLEAN = new ASN(1);
    public static final ASN INTEGER = new ASN(2);
    public static final ASN BIT_STRING = new ASN(3);
    public static final ASN OCTET_STRING = new ASN(4);
    public static final ASN NULL = new ASN(5);
    public static final ASN OBJECT_ID = new ASN(6);
    public static final ASN SEQUENCE = new ASN(16);
    public static final ASN SET = new ASN(17);

    final int tag;

    private ASN(int tag) {
        this.tag = tag;
    }
}
