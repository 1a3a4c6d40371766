/*
 * Shows the details of one XML signature in a Swing dialog: its certificates, its XAdES signature
 * policy, its signature and archive time stamps, and its encapsulated CRLs. Both constructors
 * first build the widgets in initComponents, then set the signature and call MyInit, which fills
 * the four tabs through XMLDocumentClass helpers. Each table that is filled has a list
 * (signatureList, timeStampList, crlList) kept in the same order as its rows. The button handlers
 * use the selected row index to pick from those lists. Choosing a row other than the first on the
 * signature tab opens a nested dialog for that signature, built with mainSignature false.
 */
package talvirio.frames;

import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.SignaturePolicyId;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;
import javax.xml.crypto.dsig.XMLSignature;

import talvirio.exceptions.ExceptionHandlerClass;
import talvirio.utils.CertificateOperation;
import talvirio.utils.DebugHelper;
import talvirio.utils.SignatureValidationHelper;
import talvirio.utils.XMLDocumentClass;

/**
 * Manager informacji o podpisie.
 * @see XMLDocumentClass
 * @see XMLSignature
 * @see X509Certificate
 * 
 */
public class SignInfoDialog extends javax.swing.JDialog {

    /**
     * Set only by the constructor that takes a document; the other constructor leaves it null, and
     * ShowCertificates() without arguments is the code that reads it.
     */
    private XMLDocumentClass doc;
    /**
     * These models are the DefaultTableModel instances installed on the tables in initComponents;
     * MyInit fetches them by cast, so it has to run after initComponents.
     */
    private DefaultTableModel signInfoTableModel;
    private DefaultTableModel timeStampsTableModel;
    private DefaultTableModel crlTableModel;

    /**
     * Filled only by ShowCertificates() without arguments, from the document's certificate list.
     */
    private List certList;
    /**
     * Row-aligned with signInfoTable: row n shows the signer certificate of element n, and
     * certInfoButtonActionPerformed opens element n for every row except 0.
     */
    private List signatureList;
    /**
     * Raw list holding TimeStampToken objects in table row order: signature time stamps first,
     * then archive time stamps.
     */
    private List timeStampList;
    /**
     * Same order as the crlTable rows; the save and detail handlers index it by the selected row.
     */
    private List<EncapsulatedCRLValue> crlList;
    private XMLSignature signature;
    /**
     * Assigned only when mainSignature is true and the signature list is not empty; otherwise it
     * stays null.
     */
    private X509Certificate mainCert;

    /**
     * Tworzy nową instancję SignInfoDialog
     * @param parent Okno matka.
     * @param modal Czy uzywane jako modalne.
     * @param doc Dokument XML z którego mają być pobierane informacje.
     */
    public SignInfoDialog(JDialog parent, boolean modal, XMLDocumentClass doc) {
        super(parent, modal);
        initComponents();
        // The document's first signature, unmarshalled as the verify button does it, is the one
        // shown.
        this.doc = doc;
        // An exception here, including IndexOutOfBoundsException from get(0) on an empty list,
        // goes to the handler, and signature keeps its default null when MyInit runs.
        try {
            this.signature = new SignatureValidationHelper(doc).getSignatureList().get(0);
        } catch (Exception e) {
            ExceptionHandlerClass.HandleException(e, this);
        }
        MyInit();
    }

    /**
     * Tworzy nową instancję SignInfoDialog
     * @param parent Okno matka.
     * @param modal Czy uzywane jako modalne.
     * @param signature Signature z którego mają być pobierane informacje.
     */
    public SignInfoDialog(JDialog parent, boolean modal, XMLSignature signature, boolean mainSignature) {
        super(parent, modal);
        // Field initializers run right after super returns, so mainSignature already holds its
        // default true here; this assignment replaces it before MyInit reads it.
        this.mainSignature = mainSignature;
        initComponents();
        this.signature = signature;
        MyInit();
    }

    private void MyInit() {
        // The casts hold because initComponents created all three tables with DefaultTableModel
        // instances.
        signInfoTableModel = (DefaultTableModel) signInfoTable.getModel();
        timeStampsTableModel = (DefaultTableModel) timeStampsTable.getModel();
        crlTableModel = (DefaultTableModel) crlTable.getModel();

        // Calls the overload that builds rows from the signature's own list rather than from doc,
        // which only the document constructor sets.
        ShowCertificates(1);
        ShowSignaturePolicy();
        ShowTimeStamps();
        ShowCRL();
    }

    /**
     * Zwraca kórką postać nazwy odróznionej.
     * @param name Nazwa do skrócenia.
     * @return Kórka postać nazwy odróznionej.
     */
    public static String GetShortName(String name) {
        // Keeps only the CN value. For example, "CN=Test CA,O=Org" gives "Test CA", and a name
        // ending in "CN=Root" gives "Root". A name without "CN=" is shown whole.
        int startIndex = name.indexOf("CN=");
        // No "CN=" was found, and that includes a lower-case "cn=" because indexOf is
        // case-sensitive, so the whole name is returned. A null name would already have thrown
        // NullPointerException at indexOf.
        if (startIndex == -1) {
            return name;
        }
        name.substring(startIndex);
        // The comma search starts at the CN position, so commas in earlier attributes are skipped,
        // and the + 3 below drops the "CN=" prefix. Example: for "O=Org,CN=Test CA,C=PL",
        // startIndex is 6 and endIndex is 16, giving substring(9, 16) = "Test CA".
        int endIndex = name.indexOf(",", startIndex);
        if (endIndex == -1) {
            return name.substring(startIndex + 3);
        } else {
            return name.substring(startIndex + 3, endIndex);
        }
    }

    /**
     * Adds one row per entry of the signature's list, reading each entry's signer certificate.
     * When mainSignature is true, the first row is labelled "Główny" and the rest "Kontrasygnata".
     * Otherwise every row, the first one included, is labelled "Kontrasygnata". Row order equals
     * list order, which certInfoButtonActionPerformed depends on.
     */
    private void ShowCertificates(int i) {
        // Replaces the field on each call, so the handlers index the same list this method drew
        // its rows from.
        signatureList = XMLDocumentClass.GetSignatureList(signature);
        Object[] o;
        X509Certificate cert;
        ListIterator<XMLSignature> it = signatureList.listIterator();
        // The hasNext guard lets an empty list leave the table empty instead of throwing
        // NoSuchElementException.
        if (mainSignature && it.hasNext()) {
            mainCert = XMLDocumentClass.GetCertificate(it.next());
            o = new Object[3];
            // Subject and issuer pass through GetShortName, so a principal such as
            // "CN=Signer,O=Org" is shown as "Signer".
            o[0] = GetShortName(mainCert.getSubjectX500Principal().getName());
            o[1] = GetShortName(mainCert.getIssuerX500Principal().getName());
            o[2] = "Główny";
            signInfoTableModel.addRow(o);
        }
        while (it.hasNext()) {
            cert = XMLDocumentClass.GetCertificate(it.next());
            o = new Object[3];
            o[0] = GetShortName(cert.getSubjectX500Principal().getName());
            o[1] = GetShortName(cert.getIssuerX500Principal().getName());
            o[2] = "Kontrasygnata";
            signInfoTableModel.addRow(o);
        }
    }

    /**
     * Fills the same table as the other overload, but from the document's certificate list, and
     * its first certificate is always labelled "Główny". It writes to a local mainCert and leaves
     * the field unchanged.
     */
    private void ShowCertificates() {
        Object[] o;
        X509Certificate mainCert;
        X509Certificate cert;
        certList = doc.GetCertificateList();
        ListIterator<X509Certificate> it = certList.listIterator();
        if (it.hasNext()) {
            mainCert = it.next();
            o = new Object[3];
            o[0] = GetShortName(mainCert.getSubjectX500Principal().getName());
            o[1] = GetShortName(mainCert.getIssuerX500Principal().getName());
            o[2] = "Główny";
            signInfoTableModel.addRow(o);
        }
        while (it.hasNext()) {
            cert = it.next();
            o = new Object[3];
            o[0] = GetShortName(cert.getSubjectX500Principal().getName());
            o[1] = GetShortName(cert.getIssuerX500Principal().getName());
            o[2] = "Kontrasygnata";
            signInfoTableModel.addRow(o);

        }
    }

    /**
     * With no policy identifier nothing changes, and implLabel keeps "Brak" from initComponents.
     * An implied policy only relabels it "Domniemana". An explicit policy hides the label and,
     * when both the policy id and its object identifier exist, enables the fields and fills them.
     */
    private void ShowSignaturePolicy() {
        SignaturePolicyIdentifier signaturePolicyIdentifier = XMLDocumentClass.GetPolicyIdentifier(signature);
        if (signaturePolicyIdentifier != null) {
            if (!signaturePolicyIdentifier.isImplied()) {
                implLabel.setVisible(false);
                SignaturePolicyId signaturePolicyId = signaturePolicyIdentifier.getSignaturePolicyId();
                if (signaturePolicyId != null) {
                    ObjectIdentifier objectIdentifier = signaturePolicyId.getSigPolicyId();
                    if (objectIdentifier != null) {
                        // The fields start disabled in initComponents and are enabled only here,
                        // so an explicit policy without an object identifier leaves them greyed
                        // out and empty.
                        descriptionLabel.setEnabled(true);
                        descriptionTextField.setEnabled(true);
                        identifierLabel.setEnabled(true);
                        identifierTextField.setEnabled(true);
                        qualifierLabel.setEnabled(true);
                        qualifyingTextField.setEnabled(true);
                        referenceLabel.setEnabled(true);
                        referenceTextPane.setEnabled(true);
                        String temp;
                        temp = objectIdentifier.getDescription();
                        // A null description or identifier leaves its field at the empty text it
                        // was created with.
                        if (temp != null) {
                            descriptionTextField.setText(temp);
                        }
                        temp = objectIdentifier.getIdentifer().getURI();
                        if (temp != null) {
                            identifierTextField.setText(temp);
                        }
                        // The two known qualifier constants map to the fixed texts "OIDAsURI" and
                        // "OIDAsURN", and any other qualifier shows its toString. No qualifier
                        // passes null to setText, which leaves the field empty.
                        if (objectIdentifier.getQualifier() != null) {
                            if (objectIdentifier.getQualifier().equals(Identifier.Qualifier.OID_AS_URI)) {
                                temp = "OIDAsURI";
                            } else {
                                if (objectIdentifier.getQualifier().equals(Identifier.Qualifier.OID_AS_URN)) {
                                    temp = "OIDAsURN";
                                } else {
                                    temp = objectIdentifier.getQualifier().toString();
                                }
                            }
                        } else {
                            temp = null;
                        }
                        qualifyingTextField.setText(temp);
                        // Each reference is followed by a newline, so references "a" and "b" give
                        // "a\nb\n". A null list leaves the pane untouched, while an empty list
                        // sets it to "".
                        StringBuffer buff = new StringBuffer();
                        List referenceList = objectIdentifier.getDocumentationReferences();
                        if (referenceList != null) {
                            ListIterator<String> it = referenceList.listIterator();
                            while (it.hasNext()) {
                                buff.append(it.next()).append("\n");
                            }
                            referenceTextPane.setText(buff.toString());
                        }
                    }
                }
            } else {
                // domniemana
                implLabel.setText("Domniemana");
            }
        }
    }

    /**
     * Signature time stamps are listed before archive ones. The second column reads "NIE" for
     * signature time stamps and "TAK" for archive time stamps.
     */
    private void ShowTimeStamps() {
        // Both lists are iterated without a null check, so these helpers have to return a list,
        // empty when there are no stamps.
        List signatrureTimeStamps = XMLDocumentClass.GetTimeStamps(signature);
        List archiveTimeStamps = XMLDocumentClass.GetArchiveTimeStamps(signature);
        timeStampList = new ArrayList<TimeStampToken>();
        SignatureTimeStamp sts;
        ArchiveTimeStamp ats;
        TimeStampToken token;
        Object[] o;

        // Znaczniki SignatureTimeStamp
        ListIterator it = signatrureTimeStamps.listIterator();
        while (it.hasNext()) {
            sts = (SignatureTimeStamp) it.next();
            token = sts.getTimeStampToken();
            // Adding the token in the same iteration as its row keeps the timeStampList index
            // equal to the table row, which tsaCertificateButtonActionPerformed relies on.
            timeStampList.add(token);
            o = new Object[2];
            o[0] = token.getTime().toString();
            o[1] = "NIE";
            timeStampsTableModel.addRow(o);
        }

        // Znaczniki ArchiveTimeStamp
        it = archiveTimeStamps.listIterator();
        while (it.hasNext()) {
            ats = (ArchiveTimeStamp) it.next();
            token = ats.getTimeStampToken();
            timeStampList.add(token);
            o = new Object[2];
            o[0] = token.getTime().toString();
            o[1] = "TAK";
            timeStampsTableModel.addRow(o);
        }
    }

    private void ShowCRL() {
        // crlList is iterated here and indexed later without a null check, so GetCRLList has to
        // return a list, empty when there are no CRLs.
        crlList = XMLDocumentClass.GetCRLList(signature);
        EncapsulatedCRLValue ecrlv;
        ListIterator<EncapsulatedCRLValue> it = crlList.listIterator();
        Object[] o;
        // The counter rises only for CRLs without an id, and i++ yields its old value before
        // incrementing. So ids null, "x", null give "bez_nazwy1.crl", "x", "bez_nazwy2.crl".
        int i = 1;
        String name;
        while (it.hasNext()) {
            ecrlv = it.next();
            name = ecrlv.getId();
            if (name == null) {
                name = "bez_nazwy" + i++ + ".crl";
            }
            o = new Object[1];
            o[0] = name;
            // The row text later becomes the proposed file name in SeaveCRL.
            crlTableModel.addRow(o);
        }
    }

    /**
     * Offers a save dialog for the CRL. Cancelling does nothing; on approval, the CRL's encoded
     * bytes are written to the chosen file.
     */
    private void SeaveCRL(EncapsulatedCRLValue ecrl, String name) {
        // The proposed path joins the chooser's current directory and the row name with a
        // backslash. For example, directory C:\crl and name bez_nazwy1.crl give
        // C:\crl\bez_nazwy1.crl.
        fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory().toString() + "\\" + name));
        int result = fileChooser.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            // try-with-resources closes, and therefore flushes, the buffered stream even when
            // getEncoded throws. CRL and I/O errors are printed and then passed to the handler.
            try (BufferedOutputStream bw = new BufferedOutputStream(new FileOutputStream(fileChooser.getSelectedFile()))) {
                byte[] crl = ecrl.getCRL().getEncoded();
                for (int i = 0; i < crl.length; i++) {
                    bw.write(crl[i]);
                }
            } catch (CRLException e) {
                e.printStackTrace();
                ExceptionHandlerClass.HandleException(e, this);
            } catch (IOException e) {
                e.printStackTrace();
                ExceptionHandlerClass.HandleException(e, this);
            }
        }
    }

    /**
     * Builds the four tabs and the close button. The tables start with no rows and fixed column
     * headings whose counts (3, 2, 1) match the Object arrays that the Show methods add.
     */
    private void initComponents() {

        fileChooser = new javax.swing.JFileChooser();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        signPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        signInfoTable = new javax.swing.JTable();
        certInfoButton = new javax.swing.JButton();
        policyPanel = new javax.swing.JPanel();
        implLabel = new javax.swing.JLabel();
        descriptionTextField = new javax.swing.JTextField();
        identifierTextField = new javax.swing.JTextField();
        qualifyingTextField = new javax.swing.JTextField();
        descriptionLabel = new javax.swing.JLabel();
        identifierLabel = new javax.swing.JLabel();
        qualifierLabel = new javax.swing.JLabel();
        referenceLabel = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        referenceTextPane = new javax.swing.JTextPane();
        timeStampPanel = new javax.swing.JPanel();
        tsaCertificateButton = new javax.swing.JButton();
        jScrollPane3 = new javax.swing.JScrollPane();
        timeStampsTable = new javax.swing.JTable();
        crlPanel = new javax.swing.JPanel();
        seaveButton = new javax.swing.JButton();
        detailsButton = new javax.swing.JButton();
        jScrollPane4 = new javax.swing.JScrollPane();
        crlTable = new javax.swing.JTable();
        closeButton = new javax.swing.JButton();

        // Closing the window disposes only this dialog, so a nested dialog can close without
        // closing its parent.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informacje o podpisie");
        setResizable(false);
        jTabbedPane1.setMaximumSize(new java.awt.Dimension(432, 250));

        jLabel1.setText("Certyfikaty użyte do podpisu");

        jScrollPane1.setAutoscrolls(true);

        signInfoTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
            },
            new String [] {
                "Wydany dla", "Wydany przez", "Podpis"
            }
        ));
        jScrollPane1.setViewportView(signInfoTable);

        certInfoButton.setText("Pokaż szczegóły");
        certInfoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                certInfoButtonActionPerformed(evt);
            }
        });

        GroupLayout signPanelLayout = new GroupLayout(signPanel);
        signPanel.setLayout(signPanelLayout);
        signPanelLayout.setHorizontalGroup(
            signPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(signPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(signPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE)
                    .addComponent(jLabel1)
                    .addComponent(certInfoButton))
                .addContainerGap())
        );
        signPanelLayout.setVerticalGroup(
            signPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(signPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(certInfoButton)
                .addContainerGap())
        );
        jTabbedPane1.addTab("Podpis", signPanel);

        policyPanel.setAutoscrolls(true);
        // Each policy component is placed at fixed pixel coordinates through AbsoluteConstraints;
        // a width or height of -1 keeps the component's preferred size.
        policyPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // "Brak" stays visible when the signature has no policy identifier, since
        // ShowSignaturePolicy changes the label only when one exists.
        implLabel.setText("Brak");
        policyPanel.add(implLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, -1, -1));

        descriptionTextField.setEnabled(false);
        policyPanel.add(descriptionTextField, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 50, 146, -1));

        identifierTextField.setEnabled(false);
        policyPanel.add(identifierTextField, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 80, 146, -1));

        qualifyingTextField.setEnabled(false);
        policyPanel.add(qualifyingTextField, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 110, 146, -1));

        descriptionLabel.setText("Opis");
        descriptionLabel.setEnabled(false);
        policyPanel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(230, 50, -1, -1));

        identifierLabel.setText("Identyfikator");
        identifierLabel.setEnabled(false);
        policyPanel.add(identifierLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(188, 80, -1, -1));

        qualifierLabel.setText("Kwalifikator identyfikatora");
        qualifierLabel.setEnabled(false);
        policyPanel.add(qualifierLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(125, 110, -1, -1));

        referenceLabel.setText("Referencje");
        referenceLabel.setEnabled(false);
        policyPanel.add(referenceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 120, -1, -1));

        referenceTextPane.setEnabled(false);
        jScrollPane2.setViewportView(referenceTextPane);

        policyPanel.add(jScrollPane2, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 142, 400, 50));

        jTabbedPane1.addTab("Polityka podpisu", policyPanel);

        tsaCertificateButton.setText("Pokaż certyfikat TSA");
        tsaCertificateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tsaCertificateButtonActionPerformed(evt);
            }
        });

        timeStampsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
            },
            new String [] {
                "Data", "Czy archiwalny"
            }
        ));
        jScrollPane3.setViewportView(timeStampsTable);

        GroupLayout timeStampPanelLayout = new GroupLayout(timeStampPanel);
        timeStampPanel.setLayout(timeStampPanelLayout);
        timeStampPanelLayout.setHorizontalGroup(
            timeStampPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(timeStampPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tsaCertificateButton)
                .addContainerGap(276, Short.MAX_VALUE))
            .addComponent(jScrollPane3, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 417, Short.MAX_VALUE)
        );
        timeStampPanelLayout.setVerticalGroup(
            timeStampPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, timeStampPanelLayout.createSequentialGroup()
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 161, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tsaCertificateButton)
                .addContainerGap())
        );
        jTabbedPane1.addTab("Znacznik czasu", timeStampPanel);

        seaveButton.setText("Zapisz CRL");
        seaveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                seaveButtonActionPerformed(evt);
            }
        });

        detailsButton.setText("Pokaż szczegóły");
        detailsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                detailsButtonActionPerformed(evt);
            }
        });

        crlTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
            },
            new String [] {
                "Adres listy"
            }
        ));
        jScrollPane4.setViewportView(crlTable);

        GroupLayout crlPanelLayout = new GroupLayout(crlPanel);
        crlPanel.setLayout(crlPanelLayout);
        crlPanelLayout.setHorizontalGroup(
            crlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(crlPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(crlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE)
                    .addGroup(crlPanelLayout.createSequentialGroup()
                        .addComponent(seaveButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(detailsButton)))
                .addContainerGap())
        );
        crlPanelLayout.setVerticalGroup(
            crlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, crlPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(crlPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(seaveButton)
                    .addComponent(detailsButton))
                .addContainerGap())
        );
        jTabbedPane1.addTab("Listy CRL", crlPanel);

        closeButton.setText("Zamknij");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(closeButton, GroupLayout.Alignment.TRAILING)
                    .addComponent(jTabbedPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(closeButton)
                .addContainerGap())
        );
        // pack sizes the dialog to the layouts' preferred sizes, and the earlier
        // setResizable(false) keeps it at that size.
        pack();
    }

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        DebugHelper.logIfIsDebug(evt);
        dispose();
    }

    /**
     * Does nothing without a selection. Row 0 opens the certificate chain of this dialog's
     * signature. Any other row opens a nested modal SignInfoDialog for that entry of
     * signatureList, with mainSignature false.
     */
    private void certInfoButtonActionPerformed(java.awt.event.ActionEvent evt) {
        DebugHelper.logIfIsDebug(evt);
        final int selection = signInfoTable.getSelectedRow();
        if (selection != -1) {
            X509CertificateDialog dialog;
            // Row 0 is resolved through the dialog's own signature rather than
            // signatureList.get(0), even in nested dialogs where that row is labelled
            // "Kontrasygnata".
            if (selection == 0) {
                CertificateOperation co = new CertificateOperation();
                X509Certificate signercert = XMLDocumentClass.GetCertificate(signature);
                try {
                    X509Certificate[] chain = co.GetChain(signercert);
                    // When GetChain returns null, a one-element array still lets the certificate
                    // dialog show the signer certificate alone. Exceptions from building the chain
                    // or the dialog are printed and then shown through the handler.
                    if (chain == null) {
                        chain = new X509Certificate[1];
                        chain[0] = signercert;
                    }
                    dialog = new X509CertificateDialog(null, true, chain);
                    dialog.setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    ExceptionHandlerClass.HandleException(e, this);
                }
            } else {
                // The nested dialog is modal with this dialog as its parent, so setVisible blocks
                // until it closes.
                SignInfoDialog sid = new SignInfoDialog(this, true, (XMLSignature) signatureList.get(selection), false);
                sid.setVisible(true);
            }
        }
    }

    private void seaveButtonActionPerformed(java.awt.event.ActionEvent evt) {
        DebugHelper.logIfIsDebug(evt);
        final int selection = crlTable.getSelectedRow();
        if (selection != -1) {
            // Passes the visible row text, either the CRL id or a generated bez_nazwyN.crl name,
            // as the proposed file name.
            SeaveCRL(crlList.get(selection), crlTableModel.getValueAt(selection, 0).toString());
        }
    }

    private void tsaCertificateButtonActionPerformed(java.awt.event.ActionEvent evt) {
        DebugHelper.logIfIsDebug(evt);
        final int selection = timeStampsTable.getSelectedRow();
        if (selection != -1) {
            // Picks the token by row index and needs a cast because timeStampList is a raw List.
            // If GetChain returns null, only the TSA certificate itself is shown.
            TimeStampToken token = (TimeStampToken) timeStampList.get(selection);
            CertificateOperation co = new CertificateOperation();
            try {
                X509Certificate[] chain = co.GetChain(token.getTSACertificate());
                if (chain == null) {
                    chain = new X509Certificate[1];
                    chain[0] = token.getTSACertificate();
                }
                X509CertificateDialog dialog = new X509CertificateDialog(null, true, chain);
                dialog.setVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionHandlerClass.HandleException(e, this);
            }
        }
    }

    private void detailsButtonActionPerformed(java.awt.event.ActionEvent evt) {
        DebugHelper.logIfIsDebug(evt);
        final int selection = crlTable.getSelectedRow();
        if (selection != -1) {
            // Opens the selected row's CRL in a modal X509CRLDialog that has no parent window.
            X509CRLDialog crl = new X509CRLDialog(null, true, crlList.get(selection).getCRL());
            crl.setVisible(true);
        }
    }

    /**
     * Uruchomienie z wiersza poleceń.
     * @param args Argument linii poleceń.
     */
    public static void main(String args[]) {
        // Runs on the event dispatch thread through invokeLater. The dialog gets a new, never
        // shown JDialog as parent, a null signature and mainSignature true, and closing its window
        // ends the JVM with status 0.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                SignInfoDialog dialog = new SignInfoDialog(new javax.swing.JDialog(), true, null, true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Decides whether the first certificate row is labelled "Główny". It stays true for the
     * document constructor and for main, and is false for nested dialogs opened from
     * certInfoButtonActionPerformed.
     */
    private boolean mainSignature = true;
    private javax.swing.JButton certInfoButton;
    private javax.swing.JButton closeButton;
    private javax.swing.JPanel crlPanel;
    private javax.swing.JTable crlTable;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JTextField descriptionTextField;
    private javax.swing.JButton detailsButton;
    private javax.swing.JFileChooser fileChooser;
    private javax.swing.JLabel identifierLabel;
    private javax.swing.JTextField identifierTextField;
    private javax.swing.JLabel implLabel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JPanel policyPanel;
    private javax.swing.JLabel qualifierLabel;
    private javax.swing.JTextField qualifyingTextField;
    private javax.swing.JLabel referenceLabel;
    private javax.swing.JTextPane referenceTextPane;
    private javax.swing.JButton seaveButton;
    private javax.swing.JTable signInfoTable;
    private javax.swing.JPanel signPanel;
    private javax.swing.JPanel timeStampPanel;
    private javax.swing.JTable timeStampsTable;
    private javax.swing.JButton tsaCertificateButton;
    // End of variables declaration
}
