package talvirio.frames;

import javax.swing.SwingUtilities;

/**
 * Niemodalne okno "proszę czekać", jedno na aplikację. getInstance() je pokazuje, Hide() zamyka (następne getInstance() tworzy nowe, a program
 * linii komend może się zakończyć);
 * wołane są z wątków apletu i podpisu, więc zmiany idą przez kolejkę zdarzeń.
 */
public class WaitForTaskEndFrame extends WaitingDialog {

    private static WaitForTaskEndFrame instance;

    private WaitForTaskEndFrame() {
        super(null, false, "Proszę czekać", "Trwa wykonywanie zadania, proszę czekać");
        setAlwaysOnTop(true);
    }

    public static synchronized WaitForTaskEndFrame getInstance() {
        if (instance == null) {
            instance = new WaitForTaskEndFrame();
        }
        final WaitForTaskEndFrame frame = instance;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.setVisible(true);
            }
        });
        return instance;
    }

    public void setInfoLabel(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                infoLabel.setText(text);
            }
        });
    }

    /**
     * Można wołać zawsze, także gdy okna nie pokazano.
     */
    public static synchronized void Hide() {
        final WaitForTaskEndFrame frame = instance;
        instance = null;
        if (frame != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    frame.dispose();
                }
            });
        }
    }
}
