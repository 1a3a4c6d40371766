package talvirio.frames;

import iaik.utils.Base64InputStream;
import iaik.utils.Base64OutputStream;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.prefs.BackingStoreException;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import talvirio.SigningApplet;
import talvirio.exceptions.ExceptionHandlerClass;
import talvirio.exceptions.NoLibraryChosen;
import talvirio.exceptions.NotWindowsOSException;
import talvirio.exceptions.PKCS11CardException;
import talvirio.keyStoreHandling.CertificateRetriever;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.keyStoreHandling.KeyStoreGetter;
import talvirio.keyStoreHandling.KeyStoreOperations;
import talvirio.keyStoreHandling.PKCS11Card;
import talvirio.utils.CRLOperation;
import talvirio.utils.CertificateConfiguration;
import talvirio.utils.CertificateInformation;
import talvirio.utils.DebugHelper;
import talvirio.utils.EnableSigningCertificateSettings;
import talvirio.utils.GlobalPreferences;
import talvirio.utils.LabelSettings;
import talvirio.utils.Settings;
import talvirio.utils.SettingsLoader;
import talvirio.utils.SigningThread;
import talvirio.utils.WaitingForPrivateKeyThread;
import talvirio.utils.XMLDocumentClass;
import talvirio.xades.XAdESSign;

/**
 * Keeps two alternating views inside pnlBackground: mainPanel with the certificate buttons, and
 * waitPanel with the progress bar, message and cancel buttons; only one of them is visible at a
 * time.
 */
public class SignFrame extends JDialog {

    /**
     * Created in MyInit from the document type. Its public fields (TSA address, policy id,
     * time-stamp, archival, CRL and signature-form flags) are filled by LoadPreferences and read
     * by podpiszButtonActionPerformed at each signing, so edits made in it apply to the next
     * signature.
     */
    SettingsFrame settingsFrame;
    
    /**
     * Copied from Settings.podpiszButtonText by setComponentsSettings and null until then; in the
     * applet version it is put on podpiszButton and passed to KeyStoreGetter.GetCertificate.
     */
    String podpiszButtonText;
    String certificate;
    
    /**
     * Set only by the applet constructor when an applet is given; decides whether the sign-button
     * text is passed to GetCertificate.
     */
    boolean appletVersion = false;
    /**
     * Chosen by the handler that starts certificate selection (false for chooseButton, true for
     * signAndSaveToHddButton) and read later by FinishSuccess to choose between committing to the
     * applet and writing a file.
     */
    boolean isSaveToHdd = false;
    /**
     * Suffix that ChoseFileName forces onto saved signatures; the check is case-sensitive.
     */
    public final static String  extension=".xades";
    
    /**
     * Must hold the page settings before initComponents runs, because the title panel is built
     * from it; the empty initial value is what it holds before the constructor body assigns it.
     */
    private String settingsLoadedFromPage = "";
    
    /**
     * Konstruktor bez apletu; od razu otwiera wybór certyfikatu.
     */
    public SignFrame(JFrame parent, XMLDocumentClass doc, KeyStoreGetter ksg, String settings) {
        // Modal, so setVisible(true) on this dialog blocks the caller until it is hidden or
        // disposed.
        super(parent, true);
        // Assigned before initComponents so the TitlePanel receives the page settings.
        settingsLoadedFromPage = settings;
        initComponents();
        // MyInit reads type to build the SettingsFrame, so it is set before MyInit runs.
        type = doc.GetType();
        this.doc = doc;
        parentFrame = parent;
        keyStoreGetter = ksg;
        MyInit();
        // Only the settings string is applied here; no preferences, label or signing-restriction
        // strings are read in this constructor.
        SettingsLoader sl = new SettingsLoader();
        sl.LoadSettings(settings, this);
        try {
            sl.LoadPKCS11Config((String) null);
        } catch (IOException ex) {
            // błąd konfiguracji PKCS#11 jest ignorowany
        }

        // Centred after initComponents has packed the dialog, so its size is already known.
        center();
        // A null event leaves SelectCertificateFrameNew.currentFrameIndex unchanged (see
        // chooseButtonActionPerformed).
        chooseButtonActionPerformed(null);
    }

    /**
     * Applet constructor. MyInit must run before LoadPreferences, which writes into the
     * settingsFrame and crlComboBoxList that MyInit creates. LoadPreferences in turn must run
     * before the library and auto-sign steps, which read the pkcs11FilePath and autoSign it sets.
     * An IOException from the PKCS#11 config or from decoding the certificate argument leaves the
     * constructor.
     */
    public SignFrame(JFrame parent, XMLDocumentClass doc, KeyStoreGetter ksg, SigningApplet app, String certId, String preferences, String settings, String labelsSettings, String certificate, String pkcs11config, String enableSigningCertificate) throws NotWindowsOSException, IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException {
        super(parent, true);
        settingsLoadedFromPage = settings;
        initComponents();
        type = doc.GetType();
        this.doc = doc;
        parentFrame = parent;
        keyStoreGetter = ksg;
        MyInit();
        // Stored after MyInit; it stays null in the other constructor, which FinishSuccess and
        // FinishError check.
        applet = app;
        this.certId = certId;
        // Fills settingsFrame, the CRL list, autoSign and pkcs11FilePath.
        LoadPreferences(preferences);
        // Fills LabelSettings.settingsMap, which is read back at the end of this constructor for
        // the title panel.
        LoadLabelsSettings(labelsSettings);
        SettingsLoader sl = new SettingsLoader();
        sl.LoadSettings(settings, this);
        
            
        // The config string from the page is passed on, and unlike in the other constructor an
        // IOException here is not caught.
        sl.LoadPKCS11Config(pkcs11config);
        // Registers the issuer and serial pairs in EnableSigningCertificateSettings.
        LoadEnableSigningSettings(enableSigningCertificate);
        if (app != null) {
            appletVersion = true;

            // Uses the text that setComponentsSettings last copied from Settings; this happens
            // only when an applet is present.
            podpiszButton.setText(podpiszButtonText);
        }
        // Static setter, so the path from the preferences' FilePath element, or null when there
        // was none, is set class-wide.
        KeyStoreGetter.SetPCKSLibrary(pkcs11FilePath);

        // Resolves certId into keyStoreEntry and shows the result in certyfikatTextField.
        LoadCert();
        // Auto-signing runs here, before the certificate argument below is examined, so it signs
        // with the certId entry; the lookup that follows may then replace keyStoreEntry.
        if (autoSign && keyStoreEntry != null) {
            podpiszButtonActionPerformed(null);
        }

        this.certificate = certificate;
        if (certificate != null && certificate.length() != 0) {
            // The argument is the Base64 token that FinishSuccess produces: an alias and a hex
            // serial joined by '|'.
            String decoded = DecodeFromBase64(certificate);
            // The split is at the first '|', so 'myKey|1f4' gives alias 'myKey' and serial '1f4'.
            // With no '|' at all, indexOf gives -1 and substring(0, -1) throws
            // StringIndexOutOfBoundsException out of the constructor.
            int index = decoded.indexOf("|");
            String alias = decoded.substring(0, index);
            String serial = decoded.substring(index + 1);
            try {
                // Any exception from the store or from the lookup is treated as not found, which
                // leaves keyStoreEntry null and the text field unchanged.
                keyStoreEntry = KeyStoreOperations.getKeyStoreEntryByAlias(CertificateRetriever.getWindowsCertStore(), alias, serial);
            } catch (Exception ex) {
                keyStoreEntry = null;
            }
            if (keyStoreEntry != null) {
                // The alias taken from the token is written back onto the entry that was found.
                keyStoreEntry.setAlias(alias);
                certyfikatTextField.setText(keyStoreEntry.getSubjectCN() + " (Numer seryjny: " + keyStoreEntry.getX509cert().getSerialNumber() + ")");


            }
        }
        // Label settings are looked up by the simple class name, so the frame element in the label
        // XML must be named 'SignFrame' to style this title.
        LabelSettings ls = LabelSettings.getSettings(this.getClass().getSimpleName());
        if (ls != null) {
            // initComponents always creates topPanel as a TitlePanel, so this cast holds.
            ls.setTitlePanel((TitlePanel) topPanel);
        }
        center();
    }

    /**
     * Places the dialog at integer halves of the free screen space: a 560x150 dialog on a
     * 1920x1080 screen lands at (680, 465). A dialog larger than the screen gets negative
     * coordinates.
     */
    private void center() {
        Toolkit pulpit = Toolkit.getDefaultToolkit();
        Dimension rozmiar = pulpit.getScreenSize();
        int x = (rozmiar.width - this.getWidth()) / 2;
        int y = (rozmiar.height - this.getHeight()) / 2;
        setLocation(x, y);
    }

   
    /**
     * Builds the widget tree: topPanel sits above pnlBackground, which stacks mainPanel (button
     * row plus policyPanel) over waitPanel (progress bar, info label, repick and cancel buttons).
     * It only creates and lays out components; initial visibility and texts are set afterwards by
     * MyInit and the constructors.
     */
    private void initComponents() {

        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        signGroup = new javax.swing.ButtonGroup();
        progresPanel = new javax.swing.JPanel();
        saveFileChooser = new javax.swing.JFileChooser();
        pnlBackground = new javax.swing.JPanel();
        mainPanel = new javax.swing.JPanel();
        jButtonUstawieniaZaawansowane = new javax.swing.JButton();
        lblGeGlobaltPreferences = new javax.swing.JLabel();
        policyPanel = new javax.swing.JPanel();
        descriptionTextField = new javax.swing.JTextField();
        identifierTextField = new javax.swing.JTextField();
        qualifierTextField = new javax.swing.JTextField();
        jPanel3 = new javax.swing.JPanel();
        referencesComboBox = new javax.swing.JComboBox();
        certyfikatTextField = new javax.swing.JTextField();
        referenceTextField = new javax.swing.JTextField();
        referenceAddButton = new javax.swing.JButton();
        policyCheckBox = new javax.swing.JCheckBox();
        podpiszButton = new javax.swing.JButton();
        signAndSaveToHddButton = new javax.swing.JButton();
        changeGlobalSettingsButton = new javax.swing.JButton();
        chooseButton = new javax.swing.JButton();
        anulujButton = new javax.swing.JButton();
        waitPanel = new javax.swing.JPanel();
        progressBar = new javax.swing.JProgressBar();
        infoLabel = new javax.swing.JLabel();
        anulujButton1 = new javax.swing.JButton();
        certificateRepickButton = new javax.swing.JButton();
        // Needs settingsLoadedFromPage to be set already; the title text matches the dialog title
        // set below.
        topPanel = new TitlePanel("Cyfrowy podpis dokumentu",new Color(21,21,21),true,settingsLoadedFromPage);

        progresPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Closing the window disposes the dialog without calling FinishError, unlike the two
        // cancel buttons.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cyfrowy podpis dokumentu");


        pnlBackground.setPreferredSize(new java.awt.Dimension(700, 78));
        // PAGE_AXIS stacks mainPanel and waitPanel vertically; with one of them hidden, the other
        // fills the 80-pixel strip that the content layout gives pnlBackground.
        pnlBackground.setLayout(new javax.swing.BoxLayout(pnlBackground, javax.swing.BoxLayout.PAGE_AXIS));

        mainPanel.setBackground(new java.awt.Color(255, 255, 255));
        mainPanel.setPreferredSize(new java.awt.Dimension(560, 68));

        jButtonUstawieniaZaawansowane.setBackground(new java.awt.Color(255, 255, 255));
        jButtonUstawieniaZaawansowane.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/setting_tools.png"))); // NOI18N
        jButtonUstawieniaZaawansowane.setActionCommand("Ustawienia zaawansowane");
        jButtonUstawieniaZaawansowane.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonUstawieniaZaawansowaneActionPerformed(evt);
            }
        });

        // White text on the panel's initial white background leaves the '@' label practically
        // invisible until a settings colour replaces the background, yet it still reacts to the
        // mouse wheel and clicks wired below.
        lblGeGlobaltPreferences.setForeground(new java.awt.Color(255, 255, 255));
        lblGeGlobaltPreferences.setText("@");
        lblGeGlobaltPreferences.addMouseWheelListener(new java.awt.event.MouseWheelListener() {
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
                lblGeGlobaltPreferencesMouseWheelMoved(evt);
            }
        });
        lblGeGlobaltPreferences.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblGeGlobaltPreferencesMouseClicked(evt);
            }
        });
        lblGeGlobaltPreferences.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                lblGeGlobaltPreferencesKeyPressed(evt);
            }
        });

        policyPanel.setBackground(new java.awt.Color(189, 202, 215));
        policyPanel.setOpaque(false);

        descriptionTextField.setText("Opis");

        identifierTextField.setText("Identyfikator");

        qualifierTextField.setText("Kwalifikator identyfikatora");

        jPanel3.setBackground(new java.awt.Color(152, 174, 201));

        jPanel3.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());



        // Placeholder that MyInit replaces with 'Wybierz certyfikat'.
        certyfikatTextField.setText("jTextField1");

        referenceTextField.setText("http://");

        referenceAddButton.setText("Dodaj");
        referenceAddButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                referenceAddButtonActionPerformed(evt);
            }
        });

        policyCheckBox.setText("Polityka");

        // podpiszButton sits inside policyPanel, which MyInit hides; in this class signing is
        // started by calling the handler directly.
        podpiszButton.setText("Podpisz");
        podpiszButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                podpiszButtonActionPerformed(evt);
            }
        });

        signAndSaveToHddButton.setText("Podpisz i zapisz na dysk");
        signAndSaveToHddButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                signAndSaveToHddButtonActionPerformed(evt);
            }
        });

        // Generated GroupLayout with fixed gaps; certyfikatTextField, jPanel3 and
        // signAndSaveToHddButton are laid over the panel in separate parallel groups at fixed
        // offsets instead of in sequence.
        GroupLayout policyPanelLayout = new GroupLayout(policyPanel);
        policyPanel.setLayout(policyPanelLayout);
        policyPanelLayout.setHorizontalGroup(
            policyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(policyPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(policyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(referenceAddButton)
                        .addComponent(referenceTextField)
                        .addComponent(referencesComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(identifierTextField, GroupLayout.Alignment.TRAILING)
                        .addComponent(qualifierTextField)
                        .addGroup(policyPanelLayout.createSequentialGroup()
                            .addGap(101, 101, 101)
                            .addGroup(policyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(descriptionTextField)
                                .addGroup(policyPanelLayout.createSequentialGroup()
                                    .addGap(34, 34, 34)
                                    .addComponent(podpiszButton)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(policyCheckBox)))))
                    .addGap(151, 151, 151))
                .addGroup(policyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(policyPanelLayout.createSequentialGroup()
                        .addGap(0, 268, Short.MAX_VALUE)
                        .addComponent(certyfikatTextField, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 72, Short.MAX_VALUE)))
                .addGroup(policyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(policyPanelLayout.createSequentialGroup()
                        .addGap(0, 308, Short.MAX_VALUE)
                        .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 72, Short.MAX_VALUE)))
                .addGroup(policyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(policyPanelLayout.createSequentialGroup()
                        .addGap(0, 213, Short.MAX_VALUE)
                        .addComponent(signAndSaveToHddButton)
                        .addGap(0, 72, Short.MAX_VALUE)))
        );
        policyPanelLayout.setVerticalGroup(
            policyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(policyPanelLayout.createSequentialGroup()
                    .addGap(62, 62, 62)
                    .addGroup(policyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(policyCheckBox)
                        .addComponent(podpiszButton))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(descriptionTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(identifierTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(qualifierTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(23, 23, 23)
                    .addComponent(referenceTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(referenceAddButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(referencesComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
                .addGroup(policyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(policyPanelLayout.createSequentialGroup()
                        .addGap(0, 226, Short.MAX_VALUE)
                        .addComponent(certyfikatTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 26, Short.MAX_VALUE)))
                .addGroup(policyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(policyPanelLayout.createSequentialGroup()
                        .addGap(0, 216, Short.MAX_VALUE)
                        .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 26, Short.MAX_VALUE)))
                .addGroup(policyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(policyPanelLayout.createSequentialGroup()
                        .addGap(0, 217, Short.MAX_VALUE)
                        .addComponent(signAndSaveToHddButton)
                        .addGap(0, 32, Short.MAX_VALUE)))
        );

        changeGlobalSettingsButton.setBackground(new java.awt.Color(255, 255, 255));
        changeGlobalSettingsButton.setText("Preferencje");
        changeGlobalSettingsButton.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        changeGlobalSettingsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changeGlobalSettingsButtonActionPerformed(evt);
            }
        });

        chooseButton.setText("Wybierz certyfikat");
        chooseButton.setAlignmentX(1.0F);
        chooseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseButtonActionPerformed(evt);
            }
        });
        chooseButton.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                chooseButtonKeyPressed(evt);
            }
        });
        anulujButton.setText("Anuluj");
        anulujButton.setToolTipText("Anuluj");
        anulujButton.setAlignmentX(1.0F);
        anulujButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                anulujButtonActionPerformed(evt);
            }
        });

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        // Top row: the preferences button, the 50-pixel advanced-settings icon, then a stretchable
        // gap of at least 201 pixels that pushes chooseButton and anulujButton to the right edge.
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addComponent(lblGeGlobaltPreferences)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(changeGlobalSettingsButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonUstawieniaZaawansowane, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 201, Short.MAX_VALUE)
                        .addComponent(chooseButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(anulujButton)
                        .addContainerGap())
                    .addComponent(policyPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblGeGlobaltPreferences)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(anulujButton)
                                .addComponent(chooseButton))
                            .addComponent(changeGlobalSettingsButton)
                            .addComponent(jButtonUstawieniaZaawansowane))
                        .addGap(18, 18, 18)
                        .addComponent(policyPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlBackground.add(mainPanel);

        waitPanel.setBackground(new java.awt.Color(255, 255, 255));
        waitPanel.setPreferredSize(new java.awt.Dimension(560, 68));

        progressBar.setIndeterminate(true);
        progressBar.setPreferredSize(new java.awt.Dimension(146, 15));

        infoLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        // Placeholder; the real message arrives through SetLabel.
        infoLabel.setText("jLabel3");
        infoLabel.setMinimumSize(new java.awt.Dimension(0, 14));
        infoLabel.setPreferredSize(new java.awt.Dimension(146, 14));

        // READ_WRITE auto binding from the label's text to its own tooltip, so every SetLabel
        // message can also be read on hover when the label is too narrow for it.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, infoLabel, org.jdesktop.beansbinding.ELProperty.create("${text}"), infoLabel, org.jdesktop.beansbinding.BeanProperty.create("toolTipText"));
        bindingGroup.addBinding(binding);

        anulujButton1.setText("Anuluj");
        anulujButton1.setToolTipText("Anuluje składanie podpisu");
        anulujButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                anulujButton1ActionPerformed(evt);
            }
        });

        certificateRepickButton.setToolTipText("Wybierz certyfikat");
        certificateRepickButton.setLabel("Wybierz ponownie");
        certificateRepickButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                certificateRepickButtonActionPerformed(evt);
            }
        });

        GroupLayout waitPanelLayout = new GroupLayout(waitPanel);
        waitPanel.setLayout(waitPanelLayout);
        // The progress bar stretches across the full width; below it the info label takes the
        // width left over after the 121-pixel repick button and the cancel button.
        waitPanelLayout.setHorizontalGroup(
            waitPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(waitPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(waitPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(waitPanelLayout.createSequentialGroup()
                        .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 540, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(GroupLayout.Alignment.TRAILING, waitPanelLayout.createSequentialGroup()
                        .addComponent(infoLabel, GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(certificateRepickButton, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(anulujButton1)
                        .addGap(8, 8, 8))))
        );
        waitPanelLayout.setVerticalGroup(
            waitPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(waitPanelLayout.createSequentialGroup()
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(waitPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(waitPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(certificateRepickButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .addComponent(anulujButton1))
                    .addComponent(infoLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlBackground.add(waitPanel);

        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 560, Short.MAX_VALUE)
        );
        topPanelLayout.setVerticalGroup(
            topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 70, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(pnlBackground, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
        );
        // pnlBackground is held at 80 pixels high directly beneath the title panel's preferred
        // height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(pnlBackground, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
        );

        // Activates the tooltip binding; without bind() the label text would not be mirrored.
        bindingGroup.bind();

        // pack sizes the dialog from these layouts, and center relies on that size.
        pack();
    }

    /**
     * Resets per-dialog state and initial visibility: a fresh SettingsFrame for the document type,
     * no chosen certificate, empty CRL and policy-reference lists, and only mainPanel's button row
     * showing. It must follow initComponents and the assignment of type, and precede anything that
     * fills settingsFrame or the lists.
     */
    private void MyInit() {
        settingsFrame = new SettingsFrame(type);
        certyfikatTextField.setText("Wybierz certyfikat");
        keyStoreEntry = null;
        crlComboBoxList = new ArrayList<String>();
        policyDocBoxList = new ArrayList<String>();
        waitPanel.setVisible(false);
        policyPanel.setVisible(false);
        changeGlobalSettingsButton.setVisible(false);
        jButtonUstawieniaZaawansowane.setVisible(false);

        DebugHelper.logSystemPropertiesIfIsDebug();
        DebugHelper.logAllCertificatesInWindowsMyAndWindowsRootIfIsDebug();

        signAndSaveToHddButton.setVisible(false);
        chooseButton.requestFocusInWindow();
        // Static flag shared with other classes; every SignFrame sets it.
        Settings.isStartedAsDesktopOrAppletApplication = true;
    }

    /**
     * Does nothing when certId is null or empty. GetEntry's result replaces keyStoreEntry even
     * when null; every exception goes to the handler with this dialog as parent and leaves
     * keyStoreEntry as it was.
     */
    private void LoadCert() {
        try {
            if (certId != null && certId.length() != 0) {
                keyStoreEntry = keyStoreGetter.GetEntry(certId);
                if (keyStoreEntry != null) {
                    // The serial is shown in decimal here, the BigInteger default.
                    certyfikatTextField.setText(keyStoreEntry.getSubjectCN() + " (Numer seryjny: " + keyStoreEntry.getX509cert().getSerialNumber() + ")");

                }
            }
        } catch (KeyStoreException e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (NotWindowsOSException e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (NoLibraryChosen e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (NumberFormatException e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (Exception e) {
            ExceptionHandlerClass.HandleException(e, this);
        }
    }

    /**
     * Reads the preferences XML into settingsFrame, crlComboBoxList, autoSign and pkcs11FilePath.
     * Elements are found by local name in any namespace, and only the first match of each counts.
     * Null or empty input, or a string that XMLDocumentClass reports as NOTXML, changes nothing.
     * Only IOException is handled; runtime errors reach the constructor.
     */
    private void LoadPreferences(String preferences) {
        if (preferences == null || preferences.length() == 0) {
            } else {
            try {

                XMLDocumentClass prefXML = new XMLDocumentClass(preferences, "preferences.xml");
                if (prefXML.GetType() == XMLDocumentClass.NOTXML) {
                    return;
                }
                Document prefDoc = prefXML.GetDocument();
                NodeList nl = prefDoc.getElementsByTagNameNS("*", "Address");
                if (nl.getLength() != 0) {
                    settingsFrame.tsaServerAddress = nl.item(0).getTextContent();
                }

                nl = prefDoc.getElementsByTagNameNS("*", "Policy");
                if (nl.getLength() != 0) {
                    settingsFrame.timeStampPolicyId = nl.item(0).getTextContent();
                }

                nl = prefDoc.getElementsByTagNameNS("*", "TimeStamp");
                // Flags can only be switched on: the text is compared case-insensitively with
                // 'true', so 'TRUE' sets the flag, while 'false', 'yes' or a missing element leave
                // the current value.
                if (nl.getLength() != 0 && nl.item(0).getTextContent().toLowerCase().equals("true")) {
                    settingsFrame.isTimeStamp = true;
                }

                nl = prefDoc.getElementsByTagNameNS("*", "ArchivalTimeStamp");
                if (nl.getLength() != 0 && nl.item(0).getTextContent().toLowerCase().equals("true")) {
                    settingsFrame.isArchivalTimeStamp = true;
                }

                nl = prefDoc.getElementsByTagNameNS("*", "RevocationValues");
                if (nl.getLength() != 0 && nl.item(0).getTextContent().toLowerCase().equals("true")) {
                    settingsFrame.isCRL = true;
                }

                nl = prefDoc.getElementsByTagNameNS("*", "CRLList");
                if (nl.getLength() != 0) {
                    // Every child node's text is taken without filtering or duplicate checks, text
                    // nodes included, and added both to settingsFrame's combo box and to
                    // crlComboBoxList, so the two stay in step for SetCRLList's duplicate test.
                    NodeList childs = nl.item(0).getChildNodes();
                    for (int i = 0; i < childs.getLength(); i++) {
                        Node node = childs.item(i);
                        settingsFrame.crlComboBox.addItem(node.getTextContent());
                        crlComboBoxList.add(node.getTextContent());
                    }
                }

                nl = prefDoc.getElementsByTagNameNS("*", "AutoSign");
                if (nl.getLength() != 0 && nl.item(0).getTextContent().toLowerCase().equals("true")) {
                    // Read by the constructor right after LoadCert to start signing without a
                    // click.
                    autoSign = true;
                }

                nl = prefDoc.getElementsByTagNameNS("*", "FilePath");
                if (nl.getLength() != 0) {
                    // Passed to KeyStoreGetter.SetPCKSLibrary in the constructor.
                    pkcs11FilePath = nl.item(0).getTextContent();
                }

            } catch (IOException e) {
                ExceptionHandlerClass.HandleException(e, this);
            }
        }
    }

    /**
     * Builds one LabelSettings per named frame element and stores it in the static
     * LabelSettings.settingsMap under the frame's name; empty input only clears
     * LabelSettings.isSet. isSet becomes true once every frame has been read, even when none was
     * found. A parse error thrown midway leaves isSet unchanged but keeps the entries stored
     * before it.
     */
    private void LoadLabelsSettings(String labelsSettings) {
        if (labelsSettings == null || labelsSettings.length() == 0) {
            LabelSettings.isSet = false;
        } else {
            try {

                XMLDocumentClass dc = new XMLDocumentClass(labelsSettings, "labelSettings.xml");
                Document settDoc = dc.GetDocument();
                NodeList nl = settDoc.getElementsByTagNameNS("*", "frame");
                Node node;
                int i = 0;
                // NodeList.item returns null past the end, which ends this loop after the last
                // frame.
                while ((node = nl.item(i++)) != null) {
                    Node node2 = node.getAttributes().getNamedItem("name");
                    // Frames without a name attribute are skipped.
                    if (node2 != null) {
                        NodeList childs = node.getChildNodes();
                        DebugHelper.logIfIsDebug("Węzeł rodzica " + node2.getNodeValue());
                        LabelSettings ls = new LabelSettings();
                        boolean fontBoldSet = false;
                        boolean fontItalicSet = false;
                        boolean contentSet = false;
                        boolean fontColorSet = false;
                        boolean fontSizeSet = false;
                        for (int j = 0; j < childs.getLength(); j++) {
                            // Nodes without a local name, such as the text between elements, are
                            // ignored; when a child name appears twice, the later one wins.
                            if (childs.item(j).getLocalName() != null) {
                                if (childs.item(j).getLocalName().equals("FontBold")) {
                                    String boldString = childs.item(j).getTextContent().toLowerCase();
                                    ls.setBold(boldString.equals("true"));
                                    fontBoldSet = true;
                                }

                                if (childs.item(j).getLocalName().equals("FontItalic")) {
                                    String italicsString = childs.item(j).getTextContent().toLowerCase();
                                    ls.setItalics(italicsString.equals("true"));
                                    fontItalicSet = true;
                                }

                                if (childs.item(j).getLocalName().equals("Content")) {
                                    ls.setContent(childs.item(j).getTextContent());
                                    contentSet = true;
                                }

                                if (childs.item(j).getLocalName().equals("FontColor")) {
                                    // Expects 'r,g,b', e.g. '255,0,0' for red. Fewer than three
                                    // parts throw ArrayIndexOutOfBoundsException, spaces or
                                    // non-numbers throw NumberFormatException, and values outside
                                    // 0..255 make Color throw IllegalArgumentException; none of
                                    // these is caught here.
                                    String[] rgb = childs.item(j).getTextContent().split(",");
                                    ls.setColor(new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])));
                                    fontColorSet = true;
                                }

                                if (childs.item(j).getLocalName().equals("FontSize")) {
                                    ls.setFontSize(Integer.parseInt(childs.item(j).getTextContent()));
                                    fontSizeSet = true;
                                }
                            }
                        }

                        // Each property not given falls back to LabelSettings' static defaults;
                        // missing content becomes the empty string.
                        if (!fontBoldSet) {
                            ls.setBold(LabelSettings.defaultBold);
                        }
                        if (!fontItalicSet) {
                            ls.setItalics(LabelSettings.defaultItalics);
                        }
                        if (!contentSet) {
                            ls.setContent("");
                        }
                        if (!fontColorSet) {
                            ls.setColor(LabelSettings.defaultColor);
                        }
                        if (!fontSizeSet) {
                            ls.setFontSize(LabelSettings.defaultSize);
                        }

                        // A second frame with the same name replaces the first.
                        LabelSettings.settingsMap.put(node2.getNodeValue(), ls);

                    }
                }

                LabelSettings.isSet = true;

            } catch (IOException e) {
                ExceptionHandlerClass.HandleException(e, this);
            }
        }
    }

    /**
     * Registers each key element's issuerName and serialNumber pair with
     * EnableSigningCertificateSettings, then sets its isSet flag; null or empty input only clears
     * the flag.
     */
    private void LoadEnableSigningSettings(String settings) {
        if (settings == null || settings.length() == 0) {
            EnableSigningCertificateSettings.isSet = false;
        } else {
            try {

                XMLDocumentClass dc = new XMLDocumentClass(settings, "enableSigningCertificateSettings.xml");
                Document settDoc = dc.GetDocument();
                // Matched by exact tag name rather than by local name in any namespace as the
                // other loaders do, so a prefixed element is not found.
                NodeList nl = settDoc.getElementsByTagName("key");
                for (int i = 0; i < nl.getLength(); i++) {
                    Node keyNode = nl.item(i);
                    NamedNodeMap nnm =keyNode.getAttributes();
                    // Both attributes are required: getNamedItem returns null for a missing one,
                    // and getNodeValue then throws NullPointerException, which is not caught.
                    Node attributeNode = nnm.getNamedItem("issuerName");
                    String issuerName = attributeNode.getNodeValue();
                    attributeNode = nnm.getNamedItem("serialNumber");
                    String serialNumber = attributeNode.getNodeValue();
                    EnableSigningCertificateSettings.addValue(issuerName, serialNumber);
                }

                EnableSigningCertificateSettings.isSet = true;

            } catch (IOException e) {
                ExceptionHandlerClass.HandleException(e, this);
            }
        }
    }


    /**
     * Copies the shared static Settings onto this dialog: the advanced-settings button visibility,
     * the stripe and background colours, and the sign-button text kept for later. It only reads
     * Settings, so it shows whatever was loaded before it ran.
     */
    public void setComponentsSettings() {
        jButtonUstawieniaZaawansowane.setVisible(Settings.isAdvancedSettingsVisible);
        jPanel3.setBackground(Settings.bottomStripeColor);
        mainPanel.setBackground(Settings.backgroundColor);
        waitPanel.setBackground(Settings.backgroundColor);
        topPanel.setBackground(Settings.backgroundColor);
        pnlBackground.setBackground(Settings.backgroundColor);
        podpiszButtonText = Settings.podpiszButtonText;
    }

    

    private void LoadSettings(String settings) {
        if (settings == null || settings.length() == 0) {
            jButtonUstawieniaZaawansowane.setVisible(true);
            Settings.isSignatureTypeVisible = false;
            Settings.isCrlVisible = true;
            Settings.isCrlAddVisible = false;
            Settings.isTimestampVisible = false;
            Settings.isArchivalTimestampVisible = false;
            Settings.isTimestampServerPolicyVisible = false;
            Settings.isCertificatesChainFromServer = false;
            podpiszButton.setText("Podpisz i wyślij");
        } else {
            try {

                XMLDocumentClass settXML = new XMLDocumentClass(settings, "settings.xml");
                if (settXML.GetType() == XMLDocumentClass.NOTXML) {
                    return;
                }
                Document settDoc = settXML.GetDocument();
                NodeList nl = settDoc.getElementsByTagNameNS("*", "isAdvancedSettingsVisible");
                if (nl.getLength() != 0 && nl.item(0).getTextContent().toLowerCase().equals("true")) {
                    Settings.isAdvancedSettingsVisible = true;
                    jButtonUstawieniaZaawansowane.setVisible(Settings.isAdvancedSettingsVisible);
                }

                nl = settDoc.getElementsByTagNameNS("*", "isSignatureTypeVisible");
                if (nl.getLength() != 0 && nl.item(0).getTextContent().toLowerCase().equals("true")) {
                    Settings.isSignatureTypeVisible = true;
                }

                nl = settDoc.getElementsByTagNameNS("*", "isCrlVisible");
                if (nl.getLength() != 0 && nl.item(0).getTextContent().toLowerCase().equals("true")) {
                    Settings.isCrlVisible = true;
                }

                nl = settDoc.getElementsByTagNameNS("*", "isCrlAddVisible");
                if (nl.getLength() != 0 && nl.item(0).getTextContent().toLowerCase().equals("true")) {
                    Settings.isCrlAddVisible = true;
                }

                nl = settDoc.getElementsByTagNameNS("*", "isTimestampVisible");
                if (nl.getLength() != 0 && nl.item(0).getTextContent().toLowerCase().equals("true")) {
                    Settings.isTimestampVisible = true;
                }

                nl = settDoc.getElementsByTagNameNS("*", "isArchivalTimestampVisible");
                if (nl.getLength() != 0 && nl.item(0).getTextContent().toLowerCase().equals("true")) {
                    Settings.isArchivalTimestampVisible = true;
                }

                nl = settDoc.getElementsByTagNameNS("*", "isTimestampServerPolicyVisible");
                if (nl.getLength() != 0 && nl.item(0).getTextContent().toLowerCase().equals("true")) {
                    Settings.isTimestampServerPolicyVisible = true;
                }

                nl = settDoc.getElementsByTagNameNS("*", "bottomStripeColor");
                if (nl.getLength() != 0) {
                    String[] rgb = nl.item(0).getTextContent().split(",");
                    Settings.bottomStripeColor = new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
                    jPanel3.setBackground(Settings.bottomStripeColor);
                }

                nl = settDoc.getElementsByTagNameNS("*", "backgroundColor");
                if (nl.getLength() != 0) {
                    String[] rgb = nl.item(0).getTextContent().split(",");
                    Settings.backgroundColor = new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
                    mainPanel.setBackground(Settings.backgroundColor);
                    waitPanel.setBackground(Settings.backgroundColor);
                    topPanel.setBackground(Settings.backgroundColor);
                    pnlBackground.setBackground(Settings.backgroundColor);
                }

                nl = settDoc.getElementsByTagNameNS("*", "signButtonText");
                if (nl.getLength() != 0) {
                    Settings.podpiszButtonText = nl.item(0).getTextContent();
                    podpiszButtonText = Settings.podpiszButtonText;
                }

                nl = settDoc.getElementsByTagNameNS("*", "imagesPath");
                if (nl.getLength() != 0) {
                    Settings.imagesPath = nl.item(0).getTextContent();
                }

                nl = settDoc.getElementsByTagNameNS("*", "crlValiatorUrl");
                if (nl.getLength() != 0) {
                    Settings.crlValiatorUrl = nl.item(0).getTextContent();
                }

                nl = settDoc.getElementsByTagNameNS("*", "tslValidatorUrl");
                if (nl.getLength() != 0) {
                    Settings.tslValidatorUrl = nl.item(0).getTextContent();
                }

                nl = settDoc.getElementsByTagNameNS("*", "labelSetting");
                Node node;
                if ((node = nl.item(0)) != null) {
                }

                nl = settDoc.getElementsByTagNameNS("*", "certificateChainsFromServer");
                if (nl.getLength() != 0) {
                    Settings.isCertificatesChainFromServer = nl.item(0).getTextContent().toLowerCase().equals("true");
                }

            } catch (IOException e) {
                ExceptionHandlerClass.HandleException(e, this);
            }
        }
    }

    /**
     * Input is read as UTF-8 bytes. The decoded bytes are UTF-8 text, as FinishSuccess encodes it.
     */
    private String DecodeFromBase64(String base64) throws IOException {

        byte[] buffer = base64.getBytes("UTF8");

        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(buffer);
        Base64InputStream base64InputStream = new Base64InputStream(byteInputStream);

        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        int b;
        // Reads one decoded byte at a time until read() returns -1; e.g. 'bXlLZXl8MWY0' becomes
        // 'myKey|1f4'.
        while ((b = base64InputStream.read()) != -1) {
            byteOutputStream.write(b);
        }

        return byteOutputStream.toString("UTF8");
    }

    /**
     * Shows a message box with the chosen certificate's subject, issuer, serial and validity, and
     * does nothing when no certificate is chosen. GetString pulls each field from the
     * X500Principal.toString() text, once for the subject and once for the issuer; a field missing
     * from a name is left out.
     */
    public void SignerCertInfo() {
        if (keyStoreEntry == null) {
            return;
        }
        X509Certificate signerCert = keyStoreEntry.getX509cert();
        StringBuilder info = new StringBuilder("Dokument został podpisany następującym certyfikatem:\n\n");
        String tmp;

        info.append("Podmiot\n");
        // Markers with a leading space (' T=', ' L=', ' ST=', ' C=') match only after the
        // comma-space separator, which keeps ' T=' from hitting inside 'ST='; as a result, such an
        // attribute that stands first in the string is not found.
        String principals = signerCert.getSubjectX500Principal().toString();

        if ((tmp = GetString("CN=", principals)) != null) {
            info.append("Nazwa: ").append(tmp).append("\n");
        }
        if ((tmp = GetString("O=", principals)) != null) {
            info.append("Organizacja: ").append(tmp).append("\n");
        }
        if ((tmp = GetString("OU=", principals)) != null) {
            info.append("Jednostka: ").append(tmp).append("\n");
        }
        if ((tmp = GetString("SERIALNUMBER=", principals)) != null) {
            info.append("").append(tmp).append("\n");
        }
        if ((tmp = GetString(" T=", principals)) != null) {
            info.append("Stanowisko: ").append(tmp).append("\n");
        }
        if ((tmp = GetString("OID.2.5.4.13=", principals)) != null) {
            info.append("Opis: ").append(tmp).append("\n");
        }
        if ((tmp = GetString(" L=", principals)) != null) {
            info.append("Miasto: ").append(tmp).append("\n");
        }
        if ((tmp = GetString(" ST=", principals)) != null) {
            info.append("Województwo: ").append(tmp).append("\n");
        }
        if ((tmp = GetString(" C=", principals)) != null) {
            info.append("Kraj: ").append(tmp).append("\n");
        }

        info.append("\nWystawca\n");
        principals = signerCert.getIssuerX500Principal().toString();
        if ((tmp = GetString("CN=", principals)) != null) {
            info.append("Nazwa: ").append(tmp).append("\n");
        }
        if ((tmp = GetString("O=", principals)) != null) {
            info.append("Organizacja: ").append(tmp).append("\n");
        }
        if ((tmp = GetString("OU=", principals)) != null) {
            info.append("Jednostka: ").append(tmp).append("\n");
        }
        if ((tmp = GetString("SERIALNUMBER=", principals)) != null) {
            info.append("").append(tmp).append("\n");
        }
        if ((tmp = GetString(" T=", principals)) != null) {
            info.append("Stanowisko: ").append(tmp).append("\n");
        }
        if ((tmp = GetString("OID.2.5.4.13=", principals)) != null) {
            info.append("Opis: ").append(tmp).append("\n");
        }
        if ((tmp = GetString(" L=", principals)) != null) {
            info.append("Miasto: ").append(tmp).append("\n");
        }
        if ((tmp = GetString(" ST=", principals)) != null) {
            info.append("Województwo: ").append(tmp).append("\n");
        }
        if ((tmp = GetString(" C=", principals)) != null) {
            info.append("Kraj: ").append(tmp).append("\n");
        }


        // Serial in decimal; the validity dates use the JVM's default locale and time zone.
        info.append("\nNr seryjny: ").append(signerCert.getSerialNumber()).append("\n");
        info.append("Ważny od: ").append(signerCert.getNotBefore().toLocaleString()).append("\n");
        info.append("Ważny do: ").append(signerCert.getNotAfter().toLocaleString()).append("\n");

        JOptionPane.showMessageDialog(this, info.toString(), "Informacje o podpisie", JOptionPane.INFORMATION_MESSAGE);

    }

    /**
     * Returns the value after the first occurrence of marker, up to the next comma or the end of
     * the string. Example: with 'CN=Test User, O=Org', the marker 'CN=' gives 'Test User' and 'O='
     * gives 'Org'. A value whose own text contains a comma is cut there, so 'O="Alpha, Beta"'
     * yields '"Alpha'.
     */
    private String GetString(String marker, String str) {
        int startIndex = str.indexOf(marker);

        if (startIndex == -1) {
            return null; // Brak oznaczenia
        }
        // Tekst bezpośrednio za oznaczeniem i do przecinka
        int endIndex = str.indexOf(",", startIndex);
        if (endIndex == -1) {
            return str.substring(startIndex + marker.length());
        }
        return str.substring(startIndex + marker.length(), endIndex);
    }

    /**
     * Swaps to the waiting view and disables the repick button;
     * setEnableRepickCertificateButton(true) is needed to offer it again.
     */
    public void WeaitingPanel() {
        mainPanel.setVisible(false);
        certificateRepickButton.setEnabled(false);
        waitPanel.setVisible(true);
    }

    public void setEnableRepickCertificateButton(boolean value) {
        certificateRepickButton.setEnabled(value);
    }

    /**
     * Stops the indeterminate animation and shows a fixed value on the bar's default 0..100 range.
     */
    public void OffProgresBar(int val) {
        progressBar.setIndeterminate(false);
        progressBar.setValue(val);
    }

    /**
     * Also updates the tooltip through the binding set up in initComponents.
     */
    public void SetLabel(String message) {
        infoLabel.setText(message);
    }

    /**
     * Relabels the waiting panel's cancel button; its action stays FinishError followed by hiding
     * the dialog.
     */
    public void SetButtonText(String message) {
        anulujButton1.setText(message);
    }

    /**
     * Ends a successful signing. It builds the token 'alias|serial in hex', Base64-encodes its
     * UTF-8 bytes and, unless saving to disk was chosen, passes the token with the signed document
     * to the applet's Commit. The applet constructor accepts the same token back as its
     * certificate argument. Without an applet nothing further happens, and any exception,
     * including one from a null keyStoreEntry, ends in the handler.
     */
    public void FinishSuccess() throws KeyStoreException, IOException {
        try {
            // Example: alias 'myKey' with serial 500 gives 'myKey|1f4'.
            String toEncode = keyStoreEntry.getAlias() + "|" + keyStoreEntry.getX509cert().getSerialNumber().toString(16);

            String encoded = EncodeToBase64(toEncode.getBytes("UTF8"));
            if (!isSaveToHdd) {
                if (applet != null) {
                    DebugHelper.logIfIsDebug("if (applet != null) {");
                    applet.Commit(doc, encoded);
                } else {
                    DebugHelper.logIfIsDebug("(applet == null)");
                }
            } else {
                DebugHelper.logIfIsDebug("Save to HDD");

                // A cancelled or declined save dialog gives null, in which case nothing is written
                // and the dialog stays open.
                File choosedFile = ChoseFileName(true);
                
                try {
                    if (choosedFile != null) {
                        doc.SaveXAdES(choosedFile);
                        applet.Cancle();
                    }
                } catch (NoSuchObjectException e) {
                    ExceptionHandlerClass.HandleException(e, this);

                } catch (IOException e) {
                    ExceptionHandlerClass.HandleException(e, this);
                    this.dispose();
                } catch (TransformerException e) {
                    ExceptionHandlerClass.HandleException(e, this);
                    this.dispose();
                } catch (TransformerFactoryConfigurationError e) {
                    ExceptionHandlerClass.HandleException(e, this);
                    this.dispose();
                }

            }
        } catch (Exception ex) {
            ExceptionHandlerClass.HandleException(ex, this);
        }

    }

    /**
     * Asks for a target file and returns it, or null on cancel or when overwriting is declined.
     * For XAdES output the '.xades' suffix is added when missing, case-sensitively: 'out' becomes
     * 'out.xades', and 'out.XADES' becomes 'out.XADES.xades'. The rewritten path is stored back
     * into the chooser, so the next save dialog starts from it.
     */
    private File ChoseFileName(boolean xadesDoc) {
        int returnVal = saveFileChooser.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            if (xadesDoc && !saveFileChooser.getSelectedFile().getAbsolutePath().endsWith(extension)) {
                saveFileChooser.setSelectedFile(new File(saveFileChooser.getSelectedFile().getAbsolutePath() + extension));
            }
            if (!saveFileChooser.getSelectedFile().exists()) {
                return saveFileChooser.getSelectedFile();
            } else {
                // With a null parent the question is not tied to this dialog; any answer other
                // than Yes returns null.
                if (JOptionPane.showConfirmDialog(null, "Plik: \"" + saveFileChooser.getSelectedFile().toString() + "\" już isnieje.\n Czy chcesz go zastąpić?", "Zapisywanie jako", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                    return saveFileChooser.getSelectedFile();
                }
            }
        }
        return null;
    }

    /**
     * Tells the applet that signing was abandoned; without an applet this does nothing.
     */
    public void FinishError() {
        if (applet != null) {
            applet.Cancle();
        }
    }

    /**
     * Merges CRL addresses into both the settings combo box and crlComboBoxList, skipping any
     * already listed, so an address read from the preferences and again from the certificate
     * appears once. Matching is exact string equality.
     */
    private void SetCRLList(List<String> crlList) {
        ListIterator<String> it = crlList.listIterator();
        while (it.hasNext()) {
            String str = it.next();
            if (!crlComboBoxList.contains(str)) {
                settingsFrame.crlComboBox.addItem(str);
                crlComboBoxList.add(str);
            }
        }
    }

    /**
     * Encodes bytes as a Base64 string; it is static, so callers need no dialog. close() comes
     * before toString so the stream writes out any bytes it still buffers. Decoding the result
     * with the platform charset is harmless because Base64 output is ASCII.
     */
    public static String EncodeToBase64(byte[] input) throws IOException {
        ByteArrayInputStream byteInput = new ByteArrayInputStream(input);
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        Base64OutputStream baseOut = new Base64OutputStream(byteOutput);
        int b;
        while ((b = byteInput.read()) != -1) {
            baseOut.write(b);
        }
        baseOut.close();

        return byteOutput.toString();
    }

    /**
     * Cancel on the waiting panel: tells the applet, then only hides the dialog instead of
     * disposing it as anulujButton does.
     */
    private void anulujButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_anulujButton1ActionPerformed
        DebugHelper.logIfIsDebug(evt);
        FinishError();
        this.setVisible(false);
    }//GEN-LAST:event_anulujButton1ActionPerformed

    /**
     * Follows the same flow as chooseButtonActionPerformed, except that isSaveToHdd is set, so
     * FinishSuccess later writes a .xades file instead of committing to the applet, and
     * SelectCertificateFrameNew's frame index is not reset.
     */
    private void signAndSaveToHddButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_signAndSaveToHddButtonActionPerformed
        DebugHelper.logIfIsDebug(evt);
        try {
            isSaveToHdd = true;
            String podpiszText = null;
            if (appletVersion) {
                // The sign-button text is passed only in the applet version; otherwise null is
                // passed.
                podpiszText = podpiszButtonText;
            }
            keyStoreEntry = keyStoreGetter.GetCertificate(this, podpiszText);
            // GetCertificate reports failures through lastException rather than by throwing;
            // rethrowing here routes them to the catch blocks below.
            if (keyStoreGetter.lastException != null) {
                throw keyStoreGetter.lastException;
            }
            // Signing starts as soon as a certificate is chosen, before the field text and CRL
            // list below are updated.
            if (keyStoreEntry != null) {
                podpiszButtonActionPerformed(null);
            }
            if (keyStoreEntry != null) {
                certyfikatTextField.setText(keyStoreEntry.getSubjectCN() + " (Numer seryjny: " + keyStoreEntry.getX509cert().getSerialNumber().toString(16) + ")");
                // The certificate's CRL addresses join the list that the next signing passes to
                // the document.
                List<String> creList = new CRLOperation().GetCRLAdresses(keyStoreEntry.getX509cert());

                SetCRLList(creList);
            } else {
                certyfikatTextField.setText("Wybierz certyfikat");
            }
        } catch (IOException ex) {
            ExceptionHandlerClass.HandleException(ex, this);
        } catch (ParserConfigurationException ex) {
            ExceptionHandlerClass.HandleException(ex, this);
        } catch (SAXException ex) {
            ExceptionHandlerClass.HandleException(ex, this);
        } catch (CertificateException e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (PKCS11CardException e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (IllegalStateException e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (HeadlessException e) {
            ExceptionHandlerClass.HandleEyception(e, this);
        } catch (KeyStoreException e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (NotWindowsOSException e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (NoLibraryChosen e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (Exception ex) {
            ExceptionHandlerClass.HandleException(ex, this);
        }

    }//GEN-LAST:event_signAndSaveToHddButtonActionPerformed

    /**
     * Main-view cancel: tells the applet, then disposes the dialog.
     */
    private void anulujButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_anulujButtonActionPerformed
        DebugHelper.logIfIsDebug(evt);
        FinishError();
        dispose();
    }//GEN-LAST:event_anulujButtonActionPerformed

    /**
     * Starts signing with keyStoreEntry. It copies the time-stamp, CRL and policy options from
     * settingsFrame and the policy fields into doc, then hands doc to a SigningThread; with no
     * certificate chosen it only shows an error box. Exceptions other than those caught below
     * leave the handler.
     */
    private void podpiszButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_podpiszButtonActionPerformed
        DebugHelper.logIfIsDebug(evt);
        try {
            // Fetched even when no certificate is chosen.
            XAdESSign sign = XAdESSign.getInstance();

            if (keyStoreEntry == null) {
                JOptionPane.showMessageDialog(null, "Wybierz certyfikat, którym chcesz podpisać dane.", "Brak certyfikatu", JOptionPane.ERROR_MESSAGE);
            } else {
                doc.SetArchiveTimeStamp(settingsFrame.isArchivalTimeStamp);
                doc.SetCRL(settingsFrame.isCRL);
                doc.SetTimeStamps(settingsFrame.isTimeStamp);
                doc.SetPolicy(policyCheckBox.isSelected());
                doc.SetCrlList(crlComboBoxList);
                doc.SetTimeStampServer(settingsFrame.tsaServerAddress);
                doc.SetTimePolicyID(settingsFrame.timeStampPolicyId);

                doc.SetPolicyDescription(descriptionTextField.getText());
                doc.SetPolicyIdentifier(identifierTextField.getText());
                doc.SetPolicyQualifier(qualifierTextField.getText());
                doc.SetPolicyDocReference(policyDocBoxList);

                SigningThread st = new SigningThread(sign, this);

                // A document not yet signed gets a new signature. A signed one is counter-signed
                // on the document's DOM.
                if (doc.GetType() < XMLDocumentClass.XADESA) {

                    // Signature form: enveloping, given the file as Base64, wins when its flag is
                    // set; otherwise enveloped over the DOM; with neither flag the document's file
                    // name is signed through a one-element list.
                    if (settingsFrame.isEnveloping) {
                        st.Sign(doc.GetBase64File(), keyStoreEntry, doc);
                    } else if (settingsFrame.isEnveloped) {
                        st.Sign(doc.GetDocument(), keyStoreEntry, doc);
                    } else {
                        List<String> filesList = new ArrayList<String>();
                        filesList.add(doc.GetFileName());
                        st.Sign(filesList, keyStoreEntry, doc);
                    }
                } else {
                  // == Counter
                  st.Counter(doc.GetDocument(), keyStoreEntry, doc);

                }


            }
        } catch (ParserConfigurationException e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (NullPointerException e) {
            ExceptionHandlerClass.HandleException(e, this);
        }
        catch (MarshalException e) {
            ExceptionHandlerClass.HandleException(e, this);
        }
        catch (HeadlessException e) {
           e.printStackTrace(System.err);
            ExceptionHandlerClass.HandleException(e, this);
        }
        catch (IOException e) {
            ExceptionHandlerClass.HandleException(e, this);
        }
    }//GEN-LAST:event_podpiszButtonActionPerformed

    private void referenceAddButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_referenceAddButtonActionPerformed
        DebugHelper.logIfIsDebug(evt);
        if (!policyDocBoxList.contains(referenceTextField.getText())) {
            policyDocBoxList.add(referenceTextField.getText());
            referencesComboBox.addItem(referenceTextField.getText());
        }
    }//GEN-LAST:event_referenceAddButtonActionPerformed

    /**
     * Opens the settings dialog whose fields podpiszButtonActionPerformed reads, so changes made
     * there apply to the next signature.
     */
    private void jButtonUstawieniaZaawansowaneActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonUstawieniaZaawansowaneActionPerformed
        DebugHelper.logIfIsDebug(evt);
        settingsFrame.setVisible(true);
    }//GEN-LAST:event_jButtonUstawieniaZaawansowaneActionPerformed

    /**
     * Lets the user pick a certificate through KeyStoreGetter; if one is picked, it signs right
     * away and shows the certificate, otherwise the field goes back to 'Wybierz certyfikat'. It is
     * called with null from the first constructor, with the repick button's event from
     * certificateRepickButtonActionPerformed, and by chooseButton itself.
     */
    private void chooseButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chooseButtonActionPerformed
        DebugHelper.logIfIsDebug(evt);
        try {
            // Only a real click on chooseButton restarts SelectCertificateFrameNew at frame 0; a
            // null event or the repick button keeps the current index.
            if (evt != null && !evt.getSource().equals(certificateRepickButton)) {
                SelectCertificateFrameNew.currentFrameIndex = 0;
            }
            // Cleared so that a previous save-to-disk run does not make this one write a file.
            isSaveToHdd = false;
            String podpiszText = null;
            if (appletVersion) {
                podpiszText = podpiszButtonText;
            }
            keyStoreEntry = keyStoreGetter.GetCertificate(this, podpiszText);
            if (keyStoreGetter.lastException != null) {
                throw keyStoreGetter.lastException;
            }
            if (keyStoreEntry != null) {
                podpiszButtonActionPerformed(null);
            }
            if (keyStoreEntry != null) {
                certyfikatTextField.setText(keyStoreEntry.getSubjectCN() + " (Numer seryjny: " + keyStoreEntry.getX509cert().getSerialNumber().toString(16) + ")");
                List<String> creList = new CRLOperation().GetCRLAdresses(keyStoreEntry.getX509cert());
                SetCRLList(creList);
            } else {
                certyfikatTextField.setText("Wybierz certyfikat");
            }
        } catch (IOException ex) {
            ExceptionHandlerClass.HandleException(ex, this);
        } catch (ParserConfigurationException ex) {
            ExceptionHandlerClass.HandleException(ex, this);
        } catch (SAXException ex) {
            ExceptionHandlerClass.HandleException(ex, this);
        } catch (CertificateException e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (PKCS11CardException e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (IllegalStateException e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (HeadlessException e) {
            ExceptionHandlerClass.HandleEyception(e, this);
        } catch (KeyStoreException e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (NotWindowsOSException e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (NoLibraryChosen e) {
            ExceptionHandlerClass.HandleException(e, this);
        } catch (Exception ex) {
            ExceptionHandlerClass.HandleException(ex, this);
        }
    }//GEN-LAST:event_chooseButtonActionPerformed

    private void changeGlobalSettingsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_changeGlobalSettingsButtonActionPerformed
        
        // Opens the global preferences dialog; MyInit hides the button that leads here.
        GlobalPreferencesFrame globalPreferencesFrame = new GlobalPreferencesFrame(keyStoreGetter, this, false);
        globalPreferencesFrame.setVisible(true);

    }//GEN-LAST:event_changeGlobalSettingsButtonActionPerformed

    private void lblGeGlobaltPreferencesMouseWheelMoved(java.awt.event.MouseWheelEvent evt) {//GEN-FIRST:event_lblGeGlobaltPreferencesMouseWheelMoved
        try {
            // Scrolling over the '@' label shows all global preferences; read errors are dropped
            // and nothing is shown.
            JOptionPane.showMessageDialog(parentFrame, GlobalPreferences.getInstance().getAllPreferences());
        } catch (BackingStoreException ex) {
        } catch (IOException ex) {
        }
    }//GEN-LAST:event_lblGeGlobaltPreferencesMouseWheelMoved

    private void lblGeGlobaltPreferencesKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_lblGeGlobaltPreferencesKeyPressed
    }//GEN-LAST:event_lblGeGlobaltPreferencesKeyPressed

    private void lblGeGlobaltPreferencesMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblGeGlobaltPreferencesMouseClicked
        // getModifiers must equal BUTTON2_MASK exactly, so only a plain middle click without
        // Shift, Ctrl or Alt reaches the clear prompt.
        switch (evt.getModifiers()) {
            case java.awt.event.InputEvent.BUTTON2_MASK:
                // showConfirmDialog offers Yes, No and Cancel; Yes returns 0, the same value as
                // OK_OPTION, so Yes clears the preferences and errors are dropped.
                if (JOptionPane.showConfirmDialog(parentFrame, "Wyczyścić preferencje?") == JOptionPane.OK_OPTION) {
                    try {
                        GlobalPreferences.getInstance().clearPreferences();
                    } catch (BackingStoreException ex) {
                    } catch (IOException ex) {
                    }
                }
                break;
        }
    }//GEN-LAST:event_lblGeGlobaltPreferencesMouseClicked

    private void certificateRepickButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_certificateRepickButtonActionPerformed
        // Passes its own event on, which is what keeps the frame index in
        // chooseButtonActionPerformed.
        chooseButtonActionPerformed(evt);
    }//GEN-LAST:event_certificateRepickButtonActionPerformed

    private void chooseButtonKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_chooseButtonKeyPressed

        // getKeyChar is 'D' only for an upper-case D, i.e. with Shift or Caps Lock while
        // chooseButton has focus; confirming then clears the global preferences.
        if (evt.getKeyChar() == 'D' && JOptionPane.showConfirmDialog(parentFrame, "Usunąć preferencje i cache(pamięć podręczna apletu)?") == JOptionPane.OK_OPTION) {
            try {
                GlobalPreferences.getInstance().clearPreferences();
            } catch (BackingStoreException ex) {
            } catch (IOException ex) {
            }
        }

    }//GEN-LAST:event_chooseButtonKeyPressed

    private String pck11Lib = "C:\\WINDOWS\\system32\\CCPkiP11.dll";
    private javax.swing.ImageIcon ikona1;
    /**
     * The currently chosen certificate entry, null when none is chosen. It is written by LoadCert,
     * the certificate argument, the choose handlers and FinishSignFailed, and read when signing
     * and finishing.
     */
    private KeyStoreEntry keyStoreEntry;
    private XMLDocumentClass doc;
    /**
     * Document type from XMLDocumentClass; in this class only MyInit reads it, to build the
     * SettingsFrame.
     */
    private int type;
    /**
     * Mirrors the CRL entries this class added to settingsFrame.crlComboBox; used for duplicate
     * checks and passed to doc when signing.
     */
    private List<String> crlComboBoxList;
    /**
     * Mirrors referencesComboBox; passed to doc as the policy document references.
     */
    private List<String> policyDocBoxList;
    /**
     * Parent for the message boxes in the preference handlers and in FinishSignFailed.
     */
    private JFrame parentFrame;
    private KeyStoreGetter keyStoreGetter;
    /**
     * Null in the first constructor.
     */
    private SigningApplet applet = null;
    /**
     * Key-store entry id from the page, resolved by LoadCert.
     */
    private String certId;
    private boolean autoSign = false; // Czy automatycznie wywołać podpisywanie.
    /**
     * From the preferences' FilePath element; null when that element is absent.
     */
    private String pkcs11FilePath = null;
    private javax.swing.JButton anulujButton;
    private javax.swing.JButton anulujButton1;
    private javax.swing.JButton certificateRepickButton;
    private javax.swing.JTextField certyfikatTextField;
    private javax.swing.JButton changeGlobalSettingsButton;
    private javax.swing.JButton chooseButton;
    private javax.swing.JTextField descriptionTextField;
    private javax.swing.JTextField identifierTextField;
    private javax.swing.JLabel infoLabel;
    private javax.swing.JButton jButtonUstawieniaZaawansowane;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JLabel lblGeGlobaltPreferences;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel pnlBackground;
    private javax.swing.JButton podpiszButton;
    private javax.swing.JCheckBox policyCheckBox;
    private javax.swing.JPanel policyPanel;
    private javax.swing.JPanel progresPanel;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JTextField qualifierTextField;
    private javax.swing.JButton referenceAddButton;
    private javax.swing.JTextField referenceTextField;
    private javax.swing.JComboBox referencesComboBox;
    private javax.swing.JFileChooser saveFileChooser;
    private javax.swing.JButton signAndSaveToHddButton;
    private javax.swing.ButtonGroup signGroup;
    private javax.swing.JPanel topPanel;
    private javax.swing.JPanel waitPanel;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;

    private void LoadPKCS11Config(String pkcs11config) throws IOException {
        if (pkcs11config == null) {
            pkcs11config =
                    "PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0iVVRGLTgiPz4NCjxjZW50cmFDZXJ0eWZpa2Fjamk+DQoJPGNlbnRydW1DZXJ0eWZpa2Fjamk+DQoJCTxuYXp3YT5TaWdpbGx1bSBQQ0NFPC9uYXp3YT4NCgkJPGxva2FsaXphY2phQmlibGlvdGVraT5DOlxXaW5kb3dzXFN5c3RlbTMyXENDUGtpUDExLmRsbDwvbG9rYWxpemFjamFCaWJsaW90ZWtpPg0KCQk8bG9rYWxpemFjamFCaWJsaW90ZWtpPkM6XFByb2dyYW0gRmlsZXNcQ3J5cHRvVGVjaFxDcnlwdG9DYXJkXENDUGtpUDExLmRsbDwvbG9rYWxpemFjamFCaWJsaW90ZWtpPg0KCTwvY2VudHJ1bUNlcnR5ZmlrYWNqaT4NCgkNCgk8Y2VudHJ1bUNlcnR5ZmlrYWNqaT4NCgkJPG5hendhPkNFUlRVTSBQQ0M8L25hendhPg0KCQk8bG9rYWxpemFjamFCaWJsaW90ZWtpPkM6XFdpbmRvd3NcU3lzdGVtMzJcY3J5cHRvQ2VydHVtM1BLQ1MuZGxsPC9sb2thbGl6YWNqYUJpYmxpb3Rla2k+DQoJCTxsb2thbGl6YWNqYUJpYmxpb3Rla2k+QzpcUHJvZ3JhbSBGaWxlc1xVbml6ZXRvXHByb0NlcnR1bSBTbWFydFNpZ25cY3J5cHRvQ2VydHVtM1BLQ1MuZGxsPC9sb2thbGl6YWNqYUJpYmxpb3Rla2k+DQoJPC9jZW50cnVtQ2VydHlmaWthY2ppPg0KCQ0KCTxjZW50cnVtQ2VydHlmaWthY2ppPg0KCQk8bmF6d2E+S3Jham93YSBJemJhIFJvemxpY3plbmlvd2EgUy5BLjwvbmF6d2E+DQoJCTxsb2thbGl6YWNqYUJpYmxpb3Rla2k+QzpcV2luZG93c1xTeXN0ZW0zMlxDQ1BraVAxMS5kbGw8L2xva2FsaXphY2phQmlibGlvdGVraT4NCgkJPGxva2FsaXphY2phQmlibGlvdGVraT5DOlxQcm9ncmFtIEZpbGVzXENyeXB0b1RlY2hcQ3J5cHRvQ2FyZFxDQ1BraVAxMS5kbGw8L2xva2FsaXphY2phQmlibGlvdGVraT4NCgk8L2NlbnRydW1DZXJ0eWZpa2Fjamk+DQo8L2NlbnRyYUNlcnR5ZmlrYWNqaT4=";
        }
        XMLDocumentClass pkcs11configXML = new XMLDocumentClass(pkcs11config, "pkcs11config.xml");
        if (pkcs11configXML.GetType() == XMLDocumentClass.NOTXML) {
            return;
        }
        Document pkcs11configDoc = pkcs11configXML.GetDocument();
        keyStoreGetter.setPkcs11configDoc(pkcs11configDoc);
    }

    /**
     * Recovery after a failed signing: lets the user pick a PKCS#11 library, then a certificate
     * from the card, asks for a password, obtains the key-store entry on a background thread and
     * signs again if an entry comes back. Failures while reading the library list or opening the
     * card are only printed, so the dialogs that follow receive null arguments.
     */
    public void FinishSignFailed() {
        List<CertificateInformation> ci = null;
        try {

            // On a read error ci stays null and is passed on as null.
            ci = CertificateConfiguration.getCertificateInformation(Settings.pkcs11configDoc);

        } catch (IOException ex) {
            ex.printStackTrace(System.err);
        } catch (ParserConfigurationException ex) {
            ex.printStackTrace(System.err);
        } catch (SAXException ex) {
            ex.printStackTrace(System.err);
        }

        AvailableLibrariesFrame acf = null;
        try {
            acf = new AvailableLibrariesFrame(null, true, ci, false, true);
        } catch (Exception ex) {
            ExceptionHandlerClass.HandleException(ex, parentFrame);
            return;
        }
        acf.setVisible(true);
        // When the user asks to choose manually, a second chooser opens in manual mode.
        if (acf.getChooseManually()) {
            AvailableLibrariesFrame manualACF = null;
            try {
                manualACF = new AvailableLibrariesFrame(null, true, ci, true, false);
            } catch (Exception ex) {
                ex.printStackTrace(System.err);
            }
            manualACF.setVisible(true);
        }

        // Reads whatever library path KeyStoreGetter holds after the choosers have closed.
        String PKCLibrary = KeyStoreGetter.getPKCSLibrary();
        PKCS11Card p11 = null;
        try {
            p11 = new PKCS11Card(PKCLibrary);

        } catch (PKCS11CardException ex) {
            ex.printStackTrace(System.err);
        }

        SelectCertificateFrameNew scft = null;
        // Without the certificate list there is nothing to choose: the error is shown and the
        // recovery ends.
        try {
            scft = new SelectCertificateFrameNew(null, true, p11, null);
        } catch (NotWindowsOSException ex) {
            ExceptionHandlerClass.HandleException(ex, parentFrame);
            return;
        } catch (KeyStoreException ex) {
            ExceptionHandlerClass.HandleException(ex, parentFrame);
            return;
        } catch (PKCS11CardException ex) {
            ExceptionHandlerClass.HandleException(ex, parentFrame);
            return;
        } catch (CertificateException ex) {
            ExceptionHandlerClass.HandleException(ex, parentFrame);
            return;
        }
        scft.setVisible(true);
        // The dialog is disposed right after the chosen entry is read from it.
        KeyStoreEntry kse = scft.GetKeyStoreEntry();
        scft.dispose();
        // null when the password dialog is not confirmed; that value is still handed to the
        // thread.
        char[] password = GetPassword(null, true);
        int dllType;
        // The numeric type only separates one fixed library file name (1) from every other library
        // (2).
        if (PKCLibrary.endsWith("CCPkiP11.dll")) {
            dllType = 1;
        } else {
            dllType = 2;
        }

        WaitingForPrivateKeyFrame wfpkf = new WaitingForPrivateKeyFrame(null, true);
        WaitingForPrivateKeyThread wfpkt = new WaitingForPrivateKeyThread(kse, PKCLibrary, password, dllType, wfpkf);
        // The thread is started before the modal waiting frame is shown, because setVisible(true)
        // blocks this method until that frame closes; the result is read only afterwards.
        wfpkt.start();
        wfpkf.setVisible(true);
        keyStoreEntry = wfpkt.getReturnVal();
        // The thread keeps its error in lastException; it is shown here, and keyStoreEntry may
        // then be null.
        if (wfpkt.lastException != null) {
            ExceptionHandlerClass.HandleException(wfpkt.lastException, parentFrame);
        }
        // A recovered entry starts a fresh signing run.
        if (keyStoreEntry != null) {
            podpiszButtonActionPerformed(null);
        }

    }

    /**
     * Shows a modal password dialog and returns the typed characters, or null unless OK was
     * pressed; the dialog is disposed after its value is read.
     */
    private char[] GetPassword(JDialog parent, boolean nullable) {
        PasswordDialog passwordDialog = new PasswordDialog(parent, true);
        passwordDialog.setVisible(true);
        char[] retVal = passwordDialog.GetPassword();
        if (!passwordDialog.isOkPressed()) {
            retVal = null;
        }
        passwordDialog.dispose();
        return retVal;
    }
}
