// Stands in for the IAIK-JCE OCSPResponse (RFC 6960), read by BouncyCastle's OCSPResp.
package iaik.x509.ocsp;

import java.io.IOException;

import iaik.asn1.CodingException;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.cert.ocsp.OCSPResp;

/**
 * The constructor sorts the parsed response. With no response bytes, getResponseBytes gives null.
 * Basic responses are wrapped. Any other type throws UnknownResponseException. Read failures
 * become CodingException.
 */
public class OCSPResponse {

    public static final int successful = 0;

    private final OCSPResp response;
    private final ResponseBytes responseBytes;

    public OCSPResponse(byte[] der) throws CodingException, UnknownResponseException {
        try {
            response = new OCSPResp(der);
        } catch (IOException | RuntimeException e) {
            throw new CodingException(e.getMessage());
        }
        org.bouncycastle.asn1.ocsp.ResponseBytes bytes = response.toASN1Structure().getResponseBytes();
        if (bytes == null) {
            responseBytes = null;
        } else if (bytes.getResponseType().equals(OCSPObjectIdentifiers.id_pkix_ocsp_basic)) {
            responseBytes = new ResponseBytes(response);
        } else {
            throw new UnknownResponseException("Unknown response type " + bytes.getResponseType().getId());
        }
    }

    public int getResponseStatus() {
        return response.getStatus();
    }

    public ResponseBytes getResponseBytes() {
        return responseBytes;
    }

    public byte[] getEncoded() {
        try {
            return response.getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
