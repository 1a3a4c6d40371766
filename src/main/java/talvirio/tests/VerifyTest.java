/*
 * Loads a XAdES-signed XML file from a fixed local path, validates its signature and prints the
 * result. Any exception is logged at SEVERE under the Main class's logger.
 */
package talvirio.tests;

import java.util.logging.Level;
import java.util.logging.Logger;

import talvirio.frames.Main;
import talvirio.utils.XMLDocumentClass;
import talvirio.xades.XAdESVerifier;

public class VerifyTest {
     public static void main(String[] args) {
        try {
            String path = "d:\\user.EXAMPLE\\Desktop\\Wniosek_000000001_2013.xml.xades";
            XMLDocumentClass doc = new XMLDocumentClass(path);
            
            XAdESVerifier verifier = XAdESVerifier.GetInstance(doc);
            System.out.println(verifier.ValidateSignature());
        } catch (Exception ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
     }
}
