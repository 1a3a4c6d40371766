// Stands in for the IAIK-JCE base of the statement information in a QCStatement (RFC 3739).
package iaik.x509.extensions.qualified.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;

public abstract class QCStatementInfo {

    protected QCStatementInfo() {
    }

    public abstract ObjectID getStatementID();

    public abstract void decode(ASN1Object object) throws CodingException;

    public abstract ASN1Object toASN1Object() throws CodingException;
}
