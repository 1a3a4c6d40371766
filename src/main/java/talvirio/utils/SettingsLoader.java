/*
 * Fills the static Settings fields from XML, given as a string or a file, and loads a PKCS#11
 * configuration document and a list of key entries into other shared static state. Every element
 * is found by local name in any namespace, only its first match is read, and an element that is
 * absent leaves the current value as it is. An empty or missing source resets only the visibility
 * flags and the button text, and input that XMLDocumentClass marks as not XML leaves everything
 * unchanged. The string overload also reads more keys than the file overload, logs resolved URLs
 * and refreshes the sign frame once all values are set.
 */
package talvirio.utils;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import talvirio.exceptions.ExceptionHandlerClass;
import talvirio.frames.SignFrame;

/**
 * klasa wczytująca ustawienia
 */
public class SettingsLoader {

	/**
	 * wczytanie ustawień
	 */
	public void LoadSettings(String settings, JDialog parent){
		
		// A parent that is not a SignFrame throws ClassCastException here, while null passes and
		// only skips the frame refresh at the end.
		SignFrame frame=(SignFrame)parent;
		
		// Only the visibility flags and the button text are reset; colours, URLs, hidden tabs and
		// the other fields keep their current values.
		if(settings == null || settings.length() == 0){
			Settings.isAdvancedSettingsVisible = true;				//czy wyświetlać zaawansowane ustawienia podpisu
			Settings.isSignatureTypeVisible = false;				//czy wyświetlać zaawansowane ustawienia podpisu name="isSignatureTypeVisible"
			Settings.isCrlVisible = true;							//czy wyświetlać zaawansowane ustawienia podpisu name="crlVisible"
			Settings.isCrlAddVisible = false;						//czy wyświetlać zaawansowane ustawienia podpisu name="crlAddVisible"
			Settings.isTimestampVisible = false;					//czy wyświetlać zaawansowane ustawienia podpisu name="timestamp"
			Settings.isArchivalTimestampVisible = false;			//czy wyświetlać zaawansowane ustawienia podpisu name="archivalTimestamp"
			Settings.isTimestampServerPolicyVisible = false;		//czy wyświetlać zaawansowane ustawienia podpisu name="timestampServerPolicy"
			Settings.podpiszButtonText = "Podpisz i wyślij";
			return;
		}
		
		try {
			// The second argument names the source; a NOTXML result returns before any field is
			// touched.
			XMLDocumentClass settXML = new XMLDocumentClass(settings,"settings.xml");
			
			if(settXML.GetType()==XMLDocumentClass.NOTXML){
				return;
			}
			
			Document settDoc = settXML.GetDocument();
			
			// The "*" namespace matches any namespace, so prefixed and unprefixed elements are
			// both found, and only item 0 is read.
			NodeList nl = settDoc.getElementsByTagNameNS("*", "isAdvancedSettingsVisible");
			if(nl.getLength()!=0){
				// Only the text "true", in any letter case, gives true: "TRUE" gives true, while
				// "yes" or " true" with spaces gives false.
				Settings.isAdvancedSettingsVisible = (nl.item(0).getTextContent().toLowerCase().equals("true"));
			}else{		////dla zachowania zgodności wstecz
				// The older spelling is read only when the current element is absent, and the
				// current one wins when both exist.
				nl = settDoc.getElementsByTagNameNS("*", "isAdvencedSettingsVisible");
				if(nl.getLength()!=0){
					Settings.isAdvancedSettingsVisible = (nl.item(0).getTextContent().toLowerCase().equals("true"));
				}
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "isSignatureTypeVisible");
			if(nl.getLength()!=0){
				Settings.isSignatureTypeVisible = (nl.item(0).getTextContent().toLowerCase().equals("true"));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "isCrlVisible");
			if(nl.getLength()!=0){
				Settings.isCrlVisible = (nl.item(0).getTextContent().toLowerCase().equals("true"));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "isCrlAddVisible");
			if(nl.getLength()!=0){
				Settings.isCrlAddVisible = (nl.item(0).getTextContent().toLowerCase().equals("true"));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "isTimestampVisible");
			if(nl.getLength()!=0){
				Settings.isTimestampVisible = (nl.item(0).getTextContent().toLowerCase().equals("true"));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "isArchivalTimestampVisible");
			if(nl.getLength()!=0){
				Settings.isArchivalTimestampVisible = (nl.item(0).getTextContent().toLowerCase().equals("true"));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "isTimestampServerPolicyVisible");
			if(nl.getLength()!=0){
				Settings.isTimestampServerPolicyVisible = (nl.item(0).getTextContent().toLowerCase().equals("true"));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "bottomStripeColor");
			if(nl.getLength()!=0){
				// Text such as "94,160,186" becomes Color(94,160,186); spaces after commas make
				// parseInt throw NumberFormatException, fewer than three parts throw
				// ArrayIndexOutOfBoundsException, and a value outside 0 to 255 makes Color throw
				// IllegalArgumentException, none of which is caught below.
				String[] rgb = nl.item(0).getTextContent().split(",");
				Settings.bottomStripeColor = new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "backgroundColor");
			if(nl.getLength()!=0){
				String[] rgb = nl.item(0).getTextContent().split(",");
				Settings.backgroundColor = new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "signButtonText");
			if(nl.getLength()!=0){
				// The text is stored as written, with any surrounding whitespace.
				Settings.podpiszButtonText = nl.item(0).getTextContent();
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "imagesPath");
			if(nl.getLength()!=0){
				Settings.imagesPath = nl.item(0).getTextContent();
			}
			
			// This flag is read before the URLs so that the debug logs below resolve them with the
			// new setting.
			nl = settDoc.getElementsByTagNameNS("*", "isReplaceHostname");
			if(nl.getLength()!=0){
				Settings.isReplaceHostname = (nl.item(0).getTextContent().toLowerCase().equals("true"));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "crlValiatorUrl");
			if(nl.getLength()!=0){
				Settings.crlValiatorUrl = nl.item(0).getTextContent();
				// The getter parses the URL only when a hostname is set and replacement is on; a
				// MalformedURLException there is an IOException, so it ends loading, skipping the
				// later keys and the frame refresh.
				DebugHelper.logIfIsDebug("crlValiatorUrl: "+Settings.getCrlValiatorUrl());
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "tslValidatorUrl");
			if(nl.getLength()!=0){
				Settings.tslValidatorUrl = nl.item(0).getTextContent();
				DebugHelper.logIfIsDebug("tslValidatorUrl: "+Settings.getTslValidatorUrl());
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "certificatesFromServer");
			if(nl.getLength()!=0){
				Settings.isCertificatesChainFromServer = (nl.item(0).getTextContent().toLowerCase().equals("true"));
				DebugHelper.logIfIsDebug("CCFS: "+Settings.isCertificatesChainFromServer);
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "hiddenTabs");
			// Blank or whitespace-only text keeps the previous list.
			if((nl.getLength()!=0) &&(!nl.item(0).getTextContent().trim().equals(""))){
				// A fresh list replaces the previous one, so "1,3" leaves exactly [1, 3]; "1, 3"
				// throws NumberFormatException because parseInt gets " 3".
				String[] hiddenTabsStrings = nl.item(0).getTextContent().split(",");
				//zeruj listę
				Settings.hiddenTabsIndexes = new ArrayList<Integer>();
				//wrzucamy jako id sekcji ukrywanej stringa w postaci intowej
				for(int i=0;i<hiddenTabsStrings.length;i++){
					Settings.hiddenTabsIndexes.add(Integer.parseInt(hiddenTabsStrings[i]));
				}
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "isCacheCA");
			if(nl.getLength()!=0){
				Settings.isCacheCA = (nl.item(0).getTextContent().toLowerCase().equals("true"));
				DebugHelper.logIfIsDebug("isCacheCA: "+Settings.isCacheCA);
			}
			
			// Printed to standard output every time, not only in debug mode.
			System.out.println("wczytany plik settings");
			
			// The frame is refreshed only after every key has been read, so it sees the complete
			// settings.
			if(frame!=null){
				frame.setComponentsSettings();
			}
		} catch (IOException e) {
			// Fields assigned before the failure keep their new values.
			e.printStackTrace();
		}

	}
	
	/**
	 * odtworzenie ustawień ze wskazanego pliku XML
	 * @param settingsFile plik XML z ustawieniami
	 * @throws ParserConfigurationException 
	 */
	public void LoadSettings(File settingsFile) throws ParserConfigurationException{
		
		// Same reset as for an empty string; this overload has no frame to refresh.
		if((settingsFile == null) || (!settingsFile.exists())){
			Settings.isAdvancedSettingsVisible = true;				//czy wyświetlać zaawansowane ustawienia podpisu
			Settings.isSignatureTypeVisible = false;				//czy wyświetlać zaawansowane ustawienia podpisu name="isSignatureTypeVisible"
			Settings.isCrlVisible = true;							//czy wyświetlać zaawansowane ustawienia podpisu name="crlVisible"
			Settings.isCrlAddVisible = false;						//czy wyświetlać zaawansowane ustawienia podpisu name="crlAddVisible"
			Settings.isTimestampVisible = false;					//czy wyświetlać zaawansowane ustawienia podpisu name="timestamp"
			Settings.isArchivalTimestampVisible = false;			//czy wyświetlać zaawansowane ustawienia podpisu name="archivalTimestamp"
			Settings.isTimestampServerPolicyVisible = false;		//czy wyświetlać zaawansowane ustawienia podpisu name="timestampServerPolicy"
			Settings.podpiszButtonText = "Podpisz i wyślij";
			return;
		}
		
		try {
			// Unlike the string overload, isReplaceHostname and isCacheCA are not read here, no
			// URL is resolved for logging and no frame is refreshed.
			XMLDocumentClass settXML = new XMLDocumentClass(settingsFile);
			
			if(settXML.GetType()==XMLDocumentClass.NOTXML){
				return;
			}
			
			Document settDoc = settXML.GetDocument();
			
			NodeList nl = settDoc.getElementsByTagNameNS("*", "isAdvancedSettingsVisible");
			if(nl.getLength()!=0){
				Settings.isAdvancedSettingsVisible = (nl.item(0).getTextContent().toLowerCase().equals("true"));
			}else{		////dla zachowania zgodności wstecz
				nl = settDoc.getElementsByTagNameNS("*", "isAdvencedSettingsVisible");
				if(nl.getLength()!=0){
					Settings.isAdvancedSettingsVisible = (nl.item(0).getTextContent().toLowerCase().equals("true"));
				}
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "isSignatureTypeVisible");
			if(nl.getLength()!=0){
				Settings.isSignatureTypeVisible = (nl.item(0).getTextContent().toLowerCase().equals("true"));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "isCrlVisible");
			if(nl.getLength()!=0){
				Settings.isCrlVisible = (nl.item(0).getTextContent().toLowerCase().equals("true"));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "isCrlAddVisible");
			if(nl.getLength()!=0){
				Settings.isCrlAddVisible = (nl.item(0).getTextContent().toLowerCase().equals("true"));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "isTimestampVisible");
			if(nl.getLength()!=0){
				Settings.isTimestampVisible = (nl.item(0).getTextContent().toLowerCase().equals("true"));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "isArchivalTimestampVisible");
			if(nl.getLength()!=0){
				Settings.isArchivalTimestampVisible = (nl.item(0).getTextContent().toLowerCase().equals("true"));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "isTimestampServerPolicyVisible");
			if(nl.getLength()!=0){
				Settings.isTimestampServerPolicyVisible = (nl.item(0).getTextContent().toLowerCase().equals("true"));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "bottomStripeColor");
			if(nl.getLength()!=0){
				String[] rgb = nl.item(0).getTextContent().split(",");
				Settings.bottomStripeColor = new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "backgroundColor");
			if(nl.getLength()!=0){
				String[] rgb = nl.item(0).getTextContent().split(",");
				Settings.backgroundColor = new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "signButtonText");
			if(nl.getLength()!=0){
				Settings.podpiszButtonText = nl.item(0).getTextContent();
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "imagesPath");
			if(nl.getLength()!=0){
				Settings.imagesPath = nl.item(0).getTextContent();
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "crlValiatorUrl");
			if(nl.getLength()!=0){
				Settings.crlValiatorUrl = nl.item(0).getTextContent();
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "tslValidatorUrl");
			if(nl.getLength()!=0){
				Settings.tslValidatorUrl = nl.item(0).getTextContent();
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "certificatesFromServer");
			if(nl.getLength()!=0){
				Settings.isCertificatesChainFromServer = (nl.item(0).getTextContent().toLowerCase().equals("true"));
			}
			
			nl = settDoc.getElementsByTagNameNS("*", "hiddenTabs");
			// Blank text keeps the previous list, as in the string overload.
			if((nl.getLength()!=0) &&(!nl.item(0).getTextContent().trim().equals(""))){
				// Each comma-separated entry is parsed with parseInt into a new list, as in the
				// string overload.
				String[] hiddenTabsStrings = nl.item(0).getTextContent().split(",");
				//zeruj listę
				Settings.hiddenTabsIndexes = new ArrayList<Integer>();
				//wrzucamy jako id sekcji ukrywanej stringa w postaci intowej
				for(int i=0;i<hiddenTabsStrings.length;i++){
					Settings.hiddenTabsIndexes.add(Integer.parseInt(hiddenTabsStrings[i]));
				}
			}
			
		} catch (IOException e) {
			// Fields assigned before the failure keep their new values.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * wczytanie pliku konfiguracyjnego do pkcs11
	 */
	public void LoadPKCS11Config(String pkcs11config) throws IOException{
		
		// A null argument uses the built-in encoded configuration string below.
		if(pkcs11config==null){
			pkcs11config = "PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0iVVRGLTgiPz4NCjxjZW50cmFDZXJ0eWZpa2Fjamk+DQoJPGNlbnRydW1DZXJ0eWZpa2Fjamk+DQoJCTxuYXp3YT5TaWdpbGx1bSBQQ0NFPC9uYXp3YT4NCgkJPGxva2FsaXphY2phQmlibGlvdGVraT5DOlxXaW5kb3dzXFN5c3RlbTMyXENDUGtpUDExLmRsbDwvbG9rYWxpemFjamFCaWJsaW90ZWtpPg0KCQk8bG9rYWxpemFjamFCaWJsaW90ZWtpPkM6XFByb2dyYW0gRmlsZXNcQ3J5cHRvVGVjaFxDcnlwdG9DYXJkXENDUGtpUDExLmRsbDwvbG9rYWxpemFjamFCaWJsaW90ZWtpPg0KCTwvY2VudHJ1bUNlcnR5ZmlrYWNqaT4NCgkNCgk8Y2VudHJ1bUNlcnR5ZmlrYWNqaT4NCgkJPG5hendhPkNFUlRVTSBQQ0M8L25hendhPg0KCQk8bG9rYWxpemFjamFCaWJsaW90ZWtpPkM6XFdpbmRvd3NcU3lzdGVtMzJcY3J5cHRvQ2VydHVtM1BLQ1MuZGxsPC9sb2thbGl6YWNqYUJpYmxpb3Rla2k+DQoJCTxsb2thbGl6YWNqYUJpYmxpb3Rla2k+QzpcUHJvZ3JhbSBGaWxlc1xVbml6ZXRvXHByb0NlcnR1bSBTbWFydFNpZ25cY3J5cHRvQ2VydHVtM1BLQ1MuZGxsPC9sb2thbGl6YWNqYUJpYmxpb3Rla2k+DQoJPC9jZW50cnVtQ2VydHlmaWthY2ppPg0KCQ0KCTxjZW50cnVtQ2VydHlmaWthY2ppPg0KCQk8bmF6d2E+S3Jham93YSBJemJhIFJvemxpY3plbmlvd2EgUy5BLjwvbmF6d2E+DQoJCTxsb2thbGl6YWNqYUJpYmxpb3Rla2k+QzpcV2luZG93c1xTeXN0ZW0zMlxDQ1BraVAxMS5kbGw8L2xva2FsaXphY2phQmlibGlvdGVraT4NCgkJPGxva2FsaXphY2phQmlibGlvdGVraT5DOlxQcm9ncmFtIEZpbGVzXENyeXB0b1RlY2hcQ3J5cHRvQ2FyZFxDQ1BraVAxMS5kbGw8L2xva2FsaXphY2phQmlibGlvdGVraT4NCgk8L2NlbnRydW1DZXJ0eWZpa2Fjamk+DQo8L2NlbnRyYUNlcnR5ZmlrYWNqaT4=";
		}
		
		
		// If the result is NOTXML, Settings.pkcs11configDoc keeps its previous document.
		XMLDocumentClass pkcs11configXML = new XMLDocumentClass(pkcs11config,"pkcs11config.xml");
		
		if(pkcs11configXML.GetType()==XMLDocumentClass.NOTXML){
			return;
		}
		
		Document pkcs11configDoc = pkcs11configXML.GetDocument();
		
		Settings.pkcs11configDoc = pkcs11configDoc;
	}
	
	/**
	 * wczytanie pliku pkcs11config z podanej lokalizacji 
	 * @param pkcs11config plik pkcs11config
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public void LoadPKCS11Config(File pkcs11config) throws IOException, ParserConfigurationException{
		
		// A null or missing file falls back to the built-in configuration; the cast selects the
		// String overload, since a bare null would be ambiguous between String and File.
		if((pkcs11config == null) || (!pkcs11config.exists())){
			LoadPKCS11Config((String)null);//wczytaj domyślny pkcs11config
			return;
		}
		
		XMLDocumentClass pkcs11configXML = new XMLDocumentClass(pkcs11config);
		
		if(pkcs11configXML.GetType()==XMLDocumentClass.NOTXML){
			return;
		}
		
		Document pkcs11configDoc = pkcs11configXML.GetDocument();
		
		Settings.pkcs11configDoc = pkcs11configDoc;
		
	}
	
	/**
	 * Reads each key element's issuerName and serialNumber attributes into
	 * EnableSigningCertificateSettings; null or empty input only sets isSet to false.
	 */
	public void LoadEnableSigningSettings(String settings, Component dialog){
		if(settings == null || settings.length() == 0){
			EnableSigningCertificateSettings.isSet = false;
			return;
		}
		
		try{
			XMLDocumentClass dc = new XMLDocumentClass(settings, "enableSigningCertificateSettings.xml");
			
			Document settDoc = dc.GetDocument();
			
			// The lookup is by qualified name, unlike the namespace wildcard used for the other
			// settings.
			NodeList nl = settDoc.getElementsByTagName("key");
			
			for(int i=0;i<nl.getLength();i++){
				Node keyNode = nl.item(i);
				NamedNodeMap nnm = keyNode.getAttributes();
				// getNamedItem returns null when the attribute is absent, so a key element without
				// issuerName or serialNumber throws NullPointerException on getNodeValue.
				Node attributeNode = nnm.getNamedItem("issuerName");
				String issuerName = attributeNode.getNodeValue();
				
				attributeNode = nnm.getNamedItem("serialNumber");
				String serialNumber = attributeNode.getNodeValue();
				
				// Pairs are added in document order, one call per key element.
				EnableSigningCertificateSettings.addValue(issuerName,serialNumber);
			}
			
			// Set only after every key has been added; an IOException skips it and is reported
			// with the given component as parent.
			EnableSigningCertificateSettings.isSet = true;
		}catch(IOException e){
			ExceptionHandlerClass.HandleException(e,dialog);

		}
	}
}
