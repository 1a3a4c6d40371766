// Stands in for the IAIK-TSP MessageImprint (RFC 3161): hash algorithm and hash value, equal by value.
package iaik.tsp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import iaik.asn1.structures.AlgorithmID;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class MessageImprint {

    private final AlgorithmID hashAlgorithm;
    private final byte[] hashedMessage;

    public MessageImprint(AlgorithmID hashAlgorithm, byte[] hashedMessage) {
        this.hashAlgorithm = hashAlgorithm;
        this.hashedMessage = hashedMessage.clone();
    }

    MessageImprint(org.bouncycastle.asn1.tsp.MessageImprint imprint) {
        this(new AlgorithmID(imprint.getHashAlgorithm().getAlgorithm().getId()), imprint.getHashedMessage());
    }

    public static byte[] calculateHash(byte[] data, AlgorithmID hashAlgorithm) throws NoSuchAlgorithmException {
        MessageDigest digest = hashAlgorithm.getMessageDigestInstance();
        return digest.digest(data);
    }

    /** The hash algorithm is written with NULL parameters when it has none, as usual for RFC 3161. */
    org.bouncycastle.asn1.tsp.MessageImprint toBC() {
        AlgorithmIdentifier id = hashAlgorithm.toBC();
        if (id.getParameters() == null) {
            id = new AlgorithmIdentifier(id.getAlgorithm(), DERNull.INSTANCE);
        }
        return new org.bouncycastle.asn1.tsp.MessageImprint(id, hashedMessage);
    }

    /** Equal when the hash algorithm OIDs and the hash values are equal. */
    @Override
    public boolean equals(Object o) {
        return o instanceof MessageImprint && ((MessageImprint) o).hashAlgorithm.equals(hashAlgorithm)
                && Arrays.equals(((MessageImprint) o).hashedMessage, hashedMessage);
    }

    @Override
    public int hashCode() {
        return hashAlgorithm.hashCode() * 31 + Arrays.hashCode(hashedMessage);
    }
}
