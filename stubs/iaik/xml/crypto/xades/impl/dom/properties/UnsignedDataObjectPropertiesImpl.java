// Stand-in for the XAdES toolkit's UnsignedDataObjectPropertiesImpl: xades:UnsignedDataObjectProperties (ETSI TS 101 903 v1.3.2); made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.UnsignedDataObjectProperties;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class UnsignedDataObjectPropertiesImpl extends ListStructure implements UnsignedDataObjectProperties {

    public UnsignedDataObjectPropertiesImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public UnsignedDataObjectPropertiesImpl(List properties, String id) {
        super(properties, id);
    }

    public String getLocalName() {
        return "UnsignedDataObjectProperties";
    }
}
