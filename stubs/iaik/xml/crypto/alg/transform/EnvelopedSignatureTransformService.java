// Stand-in for the IAIK XML security toolkit's enveloped-signature transform service: the JDK's own one does the work.
package iaik.xml.crypto.alg.transform;

public class EnvelopedSignatureTransformService extends JdkTransformService {

    public EnvelopedSignatureTransformService() {
        super("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
    }
}
