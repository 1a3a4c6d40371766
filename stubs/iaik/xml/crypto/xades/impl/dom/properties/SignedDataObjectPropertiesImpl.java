// Stand-in for the XAdES toolkit's SignedDataObjectPropertiesImpl: xades:SignedDataObjectProperties (ETSI TS
// 101 903 v1.3.2, 6.2.1); made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.SignedDataObjectProperties;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class SignedDataObjectPropertiesImpl extends ListStructure implements SignedDataObjectProperties {

    public SignedDataObjectPropertiesImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public SignedDataObjectPropertiesImpl(List dataObjectFormats, List commitmentTypeIndications,
            List allDataObjectsTimeStamps, List individualDataObjectsTimeStamps, String id) {
        super(null, id);
        List[] lists = {dataObjectFormats, commitmentTypeIndications, allDataObjectsTimeStamps,
            individualDataObjectsTimeStamps};
        for (int i = 0; i < lists.length; i++) {
            if (lists[i] != null) {
                items_.addAll(lists[i]);
            }
        }
    }

    public String getLocalName() {
        return "SignedDataObjectProperties";
    }
}
