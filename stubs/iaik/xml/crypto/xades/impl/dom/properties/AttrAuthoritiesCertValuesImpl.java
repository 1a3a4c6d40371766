// Stand-in for the XAdES toolkit's AttrAuthoritiesCertValuesImpl: xades:AttrAuthoritiesCertValues (ETSI TS 101 903 v1.3.2); made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.AttrAuthoritiesCertValues;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class AttrAuthoritiesCertValuesImpl extends CertificateValuesImpl implements AttrAuthoritiesCertValues {

    public AttrAuthoritiesCertValuesImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(context, node);
    }

    public AttrAuthoritiesCertValuesImpl(List certificates, String id) {
        super(certificates, id);
    }

    public String getLocalName() {
        return "AttrAuthoritiesCertValues";
    }
}
