// Stand-in for the IAIK XML security toolkit's base of the XML-Encryption structures (only loaded by name).
package iaik.xml.crypto.dom;

import org.w3c.dom.Node;

public abstract class XencDOMStructure extends DOMStructure {

    protected XencDOMStructure() {
    }

    protected XencDOMStructure(Node node) {
        super(node);
    }

    public String getNamespace() {
        return "http://www.w3.org/2001/04/xmlenc#";
    }
}
