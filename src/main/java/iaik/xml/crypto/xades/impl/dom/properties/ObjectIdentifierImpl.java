/*
 * Models an XAdES object-identifier element with a mandatory Identifier child, an optional
 * Description text and optional DocumentationReferences, read from and written to DOM. Reading
 * runs through unmarshal, which fills the fields via unmarshalStructures and putChildStructure and
 * then takes on the element's real local name, so that name is written back. marshal creates the
 * children in the order Identifier, Description, DocumentationReferences. Both constructors make
 * sure the identifier is non-null, and getQualifier and marshal depend on that.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObjectIdentifierImpl extends XadesDOMStructure implements
        ObjectIdentifier
{

    /**
     * Default element name. unmarshal replaces it with the local name of the element that was
     * read, so getLocalName reports that name.
     */
    private String localName = "ObjectIdentifier";

    private DocumentationReferencesImpl documentationReferences;

    private String description;

    private IdentifierImpl identifier;

    protected void unmarshalStructures(NodeList content, DOMCryptoContext context)
            throws MarshalException
    {
        if (content == null) {
            // nothing to do
            return;
        }

        // process child structures
        Node child;
        DOMStructure childStructure;
        for (int i = 0; i < content.getLength(); i++) {
            child = content.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                // ignore others
                continue;
            }

            // The namespace is compared as an exact string, so a child in any other namespace, or
            // in no namespace, is skipped without error.
            if (!"http://uri.etsi.org/01903/v1.3.2#".equals(child.getNamespaceURI())) {
                // sanity check - ignore unknown elements
                continue;
            }

            // Description has no structure class, so its concatenated text is kept as a plain
            // string. A repeated Description overwrites the earlier one.
            if (child.getLocalName().equals("Description")) {
                description = DOMUtils.getAllTextFromChildren((Element) child);
            } else {
                // Other children go through the DOMStructure factory. A null result means no class
                // handles the element, and it is dropped.
                childStructure = DOMStructure.getInstance(child, context);
                if (childStructure != null) {
                    putChildStructure(childStructure);
                }
            }
        }
    }

    public void unmarshal(DOMCryptoContext context) throws MarshalException
    {
        super.unmarshal(context);
        // This runs after super.unmarshal has bound the node, so the stored name matches the
        // element that was actually read.
        setLocalName(getNode().getLocalName());
    }

    public void setLocalName(String localName)
    {
        this.localName = localName;
    }

    /**
     * Identifier and DocumentationReferences children are recorded in their fields after they are
     * registered with the base. Any other structure is only registered.
     */
    protected void putChildStructure(DOMStructure childStructure)
            throws MarshalException
    {
        super.putChildStructure(childStructure);
        if (childStructure instanceof IdentifierImpl) {
            identifier = (IdentifierImpl) childStructure;
            return;
        }

        if (childStructure instanceof DocumentationReferencesImpl) {
            documentationReferences = (DocumentationReferencesImpl) childStructure;
            return;
        }
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
            throws MarshalException
    {
        Node localNode = super.marshal(context, parent, nextSibling);
        // Registers the identifier with the base, then marshals it as the first child of this
        // element.
        super.putChildStructure(identifier);
        identifier.marshal(context, getNode(), null);

        // Description is built directly as a prefixed element in the XAdES namespace. It uses the
        // context's prefix for that namespace, or the default prefix, and is appended after the
        // identifier.
        if (description != null) {
            Element descriptionElement = DOMUtils.getOwnerDocument(parent)
                    .createElementNS(
                            "http://uri.etsi.org/01903/v1.3.2#",
                            DOMStructure.getQualifiedName(context
                                    .getNamespacePrefix(
                                            "http://uri.etsi.org/01903/v1.3.2#", context
                                                    .getDefaultNamespacePrefix()),
                                    "Description"));
            DOMUtils.addTextToElement(descriptionElement, description);
            localNode.appendChild(descriptionElement);
        }

        // When absent, this is left out entirely, so no empty DocumentationReferences element is
        // written.
        if (documentationReferences != null) {
            super.putChildStructure(documentationReferences);
            documentationReferences.marshal(context, getNode(), null);
        }

        return localNode;
    }

    public Identifier.Qualifier getQualifier()
    {
        return identifier.getQualifier();
    }

    public String getLocalName()
    {
        return localName;
    }

    public Identifier getIdentifer()
    {
        return identifier;
    }

    public List getDocumentationReferences()
    {
        // Returns null rather than an empty list when there are no documentation references.
        return documentationReferences != null ? documentationReferences
                .getReferences() : null;
    }

    public String getDescription()
    {
        return description;
    }

    public ObjectIdentifierImpl(DOMCryptoContext context, Node node) throws MarshalException
    {
        super(node);

        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }

        // Parsing happens here. An element without an Identifier child is rejected with
        // MarshalException.
        unmarshal(context);
        if (identifier == null) {
            throw new MarshalException("The content of element '" + node
                    + "' is not complete.");
        }
    }

    public ObjectIdentifierImpl(String identifier, Identifier.Qualifier qualifier,
            String description, List documentationReferences)
    {
        if (identifier == null) {
            throw new NullPointerException("Argument 'identifier' must not be null");
        }

        this.identifier = new IdentifierImpl(qualifier, identifier);
        this.description = description;
        // Null and empty lists are treated alike, and no DocumentationReferences structure is
        // created.
        if (documentationReferences != null && !documentationReferences.isEmpty()) {
            this.documentationReferences = new DocumentationReferencesImpl(
                    documentationReferences);
        }
    }

}
