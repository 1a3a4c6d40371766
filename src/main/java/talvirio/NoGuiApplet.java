/*
 * Loads a document handed over by the hosting web page, lists the certificates found in the key
 * store, and signs the document with the certificate the page picks, all without a signing form of
 * its own. init must run first, because it reads the page parameters, links to the page's form
 * through JSObject, builds doc and fills certTable. The page then reads certificate rows with
 * getStringTable, picks one with a selectEntry overload, and starts signing with Sign, which hands
 * the work to a SigningThread. FinishSuccess encodes the signer's alias and serial number and
 * either passes the result to Commit or saves it to a chosen file. Commit writes the base64 result
 * into a form field and submits the form, or sends it in parts of at most 2MB characters through
 * SendingFilePartsThread.
 */
package talvirio;

import iaik.utils.Base64OutputStream;

import java.awt.HeadlessException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import netscape.javascript.JSObject;

import talvirio.exceptions.ExceptionHandlerClass;
import talvirio.frames.SendingFilePartsDialog;
import talvirio.frames.WaitForTaskEndFrame;
import talvirio.keyStoreHandling.CertificateAttributesGetter;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.keyStoreHandling.KeyStoreGetter;
import talvirio.keyStoreHandling.KeyStoreOperations;
import talvirio.utils.DebugHelper;
import talvirio.utils.EnableSigningCertificateSettings;
import talvirio.utils.GlobalPreferences;
import talvirio.utils.SendingFilePartsThread;
import talvirio.utils.Settings;
import talvirio.utils.SettingsLoader;
import talvirio.utils.SigningThread;
import talvirio.utils.XMLDocumentClass;
import talvirio.xades.XAdESSign;

public class NoGuiApplet extends JApplet
{
	/**
	 * Certificates read by LoadKeyStoreEntries; the rows of getStringTable follow this list's
	 * order, so selectEntry(int) uses the same indexes as the page.
	 */
	private List<KeyStoreEntry> certTable;

	private String system;
	private String fileParameter;
	private String fileNameParameter;
	private String fieldNameParameter;
	private String formNameParameter;
	private String certificateParameter;
	private String certificateFieldParameter;
	private String pkcs11configParameter;
	private String dataNameParameter;
	private String isOKFromServerNameParameter;
	private String isLastNameParameter;
	private String splitResultParameter;
	/**
	 * True for any SPLITRESULT value except exactly "false" (case-sensitive); it selects the
	 * field-by-field file input in init and the part-by-part sending in Commit.
	 */
	private boolean isResultSplit;
	
	private JSObject win;
	private JSObject formJSObject;
	private JSObject poleJSObject;
	private JSObject certificatePoleJSObject;
	
	private String certIdParameter;
	private String preferencesParameter;
    private String settingsParameter;
    private String debugParameter;
	private String functionToCallInsteadOfFormSubmit;
    /**
     * 2,097,152 characters per part when the base64 result is split in Commit.
     */
    private static final int _2MB = 2 * 1024 * 1024;
    private String enableSigningCertificateParameter;
	
	private XMLDocumentClass doc;
	private boolean autoSign;
	
	private KeyStoreEntry selectedEntry;
	
	private boolean isSaveToHdd = false;
	
	/**
	 * Together with isEnveloped, this chooses what Podpisz passes to the signing thread; with
	 * these defaults the parsed document itself is signed.
	 */
	boolean isEnveloping = false;
	
	boolean isEnveloped = true;
	
	JFileChooser saveFileChooser = new JFileChooser();
        
        public static final String extension = ".xades";
        
        /**
         * Filled inside the privileged action in getStringTable, because the anonymous class
         * cannot assign a local variable of the enclosing method.
         */
        private String[][] stringTable;


	public void init()
	{
            // The wait frame stays visible during startup and is hidden by the Hide call at the
            // end of init.
            WaitForTaskEndFrame waitForTaskEndFrame = WaitForTaskEndFrame.getInstance();
            waitForTaskEndFrame.setInfoLabel("Trwa uruchamianie, prosz\u0119 czeka\u0107");

            system = getParameter("SYSTEM");
            System.out.println("SYSTEM: " + system);

            fileNameParameter = getParameter("FILENAME");
            // Without FILENAME the document is named temp.xml when doc is built.
            if(fileNameParameter == null)
                    fileNameParameter = "temp.xml";		
            fieldNameParameter = getParameter("FIELD");

            formNameParameter = getParameter("FORM");
            // Without FORM the applet cannot reach the page, so init stops here and leaves every
            // later field unset.
            if (formNameParameter == null) 
            {
                    JOptionPane.showMessageDialog(this, "Strona nie przekaza\u0142a do apletu formularza do wys\u0142ania pliku.",
                                    "Brak formularza", JOptionPane.ERROR_MESSAGE);
                    return;
            } 

            certIdParameter = getParameter("CERTID");
            preferencesParameter = getParameter("PREFERENCES");
            settingsParameter = getParameter("SETTINGS");
            if (settingsParameter == null) 
            {
                    JOptionPane.showMessageDialog(this, "Strona nie przekaza\u0142a ustawie\u0144 do apletu.",
                                    "Brak ustawie\u0144", JOptionPane.ERROR_MESSAGE);
                    return;
            } 

            enableSigningCertificateParameter = getParameter("ENABLE_SIGNING_CERTIFICATE");
            certificateParameter = getParameter("CERTIFICATE");
            certificateFieldParameter = getParameter("CERTIFICATEFIELD");
            pkcs11configParameter = getParameter("PKCS11CONFIG");
            debugParameter = getParameter("DEBUG");
            // Any DEBUG value, even an empty one, turns on debug logging.
            if (debugParameter != null)
                Settings.isDebug = true;

            functionToCallInsteadOfFormSubmit = getParameter("JS_SUBMIT_FUNCTION_NAME");
            if (functionToCallInsteadOfFormSubmit != null) 
            {
                    Settings.functionToCallInsteadOfFormSubmit = functionToCallInsteadOfFormSubmit ;
            }


            dataNameParameter = getParameter("DATAFIELD");
            isOKFromServerNameParameter = getParameter("ISOKFROMSERVERFIELD");
            isLastNameParameter = getParameter("ISLASTFIELD");
            // Without FIELD the result must be sent in parts, so the three field names used by
            // SendingFilePartsThread are all required.
            if (fieldNameParameter == null) 
            {
                    if(dataNameParameter == null || isOKFromServerNameParameter == null || isLastNameParameter == null)
                    {
                            JOptionPane.showMessageDialog(this, "Strona nie przekaza\u0142a ustawie\u0144 do apletu.",
                                    "Brak ustawie\u0144", JOptionPane.ERROR_MESSAGE);
                            return;
                    }
            }

            splitResultParameter = getParameter("SPLITRESULT");
            if(splitResultParameter == null)    
                isResultSplit = false;
            else
            {
                if(splitResultParameter.equals("false"))
                    isResultSplit = false;
                else
                    isResultSplit = true;
            }


            try
            {
                // Overrides Settings.currentVersion only when the page supplies CURRENT_VERSION;
                // any exception is ignored and the existing value is kept.
                if(getParameter("CURRENT_VERSION") != null)
                    Settings.currentVersion = getParameter("CURRENT_VERSION");
            }
            catch(Exception ex) {}

            DebugHelper.logIfIsDebug(formNameParameter + " " + fieldNameParameter);

            // Bridge to the browser window; it is used for form lookups here and for the
            // JavaScript calls in Commit and Cancle.
            win = JSObject.getWindow(this);
            DebugHelper.logIfIsDebug("win za\u0142adowany");		
                JSObject document = (JSObject)win.getMember("document");
                DebugHelper.logIfIsDebug("document " + ((document == null) ? "null" : "za\u0142adowany"));		

            try
            {
                formJSObject = (JSObject)document.getMember(formNameParameter);
            }
            catch(Exception ex)
            {
                // fall back to looking the form up by id
                DebugHelper.logIfIsDebug("Nie udało się załadować obiektu form za pomocą metody getMember() (ASP.NET 4.0?), błąd:" + ex.getMessage() + ". Ładuję poprzez eval()... ");
                formJSObject = (JSObject)document.eval("document.getElementById('"+formNameParameter+"')");
            }

            DebugHelper.logIfIsDebug("form " + ((formJSObject == null) ? "null" : "załadowany"));		

            // In split mode no single result field exists, so the field is looked up only in the
            // other mode, and Commit writes into it later.
            if(!isResultSplit)
            {
                    poleJSObject = (JSObject)formJSObject.getMember(fieldNameParameter);
                    DebugHelper.logIfIsDebug("poleJSObject za\u0142adowany");
            }

            try
            {
                // The page's host name is kept in Settings; if the eval fails, the stack trace is
                // printed and init carries on.
                String hostname = (String)document.eval("window.location.hostname");
                DebugHelper.logIfIsDebug("hostname " + ((hostname == null) ? "null" : hostname));		
                Settings.hostname = hostname;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            // The certificate field is fetched only when both CERTIFICATEFIELD and CERTIFICATE are
            // given; otherwise it stays null and Commit logs it instead of writing to it.
            if (certificateFieldParameter != null && certificateParameter != null) 
            {
                certificatePoleJSObject = (JSObject)formJSObject.getMember(certificateFieldParameter);
            } 

            boolean isFileParameter = true;
            fileParameter = getParameter("FILE");

            if(fileParameter == null)
            {
                DebugHelper.logIfIsDebug("FILE " + fileParameter);	
                isFileParameter = false;
            }

            // Parts are read in order until the first FILE_n lookup throws or returns null; for
            // example, with FILE_0 and FILE_1 present and FILE_2 absent, the two values are joined
            // and fileListIndex ends at 2.
            if(isResultSplit && !isFileParameter)
            {
                    // the file is passed in parts through form fields FILE_0, FILE_1, ...
                    int fileListIndex = 0;
                    StringBuilder sb = new StringBuilder();
                    JSObject file;
                    String currentFileParameter;

                    try
                    {
                        file = (JSObject)formJSObject.getMember("FILE_" + fileListIndex);
                    }
                    catch(Exception ex)
                    {
                        file = null;
                    }

                    while(file != null)
                    {
                            currentFileParameter = file.getMember("value").toString();
                            DebugHelper.logIfIsDebug("FILE_" +fileListIndex + " dlugo\u015B\u0107 " + currentFileParameter.length());		
                            sb.append(currentFileParameter);
                            fileListIndex ++;
                            try
                            {
                                file = (JSObject)formJSObject.getMember("FILE_" + fileListIndex);
                            }
                            catch(Exception ex)
                            {
                                file = null;
                            }
                    }

                    fileParameter = sb.toString();
                    DebugHelper.logIfIsDebug("Dlugosc zlaczonego parametru " + fileParameter.length());	

                    // without a FILE_0 field the page passed no file
                    if(fileListIndex > 0)
                        isFileParameter = true;
            }

            // Reached when neither FILE nor any FILE_n field supplied content, so there is nothing
            // to sign.
            if (!isFileParameter) 
            {
                JOptionPane.showMessageDialog(this, "Strona nie przekaza\u0142a do apletu pliku do podpisania.",
                        "Brak pliku", JOptionPane.ERROR_MESSAGE);
                return;
            } 

            KeyStoreGetter ksg = new KeyStoreGetter();		
            try 
            {
                // If parsing fails, doc stays null and init goes on after the exception handler
                // has run.
                doc = new XMLDocumentClass(fileParameter, fileNameParameter);
            } 
            catch (Exception exc) 
            {
                exc.printStackTrace();
                ExceptionHandlerClass.HandleException(exc, this);

            }
            try 
            {
                // The provider preference is set before LoadKeyStoreEntries runs below.
                GlobalPreferences.getInstance().setIsWindowsProviderSelected(true);
            } catch (BackingStoreException ex) {
                Logger.getLogger(NoGuiApplet.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(NoGuiApplet.class.getName()).log(Level.SEVERE, null, ex);
            }
            try 
            {
                // A failure here leaves certTable either unset or empty, depending on where it
                // happened; getStringTable then returns null or no rows.
                LoadKeyStoreEntries();
            } 
            catch (Exception exc) 
            {
                exc.printStackTrace();
                ExceptionHandlerClass.HandleException(exc, this);
            }			

            SettingsLoader sl = new SettingsLoader();		
            try 
            {
                // The three loads run in order, so an IOException from an earlier one skips the
                // later ones.
                sl.LoadSettings(settingsParameter, null);
                sl.LoadPKCS11Config(pkcs11configParameter);
                sl.LoadEnableSigningSettings(enableSigningCertificateParameter, null);
            } 
            catch (IOException ex) 
            {
                Logger.getLogger(NoGuiApplet.class.getName()).log(Level.SEVERE, null, ex);
            }

            WaitForTaskEndFrame.Hide();
	}
	
	
	
	/**
	 * Each row holds subject CN, issuer CN, serial number string, expiration date and the
	 * qualified flag as "true" or "false". Any exception, including a null certTable, makes the
	 * whole result null instead of a partial table.
	 */
	private String[][] getKeyStoreEntriesAsTable()
	{
            List<String[]> keyStoreTable = new LinkedList<String[]>();

            try
            {
                for(KeyStoreEntry kse : certTable)
                {
                    String[] table = new String[5];
                    table[0] = kse.getSubjectCN();
                    table[1] = kse.getIssuerCN();
                    table[2] = new CertificateAttributesGetter(kse.getX509cert()).getSerialNumberAsString();
                    table[3] = kse.getExpirationDate();
                    table[4] = Boolean.toString(kse.isQualifiedCheck());
                    keyStoreTable.add(table);
                }

                return keyStoreTable.toArray(new String[0][0]);
            }
            catch (Exception ex)
            {
                return null;
            }
		
	}
        
	/**
	 * Replaces certTable with a new list, so repeated calls do not duplicate entries. Exceptions
	 * from the key store are passed on to the caller; init catches them.
	 */
	public void LoadKeyStoreEntries() throws Exception 
        {
            
            certTable = new LinkedList<KeyStoreEntry>();
            KeyStoreGetter ksg = new KeyStoreGetter();
            
            KeyStore ks = ksg.GetKeyStore(null);
            certTable.addAll(KeyStoreOperations.getTableEntries(ks));
            
	}

	/**
	 * Stores the encoded certificate value, converts doc to base64 and delivers it either in parts
	 * or through the single result field. If the conversion fails, nothing is written or
	 * submitted.
	 */
	public void Commit(XMLDocumentClass doc, String certificate)
	{
	    String returnVal = null;			
	    certificateParameter = certificate;

	    try 
	    {
	        returnVal = doc.ConvertToBase();
	    } 
	    catch (Exception e) 
	    {
	        ExceptionHandlerClass.HandleException(e, this);
	        return;
	    }

	    DebugHelper.logIfIsDebug("Wielkosc pliku wynikowego = " + returnVal.length());

	    if(isResultSplit)
	    {			
	        LinkedList<String> splitParameter = new LinkedList<String>();
	        int currentPosition =0;

	        // Example: a 5,000,000-character result becomes parts of 2,097,152, 2,097,152 and
	        // 805,696 characters. A length that is an exact multiple of 2MB ends with an empty
	        // last part, because the remainder is always added after the loop.
	        if(returnVal.length() >= _2MB)
	        {       
	            while(returnVal.substring(currentPosition).length() >= _2MB)
	            {				
	                splitParameter.add(returnVal.substring(currentPosition, currentPosition + _2MB));				
	                currentPosition += _2MB;
	            }

	            splitParameter.add(returnVal.substring(currentPosition));
	        }
	        else
	            splitParameter.add(returnVal);

	        // The transfer runs on its own thread and Commit returns without waiting; the dialog's
	        // content replaces the applet's content so the progress is shown inside the page.
	        SendingFilePartsDialog sfpd = new SendingFilePartsDialog(null, true);
	        SendingFilePartsThread sfpt = new SendingFilePartsThread(
	                sfpd, 
	                splitParameter,
	                formJSObject, 
	                this.win, 
	                dataNameParameter, 
	                isOKFromServerNameParameter, 
	                isLastNameParameter);

	        sfpt.start();
			
                this.setContentPane(sfpd.getContentPane());
                validate();

	    }
	    else        
	    {
	        poleJSObject.setMember("value", returnVal);
	        DebugHelper.logIfIsDebug("pole value dodane");
	    }

	    try 
	    {
	        // The certificate value is written only when the field name, the field object and the
	        // value are all present; otherwise the missing ones are logged.
	        if(certificateFieldParameter != null && certificatePoleJSObject != null && certificate != null)
	            certificatePoleJSObject.setMember("value", certificate);
	        else
	        {
	            if (certificateFieldParameter == null)
	                DebugHelper.logIfIsDebug("-certificateFieldParameter");
	            if(certificatePoleJSObject == null)
	                DebugHelper.logIfIsDebug("-certificatePoleJSObject");
	            if(certificate == null)
	                DebugHelper.logIfIsDebug("-certificate");
	        }

	    } catch (NullPointerException npex) {
	        npex.printStackTrace();
	        ExceptionHandlerClass.HandleException(npex, this);
	        return;
	    }
	    finally 
	    {	
	        // This block also runs after the NullPointerException path returns, so in non-split
	        // mode the form is still submitted or the JavaScript function is still called. In
	        // split mode nothing is submitted here.
	        if(!isResultSplit)
	        {
	            if (Settings.functionToCallInsteadOfFormSubmit == null) 
	            {
	                formJSObject.call("submit", null);
	                DebugHelper.logIfIsDebug("submit formularza wykonany");					
	            } 
	            else 
	            {
	                // A fresh window object is fetched here and shadows the field of the same
	                // name.
	                JSObject win = JSObject.getWindow(this);
	                win.call(Settings.functionToCallInsteadOfFormSubmit, null);
	                DebugHelper.logIfIsDebug("wywo\u0142ano funkcje JS: " + Settings.functionToCallInsteadOfFormSubmit);
	            }
	        }
	        DebugHelper.logIfIsDebug("finally");
	    }
	}

	/**
	 * Copies the bytes one at a time into the base64 stream; close flushes the final partial group
	 * before the output is read. The output is turned into a string with the platform default
	 * charset.
	 */
	public static String EncodeToBase64(byte[] input) throws IOException
	{			
		ByteArrayInputStream byteInput = new ByteArrayInputStream(input);
		
		int b;	

		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();			
		Base64OutputStream baseOut = new Base64OutputStream(byteOutput);

		while ((b = byteInput.read()) != -1) 
			baseOut.write(b);
		
		baseOut.close();
		return byteOutput.toString();
	}
	
	/**
	 * Builds "alias|serialHex" from the entry, for example alias key1 with serial 255 gives
	 * "key1|ff", since BigInteger.toString(16) uses lowercase digits. The UTF-8 bytes are
	 * base64-encoded and become the certificate value for Commit. Checked exceptions from the body
	 * are caught by the outer handler.
	 */
	public void FinishSuccess(KeyStoreEntry keyStoreEntry) throws KeyStoreException, IOException
	{
		try
		{		
		
			String toEncode = keyStoreEntry.getAlias()+"|"+keyStoreEntry.getX509cert().getSerialNumber().toString(16);
						
			String encoded = EncodeToBase64(toEncode.getBytes("UTF8"));

			
			if (!isSaveToHdd) { 
		
				DebugHelper.logIfIsDebug("if (applet != null) {");				
				Commit(doc, encoded);
				
			} else {            
				
				DebugHelper.logIfIsDebug("Save to HDD");				
				
				// ChoseFileName returns null on cancel or on a refused overwrite, and then nothing
				// is saved. After a successful save, Cancle asks the page to close the applet.
				File choosedFile = ChoseFileName(true);
	            if (choosedFile != null) {
		            try {
		                doc.SaveXAdES(choosedFile);
		                Cancle();
		            } catch (NoSuchObjectException e) {
		                ExceptionHandlerClass.HandleException(e, this);
		            } catch (IOException e) {
		                ExceptionHandlerClass.HandleException(e, this);
		            } catch (TransformerException e) {
		                ExceptionHandlerClass.HandleException(e, this);
		            } catch (TransformerFactoryConfigurationError e) {
		                ExceptionHandlerClass.HandleException(e, this);
		            }
	            }
			}
			
			
		}		
		catch(Exception ex)
		{
			ExceptionHandlerClass.HandleException(ex, this);
		}
		
	}	
	
	/**
	 * Returns the chosen file, or null when the dialog is cancelled or the user refuses to
	 * overwrite an existing file. The chooser is a field, so the last selection, including any
	 * added extension, is still there on the next call.
	 */
	private File ChoseFileName (boolean xadesDoc){
        int returnVal = saveFileChooser.showSaveDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {

            // The suffix check is case-sensitive, for example "wynik" becomes "wynik.xades", while
            // "a.XADES" becomes "a.XADES.xades".
            if ((xadesDoc)
                    && (!saveFileChooser.getSelectedFile().getAbsolutePath().endsWith(extension))) {
                saveFileChooser.setSelectedFile(new File(saveFileChooser.getSelectedFile().getAbsolutePath()
                        + extension));
            }
            if (!saveFileChooser.getSelectedFile().exists()) {
                return saveFileChooser.getSelectedFile();
            }
            int n = JOptionPane.showConfirmDialog(null, 
                    "Plik: \"" + saveFileChooser.getSelectedFile().toString() +
                    "\" ju\u017c isnieje.\n Czy chcesz go zast\u0105pi\u0107?", "Zapisywanie jako", JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (n == JOptionPane.YES_OPTION) {
                return saveFileChooser.getSelectedFile();
            }
        }
        return null;
    }	
	
	
	/**
	 * Configures doc and starts a SigningThread with the given entry; a null entry only shows an
	 * error dialog. Exceptions of the caught types go to the exception handler, and other runtime
	 * exceptions propagate to Sign.
	 */
	private void Podpisz(KeyStoreEntry keyStoreEntry)
	{
		try
		{						
			XAdESSign sign = XAdESSign.getInstance();
			
			if(keyStoreEntry == null)
			{					
				JOptionPane.showMessageDialog(null, "Wybierz certyfikat, kt\u00f3rym chcesz podpisa\u0107 dane.", "Brak certyfikatu", JOptionPane.ERROR_MESSAGE);

			}
			else
			{
				// Archive time stamps, CRLs, time stamps and the policy are switched off, while
				// the CRL list, time stamp server and policy values are still set on doc.
				doc.SetArchiveTimeStamp(false);
				doc.SetCRL(false);
				doc.SetTimeStamps(false);
				doc.SetPolicy(false);
				doc.SetCrlList(Arrays.asList(new String[]{"http://203.0.113.4/repozytorium/ca1.crl", "http://203.0.113.16/repozytorium/ca2.crl"}));
				doc.SetTimeStampServer("http://timestamping.edelweb.fr/service/tsp");
				doc.SetTimePolicyID("1.2.616.1.113560.10.2.1.0");
				doc.SetPolicyDescription("Opis");
				doc.SetPolicyIdentifier("Identyfikator");
				doc.SetPolicyQualifier("Kwalifikator identyfikatora");
				doc.SetPolicyDocReference(Collections.EMPTY_LIST);

				SigningThread st = new SigningThread(sign, this);
				// Documents of a type below XADESA get a new signature, and the others get a
				// countersignature through Counter on the parsed document.
				if (doc.GetType() < XMLDocumentClass.XADESA)
				{
					// Enveloping signs the base64 file content, enveloped signs the parsed
					// document, and the remaining case passes a one-element list holding the file
					// name.
					if(isEnveloping)
						st.Sign(doc.GetBase64File(), keyStoreEntry, doc);
					else if(isEnveloped)
						st.Sign(doc.GetDocument(), keyStoreEntry, doc);
					else
					{
						List<String> filesList = new ArrayList<String>();
						filesList.add(doc.GetFileName());
						st.Sign(filesList, keyStoreEntry, doc);
					}
				}
				else
				{
					st.Counter(doc.GetDocument(), keyStoreEntry, doc);
				}
			}
			
		} catch (ParserConfigurationException e)
		{
			ExceptionHandlerClass.HandleException(e, this);
		} catch (NullPointerException e)
		{
			ExceptionHandlerClass.HandleException(e, this);
		} catch (MarshalException e)
		{
			ExceptionHandlerClass.HandleException(e, this);
		} catch (HeadlessException e)
		{
                    e.printStackTrace(System.err);
            ExceptionHandlerClass.HandleException(e, this);
		} catch (IOException e)
		{
			ExceptionHandlerClass.HandleException(e, this);
		}
		
	}
	
	/**
	 * Calls the page's CloseApplet function through win, so init must have set win first.
	 */
	public void Cancle()
	{		
	    win.call("CloseApplet", null);		    
	}
	
	/**
	 * doPrivileged makes permission checks stop at this code's own protection domain, so calls
	 * that start from page JavaScript run with the applet's permissions.
	 */
	public void Sign()
	{	

		        AccessController.doPrivileged(new PrivilegedAction() {        
            public Object run()
            {		    					
				// The certificate restriction applies only when it is configured and an entry is
				// selected. A forbidden certificate shows a message and skips signing, while an
				// IOException during the check is only logged and signing goes ahead.
				if(EnableSigningCertificateSettings.isSet && selectedEntry != null)
				{
					try 
					{
						if(!EnableSigningCertificateSettings.EnablesSigning(selectedEntry))
						{
							JOptionPane.showMessageDialog(null, "Podpisywanie wskazanym certyfikatem jest zabronione", "Podpisywanie zabronione", JOptionPane.INFORMATION_MESSAGE);
							return null;
						}
					} 
					catch (IOException ex) 
					{
						Logger.getLogger(NoGuiApplet.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
		        // A null selection is passed on, and Podpisz then shows the missing-certificate
		        // dialog.
		        Podpisz(selectedEntry);
                return null;
            }
        });
        
	}
	
	/**
	 * The index counts rows of getStringTable in order; a value outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public void selectEntry(int index)
	{
		selectedEntry = certTable.get(index);		
	}
	
	/**
	 * Picks the first entry whose issuer CN and serial string, the same string as the third column
	 * of getStringTable, both match ignoring case. With no match, the previous selection is kept.
	 */
	public void selectEntry(String issuerName, String serialNumber) throws IOException
	{		
		for(KeyStoreEntry kse:certTable)
		{
			if(kse.getIssuerCN().equalsIgnoreCase(issuerName) && new CertificateAttributesGetter(kse.getX509cert()).getSerialNumberAsString().equalsIgnoreCase(serialNumber))
			{
				selectedEntry = kse;
				break;
			}
		}
	}
	
	/**
	 * The table is built inside a privileged action and read back through the stringTable field.
	 * It is null when building failed, for example before certTable was loaded.
	 */
	public String[][] getStringTable()
	{	

                AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run()
                    {	
                        stringTable = getKeyStoreEntriesAsTable();
                        return null;
                    }
                });

		return stringTable;
	}
	
}
