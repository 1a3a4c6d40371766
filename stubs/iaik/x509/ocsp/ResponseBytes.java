// Stands in for the IAIK-JCE OCSP ResponseBytes (RFC 6960): the response type and the basic response.
package iaik.x509.ocsp;

import iaik.asn1.ObjectID;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;

public class ResponseBytes {

    private final OCSPResp response;

    ResponseBytes(OCSPResp response) {
        this.response = response;
    }

    public ObjectID getResponseType() {
        return new ObjectID(response.toASN1Structure().getResponseBytes().getResponseType().getId());
    }

    public Object getResponse() {
        try {
            return new BasicOCSPResponse((BasicOCSPResp) response.getResponseObject());
        } catch (OCSPException e) {
            throw new IllegalStateException(e);
        }
    }
}
