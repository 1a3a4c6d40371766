/*
 * Shows a DOM Document in a dialog in two ways: as a tree built by XMLTreeModel and drawn by
 * XMLCellRenderer, and as the plain text of the document serialized through an identity
 * Transformer. The tree tab has buttons that collapse or expand every row. The constructor calls
 * initComponents before filling jTextPane1 and jTree1. Any failure while filling them is printed
 * and passed to ExceptionHandlerClass.HandleException with the dialog, and the remaining steps are
 * skipped. main is a test run that parses a fixed file and opens the dialog on the event thread.
 */
package talvirio.frames;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import talvirio.exceptions.ExceptionHandlerClass;
import talvirio.utils.DebugHelper;
import talvirio.utils.XMLCellRenderer;
import talvirio.utils.XMLParserClass;
import talvirio.utils.XMLTreeModel;

/**
 * GUI dialog, which displays XML document as text and tree
 */

public class XMLDocumentFrame extends javax.swing.JDialog {

    /**
     * Model built from the document in the constructor and installed on jTree1.
     */
    private TreeModel treeModel;   

    /**
     * The document is used twice, serialized for the text tab and wrapped in XMLTreeModel for the
     * tree tab. If serialization throws, the tree never gets the document's model and keeps the
     * one new JTree() gave it.
     */
    public XMLDocumentFrame(JDialog parent, boolean modal, Document doc) {
       
       super(parent,modal);
       try {
           initComponents();
           ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
           TransformerFactory tf = TransformerFactory.newInstance();
           // With no stylesheet, newTransformer returns an identity transformer, so the text is
           // the document copied as it is, without added indentation.
           Transformer trans = tf.newTransformer();
           trans.transform(new DOMSource(doc),new StreamResult(byteOutput));
           // The transformer writes UTF-8 (its default output encoding), so the bytes are read as UTF-8.
           jTextPane1.setText(byteOutput.toString("UTF-8"));

           // zalewanie modelu drzewa

           treeModel = new XMLTreeModel(doc);
           
           DefaultTreeCellRenderer cellRenderer = new XMLCellRenderer();
           jTree1.setModel(treeModel);
           jTree1.setCellRenderer(cellRenderer);
           // Hides the document root node itself; expandRow(0) then opens whatever node sits in
           // the first visible row.
           jTree1.setRootVisible(false);
           jTree1.expandRow(0);
       }catch(TransformerException e){
           e.printStackTrace();
           ExceptionHandlerClass.HandleException(e, this);
       }catch(TransformerFactoryConfigurationError e){
           e.printStackTrace();
           ExceptionHandlerClass.HandleException(e, this);
       }catch(Exception e1){
           // Reached for any other Exception, such as UnsupportedEncodingException from
           // byteOutput.toString or a failure while building the tree model.
           e1.printStackTrace();
           ExceptionHandlerClass.HandleException(e1,this);
       }
    }

    /**
     * Creates every widget, wires the three buttons to their handlers and lays out both tabs;
     * jTextPane1 and jTree1 stay null until this runs.
     */
    private void initComponents() {

        jTabbedPane1 = new javax.swing.JTabbedPane();
        formatedPanel = new javax.swing.JPanel();
        treePanel = new javax.swing.JScrollPane();
        jTree1 = new javax.swing.JTree();
        collapsButton = new javax.swing.JButton();
        expandButton = new javax.swing.JButton();
        notFormatedPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();
        closeButton = new javax.swing.JButton();

        // The window's close box disposes the dialog, while the Zamknij button only hides it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Treść dokumentu XML");

        treePanel.setViewportView(jTree1);

        collapsButton.setText("Zwiń");
        collapsButton.setPreferredSize(new java.awt.Dimension(67, 23));
        collapsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                collapsButtonActionPerformed(evt);
            }
        });

        expandButton.setText("Rozwiń");
        expandButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                expandButtonActionPerformed(evt);
            }
        });

        GroupLayout formatedPanelLayout = new GroupLayout(formatedPanel);
        formatedPanel.setLayout(formatedPanelLayout);
        formatedPanelLayout.setHorizontalGroup(
            formatedPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, formatedPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(formatedPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(treePanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 458, Short.MAX_VALUE)
                    .addGroup(formatedPanelLayout.createSequentialGroup()
                        .addComponent(collapsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(expandButton)))
                .addContainerGap())
        );
        formatedPanelLayout.setVerticalGroup(
            formatedPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, formatedPanelLayout.createSequentialGroup()
                .addComponent(treePanel, GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(formatedPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(expandButton)
                    .addComponent(collapsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jTabbedPane1.addTab("Sformatowany", formatedPanel);

        jScrollPane1.setViewportView(jTextPane1);

        GroupLayout notFormatedPanelLayout = new GroupLayout(notFormatedPanel);
        notFormatedPanel.setLayout(notFormatedPanelLayout);
        notFormatedPanelLayout.setHorizontalGroup(
            notFormatedPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 478, Short.MAX_VALUE)
        );
        notFormatedPanelLayout.setVerticalGroup(
            notFormatedPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE)
        );
        jTabbedPane1.addTab("Niesformatowany", notFormatedPanel);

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
                    .addComponent(jTabbedPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 483, Short.MAX_VALUE)
                    .addComponent(closeButton, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        // The tabbed pane's height is fixed at 396, so when the dialog is made taller the flexible
        // gap above the close button takes the extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 396, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 17, Short.MAX_VALUE)
                .addComponent(closeButton))
        );

        // Sizes the dialog to the layout's preferred sizes.
        pack();
    }

    private void RemoveWhiteSpace(Node node)
    {
        NodeList nodeList = node.getChildNodes();
        for(int i=0 ; i < nodeList.getLength();i++)
        {
            Node tempNode = nodeList.item(i);
            if(tempNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
            {
                RemoveWhiteSpace(tempNode);
                
            } else if(tempNode.getNodeType() == org.w3c.dom.Node.TEXT_NODE)
            {
                if(tempNode.getNodeValue().startsWith("\n"))
                {
                    node.removeChild(tempNode);
                    i--;
                }
            }
        }
    }

    /**
     * Hiding a modal dialog returns control to the code that called setVisible(true).
     */
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        
            DebugHelper.logIfIsDebug(evt);
        
            this.setVisible(false);
    }

    /**
     * Collapses rows from the bottom up. Collapsing a row hides its children and shrinks the row
     * count, so the index then restarts at the new last row, k-1. Example: 5 rows, where row 2 is
     * open with children in rows 3 and 4. i passes 5, 4 and 3 with no change, then collapsing row
     * 2 drops the count to 3, and i restarts at 2 and goes down to 1. The loop ends when i reaches
     * 0, so row 0 is never passed to collapseRow.
     */
    private void collapsButtonActionPerformed(java.awt.event.ActionEvent evt) {

            DebugHelper.logIfIsDebug(evt);

            //zewnetrzna petla

            int i = jTree1.getRowCount();//ilosc wierszy w drzewie
            int k = jTree1.getRowCount();

            // wewnetrzna petla

            while (i>0)
            {               
                jTree1.collapseRow(i);

                //sprawdzenie czy przypadkiem liczba wierszy sie nie zmienila

                if (k==jTree1.getRowCount())
                {
                    i--;
                }
                else
                {
                    k=jTree1.getRowCount();
                    i=k-1;
                }
            }
    }

    /**
     * Expands rows from the top down. getRowCount is re-read on every pass, so children revealed
     * by expanding row i get later indices and are expanded in turn, at any depth. Example: in
     * rows A, B, where A has two children, expanding row 0 raises the count to 4, and rows 1
     * onward are then visited.
     */
    private void expandButtonActionPerformed(java.awt.event.ActionEvent evt) {

            DebugHelper.logIfIsDebug(evt);
            
            int i;
            i=0;

            // przechodzimy przez wszystkie wiersze i je rozwijamy

            do
            {
                jTree1.expandRow(i);
                i++;
            }while (i<=jTree1.getRowCount());
    }

    // test klasy

    public static void main(String args[]) throws Exception {
        
        // The file is parsed before the thread switch; doc is final so that the anonymous Runnable
        // can capture it.
        final Document doc = XMLParserClass.GetXMLDocument(new File("nasztest.xml"));

        // Swing components are built and shown on the event dispatch thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                
                XMLDocumentFrame dialog = new XMLDocumentFrame(null,true,doc);
                // Exits the JVM when the window's close box is clicked.
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {

                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    private javax.swing.JButton closeButton;
    private javax.swing.JButton collapsButton;
    private javax.swing.JButton expandButton;
    private javax.swing.JPanel formatedPanel;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTextPane jTextPane1;
    /**
     * Shared by the constructor, which installs the model, and by both button handlers, which
     * change which of its rows are expanded.
     */
    private javax.swing.JTree jTree1;
    private javax.swing.JPanel notFormatedPanel;
    private javax.swing.JScrollPane treePanel;
}
