// Stands in for the IAIK-JCE DER coder: DER decoding and encoding through BouncyCastle.
package iaik.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

public final class DerCoder {

    private DerCoder() {
    }

    public static ASN1Object decode(byte[] der) throws CodingException {
        try {
            return ASN1Object.fromBC(ASN1Primitive.fromByteArray(der));
        } catch (IOException | IllegalArgumentException e) {
            throw new CodingException(e.getMessage());
        }
    }

    public static byte[] encode(ASN1Object object) {
        try {
            return object.encode();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
