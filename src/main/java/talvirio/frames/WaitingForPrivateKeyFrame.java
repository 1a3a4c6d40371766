package talvirio.frames;

/**
 * Okno oczekiwania na odczyt klucza prywatnego z karty. Zamyka je wątek przez dispose().
 */
public class WaitingForPrivateKeyFrame extends WaitingDialog {

    public WaitingForPrivateKeyFrame(java.awt.Frame parent, boolean modal) {
        super(parent, modal, "Odczyt klucza prywatnego", "Trwa odczyt klucza prywatnego, proszę czekać...");
    }
}
