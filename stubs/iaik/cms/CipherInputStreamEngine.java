// Stands in for the IAIK-CMS stream cipher engine: only the JCA Cipher set up by CipherEngine.
package iaik.cms;

public class CipherInputStreamEngine extends CipherEngine implements InputStreamCipherEngine {
}
