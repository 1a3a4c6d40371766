/*
 * Checks how XMLDocumentClass classifies a document passed as Base64 text with a file name. It
 * also checks which bytes it returns for archiving and for signing content that is not XML. page
 * encodes UTF-8 text as Base64 under the name plik. signature wraps the given markup in a
 * ds:Signature placed inside an element of another namespace.
 */
package talvirio.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** How a document handed over by a page (Base64) is typed, and which content a non-XML one signs. */
class XMLDocumentClassTest {

    static XMLDocumentClass page(String text) throws Exception {
        return new XMLDocumentClass(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)), "plik");
    }

    static String signature(String unsigned) {
        return "<a><ds:Signature xmlns:ds='http://www.w3.org/2000/09/xmldsig#'><x:P xmlns:x='urn:x'>" + unsigned + "</x:P></ds:Signature></a>";
    }

    @Test
    void typeFollowsTheSignatureAndItsStrongestProperty() throws Exception {
        // Without a Signature element the document is plain XML, even with a FilePath child.
        assertEquals(XMLDocumentClass.XML, page("<wniosek><FilePath>x</FilePath></wniosek>").GetType());
        assertEquals(XMLDocumentClass.XADESB, page(signature("")).GetType());
        // Each added property raises the type: the policy gives E, a signature time-stamp then
        // gives T, and an archive time-stamp gives A even without a policy.
        assertEquals(XMLDocumentClass.XADESE, page(signature("<x:SignaturePolicyIdentifier/>")).GetType());
        assertEquals(XMLDocumentClass.XADEST, page(signature("<x:SignaturePolicyIdentifier/><x:SignatureTimeStamp/>")).GetType());
        assertEquals(XMLDocumentClass.XADESA, page(signature("<x:SignatureTimeStamp/><x:ArchiveTimeStamp/>")).GetType());
    }

    @Test
    void archiveDataOfIndentedTransformsAndOfAReferenceWithoutTransforms() throws Exception {
        // The references are indented with newlines, and the second reference has no Transforms at
        // all.
        String signed = "<a><b Id='d'>x</b><ds:Signature xmlns:ds='http://www.w3.org/2000/09/xmldsig#'><ds:SignedInfo>"
                + "<ds:CanonicalizationMethod Algorithm='http://www.w3.org/TR/2001/REC-xml-c14n-20010315'/>\n"
                + "<ds:Reference URI=''>\n  <ds:Transforms>\n    <ds:Transform Algorithm='http://www.w3.org/2000/09/xmldsig#enveloped-signature'/>\n"
                + "  </ds:Transforms>\n</ds:Reference>\n<ds:Reference URI='#d'/>\n</ds:SignedInfo>"
                + "<ds:SignatureValue>AAAA</ds:SignatureValue><ds:KeyInfo/></ds:Signature></a>";
        String data = new String(page(signed).GetArchiveData(), StandardCharsets.UTF_8);
        // Expected order: the document with its Signature removed, then the element that #d points
        // to, then SignedInfo, each canonicalized so attribute quotes become double.
        assertTrue(data.startsWith("<a><b Id=\"d\">x</b></a><b Id=\"d\">x</b><ds:SignedInfo"), data);
    }

    @Test
    void nonXmlContentIsTheFileElementOrTheWholeParameter() throws Exception {
        // Content wrapped in a File element counts as NOTXML, and that element's text is returned
        // as the Base64 file.
        XMLDocumentClass wrapped = page("<Plik><File>VW1vd2E=</File></Plik>");
        assertEquals(XMLDocumentClass.NOTXML, wrapped.GetType());
        assertEquals("VW1vd2E=", wrapped.GetBase64File());
        // Text that is not XML counts as NOTXML, and the whole parameter is returned.
        XMLDocumentClass raw = new XMLDocumentClass("JVBERi0xLjQK", "umowa.pdf");
        assertEquals(XMLDocumentClass.NOTXML, raw.GetType());
        assertEquals("JVBERi0xLjQK", raw.GetBase64File());
    }
}
