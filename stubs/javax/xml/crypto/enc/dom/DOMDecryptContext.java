// Stand-in for the XML-Encryption API's (JSR 106) DOMDecryptContext, which the JDK lacks; only the
// member DOMUtils calls.
package javax.xml.crypto.enc.dom;

import org.w3c.dom.Node;

public class DOMDecryptContext extends javax.xml.crypto.dom.DOMCryptoContext {

    private final Node encryptedData_;

    public DOMDecryptContext(Node encryptedData) {
        encryptedData_ = encryptedData;
    }

    public Node getEncryptedData() {
        return encryptedData_;
    }
}
