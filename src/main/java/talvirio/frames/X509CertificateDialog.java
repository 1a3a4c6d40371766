/*
 * Shows one X.509 certificate and its chain in a Swing dialog with three tabs: a general view of
 * subject, issuer, validity and serial, a details table with a text pane, and a tree of the chain.
 * The chain constructor makes element 0 the shown certificate, builds the components, then runs
 * MyInit. MyInit fills the maps first, because the subject, issuer and details steps format names
 * through them. Those steps also store formatted strings in fields, which the details-table click
 * handler reads back by matching the clicked row's column-0 label against the label fields.
 * Collapsing a tree node instead opens a nested dialog for part of the chain and vetoes the
 * collapse.
 */
package talvirio.frames;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;
import javax.swing.table.DefaultTableModel;

import talvirio.utils.Center;
import talvirio.utils.CertificateCellRenderer;
import talvirio.utils.CertificateTreeModel;
import talvirio.utils.DebugHelper;

/**
 * One instance shows one certificate, cert, taken from the first element of chain, and keeps the
 * formatted text of each details row so a click can show it again without recomputing.
 */
public class X509CertificateDialog extends javax.swing.JDialog
{
	/**
	 * Builds only the components and fills nothing, so the labels keep their design-time
	 * placeholder text; main uses this form.
	 */
	public X509CertificateDialog(java.awt.Frame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
	}

	/**
	 * chain must hold at least one element, because element 0 becomes the shown certificate.
	 */
	public X509CertificateDialog(java.awt.Frame parent, boolean modal, X509Certificate[] chain)
	{
		super(parent, modal);
		this.chain = chain;
		cert = chain[0];
		// initComponents must run before MyInit, because every fill step reads table models,
		// labels and the tree that it creates.
		initComponents();
		MyInit();
		// Runs after initComponents has called pack, so the dialog is centred at its final size.
		Center.center(this);
	}

	/**
	 * Metoda inicjalizująca okno
	 **/
	private void MyInit()
	{
		// Must come first: FillSubject, FillIssuer and FillDetails pass map or idMap to
		// X500Principal.getName.
		LoadMaps();
		FillSubject();
		FillIssuer();
		FillSerialAndDate();
		FillDetails();
		// Builds the tree last; it uses only chain and none of the maps.
		SetCertificationTree();
	}
	
	/**
	 * Doładuje mapy potrzebne przy tłumaczeniu nazw pól 
	 **/
	private void LoadMaps()
	{
		// Maps each attribute OID to the keyword getName prints in place of the OID. Underscores
		// in a keyword are decoded later by FormatString, so "Imie__" ends up as "Imię" and
		// "Funkcja____pozycja" as "Funkcja/pozycja".
		map = new HashMap<String, String>();
		map.put("2.5.4.3", "Nazwa_powszechna");
		map.put("2.5.4.42", "Imie__");
		map.put("2.5.4.4", "Nazwisko");
		map.put("2.5.4.5", "Numer_seryjny");
		map.put("2.5.4.10", "Organizacja");
		map.put("2.5.4.16", "Adres");
		map.put("2.5.4.7", "Miejscowos__c__");
		map.put("2.5.4.8", "Wojewo__dztwo");
		map.put("2.5.4.6", "Kraj");
		map.put("2.5.4.11", "Jednostka_Organizacyjna");
		map.put("2.5.4.13", "Opis");
		map.put("2.5.4.12", "Funkcja____pozycja");

		idMap = new HashMap<String, String>();
		idMap.put("2.5.4.3", "a__2_5_4_3");
		idMap.put("2.5.4.42", "a__2_5_4_42");
		idMap.put("2.5.4.4", "a__2_5_4_4");
		idMap.put("2.5.4.5", "a__2_5_4_5");
		idMap.put("2.5.4.10", "a__2_5_4_10");
		idMap.put("2.5.4.16", "a__2_5_4_16");
		idMap.put("2.5.4.7", "a__2_5_4_7");
		idMap.put("2.5.4.8", "a__2_5_4_8");
		idMap.put("2.5.4.6", "a__2_5_4_6");
		idMap.put("2.5.4.11", "a__2_5_4_11");
		idMap.put("2.5.4.13", "a__2_5_4_13");
		idMap.put("2.5.4.12", "a__2_5_4_12");
	}
	
	/**
	 * Pobiera zawartość pola z właścicielem certyfikatu i wstawia do tablicy
	 **/
	private void FillSubject()
	{
		// The cast holds because initComponents gives subjectTable a DefaultTableModel with two
		// columns.
		DefaultTableModel subjectTableModel = (DefaultTableModel) subjectTable.getModel();
		X500Principal subject = cert.getSubjectX500Principal();
		Object[] object = new Object[2];
		int end;
		int start = 0;
		// In RFC 1779 form, attributes whose OID has a key in map are named by its keyword; other
		// attributes may come out as "OID.x.y", and the next lines strip that prefix.
		String principal = subject.getName(X500Principal.RFC1779, map);
		principal = FormatString(principal);
		principal = principal.replace("OID.", "");
		// Kept so that clicking the subject row in the details table can show the same text one
		// attribute per line.
		subjectData = principal;
		// Splits "name=value, name=value" into rows. For "CN=Jan, O=Firma": '=' at 2 gives name
		// "CN", the comma at 6 gives value "Jan", and start moves to 8. Then '=' at 9 gives "O",
		// no comma means the end of the string, so the value is "Firma". The next search finds no
		// '=' and the loop leaves through the break.
		do
		{
			end = principal.indexOf("=", start);//Szuka równania
			if(end < 0)
			{
				break;
			}
			String name = principal.substring(start, end);//Pobiera nazwę
			// start now points at '=', which is why the value is taken from start + 1.
			start = end;//Przesuwa początek na znak równości
			end = principal.indexOf(",", start);//Szuka następnego parametru
			if(end < 0)
			{
				end = principal.length();
			}
			String value = principal.substring(start + 1, end);//Pobiera wartość pola
			object[0] = name;
			object[1] = value;
			// Inserting at row 0 puts the rows in reverse order of the string, so the last
			// attribute appears first.
			subjectTableModel.insertRow(0, object);//Wstawia wiersz do tabeli
			// Skips the two-character ", " separator that RFC 1779 output places between
			// attributes.
			start = end + 2;
		}while(start > 0);
	}
	
	/**
	 * Pobiera zawartość pola z wydawcą certyfikatu i wstawia do tablicy
	 **/
	private void FillIssuer()
	{
		DefaultTableModel issuerTableModel = (DefaultTableModel) issuerTable.getModel();
		X500Principal issuer = cert.getIssuerX500Principal();
		int start = 0;
		int end;
		Object[] object = new Object[2];
		// Same formatting and parsing as FillSubject, applied to the issuer name and issuerTable.
		String principal =  issuer.getName(X500Principal.RFC1779, map);
		principal = FormatString(principal);
		principal = principal.replace("OID.", "");
		// Read by the details click handler for the issuer row.
		issuerData = principal;
		do
		{
			end = principal.indexOf("=", start);//Szuka równania
			if(end < 0)
			{
				break;
			}
			String name = principal.substring(start, end);//Pobiera nazwę
			start = end;//Przesuwa początek na znak równości
			end = principal.indexOf(",", start);//Szuka następnego parametru
			if(end < 0)
			{
				end = principal.length();
			}
			String value = principal.substring(start + 1, end);//Pobiera wartość pola
			object[0] = name;
			object[1] = value;
			issuerTableModel.insertRow(0, object);//Wstawia wiersz do tabeli
			// Skips ", " to the next attribute; the loop ends through the break when no '=' is
			// left.
			start = end + 2;
		}while(start > 0);
	}
	
	/**
	 * Wstawia datę i numer seryjny
	 **/
	private void FillSerialAndDate()
	{
		// toLocaleString formats the date in the JVM's default locale, so the text differs between
		// machines.
		fromLabel.setText(cert.getNotBefore().toLocaleString());
		toLabel.setText(cert.getNotAfter().toLocaleString());
		// Serial as uppercase hexadecimal: a serial of 255 shows as "FF".
		serialLabel.setText(cert.getSerialNumber().toString(16).toUpperCase());
	}
	
	/**
	 * Wypełnia tablicę szczegółowymi informacjami o certyfikacie
	 **/
	private void FillDetails()
	{
		DefaultTableModel detailsTableModel = (DefaultTableModel) detailsTable.getModel();
		Object[] objects = new Object[2];
		// Uses idMap instead of map, so the details row shows dotted OIDs rather than Polish
		// names.
		String subject = cert.getSubjectX500Principal().getName(X500Principal.RFC1779,idMap);
		// Order matters: "a__" must go before "_" becomes ".", otherwise "a__2_5_4_3" would turn
		// into "a..2.5.4.3".
		subject = subject.replace("a__", "");
		subject = subject.replace("_", ".");
		subject = subject.replace("OID.", "");
		// Decodes any "#hex" values that getName printed for attributes it could not render as
		// text.
		subject = FindArray(subject);
		String issuer = cert.getIssuerX500Principal().getName(X500Principal.RFC1779, idMap);
		issuer = issuer.replace("a__", "");
		issuer = issuer.replace("_", ".");
		issuer = issuer.replace("OID.", "");
		issuer = FindArray(issuer);
		int start;
		int end;
		// The same array is reused for every row; this works because DefaultTableModel.addRow
		// copies the array's elements into a new row vector.
		objects[0] = certVersion;//Wersja
		// getVersion returns 1, 2 or 3, for example 3 for a v3 certificate.
		objects[1] = cert.getVersion();
		detailsTableModel.addRow(objects);
		objects[0] = certSerial;//Numer seryjny
		objects[1] = cert.getSerialNumber().toString(16).toUpperCase();
		detailsTableModel.addRow(objects);
		objects[0] = certIssuer;//Wydawca
		objects[1] = issuer;
		detailsTableModel.addRow(objects);
		objects[0] = certSubject;//Właściciel
		objects[1] = subject;
		detailsTableModel.addRow(objects);
		objects[0] = notBefore;//Ważny od
		objects[1] = cert.getNotBefore().toLocaleString();
		detailsTableModel.addRow(objects);
		objects[0] = notAfter;//Ważny do
		objects[1] = cert.getNotAfter().toLocaleString();
		detailsTableModel.addRow(objects);
		objects[0] = publicKeyName;//Klucz publiczny
		// Shortens the key's toString to the algorithm plus the size. For text like "X public key,
		// 2048 bits ...", start is the comma and end is the "bit" after it, so the result is the
		// algorithm name plus ", 2048 bit".
		String tmp = cert.getPublicKey().toString();
		start = tmp.indexOf(",");
		end = tmp.indexOf("bit", start + 2);
		// If the text has no comma, or no "bit" after it, the full toString is used instead.
		if(start != -1 && end != -1)
		{
			// Also stored in publicKey, because the click handler shows this text rather than
			// recomputing it.
			publicKey = cert.getPublicKey().getAlgorithm() + tmp.substring(start, end) + "bit";
		}
		else
		{
			publicKey = cert.getPublicKey().toString();
		}
		objects[1] = publicKey;
		detailsTableModel.addRow(objects);
		// getKeyUsage returns null when the certificate has no key usage extension; only then is
		// the row left out.
		if(cert.getKeyUsage() != null)//Ustawia dane dotyczące zastosowania klucza
		{
			objects[0] = keyUssageName;
			keyUssage = GetKeyUssage(cert.getKeyUsage());
			objects[1] = keyUssage; //Ustawia wartość
			detailsTableModel.addRow(objects);
		}
		List<String> extendedKey = null;
		try
		{
			// Returns null when the extension is absent; a parse failure is printed and also
			// leaves the row out.
			extendedKey = cert.getExtendedKeyUsage();
		}
		catch(CertificateParsingException ex)
		{
			ex.printStackTrace();
		}
		if(extendedKey != null)
		{
			certUssage = GetCertUssage(extendedKey);
			objects[0] = certUssageName;
			objects[1] = certUssage; //Ustawia wartość
			detailsTableModel.addRow(objects);
		}
		// getExtensionValue returns the extension wrapped in a DER OCTET STRING, so it is parsed
		// twice: once to unwrap the octets and once to read the structure inside.
		byte[] policyByte = cert.getExtensionValue("2.5.29.32");
		ASN1 as;
		if(policyByte != null)
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(policyByte);
			try{
				as = new ASN1(bis);//Utworzenie ASN1 Object
				// The outer object's value is the OCTET STRING's bytes, which hold the actual
				// policy structure.
				byte[] byt = (byte[]) as.toASN1Object().getValue();
				bis = new ByteArrayInputStream(byt);
				as = new ASN1(bis);
				// Any exception here skips the row, and certPolicy keeps its previous value.
				certPolicy = FormatPolicyString(as.toASN1Object());
				objects[0] = certPolicyName;//Polityka certyfikacji
				objects[1] = certPolicy; //Ustawia wartość
				detailsTableModel.addRow(objects);
			}
			catch(Exception e){ e.printStackTrace();}
		}
		//Analiza deklaracji wydawcy
		policyByte = cert.getExtensionValue("1.3.6.1.5.5.7.1.3");
		if(policyByte != null)
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(policyByte);
			try{
				as = new ASN1(bis);//Utworzenie ASN1 Object
				byte[] byt = (byte[]) as.toASN1Object().getValue();
				bis = new ByteArrayInputStream(byt);
				as = new ASN1(bis);
			}
			catch(Exception e){ e.printStackTrace();}
		}
		objects[0] = certTypeName;//Typ certyfikatu
		// getBasicConstraints returns -1 for a certificate that is not a CA, and the path-length
		// constraint otherwise; this alone decides which label is shown.
		if(cert.getBasicConstraints() == -1)
		{
			certType = "Certyfikat użytkownika końcowego";
		}
		else
		{
			certType = "Certyfikat urzędu certyfikacji";
		}
		objects[1] = certType; //Ustawia wartość
		detailsTableModel.addRow(objects);
	}
	
	/**
	 * Wstawia wartość do pola ze ścieżką certyfikacji
	 **/
	private void SetCertificationTree()
	{
		// The tree gets the whole chain, not just cert, so the path above the shown certificate is
		// visible.
		certPathTree.setModel(new CertificateTreeModel(chain));
		certPathTree.setCellRenderer(new CertificateCellRenderer());
		certPathTree.setRootVisible(true);
		// getRowCount is read on each pass, and it grows as rows expand, so children that appear
		// after expanding a row are reached and expanded too.
		for(int i = 0; i <= certPathTree.getRowCount(); i++)
		{
			certPathTree.expandRow(i);
		}
	}
	
	/**
	 * Tłumaczy stringa
	 * @param string String do przetłumaczenia
	 * @return przetłumaczony String
	 **/
	private String FormatString(String string)
	{
		// Order matters: "____" becomes "/" before the single "_" becomes a space, otherwise
		// "Funkcja____pozycja" would come out as "Funkcja    pozycja".
		string = string.replace("____", "/");
		string = string.replace("a__", "ą");
		string = string.replace("c__", "ć");
		string = string.replace("e__", "ę");
		string = string.replace("l__", "ł");
		string = string.replace("o__", "ó");
		string = string.replace("s__", "ś");
		string = string.replace("z__", "ż");
		string = string.replace("z___", "ź");
		// Runs after the letter codes, so their underscores are gone first. "Miejscowos__c__"
		// becomes "Miejscowos__ć" and then "Miejscowość". This applies to the whole string, values
		// included.
		string = string.replace("_", " ");
		// Decodes hex values last, after all underscore replacements.
		return FindArray(string);
	}
	
	/**
	 * Znajduje fragmenty zapisane szesnastkowo po znaku # i zastępuje je zdekodowanym tekstem
	 **/
	private String FindArray(String string)
	{
		//Znajduje fragment pomiędzy # i przecinkiem lub końcem stringa
		int start = 1;
		int end = 1;
		// The search starts at index 2, and a value always comes after "name=", so any '#' of
		// interest lies beyond that point.
		start = string.indexOf("#", start + 1);
		end = string.indexOf(",", start);
		if(end < 0)
		{
			end = string.length();
		}
		while(start > 0)
		{
			// Replaces every copy of the "#hex" piece, running up to the next comma or the end of
			// the string, with its decoded text. The next search then resumes just past the
			// decoded position in the new, shorter string.
			string = string.replace(string.substring(start, end), ChangeArray(string.substring(start, end)));
			start = string.indexOf("#", start + 1);
			end = string.indexOf(",", start);
			if(end < 0)
			{
				end = string.length();
			}
		}
		return string;
	}
	
	/**
	 * Zamienia hex string w postaci binarnej na normalny string
	 **/
	private String ChangeArray(String string)
	{
		StringBuffer sb = new StringBuffer();
		BigInteger charValue = null;
		// Starts at index 1 to skip the '#' and reads two hex digits per character. "#4142" has
		// length 5, so i is 1 and then 3, giving 0x41 and 0x42, which are "AB".
		for(int i = 1; i < string.length() - 1; i += 2)
		{
			String character = string.substring(i, i + 2);
			try {
				charValue = new BigInteger(character, 16);
			}catch(NumberFormatException nfe){ nfe.printStackTrace(); }
			// byteValue keeps the low 8 bits of the parsed number, and that byte is then cast to
			// char.
			sb.append((char) charValue.byteValue());
		}
		return sb.toString();
	}
	
	/**
	 * Pobiera informację o tym do czego można użyć dany certyfikat
	 **/
	private String GetKeyUssage(boolean[] ussage)
	{
		StringBuffer sb = new StringBuffer();
		// The indices follow the bit order of X509Certificate.getKeyUsage, 0 to 8. Each bit that
		// is set adds its label followed by ", ".
		if(ussage[0])
		{
			sb.append("Podpis cyfrowy, ");
		}
		if(ussage[1])
		{
			sb.append("Usługa niezaprzeczalności, ");
		}
		if(ussage[2])
		{
			sb.append("Szyfrowanie klucza, ");
		}
		if(ussage[3])
		{
			sb.append("Szyfrowanie danych, ");
		}
		if(ussage[4])
		{
			sb.append("Key agreement, ");
		}
		if(ussage[5])
		{
			sb.append("Podpisywanie certyfikatu, ");
		}
		if(ussage[6])
		{
			sb.append("Podpisywanie CRL, ");
		}
		if(ussage[7])
		{
			sb.append("Zaszyfrowanie, ");
		}
		if(ussage[8])
		{
			sb.append("Odzyfrozywanie, ");
		}
		// The two deletes remove the trailing ", ", so bits 0 and 2 give "Podpis cyfrowy,
		// Szyfrowanie klucza".
		sb.deleteCharAt(sb.length() - 1);
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
	
	/**
	 * Pobiera informację o przeznaczeniu dla danego certyfikatu
	 **/
	private String GetCertUssage(List<String> list)
	{
		StringBuffer sb = new StringBuffer();
		// Joins labels with "," and no space; an empty list gives an empty string.
		for(int i = 0; i < list.size(); i++)
		{
			if(i != 0)
			{
				sb.append(",");
			}
			sb.append(GetCertUssageId(list.get(i)));
		}
		return sb.toString();
	}
	
	/**
	 * Pobiera informację o przeznaczeniu dla danego certyfikatu
	 **/
	private String GetCertUssageId(String string)
	{
		// Each known purpose OID maps to a label that keeps the OID in parentheses; any other OID
		// gets the generic label with the raw OID.
		if(string.equals("1.3.6.1.5.5.7.3.1"))
			return "Autentykacja servera(1.3.6.1.5.5.7.3.1)";
		else if(string.equals("1.3.6.1.5.5.7.3.2"))
			return "Autentykacja klienta(1.3.6.1.5.5.7.3.2)";
		else if(string.equals("1.3.6.1.5.5.7.3.3"))
			return "id_kp_codeSigning(1.3.6.1.5.5.7.3.3)";
		else if(string.equals("1.3.6.1.5.5.7.3.4"))
			return "Zabezpieczanie poczty(1.3.6.1.5.5.7.3.4)";
		else if(string.equals("1.3.6.1.5.5.7.3.5"))
			return "id-kp-ipsecEndSystem(1.3.6.1.5.5.7.3.5)";
		else if(string.equals("1.3.6.1.5.5.7.3.6"))
			return "id-kp-ipsecTunnel(1.3.6.1.5.5.7.3.6)";
		else if(string.equals("1.3.6.1.5.5.7.3.7"))
			return "id-kp-ipsecUser(1.3.6.1.5.5.7.3.7)";
		else if(string.equals("1.3.6.1.5.5.7.3.8"))
			return "Znakowanie Czasem(1.3.6.1.5.5.7.3.8)";
		else if(string.equals("1.3.6.1.5.5.7.3.9"))
			return "Podpisywanie OCSP(1.3.6.1.5.5.7.3.9)";
		else
		return "Nierozpoznane przeznaczenie(" + string + ")";
	}
	
	/**
	 * Dzieli ciąg na części i zapisuje każdą w osobnej linii, z odstępami wokół znaku =
	 * @param string Ciąg do rozdzielenia
	 * @param split Element rozdzielajacy np ','
	 * @return zrekonstruowany ciąg
	 **/
	private String SplitString(String string, String split)
	{
		StringBuffer sb = new StringBuffer();
		// split takes a regular expression; ", " has no special characters, so it splits
		// literally.
		String[] strings = string.split(split);
		for(int i = 0; i < strings.length; i++)
		{
			// "CN=Jan, O=Firma" becomes "CN = Jan" and "O = Firma", each followed by a newline,
			// including the last.
			sb.append(strings[i].replace("=", " = "));
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Tworzy opis polityki certyfikacji: identyfikator pierwszej polityki i wskaźniki CPS
	 **/
	private String FormatPolicyString(ASN1Object asn)
	{
		try{
			StringBuffer sb = new StringBuffer();
			// Reads only the first policy in the sequence: component 0 is its identifier and
			// component 1 its list of qualifiers.
			ASN1Object id_polisy = asn.getComponentAt(0).getComponentAt(0);
			ASN1Object kwalifikatory_polityki = asn.getComponentAt(0).getComponentAt(1);
			// "||" marks a line break; the click handler replaces it with "\n" before showing the
			// text.
			sb.append("[1] ID = " + id_polisy.getValue().toString() + "||");
			for(int i = 0; i < kwalifikatory_polityki.countComponents(); i++)
			{
				ASN1Object id = kwalifikatory_polityki.getComponentAt(i);
				// Only qualifiers whose identifier contains 1.3.6.1.5.5.7.2.1 add their value,
				// each with the same "[1,1]" label.
				if(id.getComponentAt(0).getValue().toString().contains("1.3.6.1.5.5.7.2.1"))
				{
					ASN1Object CPSPointer = id.getComponentAt(1);
					sb.append("[1,1] CSP = " + CPSPointer.getValue().toString());
				}
			}
			return sb.toString();
		}
		catch(CodingException ce){ ce.printStackTrace(); }
		// Reached only after a CodingException, so the caller then gets null.
		return null;
	}
	
	
	
	/**
	* Metoda stworzona przez Edytor wizualny
	 */
	private void initComponents()//GEN-BEGIN:initComponents
	{
		jTabbedPane1 = new javax.swing.JTabbedPane();
		jPanel1 = new javax.swing.JPanel();
		jPanel4 = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		subjectTable = new javax.swing.JTable();
		jPanel5 = new javax.swing.JPanel();
		jScrollPane2 = new javax.swing.JScrollPane();
		issuerTable = new javax.swing.JTable();
		jPanel6 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		fromLabel = new javax.swing.JLabel();
		jLabel3 = new javax.swing.JLabel();
		toLabel = new javax.swing.JLabel();
		jPanel7 = new javax.swing.JPanel();
		serialLabel = new javax.swing.JLabel();
		jPanel2 = new javax.swing.JPanel();
		jPanel8 = new javax.swing.JPanel();
		jScrollPane3 = new javax.swing.JScrollPane();
		detailsTextPane = new javax.swing.JTextPane();
		jScrollPane4 = new javax.swing.JScrollPane();
		detailsTable = new javax.swing.JTable();
		jPanel3 = new javax.swing.JPanel();
		jScrollPane5 = new javax.swing.JScrollPane();
		certPathTree = new javax.swing.JTree();
		closeButton = new javax.swing.JButton();

		// Closing the window disposes only this dialog; main adds its own exit on closing.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Certyfikat");
		setMinimumSize(new java.awt.Dimension(413, 443));
		// AbsoluteLayout puts the tabs at (0, 0) with size 410x400 and the close button at (290,
		// 410) below them.
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		jTabbedPane1.setMinimumSize(new java.awt.Dimension(105, 144));
		jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder("Właściciel certyfikatu"));
		jPanel4.setMaximumSize(new java.awt.Dimension(100, 32767));

		jScrollPane1.setBackground(new java.awt.Color(255, 255, 255));
		jScrollPane1.setMaximumSize(new java.awt.Dimension(200, 32767));
		// An empty two-column DefaultTableModel; FillSubject, FillIssuer and FillDetails cast to
		// this type and add rows to it.
		subjectTable.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] { },
			new String [] { "Nazwa pola", "Wartość pola" }
		));
		subjectTable.setShowHorizontalLines(false);
		subjectTable.setShowVerticalLines(false);
		jScrollPane1.setViewportView(subjectTable);

		javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);
		jPanel4Layout.setHorizontalGroup(
			jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
		);
		jPanel4Layout.setVerticalGroup(
			jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
		);

		jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder("Wydawca certyfikatu"));
		jScrollPane2.setBackground(new java.awt.Color(255, 255, 255));
		issuerTable.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] { },
			new String [] { "Nazwa pola", "Wartość pola" }
		));
		issuerTable.setShowHorizontalLines(false);
		issuerTable.setShowVerticalLines(false);
		jScrollPane2.setViewportView(issuerTable);

		javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
		jPanel5.setLayout(jPanel5Layout);
		jPanel5Layout.setHorizontalGroup(
			jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
		);
		jPanel5Layout.setVerticalGroup(
			jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel5Layout.createSequentialGroup()
				.addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		jPanel6.setBorder(javax.swing.BorderFactory.createTitledBorder("Termin ważności"));
		jLabel1.setText("od:");
		// Placeholder text that FillSerialAndDate replaces whenever a chain is given.
		fromLabel.setText("2008-09-14 12:00");
		jLabel3.setText("do:");
		toLabel.setText("2008-09-14 12:00");

		javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
		jPanel6.setLayout(jPanel6Layout);
		jPanel6Layout.setHorizontalGroup(
			jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel6Layout.createSequentialGroup()
				.addComponent(jLabel1)
				.addGap(18, 18, 18)
				.addComponent(fromLabel)
				.addGap(59, 59, 59)
				.addComponent(jLabel3)
				.addGap(18, 18, 18)
				.addComponent(toLabel)
				.addContainerGap(88, Short.MAX_VALUE))
		);
		jPanel6Layout.setVerticalGroup(
			jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
				.addComponent(jLabel1)
				.addComponent(fromLabel)
				.addComponent(jLabel3)
				.addComponent(toLabel))
		);

		jPanel7.setBorder(javax.swing.BorderFactory.createTitledBorder("Numer seryjny certyfikatu"));
		// Placeholder that the hex serial replaces in FillSerialAndDate.
		serialLabel.setText("SERIALNUMBER");

		javax.swing.GroupLayout jPanel7Layout = new javax.swing.GroupLayout(jPanel7);
		jPanel7.setLayout(jPanel7Layout);
		jPanel7Layout.setHorizontalGroup(
			jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel7Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(serialLabel)
				.addContainerGap(303, Short.MAX_VALUE))
		);
		jPanel7Layout.setVerticalGroup(
			jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(serialLabel)
		);

		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(jPanel5, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(jPanel7, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(jPanel6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(1, 1, 1)
				.addComponent(jPanel5, javax.swing.GroupLayout.PREFERRED_SIZE, 129, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jPanel6, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jPanel7, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);


		// The first tab holds the subject, issuer, validity and serial panels.
		jTabbedPane1.addTab("Ogólne", jPanel1);

		jPanel8.setBorder(javax.swing.BorderFactory.createTitledBorder("Informacje szczegółowe"));
		detailsTextPane.setMaximumSize(new java.awt.Dimension(413, 200));
		detailsTextPane.setPreferredSize(new java.awt.Dimension(400, 200));
		jScrollPane3.setViewportView(detailsTextPane);

		jScrollPane4.setBackground(new java.awt.Color(255, 255, 255));
		detailsTable.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] { },
			new String [] { "Nazwa pola", "Wartość pola" }
		));
		detailsTable.setShowHorizontalLines(false);
		detailsTable.setShowVerticalLines(false);
		// A click anywhere in the table runs the handler, which then reads the selected row.
		detailsTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(final java.awt.event.MouseEvent evt) {
				detailsTableActionPerformed(evt);
			}
		});

		jScrollPane4.setViewportView(detailsTable);

		javax.swing.GroupLayout jPanel8Layout = new javax.swing.GroupLayout(jPanel8);
		jPanel8.setLayout(jPanel8Layout);
		jPanel8Layout.setHorizontalGroup(
			jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel8Layout.createSequentialGroup()
				.addGroup(jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
					.addComponent(jScrollPane3, javax.swing.GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE)
					.addComponent(jScrollPane4, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 392, Short.MAX_VALUE))
				.addContainerGap(28, Short.MAX_VALUE))
		);
		jPanel8Layout.setVerticalGroup(
			jPanel8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel8Layout.createSequentialGroup()
				.addComponent(jScrollPane4, javax.swing.GroupLayout.PREFERRED_SIZE, 204, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE))
		);

		javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
				.addComponent(jPanel8, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jPanel8, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);


		jTabbedPane1.addTab("Szczegóły", jPanel2);

		jScrollPane5.setBorder(javax.swing.BorderFactory.createTitledBorder("Szczególy ścieżki certyfikacji"));
		// Collapsing a node is routed to certPathTreeTreeWillCollapse, which always vetoes the
		// collapse.
		certPathTree.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {
			public void treeWillCollapse(final javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
				certPathTreeTreeWillCollapse(evt);
			}
			// Empty, so expanding a node is never vetoed; SetCertificationTree relies on this.
			public void treeWillExpand(final javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
			}
		});

		jScrollPane5.setViewportView(certPathTree);

		javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
			jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jScrollPane5, javax.swing.GroupLayout.DEFAULT_SIZE, 405, Short.MAX_VALUE)
		);
		jPanel3Layout.setVerticalGroup(
			jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel3Layout.createSequentialGroup()
				.addComponent(jScrollPane5, javax.swing.GroupLayout.PREFERRED_SIZE, 236, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap(136, Short.MAX_VALUE))
		);

		jTabbedPane1.addTab("Ścieżka certyfikacji", jPanel3);

		// The tab pane's size is fixed by the absolute constraints, not by its content.
		getContentPane().add(jTabbedPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 410, 400));

		closeButton.setText("Zamknij");
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				closeButtonActionPerformed(evt);
			}
		});

		getContentPane().add(closeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(290, 410, 110, -1));

		// Sizes the dialog before the chain constructor centres it.
		pack();
	}//GEN-END:initComponents

	/**
	 * dispose releases only this dialog's window and leaves any parent open.
	 */
	private void closeButtonActionPerformed(final java.awt.event.ActionEvent evt)
	{DebugHelper.logIfIsDebug(evt);//GEN-FIRST:event_closeButtonActionPerformed
		//Zamyka okno dialogowe
		dispose();
	}//GEN-LAST:event_closeButtonActionPerformed

	/**
	 * Picks the text for the pane by comparing the clicked row's column-0 text with the label
	 * fields that FillDetails wrote into that column.
	 */
	private void detailsTableActionPerformed(final java.awt.event.MouseEvent evt)
	{DebugHelper.logIfIsDebug(evt);//GEN-FIRST:event_detailsTableActionPerformed
		//Obsługuje zdarzenie kliknięcia na tablice ze szczegółami
		int selection = detailsTable.getSelectedRow();//Pobiera zaznaczony wiersz
		// getSelectedRow returns -1 when no row is selected, and then nothing changes.
		if(selection > -1)
		{
			// Column 0 holds the label strings, so matching works only as long as these fields are
			// the same ones used when the rows were added.
			String value = detailsTable.getValueAt(selection, 0).toString();
			if(value.equals(certVersion))
			{
				detailsTextPane.setText("" + cert.getVersion());
				return;
			}
			else if(value.equals(certSerial))
			{
				detailsTextPane.setText(cert.getSerialNumber().toString(16));
				return;
			}
			else if(value.equals(certIssuer))
			{
				// Uses issuerData from FillIssuer, one attribute per line with spaces around '='.
				detailsTextPane.setText(SplitString(issuerData, ", "));
				return;
			}
			else if(value.equals(certSubject))
			{
				detailsTextPane.setText(SplitString(subjectData, ", "));
			}
			if(value.equals(notBefore))
			{
				detailsTextPane.setText(cert.getNotBefore().toLocaleString());
			}
			if(value.equals(notAfter))
			{
				detailsTextPane.setText(cert.getNotAfter().toLocaleString());
			}
			if(value.equals(publicKeyName))
			{
				detailsTextPane.setText(publicKey);
				return;
			}
			else if(value.equals(keyUssageName))
			{
				detailsTextPane.setText(SplitString(keyUssage, ", "));
				return;
			}
			else if(value.equals(certUssageName))
			{
				detailsTextPane.setText(certUssage);
				return;
			}
			else if(value.equals(certPolicyName))
			{
				// Turns each "||" separator added by FormatPolicyString into a line break.
				detailsTextPane.setText(certPolicy.replace("||", "\n"));
				return;
			}
			else if(value.equals(issuerDeclaration))
			{
				return;
			}
			else if(value.equals(certTypeName))
			{
				detailsTextPane.setText(certType);
				return;
			}
		}
	}//GEN-LAST:event_detailsTableActionPerformed

	/**
	 * Opens a dialog for the certificate at the collapsed node and cancels the collapse. The path
	 * count is the node's depth, and the last `element` certificates of chain are copied into a
	 * new chain.
	 */
	private void certPathTreeTreeWillCollapse(final javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException
	{DebugHelper.logIfIsDebug(evt);//GEN-FIRST:event_certPathTreeTreeWillCollapse
		//Otwiera okno dla certyfikatu wskazanego w ścieżce zamiast zwijać drzewo
		int element = evt.getPath().getPathCount();
		int j = 0;
		X509Certificate[] tmpChain = new X509Certificate[element];
		// For a chain of 3 and a node at depth 2, element is 2 and i starts at 1, so tmpChain is
		// chain[1], chain[2] and the new dialog shows chain[1].
		int i = chain.length - element;
		while(i < chain.length)
		{
			tmpChain[j] = chain[i];
			i++;
			j++;
		}
		X509CertificateDialog certDialog = new X509CertificateDialog(null, true, tmpChain);
		certDialog.setVisible(true);
		// The nested dialog is modal, so setVisible blocks until it closes. Only then does the
		// veto keep the node expanded.
		throw new javax.swing.tree.ExpandVetoException(evt);
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[])
	{
		// Builds the dialog on the event dispatch thread, as Swing requires.
		java.awt.EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				X509CertificateDialog dialog = new X509CertificateDialog(new javax.swing.JFrame(), true);
				dialog.addWindowListener(new java.awt.event.WindowAdapter()
				{
					public void windowClosing(java.awt.event.WindowEvent e)
					{
						// Ends the JVM when the window is closed, because this dialog is the only
						// window main opens.
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}
	/**
	 * Set only by the chain constructor; the order runs from the shown certificate onward, and the
	 * collapse handler slices its tail.
	 */
	private X509Certificate[] chain = null; //Łańcuch certyfikatów
	/**
	 * Always chain[0]; every fill step and the click handler read from it.
	 */
	private X509Certificate cert = null;//Wskazuje aktualnie przetwarzany certyfikat
	//Obiekty ze zdania translacji nazw pola i zwięźlej informacji o polu
	private Map<String, String> map;
	/**
	 * idMap keeps OID-derived keywords that FillDetails turns back into dotted OIDs; map holds the
	 * Polish keywords decoded by FormatString.
	 */
	private Map<String, String> idMap;
	/**
	 * Set in FillDetails and shown again when the public key row is clicked.
	 */
	private String publicKey;//Pamięta nazwę i klucz publiczny
	private String keyUssage;//Pamięta dane o przeznaczeniu klucza
	private String issuerData;//Poprawione dane wydawcy
	private String subjectData;//Poprawione dane właściciela
	private String certType;
	private String certPolicy;
	private String certUssage;
	//Nazwy pól w kolumnie 0
	private String certVersion = "Wersja certyfikatu";
	/**
	 * These labels are both the column-0 text and the keys the click handler matches, so renaming
	 * one keeps the two in step.
	 */
	private String certSerial = "Numer seryjny certyfikatu";
	private String certIssuer = "Wydawca certyfikatu";
	private String certSubject = "Właściciel certyfikatu";
	private String notBefore = "Ważny od";
	private String notAfter = "Ważny do";
	private String publicKeyName = "Klucz publiczny";
	private String keyUssageName = "Przeznaczenie klucza";
	private String certUssageName = "Przeznaczenie certyfikatu";
	private String certPolicyName = "Polityka certyfikacji";
	private String issuerDeclaration = "Deklaracje wydawcy";
	private String certTypeName = "Typ certyfikatu";
	// Zmienne definicji GUI - nie modyfikuj
	private javax.swing.JTree certPathTree;
	private javax.swing.JButton closeButton;
	private javax.swing.JTable detailsTable;
	private javax.swing.JTextPane detailsTextPane;
	private javax.swing.JLabel fromLabel;
	private javax.swing.JTable issuerTable;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JPanel jPanel6;
	private javax.swing.JPanel jPanel7;
	private javax.swing.JPanel jPanel8;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JScrollPane jScrollPane4;
	private javax.swing.JScrollPane jScrollPane5;
	private javax.swing.JTabbedPane jTabbedPane1;
	private javax.swing.JLabel serialLabel;
	private javax.swing.JTable subjectTable;
	private javax.swing.JLabel toLabel;
	// Koniec definicji zmiennych GUI
}
