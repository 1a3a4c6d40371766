// Stand-in for the XAdES toolkit's abstract QualifyingPropertiesFactory: found through a JCA provider's
// "QualifyingPropertiesFactory.<mechanism>" entry; declares the factory methods the signing code calls.
package iaik.xml.crypto.xades;

import java.security.Provider;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.NoSuchMechanismException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.XMLSignature;

public abstract class QualifyingPropertiesFactory {

    private Provider provider;

    protected QualifyingPropertiesFactory() {
    }

    public static QualifyingPropertiesFactory getInstance(String mechanismType, Provider provider) {
        if (mechanismType == null || provider == null) {
            throw new NullPointerException("mechanismType and provider must not be null");
        }
        Provider.Service service = provider.getService("QualifyingPropertiesFactory", mechanismType);
        if (service == null) {
            throw new NoSuchMechanismException("No QualifyingPropertiesFactory for " + mechanismType
                    + " in provider " + provider.getName());
        }
        try {
            QualifyingPropertiesFactory f = (QualifyingPropertiesFactory) service.newInstance(null);
            f.provider = provider;
            return f;
        } catch (Exception e) {
            throw new NoSuchMechanismException(e);
        }
    }

    public final Provider getProvider() {
        return provider;
    }

    public abstract boolean isFeatureSupported(String feature);

    public abstract URIDereferencer getURIDereferencer();

    public abstract QualifyingProperties newQualifyingProperties(SignedProperties signedProperties,
            UnsignedProperties unsignedProperties, String id, String target);

    public abstract CertID newCertID(String uri, X509Certificate cert, DigestMethod digestMethod);

    public abstract SigningCertificate newSigningCertificate(List certs);

    public abstract SigningTime newSigningTime();

    public abstract SignedSignatureProperties newSignedSignatureProperties(SigningTime signingTime,
            SigningCertificate signingCertificate, SignaturePolicyIdentifier signaturePolicyIdentifier,
            SignatureProductionPlace signatureProductionPlace, SignerRole signerRole, String id);

    public abstract SignedProperties newSignedProperties(SignedSignatureProperties ssp,
            SignedDataObjectProperties dop, String id);

    public abstract UnsignedSignatureProperties newUnsignedSignatureProperties(List list1, List list2,
            CompleteCertificateRefs completeCertificateRefs, CompleteRevocationRefs completeRevocationRefs,
            AttributeCertificateRefs attributeCertificateRefs, AttributeRevocationRefs attributeRevocationRefs,
            List list7, CertificateValues certificateValues, RevocationValues revocationValues,
            AttrAuthoritiesCertValues attrAuthoritiesCertValues,
            AttributeRevocationValues attributeRevocationValues, List list12, String id);

    public abstract UnsignedProperties newUnsignedProperties(UnsignedSignatureProperties usp,
            UnsignedDataObjectProperties udop, String id);

    public abstract ObjectIdentifier newObjectIdentifier(String identifier, Identifier.Qualifier qualifier,
            String description, List documentationRefList);

    public abstract SPURI newSPURI(String uri);

    public abstract SigPolicyQualifier newSigPolicyQualifier(List qualifierList);

    public abstract SignaturePolicyId newSignaturePolicyId(ObjectIdentifier sigPolicyId, List list2,
            DigestMethod digestMethod, Data sigPolicyDigest, List list5);

    public abstract SignaturePolicyIdentifier newSignaturePolicyIdentifier(SignaturePolicyId signaturePolicyId);

    public abstract SignaturePolicyIdentifier newSignaturePolicyIdentifier();

    public abstract EncapsulatedCRLValue newEncapsulatedCRLValue(X509CRL crl, String a, String b);

    public abstract RevocationValues newRevocationValues(List crlValuesList, List ocspValuesList,
            List otherValuesList, String id);

    public abstract EncapsulatedX509Certificate newEncapsulatedX509Certificate(X509Certificate cert, String a,
            String b);

    public abstract CertificateValues newCertificateValues(List certList, String id);

    public abstract SignatureTimeStamp newSignatureTimeStamp(List includeList,
            CanonicalizationMethod canonicalizationMethod, String a, String b);

    public abstract ArchiveTimeStamp newArchiveTimeStamp(CanonicalizationMethod canonicalizationMethod,
            String a, String b);

    public abstract CounterSignature newCounterSignature(XMLSignature signature);
}
