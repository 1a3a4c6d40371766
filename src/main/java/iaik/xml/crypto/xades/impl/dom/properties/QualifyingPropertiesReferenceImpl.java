/*
 * Represents an XAdES QualifyingPropertiesReference as a ReferenceType placed in the XAdES
 * namespace rather than the XML Signature one. In this class isFeatureSupported reports FEATURE as
 * unsupported, so both constructors end by throwing RuntimeException after the base has been set
 * up. getTransforms also throws instead of returning a list.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.ReferenceType;
import iaik.xml.crypto.xades.QualifyingPropertiesReference;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class QualifyingPropertiesReferenceImpl extends ReferenceType implements
        QualifyingPropertiesReference
{

    public static final String FEATURE = "http://uri.etsi.org/01903/v1.3.2##QualifyingPropertiesReference";

    public boolean isFeatureSupported(String feature)
    {
        // Only this exact feature string is answered here. Every other feature is delegated to the
        // base class.
        if (feature.equals(FEATURE)) {
            return false;
        }

        return super.isFeatureSupported(feature);
    }

    public List getTransforms()
    {
        throw new RuntimeException("QualifyingPropertiesReference Transforms are not defined in "
                + "http://uri.etsi.org/01903/v1.3.2#");
    }

    public String getNamespace()
    {
        return "http://uri.etsi.org/01903/v1.3.2#";
    }

    public String getLocalName()
    {
        return "QualifyingPropertiesReference";
    }

    public QualifyingPropertiesReferenceImpl(DOMCryptoContext context, Node node) throws MarshalException
    {
        super(node);

        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        unmarshal(context);
        if (!isFeatureSupported(FEATURE)) {
            throw new RuntimeException("Not Supported");
        }
    }

    public QualifyingPropertiesReferenceImpl(String uri, List transforms, String id)
    {
        // uri, transforms and id are passed through, and null goes to the base's third argument.
        super(uri, transforms, null, id);
        if (!isFeatureSupported(FEATURE)) {
            throw new RuntimeException("Not Supported");
        }
    }

}
