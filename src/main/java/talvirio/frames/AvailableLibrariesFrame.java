/*
 * Lets the user pick the PKCS library used for card access, either from a list of
 * CertificateInformation entries or by choosing a file. In automatic mode only entries reported as
 * available get a radio button, next to OK, "Ręczny wybór" and cancel buttons. In manual mode
 * every entry plus "Inny" is listed, and confirming opens a file chooser. The error flag adds a
 * warning label and widens the layout. On success the chosen path goes to
 * KeyStoreGetter.SetPCKSLibrary and, with an issuer name, to GlobalPreferences before the dialog
 * disposes itself. Once the dialog closes, the caller reads getChooseManually to learn whether the
 * user asked to switch to manual selection.
 */
package talvirio.frames;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.MatteBorder;

import talvirio.keyStoreHandling.KeyStoreGetter;
import talvirio.utils.CertificateInformation;
import talvirio.utils.DebugHelper;
import talvirio.utils.GlobalPreferences;
import talvirio.utils.Settings;

/**
 * A frame that enables  choosing a library, or a certificate source.
 * 
 */
public class AvailableLibrariesFrame extends JDialog {

    /**
     * In automatic mode it holds one DLL path per radio button, added in the same loop step, so
     * element i belongs to rb[i]. In manual mode it stays empty.
     */
    List<String> availablePaths;
    /**
     * Set to true only by the "Ręczny wybór" button; cancelling or confirming leaves it unchanged.
     */
    boolean chooseManually = false;

    /** 
     * If manual selection of a library has been selected.
     * @return true if manual loading method has been chosen; else returns false.
     */
    public boolean getChooseManually() {
        return chooseManually;
    }

    /**
     * Creates new AvailableLibrariesFrame 
     * @param parent Component for which a dialog is created
     * @param modal  true if a dialog should be modal
     * @param ci  a list of certificates
     * @param manual true if only manual selection mode should be available
     * @param error true if an error has occured
     * @throws java.lang.Exception  thrown when the list of certificates is
     * empty
     */
    public AvailableLibrariesFrame(Frame parent, boolean modal, List<CertificateInformation> ci, boolean manual, boolean error) throws Exception {
        // initComponents runs first, so its layout and close behaviour exist even if the
        // empty-list check below throws.
        super(parent, modal);
        initComponents();
        getContentPane().setBackground(Settings.backgroundColor);
        if (ci.isEmpty()) {
            throw new Exception("Brak pliku konfiguracyjnego");
        }
        FlowLayout fl = new FlowLayout(FlowLayout.LEFT, 0, 0);
        // Replaces the GroupLayout from initComponents. JDialog forwards setLayout to its content
        // pane, so the panels added below flow from left to right and wrap according to their
        // preferred widths.
        this.setLayout(fl);
        final ButtonGroup bg = new ButtonGroup();
        // Counts entries with getIsAvailable true, but only in automatic mode; the count sets the
        // window height, the grid rows and whether any buttons appear.
        int available = 0;
        TitlePanel tp = null;
        if (manual) {
            tp = new TitlePanel("Ręczny wybór biblioteki", new Color(21, 21, 21), true);
        } else {
            tp = new TitlePanel("Wybór źródła certyfikatu", new Color(21, 21, 21), true);
        }
        tp.setPreferredSize(new java.awt.Dimension(500, 70));
        add(tp);
        final JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        if (error) {
            infoPanel.setPreferredSize(new java.awt.Dimension(500, 70));
            final JLabel errorLabel = new JLabel();
            errorLabel.setText("<html>Nie udało się wykonać podpisu korzystając z certyfikatu zarejestrowanego w systemie Windows<br />"
                    + "Należy wyrejestrować i zarejestrować ponownie certyfikaty, lub skorzystać z alternatywnej metody<br />"
                    + "wyboru certyfikatu<br /></html>");
            infoPanel.add(errorLabel);
        }

        if (!manual) {
            for (CertificateInformation c : ci) {
                if (c.getIsAvailable()) {
                    available++;
                }
            }
            JLabel info = new JLabel();
            if (available == 0) {
                if (!error) {
                    this.setSize(330, 220);
                } else {
                    this.setSize(500, 275);
                }
                info.setText("<html><br />Na komputerze nie znaleziono bibliotek umożliwiających<br />"
                        + "podpis za pomocą karty.<br />"
                        + "Jeśli biblioteki znajdują się w innym katalogu niż domyślny,<br />"
                        + "proszę o ręczne wskazanie ścieżki do pliku</html>");
            } else {
                info.setText("<html><b>Korzystam z certyfikatu wydanego przez:</b></html>");
                if (!error) {
                    // About 29 pixels per listed entry plus fixed space for the header and
                    // buttons, e.g. 3 available entries give 310 x 237 without the warning and 500
                    // x 282 with it.
                    this.setSize(310, available * 29 + 150);
                } else {
                    this.setSize(500, available * 29 + 195);
                }
            }
            infoPanel.add(info);
        } else {
            // The extra row is for the "Inny" button, e.g. 4 entries give a height of (4 + 1) * 28
            // + 150 = 290.
            this.setSize(310, (ci.size() + 1) * 28 + 150);
        }
        this.setResizable(false);
        final JPanel container = new JPanel();

        if (!error) {
            if (!manual) {
                // With available equal to 0 this is GridLayout(0, 1), which AWT accepts because
                // only zero rows together with zero columns is rejected; the panel then has zero
                // height and no buttons.
                container.setLayout(new GridLayout(available, 1));
                // radio buttons only, 25 px per button
                container.setPreferredSize(new java.awt.Dimension(310, available * 25));
            } else {
                container.setLayout(new GridLayout(ci.size() + 1, 1));// plus inny element
                container.setPreferredSize(new java.awt.Dimension(310, (ci.size() + 1) * 25));
            }
        } else {
            if (!manual) {
                container.setLayout(new GridLayout(available, 1));
                container.setPreferredSize(new java.awt.Dimension(450, available * 25));
            } else {
                container.setLayout(new GridLayout(ci.size() + 1, 1));// plus inny element
                container.setPreferredSize(new java.awt.Dimension(450, (ci.size() + 1) * 25));
            }
        }

        // Sized for every entry so that manual mode can fill every slot. In automatic mode only
        // slots 0..available-1 are filled, in list order.
        final JRadioButton[] rb = new JRadioButton[ci.size()];
        int index = 0;
        availablePaths = new LinkedList<String>();
        if (manual) {
            final JLabel info = new JLabel();
            info.setText("<html>Korzystam z certyfikatu wydanego przez:</html>");
            infoPanel.add(info);
        }
        infoPanel.setBackground(Settings.backgroundColor);
        add(infoPanel);

        // Each button uses the entry's name as its label. In automatic mode the stored path is the
        // element of getPathToDll at the entry's getAvailableIndex. An entry that is not available
        // is skipped there but still listed in manual mode.
        for (CertificateInformation c : ci) {
            if (c.getIsAvailable() && !manual) {
                rb[index] = new JRadioButton(c.getName());
                rb[index].setBackground(Settings.backgroundColor);
                bg.add(rb[index]);
                container.add(rb[index]);
                index++;
                availablePaths.add(c.getPathToDll().get(c.getAvailableIndex()));
            } else if (manual) {
                rb[index] = new JRadioButton(c.getName());
                rb[index].setBackground(Settings.backgroundColor);
                bg.add(rb[index]);
                container.add(rb[index]);
                index++;
            }
        }
        // Created in every mode but added to the group and panel only in manual mode, so only the
        // manual branch of OK can find it selected.
        final JRadioButton jrb = new JRadioButton("Inny");
        jrb.setBackground(Settings.backgroundColor);
        if (manual) {
            bg.add(jrb);
            container.add(jrb);
        }
        container.setBorder(new MatteBorder(0, 10, 0, 0, new java.awt.Color(240, 240, 240)));
        container.setBackground(Settings.backgroundColor);
        add(container);

        // The button panel's width depends on the mode and the warning flag. In automatic mode the
        // 105-pixel manual panel comes before it in the same flow.
        JPanel buttonPanel = new JPanel();
        if (!error) {
            if (!manual) {
                buttonPanel.setPreferredSize(new java.awt.Dimension(190, 30));

            } else {
                buttonPanel.setPreferredSize(new java.awt.Dimension(300, 30));
            }
        } else {
            if (!manual) {
                buttonPanel.setPreferredSize(new java.awt.Dimension(380, 30));

            } else {
                buttonPanel.setPreferredSize(new java.awt.Dimension(480, 30));
            }
        }
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        JButton choose = new JButton("OK");
        choose.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                DebugHelper.logIfIsDebug(e.toString());
                // Automatic mode applies the selection directly. Manual mode asks for a file, even
                // for a listed entry. If nothing is selected, OK does nothing and the dialog stays
                // open.
                if (!manual) {
                    // only available libraries got a button, the rest of the array stays empty
                    for (int i = 0; i < rb.length; i++) {
                        if (rb[i] != null && rb[i].isSelected()) {
                            // Index i is valid in availablePaths because paths were added in step
                            // with the non-null buttons.
                            KeyStoreGetter.SetPCKSLibrary(availablePaths.get(i));

                            // If storing the preferences fails, the dialog still closes, and the
                            // library set just above stays in effect.
                            try {
                                GlobalPreferences.getInstance().setPKCSLibraryPath(availablePaths.get(i));
                                GlobalPreferences.getInstance().setIssuerName(rb[i].getText());
                            } catch (BackingStoreException ex) {
                            } catch (IOException ex) {
                            }

                            dispose();
                            return;
                        }
                    }
                } else {
                    // "Inny" opens a chooser with no preset file; its issuer name is stored as
                    // "inny (" plus the chosen file's name plus ")".
                    if (jrb.isSelected()) {
                        JFileChooser fc = new JFileChooser("C:\\Windows\\System32");

                        fc.setName("Wybierz plik biblioteki pozwalającej korzystać z czytnika");
                        if (fc.showOpenDialog(getParent()) == JFileChooser.APPROVE_OPTION) {
                            KeyStoreGetter.SetPCKSLibrary(fc.getSelectedFile().getAbsolutePath());

                            try {
                                GlobalPreferences.getInstance().setPKCSLibraryPath(fc.getSelectedFile().getAbsolutePath());
                                GlobalPreferences.getInstance().setIssuerName("inny (" + fc.getSelectedFile().getName() + ")");
                            } catch (BackingStoreException ex) {
                            } catch (IOException ex) {
                            }
                            dispose();
                        } else {
                            // Dismissing the chooser clears the library in KeyStoreGetter and
                            // leaves the dialog open for another try.
                            KeyStoreGetter.SetPCKSLibrary(null);
                        }

                    }
                    for (int i = 0; i < rb.length; i++) {
                        // In manual mode every slot of rb was filled, so rb[i] is never null here,
                        // and index i also addresses ci in the same order.
                        if (rb[i].isSelected()) {
                            JFileChooser fc = new JFileChooser("C:\\Windows\\System32");
                            fc.setName("Wybierz plik biblioteki pozwalającej korzystać z czytnika");
                            // Uses the entry's first path, the part after the last backslash,
                            // e.g. "C:\\lib\\a.dll" gives "a.dll"; a path without one is kept whole.
                            String path = ci.get(i).getPathToDll().get(0);
                            int index = path.lastIndexOf("\\");
                            String dllName = path.substring(index + 1);
                            // Only the file name is preset, so the chooser starts in its own
                            // directory with that name filled in.
                            fc.setSelectedFile(new File(dllName));
                            if (fc.showOpenDialog(getParent()) == JFileChooser.APPROVE_OPTION) {
                                KeyStoreGetter.SetPCKSLibrary(fc.getSelectedFile().getAbsolutePath());
                                try {
                                    GlobalPreferences.getInstance().setPKCSLibraryPath(fc.getSelectedFile().getAbsolutePath());
                                    GlobalPreferences.getInstance().setIssuerName(rb[i].getText());
                                } catch (BackingStoreException ex) {
                                } catch (IOException ex) {
                                }
                                dispose();
                            } else {
                                KeyStoreGetter.SetPCKSLibrary(null);
                            }
                            // The ButtonGroup allows at most one selected button, so the loop ends
                            // after handling it, whether the chooser was approved or not.
                            break;
                        }

                    }
                }
            }

        });
        buttonPanel.setBackground(Settings.backgroundColor);
        buttonPanel.add(choose);
        JPanel manualPanel = new JPanel();
        manualPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        manualPanel.setPreferredSize(new java.awt.Dimension(105, 30));
        if (!manual) {
            JButton selectManually = new JButton("Ręczny wybór");
            selectManually.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Nothing is stored or set in KeyStoreGetter; the flag alone tells the caller
                    // what the user chose.
                    chooseManually = true;
                    dispose();

                }
            });
            manualPanel.add(selectManually);
        }
        JButton cancelButton = new JButton("Anuluj");
        // Cancel only closes the dialog. It does not change KeyStoreGetter, the preferences or
        // chooseManually.
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttonPanel.add(cancelButton);
        // Re-adding a component that already belongs to this container moves it to the current end
        // of the container's components.
        if (available > 0 || manual) {
            container.setBackground(Settings.backgroundColor);
            add(container);
        }
        if (!manual) {
            manualPanel.setBackground(Settings.backgroundColor);
            add(manualPanel);
        }
        buttonPanel.setBackground(Settings.backgroundColor);
        add(buttonPanel);

        // Centres the dialog using the size set earlier, e.g. a 1920 x 1080 screen and a 310 x 237
        // dialog give (805, 421).
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        int x = (screenSize.width - this.getWidth()) / 2;
        int y = (screenSize.height - this.getHeight()) / 2;
        this.setLocation(x, y);


    }

    /**
     * DISPOSE_ON_CLOSE makes closing the window behave like the cancel button. The constructor
     * later replaces this GroupLayout and sets an explicit size in every mode.
     */
    private void initComponents() {

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Wybór Centrum Certyfikacji");

        GroupLayout jPanel2Layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 171, Short.MAX_VALUE));
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 73, Short.MAX_VALUE));

        pack();
    }
}
