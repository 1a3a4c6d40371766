/*
 * Contract for turning request bytes into signed bytes, reporting any failure as SignException.
 */
package talvirio.utils.timestamp;

import talvirio.exceptions.SignException;

public interface IRequestSigner {
	
	byte[] sign(byte[] request) throws SignException ;
}
