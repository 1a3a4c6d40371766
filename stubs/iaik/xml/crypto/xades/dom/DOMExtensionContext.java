// Stand-in for the XAdES toolkit's DOMExtensionContext: the context in which properties are added to an
// existing signature; it takes over the base URI, key selector, dereferencer and Id map of a validate context.
package iaik.xml.crypto.xades.dom;

import java.util.Iterator;
import java.util.Map;

import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;

public class DOMExtensionContext extends DOMCryptoContext {

    private final XMLCryptoContext base;

    public DOMExtensionContext(XMLCryptoContext context) {
        base = context;
        setBaseURI(context.getBaseURI());
        setKeySelector(context.getKeySelector());
        setURIDereferencer(context.getURIDereferencer());
        setDefaultNamespacePrefix(context.getDefaultNamespacePrefix());
        if (context instanceof DOMCryptoContext) {
            for (Iterator it = ((DOMCryptoContext) context).iterator(); it.hasNext();) {
                Element e = (Element) ((Map.Entry) it.next()).getValue();
                if (e.hasAttributeNS(null, "Id")) {
                    setIdAttributeNS(e, null, "Id");
                }
            }
        }
    }

    public Object getProperty(String name) {
        Object value = super.getProperty(name);
        return value != null ? value : base.getProperty(name);
    }

    public Object get(Object key) {
        Object value = super.get(key);
        return value != null ? value : base.get(key);
    }
}
