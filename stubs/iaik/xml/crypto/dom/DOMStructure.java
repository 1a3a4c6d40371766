// Stand-in for the IAIK XML security toolkit's DOM structure base class: the marshal/unmarshal
// templates and the element registry behind getInstance; written from its callers and XML-DSig.
package iaik.xml.crypto.dom;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class DOMStructure extends javax.xml.crypto.dom.DOMStructure {

    private static final Node PLACEHOLDER = newDocument();
    private static final Map<String, String> REGISTRY = new ConcurrentHashMap<>();

    /** Key of the DOM user data that links an element to its structure. */
    public static final String USER_DATA = "iaik.xml.crypto.dom.DOMStructure";

    protected Node node_;
    protected int state_;
    /** Optional Id attribute of the element. */
    protected String id_;

    protected DOMStructure() {
        super(PLACEHOLDER);
    }

    protected DOMStructure(Node node) {
        super(PLACEHOLDER);
        node_ = node;
    }

    public static Document newDocument() {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Node getNode() {
        return node_;
    }

    public String getId() {
        return id_;
    }

    public abstract String getLocalName();

    public abstract String getNamespace();

    public static String getQualifiedName(String prefix, String localName) {
        return (prefix == null || prefix.length() == 0) ? localName : prefix + ":" + localName;
    }

    /** Maps the element {ns}local to a class with a (DOMCryptoContext, Node) constructor. */
    public static void register(String ns, String local, String className, boolean replace) {
        if (replace) {
            REGISTRY.put("{" + ns + "}" + local, className);
        } else {
            REGISTRY.putIfAbsent("{" + ns + "}" + local, className);
        }
    }

    public static DOMStructure getInstance(Node node, DOMCryptoContext context) throws MarshalException {
        if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }
        load("iaik.xml.crypto.dom.XmldsigDOMStructure");
        load("iaik.xml.crypto.xades.dom.XadesDOMStructure");
        String className = REGISTRY.get("{" + node.getNamespaceURI() + "}" + node.getLocalName());
        if (className == null) {
            return null;
        }
        try {
            return (DOMStructure) Class.forName(className)
                .getConstructor(DOMCryptoContext.class, Node.class).newInstance(context, node);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof MarshalException) throw (MarshalException) t;
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new MarshalException(t.toString(), t);
        } catch (ReflectiveOperationException e) {
            throw new MarshalException("Cannot create " + className, e);
        }
    }

    private static void load(String name) {
        try {
            Class.forName(name);
        } catch (ClassNotFoundException e) {
            // optional
        }
    }

    // ---------------------------------------------------------------- marshal

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Element elem = marshalElement(context, parent, nextSibling);
        Attr id = marshalIDAttribute(context, elem);
        if (id != null) {
            elem.setAttributeNodeNS(id);
            elem.setIdAttributeNode(id, true);
            context.setIdAttributeNS(elem, id.getNamespaceURI(), id.getLocalName());
        }
        marshalAttributes(context, elem);
        node_ = elem;
        elem.setUserData(USER_DATA, this, null);
        state_ = Math.max(state_, 1);
        for (Object child : getChildStructures()) {
            marshalChild(context, elem, child);
        }
        return elem;
    }

    /** Marshals one child: an own structure, a foreign KeyInfo or a plain DOM node. */
    protected void marshalChild(DOMCryptoContext context, Element elem, Object child) throws MarshalException {
        if (child instanceof DOMStructure) {
            ((DOMStructure) child).marshal(context, elem, null);
        } else if (child instanceof KeyInfo) {
            marshalKeyInfo((KeyInfo) child, context, elem, null);
        } else if (child instanceof javax.xml.crypto.dom.DOMStructure) {
            Node n = ((javax.xml.crypto.dom.DOMStructure) child).getNode();
            if (n.getOwnerDocument() != elem.getOwnerDocument()) {
                n = elem.getOwnerDocument().importNode(n, true);
            }
            elem.appendChild(n);
        } else {
            throw new MarshalException("Cannot marshal " + child);
        }
    }

    /** Marshals a JDK KeyInfo through a private context (the JDK would insert before the sign context's nextSibling). */
    protected static Element marshalKeyInfo(KeyInfo ki, DOMCryptoContext context, Node parent, Node nextSibling)
        throws MarshalException
    {
        iaik.xml.crypto.dom.DOMCryptoContext own = new iaik.xml.crypto.dom.DOMCryptoContext();
        String ds = "http://www.w3.org/2000/09/xmldsig#";
        own.putNamespacePrefix(ds, context.getNamespacePrefix(ds, context.getDefaultNamespacePrefix()));
        ki.marshal(new javax.xml.crypto.dom.DOMStructure(parent), own);
        Element kiElem = (Element) parent.getLastChild();
        if (nextSibling != null) {
            parent.insertBefore(kiElem, nextSibling);
        }
        if (ki.getId() != null) {
            kiElem.setIdAttributeNS(null, "Id", true);
            context.setIdAttributeNS(kiElem, null, "Id");
        }
        return kiElem;
    }

    protected Element marshalElement(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Document doc = parent.getNodeType() == Node.DOCUMENT_NODE ? (Document) parent : parent.getOwnerDocument();
        Element elem = createElement(context, doc, getNamespace(), getLocalName());
        parent.insertBefore(elem, nextSibling);
        declareNamespace(elem);
        return elem;
    }

    /** Creates an element with the context's prefix for the namespace. */
    protected static Element createElement(DOMCryptoContext context, Document doc, String ns, String local) {
        String prefix = context.getNamespacePrefix(ns, context.getDefaultNamespacePrefix());
        return doc.createElementNS(ns, getQualifiedName(prefix, local));
    }

    /**
     * Declares the element's namespace on it unless an ancestor's real xmlns attribute already does
     * (lookupNamespaceURI would ask the element itself once it is the document element).
     */
    protected static void declareNamespace(Element elem) {
        String prefix = elem.getPrefix();
        String attr = (prefix == null || prefix.length() == 0) ? "xmlns" : "xmlns:" + prefix;
        String ns = elem.getNamespaceURI() == null ? "" : elem.getNamespaceURI();
        String found = null;
        for (Node n = elem.getParentNode(); n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
            Attr a = ((Element) n).getAttributeNodeNS("http://www.w3.org/2000/xmlns/", attr.equals("xmlns") ? "xmlns" : prefix);
            if (a != null) {
                found = a.getValue();
                break;
            }
        }
        if (found == null ? ns.length() == 0 : found.equals(ns)) {
            return;
        }
        elem.setAttributeNS("http://www.w3.org/2000/xmlns/", attr, ns);
    }

    protected void marshalAttributes(DOMCryptoContext context, Element elem) throws MarshalException {
    }

    /** The Id attribute (in no namespace) when id_ is set, else null. */
    protected Attr marshalIDAttribute(DOMCryptoContext context, Element elem) {
        if (id_ == null) {
            return null;
        }
        Attr id = elem.getOwnerDocument().createAttributeNS(null, "Id");
        id.setValue(id_);
        return id;
    }

    protected List getChildStructures() {
        return new ArrayList();
    }

    // -------------------------------------------------------------- unmarshal

    public void unmarshal(DOMCryptoContext context) throws MarshalException {
        Element elem = (Element) node_;
        unmarshalElement(context, elem);
        unmarshalAttributes(elem.getAttributes(), context);
        unmarshalStructures(elem.getChildNodes(), context);
        state_ = Math.max(state_, 1);
    }

    protected void unmarshalElement(DOMCryptoContext context, Element elem) throws MarshalException {
        node_ = elem;
        elem.setUserData(USER_DATA, this, null);
    }

    protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException {
    }

    /** Returns the attribute's value (or null) and registers it as an Id attribute. */
    protected String unmarshalIDAttribute(NamedNodeMap attrs, DOMCryptoContext context, String name)
        throws MarshalException
    {
        Attr attr = (Attr) attrs.getNamedItemNS(null, name);
        if (attr == null) {
            return null;
        }
        Element owner = attr.getOwnerElement();
        owner.setIdAttributeNode(attr, true);
        context.setIdAttributeNS(owner, null, name);
        return attr.getValue();
    }

    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
        for (int i = 0; i < children.getLength(); i++) {
            DOMStructure child = getInstance(children.item(i), context);
            if (child != null) {
                putChildStructure(child);
            }
        }
    }

    /**
     * Reads mixed content into content: of the known elements (none when type is null) those of the
     * given type; with type null or XMLStructure any other node is kept as a plain DOMStructure.
     */
    protected void unmarshalContent(NodeList children, DOMCryptoContext context, List content, Class type)
        throws MarshalException
    {
        for (int i = 0; i < children.getLength(); i++) {
            DOMStructure s = type == null ? null : getInstance(children.item(i), context);
            if (s != null) {
                putChildStructure(s);
                if (type.isInstance(s)) {
                    content.add(s);
                }
            } else if (type == null || type == XMLStructure.class) {
                content.add(new javax.xml.crypto.dom.DOMStructure(children.item(i)));
            }
        }
    }

    protected void putChildStructure(DOMStructure child) throws MarshalException {
    }

    // ---------------------------------------------------------------- helpers

    protected byte[] getBytesFromElement(Element elem) throws MarshalException {
        try {
            return Base64.getMimeDecoder().decode(elem.getTextContent().trim());
        } catch (IllegalArgumentException e) {
            throw new MarshalException("Invalid base64 content of " + elem.getLocalName(), e);
        }
    }

    protected void addBytesToElement(Element elem, byte[] value, DOMCryptoContext context) throws MarshalException {
        elem.appendChild(elem.getOwnerDocument().createTextNode(Base64.getMimeEncoder(76, new byte[] {'\n'})
            .encodeToString(value)));
    }

    /** Adds the node-set of a subtree to nodes: elements with their attributes, text, PIs, comments when asked. */
    public static void collect(Node node, List nodes, boolean comments) {
        if (node.getNodeType() == Node.COMMENT_NODE && !comments) {
            return;
        }
        nodes.add(node);
        NamedNodeMap attrs = node.getAttributes();
        for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
            nodes.add(attrs.item(i));
        }
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            collect(c, nodes, comments);
        }
    }

    /** The first child element with the given local name, or null. */
    protected static Element childElement(Node parent, String local) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && local.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Reads an attribute without a namespace, or null. */
    protected static String attribute(NamedNodeMap attrs, String name) {
        Node a = attrs.getNamedItemNS(null, name);
        return a == null ? null : a.getNodeValue();
    }

    /** Creates and appends an attribute in no namespace when the value is not null. */
    protected static void setAttribute(Element elem, String name, String value) {
        if (value != null) {
            elem.setAttributeNS(null, name, value);
        }
    }
}
