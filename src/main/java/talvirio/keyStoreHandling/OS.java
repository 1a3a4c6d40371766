/*
 * Gives Windows-specific paths to browser profile data under the APPDATA environment variable, and
 * uses them to guess whether Firefox or Netscape is installed. The Firefox and Netscape 8 getters
 * open profiles.ini and return null when it is missing. The Netscape 7 check only tests whether
 * the profile directory exists. If APPDATA is unset, getenv returns null and concat throws
 * NullPointerException.
 */
package talvirio.keyStoreHandling;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class OS {
    
    /**
     * podaje scieżke do profilu firefoksa - używa zmiennej środowiskowej APPDATA z Windows
     * @return
     */
    public static FileReader getFirefoxProfileFilePath() {
        FileReader frProfiles = null;
        try {
            String profPatch = System.getenv("APPDATA").concat("\\Mozilla\\Firefox\\profiles.ini");
            frProfiles = new FileReader(profPatch);
        }
        catch (FileNotFoundException e) {
            System.err.println("Nieznaleziono pliku");
            e.printStackTrace();
        }
        return frProfiles;
    }

    /**
     * podaje scieżke do profilu Netscape8 - używa zmiennej środowiskowej APPDATA z Windows
     * @return
     */
    public static FileReader getNetscape8ProfileFilePath() {
        FileReader frProfiles = null;
        try {
            String profPatch = System.getenv("APPDATA").concat("\\Netscape\\Navigator\\profiles.ini");
            frProfiles = new FileReader(profPatch);
        }
        catch (FileNotFoundException e) {
            System.err.println("Nieznaleziono pliku");
            e.printStackTrace();
        }
        return frProfiles;
    }

    /**
     * podaje scieżke do profilu Netscape7 - używa zmiennej środowiskowej APPDATA z Windows
     * @return
     */
    public static String getNetscape7ProfilePath() {
        String profPatch = System.getenv("APPDATA").concat("\\Mozilla\\Profiles");
        return profPatch;
    }

    public static boolean isWindows() {
        // Case-insensitive substring test, so any os.name containing "windows" in any case returns
        // true.
        if(System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1) {
            return true;
        }
        return false;
    }

	public static boolean isFirefoxInstallled() {
		// Try-with-resources accepts a null resource and then skips the close. A reader that was
		// opened is closed at once, since only its existence matters here.
		try (FileReader frProfiles = getFirefoxProfileFilePath()) {
			if (frProfiles != null) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			// An IOException can only come from close, after the file was already opened, so the
			// browser is counted as installed.
			return true;
		}
    }
    
	public static boolean isNetscape8Installled() {
		try (FileReader frProfiles = getNetscape8ProfileFilePath()) {
			if (frProfiles != null) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			return true;
		}
    }
    
	public static boolean isNetscape7Installled() {
        File nn7dir = new File(getNetscape7ProfilePath());
        return nn7dir.exists();
    }
}
