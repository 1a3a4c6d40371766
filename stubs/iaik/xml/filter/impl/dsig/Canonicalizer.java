// Stand-in for the IAIK XML security toolkit's node-set canonicalizer: the JDK's own C14N
// TransformService canonicalizes the nodes handed over; the first processNextNode() call starts the
// run, the next one returns the canonical bytes, later ones return null.
package iaik.xml.filter.impl.dsig;

import iaik.xml.crypto.utils.JdkXmlDsig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.ExcC14NParameterSpec;

public class Canonicalizer {

    private final List nodes_ = new ArrayList();
    private final String algorithm_;
    private final String inclusivePrefixes_;
    private int calls_;

    public Canonicalizer(Iterator nodes, boolean withComments, boolean exclusive, String inclusivePrefixes) {
        while (nodes.hasNext()) {
            nodes_.add(nodes.next());
        }
        algorithm_ = exclusive
            ? (withComments ? CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS : CanonicalizationMethod.EXCLUSIVE)
            : (withComments ? CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS : CanonicalizationMethod.INCLUSIVE);
        inclusivePrefixes_ = inclusivePrefixes;
    }

    public byte[] processNextNode() {
        switch (calls_++) {
            case 0:
                return new byte[0];
            case 1:
                try {
                    TransformService ts = JdkXmlDsig.transformService(algorithm_);
                    ts.init(inclusivePrefixes_ != null && algorithm_.contains("exc")
                        ? new ExcC14NParameterSpec(Arrays.asList(inclusivePrefixes_.trim().split("\\s+"))) : null);
                    OctetStreamData out = (OctetStreamData) ts.transform(new NodeSetData() {
                        public Iterator iterator() {
                            return nodes_.iterator();
                        }
                    }, null);
                    try (InputStream in = out.getOctetStream()) {
                        return in.readAllBytes();
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("Canonicalization failed", e);
                }
            default:
                return null;
        }
    }
}
