/*
 * Represents an XAdES ObjectReference element whose only content is a URI held as element text,
 * exposed through DOMURIReference. The URI comes either from the string constructor or from the
 * text read by unmarshalElement. marshalElement writes it back as text inside the element the base
 * class creates.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ObjectReferenceImpl extends XadesDOMStructure implements DOMURIReference
{

    private String uri;

    protected void unmarshalElement(DOMCryptoContext context, Element node)
            throws MarshalException
    {
        super.unmarshalElement(context, node);
        // the element content is the referenced URI
        uri = DOMUtils.getAllTextFromChildren(node);
    }

    protected Element marshalElement(DOMCryptoContext context, Node parent,
            Node nextSibling) throws MarshalException
    {
        Element localNode = super.marshalElement(context, parent, nextSibling);
        DOMUtils.addTextToElement(localNode, uri);
        return localNode;
    }

    public String getURI()
    {
        return uri;
    }

    /**
     * No Type attribute is modelled, so the type is always null.
     */
    public String getType()
    {
        return null;
    }

    public String getLocalName()
    {
        return "ObjectReference";
    }

    /**
     * The here node is this structure's own DOM node.
     */
    public Node getHere()
    {
        return getNode();
    }

    public ObjectReferenceImpl(DOMCryptoContext context, Node node) throws MarshalException
    {
        super(node);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }

        unmarshal(context);
    }

    public ObjectReferenceImpl(String uri)
    {
        this.uri = uri;
    }

}
