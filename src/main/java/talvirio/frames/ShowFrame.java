/*
 * Dialog that lets the user choose how to view a signed document: in the system browser or as an
 * XML tree. The constructor builds the Swing components first. It then disables the XML tree
 * button when the signature data or the signed file reaches the size limit, and centres the
 * dialog. The browser button opens a modal waiting dialog while a WaitingThread works on the
 * shared document. The XML button opens an XMLDocumentFrame on the document's DOM and then
 * disposes this dialog.
 */
package talvirio.frames;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

import talvirio.exceptions.ExceptionHandlerClass;
import talvirio.utils.Center;
import talvirio.utils.DebugHelper;
import talvirio.utils.LabelSettings;
import talvirio.utils.WaitingThread;
import talvirio.utils.XMLDocumentClass;

/**
 * Okno z wyborem sposobu prezentacji podpisanego pliku.
 *
 */
public class ShowFrame extends JDialog
{

    /**
     * Size limit in KiB, compared against lengths integer-divided by 1024. A length of 102400
     * gives 100 and disables the XML preview, while 102399 gives 99 and leaves it enabled.
     */
    private static final int previewXMLLimit = 100;
    /**
     * Signed file, preset as the save chooser's initial selection; may be null.
     */
    private File fileName;
    /**
     * Signature document shared with the preview actions; may be null, as main passes it.
     */
    private XMLDocumentClass doc;

    /**
     * Tworzy nowy obiekt okna ShowFrame
     * @param parent okno rodzica
     * @param modal true jesli okno ma byc modalne
     * @param doc dokument podpisu do wyświetlenia
     * @param file nazwa pliku podpisywanego
     * @throws IOException
     * @throws ParserConfigurationException
     */
    public ShowFrame(java.awt.Frame parent, boolean modal, XMLDocumentClass doc, File file) throws IOException, ParserConfigurationException
    {

        super(parent, modal);
        // Must run before the size checks below, because they call methods on formatXMLButton,
        // which is only created here.
        initComponents();
        this.doc = doc;
        fileName = file;

        if (doc != null)
        {

            // Either this check or the file check below can disable the button on its own; if both
            // match, they set the same state twice.
            if (doc.GetBase64File().length() / 1024 >= previewXMLLimit)
            {

                formatXMLButton.setEnabled(false);
                formatXMLButton.setToolTipText("Podgląd dokumentu w formacie XML nie jest możliwy z powodu zbyt dużego rozmiaru pliku");

            }

        }

        if (file != null)
        {

            // File.length() gives the size in bytes, so the same KiB limit applies to the signed
            // file.
            if (fileName.length() / 1024 >= previewXMLLimit)
            {

                formatXMLButton.setEnabled(false);
                formatXMLButton.setToolTipText("Podgląd dokumentu w formacie XML nie jest możliwy z powodu zbyt dużego rozmiaru pliku");

            }

            // Pre-fills the save chooser so that ChoseFileName opens on the signed file's name.
            saveFileChooser.setSelectedFile(file);

        }

        //apply label settings to the title panel
        LabelSettings ls = LabelSettings.getSettings(this.getClass().getSimpleName());
        // Settings are looked up by the simple class name "ShowFrame"; with no entry, the title
        // panel keeps the defaults from initComponents.
        if (ls != null)
        {

            // The field is typed JPanel but initComponents creates a TitlePanel, so the cast
            // holds.
            ls.setTitlePanel((TitlePanel) titlePanel);

        }

        //umieszczenie okna na ekranie
        Center.center(this);

    }

    /**
     * Builds every component and GroupLayout; the title panel sits on top, the two buttons in one
     * row, and the info label strip at the bottom.
     */
    @SuppressWarnings("unchecked")
    private void initComponents()
    {

        saveFileChooser = new JFileChooser();
        systemBrowserButton = new JButton();
        formatXMLButton = new JButton();
        // Created as a TitlePanel so that LabelSettings can later restyle it through the cast in
        // the constructor.
        titlePanel = new TitlePanel("Podgląd dokumentu", new Color(21, 21, 21), true);
        jPanel3 = new JPanel();
        infoLabel1 = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Wybierz sposób wyświetlenia");
        setBackground(new Color(233, 238, 244));
        systemBrowserButton.setText("<html> <p align = 'center'> Domyślna<br> przeglądarka </p> <html>");
        systemBrowserButton.setMaximumSize(new java.awt.Dimension(85, 60));
        systemBrowserButton.setMinimumSize(new java.awt.Dimension(85, 60));
        // The layouts below add both buttons at preferred size, so 135x51 is the size actually
        // shown rather than the min/max of 85x60.
        systemBrowserButton.setPreferredSize(new java.awt.Dimension(135, 51));
        // Hover listeners only swap the hint text in infoLabel1; clicks go through the
        // ActionListener.
        systemBrowserButton.addMouseListener(new MouseAdapter()
        {

            public void mouseEntered(MouseEvent evt)
            {

                systemBrowserButtonMouseEntered(evt);

            }

            public void mouseExited(MouseEvent evt)
            {

                systemBrowserButtonMouseExited(evt);

            }

        });
        systemBrowserButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {

                systemBrowserButtonActionPerformed(evt);

            }

        });

        formatXMLButton.setText("Format XML");
        formatXMLButton.setMaximumSize(new java.awt.Dimension(85, 60));
        formatXMLButton.setMinimumSize(new java.awt.Dimension(85, 60));
        formatXMLButton.setPreferredSize(new java.awt.Dimension(135, 51));
        formatXMLButton.addMouseListener(new MouseAdapter()
        {

            public void mouseEntered(MouseEvent evt)
            {

                formatXMLButtonMouseEntered(evt);

            }

            public void mouseExited(MouseEvent evt)
            {

                formatXMLButtonMouseExited(evt);

            }

        });
        formatXMLButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent evt)
            {

                formatXMLButtonActionPerformed(evt);

            }

        });

        titlePanel.setPreferredSize(new java.awt.Dimension(420, 70));

        GroupLayout titlePanelLayout = new GroupLayout(titlePanel);
        titlePanel.setLayout(titlePanelLayout);
        titlePanelLayout.setHorizontalGroup(
                titlePanelLayout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 405, Short.MAX_VALUE));
        titlePanelLayout.setVerticalGroup(
                titlePanelLayout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 70, Short.MAX_VALUE));

        jPanel3.setBackground(new Color(254, 254, 254));
        // A one-pixel light-grey line on the top edge only separates the hint strip from the
        // buttons.
        jPanel3.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.lightGray));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoLabel1, GroupLayout.PREFERRED_SIZE, 365, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(30, Short.MAX_VALUE)));
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(Alignment.LEADING)
                .addComponent(infoLabel1, GroupLayout.DEFAULT_SIZE, 21, Short.MAX_VALUE));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(49, 49, 49)
                .addComponent(systemBrowserButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(33, 33, 33)
                .addComponent(formatXMLButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(53, Short.MAX_VALUE))
                .addComponent(titlePanel, GroupLayout.DEFAULT_SIZE, 405, Short.MAX_VALUE)
                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(titlePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(formatXMLButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(systemBrowserButton, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Sizes the dialog from the preferred sizes set above; the constructor calls Center.center
        // afterwards, once this size is known.
        pack();

    }

    /**
     * Returns the chosen file only when the user approves the save dialog; cancel or a chooser
     * error both yield null.
     */
    private File ChoseFileName()
    {

        int returnVal = saveFileChooser.showSaveDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION)
        {

            return saveFileChooser.getSelectedFile();

        }

        return null;

    }

    /**
     * Writes the DOM unchanged to the file through a default TransformerFactory transformer, which
     * serialises the tree without applying a stylesheet.
     */
    private void SaveXAdES(File file, Document doc) throws IOException, TransformerException, TransformerFactoryConfigurationError
    {

        OutputStream os = new FileOutputStream(file);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer trans = tf.newTransformer();
        trans.transform(new DOMSource(doc), new StreamResult(os));
        os.close();

    }

    /**
     * Any exception not caught here propagates out of the event handler.
     */
    private void systemBrowserButtonActionPerformed(ActionEvent evt)
    {
        DebugHelper.logIfIsDebug(evt);
        try
        {

            // The parent must be a Frame for this cast; main supplies a JFrame.
            WaitingForPreviewFrame wfpf = new WaitingForPreviewFrame((Frame) getParent(), true);
            WaitingThread wt = new WaitingThread(doc, wfpf);
            // The worker is started before setVisible because showing a modal dialog blocks this
            // thread until the dialog closes. Starting it afterwards would only run the work once
            // the waiting dialog was gone.
            wt.start();
            wfpf.setVisible(true);

        }
        catch (DOMException e)
        {

            // A DOM error is reported, but the dialog stays open so the user can pick the other
            // option.
            ExceptionHandlerClass.HandleException(e, this);

        }
        catch (TransformerFactoryConfigurationError e)
        {

            // A transformer factory configuration error is reported and this dialog is then
            // closed.
            ExceptionHandlerClass.HandleException(e, this);
            this.dispose();

        }

    }

    /**
     * After setVisible returns, the XML frame is disposed and so is this dialog, so the choice is
     * used once.
     */
    private void formatXMLButtonActionPerformed(ActionEvent evt)
    {
        DebugHelper.logIfIsDebug(evt);
        XMLDocumentFrame frame = new XMLDocumentFrame(this, true, doc.GetDocument());
        frame.setVisible(true);
        frame.dispose();
        this.dispose();

    }

    /**
     * Hover hint shown in the bottom strip and cleared on exit.
     */
    private void systemBrowserButtonMouseEntered(MouseEvent evt)
    {

        infoLabel1.setText("Otwiera dokument w domyślnej przeglądarce systemowej");

    }

    private void systemBrowserButtonMouseExited(MouseEvent evt)
    {

        // Null empties the label so no stale hint stays after the pointer leaves.
        infoLabel1.setText(null);

    }

    private void formatXMLButtonMouseEntered(MouseEvent evt)
    {

        infoLabel1.setText("Otwiera w nowym oknie dokument jako drzewo XML");

    }

    private void formatXMLButtonMouseExited(MouseEvent evt)
    {

        infoLabel1.setText(null);

    }

    /**
     * Standalone launcher that builds the dialog on the event dispatch thread, without a document
     * or file.
     */
    public static void main(String[] args)
    {

        EventQueue.invokeLater(new Runnable()
        {

            public void run()
            {

                ShowFrame dialog = null;
                try
                {

                    // With doc and file both null, the constructor skips both size checks, so the
                    // XML button stays enabled.
                    dialog = new ShowFrame(new javax.swing.JFrame(), true, null, null);

                }
                catch (IOException ex)
                {

                    ex.printStackTrace();

                }
                catch (ParserConfigurationException ex)
                {

                    ex.printStackTrace();

                }
                // Closing the demo dialog ends the whole JVM, since nothing else keeps it alive.
                dialog.addWindowListener(new java.awt.event.WindowAdapter()
                {

                    public void windowClosing(java.awt.event.WindowEvent e)
                    {

                        System.exit(0);

                    }

                });
                dialog.setVisible(true);

            }

        });

    }

    /**
     * Component fields are assigned only in initComponents, which the constructor calls first.
     */
    private JButton formatXMLButton;
    private JLabel infoLabel1;
    private JPanel jPanel3;
    private JFileChooser saveFileChooser;
    private JButton systemBrowserButton;
    private JPanel titlePanel;
    

}
