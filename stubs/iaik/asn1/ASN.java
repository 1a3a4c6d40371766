// Stands in for the IAIK-JCE ASN.1 type constants: one constant per universal tag the code asks about.
package iaik.asn1;

public final class ASN {

    public static final ASN OCTET_STRING = new ASN(4);
    public static final ASN NULL = new ASN(5);

    final int tag;

    private ASN(int tag) {
        this.tag = tag;
    }
}
