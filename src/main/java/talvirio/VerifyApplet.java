package talvirio;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

import netscape.javascript.JSObject;

import talvirio.frames.TalviRioFrame;
import talvirio.utils.DebugHelper;
import talvirio.utils.Settings;
import talvirio.utils.XMLDocumentClass;

/**
 * Aplet służący do weryfikacji podpisanego pliku.
 */
@SuppressWarnings("serial")
public class VerifyApplet extends JApplet {

    /**
     * Metoda inicjalizuje i pobiera dane z apletu. Tworzy okno które jest następnie wyświetlane.
     */
    @Override
    public void init() {

        //jeśli istnieje parametr DEBUG to włączony jest tryb debug
        String debugParameter = getParameter("DEBUG");

        if (debugParameter != null) {
            Settings.isDebug = true;
        }

        //pobranie okna JavaScript w którym uruchomiony jest aplet
        JSObject win = JSObject.getWindow(this);
        //pobranie dokumentu w którym osadzone jest okno apletu
        JSObject document = (JSObject) win.getMember("document");

        final String formName = getParameter("FORM"); // nazwa formularza na stronie

        final JSObject formJSObject = (JSObject) document.getMember(formName); // formularz o nazwie na stronie

        DebugHelper.logIfIsDebug("przed");
        String fileParameter = getParameter("FILE"); // plik przekazywany w parametrze apletu
        DebugHelper.logIfIsDebug("po. fileparameter = " + fileParameter);

        //jeśli nie przekazano parametru FILE,
        //składamy zawartość fileParameter z pól formularza
        //przy założeniu, że pola nazwane są w formacie FILE_* gdzie * jest kolejną liczbą
        if (fileParameter == null) {
            DebugHelper.logIfIsDebug("In if");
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
            DebugHelper.logIfIsDebug("file = " + file);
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
            //bez pola FILE_0 strona nie przekazała pliku
            if (fileListIndex > 0) {
                fileParameter = sb.toString();
            }
            DebugHelper.logIfIsDebug("Dlugosc zlaczonego parametru " + sb.length());
        }

        if (fileParameter == null) {
            JOptionPane.showMessageDialog(this, "Strona nie przekazała do apletu pliku do podpisania.", "Brak pliku", JOptionPane.ERROR_MESSAGE);
            return;
        }

        String fileName = getParameter("FILENAME");
        if (fileName == null) {
            fileName = "temp.xml";
        }

        XMLDocumentClass doc = null;
        //inicjalizacja XMLDocumentClass
        try {
            doc = new XMLDocumentClass(fileParameter, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TalviRioFrame vf = new TalviRioFrame(doc, this); // źródło dokumentu (wysłane z formularza i strony internetowej)

        setContentPane(vf.getContentPane());
    }

    /**
     * Weryfikuje plik poświadczający podpis
     *
     * @param FILE     base64 podpisu
     * @param FILENAME nazwa pliku podpisu
     */
    public void Verify(String FILE, String FILENAME) {
        final String file = FILE;
        final String fileName = FILENAME;
        final VerifyApplet applet = this;

        AccessController.doPrivileged(new PrivilegedAction() {

            @Override
            public Object run() {
                XMLDocumentClass doc = null;
                try {
                    doc = new XMLDocumentClass(file, fileName);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                TalviRioFrame vf = new TalviRioFrame(doc, applet);
                vf.setVisible(true);
                return null;
            }
        });
    }

    /**
     * Wywołanie metody CloseApplet ze strony HTML.
     */
    public void CloseWindow() {
        JSObject win = JSObject.getWindow(this);
        win.call("CloseApplet", null);
    }
}
