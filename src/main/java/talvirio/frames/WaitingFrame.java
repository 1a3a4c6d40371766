package talvirio.frames;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;

import org.w3c.dom.Document;

import talvirio.exceptions.ExceptionHandlerClass;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.utils.Settings;
import talvirio.utils.XMLDocumentClass;
import talvirio.xades.XAdESSign;

/**
 * 
 * Okno siedzące do podpisywania 
 */
public class WaitingFrame extends JDialog {

    private JLabel jLabel1;
    private JProgressBar jProgressBar1;
    private JPanel pnlBackground;

    /** 
        Konstruktor API usługi
        @param parent    okno z którego uruchamiana jest usłua
        @param modal     modalność  okna
        @param base      pilk xml po kodowany base 64
        @param parentt    rodzic
        @param doc       pilk xml z podpisywanym dokumentem
        @param ksEntry   wpis z kluczem

        Konstruktor kontroluje podpisywane pillya i okna
     */
    public WaitingFrame(JFrame parent, boolean modal,
            String base, JDialog parentt, XMLDocumentClass doc, KeyStoreEntry ksEntry) {
        super(parent, modal);
        final XAdESSign sign;


        initComponents();
        // The previous dialog is closed before this one is shown, so parentt must not be null.
        parentt.dispose();

        sign = XAdESSign.getInstance();
        // Set before the dialog is shown, as a modal one is shown until it is hidden.
        pnlBackground.setBackground(Settings.backgroundColor);

        // Signing runs in its own thread, started before the dialog is shown, so the dialog shows
        // while it lasts: for a modal dialog setVisible blocks until the dialog is hidden.
        new Thread() {
            public void run() {
                try {
                    // The signed result replaces the content of doc. Passed is reached only if
                    // Sign throws nothing; otherwise the label keeps its in-progress text and the
                    // handler is given this dialog.
                    doc.SetDocument(sign.Sign(doc.GetBase64File(), ksEntry, doc));

                    Passed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ExceptionHandlerClass.HandleException(ex, WaitingFrame.this);
                }
            }
        }.start();
        this.setVisible(true);

    }

    /** Konstruktor API  uśługi
     * @param parent     okno z którego uruchamiana jest usłua
     * @param modal      modalność okna
     * @param documnent  plik xml z podpisywanym dokumntem
     * @param parentt    okno rodzica
     * @param doc        plik xml z podpisywanym dokumntem
     * @param ksEntry    wpis
     */
    public WaitingFrame(JFrame parent, boolean modal,
            Document documnent, JDialog parentt, XMLDocumentClass doc, KeyStoreEntry ksEntry) {
        super(parent, modal);
        final XAdESSign sign;

        // Here the signer is fetched before the components are built, unlike the String
        // constructor.
        sign = XAdESSign.getInstance();

        initComponents();
        parentt.dispose();
        pnlBackground.setBackground(Settings.backgroundColor);

        new Thread() {
            public void run() {
                try {
                    // Same flow as the String constructor, signing doc's Base64 content.
                    doc.SetDocument(sign.Sign(doc.GetBase64File(), ksEntry, doc));
                    Passed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ExceptionHandlerClass.HandleException(ex, WaitingFrame.this);
                }
            }
        }.start();
        this.setVisible(true);

    }

    /**
     * Konstruktor API usługi 

     * @param parent okno z którego uruchamiana jest usłua
     * @param modal modalność okna
     * @param file lista z podpisywanymi plików
     * @param parentt okno rodzica
     * @param doc plik xml z podpisywanym dokumntenem
     * @param ksEntry wpis
     */
    public WaitingFrame(JFrame parent, boolean modal,
            List file, JDialog parentt, XMLDocumentClass doc, KeyStoreEntry ksEntry) {
        super(parent, modal);
        final XAdESSign sign;

        sign = XAdESSign.getInstance();

        initComponents();
        parentt.dispose();
        pnlBackground.setBackground(Settings.backgroundColor);

        new Thread() {
            public void run() {
                try {
                    // Here the given list is signed rather than doc's Base64 content.
                    doc.SetDocument(sign.Sign(file, ksEntry, doc));
                    Passed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ExceptionHandlerClass.HandleException(ex, WaitingFrame.this);
                }
            }
        }.start();
        this.setVisible(true);

    }

    private void initComponents() {

        pnlBackground = new JPanel();
        jLabel1 = new JLabel();
        jProgressBar1 = new JProgressBar();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Podpisywanie załącznika");
        // The dialog never packs smaller than 570 by 407.
        setMinimumSize(new Dimension(570, 407));

        jLabel1.setText("Trwa składanie podpisu elektronicznego...");

        jProgressBar1.setDoubleBuffered(true);
        jProgressBar1.setIndeterminate(true);

        GroupLayout pnlBackgroundLayout = new GroupLayout(pnlBackground);
        pnlBackground.setLayout(pnlBackgroundLayout);
        pnlBackgroundLayout.setHorizontalGroup(
            pnlBackgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlBackgroundLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlBackgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, pnlBackgroundLayout.createSequentialGroup()
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 227, GroupLayout.PREFERRED_SIZE)
                        .addGap(45, 45, 45))
                    .addGroup(pnlBackgroundLayout.createSequentialGroup()
                        .addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE)
                        .addContainerGap()))
                )
        );
        pnlBackgroundLayout.setVerticalGroup(
            pnlBackgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pnlBackgroundLayout.createSequentialGroup()
                .addGap(29, 29, 29)
                .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(32, 32, 32))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pnlBackground, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pnlBackground, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );

        pack();
    }

    /**
     * Ustawia komunikat o pomyślnym zakończeniu podpisu
     */
    public void Passed() {
        jLabel1.setText("Podpis zakończony powodzeniem.");
        // Indeterminate mode is switched off first so the value is shown. 100 is the default
        // maximum, so the bar appears full.
        jProgressBar1.setIndeterminate(false);
        jProgressBar1.setValue(100);
    }

    /**
     * Ustawia komunikat o nieudanym podpisaniu dokumentu
     */
    public void Faild() {
        // Only the label changes; the progress bar keeps its current state.
        jLabel1.setText("Nieudało się podpisać dokumentu.");
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                // The cast picks the String constructor, since a bare null would fit the String,
                // Document and List overloads alike.
                WaitingFrame dialog = new WaitingFrame(new JFrame(), true, (String) null, null, null, null);
                dialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosing(WindowEvent e) {
                        // Closing this launcher dialog ends the whole JVM.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
