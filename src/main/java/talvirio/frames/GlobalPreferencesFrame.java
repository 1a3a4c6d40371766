/*
 * Builds a preferences dialog where the user chooses between the Windows certificate store and a
 * PKCS#11 library for card signing, and saves that choice to GlobalPreferences. The constructor
 * reads the issuer list from CertificateConfiguration and counts the entries marked available. If
 * any are available, it builds one radio button per available library plus a trailing 'Inna' radio
 * and then the issuer combo and path picker; if none are, it builds only the combo and picker.
 * getCurrentSettings then loads the stored choice into these controls, and the 'Zapisz' handler
 * writes them back through setCurrentSettings. Two component lists, components and
 * fileChooserComponents, are switched on or off as a group when the toggles and radios change.
 */
package talvirio.frames;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import talvirio.keyStoreHandling.KeyStoreGetter;
import talvirio.utils.CertificateConfiguration;
import talvirio.utils.CertificateInformation;
import talvirio.utils.GlobalPreferences;
import talvirio.utils.LabelSettings;
import talvirio.utils.Settings;

/**
 * Owner and modality go straight to JDialog; isWindowsSelected keeps the last saved choice for
 * whoever opened the dialog.
 */
public class GlobalPreferencesFrame extends javax.swing.JDialog {

    List<String> availablePaths;
    private javax.swing.JTextField libraryTextField;
    /**
     * Controls switched by the Tak/Nie toggles; only addAvailableLibraries fills it, so it stays
     * empty when no library is available.
     */
    List<Component> components = new LinkedList<Component>();
    /**
     * Issuer combo, path field, their labels and the 'Wybierz' button, enabled only while a custom
     * library path may be chosen.
     */
    List<Component> fileChooserComponents = new LinkedList<Component>();
    /**
     * Length available + 1: one radio per available library in ci order, with the 'Inna' radio in
     * the last slot; null when no library is available.
     */
    JRadioButton[] availableLibrariesRadio;
    /**
     * Count of ci entries whose getIsAvailable is true; it decides which panels are built, the
     * dialog height and the index of the 'Inna' radio.
     */
    int available = 0;
    String infoMessageNotAvailable = "Na komputerze nie znaleziono bibliotek umożliwiających podpis za pomocą"
            + "karty. Jeśli<p> biblioteki znajdują się w innym katalogu niż domyślny, prosz"
            + "ę "
            + "o ręczne"
            + "wskazanie ścieżki<p> do pliku";
    String infoMessageAvailable = "Na komputerze znaleziono przynajmniej jedną bibliotekę umożliwiającą podpis za pomocą"
            + "<p> karty. Wskaż tą z której chcesz korzystać lub wybierz własną";
    private javax.swing.JLabel infoLabel;
    private javax.swing.JComboBox libraryTypeChooser;
    JPanel container;
    /**
     * Issuer entries read in the constructor; the combo, the radios and the path lookups all
     * follow this list's order.
     */
    private java.util.List<CertificateInformation> ci = new LinkedList<CertificateInformation>();

    /**
     * ksg is not read here; the PKCS#11 configuration comes from Settings.pkcs11configDoc, where
     * SettingsLoader stores it.
     */
    public GlobalPreferencesFrame(final KeyStoreGetter ksg, JDialog owner, boolean modal) {
        super(owner, modal);
        setResizable(false);
        initComponents();
        getContentPane().setBackground(Settings.backgroundColor);

        try {
            ci = CertificateConfiguration.getCertificateInformation(Settings.pkcs11configDoc);
            for (CertificateInformation c : ci) {
                if (c.getIsAvailable()) {

                    available++;
                }
            }


            // Replaces the GroupLayout set in initComponents, since JDialog.setLayout applies to
            // the content pane.
            BorderLayout bl = new BorderLayout();
            bl.setHgap(0);
            bl.setVgap(0);
            this.setLayout(bl);
            container = new JPanel();
            container.setLayout(new FlowLayout(FlowLayout.LEFT));

            tp = new TitlePanel("Zarządzanie preferencjami", new Color(21, 21, 21), true);
            tp.setPreferredSize(new Dimension(500, 70));

            this.add(tp, BorderLayout.NORTH);
            JLabel label = new JLabel("Korzystać z magazynu Windows?");
            label.setPreferredSize(new Dimension(500, 15));
            container.add(label);
            ButtonGroup bg = new ButtonGroup();
            yToggle = new JToggleButton("Tak");
            // Choosing the Windows store disables both the radios and the file picker.
            yToggle.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setComponentsEnable(false);
                    setFileChooserEnable(false);
                }
            });
            nToggle = new JToggleButton("Nie");
            // If a radio other than 'Inna' is already selected the picker stays off; when 'Inna'
            // or nothing is selected the first radio gets selected and the picker is turned off,
            // and with no radios at all the picker is turned on.
            nToggle.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setComponentsEnable(true);
                    if(availableLibrariesRadio!=null){
                        for(JRadioButton rb : availableLibrariesRadio){
                            if(rb.isSelected()){
                                if(!rb.getText().equals("Inna")){
                                    setFileChooserEnable(false);
                                    return;
                                }
                            }
                        }
                        availableLibrariesRadio[0].setSelected(true);
                        setFileChooserEnable(false);
                    }
                    else setFileChooserEnable(true);
                }
            });

            bg.add(yToggle);
            bg.add(nToggle);

            yToggle.setPreferredSize(new Dimension(120, 40));
            nToggle.setPreferredSize(new Dimension(120, 40));

            JPanel yPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            JPanel nPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

            yPanel.setPreferredSize(new Dimension(500, 40));
            nPanel.setPreferredSize(new Dimension(500, 40));

            yPanel.add(yToggle);
            nPanel.add(nToggle);

            container.add(yPanel);

            container.add(nPanel);

            // setInfoPanel has to run before any toggle is used, because setComponentsEnable
            // rewrites infoLabel.
            if (available == 0) {
                setInfoPanel(false);
                addFileChooserPanels();
            } else {
                setInfoPanel(true);
                addAvailableLibraries();
            }

            this.add(container, BorderLayout.CENTER);




            final JPanel downPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            final JPanel okDefaultPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            downPanel.setPreferredSize(new Dimension(500, 40));
            okDefaultPanel.setPreferredSize(new Dimension(362, 37));

            JButton button;
            okDefaultPanel.add(button = new JButton("Domyślne ustawienia"));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setDefaultSettings();
                }
            });
            okDefaultPanel.add(button = new JButton("Zapisz"));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                  // With the path field enabled but empty the click does nothing, so the dialog
                  // stays open and nothing is stored.
                  if (libraryTextField.isEnabled() && (libraryTextField.getText() == null || libraryTextField.getText().equals(""))) {
                     return;
                  }
                  setCurrentSettings();
                  // Preferences are written first, then the choice is recorded for
                  // getIsWindowsSelected and the dialog closes; the flag is then written to
                  // GlobalPreferences once more, with any exception ignored.
                  setIsWindowsSelected(yToggle.isSelected());
                  dispose();
                  try {
                    GlobalPreferences.getInstance().setIsWindowsProviderSelected(yToggle.isSelected());
                  } catch (Exception ex) {
                  }
                }
            });
            JButton cancelButton;
            downPanel.add(cancelButton = new JButton("Anuluj"));
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
            
            downPanel.add(okDefaultPanel);

            this.add(downPanel, BorderLayout.SOUTH);

            // Each available library adds a 27 px radio row; with two available the dialog is 520
            // x 434.
            this.setSize(520, 380 + available * 27);

            // Centred with the size set above.
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screenSize = toolkit.getScreenSize();
            int x = (screenSize.width - this.getWidth()) / 2;
            int y = (screenSize.height - this.getHeight()) / 2;
            this.setLocation(x, y);


            // Runs last so every toggle, radio and picker control it selects already exists.
            getCurrentSettings();

            // A LabelSettings entry keyed by the simple class name, when present, is applied to
            // the title panel.
            LabelSettings ls = LabelSettings.getSettings(this.getClass().getSimpleName());
            if (ls != null) {
                ls.setTitlePanel((TitlePanel) this.tp);
            }

        } catch (Exception ex) {
            // Any failure while building is only logged, which can leave the dialog partly filled.
            Logger.getLogger(GlobalPreferencesFrame.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        buttonGroup1 = new javax.swing.ButtonGroup();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 515, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 410, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        EventQueue.invokeLater(new Runnable() {

            public void run() {
                // The constructor does not read the key store getter, so null is accepted here
                // along with the missing owner.
                new GlobalPreferencesFrame(null, null, true).setVisible(true);
            }
        });
    }

    /**
     * Copies the stored preferences into the controls. setSelected fires no action events, so the
     * enable state the toggle and radio listeners would set is applied here by hand.
     */
    private void getCurrentSettings() {
        try {
            GlobalPreferences gp = GlobalPreferences.getInstance();
            yToggle.setSelected(gp.isWindowsProviderSelected());
            nToggle.setSelected(!gp.isWindowsProviderSelected());
            if (gp.isWindowsProviderSelected()) {
                setComponentsEnable(false);
                setFileChooserEnable(false);
                return;
            } else if (available == 0) {
                libraryTextField.setText(gp.getPKCSLibraryPath());
                // A hand-picked "inny (...)" issuer maps back to "Inne", as in the branch below.
                libraryTypeChooser.setSelectedItem(gp.getIssuerName().startsWith("inny") ? "Inne" : gp.getIssuerName());
            } else {
                // A stored named library is shown as its radio only while the stored path is still
                // one of that issuer's paths; otherwise control falls through to the 'Inna' case.
                boolean isAvailablePath = hasAvailablePath(gp.getIssuerName(), gp.getPKCSLibraryPath());
                for (JRadioButton rb : availableLibrariesRadio) {
                    if (rb.getText().equals(gp.getIssuerName()) && isAvailablePath) {
                        rb.setSelected(true);
                        setFileChooserEnable(false);
                        return;
                    }

                }

                // Index available is the 'Inna' radio, so the stored choice reopens in the picker
                // with the combo and path restored.
                availableLibrariesRadio[available].setSelected(true);
                setFileChooserEnable(true);
                if (gp.getIssuerName().startsWith("inny")) {
                    libraryTypeChooser.setSelectedItem("Inne");
                } else {
                    libraryTypeChooser.setSelectedItem(gp.getIssuerName());
                }
                libraryTextField.setText(gp.getPKCSLibraryPath());
                return;
            }
        } catch (BackingStoreException ex) {
            Logger.getLogger(GlobalPreferencesFrame.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(GlobalPreferencesFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Only the first ci entry named issuer is checked: true when its path list contains path,
     * false when no entry has that name.
     */
    private boolean hasAvailablePath(String issuer, String path) {
        for (CertificateInformation c : ci) {
            if (c.getName().equals(issuer)) {
                return c.getPathToDll().contains(path);
            }
        }
        return false;
    }

    /**
     * Only the controls change; nothing is stored until 'Zapisz'. setSelected fires no listener,
     * so both lists are disabled here directly.
     */
    private void setDefaultSettings() {
        yToggle.setSelected(true);
        setComponentsEnable(false);
        setFileChooserEnable(false);
    }

    /**
     * Appends the issuer combo (every ci name plus 'Inne') and the path row. The field is
     * read-only, so a path gets in only through the chooser; all these controls go to
     * fileChooserComponents.
     */
    private void addFileChooserPanels() {
        JPanel fileChooserLine1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel fileChooserLine2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel label;
        fileChooserLine1.add(label = new JLabel("Wybór centrum akredytacyjnego:"));
        fileChooserComponents.add(label);
        libraryTypeChooser = new JComboBox();
        fileChooserComponents.add(libraryTypeChooser);
        for (CertificateInformation c : ci) {
            libraryTypeChooser.addItem(c.getName());
        }
        libraryTypeChooser.addItem("Inne");
        libraryTypeChooser.setPreferredSize(new Dimension(252, 20));

        fileChooserLine1.add(libraryTypeChooser);
        fileChooserLine2.add(label = new JLabel("ścieżka do pliku:"));
        fileChooserComponents.add(label);
        libraryTextField = new JTextField();
        libraryTextField.setEditable(false);
        libraryTextField.setColumns(32);
        fileChooserComponents.add(libraryTextField);
        fileChooserLine2.add(libraryTextField);
        JButton button;
        fileChooserLine2.add(button = new JButton("Wybierz"));
        fileChooserComponents.add(button);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens in the system directory and, for a known issuer, pre-fills the file name
                // taken from its first listed path.
                JFileChooser fc = new JFileChooser("C:\\Windows\\System32");

                fc.setName("Wybierz plik biblioteki pozwalającej korzystać z czytnika");

                for (CertificateInformation c : ci) {
                    if (c.getName().equals(libraryTypeChooser.getSelectedItem().toString())) {
                        String path = c.getPathToDll().get(0);
                        int index = path.lastIndexOf("\\");
                        // The part after the last backslash, "C:\\dir\\lib.dll" gives "lib.dll";
                        // a path without one is kept whole.
                        String dllName = path.substring(index + 1);
                        fc.setSelectedFile(new File(dllName));
                        break;
                    }
                }
                if (fc.showOpenDialog(GlobalPreferencesFrame.this.getParent()) == JFileChooser.APPROVE_OPTION) {
                    libraryTextField.setText(fc.getSelectedFile().getAbsolutePath());
                }
            }
        });


        container.add(fileChooserLine1);
        container.add(fileChooserLine2);
    }

    /**
     * Picks the message that matches whether any library was found; setComponentsEnable later
     * recolours the same label.
     */
    private void setInfoPanel(boolean available) {
        if (!available) {
            infoLabel = new JLabel("<html><font color=black>" + infoMessageNotAvailable);

            container.add(infoLabel);
        } else {
            infoLabel = new JLabel("<html><font color=black>" + infoMessageAvailable);
            container.add(infoLabel);
        }
    }

    private void setFileChooserEnable(boolean enable) {
        for (Component c : fileChooserComponents) {
            c.setEnabled(enable);
        }
    }

    /**
     * Also re-renders the info label, gray when disabled and black when enabled, choosing the
     * message by available.
     */
    private void setComponentsEnable(boolean enable) {
        for (Component c : components) {
            c.setEnabled(enable);
        }
        infoLabel.setText("<html>" + (enable ? "<font color=black>" : "<font color=gray>") + "" + (available == 0 ? infoMessageNotAvailable : infoMessageAvailable));
    }

    /**
     * Writes the controls' state to GlobalPreferences. The Windows store clears issuer and path to
     * empty strings; a named radio stores its name and the path at its getAvailableIndex; 'Inna'
     * or the picker-only layout stores the chosen path with either the combo's issuer or a name
     * built from the file name.
     */
    private void setCurrentSettings() {
        try {
            GlobalPreferences gp = GlobalPreferences.getInstance();
            if (yToggle.isSelected()) {
                gp.setIsWindowsProviderSelected(true);
                gp.setIssuerName("");
                gp.setPKCSLibraryPath("");
            } else {
                gp.setIsWindowsProviderSelected(false);
                if (available > 0) {
                    for (JRadioButton radio : availableLibrariesRadio) {
                        if (radio.isSelected()) {
                            if (radio.getText().equals("Inna")) {

                                gp.setPKCSLibraryPath(libraryTextField.getText());
                                // With File.separator '\', 'C:\libs\card.dll' gives index 7 and
                                // dllName '\card.dll', so choosing 'Inne' stores the issuer 'inny
                                // (\card.dll)'.
                                int index = libraryTextField.getText().lastIndexOf(File.separator);
                                String dllName = libraryTextField.getText().substring(index);
                                if (libraryTypeChooser.getSelectedItem().equals("Inne")) {
                                    gp.setIssuerName("inny (" + dllName + ")");
                                } else {
                                    gp.setIssuerName(libraryTypeChooser.getSelectedItem().toString());
                                }
                            } else {
                                gp.setIssuerName(radio.getText());
                                // If several entries share the name, the last match sets the path.
                                for (CertificateInformation c : ci) {
                                    if (c.getName().equals(radio.getText())) {
                                        gp.setPKCSLibraryPath(c.getPathToDll().get(c.getAvailableIndex()));
                                    }
                                }
                            }

                        }
                    }
                } else {
                    gp.setPKCSLibraryPath(libraryTextField.getText());
                    // Same naming rule as in the 'Inna' branch above.
                    int index = libraryTextField.getText().lastIndexOf(File.separator);
                    String dllName = libraryTextField.getText().substring(index);
                    if (libraryTypeChooser.getSelectedItem().equals("Inne")) {
                        gp.setIssuerName("inny (" + dllName + ")");
                    } else {
                        gp.setIssuerName(libraryTypeChooser.getSelectedItem().toString());
                    }
                }
            }
        } catch (BackingStoreException ex) {
            Logger.getLogger(GlobalPreferencesFrame.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(GlobalPreferencesFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds one radio per available library in ci order, then 'Inna', all in one ButtonGroup and
     * in components, and appends the picker panels below. It relies on available matching the
     * count of getIsAvailable entries, which the constructor takes from the same list.
     */
    private void addAvailableLibraries() {
        ButtonGroup bg = new ButtonGroup();
        availableLibrariesRadio = new JRadioButton[available + 1];
        int index = 0;
        for (CertificateInformation c : ci) {
            if (c.getIsAvailable()) {
                availableLibrariesRadio[index] = new JRadioButton(c.getName());
                availableLibrariesRadio[index].setPreferredSize(new Dimension(500, 20));
                // A named library needs no path, so the picker is turned off.
                availableLibrariesRadio[index].addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setFileChooserEnable(false);
                    }
                });
                components.add(availableLibrariesRadio[index]);
                container.add(availableLibrariesRadio[index]);
                bg.add(availableLibrariesRadio[index]);

                index++;
            }
        }
        availableLibrariesRadio[index] = new JRadioButton("Inna");
        availableLibrariesRadio[index].setPreferredSize(new Dimension(500, 20));
        availableLibrariesRadio[index].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // 'Inna' is the only radio that turns the picker on.
                setFileChooserEnable(true);
            }
        });

        container.add(availableLibrariesRadio[index]);
        bg.add(availableLibrariesRadio[index]);
        components.add(availableLibrariesRadio[index]);
        addFileChooserPanels();
    }
    // Variables declaration - do not modify                     
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JToggleButton yToggle;
    private javax.swing.JToggleButton nToggle;
    private javax.swing.JPanel tp;
    // End of variables declaration
    boolean isWindowsSelected = true;

    public boolean getIsWindowsSelected() {
        return this.isWindowsSelected;
    }

    public void setIsWindowsSelected(boolean isWindowsSelected) {
        this.isWindowsSelected = isWindowsSelected;
    }
}
