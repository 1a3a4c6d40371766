// Stand-in for the IAIK XML security toolkit's ds:SignatureProperties structure.
package iaik.xml.crypto.dsig;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.SignatureProperties;
import javax.xml.crypto.dsig.SignatureProperty;

import org.w3c.dom.Node;

public class SignaturePropertiesImpl extends ContentStructure implements SignatureProperties {

    public SignaturePropertiesImpl(List properties, String id) {
        super(properties, SignatureProperty.class, "properties", false, id);
    }

    public SignaturePropertiesImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(context, node, SignatureProperty.class);
    }

    public String getLocalName() {
        return "SignatureProperties";
    }

    public List getProperties() {
        return getContent();
    }
}
