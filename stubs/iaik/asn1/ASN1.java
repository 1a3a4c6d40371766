// Stands in for the IAIK-JCE ASN.1 reader: reads one DER object from a stream (BouncyCastle ASN1InputStream).
package iaik.asn1;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.util.ASN1Dump;

public class ASN1 {

    private final ASN1Object object;

    public ASN1(InputStream in) throws CodingException, IOException {
        ASN1Primitive p = new ASN1InputStream(in).readObject();
        if (p == null) {
            throw new CodingException("No ASN.1 object in the stream");
        }
        object = ASN1Object.fromBC(p);
    }

    public ASN1Object toASN1Object() {
        return object;
    }

    public ASN1Object getComponentAt(int index) throws CodingException {
        return object.getComponentAt(index);
    }

    public int countComponents() {
        return object.countComponents();
    }

    public static String print(ASN1Object object) {
        return ASN1Dump.dumpAsString(object.toBC(), true);
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
