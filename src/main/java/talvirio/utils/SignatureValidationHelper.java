/*
 * Prepares XML signature validation for a loaded document: the constructor registers the IAIK XML
 * security provider and builds a DOM signature factory from it. It then creates a validation
 * context anchored at the first XML-DSig Signature element, with its base URI set to the
 * document's folder. getSignatureList unmarshals signatures lazily with that factory and context,
 * so the constructor must have succeeded before any list is read.
 */
package talvirio.utils;

import iaik.xml.crypto.dsig.XMLSignatureFactory;
import iaik.xml.crypto.utils.KeySelectorImpl;
import iaik.xml.crypto.utils.URI;

import java.io.File;
import java.security.Provider;
import java.security.Security;
import java.util.List;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.NodeList;

import talvirio.exceptions.ExceptionHandlerClass;

public class SignatureValidationHelper
{

	private DOMValidateContext validateContext;
	private List<XMLSignature> signatureList;
	private XMLDocumentClass doc;
	private XMLSignatureFactory signatureFactory;
	private Provider provider;

	/**
	 * @return the validateContext
	 */
	public DOMValidateContext getValidateContext()
	{
		return validateContext;
	}

	/**
	 * @param aValidateContext
	 *            the validateContext to set
	 */
	public void setValidateContext(DOMValidateContext aValidateContext)
	{
		validateContext = aValidateContext;
	}

	public SignatureValidationHelper(XMLDocumentClass doc) throws Exception
	{
		// XMLDSig provider registration and signature factory initialization
		iaik.xml.crypto.XSecProvider provider = new iaik.xml.crypto.XSecProvider();
		// addProvider appends to the end of the provider preference list, so removing and
		// re-adding an existing XMLDSig provider moves it behind the IAIK one.
		Security.addProvider(provider);
		Provider otherXMLDsigProvider = Security.getProvider("XMLDSig");
		if (otherXMLDsigProvider != null)
		{
			Security.removeProvider(otherXMLDsigProvider.getName());
			Security.addProvider(otherXMLDsigProvider);
		}
		String providerName = System.getProperty("jsr105Provider", "org.jcp.xml.dsig.internal.dom.XMLDSigRI");
		javax.xml.crypto.dsig.XMLSignatureFactory.getInstance("DOM", (Provider) Class.forName(providerName).newInstance());
		signatureFactory = (XMLSignatureFactory) XMLSignatureFactory.getInstance("DOM", provider);

		this.doc = doc;
		// Only the first matching element becomes the context node; a document with no Signature
		// element at all aborts construction.
		NodeList nl = doc.GetDocument().getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		if (nl.getLength() == 0)
		{
			throw new Exception("Cannot find Signature element");
		}
		// The path from GetPath is taken as the parent of ".", so relative Reference URIs resolve
		// against that directory.
		URI baseURI = BaseURI.file2AbsoluteURI(new File(doc.GetPath(), "."));
		validateContext = new DOMValidateContext(new KeySelectorImpl(), nl.item(0));
		validateContext.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
		validateContext.setProperty("com.sun.security.enableAIAcaIssuers", Boolean.TRUE);
		validateContext.setBaseURI(baseURI.toString());

	}

	public List<XMLSignature> getSignatureList()
	{
		// Unmarshalling happens at most once per success; on failure the handler is called, the
		// field stays null, null is returned and the next call tries again.
		if (signatureList == null)
		{
			try
			{
				signatureList = XMLDocumentClass.GetSignatureList(doc.UnmarshalSignature(signatureFactory, validateContext));

			}
			catch (Exception ex)
			{

				ExceptionHandlerClass.HandleException(ex, null);
			}

		}
		return signatureList;
	}

	public void setSignatureList(List<XMLSignature> signatureList)
	{
		this.signatureList = signatureList;
	}

}
