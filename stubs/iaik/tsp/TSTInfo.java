// Stands in for the IAIK-TSP TSTInfo (RFC 3161) over BouncyCastle's TimeStampTokenInfo.
package iaik.tsp;

import java.math.BigInteger;

import iaik.asn1.ObjectID;
import org.bouncycastle.tsp.TimeStampTokenInfo;

/**
 * Each getter builds a new IAIK-style value from the wrapped token info.
 */
public class TSTInfo {

    private final TimeStampTokenInfo info;

    TSTInfo(TimeStampTokenInfo info) {
        this.info = info;
    }

    public BigInteger getNonce() {
        return info.getNonce();
    }

    public ObjectID getTSAPolicyID() {
        return new ObjectID(info.getPolicy().getId());
    }

    public MessageImprint getMessageImprint() {
        return new MessageImprint(info.toASN1Structure().getMessageImprint());
    }
}
