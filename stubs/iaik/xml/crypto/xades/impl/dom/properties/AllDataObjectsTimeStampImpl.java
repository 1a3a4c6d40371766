// Stand-in for the XAdES toolkit's AllDataObjectsTimeStampImpl: xades:AllDataObjectsTimeStamp (ETSI TS 101 903 v1.3.2);
// made only through the factory, never by the signing code.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.AllDataObjectsTimeStamp;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class AllDataObjectsTimeStampImpl extends XAdESTimeStampImpl implements AllDataObjectsTimeStamp {

    public AllDataObjectsTimeStampImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public AllDataObjectsTimeStampImpl(List includes, CanonicalizationMethodImpl canonicalizationMethod, String id, String encoding) {
        super(includes, canonicalizationMethod, id, encoding);
    }

    public String getLocalName() {
        return "AllDataObjectsTimeStamp";
    }
}
