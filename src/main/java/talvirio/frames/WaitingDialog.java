/*
 * Lays out a fixed 400 by 135 "please wait" dialog: a title panel on top, then a text label and an
 * indeterminate progress bar. Subclasses pass only the title and the text. The done flag set in
 * dispose() stops a later setVisible(true) from showing the dialog. A windowOpened listener closes
 * a dialog whose dispose() arrived while it was already being shown.
 */
package talvirio.frames;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import talvirio.utils.Center;
import talvirio.utils.LabelSettings;
import talvirio.utils.Settings;

/**
 * Wspólny wygląd okien "proszę czekać", które zamyka wątek roboczy przez dispose(). Wątek bywa
 * uruchamiany przed setVisible(true) i może skończyć pierwszy; wtedy okno już się nie pokazuje.
 */
abstract class WaitingDialog extends JDialog {

    /**
     * Written by whichever thread calls dispose() and read in setVisible and in the windowOpened
     * listener, so it is volatile to make the write visible across threads.
     */
    private volatile boolean done = false;

    /**
     * WaitForTaskEndFrame passes a null parent, so the dialog can exist without an owner frame.
     */
    WaitingDialog(java.awt.Frame parent, boolean modal, String title, String text) {
        super(parent, modal);
        titlePanel = new TitlePanel(title, new Color(21, 21, 21), true);
        infoLabel = new JLabel(text);
        progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);

        // The window's close button does nothing; the dialog goes away only through dispose().
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(title);
        setResizable(false);
        getContentPane().setLayout(new AbsoluteLayout());
        getContentPane().add(titlePanel, new AbsoluteConstraints(0, 0, 400, 70));
        getContentPane().add(infoLabel, new AbsoluteConstraints(10, 80, 380, -1));
        getContentPane().add(progressBar, new AbsoluteConstraints(10, 105, 380, -1));
        ((JPanel) getContentPane()).setPreferredSize(new java.awt.Dimension(400, 135));
        // pack() must run before Center.center at the end of the constructor, because centering
        // reads the packed width and height.
        pack();
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // dispose() mógł przyjść między sprawdzeniem w setVisible a pokazaniem okna.
                if (done) {
                    WaitingDialog.super.dispose();
                }
            }
        });

        // The lookup key is the runtime subclass's simple name, so each kind of waiting dialog can
        // have its own label settings; with no entry the title panel stays as built.
        LabelSettings ls = LabelSettings.getSettings(this.getClass().getSimpleName());
        if (ls != null) {
            ls.setTitlePanel((TitlePanel) titlePanel);
        }
        getContentPane().setBackground(Settings.backgroundColor);
        Center.center(this);
    }

    @Override
    public void setVisible(boolean b) {
        // Only showing is blocked after dispose(); hiding still reaches the superclass.
        if (b && done) {
            return;
        }
        super.setVisible(b);
    }

    @Override
    public void dispose() {
        // The flag is set before the window is released, so a concurrent setVisible(true) either
        // sees it and returns or shows the window and is then closed by the windowOpened listener.
        done = true;
        super.dispose();
    }

    /**
     * Package-private so that WaitForTaskEndFrame.setInfoLabel can change the text.
     */
    JLabel infoLabel;
    private JProgressBar progressBar;
    private JPanel titlePanel;
}
