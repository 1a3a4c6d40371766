/*
 * Models the XAdES QualifyingProperties container: an optional Id, a required same-document Target
 * URI, and optional SignedProperties and UnsignedProperties children. During parsing,
 * unmarshalAttributes reads Id and Target, and putChildStructure captures the two property
 * children. During writing, marshalAttributes emits Target, marshalIDAttribute builds the Id
 * attribute, and getChildStructures yields signed then unsigned properties for the base
 * marshalling. appendUnsignedProperties lets unsigned properties be added later, and marshals them
 * at once if the container is already marshalled.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class QualifyingPropertiesImpl extends XadesDOMStructure implements
        QualifyingProperties
{

    private String id;

    /**
     * Set only through setTarget, which stores only a URI that passes the same-document reference
     * check.
     */
    private URI target;

    /**
     * Optional explicit signature. When it is null, getTargetSignature looks up the enclosing
     * signature instead.
     */
    private XMLSignatureImpl targetSignature;

    private UnsignedPropertiesImpl unsignedProperties;

    private SignedPropertiesImpl signedProperties;

    protected void unmarshalAttributes(NamedNodeMap attrMap, DOMCryptoContext context)
            throws MarshalException
    {
        id = unmarshalIDAttribute(attrMap, context, "Id");
        // Target is looked up with no namespace, which matches an unprefixed attribute.
        Attr targetAtt = (Attr) attrMap.getNamedItemNS(null, "Target");
        setTarget(targetAtt != null ? targetAtt.getValue() : null);

        super.unmarshalAttributes(attrMap, context);
    }

    private void setTarget(String targetString)
    {
        // Both the syntax failure and the reference check raise IllegalArgumentException. This is
        // unchecked, so during parsing it escapes unmarshalAttributes rather than becoming a
        // MarshalException.
        try {
            this.target = new URI(targetString);
        } catch (URIException e) {
            throw new IllegalArgumentException(targetString
                    + " is not a valid Target URI");
        }

        if (!this.target.isReference()) {
            throw new IllegalArgumentException(targetString
                    + " has to be a same-document URI. "
                    + "cf. ETSI TS 101 903 V1.3.2 section 6.2");
        }
    }

    protected void putChildStructure(DOMStructure childStructure)
            throws MarshalException
    {
        super.putChildStructure(childStructure);
        if (childStructure instanceof SignedPropertiesImpl) {
            signedProperties = (SignedPropertiesImpl) childStructure;
        } else if (childStructure instanceof UnsignedPropertiesImpl) {
            unsignedProperties = (UnsignedPropertiesImpl) childStructure;
        }
    }

    /**
     * Calls the base first, then builds a namespace-less Id attribute when an id is set. The
     * attribute is returned, not attached here, and null is returned when there is no id.
     */
    protected Attr marshalIDAttribute(DOMCryptoContext context, Element localElement)
    {
        super.marshalIDAttribute(context, localElement);

        // Add Id attribute
        if (id != null) {
            Attr idAttribute = DOMUtils.getOwnerDocument(localElement).createAttributeNS(
                    "", "Id");
            idAttribute.setValue(id);
            return idAttribute;
        }
        return null;
    }

    /**
     * Writes the Target attribute.
     */
    protected void marshalAttributes(DOMCryptoContext context, Element localElement)
            throws MarshalException
    {
        // Target is always written, so target must be set. The value constructor guarantees this
        // by rejecting null.
        super.marshalAttributes(context, localElement);
        // set attribute on owner element
        Attr targetAttr = DOMUtils.getOwnerDocument(localElement).createAttributeNS("",
                "Target");
        targetAttr.setValue(target.toString());
        localElement.setAttributeNodeNS(targetAttr);
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
            throws MarshalException
    {
        return super.marshal(context, parent, nextSibling);
    }

    public UnsignedProperties getUnsignedProperties()
    {
        return unsignedProperties;
    }

    protected XMLSignatureImpl getTargetSignature() throws XMLSignatureException
    {
        return (targetSignature == null) ? XadesDOMStructure
                .getParentSignatureOf(this) : targetSignature;
    }

    public String getTarget()
    {
        return target.toString();
    }

    public SignedProperties getSignedProperties()
    {
        return signedProperties;
    }

    public String getLocalName()
    {
        return "QualifyingProperties";
    }

    public String getId()
    {
        return id;
    }

    /**
     * Order matters for output: SignedProperties is added before UnsignedProperties, and absent
     * ones are left out.
     */
    protected List getChildStructures()
    {
        List localList = super.getChildStructures();
        if (signedProperties != null) {
            localList.add(signedProperties);
        }

        if (unsignedProperties != null) {
            localList.add(unsignedProperties);
        }

        return localList;
    }

    public void appendUnsignedProperties(UnsignedPropertiesImpl unsignedProperties,
            DOMCryptoContext context) throws MarshalException, XMLSignatureException
    {
        // Only one UnsignedProperties child is allowed. Calling this when one is already present,
        // whether parsed or appended, fails.
        if (this.unsignedProperties != null) {
            throw new XMLSignatureException("UnsignedProperties are already present");
        }

        // append it to the QualifyingProperties and marshal it if this structure is already marshalled
        putChildStructure(unsignedProperties);
        // A state_ of at least 1 means this structure is already marshalled, so the new child is
        // written straight into the existing node. Otherwise it is written with the rest on the
        // next marshal.
        if (state_ >= 1) {
            this.unsignedProperties.marshal(context, getNode(), null);
        }
    }

    public QualifyingPropertiesImpl(DOMCryptoContext context, Node node) throws MarshalException
    {
        super(node);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }

        unmarshal(context);
    }

    /**
     * Signed and unsigned properties may be null. The target is mandatory and is validated through
     * setTarget. The id is optional.
     */
    public QualifyingPropertiesImpl(SignedPropertiesImpl signedProperties,
            UnsignedPropertiesImpl unsignedProperties, String target, String id)
    {
        this.signedProperties = signedProperties;
        this.unsignedProperties = unsignedProperties;
        if (target == null) {
            throw new NullPointerException("Argument 'target' must not be null");
        }
        setTarget(target);
        this.id = id;
    }

}
