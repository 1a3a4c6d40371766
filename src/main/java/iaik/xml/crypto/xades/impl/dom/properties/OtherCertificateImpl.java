/*
 * Binds the generic AnyType content container to the element name OtherCertificate. The node
 * constructor parses immediately with the given context, and the list constructor hands the
 * content to AnyType.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.OtherCertificate;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class OtherCertificateImpl extends AnyType implements OtherCertificate
{

    public String getLocalName()
    {
        return "OtherCertificate";
    }

    public OtherCertificateImpl(DOMCryptoContext context, Node node) throws MarshalException
    {
        super(node);
        unmarshal(context);
    }

    public OtherCertificateImpl(List other)
    {
        super(other);
    }

}
