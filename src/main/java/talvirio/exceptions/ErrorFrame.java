/*
 * Shows an error message in a dialog and offers the exception's stack trace on request. The
 * constructor builds a fixed layout through initComponents, puts the message in the upper text
 * area, and renders the exception's stack trace into a string for the details area. It then
 * applies any label settings and the background colour. The details scroll pane is built but not
 * placed in the dialog. The "Szczegóły" button adds or removes it and resizes the dialog each
 * time. Either close path disposes the dialog.
 */
package talvirio.exceptions;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import talvirio.frames.TitlePanel;
import talvirio.utils.Center;
import talvirio.utils.LabelSettings;
import talvirio.utils.Settings;

/**
 * Okno z komunikatem o błędzie; "Szczegóły" pokazuje przebieg wyjątku.
 */
public class ErrorFrame extends JDialog {

    public ErrorFrame(JDialog parent, boolean modal, String message, String title, Exception e) {
        super(parent, modal);
        initComponents(title);
        messageTextArea.setText(message);
        // Moving the caret to 0 keeps a long message scrolled to its start after setText.
        messageTextArea.setCaretPosition(0);
        StringWriter sw = new StringWriter();
        // The whole trace is printed into the StringWriter, so the details area gets the same text
        // printStackTrace would write to a stream. A null e throws NullPointerException here, so
        // no dialog is created.
        e.printStackTrace(new PrintWriter(sw));
        detailsTextArea.setText(sw.toString());
        detailsTextArea.setCaretPosition(0);

        // Settings are looked up by the simple class name "ErrorFrame". When none exist, the title
        // panel keeps the title and colour given in initComponents.
        LabelSettings ls = LabelSettings.getSettings(this.getClass().getSimpleName());
        if (ls != null) {
            // The cast holds because initComponents always assigns a TitlePanel to this
            // JPanel-typed field.
            ls.setTitlePanel((TitlePanel) titlePanel);
        }
        getContentPane().setBackground(Settings.backgroundColor);
        Center.center(this);
    }

    private void initComponents(String title) {
        titlePanel = new TitlePanel(title, new Color(21, 21, 21), true);
        messageTextArea = new JTextArea();
        detailsTextArea = new JTextArea();
        // The scroll pane is not added to the content pane yet. A null parent is the "details
        // hidden" state that detailsButtonActionPerformed tests.
        detailsScrollPane = new JScrollPane(detailsTextArea);
        detailsButton = new JButton();
        closeButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(title);
        setResizable(false);
        getContentPane().setLayout(new AbsoluteLayout());

        messageTextArea.setEditable(false);
        messageTextArea.setLineWrap(true);
        messageTextArea.setWrapStyleWord(true);
        detailsTextArea.setEditable(false);

        detailsButton.setText("Szczegóły");
        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                detailsButtonActionPerformed(evt);
            }
        });
        closeButton.setText("Zamknij");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });

        getContentPane().add(titlePanel, new AbsoluteConstraints(0, 0, 450, 70));
        getContentPane().add(new JScrollPane(messageTextArea), new AbsoluteConstraints(10, 80, 430, 100));
        // In AbsoluteConstraints, -1 for width or height means the component's preferred size is
        // used.
        getContentPane().add(detailsButton, new AbsoluteConstraints(10, 190, -1, -1));
        getContentPane().add(closeButton, new AbsoluteConstraints(350, 190, 90, -1));
        ((javax.swing.JPanel) getContentPane()).setPreferredSize(new java.awt.Dimension(450, 225));
        // pack sizes the dialog to the 450 x 225 preferred size set just above.
        pack();
    }

    /**
     * Dokłada lub zabiera pole z przebiegiem wyjątku.
     */
    private void detailsButtonActionPerformed(ActionEvent evt) {
        // The first click adds the pane at y 225, below the buttons at y 190. The next click
        // removes it, and so on alternately.
        if (detailsScrollPane.getParent() == null) {
            getContentPane().add(detailsScrollPane, new AbsoluteConstraints(10, 225, 430, 190));
        } else {
            getContentPane().remove(detailsScrollPane);
        }
        ((javax.swing.JPanel) getContentPane()).setPreferredSize(new java.awt.Dimension(450, detailsScrollPane.getParent() == null ? 225 : 425));
        // The height is chosen after the add or remove. For example, 425 is 225 plus the pane's
        // 190 plus a 10-pixel bottom margin. pack then applies the new size.
        pack();
    }

    private JButton closeButton;
    private JButton detailsButton;
    private JScrollPane detailsScrollPane;
    private JTextArea detailsTextArea;
    private JTextArea messageTextArea;
    private javax.swing.JPanel titlePanel;
}
