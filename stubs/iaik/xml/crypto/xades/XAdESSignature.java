// Stand-in for the XAdES toolkit's XAdESSignature: an XML signature that carries xades:QualifyingProperties.
package iaik.xml.crypto.xades;

import iaik.xml.crypto.xades.dom.DOMExtensionContext;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;

public interface XAdESSignature extends XMLSignature {
    QualifyingProperties getQualifyingProperties();
    void appendSignatureTimeStamp(SignatureTimeStamp timeStamp, DOMExtensionContext context)
            throws MarshalException, XMLSignatureException;
    void appendArchiveTimeStamp(ArchiveTimeStamp timeStamp, DOMExtensionContext context)
            throws MarshalException, XMLSignatureException;
    void appendCounterSignature(CounterSignature counterSignature, DOMExtensionContext context)
            throws MarshalException, XMLSignatureException;
}
