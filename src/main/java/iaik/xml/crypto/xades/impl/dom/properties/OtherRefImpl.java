/*
 * Binds the generic AnyType container to the element name OtherRef. The node constructor rejects a
 * null context and parses the element at once. The list constructor passes the given content to
 * AnyType for later marshalling.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.OtherRef;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class OtherRefImpl extends AnyType implements OtherRef
{

    public String getLocalName()
    {
        return "OtherRef";
    }

    public OtherRefImpl(DOMCryptoContext context, Node node) throws MarshalException
    {
        super(node);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        unmarshal(context);
    }

    public OtherRefImpl(List other)
    {
        super(other);
    }

}
