// Stand-in for the XAdES toolkit's SignatureProductionPlaceImpl: xades:SignatureProductionPlace (ETSI TS 101
// 903 v1.3.2, 7.2.7); made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.SignatureProductionPlace;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * City, StateOrProvince, PostalCode and CountryName are kept in that order in one array, and are
 * written and read as child text elements by matching index.
 */
public class SignatureProductionPlaceImpl extends XadesDOMStructure implements SignatureProductionPlace {

    private static final String[] NAMES = {"City", "StateOrProvince", "PostalCode", "CountryName"};

    private String[] values_ = new String[4];

    public SignatureProductionPlaceImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public SignatureProductionPlaceImpl(String city, String stateOrProvince, String postalCode,
            String countryName) {
        values_ = new String[] {city, stateOrProvince, postalCode, countryName};
    }

    public String getLocalName() {
        return "SignatureProductionPlace";
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Node node = super.marshal(context, parent, nextSibling);
        for (int i = 0; i < NAMES.length; i++) {
            appendText(context, node, NAMES[i], values_[i]);
        }
        return node;
    }

    protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
        super.unmarshalElement(context, element);
        for (int i = 0; i < NAMES.length; i++) {
            values_[i] = childText(element, NAMES[i]);
        }
    }
}
