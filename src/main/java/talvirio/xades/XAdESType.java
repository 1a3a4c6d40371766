package talvirio.xades;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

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
        return 1;
  
      nodeList = doc.getElementsByTagNameNS("*", "ArchiveTimeStamp");
      if (nodeList.getLength() != 0)
        return 2;
  
      nodeList = doc.getElementsByTagNameNS("*", "SignatureTimeStamp");
      if (nodeList.getLength() != 0)
        return 3;
  
      nodeList = doc.getElementsByTagNameNS("*", "SignaturePolicyIdentifier");
      if (nodeList.getLength() == 0)
        return 5;
  
      return 4;
    }
    catch (ParserConfigurationException e)
    {
      e.printStackTrace();
    }
    catch (SAXException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      JOptionPane.showMessageDialog(null, "Błąd odczytu pliku w XAddESType");
      return -1;
    }
    return 0;
  }
}
