// Stand-in for the IAIK XML security toolkit's URIDereferencerImpl: same-document references go to
// the JDK's own dereferencer (after registering a not yet known Id), references whose here-node is
// no attribute are resolved here, other URIs are read relative to the context's base URI.
package iaik.xml.crypto.utils;

import iaik.xml.crypto.dom.DOMStructure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class URIDereferencerImpl implements URIDereferencer {

    public URIDereferencerImpl() {
    }

    public Data dereference(URIReference reference, XMLCryptoContext context) throws URIReferenceException {
        String uri = reference.getURI();
        if (uri == null) {
            throw new URIReferenceException("A reference without URI cannot be dereferenced.");
        }
        if (uri.length() == 0 || uri.startsWith("#")) {
            Node here = reference instanceof DOMURIReference ? ((DOMURIReference) reference).getHere() : null;
            if (here == null) {
                throw new URIReferenceException("No here-node for the same-document reference " + uri);
            }
            Document doc = here.getNodeType() == Node.DOCUMENT_NODE ? (Document) here : here.getOwnerDocument();
            Node root = uri.length() == 0 || uri.startsWith("#xpointer(") ? doc : findById(uri.substring(1), doc, context);
            if (here instanceof Attr) {
                return JdkXmlDsig.signatureFactory().getURIDereferencer().dereference(reference, context);
            }
            if (root == null || uri.startsWith("#xpointer(")) {
                throw new URIReferenceException("Cannot resolve " + uri);
            }
            List nodes = new ArrayList();
            DOMStructure.collect(root, nodes, false);
            return (NodeSetData) nodes::iterator;
        }
        try {
            String base = context.getBaseURI();
            java.net.URI abs = base == null ? new java.net.URI(uri) : new java.net.URI(base).resolve(uri);
            return new OctetStreamData(abs.toURL().openStream(), uri, null);
        } catch (Exception e) {
            throw new URIReferenceException("Cannot read " + uri, e);
        }
    }

    /** Finds the element with that Id and registers the Id with the DOM and the context. */
    private static Element findById(String id, Document doc, XMLCryptoContext context) {
        if (context instanceof DOMCryptoContext) {
            Element e = ((DOMCryptoContext) context).getElementById(id);
            if (e != null) {
                return e;
            }
        }
        Element e = doc.getElementById(id);
        if (e == null) {
            e = search(doc.getDocumentElement(), id);
        }
        if (e != null && context instanceof DOMCryptoContext) {
            for (String name : new String[] {"Id", "ID", "id"}) {
                if (id.equals(e.getAttributeNS(null, name))) {
                    e.setIdAttributeNS(null, name, true);
                    ((DOMCryptoContext) context).setIdAttributeNS(e, null, name);
                    break;
                }
            }
        }
        return e;
    }

    private static Element search(Element e, String id) {
        if (id.equals(e.getAttributeNS(null, "Id")) || id.equals(e.getAttributeNS(null, "ID"))
            || id.equals(e.getAttributeNS(null, "id"))) {
            return e;
        }
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                Element found = search((Element) c, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
