package talvirio.frames;

/**
 * Okno oczekiwania na otwarcie podglądu dokumentu. Zamyka je wątek przez dispose().
 */
public class WaitingForPreviewFrame extends WaitingDialog {

    public WaitingForPreviewFrame(java.awt.Frame parent, boolean modal) {
        super(parent, modal, "Podgląd dokumentu", "Trwa przygotowanie podglądu, proszę czekać...");
    }
}
