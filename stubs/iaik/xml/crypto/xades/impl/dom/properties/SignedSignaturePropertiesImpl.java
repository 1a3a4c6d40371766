// Stand-in for the XAdES toolkit's SignedSignaturePropertiesImpl: xades:SignedSignatureProperties
// (ETSI TS 101 903 v1.3.2, 6.2.1); children in schema order, unknown children skipped when read.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class SignedSignaturePropertiesImpl extends XadesDOMStructure implements SignedSignatureProperties {

    private SigningTimeImpl signingTime_;

    private SigningCertificateImpl signingCertificate_;

    private SignaturePolicyIdentifierImpl signaturePolicyIdentifier_;

    private SignatureProductionPlaceImpl signatureProductionPlace_;

    private SignerRoleImpl signerRole_;

    public SignedSignaturePropertiesImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public SignedSignaturePropertiesImpl(SigningTimeImpl signingTime, SigningCertificateImpl signingCertificate,
            SignaturePolicyIdentifierImpl signaturePolicyIdentifier,
            SignatureProductionPlaceImpl signatureProductionPlace, SignerRoleImpl signerRole, String id) {
        signingTime_ = signingTime;
        signingCertificate_ = signingCertificate;
        signaturePolicyIdentifier_ = signaturePolicyIdentifier;
        signatureProductionPlace_ = signatureProductionPlace;
        signerRole_ = signerRole;
        id_ = id;
    }

    public String getLocalName() {
        return "SignedSignatureProperties";
    }

    public SignaturePolicyIdentifier getSignaturePolicyIdentifier() {
        return signaturePolicyIdentifier_;
    }

    protected void putChildStructure(DOMStructure child) throws MarshalException {
        super.putChildStructure(child);
        if (child instanceof SigningTimeImpl) {
            signingTime_ = (SigningTimeImpl) child;
        } else if (child instanceof SigningCertificateImpl) {
            signingCertificate_ = (SigningCertificateImpl) child;
        } else if (child instanceof SignaturePolicyIdentifierImpl) {
            signaturePolicyIdentifier_ = (SignaturePolicyIdentifierImpl) child;
        } else if (child instanceof SignatureProductionPlaceImpl) {
            signatureProductionPlace_ = (SignatureProductionPlaceImpl) child;
        } else if (child instanceof SignerRoleImpl) {
            signerRole_ = (SignerRoleImpl) child;
        }
    }

    protected List getChildStructures() {
        return addPresent(super.getChildStructures(), signingTime_, signingCertificate_, signaturePolicyIdentifier_,
            signatureProductionPlace_, signerRole_);
    }
}
