// Stand-in for the IAIK XML security toolkit's ds:Manifest structure.
package iaik.xml.crypto.dsig;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;

public class ManifestImpl extends ContentStructure implements Manifest {

    public ManifestImpl(List references, String id) {
        super(references, Reference.class, "references", false, id);
    }

    public ManifestImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(context, node, Reference.class);
    }

    public void generateReferences(DOMCryptoContext context) throws MarshalException, XMLSignatureException {
        for (Object r : content_) {
            ((ReferenceImpl) r).generate(context);
        }
    }

    public String getLocalName() {
        return "Manifest";
    }

    public List getReferences() {
        return getContent();
    }
}
