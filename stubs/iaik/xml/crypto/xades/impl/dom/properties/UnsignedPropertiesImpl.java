// Stand-in for the XAdES toolkit's UnsignedPropertiesImpl: xades:UnsignedProperties (ETSI TS 101 903 v1.3.2, 6.2).
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class UnsignedPropertiesImpl extends XadesDOMStructure implements UnsignedProperties {

    private UnsignedSignaturePropertiesImpl unsignedSignatureProperties_;

    private UnsignedDataObjectPropertiesImpl unsignedDataObjectProperties_;

    public UnsignedPropertiesImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public UnsignedPropertiesImpl(UnsignedSignaturePropertiesImpl usp, UnsignedDataObjectPropertiesImpl udop,
            String id) {
        unsignedSignatureProperties_ = usp;
        unsignedDataObjectProperties_ = udop;
        id_ = id;
    }

    public String getLocalName() {
        return "UnsignedProperties";
    }

    public UnsignedSignatureProperties getUnsignedSignatureProperties() {
        return unsignedSignatureProperties_;
    }

    /** Adds the missing UnsignedSignatureProperties, marshalled at once when this element is. */
    public void appendUnsignedSignatureProperties(UnsignedSignaturePropertiesImpl usp, DOMCryptoContext context)
            throws MarshalException {
        unsignedSignatureProperties_ = usp;
        if (state_ >= 1) {
            usp.marshal(context, getNode(), getNode().getFirstChild());
        }
    }

    protected void putChildStructure(DOMStructure child) throws MarshalException {
        super.putChildStructure(child);
        if (child instanceof UnsignedSignaturePropertiesImpl) {
            unsignedSignatureProperties_ = (UnsignedSignaturePropertiesImpl) child;
        } else if (child instanceof UnsignedDataObjectPropertiesImpl) {
            unsignedDataObjectProperties_ = (UnsignedDataObjectPropertiesImpl) child;
        }
    }

    protected List getChildStructures() {
        return addPresent(super.getChildStructures(), unsignedSignatureProperties_, unsignedDataObjectProperties_);
    }
}
