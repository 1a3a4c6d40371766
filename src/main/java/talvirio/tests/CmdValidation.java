/*
 * Loads a fixed XAdES file and validates the signature at the chosen index. The verdict and
 * verification details are printed as one Base64 string.
 */
package talvirio.tests;

import javax.xml.crypto.dsig.XMLSignature;

import talvirio.frames.SignFrame;
import talvirio.utils.SignatureValidationHelper;
import talvirio.utils.XMLDocumentClass;
import talvirio.xades.XAdESVerifier;

public class CmdValidation {

    public static void main(String[] args) {
        // Any exception is caught and its stack trace printed, so a failed load or validation prints no result.
        try {
            String path = "c:\\temp\\AKformularz.edoc.xades";
            // Zero-based index into the helper's signature list. An index out of range throws, and
            // the catch below handles it.
            int signatureIndex = 0;

            XMLDocumentClass doc = new XMLDocumentClass(path);
            SignatureValidationHelper svh = new SignatureValidationHelper(doc);
            XAdESVerifier verifier = XAdESVerifier.GetInstance(doc);

            // The verdict and the details are joined by a space, turned into UTF-8 bytes and
            // Base64-encoded with SignFrame's helper.
            System.out.println(SignFrame.EncodeToBase64((verifier.ValidateSignature((XMLSignature) svh.getSignatureList().get(signatureIndex)) + " " + verifier.getVerificationDetails()).getBytes("UTF-8")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
