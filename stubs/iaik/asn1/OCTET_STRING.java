// Stands in for the IAIK-JCE ASN.1 OCTET STRING (BouncyCastle DEROctetString).
package iaik.asn1;

import org.bouncycastle.asn1.DEROctetString;

public class OCTET_STRING extends ASN1Object {

    public OCTET_STRING(byte[] value) {
        super(new DEROctetString(value));
    }
}
