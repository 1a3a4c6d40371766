// Stand-in for the XAdES toolkit's RevocationValuesImpl: xades:RevocationValues (ETSI TS 101 903 v1.3.2,
// 7.6.2), CRLValues, OCSPValues and OtherValues, each only when not empty.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.RevocationValues;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Adds CRLValues, OCSPValues and OtherValues children only for non-empty lists; getCRLValues reads
 * the first CRLValues child or gives an empty list.
 */
public class RevocationValuesImpl extends ListStructure implements RevocationValues {

    public RevocationValuesImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public RevocationValuesImpl(List crlValues, List ocspValues, List otherValues, String id) {
        super(null, id);
        if (crlValues != null && !crlValues.isEmpty()) {
            items_.add(new CRLValuesImpl(crlValues));
        }
        if (ocspValues != null && !ocspValues.isEmpty()) {
            items_.add(new OCSPValuesImpl(ocspValues));
        }
        if (otherValues != null && !otherValues.isEmpty()) {
            items_.add(new OtherValuesImpl(otherValues));
        }
    }

    public String getLocalName() {
        return "RevocationValues";
    }

    public List getCRLValues() {
        List crls = itemsOf(CRLValuesImpl.class);
        return crls.isEmpty() ? new ArrayList() : ((CRLValuesImpl) crls.get(0)).getCRLValues();
    }
}
