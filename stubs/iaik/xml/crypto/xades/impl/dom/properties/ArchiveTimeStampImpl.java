// Stand-in for the XAdES toolkit's ArchiveTimeStampImpl: xades:ArchiveTimeStamp (ETSI TS 101 903 v1.3.2,
// 7.7.1): referenced data, SignedInfo, SignatureValue, KeyInfo, the earlier unsigned properties and the
// ds:Objects other than the one holding the QualifyingProperties.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.ArchiveTimeStamp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ArchiveTimeStampImpl extends XAdESTimeStampImpl implements ArchiveTimeStamp {

    private static final List PROPERTIES = Arrays.asList(new String[] {"SignatureTimeStamp",
        "CompleteCertificateRefs", "CompleteRevocationRefs", "AttributeCertificateRefs", "AttributeRevocationRefs",
        "CertificateValues", "RevocationValues", "AttrAuthoritiesCertValues", "AttributeRevocationValues",
        "SigAndRefsTimeStamp", "RefsOnlyTimeStamp", "ArchiveTimeStamp"});

    public ArchiveTimeStampImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public ArchiveTimeStampImpl(List includes, CanonicalizationMethodImpl canonicalizationMethod, String id,
            String encoding) {
        super(includes, canonicalizationMethod, id, encoding);
    }

    public String getLocalName() {
        return "ArchiveTimeStamp";
    }

    InputStream buildInput(DOMCryptoContext context) throws XMLSignatureException {
        XMLSignature signature = signature();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Iterator it = signature.getSignedInfo().getReferences().iterator(); it.hasNext();) {
            Reference ref = (Reference) it.next();
            InputStream in = ref.getDigestInputStream();
            if (in == null && context instanceof XMLValidateContext) {
                ref.validate((XMLValidateContext) context);
                in = ref.getDigestInputStream();
            }
            if (in == null) {
                throw new XMLSignatureException("Referenced data of " + ref.getURI() + " is not cached");
            }
            try {
                in.transferTo(out);
            } catch (IOException e) {
                throw new XMLSignatureException(e);
            }
        }
        String[] parts = {"SignedInfo", "SignatureValue", "KeyInfo"};
        for (int i = 0; i < parts.length; i++) {
            Element e = signatureChild(parts[i]);
            if (e != null) {
                out.writeBytes(canonicalize(c14nAlgorithm(), e));
            }
        }
        addPrecedingProperties(PROPERTIES, out);
        for (Node n = signature().getNode().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && "Object".equals(n.getLocalName())
                    && ((Element) n).getElementsByTagNameNS(XADES_NS, "QualifyingProperties").getLength() == 0) {
                out.writeBytes(canonicalize(c14nAlgorithm(), n));
            }
        }
        return new ByteArrayInputStream(out.toByteArray());
    }
}
