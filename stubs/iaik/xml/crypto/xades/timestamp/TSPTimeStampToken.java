// Stand-in for the XAdES toolkit's TSPTimeStampToken: an RFC 3161 token, parsed and checked with BouncyCastle.
package iaik.xml.crypto.xades.timestamp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;

import javax.xml.crypto.dsig.XMLSignatureException;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPValidationException;
import org.bouncycastle.util.io.Streams;

public class TSPTimeStampToken implements TimeStampToken {

    private final org.bouncycastle.tsp.TimeStampToken token;

    public TSPTimeStampToken(org.bouncycastle.tsp.TimeStampToken token) {
        this.token = token;
    }

    public TSPTimeStampToken(byte[] der) throws XMLSignatureException {
        try {
            this.token = new org.bouncycastle.tsp.TimeStampToken(
                    new org.bouncycastle.cms.CMSSignedData(der));
        } catch (Exception e) {
            throw new XMLSignatureException("Not a valid time-stamp token: " + e.getMessage(), e);
        }
    }

    public Date getTime() {
        return token.getTimeStampInfo().getGenTime();
    }

    public X509Certificate getTSACertificate() {
        Collection certs = token.getCertificates().getMatches(token.getSID());
        if (certs.isEmpty()) {
            return null;
        }
        try {
            return new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) certs.iterator().next());
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] getDEREncoded() {
        try {
            return token.getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hashes the data with the token's imprint algorithm and compares, then checks the TSA's
     * signature (signer certificate from the token, ESS certificate binding, timeStamping usage).
     */
    public boolean verify(InputStream data) throws XMLSignatureException {
        try {
            DigestCalculator dc = new JcaDigestCalculatorProviderBuilder().build()
                    .get(new AlgorithmIdentifier(token.getTimeStampInfo().getMessageImprintAlgOID()));
            try (OutputStream out = dc.getOutputStream()) {
                Streams.pipeAll(data, out);
            }
            if (!MessageDigest.isEqual(dc.getDigest(), token.getTimeStampInfo().getMessageImprintDigest())) {
                return false;
            }
            X509Certificate tsa = getTSACertificate();
            if (tsa == null) {
                return false;
            }
            token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsa));
            return true;
        } catch (TSPValidationException e) {
            return false;
        } catch (Exception e) {
            throw new XMLSignatureException("Time-stamp verification failed: " + e.getMessage(), e);
        }
    }
}
