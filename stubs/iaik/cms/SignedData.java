// Stands in for the IAIK-CMS SignedData (RFC 5652): id-data content and certificates, encoded
// with BouncyCastle; a SignerInfo without a signer key cannot be encoded.
package iaik.cms;

import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.x509.Certificate;

/**
 * Unlike IAIK-CMS, which signs each SignerInfo with its private key when encoding, this stub
 * stores SignerInfo objects but throws CMSException in toASN1Object once any has been added.
 */
public class SignedData {

    private final ASN1Object content;
    private X509Certificate[] certificates = new X509Certificate[0];
    private final List<SignerInfo> signerInfos = new ArrayList<>();

    /** The content is carried as id-data holding its DER encoding; the provider is not needed here. */
    public SignedData(ASN1Object content, SecurityProvider securityProvider) {
        this.content = content;
    }

    public void setCertificates(X509Certificate[] certificates) {
        this.certificates = certificates.clone();
    }

    public void addSignerInfo(SignerInfo signerInfo) throws NoSuchAlgorithmException {
        signerInfos.add(signerInfo);
    }

    public ASN1Object toASN1Object() throws CMSException {
        if (!signerInfos.isEmpty()) {
            throw new CMSException("SignerInfo has no signer key; cannot compute the signature");
        }
        ASN1EncodableVector certs = new ASN1EncodableVector();
        for (X509Certificate certificate : certificates) {
            if (certificate == null) {
                throw new CMSException("Certificate missing");
            }
            try {
                certs.add(Certificate.getInstance(certificate.getEncoded()));
            } catch (CertificateEncodingException e) {
                throw new CMSException(e.getMessage());
            }
        }
        ContentInfo encapContent = new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(DerCoder.encode(content)));
        org.bouncycastle.asn1.cms.SignedData signedData = new org.bouncycastle.asn1.cms.SignedData(
                new DERSet(), encapContent, certs.size() == 0 ? null : new DERSet(certs), (ASN1Set) null, new DERSet());
        return ASN1Object.fromBC(new ContentInfo(CMSObjectIdentifiers.signedData, signedData));
    }
}
