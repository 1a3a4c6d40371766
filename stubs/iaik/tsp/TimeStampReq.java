// Stands in for the IAIK-TSP TimeStampReq (RFC 3161): built and DER encoded by BouncyCastle.
package iaik.tsp;

import java.io.IOException;
import java.math.BigInteger;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * The setters only store fields. getEncoded and toASN1Object rebuild the request from the current
 * fields on every call, so a later setter changes any later encoding.
 */
public class TimeStampReq {

    private final MessageImprint messageImprint;
    private ObjectID policy;
    private BigInteger nonce;
    private boolean certReq;

    public TimeStampReq(MessageImprint messageImprint) {
        this.messageImprint = messageImprint;
    }

    public void setCertReq(boolean certReq) {
        this.certReq = certReq;
    }

    public void setTSAPolicyID(ObjectID policy) {
        this.policy = policy;
    }

    public void setNonce(BigInteger nonce) {
        this.nonce = nonce;
    }

    public BigInteger getNonce() {
        return nonce;
    }

    public MessageImprint getMessageImprint() {
        return messageImprint;
    }

    /** certReq is left out when false (its DEFAULT); no extensions. */
    private org.bouncycastle.asn1.tsp.TimeStampReq toBC() {
        return new org.bouncycastle.asn1.tsp.TimeStampReq(messageImprint.toBC(),
                policy == null ? null : new ASN1ObjectIdentifier(policy.getID()),
                nonce == null ? null : new ASN1Integer(nonce),
                certReq ? ASN1Boolean.TRUE : null, null);
    }

    public byte[] getEncoded() throws IOException {
        return toBC().getEncoded(ASN1Encoding.DER);
    }

    public ASN1Object toASN1Object() {
        return ASN1Object.fromBC(toBC());
    }
}
