package talvirio.frames;

/**
 * Okno oczekiwania na odczyt listy certyfikatów z karty. Zamyka je wątek przez dispose().
 */
public class WaitingForCertificateListFrame extends WaitingDialog {

    public WaitingForCertificateListFrame(java.awt.Frame parent, boolean modal) {
        super(parent, modal, "Odczyt certyfikatów", "Trwa odczyt listy certyfikatów, proszę czekać...");
    }
}
