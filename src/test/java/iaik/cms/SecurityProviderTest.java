package iaik.cms;

import static org.junit.jupiter.api.Assertions.*;

import iaik.asn1.structures.AlgorithmID;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.InvalidParameterException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SecurityProviderTest {

    private static final byte[] DATA = "Zażółć gęślą jaźń".getBytes(StandardCharsets.UTF_8);
    private static KeyPair rsa;
    private final SecurityProvider sp = new SecurityProvider();

    @BeforeAll
    static void keys() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        rsa = kpg.generateKeyPair();
    }

    @Test
    void digestAndSignatureVerifyWithTheJdk() throws Exception {
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(DATA), sp.getHash(AlgorithmID.sha1, DATA));

        AlgorithmID sha256 = sp.getMicAlgs("SHA-256")[0];
        byte[] sig = sp.calculateSignatureFromSignedAttributes(AlgorithmID.getAlgorithmID("RSA"), sha256, rsa.getPrivate(), DATA);
        Signature jdk = Signature.getInstance("SHA256withRSA");
        jdk.initVerify(rsa.getPublic());
        jdk.update(DATA);
        assertTrue(jdk.verify(sig));
    }

    @Test
    void hashSignatureChecksDigestAlgorithmAndValue() throws Exception {
        AlgorithmID rsaAlg = AlgorithmID.getAlgorithmID("RSA");
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(DATA);
        byte[] sig = sp.calculateSignatureFromHash(rsaAlg, AlgorithmID.sha1, rsa.getPrivate(), hash);

        assertTrue(sp.verifySignatureFromHash(rsaAlg, AlgorithmID.sha1, rsa.getPublic(), hash, sig));
        hash[0] ^= 1;
        assertFalse(sp.verifySignatureFromHash(rsaAlg, AlgorithmID.sha1, rsa.getPublic(), hash, sig));
        assertThrows(SignatureException.class,
                () -> sp.verifySignatureFromHash(rsaAlg, AlgorithmID.md5, rsa.getPublic(), new byte[16], sig));
    }

    @Test
    void micAlgsDropUnknownNames() {
        AlgorithmID[] algs = sp.getMicAlgs("sha1, bogus ,RSA-MD5");
        assertArrayEquals(new AlgorithmID[] {AlgorithmID.sha1, AlgorithmID.md5}, algs);
        assertEquals(0, sp.getMicAlgs(null).length);
    }

    @Test
    void cipherIvTravelsInTheAlgorithmId() throws Exception {
        AlgorithmID aes = AlgorithmID.getAlgorithmID("AES/CBC/PKCS5Padding");
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        kg.init(128);
        SecretKey key = kg.generateKey();

        byte[] encrypted = sp.getCipher(aes, SecurityProvider.CIPHER_ENCRYPT, (Key) key, (AlgorithmParameterSpec) null).doFinal(DATA);
        assertNotNull(aes.getParameter());
        byte[] decrypted = sp.getCipher(aes, SecurityProvider.CIPHER_DECRYPT, (Key) key, (AlgorithmParameterSpec) null).doFinal(encrypted);
        assertArrayEquals(DATA, decrypted);
    }

    @Test
    void ecKeysOnTheSameCurveHaveTheSameDomainParameters() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        kpg.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair sender = kpg.generateKeyPair();
        KeyPair recipient = kpg.generateKeyPair();
        kpg.initialize(new ECGenParameterSpec("secp384r1"));
        KeyPair other = kpg.generateKeyPair();

        sp.checkDomainParameters(sender.getPrivate(), recipient.getPublic());
        assertThrows(InvalidParameterException.class, () -> sp.checkDomainParameters(sender.getPrivate(), other.getPublic()));
    }

    @Test
    void zlibCompressionRoundTripsAndOtherAlgorithmsAreRefused() throws Exception {
        byte[] compressed = sp.compress(CMSAlgorithmID.zlib_compress, DATA, SecurityProvider.COMPRESS);
        assertEquals(0x78, compressed[0] & 0xff);
        assertArrayEquals(DATA, sp.compress(CMSAlgorithmID.zlib_compress, compressed, SecurityProvider.DECOMPRESS));
        assertThrows(NoSuchAlgorithmException.class, () -> sp.compress(AlgorithmID.sha1, DATA, SecurityProvider.COMPRESS));
    }
}
