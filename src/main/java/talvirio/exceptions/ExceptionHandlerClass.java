/*
 * Turns exceptions into Polish error messages shown in Swing dialogs. Each HandleException
 * overload picks a message and a title from the exception type and passes them to one of two
 * private ShowError overloads. The compiler chooses the overload from the argument's static type,
 * so an exception held in a variable of type Exception always reaches the generic handler. Every
 * Exception subtype binds to the ErrorFrame variant of ShowError, while an Error such as
 * TransformerFactoryConfigurationError binds to the JOptionPane variant. Both variants print the
 * stack trace before they show anything.
 */
package talvirio.exceptions;

import iaik.xml.crypto.utils.URIException;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.rmi.NoSuchObjectException;
import java.security.InvalidParameterException;
import java.security.KeyStoreException;
import java.security.cert.CRLException;
import java.util.NoSuchElementException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.DOMException;

/**
 * Class responsible for throwning communicates based on exception that has
 * occured.
 * 
 */
public class ExceptionHandlerClass {

    /**
     * Chosen over the Throwable overload whenever the argument is an Exception, because that
     * parameter type is more specific. The casting of null to JDialog fixes which ErrorFrame
     * constructor the owner binds to, so the frame gets no owner and parentComponent is not passed
     * on.
     */
    private static void ShowError(Component parentComponent, String OryginalMessage, String title, Exception e) {
        e.printStackTrace();

        ErrorFrame ef = new ErrorFrame((JDialog) null, true, OryginalMessage, title, e);
        ef.setVisible(true);
    }

    /**
     * Reached only by throwables that are not Exceptions; shows a plain JOptionPane error box
     * centred on parentComponent.
     */
    private static void ShowError(Component parentComponent, String OryginalMessage, String title, Throwable e) {
        e.printStackTrace();
        JOptionPane.showMessageDialog(parentComponent, OryginalMessage, title, JOptionPane.ERROR_MESSAGE);

    }
    public static void Implement(Component parentComponent) {
        JOptionPane.showMessageDialog(parentComponent, "Zaimplementować", "Zaimplementuj", JOptionPane.ERROR_MESSAGE);
    }

    public static void HandleException(CRLException e, Component parentComponent) {
        ShowError(parentComponent, "Oryginalna wiadomość:\n" + e.getLocalizedMessage(), "Błąd list CRL", e);
    }

    public static void HandleException(DOMException e, Component parentComponent) {
        ShowError(parentComponent, "Niepoprawny dokument XML.\nOryginalna wiadomość:\n" + e.getLocalizedMessage(),
                "Błąd pliku", e);
    }

    /**
     * Fallback for any Exception whose static type matches no more specific overload. The stack
     * trace is printed once inside ShowError and again by the following line.
     */
    public static void HandleException(Exception e, Component parentComponent) {
        ShowError(parentComponent, "Oryginalna wiadomość:\n" + e.getLocalizedMessage(), "Błąd", e);
        e.printStackTrace();
    }
     /**
      * Its name differs from HandleException, so it is not an overload of it; a HeadlessException
      * passed to HandleException goes to the generic Exception handler instead.
      */
     public static void HandleEyception(HeadlessException e, Component parentComponent) {
        ShowError(parentComponent, "Oryginalna wiadomość:\n" + e.getLocalizedMessage(), "Błąd stanu", e);
    }
    public static void HandleException(IllegalStateException e, Component parentComponent) {
        ShowError(parentComponent, "Oryginalna wiadomość:\n" + e.getLocalizedMessage(), "Błąd stanu", e);
    }

    public static void HandleException(InterruptedException e, Component parentComponent) {
        ShowError(parentComponent, "Nieoczekiwane przerwanie wątku.\nOryginalna wiadomość:\n" + e.getLocalizedMessage(),
                "Błąd wątku", e);
    }

    public static void HandleException(InvalidParameterException e, Component parentComponent) {
        ShowError(parentComponent, "Podpis nie przeszedł wstępnej weryfikacji.\n Przeprowadź weryfikacjie w celu uzyskania dalszych informacji.\nOryginalna wiadomość:\n"
                + e.getLocalizedMessage(), "Błąd podpisu", e);
    }

    /**
     * Chooses a message by searching the exception's text and its whole stack trace for "load
     * failed". If any frame or the toString output contains it, the user sees the private-key/PIN
     * message; otherwise the user sees the file-write message.
     */
    public static void HandleException(IOException e, Component parentComponent) {
        StackTraceElement[] stackTrace = e.getStackTrace();
        StringWriter sw = new StringWriter();

        // The first line is the exception's toString, which includes its message, so the message
        // itself can also trigger the PIN case.
        sw.append(e.toString()).append('\n');
        for (int i = 0; i < stackTrace.length; i++) {
            sw.append(stackTrace[i].toString()).append('\n');
        }
        if (sw.toString().contains("load failed")) {
            ShowError(parentComponent, "Nie można odczytać klucza prywatnego.\nOryginalna wiadomość:\n"
                    + e.getLocalizedMessage(), "Prawdopodobnie podano nieprawidłowy PIN.", e);
        } else {
            ShowError(parentComponent, "Nie można zapisać do wybranego pliku.\nOryginalna wiadomość:\n"
                    + e.getLocalizedMessage(), "Błąd pliku", e);
        }
    }

    public static void HandleException(KeyStoreException e, Component parentComponent) {
        ShowError(parentComponent, "Nie można otworzyć systemowego magazynu certyfikatów.\nOryginalna wiadomość:\n"
                + e.getLocalizedMessage(), "Błąd magazynu", e);
    }

    /**
     * Shows two dialogs one after the other. The first, through ShowError, has no owner and shows
     * the generic "original message" text. The second is owned by parentComponent and uses
     * getMessage with the title "Brak". The stack trace is printed twice.
     */
    public static void HandleException(NoLibraryChosen e, JDialog parentComponent) {
        ShowError(parentComponent, "Oryginalna wiadomość:\n" + e.getLocalizedMessage(), "Błąd pliku", e);
        e.printStackTrace();
        ErrorFrame ef = new ErrorFrame(parentComponent, true, e.getMessage(), "Brak", e);
        ef.setVisible(true);
    }

    public static void HandleException(NoSuchElementException e, Component parentComponent) {
        ShowError(parentComponent, "Brak elementu podpisu w pliku.\nOryginalna wiadomość:\n" + e.getLocalizedMessage(),
                "Błąd podpisu", e);

    }
    /**
     * Unlike the other handlers, it shows only the exception's own message, with no fixed Polish
     * text in front of it.
     */
    public static void HandleException(NoSuchObjectException e, Component parentComponent){
        ShowError(parentComponent, e.getLocalizedMessage(), "Błąd pliku", e);
    }
    public static void HandleException(NotWindowsOSException e, Component parentComponent) {
         ShowError(parentComponent, "Ststem operacyjny nie jest systemem Windows.\nOryginalna wiadomość:\n"
                + e.getLocalizedMessage(), "Błąd magazynu", e);
    }
    public static void HandleException(NullPointerException e, Component parentComponent){
        ShowError(parentComponent, "Brak klucza w certyfikacie. Prawdopodobną przyczyną jest nieaktualne oprogramowanie do zarządzania kartą kryptograficzną. \nOryginalna wiadomość:\n"
                + e.getLocalizedMessage(), "Błąd certyfikatu", e);
    }

    public static void HandleException(NumberFormatException e, Component parentComponent) {
        ShowError(parentComponent, "Podano zły numer seryjny certyfikatu.\nOryginalna wiadomość:\n" + e.getLocalizedMessage(),
                "Błąd magazynu", e);
    }

    public static void HandleException(TransformerException e, Component parentComponent) {
        ShowError(parentComponent, "Nieprawidłowy dokument XML.\nOryginalna wiadomość:\n" + e.getLocalizedMessage(),
                "Błąd pliku", e);
    }

    /**
     * As an Error, this argument resolves to the Throwable overload of ShowError, so it appears in
     * a JOptionPane with the given parent instead of an ErrorFrame.
     */
    public static void HandleException(TransformerFactoryConfigurationError e, Component parentComponent) {
        ShowError(parentComponent, "Nieprawidłowa transformacja.\nOryginalna wiadomość:\n" + e.getLocalizedMessage(),
                "Błąd pliku", e);
    }

    public static void HandleException(UnsupportedEncodingException e, Component parentComponent) {
        ShowError(parentComponent,
                "Nieznane kodowanie podpisanych danych.\nOryginalna wiadomość:\n" + e.getLocalizedMessage(),
                "Błąd danych.",
                e);
    }

    public static void HandleException(URIException e, Component parentComponent) {
        ShowError(parentComponent,
                "Oryginalna wiadomość:\n" + e.getLocalizedMessage(),
                "Błąd danych.",
                e);
    }

    public static void HandleException(XMLSignatureException e, Component parentComponent) {
        ShowError(parentComponent,
                "Oryginalna wiadomość:\n" + e.getLocalizedMessage(),
                "Błąd danych.",
                e);
    }

    /**
     * Wraps the message in a new Exception only because ErrorFrame takes an exception argument.
     * Nothing is thrown or printed here.
     */
    public static void ShowMessage(String message, String title){
            ErrorFrame ef = new ErrorFrame((JDialog) null, true, message, title, new Exception(message));
        ef.setVisible(true);
    }
}
