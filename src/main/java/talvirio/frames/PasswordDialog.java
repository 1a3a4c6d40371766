/*
 * Asks for a card PIN and reports whether the user confirmed it. OK sets okPressed and only hides
 * the dialog. Anuluj just hides it, and closing the window disposes it, so okPressed stays false
 * in both cases. The caller shows the dialog and then reads isOkPressed and GetPassword. With
 * modal set to true, setVisible(true) blocks until one of these happens.
 */
package talvirio.frames;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import talvirio.utils.Center;
import talvirio.utils.LabelSettings;
import talvirio.utils.Settings;

/**
 * Okno pobierające PIN do karty. Enter znaczy OK, zamknięcie okna znaczy Anuluj.
 */
public class PasswordDialog extends JDialog {

    /**
     * Only the OK listener changes this, and only to true. Reusing an instance after one OK
     * therefore keeps reporting OK.
     */
    private boolean okPressed = false;

    public PasswordDialog(JDialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        LabelSettings ls = LabelSettings.getSettings(this.getClass().getSimpleName());
        if (ls != null) {
            ls.setTitlePanel((TitlePanel) titlePanel);
        }
        getContentPane().setBackground(Settings.backgroundColor);
        // Making okButton the default lets Enter pressed in the password field run the OK
        // listener.
        getRootPane().setDefaultButton(okButton);
        Center.center(this);
    }

    private void initComponents() {
        titlePanel = new TitlePanel("Podaj kod PIN", new Color(21, 21, 21), true);
        pinLabel = new JLabel();
        passwordField = new JPasswordField();
        okButton = new JButton();
        cancelButton = new JButton();

        // Closing through the window frame runs no listener here, so okPressed stays false and the
        // caller sees a cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Kod PIN");
        setResizable(false);
        getContentPane().setLayout(new AbsoluteLayout());

        pinLabel.setText("PIN do karty:");
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okPressed = true;
                // The dialog is hidden rather than disposed, so after setVisible returns the
                // caller can still read the field through GetPassword.
                setVisible(false);
            }
        });
        cancelButton.setText("Anuluj");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });

        getContentPane().add(titlePanel, new AbsoluteConstraints(0, 0, 320, 70));
        getContentPane().add(pinLabel, new AbsoluteConstraints(10, 85, -1, -1));
        getContentPane().add(passwordField, new AbsoluteConstraints(100, 82, 210, -1));
        getContentPane().add(okButton, new AbsoluteConstraints(140, 120, 80, -1));
        getContentPane().add(cancelButton, new AbsoluteConstraints(230, 120, 80, -1));
        ((JPanel) getContentPane()).setPreferredSize(new java.awt.Dimension(320, 160));
        pack();
    }

    /**
     * Zwraca wpisany PIN, również po Anuluj; wołający sprawdza isOkPressed().
     */
    public char[] GetPassword() {
        // The PIN comes back as a char array rather than a String, so the caller can overwrite its
        // contents after use.
        return passwordField.getPassword();
    }

    public boolean isOkPressed() {
        return okPressed;
    }

    private JButton cancelButton;
    private JButton okButton;
    private JPasswordField passwordField;
    private JLabel pinLabel;
    private JPanel titlePanel;
}
