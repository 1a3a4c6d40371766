// Stand-in for the IAIK XML security toolkit's ds:SignatureProperties structure.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dom.XmldsigDOMStructure;
import iaik.xml.crypto.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.SignatureProperties;
import javax.xml.crypto.dsig.SignatureProperty;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SignaturePropertiesImpl extends XmldsigDOMStructure implements SignatureProperties {

    protected List properties_;
    protected String id_;

    public SignaturePropertiesImpl(List properties, String id) {
        properties_ = Utils.copyList(properties, SignatureProperty.class, "properties", false, false);
        id_ = id;
    }

    public SignaturePropertiesImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        properties_ = new ArrayList();
        unmarshal(context);
    }

    protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException {
        super.unmarshalAttributes(attrs, context);
        id_ = unmarshalIDAttribute(attrs, context, "Id");
    }

    protected void putChildStructure(DOMStructure child) throws MarshalException {
        super.putChildStructure(child);
        if (child instanceof SignatureProperty) {
            properties_.add(child);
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
        children.addAll(properties_);
        return children;
    }

    public String getLocalName() {
        return "SignatureProperties";
    }

    public List getProperties() {
        return Collections.unmodifiableList(properties_);
    }

    public String getId() {
        return id_;
    }
}
