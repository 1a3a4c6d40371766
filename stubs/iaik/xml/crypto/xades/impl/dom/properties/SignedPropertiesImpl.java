// Stand-in for the XAdES toolkit's SignedPropertiesImpl: xades:SignedProperties (ETSI TS 101 903 v1.3.2, 6.2).
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class SignedPropertiesImpl extends XadesDOMStructure implements SignedProperties {

    private SignedSignaturePropertiesImpl signedSignatureProperties_;

    private SignedDataObjectPropertiesImpl signedDataObjectProperties_;

    public SignedPropertiesImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public SignedPropertiesImpl(SignedSignaturePropertiesImpl ssp, SignedDataObjectPropertiesImpl sdop, String id) {
        signedSignatureProperties_ = ssp;
        signedDataObjectProperties_ = sdop;
        id_ = id;
    }

    public String getLocalName() {
        return "SignedProperties";
    }

    public SignedSignatureProperties getSignedSignatureProperties() {
        return signedSignatureProperties_;
    }

    protected void putChildStructure(DOMStructure child) throws MarshalException {
        super.putChildStructure(child);
        if (child instanceof SignedSignaturePropertiesImpl) {
            signedSignatureProperties_ = (SignedSignaturePropertiesImpl) child;
        } else if (child instanceof SignedDataObjectPropertiesImpl) {
            signedDataObjectProperties_ = (SignedDataObjectPropertiesImpl) child;
        }
    }

    protected List getChildStructures() {
        return addPresent(super.getChildStructures(), signedSignatureProperties_, signedDataObjectProperties_);
    }
}
