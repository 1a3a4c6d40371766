/*
 * Builds a certificate selection window around a KeyStoreTable supplied by the caller and passes
 * the button presses to the CertificateApplet. Wybierz calls applet.Commit and Anuluj calls
 * applet.Cancle. The frame neither hides nor disposes itself on either press. The applet then
 * reads the choice through GetKeyStoreEntry, which asks the table for its selection at the time of
 * the call.
 */
package talvirio.frames;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import talvirio.CertificateApplet;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.keyStoreHandling.KeyStoreTable;
import talvirio.utils.LabelSettings;
import talvirio.utils.Settings;

/**
 * Wybór certyfikatu dla CertificateApplet. Aplet pokazuje zawartość okna, a przyciski
 * przekazują wybór do apletu (Commit) albo rezygnację (Cancle).
 */
public class SelectCertificateFrame extends JFrame {

    /**
     * The table is owned by the caller. This frame only wraps it in a scroll pane and asks it for
     * the selection.
     */
    private final KeyStoreTable keyStoreTable;
    private final CertificateApplet applet;

    /**
     * @param inApplet okno osadzone w aplecie (jedyny wołający podaje true)
     */
    public SelectCertificateFrame(boolean inApplet, KeyStoreTable keyStoreTable, CertificateApplet applet) {
        // Both fields are assigned before initComponents because the layout places keyStoreTable
        // in a scroll pane and the listeners call the applet.
        this.keyStoreTable = keyStoreTable;
        this.applet = applet;
        initComponents();
        LabelSettings ls = LabelSettings.getSettings(this.getClass().getSimpleName());
        if (ls != null) {
            ls.setTitlePanel((TitlePanel) titlePanel);
        }
        getContentPane().setBackground(Settings.backgroundColor);
    }

    private void initComponents() {
        titlePanel = new TitlePanel("Wybór certyfikatu", new Color(21, 21, 21), true);
        chooseButton = new JButton();
        cancelButton = new JButton();

        // Closing through the window frame only disposes the frame. It calls neither Commit nor
        // Cancle on the applet.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Wybór certyfikatu");
        getContentPane().setLayout(new AbsoluteLayout());

        chooseButton.setText("Wybierz");
        chooseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applet.Commit();
            }
        });
        cancelButton.setText("Anuluj");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applet.Cancle();
            }
        });

        getContentPane().add(titlePanel, new AbsoluteConstraints(0, 0, 570, 70));
        getContentPane().add(new JScrollPane(keyStoreTable), new AbsoluteConstraints(10, 80, 550, 150));
        getContentPane().add(chooseButton, new AbsoluteConstraints(365, 240, 100, -1));
        getContentPane().add(cancelButton, new AbsoluteConstraints(475, 240, 85, -1));
        ((JPanel) getContentPane()).setPreferredSize(new java.awt.Dimension(570, 280));
        pack();
    }

    /**
     * The result is whatever the table reports as selected when this is called, with no further
     * check here.
     */
    public KeyStoreEntry GetKeyStoreEntry() {
        return keyStoreTable.getSelectedEntry();
    }

    private JButton cancelButton;
    private JButton chooseButton;
    private JPanel titlePanel;
}
