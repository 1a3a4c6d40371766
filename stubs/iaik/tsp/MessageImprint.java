// Stands in for the IAIK-TSP MessageImprint (RFC 3161): hash algorithm and hash value, equal by value.
package iaik.tsp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import iaik.asn1.structures.AlgorithmID;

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

    org.bouncycastle.asn1.tsp.MessageImprint toBC() {
        return new org.bouncycastle.asn1.tsp.MessageImprint(hashAlgorithm.toBC(), hashedMessage);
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
