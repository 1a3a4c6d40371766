/*
 * Obtains a signing certificate entry or a whole KeyStore from either the Windows certificate
 * store or a PKCS#11 card library, depending on GlobalPreferences.isWindowsProviderSelected. On
 * the card path the library path is resolved once into the static PKCLibrary, from preferences or
 * from the preferences frame, and is then shared by every instance. GetEntry searches the keyStore
 * field that GetKeyStore sets, so it calls GetKeyStore first. Choosing a card entry goes through
 * modal certificate and password dialogs, and then loads the key on a background thread while a
 * waiting frame is shown.
 */
package talvirio.keyStoreHandling;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JDialog;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import talvirio.exceptions.NoLibraryChosen;
import talvirio.exceptions.NotWindowsOSException;
import talvirio.exceptions.PKCS11CardException;
import talvirio.frames.GlobalPreferencesFrame;
import talvirio.frames.PasswordDialog;
import talvirio.frames.SelectCertificateFrameNew;
import talvirio.frames.WaitingForPrivateKeyFrame;
import talvirio.utils.DebugHelper;
import talvirio.utils.GlobalPreferences;
import talvirio.utils.WaitingForPrivateKeyThread;

/**
 * Klasa zwracająca KeyStore w odpowiednim formacie, na podstawie wyboru
 * użytkownika.
 *
 */
public class KeyStoreGetter
{

    /**
     * Shared by all instances; null until GetPKCLibrary or SetPCKSLibrary sets it, and once set,
     * preferences are no longer read for it.
     */
    public static String PKCLibrary;
    /**
     * Set by GetKeyStore and read by GetEntry.
     */
    private KeyStore keyStore = null;
    /**
     * Type codes handed to WaitingForPrivateKeyThread; WINDOWS is picked only for a library whose
     * path ends in CCPkiP11.dll.
     */
    private final int WINDOWS = 1;
    private final int PKCS11 = 2;
    private static Document pkcs11configDoc;
    /**
     * Copied from WaitingForPrivateKeyThread.lastException at the end of GetCryptoCardCertificate.
     */
    public Exception lastException;


    /**
     * An instance method that writes the static field, so a document set through one instance is
     * seen by all.
     */
    public void setPkcs11configDoc(Document pkcs11configDoc) {
        KeyStoreGetter.pkcs11configDoc = pkcs11configDoc;
    }

    public static Document getPkcs11configDoc() {
        return pkcs11configDoc;
    }

    public KeyStoreEntry GetCertificate(JDialog parent, String podpiszText) throws NoLibraryChosen, NotWindowsOSException, PKCS11CardException, CertificateException, KeyStoreException, IOException, ParserConfigurationException, SAXException, Exception
    {
        if (GlobalPreferences.getInstance().isWindowsProviderSelected())
        {
            return GetWindowsCertificate(parent, podpiszText);
        }
        else
        {
            return GetCryptoCardCertificate(parent, podpiszText);
        }
    }
    
    public static KeyStoreEntry GetCertificate(String serialNumber, Boolean isWindowsROOT) throws NoLibraryChosen, NotWindowsOSException, PKCS11CardException, CertificateException, KeyStoreException, IOException, Exception{
        KeyStore ks;
        // isWindowsROOT is unboxed, so null throws NullPointerException; false searches
        // getWindowsCertStore and true getWindowsRootCertStore.
        if(!isWindowsROOT)
        {
            ks = CertificateRetriever.getWindowsCertStore();
        }
        else
        {
            ks = CertificateRetriever.getWindowsRootCertStore();
        }
        KeyStoreEntry entry = KeyStoreOperations.getKeyStoreEntry(ks, serialNumber);
        return entry;
    }

    private KeyStoreEntry GetWindowsCertificate(JDialog parent, String podpiszText) throws KeyStoreException, NotWindowsOSException
    {
        SelectCertificateFrameNew scft = new SelectCertificateFrameNew(parent, true, podpiszText);
        scft.setVisible(true);

        // setVisible on the modal frame blocks until the frame closes, so the entry is read only
        // after the user has finished choosing.
        KeyStoreEntry keyStoreEntry = scft.GetKeyStoreEntry();
        scft.dispose();
        return keyStoreEntry;
    }

    private KeyStoreEntry GetCryptoCardCertificate(JDialog parent, String podpiszText) throws NoLibraryChosen, NotWindowsOSException, PKCS11CardException, CertificateException, KeyStoreException, IOException, ParserConfigurationException, SAXException, Exception
    {
        if (PKCLibrary == null)
        {
            GetPKCLibrary(parent);
        }

        // Checked again because GetPKCLibrary can leave the path null when none is chosen; null is
        // then returned instead of an exception.
        if (PKCLibrary == null)
        {
            return null;
        }

        PKCS11Card p11 = new PKCS11Card(PKCLibrary);
        SelectCertificateFrameNew scft = new SelectCertificateFrameNew(parent, true, p11, podpiszText);
        scft.setVisible(true);

        KeyStoreEntry kse = scft.GetKeyStoreEntry();
        scft.dispose();

        if (kse == null)
        {
        	DebugHelper.logIfIsDebug("if (kse == null) {");
            return null;
        }

        // The nullable variant returns null when the dialog is not confirmed with OK, and the
        // method then stops with null.
        char[] password = GetPassword(parent, true);

        if (password == null)
        {
        	DebugHelper.logIfIsDebug("if (password == null) {");
            return null;
        }

        int type;
        // A library path ending in CCPkiP11.dll is handled as WINDOWS, and any other library as
        // PKCS11.
        if (PKCLibrary.endsWith("CCPkiP11.dll"))
        {
            type = WINDOWS;
        }
        else
        {
            type = PKCS11;
        }
        
        WaitingForPrivateKeyFrame wfpkf = new WaitingForPrivateKeyFrame(null,true);
        WaitingForPrivateKeyThread wfpkt = new WaitingForPrivateKeyThread(kse, PKCLibrary, password, type, wfpkf);
        // The thread starts before the modal frame is shown because setVisible blocks; its result
        // and exception are read only after the frame closes.
        wfpkt.start();
        wfpkf.setVisible(true);
        kse = wfpkt.getReturnVal();
        lastException = wfpkt.lastException;
        return kse;
    }

    public KeyStore GetKeyStore(JDialog parent) throws NoLibraryChosen, NotWindowsOSException, ParserConfigurationException, IOException, SAXException, Exception
    {

        // The library is resolved only for the card provider and only while it is still unset; the
        // Windows branch below never uses it.
        if (!GlobalPreferences.getInstance().isWindowsProviderSelected() && PKCLibrary == null)
        {
            GetPKCLibrary(parent);
        }
        if (GlobalPreferences.getInstance().isWindowsProviderSelected())
        {
            keyStore = CertificateRetriever.getWindowsCertStore();
            return keyStore;
        }

        if (PKCLibrary != null)
        {
            // This variant returns the dialog's value even when OK was not pressed.
            char[] password = GetPassword(parent);
            keyStore = CertificateRetriever.getCryptoCardCertStore(PKCLibrary, password);
            return keyStore;
        }
        else
        {
            // Reached when the card provider is selected and no library path could be obtained.
            throw new NoLibraryChosen("Nie wybrano żadnej biblioteki do obsługi czytnika kart");
        }
    }

    

    private void GetPKCLibrary(JDialog parent) throws NoLibraryChosen, IOException, ParserConfigurationException, SAXException, Exception
    {

    	DebugHelper.logIfIsDebug("PKCSLibraryPathIsEmpty:");
    	DebugHelper.logIfIsDebug(GlobalPreferences.getInstance().getPKCSLibraryPath().isEmpty());

        // A stored path is applied directly; otherwise the preferences frame is opened modally
        // with this getter so the user can choose a path.
        if (!GlobalPreferences.getInstance().getPKCSLibraryPath().isEmpty())
        {
            SetPCKSLibrary(GlobalPreferences.getInstance().getPKCSLibraryPath());
        }
        else
        {
            GlobalPreferencesFrame gpf = new GlobalPreferencesFrame(this, parent, true);
            gpf.setVisible(true);
            // The frame only stores the chosen path, so it is taken over from there.
            if (!GlobalPreferences.getInstance().getPKCSLibraryPath().isEmpty()) SetPCKSLibrary(GlobalPreferences.getInstance().getPKCSLibraryPath());
        }

        System.out.println("PKCSLibrary: " + getPKCSLibrary());
    }

    private char[] GetPassword(JDialog parent)
    {

        PasswordDialog passwordDialog = new PasswordDialog(parent, true);
        passwordDialog.setVisible(true);
        char[] retVal = passwordDialog.GetPassword();
        passwordDialog.dispose();
        return retVal;
    }

    private char[] GetPassword(JDialog parent, boolean nullable)
    {

        PasswordDialog passwordDialog = new PasswordDialog(parent, true);
        passwordDialog.setVisible(true);
        char[] retVal = passwordDialog.GetPassword();
        // Any close other than OK turns the result into null, which callers treat as a
        // cancellation.
        if(!passwordDialog.isOkPressed()) retVal = null;
        passwordDialog.dispose();
        return retVal;
    }

    public KeyStoreEntry GetEntry(String certId) throws NumberFormatException, KeyStoreException, NoLibraryChosen, NotWindowsOSException, ParserConfigurationException, IOException, SAXException, Exception
    {
        // certId is read as a hexadecimal serial, so "1A" becomes 26; text that is not hex throws
        // NumberFormatException before any store is opened.
        BigInteger serial = new BigInteger(certId, 16);
        List entries;
        KeyStoreEntry entry = null;

        // Loads the store into the keyStore field read below; a null parent gives the dialogs no
        // owner.
        GetKeyStore(null);

        if (GlobalPreferences.getInstance().isWindowsProviderSelected())
        {
            // Windows and card stores are listed by different KeyStoreOperations methods.
            entries = KeyStoreOperations.getTableEntries(keyStore);
        }
        else
        {
            entries = KeyStoreOperations.getTableEntriesCC(keyStore);
        }

        ListIterator it = entries.listIterator();
        while (it.hasNext())
        {
            entry = (KeyStoreEntry) it.next();
            if (entry.getX509cert().getSerialNumber().equals(serial))
            {
                break;
            }
            // The entry is reset after each mismatch, so the loop ends with the first entry whose
            // serial matches, or with null.
            entry = null;
        }

        return entry;
    }

    public static void SetPCKSLibrary(String path)
    {
        PKCLibrary = path;
    }

    public static String getPKCSLibrary()
    {
        return PKCLibrary;
    }

}
