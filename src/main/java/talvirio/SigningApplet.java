package talvirio;

import java.awt.Toolkit;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.LinkedList;
import java.util.prefs.BackingStoreException;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

import talvirio.exceptions.ExceptionHandlerClass;
import talvirio.exceptions.NotWindowsOSException;
import talvirio.frames.SendingFilePartsDialog;
import talvirio.frames.SignFrame;
import talvirio.frames.WaitForTaskEndFrame;
import talvirio.keyStoreHandling.KeyStoreGetter;
import talvirio.utils.DebugHelper;
import talvirio.utils.GlobalPreferences;
import talvirio.utils.SendingFilePartsThread;
import talvirio.utils.Settings;
import talvirio.utils.XMLDocumentClass;

/**
 * Aplet podpisujący plik przekazany przez stronę HTML.
 */
@SuppressWarnings("serial")
public class SigningApplet extends JApplet {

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
    private boolean isResultSplit;

    private JSObject win;
    private JSObject formJSObject;
    private JSObject poleJSObject;
    private JSObject certificatePoleJSObject;
    private String certIdParameter;

    private String preferencesParameter;
    private String settingsParameter;
    private String labelsSettingsParameter;
    private String debugParameter;
    private String functionToCallInsteadOfFormSubmit;
    private static final int _2MB = 2097152;
    private String enableSigningCertificateParameter;
    private WaitForTaskEndFrame waitForTaskEndFrame;

    /**
     * Metoda ma za zadanie przekazać zestaw parametrów dostępnych w dokumencie <applet> HTML. Nie jest wymagana i
     * służy w zasadzie "informacji dokumentacyjnej".
     */
    @Override
    public String[][] getParameterInfo() {
        String[][] paramInfo = {
                {"SYSTEM", "String", "Jeżeli WINDOWS to wywoływany jest magazyn systemowy"},
                {"FILE", "String", "Plik do podpisu zakodowany w formacie base64"},
                {"FILENAME", "String", "Nazwa podpisywanego pliku"},
                {"FIELD", "String", "Nazwa pola, do którego będzie przekazany podpisany plik zakodowany w base64"},
                {"LABELS_SETTINGS", "String", "Właściwości tekstów tytułowych używanych w różnych ramkach"},
                {"ENABLE_SIGNING_CERTIFICATE", "String", "Przechowuje informację o tym które certyfikaty umożliwiają podpisywanie"}
        };
        return paramInfo;
    }

    //Metoda uruchamiana przez przeglądarkę za pomocą funkcji start().
    @Override
    public void start() {
    }

    /**
     * Metoda ze świata Swinga. To ona jest uruchamiana jako pierwsza. Metoda pobiera od strony HTML parametry,
     * tworzy KeyStoreGetter oraz okno podpisywania SignFrame.
     */
    @Override
    public void init() {
        //ustawianie charakterystyki jak w danym systemie operacyjnym
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        system = getParameter("SYSTEM");
        System.out.println("SYSTEM: " + system);

        // zmienne odnośnie wyświetlacza javy:
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        toolkit.getScreenSize();

        //jeżeli nie istnieje parametr to domyślna nazwa pliku
        fileNameParameter = getParameter("FILENAME");
        if (fileNameParameter == null) {
            fileNameParameter = "temp.xml";
        }
        //parametr zawierający nazwę pola w fomularzu wysyłany przez Javę
        fieldNameParameter = getParameter("FIELD");
        //parametr zawierający nazwę formularza
        formNameParameter = getParameter("FORM");
        //sprawdzamy czy formNameParameter nie jest nullem, jeśli tak kończymy, ponieważ bez nazwy formularza nie byłoby nam go gdzie wysyłać
        if (formNameParameter == null) {
            JOptionPane.showMessageDialog(this, "Strona nie przekazała do apletu formularza do wysłania pliku.",
                    "Brak formularza", JOptionPane.ERROR_MESSAGE);
            return;
        }
        //parametr zawierający id certyfikatu
        certIdParameter = getParameter("CERTID");
        // ustawienia preferencji
        preferencesParameter = getParameter("PREFERENCES");
        // ustawienia apletu
        settingsParameter = getParameter("SETTINGS");
        //kontynuacja jeśli naprawdę potrzebne są ustawienia
        if (settingsParameter == null) {
            JOptionPane.showMessageDialog(this, "Strona nie przekazała ustawień do apletu.",
                    "Brak ustawień", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // dodatkowe etykiety tekstów
        labelsSettingsParameter = getParameter("LABELS_SETTINGS");

        enableSigningCertificateParameter = getParameter("ENABLE_SIGNING_CERTIFICATE");

        certificateParameter = getParameter("CERTIFICATE");
        certificateFieldParameter = getParameter("CERTIFICATEFIELD");
        //parametr zawierający nazwę pkcs11config
        pkcs11configParameter = getParameter("PKCS11CONFIG");

        //jeśli istnieje parametr DEBUG to włączony jest tryb debug
        debugParameter = getParameter("DEBUG");
        if (debugParameter != null) {
            Settings.isDebug = true;
        }

        // wyciąganie nazwy funkcji js która ma być wywołana zamiast całego submitowania formularza

        functionToCallInsteadOfFormSubmit = getParameter("JS_SUBMIT_FUNCTION_NAME");
        if (functionToCallInsteadOfFormSubmit != null) {
            Settings.functionToCallInsteadOfFormSubmit = functionToCallInsteadOfFormSubmit;
        }

        dataNameParameter = getParameter("DATAFIELD");
        isOKFromServerNameParameter = getParameter("ISOKFROMSERVERFIELD");
        isLastNameParameter = getParameter("ISLASTFIELD");

        if (fieldNameParameter == null && (dataNameParameter == null || isOKFromServerNameParameter == null || isLastNameParameter == null)) {
            JOptionPane.showMessageDialog(this, "Strona nie przekazała ustawień do apletu.",
                    "Brak ustawień", JOptionPane.ERROR_MESSAGE);
            return;
        }

        splitResultParameter = getParameter("SPLITRESULT");

        if (splitResultParameter == null) {
            isResultSplit = false;
        } else {
            if (splitResultParameter.equals("false")) {
                isResultSplit = false;
            } else {
                isResultSplit = true;
            }
        }

        try {
            if (getParameter("CURRENT_VERSION") != null) {
                Settings.currentVersion = getParameter("CURRENT_VERSION");
                GlobalPreferences.getInstance();
            }
        } catch (Exception ex) {
        }

        DebugHelper.logIfIsDebug(formNameParameter + " " + fieldNameParameter);

        //pobranie okna JavaScript w którym uruchomiony jest aplet
        win = JSObject.getWindow(this);
        DebugHelper.logIfIsDebug("win załadowany");
        //pobranie dokumentu w którym osadzone jest okno apletu
        JSObject document = (JSObject) win.getMember("document");
        DebugHelper.logIfIsDebug("document " + ((document == null) ? "null" : "załadowany"));

        //pobranie formularza
        try {
            formJSObject = (JSObject) document.getMember(formNameParameter);
        } catch (Exception ex) {
            DebugHelper.logIfIsDebug("Nie udało się załadować obiektu form za pomocą metody getMember() (ASP.NET 4.0?), błąd:" + ex.getMessage() + ". Ładuję poprzez eval()... ");
            formJSObject = (JSObject) document.eval("document.getElementById('" + formNameParameter + "')");
        }
        DebugHelper.logIfIsDebug("form " + ((formJSObject == null) ? "null" : "załadowany"));
        //sparsowanie z formularza elmentu o podanej nazwie i przypisanie go do zmiennej
        if (!isResultSplit) {
            poleJSObject = (JSObject) formJSObject.getMember(fieldNameParameter);
            DebugHelper.logIfIsDebug("poleJSObject załadowany");
        }

        try {
            String hostname = (String) document.eval("window.location.hostname");
            DebugHelper.logIfIsDebug("hostname " + ((hostname == null) ? "null" : hostname));

            Settings.hostname = hostname;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (certificateFieldParameter != null && certificateParameter != null) {
            certificatePoleJSObject = (JSObject) formJSObject.getMember(certificateFieldParameter);
        }

        //pobranie zawartości z parametru FILE
        boolean isFileParameter = true;
        fileParameter = getParameter("FILE");
        if (fileParameter == null) {
            DebugHelper.logIfIsDebug("FILE " + fileParameter);
            isFileParameter = false;
        }

        //jeśli nie przekazano parametru FILE, a wynik ma być dzielony,
        //składamy zawartość fileParameter z pól formularza
        //przy założeniu, że pola nazwane są w formacie FILE_* gdzie * jest kolejną liczbą
        if (isResultSplit && !isFileParameter) {
            //licznik porządkowy dzielonych parametrów
            int fileListIndex = 0;

            StringBuilder sb = new StringBuilder();
            //inicjalizacja pierwszej zmiennej
            JSObject file;
            try {
                file = (JSObject) formJSObject.getMember("FILE_" + fileListIndex);
            } catch (Exception ex) {
                file = null;
            }
            String currentFileParameter;

            while (file != null) {
                //pokazanie zawartości aktualnie iterowanej zmiennej
                currentFileParameter = (file.getMember("value")).toString();
                DebugHelper.logIfIsDebug("FILE_" + fileListIndex + " dlugość " + currentFileParameter.length());
                //doklejenie zawartości zmiennej do dużego parametru
                sb.append(currentFileParameter);
                //inkrementacja indeksu przeglądanych zmiennych
                fileListIndex++;
                try {
                    file = (JSObject) formJSObject.getMember("FILE_" + fileListIndex);
                } catch (Exception ex) {
                    file = null;
                }
            }
            fileParameter = sb.toString();
            DebugHelper.logIfIsDebug("Dlugosc zlaczonego parametru " + fileParameter.length());

            //bez pola FILE_0 strona nie przekazała pliku
            if (fileListIndex > 0) {
                isFileParameter = true;
            }
        }

        if (!isFileParameter) {
            JOptionPane.showMessageDialog(this, "Strona nie przekazała do apletu pliku do podpisania.",
                    "Brak pliku", JOptionPane.ERROR_MESSAGE);
            return;
        }
        //deklaracja XMLDocumentClass
        XMLDocumentClass doc = null;
        //inicjalizacja KeyStoreGetter
        KeyStoreGetter ksg = new KeyStoreGetter();
        //inicjalizacja XMLDocumentClass
        try {
            doc = new XMLDocumentClass(fileParameter, fileNameParameter);

        } catch (Exception e) {
            e.printStackTrace();

            ExceptionHandlerClass.HandleException(e, this);
        }

        waitForTaskEndFrame = WaitForTaskEndFrame.getInstance();
        waitForTaskEndFrame.setInfoLabel("Trwa uruchamianie, proszę czekać");

        //inicjalizacja okna do wyświetlania
        SignFrame sf = null;
        try {
            sf = new SignFrame(null, doc, ksg, this, certIdParameter, preferencesParameter, settingsParameter, labelsSettingsParameter, certificateParameter, pkcs11configParameter, enableSigningCertificateParameter);
        } catch (NotWindowsOSException ex) {
            ExceptionHandlerClass.HandleException(ex, this);
        } catch (IOException ex) {
            ExceptionHandlerClass.HandleException(ex, this);
        } catch (KeyStoreException ex) {
            ExceptionHandlerClass.HandleException(ex, this);
        } catch (NoSuchAlgorithmException ex) {
            ExceptionHandlerClass.HandleException(ex, this);
        } catch (CertificateException ex) {
            ExceptionHandlerClass.HandleException(ex, this);
        } catch (UnrecoverableKeyException ex) {
            ExceptionHandlerClass.HandleException(ex, this);
        } finally {
            WaitForTaskEndFrame.Hide();
        }

        //jeśli w preferencjach nie wybrano dostawcy windowsowego, preferencje są czyszczone
        //i ustawiany jest wybór tego dostawcy
        try {
            if (!GlobalPreferences.getInstance().isWindowsProviderSelected()) {
                GlobalPreferences.getInstance().clearPreferences();
                GlobalPreferences.getInstance().setIsWindowsProviderSelected(true);
            }
        } catch (java.util.prefs.BackingStoreException ex) {
            ExceptionHandlerClass.HandleException(new Exception("Nie udało się odczytać preferencji uzytkownika. " + ex.getMessage()), this);
        } catch (Exception ex) {
            ExceptionHandlerClass.HandleException(ex, this);
        }

        if (sf != null) {
            setContentPane(sf.getContentPane());
        }
    }

    /**
     * Metoda wywoływana po podpisanu XMLDocumentClass. Konwertuje do base64. Następnie zapisuje u elementów HTMLowych:
     * FIELD i CERTIFICATEFIELD odpowiednio podpisany dokument i certyfikat. Na końcu submituje formularz (w trybie
     * dzielenia wyniku części wysyła SendingFilePartsThread przez sendData, bez submitu).
     *
     * @param doc           - Po podpisaniu document XML.
     * @param certificate   - Certyfikat użyty do podpisania.
     */
    public void Commit(XMLDocumentClass doc, String certificate) {
        //inicjalizacja String zwracanego
        String returnVal = null;
        //dodanie zawartości zmiennej certificate
        certificateParameter = certificate;

        //stworzenie zwracanej zawartości
        try {
            returnVal = doc.ConvertToBase();
        } catch (Exception e) {
            ExceptionHandlerClass.HandleException(e, this);
            return;
        }

        DebugHelper.logIfIsDebug("Wielkosc pliku wynikowego = " + returnVal.length());

        //wywołane jeśli trzeba podzielić wynikowego stringa na kawałki

        SendingFilePartsThread sfpt = null;
        if (isResultSplit) {
            LinkedList<String> splitParameter = new LinkedList<String>();
            int currentPosition = 0;
            if (returnVal.length() >= _2MB) {
                while (returnVal.substring(currentPosition).length() >= _2MB) {
                    splitParameter.add(returnVal.substring(currentPosition, currentPosition + _2MB));
                    currentPosition += _2MB;
                }

                splitParameter.add(returnVal.substring(currentPosition));
            } else {
                splitParameter.add(returnVal);
            }

            SendingFilePartsDialog sfpd = new SendingFilePartsDialog(null, true);
            sfpt = new SendingFilePartsThread(sfpd, splitParameter, formJSObject, win, dataNameParameter, isOKFromServerNameParameter, isLastNameParameter);
            setContentPane(sfpd.getContentPane());
            validate();
        } else {
            //dodanie zawartości zmiennej returnVal do pola o nazwie fieldNameParameter
            poleJSObject.setMember("value", returnVal);
            DebugHelper.logIfIsDebug("pole value dodane");
        }

        try {
            if (certificateFieldParameter != null && certificatePoleJSObject != null && certificate != null) {
                certificatePoleJSObject.setMember("value", certificate);
            } else {
                if (certificateFieldParameter == null) {
                    DebugHelper.logIfIsDebug("-certificateFieldParameter");
                }
                if (certificatePoleJSObject == null) {
                    DebugHelper.logIfIsDebug("-certificatePoleJSObject");
                }
                if (certificate == null) {
                    DebugHelper.logIfIsDebug("-certificate");
                }
            }
        } catch (NullPointerException npex) {
            npex.printStackTrace();
            ExceptionHandlerClass.HandleException(npex, this);
            return;
        } finally {
            if (isResultSplit) {
                //części wysyła SendingFilePartsThread przez sendData (po ustawieniu CERTIFICATEFIELD), formularz nie jest submitowany
                sfpt.start();
            } else if (Settings.functionToCallInsteadOfFormSubmit == null) {
                //submit formularza
                formJSObject.call("submit", null);
                DebugHelper.logIfIsDebug("submit formularza wykonany");
            } else {
                JSObject win = JSObject.getWindow(this);

                win.call(Settings.functionToCallInsteadOfFormSubmit, null);
                DebugHelper.logIfIsDebug("wywołano funkcje JS: " + Settings.functionToCallInsteadOfFormSubmit);
            }
            DebugHelper.logIfIsDebug("finally");
        }
    }

    /**
     * Metoda wywoływana w wypadku anulowania akcji okna podpisywania za pomocą przycisku. Wywołuję metodę CloseApplet()
     * ze strony HTML.
     */
    public void Cancle() {
        win.call("CloseApplet", null);
    }
}
