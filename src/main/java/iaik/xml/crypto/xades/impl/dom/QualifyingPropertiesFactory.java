/*
 * Builds the XAdES qualifying-property objects used by the DOM implementation. Each method takes
 * interface-typed arguments, downcasts the single-valued ones to this package's concrete Impl
 * classes, and hands them to the matching Impl constructor. The results nest from the bottom up:
 * leaf values such as identifiers, digests, references and time stamps go into
 * SignedSignatureProperties, SignedDataObjectProperties and UnsignedSignatureProperties, then into
 * SignedProperties and UnsignedProperties, and finally into QualifyingProperties. A few methods
 * first parse raw DER bytes (OCSP responses, attribute certificates) with the IAIK ASN.1 classes
 * and turn parse failures into IllegalArgumentException. Overloads that omit a part pass null in
 * its place.
 */
package iaik.xml.crypto.xades.impl.dom;

import iaik.asn1.CodingException;
import iaik.x509.attr.AttributeCertificate;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.UnknownResponseException;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.dsig.TransformImpl;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.AllDataObjectsTimeStamp;
import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.crypto.xades.AttrAuthoritiesCertValues;
import iaik.xml.crypto.xades.AttributeCertificateRefs;
import iaik.xml.crypto.xades.AttributeRevocationRefs;
import iaik.xml.crypto.xades.AttributeRevocationValues;
import iaik.xml.crypto.xades.CRLIdentifier;
import iaik.xml.crypto.xades.CRLRef;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.CertifiedRole;
import iaik.xml.crypto.xades.ClaimedRole;
import iaik.xml.crypto.xades.CommitmentTypeIndication;
import iaik.xml.crypto.xades.CommitmentTypeQualifier;
import iaik.xml.crypto.xades.CompleteCertificateRefs;
import iaik.xml.crypto.xades.CompleteRevocationRefs;
import iaik.xml.crypto.xades.CounterSignature;
import iaik.xml.crypto.xades.DataObjectFormat;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.Include;
import iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp;
import iaik.xml.crypto.xades.IssuerSerial;
import iaik.xml.crypto.xades.NoticeRef;
import iaik.xml.crypto.xades.OCSPIdentifier;
import iaik.xml.crypto.xades.OCSPRef;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.OtherCertificate;
import iaik.xml.crypto.xades.OtherRef;
import iaik.xml.crypto.xades.OtherValue;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.QualifyingPropertiesReference;
import iaik.xml.crypto.xades.RefsOnlyTimeStamp;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.SPURI;
import iaik.xml.crypto.xades.SPUserNotice;
import iaik.xml.crypto.xades.SigAndRefsTimeStamp;
import iaik.xml.crypto.xades.SigPolicyQualifier;
import iaik.xml.crypto.xades.SignaturePolicyId;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.SignatureProductionPlace;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.SignedDataObjectProperties;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.SignerRole;
import iaik.xml.crypto.xades.SigningCertificate;
import iaik.xml.crypto.xades.SigningTime;
import iaik.xml.crypto.xades.UnsignedDataObjectProperties;
import iaik.xml.crypto.xades.UnsignedDataObjectProperty;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.impl.dom.properties.AllDataObjectsTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.ArchiveTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttrAuthoritiesCertValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeCertificateRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeRevocationRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeRevocationValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CRLIdentifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CRLRefImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CertIDImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CertificateValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CertifiedRoleImpl;
import iaik.xml.crypto.xades.impl.dom.properties.ClaimedRoleImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CommitmentTypeIndicationImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CommitmentTypeQualifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteCertificateRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteRevocationRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CounterSignatureImpl;
import iaik.xml.crypto.xades.impl.dom.properties.DataObjectFormatImpl;
import iaik.xml.crypto.xades.impl.dom.properties.DigestAlgAndValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedCRLValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedOCSPValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedX509CertificateImpl;
import iaik.xml.crypto.xades.impl.dom.properties.IncludeImpl;
import iaik.xml.crypto.xades.impl.dom.properties.IndividualDataObjectsTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.IssuerSerialImpl;
import iaik.xml.crypto.xades.impl.dom.properties.NoticeRefImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OCSPIdentifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OCSPRefImpl;
import iaik.xml.crypto.xades.impl.dom.properties.ObjectIdentifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OtherCertificateImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OtherRefImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OtherValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.QualifyingPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.QualifyingPropertiesReferenceImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RefsOnlyTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RevocationValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SPURIImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SPUserNoticeImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigAndRefsTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigPolicyHashImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigPolicyQualifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignaturePolicyIdImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignaturePolicyIdentifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignatureProductionPlaceImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignatureTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignedDataObjectPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignedPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignedSignaturePropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignerRoleImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigningCertificateImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigningTimeImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedDataObjectPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedDataObjectPropertyImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedSignaturePropertiesImpl;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.XMLSignature;

/**
 * Declares no fields, so every factory method depends only on its arguments, apart from
 * getURIDereferencer, which reads the inherited provider. Any argument whose declared type is a
 * XAdES interface and that gets cast must be this package's Impl class. For example, passing some
 * other SigningTime implementation to newSignedSignatureProperties raises ClassCastException at
 * the cast, before any object is built.
 */
public class QualifyingPropertiesFactory extends iaik.xml.crypto.xades.QualifyingPropertiesFactory {

    
    /**
     * Builds the container for all unsigned signature properties. The four Lists (counter
     * signatures, signature time stamps, refs time stamps, archive time stamps) are forwarded
     * unchanged, with no check on their elements. The seven single-valued parts are cast to their
     * Impl classes. A null part passes the cast as null, so a caller can fill only the slots it
     * needs.
     */
    public UnsignedSignatureProperties newUnsignedSignatureProperties(
            List counterSignatureList,
            List signatureTimeStampList,
            CompleteCertificateRefs completeCertificateRefs,
            CompleteRevocationRefs completeRevocationRefs,
            AttributeCertificateRefs attributeCertificateRefs,
            AttributeRevocationRefs attributeRevocationRefs,
            List refsTimeStampList,
            CertificateValues certificateValues,
            RevocationValues revocationValues,
            AttrAuthoritiesCertValues attrAuthoritiesCertValues,
            AttributeRevocationValues attributeRevocationValues,
            List archiveTimeStampList,
            String id
    ) {
        // The argument order must match the Impl constructor exactly. Several neighbouring
        // parameters share a type (List, or the reference and value pairs), so swapping two of
        // them would still compile but would put data in the wrong slot.
        return new UnsignedSignaturePropertiesImpl(
            counterSignatureList,
            signatureTimeStampList,
            (CompleteCertificateRefsImpl) completeCertificateRefs,
            (CompleteRevocationRefsImpl) completeRevocationRefs,
            (AttributeCertificateRefsImpl) attributeCertificateRefs,
            (AttributeRevocationRefsImpl) attributeRevocationRefs,
            refsTimeStampList,
            (CertificateValuesImpl) certificateValues,
            (RevocationValuesImpl) revocationValues,
            (AttrAuthoritiesCertValuesImpl) attrAuthoritiesCertValues,
            (AttributeRevocationValuesImpl) attributeRevocationValues,
            archiveTimeStampList,
            id
        );
    }

    
    /**
     * Shortcut for an unsigned signature properties element that carries only counter signatures
     * and an id.
     */
    public UnsignedSignatureProperties newUnsignedSignatureProperties(
            List counterSignatureList,
            String id
    ) {
        // After the counter signature list come eleven nulls, one for each remaining slot of the
        // full constructor, from signature time stamps through archive time stamps. Adding a slot
        // to the constructor means adding one more null here in the matching position.
        return new UnsignedSignaturePropertiesImpl(
            counterSignatureList,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            id
        );
    }

    
    /**
     * Pairs unsigned signature properties with unsigned data object properties. Either may be
     * null; a non-null value must be the Impl class, or the cast fails.
     */
    public UnsignedProperties newUnsignedProperties(
            UnsignedSignatureProperties unsignedSignatureProperties,
            UnsignedDataObjectProperties unsignedDataObjectProperties,
            String id 
    ) {
        return new UnsignedPropertiesImpl(
            (UnsignedSignaturePropertiesImpl) unsignedSignatureProperties,
            (UnsignedDataObjectPropertiesImpl) unsignedDataObjectProperties,
            id
        );
    }

    
    /**
     * Wraps a list of object encapsulators into one unsigned data object property. The list is
     * passed on unchecked.
     */
    public UnsignedDataObjectProperty newUnsignedDataObjectProperty(
            List objectEncapsulatorList
    ) {
        return new UnsignedDataObjectPropertyImpl(objectEncapsulatorList);
    }

    /**
     * Groups several unsigned data object properties under one id, with the list forwarded
     * unchanged.
     */
    public UnsignedDataObjectProperties newUnsignedDataObjectProperties(
            List unsignedDataObjectPropertyList, 
            String id
    ) {
        return new UnsignedDataObjectPropertiesImpl(
            unsignedDataObjectPropertyList,
            id
        );
    }

    /**
     * Uses the given Date as the signing time. Callers control the clock value here, unlike the
     * no-argument overload.
     */
    public SigningTime newSigningTime(Date signingTime) {
        return new SigningTimeImpl(signingTime);
    }

    
    public SigningTime newSigningTime() {
        // The Date is created when this method runs, not when a signature is later computed. A
        // property built at 10:00 and signed at 10:05 therefore records 10:00.
        return new SigningTimeImpl(new Date());
    }

    
    /**
     * The list of certificate identifiers for the signer is passed straight through, without casts
     * or checks.
     */
    public SigningCertificate newSigningCertificate(List certs) {
        return new SigningCertificateImpl(certs);
    }

    /**
     * Both role lists go through unchanged. Their elements are expected to be what newClaimedRole
     * and newCertifiedRole return, but that is not enforced here.
     */
    public SignerRole newSignerRole(
        List claimedRoleList,
        List certifiedRoleList
    ) {
        return new SignerRoleImpl(
            claimedRoleList,
            certifiedRoleList
        );
    }

    
    /**
     * Combines the signed signature properties. All five parts are cast to their Impl classes, and
     * a null part reaches the constructor as null. The usual inputs are the results of
     * newSigningTime, newSigningCertificate, newSignaturePolicyIdentifier,
     * newSignatureProductionPlace and newSignerRole.
     */
    public SignedSignatureProperties newSignedSignatureProperties(
            SigningTime signingTime,
            SigningCertificate signingCertificate,
            SignaturePolicyIdentifier signaturePolicyIdentifier,
            SignatureProductionPlace signatureProductionPlace,
            SignerRole signerRole,
            String id 
    ) {
        return new SignedSignaturePropertiesImpl(
            (SigningTimeImpl)signingTime,
            (SigningCertificateImpl) signingCertificate,
            (SignaturePolicyIdentifierImpl) signaturePolicyIdentifier,
            (SignatureProductionPlaceImpl) signatureProductionPlace,
            (SignerRoleImpl) signerRole,
            id
        );
    }

    
    /**
     * Joins the signed signature properties and the signed data object properties under one id.
     * The result is the first argument of newQualifyingProperties.
     */
    public SignedProperties newSignedProperties(
            SignedSignatureProperties ssp, 
            SignedDataObjectProperties dop,
            String id
    ) {
        return new SignedPropertiesImpl(
            (SignedSignaturePropertiesImpl) ssp,
            (SignedDataObjectPropertiesImpl)dop,
            id 
        );
    }

    
    /**
     * All four lists are forwarded uncast, so their element types are never checked at this point.
     * The data object formats, commitment type indications and both kinds of data object time
     * stamps come from the matching factory methods.
     */
    public SignedDataObjectProperties newSignedDataObjectProperties(
            List dataObjectFormatList,
            List commitmentTypeIndicationList,
            List allDataObjectsTimeStampList, 
            List individualDataObjectTimeStampList,
            String id
        ) {
        return new SignedDataObjectPropertiesImpl(
            dataObjectFormatList,
            commitmentTypeIndicationList,
            allDataObjectsTimeStampList,
            individualDataObjectTimeStampList,
            id
        );
    }

    
    /**
     * Overload without an include list: null is passed where the includes would go, and the
     * caller's choice is left to the Impl constructor.
     */
    public SignatureTimeStamp newSignatureTimeStamp(
            CanonicalizationMethod canonicalizationMethod, String id, String encoding
    ) {
        return new SignatureTimeStampImpl(
            null,
            (CanonicalizationMethodImpl) canonicalizationMethod, 
            id,
            encoding
        );
    }

    
    /**
     * Same as the shorter overload, but forwards an explicit list of Include objects, such as
     * those from newInclude.
     */
    public SignatureTimeStamp newSignatureTimeStamp(
            List includeList,
            CanonicalizationMethod canonicalizationMethod, 
            String id, 
            String encoding
    ) {
        return new SignatureTimeStampImpl(
            includeList,
            (CanonicalizationMethodImpl) canonicalizationMethod, 
            id,
            encoding
        );
    }

    
    /**
     * The four address fields are plain strings, forwarded in the order city, state or province,
     * postal code, country.
     */
    public SignatureProductionPlace newSignatureProductionPlace(
            String city,
            String stateOrProvince,
            String postalCode,
            String countryName
    ) {
        return new SignatureProductionPlaceImpl(
            city,
            stateOrProvince,
            postalCode,
            countryName
        );
    }

    /**
     * Wraps an explicit signature policy id. The argument is passed uncast, unlike most
     * single-valued parts in this class.
     */
    public SignaturePolicyIdentifier newSignaturePolicyIdentifier(
            SignaturePolicyId signaturePolicyId
    ) {
        return new SignaturePolicyIdentifierImpl(signaturePolicyId);
    }

    
    /**
     * Passes null as the policy id, so the identifier carries no explicit SignaturePolicyId.
     */
    public SignaturePolicyIdentifier newSignaturePolicyIdentifier() {
        return new SignaturePolicyIdentifierImpl(null);
    }

    
    /**
     * Variant where the policy digest arrives as Data together with a DigestMethod. The method is
     * cast to DigestMethodImpl, while the Data, the qualifier list and the transform list go
     * through unchanged.
     */
    public SignaturePolicyId newSignaturePolicyId(
            ObjectIdentifier sigPolicyId,
            List sigPolicyQualifierList,
            DigestMethod digestMethod, 
            Data sigPolicyDigest,
            List signaturePolicyTransformList
    ) {
        return new SignaturePolicyIdImpl(
            (ObjectIdentifierImpl) sigPolicyId,
            sigPolicyQualifierList,
            (DigestMethodImpl) digestMethod, 
            sigPolicyDigest,
            signaturePolicyTransformList
        );
    }

    
    /**
     * Variant that takes an already computed digest as a DigestAlgAndValue.
     */
    public SignaturePolicyId newSignaturePolicyId(
            ObjectIdentifier sigPolicyId,
            List sigPolicyQualifierList,
            DigestAlgAndValue sigPolicyHash,
            List signaturePolicyTransformList
    ) {
        // sigPolicyHash is dereferenced here, so null fails with NullPointerException before
        // anything is built. Its method and value are copied into a new SigPolicyHashImpl rather
        // than passing the DigestAlgAndValue object itself, and its digest method must be a
        // DigestMethodImpl or the cast fails.
        SigPolicyHashImpl sigPolicyHashImpl = new SigPolicyHashImpl(
            (DigestMethodImpl) sigPolicyHash.getDigestMethod(),
            sigPolicyHash.getDigestValue()
        );
        return new SignaturePolicyIdImpl(
            (ObjectIdentifierImpl) sigPolicyId,
            sigPolicyQualifierList,
            sigPolicyHashImpl,
            signaturePolicyTransformList
        );
    }

    
    /**
     * Forwards the list of qualifiers, for example values from newSPURI or newSPUserNotice.
     */
    public SigPolicyQualifier newSigPolicyQualifier(List qualifierList) {
        return new SigPolicyQualifierImpl(qualifierList);
    }

    
    /**
     * No include list is given, so null is passed as the first constructor argument. The two
     * SigAndRefsTimeStamp overloads differ only in that slot.
     */
    public SigAndRefsTimeStamp newSigAndRefsTimeStamp(
            CanonicalizationMethod canonicalizationMethod,
            String id, 
            String encoding
    ) {
        return new SigAndRefsTimeStampImpl(
            null,
            (CanonicalizationMethodImpl) canonicalizationMethod,
            id,
            encoding
        );
    }

    
    /**
     * Same as the shorter overload, but forwards the caller's include list.
     */
    public SigAndRefsTimeStamp newSigAndRefsTimeStamp(
            List includeList, 
            CanonicalizationMethod canonicalizationMethod, 
            String id,
            String encoding 
    ) {
        return new SigAndRefsTimeStampImpl(
            includeList,
            (CanonicalizationMethodImpl) canonicalizationMethod,
            id,
            encoding
        );
    }

    
    /**
     * The organization string and notice reference go through unchanged. The NoticeRef is not
     * cast, so any implementation is accepted here.
     */
    public SPUserNotice newSPUserNotice(String organization, NoticeRef noticeRef) {
        return new SPUserNoticeImpl(organization, noticeRef);
    }

    
    /**
     * Forwards a policy URI string with no parsing or validation.
     */
    public SPURI newSPURI(String uri) {
        return new SPURIImpl(uri);
    }

    
    /**
     * Collects the CRL, OCSP and other revocation values in three separate lists, forwarded in
     * that order.
     */
    public RevocationValues newRevocationValues(
            List crlValuesList, 
            List ocspValuesList, 
            List otherValuesList,
            String id
    ) {
        return new RevocationValuesImpl(
            crlValuesList, 
            ocspValuesList, 
            otherValuesList,
            id
        );
    }

    
    /**
     * Overload without includes: null occupies the include slot, as in the other time stamp
     * factories.
     */
    public RefsOnlyTimeStamp newRefsOnlyTimeStamp(
            CanonicalizationMethod canonicalizationMethod,
            String id, 
            String encoding
    ) {
        return new RefsOnlyTimeStampImpl(
            null,
            (CanonicalizationMethodImpl) canonicalizationMethod,
            id,
            encoding
        );
    }

    
    /**
     * Forwards an explicit include list together with the canonicalization method, id and
     * encoding.
     */
    public RefsOnlyTimeStamp newRefsOnlyTimeStamp(
            List includeList, 
            CanonicalizationMethod canonicalizationMethod, 
            String id,
            String encoding
    ) {
        return new RefsOnlyTimeStampImpl(
            includeList,
            (CanonicalizationMethodImpl) canonicalizationMethod,
            id,
            encoding
        );
    }

    /**
     * The transforms list goes to Utils.copyList along with the transform implementation class.
     */
    public QualifyingPropertiesReference newQualifyingPropertiesReference(
            String uri, 
            List transforms,
            String id 
    ) {
        return new QualifyingPropertiesReferenceImpl(
            uri,
            Utils.copyList(transforms, TransformImpl.class),
            id
        );
    }

    /**
     * Builds qualifying properties that have only signed properties: null is passed in the
     * unsigned slot. target and id are forwarded as strings.
     */
    public QualifyingProperties newQualifyingProperties(
            SignedProperties signedProperties, String target, String id
    ) {
        return new QualifyingPropertiesImpl(
            (SignedPropertiesImpl) signedProperties, 
            null,
            target, 
            id
        );
    }

    
    /**
     * Full form with both signed and unsigned properties. Either cast fails with
     * ClassCastException for a foreign implementation, while null values pass through.
     */
    public QualifyingProperties newQualifyingProperties(
            SignedProperties signedProperties, 
            UnsignedProperties unsignedProperties,
            String target, 
            String id
    )
            throws NullPointerException {
        return new QualifyingPropertiesImpl(
            (SignedPropertiesImpl) signedProperties, 
            (UnsignedPropertiesImpl) unsignedProperties,
            target, 
            id
        );
    }

    
    /**
     * The list of other revocation values is forwarded unchanged.
     */
    public OtherValue newOtherValue(List otherValueBuilder) {
        return new OtherValueImpl(otherValueBuilder);
    }

    
    /**
     * The list of other revocation references is forwarded unchanged.
     */
    public OtherRef newOtherRef(List otherRefBuilder) {
        return new OtherRefImpl(otherRefBuilder);
    }

    
    /**
     * The list is forwarded unchanged, without checks, to OtherCertificateImpl.
     */
    public OtherCertificate newOtherCerificate(List otherCertificate) {
        return new OtherCertificateImpl(otherCertificate);
    }

    
    /**
     * Forwards all four values. The qualifier is the nested Identifier.Qualifier type, and the
     * documentation references are a list of any element type.
     */
    public ObjectIdentifier newObjectIdentifier(
            String identifier, Identifier.Qualifier qualifier, String description,
            List documentationRefList
    ) {
        return new ObjectIdentifierImpl(
            identifier, qualifier, description, documentationRefList
        );
    }

    
    /**
     * Accepts the raw encoded OCSP response and parses it before the reference is built, so
     * malformed input fails here and not later.
     */
    public OCSPRef newOCSPRef(
            byte[] ocspResponse, DigestMethod digestMethod, String uri
    ) {
        OCSPResponse ocspResp;
        try {
            // Parsing can fail in two ways, each mapped to its own IllegalArgumentException
            // message: the response type is not recognized, or the bytes are not valid DER. Only
            // the caught exception's message is carried into the new one.
            ocspResp = new OCSPResponse(ocspResponse);
        } catch (UnknownResponseException x) {
            throw new IllegalArgumentException(
                "Argument 'ocspResponse' is of an unsupported OCSPResponse type. "
                + x.getMessage()
            );
        } catch (CodingException x) {
            throw new IllegalArgumentException(
                "Argument 'ocspResponse' is not a valid DER encoded OCSPResponse. "
                + x.getMessage()
            );
        }
        // Receives the parsed OCSPResponse rather than the bytes, with the digest method cast to
        // DigestMethodImpl.
        return new OCSPRefImpl(
            ocspResp, (DigestMethodImpl) digestMethod, uri
        );
    }

    
    /**
     * Builds the reference from an identifier plus a stream of response content. The stream is
     * forwarded without being read or closed here.
     */
    public OCSPRef newOCSPRef(
            OCSPIdentifier ocspIdentifier,
            DigestMethod digestMethod, 
            InputStream ocspResponseContent
    ) {
        return new OCSPRefImpl(
            (OCSPIdentifierImpl) ocspIdentifier,
            (DigestMethodImpl) digestMethod, 
            ocspResponseContent
        );
    }


    
    /**
     * Builds the reference from an identifier and a precomputed digest. Both arguments are cast to
     * their Impl classes.
     */
    public OCSPRef newOCSPRef(
            OCSPIdentifier ocspIdentifier, DigestAlgAndValue digestAlgAndValue 
    ) {
        return new OCSPRefImpl(
             (OCSPIdentifierImpl) ocspIdentifier,
             (DigestAlgAndValueImpl) digestAlgAndValue
        );
    }

    
    /**
     * Responder given as bytes. Because a String overload also exists, a call such as
     * newOCSPIdentifier(null, date, uri) does not compile without a cast to choose one.
     */
    public OCSPIdentifier newOCSPIdentifier(
            byte[] responderId, Date producedAt, String uri
    ) {
        return new OCSPIdentifierImpl(responderId, producedAt, uri);
    }

    
    /**
     * Responder given as a string. It is forwarded unchanged, along with the production time and
     * URI.
     */
    public OCSPIdentifier newOCSPIdentifier(
            String responderId, Date producedAt, String uri
    ) {
        return new OCSPIdentifierImpl(responderId, producedAt, uri);
    }

    
    /**
     * The organization and list of notice numbers go straight to the Impl constructor.
     */
    public NoticeRef newNoticeRef(String organization, List noticeNumbers) {
        return new NoticeRefImpl(organization, noticeNumbers);
    }

    
    /**
     * Issuer name as a string and serial as a BigInteger, forwarded without parsing.
     */
    public IssuerSerial newIssuerSerial(String issuerName, BigInteger serialNumber) {
        return new IssuerSerialImpl(issuerName, serialNumber);
    }

    
    /**
     * Unlike the other time stamp factories, this one has no overload without an include list, so
     * a list is always supplied here.
     */
    public IndividualDataObjectsTimeStamp newIndividualDataObjectsTimeStamp(
            List includeList, 
            CanonicalizationMethod canonicalizationMethod, 
            String id, 
            String encoding 
    ) {
        return new IndividualDataObjectsTimeStampImpl(
            includeList, 
            (CanonicalizationMethodImpl) canonicalizationMethod, 
            id, 
            encoding
        );
    }

    
    /**
     * Sets uriContentRequired explicitly. The one-argument overload leaves that choice to
     * IncludeImpl.
     */
    public Include newInclude(
            String referencedData, boolean uriContentRequired
    ) {
        return new IncludeImpl(referencedData, uriContentRequired);
    }

    
    public Include newInclude(String referencedData) {
        return new IncludeImpl(referencedData);
    }

    
    /**
     * Certificate, id and encoding are forwarded without any encoding or parsing in this method.
     */
    public EncapsulatedX509Certificate newEncapsulatedX509Certificate(
            X509Certificate cert, String id, String encoding
    ) {
        return new EncapsulatedX509CertificateImpl(cert, id, encoding);
    }

    
    /**
     * Accepts the encoded response bytes and parses them first, in the same way newOCSPRef does.
     */
    public EncapsulatedOCSPValue newEncapsulatedOCSPValue(
            byte[] ocspResponse, String id, String encoding
    ) {
    	OCSPResponse ocspResp;
        try {
            // An unknown response type and bad DER each produce their own IllegalArgumentException
            // message, and a successful parse yields the OCSPResponse used below.
            ocspResp = new OCSPResponse(ocspResponse);
        } catch (UnknownResponseException x) {
            throw new IllegalArgumentException(
                "Argument 'ocspResponse' is of an unsupported OCSPResponse type. "
                + x.getMessage()
            );
        } catch (CodingException x) {
            throw new IllegalArgumentException(
                "Argument 'ocspResponse' is not a valid DER encoded OCSPResponse. "
                + x.getMessage()
            );
        }
        return new EncapsulatedOCSPValueImpl(ocspResp, id, encoding);
    }

    
    /**
     * Wraps an already parsed X509CRL, forwarding the id and encoding.
     */
    public EncapsulatedCRLValue newEncapsulatedCRLValue(
            X509CRL crl, String id, String encoding
    ) {
        return new EncapsulatedCRLValueImpl(crl, id, encoding);
    }

    
    /**
     * The digest method must be a DigestMethodImpl. The digest bytes are forwarded as given, and
     * whether they are copied is left to the constructor.
     */
    public DigestAlgAndValue newDigestAlgAndValue(
            DigestMethod digestMethod, byte[] digestValue
    ) {
        return new DigestAlgAndValueImpl(
            (DigestMethodImpl) digestMethod, digestValue
        );
    }

    
    /**
     * Only the object identifier is cast. The object reference, MIME type, encoding and id strings
     * go through unchanged.
     */
    public DataObjectFormat newDataObjectFormat(
            String objectReference,
            ObjectIdentifier objectIdentifier,
            String mimeType, 
            String encoding,
            String id 
    ) {
        return new DataObjectFormatImpl(
            objectReference,
            (ObjectIdentifierImpl) objectIdentifier,
            mimeType, encoding, id 
        );
    }

    
    /**
     * The signature must be an XMLSignatureImpl, or the cast fails. The key selector is forwarded
     * for the counter signature.
     */
    public CounterSignature newCounterSignature(
            XMLSignature signature, KeySelector keySelector
    ) {
        return new CounterSignatureImpl(
            (XMLSignatureImpl) signature, keySelector
        );
    }

    
    /**
     * Same as the two-argument form, but no key selector is passed.
     */
    public CounterSignature newCounterSignature(XMLSignature signature) {
        return new CounterSignatureImpl((XMLSignatureImpl) signature);
    }

    
    /**
     * Forwards the CRL, OCSP and other reference lists, in that order, with the id.
     */
    public CompleteRevocationRefs newCompleteRevocationRefs(
            List crlRefList,
            List ocspRefList,
            List otherRefList,
            String id 
    ) {
        return new CompleteRevocationRefsImpl(
            crlRefList, ocspRefList, otherRefList, id
        );
    }

    
    /**
     * The certificate reference list and id go through unchanged.
     */
    public CompleteCertificateRefs newCompleteCertificateRefs(
            List certRefs, 
            String id 
    ) {
        return new CompleteCertificateRefsImpl(certRefs, id);
    }

    
    /**
     * The qualifier list is forwarded to CommitmentTypeQualifierImpl without checks.
     */
    public CommitmentTypeQualifier newCommitmentTypeQualifer(List qualifierList) {
        return new CommitmentTypeQualifierImpl(qualifierList);
    }

    
    /**
     * The commitment type id is cast to ObjectIdentifierImpl. The qualifier list and the list of
     * object references stay uncast.
     */
    public CommitmentTypeIndication newCommitmentTypeIndication(
            ObjectIdentifier commitmentTypeId,
            List commitmentTypeQualifier,
            List objectReference
    ) {
        return new CommitmentTypeIndicationImpl(
            (ObjectIdentifierImpl) commitmentTypeId, 
            commitmentTypeQualifier,
            objectReference
        );
    }

    
    /**
     * The list of claimed roles is forwarded unchanged.
     */
    public ClaimedRole newClaimedRole(List roleList) {
        return new ClaimedRoleImpl(roleList);
    }

    
    /**
     * Parses DER-encoded attribute certificate bytes before wrapping them as a certified role.
     */
    public CertifiedRole newCertifiedRole(
            byte[] asn1AttributeCert, String encoding, String id
    ) {
        AttributeCertificate ac;
        try {
            // A CertificateException from parsing becomes an IllegalArgumentException that keeps
            // only the original message. On success, the parsed certificate is passed on with the
            // encoding and id.
            ac = new AttributeCertificate(asn1AttributeCert);
        } catch (CertificateException x) {
            throw new IllegalArgumentException(
                "Argument 'attributeCertificate' is not a valid DER encoded " 
                + "attribute certificate. " 
                + x.getMessage()
            );
        }
        return new CertifiedRoleImpl(
            ac, encoding, id
        );
    }

    
    /**
     * The certificate list and id are forwarded unchanged.
     */
    public CertificateValues newCertificateValues(List certList, String id) {
        return new CertificateValuesImpl(certList, id);
    }

    
    /**
     * Builds a certificate id from a digest value that is already encoded, plus an issuer and
     * serial. The digest method and issuer serial are cast to their Impl classes.
     */
    public CertID newCertID(
            String uri, 
            DigestMethod digestMethod, 
            byte[] encodedDigestValue, 
            IssuerSerial issuerSerial
    ) {
        return new CertIDImpl(
            uri,
            (DigestMethodImpl) digestMethod, 
            encodedDigestValue, 
            (IssuerSerialImpl) issuerSerial
        );
    }

    
    /**
     * Builds the certificate id from the certificate itself, leaving the Impl to derive what it
     * needs from it.
     */
    public CertID newCertID(
            String uri, X509Certificate cert, DigestMethod digestMethod
    ) {
        return new CertIDImpl(
            uri, 
            cert,
            (DigestMethodImpl) digestMethod
        );
    }

    
    /**
     * Takes the certificate content as a stream. The stream is handed on, and this method neither
     * reads nor closes it.
     */
    public CertID newCertID(
            String uri, 
            IssuerSerial issuerSerial, 
            DigestMethod digestMethod, 
            InputStream in
    ) {
        return new CertIDImpl(
            uri,
            (IssuerSerialImpl) issuerSerial,
            (DigestMethodImpl) digestMethod, 
            in
        );
    }

    
    /**
     * Builds a CRL reference from a parsed X509CRL, with the digest method cast to
     * DigestMethodImpl.
     */
    public CRLRef newCRLRef(
            X509CRL crl, DigestMethod digestMethod, String uri
    ) {
        return new CRLRefImpl(crl, (DigestMethodImpl) digestMethod, uri);
    }

    
    /**
     * Builds the reference from an identifier plus a stream of CRL content. The stream is
     * forwarded without being touched here.
     */
    public CRLRef newCRLRef(
            CRLIdentifier crlIdentifier,
            DigestMethod digestMethod, 
            InputStream in
    ) {
        return new CRLRefImpl(
            (CRLIdentifierImpl) crlIdentifier, 
            (DigestMethodImpl) digestMethod, 
            in
        );
    }

    
    /**
     * Builds the reference from an identifier and a precomputed digest, with both cast to their
     * Impl classes.
     */
    public CRLRef newCRLRef(
            CRLIdentifier crlIdentifier, DigestAlgAndValue digestAlgAndValue 
    ) {
        return new CRLRefImpl(
            (CRLIdentifierImpl) crlIdentifier, 
            (DigestAlgAndValueImpl) digestAlgAndValue
        );
    }

    
    /**
     * Issuer, issue time, CRL number and URI are forwarded unchanged.
     */
    public CRLIdentifier newCRLIdentifier(
            String issuer, Date issueTime, BigInteger number, String uri 
    ) {
        return new CRLIdentifierImpl(issuer, issueTime, number, uri);
    }

    
    /**
     * CRL, OCSP and other value lists for attribute authorities are forwarded in that order.
     */
    public AttributeRevocationValues newAttributeRevocationValues(
            List crlList, List ocspList, List otherList, String id
    ) {
        return new AttributeRevocationValuesImpl(
            crlList, ocspList, otherList, id
        );
    }

    
    /**
     * CRL, OCSP and other reference lists for attribute authorities are forwarded in that order.
     */
    public AttributeRevocationRefs newAttributeRevocationRefs(
            List crlRefs, List ocspRefs, List otherRefs, String id 
    ) {
        return new AttributeRevocationRefsImpl(
            crlRefs, ocspRefs, otherRefs, id
        );
    }

    
    /**
     * The list of attribute certificate references is forwarded with the id.
     */
    public AttributeCertificateRefs newAttributeCertificateRefs(
            List certList, String id 
    ) {
        return new AttributeCertificateRefsImpl(certList, id);
    }

    
    /**
     * The list of attribute authority certificates is forwarded with the id.
     */
    public AttrAuthoritiesCertValues newAttrAuthoritiesCertValues(
            List certList, String id 
    ) {
        return new AttrAuthoritiesCertValuesImpl(certList, id);
    }

    
    /**
     * Without includes, null fills the include slot of ArchiveTimeStampImpl.
     */
    public ArchiveTimeStamp newArchiveTimeStamp(
            CanonicalizationMethod canonicalizationMethod, 
            String id,
            String encoding 
    ) {
        return new ArchiveTimeStampImpl(
            null, 
            (CanonicalizationMethodImpl) canonicalizationMethod,
            id,
            encoding
        );
    }

    
    /**
     * Forwards the caller's include list together with the canonicalization method, id and
     * encoding.
     */
    public ArchiveTimeStamp newArchiveTimeStamp(
            List includeList, 
            CanonicalizationMethod canonicalizationMethod, 
            String id,
            String encoding 
    ) {
        return new ArchiveTimeStampImpl(
            includeList, 
            (CanonicalizationMethodImpl) canonicalizationMethod, 
            id,
            encoding
        );
    }

    
    /**
     * Without includes, null fills the include slot, matching the other time stamp factories.
     */
    public AllDataObjectsTimeStamp newAllDataObjectsTimeStamp(
            CanonicalizationMethod canonicalizationMethod, 
            String id,
            String encoding 
    ) {
        return new AllDataObjectsTimeStampImpl(
            null,
            (CanonicalizationMethodImpl) canonicalizationMethod,
            id,
            encoding
        );
    }

    
    /**
     * Forwards the caller's include list, with the canonicalization method cast to
     * CanonicalizationMethodImpl.
     */
    public AllDataObjectsTimeStamp newAllDataObjectsTimeStamp(
            List includeList, 
            CanonicalizationMethod canonicalizationMethod, 
            String id,
            String encoding 
    ) {
        return new AllDataObjectsTimeStampImpl(
            includeList, 
            (CanonicalizationMethodImpl) canonicalizationMethod, 
            id,
            encoding
        );
    }

    /**
     * Returns false for every feature string, including null, so callers find no optional feature
     * reported as supported.
     */
    public boolean isFeatureSupported(String feature) {
        return false;
    }

    public URIDereferencer getURIDereferencer() {
        // Uses the provider returned by the inherited getProvider. That provider must be an
        // XSecProvider, or the cast throws ClassCastException.
        return ((XSecProvider)getProvider()).getURIDereferencer();
    }
}
