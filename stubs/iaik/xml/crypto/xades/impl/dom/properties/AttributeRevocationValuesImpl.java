// Stand-in for the XAdES toolkit's AttributeRevocationValuesImpl: xades:AttributeRevocationValues (ETSI TS 101 903 v1.3.2); made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.AttributeRevocationValues;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class AttributeRevocationValuesImpl extends RevocationValuesImpl implements AttributeRevocationValues {

    public AttributeRevocationValuesImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(context, node);
    }

    public AttributeRevocationValuesImpl(List crlValues, List ocspValues, List otherValues, String id) {
        super(crlValues, ocspValues, otherValues, id);
    }

    public String getLocalName() {
        return "AttributeRevocationValues";
    }
}
