package talvirio;

import javax.swing.JApplet;

import talvirio.frames.TalviRioFrame;

/**
 * Aplet uruchamiający okno podpisywania plików z dysku.
 */
@SuppressWarnings("serial")
public class SigningFromDiscApplet extends JApplet {

    /**
     * Metoda ma za zadanie przekazać zestaw parametrów dostępnych w dokumencie <applet> HTML. Nie jest wymagana i
     * służy w zasadzie "informacji dokumentacyjnej".
     */
    @Override
    public String[][] getParameterInfo() {
        String[][] paramInfo = {
                {"SYSTEM", "String", "Jeżeli WINDOWS to wywoływany jest magazyn systemowy"},
                {"WINDOW", "boolean", "True - aplet wyświatlany jest w nowym oknie.\nFalse - aplet wyświetlany "
                        + "jest na stronie.\nDomyślnie true"}
        };
        return paramInfo;
    }

    @Override
    public void init() {
        String window = getParameter("WINDOW"); //czy w nowym oknie?
        String system = getParameter("SYSTEM"); //jeśli WINDOWS to wywoływany jest magazyn systemowy
        if (system == null) {
            system = "WINDOWS";
        } else {
            system = system.toUpperCase();
        }
        TalviRioFrame vf = new TalviRioFrame((system.equals("WINDOWS")), this);
        if ((window == null) || !(window.toLowerCase().equals("false"))) {
            vf.setVisible(true);
        } else {
            setContentPane(vf.getContentPane());
        }
    }

}
