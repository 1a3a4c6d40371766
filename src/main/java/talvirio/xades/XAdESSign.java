/*
 * Builds XAdES electronic signatures with the IAIK XML security provider through the standard XML
 * signature API, in three shapes: base64 content wrapped in a signed ds:Object, an enveloped
 * signature over an existing DOM document, and a detached signature over a list of file
 * references. Each public three-argument entry point stores the XMLDocumentClass settings, loads
 * the key and certificate and generates fresh element IDs, then delegates to the matching shorter
 * overload, which relies on that state already being loaded. CreateSignature assembles SignedInfo,
 * KeyInfo and the qualifying properties, signs, and then appends timestamps when the settings ask
 * for them. AddCounterSig validates the first ds:Signature in a document and attaches a
 * countersignature to it.
 */
package talvirio.xades;

import iaik.x509.X509CRL;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.utils.KeySelectorImpl;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.QualifyingPropertiesFactory;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.SignaturePolicyId;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.SigningCertificate;
import iaik.xml.crypto.xades.SigningTime;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.dom.DOMExtensionContext;
import iaik.xml.crypto.xades.impl.HTTPTSPTimeStampProcessor;
import iaik.xml.crypto.xades.impl.TSPTimeStampProcessor;
import iaik.xml.crypto.xades.timestamp.TSPTimeStampToken;
import iaik.xml.crypto.xades.timestamp.TimeStampProcessor;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import talvirio.frames.WaitForTaskEndFrame;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.utils.Base64Coder;
import talvirio.utils.BaseURI;
import talvirio.utils.XMLDocumentClass;

/**
 * Every signing call overwrites the per-call fields below (settings, key, certificate, base URI
 * and IDs), so an instance handles one signing operation at a time.
 */
public class XAdESSign
{
	/**
	 * Replaced on every getInstance call and never read back, so it holds only the most recently
	 * created object.
	 */
	private static XAdESSign		instance			= null;
	// XADES components
	private Provider				provider			= null;
	/**
	 * Set by LoadKeyCert; LoadKeyCert rejects a null key before any signing can start.
	 */
	private PrivateKey				privateKey			= null;
	/**
	 * Used for KeyInfo and for the CertID digest in SignedProperties; it is not null-checked.
	 */
	private X509Certificate			signerCertificate	= null;
	private XMLSignatureFactory		signatureFactory	= null;
	private KeyInfoFactory			keyInfoFactory		= null;
	private QualifyingPropertiesFactory	qualifyingPropertiesFactory	= null;
	private DocumentBuilderFactory	documentBuilderFactory	= null;
	/**
	 * Supplies the path, the CRL, timestamp and policy flags, and the timestamp server. It must be
	 * set before LoadKeyCert, because that method reads its path.
	 */
	private XMLDocumentClass		documentXML			= null;
	private KeyStoreEntry			keyStoreEntry		= null;
	/**
	 * Derived in LoadKeyCert from the settings path. Every sign, validate and extension context
	 * resolves relative references against it.
	 */
	private URI						baseUri				= null;
	/**
	 * The document most recently signed; the timestamp-filling helpers search it for their target
	 * elements.
	 */
	private Document				document			= null;

	// Namespace prefixes and element IDs
	private String					signatureNamespace	= "ds";
	/**
	 * Passed to putNamespacePrefix in both signing paths so the output uses the ds and xades
	 * prefixes.
	 */
	private String					xadesNamespace		= "xades";
	/**
	 * These IDs are regenerated on every LoadKeyCert. Each "#" + ID reference must match the Id
	 * the factories later give the referenced element.
	 */
	private String					signedInfoID;													// ds:SignedInfo
	private String					signedPropertiesID;												// xades:SignedProperties
	private String					signatureID;													// ds:Signature
	private String					qualifyingPropertiesID;											// xades:QualifyingProperties
	private String					signatureValueID;												// ds:SignatureValue
	private String					signedObjectID;													// ds:Object
	private String					revocationValuSID;												// xades:RevocationValues
	private String					unsignedPropertiesID;											// xades:UnsignedProperties
	private String					certificateValuesID;											// xades:CertificateValues
	private String					signatureTimeStampID;											// xades:SignatureTimeStamp
	private String					archiveTimeStampID;												// xades:ArchiveTimeStamp
	private String					counterSignature;												// xades:Counter
																									// Signature

	// Instancja
	public static XAdESSign getInstance()
	{
		// A new object is built on each call, so the constructor runs again and re-registers the
		// provider. The returned object shares no key or ID state with earlier instances.
		instance = new XAdESSign();
		return instance;
	}

	// Konstruktor
	private XAdESSign()
	{
		/* Insert IAIK XML Security provider to security framework. */
		provider = new XSecProvider();
		// addProvider appends to the end of the provider list and does nothing if a provider of
		// that name is already installed. The factories below receive this provider explicitly, so
		// its priority does not matter to them.
		Security.addProvider(provider);

		/* Remove the other XML DSig provider. */
		Provider otherXMLDsigProvider = Security.getProvider("XMLDSig");
		// Removing and re-adding the provider named XMLDSig moves it to the end of the list,
		// behind the IAIK provider added just above, so lookups that name no provider find IAIK
		// first.
		if (otherXMLDsigProvider != null) {
			Security.removeProvider(otherXMLDsigProvider.getName());
			/*
			 * But add it again to be set after the IAIK provider.
			 */
			Security.addProvider(otherXMLDsigProvider);
		}

		// All three factories are bound to the IAIK provider; the casts to XAdESSignature later
		// depend on signatures coming from this factory.
		signatureFactory = XMLSignatureFactory.getInstance("DOM", provider);
		keyInfoFactory = KeyInfoFactory.getInstance("DOM", provider);
		qualifyingPropertiesFactory =
		    QualifyingPropertiesFactory.getInstance("DOM",
		        provider);

		/* Create parser. */
		documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the getElementsByTagNameNS lookups used on the
		// documents this class creates.
		documentBuilderFactory.setNamespaceAware(true);
	}

	/**
	 * Must be called after documentXML is set, because the base URI is taken from its path. A
	 * missing private key aborts with a NullPointerException that carries a user-facing message.
	 */
	private void LoadKeyCert(KeyStoreEntry keyEnt)
	    throws NullPointerException, URIException
	{
		keyStoreEntry = keyEnt;

		privateKey = keyEnt.getPrivateKey();
		if (privateKey == null)
			throw new NullPointerException(
			    "Klucz nie mo\u017ce by\u0107 pusty.\n"
			        + "Prawdopodobnie wybrano z\u0142y certyfikat lub nie w\u0142o\u017cono karty");

		signerCertificate = keyEnt.getX509cert();

		baseUri = BaseURI.file2AbsoluteURI(new File(documentXML.GetPath()));
		// Fresh random IDs for each signing keep a new signature's Ids from clashing with those of
		// a signature already in the document, which matters for countersigning.
		GenerateGuids();
	}

	private void GenerateGuids()
	{
		signedInfoID = "SignedInfoID-" + UUID.randomUUID().toString(); // ds:SignedInfo
		signedPropertiesID =
		    "SignedPropertiesID-" + UUID.randomUUID().toString(); // xades:SignedProperties
		signatureID = "SignatureID-" + UUID.randomUUID().toString(); // ds:Signature
		qualifyingPropertiesID =
		    "QualifyingPropertiesID-" + UUID.randomUUID().toString(); // xades:QualifyingProperties
		signatureValueID =
		    "SignatureValueID-" + UUID.randomUUID().toString(); // ds:SignatureValue
		signedObjectID =
		    "SignedObjectID-" + UUID.randomUUID().toString(); // ds:Object
		revocationValuSID =
		    "RevocationValuesID-" + UUID.randomUUID().toString(); // xades:RevocationValues
		unsignedPropertiesID =
		    "UnsignedPropertiesID-" + UUID.randomUUID().toString(); // xades:UnsignedProperties
		certificateValuesID =
		    "CertificateValuesID-" + UUID.randomUUID().toString(); // xades:CertificateValues
		signatureTimeStampID =
		    "SignatureTimeStampID-" + UUID.randomUUID().toString(); // xades:SignatureTimeStamp
		archiveTimeStampID =
		    "ArchiveTimeStampID-" + UUID.randomUUID().toString(); // xades:ArchiveTimeStamp
		counterSignature =
		    "CounterSignature-" + UUID.randomUUID().toString(); // xades:CounterSignature
	}

	// Data signing

	public Document Sign(String base64, KeyStoreEntry keyEnt,
	    XMLDocumentClass xmlDoc)
	    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
	    NullPointerException, URIException, MarshalException,
	    XMLSignatureException, ParserConfigurationException,
	    CRLException, IOException, KeyStoreException,
	    KeyException
	{
		// documentXML has to be assigned first, because LoadKeyCert reads its path.
		documentXML = xmlDoc;
		LoadKeyCert(keyEnt);

		return Sign(base64);
	}

	/**
	 * Enveloping form: the signature becomes the root of a new empty document, and the content
	 * sits inside a ds:Object that it references. It needs LoadKeyCert to have run already,
	 * through the three-argument overload or an earlier call.
	 */
	public Document Sign(String base64) throws NoSuchAlgorithmException,
	    InvalidAlgorithmParameterException, NullPointerException, URIException,
	    MarshalException, XMLSignatureException, ParserConfigurationException,
	    CRLException, IOException, KeyStoreException, KeyException
	{
		Document doc =
		    documentBuilderFactory.newDocumentBuilder().newDocument();
		document = doc;

		List referenceList = new ArrayList();
		List transforms = new ArrayList();

		/* ds:Reference for the ds:Object element to be signed. */
		transforms.clear();
		transforms.add(signatureFactory
		    .newTransform(CanonicalizationMethod.INCLUSIVE,
		        (TransformParameterSpec) null));
		// The URI "#" + signedObjectID resolves to the ds:Object created below with that same Id;
		// the content is canonicalized inclusively and digested with SHA-256.
		Reference signedDataRef =
		    signatureFactory
		        .newReference("#" + signedObjectID, signatureFactory
		            .newDigestMethod(DigestMethod.SHA256, null),
		            transforms, null, "ID-" + UUID.randomUUID().toString()
		        );
		referenceList.add(signedDataRef);

		/* ds:Reference for the xades:SignedProperties element. */
		Reference signedPropertiesRef =
		    signatureFactory.newReference("#" + signedPropertiesID,
		        signatureFactory.newDigestMethod(DigestMethod.SHA256, null), null,
		        "http://uri.etsi.org/01903#SignedProperties",
		        "ID-" + UUID.randomUUID().toString());
		// The XAdES SignedProperties type URI tells verifiers that this reference covers the
		// qualifying signed properties. Here no transforms are given.
		referenceList.add(signedPropertiesRef);

		// The base64 string goes into the DOM as plain text without being decoded; the ds:Object
		// declares the base64 encoding URI for it.
		Node text = doc.createTextNode(base64);
		// Convert DOM Node to DOMStructure.
		XMLStructure content = new DOMStructure(text);
		/* Create the ds:Object to be signed. */
		XMLObject sdObj =
		    signatureFactory
		        .newXMLObject(Collections.nCopies(1, content),
		            signedObjectID, null, "http://www.w3.org/2000/09/xmldsig#base64");

		// Must be a mutable list, because CreateSignature inserts the QualifyingProperties object
		// at index 0, which leaves the data object second.
		List xmlObjects = new ArrayList();
		xmlObjects.add(sdObj);

		// With the document itself as the parent, the ds:Signature element becomes the document
		// element.
		DOMSignContext signContext =
		    new DOMSignContext(privateKey, doc);
		CreateSignature(referenceList, xmlObjects, signContext);

		return doc;
	}

	public Document Sign(Document doc, KeyStoreEntry keyEnt,
	    XMLDocumentClass xmlDoc)
	    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
	    NullPointerException, URIException, MarshalException,
	    XMLSignatureException,
	    CRLException, IOException, KeyStoreException,
	    KeyException
	{
		// A message is shown in the wait frame before the key is loaded. CreateSignature hides the
		// frame just before the actual sign call.
		WaitForTaskEndFrame waitForTaskEndFrame =
		    WaitForTaskEndFrame.getInstance();
		waitForTaskEndFrame.setInfoLabel("Trwa przygotowanie do podpisu, prosz\u0119 czeka\u0107");

		documentXML = xmlDoc;
		LoadKeyCert(keyEnt);

		return Sign(doc);
	}

	/**
	 * Enveloped form: the signature is added under the existing document element. It needs
	 * LoadKeyCert to have run first.
	 */
	public Document Sign(Document doc) throws NoSuchAlgorithmException,
	    InvalidAlgorithmParameterException, NullPointerException, URIException,
	    MarshalException, XMLSignatureException, 
	    CRLException, IOException, KeyStoreException,
	    KeyException
	{
		document = doc;

		List referenceList = new ArrayList();
		List transforms = new ArrayList();

		/* ds:Reference for the whole signed document. */
		transforms.add(signatureFactory
		    .newTransform(Transform.ENVELOPED,
		        (TransformParameterSpec) null));
		transforms.add(signatureFactory
		    .newTransform(CanonicalizationMethod.INCLUSIVE,
		        (TransformParameterSpec) null));
		// The empty URI selects the whole document. The enveloped transform, applied first,
		// removes the signature element itself before canonicalization, so adding the signature
		// does not change the digest.
		Reference signedDataRef =
		    signatureFactory
		        .newReference("", signatureFactory
		            .newDigestMethod(DigestMethod.SHA256, null),
		            transforms, null, "ID-" + UUID.randomUUID().toString()
		        );
		referenceList.add(signedDataRef);
		transforms.clear();

		// Unlike the other two Sign variants, the SignedProperties reference here carries an
		// explicit inclusive canonicalization transform.
		transforms.add(signatureFactory
		    .newTransform(CanonicalizationMethod.INCLUSIVE,
		        (TransformParameterSpec) null));
		Reference signedPropertiesRef =
		    signatureFactory.newReference("#" + signedPropertiesID,
		        signatureFactory.newDigestMethod(DigestMethod.SHA256, null),
		        transforms,
		        "http://uri.etsi.org/01903#SignedProperties",
		        "ID-" + UUID.randomUUID().toString());
		referenceList.add(signedPropertiesRef);

		// The signature is added as a child of the existing document element.
		DOMSignContext signContext =
		    new DOMSignContext(privateKey,
		        doc.getDocumentElement());
		// An empty list means the only ds:Object in the output is the one holding the qualifying
		// properties.
		CreateSignature(referenceList, new ArrayList(), signContext);
		return doc;
	}

	public Document Sign(List<String> fileList, KeyStoreEntry keyEnt,
	    XMLDocumentClass xmlDoc)
	    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
	    NullPointerException, URIException, MarshalException,
	    XMLSignatureException, ParserConfigurationException,
	    CRLException, IOException, KeyStoreException,
	    KeyException
	{
		documentXML = xmlDoc;
		LoadKeyCert(keyEnt);

		// The settings path serves both as the base for the file references and, through
		// LoadKeyCert, as baseUri.
		return Sign(fileList, xmlDoc.GetPath());
	}

	/**
	 * Detached form: each string in fileList becomes one Reference URI, resolved against a base
	 * URI and digested as external data. The signature is the root of a new document.
	 */
	public Document Sign(List<String> fileList, String path)
	    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
	    NullPointerException, URIException, MarshalException,
	    XMLSignatureException, ParserConfigurationException,
	    CRLException, IOException, KeyStoreException,
	    KeyException
	{
		Document doc =
		    documentBuilderFactory.newDocumentBuilder().newDocument();
		document = doc;

		List referenceList = new ArrayList();
		List transforms = new ArrayList();

		Iterator it = fileList.listIterator();
		// One reference per path, with inclusive canonicalization and SHA-256. An empty fileList
		// leaves only the SignedProperties reference.
		while (it.hasNext())
		{
			transforms.clear();
			transforms.add(signatureFactory
			    .newTransform(CanonicalizationMethod.INCLUSIVE,
			        (TransformParameterSpec) null));

			String filePath = (String) it.next();
			Reference signedDataRef =
			    signatureFactory
			        .newReference(filePath, signatureFactory
			            .newDigestMethod(DigestMethod.SHA256, null),
			            transforms, null, "ID-" + UUID.randomUUID().toString()
			        );
			referenceList.add(signedDataRef);
		}

		Reference signedPropertiesRef =
		    signatureFactory.newReference("#" + signedPropertiesID,
		        signatureFactory.newDigestMethod(DigestMethod.SHA256, null),
		        null,
		        "http://uri.etsi.org/01903#SignedProperties",
		        "ID-" + UUID.randomUUID().toString());
		URI baseURI =
		    BaseURI.file2AbsoluteURI(new File(path));
		referenceList.add(signedPropertiesRef);

		DOMSignContext signContext =
		    new DOMSignContext(privateKey,
		        doc);

		// CreateSignature later sets the base URI again from the baseUri field, and that is the
		// value in effect when sign runs.
		signContext.setBaseURI(baseURI.toString());

		CreateSignature(referenceList, new ArrayList(), signContext);
		return doc;
	}

	/**
	 * The shared signing pipeline. It builds SignedInfo from the given references, KeyInfo, signed
	 * properties and optional unsigned properties, wraps the qualifying properties in a ds:Object,
	 * signs, and then appends timestamps if requested.
	 */
	private XAdESSignature CreateSignature(List references, List xmlObjects,
	    DOMSignContext signContext)
	    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
	    NullPointerException, URIException, MarshalException,
	    XMLSignatureException, CRLException, IOException, KeyStoreException, 
	    KeyException
	{
		// Inclusive canonicalization and RSA-SHA256; signedInfoID becomes the Id of ds:SignedInfo.
		SignedInfo signedInfo =
		    signatureFactory
		        .newSignedInfo(GetCanonicalizationMethod(signatureFactory),
		            GetSignatureMethod(signatureFactory), references,
		            signedInfoID);
		KeyInfo keyInfo = GetKeyInfo(signerCertificate);
		SignedProperties signedProperties =
		    GetSignedProperties(signerCertificate);

		// UnsignedProperties
		UnsignedProperties unsignedProperties;
		// When the CRL flag is set, the unsigned properties hold the certificate chain and the
		// CRLs fetched over the network at signing time. Otherwise no unsigned properties are
		// written.
		if (documentXML.GetCRL())
			unsignedProperties = GetUnsignedProperties();
		else
			unsignedProperties = null;

		// The target "#" + signatureID ties the QualifyingProperties to the ds:Signature that gets
		// signatureID as its Id below. The object is then inserted at position 0 of xmlObjects.
		QualifyingProperties qualifyingProperties =
		    qualifyingPropertiesFactory.newQualifyingProperties(
		        signedProperties, unsignedProperties, "#" + signatureID,
		        qualifyingPropertiesID);
		// Dodaję xades:QualifyingProperties
		xmlObjects.add(0, signatureFactory.newXMLObject(Collections
		    .nCopies(1, qualifyingProperties), null, null,
		    null));

		// Asks the signing context to cache the dereferenced reference data.
		signContext.setProperty(
		    "javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
		// This replaces any base URI the caller already set on signContext, such as the one set by
		// the file-list Sign.
		signContext.setBaseURI(baseUri.toString());

		// Namespaces "ds" i "xades"
		signContext.putNamespacePrefix(
		    XMLSignature.XMLNS, signatureNamespace);
		// The xades prefix is bound to the XAdES 1.3.2 namespace.
		signContext.putNamespacePrefix(
		    "http://uri.etsi.org/01903/v1.3.2#", xadesNamespace);

		// signatureValueID becomes the Id of ds:SignatureValue; AddCounterSig relies on such an Id
		// being present.
		XAdESSignature signature =
		    (XAdESSignature) signatureFactory.newXMLSignature(
		        signedInfo, keyInfo, xmlObjects, signatureID, signatureValueID);

		// Temporarily remove the IAIK provider while signing
		Provider prov = Security.getProvider("IAIK");
		// The provider registered under the name IAIK, if any, is taken out for the duration of
		// sign. The finally block re-adds it even when signing throws, though at the end of the
		// provider list.
		if (prov != null)
		{
			Security.removeProvider(prov.getName());
		}
		try
		{
			/* Podpisuję */
			WaitForTaskEndFrame.Hide();
			// The wait frame is hidden just before the sign call.
			signature.sign(signContext);	
		}
		finally
		{
			if (prov != null)
			{
				Security.addProvider(prov);
			}
		}

		// Timestamps can only be added after signing, because the signature timestamp covers the
		// SignatureValue. The archive timestamp is appended after the signature timestamp so that
		// it can cover it.
		if (documentXML.GetArchiveTmeStamp() || documentXML.GetTimeStamp())
		{
			// The extension context is built by unmarshalling the freshly signed DOM element, so
			// the timestamp code can resolve the signature's Ids.
			DOMExtensionContext csExtensionContext =
			    GetExtensionContext(signature);

			if (documentXML.GetTimeStamp())
				AppendTimeStamp(signature,
				    csExtensionContext);
			if (documentXML.GetArchiveTmeStamp())
				AppendArchiveTimeStamp(signature,
				    csExtensionContext);
		}

		return signature;
	}

	/**
	 * Builds the same structure as CreateSignature but neither signs nor configures a context;
	 * AddCounterSig does both. It reuses the signatureID, signedInfoID and qualifyingPropertiesID
	 * fields.
	 */
	private XAdESSignature CreateCounterSignature(List references,
	    List xmlObjects) throws NoSuchAlgorithmException,
	    InvalidAlgorithmParameterException,
	    NullPointerException, URIException, MarshalException,
	    XMLSignatureException, CRLException, IOException,
	    KeyStoreException, KeyException
	{
	
		SignedInfo signedInfo =
		    signatureFactory.newSignedInfo(
		        GetCanonicalizationMethod(signatureFactory),
		        GetSignatureMethod(signatureFactory), references, signedInfoID);
		KeyInfo keyInfo = GetKeyInfo(signerCertificate);
		SignedProperties signedProperties =
		    GetSignedProperties(signerCertificate);

		// UnsignedProperties
		UnsignedProperties unsignedProperties;
		if (documentXML.GetCRL())
			unsignedProperties = GetUnsignedProperties();
		else
			unsignedProperties = null;

		QualifyingProperties qualifyingProperties =
		    qualifyingPropertiesFactory.newQualifyingProperties(
		        signedProperties, unsignedProperties, "#" + signatureID,
		        qualifyingPropertiesID);
		xmlObjects.add(0, signatureFactory.newXMLObject(Collections
		    .nCopies(1, qualifyingProperties), null, null,
		    null));

		XAdESSignature signature =
		    (XAdESSignature) signatureFactory.newXMLSignature(
		        signedInfo, keyInfo, xmlObjects, signatureID, signatureValueID);

		return signature;
	}

	/**
	 * KeyInfo holds a KeyValue with the public key, followed by X509Data. The X509Data carries the
	 * issuer name in RFC 2253 form with the serial number, and then the certificate itself.
	 */
	private KeyInfo GetKeyInfo(X509Certificate signerCertificate)
	    throws KeyException
	{
		X509Data x509Data;
		List x509DataContent = new ArrayList();
		List keyInfoContent = new ArrayList();

		x509DataContent.add(keyInfoFactory.newX509IssuerSerial(
		    signerCertificate.getIssuerX500Principal().getName(),
		    signerCertificate.getSerialNumber()));

		x509DataContent.add(signerCertificate);
		x509Data = keyInfoFactory.newX509Data(x509DataContent);

		keyInfoContent.add(keyInfoFactory.newKeyValue(signerCertificate
		    .getPublicKey()));
		keyInfoContent.add(x509Data);

		KeyInfo ki = keyInfoFactory.newKeyInfo(keyInfoContent);

		return ki;
	}

	/**
	 * The signed properties hold one CertID (the signing certificate digested with SHA-256), a
	 * signing time and the policy identifier. Their Id is signedPropertiesID, which the
	 * SignedProperties references point to.
	 */
	private SignedProperties GetSignedProperties(
	    X509Certificate signerCertificate)
	    throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,
	    FileNotFoundException
	{
		List certIDs = new ArrayList();

		// CertID
		CertID certID =
		    qualifyingPropertiesFactory.newCertID(null,
		        signerCertificate, GetDigestMethod());
		certIDs.add(certID);

		SigningCertificate signingCertificate =
		    qualifyingPropertiesFactory.newSigningCertificate(certIDs);

		SigningTime signingTime =
		    qualifyingPropertiesFactory.newSigningTime();

		SignaturePolicyIdentifier signaturePolicyIdentifier =
		    GetSignaturePolicyIdentifier();

		// The other optional signed signature properties are left out.
		SignedSignatureProperties signedSignatureProperties =
		    qualifyingPropertiesFactory.newSignedSignatureProperties(
		        signingTime, signingCertificate, signaturePolicyIdentifier, null,
		        null, null);

		SignedProperties sProperties =
		    qualifyingPropertiesFactory
		        .newSignedProperties(signedSignatureProperties,
		            null, signedPropertiesID);

		return sProperties;
	}

	/**
	 * Of the unsigned signature properties, only certificate values and revocation values are
	 * filled.
	 */
	private UnsignedProperties GetUnsignedProperties()
	    throws CRLException, IOException, KeyStoreException
	{
		RevocationValues revocationValues =
		    GetRevocationValues(documentXML.GetCrlList());
		CertificateValues certificateValues = GetCertificateValues();

		UnsignedSignatureProperties unsignedSignatureProperties =
		    qualifyingPropertiesFactory
		        .newUnsignedSignatureProperties(null, null,
		            null, null, null, null, null, certificateValues,
		            revocationValues, null, null, null, null);

		UnsignedProperties unsignedProperties =
		    qualifyingPropertiesFactory
		        .newUnsignedProperties(
		            unsignedSignatureProperties, null, unsignedPropertiesID);

		return unsignedProperties;
	}

	/**
	 * When the policy flag is set, the same identifier string is used as a file path or URL for
	 * the policy document, as the object identifier and as the SPURI.
	 */
	private SignaturePolicyIdentifier GetSignaturePolicyIdentifier()
	    throws FileNotFoundException, InvalidAlgorithmParameterException,
	    NoSuchAlgorithmException
	{
		SignaturePolicyIdentifier spiden;
		if (documentXML.GetPolicy())
		{
			File policy = new File(documentXML.GetPolicyIdentifier());
			Data spis = null;
			// An existing file is read as a stream; any other value is treated as a URL. If
			// opening the URL throws, spis stays null and the policy id is built without a
			// document stream.
			if (policy.isFile())
				spis =
				    new OctetStreamData(new BufferedInputStream(
				        new FileInputStream(policy)));
			else
			{
				try
				{
					URL url = new URL(documentXML.GetPolicyIdentifier());
					URLConnection uc = url.openConnection();
					InputStream is = uc.getInputStream();
					spis = new OctetStreamData(is);
				}
				catch (Exception ex)
				{
				}
			}

			// ObjectIdentifier
			ObjectIdentifier oi =
			    qualifyingPropertiesFactory.newObjectIdentifier(
			        documentXML.GetPolicyIdentifier(), null, documentXML
			            .GetPolicyDescription(), documentXML.GetPolicyDocReference()
			    );

			// Two qualifiers follow: one holding the SPURI, and one built from an empty
			// user-notice list.
			List spqualifiers = new ArrayList();
			// spuri
			List spuris = new ArrayList();
			spuris.add(qualifyingPropertiesFactory.newSPURI(documentXML
			    .GetPolicyIdentifier()));
			spqualifiers.add(qualifyingPropertiesFactory
			    .newSigPolicyQualifier(spuris));

			// User notice
			List spusernotices = new ArrayList();

			spqualifiers.add(qualifyingPropertiesFactory
			    .newSigPolicyQualifier(spusernotices));

			// The policy data in spis is paired with the SHA-256 digest method.
			SignaturePolicyId spid =
			    qualifyingPropertiesFactory.newSignaturePolicyId(oi,
			        null, GetDigestMethod(), spis, // SignaturePolicyDocument
			        spqualifiers);
			spiden =
			    qualifyingPropertiesFactory.newSignaturePolicyIdentifier(spid);
		}
		else
			spiden = qualifyingPropertiesFactory.newSignaturePolicyIdentifier();

		return spiden;
	}

	/**
	 * Each URL in crlList is downloaded and parsed as an X509CRL, then encapsulated together with
	 * its URL string and the DER encoding URI. An unreachable URL or an unparsable CRL throws and
	 * aborts the whole signing. An empty list yields RevocationValues with no CRLs.
	 */
	private RevocationValues GetRevocationValues(List<String> crlList)
	    throws CRLException, IOException
	{
		ListIterator<String> it = crlList.listIterator();
		List crlValues = new ArrayList();
		// URLs containing this literal are skipped rather than fetched.
		String zeto = "zeto2006";
		while (it.hasNext())
		{
			String urlString = it.next();
			if (!urlString.contains(zeto))
			{
				URL url = new URL(urlString);
				URLConnection uc = url.openConnection();
				InputStream is = uc.getInputStream();
				X509CRL x509crl = new X509CRL(is);

				EncapsulatedCRLValue encapsulatedCRLValue =
				    qualifyingPropertiesFactory.newEncapsulatedCRLValue(
				        x509crl, urlString, "http://uri.etsi.org/01903/v1.2.2#DER");
				crlValues.add(encapsulatedCRLValue);
			}
		}

		RevocationValues revocationValues =
		    qualifyingPropertiesFactory.newRevocationValues(crlValues,
		        null, null, revocationValuSID);
		return revocationValues;
	}

	/**
	 * Every certificate in the key store entry's chain is encapsulated, with the Id "Serial-" plus
	 * the serial number in lowercase hex. For example, serial 255 gives "Serial-ff".
	 */
	private CertificateValues GetCertificateValues() throws KeyStoreException
	{
		List certificateList = new ArrayList();
		ListIterator<X509Certificate> it =
		    keyStoreEntry.getCertificateChain().listIterator();
		while (it.hasNext())
		{
			X509Certificate temp = it.next();
			EncapsulatedX509Certificate encapsulatedX509Certificate =
			    qualifyingPropertiesFactory.newEncapsulatedX509Certificate(
			        temp, "Serial-" + temp.getSerialNumber().toString(16),
			        "http://uri.etsi.org/01903/v1.2.2#DER");
			certificateList.add(encapsulatedX509Certificate);
		}

		CertificateValues certificateValues =
		    qualifyingPropertiesFactory.newCertificateValues(
		        certificateList, certificateValuesID);

		return certificateValues;
	}

	/**
	 * Adds the HTTP timestamp processor for the configured server to a context the caller already
	 * built; AddCounterSig uses this overload to reuse its context.
	 */
	private DOMExtensionContext GetExtensionContext(XAdESSignature signature,
	    DOMExtensionContext extensionContext)
	    throws MalformedURLException, MarshalException
	{
		TimeStampProcessor tsp =
		    new HTTPTSPTimeStampProcessor(documentXML.GetTimeStampServer());

		extensionContext.put(
		    "iaik.xml.crypto.xades.timestamp.TimeStampProcessor", tsp);
		return extensionContext;
	}

	/**
	 * Builds a context for appending unsigned properties to a signature that is already signed.
	 * The cast to DOMStructure gives the signature's DOM element, which is unmarshalled again into
	 * a validate context.
	 */
	private DOMExtensionContext GetExtensionContext(XAdESSignature signature)
	    throws MalformedURLException, MarshalException
	{
		TSPTimeStampProcessor tsp =new HTTPTSPTimeStampProcessor(documentXML.GetTimeStampServer());

		DOMValidateContext valContext =
		    new DOMValidateContext(new KeySelectorImpl(),
		        (Element) ((DOMStructure) signature).getNode());
		valContext.setProperty("javax.xml.crypto.dsig.cacheReference",
		    Boolean.TRUE);
		valContext.setBaseURI(baseUri.toString());
		// The unmarshalled signature is not kept; the call is made for its effect on valContext,
		// whose Id entries are read below.
		signatureFactory.unmarshalXMLSignature(valContext);

		DOMExtensionContext extensionContext =
		    new DOMExtensionContext(valContext);
		extensionContext.setBaseURI(baseUri.toString());

		extensionContext.put(
		    "iaik.xml.crypto.xades.timestamp.TimeStampProcessor", tsp);

		// Register the Id attributes of all elements known to the
		// validate context
		Iterator iter = valContext.iterator();
		// Each element known to the validate context gets its Id attribute (no namespace) declared
		// as an ID, so "#id" references used while timestamping can be resolved.
		while (iter.hasNext())
		{
			Map.Entry idElementEntry = (Map.Entry) iter.next();
			Element e = (Element) idElementEntry.getValue();
			extensionContext.setIdAttributeNS(e, null, "Id");
		}
		return extensionContext;
	}

	/**
	 * The signature timestamp uses inclusive canonicalization and signatureTimeStampID; the
	 * library obtains the token through the processor stored in the context.
	 */
	private void AppendTimeStamp(XAdESSignature signature,
	    DOMExtensionContext extensionContext)
	    throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,
	    MalformedURLException, MarshalException,
	    XMLSignatureException
	{
		SignatureTimeStamp signatureTimeStamp =
		    qualifyingPropertiesFactory
		        .newSignatureTimeStamp(null,
		            GetCanonicalizationMethod(signatureFactory),
		            signatureTimeStampID, null);

		signature.appendSignatureTimeStamp(signatureTimeStamp,
		    extensionContext);
	}

	/**
	 * Same as AppendTimeStamp but for an archive timestamp. It takes an XMLSignature and casts it,
	 * so it needs an IAIK XAdES signature.
	 */
	private void AppendArchiveTimeStamp(XMLSignature signature,
	    DOMExtensionContext extensionContext)
	    throws InvalidAlgorithmParameterException, MalformedURLException,
	    MarshalException, NoSuchAlgorithmException,
	    XMLSignatureException
	{
		ArchiveTimeStamp archiveTimeStamp =
		    qualifyingPropertiesFactory.newArchiveTimeStamp(
		        GetCanonicalizationMethod(signatureFactory),
		        archiveTimeStampID, null);

		((XAdESSignature) signature)
		    .appendArchiveTimeStamp(archiveTimeStamp,
		        extensionContext);
	}

	/**
	 * Countersigns the first ds:Signature in doc. The signature must pass core validation and its
	 * SignatureValue must have an Id. The new signature references that SignatureValue, is
	 * attached to the countersigned signature's unsigned properties, is signed, and optionally
	 * gets timestamps.
	 */
	public Document AddCounterSig(Document doc, KeyStoreEntry keyEnt,
	    XMLDocumentClass xmlDoc) throws MarshalException,
	    XMLSignatureException, IllegalArgumentException,
	    InvalidAlgorithmParameterException,
	    NoSuchAlgorithmException, 
	    CRLException, IOException, KeyStoreException, NullPointerException,
	    URIException, KeyException, NoSuchElementException
	{
		documentXML = xmlDoc;
		LoadKeyCert(keyEnt);

		// Podpis w dokumencie, który zostanie kontrasygnowany
		NodeList nl =
		    doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		// A document without any ds:Signature element is rejected before any validation.
		if (nl.getLength() == 0)
		{
			throw new NoSuchElementException("Brak elementu podpisu");
		}

		// Przygotowanie do weryfikacji pierwszego podpisu
		DOMValidateContext valContext =
		    new DOMValidateContext(new KeySelectorImpl(),
		        nl.item(0));
		valContext.setProperty("javax.xml.crypto.dsig.cacheReference",
		    Boolean.TRUE);
		valContext.setBaseURI(baseUri.toString());

		XMLSignature signature =
		    signatureFactory.unmarshalXMLSignature(valContext);

		// Core validation covers the SignedInfo signature value and every reference digest. A
		// document changed after signing throws instead of being countersigned.
		boolean coreValidity = signature.validate(valContext);

		if (!coreValidity)
		{
			throw new InvalidParameterException("B\u0142\u0105d podczas weryfikacji integralno\u015bci podpisu. "
			            +"Dokument zosta\u0142 zmieniony");
		}

		String sigValId = signature.getSignatureValue().getId();
		// A null or empty Id is rejected because the countersignature reference needs "#" + Id to
		// point at the SignatureValue.
		if ((sigValId == null) || (sigValId.length() < 1))
		{
			throw new IllegalArgumentException("Nie mo\u017cna doda\u0107 kontrasygnat, poniewa\u017c element "
			            +"SignatureValue nie ma ID");
		}

		// ds:Reference dla kontrasygnowanego ds:SignatureValue
		List refList = new ArrayList();
		// The CountersignedSignature type URI marks this reference as covering the countersigned
		// signature's value. No reference Id is set.
		Reference csRef =
		    signatureFactory.newReference("#" + sigValId,
		        signatureFactory.newDigestMethod(DigestMethod.SHA256, null),
		        null, "http://uri.etsi.org/01903#CountersignedSignature",
		        null);
		refList.add(csRef);

		// ds:Reference dla xades:SignedProperties kontrasygnaty
		Reference sigref =
		    signatureFactory.newReference(
		        "#" + signedPropertiesID, signatureFactory
		            .newDigestMethod(DigestMethod.SHA256, null),
		        null, "http://uri.etsi.org/01903#SignedProperties",
		        null);
		refList.add(sigref);

		// Kontrasygnatura
		XAdESSignature cs =
		    CreateCounterSignature(refList, new ArrayList());

		// extension context dla oryginalnego podpisu
		DOMExtensionContext extensionContext =
		    new DOMExtensionContext(valContext);
		// This context is built on the validate context of the countersigned signature, so its Ids
		// are known when the countersignature is appended.
		extensionContext.setBaseURI(baseUri.toString());

		// Register the Id attributes of all elements known to the
		// validate context
		Iterator iter = valContext.iterator();
		while (iter.hasNext())
		{
			Map.Entry idElementEntry = (Map.Entry) iter.next();
			Element e = (Element) idElementEntry.getValue();
			extensionContext.setIdAttributeNS(e, null, "Id");
		}

		// Dołącz kontrasygnaturę
		((XAdESSignature) signature).appendCounterSignature(
		    qualifyingPropertiesFactory.newCounterSignature(cs),
		    extensionContext);

		// The SignedProperties element of the countersignature is needed to declare its Id as an
		// ID attribute before signing; the cast expects the IAIK DOM implementation.
		SignedProperties sp =
		    cs.getQualifyingProperties()
		        .getSignedProperties();

		DOMSignContext signContext =
		    new DOMSignContext(privateKey,
		        doc.getDocumentElement());

		signContext.setProperty(
		    "javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
		signContext.setBaseURI(baseUri.toString());
		// Namespaces "ds" i "xades"
		signContext.putNamespacePrefix(
		    XMLSignature.XMLNS, signatureNamespace);
		signContext.putNamespacePrefix(
		    "http://uri.etsi.org/01903/v1.3.2#", xadesNamespace);

		// Declare the Id attributes of xades:SignedProperties and
		// ds:SignatureValue
		signContext.setIdAttributeNS(
		    (Element) (((DOMStructure) sp)
		        .getNode()), null, "Id");

		// Declares the Id of the first SignatureValue in document order. The reference built above
		// targets the countersigned signature's value through its Id.
		NodeList signatureValueList =
		    doc.getElementsByTagNameNS("*", "SignatureValue");
		signContext.setIdAttributeNS(
		    (Element) signatureValueList.item(0),
		    null, "Id");

		// Temporarily remove the IAIK provider while signing
		Provider iaikProvider = Security.getProvider("IAIK");
		// As in CreateSignature, the provider named IAIK is out only for the sign call and is
		// restored in finally.
		if (iaikProvider != null)
			Security.removeProvider("IAIK");

		try
		{
			cs.sign(signContext);
		}
		finally
		{
			if (iaikProvider != null)
				Security.addProvider(iaikProvider);
		}

		// Timestamps for the countersignature reuse the countersigned signature's extension
		// context, with the timestamp processor added to it.
		if (documentXML.GetArchiveTmeStamp() || documentXML.GetTimeStamp())
		{
			DOMExtensionContext csExtensionContext =
			    GetExtensionContext(cs, extensionContext);

			if (documentXML.GetTimeStamp())
				AppendTimeStamp(cs,
				    csExtensionContext);
			if (documentXML.GetArchiveTmeStamp())
				AppendArchiveTimeStamp(cs,
				    csExtensionContext);
		}

		return doc;
	}

	/**
	 * Inclusive canonicalization without comments, used for SignedInfo and both timestamp types.
	 */
	private CanonicalizationMethod GetCanonicalizationMethod(
	    XMLSignatureFactory signatureFactory)
	    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
	{
		return signatureFactory.newCanonicalizationMethod(
		    CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null);
	}

	private SignatureMethod GetSignatureMethod(
	    XMLSignatureFactory signatureFactory)
	    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
	{
		// The RSA-SHA256 signature algorithm URI, so the private key has to be an RSA key.
		return signatureFactory.newSignatureMethod(
		    "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null);
	}

	private DigestMethod GetDigestMethod()
	    throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
	{
		return signatureFactory.newDigestMethod(DigestMethod.SHA256, null);
	}

	// Wstawia znacznik czasu podpisu do ostatniego xades:SignatureTimeStamp
	private void AddStgnatureTimeStamp(XMLSignature signature)
	    throws DOMException, MalformedURLException
	{
		// Finds the last SignatureTimeStamp in document, timestamps the bytes from
		// GetSignatureValue at the configured server, and writes the base64 DER token into its
		// EncapsulatedTimeStamp text. If any step throws, including when no element is found, the
		// trace is printed and the element is left unchanged.
		try
		{
			NodeList nl =
			    document.getElementsByTagNameNS("*",
			        "SignatureTimeStamp");

			// ostatni znacznik czasu w dokumencie
			Element signatureTimeStamp =
			    (Element) nl.item(nl.getLength() - 1);

			Node timeStampToken =
			    signatureTimeStamp.getElementsByTagNameNS("*",
			        "EncapsulatedTimeStamp").item(0);
			TimeStampProcessor tsp =
			    new HTTPTSPTimeStampProcessor(documentXML.GetTimeStampServer());
			OctetStreamData data =
			    new OctetStreamData(new BufferedInputStream(
			        new ByteArrayInputStream(
			            documentXML.GetSignatureValue(document))));

			TimeStampToken token = tsp.timeStamp(data);

			// The token is stored as base64 text of its DER encoding.
			byte[] entst =
			    ((TSPTimeStampToken) token).getDEREncoded();
			char[] base = Base64Coder.encode(entst);
			timeStampToken.setTextContent(new String(base));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The same procedure as for the signature timestamp, but it targets the last ArchiveTimeStamp
	 * and timestamps the bytes returned by GetArchiveData.
	 */
	private void AddArchiveTimeStamp()
	{
		try
		{
			NodeList nl =
			    document.getElementsByTagNameNS("*",
			        "ArchiveTimeStamp");

			Element archiveTimeStamp =
			    (Element) nl.item(nl.getLength() - 1);

			Node timeStampToken =
			    archiveTimeStamp.getElementsByTagNameNS("*",
			        "EncapsulatedTimeStamp").item(0);
			byte[] byteArr = documentXML.GetArchiveData(document);
			TimeStampProcessor tsp =
			    new HTTPTSPTimeStampProcessor(documentXML.GetTimeStampServer());
			OctetStreamData data =
			    new OctetStreamData(new BufferedInputStream(
			        new ByteArrayInputStream(byteArr)));

			TimeStampToken token = tsp.timeStamp(data);

			byte[] entst =
			    ((TSPTimeStampToken) token).getDEREncoded();
			char[] base = Base64Coder.encode(entst);
			timeStampToken.setTextContent(new String(base));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Pre-order walk that appends each node, then its attributes, then recurses into its children.
	 * For example, <a x="1"><b/></a> yields [a, x, b]. Non-element nodes have no attribute map, so
	 * only the node itself is added for them.
	 */
	private void CreatenodeListIterator(Node node, List<Node> nodeList)
	{
		nodeList.add(node);

		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null)
		{
			for (int i = 0; i < attributes.getLength(); i++)
			{
				nodeList.add(attributes.item(i));
			}
		}

		NodeList nl = node.getChildNodes();

		for (int i = 0; i < nl.getLength(); i++)
		{
			CreatenodeListIterator(nl.item(i), nodeList);
		}
	}
}
