// Stand-in helper for the XAdES toolkit's property classes: an element whose content is one text value.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

abstract class TextStructure extends XadesDOMStructure {

    protected String text_;

    TextStructure(Node node) {
        super(node);
    }

    TextStructure(String text) {
        if (text == null) {
            throw new NullPointerException(getClass().getName() + ": text must not be null");
        }
        text_ = text;
    }

    protected Element marshalElement(DOMCryptoContext context, Node parent, Node nextSibling)
            throws MarshalException {
        Element e = super.marshalElement(context, parent, nextSibling);
        e.appendChild(e.getOwnerDocument().createTextNode(text_));
        return e;
    }

    protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
        super.unmarshalElement(context, element);
        text_ = element.getTextContent().trim();
    }
}
