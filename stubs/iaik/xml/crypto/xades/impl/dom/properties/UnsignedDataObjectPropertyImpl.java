// Stand-in for the XAdES toolkit's UnsignedDataObjectPropertyImpl: xades:UnsignedDataObjectProperty (ETSI TS 101 903 v1.3.2); made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.UnsignedDataObjectProperty;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class UnsignedDataObjectPropertyImpl extends AnyType implements UnsignedDataObjectProperty {

    public UnsignedDataObjectPropertyImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public UnsignedDataObjectPropertyImpl(List content) {
        super(content);
    }

    public String getLocalName() {
        return "UnsignedDataObjectProperty";
    }
}
