/*
 * Shows the entries of one KeyStore in a read-only, single-selection Swing table with subject,
 * issuer, serial number and expiry columns, and remembers the entry the user selects. The entry
 * list is loaded once in the constructor: first through the reflective getTableEntries, then
 * through getTableEntriesCC if that throws. The inner model reads rows straight from that list,
 * and the selection listener maps the selected row index back to the same list.
 */
package talvirio.keyStoreHandling;

import java.awt.Dimension;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class KeyStoreTable extends JTable implements ListSelectionListener{

	protected List<KeyStoreEntry> tableEntries;
	private KeyStoreEntry selectedKSEntry;
	private KeyStore ks;
	
	KeyStoreOperations kso = new KeyStoreOperations();
	
	public KeyStoreTable(KeyStore ks) throws KeyStoreException {
		this.ks = ks;
		try {
			this.tableEntries = KeyStoreOperations.getTableEntries(this.ks);
		}
		catch(KeyStoreException e) {
			this.tableEntries = KeyStoreOperations.getTableEntriesCC(this.ks);
		}
		
		//Get the selection model for row selection.
		ListSelectionModel rowSM = this.getSelectionModel(); 		
		rowSM.addListSelectionListener(this);
		
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// tableModel is a field initializer, so it already exists when the constructor body runs.
		// The model must be set before columns are configured, because the column model is created
		// from it.
		this.setModel(tableModel);
		
		// Only the first three columns get a preferred width; the expiry column keeps the default.
		this.getColumnModel().getColumn(0).setPreferredWidth(200);
		this.getColumnModel().getColumn(1).setPreferredWidth(100);
		this.getColumnModel().getColumn(2).setPreferredWidth(100);
		
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setPreferredScrollableViewportSize(new Dimension(550, 100));
	}

	private static final String[] columnNames = {"Wystawiony dla","Wystawiony przez","Nr. seryjny", "Data wygaśnięcia"};

	private AbstractTableModel tableModel = new AbstractTableModel() {

		public String getColumnName(int col) {return columnNames[col]; }

		public int getRowCount() { return tableEntries.size(); }

		public int getColumnCount() { return columnNames.length; }

		public Object getValueAt(int row, int col) {

			try {
				KeyStoreEntry entry = tableEntries.get(row);

				switch(col) 
				{
				case 0: 
					return entry.getSubjectCN();
				case 1: 
					return entry.getIssuerCN();
				case 2: 
					// The serial string is rebuilt from the certificate each time the cell is
					// painted. An IOException from the getter is printed and the cell shows null.
					return (new CertificateAttributesGetter(entry.getX509cert())).getSerialNumberAsString();
				case 3: 
					return entry.getExpirationDate();
				}

			} 
			catch (IOException e) {e.printStackTrace();}

			return null;
		}

		public boolean isCellEditable(int row, int col) { return false; }
	};

	public void valueChanged(ListSelectionEvent e) {
		
		// Repaints even for intermediate adjusting events, before they are filtered out.
		this.repaint();
		//Ignore extra messages.
		if (e.getValueIsAdjusting()) return; 		
		ListSelectionModel lsm = (ListSelectionModel)e.getSource(); 		
		if (lsm.isSelectionEmpty()) { 			
			selectedKSEntry=null;
		} 
		else { 	
			// With SINGLE_SELECTION the minimum index is the only selected row. It indexes
			// tableEntries directly, which stays valid because the view is neither sorted nor
			// filtered.
			int selectedRow = lsm.getMinSelectionIndex();	
			selectedKSEntry = tableEntries.get(selectedRow);
		} 
	}

	public KeyStoreEntry getSelectedEntry() {
		return selectedKSEntry;
	} 

}
