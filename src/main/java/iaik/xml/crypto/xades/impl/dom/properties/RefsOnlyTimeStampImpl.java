/*
 * Specialises XAdESTimeStampImpl for the RefsOnlyTimeStamp element. The four package-private
 * include methods all return true, telling the base time-stamp code that complete and attribute
 * certificate references and complete and attribute revocation references are all covered.
 * Construction either parses a node with a non-null context or passes the includes,
 * canonicalization method, id and encoding to the base.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.RefsOnlyTimeStamp;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class RefsOnlyTimeStampImpl extends XAdESTimeStampImpl implements RefsOnlyTimeStamp
{

    public String getLocalName()
    {
        return "RefsOnlyTimeStamp";
    }

    boolean includesAttributeRevocationRefs()
    {
        return true;
    }

    boolean includesAttributeCertificateRefs()
    {
        return true;
    }

    boolean includesCompleteRevocationRefs()
    {
        return true;
    }

    boolean includesCompleteCertificateRefs()
    {
        return true;
    }

    public RefsOnlyTimeStampImpl(DOMCryptoContext context, Node node) throws MarshalException
    {
        super(node);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        unmarshal(context);
    }

    public RefsOnlyTimeStampImpl(List includes,
            CanonicalizationMethodImpl canonicalizationMethod, String id,
            String encoding)
    {
        super(includes, canonicalizationMethod, id, encoding);
    }

}
