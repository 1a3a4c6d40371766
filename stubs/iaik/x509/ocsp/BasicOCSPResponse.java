// Stands in for the IAIK-JCE BasicOCSPResponse (RFC 6960) over BouncyCastle's BasicOCSPResp.
package iaik.x509.ocsp;

import java.util.Date;

import iaik.asn1.ObjectID;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * getResponderID builds a new ResponderID on each call from the wrapped response.
 */
public class BasicOCSPResponse {

    public static final ObjectID responseType = new ObjectID("1.3.6.1.5.5.7.48.1.1");

    private final BasicOCSPResp response;

    BasicOCSPResponse(BasicOCSPResp response) {
        this.response = response;
    }

    public ResponderID getResponderID() {
        return new ResponderID(response.getResponderId().toASN1Primitive());
    }

    public Date getProducedAt() {
        return response.getProducedAt();
    }
}
