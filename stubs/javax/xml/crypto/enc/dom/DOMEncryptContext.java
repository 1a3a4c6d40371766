// Stand-in for the XML-Encryption API's (JSR 106) DOMEncryptContext, which the JDK lacks; only the
// member DOMUtils calls.
package javax.xml.crypto.enc.dom;

import org.w3c.dom.Node;

public class DOMEncryptContext extends javax.xml.crypto.dom.DOMCryptoContext {

    private final Node parent_;

    public DOMEncryptContext(Node parent) {
        parent_ = parent;
    }

    public Node getParent() {
        return parent_;
    }
}
