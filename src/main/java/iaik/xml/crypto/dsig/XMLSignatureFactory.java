/*
 * Implements the standard XML signature factory on top of this package's DOM classes. The
 * unmarshal methods accept only DOM input and turn a Signature node into an XMLSignatureImpl
 * through DOMStructure.getInstance. The new* methods build the matching Impl objects, and the
 * shorter overloads delegate to the fuller ones with null for any omitted values. Several builders
 * cast their arguments to this package's own types (SignedInfoImpl, SignatureMethodImpl,
 * DigestMethodImpl, the javax DOMStructure), so objects made by another factory end in a
 * ClassCastException.
 */
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.dom.DOMCryptoContext;
import iaik.xml.crypto.dom.DOMStructure;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignatureProperties;
import javax.xml.crypto.dsig.SignatureProperty;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.DigestMethodParameterSpec;
import javax.xml.crypto.dsig.spec.SignatureMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Node;

/**
 * XSecProvider implementation of the XMLSignatureFactory abstract class. It may be used to
 * unmarshall or to construct XMLSignature objects.
 *
 */
public class XMLSignatureFactory extends javax.xml.crypto.dsig.XMLSignatureFactory {

	/**
	 * {@inheritDoc}
	 *
	 */
	public XMLSignature unmarshalXMLSignature(XMLValidateContext context) throws MarshalException {
		// The DOM check comes before any cast, so a context of another kind gets a
		// MarshalException instead of a ClassCastException.
		if (!(context instanceof DOMValidateContext)) {
			throw new MarshalException("This XMLSignatureFactory supports the DOM mechanism only.");
		}
		// the node to unmarshal
		Node node = ((DOMValidateContext)context).getNode();
		try {
			// getInstance chooses the structure class from the node itself; if the node is not a
			// Signature, the cast to XMLSignatureImpl fails and the catch below handles it.
			return (XMLSignatureImpl)DOMStructure.getInstance(node, (DOMValidateContext)context);
		} catch (ClassCastException ex) {
			// The cast failure is turned into the documented MarshalException, so callers see one
			// exception type for both bad input cases.
			throw new MarshalException("Node specified in context is not a valid Signature element.");
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public XMLSignature unmarshalXMLSignature(XMLStructure xmlStructure) throws MarshalException {
		if (!(xmlStructure instanceof javax.xml.crypto.dom.DOMStructure)) {
			throw new MarshalException("This XMLSignatureFactory supports the DOM mechanism only.");
		}
		// the node to unmarshal
		Node node = ((javax.xml.crypto.dom.DOMStructure)xmlStructure).getNode();
		try {
			// No validate context is supplied here, so a new DOMCryptoContext is created for each
			// call and nothing is shared with earlier unmarshalling.
			return (XMLSignatureImpl)DOMStructure.getInstance(node, new DOMCryptoContext());
		} catch (ClassCastException ex) {
			throw new MarshalException("Node specified in context is not a valid Signature element.");
		}

	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public XMLSignature newXMLSignature(
		SignedInfo signedInfo,
		KeyInfo keyInfo,
		java.util.List objects,
		String id,
		String signatureValueId)
	{
		// The SignedInfo must come from this factory for the cast to work. The XMLSignatureImpl
		// constructor rejects a null SignedInfo with a NullPointerException and copies the objects
		// list through Utils.copyList.
		return new XMLSignatureImpl((SignedInfoImpl)signedInfo, keyInfo, objects, id, signatureValueId);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public XMLSignature newXMLSignature(SignedInfo signedInfo, KeyInfo keyInfo) {
		// Delegates with null objects, Id and SignatureValue Id, so the signature is built without
		// Object elements or Id attributes.
		return newXMLSignature(signedInfo, keyInfo, null, null, null);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public XMLObject newXMLObject(List content, String id, String mimeType, String encoding) {
		return new XMLObjectImpl(content, id, mimeType, encoding);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public Transform newTransform(String algorithm, TransformParameterSpec parameterSpec)
		throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
	{
		return new TransformImpl(algorithm, parameterSpec);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public Transform newTransform(String algorithm, XMLStructure parameterObject)
		throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
	{
		// A non-DOM XMLStructure fails this cast with a ClassCastException. A null parameter
		// passes the cast unchanged.
		return new TransformImpl(algorithm, (javax.xml.crypto.dom.DOMStructure)parameterObject);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public SignedInfo newSignedInfo(
		CanonicalizationMethod canonicalizationMethod,
		SignatureMethod signatureMethod,
		List references,
		String id)
	{
		// Only the signature method is cast to its Impl type; the canonicalization method and the
		// references are passed on as given.
		return new SignedInfoImpl(canonicalizationMethod, (SignatureMethodImpl)signatureMethod, references, id);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public SignedInfo newSignedInfo(
		CanonicalizationMethod canonicalizationMethod,
		SignatureMethod signatureMethod,
		List references)
	{
		return newSignedInfo(canonicalizationMethod, signatureMethod, references, null);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public SignatureProperty newSignatureProperty(List content, String target, String id) {
		// The SignaturePropertyImpl constructor takes id before target, so the two arguments are
		// swapped here to match it. Keep this order when changing either signature.
		return new SignaturePropertyImpl(content, id, target);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public SignatureProperties newSignatureProperties(java.util.List content, String id) {
		return new SignaturePropertiesImpl(content, id);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public SignatureMethod newSignatureMethod(String algorithm, SignatureMethodParameterSpec parameterSpec)
		throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
	{
		return new SignatureMethodImpl(algorithm, parameterSpec);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public Reference newReference(
		String uri,
		DigestMethod digestMethod,
		List transforms,
		Data preCalculatedDigest,
		List preCalculatedTransformedData,
		String type,
		String id)
	{
		// Passes the precalculated digest and transformed data on to the constructor; only the
		// digest method is cast, so it must come from newDigestMethod.
		return new ReferenceImpl(
				uri,
			(DigestMethodImpl)digestMethod,
				transforms,
				preCalculatedDigest,
				preCalculatedTransformedData,
				type,
				id);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public Reference newReference(
		String uri,
		DigestMethod digestMethod,
		List transforms,
		String type,
		String id,
		byte[] digestValue)
	{
		return new ReferenceImpl(uri, (DigestMethodImpl)digestMethod, transforms, type, id, digestValue);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public Reference newReference(String uri, DigestMethod digestMethod, List transforms, String type, String id) {
		return new ReferenceImpl(uri, (DigestMethodImpl)digestMethod, transforms, type, id);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public Reference newReference(String uri, DigestMethod digestMethod) {
		// With three nulls this call matches only the five-argument overload (transforms, type,
		// id), since the other overloads take a different number of arguments.
		return newReference(uri, digestMethod, null, null, null);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public Manifest newManifest(java.util.List references, String id) {
		return new ManifestImpl(references, id);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public Manifest newManifest(List references) {
		return newManifest(references, null);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public DigestMethod newDigestMethod(String algorithm, DigestMethodParameterSpec parameterSpec)
		throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
	{
		return new DigestMethodImpl(algorithm, parameterSpec);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public CanonicalizationMethod newCanonicalizationMethod(String algorithm, C14NMethodParameterSpec parameterSpec)
		throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
	{
		return new CanonicalizationMethodImpl(algorithm, parameterSpec);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public CanonicalizationMethod newCanonicalizationMethod(String algorithm, XMLStructure parameter)
		throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
	{
		return new CanonicalizationMethodImpl(algorithm, (javax.xml.crypto.dom.DOMStructure)parameter);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public boolean isFeatureSupported(String feature) {
		// Returns false for every feature string, null included, so no optional feature is ever
		// reported as supported.
		return false;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public URIDereferencer getURIDereferencer() {
		// The cast assumes this factory was obtained through XSecProvider; URI dereferencing is
		// left to that provider.
		return ((XSecProvider)getProvider()).getURIDereferencer();
	}
}
