package talvirio.utils;

import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Klasa przechwująca niektóre ustawienia wyglądu programu
 */
public class Settings {
	/** wyświetlane jako: zaawansowane ustawienia */
	public static boolean isAdvancedSettingsVisible = true;
	/** wyświetlane jako: typ podpisu */
	public static boolean isSignatureTypeVisible = false;
	/** wyświetlane jako: sprawdzanie CRL */
	public static boolean isCrlVisible = true;
	/** wyświetlane jako: dodawanie CRL */
	public static boolean isCrlAddVisible = false;
	public static boolean isTimestampVisible = false;					//czy wyświetlać zaawansowane ustawienia podpisu name="timestamp"
	public static boolean isArchivalTimestampVisible = false;			//czy wyświetlać zaawansowane ustawienia podpisu name="archivalTimestamp"
	public static boolean isTimestampServerPolicyVisible = false;		//czy wyświetlać zaawansowane ustawienia podpisu name="timestampServerPolicy"
	public static String podpiszButtonText = "Podpisz i wyślij";		//tekst na przycisku podpisującym
	/**
	 * Both colours are replaced by SettingsLoader from "r,g,b" text, for example "94,160,186".
	 */
	public static Color bottomStripeColor = new Color(94, 160, 186);
	public static Color backgroundColor = new Color(240, 240, 240);
	/**
	 * Stays null unless the settings document has an imagesPath element.
	 */
	public static String imagesPath = null;
	public static boolean isDebug = false;
	public static String functionToCallInsteadOfFormSubmit = null;
	/**
	 * Both URLs can be overridden from settings. Read them through the getters below so hostname
	 * substitution is applied.
	 */
	public static String crlValiatorUrl = "http://203.0.113.10/CertificateValidator/Proxy.aspx";
	public static String tslValidatorUrl = "http://203.0.113.10/CertificateValidator/Proxy.aspx";
	public static boolean isCertificatesChainFromServer = false;
	
	/**
	 * Stays null until a LoadPKCS11Config call gets a document whose type is not 0.
	 */
	public static Document pkcs11configDoc = null;
	
	/** indeksy zakładek, które mają być ukryte */
	public static List<Integer> hiddenTabsIndexes = new ArrayList<Integer>();
	
	/** nazwa serwera(do podstawiania w adresach) */
	public static String hostname = "";
	
	/**
	 * czy podstawiać hostname w adresie (true - podstawiaj; false - nie podstawiaj)
	 */
	public static boolean isReplaceHostname = true;
	
	/** wersja aplikacji */
	public static String currentVersion = "20110706";
	
	/**
	 * flaga, która mówi, czy program został uruchomiony jako aplikacja okienkowa, czy jako applet, czy jako program linii komend
	 */
	public static boolean isStartedAsDesktopOrAppletApplication = false;
	
	/**
	 * czy pobierać certyfikaty CA raz dla każdego urzytkonika podpisu, czy za każdym razem
	 */
	public static boolean isCacheCA = true;
	
	/**
	 * metoda zwraca adres serwisu sprawdzającego CRL (wraz z ewentualnie podstawionym hostname)
	 * @return adres serwisu sprawdzającego CRL
	 * @throws MalformedURLException
	 */
	public static String getCrlValiatorUrl() throws MalformedURLException{
		// The stored URL is returned unchanged when hostname is empty or substitution is off. In
		// that case no MalformedURLException can occur.
		if(hostname.equals("") || !isReplaceHostname){
			return Settings.crlValiatorUrl;
		}else{
			URL proxy = new URL(Settings.crlValiatorUrl);
			// Only the host is replaced. The protocol, path and query are kept, while any explicit
			// port or fragment is lost, because this constructor leaves the port at its default.
			return (new URL(proxy.getProtocol(), Settings.hostname, proxy.getFile())).toString();
		}
	}
	
	/**
	 * metoda zwraca adres serwisu sprawdzającego TSL (wraz z ewentualnie podstawionym hostname)
	 * @return adres serwisu sprawdzającego TSL
	 * @throws MalformedURLException
	 */
	public static String getTslValidatorUrl() throws MalformedURLException{
		if(hostname.equals("") || !isReplaceHostname){
			return Settings.tslValidatorUrl;
		}else{
			URL proxy = new URL(Settings.tslValidatorUrl);
			// Works the same as getCrlValiatorUrl, including the dropped port.
			return (new URL(proxy.getProtocol(), Settings.hostname, proxy.getFile())).toString();
		}
	}
}
