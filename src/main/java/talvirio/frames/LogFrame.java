/*
 * Shows a non-modal dialog whose table lists verification steps ('Etap') with their state
 * ('Stan'), built and made visible before a ValidationThread is started with this dialog and the
 * document. Rows are appended through AddLog, either as text or as XAdESVerifier result codes
 * turned into labels. setFirstError stores one message, shown when a row marked 'Błąd' is clicked.
 * MyInit must run after initComponents because it caches the table model that AddLog writes to.
 */
package talvirio.frames;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.xml.crypto.dsig.XMLSignature;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import talvirio.exceptions.ExceptionHandlerClass;
import talvirio.utils.DebugHelper;
import talvirio.utils.LabelSettings;
import talvirio.utils.ValidationThread;
import talvirio.utils.XMLDocumentClass;
import talvirio.xades.XAdESVerifier;

public class LogFrame extends JDialog {

    /**
     * Message shown for every row marked 'Błąd'; null until setFirstError receives a non-null
     * value.
     */
    private String _firstError;

    /**
     * The dialog is shown before validation starts so rows can appear while it runs; a failure
     * starting the thread goes to ExceptionHandlerClass.
     */
    public LogFrame(JFrame parent, XMLDocumentClass doc) {
        super(parent, false);
        initComponents();
        MyInit();
        this.setVisible(true);
        try {
            ValidationThread vt = new ValidationThread(this, doc);
            vt.start();
        } catch (Exception e) {
            ExceptionHandlerClass.HandleException(e, this);
        }
    }

    /**
     * Same flow as the constructor above, with the signature also handed to ValidationThread.
     */
    public LogFrame(JFrame parent, XMLDocumentClass doc, XMLSignature signature) {
        super(parent, false);
        initComponents();
        MyInit();
        this.setVisible(true);
        try {
            ValidationThread vt = new ValidationThread(this, doc, signature);
            vt.start();
        } catch (Exception e) {
            ExceptionHandlerClass.HandleException(e, this);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        closeButton = new JButton();
        titlePanel = new TitlePanel("Weryfikacja podpisu", new Color(21,21,21), true);
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Weryfikacja podpisu");
        setMinimumSize(new Dimension(350, 340));
        getContentPane().setLayout(new AbsoluteLayout());

        // Two read-only string columns, step and state, starting with no rows.
        jTable1.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String []  {"Etap", "Stan"}
        ) {
            Class[] types = new Class []  {
                java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean []  {
                false, false
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTable1MouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable1);
        // The state column is fixed at 120 px, while the step column may range from 150 to 350 px.
        jTable1.getColumnModel().getColumn(0).setMinWidth(150);
        jTable1.getColumnModel().getColumn(0).setMaxWidth(350);
        jTable1.getColumnModel().getColumn(1).setMinWidth(120);
        jTable1.getColumnModel().getColumn(1).setMaxWidth(120);

        // AbsoluteLayout places the title in the top 70 px, the table below it and the close
        // button under the table.
        getContentPane().add(jScrollPane1, new AbsoluteConstraints(10, 80, 330, 180));

        closeButton.setText("Zamknij");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        getContentPane().add(closeButton, new AbsoluteConstraints(270, 270, -1, -1));
         getContentPane().add(titlePanel, new AbsoluteConstraints(0, 0, 350, 70));
        
        pack();
    }// </editor-fold>

    private void closeButtonActionPerformed(ActionEvent evt) {
        DebugHelper.logIfIsDebug(evt);
        dispose();
    }

    /**
     * Opens an explanation only for rows whose state is 'Błąd', joining the step name with
     * _firstError.
     */
    private void jTable1MouseClicked(MouseEvent evt) {
        JTable target = (JTable) evt.getSource();
        int row = target.getSelectedRow();
        if (jTable1.getModel().getValueAt(row, 1).toString() == "Błąd") {
            JOptionPane cleanupPane = new JOptionPane(jTable1.getModel().getValueAt(row,0).toString() + ": " + _firstError, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION, null) {
                @Override
                public int getMaxCharactersPerLineCount()
                {
                    return 58;
                }
            };

            cleanupPane.setVisible(true);
            JOptionPane.showMessageDialog(this, formatTextForJOptionPane(jTable1.getModel().getValueAt(row,0).toString() + ": " + _firstError), "Przyczyna błedu walicacji", JOptionPane.INFORMATION_MESSAGE);
        }

    }

    /**
     * Wraps text in a 600 px wide HTML table cell so a long message wraps instead of widening the
     * dialog.
     */
    public String formatTextForJOptionPane(String text) {
        return "<html><TABLE WIDTH=100% BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD WIDTH=600><P ALIGN=LEFT>" + text + "</P>" + "</TD></TR>" + "</TABLE>" + "</html>";
    }

    // Variables declaration - do not modify
    DefaultTableModel defaultTableModel;
    private JButton closeButton;
    private JScrollPane jScrollPane1;
    private JTable jTable1;
    private JPanel titlePanel;
    // End of variables declaration

    private void MyInit() {
        // Caches the model that AddLog writes to; it must follow initComponents, which creates the
        // table.
        defaultTableModel = (DefaultTableModel) jTable1.getModel();
        
        LabelSettings ls = LabelSettings.getSettings(this.getClass().getSimpleName());
        if (ls != null) {
            ls.setTitlePanel((TitlePanel) this.titlePanel);
        }    

    }

    /**
     * Appends a row with the state text exactly as given.
     */
    public void AddLog(String logType, String result) {
        Object[] o = new Object[2];
        o[0] = logType;
        o[1] = result;
        defaultTableModel.addRow(o);
    }

    /**
     * Turns an XAdESVerifier result code into its label; any other code leaves the state cell
     * null.
     */
    public void AddLog(String logType, int result) {
        Object[] o = new Object[2];
        o[0] = logType;
        switch (result) {
            case XAdESVerifier.INVALID:
                o[1] = "Błąd";
                break;
            case XAdESVerifier.VALID:
                o[1] = "OK";
                break;
            case XAdESVerifier.NOTPREZENT:
                o[1] = "Brak";
                break;
            case XAdESVerifier.CANNOTVERIFY:
                o[1] = "Nie można zweryfikować";
                break;
        }
        defaultTableModel.addRow(o);
    }

    /**
     * Removes the literal '<|>' and '<||>' markers; a null error leaves the earlier message in
     * place.
     */
    public void setFirstError(String error) {
        if (error != null) {
            _firstError = error.replace("<|>", "").replace("<||>", "");
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Starts with no parent and no document.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new LogFrame(null, null).setVisible(true);
            }
        });
    }

}
