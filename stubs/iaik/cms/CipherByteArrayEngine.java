// Stands in for the IAIK-CMS byte-array cipher engine (javax.crypto.Cipher.doFinal).
package iaik.cms;

import java.security.GeneralSecurityException;

public class CipherByteArrayEngine extends CipherEngine implements ByteArrayCipherEngine {

    public CipherByteArrayEngine() {
    }

    public byte[] doFinal(byte[] data) throws GeneralSecurityException {
        return cipher.doFinal(data);
    }
}
