/*
 * Modal dialog that lists certificates from the Windows store or from a PKCS#11 card and lets the
 * user pick one that is allowed for signing. Both public constructors turn their source into a
 * list of KeyStoreEntry and pass it to the private constructor. That constructor fills a
 * read-only, sortable table in list order and preselects the row remembered in currentFrameIndex.
 * Wybierz maps the sorted view row back to the list, checks EnableSigningCertificateSettings, and
 * only then stores the entry and hides the dialog. Anuluj clears the stored entry. After
 * setVisible returns, GetKeyStoreEntry yields the choice or null.
 */
package talvirio.frames;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import talvirio.exceptions.ExceptionHandlerClass;
import talvirio.exceptions.NotWindowsOSException;
import talvirio.exceptions.PKCS11CardException;
import talvirio.keyStoreHandling.CertificateAttributesGetter;
import talvirio.keyStoreHandling.CertificateRetriever;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.keyStoreHandling.KeyStoreOperations;
import talvirio.keyStoreHandling.PKCS11Card;
import talvirio.utils.Center;
import talvirio.utils.EnableSigningCertificateSettings;
import talvirio.utils.ExpireDateCellRenderer;
import talvirio.utils.LabelSettings;
import talvirio.utils.Settings;

/**
 * Modalne okno wyboru certyfikatu z magazynu Windows albo z karty. Tabela jest sortowana, a
 * certyfikaty nieważne lub bez wystawcy są oznaczone (ExpireDateCellRenderer). Po zamknięciu
 * GetKeyStoreEntry() zwraca wybrany wpis, a null po rezygnacji.
 */
public class SelectCertificateFrameNew extends JDialog {

    /**
     * Wiersz zaznaczony przy ostatnim wyborze; zaznaczany znowu przy następnym otwarciu.
     */
    public static int currentFrameIndex = 0;
    /**
     * Rows are added in the order of this list, so a model row index is also a list index. The
     * cell renderer receives the same list.
     */
    private final List<KeyStoreEntry> entries;
    /**
     * Stays null until a permitted certificate is chosen, and Anuluj sets it back to null.
     */
    private KeyStoreEntry keyStoreEntry = null;

    public SelectCertificateFrameNew(JDialog parent, boolean modal, String podpiszText) throws KeyStoreException, NotWindowsOSException {
        // Errors while reading the Windows store leave the constructor as the declared exceptions,
        // and no dialog is created.
        this(parent, modal, KeyStoreOperations.getTableEntries(CertificateRetriever.getWindowsCertStore()), podpiszText);
    }

    public SelectCertificateFrameNew(JDialog parent, boolean modal, PKCS11Card p11, String podpiszText) throws NotWindowsOSException, KeyStoreException, PKCS11CardException, CertificateException {
        // The null check lives in a static helper because nothing may run before this(...) in a
        // constructor.
        this(parent, modal, tableEntries(p11), podpiszText);
    }

    private static List<KeyStoreEntry> tableEntries(PKCS11Card p11) throws KeyStoreException, PKCS11CardException, CertificateException {
        if (p11 == null) {
            // A missing card turns into a PKCS11CardException with a user-facing message instead
            // of a NullPointerException.
            throw new PKCS11CardException("Nie można odczytać certyfikatów z karty");
        }
        return p11.getTableEntries();
    }

    /**
     * entries must be assigned before initComponents, which builds the ExpireDateCellRenderer from
     * this list.
     */
    private SelectCertificateFrameNew(JDialog parent, boolean modal, List<KeyStoreEntry> entries, String podpiszText) throws KeyStoreException {
        super(parent, modal);
        this.entries = entries;
        initComponents();
        // A null or empty text leaves the button label as "Wybierz".
        if (podpiszText != null && podpiszText.length() > 0) {
            chooseButton.setText(podpiszText);
        }
        DefaultTableModel model = (DefaultTableModel) certificateTable.getModel();
        try {
            for (KeyStoreEntry kse : entries) {
                model.addRow(new Object[]{kse.getSubjectCN(), kse.getIssuerCN(),
                        new CertificateAttributesGetter(kse.getX509cert()).getSerialNumberAsString(), kse.getExpirationDate()});
            }
        } catch (IOException e) {
            // An IOException while reading a serial number is wrapped, so the constructor declares
            // only KeyStoreException. Rows added before the failure are lost along with the
            // dialog.
            throw new KeyStoreException(e);
        }
        // currentFrameIndex is static and shared by all instances, so a stale value can exceed the
        // list. For example, an index of 3 with 2 entries selects nothing. The table is still
        // unsorted at this point, so the view index equals the model index.
        if (currentFrameIndex < entries.size()) {
            certificateTable.setRowSelectionInterval(currentFrameIndex, currentFrameIndex);
        }

        LabelSettings ls = LabelSettings.getSettings(this.getClass().getSimpleName());
        if (ls != null) {
            ls.setTitlePanel((TitlePanel) titlePanel);
        }
        getContentPane().setBackground(Settings.backgroundColor);
        Center.center(this);
    }

    private void initComponents() {
        titlePanel = new TitlePanel("Wybór certyfikatu", new Color(21, 21, 21), true);
        certificateTable = new JTable();
        chooseButton = new JButton();
        cancelButton = new JButton();

        // Hiding keeps the instance readable after the modal call. Closing through the frame
        // leaves keyStoreEntry unchanged, which is null unless Wybierz succeeded earlier.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle("Wybór certyfikatu");
        setResizable(false);
        getContentPane().setLayout(new AbsoluteLayout());

        certificateTable.setModel(new DefaultTableModel(new Object[][]{},
                new String[]{"Wystawiony dla", "Wystawiony przez", "Nr. seryjny", "Data wygaśnięcia"}) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // No cell can be edited; the table is only for choosing a row.
                return false;
            }
        });
        // Once the user sorts, view row numbers no longer match model rows.
        // chooseButtonActionPerformed converts them for this reason.
        certificateTable.setAutoCreateRowSorter(true);
        certificateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // DefaultTableModel reports Object.class for every column, so this renderer paints all
        // four columns.
        certificateTable.setDefaultRenderer(Object.class, new ExpireDateCellRenderer(entries));
        certificateTable.getColumnModel().getColumn(0).setPreferredWidth(180);
        certificateTable.getColumnModel().getColumn(1).setPreferredWidth(140);
        certificateTable.getColumnModel().getColumn(2).setPreferredWidth(130);
        certificateTable.getColumnModel().getColumn(3).setPreferredWidth(100);

        chooseButton.setText("Wybierz");
        chooseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chooseButtonActionPerformed(evt);
            }
        });
        cancelButton.setText("Anuluj");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                keyStoreEntry = null;
                setVisible(false);
            }
        });

        getContentPane().add(titlePanel, new AbsoluteConstraints(0, 0, 580, 70));
        getContentPane().add(new JScrollPane(certificateTable), new AbsoluteConstraints(10, 80, 560, 160));
        getContentPane().add(chooseButton, new AbsoluteConstraints(290, 250, 180, -1));
        getContentPane().add(cancelButton, new AbsoluteConstraints(480, 250, 90, -1));
        ((JPanel) getContentPane()).setPreferredSize(new java.awt.Dimension(580, 290));
        pack();
    }

    /**
     * Certyfikat spoza listy dozwolonych (EnableSigningCertificateSettings) nie jest przyjmowany.
     */
    private void chooseButtonActionPerformed(ActionEvent evt) {
        int row = certificateTable.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected. The dialog then stays open with a
        // hint.
        if (row < 0) {
            JOptionPane.showMessageDialog(this, "Wybierz certyfikat z listy.", "Brak certyfikatu", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // For example, after sorting by expiry date, view row 0 may be model row 2. Only the model
        // index is valid for entries.get.
        row = certificateTable.convertRowIndexToModel(row);
        KeyStoreEntry kse = entries.get(row);
        try {
            if (!EnableSigningCertificateSettings.EnablesSigning(kse)) {
                JOptionPane.showMessageDialog(this, "Podpisywanie wskazanym certyfikatem jest zabronione", "Podpisywanie zabronione", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        } catch (IOException e) {
            // A failure to read the permission settings is shown through the handler. The dialog
            // stays open and nothing is stored.
            ExceptionHandlerClass.HandleException(e, this);
            return;
        }
        // The model index is remembered. A new dialog starts unsorted, where that index is also
        // the view row to preselect.
        currentFrameIndex = row;
        keyStoreEntry = kse;
        setVisible(false);
    }

    public KeyStoreEntry GetKeyStoreEntry() {
        return keyStoreEntry;
    }

    private JButton cancelButton;
    private JTable certificateTable;
    private JButton chooseButton;
    private JPanel titlePanel;
}
