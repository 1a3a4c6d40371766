// Stand-in for the XAdES toolkit's SignerRoleImpl: xades:SignerRole (ETSI TS 101 903 v1.3.2, 7.2.8),
// ClaimedRoles and CertifiedRoles; made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.SignerRole;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SignerRoleImpl extends XadesDOMStructure implements SignerRole {

    private List claimed_ = new ArrayList();

    private List certified_ = new ArrayList();

    public SignerRoleImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public SignerRoleImpl(List claimedRoles, List certifiedRoles) {
        if (claimedRoles != null) {
            claimed_.addAll(claimedRoles);
        }
        if (certifiedRoles != null) {
            certified_.addAll(certifiedRoles);
        }
    }

    public String getLocalName() {
        return "SignerRole";
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Node node = super.marshal(context, parent, nextSibling);
        List[] lists = {claimed_, certified_};
        String[] names = {"ClaimedRoles", "CertifiedRoles"};
        for (int i = 0; i < 2; i++) {
            if (!lists[i].isEmpty()) {
                Element e = newElement(context, node, XADES_NS, names[i]);
                node.appendChild(e);
                for (int j = 0; j < lists[i].size(); j++) {
                    ((DOMStructure) lists[i].get(j)).marshal(context, e, null);
                }
            }
        }
        return node;
    }

    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
        for (int i = 0; i < children.getLength(); i++) {
            NodeList roles = children.item(i).getChildNodes();
            for (int j = 0; j < roles.getLength(); j++) {
                DOMStructure s = roles.item(j).getNodeType() == Node.ELEMENT_NODE
                        ? DOMStructure.getInstance(roles.item(j), context) : null;
                if (s instanceof ClaimedRoleImpl) {
                    claimed_.add(s);
                } else if (s instanceof CertifiedRoleImpl) {
                    certified_.add(s);
                }
            }
        }
    }
}
