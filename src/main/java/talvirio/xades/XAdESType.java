/*
 * Classifies an XML file by which signature elements it contains, matching local names in any
 * namespace. Checks run in order and the first match wins: no Signature gives XML, then
 * ArchiveTimeStamp gives XADESA, SignatureTimeStamp gives XADEST, a missing
 * SignaturePolicyIdentifier gives XADESB, and otherwise XADESE.
 */
package talvirio.xades;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import talvirio.utils.XMLDocumentClass;
import talvirio.utils.XMLParserClass;

public class XAdESType {

  public static String[] SIGNS =
      { "Brak", "Brak", "XAdES-A", "XAdES-T", "XAdES-EPES", "XAdES-Base" };

  public static int GetXAdESType(File file)
  {
    try
    {

      Document doc = XMLParserClass.GetXMLDocument(file);
  
      NodeList nodeList = doc.getElementsByTagNameNS("*", "Signature");
      if (nodeList.getLength() == 0)
        return XMLDocumentClass.XML;
  
      // Archive timestamps are checked before signature timestamps, so a file holding both is
      // reported as XADESA.
      nodeList = doc.getElementsByTagNameNS("*", "ArchiveTimeStamp");
      if (nodeList.getLength() != 0)
        return XMLDocumentClass.XADESA;
  
      nodeList = doc.getElementsByTagNameNS("*", "SignatureTimeStamp");
      if (nodeList.getLength() != 0)
        return XMLDocumentClass.XADEST;
  
      nodeList = doc.getElementsByTagNameNS("*", "SignaturePolicyIdentifier");
      if (nodeList.getLength() == 0)
        return XMLDocumentClass.XADESB;
  
      return XMLDocumentClass.XADESE;
    }
    catch (ParserConfigurationException e)
    {
      // Parser setup and parse errors only print a stack trace and then fall through to the final
      // NOTXML return.
      e.printStackTrace();
    }
    catch (SAXException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      // Read failures show a modal dialog and return -1 instead of falling through to NOTXML.
      JOptionPane.showMessageDialog(null, "Błąd odczytu pliku w XAddESType");
      return -1;
    }
    return XMLDocumentClass.NOTXML;
  }
}
