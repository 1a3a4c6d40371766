// Stand-in for the XAdES toolkit's XAdESSignatureFactory: the XML signature factory for XAdES; it makes
// and unmarshals XAdES signatures.
package iaik.xml.crypto.xades.impl.dom;

import iaik.xml.crypto.dom.DOMCryptoContext;
import iaik.xml.crypto.dsig.SignedInfoImpl;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

public class XAdESSignatureFactory extends iaik.xml.crypto.dsig.XMLSignatureFactory {

    public XMLSignature newXMLSignature(SignedInfo signedInfo, KeyInfo keyInfo, List objects, String id,
            String signatureValueId) {
        return new XAdESSignatureImpl((SignedInfoImpl) signedInfo, keyInfo, objects, id, signatureValueId);
    }

    public XMLSignature unmarshalXMLSignature(XMLValidateContext context) throws MarshalException {
        if (!(context instanceof DOMValidateContext)) {
            throw new MarshalException("This XMLSignatureFactory supports the DOM mechanism only.");
        }
        return new XAdESSignatureImpl((DOMValidateContext) context, ((DOMValidateContext) context).getNode());
    }

    public XMLSignature unmarshalXMLSignature(XMLStructure structure) throws MarshalException {
        if (!(structure instanceof javax.xml.crypto.dom.DOMStructure)) {
            throw new MarshalException("This XMLSignatureFactory supports the DOM mechanism only.");
        }
        return new XAdESSignatureImpl(new DOMCryptoContext(), ((javax.xml.crypto.dom.DOMStructure) structure).getNode());
    }
}
