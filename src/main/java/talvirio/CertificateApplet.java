/*
 * Applet that opens a certificate key store, shows a certificate picker inside the page, and
 * reports the result back to the page's JavaScript. `init` reads the SYSTEM parameter into global
 * preferences before it loads the key store. It then wraps the store in a KeyStoreTable and takes
 * over the content pane of a SelectCertificateFrame. `Commit` reads the chosen entry from that
 * frame and sends its Base64 certificate to the page function `fillCert`. `Cancle` calls
 * `CloseApplet` on the page. `Commit` depends on `scf`, which is assigned only when `init` opened
 * the key store.
 */
package talvirio;

import iaik.utils.Util;

import java.awt.HeadlessException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

import netscape.javascript.JSObject;

import org.xml.sax.SAXException;

import talvirio.exceptions.ExceptionHandlerClass;
import talvirio.exceptions.NoLibraryChosen;
import talvirio.exceptions.NotWindowsOSException;
import talvirio.frames.SelectCertificateFrame;
import talvirio.frames.TalviRioFrame;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.keyStoreHandling.KeyStoreGetter;
import talvirio.keyStoreHandling.KeyStoreTable;
import talvirio.utils.GlobalPreferences;

public class CertificateApplet extends JApplet{
	
	private SelectCertificateFrame scf;
	private KeyStoreGetter keyStoreGetter;
	private KeyStoreEntry keyStoreEntry;
	private String fieldName;
	private String formName;
	private JSObject form;
	private JSObject field;
	
	public CertificateApplet(){
		TalviRioFrame.UIPl();
	}
	
	/**
	 * initiate applet
	 */
	@Override 
	public void init() {
		//stworzenie inicjacji dla appleta
		String system = getParameter("SYSTEM"); 
		KeyStore keystore;
		KeyStoreTable keyStoreTable;
		keyStoreGetter = new KeyStoreGetter();
		try {
			// The comparison ignores case, and a missing parameter counts as not Windows. A
			// failure here is reported, but `init` still goes on to load the key store.
			GlobalPreferences.getInstance().setIsWindowsProviderSelected(system != null && system.toLowerCase().equals("windows"));
		} catch (Exception ex) {
			ExceptionHandlerClass.HandleException(ex, this);
		}
		try {			
			keystore = keyStoreGetter.GetKeyStore(null);
			
			keyStoreTable = new KeyStoreTable(keystore);
			
			// A null key store shows an error dialog instead of the picker.
			if(keystore != null && keyStoreTable != null) {
				scf = new SelectCertificateFrame(true,keyStoreTable, this);
				// The frame's content pane becomes the applet's own, so the picker is drawn inside
				// the page.
				this.setContentPane(scf.getContentPane());
			} else {
				JOptionPane.showMessageDialog(null, "Nie można otworzyć systemowego magazynu certyfikatów", "Błąd magazynu", JOptionPane.ERROR_MESSAGE);
			}
			
			
		} catch (IllegalStateException e) {
			// Every failure is printed and then passed to the shared handler along with this
			// applet. The applet is then left without the picker.
			e.printStackTrace();
			ExceptionHandlerClass.HandleException(e, this);

		} catch (HeadlessException e) {
			e.printStackTrace();
			ExceptionHandlerClass.HandleEyception(e, this);

		} catch (KeyStoreException e) {
			e.printStackTrace();
			ExceptionHandlerClass.HandleException(e, this);

		} catch (NotWindowsOSException e) {
			e.printStackTrace();
			ExceptionHandlerClass.HandleException(e, this);

		} catch (NoLibraryChosen e) {
			e.printStackTrace();
			ExceptionHandlerClass.HandleException(e, this);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			ExceptionHandlerClass.HandleException(e, this);

		} catch (IOException e) {
			e.printStackTrace();
			ExceptionHandlerClass.HandleException(e, this);

		} catch (SAXException e) {
			e.printStackTrace();
			ExceptionHandlerClass.HandleException(e, this);

		} catch (Exception e) {
			e.printStackTrace();
			ExceptionHandlerClass.HandleException(e, this);

		}	
	}
	
	/**
	 * return to javascript selected certificate
	 */
	public void Commit() {
		
		this.keyStoreEntry = scf.GetKeyStoreEntry();		
		
		String returnVal = "";
		if(keyStoreEntry != null) {
			try {
				
				// The certificate's encoded bytes are Base64-encoded and turned into a String. If
				// this fails, `returnVal` stays empty, so `fillCert` is still called, with an
				// empty string.
				returnVal = new String(Util.Base64Encode(keyStoreEntry.getX509cert().getEncoded()),"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			returnVal = "";
		}			
		// `JSObject.call` takes the JavaScript arguments as an array, here a single string.
		Object[] params = new Object[1];
    	params[0] = returnVal;
		JSObject win = JSObject.getWindow(this);
		win.call("fillCert",  params);
		
		
	}
	
	public void Cancle() {
		
		JSObject win = JSObject.getWindow(this);
		// `CloseApplet` is called with no arguments.
		win.call("CloseApplet", null);	
	}
}
