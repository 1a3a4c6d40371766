/*
 * Supplies the signer certificate and computes signatures over given bytes for SignBinary.sign.
 */
package talvirio.utils.timestamp;

import java.security.cert.X509Certificate;

public interface IFingerPrintManager {
	
	X509Certificate getCertificate() throws Exception ;
	
	byte[] computeSignature(byte[] data, DIGESTINFO dg, CYPHER cypher) throws Exception ;

}
