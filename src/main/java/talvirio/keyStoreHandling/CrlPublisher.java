/*
 * Issuer categories for CRL lookup; Other marks unmatched issuers.
 */
package talvirio.keyStoreHandling;

public enum CrlPublisher {

    KIR,Sigillum,CERTUM,NCCert, All, Other
}
