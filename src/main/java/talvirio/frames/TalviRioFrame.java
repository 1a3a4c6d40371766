/*
 * Main window for either verifying a signed document or signing a file from disk, depending on
 * which constructor is used. The signing constructor hides Weryfikuj and stores the provider
 * choice in GlobalPreferences. The verification constructor keeps the given document and hides the
 * signing and provider buttons. Both constructors apply the Polish UIManager texts, build the same
 * layout, and finish in MyInit, which sets the labels and button states through ShowDocument. doc
 * and file are shared state: a successful signing replaces them, and preview and verify use
 * whatever they currently hold.
 */
package talvirio.frames;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.xml.crypto.dsig.XMLSignature;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import talvirio.VerifyApplet;
import talvirio.exceptions.ExceptionHandlerClass;
import talvirio.keyStoreHandling.KeyStoreGetter;
import talvirio.utils.Center;
import talvirio.utils.GlobalPreferences;
import talvirio.utils.LabelSettings;
import talvirio.utils.Settings;
import talvirio.utils.SignatureValidationHelper;
import talvirio.utils.XMLDocumentClass;

/**
 * Główne okno apletów weryfikacji (VerifyApplet) i podpisywania plików z dysku
 * (SigningFromDiscApplet). Aplet pokazuje je jako osobne okno albo osadza jego zawartość.
 */
public class TalviRioFrame extends JFrame {

    /**
     * null until a document is passed in or a signing succeeds. ShowDocument disables Weryfikuj
     * and Podgląd while it is null.
     */
    private XMLDocumentClass doc;
    /**
     * Set only after a successful signing. In verification mode it stays null and is passed to
     * ShowFrame as null.
     */
    private File file;
    private final JApplet applet;
    /**
     * One KeyStoreGetter is kept per window and passed to every SignFrame opened from it.
     */
    private final KeyStoreGetter keyStoreGetter = new KeyStoreGetter();

    /**
     * Polskie napisy standardowych okien Swing (komunikaty, wybór pliku).
     */
    public static void UIPl() {
        // UIManager.put changes application-wide defaults. Every option pane and file chooser
        // created afterwards, not only this window's, uses these texts.
        UIManager.put("OptionPane.yesButtonText", "Tak");
        UIManager.put("OptionPane.noButtonText", "Nie");
        UIManager.put("OptionPane.cancelButtonText", "Anuluj");
        UIManager.put("OptionPane.okButtonText", "OK");
        UIManager.put("FileChooser.openButtonText", "Otwórz");
        UIManager.put("FileChooser.saveButtonText", "Zapisz");
        UIManager.put("FileChooser.cancelButtonText", "Anuluj");
        UIManager.put("FileChooser.openDialogTitleText", "Otwórz");
        UIManager.put("FileChooser.saveDialogTitleText", "Zapisz");
        UIManager.put("FileChooser.lookInLabelText", "Szukaj w:");
        UIManager.put("FileChooser.saveInLabelText", "Zapisz w:");
        UIManager.put("FileChooser.fileNameLabelText", "Nazwa pliku:");
        UIManager.put("FileChooser.filesOfTypeLabelText", "Pliki typu:");
        UIManager.put("FileChooser.acceptAllFileFilterText", "Wszystkie pliki");
    }

    /**
     * Okno podpisywania plików z dysku.
     * @param isWindowsStore true - certyfikat z magazynu Windows, false - z karty (PKCS#11)
     */
    public TalviRioFrame(boolean isWindowsStore, JApplet applet) {
        this.applet = applet;
        UIPl();
        initComponents("Podpisywanie plików z dysku");
        verifyButton.setVisible(false);
        try {
            // If the provider choice cannot be stored, the error is reported and the window is
            // still built.
            GlobalPreferences.getInstance().setIsWindowsProviderSelected(isWindowsStore);
        } catch (Exception e) {
            ExceptionHandlerClass.HandleException(e, this);
        }
        MyInit();
    }

    /**
     * Okno weryfikacji dokumentu podpisanego; doc może być null, gdy strona przekazała zły plik.
     */
    public TalviRioFrame(XMLDocumentClass doc, JApplet applet) {
        this.applet = applet;
        this.doc = doc;
        UIPl();
        initComponents("Weryfikacja podpisu");
        signButton.setVisible(false);
        providerButton.setVisible(false);
        MyInit();
    }

    private void MyInit() {
        // MyInit runs after initComponents because ShowDocument writes to labels and buttons
        // created there.
        ShowDocument();
        LabelSettings ls = LabelSettings.getSettings(this.getClass().getSimpleName());
        if (ls != null) {
            ls.setTitlePanel((TitlePanel) titlePanel);
        }
        getContentPane().setBackground(Settings.backgroundColor);
        Center.center(this);
    }

    private void initComponents(String title) {
        titlePanel = new TitlePanel(title, new Color(21, 21, 21), true);
        documentLabel = new JLabel();
        typeLabel = new JLabel();
        signButton = new JButton("Podpisz plik");
        providerButton = new JButton("Dostawca certyfikatu");
        verifyButton = new JButton("Weryfikuj");
        previewButton = new JButton("Podgląd");
        closeButton = new JButton("Zamknij");

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(title);
        setResizable(false);
        getContentPane().setLayout(new AbsoluteLayout());

        signButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                signButtonActionPerformed(evt);
            }
        });
        providerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                providerButtonActionPerformed(evt);
            }
        });
        verifyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                verifyButtonActionPerformed(evt);
            }
        });
        previewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                previewButtonActionPerformed(evt);
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setOpaque(false);
        buttonPanel.add(signButton);
        buttonPanel.add(providerButton);
        buttonPanel.add(verifyButton);
        buttonPanel.add(previewButton);
        buttonPanel.add(closeButton);

        getContentPane().add(titlePanel, new AbsoluteConstraints(0, 0, 640, 70));
        getContentPane().add(documentLabel, new AbsoluteConstraints(10, 80, 620, -1));
        getContentPane().add(typeLabel, new AbsoluteConstraints(10, 102, 620, -1));
        getContentPane().add(buttonPanel, new AbsoluteConstraints(0, 130, 640, 40));
        ((JPanel) getContentPane()).setPreferredSize(new java.awt.Dimension(640, 175));
        pack();
    }

    private void ShowDocument() {
        // With no document, both labels are cleared or replaced and the two buttons below are
        // disabled.
        if (doc == null) {
            documentLabel.setText("Brak dokumentu");
            typeLabel.setText("");
        } else {
            documentLabel.setText("Dokument: " + doc.GetFileName());
            // GetType is used as an index into SIGNS, so the type must lie within that array.
            typeLabel.setText("Podpis: " + XMLDocumentClass.SIGNS[doc.GetType()]);
        }
        // Verification needs a document whose type is XADESA or later. Preview needs only a
        // document.
        verifyButton.setEnabled(doc != null && doc.GetType() >= XMLDocumentClass.XADESA);
        previewButton.setEnabled(doc != null);
    }

    private static int SignatureCount(XMLDocumentClass d) {
        // Counts XML-DSig Signature elements anywhere in the document, counter-signatures
        // included. A document without a parsed DOM counts as 0.
        return d.GetDocument() == null ? 0 : d.GetDocument().getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").getLength();
    }

    /**
     * Wybór pliku, podpis w SignFrame (on sam otwiera wybór certyfikatu), zapis podpisanego
     * dokumentu z rozszerzeniem .xades. Bez apletu SignFrame niczego nie zapisuje.
     */
    private void signButtonActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            File f = fc.getSelectedFile();
            XMLDocumentClass d = new XMLDocumentClass(f);
            // The counts before and after are compared to tell whether SignFrame added a
            // signature. For example, 0 before and 1 after continues. Equal counts, as after a
            // cancel, return without changing the window.
            int before = SignatureCount(d);
            SignFrame sf = new SignFrame(this, d, keyStoreGetter, null);
            sf.setVisible(true);
            // The SignFrame is disposed once setVisible returns. Its effect is read only from the
            // document afterwards.
            sf.dispose();
            if (SignatureCount(d) <= before) {
                return;
            }
            // The type is recomputed so that the labels and the Weryfikuj state match the newly
            // signed document.
            d.ComputeSignetureType();
            doc = d;
            file = f;
            ShowDocument();
            JFileChooser save = new JFileChooser();
            // The proposed name is the source path with SignFrame.extension appended, so the
            // original file is not offered for overwriting.
            save.setSelectedFile(new File(f.getPath() + SignFrame.extension));
            if (save.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                // If the save dialog is declined, the signed document stays in doc but nothing is
                // written.
                doc.SaveXAdES(save.getSelectedFile());
                JOptionPane.showMessageDialog(this, "Podpisany dokument zapisano w pliku:\n" + save.getSelectedFile(), "Podpis", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception e) {
            // Errors from reading, signing or saving all end here. A SaveXAdES failure happens
            // after doc and file have already been replaced.
            ExceptionHandlerClass.HandleException(e, this);
        }
    }

    private void providerButtonActionPerformed(ActionEvent evt) {
        try {
            new ChooseProviderFrame(this, true).setVisible(true);
        } catch (Exception e) {
            ExceptionHandlerClass.HandleException(e, this);
        }
    }

    /**
     * Każdy podpis (z kontrasygnatami) dostaje własne okno przebiegu weryfikacji.
     */
    private void verifyButtonActionPerformed(ActionEvent evt) {
        try {
            // A null list is treated the same as an empty one.
            List<XMLSignature> signatures = new SignatureValidationHelper(doc).getSignatureList();
            if (signatures != null) {
                for (XMLSignature signature : signatures) {
                    // One LogFrame is constructed for each signature with the document and that
                    // signature. Nothing else is done with the instance here.
                    new LogFrame(this, doc, signature);
                }
            }
        } catch (Exception e) {
            ExceptionHandlerClass.HandleException(e, this);
        }
    }

    private void previewButtonActionPerformed(ActionEvent evt) {
        try {
            // file is null in verification mode. In signing mode it is the file that was last
            // signed.
            ShowFrame sf = new ShowFrame(this, true, doc, file);
            sf.setVisible(true);
        } catch (Exception e) {
            ExceptionHandlerClass.HandleException(e, this);
        }
    }

    /**
     * Okno osadzone w aplecie weryfikacji zamyka strona (CloseApplet); osobne okno zamyka się samo.
     */
    private void closeButtonActionPerformed(ActionEvent evt) {
        // Identity of the content pane shows whether this frame's contents were placed in a
        // VerifyApplet. Only then is closing left to the applet; otherwise the frame disposes
        // itself.
        if (applet instanceof VerifyApplet && applet.getContentPane() == getContentPane()) {
            ((VerifyApplet) applet).CloseWindow();
        } else {
            dispose();
        }
    }

    private JButton closeButton;
    private JLabel documentLabel;
    private JButton previewButton;
    private JButton providerButton;
    private JButton signButton;
    private JPanel titlePanel;
    private JLabel typeLabel;
    private JButton verifyButton;
}
