// Stand-in for the IAIK XML security toolkit's KeyInfoFactory: hands each call on to the JDK's own
// KeyInfoFactory (provider XMLDSig) and wraps KeyInfo objects as structures of this provider.
package iaik.xml.crypto.dsig.keyinfo;

import iaik.xml.crypto.utils.JdkXmlDsig;
import iaik.xml.crypto.utils.URIDereferencerImpl;

import java.math.BigInteger;
import java.security.KeyException;
import java.security.PublicKey;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyName;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.PGPData;
import javax.xml.crypto.dsig.keyinfo.RetrievalMethod;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;

public class KeyInfoFactory extends javax.xml.crypto.dsig.keyinfo.KeyInfoFactory {

    private final javax.xml.crypto.dsig.keyinfo.KeyInfoFactory jdk_ = JdkXmlDsig.keyInfoFactory();

    public KeyInfoFactory() {
    }

    public KeyInfo newKeyInfo(List content) {
        return new KeyInfoImpl(jdk_.newKeyInfo(content));
    }

    public KeyInfo newKeyInfo(List content, String id) {
        return new KeyInfoImpl(jdk_.newKeyInfo(content, id));
    }

    public KeyName newKeyName(String name) {
        return jdk_.newKeyName(name);
    }

    public KeyValue newKeyValue(PublicKey key) throws KeyException {
        return jdk_.newKeyValue(key);
    }

    public PGPData newPGPData(byte[] keyId) {
        return jdk_.newPGPData(keyId);
    }

    public PGPData newPGPData(byte[] keyId, byte[] keyPacket, List other) {
        return jdk_.newPGPData(keyId, keyPacket, other);
    }

    public PGPData newPGPData(byte[] keyPacket, List other) {
        return jdk_.newPGPData(keyPacket, other);
    }

    public RetrievalMethod newRetrievalMethod(String uri) {
        return jdk_.newRetrievalMethod(uri);
    }

    public RetrievalMethod newRetrievalMethod(String uri, String type, List transforms) {
        return jdk_.newRetrievalMethod(uri, type, transforms);
    }

    public X509Data newX509Data(List content) {
        return jdk_.newX509Data(content);
    }

    public X509IssuerSerial newX509IssuerSerial(String issuerName, BigInteger serialNumber) {
        return jdk_.newX509IssuerSerial(issuerName, serialNumber);
    }

    public boolean isFeatureSupported(String feature) {
        return jdk_.isFeatureSupported(feature);
    }

    public URIDereferencer getURIDereferencer() {
        return new URIDereferencerImpl();
    }

    public KeyInfo unmarshalKeyInfo(XMLStructure xmlStructure) throws MarshalException {
        return new KeyInfoImpl(jdk_.unmarshalKeyInfo(xmlStructure));
    }
}
