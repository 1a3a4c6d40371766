package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.OtherValue;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * OtherValue with arbitrary content handled by AnyType; only the element name is fixed here.
 */
public class OtherValueImpl extends AnyType implements OtherValue
{

    public String getLocalName()
    {
        return "OtherValue";
    }

    public OtherValueImpl(DOMCryptoContext context, Node node) throws MarshalException
    {
        super(node);
        // context is passed to unmarshal without a null check here.
        unmarshal(context);
    }

    public OtherValueImpl(List content)
    {
        super(content);
    }

}
