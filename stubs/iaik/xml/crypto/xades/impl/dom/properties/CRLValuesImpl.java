// Stand-in for the XAdES toolkit's CRLValues container: xades:CRLValues (ETSI TS 101 903 v1.3.2, 7.6.2).
package iaik.xml.crypto.xades.impl.dom.properties;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class CRLValuesImpl extends ListStructure {

    public CRLValuesImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public CRLValuesImpl(List crlValues) {
        super(crlValues, null);
    }

    public String getLocalName() {
        return "CRLValues";
    }

    public List getCRLValues() {
        return itemsOf(EncapsulatedCRLValueImpl.class);
    }
}
