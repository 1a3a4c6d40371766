// Stand-in for the IAIK XML security toolkit's ds:Manifest structure.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dom.XmldsigDOMStructure;
import iaik.xml.crypto.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ManifestImpl extends XmldsigDOMStructure implements Manifest {

    protected List references_;
    protected String id_;

    public ManifestImpl(List references, String id) {
        references_ = Utils.copyList(references, Reference.class, "references", false, false);
        id_ = id;
    }

    public ManifestImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        references_ = new ArrayList();
        unmarshal(context);
    }

    protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException {
        super.unmarshalAttributes(attrs, context);
        id_ = unmarshalIDAttribute(attrs, context, "Id");
    }

    protected void putChildStructure(DOMStructure child) throws MarshalException {
        super.putChildStructure(child);
        if (child instanceof Reference) {
            references_.add(child);
        }
    }

    protected Attr marshalIDAttribute(DOMCryptoContext context, Element elem) {
        Attr id = super.marshalIDAttribute(context, elem);
        if (id_ != null) {
            id = elem.getOwnerDocument().createAttributeNS(null, "Id");
            id.setValue(id_);
        }
        return id;
    }

    protected List getChildStructures() {
        List children = super.getChildStructures();
        children.addAll(references_);
        return children;
    }

    public void generateReferences(DOMCryptoContext context) throws MarshalException, XMLSignatureException {
        for (Object r : references_) {
            ((ReferenceImpl) r).generate(context);
        }
    }

    public String getLocalName() {
        return "Manifest";
    }

    public List getReferences() {
        return Collections.unmodifiableList(references_);
    }

    public String getId() {
        return id_;
    }
}
