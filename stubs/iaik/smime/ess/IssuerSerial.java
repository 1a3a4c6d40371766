// Stands in for the IAIK ESS IssuerSerial (RFC 2634/5035): issuer names and serial number.
package iaik.smime.ess;

import java.math.BigInteger;

import iaik.asn1.structures.GeneralNames;

public class IssuerSerial {

    private final org.bouncycastle.asn1.x509.IssuerSerial issuerSerial;

    IssuerSerial(org.bouncycastle.asn1.x509.IssuerSerial issuerSerial) {
        this.issuerSerial = issuerSerial;
    }

    public GeneralNames getIssuer() {
        return new GeneralNames(issuerSerial.getIssuer());
    }

    public BigInteger getSerialNumber() {
        return issuerSerial.getSerial().getValue();
    }
}
