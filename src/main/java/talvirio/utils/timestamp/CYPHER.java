/*
 * Lists the cipher choices passed to IFingerPrintManager.computeSignature; RSA is the only one.
 */
package talvirio.utils.timestamp;

public enum CYPHER
{
	RSA
}
