/*
 * Verifies one XAdES signature in a loaded XML document and reports a status code for each check.
 * A GetInstance factory builds a validation context for the document's first Signature element. A
 * ValidateSignature overload then registers Id attributes, fixes the QualifyingProperties Target,
 * loads the signed and unsigned properties, takes the signer certificate from KeyInfo, loads
 * trusted roots from the Windows-ROOT store and builds the chain. The Check methods run in a fixed
 * order over that shared state, each returning a status code and appending failure text to
 * verificationDetails. Results go either into a digit string or to a LogFrame.
 */
package talvirio.xades;

import iaik.utils.Util;
import iaik.x509.X509ExtensionException;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.dsig.XMLSignatureFactory;
import iaik.xml.crypto.utils.KeySelectorImpl;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.CounterSignature;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.QualifyingPropertiesFactory;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.SignaturePolicyId;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;

import java.awt.HeadlessException;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import talvirio.frames.LogFrame;
import talvirio.keyStoreHandling.CertificateAttributesGetter;
import talvirio.utils.BaseURI;
import talvirio.utils.CRLOperation;
import talvirio.utils.CertificateOperation;
import talvirio.utils.Settings;
import talvirio.utils.SimpleChainVerifierMod;
import talvirio.utils.XMLDocumentClass;

/**
 * Keeps per-run state in fields, so one instance verifies one signature at a time; each
 * ValidateSignature call overwrites the signature, properties, signer certificate and chain.
 */
public class XAdESVerifier {
	
	/**
	 * Status codes returned by the Check methods. Each is a single digit, so the summary strings
	 * built by ValidateSignature have exactly one character per check.
	 */
	public final static int VALID = 1;
	public final static int INVALID = 0;
	public final static int NOTPREZENT = 2;
	public final static int CANNOTVERIFY = 3;
	/**
	 * A remote validator response equal to this marks a certificate as failing; any other non-null
	 * response passes.
	 */
	private final static String ASPINVALID = "0";
	private final static String crlNotFound = "2";
	private final static String crlDownloadFail = "3";
	private final static String issuerCertificateNotFound = "4";
	/**
	 * Replaced on every GetInstance call, so only the most recently created verifier is held here.
	 */
	private static XAdESVerifier instance;
	private SimpleChainVerifierMod chainVerifier;
	private DocumentBuilderFactory documentBuilderFactory;
	private X509Certificate signerCertificate;
	private LogFrame logFrame;
	private XMLDocumentClass doc;
	private DOMValidateContext validateContext;
	private XMLSignatureFactory signatureFactory;
	private QualifyingPropertiesFactory qualifyingPropertiesFactory;
	private XMLSignature signature;
	private QualifyingProperties qualifyingProperties;
	private SignedProperties signedProperties;
	private UnsignedProperties unsignedProperties;
	private UnsignedSignatureProperties unsignedSignatureProperties;
	/**
	 * Built from signerCertificate by CertificateOperation; index 0 is named as the signer in
	 * CheckSignature's failure message. When it is null, the certificate, CRL and chain checks
	 * return INVALID.
	 */
	private X509Certificate[] chain;
	private Provider provider;
	private List trustedList;
	/**
	 * Failure messages appended by the Check methods. They are never cleared by ValidateSignature,
	 * so text accumulates for the life of the instance unless setVerificationDetails resets it.
	 */
	private String verificationDetails;
	/**
	 * Placed between checks by ValidateSignature(XMLSignature) so that each check's text sits in
	 * its own slot.
	 */
	private final static String SEPARATOR = "<|>";

	private XAdESVerifier() {
		provider = new XSecProvider();
		// addProvider appends the provider at the lowest priority.
		Security.addProvider(provider);
			Provider otherXMLDsigProvider = Security.getProvider("XMLDSig");
			// If a provider named XMLDSig is registered, removing and re-adding it moves it after
			// the one just added, so generic lookups prefer the new provider. The factories below
			// name the provider explicitly in any case.
			if (otherXMLDsigProvider != null) {
				// there is another XMLDSig provider => move it to the end of the provider list
				Security.removeProvider(otherXMLDsigProvider.getName());
				Security.addProvider(otherXMLDsigProvider);
			}
		// get the XMLSignatureFactory needed for unmarshalling an XML signature
		signatureFactory = (XMLSignatureFactory)
			XMLSignatureFactory.getInstance("DOM", provider);
		// get the QualifyingPropertiesFactory for XAdES qualifying properties
		qualifyingPropertiesFactory = QualifyingPropertiesFactory.getInstance("DOM", provider);
	}
	
	/**
	 * Builds a fresh verifier bound to the given frame and document. A frame is needed by
	 * ValidateSignature(Thread, XMLSignature), which writes every step to it.
	 */
	public static XAdESVerifier GetInstance(LogFrame frame, XMLDocumentClass document) throws Exception {
		instance = new XAdESVerifier();
		instance.logFrame = frame;
		instance.doc = document;
		// get Signature element
		NodeList nl =
			instance.doc.GetDocument().getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		// A document without a ds:Signature element cannot be verified, so creation fails here.
		if (nl.getLength() == 0) {
			throw new Exception("Cannot find Signature element");
		}
		// Relative references resolve against the document's directory: the path joined with "."
		// becomes an absolute file URI.
		URI baseURI = BaseURI.file2AbsoluteURI(new File(instance.doc.GetPath(), "."));
		// create the validation context for the first Signature element
		instance.validateContext = new DOMValidateContext(new KeySelectorImpl(), nl.item(0));
		// cache references
		instance.validateContext.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
		// allow fetching issuer certificates via AIA
		instance.validateContext.setProperty("com.sun.security.enableAIAcaIssuers", Boolean.TRUE);
		instance.validateContext.setBaseURI(baseURI.toString());
		return instance;
	}
	
	/**
	 * Same setup without a LogFrame. logFrame stays null, which SignatureReferenceError tolerates,
	 * so pair this with the overloads that return a digit string.
	 */
	public static XAdESVerifier GetInstance(XMLDocumentClass document) throws Exception {
		instance = new XAdESVerifier();
		instance.doc = document;
		// get Signature element
		NodeList nl =
			instance.doc.GetDocument().getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		if (nl.getLength() == 0) {
			throw new Exception("Cannot find Signature element");
		}
		URI baseURI = BaseURI.file2AbsoluteURI(new File(instance.doc.GetPath(), "."));
		// create the validation context for the first Signature element
		instance.validateContext = new DOMValidateContext(new KeySelectorImpl(), nl.item(0));
		// cache references
		instance.validateContext.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
		// allow fetching issuer certificates via AIA
		instance.validateContext.setProperty("com.sun.security.enableAIAcaIssuers", Boolean.TRUE);
		instance.validateContext.setBaseURI(baseURI.toString());
		return instance;
	}
	
	/**
	 * Unmarshals the signature from the document and returns one status digit per check, in the
	 * order signature, certificate, policy, counter signatures, time stamps, CRL, certificate
	 * chain, archive time stamps. Example: a valid signature and certificate, one good time stamp,
	 * and nothing else present gives "11221222".
	 */
	public String ValidateSignature(
	) throws MarshalException, XMLSignatureException, CertificateException, HeadlessException,
	IOException, KeyStoreException, NoSuchAlgorithmException, InterruptedException,
	X509ExtensionException, CRLException, DOMException, IllegalStateException,
	InvalidKeyException, NoSuchProviderException, SignatureException, Exception {
		// Ids must be registered before unmarshalling so that same-document references such as
		// "#SignedProps" can be resolved.
		RegisterID(doc.GetDocument().getDocumentElement(), this.validateContext);
		// Only the first QualifyingProperties element is changed. A Target without a leading hash,
		// e.g. "sig1", becomes "#sig1", the form of a same-document reference.
		NodeList nl = this.doc.GetDocument().getElementsByTagNameNS("*", "QualifyingProperties");
		if(nl.getLength() > 0) {
			Node node = nl.item(0);
			NamedNodeMap nodeMap = node.getAttributes();
			if(nodeMap != null) {
				Node target = nodeMap.getNamedItem("Target");
				if(target != null) {
					String value = target.getNodeValue();
					if(!value.startsWith("#")) target.setNodeValue("#" + value);
				}
			}
		}		
		this.chainVerifier = new SimpleChainVerifierMod();
			// get XMLSignature
		this.signature = this.doc.UnmarshalSignature(
			this.signatureFactory, this.validateContext);
			// get XAdES qualifying properties
		this.qualifyingProperties =
			((XAdESSignature) this.signature).getQualifyingProperties();
		this.signedProperties = this.qualifyingProperties.getSignedProperties();
		this.unsignedProperties = this.qualifyingProperties.getUnsignedProperties();
		// With no unsigned properties, the time stamp, CRL, chain and archive checks return
		// NOTPREZENT once a chain exists.
		if(this.unsignedProperties==null){
			this.unsignedSignatureProperties = null;
		}else{
			this.unsignedSignatureProperties = this.unsignedProperties.getUnsignedSignatureProperties();
		}
		  // get KeyInfo Element
	    // We expect to find a X509Certificate, but otehres are possible
		KeyInfo keyInfo = this.signature.getKeyInfo();
		// The last X509Data entry in KeyInfo wins, and within it the last X509Certificate becomes
		// signerCertificate.
		List keyInfoContent = keyInfo.getContent();
		List xData = null;
		X509Data x509Data = null;
		for(int i=0;i<keyInfoContent.size();i++){
			if(keyInfoContent.get(i) instanceof X509Data)
				 x509Data = (X509Data)keyInfoContent.get(i);
		}
		xData = x509Data.getContent();
		// X509Data element -> X509Certificate
		for(int i=0;i<xData.size();i++){
			if(xData.get(i) instanceof X509Certificate)
				this.signerCertificate = (X509Certificate)xData.get(i);
		}
		// load(null, null) on this keystore type reads the platform's trusted root store. Every
		// alias is copied both into the array given to chainVerifier and into trustedList.
		KeyStore ks = KeyStore.getInstance("Windows-ROOT");
 		ks.load(null, null);
 		Enumeration<String> en = ks.aliases();
 		X509Certificate[] trusted = new X509Certificate[ks.size()];
 		this.trustedList = new ArrayList();
 		int certN = 0;
 		while(en.hasMoreElements()) {
 			trusted[certN] = (X509Certificate)ks.getCertificate(en.nextElement());
 			trustedList.add(trusted[certN]);
 			certN++;
 		}
		this.chainVerifier.setTrustedCertificates(trusted);
		CertificateOperation co = new CertificateOperation();
		// The chain depends on signerCertificate, so it must be built after the KeyInfo scan and
		// before any check runs.
		chain = co.GetChain(this.signerCertificate);
		String summaredVerification = "";
		int valid = CheckSignature(signature);
		summaredVerification += "" + valid;
		// A failed core validation only adds per-part detail, which is logged when a frame exists;
		// the remaining checks still run.
		if(valid!=VALID) SignatureReferenceError();
		valid = CheckCertificate();
		summaredVerification += "" + valid;
		valid = CheckPolicy();
		summaredVerification += "" + valid;
		valid = CheckCounterSignatures();
		summaredVerification += "" + valid;
		valid = CheckTimeStamps();
		summaredVerification += "" + valid;
		valid = CheckCRL();
		summaredVerification += "" + valid;
		valid = CheckCertificateChain();
		summaredVerification += "" + valid;
		valid = CheckArchiveTimeStamps();
		summaredVerification += "" + valid;
		return summaredVerification;
	}
	
	/**
	 * Runs the checks on an already unmarshalled signature and reports each result to logFrame
	 * under a label instead of building a string. Seven checks run, without the certificate chain
	 * comparison, and the accumulated details are handed to the frame at the end.
	 */
	public void ValidateSignature(Thread th, XMLSignature signature
	) throws MarshalException, XMLSignatureException, CertificateException, HeadlessException,
	IOException, KeyStoreException, NoSuchAlgorithmException, InterruptedException,
	X509ExtensionException, CRLException, DOMException, IllegalStateException,
	InvalidKeyException, NoSuchProviderException, SignatureException, Exception {
		RegisterID(doc.GetDocument().getDocumentElement(), this.validateContext);
		NodeList nl = this.doc.GetDocument().getElementsByTagNameNS("*", "QualifyingProperties");
		if(nl.getLength() > 0) {
			// Unlike the other overloads, this one adjusts the last QualifyingProperties element
			// in document order.
			Node node = nl.item(nl.getLength()-1);
			NamedNodeMap nodeMap = node.getAttributes();
			if(nodeMap != null) {
				Node target = nodeMap.getNamedItem("Target");
				if(target != null) {
					String value = target.getNodeValue();
					if(!value.startsWith("#")) target.setNodeValue("#" + value);
				}
			}
		}		
		this.chainVerifier = new SimpleChainVerifierMod();
			// get XMLSignature
		this.signature = signature;
			// get XAdES qualifying properties
		this.qualifyingProperties =
			((XAdESSignature) this.signature).getQualifyingProperties();
		this.signedProperties = this.qualifyingProperties.getSignedProperties();
		this.unsignedProperties = this.qualifyingProperties.getUnsignedProperties();
		if(this.unsignedProperties==null){
			this.unsignedSignatureProperties = null;
		}else{
			this.unsignedSignatureProperties = this.unsignedProperties.getUnsignedSignatureProperties();
		}
		  // get KeyInfo Element
	    // We expect to find a X509Certificate, but otehres are possible
		KeyInfo keyInfo = this.signature.getKeyInfo();
		List keyInfoContent = keyInfo.getContent();
		List xData = null;
		X509Data x509Data = null;
		for(int i=0;i<keyInfoContent.size();i++){
			if(keyInfoContent.get(i) instanceof X509Data)
				 x509Data = (X509Data)keyInfoContent.get(i);
		}
		xData = x509Data.getContent();
		// X509Data element -> X509Certificate
		for(int i=0;i<xData.size();i++){
			if(xData.get(i) instanceof X509Certificate)
				this.signerCertificate = (X509Certificate)xData.get(i);
		}
		KeyStore ks = KeyStore.getInstance("Windows-ROOT");
 		ks.load(null, null);
 		Enumeration<String> en = ks.aliases();
 		X509Certificate[] trusted = new X509Certificate[ks.size()];
 		this.trustedList = new ArrayList();
 		int certN = 0;
 		while(en.hasMoreElements()) {
 			trusted[certN] = (X509Certificate)ks.getCertificate(en.nextElement());
 			trustedList.add(trusted[certN]);
 			certN++;
 		}

		this.chainVerifier.setTrustedCertificates(trusted);
        CertificateOperation co = new CertificateOperation();
		chain = co.GetChain(this.signerCertificate);
		int valid = CheckSignature(signature);
		logFrame.AddLog("Weryfikacja integralności", valid);
		if(valid!=VALID) SignatureReferenceError();
		// sleep is static, so this pauses the calling thread for 10 ms between steps, whatever
		// thread th refers to.
		th.sleep(10);
		valid = CheckCertificate();
		logFrame.AddLog("Weryfikacja certyfikatu", valid);
		th.sleep(10);
		valid = CheckPolicy();
		logFrame.AddLog("Weryfikacja polityki podpisu", valid);
		th.sleep(10);
		valid = CheckCounterSignatures();
		logFrame.AddLog("Weryfikacja kontrasygnat", valid);
		th.sleep(10);
		valid = CheckTimeStamps();
		logFrame.AddLog("Weryfikacja znacznika czasu", valid);
		th.sleep(10);
		valid = CheckCRL();
		logFrame.AddLog("Weryfikacja list CRL", valid);
		th.sleep(10);
		valid = CheckArchiveTimeStamps();
		logFrame.AddLog("Weryfikacja archiwalnego znacznika czasu", valid);
		th.sleep(10);
		logFrame.setFirstError(this.getVerificationDetails());
	}
	
	/**
	 * Runs the same eight checks as the no-argument overload on a given signature, and also frames
	 * verificationDetails. "<||>" goes before the first check and after the last, with SEPARATOR
	 * between checks, so the n-th slot holds the text for the n-th digit. Example: if only the
	 * signature fails, the new text is "<||>", the signature message, seven SEPARATORs, then
	 * "<||>".
	 */
	public String ValidateSignature(XMLSignature signature
	) throws MarshalException, XMLSignatureException, CertificateException, HeadlessException,
	IOException, KeyStoreException, NoSuchAlgorithmException, InterruptedException,
	X509ExtensionException, CRLException, DOMException, IllegalStateException,
	InvalidKeyException, NoSuchProviderException, SignatureException, Exception {
		RegisterID(doc.GetDocument().getDocumentElement(), this.validateContext);
		// A Target such as "sig1" becomes "#sig1" so it reads as a same-document reference.
		NodeList nl = this.doc.GetDocument().getElementsByTagNameNS("*", "QualifyingProperties");
		if(nl.getLength() > 0) {
			Node node = nl.item(0);
			NamedNodeMap nodeMap = node.getAttributes();
			if(nodeMap != null) {
				Node target = nodeMap.getNamedItem("Target");
				if(target != null) {
					String value = target.getNodeValue();
					if(!value.startsWith("#")) target.setNodeValue("#" + value);
				}
			}
		}		
		this.chainVerifier = new SimpleChainVerifierMod();
			// get XMLSignature
		this.signature = signature;
			// get XAdES qualifying properties
		this.qualifyingProperties =
			((XAdESSignature) this.signature).getQualifyingProperties();
		this.signedProperties = this.qualifyingProperties.getSignedProperties();
		this.unsignedProperties = this.qualifyingProperties.getUnsignedProperties();
		if(this.unsignedProperties==null){
			this.unsignedSignatureProperties = null;
		}else{
			this.unsignedSignatureProperties = this.unsignedProperties.getUnsignedSignatureProperties();
		}
		  // get KeyInfo Element
	    // We expect to find a X509Certificate, but otehres are possible
		KeyInfo keyInfo = this.signature.getKeyInfo();
		List keyInfoContent = keyInfo.getContent();
		List xData = null;
		X509Data x509Data = null;
		for(int i=0;i<keyInfoContent.size();i++){
			if(keyInfoContent.get(i) instanceof X509Data)
				 x509Data = (X509Data)keyInfoContent.get(i);
		}
		xData = x509Data.getContent();
		// X509Data element -> X509Certificate
		for(int i=0;i<xData.size();i++){
			if(xData.get(i) instanceof X509Certificate)
				this.signerCertificate = (X509Certificate)xData.get(i);
		}
		KeyStore ks = KeyStore.getInstance("Windows-ROOT");
 		ks.load(null, null);
 		Enumeration<String> en = ks.aliases();
 		X509Certificate[] trusted = new X509Certificate[ks.size()];
 		this.trustedList = new ArrayList();
 		int certN = 0;
 		while(en.hasMoreElements()) {
 			trusted[certN] = (X509Certificate)ks.getCertificate(en.nextElement());
 			trustedList.add(trusted[certN]);
 			certN++;
 		}
		this.chainVerifier.setTrustedCertificates(trusted);
		
        CertificateOperation co = new CertificateOperation();
		chain = co.GetChain(this.signerCertificate);
		this.appendVerificationDetails("<||>");
		String summaredVerification = "";
		int valid = CheckSignature(this.signature);
		summaredVerification += "" + valid;
		if(valid!=VALID) SignatureReferenceError();
		this.appendVerificationDetails(SEPARATOR);
		valid = CheckCertificate();
		summaredVerification += "" + valid;
		this.appendVerificationDetails(SEPARATOR);
		valid = CheckPolicy();
		summaredVerification += "" + valid;
		this.appendVerificationDetails(SEPARATOR);
		valid = CheckCounterSignatures();
		summaredVerification += "" + valid;
		this.appendVerificationDetails(SEPARATOR);
		valid = CheckTimeStamps();
		summaredVerification += "" + valid;
		this.appendVerificationDetails(SEPARATOR);
		valid = CheckCRL();
		summaredVerification += "" + valid;
		this.appendVerificationDetails(SEPARATOR);
		valid = CheckCertificateChain();
		summaredVerification += "" + valid;
		this.appendVerificationDetails(SEPARATOR);
		valid = CheckArchiveTimeStamps();
		summaredVerification += "" + valid;
		this.appendVerificationDetails("<||>");
		return summaredVerification;
	}

	/**
	 * Walks the DOM subtree depth first and registers every attribute named Id, without a
	 * namespace, as an XML ID on the context so that fragment URIs resolve. Nodes without
	 * attributes, such as text, only recurse into their children.
	 */
	private void RegisterID(Node node, DOMValidateContext validateContext) {
		NamedNodeMap map = node.getAttributes();
		if(map!=null) {
			Node idNode = map.getNamedItem("Id");
			if(idNode!=null)
				validateContext.setIdAttributeNS((Element)node, null, "Id");
		}
		NodeList nl = node.getChildNodes();
		for(int i=0;i<nl.getLength();i++)
			RegisterID(nl.item(i), validateContext);
	}
	
	private boolean CheckInternetConnection() {
		return true;
	}
	
	/**
	 * Runs full core validation, meaning the SignedInfo signature plus every Reference, against
	 * the shared validateContext. Counter signatures are checked through this same method and
	 * context.
	 */
	private int CheckSignature(XMLSignature signature) 
			throws MarshalException, XMLSignatureException {
		boolean coreValidity = signature.validate(validateContext);
		if(coreValidity==false) {
			this.appendVerificationDetails("Weryfikacja podpisu o identyfikatorze " + signature.getId() + " nie powiodła się. Podpis wykonano certyfikatem wystawionym dla: " + chain[0].getSubjectX500Principal().getName());
				return INVALID;
		}
		return VALID;
	}

	/**
	 * Repeats validation piece by piece to log whether the SignatureValue verifies and which
	 * references fail, numbering references from 1. It reads the signature field, so it always
	 * reports on the main signature; without a frame it only re-runs the validations.
	 */
	private void SignatureReferenceError() throws XMLSignatureException {
		// check core validation status
		// check the signature
		boolean sigantureverification = signature.getSignatureValue().validate(validateContext);
		if(sigantureverification) {
			if(logFrame!=null) logFrame.AddLog("Weryfikacja podpisu", "OK");
		} else {
			if(logFrame!=null) logFrame.AddLog("Weryfikacja podpisu", "Błąd");
		}
		 // check the validation status of each Reference
		Iterator i = signature.getSignedInfo().getReferences().iterator();
		for (int j = 0; i.hasNext(); j++) {
			boolean refValid = ((Reference) i.next()).validate(validateContext);
			if(refValid) {
				if(logFrame!=null) logFrame.AddLog("Referencja: " + (j+1), "OK");
			} else {
				if(logFrame!=null) logFrame.AddLog("Referencja: " + (j+1), "Błąd");
			}
		}
	}
	
	/**
	 * Stops at the first problem: a null chain, a chain that chainVerifier rejects against the
	 * trusted roots, a certificate outside its validity period, or a negative or missing answer
	 * from the remote validator. Any exception becomes its message and INVALID.
	 */
	private int CheckCertificate() throws CRLException, IOException, IllegalStateException {
		try {
			if(chain==null) {
				this.appendVerificationDetails("Łańcuch certyfikacji jest pusty.");
				return INVALID;				
			}
				
			if(!chainVerifier.verifyChain(chain)) {
				this.appendVerificationDetails("Nie znaleziono zaświadczenia wystawcy tego certyfikatu. Długość łańcucha certyfikacji wynosi " + chain.length);
				return INVALID;
			}
			CRLOperation crlop = new CRLOperation();
			for(int i=0;i<chain.length;i++) {
				// Both ends of the window are exclusive. At exactly notBefore or notAfter, neither
				// branch below appends text, so INVALID is returned without a message.
				Date now = new java.util.Date();
				if(now.after(chain[i].getNotBefore())&&now.before(chain[i].getNotAfter()))
					;
				else {
					if(now.before(chain[i].getNotBefore()))
						this.appendVerificationDetails("Certyfikat o numerze seryjnym " + CertificateAttributesGetter.getSerialNumberAsString(chain[i]) + " i danych \"" + chain[i].getSubjectX500Principal() + "\" nie jest jeszcze ważny. Dzisiaj jest " + now.toString() + ", certyfikat uzyska ważność " + chain[i].getNotBefore().toString());
					if(now.after(chain[i].getNotAfter()))
						this.appendVerificationDetails("Certyfikat  o numerze seryjnym " + CertificateAttributesGetter.getSerialNumberAsString(chain[i]) + " i danych \"" + chain[i].getSubjectX500Principal() + "\" stracił ważność. Dzisiaj jest " + now.toString() + ", certyfikat ważny był do " + chain[i].getNotAfter().toString());
					return INVALID;			
				}
				// Every certificate in the chain, the root included, is queried online; a null
				// result means no response could be read.
				String result = this.checkASPValidation(chain[i]);
				if(result==null) {
					this.appendVerificationDetails("Weryfikacja pod kątem list CRL nie powiodła się. Błąd połaczenia z serwerem.");
					return INVALID;
				}
				else if(result.equals(ASPINVALID)) {
					this.appendVerificationDetails("Weryfikacja pod kątem list CRL nie powiodła się dla:" + chain[i].getSubjectDN().getName());
					return INVALID;
				}
			}
			return VALID;
		}
		catch(Exception e) {
			this.appendVerificationDetails(e.getMessage());
			return INVALID;
		}
	}
	
	/**
	 * Lowercases the issuer DN and tests fixed substrings in order, returning the key of the first
	 * match or "other" when none matches. For example, an issuer containing both the first and the
	 * third search words maps to the first key.
	 */
	private String GetCrlPublisherFromCertIssuer(X509Certificate cert) {
		String issuerName = cert.getIssuerX500Principal().getName();
		if(issuerName.toLowerCase().contains("sigillum"))
			return "sigillum";
		if(issuerName.toLowerCase().contains("centrast"))
			return "centrast";
		if(issuerName.toLowerCase().contains("kir")||issuerName.toLowerCase().contains("krajowa izba rozliczeniowa")||issuerName.toLowerCase().contains("szafir"))
			return "kir";
		if(issuerName.toLowerCase().contains("unizeto"))
			return "certum";
		return "other";
	}
	
	/**
	 * Queries the validator at Settings.crlValiatorUrl with the serial number, the publisher key
	 * and the Base64-encoded CRL distribution point. It returns the response body with its lines
	 * joined, or null when no stream was opened.
	 */
	private String checkASPValidation(X509Certificate cert) throws MalformedURLException, IOException {
		CertificateAttributesGetter cag = new CertificateAttributesGetter(cert);
		String crlDistributionPoint = "";
		String crlDistributionPointString = "";
		// A CertificateEncodingException leaves the distribution point as an empty string.
		try {
			crlDistributionPoint = cag.getCRLDistributionPoint();
			crlDistributionPointString = crlDistributionPoint;
			// A null distribution point skips encoding; string concatenation then puts the text
			// "null" into the query.
			if(crlDistributionPoint!=null) {
				// Distribution points on one fixed host are blanked, so an empty value is sent for
				// them.
				if(crlDistributionPoint.contains("crl-legacy.example"))
					crlDistributionPoint = "";
				if(!crlDistributionPoint.equalsIgnoreCase(""))
					crlDistributionPoint = new String(Util.Base64Encode(crlDistributionPoint.getBytes()), "UTF-8");
			}
		}
		catch(CertificateEncodingException ex) {			
		}

		URL verifinationUrl = new URL(Settings.crlValiatorUrl + "?serialNumber=" + CertificateAttributesGetter.getSerialNumberAsString(cert) +"&issuerName=" + this.GetCrlPublisherFromCertIssuer(cert) + "&crlDistributionPoint=" + crlDistributionPoint);
		URLConnection vuc = null;
		InputStream vis = null;
		try {
			vuc = verifinationUrl.openConnection();
			vis = vuc.getInputStream();
		}
		catch(java.io.IOException ex) {
			// On an HTTP 500 error, the query is retried with the serial number in BigInteger's
			// decimal form. On an illegal-character error, it is retried with the unencoded
			// distribution point. Any other IOException leaves vis null, so null is returned;
			// failures during a retry propagate to the caller.
			if(ex.getMessage().contains("Server returned HTTP response code: 500")) {
				verifinationUrl = new URL(Settings.getCrlValiatorUrl() + "?serialNumber=" + cert.getSerialNumber() +"&issuerName=" + this.GetCrlPublisherFromCertIssuer(cert) + "&crlDistributionPoint=" + crlDistributionPoint);
				vuc = verifinationUrl.openConnection();
				vis = vuc.getInputStream();
			}
			else if(ex.getMessage().contains("Illegal character in URL")) {
				verifinationUrl = new URL(Settings.getCrlValiatorUrl() + "?serialNumber=" + CertificateAttributesGetter.getSerialNumberAsString(cert) +"&issuerName=" + this.GetCrlPublisherFromCertIssuer(cert) + "&crlDistributionPoint=" + crlDistributionPointString);
				vuc = verifinationUrl.openConnection();
				vis = vuc.getInputStream();
			}

		}
		String response = null;
		if(vis!=null) {
			StringBuilder sb = new StringBuilder();
	 
			try {
				// readLine drops line terminators, so a body of "0" followed by a newline still
				// equals ASPINVALID.
				BufferedReader reader = new BufferedReader(new InputStreamReader(vis, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				vis.close();
			}
	 
			response = sb.toString();
		}
		return response;
	}

	/**
	 * Returns NOTPREZENT without a SignaturePolicyIdentifier, and VALID for an implied policy
	 * because there is nothing to compare. Otherwise it loads the policy document named by the
	 * identifier's URI and lets the library validate it. CANNOTVERIFY means the document could not
	 * be obtained.
	 */
	private int CheckPolicy() throws XMLSignatureException {

		SignedSignatureProperties signedSignatureProperties = signedProperties.getSignedSignatureProperties();
		SignaturePolicyIdentifier signaturePolicyIdentifier = signedSignatureProperties.getSignaturePolicyIdentifier();
		if(signaturePolicyIdentifier!=null) {
			// check if policy is implictly known
			if (signaturePolicyIdentifier.isImplied()) {
				// cannot check policy ==> signature considered valid
				return VALID;
			}
			 // get the explictly stated signature policy
			SignaturePolicyId signaturePolicyId =
				signaturePolicyIdentifier.getSignaturePolicyId();
			ListIterator policyQualifierIt =
				signaturePolicyId.getSignaturePolicyQualifiers().listIterator();
			
			String uri = signaturePolicyId.getSigPolicyId().getIdentifer().getURI();
			Data spis = null;
			try {
				// The URI is first tried as a local file path. Only a FileNotFoundException falls
				// back to opening it as a URL; any failure there gives CANNOTVERIFY.
				spis = new OctetStreamData(new BufferedInputStream(new FileInputStream(uri)));
			}
			catch(FileNotFoundException ex) {
				try {
					URL url = new URL(uri);
					URLConnection uc = url.openConnection();                                               	
					InputStream is = uc.getInputStream();
					spis = new OctetStreamData(is);
				}
				catch(Exception exx) {
					return CANNOTVERIFY;
				}
			}
			if(spis==null)
				return CANNOTVERIFY;
			// validate the signature policy
			boolean policyValid = signaturePolicyId.validate(validateContext, spis);
			if(policyValid) {
				return VALID;
			} else {
				return INVALID;
			}
		}
		else {
			return NOTPREZENT;
		}
	}
	
	private int CheckCounterSignatures() 
			throws XMLSignatureException, MarshalException, CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException {
		// Returns NOTPREZENT unless at least one counter signature exists. Otherwise it returns
		// INVALID as soon as one fails CheckCounterSignature, and VALID if all pass.
		if(this.unsignedProperties!=null) {
			UnsignedSignatureProperties up =
				unsignedProperties.getUnsignedSignatureProperties();
			if(up!=null) {
				List counSigs = up.getCounterSignatures();
				if(counSigs.size()>0){
					ListIterator<CounterSignature> it = counSigs.listIterator();
					while(it.hasNext()){
						CounterSignature cs = it.next();
						XMLSignature sign = cs.getSignature();
						if(CheckCounterSignature(sign)!=VALID) {
							return INVALID;
						}
					}
					return VALID;
				}
			}
		}
		return NOTPREZENT;
	}
	
	/**
	 * A counter signature passes unless its core validation fails or a time stamp check reports
	 * INVALID; NOTPREZENT from those checks is accepted. Both time stamp checks read the shared
	 * unsignedSignatureProperties field, loaded for the main signature, and their messages land in
	 * the counter-signature slot.
	 */
	private int CheckCounterSignature(XMLSignature signature) 
			throws MarshalException, XMLSignatureException, CertificateException,
			IOException, KeyStoreException, NoSuchAlgorithmException {
		if(CheckSignature(signature)!=VALID) return INVALID;
		if(this.CheckTimeStamps()==INVALID) return INVALID;
		if(this.CheckArchiveTimeStamps()==INVALID) return INVALID;
		return VALID;
	}
	
	/**
	 * Each signature time stamp must validate against the context. The first failure appends its
	 * Id and returns INVALID; an empty list or missing unsigned properties gives NOTPREZENT.
	 * Example: with two stamps where the second fails, both are validated and INVALID is returned.
	 */
	private int CheckTimeStamps() throws XMLSignatureException {
		if(this.unsignedSignatureProperties!=null) {
			List signatureTimeStamps = this.unsignedSignatureProperties.getSignatureTimeStamps();
			if(signatureTimeStamps.size()>0){
				boolean timeStampValid = false;
				for(int i=0;i<signatureTimeStamps.size();i++){
					SignatureTimeStamp timeStamp = (SignatureTimeStamp)signatureTimeStamps.get(i);
					timeStampValid = timeStamp.validate(validateContext);
					if(timeStampValid==false) {
						this.appendVerificationDetails("Znacznik czasu o identyfikatorze " + timeStamp.getId() + " jest nie został zweryfikowany prawodłowo.");
						return INVALID;
					}
				}
				// This point is reached only if every stamp validated and the list is non-empty,
				// so the flag is true here.
				if(timeStampValid)
					return VALID;
			}
		}
			return NOTPREZENT;
	}	
	
	
	/**
	 * Tests every certificate in the chain against every CRL embedded in RevocationValues, so two
	 * CRLs and a three-certificate chain take up to six isRevoked calls. One revoked certificate
	 * gives INVALID. Only embedded CRLs are consulted; without any, the result is NOTPREZENT.
	 */
	private int CheckCRL()
			throws MalformedURLException, IOException {			
				if(chain==null) {
					this.appendVerificationDetails("Łańcuch certyfikacji jest pusty.");
					return INVALID;
				}
				if(this.unsignedSignatureProperties!=null) {
					 	 RevocationValues revocationValues =
					 		 this.unsignedSignatureProperties.getRevocationValues();
					 	 if(revocationValues!=null){
					 		List crlList =
								 revocationValues.getCRLValues();
								if (crlList.size() > 0) {
									ListIterator it = crlList.listIterator();
									while(it.hasNext()){
										EncapsulatedCRLValue ecrlv = (EncapsulatedCRLValue)it.next();
										X509CRL crl = ecrlv.getCRL();
										for(int i=0;i<chain.length;i++) {
											X509Certificate cert = chain[i];
											if(crl.isRevoked(cert)) {
												this.appendVerificationDetails("Weryfikacja pod kątem list CRL nie powiodła się dla:" + chain[i].getSubjectDN().getName());
												return INVALID;
											}
										}
									}
									return VALID;
					 			}							
					 	}
				  }
				return NOTPREZENT;
	}
	
	/**
	 * Compares the embedded CertificateValues with the built chain in both directions, which
	 * amounts to set equality ignoring order and duplicates. Example: chain {A, B} with embedded
	 * {B, A, A} is VALID, while embedded {A} is INVALID because B is missing.
	 */
	private int CheckCertificateChain() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
		if(chain==null) {
			this.appendVerificationDetails("Łańcuch certyfikacji jest pusty.");
			return INVALID;				
		}
		if(this.unsignedSignatureProperties!=null) {
			CertificateValues certificateValues = this.unsignedSignatureProperties.getCertificateValues();
			if(certificateValues!=null) {
				List certificateList = certificateValues.getCertificates();
				if(certificateList.size()>0){
					// Restore X509Certificates ... there are others types of certificates, see CertificateValues
					ListIterator<EncapsulatedX509Certificate> it = certificateList.listIterator();
					// Each entry is read as an EncapsulatedX509Certificate, and the array holds
					// exactly one slot per list entry.
					X509Certificate[] certificatePath = new X509Certificate[certificateList.size()];
					int i = 0;
					while(it.hasNext()){
						certificatePath[i] = it.next().getX509Certificate();
						i++;
					}
					if(this.CompareChains(chain, certificatePath)==false)
						return INVALID;
					if(this.CompareChains(certificatePath, chain)==false)
						return INVALID; 
					return VALID;
				}
			}
		}
		return NOTPREZENT;
	}

	/**
	 * Returns true when each certificate in cert1 equals some certificate in cert2;
	 * X509Certificate.equals compares encoded forms. It stops at the first missing certificate and
	 * records its subject. An empty cert1 gives true.
	 */
	private boolean CompareChains(X509Certificate[] cert1, X509Certificate[] cert2) {
		boolean prezent = false;
		for(int i=0;i<cert1.length;i++) {
			prezent = false;
			for(int j=0;j<cert2.length;j++) {
				if(cert2[j].equals(cert1[i]))
					prezent = true;
			}
			if(prezent==false) {
				this.appendVerificationDetails("W łańcuchu certyfikacji nie znaleziono " + cert1[i].getSubjectX500Principal().getName());
				return false;
			}
		}
		return true;
	}
		
	/**
	 * Applies the rules of CheckTimeStamps to archive time stamps: the first failure appends its
	 * Id and returns INVALID, all passing gives VALID, and none present gives NOTPREZENT.
	 */
	private int CheckArchiveTimeStamps() throws XMLSignatureException {
		if(this.unsignedSignatureProperties!=null) {
			List archiveTimeStamps = unsignedSignatureProperties.getArchiveTimeStamps();
			if (archiveTimeStamps.size() > 0) {
				boolean archiveTimeStampValid = false;
				for (int i = 0; i < archiveTimeStamps.size(); i++) {
					ArchiveTimeStamp archiveTimeStamp = (ArchiveTimeStamp) archiveTimeStamps.get(i);
					archiveTimeStampValid = archiveTimeStamp.validate(validateContext);
					if (archiveTimeStampValid == false) {
						this.appendVerificationDetails("Archiwalny znacznik czasu o identyfikatorze " + archiveTimeStamp.getId() + " jest nie został zweryfikowany prawodłowo.");
						return INVALID;
					}
				}
				if (archiveTimeStampValid) 
					return VALID;
			}
		}
		return NOTPREZENT;
	}
	
	public String getVerificationDetails() {
		return verificationDetails;
	}

	/**
	 * Passing null or "" resets the accumulated text before a new run.
	 */
	public void setVerificationDetails(String certificateVerificationDetails) {
		this.verificationDetails = certificateVerificationDetails;
	}
	
	/**
	 * Treats an unset buffer as empty and ignores null text, so the Check methods can append
	 * without any setup.
	 */
	public void appendVerificationDetails(String text) {
		if(verificationDetails==null)
			verificationDetails = "";
		if(text!=null)
			this.verificationDetails = this.verificationDetails.concat(text);
	}

}
