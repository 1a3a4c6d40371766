// Stand-in for the IAIK XML security toolkit's public DOMCryptoContext (the JDK's constructor is protected).
package iaik.xml.crypto.dom;

public class DOMCryptoContext extends javax.xml.crypto.dom.DOMCryptoContext {

    public DOMCryptoContext() {
    }
}
