package talvirio.utils;

import iaik.utils.Base64InputStream;
import iaik.utils.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Class containing methods used by another classes.<br />
 * Methods in this class are used to serialize,deserialize and convert documents,
 * streams and strings.
 */
public class XMLParserClass
{

	/**
	 * This method builds xml document from passed path;
	 * 
	 * @param path
	 *            path to document
	 * @return org.w3c.dom.Document
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static Document GetXMLDocument(File path) throws IOException, ParserConfigurationException, SAXException
	{

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		documentBuilderFactory.setNamespaceAware(true);
		// do not resolve external entities or external DTDs
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = documentBuilderFactory.newDocumentBuilder().parse(path);

		return doc;

	}

	/**
	 * This method builds xml document from passed path;
	 * 
	 * @param path
	 *            path to document.
	 * @return org.w3c.dom.Document
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public Document GetXMLDocument(String path) throws IOException, ParserConfigurationException, SAXException
	{

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		documentBuilderFactory.setNamespaceAware(true);
		// do not resolve external entities or external DTDs
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = documentBuilderFactory.newDocumentBuilder().parse(path);
		return doc;

	}

	/**
	 * This method saves xml document at passed path.
	 * 
	 * @param path
	 * @param doc
	 * @throws Exception
	 */
	public void SaveXAdES(String path, Document doc) throws Exception
	{
		OutputStream os = new FileOutputStream(path);
		try
		{
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer trans = tf.newTransformer();
			trans.transform(new DOMSource(doc), new StreamResult(os));
		}
		finally
		{
			os.close();
		}

	}

	/**
	 * This method encodes file to Base64.
	 * 
	 * @param path
	 * @return encoded file as String
	 * @throws IOException
	 */
	public static String EncodeToBase64(String path) throws IOException
	{
		FileInputStream inputFile = new FileInputStream(path);
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		Base64OutputStream baseOut = new Base64OutputStream(byteOutput);
		int b;
		try
		{
			while ((b = inputFile.read()) != -1)
			{
				baseOut.write(b);
			}
		}
		finally
		{
			inputFile.close();
		}
		// closing writes the buffered remainder and padding
		baseOut.close();
		return byteOutput.toString();

	}

	/**
	 * This method decodes String from Base64.
	 * 
	 * @param base64 encoded in Base64 String.
	 * @return decoded in Base64 String.
	 * @throws IOException
	 */
	public static String DecodeFromBase64(String base64) throws IOException
	{
		byte[] buffer = base64.getBytes("UTF8");
		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(buffer);
		Base64InputStream base64InputStream = new Base64InputStream(byteInputStream);
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

		int b;
		while ((b = base64InputStream.read()) != -1)
		{

			byteOutputStream.write(b);

		}

		return byteOutputStream.toString();

	}

}
