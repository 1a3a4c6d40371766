// Shared base of the stand-ins for the IAIK XML security toolkit's transform services: each hands
// the work on to the JDK's own TransformService (provider XMLDSig) for its algorithm.
package iaik.xml.crypto.alg.transform;

import iaik.xml.crypto.utils.JdkXmlDsig;

import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

public abstract class JdkTransformService extends TransformService {

    private final String defaultAlgorithm_;
    private TransformService jdk_;

    protected JdkTransformService(String defaultAlgorithm) {
        defaultAlgorithm_ = defaultAlgorithm;
    }

    /** The JDK service for getAlgorithm(), or the default one when no getInstance set it. */
    protected TransformService jdk() {
        if (jdk_ == null) {
            try {
                jdk_ = JdkXmlDsig.transformService(getAlgorithm() != null ? getAlgorithm() : defaultAlgorithm_);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return jdk_;
    }

    public void init(TransformParameterSpec params) throws InvalidAlgorithmParameterException {
        jdk().init(params);
    }

    public void init(XMLStructure parent, XMLCryptoContext context) throws InvalidAlgorithmParameterException {
        jdk().init(parent, context);
    }

    public void marshalParams(XMLStructure parent, XMLCryptoContext context) throws MarshalException {
        jdk().marshalParams(parent, context);
    }

    public AlgorithmParameterSpec getParameterSpec() {
        return jdk().getParameterSpec();
    }

    public Data transform(Data data, XMLCryptoContext context) throws TransformException {
        return jdk().transform(data, context);
    }

    public Data transform(Data data, XMLCryptoContext context, OutputStream os) throws TransformException {
        return jdk().transform(data, context, os);
    }

    public boolean isFeatureSupported(String feature) {
        return jdk().isFeatureSupported(feature);
    }
}
