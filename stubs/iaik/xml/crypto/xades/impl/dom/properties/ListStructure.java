// Stand-in helper for the XAdES toolkit's property classes: an element whose content is a list of
// child structures kept in document order (SigningCertificate, CRLValues, CertificateValues, ...).
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;

import org.w3c.dom.Node;

abstract class ListStructure extends XadesDOMStructure {

    protected List items_ = new ArrayList();

    ListStructure(Node node) {
        super(node);
    }

    ListStructure(List items, String id) {
        if (items != null) {
            items_.addAll(items);
        }
        id_ = id;
    }

    protected void putChildStructure(DOMStructure child) throws MarshalException {
        super.putChildStructure(child);
        items_.add(child);
    }

    protected List getChildStructures() {
        List list = super.getChildStructures();
        list.addAll(items_);
        return list;
    }

    /** The items that are instances of the given type. */
    List itemsOf(Class type) {
        List list = new ArrayList();
        for (int i = 0; i < items_.size(); i++) {
            if (type.isInstance(items_.get(i))) {
                list.add(items_.get(i));
            }
        }
        return list;
    }
}
