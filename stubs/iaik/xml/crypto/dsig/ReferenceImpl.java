// Stand-in for the IAIK XML security toolkit's ds:Reference structure: dereference, the transforms
// (JDK TransformService), implicit inclusive C14N for a node-set, digest through the JCA.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReferenceImpl extends ReferenceType implements Reference {

    protected DigestMethodImpl digestMethod_;
    protected byte[] digestValue_;
    protected byte[] calculatedDigestValue_;
    protected Element digestValueElem_;
    protected Data precalculated_;
    protected int applied_;
    protected Data dereferencedData_;
    protected byte[] digestInput_;
    protected boolean validated_;
    protected boolean valid_;

    public ReferenceImpl(String uri, DigestMethodImpl digestMethod, List transforms, String type, String id) {
        super(uri, transforms, type, id);
        if (digestMethod == null) {
            throw new NullPointerException("Argument 'digestMethod' must not be null.");
        }
        digestMethod_ = digestMethod;
    }

    public ReferenceImpl(String uri, DigestMethodImpl digestMethod, List transforms, String type, String id,
        byte[] digestValue)
    {
        this(uri, digestMethod, transforms, type, id);
        digestValue_ = digestValue.clone();
    }

    public ReferenceImpl(String uri, DigestMethodImpl digestMethod, List appliedTransforms, Data result,
        List transforms, String type, String id)
    {
        this(uri, digestMethod, concat(appliedTransforms, transforms), type, id);
        precalculated_ = result;
        applied_ = appliedTransforms == null ? 0 : appliedTransforms.size();
    }

    public ReferenceImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
        if (digestMethod_ == null || digestValue_ == null) {
            throw new MarshalException("Reference lacks DigestMethod or DigestValue");
        }
    }

    private static List concat(List a, List b) {
        List all = new ArrayList();
        if (a != null) all.addAll(a);
        if (b != null) all.addAll(b);
        return all;
    }

    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
        super.unmarshalStructures(children, context);
        Element dv = childElement(node_, "DigestValue");
        if (dv != null) {
            digestValueElem_ = dv;
            digestValue_ = getBytesFromElement(dv);
        }
    }

    protected void putChildStructure(DOMStructure child) throws MarshalException {
        super.putChildStructure(child);
        if (child instanceof DigestMethodImpl) {
            digestMethod_ = (DigestMethodImpl) child;
        }
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Element elem = (Element) super.marshal(context, parent, nextSibling);
        marshalChild(context, elem, digestMethod_);
        digestValueElem_ = appendDsElement(context, elem, "DigestValue");
        if (digestValue_ != null) {
            addBytesToElement(digestValueElem_, digestValue_, context);
        }
        return elem;
    }

    /** Digests the reference and writes the value into the marshalled ds:DigestValue. */
    public void generate(DOMCryptoContext context) throws MarshalException, XMLSignatureException {
        if (digestValue_ == null) {
            digestValue_ = digest(context);
            calculatedDigestValue_ = digestValue_;
            addBytesToElement(digestValueElem_, digestValue_, context);
        }
    }

    public boolean validate(XMLValidateContext context) throws XMLSignatureException {
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null.");
        }
        if (!validated_) {
            calculatedDigestValue_ = digest(context);
            valid_ = MessageDigest.isEqual(calculatedDigestValue_, digestValue_);
            validated_ = true;
        }
        return valid_;
    }

    /** Dereference, transforms, C14N of a remaining node-set, then the digest. */
    protected byte[] digest(XMLCryptoContext context) throws XMLSignatureException {
        try {
            Data data = precalculated_ != null ? precalculated_ : dereference(context);
            boolean cache = Boolean.TRUE.equals(context.getProperty("javax.xml.crypto.dsig.cacheReference"));
            if (cache) {
                dereferencedData_ = data;
            }
            for (int i = applied_; i < transforms_.size(); i++) {
                data = ((Transform) transforms_.get(i)).transform(data, context);
            }
            if (data instanceof NodeSetData) {
                data = new CanonicalizationMethodImpl(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null)
                    .transform(data, context);
            }
            if (!(data instanceof OctetStreamData)) {
                throw new XMLSignatureException("Cannot digest " + data);
            }
            byte[] input;
            try (InputStream in = ((OctetStreamData) data).getOctetStream()) {
                input = in.readAllBytes();
            }
            if (cache) {
                digestInput_ = input;
            }
            return digestMethod_.getMessageDigest().digest(input);
        } catch (XMLSignatureException e) {
            throw e;
        } catch (Exception e) {
            throw new XMLSignatureException(e);
        }
    }

    public DigestMethod getDigestMethod() {
        return digestMethod_;
    }

    public byte[] getDigestValue() {
        return digestValue_ == null ? null : digestValue_.clone();
    }

    public byte[] getCalculatedDigestValue() {
        return calculatedDigestValue_ == null ? null : calculatedDigestValue_.clone();
    }

    public Data getDereferencedData() {
        return dereferencedData_;
    }

    public InputStream getDigestInputStream() {
        return digestInput_ == null ? null : new ByteArrayInputStream(digestInput_);
    }
}
