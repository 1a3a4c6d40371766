// Stands in for the IAIK-CMS engine that en- or decrypts a byte array in one step.
package iaik.cms;

import java.security.GeneralSecurityException;

public interface ByteArrayCipherEngine {

    byte[] doFinal(byte[] data) throws GeneralSecurityException;
}
