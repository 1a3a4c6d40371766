/*
 * Signs a file with XAdES from the command line. It takes a path, a certificate serial number, a
 * CRL flag, an archive timestamp flag and a timestamp server URL, with built-in defaults for each.
 * CmdSignLogic.loadAndSign does the signing. An empty message means success, and the signed
 * document is then saved to the same path. Any other message is printed instead.
 */
package talvirio.tests;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import talvirio.utils.CmdSignLogic;

/**
 * <p> Podpisuje plik wskazany w linii komend: sciezka, numer seryjny
 * certyfikatu oraz opcjonalnie CRL, archiwalny znacznik czasu i adres
 * serwera znacznikow czasu. </p>
 */
public class SigningFromCmdApplet {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // This only warns. The program goes on with whatever arguments were given.
        if (args.length != 2) {
            System.out.println("Nie podano wlasciwej liczby parametrów z linii komend. Oczekiwana liczba 2, otrzymano " + args.length);
        }
        try {
            String path = "D:\\user\\Documents\\NetBeansProjects\\SignApp\\dist\\Aktualizacja Certyfikatu ESP.docx";
            String serialNumber = "264bbbdc000400000ed2";
            Boolean isCRL = false;
            Boolean isArchiveTimeStamp = false;
            String timeStampServerUrl = "http://timestamping.edelweb.fr/service/tsp";

            // Arguments are read in order, and the first missing index throws
            // ArrayIndexOutOfBoundsException, which the empty catch swallows. With two arguments,
            // for example, path and serial are taken, while the CRL flag, archive flag and
            // timestamp URL keep their defaults.
            try {
                if (args[0] != null) {
                    path = args[0];
                }
                if (args[1] != null) {
                    serialNumber = args[1];
                }
                if (args[2] != null) { //bool
                    // parseBoolean gives true only for "true", in any letter case. Any other text
                    // gives false.
                    isCRL = Boolean.parseBoolean(args[2]);
                }
                if (args[3] != null) { //bool
                    isArchiveTimeStamp = Boolean.parseBoolean(args[3]);

                }
                if (args[4] != null) {
                    timeStampServerUrl = args[4];

                }
            } catch (Exception ex) {
            }

            CmdSignLogic csl = new CmdSignLogic();
            // The third argument is fixed at false. Only the CRL flag, archive flag and timestamp
            // URL come from the command line.
            String signMessage = csl.loadAndSign(path, serialNumber, false, isCRL, isArchiveTimeStamp, timeStampServerUrl);
            if (signMessage.equals("")) {
                File signedFile = new File(path);
                // The signed document is written through a File built from the input path.
                csl.getXmlDocument().SaveXAdES(signedFile);
            } else {
                System.out.println(signMessage);
            }
        } catch (Exception ex) {
            Logger.getLogger(SigningFromCmdApplet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
