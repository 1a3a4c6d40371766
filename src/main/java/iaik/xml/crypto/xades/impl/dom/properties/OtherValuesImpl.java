/*
 * Holds the entries of an OtherValues element in otherValues_, in document order. Parsing accepts
 * only element children named OtherValue. Each becomes a structure from the DOMStructure factory
 * or, failing that, a catch-all AnyType that is still named OtherValue. marshal walks the same
 * list and writes each entry under the new element, either by marshalling library structures or by
 * appending raw DOM nodes from javax DOMStructure wrappers.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OtherValuesImpl extends XadesDOMStructure
{
    protected List otherValues_ = new ArrayList();

    protected void unmarshalStructures(NodeList content, DOMCryptoContext context)
            throws MarshalException
    {
        if (content == null) {
            // nothing to do
            return;
        }

        Node child;
        DOMStructure childStructure;
        for (int i = 0; i < content.getLength(); i++) {
            child = content.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                // ignore others
                continue;
            }

            // Matching uses the local name only, with no namespace test. Elements with any other
            // name are skipped.
            if (child.getLocalName().equals("OtherValue")) {
                childStructure = DOMStructure.getInstance(child, context);
                if (childStructure != null) {
                    putChildStructure(childStructure);
                } else {
                    // could not be processed - put into the catch all element
                    putChildStructure(new AnyType(child){
                        // The override keeps the unrecognised element's content under the name
                        // OtherValue, so it is written back under that name.
                        public String getLocalName()
                        {
                            return "OtherValue";
                        }
                    });
                }
            }
        }
    }

    protected void putChildStructure(DOMStructure childStructure)
            throws MarshalException
    {
        super.putChildStructure(childStructure);
        // Every structure passed in is listed, with no type filter.
        otherValues_.add(childStructure);
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
            throws MarshalException
    {
        Node localNode = super.marshal(context, parent, nextSibling);
        Node child;
        for (Iterator it = otherValues_.iterator(); it.hasNext();) {
            XMLStructure me = (XMLStructure) it.next();
            // Library DOMStructure instances are registered with the base and marshalled as
            // children of this element's node.
            if (me instanceof DOMStructure) {
                DOMStructure ds = (DOMStructure) me;
                super.putChildStructure(ds);
                ds.marshal(context, getNode(), null);
            } else if (me instanceof javax.xml.crypto.dom.DOMStructure) {
                child = ((javax.xml.crypto.dom.DOMStructure) me).getNode();
                // A node from another document cannot be appended directly, so it is first
                // deep-imported into this element's document.
                if (child.getOwnerDocument() != localNode.getOwnerDocument()) {
                    child = localNode.getOwnerDocument().importNode(child, true);
                }
                localNode.appendChild(child);
                continue;
            } else {
                // An entry of neither kind cannot be written, and it aborts marshalling.
                throw new MarshalException(
                        "XMLObject supports the DOM marshaling mechanism only");
            }
        }

        return localNode;
    }

    public List getOtherValues()
    {
        return Collections.unmodifiableList(this.otherValues_);
    }

    public String getLocalName()
    {
        return "OtherValues";
    }

    public OtherValuesImpl(DOMCryptoContext context, Node node) throws MarshalException
    {
        super(node);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }

        unmarshal(context);
    }

    public OtherValuesImpl(List otherValues)
    {
        // A null list keeps the initial empty list, which gives an element with no entries. A
        // non-null list is used as given.
        if (otherValues != null) {
            otherValues_ = otherValues;
        }
    }

}
