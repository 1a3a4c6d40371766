/*
 * Base64-encodes nasztest.xml and signs that text with the shared XAdESSign instance. It saves the
 * signed document as signedBase.xml and prints DONE.
 */
package talvirio.tests;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import talvirio.utils.XMLParserClass;
import talvirio.xades.XAdESSign;

/**
 * Signs a Base64-encoded file with XAdES and saves the result.
 */
public class SignatureTest {

    public static void main(String[] args) throws Exception {

        XAdESSign sign = XAdESSign.getInstance();
        XMLParserClass parser = new XMLParserClass();
        // The parsed document is replaced by the result of Sign below. Only that result is saved.
        Document doc = parser.GetXMLDocument("nasztest.xml");
        List<String> fileList = new ArrayList<String>();
        fileList.add("nasztest.xml");
        fileList.add("signed.xml");

        String fileToBase64 = XMLParserClass.EncodeToBase64("nasztest.xml");
        // Sign receives the Base64 text, not the parsed document, and returns a new DOM Document.
        doc = sign.Sign(fileToBase64);

        parser.SaveXAdES("signedBase.xml", doc);
        System.out.println("DONE");
    }

}
