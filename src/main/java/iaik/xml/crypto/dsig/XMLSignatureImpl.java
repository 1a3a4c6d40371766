package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dom.XmldsigDOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.KeySelectorImpl;
import iaik.xml.crypto.utils.Utils;

import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XSecProvider implementation of the XMLSignature interface.  A given XMLSignature object must
 * not be accessed by multiple threads. It is up to the caller to call the proper XMLSignature
 * methods with the proper parameters.
 *
 */
public class XMLSignatureImpl extends XmldsigDOMStructure implements XMLSignature {

	/** Inner protected class that represents vital SignatureValue information*/
	protected class SignatureValueImpl extends XmldsigDOMStructure implements SignatureValue {

		/** The signature value - a base64 decoded signature */
		protected byte[] value_;

		/** Optional ID for this element */
		protected String id_;

		/** On true the signature value has been validated */
		protected boolean validated_ = false;

		/** On false the signature value has failed to validate */
		protected boolean valid_ = true;

		/**
		 * Creates a SignatureValueImpl  from a given byte[] and
		 * an optional ID attribute.
		 *
		 * @param value the signature value
		 * @param id the ID attribute value (or null if not specified)
		 */
		public SignatureValueImpl(byte[] value, String id) {
			this.value_ = value;
			this.id_ = id; 
		}

		/**
		 * Creates a SignatureValueImpl with only an optional ID attribute.
		 *
		 * @param id the ID attribute value (or null if not specified)
		 */
		public SignatureValueImpl(String id) {
			this.id_ = id;
		}

		/**
		 * Creates a SignatureValueImpl and initializes it
		 * by unmarshalling the given Node.
		 *
		 * @param context the context
		 * @param node the Node
		 * @throws javax.xml.crypto.MarshalException if an unexpected error occurs in creating or unmarshalling the element
		 */
		public SignatureValueImpl(DOMCryptoContext context, Node node) throws MarshalException {
			super(node);
			if (context == null) {
				throw new NullPointerException("Argument 'context' must not be null.");
			}
			unmarshal(context);
		}

		/**
		 * {@inheritDoc}
		 *
		 */
		public boolean validate(XMLValidateContext validateContext) throws XMLSignatureException {
			// Namespace declarations are spread onto the element only while the key is selected
			// and the value checked, then withdrawn so the document is left as it was.
			if(!validated_) {
				Element sigValElem = (Element)getNode();
				// make all NS declarations included in document available to transforms
				List distributedDecls = DOMUtils.distributeNSDeclarations(sigValElem);
				// The flag starts true and is only ever ANDed, so once the value has failed it
				// stays false.
				try {
					valid_ &= selectKeyAndValidateSignature(validateContext);
				} finally {
					DOMUtils.withdrawDistributedNSDeclarations(sigValElem, distributedDecls);
				}
			}
			return valid_;
		}

		/**
		 * {@inheritDoc}
		 *
		 */
		protected void unmarshalElement(DOMCryptoContext context, Element elem) throws MarshalException {
			super.unmarshalElement(context, elem);
			// The element content is decoded into the raw signature bytes.
			value_ = getBytesFromElement(elem);
		}

		/**
		 * {@inheritDoc}
		 *
		 */
		protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException {
			super.unmarshalAttributes(attrs, context);
			id_ = unmarshalIDAttribute(attrs, context, "Id");
		}

		/**
		 * {@inheritDoc}
		 *
		 */
		protected Attr marshalIDAttribute(DOMCryptoContext context, Element elem) {
			super.marshalIDAttribute(context, elem);
			Attr idAttr = null;
			if (id_ != null) {
				// The Id attribute is created in no namespace.
				idAttr = elem.getOwnerDocument().createAttributeNS("", "Id");
				idAttr.setValue(id_);
			}
			return idAttr;
		}

		/**
		 * {@inheritDoc}
		 *
		 */
		protected Element marshalElement(DOMCryptoContext context, Node parentNode, Node nextSibling)
			throws MarshalException
		{
			Element svElem = super.marshalElement(context, parentNode, nextSibling);
			if (value_ != null) {
				addBytesToElement(svElem, value_, context);
			}
			return svElem;
		}

		/**
		 * {@inheritDoc}
		 *
		 */
		public byte[] getValue() {
			// A copy is returned so callers cannot change the stored value; null until a value has
			// been unmarshalled or appended.
			return (value_ != null) ? value_.clone() : null;
		}

		/**
		 * {@inheritDoc}
		 *
		 */
		public String getLocalName() {
			return "SignatureValue";
		}

		/**
		 * {@inheritDoc}
		 *
		 */
		public String getId() {
			return id_;
		}

		/**
		 * Append generated value to SignatureValue element.
		 *
		 * @param context the context
		 * @param value   the signature value to append
		 * @throws MarshalException if the element hasn't been marshalled yet or already has a value
		 */
	  public void appendValue(DOMCryptoContext context, byte[] value) throws MarshalException {
			// the element must have been marshalled already
			if (state_ < 1) {
				// The SignatureValue element must already exist in the document before a value can
				// be added to it.
				throw new MarshalException("Element hasn't been marshaled yet");
			}
			// A value can be appended only once, so signing the same object a second time fails
			// here.
			if (value_ != null) {
				throw new MarshalException("Digest value has already been appended");
			}
			value_ = value;
			//  Add the value to the SignatureValue element.
			addBytesToElement((Element)getNode(), value, context);
		}
	}

	/** The XMLSignature SignedInfo element */
	protected SignedInfoImpl signedInfo_;

	/** The XMLSignature SignatureValue element */
	protected SignatureValueImpl signatureValue_;

	/** The XMLSignature KeyInfo element */
	protected KeyInfo keyInfo_;

	/** Childnodes of the XMLSignature element */
	protected List objects_;

	/** Optional ID for this element */
	protected String id_;

	/** KeySelectorResult of KeySelector called in validate() in validation or
	 * in sign(XMLSignContext) in signature generation. */
	protected KeySelectorResult keySelectorResult_;

	/** Calculated signature value.*/
	protected byte[] calculatedSignatureValue_;

	/** On true the signature has been validated */
	protected boolean validated_;

	/** On false the signature has failed to validate */
	protected boolean valid_ = true;
	
	/** The STATE_SIGNED (4) marks that the XMLObject is completely unmarshalled or generated */
  public static final int STATE_SIGNED = 4;

	/**
	 * Creates a XMLSignatureImpl object from the passed parameters.
	 *
	 * @param signedInfo the SignedInfo object to be signed later
	 * @param keyInfo the KeyInfo object that might contain key data to be used in signature verification
	 * @param objects a list of XMLStructures which will finally be put into Object elements
	 * @param id the ID attribute value - may be null if not specified
	 * @param signatureValueId the ID attribute value of the SignatureValue element - may be null if not specified
	 */
	public XMLSignatureImpl(
		SignedInfoImpl signedInfo,
		KeyInfo keyInfo,
		java.util.List objects,
		String id,
		String signatureValueId)
	{
		if (signedInfo == null) {
			throw new NullPointerException("Argument 'signedInfo' must not be null.");
		}
		this.signedInfo_ = signedInfo;
		this.keyInfo_ = keyInfo;
		this.objects_ = Utils.copyList(objects, XMLObjectImpl.class, "objects", true, true);
		this.id_ = id;
		// An empty SignatureValue is always created so that sign() can marshal the element first
		// and append the computed value afterwards.
		this.signatureValue_ = new SignatureValueImpl(signatureValueId);
		validated_ = false;
	}

	/**
	 * Creates a XMLSignatureImpl from the given Node where it is assumend that
	 * the current node is the first child of the corresponding parent.
	 *
	 * @param node the current node where it is assumed that
	 *             this structure is the first child element of the corresponding parent.
	 * @throws javax.xml.crypto.MarshalException if an error occurs during creation
	 */
	protected XMLSignatureImpl(Node node) throws MarshalException {
		super(node);
		validated_ = false;
	}

	/**
	 * Creates a XMLSignatureImpl and initializes it
	 * by unmarshalling the given Node.
	 *
	 * @param context the context
	 * @param node the Node
	 * @throws javax.xml.crypto.MarshalException if an unexpected error occurs in creating or unmarshalling the element
	 */
	public XMLSignatureImpl(DOMCryptoContext context, Node node) throws MarshalException {
		super(node);
		validated_ = false;
		if (context == null) {
			throw new NullPointerException("Argument 'context' must not be null.");
		}
		// The list must exist before unmarshal, because putChildStructure adds each Object child
		// to it.
		objects_ = new ArrayList();
		unmarshal(context);
		// A Signature element lacking SignedInfo or SignatureValue is rejected at construction
		// rather than failing later during validation.
		if (signedInfo_ == null || signatureValue_ == null) {
			throw new MarshalException("The content of element '" + node + "' is not complete.");
		}
	}

	/**
	 * Validates this XMLSignatureImpl object by at first validating
	 * its references contained by the SignedInfo element. Then it validates
	 * the SignatureValue element by using the signature algorithm indicated
	 * by the <code>signatureMethodAlgorithm</code> attribute of the SignatureMethod child element
	 * within the SignedInfo element.
	 *
	 * @param validateContext validation context
	 * @return the validation status as true or false
	 * @throws javax.xml.crypto.dsig.XMLSignatureException if something goes wrong during validation (e.g. id algorithm is not supported)
	 */
	protected boolean validateCore(XMLValidateContext validateContext) throws XMLSignatureException {
		// The result is cached; later calls return the first outcome without validating again.
		if (!validated_) {
			// first validate SignedInfo, including all References
			boolean valid = true;
			if (signedInfo_ != null) {
				// References are checked before the signature value. With &= both checks always
				// run, even when a reference has already failed.
				valid &= signedInfo_.validateReferences(validateContext);
			} else {
				// A missing SignedInfo is an error, not a false result.
				throw new XMLSignatureException("Reference Validation failed, SignedInfo element is missing");
			}
			// Now validate the signature value itself
			if (signatureValue_ == null) {
				throw new XMLSignatureException("Signature Validation failed, SignatureValue element is missing");
			}
			valid &= selectKeyAndValidateSignature(validateContext);
			valid_ = valid;
			validated_ = true;
		}
		return valid_;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public boolean validate(XMLValidateContext validateContext) throws XMLSignatureException {
		// Namespace declarations are distributed only for the first validation, which is when
		// validateCore does the actual work.
		if (!validated_) {
			List distributedDecls = DOMUtils.distributeNSDeclarations((Element)getNode());
			try {
				valid_ = validateCore(validateContext);
			} finally {
				DOMUtils.withdrawDistributedNSDeclarations((Element)getNode(), distributedDecls);
			}
		}
		return valid_;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			// Text, comment and other non-element children are skipped.
			if (childNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			// SignatureValue is handled by the inner SignatureValueImpl class
			if (childNode.getLocalName().equals("SignatureValue")) {
				signatureValue_ = new SignatureValueImpl(context, childNode);
				continue;
			}
			DOMStructure childImpl = DOMStructure.getInstance(childNode, context);
			// Children that getInstance does not recognize come back as null and are ignored.
			if (childImpl != null) {
				putChildStructure(childImpl);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException {
		super.unmarshalAttributes(attrs, context);
		id_ = unmarshalIDAttribute(attrs, context, "Id");
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public void unmarshal(DOMCryptoContext context) throws MarshalException {
		super.unmarshal(context);
		// After unmarshalling the signature counts as complete, so a later sign() will not marshal
		// it again.
		state_ = STATE_SIGNED;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public void sign(XMLSignContext signContext) throws XMLSignatureException, MarshalException {
		// sign requires a DOMSignContext; any other XMLSignContext fails with ClassCastException.
		DOMSignContext domContext = (DOMSignContext)signContext;
		// Marshalling creates the SignatureValue element that appendValue later requires; it is
		// skipped if the element already exists.
		if (state_ < 1) {
			// root the XMLSignature element must be marshalled first
			marshal(domContext, domContext.getParent(), domContext.getNextSibling());
		}
		
		Element sigElem = (Element)getNode();
		// make all NS declarations included in document available to transforms
		List distributedDecls = DOMUtils.distributeNSDeclarations(sigElem);
		// Distributed declarations stay in place for the whole generation step, so transforms and
		// canonicalization see every in-scope namespace; they are withdrawn when it fails, too.
		try {
			generateCore(domContext);
		} finally {
			DOMUtils.withdrawDistributedNSDeclarations(sigElem, distributedDecls);
		}
		state_ = STATE_SIGNED;
	}

	/**
	 * Validates the signature over SignedInfo element.
	 * The signature can be a PKCS#1 signature or DSA signature or a MAC signature.
	 * <p>
	 * The algorithm to validate the signature has been specified using the
	 * <code>SignatureMethod</code> element within the <code>signedInfo</code>
	 * element. This information will be passed to the <code>selectKey</code>
	 * method of the <code>XMLCryptoContext's</code> <code>KeySelector</code> in order to get a
	 * key to validate the signature.
	 * </p>
	 * @param context This parameter is of type <code>XMLValidateContext</code>
	 *                that provides access to various elements required to validate a signature.
	 * @return the validation status of the signature as true or false
	 * @throws javax.xml.crypto.dsig.XMLSignatureException if an unexpected error occures
	 */
	protected boolean selectKeyAndValidateSignature(XMLValidateContext context) throws XMLSignatureException {
		// Skipped once the SignatureValue reports it has been validated; otherwise a key is
		// selected again on each call.
		if (!signatureValue_.validated_) {
			// get key using KeySelector and validate signature with this key
			try {
				selectKey(context, KeySelector.Purpose.VERIFY);
			} catch(KeySelectorException ex) {
				throw new XMLSignatureException("Signature Validation failed, ", ex);
			}
			if (keySelectorResult_ == null) {
				throw new XMLSignatureException("Signature Validation failed, " +
					"the given KeySelector returned no valid key");
			}
			// ANDed into the SignatureValue's flag, so an earlier failure is never overturned.
			signatureValue_.valid_ &= validateSignatureValue(context, keySelectorResult_.getKey());
		}
		return signatureValue_.valid_;
	}

	/**
	 * Validates the signature over SignedInfo element.
	 * The signature can be a PKCS#1 signature or DSA signature or a MAC signature.
	 *
	 * @param context This parameter is of type <code>XMLValidateContext</code>
	 *                that provides access to various elements required to validate a signature.
	 * @param key the key to be used in the validation process
	 * @return the validation status of the signature as true or false
	 * @throws javax.xml.crypto.dsig.XMLSignatureException if an unexpected error occures
	 */
	protected boolean validateSignatureValue(XMLValidateContext context, Key key) throws XMLSignatureException {
		    // A SignatureValue without content yields false instead of an exception.
		    if (signatureValue_.getValue() != null) {
					return signedInfo_.validateSignatureValue(context, signatureValue_.getValue(), key);
				}
				return false;
	}

	/**
	 * Select a key from the {@link KeyInfo} in the <code>keyInfo_</code> member using
	 * the provided <code>KeySelector</code> contained in the <code>XMLCryptoContext</code>
	 * context. The <code>keySelectorResult_</code> member is set with the
	 * <code>keySelectorResult</code> returned by the <code>KeySelector</code>.
	 * If the <code>KeySelector</code> returns <code>null</code> or has not been
	 * defined for the <code>XMLCryptoContext</code> context, an XMLSignatureException
	 * is thrown.
	 *
	 * @param context XMLSignContext or XMLValidateContext to get a KeySelector from
	 * @param purpose the purpose for which the key is to be selected
	 * @throws javax.xml.crypto.KeySelectorException is thrown by the KeySelector called in this method
	 * @throws javax.xml.crypto.dsig.XMLSignatureException if key selection fails
	 */
	protected void selectKey(XMLCryptoContext context, KeySelector.Purpose purpose)
		throws KeySelectorException, XMLSignatureException
	{
		KeySelector keySelector = context.getKeySelector();
		if (keySelector == null) {
	 		throw new XMLSignatureException("Failed to select key. " +
	 			"No KeySelector provided in XMLCryptoContext.");
		}
		// keyInfo_ may be null and is passed to the KeySelector as it is; the result is kept for
		// getKeySelectorResult().
		keySelectorResult_ = keySelector.select(keyInfo_, purpose, signedInfo_.getSignatureMethod(), context);
		if(keySelectorResult_ == null) {
			// for error messages use key selector failure reason
			String reason = "KeySelector returned 'null'.";
			// A reason reported by a KeySelectorImpl replaces the generic message, but only when
			// it is non-empty.
			if (keySelector instanceof KeySelectorImpl) {
				String krReason = ((KeySelectorImpl)keySelector).getFailReason();
				if (krReason != null && !krReason.equals("")) {
					reason = krReason;
				}
			}
			throw new XMLSignatureException("Failed to select key: " + reason);
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	protected void putChildStructure(DOMStructure child) throws MarshalException {
		super.putChildStructure(child);
		if (child instanceof SignedInfo) {
			signedInfo_ = (SignedInfoImpl)child;
		} else if (child instanceof XMLSignature.SignatureValue) {
			signatureValue_ = (SignatureValueImpl)child;
		} else if (child instanceof KeyInfo) {
			keyInfo_ = (KeyInfo)child;
		} else if (child instanceof XMLObject) {
			// Object children are kept in document order.
			objects_.add(child);
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	protected Attr marshalIDAttribute(DOMCryptoContext context, Element sigElem) {
		super.marshalIDAttribute(context, sigElem);
		Attr idAttr = null;
		if (id_ != null) {
			idAttr = sigElem.getOwnerDocument().createAttributeNS("", "Id");
			idAttr.setValue(id_);
		}
		return idAttr;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	protected void marshalAttributes(DOMCryptoContext context, Element sigElem) throws MarshalException {
		super.marshalAttributes(context, sigElem);
		Document ownerDoc = DOMUtils.getOwnerDocument(sigElem);
		String dsigSchemaLocation = null;
		String xadesSchemaLocation = null;
		String xsiPrefix = null;
		try {
			// A property that is not a String is ignored; if only the second one is not a String,
			// the first value is still used.
			dsigSchemaLocation = (String)context.getProperty("iaik.xml.crypto.dsig.schema-instance");
			xadesSchemaLocation = (String)context.getProperty("iaik.xml.crypto.xades.schema-instance");
		} catch (ClassCastException ex) {
		}
		// XAdES specific code
		if ((dsigSchemaLocation != null && dsigSchemaLocation.length() > 0) || (xadesSchemaLocation != null && xadesSchemaLocation.length()> 0)) {
			String xsiNS = "http://www.w3.org/2001/XMLSchema-instance";
			xsiPrefix = context.getNamespacePrefix(xsiNS, null);
			// If the context has no prefix for the XMLSchema-instance namespace, "xsi" is used and
			// registered so later lookups match.
			if (xsiPrefix == null || xsiPrefix.length() < 1) {
				xsiPrefix = "xsi";
				context.putNamespacePrefix(xsiNS, xsiPrefix);
			}
			// add the xsi namespace declaration
			DOMUtils.createNSDeclAttribute(context, sigElem, xsiNS);
			// add the schemalocation attribute
			Attr schemaLocationAttr = ownerDoc.createAttributeNS(xsiNS, xsiPrefix + ":schemaLocation");
			String dsigLocation = (dsigSchemaLocation != null) ? "http://www.w3.org/2000/09/xmldsig# " + dsigSchemaLocation : "";
			dsigLocation += (dsigLocation.length() > 0) ? " " : "";
			String allLocation = dsigLocation + ((xadesSchemaLocation != null) ? "http://uri.etsi.org/01903/v1.3.2# " + xadesSchemaLocation : "");
			schemaLocationAttr.setValue(allLocation);
			sigElem.setAttributeNodeNS(schemaLocationAttr);
		}
		// end of XAdES specific code
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public SignedInfo getSignedInfo() {
		return signedInfo_;
	}
	
	/**
	 * {@inheritDoc}
	 *
	 */
	public SignatureValue getSignatureValue() {
		return signatureValue_;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public List getObjects() {
		return Collections.unmodifiableList(objects_);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public String getLocalName() {
		return "Signature";
	}

	/**
	 * Returns the <code>KeySelectorResult</code> that has been retrieved at
	 * the last call to <code>validate(XMLValidateContext)</code>. In signature generation
	 * it returns the KeySelectorResult that has been retrieved during the KeySelector
	 * selection process.
	 *
	 * @return the KeySelectorResult or <code>null</code> if not retrieved before
	 */
	public KeySelectorResult getKeySelectorResult() {
		return keySelectorResult_;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public KeyInfo getKeyInfo() {
		return keyInfo_;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public String getId() {
		return id_;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	protected List getChildStructures() {
		// Children are added in the order SignedInfo, SignatureValue, KeyInfo, Objects, which is
		// the child order the Signature element requires.
		List children = super.getChildStructures();
		if (signedInfo_ != null) {
			children.add(signedInfo_);
		}
		if (signatureValue_ != null) {
			children.add(signatureValue_);
		}
		if (keyInfo_ != null) {
			children.add(keyInfo_);
		}
		if (!objects_.isEmpty()) {
			children.addAll(objects_);
		}
		return children;
	}

	/**
	 * Generates the XML signature.
	 *
	 * @param context XMLSignContext or XMLvalidateContext to get algorithm methods etc
	 * @throws javax.xml.crypto.dsig.XMLSignatureException if something goes wrong during generation (e.g. if algorithm can not be found)
	 * @throws javax.xml.crypto.MarshalException if there is a marshalling related problem during generation
	 */
	protected void generateCore(DOMCryptoContext context) throws MarshalException, XMLSignatureException {
		// Process ds:Manifest elements (if we have some)
		// that will now will be located in one or more ds:Object elements
		Iterator objIt = objects_.iterator();
		// Manifest references are digested before SignedInfo's own references, so a SignedInfo
		// Reference that covers a ds:Object digests the Manifest with its computed DigestValues
		// already in place.
		while (objIt.hasNext()) {
			XMLObject obj = (XMLObject)objIt.next();
			List childList = obj.getContent();
			Iterator childIt = childList.iterator();
			while (childIt.hasNext()) {
				Object childObj = childIt.next();
				// Only this provider's ManifestImpl is processed; other content of an Object is
				// left untouched.
				if (childObj instanceof ManifestImpl) {
					((ManifestImpl)childObj).generateReferences(context);
				}
			}
		}
		// Compute Reference values & Call tranform implementation
		signedInfo_.generateReferences(context);
		// Calculate Signature
		selectKeyAndGenerateSignature(context);
	}

	/**
	 * Selects a key to be used to generate the signature over the <code>signedInfo</code> member
	 * and then generates the signature over the <code>signedInfo</code>.
	 * A specific key to be used for the signature generation is selected by using the
	 * <code>KeySelector</code> contained in the <code>XMLCryptoContext</code> context. Once the key is
	 * selected, the signature value is calculated and stored in the <code>SignatureValue</code>
	 * member of this XMLSignatureImpl object.
	 *
	 * @param context the context
	 * @throws javax.xml.crypto.dsig.XMLSignatureException if an unexpected error occures during generation
	 * @throws javax.xml.crypto.MarshalException if an unexpected error occures during marshalling
	 */
	protected void selectKeyAndGenerateSignature(DOMCryptoContext context) throws MarshalException, XMLSignatureException {
		try {
			selectKey(context, KeySelector.Purpose.SIGN);
		} catch(KeySelectorException ex) {
			throw new XMLSignatureException("Signature Generation failed. " + ex.getMessage(), ex);
		}
		// selectKey throws instead of returning when the result is null, so the result is non-null
		// here; only its key is checked.
		Key signingKey = keySelectorResult_.getKey();
		if(signingKey == null) {
			throw new XMLSignatureException("Signature Generation failed. " +
				"The given KeySelector returned no valid key.");
		}
		// Once the key is known, the value is computed over SignedInfo and appended to the already
		// marshalled SignatureValue element.
		calculateAndMarshalSignatureValue(context, signingKey);
	}

	/**
	 * Calculates the signature value of the <code>signedInfo</code> member and
	 * appends it to the SignatureValue element. This method can be overwritten
	 * if another signing method than the standard one is used.
	 *
	 * @param context the context
	 * @param signingKey the key to be used to generate the signature value
	 * @throws javax.xml.crypto.MarshalException if an unexpected error occures during marshalling indicating that the signature can not be stored in the signature node
	 * @throws javax.xml.crypto.dsig.XMLSignatureException if an unexpected error occures during generation
	 */
	protected void calculateAndMarshalSignatureValue(DOMCryptoContext context, Key signingKey)
		throws MarshalException, XMLSignatureException
	{
		// calculate SignatureValue
		byte[] signatureValue = signedInfo_.calculateSignatureValue(context, signingKey);
		// and marshal to enveloped document
		signatureValue_.appendValue(context, signatureValue);
	}
}
