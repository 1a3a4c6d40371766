// Stands in for the IAIK-CMS byte-array cipher engine: only the JCA Cipher set up by CipherEngine.
package iaik.cms;

public class CipherByteArrayEngine extends CipherEngine implements ByteArrayCipherEngine {
}
