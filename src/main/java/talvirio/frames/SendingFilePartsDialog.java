package talvirio.frames;

import javax.swing.SwingUtilities;

/**
 * Postęp wysyłania podpisanego pliku w częściach. Aplet pokazuje tylko zawartość okna; wartość
 * ustawia wątek wysyłający, więc zmiana idzie przez kolejkę zdarzeń.
 */
public class SendingFilePartsDialog extends CheckingIfCertIsQualified {

    public SendingFilePartsDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setInfoLabelText("Trwa wysyłanie");
    }

    @Override
    public void setProgressBarValue(final int value) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SendingFilePartsDialog.super.setProgressBarValue(value);
            }
        });
    }
}
