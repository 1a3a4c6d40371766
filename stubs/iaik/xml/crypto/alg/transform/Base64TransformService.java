// Stand-in for the IAIK XML security toolkit's base64 transform service: the JDK's own one does the work.
package iaik.xml.crypto.alg.transform;

public class Base64TransformService extends JdkTransformService {

    public Base64TransformService() {
        super("http://www.w3.org/2000/09/xmldsig#base64");
    }
}
