// Helper of the stand-ins for the IAIK XML security toolkit: reaches the JDK's own XMLDSig provider.
package iaik.xml.crypto.utils;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ServiceLoader;

import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;

public class JdkXmlDsig {

    private static Provider provider_;

    public static synchronized Provider provider() {
        if (provider_ == null) {
            provider_ = Security.getProvider("XMLDSig");
            if (provider_ == null) {
                for (Provider p : ServiceLoader.load(Provider.class)) {
                    if ("XMLDSig".equals(p.getName())) {
                        provider_ = p;
                    }
                }
            }
        }
        return provider_;
    }

    public static TransformService transformService(String algorithm) throws NoSuchAlgorithmException {
        return TransformService.getInstance(algorithm, "DOM", provider());
    }

    public static XMLSignatureFactory signatureFactory() {
        return XMLSignatureFactory.getInstance("DOM", provider());
    }

    public static KeyInfoFactory keyInfoFactory() {
        return KeyInfoFactory.getInstance("DOM", provider());
    }
}
