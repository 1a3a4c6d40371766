// Stand-in for the XAdES toolkit's ClaimedRoleImpl: xades:ClaimedRole (ETSI TS 101 903 v1.3.2); made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.ClaimedRole;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class ClaimedRoleImpl extends AnyType implements ClaimedRole {

    public ClaimedRoleImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public ClaimedRoleImpl(List content) {
        super(content);
    }

    public String getLocalName() {
        return "ClaimedRole";
    }
}
