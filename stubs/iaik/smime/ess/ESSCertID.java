// Stands in for the IAIK ESS certificate ID (RFC 2634/5035): only its issuer and serial number.
package iaik.smime.ess;

public class ESSCertID {

    private final IssuerSerial issuerSerial;

    public ESSCertID(org.bouncycastle.asn1.x509.IssuerSerial issuerSerial) {
        this.issuerSerial = new IssuerSerial(issuerSerial);
    }

    public IssuerSerial getIssuerSerial() {
        return issuerSerial;
    }
}
