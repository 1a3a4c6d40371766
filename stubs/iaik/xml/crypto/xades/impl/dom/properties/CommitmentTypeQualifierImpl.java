// Stand-in for the XAdES toolkit's CommitmentTypeQualifierImpl: xades:CommitmentTypeQualifier (ETSI TS 101 903 v1.3.2); made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.CommitmentTypeQualifier;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class CommitmentTypeQualifierImpl extends AnyType implements CommitmentTypeQualifier {

    public CommitmentTypeQualifierImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public CommitmentTypeQualifierImpl(List content) {
        super(content);
    }

    public String getLocalName() {
        return "CommitmentTypeQualifier";
    }
}
