// Stand-in for the IAIK XML security toolkit's canonicalization (C14N) transform service: the JDK's own one does the work.
package iaik.xml.crypto.alg.transform;

public class C14NTransformService extends JdkTransformService {

    public C14NTransformService() {
        super("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
    }
}
