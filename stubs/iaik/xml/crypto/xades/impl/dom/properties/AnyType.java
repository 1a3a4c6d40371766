// Stand-in for the XAdES toolkit's AnyType: mixed content (child structures, other DOM nodes) kept as is.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AnyType extends XadesDOMStructure {

    protected List content_ = new ArrayList();

    public AnyType(Node node) {
        super(node);
    }

    public AnyType(List content) {
        if (content != null) {
            content_.addAll(content);
        }
    }

    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
        unmarshalContent(children, context, content_, XMLStructure.class);
    }

    protected List getChildStructures() {
        List list = super.getChildStructures();
        list.addAll(content_);
        return list;
    }
}
