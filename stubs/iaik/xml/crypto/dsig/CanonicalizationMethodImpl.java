// Stand-in for the IAIK XML security toolkit's ds:CanonicalizationMethod structure; canonicalization
// is the JDK's own TransformService (provider XMLDSig).
package iaik.xml.crypto.dsig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.w3c.dom.Node;

public class CanonicalizationMethodImpl extends TransformImpl implements CanonicalizationMethod {

    public CanonicalizationMethodImpl(String algorithm, C14NMethodParameterSpec params)
        throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
    {
        super(algorithm, params);
    }

    public CanonicalizationMethodImpl(String algorithm, javax.xml.crypto.dom.DOMStructure params)
        throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
    {
        super(algorithm, params);
    }

    public CanonicalizationMethodImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(context, node);
    }

    public String getLocalName() {
        return "CanonicalizationMethod";
    }

    /** Canonicalizes the subtree rooted at node (comments kept only by the #WithComments forms). */
    public byte[] canonicalize(Node node, XMLCryptoContext context) throws TransformException {
        List nodes = new ArrayList();
        collect(node, nodes, true);
        Data out = transform((NodeSetData) nodes::iterator, context);
        try (InputStream in = ((OctetStreamData) out).getOctetStream()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            in.transferTo(bos);
            return bos.toByteArray();
        } catch (IOException e) {
            throw new TransformException(e);
        }
    }
}
