// Common part of the IAIK-CMS cipher engine stand-ins: a JCA Cipher for an AlgorithmID.
package iaik.cms;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

import iaik.asn1.structures.AlgorithmID;

abstract class CipherEngine {

    Cipher cipher;

    /** mode is one of SecurityProvider's CIPHER_* modes; without a spec, decryption takes the AlgorithmID's parameters. */
    public void initCipher(AlgorithmID algorithm, int mode, Key key, AlgorithmParameterSpec spec)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
        if (spec == null) {
            initCipher(algorithm, mode, key, mode == SecurityProvider.CIPHER_DECRYPT || mode == SecurityProvider.CIPHER_UNWRAP
                    ? algorithm.getAlgorithmParameters() : null);
            return;
        }
        cipher = algorithm.getCipherInstance();
        cipher.init(SecurityProvider.convertCipherMode(mode), key, spec);
    }

    public void initCipher(AlgorithmID algorithm, int mode, Key key, AlgorithmParameters params)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
        cipher = algorithm.getCipherInstance();
        cipher.init(SecurityProvider.convertCipherMode(mode), key, params);
    }

    public AlgorithmParameters getParameters() {
        return cipher.getParameters();
    }
}
