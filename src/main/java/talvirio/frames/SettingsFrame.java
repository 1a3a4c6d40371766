/*
 * Holds advanced signing options in public fields and lets the user edit them in a modal dialog.
 * The constructor sets the initial signature kind from the document type and disables the kind
 * choice for documents that are already signed. Each time the dialog is shown, setVisible copies
 * the fields into the controls and shows only the sections that Settings allows. Zapisz copies the
 * controls back into the fields. Anuluj or closing the window only hides the dialog, so the fields
 * keep their previous values. Callers read the fields after the modal call returns.
 */
package talvirio.frames;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import talvirio.utils.Center;
import talvirio.utils.LabelSettings;
import talvirio.utils.Settings;
import talvirio.utils.XMLDocumentClass;

/**
 * Ustawienia zaawansowane podpisu, czytane przez SignFrame z pól publicznych. Pola mają wartości
 * od razu po utworzeniu; okno pokazuje tylko te sekcje, na które pozwalają ustawienia strony
 * (Settings.is...Visible), i zapisuje zmiany do pól przyciskiem "Zapisz".
 */
public class SettingsFrame extends JDialog {

    /**
     * Empty until Zapisz stores the text as typed. No format is checked here.
     */
    public String tsaServerAddress = "";
    public String timeStampPolicyId = "";
    public boolean isTimeStamp = false;
    public boolean isArchivalTimeStamp = false;
    public boolean isCRL = false;
    /**
     * When both isEnveloping and isEnveloped are false, the detached kind (zewnętrzny) is meant.
     * Each flag is set from a radio button, so at most one is true.
     */
    public boolean isEnveloping;
    public boolean isEnveloped;
    /**
     * Public so other code can fill its items. Zapisz does not read this combo box, and setVisible
     * does not change it.
     */
    public JComboBox crlComboBox;

    /**
     * @param type typ dokumentu (XMLDocumentClass.NOTXML ... XADESB); dokument nie-XML podpisywany
     * jest otaczająco, XML otoczeniowo, a podpisany kontrasygnatą, więc wtedy rodzaju się nie wybiera
     */
    public SettingsFrame(int type) {
        // The null owner leaves the dialog ownerless. true makes it modal, so setVisible(true)
        // blocks the caller until it is hidden.
        super((java.awt.Frame) null, true);
        // For example, NOTXML gives enveloping and XML gives enveloped. Any other type leaves both
        // flags false, so detached is preselected.
        isEnveloping = (type == XMLDocumentClass.NOTXML);
        isEnveloped = (type == XMLDocumentClass.XML);
        initComponents();
        // Types ordered below XADESA count as a new signature. For XADESA and later types the
        // three radio buttons are disabled, so the kind cannot be changed.
        boolean newSignature = type < XMLDocumentClass.XADESA;
        envelopingRB.setEnabled(newSignature);
        envelopedRB.setEnabled(newSignature);
        detachedRB.setEnabled(newSignature);
    }

    /**
     * Each call appends one left-aligned, transparent row to the vertical box, so sections appear
     * in the order they are created.
     */
    private JPanel row(JPanel container) {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p.setOpaque(false);
        container.add(p);
        return p;
    }

    private void initComponents() {
        titlePanel = new TitlePanel("Ustawienia zaawansowane", new Color(21, 21, 21), true);
        titlePanel.setPreferredSize(new Dimension(460, 70));
        container = new JPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.PAGE_AXIS));
        container.setOpaque(false);
        envelopingRB = new JRadioButton("otaczający");
        envelopedRB = new JRadioButton("otoczony");
        detachedRB = new JRadioButton("zewnętrzny");
        crlCheckBox = new JCheckBox("Dołącz listy CRL i certyfikaty");
        crlComboBox = new JComboBox();
        timeStampCheckBox = new JCheckBox("Dołącz znacznik czasu");
        archivalTimeStampCheckBox = new JCheckBox("Dołącz archiwalny znacznik czasu");
        tsaTextField = new JTextField(25);
        policyTextField = new JTextField(25);

        // Hiding instead of disposing keeps the instance and its fields for the next time the
        // dialog is shown.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle("Ustawienia zaawansowane");
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());

        // The button group lets only one of the three kinds be selected at a time.
        ButtonGroup signGroup = new ButtonGroup();
        signGroup.add(envelopingRB);
        signGroup.add(envelopedRB);
        signGroup.add(detachedRB);
        signTypePanel = row(container);
        signTypePanel.add(new JLabel("Rodzaj podpisu:"));
        signTypePanel.add(envelopingRB);
        signTypePanel.add(envelopedRB);
        signTypePanel.add(detachedRB);
        crlPanel = row(container);
        crlPanel.add(crlCheckBox);
        crlComboBox.setPreferredSize(new Dimension(220, 22));
        crlPanel.add(crlComboBox);
        timeStampPanel = row(container);
        timeStampPanel.add(timeStampCheckBox);
        archivalTimeStampPanel = row(container);
        archivalTimeStampPanel.add(archivalTimeStampCheckBox);
        tsaPanel = row(container);
        tsaPanel.add(new JLabel("Serwer znacznika czasu:"));
        tsaPanel.add(tsaTextField);
        policyPanel = row(container);
        policyPanel.add(new JLabel("Polityka znacznika czasu:"));
        policyPanel.add(policyTextField);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setOpaque(false);
        JButton button;
        // The local button is reused, so each listener must be attached right after its own button
        // is added.
        buttonPanel.add(button = new JButton("Zapisz"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(button = new JButton("Anuluj"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });

        getContentPane().add(titlePanel, BorderLayout.NORTH);
        getContentPane().add(container, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Przy pokazaniu okna kontrolki dostają bieżące wartości pól (SignFrame mógł je zmienić
     * z preferencji strony), a sekcje i tytuł ustawienia strony wczytane po utworzeniu okna.
     */
    @Override
    public void setVisible(boolean b) {
        // The controls are refreshed on every show. Edits from a session that ended with Anuluj
        // are discarded and the last saved or externally set values reappear.
        if (b) {
            envelopingRB.setSelected(isEnveloping);
            envelopedRB.setSelected(isEnveloped);
            // Detached is selected exactly when neither flag is set.
            detachedRB.setSelected(!isEnveloping && !isEnveloped);
            crlCheckBox.setSelected(isCRL);
            timeStampCheckBox.setSelected(isTimeStamp);
            archivalTimeStampCheckBox.setSelected(isArchivalTimeStamp);
            tsaTextField.setText(tsaServerAddress);
            policyTextField.setText(timeStampPolicyId);

            signTypePanel.setVisible(Settings.isSignatureTypeVisible);
            crlPanel.setVisible(Settings.isCrlVisible);
            timeStampPanel.setVisible(Settings.isTimestampVisible);
            archivalTimeStampPanel.setVisible(Settings.isArchivalTimestampVisible);
            tsaPanel.setVisible(Settings.isTimestampServerPolicyVisible);
            // A single setting controls both the server row and the policy row.
            policyPanel.setVisible(Settings.isTimestampServerPolicyVisible);
            getContentPane().setBackground(Settings.backgroundColor);
            LabelSettings ls = LabelSettings.getSettings(this.getClass().getSimpleName());
            if (ls != null) {
                ls.setTitlePanel((TitlePanel) titlePanel);
            }
            // pack runs after the visibility changes, so hidden sections take no space in the
            // dialog.
            pack();
            Center.center(this);
        }
        // Hiding skips the refresh and only calls the superclass method.
        super.setVisible(b);
    }

    private void saveButtonActionPerformed(ActionEvent evt) {
        // Detached is stored as isEnveloping and isEnveloped both false.
        isEnveloping = envelopingRB.isSelected();
        isEnveloped = envelopedRB.isSelected();
        isCRL = crlCheckBox.isSelected();
        isTimeStamp = timeStampCheckBox.isSelected();
        isArchivalTimeStamp = archivalTimeStampCheckBox.isSelected();
        tsaServerAddress = tsaTextField.getText();
        timeStampPolicyId = policyTextField.getText();
        // This goes through the overridden setVisible with false, so it only hides the dialog.
        setVisible(false);
    }

    private JPanel archivalTimeStampPanel;
    private JCheckBox archivalTimeStampCheckBox;
    private JPanel container;
    private JCheckBox crlCheckBox;
    private JPanel crlPanel;
    private JRadioButton detachedRB;
    private JRadioButton envelopedRB;
    private JRadioButton envelopingRB;
    private JPanel policyPanel;
    private JTextField policyTextField;
    private JPanel signTypePanel;
    private JCheckBox timeStampCheckBox;
    private JPanel timeStampPanel;
    private JPanel tsaPanel;
    private JTextField tsaTextField;
    private JPanel titlePanel;
}
