// Stands in for the IAIK-TSP TimeStampToken (RFC 3161) over BouncyCastle's TimeStampToken: its
// TSTInfo and the ESS certificate ID of the TSA certificate (signing-certificate attribute).
package iaik.tsp;

import iaik.smime.ess.ESSCertID;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.IssuerSerial;

public class TimeStampToken {

    private final org.bouncycastle.tsp.TimeStampToken token;

    TimeStampToken(org.bouncycastle.tsp.TimeStampToken token) {
        this.token = token;
    }

    public TSTInfo getTSTInfo() {
        return new TSTInfo(token.getTimeStampInfo());
    }

    /** The first ESSCertID; without an issuerSerial in it, the signer's issuer and serial. */
    public ESSCertID getCertID() {
        IssuerSerial issuerSerial = null;
        Attribute v1 = token.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificate);
        Attribute v2 = token.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificateV2);
        if (v1 != null) {
            issuerSerial = SigningCertificate.getInstance(first(v1)).getCerts()[0].getIssuerSerial();
        } else if (v2 != null) {
            issuerSerial = SigningCertificateV2.getInstance(first(v2)).getCerts()[0].getIssuerSerial();
        }
        if (issuerSerial == null) {
            issuerSerial = new IssuerSerial(token.getSID().getIssuer(), token.getSID().getSerialNumber());
        }
        return new ESSCertID(issuerSerial);
    }

    private static ASN1Encodable first(Attribute attribute) {
        return attribute.getAttrValues().getObjectAt(0);
    }
}
