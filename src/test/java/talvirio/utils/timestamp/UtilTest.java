/*
 * Checks two Util helpers: building a SHA-1 DigestInfo block and mapping hash names to OIDs.
 */
package talvirio.utils.timestamp;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import javax.crypto.Cipher;
import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void sha1DigestInfoIsWhatRsaSignsWith() throws Exception {
        byte[] data = "wniosek".getBytes("UTF-8");
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(kp.getPrivate());
        s.update(data);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, kp.getPublic());

        // Decrypting a PKCS#1 RSA signature with the public key strips the padding and leaves the
        // DigestInfo, which makeSha1WithDigestId must reproduce byte for byte.
        assertArrayEquals(rsa.doFinal(s.sign()), Util.makeSha1WithDigestId(data, DIGESTINFO.SHA1));
    }

    @Test
    void hashNamesTranslateToOids() {
        assertEquals("1.3.14.3.2.26", Util.translateHashTypeOID("SHA-1"));
        // A lowercase name without a hyphen still maps, and an unknown name gives null.
        assertEquals("2.16.840.1.101.3.4.2.1", Util.translateHashTypeOID("sha256"));
        assertNull(Util.translateHashTypeOID("RIPEMD160"));
    }
}
