/*
 * Builds the list of certificate centres and their library paths from an XML document. When the
 * document passed is null, it loads ./certificateConfig.xml and returns null if that load fails.
 * Each centrumCertyfikacji element gives one CertificateInformation holding the text of its first
 * nazwa descendant and the texts of all its lokalizacjaBiblioteki descendants. A second pass
 * checks each path on disk, marks the entry available and logs the outcome through DebugHelper.
 */
package talvirio.utils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CertificateConfiguration {
    public static List<CertificateInformation> getCertificateInformation(Document pkcs11configDoc)
            throws IOException, ParserConfigurationException, SAXException
    {
       List<CertificateInformation> ci = new LinkedList<CertificateInformation>();
                if (pkcs11configDoc == null) {
                    try {
                    pkcs11configDoc = XMLParserClass.GetXMLDocument(new File("./certificateConfig.xml"));
                    }
                    catch(Exception e){
                        // A load failure returns null rather than an empty list, so callers must
                        // handle both results.
                        return null;
                    }
                }
                NodeList nl = pkcs11configDoc.getElementsByTagNameNS("*", "centrumCertyfikacji");
                
                for (int i = 0; i < nl.getLength(); i++) {
                    Node n = nl.item(i);

                    short type = n.getNodeType();
                    if (type == Node.ELEMENT_NODE) {
                        List<String> pathsToDll = new LinkedList<String>();
                        Element center = (Element) n;
                        NodeList name = center.getElementsByTagNameNS("*", "nazwa");
                        // A centre without a nazwa element, or with an empty one, throws
                        // NullPointerException here or when its first child is read below.
                        Element nameElement = (Element) name.item(0);
                        NodeList textNameList = nameElement.getChildNodes();
                        
                        NodeList pathToDll = center.getElementsByTagNameNS("*", "lokalizacjaBiblioteki");
                        for(int j = 0; j < pathToDll.getLength(); j++)
                        {
                            Element pathToDllElement = (Element) pathToDll.item(j);
                            NodeList textPathToDllList = pathToDllElement.getChildNodes();
                            // Only the first child node is read, so an empty lokalizacjaBiblioteki
                            // element throws NullPointerException.
                            pathsToDll.add(textPathToDllList.item(0).getNodeValue());
                        }
                        
                        CertificateInformation ciElement = new CertificateInformation(
                                textNameList.item(0).getNodeValue(),
                                pathsToDll);
                        ci.add(ciElement);
                    }
                }
                
                for(int i = 0; i < ci.size(); i++){
                    for(int j = 0; j < ci.get(i).getPathToDll().size(); j++){
                        String path = ci.get(i).getPathToDll().get(j);
                        String library = "Biblioteka " + ci.get(i).getName() + ": " + path + "... ";
                        // Later existing paths overwrite the index, so availableIndex ends as the
                        // last path that exists. For paths [a, b] with both present, it is 1.
                        if (new File(path).exists()) {
                            ci.get(i).setIsAvailable(true);
                            ci.get(i).setAvailableIndex(j);
                            DebugHelper.logIfIsDebug(library.concat("[Znaleziona]"));
                        }
                        else {
                            DebugHelper.logIfIsDebug(library.concat("[Brak]"));
                        }
                    }
                }
        
                return ci;
    }
}
