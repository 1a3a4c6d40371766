// Stand-in for the IAIK XML security toolkit's ds:SignedInfo structure: digests its references and
// signs/verifies its own canonical form.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dom.XmldsigDOMStructure;
import iaik.xml.crypto.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SignedInfoImpl extends XmldsigDOMStructure implements SignedInfo {

    protected CanonicalizationMethodImpl c14nMethod_;
    protected SignatureMethodImpl signatureMethod_;
    protected List references_;
    protected byte[] canonicalized_;

    public SignedInfoImpl(CanonicalizationMethod c14nMethod, SignatureMethodImpl signatureMethod, List references,
        String id)
    {
        if (c14nMethod == null || signatureMethod == null) {
            throw new NullPointerException("CanonicalizationMethod and SignatureMethod must not be null.");
        }
        c14nMethod_ = (CanonicalizationMethodImpl) c14nMethod;
        signatureMethod_ = signatureMethod;
        references_ = Utils.copyList(references, Reference.class, "references", false, false);
        id_ = id;
    }

    public SignedInfoImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        references_ = new ArrayList();
        unmarshal(context);
        if (c14nMethod_ == null || signatureMethod_ == null || references_.isEmpty()) {
            throw new MarshalException("SignedInfo is not complete.");
        }
    }

    protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException {
        super.unmarshalAttributes(attrs, context);
        id_ = unmarshalIDAttribute(attrs, context, "Id");
    }

    protected void putChildStructure(DOMStructure child) throws MarshalException {
        super.putChildStructure(child);
        if (child instanceof CanonicalizationMethodImpl) {
            c14nMethod_ = (CanonicalizationMethodImpl) child;
        } else if (child instanceof SignatureMethodImpl) {
            signatureMethod_ = (SignatureMethodImpl) child;
        } else if (child instanceof Reference) {
            references_.add(child);
        }
    }

    protected List getChildStructures() {
        List children = super.getChildStructures();
        children.add(c14nMethod_);
        children.add(signatureMethod_);
        children.addAll(references_);
        return children;
    }

    public boolean validateReferences(XMLValidateContext context) throws XMLSignatureException {
        boolean valid = true;
        for (Object r : references_) {
            valid &= ((Reference) r).validate(context);
        }
        return valid;
    }

    public void generateReferences(DOMCryptoContext context) throws MarshalException, XMLSignatureException {
        for (Object r : references_) {
            ((ReferenceImpl) r).generate(context);
        }
    }

    public boolean validateSignatureValue(XMLValidateContext context, byte[] signatureValue, Key key)
        throws XMLSignatureException
    {
        return signatureMethod_.verify(key, canonicalize(context), signatureValue);
    }

    public byte[] calculateSignatureValue(DOMCryptoContext context, Key key) throws XMLSignatureException {
        return signatureMethod_.sign(key, canonicalize(context));
    }

    protected byte[] canonicalize(XMLCryptoContext context) throws XMLSignatureException {
        try {
            canonicalized_ = c14nMethod_.canonicalize(node_, context);
            return canonicalized_;
        } catch (TransformException e) {
            throw new XMLSignatureException(e);
        }
    }

    public String getLocalName() {
        return "SignedInfo";
    }

    public CanonicalizationMethod getCanonicalizationMethod() {
        return c14nMethod_;
    }

    public SignatureMethod getSignatureMethod() {
        return signatureMethod_;
    }

    public List getReferences() {
        return Collections.unmodifiableList(references_);
    }

    public InputStream getCanonicalizedData() {
        return canonicalized_ == null ? null : new ByteArrayInputStream(canonicalized_);
    }
}
