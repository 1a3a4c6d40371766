// Stands in for the IAIK-CMS PKCS#1 DigestInfo (RFC 8017), over BouncyCastle's DigestInfo.
package iaik.cms;

import java.io.IOException;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.structures.AlgorithmID;
import org.bouncycastle.asn1.ASN1Encoding;

public class DigestInfo {

    private final AlgorithmID digestAlgorithm;
    private final byte[] digest;

    public DigestInfo(byte[] der) throws CodingException {
        org.bouncycastle.asn1.x509.DigestInfo info;
        try {
            info = org.bouncycastle.asn1.x509.DigestInfo.getInstance(der);
        } catch (IllegalArgumentException e) {
            throw new CodingException("Not a DigestInfo: " + e.getMessage());
        }
        digestAlgorithm = new AlgorithmID(ASN1Object.fromBC(info.getAlgorithmId()));
        digest = info.getDigest();
    }

    public DigestInfo(AlgorithmID digestAlgorithm, byte[] digest) {
        this.digestAlgorithm = digestAlgorithm;
        this.digest = digest.clone();
    }

    public AlgorithmID getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public byte[] getDigest() {
        return digest.clone();
    }

    /** The DER encoding; the algorithm is written with NULL parameters when it has none. */
    public byte[] toByteArray() {
        org.bouncycastle.asn1.x509.AlgorithmIdentifier id = digestAlgorithm.toBC();
        if (id.getParameters() == null) {
            id = new org.bouncycastle.asn1.x509.AlgorithmIdentifier(id.getAlgorithm(), org.bouncycastle.asn1.DERNull.INSTANCE);
        }
        try {
            return new org.bouncycastle.asn1.x509.DigestInfo(id, digest).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
