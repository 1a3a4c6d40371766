// Stand-in for the XAdES toolkit's TSPTimeStampProcessor: builds an RFC 3161 request with BouncyCastle,
// hands it to a transport and checks the answer (status, nonce, imprint).
package iaik.xml.crypto.xades.impl;

import iaik.xml.crypto.xades.timestamp.TSPTimeStampToken;
import iaik.xml.crypto.xades.timestamp.TimeStampProcessor;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.util.io.Streams;

public abstract class TSPTimeStampProcessor implements TimeStampProcessor {

    /** JCA name of the hash sent in the message imprint. */
    private static final String HASH = "SHA-256";

    /** Sends the DER request and returns the DER response. */
    protected abstract byte[] send(byte[] request) throws IOException;

    public TimeStampToken timeStamp(Data data) throws XMLSignatureException {
        if (!(data instanceof OctetStreamData)) {
            throw new XMLSignatureException("Time-stamp input must be an octet stream");
        }
        try {
            MessageDigest md = MessageDigest.getInstance(HASH);
            try (InputStream in = new DigestInputStream(((OctetStreamData) data).getOctetStream(), md)) {
                Streams.drain(in);
            }
            TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
            gen.setCertReq(true);
            TimeStampRequest req = gen.generate(
                    new DefaultDigestAlgorithmIdentifierFinder().find(HASH), md.digest(),
                    new BigInteger(64, new SecureRandom()));
            TimeStampResponse resp = new TimeStampResponse(send(req.getEncoded()));
            resp.validate(req);
            if (resp.getTimeStampToken() == null) {
                throw new XMLSignatureException("Time-stamp request refused: status " + resp.getStatus()
                        + " " + resp.getStatusString());
            }
            return new TSPTimeStampToken(resp.getTimeStampToken());
        } catch (XMLSignatureException e) {
            throw e;
        } catch (Exception e) {
            throw new XMLSignatureException("Time-stamp request failed: " + e.getMessage(), e);
        }
    }
}
