// Stands in for the IAIK-JCE AlgorithmIdentifier class: an OID plus optional parameters, the
// implementation name SecurityProvider switches on, and JCA engines made by the JDK providers.
package iaik.asn1.structures;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

public class AlgorithmID {

    /** OID -> {implementation name, JCA engine name, JCA key algorithm}. */
    private static final Map<String, String[]> TABLE = new LinkedHashMap<>();

    private static AlgorithmID entry(String oid, String implementationName, String jcaName, String keyAlgorithm) {
        TABLE.put(oid, new String[] {implementationName, jcaName, keyAlgorithm});
        return new AlgorithmID(oid);
    }

    static {
        entry("2.16.840.1.101.3.4.2.4", "SHA224", "SHA-224", null);
        entry("2.16.840.1.101.3.4.2.1", "SHA256", "SHA-256", null);
        entry("2.16.840.1.101.3.4.2.2", "SHA384", "SHA-384", null);
        entry("2.16.840.1.101.3.4.2.3", "SHA512", "SHA-512", null);
        entry("1.3.36.3.2.1", "RIPEMD160", "RIPEMD160", null);
        entry("1.2.840.113549.1.1.1", "RSA", "RSA/ECB/PKCS1Padding", "RSA");
        entry("1.2.840.113549.1.1.4", "MD5/RSA", "MD5withRSA", "RSA");
        entry("1.2.840.113549.1.1.5", "SHA-1/RSA", "SHA1withRSA", "RSA");
        entry("1.2.840.113549.1.1.14", "SHA-224/RSA", "SHA224withRSA", "RSA");
        entry("1.2.840.113549.1.1.11", "SHA-256/RSA", "SHA256withRSA", "RSA");
        entry("1.2.840.113549.1.1.12", "SHA-384/RSA", "SHA384withRSA", "RSA");
        entry("1.2.840.113549.1.1.13", "SHA-512/RSA", "SHA512withRSA", "RSA");
        entry("1.2.840.113549.1.1.10", "RSASSA-PSS", "RSASSA-PSS", "RSA");
        entry("1.2.840.10040.4.1", "DSA", "DSA", "DSA");
        entry("1.2.840.10040.4.3", "SHA-1/DSA", "SHA1withDSA", "DSA");
        entry("1.2.840.10045.4.1", "ECDSA", "SHA1withECDSA", "EC");
        entry("1.2.840.10045.4.3.2", "ECDSA", "SHA256withECDSA", "EC");
        entry("1.3.6.1.5.5.8.1.2", "HmacSHA1", "HmacSHA1", "HmacSHA1");
    }

    /**
     * Only six algorithms get a public constant in this stub; IAIK-JCE's AlgorithmID offers
     * predefined constants for many more algorithms, so code that uses another constant will not
     * compile against it.
     */
    public static AlgorithmID sha1 = entry("1.3.14.3.2.26", "SHA1", "SHA-1", null);
    public static AlgorithmID md5 = entry("1.2.840.113549.2.5", "MD5", "MD5", null);
    public static AlgorithmID aes128_CBC = entry("2.16.840.1.101.3.4.1.2", "AES/CBC", "AES/CBC/PKCS5Padding", "AES");
    public static AlgorithmID aes192_CBC = entry("2.16.840.1.101.3.4.1.22", "AES/CBC", "AES/CBC/PKCS5Padding", "AES");
    public static AlgorithmID aes256_CBC = entry("2.16.840.1.101.3.4.1.42", "AES/CBC", "AES/CBC/PKCS5Padding", "AES");
    public static AlgorithmID esdhKeyAgreement = entry("1.2.840.113549.1.9.16.3.5", "ESDH", "DH", "DH");

    private final ObjectID algorithm;
    private ASN1Object parameter;

    public AlgorithmID(String oid) {
        algorithm = new ObjectID(oid);
    }

    /** Reads an AlgorithmIdentifier SEQUENCE { OID, parameters OPTIONAL }. */
    public AlgorithmID(ASN1Object algorithmIdentifier) throws CodingException {
        try {
            AlgorithmIdentifier id = AlgorithmIdentifier.getInstance(algorithmIdentifier.toBC());
            algorithm = new ObjectID(id.getAlgorithm().getId());
            parameter = id.getParameters() == null ? null : ASN1Object.fromBC(id.getParameters());
        } catch (IllegalArgumentException e) {
            throw new CodingException("Not an AlgorithmIdentifier: " + e.getMessage());
        }
    }

    /** Looks a name up among the known implementation and JCA names (any case); null if unknown. */
    public static AlgorithmID getAlgorithmID(String name) {
        for (Map.Entry<String, String[]> e : TABLE.entrySet()) {
            String[] names = e.getValue();
            if (name.equalsIgnoreCase(names[0]) || name.equalsIgnoreCase(names[1])) {
                return new AlgorithmID(e.getKey());
            }
        }
        return null;
    }

    public ObjectID getAlgorithm() {
        return algorithm;
    }

    public String getImplementationName() {
        String[] names = TABLE.get(algorithm.getID());
        return names != null ? names[0] : new DefaultAlgorithmNameFinder().getAlgorithmName(new ASN1ObjectIdentifier(algorithm.getID()));
    }

    private String jcaName() {
        String[] names = TABLE.get(algorithm.getID());
        return names != null ? names[1] : getImplementationName();
    }

    private String keyAlgorithm() {
        String[] names = TABLE.get(algorithm.getID());
        return names != null && names[2] != null ? names[2] : jcaName();
    }

    public ASN1Object getParameter() {
        return parameter;
    }

    public void setParameter(ASN1Object parameter) {
        this.parameter = parameter;
    }

    /** Stores the DER encoding of the parameters; parameters that cannot be encoded leave none. */
    public void setAlgorithmParameters(AlgorithmParameters params) {
        try {
            parameter = ASN1Object.fromBC(ASN1Primitive.fromByteArray(params.getEncoded()));
        } catch (IOException e) {
            parameter = null;
        }
    }

    /** The parameters for the JCA, or null when there are none (absent or NULL). */
    public AlgorithmParameters getAlgorithmParameters() throws NoSuchAlgorithmException {
        return getAlgorithmParameters(null, null);
    }

    public AlgorithmParameters getAlgorithmParameters(String algorithmName, String providerName) throws NoSuchAlgorithmException {
        if (parameter == null || parameter.toBC() instanceof ASN1Null) {
            return null;
        }
        String name = algorithmName != null ? algorithmName : jcaName().indexOf('/') > 0 ? keyAlgorithm() : jcaName();
        try {
            AlgorithmParameters params = providerName == null ? AlgorithmParameters.getInstance(name)
                    : AlgorithmParameters.getInstance(name, providerName);
            params.init(parameter.toBC().getEncoded(ASN1Encoding.DER));
            return params;
        } catch (IOException | NoSuchProviderException e) {
            throw new NoSuchAlgorithmException("Cannot read parameters of " + name + ": " + e.getMessage());
        }
    }

    public Signature getSignatureInstance() throws NoSuchAlgorithmException {
        return Signature.getInstance(jcaName());
    }

    public Signature getSignatureInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        return Signature.getInstance(jcaName(), provider);
    }

    public MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(jcaName());
    }

    public MessageDigest getMessageDigestInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        return MessageDigest.getInstance(jcaName(), provider);
    }

    public Mac getMacInstance() throws NoSuchAlgorithmException {
        return Mac.getInstance(jcaName());
    }

    public Mac getMacInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        return Mac.getInstance(jcaName(), provider);
    }

    public Cipher getCipherInstance() throws NoSuchAlgorithmException {
        try {
            return Cipher.getInstance(jcaName());
        } catch (NoSuchPaddingException e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    public Cipher getCipherInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        try {
            return Cipher.getInstance(jcaName(), provider);
        } catch (NoSuchPaddingException e) {
            throw new NoSuchAlgorithmException(e.getMessage());
        }
    }

    public SecretKeyFactory getSecretKeyFactoryInstance() throws NoSuchAlgorithmException {
        return SecretKeyFactory.getInstance(jcaName());
    }

    public SecretKeyFactory getSecretKeyFactoryInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        return SecretKeyFactory.getInstance(jcaName(), provider);
    }

    public KeyPairGenerator getKeyPairGeneratorInstance() throws NoSuchAlgorithmException {
        return KeyPairGenerator.getInstance(keyAlgorithm());
    }

    public KeyPairGenerator getKeyPairGeneratorInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        return KeyPairGenerator.getInstance(keyAlgorithm(), provider);
    }

    public KeyGenerator getKeyGeneratorInstance() throws NoSuchAlgorithmException {
        return KeyGenerator.getInstance(keyAlgorithm());
    }

    public KeyGenerator getKeyGeneratorInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        return KeyGenerator.getInstance(keyAlgorithm(), provider);
    }

    public KeyFactory getKeyFactoryInstance() throws NoSuchAlgorithmException {
        return KeyFactory.getInstance(keyAlgorithm());
    }

    public KeyFactory getKeyFactoryInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        return KeyFactory.getInstance(keyAlgorithm(), provider);
    }

    public KeyAgreement getKeyAgreementInstance() throws NoSuchAlgorithmException {
        return KeyAgreement.getInstance(jcaName());
    }

    public KeyAgreement getKeyAgreementInstance(String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        return KeyAgreement.getInstance(jcaName(), provider);
    }

    /** The BouncyCastle form, with the parameters if any. */
    public AlgorithmIdentifier toBC() {
        ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(algorithm.getID());
        return parameter == null ? new AlgorithmIdentifier(oid) : new AlgorithmIdentifier(oid, parameter.toBC());
    }

    /** Equal when the OIDs are equal; the parameters are not compared. */
    @Override
    public boolean equals(Object o) {
        return o instanceof AlgorithmID && ((AlgorithmID) o).algorithm.equals(algorithm);
    }

    @Override
    public int hashCode() {
        return algorithm.hashCode();
    }

    @Override
    public String toString() {
        return getImplementationName();
    }
}
