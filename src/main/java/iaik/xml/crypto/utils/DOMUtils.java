/*
 * Static helpers that parse and serialize DOM documents, build elements and namespace declarations
 * for XML signature and encryption contexts, and write or read text, Base64 bytes, big integers
 * and xsd:dateTime values as element content. When the class loads it looks up a DOM Level 3 Load
 * and Save implementation once and keeps it in domImplLS. parse and serialize use that
 * implementation when it is present and fall back to JAXP DocumentBuilder and Transformer when it
 * is not. Each getter reads the direct Text children through getAllTextFromChildren, and each
 * writer appends one text node through addTextToElement, so addDateTimeToElement,
 * addBytesToElement and addBigIntegerToElement produce text that the matching getters read back.
 * distributeNSDeclarations copies namespace declarations down the whole document and returns the
 * attributes it added, and that list is what withdrawDistributedNSDeclarations takes to remove
 * them again.
 */
package iaik.xml.crypto.utils;

import iaik.utils.Base64InputStream;
import iaik.utils.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.enc.dom.DOMDecryptContext;
import javax.xml.crypto.enc.dom.DOMEncryptContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSParser;
import org.w3c.dom.ls.LSResourceResolver;
import org.w3c.dom.ls.LSSerializer;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Has no instance state. The only shared state is domImplLS, which is fixed during class
 * initialization and read by parse, serialize and the resolver that parse installs.
 */
public class DOMUtils {

	/**
	 * LS 3.0 implementation, used if Xerces is newer than 2.7.0 or no Xerces
	 * version is found; <code>null</code> otherwise.
	 */
	static final DOMImplementationLS domImplLS;
	
	static {
		
		// Stays null unless every lookup step below succeeds, so any failure leaves the JAXP
		// fallback paths in use.
		DOMImplementationLS tmp = null;
		
		// Null when Xerces is not on the classpath or its Version class cannot be queried.
		String xercesVersion = getXercesVersion();
		
		if (xercesVersion == null || xercesVersion.length() == 0) {
		
			System.err.println("WARNING: No Version of Xerces found, please check your classpath, defaulting to DOM LEVEL 3");
		}
		
		// The LS lookup runs when no version is known or the version is strictly newer than 2.7.0,
		// so exactly 2.7.0 or older keeps domImplLS null.
		if (xercesVersion == null || xercesVersion == "" || isNewerThanVersion (xercesVersion, "2.7.0")) {
			// use LS 3.0
			Class registryClass = null;
			try {
				// The registry class is loaded by name, so a missing bootstrap class only skips
				// the lookup instead of failing class loading.
				registryClass = Class.forName ("org.w3c.dom.bootstrap.DOMImplementationRegistry");
			} catch (ClassNotFoundException e) {
				// ignored
			} 
			
			if (
				registryClass != null) {
				DOMImplementationRegistry theRegistry = null;
				
				try {
					// Any failure to create the registry is swallowed and leaves theRegistry null.
					theRegistry =  
						(DOMImplementationRegistry) registryClass.getMethod ("newInstance").invoke (null, null);
				} catch (Exception e) {
					// no registry available
				}
				
				if (theRegistry != null)
					try {
						// getDOMImplementation may return null when no implementation matches "LS
						// 3.0". That null passes the cast and simply leaves tmp null.
						DOMImplementationLS ls = (DOMImplementationLS) 
							theRegistry.getDOMImplementation ("LS 3.0");
						
						tmp = ls;
					} catch (ClassCastException e) {
						// implementation does not support LS 3.0
					}
					
				
			}
		}
		
		// Assigned exactly once, so every later call sees the same choice made at class load.
		domImplLS = tmp;
	}
	
	/**
	 * Withdraw a List of namespace declarations from an Element.
	 * 
	 * @param element
	 *            The Element.
	 * @param addedNSDecls
	 *            The List of namespace declarations to remove.
	 * 
	 * @throws IllegalArgumentException
	 *             If an item in the list is not an Attr.
	 */

	public static void withdrawDistributedNSDeclarations(Element element, List addedNSDecls) {

		// Both arguments are checked before anything is removed, so a null argument changes
		// nothing.
		if (element == null) {
			throw new NullPointerException("Argument 'element' can not be null");
		}

		if (addedNSDecls == null) {
			throw new NullPointerException("Argument 'addedNSDecls' can not be null");
		}

		// withdraw a list of namespace declarations
		Document ownerDocument = element.getOwnerDocument();

		// Items are handled in list order. If a later item is not an Attr,
		// IllegalArgumentException is thrown after the earlier attributes have already been
		// removed.
		for (int i = 0; i < addedNSDecls.size(); i++) {
			// Every item is type-checked before the cast.
			if (!(addedNSDecls.get(i) instanceof Attr))
				throw new IllegalArgumentException("List items must be of type '"
						+ Attr.class.getName()
						+ "'.");
			Attr removeNSDeclAttr = (Attr) addedNSDecls.get(i);
			// An attribute from another document is skipped rather than removed, because it cannot
			// belong to this element's tree.
			if (ownerDocument != removeNSDeclAttr.getOwnerDocument()) {
				continue; // ignore neighbour-document's attributes
			}
			// An attribute that is already detached has no owner element and is skipped, so
			// passing the same list a second time removes nothing more.
			if (removeNSDeclAttr.getOwnerElement() != null) {
				removeNSDeclAttr.getOwnerElement().removeAttributeNode(removeNSDeclAttr);
			}
		}

	}

	/**
	 * Serializes a DOM Document into a given OutputStream.
	 * 
	 * @param doc
	 *            The Document to serialize.
	 * @param out
	 *            The OutputStream to serialize the Document into.
	 * @throws TransformerException
	 *             If there is an error during serialization.
	 */
	public static void serialize(Document doc, OutputStream out)
			throws TransformerException {
		// The Load and Save serializer writes straight to the caller's byte stream. Without it, a
		// Transformer created with no stylesheet copies the document unchanged to the stream.
		if (domImplLS != null) {
			LSOutput theOutput = domImplLS.createLSOutput();
			LSSerializer theSerializer = domImplLS.createLSSerializer();
			theOutput.setByteStream(out);
			theSerializer.write(doc, theOutput);
		} else {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		}
	}

	protected static final String NO_DELIMITER = "";

	protected static final String WHITESPACE_DELIMITER = " \t\r\n";

	protected static final String TIME_ZONE_PREFIX = "+-Z";

	protected static final String DATE_TIME_DELIMITER = "T";

	protected static final String TIME_DELIMITER = ":";

	protected static final String DATE_DELIMITER = "-";
	
	final static String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	public static final int NamespaceSpecNSPrefixLength = 6;

	public static final String NamespaceSpecNSPrefix = "xmlns";

	public static final String NamespaceSpecNS = "http://www.w3.org/2000/xmlns/";

	/**
	 * This method parses a timestamp.
	 * <br>
	 * Year, month, day, hours, minutes and seconds are required.
	 * Milliseconds and time zone are optional. Default time zone is "Z".
	 * <br>
	 * The timestamp must have one of the following two patterns:
	 * 
	 * <pre>
	 *  1. [year]-[months]-[days]T[hours]:[minutes]:[seconds].[milliseconds][time zone]
	 * or
	 *  2. [year]-[months]-[days]T[hours]:[minutes]:[seconds][time zone]
	 * 
	 * Examples: 2006-07-03T08:00:00+02:00
	 *           2007-12-25T12:34:56.789Z
	 * </pre>
	 * 
	 * @param s
	 *            The timestamp being parsed
	 * @return a Date representing the timestamp
	 */
	protected static Date parseDateTime(String s) {

		// Each field is read with its own delimiter set. Example "2006-07-03T08:00:00+02:00" gives
		// year "2006", month "07", day "03", hour "08", minute "00" and second "00", and the
		// tokenizer is left positioned at "+".
		StringTokenizer stringTokenizerOuter = new StringTokenizer(s);

		String year;
		String month;
		String day;
		String hour;
		String minute;
		String second;
		String timeZoneHourS = null;
		String timeZoneMinuteS = null;
		boolean timeZonePositive = true;

		// Whitespace is among the delimiters here, so leading whitespace before the year is
		// skipped.
		year = stringTokenizerOuter.nextToken(WHITESPACE_DELIMITER
				+ DATE_DELIMITER);
		month = stringTokenizerOuter.nextToken(DATE_DELIMITER);
		day = stringTokenizerOuter.nextToken(DATE_DELIMITER + DATE_TIME_DELIMITER);
		hour = stringTokenizerOuter.nextToken(DATE_TIME_DELIMITER + TIME_DELIMITER);
		minute = stringTokenizerOuter.nextToken(TIME_DELIMITER);
		// The zone sign characters and whitespace end the seconds token, so "00+02:00" yields "00"
		// and "56.789Z" yields "56.789".
		second = stringTokenizerOuter.nextToken(TIME_DELIMITER
				+ TIME_ZONE_PREFIX + WHITESPACE_DELIMITER);
		// With a lone trailing "Z", only delimiter characters remain, so this branch is skipped
		// and the offset later defaults to zero.
		if (stringTokenizerOuter.hasMoreTokens()) {

			// timeZone
			String timeZone = stringTokenizerOuter.nextToken(NO_DELIMITER);

			// +/-
			char cTimeZonePrefix = timeZone.charAt(0);
			switch (cTimeZonePrefix) {
			case 'Z':
				// set time zone to GMT
				break;
			default:
				timeZonePositive = cTimeZonePrefix == '+';
				StringTokenizer stringTokenizerTime = new StringTokenizer(
						timeZone);
				// Reading "+02:00" gives hour "02" and then minute "00". A "-05:30" zone gives
				// "05" and "30" with timeZonePositive false.
				timeZoneHourS = stringTokenizerTime.nextToken(TIME_ZONE_PREFIX
						+ TIME_DELIMITER);
				timeZoneMinuteS = stringTokenizerTime
						.nextToken(TIME_DELIMITER + WHITESPACE_DELIMITER);
			}

		}

		/****************************************
		 * split second and millisecond
		 ***************************************/

		String millisecond = null;
		// Example "56.789" splits into second "56" and millisecond "789".
		int index = second.indexOf('.');
		
		if (index >= 0) {
			// Only the first three fraction digits are kept, so ".789123" becomes 789 ms; fewer
			// are padded with zeros, so ".5" becomes 500 ms.
			millisecond = second.substring(index + 1, second.length());
			if (millisecond.length() > 3) {
				millisecond = millisecond.substring(0, 3);
			}
			while (millisecond.length() < 3) {
				millisecond += "0";
			}
			second = second.substring(0, index);
		}

		/*****************************************
		 * build calendar with second and milisecond
		 ****************************************/

		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		// Calendar months are zero-based, hence the minus one. The calendar starts from the
		// current time, but every date and time field is overwritten here.
		gregorianCalendar.set(Integer.parseInt(year), Integer
				.parseInt(month) - 1, Integer.parseInt(day), Integer
				.parseInt(hour), Integer.parseInt(minute), Integer
				.parseInt(second));
		if (millisecond != null) {
			gregorianCalendar.set(Calendar.MILLISECOND, Integer
					.parseInt(millisecond));
		} else {
			gregorianCalendar.set(Calendar.MILLISECOND, 0);
		}

		// Example "+02:00" gives 2*3600000 = 7200000 ms. Example "-05:30" gives -(5*3600000 +
		// 30*60000) = -19800000 ms.
		if (timeZoneHourS != null && timeZoneMinuteS != null) {
			int timeZoneOffset = 0;
			timeZoneOffset += Integer.parseInt(timeZoneHourS) * 3600000;
			timeZoneOffset += Integer.parseInt(timeZoneMinuteS) * 60000;

			if (timeZonePositive) {
				gregorianCalendar.set(Calendar.ZONE_OFFSET, timeZoneOffset);
			} else {
				gregorianCalendar.set(Calendar.ZONE_OFFSET, -timeZoneOffset);
			}
		} else {
			gregorianCalendar.set(Calendar.ZONE_OFFSET, 0);
		}
		// Forcing DST_OFFSET to 0 together with an explicit ZONE_OFFSET makes the fields be read
		// in the parsed offset rather than the default zone's rules.
		gregorianCalendar.set(Calendar.DST_OFFSET, 0);

		return gregorianCalendar.getTime();
	}

	public static Document parse(InputStream theStream, Boolean namespaceAware,
									 Boolean ignoreWhiteSpace, Boolean expandEntityReferences,
									 String schemaString)
									throws IOException, SAXException, ParserConfigurationException {
		// Load and Save parameters express the opposite sense of two flags.
		// "element-content-whitespace" true keeps whitespace, and "entities" true keeps entity
		// reference nodes, so both are negated below.
		if (domImplLS != null) {
			LSInput theInput = domImplLS.createLSInput();
			theInput.setByteStream(theStream);
			LSParser theParser = domImplLS.createLSParser (DOMImplementationLS.MODE_SYNCHRONOUS, null);
			DOMConfiguration theConfig = theParser.getDomConfig();
			if (namespaceAware != null)
				theConfig.setParameter("namespaces", namespaceAware); 
			if (ignoreWhiteSpace != null)
				theConfig.setParameter("element-content-whitespace", new Boolean(!ignoreWhiteSpace.booleanValue()));
			if (expandEntityReferences != null)
				theConfig.setParameter("entities", new Boolean (!expandEntityReferences.booleanValue()));
			if (schemaString != null)
				theConfig.setParameter("schema-location", schemaString);
			
			// Character and datatype normalization are turned off so that text content reaches the
			// caller as parsed.
			theConfig.setParameter("normalize-characters", Boolean.FALSE);
			theConfig.setParameter("datatype-normalization", Boolean.FALSE);
			
			// canSetParameter guards each feature name, because an LS implementation may not
			// recognize these SAX and Xerces feature URIs.
			for (int i = 0; i < EXTERNAL_ENTITY_FEATURES.length; i++) {
				if (theConfig.canSetParameter(EXTERNAL_ENTITY_FEATURES[i], Boolean.FALSE))
					theConfig.setParameter(EXTERNAL_ENTITY_FEATURES[i], Boolean.FALSE);
			}
			// For resources of the XML type, such as external entities or DTDs, the resolver
			// returns an input with empty string content, so they resolve to nothing. Any other
			// resource type returns null and is left to the parser's default resolution.
			theConfig.setParameter("resource-resolver", new LSResourceResolver() {
				public LSInput resolveResource(String type, String namespaceURI,
						String publicId, String systemId, String baseURI) {
					if (!"http://www.w3.org/TR/REC-xml".equals(type))
						return null;
					// domImplLS is known to be non-null here, because this resolver is only
					// installed on the LS branch.
					LSInput emptyInput = domImplLS.createLSInput();
					emptyInput.setPublicId(publicId);
					emptyInput.setSystemId(systemId);
					emptyInput.setBaseURI(baseURI);
					emptyInput.setStringData("");
					return emptyInput;
				}
			});
			
			return theParser.parse(theInput);
		} else {
			// The JAXP builder gets the same flags, and JAXP takes them in their direct sense.
			DocumentBuilder theDocBuilder = newDocumentBuilder (namespaceAware,
				ignoreWhiteSpace, expandEntityReferences, schemaString);
			return theDocBuilder.parse (new InputSource (theStream));
		}
	}

	/**
	 * These three features turn off loading of external general entities, external parameter
	 * entities and external DTDs. Both parse branches apply them.
	 */
	private static final String[] EXTERNAL_ENTITY_FEATURES = {
		"http://xml.org/sax/features/external-general-entities",
		"http://xml.org/sax/features/external-parameter-entities",
		"http://apache.org/xml/features/nonvalidating/load-external-dtd" };

	public static Document parse(InputStream theStream)
	throws IOException, SAXException, ParserConfigurationException {
		// The defaults are namespace-aware parsing, element-content whitespace kept, entity
		// references expanded, and no schema.
		return parse (theStream, Boolean.TRUE, Boolean.FALSE, Boolean.TRUE, null);
	}
	
	/**
	 * Each null flag leaves the factory default for that setting untouched.
	 */
	private static DocumentBuilder newDocumentBuilder(Boolean namespaceAware,
											   Boolean ignoreWhiteSpace,
											   Boolean expandEntityReferences,
											   String schemaString)
											   throws ParserConfigurationException {

		// We use JAXP API to generate the DOM document
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();

		if (namespaceAware != null) {
			documentBuilderFactory.setNamespaceAware(namespaceAware.booleanValue());
		}

		if (ignoreWhiteSpace != null) {
			documentBuilderFactory.setIgnoringElementContentWhitespace(ignoreWhiteSpace
					.booleanValue());
		}

		if (expandEntityReferences != null) {
			documentBuilderFactory.setExpandEntityReferences(expandEntityReferences.booleanValue());
		}

		// setFeature throws ParserConfigurationException for a feature the factory does not
		// support, and that exception propagates out of parse and newDocument.
		for (int i = 0; i < EXTERNAL_ENTITY_FEATURES.length; i++) {
			documentBuilderFactory.setFeature(EXTERNAL_ENTITY_FEATURES[i], false);
		}
		documentBuilderFactory.setXIncludeAware(false);

		if (schemaString != null) {

			// schemaString is handed over as the JAXP schema source, and validation uses W3C XML
			// Schema as the language.
			documentBuilderFactory
					.setAttribute(
							"http://java.sun.com/xml/jaxp/properties/schemaLanguage",
							"http://www.w3.org/2001/XMLSchema");
			documentBuilderFactory
					.setAttribute(
							"http://java.sun.com/xml/jaxp/properties/schemaSource",
							schemaString);
		}

		return documentBuilderFactory.newDocumentBuilder();
			
	}

	public static Document newDocument(Boolean namespaceAware,
										Boolean ignoreWhiteSpace,
										Boolean expandEntityReferences)
								      throws ParserConfigurationException {
														
	  // With a null schema, no schema attributes are set. The entity and XInclude settings are
	  // still applied to the factory.
	  return newDocumentBuilder (namespaceAware, ignoreWhiteSpace,
	  	expandEntityReferences, null).newDocument();
	}

	public static boolean isXML11(Node aNode) {
		Document theDoc = getOwnerDocument(aNode);
		try {
			// getXmlVersion is called by reflection, so DOM implementations that lack it answer
			// false instead of failing. Any other error is printed and also answers false.
			return theDoc.getClass().getMethod("getXmlVersion").invoke(theDoc, null).equals("1.1");
		} catch (NoSuchMethodException e) {
			return false;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Checks if the first given String representing a version is newer than
	 * the second one (operator ">").
	 *  
	 * @param versionString
	 *            the version to check
	 * @param givenString
	 *            the version to compare against
	 * @return <code>true</code> if <code>versionString</code> is newer
	 */
	private static boolean isNewerThanVersion (String versionString, String givenString) {
		
		// Null is treated like an empty string. An empty version is never newer, and a non-empty
		// version is newer than an empty one.
		if (versionString == null)
			versionString = "";
		
		if (givenString == null)
			givenString = "";

		int firstIndex = 
			versionString.indexOf ('.');
		int secondIndex = 
			givenString.indexOf ('.');
		
		if (versionString.length() == 0)
			return false;
		
		if (givenString.length() == 0)
			return true;
		
		// The leading dotted part of each string is compared as an integer. A part that is not a
		// decimal integer makes Integer.valueOf throw NumberFormatException.
		int versionPart = 
			firstIndex == -1
				? Integer.valueOf (versionString).intValue()
				: Integer.valueOf (versionString.substring (0, firstIndex)).intValue();
		int givenPart = 
			secondIndex == -1
				? Integer.valueOf (givenString).intValue()
				: Integer.valueOf (givenString.substring (0, secondIndex)).intValue();

		
		if (versionPart > givenPart) {
			return true;
		} else if (versionPart == givenPart) {
			// Equal parts recurse on the rest. "2.9.1" against "2.7.0" compares 2=2, then 9>7,
			// giving true. "2.7.0" against "2.7.0" ends at "" against "", giving false. "2.7.1"
			// against "2.7" ends at "1" against "", giving true.
			return isNewerThanVersion (
				(firstIndex == -1)
					? ""
					: versionString.substring (firstIndex + 1),
				(secondIndex == -1)
					? ""
					: givenString.substring (secondIndex + 1));
		} else {
			return false;
		}
	}
	
	private static String getXercesVersion() {
		
		try {
			
			Class <?> versionClass = 
				Class.forName ("org.apache.xerces.impl.Version");
			
			String version =
				(String) versionClass.getMethod ("getVersion").invoke (null, null);
			
			// The prefix "Xerces-J " is cut off, leaving the dotted version. Any reflection
			// failure yields null.
			return version.substring ("Xerces-J ".length ());
		} catch (Exception e) {
			return null;
		}
	}

	public static String getQualifiedName(String localName, String ns, DOMSignContext context) {

		// Namespace Prefix ermitteln
		String namespacePrefix = context.getNamespacePrefix(ns, null);

		String qualifiedName = null;
		// A null or empty prefix gives an unprefixed name. A prefix "ds" with local name
		// "Signature" gives "ds:Signature".
		if (namespacePrefix == null || namespacePrefix.length() == 0) {
			qualifiedName = localName;
		} else {
			qualifiedName = namespacePrefix + ":" + localName;
		}
		return qualifiedName;
	}

	/**
	 * Returns the parent node from a {@link DOMCryptoContext}.
	 * 
	 * @param aCryptoCtx
	 *            The {@link DOMCryptoContext}.
	 * 
	 * @return The parent node.
	 * 
	 * @throws IllegalArgumentException
	 *             If <code>aCryptoCtx</code> is not a
	 *             {@link DOMSignContext},
	 *             {@link DOMValidateContext},
	 *             {@link DOMEncryptContext} or a
	 *             {@link DOMDecryptContext}.
	 */
	public static Node getParentFromDOMCryptoContext(DOMCryptoContext aCryptoCtx) {

		Node aParent;
		// Each context type names its anchor node differently. A context that implements more than
		// one of these interfaces takes the first match in this order.
		if (aCryptoCtx instanceof DOMSignContext) {
			aParent = ((DOMSignContext) aCryptoCtx).getParent();
		} else if (aCryptoCtx instanceof DOMValidateContext) {
			aParent = ((DOMValidateContext) aCryptoCtx).getNode();
		} else if (aCryptoCtx instanceof DOMEncryptContext) {
			aParent = ((DOMEncryptContext) aCryptoCtx).getParent();
		} else if (aCryptoCtx instanceof DOMDecryptContext) {
			aParent = ((DOMDecryptContext) aCryptoCtx).getEncryptedData();
		} else {
			throw new IllegalArgumentException(
					"Argument 'context' type must be one of '"
							+ DOMSignContext.class.getName()
							+ "', '"
							+ DOMValidateContext.class.getName()
							+ "', '"
							+ DOMEncryptContext.class.getName()
							+ "', '"
							+ DOMDecryptContext.class.getName() + "'");
		}
		return aParent;
	}

	public static Document getOwnerDocument(Node aElement) {

		Document theDoc;
		// A Document's own getOwnerDocument is null in DOM, so a Document is returned as itself.
		if (aElement.getNodeType() == Node.DOCUMENT_NODE) {
			theDoc = (Document) aElement;
		} else {
			theDoc = aElement.getOwnerDocument();
		}
		return theDoc;
	}

	public static Map getInScopeNSDecls(Element anElement) {
		Stack stack = new Stack();
		Node theElem = anElement;

		// Pushes the element and then its element ancestors, and stops at the first parent that is
		// not an element, such as the Document.
		do {
			stack.push(theElem);
			theElem = theElem.getParentNode();
		} while (theElem != null
				&& theElem.getNodeType() == Node.ELEMENT_NODE);

		Map nsDecls = new HashMap<Object, Object>();
		// Popping goes from the outermost ancestor inward, so inner declarations overwrite outer
		// ones. With xmlns:a="u1" on the root and xmlns:a="u2" on the child, the map ends with a
		// to u2.
		while (!stack.isEmpty()) {
			NamedNodeMap attrs = ((Element) stack.pop()).getAttributes();

			for (int i = 0; i < attrs.getLength(); i++) {
				Attr theAttr = (Attr) attrs.item(i);
				if (DOMUtils.NamespaceSpecNS.equals(theAttr.getNamespaceURI())) {
					// A default declaration "xmlns" is stored under the key "". A prefixed
					// declaration is stored under its prefix, with the namespace URI as the value.
					nsDecls.put(DOMUtils.NamespaceSpecNSPrefix.equals(theAttr
							.getLocalName()) ? "" : theAttr.getLocalName(),
							theAttr.getValue());
				}
			}
		}
		return nsDecls;
	}

	public static Document getDocFromDOMCryptoContext(DOMCryptoContext context) {
		Node aParent = DOMUtils.getParentFromDOMCryptoContext(context);
		// A null anchor node gives null instead of failing in getOwnerDocument.
		return aParent != null ? DOMUtils.getOwnerDocument(aParent) : null;
	}

	/**
	 * Parses the text content of an element as an xsd:dateTime timestamp.
	 * 
	 * @param anElement
	 *            The element holding the timestamp
	 * @return a Date representing the timestamp
	 * @throws ParseException
	 *             If the text is not a valid timestamp
	 */
	public static Date getDateTimeFromElementChildren(Element anElement)
			throws ParseException {
		// Leading whitespace is skipped by the tokenizer in parseDateTime, and trailing whitespace
		// ends the seconds or zone tokens.
		String text = getAllTextFromChildren(anElement);
		text.trim();
		Date date = null;
		// Any failure while parsing, such as missing tokens, non-numeric fields or an empty zone,
		// is reported as a ParseException at offset 0.
		try {
			date = DOMUtils.parseDateTime(text);
		} catch (Exception e) {
			throw new ParseException("xsd:DateTime format error", 0);
		}
		return date;
	}

	public static InputStream getBytesFromElementChildrensStream(
			Element anElement) throws IOException {
		// The concatenated text of the direct text children is decoded as Base64 while the caller
		// reads.
		String base64Text = getAllTextFromChildren(anElement);
		ByteArrayInputStream theStream = new ByteArrayInputStream(base64Text
				.getBytes("ASCII"));
		// mark is ignored, reset always throws, and available always reports 0, so callers must
		// read until -1 rather than size buffers from available.
		return new Base64InputStream(theStream, true) {
			public synchronized void reset() throws IOException {
				throw new IOException("cannot reset");
			}
			public boolean markSupported() {
				return false;
			}
			
			public synchronized void mark(int value) {
				
			}
			
			public int available() throws IOException {
				return 0;
			}
			
		};
	}

	public static byte[] getBytesFromElementChildrens(Element anElement)
			throws IOException {
		String base64Text = getAllTextFromChildren(anElement);
		ByteArrayInputStream theStream = new ByteArrayInputStream(base64Text
				.getBytes("ASCII"));
		byte [] buffer = new byte[1024];
		int count;
		FilterInputStream theInStream = new Base64InputStream(theStream, true);
		ByteArrayOutputStream theOutStream = new ByteArrayOutputStream();
		// Decodes in 1024-byte chunks until end of stream and collects all the bytes.
		while ((count = theInStream.read(buffer)) != -1) {
			theOutStream.write(buffer, 0, count);
		}
		theOutStream.flush();
		return theOutStream.toByteArray();
	}

	public static BigInteger getBigIntegerFromElementChildrens(Element anElement)
			throws NumberFormatException {
		BigInteger theInt = null;
		String text = getAllTextFromChildren(anElement);
		try {
			// The text must be a plain decimal integer with an optional sign and no surrounding
			// whitespace, otherwise NumberFormatException is thrown.
			theInt = new BigInteger(text);
		} catch (NumberFormatException e) {
			throw e;
		}
		return theInt;
	}

	public static String getAllTextFromChildren(Element anElement) {
		NodeList children = anElement.getChildNodes();
		int count = children.getLength();
		String text = "";
		// An element with no children gives "".
		if (count < 1) {
			return text;
		}
		// A single Text child is returned directly, without copying into a buffer.
		if (count == 1 && children.item(0).getNodeType() == Node.TEXT_NODE) {
			return ((Text) children.item(0)).getData();
		}
		StringBuffer bigTextBuf = new StringBuffer();
		for (int i = 0; i < count; i++) {
			Node child = children.item(i);
			// Only direct Text nodes count. Comments, child elements and CDATA sections are
			// skipped. Text "ab", a comment, then text "cd" gives "abcd".
			if (child.getNodeType() == Node.TEXT_NODE) {
				bigTextBuf.append(((Text) child).getData());
			}
		}
		text = bigTextBuf.toString();
		return text;
	}

	/**
	 * Copies the namespace declarations of each element of the document
	 * containing the specified element down into its child elements. The
	 * returned list of added namespace declarations can be used to withdraw
	 * the distribution again.
	 */
	public static List distributeNSDeclarations(Element anElement) {

		List addedNSDecls = new ArrayList();

		Node parent = anElement.getParentNode();
		// Climbs to the owner document. An element that is not attached ends with parent null.
		while (parent != null && parent != anElement.getOwnerDocument()) {
			parent = parent.getParentNode();
		}
		Document doc = (Document) parent;

		if (doc == null) {
			throw new NullPointerException(anElement
					+ " is not inserted into a Document. "
					+ "Use appendChild or a similar DOM "
					+ "Mechanism to assure that all nodes "
					+ "are inserted.");
		}
		DocumentTraversal traversal;
		try {
			traversal = (DocumentTraversal) doc;
		} catch (ClassCastException e) {
			throw new RuntimeException(
					"DOM implementation does not support DocumentTraversal.");
		}
		// The walk covers the whole document in document order, not only anElement's subtree, so a
		// parent is always handled before its children.
		NodeIterator it = traversal.createNodeIterator(doc,
				NodeFilter.SHOW_ALL, null, true);

		Node nextNode;
		// Serves as the stack of the current ancestor path. The document element is pushed first,
		// which ensures the stack is never empty when a non-root element is reached.
		List elRegister = new ArrayList();
		nextNode = it.nextNode();
		while (nextNode != null) {
			if (nextNode.getNodeType() == Node.ELEMENT_NODE) {
				Element nextEl = (Element) nextNode;
				// the document root needed not to distribute it's namespace
				// declarations
				if (nextEl != doc.getDocumentElement()) {
					Element currentEl = null;
					currentEl = (Element) elRegister.get(elRegister.size() - 1);
					// Entries are popped until the top is this element's parent. This drops the
					// branches already finished in document order.
					while (nextEl.getParentNode() != currentEl) {
						elRegister.remove(elRegister.size() - 1);
						currentEl = (Element) elRegister
								.get(elRegister.size() - 1);
					}
					// The parent already holds the declarations it inherited earlier in the walk,
					// so declarations travel all the way down. For a root with xmlns:p="u" over b
					// over c, b and then c each gain xmlns:p, and two Attrs are returned.
					NamedNodeMap theAtts = currentEl.getAttributes();
					for (int i = 0; i < theAtts.getLength(); i++) {
						Attr nSAtt = (Attr) theAtts.item(i);

						String attName = nSAtt.getName();
						String attNS = nSAtt.getNamespaceURI();
						String attURI = nSAtt.getValue();

						// A declaration the child already has, with the same namespace and local
						// name, is left as it is, so the child's own binding wins.
						if (nextEl.getAttributeNodeNS(attNS,
								nSAtt.getLocalName()) == null) {
							if (attName.equals("xmlns")
									|| attName.startsWith("xmlns:")) {
								Attr b = nextEl.getOwnerDocument().createAttributeNS(
										attNS, attName);
								b.setNodeValue(attURI);
								nextEl.setAttributeNodeNS(b);
								addedNSDecls.add(b);
							}
						}
					}
				}
				elRegister.add(nextEl);
			}
			nextNode = it.nextNode();
		}
		return addedNSDecls;
	}

	public static void createNSDeclAttribute(DOMCryptoContext signContext,
			Element anElement, String namespaceURI) throws MarshalException {
		Attr b;
		/*********************************************************************/
		/* Namensraum Knoten erzeugen */
		/*********************************************************************/
		// Namespace Prefix ermitteln
		String namespacePrefix = signContext.getNamespacePrefix(namespaceURI,
				signContext.getDefaultNamespacePrefix());

		// The prefix comes from the context, with the context's default prefix as the fallback. An
		// empty result gives a default declaration "xmlns", otherwise "xmlns:prefix".
		if (namespacePrefix == null || namespacePrefix.length() < 1) {
			namespacePrefix = DOMUtils.NamespaceSpecNSPrefix;
		}
		else {
			namespacePrefix = DOMUtils.NamespaceSpecNSPrefix + ":" + namespacePrefix;
		}
		b = getOwnerDocument(anElement).createAttributeNS(
				DOMUtils.NamespaceSpecNS, namespacePrefix);
		b.setValue(namespaceURI);
		
		// setAttributeNodeNS replaces any existing declaration with the same name on the element.
		anElement.setAttributeNodeNS(b);
	}

	public static Element createElementPNS(Document doc, String ln, String ns,
			DOMSignContext signContext) {
		Element el;
		/*********************************************************************/
		/* Elementknoten erzeugen */
		/*********************************************************************/
		// Namespace Prefix ermitteln
		String namespacePrefix = signContext.getNamespacePrefix(ns, null);

		// An unprefixed element gets an explicit default declaration xmlns="ns". A prefixed
		// element gets no declaration here.
		if (namespacePrefix == null || namespacePrefix.length() == 0) {
			el = doc.createElementNS(ns, ln);
			DOMUtils.addNSDeclAttribute(el, ns, namespacePrefix);
		} else {
			el = doc.createElementNS(ns, namespacePrefix + ":" + ln);
		}
		return el;
	}

	public static byte[] bigInteger2byteArray(BigInteger theBigInteger) {

		if (theBigInteger == null) {
			throw new NullPointerException(
					"Argument 'bigPositiveInt' must not be null");
		}
		// signum must be 1, so zero as well as negative values is rejected.
		if (theBigInteger.signum() != 1) {
			throw new IllegalArgumentException(
					"Argument 'bigPositiveInt' must not be negative");
		}
		byte[] in = theBigInteger.toByteArray();
		byte[] out = in;
		// toByteArray is two's complement, so a positive value with its top bit set gains one
		// leading zero byte. 255 gives {0x00, 0xFF}, which becomes {0xFF}, while 127 stays {0x7F}.
		if (in[0] == 0) {
			// remove leading empty byte which stores the sign
			out = new byte[in.length - 1];
			System.arraycopy(in, 1, out, 0, in.length - 1);
		}
		return out;
	}

	public static void addTextToElement(Element anElement, String aText) {
		anElement.appendChild(anElement.getOwnerDocument().createTextNode(
				aText));
	}

	public static void addReturnToElement(Element anElement) {
		anElement.appendChild(anElement.getOwnerDocument().createTextNode("\n"));
	}

	public static void addNSDeclAttribute(Element anElement,
			String namespaceURI, String prefix) {
		String declName = DOMUtils.NamespaceSpecNSPrefix;
		// A null or empty prefix gives the default declaration "xmlns". setAttributeNS replaces an
		// existing declaration with the same name.
		if (prefix != null && prefix.length() > 0) {
			declName += ":" + prefix;
		}
		anElement.setAttributeNS(DOMUtils.NamespaceSpecNS, declName,
				namespaceURI);
	}

	public static void addDateTimeToElement(Element anElement, Date thetime) {
		StringBuffer sDateTimeBuffer = new StringBuffer();

		// The time is formatted in the default time zone, and the offset appended below is that
		// zone's offset at that instant, DST included, so the text reads back through
		// parseDateTime to the same instant. Milliseconds are dropped.
		Calendar calendarDateTime = Calendar.getInstance();
		calendarDateTime.setTime(thetime);

		SimpleDateFormat df = new SimpleDateFormat(DOMUtils.DATETIME_FORMAT);
		sDateTimeBuffer.append(df.format(calendarDateTime.getTime()));

		int timeZone = calendarDateTime.get(Calendar.ZONE_OFFSET)
				+ calendarDateTime.get(Calendar.DST_OFFSET);
		// A zero offset is written as "+00:00", not "Z".
		if (timeZone < 0) {
			sDateTimeBuffer.append(DATE_DELIMITER);
			timeZone = -timeZone;
		} else {
			sDateTimeBuffer.append("+");
		}

		NumberFormat timeFormat = NumberFormat.getInstance();
		timeFormat.setGroupingUsed(false);
		if (timeFormat instanceof DecimalFormat) {
			((DecimalFormat) timeFormat).setDecimalSeparatorAlwaysShown(false);
		}
		timeFormat.setMinimumFractionDigits(0);
		timeFormat.setMaximumFractionDigits(0);
		timeFormat.setMinimumIntegerDigits(2);
		timeFormat.setMaximumIntegerDigits(2);

		// Example: an offset of -19800000 writes "-", then 19800000/3600000 = 5 as "05", then
		// (19800000 % 3600000)/60000 = 30 as "30", giving "-05:30".
		sDateTimeBuffer.append(timeFormat.format(timeZone / 3600000));
		sDateTimeBuffer.append(TIME_DELIMITER);
		sDateTimeBuffer.append(timeFormat.format((timeZone % 3600000) / 60000));

		DOMUtils.addTextToElement(anElement, sDateTimeBuffer.toString());
	}

	public static void addBytesToElement(Element anElement, byte[] value,
			byte[] base64LineSeperator) throws IOException {
		ByteArrayOutputStream theByteOS = new ByteArrayOutputStream();
		Base64OutputStream base64Str = null;
		// A null separator means a newline is used. Otherwise a copy of the caller's array is
		// passed to the encoder.
		if (base64LineSeperator == null) {
			base64Str = new Base64OutputStream(theByteOS, "\n".getBytes("ASCII"));
		} else {
			byte[] buffer = new byte[base64LineSeperator.length];
			System.arraycopy(base64LineSeperator, 0, buffer, 0, base64LineSeperator.length);
			base64Str = new Base64OutputStream(theByteOS, buffer);
		}
		base64Str.write(value);
		base64Str.flush();
		DOMUtils.addTextToElement(anElement, theByteOS.toString("ASCII"));
	}

	public static void addBytesToElement(Element anElement, byte[] value)
			throws IOException {
		// This overload passes an empty separator, while the InputStream overload passes null and
		// so gets a newline.
		DOMUtils.addBytesToElement(anElement, value, new byte[0]);
	}

	public static void addBytesToElement(Element anElement,
			InputStream valueStream, byte[] base64LineSeperator)
			throws IOException {
		ByteArrayOutputStream theByteOS = new ByteArrayOutputStream();
		Base64OutputStream base64Str = null;
		if (base64LineSeperator == null) {
			base64Str = new Base64OutputStream(theByteOS, "\n".getBytes("ASCII"));
		} else {
			byte[] buffer = new byte[base64LineSeperator.length];
			System.arraycopy(base64LineSeperator, 0, buffer, 0, base64LineSeperator.length);
			base64Str = new Base64OutputStream(theByteOS, buffer);
		}
		// The stream is read to its end in 1024-byte chunks but not closed here, so the caller
		// keeps ownership of valueStream.
		byte [] buffer = new byte[1024];
		int count;
		while ((count = valueStream.read(buffer)) != -1) {
			base64Str.write(buffer, 0, count);
		}
		base64Str.flush();
		DOMUtils.addTextToElement(anElement, theByteOS.toString("ASCII"));
	}

	public static void addBytesToElement(Element anElement,
			InputStream valueStream) throws IOException {
		DOMUtils.addBytesToElement(anElement, valueStream, null);
	}

	public static void addBigIntegerToElement(Element anElement,
			BigInteger value) {
		// Writes decimal text, which getBigIntegerFromElementChildrens parses back. A null value
		// fails in toString.
		DOMUtils.addTextToElement(anElement, value.toString());
	}
}
