/*
 * Shows the contents of one X509CRL in a two-tab Swing dialog. The General tab lists header fields
 * and some extensions as label/value rows, and clicking a row shows its full value in the pane
 * below. The second tab lists each revoked serial number with its revocation date. Selecting an
 * entry fills a details table with its serial, date, extensions as hex dumps and a reason-code
 * row, and clicking a details row copies its value into the text pane. The string fields that
 * label the rows are also the keys the click handler matches, and the formatted values cached by
 * SetMainTable are read back there.
 */
package talvirio.frames;

import java.awt.event.KeyEvent;
import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Iterator;

import javax.swing.table.DefaultTableModel;

public class X509CRLDialog extends javax.swing.JDialog {

	/**
	 * Creates new form X509CRLDialog
	 */
	public X509CRLDialog(java.awt.Frame parent, boolean modal, X509CRL i_crl) {
		super(parent, modal);
		// The list must be stored before MyInit, and initComponents must build the tables before
		// MyInit fills their models.
		crl = i_crl;
		initComponents();
		MyInit();
	}

	/**
	 * Runs once at construction. Both tables start empty, so calling it again would append
	 * duplicate rows.
	 */
	private void MyInit() {
		SetMainTable();
		SetRevokedTable();
	}

	/**
	 * Adds one row per field present in the list. Optional fields and extensions that are absent
	 * are skipped rather than shown empty, and four display strings are cached in fields for
	 * mainTableActionPerformed.
	 */
	private void SetMainTable() {
		DefaultTableModel mainTableModel = (DefaultTableModel) mainTable.getModel();
		// One array is reused for every row; DefaultTableModel.addRow copies its values into a new
		// row vector, so later writes do not alter rows already added.
		Object[] objects = new Object[2];
		String temp = new String();
		/* wersja */
		objects[0] = versionName;
		objects[1] = "V" + crl.getVersion();
		mainTableModel.addRow(objects);
		/* wystawca */
		objects[0] = issuerName;
		// The table shows the issuer in RFC 1779 form on one line, while the click handler shows a
		// one-attribute-per-line form.
		objects[1] = crl.getIssuerX500Principal().getName("RFC1779");
		mainTableModel.addRow(objects);
		/* Data wprowadzenia */
		objects[0] = inDataName;
		objects[1] = (crl.getThisUpdate()).toGMTString();
		mainTableModel.addRow(objects);
		/* Następna aktualizacja */
		// nextUpdate is optional in a CRL; without it the row is left out.
		if (crl.getNextUpdate() != null) {
			objects[0] = actualizationDataName;
			objects[1] = (crl.getNextUpdate()).toGMTString();
			mainTableModel.addRow(objects);
		}
		/* Algorytm podpisu */
		objects[0] = algorithmName;
		objects[1] = (crl.getSigAlgName());
		mainTableModel.addRow(objects);
		/* Identyfikator klucza urzędu */
		byte[] auth_key_id = crl.getExtensionValue("2.5.29.35");
		if (auth_key_id != null) {
			// GetFormated with start 12 drops the first six encoded bytes and spaces the remaining
			// hex by byte, and the cached string keeps the label and "=" in front.
			keyIdent = keyIdentName + "=" + GetFormated(auth_key_id, 12);
			objects[0] = keyIdentName;
			objects[1] = keyIdent;
			mainTableModel.addRow(objects);
		}
		/* Numer Listy CRL */
		byte[] listNR = crl.getExtensionValue("2.5.29.20");
		if (listNR != null) {
			// Starting at hex digit 8 skips four header bytes. For example, bytes 04 04 02 02 01
			// 2C give " 01 2C", which becomes "012C" and then 300.
			String nr = GetFormated(listNR, 8);
			nr = nr.replace(" ", "");
			listNumber = new BigInteger(nr, 16);
			objects[0] = listNumberName;
			objects[1] = listNumber.toString(10);
			mainTableModel.addRow(objects);
		}

		listNR = crl.getExtensionValue("2.5.29.46");
		if (listNR != null) {
			// The bytes are decoded with the platform charset only to find URL text. Any "ldap"
			// and "http" addresses are located by search rather than by parsing the structure.
			CRLList = new String(listNR);
			temp = "[1]Najświeższa lista CRL" + "\n" + "   Nazwa punktu dystrybucji:" + "\n" + "     Pełna nazwa:";
			int start = CRLList.indexOf("ldap");
			int end = CRLList.indexOf("http");
			if (start != -1) {
				// When the HTTP address follows, the LDAP address ends two characters before it,
				// so the bytes just ahead of the next address are left out of it.
				if (end > start) {
					temp = temp + "\n" + "       Adres\nURL=" + CRLList.substring(start, end - 2);

				} else {
					temp = temp + "\n" + "       Adres\nURL=" + CRLList.substring(start);
				}
			}
			// The searches are swapped so the HTTP address is cut the same way at a following LDAP
			// address. Each scheme contributes at most one address, found by its first occurrence.
			start = CRLList.indexOf("http");
			end = CRLList.indexOf("ldap");

			if (start != -1) {
				if (end > start) {
					// An LDAP address after it ends the HTTP address the same way.
					temp = temp + "\n" + "       Adres\nURL=" + CRLList.substring(start, end - 2);

				} else {
					temp = temp + "\n" + "       Adres\nURL=" + CRLList.substring(start);
				}
			}
			CRLList = temp;
			objects[0] = CRLListName;
			objects[1] = CRLList;
			mainTableModel.addRow(objects);
		}
		// Formatted exactly like the extension above, with only the heading text and the cached
		// field differing.
		listNR = crl.getExtensionValue("1.3.6.1.4.1.311.21.14");
		if (listNR != null) {
			location = new String(listNR);
			temp = "[1]Lokalizacje:" + "\n" + "   Nazwa punktu dystrybucji:" + "\n" + "     Pełna nazwa:";
			int start = location.indexOf("ldap");
			int end = location.indexOf("http");
			if (start != -1) {
				if (end > start) {
					temp = temp + "\n" + "       Adres\nURL=" + location.substring(start, end - 2);

				} else {
					temp = temp + "\n" + "       Adres\nURL=" + location.substring(start);
				}
			}
			start = location.indexOf("http");
			end = location.indexOf("ldap");

			if (start != -1) {
				if (end > start) {
					temp = temp + "\n" + "       Adres\nURL=" + location.substring(start, end - 2);

				} else {
					temp = temp + "\n" + "       Adres\nURL=" + location.substring(start);
				}
			}
			location = temp;
			objects[0] = locationName;
			objects[1] = location;
			mainTableModel.addRow(objects);
		}
	}

	/**
	 * Serials are written as uppercase hex because RevokeTableHangler parses that column back with
	 * radix 16 to look the entry up in the list.
	 */
	private void SetRevokedTable() {
		DefaultTableModel revokedTableModel = (DefaultTableModel) revokedTable.getModel();
		Object[] objects = new Object[2];
		// getRevokedCertificates returns null for a list with no entries, in which case the table
		// stays empty.
		if (crl.getRevokedCertificates() != null) {
			X509CRLEntry entry;
			// The row is added in the loop's update clause, so it runs after each body has filled
			// the array.
			for (Iterator it = crl.getRevokedCertificates().iterator(); it.hasNext(); revokedTableModel
					.addRow(objects)) {
				entry = (X509CRLEntry) it.next();
				objects[0] = entry.getSerialNumber().toString(16).toUpperCase();
				objects[1] = entry.getRevocationDate().toGMTString();
			}

		}
	}

	/**
	 * Turns every byte into two uppercase hex digits, then keeps the digits from index start
	 * onward, putting a space before each even index. For {0x04, 0x01, 0x05} with start 2,
	 * "040105" becomes " 01 05"; an odd start drops half a byte and skips the first space.
	 */
	private String GetFormated(byte[] tab, int start) {
		String str = "";
		int b = 0;
		String help = "";
		String help2 = "";
		for (int i = 0; i < tab.length; i++) {
			// Masking with 0xFF makes negative bytes map to 80..FF instead of a sign-extended int.
			b = tab[i] & 0x000000FF;
			help = Integer.toHexString(b);
			// Single-digit values get a leading zero, so every byte takes exactly two characters
			// and the even/odd spacing below stays aligned.
			if (help.length() == 1)
				str = str + "0";
			str = str + help.toUpperCase();
		}
		for (int i = start; i < str.length(); i++) {
			if (i % 2 == 0)
				help2 = help2 + " ";
			help2 = help2 + str.charAt(i);
		}
		return help2;
	}

	/**
	 * Takes GetFormated output, removes the spaces and parses the digits as decimal. For example,
	 * " 01" gives 1 and "Złamanie klucza (1)", and codes without a case fall to the default label.
	 */
	private String GetReason(String id) {
		id = id.replace(" ", "");
		int reason = Integer.parseInt(id);
		switch (reason) {
		case 0:
			return "Nieokreślona (0)";
		case 1:
			return "Złamanie klucza (1)";
		case 2:
			return "Nieznana przyczyna CRL (9)";
		case 3:
			return "Zmiana przynależności (3)";
		case 4:
			return "Zastąpienie nowszą wersją (4)";
		case 5:
			return "Zaprzestanie działania (5)";
		case 6:
			return "cessationOfOperation(5)";
		case 8:
			return "removeFromCRL";
		default:
			return "Nieznana przyczyna CRL (9)";
		}
	}

	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jTabbedPane1 = new javax.swing.JTabbedPane();
		jPanel1 = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		valueMainTextPane = new javax.swing.JTextPane();
		jLabel1 = new javax.swing.JLabel();
		jScrollPane2 = new javax.swing.JScrollPane();
		mainTable = new javax.swing.JTable();
		jLabel3 = new javax.swing.JLabel();
		jPanel2 = new javax.swing.JPanel();
		jPanel3 = new javax.swing.JPanel();
		jScrollPane3 = new javax.swing.JScrollPane();
		inscTextPane = new javax.swing.JTextPane();
		jScrollPane4 = new javax.swing.JScrollPane();
		revokedInscTable = new javax.swing.JTable();
		jScrollPane5 = new javax.swing.JScrollPane();
		revokedTable = new javax.swing.JTable();
		jLabel2 = new javax.swing.JLabel();
		jButton1 = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Lista odwołania certyfikatów");

		jPanel1.setBackground(new java.awt.Color(255, 255, 255));
		jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		jScrollPane1.setViewportView(valueMainTextPane);

		jPanel1.add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 252, 350, 110));

		jLabel1.setText("Wartość:");
		jPanel1.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 240, -1, -1));

		jScrollPane2.setBackground(new java.awt.Color(255, 255, 255));

		// Both columns stay empty until MyInit fills them. Column 0 holds the label that
		// mainTableActionPerformed matches.
		mainTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {

		}, new String[] { "Pole", "Wartość" }));
		mainTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				mainTableActionPerformed(evt);
			}
		});
		jScrollPane2.setViewportView(mainTable);

		jPanel1.add(jScrollPane2, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 350, 190));

		jLabel3.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
		jLabel3.setText("Informacje listy odwołania certyfikatu");
		jPanel1.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 10, 250, -1));

		jTabbedPane1.addTab("Ogólne", jPanel1);

		jPanel2.setBackground(new java.awt.Color(255, 255, 255));

		jPanel3.setBackground(new java.awt.Color(255, 255, 255));
		jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder("Wpis odwołania"));

		inscTextPane.setFont(new java.awt.Font("Courier New", 0, 11)); // NOI18N

		jScrollPane3.setViewportView(inscTextPane);

		revokedInscTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {

		}, new String[] { "Pole", "Wartość" }));
		revokedInscTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				revokedInscTableMouseClicked(evt);
			}
		});
		jScrollPane4.setViewportView(revokedInscTable);

		javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(jPanel3Layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)
				.addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE));
		jPanel3Layout.setVerticalGroup(jPanel3Layout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
						jPanel3Layout.createSequentialGroup()
								.addComponent(jScrollPane4, javax.swing.GroupLayout.PREFERRED_SIZE, 100,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 12,
										Short.MAX_VALUE)
								.addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 81,
										javax.swing.GroupLayout.PREFERRED_SIZE)));

		revokedTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {

		}, new String[] { "Numer seryjny", "Data odwołania" }));
		revokedTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				revokedTableMouseClicked(evt);
			}
		});
		// Arrow keys are handled separately from clicks because the row must follow keyboard
		// navigation.
		revokedTable.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				revokedTableKeyPressed(evt);
			}
		});
		jScrollPane5.setViewportView(revokedTable);

		jLabel2.setText("Odwołanie certyfikaty:");

		javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout
				.setHorizontalGroup(jPanel2Layout
						.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jPanel2Layout.createSequentialGroup().addContainerGap()
								.addGroup(jPanel2Layout
										.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(jLabel2)
										.addComponent(jScrollPane5, javax.swing.GroupLayout.DEFAULT_SIZE, 355,
												Short.MAX_VALUE)
										.addComponent(jPanel3, javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addContainerGap()));
		jPanel2Layout
				.setVerticalGroup(jPanel2Layout
						.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
								jPanel2Layout.createSequentialGroup().addComponent(jLabel2)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 12,
										Short.MAX_VALUE)
								.addComponent(jScrollPane5, javax.swing.GroupLayout.PREFERRED_SIZE, 100,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(jPanel3, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addContainerGap()));

		jTabbedPane1.addTab("Lista odwołania", jPanel2);

		jButton1.setText("Ok");
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
								.addComponent(jButton1, javax.swing.GroupLayout.PREFERRED_SIZE, 84,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(jTabbedPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 380,
										Short.MAX_VALUE))
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap()
						.addComponent(jTabbedPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 399,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButton1).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)));

		// Sizes the dialog to the layout's preferred sizes, including the fixed 399-pixel tab
		// height.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Rebuilds the details table for one revoked entry. For arrow keys, code moves the selected
	 * index by one first, stopping at the first and last rows, so the details shown are for the
	 * row the key moves to. A click passes 0 and uses the selection as is.
	 */
	private void RevokeTableHangler(int code) {
		int selection = revokedTable.getSelectedRow();
		// Nothing is shown until a row is selected, since getSelectedRow returns -1.
		if (selection > -1) {
			if (code == KeyEvent.VK_UP) {
				if (selection != 0) {
					selection--;
				}
			}
			if (code == KeyEvent.VK_DOWN) {
				if (selection != revokedTable.getRowCount() - 1) {
					selection++;
				}
			}
			DefaultTableModel inscTableModel = (DefaultTableModel) revokedInscTable.getModel();
			// Clearing first keeps details from an earlier entry from mixing with this one.
			inscTableModel.setRowCount(0);
			Object[] objects = new Object[2];
			String value = (revokedTable.getValueAt(selection, 0)).toString();
			// Parses the hex shown in column 0 back into the serial so getRevokedCertificate can
			// find the entry.
			BigInteger serial = new BigInteger(value, 16);
			X509CRLEntry entry = crl.getRevokedCertificate(serial);
			objects[0] = entrySerialName;
			objects[1] = value;
			inscTableModel.addRow(objects);
			objects[0] = entryRevokrDateName;
			objects[1] = entry.getRevocationDate().toGMTString();
			inscTableModel.addRow(objects);
			String text;
			// entries without extensions have no OID set
			if (entry.getNonCriticalExtensionOIDs() != null) {
				Iterator it = entry.getNonCriticalExtensionOIDs().iterator();
				while (it.hasNext()) {
					String oid = (String) it.next();
					// The reason code is skipped here because it gets its own readable row after
					// the loop.
					if (!oid.equals("2.5.29.21")) {
						byte[] extension = entry.getExtensionValue(oid);
						StringBuffer sb = new StringBuffer();
						text = new String(extension);
						// Dropping the first two characters and starting the hex at digit 4 both
						// skip the two-byte wrapper, so text and digits refer to the same payload.
						text = text.substring(2);
						String numbers = GetFormated(extension, 4);
						numbers = numbers.replace(" ", "");
						extension = text.getBytes();
						// Any byte that is not a letter or digit becomes '.', and negative bytes
						// never count as letters, so the text column stays printable.
						for (int i = 0; i < extension.length; i++) {
							if (!Character.isLetterOrDigit(extension[i])) {
								extension[i] = (byte) '.';
							}
						}
						text = new String(extension);
						extension = numbers.getBytes();
						int i;
						// Appends the digits with a space after each pair. After every 16 digits
						// (8 bytes) it adds the matching 8 characters of text and a line break;
						// for i = 15 that is text[0..8).
						for (i = 0; i < extension.length; i++) {
							sb.append((char) extension[i]);
							if ((i != 0) && (i % 2 == 1))
								sb.append(" ");
							if ((i != 0) && (i % 16 == 15)) {
								sb.append("   ");
								sb.append(text.subSequence(i / 2 - 7, i / 2 + 1));
								sb.append("\n");
							}
						}
						// After the loop, i equals the digit count. The remaining text is cut from
						// i/2 - 1, and the last line is padded with spaces until i reaches the
						// next 15 mod 16, so its text lines up with the full lines.
						text = text.substring((i / 2) - 1);
						while (i % 16 != 15) {
							sb.append(" ");
							if (i % 2 == 1)
								sb.append(" ");
							i++;
						}
						sb.append("     " + text);
						objects[0] = oid;
						objects[1] = sb.toString();
						inscTableModel.addRow(objects);
					}
				}
			}
			// The reason code is read with four header bytes skipped. For example, an encoded
			// value ending in 01 gives " 01" and then the key-compromise label.
			byte[] extension = entry.getExtensionValue("2.5.29.21");
			if (extension != null) {
				objects[0] = entryKodeName;
				objects[1] = GetReason(GetFormated(extension, 8));
				inscTableModel.addRow(objects);
			}
			// Clears the previous detail text so it never shows a value from another entry.
			inscTextPane.setText("");
		}
	}

	/**
	 * Shows the clicked details row's value column, including multi-line hex dumps, in the text
	 * pane.
	 */
	private void RevokedInscTableHandler() {
		int selection = revokedInscTable.getSelectedRow();
		if (selection > -1) {
			String value = (revokedInscTable.getValueAt(selection, 1)).toString();
			inscTextPane.setText(value);
		}
	}

	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButton1ActionPerformed
		dispose();
	}// GEN-LAST:event_jButton1ActionPerformed

	private void mainTableActionPerformed(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_mainTableActionPerformed
		int selection = mainTable.getSelectedRow();
		if (selection > -1) {
			// Matches on column 0 against the same label fields that SetMainTable wrote. The
			// labels are distinct, so at most one branch sets the text even where no return
			// follows.
			String value = (mainTable.getValueAt(selection, 0)).toString();

			if (value.equals(versionName)) {
				valueMainTextPane.setText("V" + crl.getVersion());
				return;
			}
			if (value.equals(issuerName)) {
				// Replacing each comma with a line break puts one name attribute per line.
				valueMainTextPane.setText(crl.getIssuerX500Principal().toString().replace(",", "\n"));
				return;
			}
			if (value.equals(inDataName)) {
				valueMainTextPane.setText((crl.getThisUpdate()).toGMTString());
				return;
			}
			// This row exists only when nextUpdate was present, so the getter is non-null whenever
			// this branch runs.
			if (value.equals(actualizationDataName)) {
				valueMainTextPane.setText((crl.getNextUpdate()).toGMTString());
			}
			if (value.equals(algorithmName)) {
				valueMainTextPane.setText(crl.getSigAlgName());
			}
			if (value.equals(keyIdentName)) {
				valueMainTextPane.setText(keyIdent);
			}
			if (value.equals(listNumberName)) {
				valueMainTextPane.setText(listNumber.toString(10));
				return;
			}
			if (value.equals(nextPublicationName)) {
				valueMainTextPane.setText(nextPublicationName);
				return;
			}
			if (value.equals(CRLListName)) {
				valueMainTextPane.setText(CRLList);
				return;
			}
			if (value.equals(locationName)) {
				valueMainTextPane.setText(location);
				return;
			}

		}
	}// GEN-LAST:event_mainTableActionPerformed

	private void revokedTableMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_revokedTableMouseClicked
		// 0 matches neither arrow key, so the handler uses the clicked row unchanged.
		RevokeTableHangler(0);
	}// GEN-LAST:event_revokedTableMouseClicked

	private void revokedTableKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_revokedTableKeyPressed
		// Keys other than up and down are ignored so that the details do not change.
		if ((KeyEvent.VK_UP == evt.getKeyCode()) || (KeyEvent.VK_DOWN == evt.getKeyCode())) {
			RevokeTableHangler(evt.getKeyCode());
		}
	}// GEN-LAST:event_revokedTableKeyPressed

	private void revokedInscTableMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_revokedInscTableMouseClicked
		RevokedInscTableHandler();
	}// GEN-LAST:event_revokedInscTableMouseClicked

	/**
	 * Closing this dialog ends the process through System.exit.
	 */
	public static void main(String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				X509CRLDialog dialog = new X509CRLDialog(new javax.swing.JFrame(), true, null);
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
	 * The label fields serve both as row titles and as the keys the click handler compares.
	 * Editing one changes both together, and none may equal another.
	 */
	private String versionName = "Wersja";
	private String issuerName = "Wystawca";
	private String inDataName = "Data wprowadzenia";
	private String actualizationDataName = "Następna aktualizacja";
	private String algorithmName = "Algorytm podpisu";
	private String keyIdentName = "Identyfikator klucza urzędu";
	private String caVersionName = "Wersja urzędu certyfikacji";
	private String listNumberName = "Numer listy CRL";
	private String nextPublicationName = "Publikowanie następnej listy";
	private String CRLListName = "Najnowsza lista CRL";
	private String locationName = "Publikowane lokalizacje listy CRL";
	private String entrySerialName = "Numer seryjny";
	private String entryRevokrDateName = "Date odwołania";
	private String entryKodeName = "Kod przyczyny listy CRL";
	/**
	 * Formatted values cached by SetMainTable for the click handler. Each stays null when its row
	 * was not added, so its branch can never be reached.
	 */
	private String keyIdent;
	private BigInteger listNumber;
	private String CRLList;
	private String location;
	/**
	 * The list being shown, set once in the constructor and read by every table filler and
	 * handler.
	 */
	private X509CRL crl;
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JTextPane inscTextPane;
	private javax.swing.JButton jButton1;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JScrollPane jScrollPane4;
	private javax.swing.JScrollPane jScrollPane5;
	private javax.swing.JTabbedPane jTabbedPane1;
	private javax.swing.JTable mainTable;
	private javax.swing.JTable revokedInscTable;
	private javax.swing.JTable revokedTable;
	private javax.swing.JTextPane valueMainTextPane;
	// End of variables declaration//GEN-END:variables
}
